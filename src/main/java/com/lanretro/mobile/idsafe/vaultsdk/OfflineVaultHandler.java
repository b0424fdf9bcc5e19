/*
 * Reads and writes a locally stored vault string in a file named after the current NaGuid plus
 * ".dat", and hands the file work to FileIOHandler. Reads report back through a React Native
 * Callback, where FileResultListener turns the outcome into a map holding either a "localVault" or
 * an "error" entry. The file name is built from IdscPreference.getNaGuid() on each call, so a read
 * only finds what a write stored under the same value.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.util.FileIOHandler;

public class OfflineVaultHandler {
    private Context context;

    public OfflineVaultHandler(Context context) {
        this.context = context;
    }

    public void getOfflineVault(Callback callback) {
        FileIOHandler.FileHandlerParam fileParam = FileIOHandler.FileHandlerParam.builder().setIOType(FileIOHandler.IOType.READ)
                .setFileName(IdscPreference.getNaGuid() + ".dat").setListener(new FileResultListener(FileIOHandler.IOType.READ, callback));
        FileIOHandler fileIOHandler = new FileIOHandler(context, fileParam);
        fileIOHandler.execute();
    }

    public void storeVaultLocal(String localVault) {
        // No listener is set here, so the caller receives no result for the write.
        FileIOHandler.FileHandlerParam fileParam = FileIOHandler.FileHandlerParam.builder().setIOType(FileIOHandler.IOType.WRITE)
                .setData(localVault).setFileName(IdscPreference.getNaGuid() + ".dat");
        FileIOHandler fileIOHandler = new FileIOHandler(context, fileParam);
        fileIOHandler.execute();
    }

    /**
     * A null callback makes both results no-ops. For READ the data is cast to String, so any other
     * type fails with ClassCastException.
     */
    private class FileResultListener implements FileIOHandler.FileIOListener {

        private final FileIOHandler.IOType ioType;
        private Callback callback;

        public FileResultListener(FileIOHandler.IOType ioType, Callback callback) {
            this.ioType = ioType;
            this.callback = callback;
        }

        @Override
        public void onFailure(String reason) {

            if (callback == null) {
                return;
            }

            WritableMap response = Arguments.createMap();
            response.putString("error", reason);
            callback.invoke(response);
        }

        @Override
        public void onSuccess(Object data) {

            if (callback == null) {
                return;
            }

            WritableMap response = Arguments.createMap();

            if (ioType == FileIOHandler.IOType.READ) {
                response.putString("localVault", (String) data);
            } else if (ioType == FileIOHandler.IOType.WRITE) {
                response.putBoolean("success", true);
            }
            callback.invoke(response);
        }
    }

}
