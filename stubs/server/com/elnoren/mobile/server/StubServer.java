package com.elnoren.mobile.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which cannot be had: a JDK HTTP server on 127.0.0.1 with
 * in-memory state seeded from stubs/server/seed.json. It answers only the endpoints the app's
 * code calls, each computed from the request and the state.
 */
public final class StubServer {

    /** One endpoint: reads the request, returns the body of the reply. */
    interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /**
     * The parts of a request an endpoint reads: query and form parameters (url-encoded or
     * multipart, whose file parts keep their bytes and names) and cookies; an endpoint may set a
     * cookie on the reply, or reply with bytes of its own type instead of its text.
     */
    static final class Request {
        final String method;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final byte[] body;
        final Map<String, String> setCookies = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        byte[] rawReply;
        String rawType;

        Request(HttpExchange exchange, byte[] body) throws IOException {
            this.method = exchange.getRequestMethod();
            this.body = body;
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
                parseMultipart(boundary, body, params);
                parseMultipartFiles(boundary, body, files, fileNames);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";\\s*")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Files uploaded to the server, by the path they are served at. */
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The in-memory state, seeded from seed.json; tests may change it. */
    public final JSONObject state;

    public StubServer() throws IOException {
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        NoteEndpoints.register(this);
        try {
            LoginEndpoints.register(this);
            HomeEndpoints.register(this);
            ProfileEndpoints.register(this);
            CourseEndpoints.register(this);
            PanEndpoints.register(this);
            AdEndpoints.register(this);
            ContactEndpoints.register(this);
            AvatarEndpoints.register(this);
            SdkEndpoints.register(this);
            PayEndpoints.register(this);
            FanyaEndpoints.register(this);
            GroupEndpoints.register(this);
            ChatEndpoints.register(this);
            LiveEndpoints.register(this);
            MessageEndpoints.register(this);
            MeetingEndpoints.register(this);
            CourseChatEndpoints.register(this);
            ForwardEndpoints.register(this);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Starts the server and gives its base URL, e.g. "http://127.0.0.1:41234". */
    public String start() {
        server.start();
        return base();
    }

    public void stop() {
        server.stop(0);
    }

    void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        byte[] file = files.get(path);
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        // the pages the app opens in its web viewer: a plain page naming itself and its values
        boolean page = path.startsWith("/page/");
        if (page && endpoint == null) {
            endpoint = request -> page(path.substring("/page/".length()), request.params);
        }
        int status = 200;
        String reply;
        Request request = null;
        if (endpoint == null) {
            status = 404;
            reply = "{\"result\":0,\"msg\":\"no such endpoint: " + path + "\"}";
        } else {
            try {
                request = new Request(exchange, readAll(exchange.getRequestBody()));
                // the state is read by the tests while the server writes it: one at a time
                synchronized (state) {
                    reply = endpoint.handle(request);
                }
                for (Map.Entry<String, String> cookie : request.setCookies.entrySet()) {
                    exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
                }
            } catch (Exception e) {
                status = 500;
                reply = "{\"result\":0,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        if (status == 200 && request.rawReply != null) {
            bytes = request.rawReply;
            exchange.getResponseHeaders().set("Content-Type", request.rawType);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A plain HTML page that names the page and the values it was asked with. */
    static String page(String name, Map<String, String> values) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title></head><body><h1>").append(escape(name)).append("</h1><ul>");
        for (Map.Entry<String, String> value : values.entrySet()) {
            html.append("<li>").append(escape(value.getKey())).append(" = ").append(escape(value.getValue())).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads the text fields of a multipart/form-data body. */
    static void parseMultipart(String boundary, byte[] body, Map<String, String> into) {
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            into.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
    }

    /** Reads the file parts (those with a filename) of a multipart/form-data body, bytes intact. */
    static void parseMultipartFiles(String boundary, byte[] body, Map<String, byte[]> into, Map<String, String> names) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            int fileAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || fileAt < 0 || fileAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String fileName = new String(part.substring(fileAt + 10, part.indexOf('"', fileAt + 10))
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String value = part.substring(headerEnd + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            into.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            names.put(name, fileName);
        }
    }

    /** The base URL the server answers on, for addresses it hands out. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
