/*
 * Computes a file's MD5 and renders it as uppercase hex. getFileMD5 memory-maps the whole file,
 * digests it and passes the raw digest to bytes2Hex, returning an empty string when the file is
 * missing or hashing fails.
 */
package com.gallavik.update_app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * @param file 文件
     * @return 文件的md5值
     */
    public static String getFileMD5(File file) {
        // A missing file and a failed read both yield "", so callers can't tell them apart from
        // the result.
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        String md5;
        try {
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            // Maps the entire file read-only from offset 0, so the digest covers every byte in one
            // update call.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteBuffer);
            md5 = bytes2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            md5 = "";
        } finally {
            // Closing the stream also closes its channel; an error while closing is ignored and
            // the computed value is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return md5;
    }

    public static String bytes2Hex(byte[] src) {
        // Two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char[] hexChars = new char[src.length << 1];
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0, j = 0; i < src.length; i++) {
            // The shift runs before the mask, and the mask drops the sign-extended bits: byte 0xAB
            // gives high nibble 0x0A ('A') and low nibble 0x0B ('B'), so the pair is "AB".
            hexChars[j++] = hexDigits[src[i] >>> 4 & 0x0f];
            hexChars[j++] = hexDigits[src[i] & 0x0f];
        }
        return new String(hexChars);
    }
}
