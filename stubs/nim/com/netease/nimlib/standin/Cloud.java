// Stand-in for the NetEase IM SDK (not served): the in-process "IM cloud" (accounts, P2P conversations, chat rooms, observers); one JVM = one cloud.
package com.netease.nimlib.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Internal to the stand-in: the SDK classes delegate here. Tests use {@link NimCloud} instead.
 * Every state change happens synchronously under the class lock; callbacks and observer events
 * are posted to the main looper (run inline when no main looper exists, e.g. a plain JVM).
 */
public final class Cloud {
    /** Result codes used by the stand-in (NIM's own codes where the app knows them). */
    public static final int OK = 200;
    public static final int BAD_PASSWORD = 302;
    public static final int NOT_FOUND = 404;
    public static final int BAD_PARAMETER = 414;
    public static final int NOT_LOGGED_IN = 1000;
    public static final int IN_BLACK_LIST = 7101;
    public static final int NOT_IN_CHAT_ROOM = 13002;
    public static final int CHAT_ROOM_MUTED = 13004;
    static final int HISTORY_LIMIT = 100;

    private Cloud() {
    }

    // ---------------------------------------------------------------- main looper

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    /** Returns false when there is no main looper and the task needed a delay (it is dropped). */
    public static boolean postDelayed(Runnable r, long delayMs) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            if (delayMs > 0) {
                return false;
            }
            r.run();
            return true;
        }
        return new Handler(main).postDelayed(r, Math.max(0, delayMs));
    }

    public static void cancel(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).removeCallbacks(r);
        }
    }

    // ---------------------------------------------------------------- futures

    /** An already decided result, handed to the callback once it is set (on the main looper). */
    public static final class Call<T> implements AbortableFuture<T> {
        /**
         * Every Call has its outcome fixed when it is built, so a callback only waits for the next
         * main-looper turn. This is unlike NIM, whose request futures complete only after its
         * server answers.
         */
        private final int code;
        private final T result;
        private final Throwable error;
        private RequestCallback<T> callback;
        private boolean scheduled;
        private boolean delivered;

        private Call(int code, T result, Throwable error) {
            this.code = code;
            this.result = result;
            this.error = error;
        }

        public static <T> Call<T> ok(T result) {
            return new Call<>(OK, result, null);
        }

        public static <T> Call<T> fail(int code) {
            return new Call<>(code, null, null);
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            synchronized (this) {
                this.callback = callback;
                if (callback == null || scheduled || delivered) {
                    return;
                }
                scheduled = true;
            }
            post(this::deliver);
        }

        private void deliver() {
            RequestCallback<T> cb;
            synchronized (this) {
                if (delivered) {
                    return;
                }
                delivered = true;
                cb = callback;
            }
            if (cb == null) {
                return;
            }
            if (error != null) {
                cb.onException(error);
            } else if (code == OK) {
                cb.onSuccess(result);
            } else {
                cb.onFailed(code);
            }
        }
    }

    // ---------------------------------------------------------------- observers

    static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<ChatRoomMessage>>> roomObservers = new CopyOnWriteArrayList<>();

    public static void observeStatus(Observer<StatusCode> o, boolean register) {
        observe(statusObservers, o, register);
    }

    public static void observeRecent(Observer<List<RecentContact>> o, boolean register) {
        observe(recentObservers, o, register);
    }

    public static void observeMsgStatus(Observer<IMMessage> o, boolean register) {
        observe(msgStatusObservers, o, register);
    }

    public static void observeReceive(Observer<List<IMMessage>> o, boolean register) {
        observe(receiveObservers, o, register);
    }

    public static void observeRoom(Observer<List<ChatRoomMessage>> o, boolean register) {
        observe(roomObservers, o, register);
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> o, boolean register) {
        if (o == null) {
            return;
        }
        synchronized (list) {
            if (!register) {
                list.remove(o);
            } else if (!list.contains(o)) {
                list.add(o);
            }
        }
    }

    /** Delivered to the observers registered when the main looper runs the event. */
    private static <T> void emit(final List<Observer<T>> list, final T event) {
        post(() -> {
            for (Observer<T> o : list) {
                o.onEvent(event);
            }
        });
    }

    // ---------------------------------------------------------------- models

    /** A P2P message (also the base of chat room messages). */
    public static class Msg implements IMMessage {
        String uuid = UUID.randomUUID().toString();
        String sessionId;
        SessionTypeEnum sessionType;
        String from;
        MsgTypeEnum type = MsgTypeEnum.text;
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        MsgStatusEnum status = MsgStatusEnum.sending;
        AttachStatusEnum attachStatus = AttachStatusEnum.def;
        MsgAttachment attachment;
        String content;
        long time = System.currentTimeMillis();

        Msg copyFor(String viewerSession, MsgDirectionEnum dir) {
            Msg m = new Msg();
            fill(m, viewerSession, dir);
            return m;
        }

        void fill(Msg m, String viewerSession, MsgDirectionEnum dir) {
            m.uuid = uuid;
            m.sessionId = viewerSession;
            m.sessionType = sessionType;
            m.from = from;
            m.type = type;
            m.direct = dir;
            m.status = status;
            m.attachStatus = attachStatus;
            m.attachment = attachment;
            m.content = content;
            m.time = time;
        }

        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return from; }
        @Override public MsgTypeEnum getMsgType() { return type; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public MsgStatusEnum getStatus() { return status; }
        @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }

        @Override
        public String toString() {
            return "IMMessage{session=" + sessionId + " from=" + from + " " + direct + " " + type + " '" + content + "' " + status + "}";
        }
    }

    /** A chat room message. */
    public static final class RoomMsg extends Msg implements ChatRoomMessage {
        Map<String, Object> remoteExtension;
        String fromNick;

        RoomMsg copyFor(String viewer) {
            RoomMsg m = new RoomMsg();
            fill(m, sessionId, from != null && from.equals(viewer) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
            m.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
            m.fromNick = fromNick;
            return m;
        }

        @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
        @Override public void setRemoteExtension(Map<String, Object> ext) { remoteExtension = ext; }
        @Override public String getFromNick() { return fromNick; }

        @Override
        public String toString() {
            return "ChatRoomMessage{" + from + "@" + sessionId + " '" + content + "' ext=" + remoteExtension + " " + status + "}";
        }
    }

    /** Snapshot of a recent contact. */
    public static final class Recent implements RecentContact {
        String contactId;
        long time;
        String content;
        int unread;
        long seq;

        Recent copy() {
            Recent r = new Recent();
            r.contactId = contactId;
            r.time = time;
            r.content = content;
            r.unread = unread;
            r.seq = seq;
            return r;
        }

        @Override public String getContactId() { return contactId; }
        @Override public long getTime() { return time; }
        @Override public String getContent() { return content; }
        @Override public int getUnreadCount() { return unread; }

        @Override
        public String toString() {
            return "RecentContact{" + contactId + " '" + content + "' unread=" + unread + "}";
        }
    }

    /** Snapshot of a user profile. */
    public static final class User implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;
        final String extension;
        final GenderEnum gender;

        User(Account a) {
            account = a.id;
            name = a.name;
            avatar = a.avatar;
            extension = a.extension;
            gender = a.gender;
        }

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
        @Override public String getExtension() { return extension; }
        @Override public GenderEnum getGenderEnum() { return gender; }
    }

    static final class Account {
        final String id;
        boolean registered;
        String name;
        String avatar;
        String extension = "{}";
        GenderEnum gender = GenderEnum.UNKNOWN;
        final Map<String, List<Msg>> p2p = new HashMap<>();
        final Map<String, Recent> recents = new HashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> black = new LinkedHashSet<>();
        String chatting;

        Account(String id) {
            this.id = id;
            this.name = id;
        }
    }

    static final class Member {
        final String account;
        boolean online;
        boolean muted;

        Member(String account) {
            this.account = account;
        }
    }

    static final class Room {
        final String id;
        final String creator;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<RoomMsg> history = new ArrayList<>();

        Room(String id, String creator) {
            this.id = id;
            this.creator = creator;
        }

        Member member(String account) {
            Member m = members.get(account);
            if (m == null) {
                m = new Member(account);
                members.put(account, m);
            }
            return m;
        }

        int online() {
            int n = 0;
            for (Member m : members.values()) {
                if (m.online) {
                    n++;
                }
            }
            return n;
        }
    }

    // ---------------------------------------------------------------- state

    static Context context;
    static SDKOptions options;
    static boolean notificationEnabled = true;
    static StatusBarNotificationConfig notificationConfig;
    static String current;
    static StatusCode status = StatusCode.UNLOGIN;
    static long recentSeq;
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, Room> rooms = new HashMap<>();
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    static synchronized void reset() {
        current = null;
        status = StatusCode.UNLOGIN;
        notificationEnabled = true;
        notificationConfig = null;
        accounts.clear();
        rooms.clear();
        statusObservers.clear();
        recentObservers.clear();
        msgStatusObservers.clear();
        receiveObservers.clear();
        roomObservers.clear();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account(id);
            accounts.put(id, a);
        }
        return a;
    }

    static Account me() {
        return current == null ? null : account(current);
    }

    // ---------------------------------------------------------------- client & auth

    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> type) {
        Object s = services.get(type);
        if (s == null) {
            try {
                Constructor<T> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                s = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No NIM stand-in service " + type.getName(), e);
            }
            Object prev = ((ConcurrentHashMap<Class<?>, Object>) services).putIfAbsent(type, s);
            if (prev != null) {
                s = prev;
            }
        }
        return (T) s;
    }

    /**
     * With a non-empty account and token, the session starts at once and the status goes straight
     * to LOGINED, with nothing checked. In NIM, an auto-login at init still has to be accepted by
     * its server.
     */
    public static synchronized void init(Context ctx, LoginInfo info, SDKOptions opts) {
        ServerApi.start();
        context = ctx == null ? null : ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        options = opts;
        if (info != null && !empty(info.getAccount()) && !empty(info.getToken())) {
            startSession(info.getAccount());
        }
    }

    public static synchronized void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static synchronized void updateNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    /**
     * Any non-empty account and token log in here, and an unknown account is created and
     * registered on the spot. This is unlike NIM, whose server checks the token and rejects a
     * wrong one with code 302.
     */
    public static synchronized Call<LoginInfo> login(LoginInfo info) {
        String acc = info == null ? null : info.getAccount();
        String token = info == null ? null : info.getToken();
        if (empty(acc) || empty(token)) {
            return Call.fail(BAD_PASSWORD);
        }
        startSession(acc);
        return Call.ok(info);
    }

    public static synchronized void logout() {
        if (current != null) {
            endSession();
            setStatus(StatusCode.LOGOUT);
        }
    }

    static void startSession(String acc) {
        if (current != null && !current.equals(acc)) {
            endSession();
        }
        account(acc).registered = true;
        current = acc;
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
    }

    /** Ends the session of the logged-in account: it leaves its chat rooms and stops chatting. */
    static void endSession() {
        Account a = me();
        if (a == null) {
            return;
        }
        a.chatting = null;
        for (Room r : rooms.values()) {
            Member m = r.members.get(a.id);
            if (m != null) {
                m.online = false;
            }
        }
        current = null;
    }

    static synchronized void setStatus(StatusCode s) {
        status = s;
        emit(statusObservers, s);
    }

    // ---------------------------------------------------------------- users & friends

    public static synchronized NimUserInfo getUserInfo(String acc) {
        Account a = acc == null ? null : profiled(acc);
        return a != null && a.registered ? new User(a) : null;
    }

    public static synchronized Call<List<NimUserInfo>> fetchUserInfo(List<String> accs) {
        List<NimUserInfo> out = new ArrayList<>();
        if (accs != null) {
            for (String acc : accs) {
                NimUserInfo u = getUserInfo(acc);
                if (u != null) {
                    out.add(u);
                }
            }
        }
        return Call.ok(out);
    }

    static String nameOf(String acc) {
        return profiled(acc).name;
    }

    /** The account with its profile as the app's backend has it now. */
    static Account profiled(String acc) {
        Account a = account(acc);
        ServerApi.readProfile(a);
        return a;
    }

    public static synchronized boolean isMyFriend(String acc) {
        Account me = me();
        return me != null && me.friends.contains(acc);
    }

    public static synchronized List<String> friendAccounts() {
        Account me = me();
        return me == null ? new ArrayList<String>() : new ArrayList<>(me.friends);
    }

    public static synchronized List<String> blackList() {
        Account me = me();
        return me == null ? new ArrayList<String>() : new ArrayList<>(me.black);
    }

    public static synchronized boolean isInBlackList(String acc) {
        Account me = me();
        return me != null && me.black.contains(acc);
    }

    public static synchronized Call<Void> setBlack(String acc, boolean add) {
        Account me = me();
        if (me == null) {
            return Call.fail(NOT_LOGGED_IN);
        }
        if (empty(acc) || acc.equals(me.id)) {
            return Call.fail(BAD_PARAMETER);
        }
        if (add) {
            me.black.add(acc);
        } else {
            me.black.remove(acc);
        }
        return Call.ok(null);
    }

    // ---------------------------------------------------------------- P2P messages

    public static synchronized Msg newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum kind, String content) {
        Msg m = new Msg();
        m.sessionId = sessionId;
        m.sessionType = type;
        m.type = kind;
        m.content = content;
        m.from = current;
        return m;
    }

    public static void setTime(Msg m, long time) {
        m.time = time;
    }

    public static Msg newImageMessage(String sessionId, SessionTypeEnum type, File file) {
        Msg m = newMessage(sessionId, type, MsgTypeEnum.image, "");
        String path = file == null ? null : file.getPath();
        int w = 0;
        int h = 0;
        if (path != null) {
            try {
                android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(path, o);
                w = Math.max(0, o.outWidth);
                h = Math.max(0, o.outHeight);
            } catch (RuntimeException ignored) {
                // size stays unknown (0)
            }
        }
        m.attachment = new ImageAttachment(path, path, w, h);
        return m;
    }

    public static synchronized Call<Void> sendMessage(IMMessage message) {
        if (!(message instanceof Msg) || message instanceof RoomMsg) {
            return Call.fail(BAD_PARAMETER);
        }
        Msg msg = (Msg) message;
        if (current == null) {
            msg.status = MsgStatusEnum.fail;
            return Call.fail(NOT_LOGGED_IN);
        }
        if (msg.sessionType != SessionTypeEnum.P2P || empty(msg.sessionId)) {
            msg.status = MsgStatusEnum.fail;
            emit(msgStatusObservers, (IMMessage) msg);
            return Call.fail(BAD_PARAMETER);
        }
        msg.from = current;
        msg.direct = MsgDirectionEnum.Out;
        int code = deliverP2P(msg);
        return code == OK ? Call.<Void>ok(null) : Call.<Void>fail(code);
    }

    /** Stores msg in both conversations, updates recents/unread, notifies the logged-in side. */
    static int deliverP2P(Msg msg) {
        String from = msg.from;
        String to = msg.sessionId;
        Account sender = account(from);
        Account receiver = account(to);
        boolean blocked = receiver.black.contains(from);
        msg.status = blocked ? MsgStatusEnum.fail : MsgStatusEnum.success;
        if (msg.attachment != null) {
            msg.attachStatus = blocked ? AttachStatusEnum.fail : AttachStatusEnum.transferred;
        }
        store(sender, to, msg);
        Recent senderRecent = touchRecent(sender, to, msg, false);
        if (!blocked && !to.equals(from)) {
            Msg copy = msg.copyFor(from, MsgDirectionEnum.In);
            store(receiver, from, copy);
            boolean reading = to.equals(current) && from.equals(receiver.chatting);
            Recent r = touchRecent(receiver, from, copy, !reading);
            if (to.equals(current)) {
                emit(receiveObservers, Collections.<IMMessage>singletonList(copy));
                emit(recentObservers, Collections.<RecentContact>singletonList(r.copy()));
            }
        }
        if (from.equals(current)) {
            emit(msgStatusObservers, (IMMessage) msg);
            emit(recentObservers, Collections.<RecentContact>singletonList(senderRecent.copy()));
        }
        return blocked ? IN_BLACK_LIST : OK;
    }

    private static void store(Account owner, String peer, Msg msg) {
        List<Msg> conv = owner.p2p.get(peer);
        if (conv == null) {
            conv = new ArrayList<>();
            owner.p2p.put(peer, conv);
        }
        int i = indexOf(conv, msg.uuid);
        if (i >= 0) {
            conv.set(i, msg);
        } else {
            conv.add(msg);
        }
    }

    private static int indexOf(List<? extends Msg> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private static Recent touchRecent(Account owner, String peer, Msg msg, boolean unread) {
        Recent r = owner.recents.get(peer);
        if (r == null) {
            r = new Recent();
            r.contactId = peer;
            owner.recents.put(peer, r);
        }
        r.time = msg.time;
        r.content = msg.type == MsgTypeEnum.image ? "[图片]" : msg.content;
        r.seq = ++recentSeq;
        if (unread) {
            r.unread++;
        }
        return r;
    }

    public static synchronized List<RecentContact> recentContacts() {
        Account me = me();
        List<RecentContact> out = new ArrayList<>();
        if (me == null) {
            return out;
        }
        List<Recent> list = new ArrayList<>(me.recents.values());
        Collections.sort(list, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.seq, a.seq));
        for (Recent r : list) {
            out.add(r.copy());
        }
        return out;
    }

    public static synchronized void setChattingAccount(String acc, SessionTypeEnum type) {
        Account me = me();
        if (me == null) {
            return;
        }
        if (type == SessionTypeEnum.P2P && !empty(acc)) {
            me.chatting = acc;
            Recent r = me.recents.get(acc);
            if (r != null && r.unread > 0) {
                r.unread = 0;
                emit(recentObservers, Collections.<RecentContact>singletonList(r.copy()));
            }
        } else {
            me.chatting = null;
        }
    }

    public static synchronized List<IMMessage> queryMessages(IMMessage anchor, QueryDirectionEnum dir, int limit, boolean asc) {
        List<IMMessage> out = new ArrayList<>();
        Account me = me();
        if (me == null || anchor == null || anchor.getSessionId() == null) {
            return out;
        }
        List<Msg> conv = me.p2p.get(anchor.getSessionId());
        if (conv == null) {
            return out;
        }
        int max = limit <= 0 ? HISTORY_LIMIT : Math.min(limit, HISTORY_LIMIT);
        int at = anchor.getUuid() == null ? -1 : indexOf(conv, anchor.getUuid());
        List<Msg> sel = new ArrayList<>();
        if (dir == QueryDirectionEnum.QUERY_NEW) {
            for (int i = 0; i < conv.size(); i++) {
                Msg m = conv.get(i);
                if (at >= 0 ? i > at : m.time >= anchor.getTime()) {
                    sel.add(m);
                }
            }
            sel = sel.subList(0, Math.min(max, sel.size()));
        } else {
            for (int i = 0; i < conv.size(); i++) {
                Msg m = conv.get(i);
                if (at >= 0 ? i < at : m.time <= anchor.getTime()) {
                    sel.add(m);
                }
            }
            sel = sel.subList(Math.max(0, sel.size() - max), sel.size());
        }
        out.addAll(sel);
        if (!asc) {
            Collections.reverse(out);
        }
        return out;
    }

    /**
     * Nothing is downloaded in this stub: it only checks that the image attachment's local path
     * names an existing file, and otherwise marks the attachment failed and returns 404. NIM, by
     * contrast, fetches the attachment from its servers.
     */
    public static synchronized Call<Void> downloadAttachment(IMMessage message) {
        if (!(message instanceof Msg)) {
            return Call.fail(BAD_PARAMETER);
        }
        Msg m = (Msg) message;
        String path = m.attachment instanceof ImageAttachment ? ((ImageAttachment) m.attachment).getPath() : null;
        if (path != null && new File(path).isFile()) {
            m.attachStatus = AttachStatusEnum.transferred;
            return Call.ok(null);
        }
        m.attachStatus = AttachStatusEnum.fail;
        return Call.fail(NOT_FOUND);
    }

    // ---------------------------------------------------------------- chat rooms

    public static synchronized RoomMsg newRoomMessage(String roomId, String text) {
        RoomMsg m = new RoomMsg();
        m.sessionId = roomId;
        m.sessionType = SessionTypeEnum.ChatRoom;
        m.type = MsgTypeEnum.text;
        m.content = text;
        m.from = current;
        m.fromNick = current == null ? null : nameOf(current);
        return m;
    }

    static Room room(String id, String creator) {
        Room r = rooms.get(id);
        if (r == null) {
            r = new Room(id, creator);
            rooms.put(id, r);
        }
        return r;
    }

    static ChatRoomInfo info(Room r) {
        return new ChatRoomInfo(r.id, r.creator, r.online());
    }

    static ChatRoomMember snapshot(Room r, Member m) {
        return new ChatRoomMember(r.id, m.account, nameOf(m.account), m.online, m.muted);
    }

    public static synchronized Call<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        if (current == null) {
            return Call.fail(NOT_LOGGED_IN);
        }
        if (data == null || empty(data.getRoomId())) {
            return Call.fail(BAD_PARAMETER);
        }
        Room r = room(data.getRoomId(), current);
        Member m = r.member(current);
        m.online = true;
        return Call.ok(new EnterChatRoomResultData(info(r), snapshot(r, m)));
    }

    public static synchronized Call<ChatRoomInfo> fetchRoomInfo(String roomId) {
        Room r = roomId == null ? null : rooms.get(roomId);
        return r == null ? Call.<ChatRoomInfo>fail(NOT_FOUND) : Call.ok(info(r));
    }

    public static synchronized Call<ChatRoomMember> markMuted(boolean muted, MemberOption option) {
        if (current == null) {
            return Call.fail(NOT_LOGGED_IN);
        }
        if (option == null || empty(option.getRoomId()) || empty(option.getAccount())) {
            return Call.fail(BAD_PARAMETER);
        }
        Room r = rooms.get(option.getRoomId());
        if (r == null) {
            return Call.fail(NOT_FOUND);
        }
        Member m = r.member(option.getAccount());
        m.muted = muted;
        return Call.ok(snapshot(r, m));
    }

    public static synchronized Call<List<ChatRoomMember>> fetchMembers(String roomId, List<String> accs) {
        Room r = roomId == null ? null : rooms.get(roomId);
        if (r == null) {
            return Call.fail(NOT_FOUND);
        }
        List<ChatRoomMember> out = new ArrayList<>();
        if (accs != null) {
            for (String acc : accs) {
                Member m = r.members.get(acc);
                if (m != null) {
                    out.add(snapshot(r, m));
                }
            }
        }
        return Call.ok(out);
    }

    /** Older (QUERY_OLD: time <= start, newest first) or newer (time >= start, oldest first) room history. */
    public static synchronized Call<List<ChatRoomMessage>> roomHistory(String roomId, long start, int limit, QueryDirectionEnum dir) {
        List<ChatRoomMessage> out = new ArrayList<>();
        Room r = roomId == null ? null : rooms.get(roomId);
        if (r == null) {
            return Call.ok(out);
        }
        int max = limit <= 0 ? HISTORY_LIMIT : Math.min(limit, HISTORY_LIMIT);
        if (dir == QueryDirectionEnum.QUERY_NEW) {
            for (RoomMsg m : r.history) {
                if (m.time >= start && out.size() < max) {
                    out.add(m.copyFor(current));
                }
            }
        } else {
            for (int i = r.history.size() - 1; i >= 0 && out.size() < max; i--) {
                RoomMsg m = r.history.get(i);
                if (m.time <= start) {
                    out.add(m.copyFor(current));
                }
            }
        }
        return Call.ok(out);
    }

    public static synchronized Call<Void> sendRoomMessage(ChatRoomMessage message) {
        if (!(message instanceof RoomMsg)) {
            return Call.fail(BAD_PARAMETER);
        }
        RoomMsg msg = (RoomMsg) message;
        msg.status = MsgStatusEnum.fail;
        if (current == null) {
            return Call.fail(NOT_LOGGED_IN);
        }
        Room r = msg.sessionId == null ? null : rooms.get(msg.sessionId);
        Member m = r == null ? null : r.members.get(current);
        if (m == null || !m.online) {
            return Call.fail(NOT_IN_CHAT_ROOM);
        }
        if (m.muted) {
            return Call.fail(CHAT_ROOM_MUTED);
        }
        msg.from = current;
        msg.fromNick = nameOf(current);
        msg.direct = MsgDirectionEnum.Out;
        msg.status = MsgStatusEnum.success;
        publish(r, msg);
        return Call.ok(null);
    }

    /** Stores the message in the room history and hands it to this process's observers when the logged-in account is in the room (and did not send it). */
    static void publish(Room r, RoomMsg msg) {
        publish(r, msg, false);
    }

    /** fromCloud: sent by the server on the sender's behalf, so the sender's own client gets it too. */
    static void publish(Room r, RoomMsg msg, boolean fromCloud) {
        RoomMsg stored = msg.copyFor(msg.from);
        r.history.add(stored);
        Member me = current == null ? null : r.members.get(current);
        if (me != null && me.online && (fromCloud || !current.equals(msg.from))) {
            emit(roomObservers, Collections.<ChatRoomMessage>singletonList(stored.copyFor(current)));
        }
    }
}
