package imserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's answers for chat history and roaming (0x62a one to one, 0x727 normal groups, 0x726
 * discussion groups, 0x62b department groups), recall (0x422, notice 0x429, 0x42a), read marks (0x426) and who has read a
 * message (0x835), message search (0x860), deleting messages (0x870) and burn-after-reading
 * (0x882, its seconds 0x883). History the server held
 * from before (messages of another device) comes from stubs/server/seed-chat.txt.
 */
public final class ChatJobs {
    /** Seconds after sending within which a message can be recalled. */
    static final int RECALL_SECONDS = 120;
    public static final Path SEED = Paths.get("stubs", "server", "seed-chat.txt");

    /** This area's state: the seeded history, recalled and deleted messages, read marks. */
    public static final class ChatState {
        final List<State.Message> history = new ArrayList<>();
        public final Set<Integer> recalled = new HashSet<>();
        /** uid -> ids of the messages uid deleted for himself. */
        public final Map<Integer, Set<Integer>> deleted = new HashMap<>();
        /** uid -> time up to which uid deleted a whole conversation, by conversation key. */
        public final Map<Integer, Map<String, Integer>> clearedUpTo = new HashMap<>();
        /** uid -> server time up to which uid has read, by conversation key. */
        final Map<Integer, Map<String, Integer>> readUpTo = new HashMap<>();
        /** Burn-after-reading messages: id -> the seconds they last once opened. */
        public final Map<Integer, Integer> burnSeconds = new HashMap<>();
        /** uid -> the seconds his burn-after-reading messages last (his global setting sdmsg_period). */
        public final Map<Integer, Integer> burnPeriod = new HashMap<>();
        /** Burn-after-reading messages their receiver has opened: gone from history. */
        public final Set<Integer> burnt = new HashSet<>();
        /** uid -> what uid asked to be pushed of (0x631): "1:friend uid", "0:enterprise group id". */
        public final Map<Integer, Set<String>> pushed = new HashMap<>();

        /**
         * Seed lines: msg|id|from|to (uid, or g&lt;gid&gt; for a normal group)|minutes ago|text.
         */
        ChatState(State state) {
            if (!Files.exists(SEED)) {
                return;
            }
            try {
                int now = State.now();
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    boolean group = f[3].startsWith("g");
                    int time = now - Integer.parseInt(f[4]) * 60;
                    history.add(new State.Message(Integer.parseInt(f[1]), group ? 1 : 0, Integer.parseInt(f[2]),
                            Integer.parseInt(group ? f[3].substring(1) : f[3]), 0, time, time, Chat.packText(f[5]), 0));
                }
            } catch (IOException e) {
                throw new IllegalStateException("bad " + SEED + ": " + e, e);
            }
        }
    }

    private ChatJobs() {
    }

    public static ChatState chatState(State state) {
        return state.area(ChatState.class, () -> new ChatState(state));
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x62a:
                roam(s, f, 0);
                return true;
            case 0x727:
                roam(s, f, 1);
                return true;
            case 0x726:
                roam(s, f, 2);
                return true;
            case 0x62b:
                roam(s, f, 3);
                return true;
            case 0x422:
                recall(s, f);
                return true;
            case 0x42a: { // QueryRecallChatProtocol: i32 time -> i32 time, i32 server time
                int time = f.in().i32();
                s.reply(f, new Wire.Out().i32(time).i32(State.now()));
                return true;
            }
            case 0x426:
                readMark(s, f);
                return true;
            case 0x835:
                readDetail(s, f);
                return true;
            case 0x860:
                search(s, f);
                return true;
            case 0x573:
                return groupStatistics(s, f);
            case 0x870:
                delete(s, f);
                return true;
            case 0x882:
                destruct(s, f);
                return true;
            case 0x883: { // GlobalSettingsProtocol2: gbk JSON {"sdmsg_period": seconds} -> utf8 JSON of the period kept
                int seconds = Json.integer(Json.object(f.in().gbk()), "sdmsg_period", 0);
                chatState(s.state).burnPeriod.put(s.user.uid, seconds);
                s.reply(f, new Wire.Out().utf8("{\"sdmsg_period\":" + seconds + "}"));
                return true;
            }
            case 0x631: { // PushSettingProtocol: u8 type (1 friend, 0 enterprise group), u8 push, i32 id -> the same
                Wire.In in = f.in();
                int type = in.u8();
                int push = in.u8();
                int id = in.i32();
                Set<String> mine = chatState(s.state).pushed.computeIfAbsent(s.user.uid, k -> new HashSet<>());
                if (push == 1) {
                    mine.add(type + ":" + id);
                } else {
                    mine.remove(type + ":" + id);
                }
                s.reply(f, new Wire.Out().u8(type).u8(push).i32(id));
                return true;
            }
            default:
                return false;
        }
    }

    /** The friends uid asked to be pushed of (special attention), as LoginQueryProtocol's sub 4 lists them. */
    static List<Integer> pushedFriends(State state, int uid) {
        List<Integer> ids = new ArrayList<>();
        for (String k : chatState(state).pushed.getOrDefault(uid, Set.of())) {
            if (k.startsWith("1:")) {
                ids.add(Integer.parseInt(k.substring(2)));
            }
        }
        return ids;
    }

    /** Key of a conversation as uid sees it: "0:peer" or "1:gid". */
    static String conversation(int uid, State.Message m) {
        return m.chatType == 0 ? "0:" + (m.from == uid ? m.to : m.from) : m.chatType + ":" + m.to;
    }

    /** uid's messages with peer (chatType 0) or in group gid (1), oldest first, without those uid deleted. */
    static List<State.Message> messagesOf(Session s, int uid, int chatType, int id) {
        ChatState cs = chatState(s.state);
        List<State.Message> all = new ArrayList<>(cs.history);
        all.addAll(s.state.messages());
        String key = chatType + ":" + id;
        Set<Integer> deleted = cs.deleted.getOrDefault(uid, Set.of());
        int clearedUpTo = cs.clearedUpTo.getOrDefault(uid, Map.of()).getOrDefault(key, 0);
        List<State.Message> list = new ArrayList<>();
        for (State.Message m : all) {
            boolean mine = chatType == 0 ? m.chatType == 0 && (m.from == uid && m.to == id || m.from == id && m.to == uid)
                    : m.chatType == chatType && m.to == id;
            if (mine && !deleted.contains(m.id) && m.serverTime > clearedUpTo) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((State.Message m) -> m.serverTime).thenComparingInt(m -> m.id));
        return list;
    }

    static State.Message find(Session s, int id) {
        for (State.Message m : chatState(s.state).history) {
            if (m.id == id) {
                return m;
            }
        }
        for (State.Message m : s.state.messages()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * History pages. Request (sub 2): u8 client flag, i32 peer or group, i32 roam start, i32
     * delete start, i32 start message id (exclusive; MAX_VALUE for the newest), u16 count, u8
     * direction, i32 n, n x i32 ids the client holds. Reply: one frame a message, newest first,
     * each with the page size and its index; a page with no message says total 0. A recalled
     * message is not sent again.
     */
    private static void roam(Session s, Wire.Frame f, int chatType) throws IOException {
        Wire.In in = f.in();
        if (in.u8() != 2) {
            return;
        }
        int clientFlag = in.u8();
        int id = in.i32();
        in.i32();
        int deleteStart = in.i32();
        int start = in.i32();
        int count = in.u16();
        in.u8();
        Set<Integer> held = new HashSet<>();
        for (int n = in.i32(); n > 0; n--) {
            held.add(in.i32());
        }
        State.Message startMsg = start == Integer.MAX_VALUE ? null : find(s, start);
        List<State.Message> all = messagesOf(s, s.user.uid, chatType, id);
        List<State.Message> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
            State.Message m = all.get(i);
            boolean older = startMsg == null ? m.id != start
                    : m.serverTime < startMsg.serverTime || m.serverTime == startMsg.serverTime && m.id < startMsg.id;
            if (older && !held.contains(m.id) && m.id > deleteStart && !chatState(s.state).recalled.contains(m.id)
                    && !chatState(s.state).burnt.contains(m.id)) {
                page.add(m);
            }
        }
        ImServer.log("0x" + Integer.toHexString(f.cmd) + " " + s.user.uid + " history of " + chatType + ":" + id
                + " before " + start + ": " + page.size());
        if (page.isEmpty()) {
            s.reply(f, roamFrame(chatType, id, clientFlag, 0, 0, null));
            return;
        }
        for (int i = 0; i < page.size(); i++) {
            s.reply(f, roamFrame(chatType, id, clientFlag, page.size(), i, page.get(i)));
        }
    }

    /** One history frame (ReceiveChatMsgHandler.handleFullNetChat*New, sub 2). */
    private static Wire.Out roamFrame(int chatType, int id, int clientFlag, int total, int index, State.Message m) {
        Wire.Out out = new Wire.Out().u8(2).i32(id);
        int msgId = m == null ? 0 : m.id;
        if (chatType == 0) {
            out.i32(msgId).u8(clientFlag).i32(total).i32(index).i32(m == null ? 0 : m.from).i32(m == null ? 0 : m.to)
                    .blob(m == null ? new byte[0] : m.raw).i32(m == null ? 0 : m.serverTime).i32(m == null ? 0 : m.clientTime)
                    .i32(m == null ? 0 : m.seq).u8(0).u8(0).i32(0).i32(0).u8(0).u8(0).u8(0).u16(0);
        } else {
            out.i32(msgId).u8(clientFlag).i32(total).i32(index).i32(m == null ? 0 : m.from)
                    .blob(m == null ? new byte[0] : m.raw).i32(m == null ? 0 : m.serverTime).i32(m == null ? 0 : m.clientTime)
                    .i32(m == null ? 0 : m.seq).u8(0).utf8("").u8(0).u8(0);
        }
        return out;
    }

    /** Server chat type (ServerTypeMapper): 0 user, 3 normal group, 2 discussion, 1 department. */
    static int serverType(int chatType) {
        return chatType == 1 ? 3 : chatType == 3 ? 1 : chatType;
    }

    /**
     * 0x422 (RecallMsgProtocol): i32 peer or group, u8 server type, i32 client message id, i32
     * server message id, i32 server time, i32 client time. Reply: u8 result (0 recalled, 1 too
     * late, 2 no such message), i32 peer or group, u8 server type, i32 client message id, i32
     * client time, i32 server message id, i32 0, i32 now. The receivers get 0x429.
     */
    private static void recall(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int target = in.i32();
        int type = in.u8();
        int clientMsgId = in.i32();
        int id = in.i32();
        State.Message m = find(s, id);
        int result;
        if (m == null || m.from != s.user.uid || chatState(s.state).recalled.contains(id)) {
            result = 2;
        } else if (State.now() - m.serverTime > RECALL_SECONDS) {
            result = 1;
        } else {
            result = 0;
            chatState(s.state).recalled.add(id);
        }
        ImServer.log("0x422 " + s.user.uid + " recalls " + id + ": " + result);
        s.reply(f, new Wire.Out().u8(result).i32(target).u8(type).i32(clientMsgId).i32(m == null ? 0 : m.clientTime)
                .i32(id).i32(0).i32(State.now()));
        if (result == 0) {
            notifyRecall(s.server, m);
        }
    }

    /**
     * A user recalls his message on the server's side, as his client would: it is marked recalled
     * and the receivers who are logged in get 0x429. False when uid did not send message id.
     */
    public static boolean recallAs(ImServer server, int uid, int id) throws IOException {
        ChatState cs = chatState(server.state());
        State.Message m = null;
        for (State.Message each : server.state().messages()) {
            if (each.id == id && each.from == uid) {
                m = each;
            }
        }
        if (m == null || !cs.recalled.add(id)) {
            return false;
        }
        notifyRecall(server, m);
        return true;
    }

    private static void notifyRecall(ImServer server, State.Message m) throws IOException {
        List<Integer> receivers = new ArrayList<>();
        if (m.chatType == 0) {
            receivers.add(m.to);
        } else if (server.state().group(m.to) != null) {
            receivers.addAll(server.state().group(m.to).members);
            receivers.remove(Integer.valueOf(m.from));
        }
        for (int uid : receivers) {
            Session r = server.sessionOf(uid);
            if (r != null) {
                r.push(0x429, recallNotice(server.state(), m, false));
            }
        }
    }

    /**
     * 0x429 (RecallMsgNotifyProtocol): i32 sender, i32 receiver or group, u8 server type, i32
     * server message id, i32 image id, i32, utf8 sender name, u8 offline, i32 message id.
     */
    static Wire.Out recallNotice(State state, State.Message m, boolean offline) {
        State.User sender = state.user(m.from);
        return new Wire.Out().i32(m.from).i32(m.to).u8(serverType(m.chatType)).i32(m.id).i32(0).i32(0)
                .utf8(sender == null ? "" : sender.name).u8(offline ? 1 : 0).i32(m.id);
    }

    /** 0x426 (MsgConfirmProtocol): u8 local type + 1, i32 peer or group, i32 max(client, server time), i32 server time. */
    private static void readMark(Session s, Wire.Frame f) {
        Wire.In in = f.in();
        int type = in.u8() - 1;
        int id = in.i32();
        in.i32();
        int serverTime = in.i32();
        chatState(s.state).readUpTo.computeIfAbsent(s.user.uid, k -> new HashMap<>())
                .merge(type + ":" + id, serverTime, Math::max);
    }

    /** uid reads his conversation with peer (chatType 0) or group (1) up to now, as his client would confirm with 0x426. */
    public static void readAs(ImServer server, int uid, int chatType, int id) {
        chatState(server.state()).readUpTo.computeIfAbsent(uid, k -> new HashMap<>())
                .merge(chatType + ":" + id, State.now(), Math::max);
    }

    /**
     * 0x835 (ChatFingerprintProtocol): u8 server type, i32 peer or group, i32 server message id,
     * i32 server time -> the same type, target and id, u16 n x i32 who has not read it, u16 n x
     * i32 who has. A receiver has read it once his read mark reaches its time.
     */
    private static void readDetail(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int type = in.u8();
        int target = in.i32();
        int id = in.i32();
        State.Message m = find(s, id);
        List<Integer> unread = new ArrayList<>();
        List<Integer> read = new ArrayList<>();
        if (m != null) {
            List<Integer> receivers = new ArrayList<>();
            if (m.chatType == 0) {
                receivers.add(m.to);
            } else if (s.state.group(m.to) != null) {
                receivers.addAll(s.state.group(m.to).members);
                receivers.remove(Integer.valueOf(m.from));
            }
            for (int uid : receivers) {
                String key = m.chatType == 0 ? "0:" + m.from : m.chatType + ":" + m.to;
                int upTo = chatState(s.state).readUpTo.getOrDefault(uid, Map.of()).getOrDefault(key, 0);
                (upTo >= m.serverTime ? read : unread).add(uid);
            }
        }
        Wire.Out out = new Wire.Out().u8(type).i32(target).i32(id).u16(unread.size());
        unread.forEach(out::i32);
        out.u16(read.size());
        read.forEach(out::i32);
        s.reply(f, out);
    }

    static final String STAT_PAGE = "/chat/groupstat";

    /**
     * WebUrlProtocol 0x573 sub 21 (the statistics page of a normal group): i32 gid -> u8 21, u8
     * result (0 shown, 1 not a member), i32 gid, u8 n x gbk address. Other subs are not this area's.
     */
    private static boolean groupStatistics(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        if (in.u8() != 21) {
            return false;
        }
        int gid = in.i32();
        State.Group g = s.state.group(gid);
        if (g == null || !g.members.contains(s.user.uid)) {
            s.reply(f, new Wire.Out().u8(21).u8(1).i32(gid).u8(0));
        } else {
            s.reply(f, new Wire.Out().u8(21).u8(0).i32(gid).u8(1).gbk(s.server.httpBase() + STAT_PAGE + "?gid=" + gid + "&uid=" + s.user.uid));
        }
        return true;
    }

    /**
     * The group statistics page (HTTP STAT_PAGE?gid=&uid=, for a member uid): each member with the
     * count of messages he wrote in the group; tapping one calls the app's bridge openMsgManager
     * with {gid, uid}, as the real page does. Null for anyone else.
     */
    static byte[] statPage(ImServer server, Map<String, String> q) {
        State state = server.state();
        State.Group g = state.group(Integer.parseInt(q.getOrDefault("gid", "0")));
        if (g == null || !g.members.contains(Integer.parseInt(q.getOrDefault("uid", "0")))) {
            return null;
        }
        List<State.Message> all = new ArrayList<>(chatState(state).history);
        all.addAll(state.messages());
        StringBuilder html = new StringBuilder("<html><head><title>" + g.name + "</title></head><body><h1>" + g.name + "</h1><ul>");
        for (int member : g.members) {
            int n = 0;
            for (State.Message m : all) {
                n += m.chatType == 1 && m.to == g.id && m.from == member ? 1 : 0;
            }
            html.append("<li onclick='openMsgManager.tryResponse(JSON.stringify({gid:" + g.id + ",uid:" + member + "}))'>"
                    + state.user(member).name + ": " + n + "</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 0x860 (SearchChatMsgProtocol): u8 search type (1 keyword, 2 member), u8 object type (server type), u8 time type,
     * u8 target type, i32 target, utf8 keyword, i32 start (the last hit's chat_seq; MAX_VALUE for
     * the first page), u16 count, u8 direction. Reply (SearchChatMsgBG.onSearchRespond): u8
     * server type, i32 total, u16 n x utf8 JSON {sid/uid, rid/gid, servertime, st, chat_seq (the
     * message's server id, by which history is paged), content (base64 body), flag}, newest
     * first; then a frame with no hit, which ends the answer.
     */
    private static void search(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        boolean byMember = in.u8() == 2; // search type 2 (a member, from the group statistics page): the keyword is his uid
        int serverType = in.u8();
        in.u8();
        in.u8();
        int target = in.i32();
        String keyword = in.utf8().toLowerCase();
        int start = in.i32();
        int count = in.u16();
        int chatType = serverType == 3 ? 1 : serverType == 1 ? 3 : serverType;
        List<State.Message> hits = new ArrayList<>();
        List<State.Message> all = messagesOf(s, s.user.uid, chatType, target);
        for (int i = all.size() - 1; i >= 0; i--) {
            State.Message m = all.get(i);
            if (!chatState(s.state).recalled.contains(m.id)
                    && (byMember ? String.valueOf(m.from).equals(keyword) : Chat.textOf(m.raw).toLowerCase().contains(keyword))) {
                hits.add(m);
            }
        }
        int from = 0;
        while (start != Integer.MAX_VALUE && from < hits.size() && hits.get(from++).id != start) {
        }
        List<State.Message> page = hits.subList(from, Math.min(hits.size(), from + Math.max(count, 0)));
        ImServer.log("0x860 " + s.user.uid + " searches \"" + keyword + "\" in " + chatType + ":" + target + ": " + hits.size());
        Wire.Out out = new Wire.Out().u8(serverType).i32(hits.size()).u16(page.size());
        for (State.Message m : page) {
            String ids = chatType == 0 ? "\"sid\":" + m.from + ",\"rid\":" + m.to : "\"uid\":" + m.from + ",\"gid\":" + m.to;
            out.utf8("{" + ids + ",\"servertime\":" + m.serverTime + ",\"st\":" + m.clientTime + ",\"chat_seq\":" + m.id
                    + ",\"content\":\"" + Base64.getEncoder().encodeToString(m.raw) + "\",\"flag\":0}");
        }
        s.reply(f, out);
        if (!page.isEmpty()) {
            s.reply(f, new Wire.Out().u8(serverType).i32(hits.size()).u16(0));
        }
    }

    /**
     * 0x870 (DeleteMessagesProtocol), for the requesting user only. Sub 0: u8 type, i32 id, u16
     * n x i32 message id -> [0] i32 time, u8 0, u16 1 x {u8 type, i32 id, u16 n x {i32 id, i32
     * time}}. Sub 1: u8 type, i32 id -> [1] u8 type, i32 id, i32 time (the client deletes what is older). Sub 2 -> [2] i32 time, u8 3 (done:
     * the client then tells the settings screen, which shows "clear finished").
     */
    private static void delete(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        int uid = s.user.uid;
        ChatState cs = chatState(s.state);
        int now = State.now();
        if (sub == 0) {
            int type = in.u8();
            int id = in.i32();
            List<Integer> ids = new ArrayList<>();
            for (int n = in.u16(); n > 0; n--) {
                ids.add(in.i32());
            }
            cs.deleted.computeIfAbsent(uid, k -> new HashSet<>()).addAll(ids);
            ImServer.log("0x870 " + uid + " deletes " + ids + " of " + type + ":" + id);
            Wire.Out out = new Wire.Out().u8(0).i32(now).u8(0).u16(1).u8(type).i32(id).u16(ids.size());
            for (int msgId : ids) {
                State.Message m = find(s, msgId);
                out.i32(msgId).i32(m == null ? 0 : m.serverTime);
            }
            s.reply(f, out);
        } else if (sub == 1) {
            int type = in.u8();
            int id = in.i32();
            int chatType = type == 3 ? 1 : type == 1 ? 3 : type;
            cs.clearedUpTo.computeIfAbsent(uid, k -> new HashMap<>()).put(chatType + ":" + id, now);
            ImServer.log("0x870 " + uid + " deletes all of " + chatType + ":" + id);
            // the client deletes what is older than the time given: all up to and with this second
            s.reply(f, new Wire.Out().u8(1).u8(type).i32(id).i32(now + 1));
        } else if (sub == 2) {
            Map<String, Integer> cleared = cs.clearedUpTo.computeIfAbsent(uid, k -> new HashMap<>());
            for (int[] c : s.state.recentOf(uid)) {
                cleared.put(c[0] + ":" + c[1], now);
            }
            s.reply(f, new Wire.Out().u8(2).i32(now).u8(3));
        }
    }

    /**
     * 0x882 (DestructMsgProtocol), a burn-after-reading message. Sub 0, its receiver opens it: i32
     * sender, i32 receiver, i32 server message id -> u8 0, u8 result (0 open it, 1 not a message
     * of his still to be opened), the three ids, i32 server time, i32 client time, u16 seconds. Sub
     * 1, the receiver's notice after a good sub 0 (the same three ids): see burn.
     */
    private static void destruct(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        int sendId = in.i32();
        int recId = in.i32();
        int id = in.i32();
        State.Message m = toOpen(s.state, s.user.uid, id);
        ImServer.log("0x882 sub " + sub + " " + s.user.uid + " opens " + id + ": " + (m != null));
        if (sub == 0) {
            s.reply(f, new Wire.Out().u8(0).u8(m == null ? 1 : 0).i32(sendId).i32(recId).i32(id).i32(State.now())
                    .i32(m == null ? 0 : m.clientTime).u16(chatState(s.state).burnSeconds.getOrDefault(id, 0)));
        } else if (sub == 1) {
            burn(s.server, s.user.uid, id);
        }
    }

    /** The burn-after-reading message id sent to uid, while he has not opened it; else null. */
    static State.Message toOpen(State state, int uid, int id) {
        ChatState cs = chatState(state);
        for (State.Message m : state.messages()) {
            if (m.id == id && m.chatType == 0 && m.to == uid && cs.burnSeconds.containsKey(id) && !cs.burnt.contains(id)) {
                return m;
            }
        }
        return null;
    }

    /**
     * uid has opened the burn-after-reading message id (his client's sub 1, or on the server's
     * side as his client would): it is burnt, no history brings it again, and its sender, if
     * logged in, gets sub 2 (the three ids, i32 server time, i32 client time, u16 seconds), so
     * both sides count its seconds down. False when it was not one of his still to be opened.
     */
    public static boolean burn(ImServer server, int uid, int id) throws IOException {
        State.Message m = toOpen(server.state(), uid, id);
        if (m == null) {
            return false;
        }
        ChatState cs = chatState(server.state());
        cs.burnt.add(id);
        Session sender = server.sessionOf(m.from);
        if (sender != null) {
            sender.push(0x882, new Wire.Out().u8(2).i32(m.from).i32(m.to).i32(id).i32(State.now()).i32(m.clientTime)
                    .u16(cs.burnSeconds.get(id)));
        }
        return true;
    }

    /** from sends to a text that burns seconds after it is opened, as his client would (0x420 sub 0 with its flag). */
    public static State.Message sendBurning(ImServer server, int from, int to, String text, int seconds) throws IOException {
        State.Message m = server.state().addMessage(0, from, to, State.now(), Chat.packText(text), 0);
        chatState(server.state()).burnSeconds.put(m.id, seconds);
        Chat.deliver(server, to, m);
        return m;
    }
}
