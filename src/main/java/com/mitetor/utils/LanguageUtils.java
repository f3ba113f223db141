/*
 * Computes the signature for JSON request bodies; the caller puts the result back into the body as
 * "signature".
 */
package com.mitetor.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The request signature the ULU server checks.
 */
public class LanguageUtils {

    /**
     * Lowercase hex MD5 of the body's fields except "signature", sorted by key, as key=value joined
     * by '&', followed by "&key=" and the game id. Call it after every other field is put; the
     * timestamp is one of those fields.
     */
    public static String sign(JSONObject json, long timestamp) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Skipping "signature" lets the method run on a body that already carries one.
            if (!"signature".equals(key)) {
                keys.add(key);
            }
        }
        // Sorting makes the text independent of put order: {b:2, a:1} gives "a=1&b=2&key="
        // followed by the game id.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values are written as their toString text, so a nested string or object is signed
            // exactly as it prints.
            text.append(key).append('=').append(String.valueOf(json.opt(key)));
        }
        text.append("&key=").append(AppInfoUtils.getGameId());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits; 16 digest bytes give
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
