// Replacement backend for the app (the real server can't be had): users, login, profile, uploads, config
package com.lorlara.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class UserHandlers {
    private UserHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        sv.open("POST", "/api/user/sendSms", r -> {
            String phone = phone(r);
            st.makeSms(phone);
            return new StubServer.Reply("验证码已发送", null);
        });

        sv.open("POST", "/api/user/register", r -> {
            String phone = phone(r);
            String password = password(r);
            if (st.byPhone.containsKey(phone)) {
                throw new StubServer.ApiError(400, "该手机号已注册");
            }
            st.checkSms(phone, r.need("code", "请输入验证码"));
            Store.User u = st.createUser(phone, password);
            u.diamond = st.cat.number("new_user", "diamond");
            u.gold = st.cat.number("new_user", "gold");
            return new StubServer.Reply("注册成功", obj("name", u.name, "api_token", u.apiToken, "phone", u.phone,
                    "id", u.id, "token", u.imToken));
        });

        sv.open("POST", "/api/user/resetPassword", r -> {
            String phone = phone(r);
            String password = password(r);
            Store.User u = st.byPhone.get(phone);
            if (u == null) {
                throw new StubServer.ApiError(400, "该手机号未注册");
            }
            st.checkSms(phone, r.need("code", "请输入验证码"));
            u.passHash = Store.hash(u.salt, password);
            return new StubServer.Reply("密码已重置", null);
        });

        sv.open("POST", "/api/user/login", r -> {
            String phone = phone(r);
            String password = r.need("password", "请输入密码");
            Store.User u = st.byPhone.get(phone);
            if (u == null || !u.passHash.equals(Store.hash(u.salt, password))) {
                throw new StubServer.ApiError(400, "手机号或密码错误");
            }
            return new StubServer.Reply("登录成功", login(st, u));
        });

        // Third-party sign-in: a stand-in that refuses.
        sv.open("POST", "/api/oauth/wechat", r -> {
            throw new StubServer.ApiError(403, "暂不支持微信登录，请使用手机号登录");
        });

        sv.post("/api/user/updateUserInfo", r -> {
            Store.User u = r.me();
            String name = r.s("name");
            String avatar = r.s("avatar");
            String birthday = r.s("birthday");
            String sex = r.s("sex");
            String codeId = r.s("code_id");
            if (name != null && name.isBlank()) {
                throw new StubServer.ApiError(400, "昵称不能为空");
            }
            if (name != null && name.trim().length() > 20) {
                throw new StubServer.ApiError(400, "昵称不能超过20个字");
            }
            if (birthday != null && !birthday.isBlank()) {
                try {
                    if (LocalDate.parse(birthday.trim(), Store.DATE).isAfter(Store.today())) {
                        throw new StubServer.ApiError(400, "生日不能晚于今天");
                    }
                } catch (java.time.format.DateTimeParseException e) {
                    throw new StubServer.ApiError(400, "生日格式错误");
                }
            }
            int sexValue = 0;
            if (sex != null && !sex.isBlank() && !sex.trim().equals("0")) {
                sexValue = (int) r.l("sex", 0);
                if (sexValue != 1 && sexValue != 2) {
                    throw new StubServer.ApiError(400, "性别错误");
                }
            }
            Store.Code code = null;
            if (codeId != null && !codeId.isBlank()) {
                for (Store.Code c : u.codes) {
                    if (s(c.id).equals(codeId.trim())) {
                        code = c;
                    }
                }
                if (code == null) {
                    throw new StubServer.ApiError(400, "该靓号不属于你");
                }
            }
            if (u.photos.size() + r.list("photo").size() > 9) {
                throw new StubServer.ApiError(400, "相册最多9张照片");
            }
            if (name != null) {
                u.name = name.trim();
            }
            if (avatar != null && !avatar.isBlank()) {
                u.avatar = avatar.trim();
            }
            if (birthday != null && !birthday.isBlank()) {
                u.birthday = birthday.trim();
            }
            if (sexValue != 0) {
                u.sex = sexValue;
            }
            if (code != null) {
                u.codeId = code.id;
            }
            if (r.s("sign") != null) {
                u.sign = r.s("sign").trim();
            }
            if (r.s("city") != null) {
                u.city = r.s("city").trim();
            }
            if (r.s("hobby") != null) {
                u.hobby = r.s("hobby").trim();
            }
            for (String url : r.list("photo")) {
                u.photos.add(new Store.Photo(st.next("photo"), url));
            }
            if (!u.avatar.equals("/static/avatar/default.png") && !u.birthday.isEmpty() && u.sex != 0) {
                u.info = true;
            }
            return new StubServer.Reply("保存成功", null);
        });

        sv.post("/api/user/updateBjImage", r -> {
            Store.User u = r.me();
            u.bjImage = r.need("bj_image", "请选择背景图片");
            return new StubServer.Reply("保存成功", null);
        });

        sv.post("/api/user/getBasicInfo", r -> {
            Store.User me = r.me();
            Store.User u = r.s("user_id") == null || r.s("user_id").isBlank() ? me : st.needUser(r.s("user_id"));
            return obj("user", mineInfo(st, u, u == me));
        });

        sv.get("/api/goods/getUserInfo", r -> goodsUserInfo(st, r.me()));

        sv.post("/api/user/getPhotoByUserId", r -> {
            Store.User u = r.s("user_id") == null ? r.me() : st.needUser(r.s("user_id"));
            int limit = Math.max(1, r.i("limit", 10));
            List<Object> out = new ArrayList<>();
            List<Store.Photo> list = new ArrayList<>(u.photos);
            java.util.Collections.reverse(list);
            for (Store.Photo p : HomeHandlers.page0(list, r.i("start", 0), limit)) {
                out.add(obj("id", s(p.id()), "photo", st.abs(p.url())));
            }
            return obj("photo", out);
        });

        sv.post("/api/user/delPhotoByPk", r -> {
            Store.User u = r.me();
            String id = r.need("id", "请选择照片");
            boolean removed = u.photos.removeIf(p -> s(p.id()).equals(id));
            if (!removed) {
                throw new StubServer.ApiError(404, "照片不存在");
            }
            return new StubServer.Reply("删除成功", null);
        });

        sv.post("/api/uploadImage", r -> {
            r.me();
            if (r.files.isEmpty()) {
                throw new StubServer.ApiError(400, "请选择图片");
            }
            StubServer.Req.FilePart f = r.files.get(0);
            if (f.bytes().length == 0) {
                throw new StubServer.ApiError(400, "图片为空");
            }
            return new StubServer.Reply("上传成功", st.saveUpload(f.filename(), f.contentType(), f.bytes()));
        });

        sv.post("/api/batchUploadImages", r -> {
            r.me();
            if (r.files.isEmpty()) {
                throw new StubServer.ApiError(400, "请选择图片");
            }
            List<String> urls = new ArrayList<>();
            for (StubServer.Req.FilePart f : r.files) {
                if (f.bytes().length == 0) {
                    throw new StubServer.ApiError(400, "图片为空");
                }
                urls.add(st.saveUpload(f.filename(), f.contentType(), f.bytes()));
            }
            return new StubServer.Reply("上传成功", urls);
        });

        sv.open("GET", "/api/common/getConfig", r -> st.cat.get("config"));

        // Not the app's: the IM stand-in reads its accounts' profiles here, as the real server would
        // write them to the IM cloud (name, avatar, gender, and the extension the app reads).
        sv.open("GET", "/im/user", r -> {
            Store.User u = st.needUser(r.s("accid"));
            return obj("name", u.name, "icon", st.abs(u.avatar), "gender", u.sex,
                    "ex", Json.write(obj("uid", s(u.id), "age", s(Store.age(u.birthday)), "sex", s(u.sex),
                            "avatar", st.abs(u.avatar), "wy_room_id", u.roomWy)));
        });

        sv.open("GET", "/api/user/agreement", r -> {
            String name = r.need("agreement_name", "协议不存在");
            JsonElement html = st.cat.obj("agreements").get(name);
            if (html == null) {
                throw new StubServer.ApiError(404, "协议不存在");
            }
            return html.getAsString();
        });
    }

    /** Full agreement pages are served as HTML by StubServer under /page/<name>. */
    static String page(Store st, String name) {
        JsonElement html = st.cat.obj("agreements").get(name);
        return html == null ? null : html.getAsString();
    }

    static String phone(StubServer.Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.ApiError(400, "手机号格式错误");
        }
        return phone;
    }

    static String password(StubServer.Req r) {
        String p = r.need("password", "请输入密码");
        if (p.length() < 6 || p.length() > 20) {
            throw new StubServer.ApiError(400, "密码长度为6-20位");
        }
        return p;
    }

    static Map<String, Object> login(Store st, Store.User u) {
        Store.Room room = st.rooms.get(u.roomWy);
        JsonObject c = st.cat.obj("chatrooms");
        return obj("user", st.homeUser(u, true), "room", obj("id", s(room.id), "wy_room_id", room.wy),
                "broadcast_chatroom", c.get("broadcast_chatroom").getAsString(),
                "gift_chatroom", c.get("gift_chatroom").getAsString(), "info", u.info,
                "index_chatroom", c.get("index_chatroom").getAsString());
    }

    /** MineInfo, with the capitalised keys duplicated in lower case. */
    static Map<String, Object> mineInfo(Store st, Store.User u, boolean self) {
        Store.Room room = st.rooms.get(u.roomWy);
        Store.Family f = st.family(u.familyId);
        Map<String, Object> family = null;
        if (f != null) {
            family = obj("family_id", s(f.id), "family_member_count", s(f.members.size()), "name", f.name,
                    "image", st.abs(f.image), "influence", s(st.influence(f, 0)), "create_user_id", s(f.ownerId),
                    "created_at", Store.dateTime(f.createdAt));
        }
        String star = Store.star(u.birthday);
        String animal = Store.animal(u.birthday);
        return obj("id", s(u.id), "avatar", st.abs(u.avatar), "name", u.name, "sex", s(u.sex), "birthday", u.birthday,
                "city", u.city, "sign", u.sign, "code_id", s(u.codeId), "hobby", u.hobby,
                "user_level", s(st.cat.level("user", st.userExp(u)).level),
                "charm_level", s(st.cat.level("charm", u.charm).level),
                "wealth_level", s(st.cat.level("wealth", u.wealth).level), "age", s(Store.age(u.birthday)),
                "diamond", self ? s(u.diamond) : "0", "gold", self ? s(u.gold) : "0", "bj_image", st.abs(u.bjImage),
                "code", st.mineCode(u), "charm", st.mineLevel("charm", u.charm),
                "wealth", st.mineLevel("wealth", u.wealth), "level", st.mineLevel("user", st.userExp(u)),
                "room", obj("id", s(room.id), "uid", s(u.id), "wy_room_id", room.wy), "fans", s(st.fansCount(u.id)),
                "Star", star, "star", star, "Animals", animal, "animals", animal, "family", family);
    }

    /** mine.UserInfo (all non-null). */
    static Map<String, Object> goodsUserInfo(Store st, Store.User u) {
        LocalDate b = null;
        try {
            b = LocalDate.parse(u.birthday, Store.DATE);
        } catch (Exception ignored) {
            // no birthday yet
        }
        long orderAmount = 0;
        for (Store.Order o : st.orders.values()) {
            if (o.fromId == u.id && o.status >= 1) {
                orderAmount += o.amount;
            }
        }
        return obj("age", Store.age(u.birthday), "amount", s(u.amount), "apple_id", "", "avatar", st.abs(u.avatar),
                "birthday", u.birthday, "bj_image", st.abs(u.bjImage), "charm", u.charm,
                "charm_level", st.cat.level("charm", u.charm).level, "city", u.city, "code_id", u.codeId,
                "day", b == null ? "" : s(b.getDayOfMonth()), "dear_friend_expand", 0, "diamond", s(u.diamond),
                "email", "", "family_id", u.familyId, "gold", s(u.gold), "history_profit", st.totalIncome(u),
                "hobby", u.hobby, "id", s(u.id), "integral", u.gold, "is_freeze", 0, "is_head", 0, "is_seal", 0,
                "last_wy_room_id", u.lastRoom == null ? 0 : Long.parseLong(u.lastRoom), "month",
                b == null ? "" : s(b.getMonthValue()), "name", u.name, "online_second", 0, "openid", "",
                "order_amount", s(orderAmount), "phone", u.phone, "sex", u.sex, "sign", u.sign,
                "total_amount", s(st.totalIncome(u)), "unionid", "", "user_accompany", u.accompanyId,
                "user_level", st.cat.level("user", st.userExp(u)).level, "wealth", u.wealth,
                "wealth_level", st.cat.level("wealth", u.wealth).level, "year", b == null ? "" : s(b.getYear()));
    }
}
