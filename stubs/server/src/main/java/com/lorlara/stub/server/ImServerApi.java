// Replacement backend for the app (the real server can't be had): its calls to the IM cloud's server API (the IM stand-in answers them)
package com.lorlara.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The IM cloud answers on the address of the system property nim.serverApi, by default
 * http://127.0.0.1:8098. The profiles go the other way: the IM cloud reads them from /im/user.
 */
final class ImServerApi {
    private ImServerApi() {
    }

    /** Posts a message into a chat room from an account; a cloud that does not answer misses it. */
    static void sendChatRoomMessage(String roomId, String fromAccount, String text, Map<String, Object> extension) {
        String form = "roomid=" + enc(roomId) + "&fromAccid=" + enc(fromAccount) + "&msg=" + enc(text)
                + "&ext=" + enc(Json.write(extension));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    System.getProperty("nim.serverApi", "http://127.0.0.1:8098") + "/chatroom/sendMsg").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().close();
        } catch (IOException e) {
            System.err.println("IM cloud not reached, chat-room notice to " + roomId + " dropped: " + e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
