package com.ralvazo.poem.server;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For tests: while open, one path of the stand-in answers as a failing server would, with that HTTP
 * status and body (a refusal is status 200 with the envelope's code 0). Closing it restores the path.
 */
public final class Outage implements AutoCloseable {

    /** The envelope of a refusal, as the app parses it. */
    public static final String REFUSAL = "{\"code\":0,\"message\":\"服务器忙\",\"result\":null}";

    private final StandInServer server;
    private final String path;
    /** The requests that reached the path while it failed. */
    public final AtomicInteger hits = new AtomicInteger();

    public Outage(StandInServer server, String path, int status, String body) {
        this.server = server;
        this.path = path;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.http.createContext(path, ex -> {
            hits.incrementAndGet();
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Override
    public void close() {
        server.http.removeContext(path);
    }
}
