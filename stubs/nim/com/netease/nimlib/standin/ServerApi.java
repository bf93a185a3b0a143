// Stand-in for the NetEase IM SDK (not served): the IM cloud's link to the app's backend: the server API it answers (chat-room notices) and the profiles it reads.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server API answers on the address of the system property nim.serverApi (default
 * http://127.0.0.1:8098), where the backend posts its chat-room notices. The profiles of the
 * accounts are read from the backend at the system property nim.appServer (default
 * http://127.0.0.1:8099).
 */
final class ServerApi {
    private static HttpServer http;

    private ServerApi() {
    }

    /**
     * Answers from the SDK's init on. When that port is taken (an earlier app in this JVM), any
     * free port is used, and nim.serverApi then names it for a backend in this JVM.
     */
    static synchronized void start() {
        try {
            if (http == null) {
                int port = URI.create(System.getProperty("nim.serverApi", "http://127.0.0.1:8098")).getPort();
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                } catch (BindException e) {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                }
                http.createContext("/chatroom/sendMsg", ServerApi::sendMsg);
                http.start();
            }
            System.setProperty("nim.serverApi", "http://127.0.0.1:" + http.getAddress().getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** roomid, fromAccid, msg and ext (a JSON object, the message's remote extension). */
    private static void sendMsg(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String ext = form.get("ext");
            @SuppressWarnings("unchecked")
            Map<String, Object> extension = ext == null || ext.isEmpty() ? null : (Map<String, Object>) plain(new JSONObject(ext));
            NimCloud.sendChatRoomMessage(form.get("roomid"), form.get("fromAccid"), form.get("msg"), extension);
            ex.sendResponseHeaders(200, -1);
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    /** JSON objects as maps; numbers as org.json reads them. */
    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                m.put(k, plain(o.get(k)));
            }
            return m;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /**
     * Fills the account's profile from the backend; it stays as it was when the backend does not
     * know the account or does not answer.
     */
    static void readProfile(Cloud.Account a) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("nim.appServer", "http://127.0.0.1:8099")
                    + "/im/user?accid=" + URLEncoder.encode(a.id, StandardCharsets.UTF_8)).openConnection();
            JSONObject reply;
            try (InputStream in = c.getInputStream()) {
                reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONObject p = reply.optJSONObject("data");
            if (reply.optInt("code") != 200 || p == null) {
                return;
            }
            a.registered = true;
            a.name = p.getString("name");
            a.avatar = p.getString("icon");
            a.extension = p.getString("ex");
            int gender = p.getInt("gender");
            a.gender = gender == 1 ? GenderEnum.MALE : gender == 2 ? GenderEnum.FEMALE : GenderEnum.UNKNOWN;
        } catch (IOException | JSONException e) {
            // not known or not reached: the profile stays as it was
        }
    }
}
