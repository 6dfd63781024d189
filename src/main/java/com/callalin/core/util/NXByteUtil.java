/*
 * Byte helpers: lower-case hex text, UTF-8 encoding of char arrays, and Base64 decoding with
 * Android's default flags.
 */
package com.callalin.core.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NXByteUtil {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        // Each byte gives two lower-case digits, negatives as unsigned, so (byte) -1 becomes "ff".
        for (byte b : bytes) builder.append(String.format("%02x", b));
        return builder.toString();
    }

    /** UTF-8 bytes of chars, without a String copy of them. */
    public static byte[] charArrayToBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        // Zeroes the encoder's backing array so the encoded characters do not stay in it after the
        // copy.
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    public static byte[] base64Decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }
}
