package com.example.hikerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for the app's background work, following a started screen,
 * reading a screen's texts, and a local HTTP server.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, while the app's background tasks go on.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is checked only after the condition fails, so a condition that holds on the
        // first pass returns at once. A condition that never holds fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the main looper delivers results that background threads posted back to it,
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeping gives background threads time to run between passes. An interrupt fails
                // the wait instead of being swallowed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Launches the screen that the given one started last, checking that it is of the given class.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent is taken off the queue, so a second call returns the next one or
        // null. If nothing was started, this throws on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The texts of every shown TextView under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * An HTTP server on 127.0.0.1: pages maps a path with its query to the body served; other
     * paths answer 404. charsets maps a path to the charset that its page is sent in and declares;
     * other pages are sent in UTF-8 and declare none.
     */
    public static class Server implements Closeable {
        public final Map<String, String> pages = new ConcurrentHashMap<>();
        public final Map<String, String> charsets = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, and url() reads it back. A backlog of 0
            // takes the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Pages are keyed by the raw path plus query, such as "/a?x=1", so the same path
                // with a different query does not match.
                String body = pages.get(exchange.getRequestURI().toString());
                String charset = charsets.getOrDefault(exchange.getRequestURI().toString(), "UTF-8");
                // A UTF-8 page gets no Content-Type header at all.
                if (!"UTF-8".equals(charset)) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset);
                }
                byte[] bytes = (body == null ? "not found" : body).getBytes(charset);
                // The body length is known up front, so the headers must go out before anything is
                // written to the body stream.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }
}
