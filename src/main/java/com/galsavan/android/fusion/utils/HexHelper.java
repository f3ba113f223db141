/*
 * Converts between bytes and hex text in both directions. bin accepts either letter case, while
 * hex picks lowercase or uppercase digits from the two tables.
 */
package com.galsavan.android.fusion.utils;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class HexHelper {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Hex text (either case) to bytes; null when the text is null, of odd length or not hex.
     */
    @KeepIt
    public static byte[] bin(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int index = 0; index < bytes.length; ++index) {
            // Character.digit gives -1 for a character that is not hex, and the check below turns
            // that into null; for example, "0a" gives high 0 and low 10, which is byte 10.
            int high = Character.digit(hex.charAt(index * 2), 16);
            int low = Character.digit(hex.charAt(index * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // Values above 127 wrap into negative bytes: "ff" gives 255, which is stored as -1.
            bytes[index] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    @KeepIt
    public static String hex(byte[] bytes, boolean upper) {
        if (bytes == null) {
            return null;
        }

        char[] digits = upper ? UPPER : LOWER;
        char[] text = new char[bytes.length * 2];
        for (int index = 0; index < bytes.length; ++index) {
            // The mask after the shift undoes sign extension: byte -1 shifted right by 4 is still
            // -1, and & 0x0f yields 15, so the pair is "ff".
            text[index * 2] = digits[(bytes[index] >> 4) & 0x0f];
            text[index * 2 + 1] = digits[bytes[index] & 0x0f];
        }
        return new String(text);
    }

    /**
     * Lowercase hex.
     */
    @KeepIt
    public static String hex_(byte[] bytes) {
        return hex(bytes, false);
    }
}
