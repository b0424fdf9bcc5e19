/*
 * Shadows PackageParser.buildProcessName: it calls the framework's real method through a reflector
 * and returns the package name in place of a null result. AppRunner adds this shadow to every
 * test.
 */
package com.lanretro.mobile.idsafe;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.PackageParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The device's package manager names an app's default process after its package when the manifest names none
 * (Robolectric does so only below API 28): WorkManager runs work only where Application.getProcessName() equals the
 * app info's process name.
 */
@Implements(value = PackageParser.class, isInAndroidSdk = false)
public class ShadowDevicePackageParser {

    @Implementation
    protected static String buildProcessName(String pkg, String defProc, CharSequence procSeq, int flags,
            String[] separateProcesses, String[] outError) {
        // @Direct calls the framework's own implementation instead of this shadow, which would
        // otherwise call itself without end.
        String name = reflector(PackageParserReflector.class)
                .buildProcessName(pkg, defProc, procSeq, flags, separateProcesses, outError);
        // Any name the real method returns passes unchanged; only a null becomes pkg.
        return name != null ? name : pkg;
    }

    /**
     * Robolectric's reflector matches this method to PackageParser by name and parameter types, so
     * the signature must stay identical to the framework's.
     */
    @ForType(PackageParser.class)
    interface PackageParserReflector {
        @Static
        @Direct
        String buildProcessName(String pkg, String defProc, CharSequence procSeq, int flags,
                String[] separateProcesses, String[] outError);
    }
}
