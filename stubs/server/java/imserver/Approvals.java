package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Office-assistant cards of OfficeApps: a request of an enterprise web app waits for its approver,
 * who gets it as a card from the office assistant (0x421 sub 31, sender 6) with approve and reject
 * buttons; a button answers with WebUrlProtocol 0x573 sub 19 and the card is read again with
 * OfficeAssistantChatProtocol 0x72a sub 5. Other office apps put their cards (notices) into the
 * same chat.
 */
public final class Approvals {
    /** The office assistant's account (ChatView shows uid 6 as the office assistant). */
    static final int OFFICE_ASSISTANT = 6;
    /** A request's state: waiting, approved, rejected. */
    public static final int WAITING = 0, APPROVED = 1, REJECTED = 2;

    private Approvals() {
    }

    /** One request waiting for (or decided by) its approver. */
    public static final class Request {
        public final int id, enterprise, app, from, approver;
        public final String title, detail;
        public int state = WAITING;
        final int created = State.now();

        Request(String[] f) {
            id = Integer.parseInt(f[1]);
            enterprise = Integer.parseInt(f[2]);
            app = Integer.parseInt(f[3]);
            from = Integer.parseInt(f[4]);
            approver = Integer.parseInt(f[5]);
            title = f[6];
            detail = f[7];
        }
    }

    /**
     * The card: title with the requester's name, the detail, approve and reject buttons; a tap on it
     * opens the request's web app at the request (the address gets "&request=ID").
     */
    static String card(Request r) {
        String button = "{\"title\":\"%s\",\"id\":\"%s\",\"type\":2,\"data\":{\"request\":" + r.id + ",\"action\":\"%s\"}}";
        return "{\"version\":3,\"id\":" + r.id + ",\"creator\":\"" + r.from + "\",\"title\":\"" + ImServer.jsonEscape(r.title)
                + "\",\"newTitle\":{\"title\":\"{{" + r.from + "}}: " + ImServer.jsonEscape(r.title) + "\"},"
                + "\"widgets\":{\"content\":[{\"type\":1,\"data\":\"" + ImServer.jsonEscape(r.detail) + "\"}],"
                + "\"contentEvent\":{\"type\":0,\"data\":\"&request=" + r.id + "\"},"
                + "\"buttons\":[" + String.format(button, "Approve", "approve", "approve") + ","
                + String.format(button, "Reject", "reject", "reject") + "]}}";
    }

    /** The buttons' states once decided: the one used is disabled (2), the other removed (1). */
    static String buttons(Request r) {
        switch (r.state) {
            case APPROVED:
                return "{\"approve\":2,\"reject\":1}";
            case REJECTED:
                return "{\"approve\":1,\"reject\":2}";
            default:
                return "";
        }
    }

    /** After login: the cards of the requests addressed to the user. */
    static void afterLogin(Session s) throws IOException {
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        List<Request> mine = new ArrayList<>();
        synchronized (st) {
            for (Request r : st.requests.values()) {
                if (r.approver == s.user.uid) {
                    mine.add(r);
                }
            }
        }
        for (Request r : mine) {
            s.push(0x421, new Wire.Out().u8(31).i32(OFFICE_ASSISTANT).i32(r.app).gbk(card(r)).i32(r.created).i32(r.id)
                    .u8(1).u16(0).u8(r.state).gbk("").u8(0).gbk("").gbk(buttons(r)).u8(0).i32(r.enterprise));
        }
        for (Notice n : notices(st, s.user.uid)) {
            s.push(0x421, n.push(1));
        }
    }

    /** A card of another office app in a user's office-assistant chat, under its seq there. */
    public static final class Notice {
        public final int seq, uid, app, enterprise;
        public final String card;
        final int time = State.now();

        Notice(int seq, int uid, int app, int enterprise, String card) {
            this.seq = seq;
            this.uid = uid;
            this.app = app;
            this.enterprise = enterprise;
            this.card = card;
        }

        Wire.Out push(int flag) {
            return new Wire.Out().u8(31).i32(OFFICE_ASSISTANT).i32(app).gbk(card).i32(time).i32(seq)
                    .u8(flag).u16(0).u8(WAITING).gbk("").u8(0).gbk("").gbk("").u8(0).i32(enterprise);
        }
    }

    /**
     * A card of another office app for a user, kept in the user's office-assistant chat after the
     * requests' cards and pushed if the user is logged in (flag 0: to be notified): a reminder
     * that went out for the last time, or one naming the user that went out (app 12, id the
     * reminder's), or a task the user takes part in (app 20, id the task's, "uid" its creator,
     * extra.firstValid its start: the day the task screen shows).
     */
    static void notice(ImServer server, int uid, int app, int enterprise, String card) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(server.state());
        Notice n;
        synchronized (st) {
            int seq = 1;
            for (int id : st.requests.keySet()) {
                seq = Math.max(seq, id + 1);
            }
            for (int id : st.notices.keySet()) {
                seq = Math.max(seq, id + 1);
            }
            n = new Notice(seq, uid, app, enterprise, card);
            st.notices.put(seq, n);
        }
        Session to = server.sessionOf(uid);
        if (to == null) {
            return;
        }
        try {
            to.push(0x421, n.push(0));
        } catch (IOException e) {
            ImServer.log("office-assistant card not sent: " + e.getMessage());
        }
    }

    /**
     * A task deleted whole: its cards (app 20, id the task's) leave the office-assistant chats, and
     * each member logged in is told (DeleteWebAppNotifyProtocol 0x789): i32 app, i32 app, i32, u8 n,
     * n x i32 seq, gbk {"flag":"Delete Calendar","id":[task]}, i32 enterprise.
     */
    static void withdrawTask(ImServer server, int task) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(server.state());
        List<Notice> gone = new ArrayList<>();
        synchronized (st) {
            st.notices.values().removeIf(n -> n.app == 20 && n.card.startsWith("{\"version\":3,\"id\":" + task + ",") && gone.add(n));
        }
        for (Notice n : gone) {
            Session to = server.sessionOf(n.uid);
            if (to == null) {
                continue;
            }
            try {
                to.push(0x789, new Wire.Out().i32(20).i32(20).i32(0).u8(1).i32(n.seq)
                        .gbk("{\"flag\":\"Delete Calendar\",\"id\":[" + task + "]}").i32(n.enterprise));
            } catch (IOException e) {
                ImServer.log("office-assistant card not withdrawn: " + e.getMessage());
            }
        }
    }

    /** A notice's card: title (with {{uid}} for a name), its line of text, the fields the app reads. */
    static String noticeCard(int id, int creator, String title, String text, String fields) {
        return "{\"version\":3,\"id\":" + id + ",\"creator\":\"" + creator + "\",\"uid\":" + creator + fields
                + ",\"title\":\"" + ImServer.jsonEscape(title) + "\",\"newTitle\":{\"title\":\"" + ImServer.jsonEscape(title)
                + "\"},\"widgets\":{\"content\":[{\"type\":1,\"data\":\"" + ImServer.jsonEscape(text) + "\"}]}}";
    }

    /** The requests waiting for the user in an app of the enterprise: the count the app shows. */
    static int waiting(OfficeApps.OfficeAppsState st, int uid, int eid, int app) {
        int n = 0;
        synchronized (st) {
            for (Request r : st.requests.values()) {
                if (r.approver == uid && r.enterprise == eid && r.app == app && r.state == WAITING) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * 0x573 sub 19 (a card's button): i32 app, gbk {"request","action"}, i32 -> u8 19, u8 result, i32
     * app, i32 card id, utf8 {"result","desc"}.
     */
    static void decide(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int app = in.i32();
        String data = in.gbk();
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"request\"\\s*:\\s*(\\d+)").matcher(data);
        boolean approve = data.contains("\"approve\"");
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        String refused = null;
        int requestId = id.find() ? Integer.parseInt(id.group(1)) : 0;
        synchronized (st) {
            Request r = st.requests.get(requestId);
            if (r == null || r.approver != s.user.uid) {
                refused = "No such request";
            } else if (r.state != WAITING) {
                refused = "The request was already decided";
            } else {
                r.state = approve ? APPROVED : REJECTED;
            }
        }
        String desc = refused != null ? refused : approve ? "Approved" : "Rejected";
        s.reply(f, new Wire.Out().u8(19).u8(refused == null ? 0 : 1).i32(app).i32(refused == null ? requestId : 0)
                .utf8("{\"result\":" + (refused == null ? 0 : 1) + ",\"desc\":\"" + desc + "\"}"));
    }

    /**
     * 0x72a sub 2 (the office assistant's chat history): i32 enterprise, u8 flag, i32 uid, i32
     * start seq (the card's request id or notice seq; MAX_VALUE for the newest), u16 count, u8
     * direction, i32 n, n x i32 seqs the client holds, u8 state -> one frame a card older than
     * start that the client lacks, newest first: u8 2, i32 enterprise, i32 uid, i32 seq, u8 flag, i32 total, i32 index,
     * u8, u8 1, i32 app, gbk card, i32 time, u8 state, gbk buttons' states; a page with no card says total 0.
     */
    static void history(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int eid = in.i32();
        int flag = in.u8();
        int uid = in.i32();
        int start = in.i32();
        int count = in.u16();
        in.u8();
        java.util.Set<Integer> held = new java.util.HashSet<>();
        for (int n = in.i32(); n > 0; n--) {
            held.add(in.i32());
        }
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        // the chat's cards by seq: the requests' and the other apps' (notices)
        java.util.TreeMap<Integer, Wire.Out> all = new java.util.TreeMap<>();
        java.util.Map<Integer, Integer> enterprises = new java.util.HashMap<>();
        synchronized (st) {
            for (Request r : st.requests.values()) {
                if (r.approver == s.user.uid) {
                    all.put(r.id, new Wire.Out().i32(r.app).gbk(card(r)).i32(r.created).u8(r.state).gbk(buttons(r)));
                    enterprises.put(r.id, r.enterprise);
                }
            }
        }
        for (Notice n : notices(st, s.user.uid)) {
            all.put(n.seq, new Wire.Out().i32(n.app).gbk(n.card).i32(n.time).u8(WAITING).gbk(""));
            enterprises.put(n.seq, n.enterprise);
        }
        List<Integer> page = new ArrayList<>();
        for (int seq : all.headMap(start, false).descendingKeySet()) {
            if (page.size() < count && !held.contains(seq)) {
                page.add(seq);
            }
        }
        if (page.isEmpty()) {
            s.reply(f, new Wire.Out().u8(2).i32(eid).i32(uid).i32(0).u8(flag).i32(0).i32(0).u8(0).u8(0));
        }
        for (int i = 0; i < page.size(); i++) {
            int seq = page.get(i);
            s.reply(f, new Wire.Out().u8(2).i32(enterprises.get(seq)).i32(uid).i32(seq).u8(flag).i32(page.size()).i32(i).u8(0)
                    .u8(1).bytes(all.get(seq).toByteArray()));
        }
    }

    /** The notices of the user, by seq. */
    private static List<Notice> notices(OfficeApps.OfficeAppsState st, int uid) {
        List<Notice> mine = new ArrayList<>();
        synchronized (st) {
            for (Notice n : st.notices.values()) {
                if (n.uid == uid) {
                    mine.add(n);
                }
            }
        }
        return mine;
    }

    /** 0x72a sub 5 (cards read again): u8 flag, u16 n, i32 ids -> u8 5, u8 flag, u16 n, (i32 id, u8 state, gbk buttons). */
    static void cards(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int flag = in.u8();
        int n = in.u16();
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        List<Request> found = new ArrayList<>();
        synchronized (st) {
            for (int i = 0; i < n; i++) {
                Request r = st.requests.get(in.i32());
                if (r != null && r.approver == s.user.uid) {
                    found.add(r);
                }
            }
        }
        Wire.Out body = new Wire.Out().u8(5).u8(flag).u16(found.size());
        for (Request r : found) {
            body.i32(r.id).u8(r.state).gbk(buttons(r));
        }
        s.reply(f, body);
    }
}
