package com.lanretro.sdoconsumer;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

// Class responsible for verifying the signature/hash of a SDO packet
class SignatureVerifier {

    private PublicKey getPublicKey() {
        try {
            PublicKeyStore pubKey = new PublicKeyStore();
            byte[] keyBytes;
            // Flag 0 is Base64.DEFAULT, which skips the embedded newlines.
            keyBytes = Base64.decode(pubKey.getEncodedPublicKey().getBytes(), 0);
            // The key is X.509 SubjectPublicKeyInfo. Null is returned if it cannot be decoded.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec
                    (keyBytes));
            return key;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            SymLog.e("FileVerifier", "Exception occurs during getPublicKey: " + e.getMessage());
        }
        return null;
    }

    /**
     * Verifies signature for a given SDO file
     *
     * @param content   Byte array of SDO message
     * @param signature Signature/hash of SDO
     * @return True if signature matches message
     */
    boolean verify(@NonNull byte[] content, @NonNull byte[] signature) {
        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            // A null key makes initVerify throw InvalidKeyException, which turns into a false
            // result.
            sign.initVerify(getPublicKey());
            sign.update(content, 0, content.length);
            // Returns true only for a SHA256withRSA signature over exactly these content bytes.
            return sign.verify(signature);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            SymLog.e("FileVerifier", "Exception occurs during verification: " + e.getMessage());
            return false;
        }
    }
}
