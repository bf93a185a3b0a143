// Stand-in for the NetEase IM SDK (not served): public hooks by which tests act as the IM cloud (kick-out, friends, incoming messages) and read its state.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not part of the NetEase SDK. Whatever the real IM server would do on its own (kick a session
 * out, deliver messages sent by other users) is triggered here; the app server's room notices
 * arrive through {@link ServerApi}. All calls are thread-safe; the
 * resulting SDK callbacks/observer events are posted to the main looper.
 */
public final class NimCloud {
    /** AVChat event codes chosen by the stand-in (3201 is the preload result the app treats as success). */
    public static final int AV_EFFECT_PRELOAD_OK = 3201;
    public static final int AV_EFFECT_PRELOAD_FAILED = 3202;
    public static final int AV_EFFECT_PLAY_COMPLETE = 3203;
    public static final int AV_MIXING_FINISHED = 3101;
    public static final int AV_MIXING_ERROR = 3102;

    private NimCloud() {
    }

    /** Forgets everything (accounts, conversations, rooms, observers, AV/player devices). Call between tests. */
    public static void reset() {
        Cloud.reset();
        AVChatManager.getInstance().standInReset();
    }

    // ---------------------------------------------------------------- session

    /** Account logged in in this process, or null. */
    public static String currentAccount() {
        synchronized (Cloud.class) {
            return Cloud.current;
        }
    }

    public static StatusCode status() {
        synchronized (Cloud.class) {
            return Cloud.status;
        }
    }

    /** The cloud kicks the logged-in session out: the session ends and observers get KICKOUT (wontAutoLogin). */
    public static void kickOut() {
        reportStatus(StatusCode.KICKOUT);
    }

    /** The cloud reports a status; for statuses with wontAutoLogin() the session ends first. */
    public static void reportStatus(StatusCode code) {
        synchronized (Cloud.class) {
            if (code.wontAutoLogin() || code == StatusCode.LOGOUT || code == StatusCode.UNLOGIN) {
                Cloud.endSession();
            }
            Cloud.setStatus(code);
        }
    }

    // ---------------------------------------------------------------- friends

    /** Makes a and b friends of each other (the app itself never adds friends). */
    public static void makeFriends(String a, String b) {
        synchronized (Cloud.class) {
            Cloud.account(a).friends.add(b);
            Cloud.account(b).friends.add(a);
        }
    }

    /** owner's black list (as set by the app through FriendService). */
    public static List<String> blackListOf(String owner) {
        synchronized (Cloud.class) {
            return new ArrayList<>(Cloud.account(owner).black);
        }
    }

    // ---------------------------------------------------------------- P2P

    /**
     * Another user sends a P2P text: stored on both sides, recent contact and unread count
     * updated, and delivered to the observers here when {@code to} is logged in.
     * Returns 200, or 7101 when {@code to} has {@code from} in its black list.
     */
    public static int sendP2PText(String from, String to, String text) {
        synchronized (Cloud.class) {
            Cloud.Msg m = Cloud.newMessage(to, SessionTypeEnum.P2P, MsgTypeEnum.text, text);
            m.from = from;
            m.direct = MsgDirectionEnum.Out;
            return Cloud.deliverP2P(m);
        }
    }

    /** owner's conversation with peer, oldest first. */
    public static List<IMMessage> conversation(String owner, String peer) {
        synchronized (Cloud.class) {
            List<Cloud.Msg> conv = Cloud.account(owner).p2p.get(peer);
            return conv == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(conv);
        }
    }

    // ---------------------------------------------------------------- chat rooms

    /**
     * A message from {@code fromAccount} arrives in a room (as the app server's room notices do:
     * the app reads the "type" key of the extension). No membership or mute check; the room is
     * created if needed. Delivered to the observers here when the logged-in account is in the room
     * (also when it is {@code fromAccount}: the cloud, not this client, sent it).
     */
    public static ChatRoomMessage sendChatRoomMessage(String roomId, String fromAccount, String text, Map<String, Object> extension) {
        synchronized (Cloud.class) {
            Cloud.Room r = Cloud.room(roomId, fromAccount);
            Cloud.RoomMsg m = Cloud.newRoomMessage(roomId, text);
            m.from = fromAccount;
            m.fromNick = Cloud.nameOf(fromAccount);
            m.remoteExtension = extension == null ? null : new HashMap<>(extension);
            m.status = com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success;
            Cloud.publish(r, m, true);
            return m;
        }
    }

    /** Room history, oldest first (empty when the room does not exist). */
    public static List<ChatRoomMessage> chatRoomHistory(String roomId) {
        synchronized (Cloud.class) {
            Cloud.Room r = Cloud.rooms.get(roomId);
            return r == null ? new ArrayList<ChatRoomMessage>() : new ArrayList<ChatRoomMessage>(r.history);
        }
    }

    /** Members known in the room (online or with a mute mark), in entering order. */
    public static List<ChatRoomMember> chatRoomMembers(String roomId) {
        synchronized (Cloud.class) {
            Cloud.Room r = Cloud.rooms.get(roomId);
            if (r == null) {
                return Collections.emptyList();
            }
            List<ChatRoomMember> out = new ArrayList<>();
            for (Cloud.Member m : r.members.values()) {
                out.add(Cloud.snapshot(r, m));
            }
            return out;
        }
    }

    public static boolean isChatRoomMuted(String roomId, String account) {
        synchronized (Cloud.class) {
            Cloud.Room r = Cloud.rooms.get(roomId);
            Cloud.Member m = r == null ? null : r.members.get(account);
            return m != null && m.muted;
        }
    }

    // ---------------------------------------------------------------- settings

    /** Last value given to NIMClient.toggleNotification (true before any call). */
    public static boolean notificationEnabled() {
        synchronized (Cloud.class) {
            return Cloud.notificationEnabled;
        }
    }

    /** Last config given to NIMClient.updateStatusBarNotificationConfig, or null. */
    public static StatusBarNotificationConfig statusBarNotificationConfig() {
        synchronized (Cloud.class) {
            return Cloud.notificationConfig;
        }
    }

    // ---------------------------------------------------------------- AVChat device

    /** Channel the local AV device is in, or null. */
    public static String avChannel() {
        return AVChatManager.getInstance().standInChannel();
    }

    public static boolean avMicrophoneMute() {
        return AVChatManager.getInstance().isMicrophoneMute();
    }

    /** "idle", "playing" or "paused". */
    public static String avMixingState() {
        return AVChatManager.getInstance().standInMixingState();
    }

    public static String avMixingPath() {
        return AVChatManager.getInstance().standInMixingPath();
    }
}
