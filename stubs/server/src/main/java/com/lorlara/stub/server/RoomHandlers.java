// Replacement backend for the app (the real server can't be had): room, seats (mike), emoji, gifts, boxes, user cards
package com.lorlara.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class RoomHandlers {
    private RoomHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        // ---- entering and leaving ----

        sv.post("/api/room/joinRoom", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            for (Store.Black b : room.blacklist) {
                if (b.uid() == me.id) {
                    throw new StubServer.ApiError(403, "你已被该房间拉黑，无法进入");
                }
            }
            if (!room.password.isEmpty() && st.role(room, me.id) == 3) {
                String pw = r.s("password");
                if (pw == null || pw.isEmpty()) {
                    throw new StubServer.ApiError(400, "请输入房间密码");
                }
                if (!pw.equals(room.password)) {
                    throw new StubServer.ApiError(400, "房间密码错误");
                }
            }
            Store.Room other = st.room(me.lastRoom);
            if (other != null && other != room) {
                st.leaveRoom(other, me);
            }
            room.online.add(me.id);
            me.lastRoom = room.wy;
            return new StubServer.Reply("进入房间成功", st.roomInfo(room, me));
        });

        sv.post("/api/room/sendMsg", r -> {
            Store.User me = r.me();
            // Not checked against the room's members: the app sends this beside joinRoom, not after it.
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            notice(st, room, me, "", "type", msgType(r.s("type")), "headimgurl", st.abs(me.avatar));
            return null;
        });

        sv.post("/api/room/leaveRoom", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String uid = r.s("uid");
            if (uid == null || uid.isBlank() || uid.trim().equals(s(me.id))) {
                boolean seated = st.seatOf(room, me.id) >= 0;
                st.leaveRoom(room, me);
                if (seated) {
                    notice(st, room, me, "", "type", SEAT_LEFT);
                }
                return new StubServer.Reply("已离开房间", "已离开房间");
            }
            Store.User target = st.needUser(uid);
            if (st.role(room, me.id) >= st.role(room, target.id)) {
                throw new StubServer.ApiError(403, "没有权限踢出该用户");
            }
            if (!room.online.contains(target.id)) {
                throw new StubServer.ApiError(400, "该用户不在房间内");
            }
            boolean seated = st.seatOf(room, target.id) >= 0;
            st.leaveRoom(room, target);
            notice(st, room, me, target.name + "被踢出房间", "type", KICKED, "from_id", s(target.id));
            if (seated) {
                notice(st, room, me, "", "type", SEAT_LEFT);
            }
            return new StubServer.Reply("已将" + target.name + "踢出房间", "已将" + target.name + "踢出房间");
        });

        sv.get("/api/room/roomInfo", r -> st.roomInfo(st.needRoom(r.need("wy_room_id", "房间不存在")), r.me()));

        sv.post("/api/room/update", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            if (room.uid != me.id) {
                throw new StubServer.ApiError(403, "只有房主可以修改房间设置");
            }
            String name = r.s("name");
            if (name != null && (name.isBlank() || name.trim().length() > 20)) {
                throw new StubServer.ApiError(400, name.isBlank() ? "房间名称不能为空" : "房间名称不能超过20个字");
            }
            String password = r.s("password");
            if (password != null && password.length() > 16) {
                throw new StubServer.ApiError(400, "房间密码不能超过16位");
            }
            String bgi = r.s("bgi_id");
            if (bgi != null && !bgi.isBlank() && !st.isBgi(bgi.trim())) {
                throw new StubServer.ApiError(400, "请选择你要的背景");
            }
            String tag = r.s("tag_id");
            if (tag != null && !tag.isBlank() && (!st.isTag(tag.trim()) || HomeHandlers.isAllTag(st, tag.trim()))) {
                throw new StubServer.ApiError(400, "房间分类不存在");
            }
            String mode = flag(r, "mode", "1", "2", "房间模式错误");
            String gold = flag(r, "is_gold", "0", "1", "参数错误");
            String chat = flag(r, "is_chat", "0", "1", "参数错误");
            String topic = r.s("topic");
            if (topic != null && topic.length() > 200) {
                throw new StubServer.ApiError(400, "房间公告不能超过200个字");
            }
            String welcome = r.s("welcome");
            if (welcome != null && welcome.length() > 100) {
                throw new StubServer.ApiError(400, "欢迎语不能超过100个字");
            }
            if (name != null) {
                room.name = name.trim();
            }
            if (topic != null) {
                room.topic = topic.trim();
            }
            if (password != null) {
                room.password = password.trim();
            }
            if (bgi != null && !bgi.isBlank()) {
                room.bgiId = bgi.trim();
            }
            if (welcome != null) {
                room.welcome = welcome.trim();
            }
            if (tag != null && !tag.isBlank()) {
                room.tagId = tag.trim();
            }
            if (mode != null) {
                room.mode = mode;
            }
            if (gold != null) {
                room.isGold = gold;
            }
            if (chat != null) {
                room.isChat = chat;
            }
            room.updatedAt = Store.now();
            notice(st, room, me, "", "type", ROOM_UPDATED);
            return new StubServer.Reply("修改成功", "修改成功");
        });

        sv.post("/api/room/getUpdateTag", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.array("tags")) {
                JsonObject t = e.getAsJsonObject();
                if (!(t.has("all") && t.get("all").getAsBoolean())) {
                    out.add(obj("id", t.get("id").getAsString(), "name", t.get("name").getAsString()));
                }
            }
            return out;
        });

        sv.post("/api/room/background/image", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.array("room_backgrounds")) {
                JsonObject b = e.getAsJsonObject();
                out.add(obj("id", b.get("id").getAsString(), "image", b.get("image").getAsString(),
                        "deleted_at", null, "sort", b.get("sort").getAsString()));
            }
            return out;
        });

        // ---- people in the room ----

        sv.get("/api/room/onlineUser", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String key = r.s("keyword");
            List<Object> list = new ArrayList<>();
            for (Long id : room.online) {
                Store.User u = st.user(id);
                if (key != null && !key.isBlank() && !u.name.contains(key.trim()) && !st.codeText(u).contains(key.trim())) {
                    continue;
                }
                list.add(onlineUser(st, room, u));
            }
            return obj("user_role", st.role(room, me.id),
                    "list", HomeHandlers.page(list, Math.max(1, r.i("page", 1)), 50));
        });

        sv.get("/api/room/roomAdminList", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            List<Object> list = new ArrayList<>();
            for (Long id : room.admins) {
                list.add(onlineUser(st, room, st.user(id)));
            }
            return obj("user_role", st.role(room, me.id), "list", list);
        });

        sv.post("/api/room/createRoomAdmin", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            owner(room, me);
            Store.User target = st.needUser(r.need("uid", "用户不存在"));
            if (target.id == room.uid) {
                throw new StubServer.ApiError(400, "房主无需设置为管理员");
            }
            if (!room.admins.add(target.id)) {
                throw new StubServer.ApiError(400, "该用户已是管理员");
            }
            return new StubServer.Reply("已设为管理员", null);
        });

        sv.post("/api/room/deleteRoomAdmin", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            owner(room, me);
            Store.User target = st.needUser(r.need("uid", "用户不存在"));
            if (!room.admins.remove(target.id)) {
                throw new StubServer.ApiError(400, "该用户不是管理员");
            }
            return new StubServer.Reply("已取消管理员", null);
        });

        sv.post("/api/room/addBlacklist", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            Store.User target = st.needUser(r.need("uid", "用户不存在"));
            String reason = r.need("reason", "请输入拉黑原因");
            if (st.role(room, me.id) >= st.role(room, target.id)) {
                throw new StubServer.ApiError(403, "没有权限拉黑该用户");
            }
            for (Store.Black b : room.blacklist) {
                if (b.uid() == target.id) {
                    throw new StubServer.ApiError(400, "该用户已在黑名单中");
                }
            }
            room.blacklist.add(new Store.Black(target.id, reason, Store.now()));
            room.admins.remove(target.id);
            boolean seated = st.seatOf(room, target.id) >= 0;
            st.leaveRoom(room, target);
            notice(st, room, me, target.name + "被移出房间", "type", BLACKED, "from_id", s(target.id));
            if (seated) {
                notice(st, room, me, "", "type", SEAT_LEFT);
            }
            return new StubServer.Reply("已拉黑", "已拉黑");
        });

        sv.get("/api/room/blacklist", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            st.needManager(room, me);
            List<Object> out = new ArrayList<>();
            for (int i = room.blacklist.size() - 1; i >= 0; i--) {
                Store.Black b = room.blacklist.get(i);
                Store.User u = st.user(b.uid());
                out.add(obj("uid", s(b.uid()), "created_at", Store.dateTime(b.time()), "reason", b.reason(),
                        "user", obj("avatar", st.abs(u.avatar), "code", st.codeText(u), "name", u.name,
                                "age", s(Store.age(u.birthday)), "sex", s(u.sex))));
            }
            return out;
        });

        sv.post("/api/room/deleteBlacklist", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            st.needManager(room, me);
            String uid = r.need("uid", "用户不存在");
            if (!room.blacklist.removeIf(b -> s(b.uid()).equals(uid))) {
                throw new StubServer.ApiError(400, "该用户不在黑名单中");
            }
            return new StubServer.Reply("已移出黑名单", null);
        });

        sv.get("/api/user/userCard", r -> {
            Store.User me = r.me();
            Store.User u = st.needUser(r.need("uid", "用户不存在"));
            Store.Room room = st.room(r.s("wy_room_id"));
            Store.Code c = st.code(u);
            Store.Family f = st.family(u.familyId);
            int received = 0;
            for (Store.GiftTx t : st.gifts) {
                if (t.to == u.id) {
                    received += t.num;
                }
            }
            Map<String, Object> info = obj("id", s(u.id), "name", u.name, "avatar", st.abs(u.avatar), "sign", u.sign,
                    "sex", s(u.sex), "age", s(Store.age(u.birthday)), "fans_count", s(st.fansCount(u.id)),
                    "gift_count", s(received), "family_name", f == null ? "" : f.name,
                    "wealth_level", s(st.cat.level("wealth", u.wealth).level),
                    "wealth", obj("level", s(st.cat.level("wealth", u.wealth).level),
                            "image", st.abs(st.cat.level("wealth", u.wealth).image)),
                    "charm", obj("level", s(st.cat.level("charm", u.charm).level),
                            "image", st.abs(st.cat.level("charm", u.charm).image)));
            return obj("user", info,
                    "code", obj("id", s(c.id), "code", s(c.code), "uid", s(u.id), "is_use", "1",
                            "is_vip", c.vip ? "1" : "0", "is_admin", room != null && room.admins.contains(u.id) ? "1" : "0"),
                    "is_mike", room != null && st.seatOf(room, u.id) >= 0, "is_follow", st.follows(me.id, u.id),
                    "is_admin", room != null && room.admins.contains(u.id), "wy_room_id", u.lastRoom);
        });

        sv.post("/api/user/followHer", r -> {
            Store.User u = st.needUser(r.need("user_id", "用户不存在"));
            if (st.room(u.lastRoom) == null) {
                throw new StubServer.ApiError(400, "对方当前不在房间内");
            }
            return obj("wy_room_id", u.lastRoom);
        });

        sv.post("/api/wechat/share", r -> {
            Store.User me = r.me();
            Store.Room room = st.room(me.lastRoom);
            if (room == null) {
                room = st.rooms.get(me.roomWy);
            }
            Store.User owner = st.user(room.uid);
            return obj("title", room.name, "desc", room.topic.isEmpty() ? "快来和我一起语音聊天吧" : room.topic,
                    "image", st.abs(owner.avatar), "url", st.server.baseUrl() + "/page/user_agreement?room=" + room.wy,
                    "type", 1);
        });

        // ---- emoji and streaming ----

        sv.get("/api/emoji/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.array("emoji")) {
                JsonObject j = e.getAsJsonObject();
                out.add(obj("id", j.get("id").getAsString(), "name", j.get("name").getAsString(),
                        "image", st.abs(j.get("image").getAsString()), "mikeNo", null));
            }
            return out;
        });

        sv.post("/api/emoji/send", r -> {
            Store.User me = r.me();
            Store.Room room = inRoom(st, r, me);
            int seat = seatNo(r.need("mike_no", "请先上麦"));
            if (room.seats[seat - 1].uid != me.id) {
                throw new StubServer.ApiError(400, "请先上麦");
            }
            String id = r.need("emoji_id", "表情不存在");
            boolean known = false;
            for (JsonElement e : st.cat.array("emoji")) {
                known |= e.getAsJsonObject().get("id").getAsString().equals(id);
            }
            if (!known) {
                throw new StubServer.ApiError(404, "表情不存在");
            }
            String image = null;
            for (JsonElement e : st.cat.array("emoji")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    image = st.abs(e.getAsJsonObject().get("image").getAsString());
                }
            }
            notice(st, room, me, "", "type", EMOJI, "mike_no", s(seat), "image", image);
            return null;
        });

        sv.post("/api/room/addRtmpTask", r -> {
            Store.Room room = st.needRoom(r.need("channel_name", "房间不存在"));
            room.rtmp = true;
            return null;
        });

        sv.get("/api/room/getRtmpTask", r -> obj("task", st.needRoom(r.need("channel_name", "房间不存在")).rtmp));

        // ---- seats ----

        sv.get("/api/mike/allMikeStatus", r -> {
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            List<Object> out = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                out.add(seat(st, room, i));
            }
            return out;
        });

        sv.get("/api/mike/mikeStatus", r -> {
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            return seat(st, room, seatNo(r.need("mike_no", "麦位不存在")));
        });

        sv.post("/api/mike/up", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String uid = r.s("uid");
            Store.User who = uid == null || uid.isBlank() ? me : st.needUser(uid);
            if (who != me) {
                st.needManager(room, me);
            }
            if (!room.online.contains(who.id)) {
                throw new StubServer.ApiError(400, who == me ? "请先进入房间" : "该用户不在房间内");
            }
            String no = r.s("mike_no");
            int seat;
            if (no == null || no.isBlank()) {
                seat = 0;
                for (int i = 1; i <= 8 && seat == 0; i++) {
                    Store.Seat x = room.seats[i - 1];
                    if (x.uid == 0 && !x.locked) {
                        seat = i;
                    }
                }
                if (seat == 0) {
                    throw new StubServer.ApiError(400, "麦位已满");
                }
            } else {
                seat = seatNo(no);
            }
            take(st, room, who, me, seat);
            notice(st, room, me, "", "type", SEAT_TAKEN);
            return new StubServer.Reply("上麦成功", "上麦成功");
        });

        sv.post("/api/mike/move", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String uid = r.s("uid");
            Store.User who = uid == null || uid.isBlank() ? me : st.needUser(uid);
            if (who != me) {
                st.needManager(room, me);
            }
            if (!room.online.contains(who.id)) {
                throw new StubServer.ApiError(400, who == me ? "请先进入房间" : "该用户不在房间内");
            }
            take(st, room, who, me, seatNo(r.need("mike_no", "麦位不存在")));
            notice(st, room, me, "", "type", SEAT_MOVED);
            return new StubServer.Reply("换麦成功", null);
        });

        sv.post("/api/mike/leave", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String uid = r.s("uid");
            boolean kick = "2".equals(r.s("type")) || uid != null && !uid.isBlank() && !uid.trim().equals(s(me.id));
            if (!kick) {
                st.leaveSeat(room, me.id);
                notice(st, room, me, "", "type", SEAT_LEFT);
                return new StubServer.Reply("已下麦", null);
            }
            st.needManager(room, me);
            Store.User target = st.needUser(uid == null || uid.isBlank() ? s(me.id) : uid);
            if (target.id != me.id && st.role(room, me.id) >= st.role(room, target.id)) {
                throw new StubServer.ApiError(403, "没有权限将该用户抱下麦");
            }
            if (st.seatOf(room, target.id) < 0) {
                throw new StubServer.ApiError(400, "该用户不在麦上");
            }
            st.leaveSeat(room, target.id);
            notice(st, room, me, "", "type", HELD_DOWN, "from_id", s(target.id));
            return new StubServer.Reply("已抱下麦", null);
        });

        sv.post("/api/mike/openMike", r -> mic(st, r, true));
        sv.post("/api/mike/closeMike", r -> mic(st, r, false));

        sv.post("/api/mike/muted", r -> seatFlag(st, r, s -> s.muted = true, "已禁麦", SEAT_MUTED));
        sv.post("/api/mike/unmuted", r -> seatFlag(st, r, s -> s.muted = false, "已解除禁麦", SEAT_UNMUTED));
        sv.post("/api/mike/disableMike", r -> seatFlag(st, r, s -> {
            s.locked = true;
            s.uid = 0;
            s.micOn = false;
            s.since = 0;
        }, "已封麦", SEAT_SEALED));
        sv.post("/api/mike/enableMike", r -> seatFlag(st, r, s -> s.locked = false, "已解封", SEAT_UNSEALED));

        sv.post("/api/mike/allMikeMuted", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            st.needManager(room, me);
            String type = r.need("type", "参数错误");
            if (!type.equals("muted") && !type.equals("unmuted")) {
                throw new StubServer.ApiError(400, "参数错误");
            }
            for (Store.Seat s : room.seats) {
                s.muted = type.equals("muted");
                if (s.muted) {
                    s.micOn = false;
                }
            }
            notice(st, room, me, "", "type", ALL_MUTED);
            return new StubServer.Reply(type.equals("muted") ? "已全部禁麦" : "已全部解除禁麦", null);
        });

        // ---- queue ----

        sv.get("/api/mike/list", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            List<Object> users = new ArrayList<>();
            for (Long id : room.queue) {
                Store.User u = st.user(id);
                users.add(obj("id", s(u.id), "name", u.name, "sex", s(u.sex), "avatar", st.abs(u.avatar),
                        "charm_level", s(st.cat.level("charm", u.charm).level),
                        "wealth_level", s(st.cat.level("wealth", u.wealth).level), "age", s(Store.age(u.birthday)),
                        "charm", st.levelProgress("charm", u.charm), "wealth", st.levelProgress("wealth", u.wealth),
                        "code", st.codeText(u)));
            }
            int pos = room.queue.indexOf(me.id);
            return obj("users", users, "is_mike", st.seatOf(room, me.id) >= 0, "is_apply", room.queueOpen ? "1" : "2",
                    "current_queue", pos < 0 ? null : s(pos + 1));
        });

        sv.post("/api/mike/add", r -> {
            Store.User me = r.me();
            Store.Room room = inRoom(st, r, me);
            if (!room.queueOpen) {
                throw new StubServer.ApiError(400, "麦序已关闭");
            }
            if (st.seatOf(room, me.id) >= 0) {
                throw new StubServer.ApiError(400, "你已在麦上");
            }
            if (room.queue.contains(me.id)) {
                throw new StubServer.ApiError(400, "你已在麦序中");
            }
            room.queue.add(me.id);
            notice(st, room, me, "", "type", QUEUE_CHANGED);
            return new StubServer.Reply("已加入麦序", null);
        });

        sv.post("/api/mike/delete", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            String uid = r.s("uid");
            Store.User who = uid == null || uid.isBlank() ? me : st.needUser(uid);
            if (who != me) {
                st.needManager(room, me);
            }
            if (!room.queue.remove(who.id)) {
                throw new StubServer.ApiError(400, "不在麦序中");
            }
            notice(st, room, me, "", "type", QUEUE_CHANGED);
            return new StubServer.Reply("已移出麦序", null);
        });

        sv.post("/api/mike/isApply", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            st.needManager(room, me);
            room.queueOpen = !room.queueOpen;
            if (!room.queueOpen) {
                room.queue.clear();
            }
            return new StubServer.Reply(room.queueOpen ? "已开启麦序" : "已关闭麦序", obj("is_apply", room.queueOpen ? "1" : "2"));
        });

        // ---- gifts ----

        sv.post("/api/mike/allMikeUser", r -> {
            Store.User me = r.me();
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < room.seats.length; i++) {
                Store.Seat x = room.seats[i];
                if (x.uid != 0 && x.uid != me.id) {
                    Store.User u = st.user(x.uid);
                    out.add(obj("id", s(u.id), "name", u.name, "sex", s(u.sex), "avatar", st.abs(u.avatar),
                            "mike_no", s(i + 1)));
                }
            }
            return out;
        });

        sv.get("/api/room/roomGiftList", r -> {
            List<Object> out = new ArrayList<>();
            for (Catalogue.GiftDef g : st.cat.gifts.values()) {
                out.add(gift(g, "-1", 0));
            }
            return out;
        });

        sv.get("/api/room/roomGiftBackpack", r -> {
            Map<String, Integer> bag = st.backpack.getOrDefault(r.me().id, Map.of());
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : bag.entrySet()) {
                if (e.getValue() > 0) {
                    out.add(gift(st.gift(e.getKey()), "1", e.getValue()));
                }
            }
            return out;
        });

        sv.post("/api/room/sendGift", r -> {
            Store.User me = r.me();
            Catalogue.GiftDef g = st.gift(r.s("gift_id"));
            if (g == null) {
                throw new StubServer.ApiError(404, "礼物不存在");
            }
            List<Store.User> to = new ArrayList<>();
            String ids = r.s("receive_ids");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    if (!id.isBlank() && !"null".equals(id.trim())) {
                        Store.User u = st.needUser(id);
                        if (u.id == me.id) {
                            throw new StubServer.ApiError(400, "不能给自己送礼物");
                        }
                        if (!to.contains(u)) {
                            to.add(u);
                        }
                    }
                }
            }
            if (to.isEmpty()) {
                throw new StubServer.ApiError(400, "赠送对象不能为空");
            }
            Store.Room room = st.room(r.s("wy_room_id"));
            long num = r.l("gift_num", -1);
            if (num < 0 || num > 9999) {
                throw new StubServer.ApiError(400, "礼物数量错误");
            }
            Map<String, Integer> bag = st.backpack.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
            int held = bag.getOrDefault(g.id, 0);
            if (held > 0) {
                if (num == 0) {
                    num = held / to.size();
                }
                if (num == 0 || num * to.size() > held) {
                    throw new StubServer.ApiError(400, "背包礼物数量不足");
                }
                bag.put(g.id, (int) (held - num * to.size()));
            } else {
                if (num == 0) {
                    throw new StubServer.ApiError(400, "背包中没有该礼物");
                }
                long cost = g.price * num * to.size();
                if (me.diamond < cost) {
                    throw new StubServer.ApiError(402, "钻石余额不足");
                }
                me.diamond -= cost;
            }
            for (Store.User u : to) {
                Store.GiftTx t = st.recordGift(me, u, g, (int) num, room == null ? null : room.wy);
                // A big gift in a room is broadcast in the gift chat room, a GiftTop as its extension.
                if (room != null && t.value >= st.cat.get("big_gift_value").getAsLong()) {
                    st.server.roomNotice(st.cat.obj("chatrooms").get("gift_chatroom").getAsString(), s(me.id), "",
                            HomeHandlers.giftTop(st, t, false));
                }
            }
            if (room != null) {
                for (Store.User u : to) {
                    notice(st, room, me, "", "type", GIFT, "image", st.abs(g.image), "gif", g.gif,
                            "from_mike_no", s(st.seatOf(room, me.id) + 1), "mike_no", s(st.seatOf(room, u.id) + 1));
                }
            }
            return new StubServer.Reply("赠送成功", obj("diamond", s(me.diamond)));
        });

        // ---- boxes ----

        sv.get("/api/box/getBoxsConfig", r -> {
            List<Object> out = new ArrayList<>();
            for (Catalogue.BoxDef b : st.cat.boxes) {
                out.add(obj("id", b.id, "diamond", s(b.diamond), "count", s(b.count), "title", b.title,
                        "sort", b.sort));
            }
            return out;
        });

        sv.post("/api/box/getBoxs", r -> {
            Store.User me = r.me();
            boolean crit = me.critUntil > Store.now();
            return obj("box_type", crit ? "2" : "1", "crit_box", crit, "crit_box_exp", s(me.boxExp),
                    "crit_box_time", crit ? me.critUntil - Store.now() : 0, "need_box_exp", s(needExp(st)),
                    "user", obj("id", s(me.id), "diamond", s(me.diamond), "gold", s(me.gold), "amount", s(me.amount)));
        });

        sv.post("/api/box/openBoxs", r -> {
            Store.User me = r.me();
            Catalogue.BoxDef box = st.cat.box(r.need("id", "宝箱不存在"));
            if (box == null) {
                throw new StubServer.ApiError(404, "宝箱不存在");
            }
            if (me.diamond < box.diamond) {
                throw new StubServer.ApiError(402, "钻石余额不足");
            }
            me.diamond -= box.diamond;
            long now = Store.now();
            boolean crit = me.critUntil > now;
            List<Catalogue.JackpotDef> pool = st.cat.jackpots.get(crit ? "2" : "1");
            int total = 0;
            for (Catalogue.JackpotDef j : pool) {
                total += j.probability;
            }
            Map<String, Integer> won = new LinkedHashMap<>();
            for (int i = 0; i < box.count; i++) {
                int roll = st.rnd.nextInt(total);
                for (Catalogue.JackpotDef j : pool) {
                    roll -= j.probability;
                    if (roll < 0) {
                        won.merge(j.gift_id, 1, Integer::sum);
                        break;
                    }
                }
            }
            Map<String, Integer> bag = st.backpack.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
            List<Object> gifts = new ArrayList<>();
            for (Map.Entry<String, Integer> e : won.entrySet()) {
                Catalogue.GiftDef g = st.gift(e.getKey());
                bag.merge(g.id, e.getValue(), Integer::sum);
                Store.BoxDraw d = new Store.BoxDraw();
                d.id = st.next("draw");
                d.uid = me.id;
                d.time = now;
                d.giftId = g.id;
                d.count = e.getValue();
                d.worth = g.price * e.getValue();
                st.draws.add(d);
                gifts.add(obj("id", g.id, "name", g.name, "image", g.image, "count", s(e.getValue())));
            }
            if (!crit) {
                me.boxExp += (int) (st.cat.obj("box").get("exp_per_draw").getAsLong() * box.count);
                if (me.boxExp >= needExp(st)) {
                    me.boxExp = 0;
                    me.critUntil = now + st.cat.obj("box").get("crit_seconds").getAsLong();
                    crit = true;
                }
            }
            return new StubServer.Reply("开启成功", obj("user", obj("diamond", s(me.diamond)),
                    "crit_box_exp", s(me.boxExp), "need_box_exp", s(needExp(st)),
                    "crit_box_time", crit ? me.critUntil - now : 0, "box_type", crit ? 2 : 1, "gifts", gifts));
        });

        sv.get("/api/box/getBoxList", r -> {
            String type = r.s("type");
            List<Catalogue.JackpotDef> pool = st.cat.jackpots.get("2".equals(type) ? "2" : "1");
            List<Object> all = new ArrayList<>();
            for (Catalogue.JackpotDef j : pool) {
                Catalogue.GiftDef g = st.gift(j.gift_id);
                all.add(obj("gif", g.gif, "gift_id", Integer.parseInt(g.id), "id", j.id, "image", st.abs(g.image),
                        "is_full_push", j.is_full_push, "is_super", j.is_super, "name", g.name,
                        "probability", j.probability, "quantity", g.price, "type", "2".equals(type) ? 2 : 1,
                        "worth", s(g.price)));
            }
            return HomeHandlers.page(all, Math.max(1, r.i("page", 1)), Math.max(1, r.i("pageSize", 100)));
        });

        sv.get("/api/box/getOpenBoxsRecord", r -> {
            Store.User me = r.me();
            List<Object> all = new ArrayList<>();
            for (int i = st.draws.size() - 1; i >= 0; i--) {
                Store.BoxDraw d = st.draws.get(i);
                if (d.uid == me.id) {
                    all.add(obj("id", s(d.id), "updated_at", Store.dateTime(d.time), "name", st.gift(d.giftId).name,
                            "gift_count", s(d.count)));
                }
            }
            return HomeHandlers.page(all, Math.max(1, r.i("page", 1)), Math.max(1, r.i("pageSize", 20)));
        });

        sv.post("/api/box/rank", r -> {
            long from = Store.dayStart(FindHandlers.parseDate(r.s("date")));
            Map<Long, Long> sums = new LinkedHashMap<>();
            for (Store.BoxDraw d : st.draws) {
                if (d.time >= from && d.time < from + 86400L) {
                    sums.merge(d.uid, d.worth, Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
            list.sort(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Long, Long> e : HomeHandlers.page(list, Math.max(1, r.i("page", 1)), HomeHandlers.PAGE)) {
                Store.User u = st.user(e.getKey());
                out.add(obj("id", s(u.id), "name", u.name, "age", s(Store.age(u.birthday)), "avatar", st.abs(u.avatar),
                        "code_id", s(u.codeId), "sex", s(u.sex), "code", st.codeText(u), "quantity", s(e.getValue())));
            }
            return out;
        });

        sv.post("/api/box/rule", r -> st.cat.get("box_rule").getAsString());
    }

    // Chat-room notices (the "type" of the extension that RoomViewModel.onIncomingMessage reads):
    // 7..18 make every client reload the seats, 19 also takes a held-down user off the AV room,
    // 20/21 a closed/opened mic, 22 a sticker over a seat, 25 a gift trail, 26 a room reload,
    // 4/6 a kicked/blacklisted user (from_id), who then leaves.
    static final int SEAT_TAKEN = 7, SEAT_MOVED = 8, SEAT_LEFT = 9, SEAT_MUTED = 10, SEAT_UNMUTED = 11,
            SEAT_SEALED = 12, SEAT_UNSEALED = 16, ALL_MUTED = 17, QUEUE_CHANGED = 18, HELD_DOWN = 19,
            MIC_CLOSED = 20, MIC_OPENED = 21, EMOJI = 22, GIFT = 25, ROOM_UPDATED = 26, KICKED = 4, BLACKED = 6;

    /** Sends a notice into the room's chat room from {@code from}. */
    static void notice(Store st, Store.Room room, Store.User from, String text, Object... extension) {
        st.server.roomNotice(room.wy, s(from.id), text, obj(extension));
    }

    private static int msgType(String type) {
        try {
            return Integer.parseInt(type.trim());
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(400, "消息类型错误");
        }
    }

    private static long needExp(Store st) {
        return st.cat.obj("box").get("need_exp").getAsLong();
    }

    private static Map<String, Object> gift(Catalogue.GiftDef g, String type, int num) {
        return obj("id", g.id, "name", g.name, "quantity", s(g.price), "image", g.image, "gif", g.gif, "type", type,
                "is_normal", g.is_normal, "is_free", g.is_free, "num", s(num), "is_week", g.is_week);
    }

    private static Map<String, Object> onlineUser(Store st, Store.Room room, Store.User u) {
        return obj("id", s(u.id), "avatar", st.abs(u.avatar), "sex", s(u.sex), "name", u.name,
                "charm", st.findCharm("charm", u.charm), "wealth", st.findCharm("wealth", u.wealth),
                "role", st.role(room, u.id));
    }

    private static Map<String, Object> seat(Store st, Store.Room room, int no) {
        Store.Seat x = room.seats[no - 1];
        Store.User u = x.uid == 0 ? null : st.user(x.uid);
        Map<String, Object> user = u == null ? null : obj("id", s(u.id), "name", u.name, "avatar", st.abs(u.avatar),
                "charm", s(u.charm), "is_head", "0", "sex", s(u.sex));
        return obj("id", s(room.id * 100 + no), "wy_room_id", room.wy, "status", st.seatStatus(x), "mike_no", s(no),
                "uid", u == null ? "0" : s(u.id), "sex", u == null ? "0" : s(u.sex), "choose_no", "0",
                "match_status", "0", "is_heart", no == 9 ? "1" : "0", "user", user,
                "love_value", (int) Math.min(Integer.MAX_VALUE, st.loveValue(room, x)));
    }

    /** Seats `who` on seat `no` (moving from any other seat); `by` is the caller. */
    private static void take(Store st, Store.Room room, Store.User who, Store.User by, int no) {
        Store.Seat x = room.seats[no - 1];
        if (x.locked) {
            throw new StubServer.ApiError(400, "该位置已被封禁");
        }
        if (x.uid == who.id) {
            return;
        }
        if (x.uid != 0) {
            throw new StubServer.ApiError(400, "该麦位已有人");
        }
        if (no == 9 && st.role(room, who.id) > 2 && st.role(room, by.id) > 2) {
            throw new StubServer.ApiError(403, "主持麦仅房主或管理员可上");
        }
        st.leaveSeat(room, who.id);
        x.uid = who.id;
        x.since = Store.now();
        x.micOn = false; // the client takes a seat with its microphone muted
        room.queue.remove(who.id);
    }

    private static Object mic(Store st, StubServer.Req r, boolean on) {
        Store.User me = r.me();
        Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
        int no = seatNo(r.need("mike_no", "麦位不存在"));
        Store.Seat x = room.seats[no - 1];
        if (x.uid != me.id) {
            throw new StubServer.ApiError(400, "请先上麦再操作");
        }
        if (on && x.muted) {
            throw new StubServer.ApiError(400, "该位置已被禁麦");
        }
        x.micOn = on;
        notice(st, room, me, "", "type", on ? MIC_OPENED : MIC_CLOSED, "mike_no", s(no), "from_id", s(me.id));
        return new StubServer.Reply(on ? "已开麦" : "已闭麦", null);
    }

    private interface SeatChange {
        void apply(Store.Seat s);
    }

    private static Object seatFlag(Store st, StubServer.Req r, SeatChange change, String message, int notice) {
        Store.User me = r.me();
        Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
        st.needManager(room, me);
        int no = seatNo(r.need("mike_no", "麦位不存在"));
        Store.Seat x = room.seats[no - 1];
        if (x.uid != 0 && x.uid != me.id && st.role(room, me.id) >= st.role(room, x.uid)) {
            throw new StubServer.ApiError(403, "没有权限操作该麦位");
        }
        change.apply(x);
        if (x.muted) {
            x.micOn = false;
        }
        notice(st, room, me, "", "type", notice, "mike_no", s(no));
        return new StubServer.Reply(message, null);
    }

    static int seatNo(String text) {
        try {
            int n = Integer.parseInt(text.trim());
            if (n >= 1 && n <= 10) {
                return n;
            }
        } catch (RuntimeException ignored) {
            // falls through
        }
        throw new StubServer.ApiError(400, "麦位不存在");
    }

    /** The room named by wy_room_id, which the caller must be in. */
    private static Store.Room inRoom(Store st, StubServer.Req r, Store.User me) {
        Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
        if (!room.online.contains(me.id)) {
            throw new StubServer.ApiError(400, "请先进入房间");
        }
        return room;
    }

    private static void owner(Store.Room room, Store.User me) {
        if (room.uid != me.id) {
            throw new StubServer.ApiError(403, "只有房主可以设置管理员");
        }
    }

    private static String flag(StubServer.Req r, String key, String a, String b, String message) {
        String v = r.s(key);
        if (v == null || v.isBlank()) {
            return null;
        }
        v = v.trim();
        if (!v.equals(a) && !v.equals(b)) {
            throw new StubServer.ApiError(400, message);
        }
        return v;
    }
}
