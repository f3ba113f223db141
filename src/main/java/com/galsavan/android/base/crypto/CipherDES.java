/*
 * Encrypts and decrypts with DES in CBC mode and PKCS5 padding, taking the key and IV on every
 * call. The String methods convert between UTF-8 text and a hex string and delegate to the
 * byte-array methods, which do the cipher work. Every failure, from bad hex to a wrong key, ends
 * in a null return rather than a thrown exception.
 */
package com.galsavan.android.base.crypto;

import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.fusion.utils.HexHelper;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherDES {

    private static final String TAG = CipherDES.class.getSimpleName();

    public static String decrypt(final String hexedBody, final byte[] key, final byte[] iv) {
        // Null or empty input yields null without touching the cipher.
        if (TextUtils.isEmpty(hexedBody)) {
            return null;
        }

        String decryptedText = null;
        try {
            final byte[] cbody = HexHelper.bin(hexedBody);
            if (cbody != null) {
                final byte[] plainBytes = decrypt(cbody, key, iv);
                if (plainBytes != null) {
                    decryptedText = new String(plainBytes, "UTF-8");
                }
            }
        } catch (Exception e) {
            // Hex-parse and UTF-8 errors land here; cipher failures are already caught inside the
            // byte-array method and arrive as a null.
            Log.e(TAG, "##F EE: Decrypt: " + hexedBody);
        }

        return decryptedText;
    }

    public static byte[] decrypt(final byte[] cbody, final byte[] key, final byte[] iv) {
        if (cbody == null)
            return null;

        byte[] decryptedText = null;
        try {
            // DESKeySpec reads the first 8 bytes of key and throws if fewer are given. That error,
            // and an IV that is not 8 bytes long, both end in null through the catch below.
            DESKeySpec keySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // A wrong key or IV usually shows up here as a padding failure, so it also yields
            // null.
            decryptedText = cipher.doFinal(cbody);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return decryptedText;
    }

    public static String encrypt(final String plainText, final byte[] key, final byte[] iv) {
        // An empty string returns null, so empty text cannot be encrypted and round-tripped.
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }

        String hexedText = null;
        try {
            final byte[] cbody = encrypt(plainText.getBytes("UTF-8"), key, iv);
            if (cbody != null) {
                hexedText = HexHelper.hex(cbody, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hexedText;
    }

    public static byte[] encrypt(final byte[] plainBytes, final byte[] key, final byte[] iv) {
        if (plainBytes == null)
            return null;

        byte[] cbody = null;
        try {
            DESKeySpec keySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // PKCS5 always pads to the next multiple of 8 bytes: 5 bytes of input give 8 bytes
            // out, and exactly 8 give 16.
            cbody = cipher.doFinal(plainBytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return cbody;
    }
}
