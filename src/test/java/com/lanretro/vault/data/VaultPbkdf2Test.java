/*
 * Checks Vault.PBKDF2 against known PBKDF2 answers for HMAC-SHA1 and HMAC-SHA256, comparing each
 * derived key as lowercase hex. Every check goes through derive.
 */
package com.lanretro.vault.data;

import static org.junit.Assert.assertEquals;

import com.lanretro.idsc.data.type.SecureString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** Vault.PBKDF2 (handed on to the Java twin, no native library) against published test vectors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultPbkdf2Test {
    /**
     * The password goes in as its ASCII bytes wrapped in a SecureString, and the key comes back
     * from access(). The hex is zero-padded to two digits per byte because BigInteger drops
     * leading zeros: a 20-byte key gives the format "%040x", which keeps the leading "0c" of the
     * first SHA-1 answer.
     */
    private static String derive(String provider, String password, String salt, int iterations, int length) {
        byte[] key = Vault.PBKDF2(provider, new SecureString(password.getBytes(StandardCharsets.US_ASCII)), length,
                salt.getBytes(StandardCharsets.US_ASCII), iterations).access();
        return String.format("%0" + (key.length * 2) + "x", new BigInteger(1, key));
    }

    @Test
    public void hmacSha1MatchesRfc6070() {
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive("HmacSHA1", "password", "salt", 1, 20));
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", derive("HmacSHA1", "password", "salt", 4096, 20));
        // 25 bytes: one whole block and 5 bytes of the second
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                derive("HmacSHA1", "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
    }

    @Test
    public void hmacSha256MatchesPublishedVectorsAndAnyOtherProviderIsSha1() {
        // One iteration with a 32-byte key is exactly one SHA-256 output block.
        assertEquals("120fb6cffcf8b32c43e7225256c4f837a86548c92ccc35480805987cb70be17b",
                derive("HmacSHA256", "password", "salt", 1, 32));
        // The lowercase name "hmacsha256" still gets the SHA-256 answer, so the provider name is
        // matched without regard to case.
        assertEquals("c5e478d59288c841aa530db6845c4c8d962893a001ce4e11a4963873aa98134a",
                derive("hmacsha256", "password", "salt", 4096, 32));
        // "sha1" yields the same key as "HmacSHA1" on the same input, which is how the test shows
        // that a name other than HMAC-SHA256 falls to SHA-1.
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive("sha1", "password", "salt", 1, 20));
    }
}
