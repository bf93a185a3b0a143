// Replacement backend for the app (the real server can't be had): server start, routing and wire conventions
package com.lorlara.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 answering the app's API with the envelope
 * {code, message, data}, HTTP 200 always. State lives in {@link Store}.
 */
public final class StubServer {

    /** A handler answers the request's data, or throws {@link ApiError}. */
    interface Handler {
        Object handle(Req r);
    }

    /** An error shown to the user: code != 200 with a message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A successful answer with its own message. */
    record Reply(String message, Object data) {
    }

    private record Route(boolean auth, Handler handler) {
    }

    /** The chat-room notices of the requests being answered, sent to the IM cloud once the store is free. */
    private final List<Runnable> imOutbox = new ArrayList<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    final Store store;

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.store = new Store(this);
        UserHandlers.register(this);
        HomeHandlers.register(this);
        RoomHandlers.register(this);
        FindHandlers.register(this);
        MineHandlers.register(this);
        GoodsHandlers.register(this);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer s = new StubServer(http);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone (null if none is pending). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        StubServer s = start(port);
        System.out.println("stub server on " + s.baseUrl());
    }

    // ---- routing ----

    void get(String path, Handler h) {
        routes.put("GET " + path, new Route(true, h));
    }

    void post(String path, Handler h) {
        routes.put("POST " + path, new Route(true, h));
    }

    /** A route that needs no signed-in user. */
    void open(String method, String path, Handler h) {
        routes.put(method + " " + path, new Route(false, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            String method = ex.getRequestMethod().toUpperCase();
            if (method.equals("GET") && path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            if (method.equals("GET") && path.startsWith("/static/")) {
                send(ex, 200, "image/png", Store.PLACEHOLDER_PNG);
                return;
            }
            if (method.equals("GET") && path.startsWith("/page/")) {
                String html;
                synchronized (store) {
                    html = UserHandlers.page(store, path.substring("/page/".length()));
                }
                if (html == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                            + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (method.equals("GET") && (path.equals("/dist") || path.startsWith("/dist/"))) {
                serveDist(ex);
                return;
            }
            Req r = Req.parse(ex, this);
            Route route = routes.get(method + " " + path);
            Map<String, Object> env;
            if (route == null) {
                env = Json.obj("code", 404, "message", "接口不存在", "data", null);
            } else {
                env = call(route, r);
                sendRoomNotices();
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> env = Json.obj("code", 500, "message", "服务器错误", "data", null);
            send(ex, 200, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(Route route, Req r) {
        synchronized (store) {
            try {
                String auth = r.header("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.user = store.userByToken(auth.substring(7).trim());
                }
                if (route.auth && r.user == null) {
                    return Json.obj("code", 401, "message", "请先登录", "data", null);
                }
                Object data = route.handler.handle(r);
                if (data instanceof Reply rep) {
                    return Json.obj("code", 200, "message", rep.message(), "data", rep.data());
                }
                return Json.obj("code", 200, "message", "success", "data", data);
            } catch (ApiError e) {
                return Json.obj("code", e.code, "message", e.getMessage(), "data", null);
            }
        }
    }

    /**
     * A chat-room notice, as the real server posts it through the IM server API after a seat, gift
     * or room change: the room's IM id, the account acting, and the extension, whose "type" the app
     * reads. Called under the store's lock; sent once the request is answered.
     */
    void roomNotice(String wyRoomId, String fromAccount, String text, Map<String, Object> extension) {
        imOutbox.add(() -> ImServerApi.sendChatRoomMessage(wyRoomId, fromAccount, text, extension));
    }

    /** Sent with the store free, since the IM cloud reads the senders' profiles back from this server. */
    private void sendRoomNotices() {
        List<Runnable> notices;
        synchronized (store) {
            notices = new ArrayList<>(imOutbox);
            imOutbox.clear();
        }
        notices.forEach(Runnable::run);
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Store.Upload up;
        synchronized (store) {
            up = store.uploads.get(name);
        }
        if (up == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, up.contentType(), up.bytes());
        }
    }

    private void serveDist(HttpExchange ex) throws IOException {
        Req r = Req.parse(ex, this);
        String html;
        synchronized (store) {
            Store.User u = store.userByToken(r.s("token"));
            if (u == null) {
                html = "<html><body><p>请先登录</p></body></html>";
            } else {
                html = "<html><head><meta charset=\"utf-8\"><title>钻石收益</title></head><body>"
                        + "<h3>" + esc(u.name) + "</h3><p>钻石余额：" + u.diamond + "</p><p>可提现收益："
                        + u.amount + "</p><p>累计收益：" + store.totalIncome(u) + "</p></body></html>";
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---- request ----

    /** One request: query and form/multipart fields merged, uploaded files, the signed-in user. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<FilePart> files = new ArrayList<>();
        final Map<String, List<String>> headers;
        final StubServer server;
        Store.User user;

        record FilePart(String field, String filename, String contentType, byte[] bytes) {
        }

        private Req(String path, Map<String, List<String>> headers, StubServer server) {
            this.path = path;
            this.headers = headers;
            this.server = server;
        }

        static Req parse(HttpExchange ex, StubServer server) throws IOException {
            Req r = new Req(ex.getRequestURI().getPath(), ex.getRequestHeaders(), server);
            r.parseForm(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ct = r.header("Content-Type");
            if (body.length > 0) {
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                    r.parseMultipart(body, ct);
                } else {
                    r.parseForm(new String(body, StandardCharsets.UTF_8));
                }
            }
            return r;
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        private void parseMultipart(byte[] body, String ct) {
            String boundary = null;
            for (String part : ct.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next - 2; // CRLF before the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < end) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                    String name = null;
                    String filename = null;
                    String type = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase();
                        if (lower.startsWith("content-disposition:")) {
                            name = attr(line, "name");
                            filename = attr(line, "filename");
                        } else if (lower.startsWith("content-type:")) {
                            type = line.substring(line.indexOf(':') + 1).trim();
                        }
                    }
                    if (filename != null) {
                        files.add(new FilePart(name, filename, type, content));
                    } else if (name != null) {
                        add(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String line, String key) {
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The field's first value; absent, or the literal "null", gives null. */
        String s(String k) {
            List<String> v = params.get(k);
            if (v == null || v.isEmpty()) {
                return null;
            }
            String x = v.get(0);
            return "null".equals(x) ? null : x;
        }

        /** The field's value, or an error with this message when absent or blank. */
        String need(String k, String message) {
            String v = s(k);
            if (v == null || v.isBlank()) {
                throw new ApiError(400, message);
            }
            return v.trim();
        }

        long l(String k, long def) {
            String v = s(k);
            if (v == null || v.isBlank()) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v.trim());
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        /** Repeated values: "k[]", "k" and "k[0]", "k[1]", ... in order, "null" and blanks dropped. */
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String key = e.getKey();
                if (key.equals(k) || key.equals(k + "[]") || key.matches(java.util.regex.Pattern.quote(k) + "\\[\\d+\\]")) {
                    for (String v : e.getValue()) {
                        if (v != null && !v.isBlank() && !"null".equals(v)) {
                            out.add(v);
                        }
                    }
                }
            }
            return out;
        }

        /** The signed-in user (routes that need one never run without it). */
        Store.User me() {
            if (user == null) {
                throw new ApiError(401, "请先登录");
            }
            return user;
        }
    }
}
