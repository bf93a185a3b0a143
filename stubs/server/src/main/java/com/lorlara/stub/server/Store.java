// Replacement backend for the app (the real server can't be had): in-memory state, shared rules and reply shapes
package com.lorlara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

/** All state, kept in memory. Every request runs while holding this object's lock. */
final class Store {
    /** A 1x1 PNG served for the catalogue's art paths under /static/. */
    static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- model ----

    static final class User {
        long id;
        String phone;
        String salt;
        String passHash;
        String apiToken;
        String imToken;
        String name;
        String avatar;
        int sex;
        String birthday = "";
        String city = "";
        String sign = "";
        String hobby = "";
        String bjImage = "";
        final List<Photo> photos = new ArrayList<>();
        final List<Code> codes = new ArrayList<>();
        long codeId;
        long diamond;
        long gold;
        /** Withdrawable income. */
        long amount;
        long charm;
        long wealth;
        long familyId;
        String roomWy;
        String lastRoom;
        Double lon;
        Double lat;
        boolean info;
        long accompanyId;
        long createdAt;
        final Set<String> signDays = new HashSet<>();
        int boxExp;
        long critUntil;
    }

    static final class Code {
        long id;
        long code;
        long uid;
        boolean vip;
    }

    record Photo(long id, String url) {
    }

    static final class Seat {
        long uid;
        long since;
        boolean locked;
        boolean muted;
        boolean micOn;
    }

    record Black(long uid, String reason, long time) {
    }

    static final class Room {
        long id;
        String wy;
        long uid;
        String name;
        String topic = "";
        String welcome = "";
        String password = "";
        String tagId = "2";
        String bgiId = "1";
        String mode = "1";
        String isGold = "0";
        String isChat = "1";
        final Set<Long> admins = new LinkedHashSet<>();
        final List<Black> blacklist = new ArrayList<>();
        final LinkedHashSet<Long> online = new LinkedHashSet<>();
        final Seat[] seats = new Seat[10];
        final List<Long> queue = new ArrayList<>();
        boolean queueOpen = true;
        boolean rtmp;
        long createdAt;
        long updatedAt;

        Room() {
            for (int i = 0; i < seats.length; i++) {
                seats[i] = new Seat();
            }
        }
    }

    static final class Member {
        long uid;
        /** 0 chief, 1 manager, 2 member. */
        int type;
        long joinedAt;
    }

    static final class Family {
        long id;
        String name;
        String image;
        long ownerId;
        final LinkedHashMap<Long, Member> members = new LinkedHashMap<>();
        final Set<Long> waterHall = new LinkedHashSet<>();
        long createdAt;
        long updatedAt;
    }

    static final class GiftTx {
        long id;
        long time;
        long from;
        long to;
        String giftId;
        int num;
        long value;
        String wy;
        long familyId;
    }

    static final class Moment {
        long id;
        long uid;
        String content;
        String address;
        String province = "";
        String city = "";
        List<String> images = new ArrayList<>();
        long time;
        final Set<Long> likes = new LinkedHashSet<>();
        boolean deleted;
    }

    static final class Comment {
        long id;
        long momentId;
        long uid;
        String text;
        long time;
        final Set<Long> likes = new LinkedHashSet<>();
    }

    static final class Headline {
        long uid;
        String content;
        long price;
        long time;
    }

    static final class BoxDraw {
        long id;
        long uid;
        long time;
        String giftId;
        int count;
        long worth;
    }

    static final class CodeGift {
        long id;
        long from;
        long to;
        long codeRowId;
        long time;
    }

    static final class Identity {
        long id;
        long uid;
        String authMode;
        String idnum;
        String truename;
        String idpic1;
        String idpic2;
        String idpic3;
        int status;
        long createdAt;
        long updatedAt;
    }

    static final class Accompany {
        long id;
        long uid;
        int goodsId;
        int specsId;
        int profitsId;
        long amount;
        String brief;
        String qualifications;
        int status;
        int receivingOrder;
        long income;
        long createdAt;
        long updatedAt;
    }

    static final class Order {
        long id;
        String orderNo;
        long fromId;
        long toId;
        long accompanyId;
        int goodsId;
        int specsId;
        int profitsId;
        long price;
        int number;
        long amount;
        String remark;
        long serviceTime;
        int status;
        long payTime;
        int payType;
        long createdAt;
        long updatedAt;
    }

    static final class Evaluation {
        long id;
        long accompanyId;
        long uid;
        String orderNo;
        int service;
        int chat;
        int response;
        int comprehensive;
        String content;
        long time;
    }

    static final class Ledger {
        long id;
        long uid;
        long amount;
        int changeType;
        int fundsType;
        String relationId;
        String remark;
        int type;
        long time;
    }

    record Income(long uid, long price, long time) {
    }

    /** A withdrawal request of all available income; status 1 paying out, 2 failed, 3 paid. */
    record Withdrawal(long id, long uid, long amount, int status, long time) {
    }

    static final class Recommend {
        long id;
        long uid;
        String wy;
        long start;
        long end;
        long price;
        long time;
    }

    record Upload(String contentType, byte[] bytes) {
    }

    record Sms(String code, long expires) {
    }

    // ---- state ----

    final StubServer server;
    final Catalogue cat;
    final SecureRandom rnd = new SecureRandom();
    private final Map<String, Long> counters = new HashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Long, Family> families = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<GiftTx> gifts = new ArrayList<>();
    final Map<Long, Map<String, Integer>> backpack = new HashMap<>();
    final Map<Long, Moment> moments = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Set<Long>> follows = new HashMap<>();
    Headline headline;
    final List<BoxDraw> draws = new ArrayList<>();
    final List<CodeGift> codeGifts = new ArrayList<>();
    final Map<Long, Identity> identities = new HashMap<>();
    final Map<Long, Accompany> accompanies = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Evaluation> evaluations = new ArrayList<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<Income> incomes = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Recommend> recommends = new ArrayList<>();

    Store(StubServer server) throws IOException {
        this.server = server;
        this.cat = new Catalogue();
        seed();
    }

    long next(String table) {
        long v = counters.getOrDefault(table, 0L) + 1;
        counters.put(table, v);
        return v;
    }

    // ---- time and text helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long epoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epoch), ZONE).format(DATE);
    }

    static String dateTime(long epoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epoch), ZONE).format(DATE_TIME);
    }

    static long dayStart(LocalDate d) {
        return d.atStartOfDay(ZONE).toEpochSecond();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static LocalDate localDate(long epoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epoch), ZONE).toLocalDate();
    }

    /** Monday of the week that holds this moment. */
    static LocalDate weekStart(long epoch) {
        return localDate(epoch).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    /** Start (inclusive) of a rank window: day, week or total. */
    static long windowStart(String type) {
        if ("day".equals(type)) {
            return dayStart(today());
        }
        if ("week".equals(type)) {
            return dayStart(weekStart(now()));
        }
        return 0;
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }

    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return server.baseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    String token() {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int age(String birthday) {
        try {
            LocalDate b = LocalDate.parse(birthday, DATE);
            return Math.max(0, java.time.Period.between(b, today()).getYears());
        } catch (Exception e) {
            return 0;
        }
    }

    static String star(String birthday) {
        try {
            LocalDate b = LocalDate.parse(birthday, DATE);
            int md = b.getMonthValue() * 100 + b.getDayOfMonth();
            int[] edges = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
            String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
                    "天蝎座", "射手座", "摩羯座"};
            int i = 0;
            while (i < edges.length && md >= edges[i]) {
                i++;
            }
            return names[i];
        } catch (Exception e) {
            return "";
        }
    }

    static String animal(String birthday) {
        try {
            int y = LocalDate.parse(birthday, DATE).getYear();
            String[] a = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};
            return a[Math.floorMod(y, 12)];
        } catch (Exception e) {
            return "";
        }
    }

    // ---- users ----

    User userByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    User user(long id) {
        return users.get(id);
    }

    /** A user by id text; error when unknown. */
    User needUser(String id) {
        User u = null;
        try {
            u = id == null ? null : users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        if (u == null) {
            throw new StubServer.ApiError(404, "用户不存在");
        }
        return u;
    }

    /** A user by id, or else by display code. */
    User userByIdOrCode(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        long v;
        try {
            v = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (User u : users.values()) {
            for (Code c : u.codes) {
                if (c.code == v) {
                    return u;
                }
            }
        }
        return users.get(v);
    }

    User createUser(String phone, String password) {
        User u = new User();
        u.id = 1000 + next("user");
        u.phone = phone;
        u.salt = token().substring(0, 16);
        u.passHash = hash(u.salt, password);
        u.apiToken = token();
        u.imToken = token();
        u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.avatar = "/static/avatar/default.png";
        u.createdAt = now();
        Code c = new Code();
        c.id = next("code");
        c.code = 100000 + c.id;
        c.uid = u.id;
        u.codes.add(c);
        u.codeId = c.id;
        users.put(u.id, u);
        byPhone.put(phone, u);
        byToken.put(u.apiToken, u);
        Room r = new Room();
        r.id = next("room");
        r.wy = String.valueOf(30000000 + r.id);
        r.uid = u.id;
        r.name = u.name + "的房间";
        r.createdAt = now();
        r.updatedAt = r.createdAt;
        rooms.put(r.wy, r);
        u.roomWy = r.wy;
        return u;
    }

    Code code(User u) {
        for (Code c : u.codes) {
            if (c.id == u.codeId) {
                return c;
            }
        }
        return u.codes.isEmpty() ? null : u.codes.get(0);
    }

    String codeText(User u) {
        Code c = code(u);
        return c == null ? "" : s(c.code);
    }

    boolean isVip(User u) {
        Code c = code(u);
        return c != null && c.vip;
    }

    boolean follows(long follower, long followee) {
        Set<Long> s = follows.get(follower);
        return s != null && s.contains(followee);
    }

    int fansCount(long uid) {
        int n = 0;
        for (Set<Long> s : follows.values()) {
            if (s.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    long userExp(User u) {
        return u.charm + u.wealth + u.gold;
    }

    // ---- SMS ----

    String makeSms(String phone) {
        int len = 4 + rnd.nextInt(3);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) {
            b.append(rnd.nextInt(10));
        }
        String code = b.toString();
        sms.put(phone, new Sms(code, now() + 600));
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code();
    }

    /** Checks and consumes an SMS code; error when wrong or expired. */
    void checkSms(String phone, String code) {
        Sms s = phone == null ? null : sms.get(phone);
        if (s == null || code == null || !s.code().equals(code.trim())) {
            throw new StubServer.ApiError(400, "验证码错误");
        }
        if (s.expires() < now()) {
            sms.remove(phone);
            throw new StubServer.ApiError(400, "验证码已过期");
        }
        sms.remove(phone);
    }

    // ---- rooms ----

    Room room(String wy) {
        return wy == null ? null : rooms.get(wy.trim());
    }

    Room needRoom(String wy) {
        Room r = room(wy);
        if (r == null) {
            throw new StubServer.ApiError(404, "房间不存在");
        }
        return r;
    }

    /** 1 owner, 2 admin, 3 user. */
    int role(Room r, long uid) {
        if (r.uid == uid) {
            return 1;
        }
        return r.admins.contains(uid) ? 2 : 3;
    }

    void needManager(Room r, User u) {
        if (role(r, u.id) > 2) {
            throw new StubServer.ApiError(403, "没有权限");
        }
    }

    /** Heat: online count plus gift value received in the room today. */
    long heat(Room r) {
        long since = dayStart(today());
        long v = 0;
        for (GiftTx t : gifts) {
            if (r.wy.equals(t.wy) && t.time >= since) {
                v += t.value;
            }
        }
        return v + r.online.size() * 10L;
    }

    /** Room funds: gift value received in the room, optionally within [from, to). */
    long funds(Room r, long from, long to) {
        long v = 0;
        for (GiftTx t : gifts) {
            if (r.wy.equals(t.wy) && t.time >= from && t.time < to) {
                v += t.value;
            }
        }
        return v;
    }

    int seatOf(Room r, long uid) {
        for (int i = 0; i < r.seats.length; i++) {
            if (r.seats[i].uid == uid) {
                return i;
            }
        }
        return -1;
    }

    void leaveSeat(Room r, long uid) {
        int i = seatOf(r, uid);
        if (i >= 0) {
            r.seats[i].uid = 0;
            r.seats[i].micOn = false;
            r.seats[i].since = 0;
        }
    }

    void leaveRoom(Room r, User u) {
        r.online.remove(u.id);
        leaveSeat(r, u.id);
        r.queue.remove(u.id);
        if (r.wy.equals(u.lastRoom)) {
            u.lastRoom = null;
        }
    }

    int seatStatus(Seat s) {
        if (s.locked) {
            return 3;
        }
        if (s.uid == 0) {
            return s.muted ? 4 : 0;
        }
        return s.muted ? 5 : s.micOn ? 2 : 1; // 2: speaking (mic open)
    }

    long loveValue(Room r, Seat s) {
        if (s.uid == 0) {
            return 0;
        }
        long v = 0;
        for (GiftTx t : gifts) {
            if (t.to == s.uid && r.wy.equals(t.wy) && t.time >= s.since) {
                v += t.value;
            }
        }
        return v;
    }

    Family family(long id) {
        return families.get(id);
    }

    // ---- gifts ----

    Catalogue.GiftDef gift(String id) {
        return id == null ? null : cat.gifts.get(id.trim());
    }

    /** Records one gift transaction and its effects on charm, wealth, income and family. */
    GiftTx recordGift(User from, User to, Catalogue.GiftDef g, int num, String wy) {
        GiftTx t = new GiftTx();
        t.id = next("gift");
        t.time = now();
        t.from = from.id;
        t.to = to.id;
        t.giftId = g.id;
        t.num = num;
        t.value = g.price * num;
        t.wy = wy;
        t.familyId = to.familyId;
        gifts.add(t);
        to.charm += t.value;
        from.wealth += t.value;
        if (t.value > 0) {
            to.amount += t.value;
            incomes.add(new Income(to.id, t.value, t.time));
        }
        return t;
    }

    long totalIncome(User u) {
        long v = 0;
        for (Income i : incomes) {
            if (i.uid() == u.id) {
                v += i.price();
            }
        }
        return v;
    }

    long income(User u, long from, long to) {
        long v = 0;
        for (Income i : incomes) {
            if (i.uid() == u.id && i.time() >= from && i.time() < to) {
                v += i.price();
            }
        }
        return v;
    }

    /** Family influence: gift value received by members while in the family, since a moment. */
    long influence(Family f, long since) {
        long v = 0;
        for (GiftTx t : gifts) {
            if (t.familyId == f.id && t.time >= since) {
                v += t.value;
            }
        }
        return v;
    }

    void addLedger(long uid, long amount, int changeType, int fundsType, String relation, String remark, int type) {
        Ledger l = new Ledger();
        l.id = next("ledger");
        l.uid = uid;
        l.amount = amount;
        l.changeType = changeType;
        l.fundsType = fundsType;
        l.relationId = relation;
        l.remark = remark;
        l.type = type;
        l.time = now();
        ledger.add(l);
    }

    String saveUpload(String filename, String contentType, byte[] bytes) {
        String ext = "";
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot >= 0 && dot > filename.lastIndexOf('/') && filename.length() - dot <= 6) {
                ext = filename.substring(dot).toLowerCase();
            }
        }
        if (ext.isEmpty()) {
            ext = contentType != null && contentType.contains("png") ? ".png" : ".jpg";
        }
        String type = contentType == null || contentType.contains("*") || contentType.startsWith("application/octet")
                ? (ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg") : contentType;
        String name = next("upload") + "_" + token().substring(0, 12) + ext;
        uploads.put(name, new Upload(type, bytes));
        return server.baseUrl() + "/uploads/" + name;
    }

    // ---- reply shapes shared by several areas ----

    Map<String, Object> mineLevel(String kind, long total) {
        Catalogue.LevelDef d = cat.level(kind, total);
        return obj("name", d.name, "image", abs(d.image), "level", s(d.level));
    }

    /** find.Charm {id,name,level,image,exp}. */
    Map<String, Object> findCharm(String kind, long total) {
        Catalogue.LevelDef d = cat.level(kind, total);
        return obj("id", s(d.level), "name", d.name, "level", s(d.level), "image", abs(d.image), "exp", s(total));
    }

    /** mine.Charm / Wealth {gap,image,level,name,percent,rank,total} with numbers. */
    Map<String, Object> levelProgress(String kind, long total) {
        Catalogue.LevelDef d = cat.level(kind, total);
        Catalogue.LevelDef n = cat.nextLevel(kind, total);
        long gap = n == null ? 0 : n.exp - total;
        int percent = n == null ? 100 : (int) ((total - d.exp) * 100 / Math.max(1, n.exp - d.exp));
        return obj("gap", gap, "image", abs(d.image), "level", d.level, "name", d.name, "percent", percent,
                "rank", rankOf(kind, total), "total", total);
    }

    /** Position of a total among all users' totals of that kind (1 = best). */
    int rankOf(String kind, long total) {
        int rank = 1;
        for (User o : users.values()) {
            long v = kind.equals("charm") ? o.charm : kind.equals("wealth") ? o.wealth : userExp(o);
            if (v > total) {
                rank++;
            }
        }
        return rank;
    }

    /** room.RoomCode, all strings. */
    Map<String, Object> roomCode(User u) {
        Code c = code(u);
        if (c == null) {
            return null;
        }
        return obj("id", s(c.id), "code", s(c.code), "uid", s(u.id), "is_use", "1", "is_vip", c.vip ? "1" : "0",
                "is_admin", "0");
    }

    /** MineCode {id, code, is_vip}. */
    Map<String, Object> mineCode(User u) {
        Code c = code(u);
        return c == null ? null : obj("id", s(c.id), "code", s(c.code), "is_vip", c.vip ? "1" : "0");
    }

    /** {code:i, id:i, is_vip:i}. */
    Map<String, Object> intCode(User u) {
        Code c = code(u);
        return c == null ? obj("code", 0, "id", 0, "is_vip", 0) : obj("code", c.code, "id", c.id, "is_vip", c.vip ? 1 : 0);
    }

    /** home.UserInfo; tokens and balances only for the user's own login. */
    Map<String, Object> homeUser(User u, boolean tokens) {
        LocalDate b = null;
        try {
            b = LocalDate.parse(u.birthday, DATE);
        } catch (Exception ignored) {
            // no birthday yet
        }
        Map<String, Object> m = obj(
                "id", s(u.id), "name", u.name, "gold", tokens ? s(u.gold) : "0", "diamond", tokens ? s(u.diamond) : "0",
                "amount", tokens ? s(u.amount) : "0",
                "email", "", "phone", tokens ? u.phone : "", "sex", u.sex, "avatar", abs(u.avatar),
                "year", b == null ? "" : s(b.getYear()), "month", b == null ? "" : s(b.getMonthValue()),
                "day", b == null ? "" : s(b.getDayOfMonth()),
                "user_level", cat.level("user", userExp(u)).level,
                "api_token", tokens ? u.apiToken : null, "token", tokens ? u.imToken : null,
                "charm_level", cat.level("charm", u.charm).level, "wealth_level", cat.level("wealth", u.wealth).level,
                "charm", u.charm, "wealth", u.wealth, "age", age(u.birthday),
                "last_wy_room_id", u.lastRoom, "sign", u.sign, "code_id", s(u.codeId), "birthday", u.birthday,
                "city", u.city, "online_second", "0", "integral", s(u.gold), "family_id", s(u.familyId),
                "dear_friend_expand", "0", "bj_image", abs(u.bjImage), "is_freeze", "0", "is_head", "0",
                "is_seal", "0", "code", roomCode(u));
        return m;
    }

    /** RankUserInfo {id,name,age,sex,avatar,charm,wealth,code}. */
    Map<String, Object> rankUser(User u) {
        return obj("id", s(u.id), "name", u.name, "age", s(age(u.birthday)), "sex", s(u.sex), "avatar", abs(u.avatar),
                "charm", mineLevel("charm", u.charm), "wealth", mineLevel("wealth", u.wealth), "code", mineCode(u));
    }

    /** home.GiftUser {id,name,age,avatar,code_id,sex}. */
    Map<String, Object> giftUser(User u) {
        return obj("id", s(u.id), "name", u.name, "age", s(age(u.birthday)), "avatar", abs(u.avatar),
                "code_id", codeText(u), "sex", s(u.sex));
    }

    /** HomeRoom. */
    Map<String, Object> homeRoom(Room r) {
        User o = user(r.uid);
        return obj("id", s(r.id), "wy_room_id", r.wy, "uid", s(r.uid), "name", r.name, "tag_id", r.tagId,
                "tag_name", tagName(r.tagId), "heat", s(heat(r)), "is_vip", isVip(o) ? "1" : "0", "sex", s(o.sex),
                "code", codeText(o), "cover", abs(o.avatar), "nickname", o.name);
    }

    String tagName(String tagId) {
        for (JsonElement e : cat.array("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(tagId)) {
                return t.get("name").getAsString();
            }
        }
        return "";
    }

    Map<String, Object> bgi(String id) {
        for (JsonElement e : cat.array("room_backgrounds")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id").getAsString().equals(id)) {
                return obj("id", id, "image", b.get("image").getAsString(), "sort", b.get("sort").getAsString(),
                        "name", b.get("name").getAsString(), "url", "", "type", "1", "file", "");
            }
        }
        return null;
    }

    boolean isBgi(String id) {
        return bgi(id) != null;
    }

    boolean isTag(String id) {
        return !tagName(id).isEmpty();
    }

    /** room.Room. */
    Map<String, Object> fullRoom(Room r) {
        User o = user(r.uid);
        return obj("id", s(r.id), "wy_room_id", r.wy, "uid", s(r.uid), "name", r.name, "tag_id", r.tagId,
                "bgi_id", r.bgiId, "password", r.password, "mode", r.mode, "is_gold", r.isGold, "is_chat", r.isChat,
                "creator", s(r.uid), "topic", r.topic, "rating", rating(r), "funds", s(funds(r, 0, Long.MAX_VALUE)),
                "heat", s(heat(r)), "welcome", r.welcome, "is_apply", r.queueOpen ? "1" : "2", "cid", r.wy,
                "push_url", "", "rtmp_pull_url", "rtmp://127.0.0.1/live/" + r.wy, "task_id", r.rtmp ? r.wy : "",
                "created_at", dateTime(r.createdAt), "updated_at", dateTime(r.updatedAt), "top", "0",
                "virtual_heat", "0", "is_room_charm", "0", "room_charm_type", "0", "brand_id", "0",
                "background_img", bgi(r.bgiId) == null ? "" : bgi(r.bgiId).get("image"), "room_code", roomCode(o),
                "avatar", abs(o.avatar), "tag_name", obj("id", r.tagId, "name", tagName(r.tagId)), "bgi", bgi(r.bgiId));
    }

    /** Rating from the room's funds of the last 7 days, by the catalogue's levels. */
    String rating(Room r) {
        return rating(funds(r, now() - 7 * 86400L, Long.MAX_VALUE));
    }

    /** The catalogue's rating for this much in funds. */
    String rating(long funds) {
        for (JsonElement e : cat.obj("recommend").getAsJsonArray("rating_levels")) {
            JsonObject l = e.getAsJsonObject();
            if (funds >= l.get("funds").getAsLong()) {
                return l.get("rating").getAsString();
            }
        }
        return "C";
    }

    /** RoomInfo for a user looking at the room. */
    Map<String, Object> roomInfo(Room r, User me) {
        User o = user(r.uid);
        return obj("official_notify", "欢迎来到" + r.name + "，请文明聊天，禁止发布违规内容。", "room", fullRoom(r),
                // "user" is the caller: the app lowers that user's mike and leaves with its id.
                "role", role(r, me.id), "user", obj("id", s(me.id), "name", me.name), "rtmp_task", r.rtmp,
                "master_is_online", r.online.contains(o.id), "is_follow", follows(me.id, o.id),
                "match_status", 0, "match_time", 0);
    }

    // ---- seed ----

    private void seed() {
        JsonObject seed = cat.obj("seed");
        String password = seed.get("password").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = createUser(j.get("phone").getAsString(), password);
            u.name = j.get("name").getAsString();
            u.sex = j.get("sex").getAsInt();
            u.birthday = j.get("birthday").getAsString();
            u.city = j.get("city").getAsString();
            u.sign = j.get("sign").getAsString();
            u.hobby = j.get("hobby").getAsString();
            u.diamond = j.get("diamond").getAsLong();
            u.gold = j.get("gold").getAsLong();
            u.avatar = j.get("avatar").getAsString();
            u.lon = j.get("lon").getAsDouble();
            u.lat = j.get("lat").getAsDouble();
            u.info = true;
            JsonObject jr = j.getAsJsonObject("room");
            Room r = rooms.get(u.roomWy);
            r.name = jr.get("name").getAsString();
            r.topic = jr.get("topic").getAsString();
            r.welcome = jr.get("welcome").getAsString();
            r.tagId = jr.get("tag_id").getAsString();
            r.bgiId = jr.get("bgi_id").getAsString();
        }
        users.values().iterator().next().codes.get(0).vip = true;
        // Pretty IDs a seed user owns besides the one every account gets (made after all accounts, so those keep theirs).
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = byPhone.get(j.get("phone").getAsString());
            for (JsonElement x : j.has("codes") ? j.getAsJsonArray("codes") : new JsonArray()) {
                Code c = new Code();
                c.id = next("code");
                c.code = x.getAsLong();
                c.uid = u.id;
                u.codes.add(c);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray p = e.getAsJsonArray();
            follows.computeIfAbsent(byPhone.get(p.get(0).getAsString()).id, k -> new LinkedHashSet<>())
                    .add(byPhone.get(p.get(1).getAsString()).id);
        }
        JsonObject jf = seed.getAsJsonObject("family");
        Family f = new Family();
        f.id = next("family");
        f.name = jf.get("name").getAsString();
        f.image = jf.get("image").getAsString();
        f.createdAt = now();
        f.updatedAt = f.createdAt;
        User owner = byPhone.get(jf.get("owner").getAsString());
        f.ownerId = owner.id;
        addMember(f, owner, 0);
        for (JsonElement e : jf.getAsJsonArray("managers")) {
            addMember(f, byPhone.get(e.getAsString()), 1);
        }
        for (JsonElement e : jf.getAsJsonArray("members")) {
            addMember(f, byPhone.get(e.getAsString()), 2);
        }
        families.put(f.id, f);
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            User from = byPhone.get(g.get("from").getAsString());
            User to = byPhone.get(g.get("to").getAsString());
            Catalogue.GiftDef def = gift(g.get("gift_id").getAsString());
            int num = g.get("num").getAsInt();
            from.diamond -= def.price * num;
            recordGift(from, to, def, num, byPhone.get(g.get("room_of").getAsString()).roomWy);
        }
        long t = now() - 3600;
        for (JsonElement e : seed.getAsJsonArray("moments")) {
            JsonObject j = e.getAsJsonObject();
            Moment m = new Moment();
            m.id = next("moment");
            m.uid = byPhone.get(j.get("phone").getAsString()).id;
            m.content = j.get("content").getAsString();
            m.address = j.get("address").getAsString();
            m.city = m.address;
            m.time = t;
            t += 600;
            moments.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("accompanies")) {
            JsonObject j = e.getAsJsonObject();
            User u = byPhone.get(j.get("phone").getAsString());
            Identity idt = new Identity();
            idt.id = next("identity");
            idt.uid = u.id;
            idt.authMode = "1";
            idt.idnum = "110101199001011234";
            idt.truename = u.name;
            idt.idpic1 = "/static/id/1.png";
            idt.idpic2 = "/static/id/2.png";
            idt.idpic3 = "/static/id/3.png";
            idt.status = 1;
            idt.createdAt = now();
            idt.updatedAt = idt.createdAt;
            identities.put(u.id, idt);
            Accompany a = new Accompany();
            a.id = next("accompany");
            a.uid = u.id;
            a.goodsId = j.get("goods_id").getAsInt();
            a.specsId = j.get("specs_id").getAsInt();
            a.profitsId = j.get("profits_id").getAsInt();
            a.amount = j.get("amount").getAsLong();
            a.brief = j.get("brief").getAsString();
            a.qualifications = j.get("qualifications").getAsString();
            a.status = 1;
            a.createdAt = now();
            a.updatedAt = a.createdAt;
            accompanies.put(a.id, a);
            u.accompanyId = a.id;
        }
    }

    void addMember(Family f, User u, int type) {
        Member m = new Member();
        m.uid = u.id;
        m.type = type;
        m.joinedAt = now();
        f.members.put(u.id, m);
        u.familyId = f.id;
    }
}
