package com.lanretro.rpc;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanretro.symlog.SymLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches information about Trust
 */
class Trustor {
    /** A context valid after the constructor returns. */
    private final Context context;

    /** Filter list of keys that can be trusted. */
    private final List<byte[]> trustedKeys;

    /**
     * Maps package name to its last verdict. The entry is valid only while the package's
     * lastUpdateTime matches.
     */
    private final Map<String,CacheEntry> cache = new HashMap<>();

    /** Constructs a checker for keys */
    @VisibleForTesting
    Trustor(@NonNull Context context, @Nullable List<byte[]> trustedKeys, boolean includeSelf) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not alter which keys are
        // trusted.
        this.trustedKeys =
            new ArrayList<>(
        trustedKeys == null ? Collections.<byte[]>emptyList() : trustedKeys);
        if (includeSelf) {
            // Adds this app's own signing keys, so packages signed like this one are trusted.
            this.trustedKeys.addAll(PackageUtils.encodedPublicKeys(context,context.getPackageName()));
        }
    }

    /**
     * Returns true if the encoded public key is one of the trusted keys.
     * The encoding is from {@link java.security.PublicKey#getEncoded()}
     */
    boolean isTrustedKey(byte[] encodedPublicKey) {
        for(byte[]a:trustedKeys) {
            // Arrays.equals compares contents; comparing arrays with == would never match distinct
            // copies.
            if (Arrays.equals(a,encodedPublicKey)) {
                return true;
            }
        }
        return false;
    }

    /** True if one of the given package's signing keys is one of the
     * trusted keys. */
    boolean shouldTrust(@Nullable String packageName) {
        SymLog.d("rpc.Trustor","shouldTrust:"+packageName);
        if (packageName == null) return false;
        PackageInfo pi = PackageUtils.packageInfo(context,packageName);
        // A package that is not installed is untrusted. Its cache entry, if any, is left in place.
        if (pi == null ) return false;
        CacheEntry entry = cache.get(packageName);
        // Recheck whenever the package was installed or updated since it was cached
        if (entry == null || entry.lastUpdateTime != pi.lastUpdateTime) {
            boolean success = false;
            // One matching key is enough; the loop stops at the first trusted key.
            for(byte[] key : PackageUtils.encodedPublicKeys(context,packageName)) {
                // This logs the array reference, not the key bytes.
                SymLog.d("rpc.Trustor","encodedPublicKey:"+key);
                if (isTrustedKey(key)) {
                    SymLog.d("rpc.Trustor","Trusted encodedPublicKey:"+key);
                    success = true;
                    break;
                }
            }
            if (entry == null) {
                entry = new CacheEntry();
                cache.put(packageName, entry);
            }
            entry.lastUpdateTime = pi.lastUpdateTime;
            // Negative verdicts are cached too, until the package is updated.
            entry.trusted = success;
            return success;
        }
        else {
            SymLog.d("rpc.Trustor","shouldTrust: cache is good");
            return entry.trusted;
        }
    }

    static class CacheEntry {
        long lastUpdateTime;
        boolean trusted;
    }
}
