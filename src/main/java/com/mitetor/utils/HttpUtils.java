/*
 * Holds the ULU server URLs as statics and sends JSON bodies by POST over HttpURLConnection,
 * turning every failure into null, so callers only need to test for that.
 */
package com.mitetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The ULU server's URLs (set from the string resource ulu_base_url by BaseManager.init) and the
 * one blocking JSON post.
 */
public class HttpUtils {

    public static String requestUrl;
    public static String trackEventUrl;
    public static String noticeUrl;
    /** Base of the web pages, without a trailing slash. */
    public static String webBaseUrl;

    /**
     * Posts the JSON body and returns the answer body of an HTTP 200, or null on any failure
     * (including a URL that is not set yet). Blocking: call it off the main thread. No caller asks
     * for an encrypted body, so the flag is not used.
     */
    public static String post(String json, String url, boolean encrypt) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // A connect over 10 s or a read over 15 s throws a timeout exception, which ends in
            // the null return.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // The body is UTF-8, matching the charset in the Content-Type header.
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, including 201 or 204, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.getInstance().warn("HttpUtils", url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads 4 KB chunks until read returns -1 and decodes the whole answer as UTF-8 only
            // at the end, so a multi-byte character split across chunks stays intact.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.getInstance().warn("HttpUtils", url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is released
            // whenever it was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
