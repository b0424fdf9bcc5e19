package com.lanretro.mobile.idsc.shared.logging;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A simple AES cipher class for encrypting/decrypting bytes with AES cipher.
 *
 */
class HexAesCipher {

    /**
     * Appends hex string to string buffer.
     * @param sb - string buffer
     * @param value - byte value
     */
    private static void appendHex(StringBuffer sb, byte value) {
        // Masking turns a negative byte into 0..255 first: -1 becomes 255, printed "FF".
        int b = value & 0xFF;
        final String hexChars = "0123456789ABCDEF";
        sb.append(hexChars.charAt((b >> 4) & 0x0F));
        sb.append(hexChars.charAt(b & 0x0F));
    }

    /**
     * The seed string is hashed with SHA-256 into a 32-byte AES key, so encrypt and decrypt must
     * use the same seed and the same platform default charset.
     */
    public static String decrypt(String cipherSeed, String cipherText) throws Exception {
        byte[] keyBytes = sha256Key(cipherSeed.getBytes());
        byte[] decryptedBytes = decryptBytes(keyBytes, hexToBytes(cipherText));
        // Bytes become a string with the platform default charset, mirroring getBytes() in
        // encrypt.
        String decryptedMessage = new String(decryptedBytes);
        return decryptedMessage;
    }

    /**
     * Decrypts message bytes with SHA-256 seed key.
     * @param keyBytes - seed key bytes
     * @param cipherTextBytes - message bytes to be decrypted
     * @return - decrypted message bytes
     * @throws Exception
     */
    private static byte[] decryptBytes(byte[] keyBytes, byte[] cipherTextBytes) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        // Plain "AES" takes the provider's default mode and padding; encrypt uses the same
        // transformation, so both sides must keep it identical.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cipherTextBytes);
    }

    /**
     * Encrypts message with cipher seed.
     * @param cipherSeed - cipher seed
     * @param msg - message to be encrypted
     * @return - encrypted message
     * @throws Exception
     */
    public static String encrypt(String cipherSeed, String msg) throws Exception {
        byte[] keyBytes = sha256Key(cipherSeed.getBytes());
        byte[] msgBytes = msg.getBytes();

        byte[] encryptedBytes = encryptBytes(keyBytes, msgBytes);
        String hexString = bytesToHex(encryptedBytes);
        return hexString;
    }

    /**
     * Encrypts message bytes with SHA-256 seed key.
     * @param keyBytes - seed key bytes
     * @param msgBytes - message bytes to be encrypted
     * @return - encrypted message bytes
     * @throws Exception
     */
    private static byte[] encryptBytes(byte[] keyBytes, byte[] msgBytes) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(msgBytes);
    }

    /**
     * 256 Bit key derived from the cipher seed with SHA-256.
     */
    private static byte[] sha256Key(byte[] cipherSeed) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] keyBytes = md.digest(cipherSeed);
        // Wrapping in SecretKeySpec and calling getEncoded returns the same 32 digest bytes.
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        keyBytes = secretKeySpec.getEncoded();
        return keyBytes;
    }

    /**
     * Hexadecimal string to bytes conversion.
     * @param hexString - Hexadecimal string
     * @return - byte array
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] result = null;
        // An odd length drops the last character: "ABC" gives one byte 0xAB. Non-hex characters
        // make parseInt throw NumberFormatException.
        result = new byte[len / 2];
        int divisor = 2;
        for (int i = 0; i < result.length; i++) {
            // parse each 2 char to integer
            int ival = Integer.parseInt(hexString.substring(i * 2, i * 2
                    + divisor), 16);
            // get the lower byte to byte array
            byte bval = (byte) ival;
            result[i] = bval;
        }
        return result;
    }

    /**
     * Byte array to hex string.
     * @param digest - Byte array
     * @return - Hex string
     */
    public static String bytesToHex(byte[] digest) {
        // Null yields an empty string rather than an exception.
        if (null == digest) {
            return "";
        }

        StringBuffer sb = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++)
            appendHex(sb, digest[i]);
        return sb.toString();
    }

}
