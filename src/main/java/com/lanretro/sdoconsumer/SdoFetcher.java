/*
 * Obtains a signed SDO from the admin app over a local socket and returns either its verified
 * content or the last good packet, which starts as the supplied default. fetch checks that the
 * admin package is installed, sends a JSON request naming the component, the caller package and
 * the public-key date, and reads one String reply on a background thread. The calling thread waits
 * at most 20 ms on a latch; a reply that has arrived by then is parsed with Gson and accepted only
 * if SignatureVerifier approves its signature. An accepted packet replaces the stored one, so
 * later fetches fall back to it instead of the default.
 */
package com.lanretro.sdoconsumer;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.lanretro.symlog.SymLog;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class SdoFetcher {

    private final String componentName;
    private final String packageName;
    /**
     * Starts as the default and is overwritten only by content whose signature verified; every
     * failure path returns it.
     */
    private byte[] sdoPacket;
    private final Context appContext;

    SdoFetcher(@NonNull Context context, @NonNull String identifier, @Nullable String packageName,
               @NonNull byte[] defaultSDO) {
        // Only the application context is kept, not the one passed in.
        this.appContext = context.getApplicationContext();
        this.componentName = identifier;
        this.packageName = packageName;
        sdoPacket = defaultSDO;
    }

    private boolean isAdminInstalled() {

        PackageManager adminPkgManager = appContext.getPackageManager();

        try {
            // The only check is whether the admin package is present; the requested metadata is
            // not used.
            adminPkgManager.getPackageInfo("com.lanretro.sdoadmin", PackageManager
                    .GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    byte[] fetch() {

        final CountDownLatch latch = new CountDownLatch(1);
        SdoRequest request = new SdoRequest(componentName, packageName,
                new PublicKeyStore().getDateIdentifier());
        // serializeNulls writes null request fields as explicit JSON nulls rather than dropping
        // their keys.
        Gson requestGson = new GsonBuilder().serializeNulls().create();
        final String msg = requestGson.toJson(request);
        final AtomicReference<String> returnedData = new AtomicReference<>();

        if (!isAdminInstalled()) {
            SymLog.d("ClientSocket", "SDOAdminApp is not installed.");
            // Without the admin app no socket is opened, and the stored packet is returned at
            // once.
            return sdoPacket;
        }

        // Ask the admin app over a local socket; the answer is only used if it arrives in time
        new Thread(new Runnable() {
            @Override
            public void run() {

                ObjectOutputStream out = null;
                ObjectInputStream in = null;
                Socket clientSocket = null;

                try {
                    InetAddress addr = InetAddress.getLocalHost();

                    // If nothing listens on this local port, the connect fails, is logged below,
                    // and the latch is still released.
                    int port = 34567;
                    clientSocket = new Socket(addr, port);
                    out = new ObjectOutputStream(clientSocket.getOutputStream());
                    // The request goes out as a single serialized String object, matching the
                    // single String read back.
                    out.writeObject(msg);

                    in = new ObjectInputStream(clientSocket.getInputStream()) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            // Only java.lang.String may be deserialized; any other class in the
                            // stream raises InvalidClassException, which the IOException handler
                            // logs, leaving the reply null.
                            if (!String.class.getName().equals(desc.getName())) {
                                throw new InvalidClassException(desc.getName(),
                                        "unexpected class in SDO response");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces)
                                throws IOException, ClassNotFoundException {
                            // Proxy classes are refused in every case, so the stream can yield
                            // nothing but a String.
                            throw new InvalidClassException("unexpected proxy class in SDO response");
                        }
                    };
                    returnedData.set((String) in.readObject());

                } catch (IOException | ClassNotFoundException e) {
                    SymLog.e("ClientSocket", "Exception occurs while getLocalHost() or reading and" +
                            " writing data : " + e.getMessage());
                } finally {
                    // Each close has its own try, so a failing stream close still lets the other
                    // stream and the socket close.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ie) {
                            SymLog.e("ClientSocket", "Exception during closing output streams" + ie
                                    .getMessage());
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ie) {
                            SymLog.e("ClientSocket", "Exception during closing input streams" + ie
                                    .getMessage());
                        }
                    }

                    if (clientSocket != null) {
                        try {
                            clientSocket.close();
                        } catch (IOException ie) {
                            SymLog.e("ClientSocket", "Exception during closing socket" + ie
                                    .getMessage());
                        }
                    }
                }
                // Counted down after cleanup on success and on a logged failure, so the waiting
                // thread can return before its 20 ms bound.
                latch.countDown();
            }
        }).start();

        try {
            // Each fetch has its own reference, so a reply arriving after the check below is
            // discarded rather than used.
            boolean status = latch.await(20, TimeUnit.MILLISECONDS);
            SymLog.i("ClientSocket", "Is SDO retrieved before timeout : " + (status == true ?
                    "Yes" : "No"));
        } catch (InterruptedException ie) {
            // An interrupt only cuts the wait short; any reply that has already arrived is still
            // processed.
            SymLog.e("ClientSocket", "Interrupted : " + ie.getMessage());
        }

        if (returnedData.get() != null) {
            Gson responseGson = new GsonBuilder().serializeNulls().create();
            SdoResponse tmp;
            try {
                // Gson reads content and signature from JSON arrays of numbers into byte arrays.
                tmp = responseGson.fromJson(returnedData.get(), SdoResponse.class);
            } catch (JsonParseException e) {
                SymLog.e("ClientSocket", "Malformed SDO response : " + e.getMessage());
                return sdoPacket;
            }
            // Gson returns null for an empty reply string; that case keeps the stored packet.
            if (tmp == null) {
                SymLog.d("ClientSocket", "Empty SDO response");
                return sdoPacket;
            }

            SignatureVerifier verifier = new SignatureVerifier();
            final byte[] content = tmp.getContent();
            // The content replaces the stored packet only when its SHA256withRSA signature checks
            // against the bundled key; a failed check keeps the previous packet.
            if (verifier.verify(content, tmp.getSignature())) {
                SymLog.d("ClientSocket", "Data verification successful");
                sdoPacket = content;
            } else {
                SymLog.d("ClientSocket", "Data verification failed");
            }

        }

        return sdoPacket;

    }

    private class SdoRequest implements Serializable {

        /**
         * These serialized names are the JSON keys the admin app receives; the date identifier
         * names the bundled public key version.
         */
        @SerializedName("component_name")
        private String componentName;

        @SerializedName("package_name")
        private String packageName;

        @SerializedName("date_identifier")
        private String dateIdentifier;

        SdoRequest(@NonNull String componentName, @NonNull String packageName, @NonNull String
                dateIdentifier) {

            this.componentName = componentName;
            this.packageName = packageName;
            this.dateIdentifier = dateIdentifier;
        }
    }

    private class SdoResponse implements Serializable {

        /**
         * Field names must match the reply's JSON keys for Gson to fill them; a missing key leaves
         * the field null.
         */
        @SerializedName("content")
        private byte[] content;

        @SerializedName("signature")
        private byte[] signature;

        byte[] getContent() {
            return content;
        }

        byte[] getSignature() {
            return signature;
        }

    }

}
