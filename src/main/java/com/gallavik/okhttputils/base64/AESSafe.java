/*
 * Turns a Base64 "msg" value from the server back into its UTF-8 text, using the fixed key and IV
 * below.
 */
package com.gallavik.okhttputils.base64;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding of the "msg" field: AES/CBC/PKCS5Padding over UTF-8 JSON, sent as
 * Base64. The server encrypts with the same key and IV.
 */
public class AESSafe {
    /**
     * This is 16 UTF-8 bytes, so the cipher runs as AES-128.
     */
    private static final String KEY = "gallavikwlycloud";
    /**
     * CBC needs an IV of exactly one 16-byte block; this string is 16 bytes in UTF-8.
     */
    private static final String IV = "0102030405060708";

    public static String desDecrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // Base64.DEFAULT accepts line breaks in the input; bad Base64 throws
        // IllegalArgumentException, and a wrong key, IV or padding throws BadPaddingException,
        // both reaching the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
