package imserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's answers for the main screen's recent conversations and the message notification
 * settings: the status of recent conversations (0x626 RecentChatProtocol), pinning
 * (0x61b TopRecentTalkerProtocol, pushed at login as 0x213 TopRecentlyTalkerProtocol), the
 * sessions a user removed or used (0x614 ChatSessionProtocol) and the sound and vibration flags
 * (0x682 NotifySettingsProtocol), and how each user receives each group's messages (0x473 sub 5
 * GroupModInfoProtocol for normal groups, sent at login as 0x736 sub 2; 0x724 GroupModFlagProtocol
 * for department groups): 0 receive and alert, 1 special attention, 2 do not receive, 4 receive
 * without alert. Conversation keys read "type:id" with the client's object types (0 user, 1 normal
 * group, 2 discussion group, 3 department group, 4 app).
 */
public final class Recent {
    /** What the server keeps per user for the recent list. */
    public static final class RecentState {
        /** Pinned conversations, top first. */
        public final Map<Integer, List<String>> pins = new HashMap<>();
        /** Conversations the user removed from the list, with the time of removal. */
        public final Map<Integer, Map<String, Integer>> removed = new HashMap<>();
        /** Conversations without messages the user put on the list (0x614 action 0), with the time. */
        public final Map<Integer, Map<String, Integer>> used = new HashMap<>();
        /** The enterprises each user is a member of besides their own (seed-recent.txt). */
        public final Map<Integer, List<Integer>> memberships = new HashMap<>();
        /** The names of the system accounts (seed-recent.txt), by uid. */
        public final Map<Integer, String> systemNames = new HashMap<>();
        /** The users whose PC client is logged in. */
        public final java.util.Set<Integer> pcOnline = new java.util.HashSet<>();
        /** How the user receives a group's messages, by "type:id" of the group; absent is 0. */
        public final Map<Integer, Map<String, Integer>> receiveModes = new HashMap<>();

        public synchronized int receiveMode(int uid, String groupKey) {
            return receiveModes.getOrDefault(uid, new HashMap<>()).getOrDefault(groupKey, 0);
        }

        public synchronized List<String> pinsOf(int uid) {
            return pins.computeIfAbsent(uid, k -> new ArrayList<>());
        }
    }

    private Recent() {
    }

    public static RecentState of(State state) {
        return state.area(RecentState.class, () -> load(state));
    }

    /** Reads seed-recent.txt: further enterprises join the state, further memberships are kept. */
    private static RecentState load(State state) {
        RecentState rs = new RecentState();
        try {
            for (String line : Files.readAllLines(ImServer.DEFAULT_SEED.resolveSibling("seed-recent.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", -1);
                if (f[0].equals("enterprise")) {
                    state.addEnterprise(new State.Enterprise(f));
                } else if (f[0].equals("member")) {
                    rs.memberships.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>()).add(Integer.parseInt(f[2]));
                } else if (f[0].equals("system")) {
                    rs.systemNames.put(Integer.parseInt(f[1]), f[2]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rs;
    }

    /** The enterprises the user is a member of that still stand: their own first, then the others. */
    public static List<Integer> enterprisesOf(State state, State.User u) {
        RecentState rs = of(state);
        List<Integer> ids = new ArrayList<>(List.of(u.enterprise));
        synchronized (rs) {
            ids.addAll(rs.memberships.getOrDefault(u.uid, new ArrayList<>()));
        }
        List<Integer> list = new ArrayList<>();
        for (int eid : ids) {
            if (state.enterprise(eid) != null) {
                list.add(eid);
            }
        }
        return list;
    }

    /**
     * A request for to to review, made known as a message from the system account (7 staff
     * applications, 8 group-join applications, 9 friend requests): it puts that account's entry on
     * to's recent list.
     */
    public static void notice(ImServer server, int system, int to, String text) throws IOException {
        Chat.inject(server, 0, system, to, text);
    }

    /**
     * The card of a system account (0x47e sub 9, LoginQueryProtocol's layout: the name as hint, no
     * digit id, no phone, mail flags, place or members, no remarks); false for a uid that is none.
     */
    static boolean systemCard(Session s, Wire.Frame f, int uid) throws IOException {
        RecentState rs = of(s.state);
        String name;
        synchronized (rs) {
            name = rs.systemNames.get(uid);
        }
        if (name == null) {
            return false;
        }
        s.reply(f, new Wire.Out().u8(9).i32(uid).u8(0).u8(0).utf8(name).utf8("").utf8("").u8(0).u8(0).utf8("").u8(0)
                .utf8("").u8(0).utf8("").utf8("").utf8("").u8(0));
        return true;
    }

    /**
     * The user's PC client logs in or out: kept, and told to the user's phone (0x597: u8 platform
     * 1, i32 uid, u8 state 1 online / 0 offline).
     */
    public static void setPcOnline(ImServer server, int uid, boolean online) throws IOException {
        RecentState rs = of(server.state());
        synchronized (rs) {
            if (online) {
                rs.pcOnline.add(uid);
            } else {
                rs.pcOnline.remove(uid);
            }
        }
        Session phone = server.sessionOf(uid);
        if (phone != null) {
            phone.push(0x597, new Wire.Out().u8(1).i32(uid).u8(online ? 1 : 0));
        }
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x626:
                chatStatus(s, f);
                return true;
            case 0x61b:
                return pin(s, f);
            case 0x614:
                session(s, f);
                return true;
            case 0x473: { // GroupModInfoProtocol sub 5: i32 group, u8 mode -> u8 5, u8 result, i32 group, u8 mode
                Wire.In in = f.in();
                if (in.u8() != 5) {
                    return false;
                }
                int gid = in.i32();
                int mode = in.u8();
                State.Group g = s.state.group(gid);
                if (g == null || !g.members.contains(s.user.uid)) {
                    s.reply(f, new Wire.Out().u8(5).u8(1));
                    return true;
                }
                setReceiveMode(s, "1:" + gid, mode);
                s.reply(f, new Wire.Out().u8(5).u8(0).i32(gid).u8(mode));
                return true;
            }
            case 0x366: { // GroupFlagProtocol: i32 discussion group, u8 mode -> u8 result, i32 group, u8 mode
                Wire.In in = f.in();
                int gid = in.i32();
                int mode = in.u8();
                Groups.DisGroup g = Groups.of(s.state).disGroups.get(gid);
                if (g == null || !g.members.contains(s.user.uid)) {
                    s.reply(f, new Wire.Out().u8(1));
                    return true;
                }
                setReceiveMode(s, "2:" + gid, mode);
                s.reply(f, new Wire.Out().u8(0).i32(gid).u8(mode));
                return true;
            }
            case 0x724: { // GroupModFlagProtocol: i32 department, u8 mode -> u8 result, i32 department, u8 mode
                Wire.In in = f.in();
                int dept = in.i32();
                int mode = in.u8();
                State.Dept d = s.state.dept(dept);
                if (d == null || d.enterprise != s.user.enterprise) {
                    s.reply(f, new Wire.Out().u8(1));
                    return true;
                }
                setReceiveMode(s, "3:" + dept, mode);
                s.reply(f, new Wire.Out().u8(0).i32(dept).u8(mode));
                return true;
            }
            case 0x886: // QueryNoParamProtocol: log the user's PC client out; no reply besides 0x597
                setPcOnline(s.server, s.user.uid, false);
                return true;
            case 0x682: { // NotifySettingsProtocol sub 2: u8 sound, u8 vibrate, u8 end mark; no reply
                Wire.In in = f.in();
                if (in.u8() != 2) {
                    return false;
                }
                boolean voice = in.u8() == 1;
                boolean vibrate = in.u8() == 1;
                synchronized (s.state) {
                    s.user.msgVoice = voice;
                    s.user.msgVibrate = vibrate;
                }
                return true;
            }
            default:
                return false;
        }
    }

    private static void setReceiveMode(Session s, String groupKey, int mode) {
        RecentState rs = of(s.state);
        synchronized (rs) {
            rs.receiveModes.computeIfAbsent(s.user.uid, k -> new HashMap<>()).put(groupKey, mode);
        }
    }

    /** 0x736 sub 2 at login: u16 n x {i32 group, u8 mode, i32 enterprise}, for every group of the user. */
    static void groupModes(Session s, Wire.Frame f, List<State.Group> groups) throws IOException {
        RecentState rs = of(s.state);
        Wire.Out body = new Wire.Out().u8(2).u16(groups.size());
        for (State.Group g : groups) {
            body.i32(g.id).u8(rs.receiveMode(s.user.uid, "1:" + g.id)).i32(g.enterprise);
        }
        s.reply(f, body);
    }

    /** 0x213 after login: u8 n x {u8 type, i32 id}, the pinned conversations top first. */
    static void afterLogin(Session s) throws IOException {
        List<String> pins;
        RecentState rs = of(s.state);
        synchronized (rs) {
            pins = new ArrayList<>(rs.pinsOf(s.user.uid));
        }
        Wire.Out body = new Wire.Out().u8(pins.size());
        for (String key : pins) {
            int[] k = parse(key);
            body.u8(k[0]).i32(k[1]);
        }
        s.push(0x213, body);
        boolean pc;
        synchronized (rs) {
            pc = rs.pcOnline.contains(s.user.uid);
        }
        if (pc) {
            s.push(0x597, new Wire.Out().u8(1).i32(s.user.uid).u8(1));
        }
    }

    /**
     * The user's recent conversations for 0x47e sub 13, newest first: {type, id, time}. Those the
     * user removed come back only with a message newer than the removal; those the user put on the
     * list without messages are added with the time they were used.
     */
    static List<int[]> listOf(Session s) {
        int uid = s.user.uid;
        RecentState rs = of(s.state);
        List<int[]> list = new ArrayList<>();
        synchronized (rs) {
            Map<String, Integer> removed = rs.removed.getOrDefault(uid, new HashMap<>());
            Map<String, Integer> used = new HashMap<>(rs.used.getOrDefault(uid, new HashMap<>()));
            for (int[] r : s.state.recentOf(uid)) {
                String key = r[0] + ":" + r[1];
                Integer usedAt = used.remove(key);
                int time = usedAt == null ? r[2] : Math.max(r[2], usedAt);
                if (time > removed.getOrDefault(key, Integer.MIN_VALUE)) {
                    list.add(new int[]{r[0], r[1], time});
                }
            }
            for (Map.Entry<String, Integer> e : used.entrySet()) {
                if (e.getValue() > removed.getOrDefault(e.getKey(), Integer.MIN_VALUE)) {
                    int[] k = parse(e.getKey());
                    list.add(new int[]{k[0], k[1], e.getValue()});
                }
            }
        }
        list.sort((a, b) -> Integer.compare(b[2], a[2]));
        return list;
    }

    /**
     * 0x626: u8 protocol type (0 user, 1 department group, 2 discussion group, 3 normal group, 4
     * the special account 6, whose last message is its newest card), u16 n x i32 id -> u8 type,
     * u16 n x {i32 id, utf8 status (the last message's text), i32 its sender, [types 1-3: utf8 the
     * sender's name,] i32 its time}.
     */
    private static void chatStatus(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int type = in.u8();
        int n = in.u16();
        Wire.Out body = new Wire.Out().u8(type).u16(n);
        for (int i = 0; i < n; i++) {
            int id = in.i32();
            if (type == 4 && id == Approvals.OFFICE_ASSISTANT) {
                Approvals.Request card = lastCard(s.state, s.user.uid);
                State.User from = card == null ? null : s.state.user(card.from);
                body.i32(id).utf8(card == null ? "" : (from == null ? "" : from.name + ": ") + card.title)
                        .i32(id).i32(card == null ? 0 : card.created);
                continue;
            }
            State.Message last = lastMessage(s.state, s.user.uid, type, id);
            String text = last == null ? "" : textOf(last.raw);
            if (type == 0 && (id == 8 || id == 9)) { // the system accounts' entries: a JSON array, the text first
                text = Json.text(id == 8 ? Groups.applyStatus(s.state, s.user.uid, text) : List.of(text));
            }
            body.i32(id).utf8(text).i32(last == null ? 0 : last.from);
            if (type >= 1 && type <= 3) {
                State.User sender = last == null ? null : s.state.user(last.from);
                body.utf8(sender == null ? "" : sender.name);
            }
            body.i32(last == null ? 0 : last.serverTime);
        }
        s.reply(f, body);
    }

    /** The office assistant's newest card to uid (its request's title, from whom), or null. */
    private static Approvals.Request lastCard(State state, int uid) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(state);
        Approvals.Request last = null;
        synchronized (st) {
            for (Approvals.Request r : st.requests.values()) {
                if (r.approver == uid && (last == null || r.created >= last.created)) {
                    last = r;
                }
            }
        }
        return last;
    }

    /** The newest message of uid's conversation with the user (protocol type 0), department group (1) or normal group (3). */
    private static State.Message lastMessage(State state, int uid, int type, int id) {
        State.Message last = null;
        for (State.Message m : state.messages()) {
            boolean match = type == 0 ? m.chatType == 0 && (m.from == uid && m.to == id || m.from == id && m.to == uid)
                    : (type == 3 && m.chatType == 1 || type == 1 && m.chatType == 3) && m.to == id;
            if (match) {
                last = m;
            }
        }
        return last;
    }

    /** The text segments (u8 18, u8 'B' + u8 length or 'A' + u16 length, UTF-8) of a message body. */
    private static String textOf(byte[] raw) {
        StringBuilder text = new StringBuilder();
        int pos = 0;
        while (pos + 2 < raw.length) {
            int segment = raw[pos] & 0xff;
            int len;
            if (raw[pos + 1] == 'A') {
                len = ((raw[pos + 2] & 0xff) << 8) | (raw[pos + 3] & 0xff);
                pos += 4;
            } else {
                len = raw[pos + 2] & 0xff;
                pos += 3;
            }
            if (segment == 18) {
                text.append(new String(raw, pos, Math.min(len, raw.length - pos), StandardCharsets.UTF_8));
            }
            pos += len;
        }
        return text.toString();
    }

    /**
     * 0x61b: sub 0 pins (on top of the others), sub 1 unpins, u8 type, i32 id -> the same; sub 2
     * u8 n x {u8 type, i32 id} replaces the pins -> the same list.
     */
    private static boolean pin(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        RecentState rs = of(s.state);
        switch (sub) {
            case 0:
            case 1: {
                int type = in.u8();
                int id = in.i32();
                String key = type + ":" + id;
                synchronized (rs) {
                    List<String> pins = rs.pinsOf(s.user.uid);
                    pins.remove(key);
                    if (sub == 0) {
                        pins.add(0, key);
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u8(type).i32(id));
                return true;
            }
            case 2: {
                int n = in.u8();
                List<String> keys = new ArrayList<>();
                Wire.Out body = new Wire.Out().u8(2).u8(n);
                for (int i = 0; i < n; i++) {
                    int type = in.u8();
                    int id = in.i32();
                    keys.add(type + ":" + id);
                    body.u8(type).i32(id);
                }
                synchronized (rs) {
                    List<String> pins = rs.pinsOf(s.user.uid);
                    pins.clear();
                    pins.addAll(keys);
                }
                s.reply(f, body);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * 0x614: u8 action (0 the conversation was used at the time given, 1 it was removed from the
     * list), u8 type, i32 id, i32 time -> the same.
     */
    private static void session(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int action = in.u8();
        int type = in.u8();
        int id = in.i32();
        int time = in.i32();
        String key = type + ":" + id;
        RecentState rs = of(s.state);
        synchronized (rs) {
            if (action == 0) {
                rs.used.computeIfAbsent(s.user.uid, k -> new HashMap<>()).put(key, time);
            } else if (action == 1) {
                rs.removed.computeIfAbsent(s.user.uid, k -> new HashMap<>()).put(key, State.now());
            }
        }
        s.reply(f, new Wire.Out().u8(action).u8(type).i32(id).i32(time));
    }

    private static int[] parse(String key) {
        int colon = key.indexOf(':');
        return new int[]{Integer.parseInt(key.substring(0, colon)), Integer.parseInt(key.substring(colon + 1))};
    }
}
