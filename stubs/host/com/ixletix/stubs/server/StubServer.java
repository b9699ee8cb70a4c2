/*
 * Stand-in for the app's server: a plain local HTTP server on 127.0.0.1 (JDK HttpServer) that
 * answers the app's requests from state held in memory (ServerState). Start it from code with
 * new StubServer(port).start() (port 0 = any free port) and point the app at getBaseUrl() through
 * the system property "ixletix.server", or run it alone: main(port).
 */
package com.ixletix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final ServerState state;

    /** Versions come from the system properties ixletix.server.appVersion / ixletix.server.firmware. */
    public StubServer(int port) {
        this(port, System.getProperty("ixletix.server.appVersion", "0.8.66"),
                System.getProperty("ixletix.server.firmware", "1"));
    }

    public StubServer(int port, String appVersion, String firmwareVersion) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        state = new ServerState(getBaseUrl(), appVersion, firmwareVersion);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Server stand-in running at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        ServerState.Reply reply;
        try {
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getRawPath());
            call.parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/")) {
                call.parseMultipart(body, type);
            } else if (body.length > 0) {
                call.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            call.headers = ex.getRequestHeaders();
            reply = state.answer(call);
        } catch (ServerState.ApiError e) {
            reply = ServerState.Reply.json(e.status, ServerState.map("code", e.code, "message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = ServerState.Reply.json(500, ServerState.map("code", "500000", "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: method, path segments, query + form + multipart text fields, uploaded files. */
    static class Call {
        final String method;
        final String[] path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Map<String, java.util.List<String>> headers;

        Call(String method, String rawPath) {
            this.method = method;
            String[] parts = rawPath.replaceAll("^/+|/+$", "").split("/+");
            path = Arrays.stream(parts).map(StubServer::decode).toArray(String[]::new);
        }

        String seg(int i) {
            return i < path.length ? path[i] : null;
        }

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            for (Map.Entry<String, java.util.List<String>> h : headers.entrySet()) {
                if (h.getKey() != null && h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) {
                    return h.getValue().get(0);
                }
            }
            return null;
        }

        void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) params.put(decode(pair), "");
                else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        /** multipart/form-data or /mixed (the app's profile upload) with form-data parts. */
        void parseMultipart(byte[] body, String type) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) files.put(name, bytes);
                else params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
