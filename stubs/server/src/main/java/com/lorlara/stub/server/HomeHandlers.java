// Replacement backend for the app (the real server can't be had): home, room lists, search, ranks, broadcast
package com.lorlara.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class HomeHandlers {
    static final int PAGE = 20;

    private HomeHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        sv.get("/api/room/tag", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.array("tags")) {
                JsonObject t = e.getAsJsonObject();
                out.add(obj("id", t.get("id").getAsString(), "name", t.get("name").getAsString(),
                        "pic", st.abs(t.get("pic").getAsString())));
            }
            return out;
        });

        sv.post("/api/room/list", r -> {
            String tag = r.s("tag_id");
            String keyword = r.s("keyword");
            List<Store.Room> list = new ArrayList<>();
            for (Store.Room room : sortedRooms(st)) {
                if (tag != null && !tag.isBlank() && !isAllTag(st, tag) && !tag.equals(room.tagId)) {
                    continue;
                }
                if (keyword != null && !keyword.isBlank() && !matches(st, room, keyword.trim())) {
                    continue;
                }
                list.add(room);
            }
            List<Store.Room> pageRooms = list;
            if (r.s("page") != null) {
                pageRooms = page(list, Math.max(1, r.i("page", 1)), PAGE);
            }
            List<Object> rooms = new ArrayList<>();
            for (Store.Room room : pageRooms) {
                rooms.add(st.homeRoom(room));
            }
            List<Object> recommend = new ArrayList<>();
            for (Store.Room room : recommended(st, list)) {
                recommend.add(st.homeRoom(room));
            }
            return obj("room", rooms, "recommend", recommend);
        });

        sv.post("/api/room/roomSearch", r -> {
            String key = r.need("key_word", "请输入搜索内容");
            List<Store.Room> hits = new ArrayList<>();
            for (Store.Room room : sortedRooms(st)) {
                if (matches(st, room, key)) {
                    hits.add(room);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Store.Room room : page(hits, Math.max(1, r.i("page", 1)), PAGE)) {
                Map<String, Object> m = st.homeRoom(room);
                m.remove("nickname");
                Store.User o = st.user(room.uid);
                m.put("user", obj("avatar", st.abs(o.avatar), "sex", s(o.sex), "name", o.name,
                        "age", s(Store.age(o.birthday))));
                out.add(m);
            }
            return obj("data", out);
        });

        sv.get("/api/room/carousel", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.array("carousel")) {
                JsonObject c = e.getAsJsonObject();
                out.add(obj("id", c.get("id").getAsString(), "type", c.get("type").getAsString(),
                        "name", c.get("name").getAsString(), "img", st.abs(c.get("img").getAsString()),
                        "url", st.abs(c.get("url").getAsString()), "brief", c.get("brief").getAsString(),
                        "created_at", st.cat.created, "status", 1, "updated_at", st.cat.created));
            }
            return out;
        });

        sv.get("/api/home/getHomeItem", r -> {
            List<Object> out = new ArrayList<>();
            for (Catalogue.GoodsDef g : st.cat.goods) {
                out.add(obj("created_at", st.cat.created, "goods_id", g.id, "goods_name", g.name,
                        "icon", st.abs(g.icon), "id", g.id, "name", g.name, "pic", st.abs(g.pic), "sort", g.sort,
                        "status", 1, "updated_at", st.cat.created));
            }
            return out;
        });

        sv.get("/api/room/isPassword", r -> {
            Store.Room room = st.needRoom(r.need("wy_room_id", "房间不存在"));
            boolean locked = !room.password.isEmpty() && st.role(room, r.me().id) == 3;
            return obj("is_password", locked, "wy_room_id", room.wy);
        });

        sv.post("/api/broadcast/getHeadline", r -> {
            Store.Headline h = activeHeadline(st);
            if (h == null) {
                return null;
            }
            Store.User u = st.user(h.uid);
            return obj("uid", s(u.id), "add_time", h.time, "content", h.content, "price", s(h.price),
                    "user", obj("id", s(u.id), "name", u.name, "sex", s(u.sex), "avatar", st.abs(u.avatar),
                            "user_level", s(st.cat.level("user", st.userExp(u)).level),
                            "charm_level", s(st.cat.level("charm", u.charm).level),
                            "wealth_level", s(st.cat.level("wealth", u.wealth).level),
                            "charm", st.mineLevel("charm", u.charm), "wealth", st.mineLevel("wealth", u.wealth),
                            "age", s(Store.age(u.birthday)), "last_wy_room_id", u.lastRoom));
        });

        sv.post("/api/broadcast/buyHeadline", r -> {
            Store.User me = r.me();
            String content = r.need("content", "请输入头条内容");
            if (content.length() > 50) {
                throw new StubServer.ApiError(400, "头条内容不能超过50个字");
            }
            long price = r.l("price", -1);
            long min = st.cat.number("headline", "min_price");
            if (price < min) {
                throw new StubServer.ApiError(400, "出价不能低于" + min + "钻石");
            }
            Store.Headline cur = activeHeadline(st);
            if (cur != null && price <= cur.price) {
                throw new StubServer.ApiError(400, "出价需高于当前头条的" + cur.price + "钻石");
            }
            if (me.diamond < price) {
                throw new StubServer.ApiError(402, "钻石余额不足");
            }
            me.diamond -= price;
            me.wealth += price;
            Store.Headline h = new Store.Headline();
            h.uid = me.id;
            h.content = content;
            h.price = price;
            h.time = Store.now();
            st.headline = h;
            return new StubServer.Reply("购买成功", null);
        });

        sv.post("/api/broadcast/giftHeadline", r -> {
            long big = st.cat.get("big_gift_value").getAsLong();
            for (int i = st.gifts.size() - 1; i >= 0; i--) {
                Store.GiftTx t = st.gifts.get(i);
                if (t.value >= big) {
                    return giftTop(st, t, false);
                }
            }
            return null;
        });

        sv.post("/api/rank/getCharmRank", r -> rank(st, r, true));
        sv.post("/api/rank/getWealthRank", r -> rank(st, r, false));

        sv.post("/api/rank/getGiftRank", r -> {
            int limit = Math.max(1, r.i("limit", 100));
            List<Object> out = new ArrayList<>();
            for (Catalogue.GiftDef g : st.cat.gifts.values()) {
                Map<Long, Long> bySender = new HashMap<>();
                long total = 0;
                for (Store.GiftTx t : st.gifts) {
                    if (t.giftId.equals(g.id)) {
                        bySender.merge(t.from, (long) t.num, Long::sum);
                        total += t.num;
                    }
                }
                if (bySender.isEmpty()) {
                    continue;
                }
                Map.Entry<Long, Long> top = bySender.entrySet().stream()
                        .max(Map.Entry.<Long, Long>comparingByValue().thenComparing(Map.Entry.comparingByKey(
                                Comparator.reverseOrder()))).get();
                Store.User u = st.user(top.getKey());
                out.add(obj("id", g.id, "name", g.name, "image", g.image, "user_id", s(u.id),
                        "gift_num", s(top.getValue()), "num", s(total), "user_info", st.rankUser(u)));
                if (out.size() >= limit) {
                    break;
                }
            }
            return obj("gift", out);
        });

        sv.post("/api/family/getFamilyRank", r -> {
            int limit = Math.max(1, r.i("limit", 100));
            long since = Store.windowStart(r.s("type"));
            List<Store.Family> list = new ArrayList<>(st.families.values());
            Map<Long, Long> inf = new HashMap<>();
            for (Store.Family f : list) {
                inf.put(f.id, st.influence(f, since));
            }
            list.sort(Comparator.comparing((Store.Family f) -> -inf.get(f.id)).thenComparing(f -> f.id));
            List<Object> out = new ArrayList<>();
            for (Store.Family f : list.subList(0, Math.min(limit, list.size()))) {
                out.add(obj("family_id", s(f.id), "influence", s(inf.get(f.id)), "population", s(f.members.size()),
                        "family_info", familyInfo(st, f)));
            }
            return obj("rank", out);
        });
    }

    /** home.FamilyInfo with its level. */
    static Map<String, Object> familyInfo(Store st, Store.Family f) {
        long exp = st.influence(f, 0);
        Catalogue.FamilyLevelDef d = st.cat.familyLevel(exp);
        return obj("id", s(f.id), "name", f.name, "image", st.abs(f.image),
                "level_info", obj("id", s(d.level), "name", d.name, "image", st.abs(d.image), "level", s(d.level),
                        "exp", s(d.exp), "water_hall", s(d.water_hall), "population", s(d.population)));
    }

    static Store.Headline activeHeadline(Store st) {
        Store.Headline h = st.headline;
        if (h == null || h.time + st.cat.number("headline", "seconds") <= Store.now()) {
            return null;
        }
        return h;
    }

    /** GiftTop; add_time as epoch seconds or as a display string. */
    static Map<String, Object> giftTop(Store st, Store.GiftTx t, boolean epoch) {
        Catalogue.GiftDef g = st.gift(t.giftId);
        Store.User from = st.user(t.from);
        Store.User to = st.user(t.to);
        return obj("gift_num", s(t.num), "gift_image", g.image, "gift_name", g.name, "wy_room_id", t.wy,
                "code", st.codeText(from), "is_vip", st.isVip(from) ? "1" : "0",
                "add_time", epoch ? s(t.time) : Store.dateTime(t.time), "send_user", st.giftUser(from),
                "receive_user", st.giftUser(to), "num", s(t.num), "quantity", s(t.value),
                "gift", obj("id", g.id, "name", g.name, "image", g.image, "user_id", s(t.to), "gift_num", s(t.num),
                        "num", s(t.num), "user_info", null));
    }

    private static Map<String, Object> rank(Store st, StubServer.Req r, boolean charm) {
        int limit = Math.max(1, r.i("limit", 100));
        long since = Store.windowStart(r.s("type"));
        String room = r.s("room_id");
        Map<Long, long[]> sums = new LinkedHashMap<>();
        for (Store.GiftTx t : st.gifts) {
            if (t.time < since || t.value <= 0) {
                continue;
            }
            if (room != null && !room.isBlank() && !room.trim().equals(t.wy)) {
                continue;
            }
            sums.computeIfAbsent(t.to, k -> new long[2])[0] += t.value;
            sums.computeIfAbsent(t.from, k -> new long[2])[1] += t.value;
        }
        int idx = charm ? 0 : 1;
        List<Map.Entry<Long, long[]>> list = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : sums.entrySet()) {
            if (e.getValue()[idx] > 0) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((Map.Entry<Long, long[]> e) -> -e.getValue()[idx])
                .thenComparing(Map.Entry::getKey));
        List<Object> out = new ArrayList<>();
        long prev = -1;
        for (Map.Entry<Long, long[]> e : list.subList(0, Math.min(limit, list.size()))) {
            long v = e.getValue()[idx];
            Store.User u = st.user(e.getKey());
            out.add(obj("user_id", s(u.id), "charm", s(e.getValue()[0]), "wealth", s(e.getValue()[1]),
                    "gap", s(prev < 0 ? 0 : prev - v), "user_info", st.rankUser(u)));
            prev = v;
        }
        return obj("rank", out);
    }

    static boolean isAllTag(Store st, String tag) {
        for (JsonElement e : st.cat.array("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(tag)) {
                return t.has("all") && t.get("all").getAsBoolean();
            }
        }
        return false;
    }

    static boolean matches(Store st, Store.Room room, String key) {
        Store.User o = st.user(room.uid);
        String k = key.toLowerCase();
        if (room.name.toLowerCase().contains(k) || o.name.toLowerCase().contains(k) || room.wy.equals(key)) {
            return true;
        }
        for (Store.Code c : o.codes) {
            if (s(c.code).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Rooms by heat, then by number online, then oldest first. */
    static List<Store.Room> sortedRooms(Store st) {
        List<Store.Room> list = new ArrayList<>(st.rooms.values());
        Map<Store.Room, Long> heat = new HashMap<>();
        for (Store.Room room : list) {
            heat.put(room, st.heat(room));
        }
        list.sort(Comparator.comparing((Store.Room x) -> -heat.get(x)).thenComparing(x -> -x.online.size())
                .thenComparing(x -> x.id));
        return list;
    }

    /** Rooms with an active recommendation booking first, then the hottest; at most 6. */
    static List<Store.Room> recommended(Store st, List<Store.Room> candidates) {
        List<Store.Room> out = new ArrayList<>();
        long now = Store.now();
        for (Store.Recommend rec : st.recommends) {
            Store.Room room = st.room(rec.wy);
            if (rec.start <= now && now < rec.end && room != null && candidates.contains(room) && !out.contains(room)) {
                out.add(room);
            }
        }
        for (Store.Room room : candidates) {
            if (out.size() >= 6) {
                break;
            }
            if (!out.contains(room)) {
                out.add(room);
            }
        }
        return out.size() > 6 ? out.subList(0, 6) : out;
    }

    /** One page (from 1) of a list. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (Math.max(1, page) - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** One page (from 0) of a list. */
    static <T> List<T> page0(List<T> list, int page, int size) {
        return page(list, Math.max(0, page) + 1, size);
    }

    /** A Laravel-style page object. */
    static Map<String, Object> dataPage(Store st, String path, List<?> all, int page, int size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        List<?> items = page(all, page, size);
        int last = Math.max(1, (all.size() + size - 1) / size);
        String url = st.server.baseUrl() + path;
        // When the requested page holds no items, this stub gives from and to as 0, unlike
        // Laravel's length-aware paginator, which gives null for both. For example, 5 rows with
        // size 20 at page 2 give an empty page, from 0, to 0 and last_page 1.
        int from = items.isEmpty() ? 0 : (page - 1) * size + 1;
        return obj("current_page", page, "data", items, "first_page_url", url + "?page=1", "from", from,
                "last_page", last, "last_page_url", url + "?page=" + last,
                "next_page_url", page < last ? url + "?page=" + (page + 1) : null, "path", url, "per_page", size,
                "prev_page_url", page > 1 ? url + "?page=" + (page - 1) : null,
                "to", items.isEmpty() ? 0 : from + items.size() - 1, "total", all.size());
    }
}
