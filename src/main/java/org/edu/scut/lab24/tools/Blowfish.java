/*
 * Encrypts UTF-8 text with Blowfish in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of
 * the constructor argument, and renders the ciphertext as lowercase hex; decryptString reverses
 * this. Both directions go through crypt, which wraps any JCE failure, such as an unusable key
 * length or bad padding, in IllegalArgumentException.
 */
package org.edu.scut.lab24.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish加解密，密文以十六进制文本表示（可直接放入URL）
 */
public class Blowfish {

    private final SecretKeySpec key;

    public Blowfish(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
    }

    public String encryptString(String text) {
        byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two hex digits, high nibble first; masking with 0xF removes sign
            // extension, so byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public String decryptString(String hex) {
        // Odd lengths are rejected before parsing; non-hex digits make parseInt throw
        // NumberFormatException.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("密文长度有误");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(crypt(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            // A new Cipher is created per call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("Blowfish加解密失败", e);
        }
    }
}
