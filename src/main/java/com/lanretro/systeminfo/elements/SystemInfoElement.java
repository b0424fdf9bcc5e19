/*
 * Answers a "getAll" request by replacing the request message's entries with flat string key/value
 * pairs that describe the device: build fields, non-loopback IP addresses, country name, the
 * default and resource locales, telephony operator data and the fingerprint manager's Mid.
 * onMAFCEAction is the only callback that does any work. It dispatches on the value stored under
 * "maf.si", fills that same message through the private put helpers, and returns it with
 * completeAction; any other value ends the action with interruptAction. Every key written starts
 * with "maf.si.", and keys ending in "/e" hold an error marker instead of a value.
 */
package com.lanretro.systeminfo.elements;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.maf.ce.MAFCEActionAddress;
import com.lanretro.maf.ce.MAFCEAttributes;
import com.lanretro.maf.ce.MAFCEElement;
import com.lanretro.maf.ce.MAFCEElementAddress;
import com.lanretro.maf.ce.MAFCEMessage;
import com.lanretro.maf.ce.MAFCENode;
import com.lanretro.util.Country;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Any system information which is not related to UI goes here.
 *
 */
public class SystemInfoElement implements MAFCEElement {
    /**
     * Prefix of every key in the reply, and also the key whose value in the request selects the
     * operation.
     */
    private static final String ROOT = "maf.si";
    private static final String androidOsBuildClassName = "android.os.Build";
    private static final String javaUtilLocaleClassName = "java.util.Locale";
    private static final String javaNetInetAddressClassName = "java.net.InetAddress";
    /**
     * Key prefixes end with a dot so putLocaleInfo and putTelephonyInfo can append a bare field
     * name, e.g. "maf.si.java.util.Locale.Default." + "Country".
     */
    private static final String javaUtilDefaultLocaleSkeleton = ROOT + "." + javaUtilLocaleClassName + ".Default.";
    private static final String androidContextResourcesConfigurationLocaleSkeleton =
            ROOT + ".Context.Resources.Configuration.locale.";
    private static final String androidContextSystemServiceTelephonyServiceSkeleton =
            ROOT + ".Context.SystemService.TelephonyService.";
    /**
     * Appended to a key to mark an error record, e.g. "maf.si.java.net.InetAddress.HostAddress/e"
     * with value "null".
     */
    private static final String errTag = "/e";
    private static final String TAG = "SystemInfoElement";

    // true when the device SDK level is above the given level
    private static boolean isSdkAtLeast(int deviceSdk) {
        // The comparison is strictly greater, so isSdkAtLeast(8) is false on SDK 8 and true from
        // SDK 9. The string SDK field is parsed only when SDK_INT alone does not pass, because ||
        // short-circuits.
        return (Build.VERSION.SDK_INT > deviceSdk)
                || (Integer.valueOf(Build.VERSION.SDK).intValue() > deviceSdk);
    }

    /**
     * Writes four fields of one locale under the given prefix; called twice per request, with
     * different prefixes, so the two locales do not overwrite each other.
     */
    private static void putLocaleInfo(final MAFCEMessage msg,
                                      final String aSkeleton, final Locale aLocale) {
        msg.put(aSkeleton + "Country", aLocale.getCountry());
        msg.put(aSkeleton + "Language", aLocale.getLanguage());
        msg.put(aSkeleton + "ISO3Language", aLocale.getISO3Language());
        msg.put(aSkeleton + "ISO3Country", aLocale.getISO3Country());
    }

    /**
     * Senses android.os.Build.* elements.
     *
     * @param msg
     *            selected Build information are added
     */
    private static void putBuildInfo(MAFCEMessage msg) {
        // Each Build field goes under "maf.si.android.os.Build." plus its field name, e.g.
        // "maf.si.android.os.Build.BOARD".
        msg.put(ROOT + "." + androidOsBuildClassName + ".UNKNOWN", Build.UNKNOWN);
        msg.put(ROOT + "." + androidOsBuildClassName + ".BOARD", Build.BOARD);
        msg.put(ROOT + "." + androidOsBuildClassName + ".BOOTLOADER", Build.BOOTLOADER);
        msg.put(ROOT + "." + androidOsBuildClassName + ".BRAND", Build.BRAND);
        msg.put(ROOT + "." + androidOsBuildClassName + ".CPU_ABI", Build.CPU_ABI);
        msg.put(ROOT + "." + androidOsBuildClassName + ".CPU_ABI2", Build.CPU_ABI2);
        msg.put(ROOT + "." + androidOsBuildClassName + ".DEVICE", Build.DEVICE);
        msg.put(ROOT + "." + androidOsBuildClassName + ".DISPLAY", Build.DISPLAY);
        msg.put(ROOT + "." + androidOsBuildClassName + ".FINGERPRINT", Build.FINGERPRINT);
        msg.put(ROOT + "." + androidOsBuildClassName + ".HARDWARE", Build.HARDWARE);
        msg.put(ROOT + "." + androidOsBuildClassName + ".HOST", Build.HOST);
        msg.put(ROOT + "." + androidOsBuildClassName + ".ID", Build.ID);

        // MANUFACTURER is read only on newer SDKs; otherwise an error record is written, so
        // exactly one of the two keys appears.
        if (isSdkAtLeast(3)) {
            msg.put(ROOT + "." + androidOsBuildClassName + ".MANUFACTURER", Build.MANUFACTURER);
            // Combined key, e.g. manufacturer "Acme" and model "X1" give "Acme_X1".
            msg.put(ROOT + "." + androidOsBuildClassName + ".MANUFACTURER.MODEL",
                    Build.MANUFACTURER + "_" + Build.MODEL);
        } else {
            // Unlike RADIO, SERIAL and RadioVersion below, this fallback goes under an "/e" key
            // rather than the normal key.
            msg.put(ROOT + "." + androidOsBuildClassName + ".MANUFACTURER" + errTag, "API level");
        }

        msg.put(ROOT + "." + androidOsBuildClassName + ".MODEL", Build.MODEL);
        msg.put(ROOT + "." + androidOsBuildClassName + ".PRODUCT", Build.PRODUCT);
        msg.put(ROOT + "." + androidOsBuildClassName + ".TAGS", Build.TAGS);
        msg.put(ROOT + "." + androidOsBuildClassName + ".TIME", String.valueOf(Build.TIME));
        msg.put(ROOT + "." + androidOsBuildClassName + ".TYPE", Build.TYPE);
        msg.put(ROOT + "." + androidOsBuildClassName + ".USER", Build.USER);
        msg.put(ROOT + "." + androidOsBuildClassName + ".VERSION.CODENAME",
                Build.VERSION.CODENAME);
        msg.put(ROOT + "." + androidOsBuildClassName + ".VERSION.INCREMENTAL",
                Build.VERSION.INCREMENTAL);
        msg.put(ROOT + "." + androidOsBuildClassName + ".VERSION.RELEASE",
                Build.VERSION.RELEASE);
        msg.put(ROOT + "." + androidOsBuildClassName + ".VERSION.SDK_INT",
                String.valueOf(Build.VERSION.SDK_INT));
        msg.put(ROOT + "." + androidOsBuildClassName + ".VERSION.SDK",
                String.valueOf(Build.VERSION.SDK));
        // RADIO, SERIAL and RadioVersion are always written: either the real value or the text
        // "API level" under the same key.
        if (isSdkAtLeast(7)) {
            msg.put(ROOT + "." + androidOsBuildClassName + ".RADIO", Build.RADIO);
        } else {
            msg.put(ROOT + "." + androidOsBuildClassName + ".RADIO", "API level");
        }

        if (isSdkAtLeast(8)) {
            msg.put(ROOT + "." + androidOsBuildClassName + ".SERIAL", Build.SERIAL);
        } else {
            msg.put(ROOT + "." + androidOsBuildClassName + ".SERIAL", "API level");
        }

        if (isSdkAtLeast(13)) {
            msg.put(ROOT + "." + androidOsBuildClassName + ".RadioVersion",
                    Build.getRadioVersion());
        } else {
            msg.put(ROOT + "." + androidOsBuildClassName + ".RadioVersion", "API level");
        }
    }

    /**
     * Writes one entry per non-loopback address, indexed per interface, or a single "/e" error
     * record if none is found.
     */
    private static void putNetworkAddresses(MAFCEMessage msg) {
        // Set by the first non-loopback address seen; it decides whether the error record is
        // written after the loop.
        boolean foundInternetInetAddress = false;
        try {
            Enumeration<NetworkInterface> netIF = NetworkInterface.getNetworkInterfaces();
            while (netIF.hasMoreElements()) {
                NetworkInterface nif = netIF.nextElement();
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                // Restarts at 0 for each interface and counts only non-loopback addresses, so the
                // indexes for an interface are 0, 1, 2… with no gaps.
                int internetAddressIdx = 0;
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    String address;
                    // Loopback addresses are skipped entirely: they take no index and do not count
                    // as found.
                    if (!inetAddress.isLoopbackAddress()) {
                        foundInternetInetAddress = true;
                        address = inetAddress.getHostAddress();
                        if (inetAddress instanceof Inet6Address) {
                            // remove trailing scope name derived on scope Id
                            int scopeIdIdx = address.indexOf('%');
                            // For example "fe80::1%wlan0" becomes "fe80::1"; addresses without '%'
                            // are kept unchanged.
                            if (scopeIdIdx >= 0) {
                                address = address.substring(0, scopeIdIdx);
                            }
                        }
                        // Example key: "maf.si.java.net.InetAddress[wlan0].HostAddress[0]".
                        // Locale.US keeps the formatting independent of the device locale.
                        msg.put(String.format(Locale.US, ROOT + "." + javaNetInetAddressClassName + "[%s].HostAddress[%s]", nif.getName(), String.valueOf(internetAddressIdx)), address);
                        ++internetAddressIdx;
                    }
                }
            }
        } catch (SocketException e) {
            // skip this info
        }
        // finish up the not found error record
        if (!foundInternetInetAddress) {
            // Also reached when a SocketException stopped enumeration before any non-loopback
            // address was found; entries already written stay in the message.
            msg.put(ROOT + "." + javaNetInetAddressClassName + ".HostAddress" + errTag, "null");
        }
    }

    private static void putCountryName(final MAFCEMessage msg, final MAFCENode node) {
        // The country name is resolved by Country from the node.
        msg.put(ROOT + ".SymUtil.Country.CountryName", Country.getCountryName(node));
    }

    private static void putTelephonyInfo(final MAFCEMessage msg, final String baseString,
                                         final TelephonyManager telephonyManager) {
        // Keys become the telephony prefix plus "NetworkOperator" and "NetworkOperatorName".
        msg.put(baseString + "NetworkOperator", telephonyManager.getNetworkOperator());
        msg.put(baseString + "NetworkOperatorName", telephonyManager.getNetworkOperatorName());
    }

    private static void putFingerprintMid(final MAFCEMessage msg, final String baseString,
                                          final FingerprintManager fpm) {
        // Mid is stored as its String.valueOf text under "maf.si.FingerprintManager.Mid".
        msg.put(baseString + "Mid", String.valueOf(fpm.getMid()));
    }

    @Override
    public void onMAFCEAction(MAFCENode node, MAFCEMessage msg,
                              MAFCEElementAddress srcAddr, MAFCEElementAddress dstAddr,
                              MAFCEActionAddress actionAddr) {
        Log.d(TAG, "onMAFCEAction");
        // The operation name is read from the incoming message under the bare "maf.si" key; a
        // missing key gives a value that does not equal "getAll", so the action is interrupted.
        String op = msg.get(ROOT);
        if ("getAll".equals(op)) {
            // The reply reuses the request message, so the clear must come first; otherwise the
            // "maf.si" request entry and any other input entries would be sent back with the
            // results.
            msg.clear();
            putBuildInfo(msg);
            putNetworkAddresses(msg);
            putCountryName(msg, node);
            putLocaleInfo(msg, javaUtilDefaultLocaleSkeleton, Locale.getDefault());
            // The second locale comes from the node's resource configuration and goes under its
            // own prefix, so it can differ from the JVM default written just above.
            putLocaleInfo(msg, androidContextResourcesConfigurationLocaleSkeleton, node.getResources().getConfiguration().locale);

            // telephony access may be denied
            try {
                // Any exception here, not only a missing permission, is caught and recorded as
                // "permission" under the "/e" key.
                TelephonyManager tm = (TelephonyManager) node.getSystemService(Context.TELEPHONY_SERVICE);
                // A null service is recorded as "null", which keeps it apart from the exception
                // case.
                if (tm == null) {
                    msg.put(androidContextSystemServiceTelephonyServiceSkeleton + errTag,
                            "null");
                } else {
                    putTelephonyInfo(msg, androidContextSystemServiceTelephonyServiceSkeleton, tm);
                }
            } catch (Exception ex) {
                // expecting permission
                msg.put(androidContextSystemServiceTelephonyServiceSkeleton + errTag,
                        "permission");
            }

            // initialize must run before getMid is read; it is called on every getAll request with
            // the current node.
            FingerprintManager.getInstance().initialize(node);
            putFingerprintMid(msg, ROOT + ".FingerprintManager.", FingerprintManager.getInstance());

            // Only the getAll path completes the action, after all sections have been written.
            node.completeAction(actionAddr, msg);
        } else {
            node.interruptAction(actionAddr);
        }
    }

    @Override
    public void onMAFCEBusStable(MAFCENode node) {
        Log.d(TAG, "onMAFCEBusStable");
    }

    @Override
    public MAFCEAttributes onMAFCEAdd(MAFCENode node) {
        Log.d(TAG, "onMAFCEAdd");
        // Registers this element under the name "SystemInfo" with the value 1.
        return MAFCENode.genElementAttributes(
                "SystemInfo",
                1);
    }

    @Override
    public void onMAFCEMessage(MAFCENode node,
                               MAFCEMessage msg, MAFCEElementAddress srcAddr,
                               MAFCEElementAddress dstAddr) {
    }

    @Override
    public void onMAFCERemove(MAFCENode node, boolean isExpired) {
    }

}
