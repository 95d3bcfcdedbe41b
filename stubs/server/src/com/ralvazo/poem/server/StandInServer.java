/*
 * Stand-in of the app's backend server, not the real one: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver and Gson) that keeps everything in memory (Store) and answers each
 * endpoint the app calls in the reply envelope the app parses: {"code":1,"message":..,"result":..},
 * code 0 for a refusal with its message. Catalogue data comes from data/standin-data.json.
 * Uploaded files are served back under /upload/ (URL.ImageHost).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=com.ralvazo.poem.server.StandInServer -Dpoem.server=http://127.0.0.1:18080/
 */
package com.ralvazo.poem.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StandInServer {

    public static final Logger LOG = Logger.getLogger("standin");
    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One endpoint: returns the envelope's result, or throws Refusal for code 0. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A reply of code 0 with this message. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    /** A reply that is not the JSON envelope: a file's bytes. */
    public static class Raw {
        final byte[] body;
        final String type;

        public Raw(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private static StandInServer running;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    HttpServer http;

    /** Starts a server on 127.0.0.1:port with every endpoint registered. */
    public static synchronized StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        Api.registerAll(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newFixedThreadPool(4));
        s.http.start();
        running = s;
        return s;
    }

    /** The server the tests share: started once on the port of the system property poem.server. */
    public static synchronized StandInServer shared() throws IOException {
        if (running == null) {
            String base = System.getProperty("poem.server", "http://127.0.0.1:18080/");
            start(java.net.URI.create(base).getPort());
        }
        return running;
    }

    public void stop() {
        http.stop(0);
        if (running == this) running = null;
    }

    /** Routes path to h, run with the store to itself so that a check and the change it guards stay together. */
    public void route(String path, Handler h) {
        routes.put(path.startsWith("/") ? path : "/" + path, r -> {
            synchronized (store) {
                return h.handle(r);
            }
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=utf-8";
        try {
            Request r = new Request(ex);
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/upload/")) h = req -> Api.download(this, req);
            if (h == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            Object result = h.handle(r);
            if (result instanceof Raw) {
                body = ((Raw) result).body;
                type = ((Raw) result).type;
            } else {
                body = envelope(1, "成功", result);
            }
        } catch (Refusal e) {
            body = envelope(0, e.getMessage(), null);
        } catch (Exception e) {
            LOG.warning(path + ": " + e);
            body = envelope(0, String.valueOf(e.getMessage()), null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] envelope(int code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("result", result);
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        shared();
        LOG.info("stand-in server on " + System.getProperty("poem.server", "http://127.0.0.1:18080/"));
    }
}
