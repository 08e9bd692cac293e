package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Office-assistant cards of OfficeA: a request of an enterprise web app waits for its approver,
 * who gets it as a card from the office assistant (0x421 sub 31, sender 6) with approve and reject
 * buttons; a button answers with WebUrlProtocol 0x573 sub 19 and the card is read again with
 * OfficeAssistantChatProtocol 0x72a sub 5.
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

    /** The card: title with the requester's name, the detail, approve and reject buttons. */
    static String card(Request r) {
        String button = "{\"title\":\"%s\",\"id\":\"%s\",\"type\":2,\"data\":{\"request\":" + r.id + ",\"action\":\"%s\"}}";
        return "{\"version\":3,\"id\":" + r.id + ",\"creator\":\"" + r.from + "\",\"title\":\"" + ImServer.jsonEscape(r.title)
                + "\",\"newTitle\":{\"title\":\"{{" + r.from + "}}: " + ImServer.jsonEscape(r.title) + "\"},"
                + "\"widgets\":{\"content\":[{\"type\":1,\"data\":\"" + ImServer.jsonEscape(r.detail) + "\"}],"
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
        OfficeA.OfficeAState st = OfficeA.state(s);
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
    }

    /** The requests waiting for the user in an app of the enterprise: the count the app shows. */
    static int waiting(OfficeA.OfficeAState st, int uid, int eid, int app) {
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
        OfficeA.OfficeAState st = OfficeA.state(s);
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

    /** 0x72a sub 5 (cards read again): u8 flag, u16 n, i32 ids -> u8 5, u8 flag, u16 n, (i32 id, u8 state, gbk buttons). */
    static void cards(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int flag = in.u8();
        int n = in.u16();
        OfficeA.OfficeAState st = OfficeA.state(s);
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
