package com.example.hikerview.service.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class HttpHelper {

    /**
     * A failed request: the http status, or -1 when no answer came.
     */
    public static class HttpException extends IOException {
        public final int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A blocking GET: the body, or "" on any failure.
     */
    public static String get(String url, Map<String, String> headers) {
        try {
            return fetch(url, headers);
        } catch (HttpException e) {
            // Callers get "" both for an empty body and for any failure.
            Timber.w("get %s failed: %s", url, e.getMessage());
            return "";
        }
    }

    /**
     * A blocking GET that throws with the status when the answer is not 2xx.
     */
    public static String fetch(String url, Map<String, String> headers) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect, 15 s of silence while reading before giving up.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // Any status outside 200 to 299 throws with that status, including a 3xx redirect
                // the connection did not follow.
                throw new HttpException(code, "HTTP " + code);
            }
            // The body is decoded with the charset that the answer declares, UTF-8 without one.
            Matcher charset = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(String.valueOf(conn.getContentType()));
            try (InputStream in = conn.getInputStream()) {
                // Example: "text/html; charset=GBK" decodes as GBK, "text/html" as UTF-8.
                return new String(in.readAllBytes(), charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            // Anything else (a malformed url, a timeout, an unknown charset) becomes code -1; a
            // null message becomes "null".
            throw new HttpException(-1, String.valueOf(e.getMessage()));
        } finally {
            // Runs on every path, after the body has been read or the failure thrown.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
