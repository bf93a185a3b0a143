// Replacement backend for the app (the real server can't be had): find tab: moments, follows, nearby, sign-in, week star, nice number, recommend
package com.lorlara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class FindHandlers {
    private FindHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        // ---- moments ----

        sv.post("/api/moment/getNew", r -> moments(st, r, m -> true, false));
        sv.post("/api/moment/getHot", r -> moments(st, r, m -> true, true));
        sv.post("/api/moment/getFollowMoment", r -> {
            Set<Long> followed = st.follows.getOrDefault(r.me().id, Set.of());
            return moments(st, r, m -> followed.contains(m.uid), false);
        });
        sv.post("/api/moment/getMyMoment", r -> {
            String uid = r.s("user_id");
            long who = uid == null || uid.isBlank() ? r.me().id : st.needUser(uid).id;
            return moments(st, r, m -> m.uid == who, false);
        });

        sv.post("/api/moment/publish", r -> {
            Store.User me = r.me();
            String content = r.s("content") == null ? "" : r.s("content").trim();
            List<String> images = r.list("images");
            if (content.isEmpty() && images.isEmpty()) {
                throw new StubServer.ApiError(400, "请输入动态内容或选择图片");
            }
            if (content.length() > 500) {
                throw new StubServer.ApiError(400, "动态内容不能超过500个字");
            }
            if (images.size() > 9) {
                throw new StubServer.ApiError(400, "最多上传9张图片");
            }
            Store.Moment m = new Store.Moment();
            m.id = st.next("moment");
            m.uid = me.id;
            m.content = content;
            m.address = r.s("address") == null ? "" : r.s("address").trim();
            m.city = me.city;
            m.images = new ArrayList<>(images);
            m.time = Store.now();
            st.moments.put(m.id, m);
            return new StubServer.Reply("发布成功", dynamic(st, m, me));
        });

        sv.post("/api/moment/delMoment", r -> {
            Store.Moment m = moment(st, r.s("moment_id"));
            if (m.uid != r.me().id) {
                throw new StubServer.ApiError(403, "只能删除自己的动态");
            }
            m.deleted = true;
            return new StubServer.Reply("删除成功", null);
        });

        sv.post("/api/moment/like", r -> {
            Store.User me = r.me();
            Store.Moment m = moment(st, r.s("moment_id"));
            boolean liked = !m.likes.remove(me.id);
            if (liked) {
                m.likes.add(me.id);
            }
            return new StubServer.Reply(liked ? "点赞成功" : "已取消点赞", dynamic(st, m, me));
        });

        sv.post("/api/moment/getComment", r -> {
            Store.User me = r.me();
            Store.Moment m = moment(st, r.s("moment_id"));
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment c : st.comments.values()) {
                if (c.momentId == m.id) {
                    list.add(c);
                }
            }
            Collections.reverse(list);
            int limit = Math.max(1, r.i("limit", 10));
            List<Object> out = new ArrayList<>();
            for (Store.Comment c : HomeHandlers.page0(list, r.i("start", 0), limit)) {
                out.add(comment(st, c, me));
            }
            return obj("comment", out);
        });

        sv.post("/api/moment/comment", r -> {
            Store.User me = r.me();
            Store.Moment m = moment(st, r.s("moment_id"));
            String text = r.need("comment", "请输入评论内容");
            if (text.length() > 200) {
                throw new StubServer.ApiError(400, "评论不能超过200个字");
            }
            Store.Comment c = new Store.Comment();
            c.id = st.next("comment");
            c.momentId = m.id;
            c.uid = me.id;
            c.text = text;
            c.time = Store.now();
            st.comments.put(c.id, c);
            return new StubServer.Reply("评论成功", comment(st, c, me));
        });

        sv.post("/api/moment/likeComment", r -> {
            Store.User me = r.me();
            Store.Comment c = comment(st, r.s("comment_id"));
            boolean liked = !c.likes.remove(me.id);
            if (liked) {
                c.likes.add(me.id);
            }
            List<Object> one = new ArrayList<>();
            one.add(comment(st, c, me));
            return new StubServer.Reply(liked ? "点赞成功" : "已取消点赞", obj("comment", one));
        });

        sv.post("/api/moment/delComment", r -> {
            Store.User me = r.me();
            Store.Comment c = comment(st, r.s("comment_id"));
            Store.Moment m = st.moments.get(c.momentId);
            if (c.uid != me.id && (m == null || m.uid != me.id)) {
                throw new StubServer.ApiError(403, "只能删除自己的评论");
            }
            st.comments.remove(c.id);
            return new StubServer.Reply("删除成功", null);
        });

        // ---- follows ----

        sv.post("/api/user/follow", r -> {
            Store.User me = r.me();
            Store.User other = st.needUser(r.need("follow_id", "用户不存在"));
            if (other.id == me.id) {
                throw new StubServer.ApiError(400, "不能关注自己");
            }
            Set<Long> set = st.follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
            boolean now = !set.remove(other.id);
            if (now) {
                set.add(other.id);
            }
            return new StubServer.Reply(now ? "关注成功" : "已取消关注", obj("is_follow", now));
        });

        sv.post("/api/user/followList", r -> {
            Store.User me = r.me();
            List<Long> ids = new ArrayList<>(st.follows.getOrDefault(me.id, Set.of()));
            Collections.reverse(ids);
            List<Object> out = new ArrayList<>();
            for (Long id : HomeHandlers.page(ids, Math.max(1, r.i("page", 1)), HomeHandlers.PAGE)) {
                Store.User u = st.user(id);
                Store.Room in = st.room(u.lastRoom);
                out.add(obj("id", s(u.id), "name", u.name, "sex", s(u.sex), "avatar", st.abs(u.avatar),
                        "charm_level", s(st.cat.level("charm", u.charm).level),
                        "wealth_level", s(st.cat.level("wealth", u.wealth).level), "age", s(Store.age(u.birthday)),
                        "code_id", s(u.codeId), "code", st.mineCode(u),
                        "room", in == null ? null : obj("id", s(in.id), "wy_room_id", in.wy)));
            }
            return out;
        });

        // ---- nearby and matching ----

        sv.post("/api/moment/near", r -> {
            Store.User me = r.me();
            Double lon = dbl(r.s("lon"));
            Double lat = dbl(r.s("lat"));
            if (lon != null && lat != null) {
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                    throw new StubServer.ApiError(400, "位置信息错误");
                }
                me.lon = lon;
                me.lat = lat;
            }
            List<Object> out = new ArrayList<>();
            if (me.lon == null || me.lat == null) {
                return obj("near", out);
            }
            double maxKm = r.l("km", 4000);
            int limit = Math.max(1, r.i("limit", 1000));
            List<Store.User> others = new ArrayList<>();
            Map<Long, Double> dist = new LinkedHashMap<>();
            for (Store.User u : st.users.values()) {
                if (u.id == me.id || u.lon == null || u.lat == null) {
                    continue;
                }
                double d = km(me.lat, me.lon, u.lat, u.lon);
                if (d <= maxKm) {
                    others.add(u);
                    dist.put(u.id, d);
                }
            }
            others.sort(Comparator.comparing(u -> dist.get(u.id)));
            for (Store.User u : others.subList(0, Math.min(limit, others.size()))) {
                out.add(obj("user_id", s(u.id), "km", String.format(java.util.Locale.ROOT, "%.2f", dist.get(u.id)),
                        "lon", u.lon, "lat", u.lat, "user_info", st.homeUser(u, false),
                        "is_follow", st.follows(me.id, u.id) ? 1 : 0));
            }
            return obj("near", out);
        });

        sv.post("/api/friend/fateMatch", r -> {
            Store.User me = r.me();
            List<Store.User> others = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u.id != me.id && u.info) {
                    others.add(u);
                }
            }
            Collections.shuffle(others, st.rnd);
            int limit = Math.max(1, r.i("limit", 10));
            List<Object> out = new ArrayList<>();
            for (Store.User u : others.subList(0, Math.min(limit, others.size()))) {
                out.add(st.homeUser(u, false));
            }
            return obj("list", out);
        });

        // ---- sign-in ----

        sv.post("/api/sign/sign", r -> {
            Store.User me = r.me();
            String today = Store.today().format(Store.DATE);
            if (!me.signDays.add(today)) {
                throw new StubServer.ApiError(400, "今天已经签到过了");
            }
            long gold = st.cat.number("sign", "gold_per_day");
            me.gold += gold;
            return new StubServer.Reply("签到成功，获得" + gold + "金币", obj("gold", s(me.gold)));
        });

        sv.post("/api/sign/getSignMonthList", r -> {
            Store.User me = r.me();
            YearMonth ym;
            try {
                String[] p = r.need("month", "月份错误").split("-");
                ym = YearMonth.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(400, "月份错误");
            }
            List<String> days = new ArrayList<>();
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                days.add(me.signDays.contains(ym.atDay(d).format(Store.DATE)) ? "1" : "0");
            }
            return obj("month", days);
        });

        // ---- week star ----

        sv.post("/api/rank/getWeekStarRank", r -> obj("rank", weekRank(st, time(r), true)));
        sv.post("/api/rank/getWeekStarRankOfSend", r -> obj("rank", weekRank(st, time(r), false)));

        sv.post("/api/weekStar/weekStarGift", r -> {
            long time = time(r);
            long from = Store.dayStart(Store.weekStart(time));
            long to = from + 7 * 86400L;
            List<Object> gifts = new ArrayList<>();
            for (Catalogue.GiftDef g : st.cat.gifts.values()) {
                if (!"1".equals(g.is_week)) {
                    continue;
                }
                Map<Long, Long> byReceiver = new LinkedHashMap<>();
                for (Store.GiftTx t : st.gifts) {
                    if (t.giftId.equals(g.id) && t.time >= from && t.time < to) {
                        byReceiver.merge(t.to, (long) t.num, Long::sum);
                    }
                }
                Map<String, Object> item = obj("id", g.id, "name", g.name, "image", g.image, "user_id", null,
                        "gift_num", "0", "num", "0", "user_info", null);
                byReceiver.entrySet().stream().max(Map.Entry.comparingByValue()).ifPresent(e -> {
                    Store.User u = st.user(e.getKey());
                    item.put("user_id", s(u.id));
                    item.put("gift_num", s(e.getValue()));
                    item.put("num", s(e.getValue()));
                    item.put("user_info", st.rankUser(u));
                });
                gifts.add(item);
            }
            LocalDate start = Store.weekStart(time);
            String period = start.format(java.time.format.DateTimeFormatter.ofPattern("MM.dd")) + "-"
                    + start.plusDays(6).format(java.time.format.DateTimeFormatter.ofPattern("MM.dd"));
            return obj("gift", gifts, "week_start", obj("period", period,
                    "week", s(start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))));
        });

        sv.post("/api/weekStar/weekStarPrice", r -> {
            String ranking = r.s("ranking");
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.cat.obj("week_star").getAsJsonArray("rewards")) {
                JsonObject w = e.getAsJsonObject();
                if (ranking != null && !ranking.isBlank() && !ranking.trim().equals(w.get("ranking").getAsString())) {
                    continue;
                }
                out.add(obj("id", w.get("id").getAsString(), "star_id", w.get("star_id").getAsString(),
                        "type", w.get("type").getAsString(), "name", w.get("name").getAsString(),
                        "image", w.get("image").getAsString(), "ranking", w.get("ranking").getAsString(),
                        "created_at", st.cat.created, "updated_at", st.cat.created));
            }
            return out;
        });

        sv.get("/api/weekStar/getBeautifulCode", r -> {
            JsonArray codes = st.cat.obj("week_star").getAsJsonArray("beautiful_codes");
            long week = weekIndex(time(r));
            int i = (int) Math.floorMod(week, (long) codes.size());
            return obj("id", s(i + 1), "code", codes.get(i).getAsString());
        });

        // ---- nice number: weekly diamond-spend rank ----

        sv.post("/api/niceNumber/current", r -> {
            long now = Store.now();
            long from = Store.dayStart(Store.weekStart(now));
            if ("previous".equals(r.s("type"))) {
                from -= 7 * 86400L;
            }
            long to = from + 7 * 86400L;
            List<Map.Entry<Long, Long>> rank = spendRank(st, from, to);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Long, Long> e : rank) {
                out.add(obj("user_id", s(e.getKey()), "diamond", s(e.getValue()),
                        "user_info", st.homeUser(st.user(e.getKey()), false)));
            }
            JsonArray codes = st.cat.obj("nice_number").getAsJsonArray("codes");
            String code = codes.get((int) Math.floorMod(weekIndex(from), (long) codes.size())).getAsString();
            return obj("rank", out, "activity", obj("start_date", Store.date(from), "end_date", Store.date(to - 1),
                    "nice_number", code, "win", rank.isEmpty() ? "" : st.user(rank.get(0).getKey()).name));
        });

        // ---- room recommendation ----

        sv.post("/api/recommend/index", r -> {
            Store.User me = r.me();
            Store.Room room = st.rooms.get(me.roomWy);
            long now = Store.now();
            int pending = 0;
            for (Store.Recommend rec : st.recommends) {
                if (rec.uid == me.id && rec.end > now) {
                    pending++;
                }
            }
            return obj("room_funds", s(st.funds(room, now - 7 * 86400L, Long.MAX_VALUE)), "recommend", s(pending),
                    "rating", st.rating(room));
        });

        sv.post("/api/recommend/addRecommend", r -> {
            Store.User me = r.me();
            long start = r.l("start_time", -1);
            long end = r.l("end_time", -1);
            long now = Store.now();
            if (start < 0 || end <= start) {
                throw new StubServer.ApiError(400, "推荐时间错误");
            }
            if (start < now - 300) {
                throw new StubServer.ApiError(400, "推荐开始时间不能早于当前时间");
            }
            if (end - start > 24 * 3600L) {
                throw new StubServer.ApiError(400, "单次推荐不能超过24小时");
            }
            for (Store.Recommend rec : st.recommends) {
                if (rec.wy.equals(me.roomWy) && rec.start < end && start < rec.end) {
                    throw new StubServer.ApiError(400, "该时段已预约推荐");
                }
            }
            long hours = (end - start + 3599) / 3600;
            long price = hours * st.cat.number("recommend", "price_per_hour");
            if (me.diamond < price) {
                throw new StubServer.ApiError(402, "钻石余额不足");
            }
            me.diamond -= price;
            Store.Recommend rec = new Store.Recommend();
            rec.id = st.next("recommend");
            rec.uid = me.id;
            rec.wy = me.roomWy;
            rec.start = start;
            rec.end = end;
            rec.price = price;
            rec.time = now;
            st.recommends.add(rec);
            return new StubServer.Reply("预约成功，消耗" + price + "钻石", null);
        });

        sv.post("/api/recommend/recommendRecord", r -> {
            long from = r.l("start_time", 0);
            long to = r.l("end_time", Long.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (Store.Recommend rec : st.recommends) {
                if (rec.start < to && from < rec.end) {
                    out.add(recommend(st, rec));
                }
            }
            return out;
        });

        sv.post("/api/recommend/getOwnRecommendRecord", r -> {
            Store.User me = r.me();
            List<Object> out = new ArrayList<>();
            for (int i = st.recommends.size() - 1; i >= 0; i--) {
                if (st.recommends.get(i).uid == me.id) {
                    out.add(recommend(st, st.recommends.get(i)));
                }
            }
            return out;
        });

        sv.post("/api/recommend/roomRating", r -> {
            Store.User me = r.me();
            long now = Store.now();
            List<Store.Room> rooms = new ArrayList<>(st.rooms.values());
            Map<Store.Room, Long> week = new LinkedHashMap<>();
            Map<Store.Room, Long> today = new LinkedHashMap<>();
            for (Store.Room room : rooms) {
                week.put(room, st.funds(room, now - 7 * 86400L, Long.MAX_VALUE));
                today.put(room, st.funds(room, Store.dayStart(Store.today()), Long.MAX_VALUE));
            }
            List<Object> list = new ArrayList<>();
            List<Store.Room> byWeek = new ArrayList<>(rooms);
            byWeek.sort(Comparator.comparing((Store.Room x) -> -week.get(x)).thenComparing(x -> x.id));
            for (Store.Room room : byWeek.subList(0, Math.min(10, byWeek.size()))) {
                if (week.get(room) > 0) {
                    list.add(prediction(st, room, st.rating(room)));
                }
            }
            List<Object> next = new ArrayList<>();
            List<Store.Room> byToday = new ArrayList<>(rooms);
            byToday.sort(Comparator.comparing((Store.Room x) -> -today.get(x)).thenComparing(x -> x.id));
            for (Store.Room room : byToday.subList(0, Math.min(10, byToday.size()))) {
                if (today.get(room) > 0) {
                    next.add(prediction(st, room, st.rating(today.get(room) * 7)));
                }
            }
            Store.Room mine = st.rooms.get(me.roomWy);
            return obj("list", list, "next", next, "rating", st.rating(mine),
                    "text", "评级按房间近7日收到的礼物价值计算：S≥100000，A≥20000，B≥5000，其余为C。");
        });

        sv.post("/api/recommend/roomFundsRecord", r -> {
            Store.User me = r.me();
            Store.Room room = st.rooms.get(me.roomWy);
            LocalDate end = parseDate(r.s("date"));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                LocalDate d = end.minusDays(i);
                long from = Store.dayStart(d);
                out.add(obj("date", d.format(Store.DATE), "amount", s(st.funds(room, from, from + 86400L))));
            }
            return out;
        });

        sv.post("/api/recommend/roomGiftRecord", r -> {
            Store.User me = r.me();
            LocalDate d = parseDate(r.s("date"));
            long from = Store.dayStart(d);
            List<Object> out = new ArrayList<>();
            for (int i = st.gifts.size() - 1; i >= 0; i--) {
                Store.GiftTx t = st.gifts.get(i);
                if (me.roomWy.equals(t.wy) && t.time >= from && t.time < from + 86400L) {
                    out.add(HomeHandlers.giftTop(st, t, false));
                }
            }
            return out;
        });
    }

    static LocalDate parseDate(String text) {
        if (text == null || text.isBlank()) {
            return Store.today();
        }
        try {
            return LocalDate.parse(text.trim(), Store.DATE);
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(400, "日期格式错误");
        }
    }

    private static Map<String, Object> prediction(Store st, Store.Room room, String rating) {
        return obj("rating", rating, "name", room.name, "wy_room_id", room.wy,
                "user", st.homeUser(st.user(room.uid), false));
    }

    private static Map<String, Object> recommend(Store st, Store.Recommend rec) {
        long now = Store.now();
        Store.Room room = st.room(rec.wy);
        Store.User u = st.user(rec.uid);
        return obj("uid", s(rec.uid), "wy_room_id", rec.wy, "start_time", s(rec.start), "end_time", s(rec.end),
                "status", now < rec.start ? "0" : now < rec.end ? "1" : "2", "date", Store.date(rec.start),
                "user", st.homeUser(u, false), "room_code", st.roomCode(u), "room", st.fullRoom(room),
                "room_funds", s(st.funds(room, rec.start, rec.end)), "heat", s(st.heat(room)));
    }

    /** Users by diamonds spent on gifts in [from, to). */
    static List<Map.Entry<Long, Long>> spendRank(Store st, long from, long to) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (Store.GiftTx t : st.gifts) {
            if (t.time >= from && t.time < to && t.value > 0) {
                sums.merge(t.from, t.value, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return list;
    }

    /** Receivers (or senders) of week-star gifts in the week holding `time`. */
    static List<Object> weekRank(Store st, long time, boolean receivers) {
        long from = Store.dayStart(Store.weekStart(time));
        long to = from + 7 * 86400L;
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (Store.GiftTx t : st.gifts) {
            Catalogue.GiftDef g = st.gift(t.giftId);
            if (g != null && "1".equals(g.is_week) && t.time >= from && t.time < to) {
                sums.merge(receivers ? t.to : t.from, t.value, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Long> e : list) {
            out.add(obj("user_id", s(e.getKey()), "diamond", s(e.getValue()),
                    "user_info", st.homeUser(st.user(e.getKey()), false)));
        }
        return out;
    }

    static long weekIndex(long epoch) {
        return Store.weekStart(epoch).toEpochDay() / 7;
    }

    /** `time` in epoch seconds (milliseconds are accepted too); now when absent. */
    static long time(StubServer.Req r) {
        long t = r.l("time", Store.now());
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    static Double dbl(String v) {
        if (v == null || v.isBlank()) {
            return null;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Store.Moment moment(Store st, String id) {
        Store.Moment m = null;
        try {
            m = id == null ? null : st.moments.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // falls through
        }
        if (m == null || m.deleted) {
            throw new StubServer.ApiError(404, "动态不存在或已删除");
        }
        return m;
    }

    static Store.Comment comment(Store st, String id) {
        Store.Comment c = null;
        try {
            c = id == null ? null : st.comments.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // falls through
        }
        if (c == null) {
            throw new StubServer.ApiError(404, "评论不存在或已删除");
        }
        return c;
    }

    private static Map<String, Object> moments(Store st, StubServer.Req r, Predicate<Store.Moment> which, boolean hot) {
        Store.User me = r.me();
        int ageStart = r.i("age_start", -1);
        int ageEnd = r.i("age_end", -1);
        int sex = r.i("sex", 0);
        String province = r.s("province");
        String city = r.s("city");
        List<Store.Moment> list = new ArrayList<>();
        for (Store.Moment m : st.moments.values()) {
            if (m.deleted || !which.test(m)) {
                continue;
            }
            Store.User u = st.user(m.uid);
            int age = Store.age(u.birthday);
            if (ageStart >= 0 && age < ageStart || ageEnd > 0 && age > ageEnd) {
                continue;
            }
            if (sex > 0 && u.sex != sex) {
                continue;
            }
            if (!place(province, m, u) || !place(city, m, u)) {
                continue;
            }
            list.add(m);
        }
        Map<Long, Integer> comments = commentCounts(st);
        if (hot) {
            list.sort(Comparator.comparing((Store.Moment m) -> -(m.likes.size() + comments.getOrDefault(m.id, 0)))
                    .thenComparing(m -> -m.time).thenComparing(m -> -m.id));
        } else {
            list.sort(Comparator.comparing((Store.Moment m) -> -m.time).thenComparing(m -> -m.id));
        }
        int limit = Math.max(1, r.i("limit", 10));
        List<Object> out = new ArrayList<>();
        for (Store.Moment m : HomeHandlers.page0(list, r.i("start", 0), limit)) {
            out.add(dynamic(st, m, me));
        }
        return obj("MomentList", out, "momentList", out);
    }

    private static boolean place(String filter, Store.Moment m, Store.User u) {
        if (filter == null || filter.isBlank()) {
            return true;
        }
        // The app's city picker sends province and city joined ("上海市上海市", "浙江省杭州市"): a
        // moment matches when its place is part of the filter, or the filter is part of its place.
        String f = filter.trim().replaceAll("[省市]$", "");
        for (String v : new String[]{m.address, m.city, m.province, u.city}) {
            String place = Store.nz(v).trim().replaceAll("[省市]$", "");
            if (!place.isEmpty() && (place.contains(f) || f.contains(place))) {
                return true;
            }
        }
        return false;
    }

    private static Map<Long, Integer> commentCounts(Store st) {
        Map<Long, Integer> n = new LinkedHashMap<>();
        for (Store.Comment c : st.comments.values()) {
            n.merge(c.momentId, 1, Integer::sum);
        }
        return n;
    }

    /** DynamicInfo as seen by `me`. */
    static Map<String, Object> dynamic(Store st, Store.Moment m, Store.User me) {
        Store.User u = st.user(m.uid);
        int count = 0;
        for (Store.Comment c : st.comments.values()) {
            if (c.momentId == m.id) {
                count++;
            }
        }
        List<String> images = new ArrayList<>();
        for (String i : m.images) {
            images.add(st.abs(i));
        }
        return obj("id", s(m.id), "uid", s(m.uid), "content", m.content, "images", images, "add_time", s(m.time),
                "lon", u.lon == null ? "" : String.valueOf(u.lon), "lat", u.lat == null ? "" : String.valueOf(u.lat),
                "address", m.address, "comment", count, "like", m.likes.size(), "province", m.province,
                "city", m.city, "join", "0", "deleted_at", null, "user", st.homeUser(u, false),
                "charm", st.findCharm("charm", u.charm), "wealth", st.findCharm("wealth", u.wealth),
                "is_like", m.likes.contains(me.id) ? "1" : "0", "is_del", m.uid == me.id ? "1" : "0");
    }

    static Map<String, Object> comment(Store st, Store.Comment c, Store.User me) {
        Store.User u = st.user(c.uid);
        Store.Moment m = st.moments.get(c.momentId);
        boolean canDelete = c.uid == me.id || m != null && m.uid == me.id;
        return obj("id", s(c.id), "user_id", s(c.uid), "comment", c.text, "create_time", c.time,
                "moment_id", s(c.momentId), "like", c.likes.size(), "province", u.city,
                "user", st.homeUser(u, false), "is_like", c.likes.contains(me.id) ? "1" : "0",
                "is_del", canDelete ? "1" : "0", "charm", st.findCharm("charm", u.charm),
                "wealth", st.findCharm("wealth", u.wealth));
    }
}
