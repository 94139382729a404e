package com.calterio.Helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request payload encoding: AES-128/CBC/PKCS5Padding with this app's key and IV, sent as hex.
 * The backend decrypts it with the same key and IV.
 */
public class MCrypt {

    private static final String KEY = "c4lt3r10-k3y-128";
    private static final String IV = "c4lt3r10-iv-0016";

    /**
     * For AES, the key must be 16, 24 or 32 bytes long, and the CBC IV must be exactly 16 bytes.
     */
    private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
    private final IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding always adds padding, up to the next 16-byte block: 20 bytes become 32, and
        // 16 bytes also become 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // A null input gives null.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Two lowercase hex digits per byte, so the string is twice the byte count. The mask
            // stops negative bytes from sign-extending.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
