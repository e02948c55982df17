/*
 * Both public methods go through request, which opens the connection with 15-second connect and
 * read timeouts, writes the body as UTF-8 when there is one, reads the whole response into memory
 * and decodes it as UTF-8. Any exception on the way is logged and turned into null, and the
 * connection is disconnected in the finally block whether the request worked or not.
 */
package com.dalretor.browser.utilitys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests, for worker threads only. Each returns the response body, or null when
 * the request fails. The JVM's proxy settings (http.proxyHost, http.proxyPort) apply.
 */
public class UrlHttpUtil {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static String get(String url) {
        return request(url, null);
    }

    /** Sends params as a form body. */
    public static String post(String url, String params) {
        return request(url, params);
    }

    private static String request(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null params means GET; any non-null string, even an empty one, makes the request a
            // POST.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for a status of 400 or more, so an error response
            // gives null rather than its body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.d("UrlHttpUtil " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
