/*
 * Performs one blocking HttpURLConnection request and folds the outcome into an HttpResult: data
 * for a 2xx status, exception for any other status or I/O error, including timeouts and malformed
 * URLs.
 */
package games.h365.sdk.util;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A request to the platform: a POST when there is a body, else a GET; the token goes as a bearer. */
public class HttpRequest {
    /** Runs the request off the main thread and calls back on that worker thread. */
    public static void send(String url, String token, String body, HttpCallback callback) {
        // One new thread per call, so calls run in parallel with no ordering between them.
        new Thread(() -> callback.onCallback(sendNow(url, token, body))).start();
    }

    /**
     * Blocks the calling thread; Android forbids network calls on the main thread, so main-thread
     * callers use send.
     */
    public static HttpResult sendNow(String url, String token, String body) {
        HttpResult result = new HttpResult();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout surfaces as an IOException and lands in exception.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // Turning on output makes HttpURLConnection send a POST; an empty body still does.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Statuses from 400 up read the error stream, which may be null when there is no body;
            // that reads as "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any non-2xx status, including a 3xx that wasn't followed, goes to exception: a 404
            // with body nf gives "HTTP 404: nf".
            if (code / 100 == 2) {
                result.data = text;
            } else {
                result.exception = "HTTP " + code + ": " + text;
            }
        } catch (IOException e) {
            result.exception = e.toString();
        }
        return result;
    }
}
