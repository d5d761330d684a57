package com.zalrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrorix.android.api.util.BaseUrlControlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The server of the tests, a rule, on localhost:8080 where the string resources point: it records
 * each request as "path?query body" and answers a path with what the test set for it (empty when
 * none).
 */
public class LocalServer extends ExternalResource {

    /**
     * A thread-safe list, because server threads add requests while the test reads them.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** how long each answer waits */
    public volatile int delayMillis;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // BaseUrlControlUtil keeps the context it was first given: each test starts with its own
        Field urlUtil = BaseUrlControlUtil.class.getDeclaredField("urlUtil");
        urlUtil.setAccessible(true);
        // set(null, ...) writes a static field, clearing the shared instance.
        urlUtil.set(null, null);
        // Backlog 0 lets HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The delay comes before recording, so a request shows up in requests only after it.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // ISO-8859-1 maps each byte to one char, so tests can re-encode the body to recover the
        // UTF-8 text.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        requests.add(exchange.getRequestURI() + " " + body);
        // Looked up by path only; the query takes no part in choosing the answer.
        byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
        // -1 tells HttpServer there is no body, while 0 would mean chunked.
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 x 50 ms = 10 s at most; the looper is idled each round so posted results can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
