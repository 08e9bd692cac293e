package imserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The server's answers for the app centre, web apps, office assistant, QR codes, work calendar,
 * memos and reminders. Its own state (OfficeAppsState) is seeded from
 * stubs/server/seed-office-apps.txt.
 */
public final class OfficeApps {
    static final Path SEED = ImServer.DEFAULT_SEED.resolveSibling("seed-office-apps.txt");
    /** The enterprise id the client uses for "no enterprise" (PostLoginInitProtocol). */
    static final int NO_ENTERPRISE = 2;

    private OfficeApps() {
    }

    /** One image of an enterprise's board. */
    static final class Board {
        final int enterprise;
        final String title, image, path;

        Board(String[] f) {
            enterprise = Integer.parseInt(f[1]);
            title = f[2];
            image = f[3];
            path = f[4];
        }
    }

    /** A reminder target: the client's server type byte and the id. */
    public static final class Target {
        public final int type, id;

        Target(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * A timed reminder (protocol/remind): its time (seconds), repeat mode (0, 1 never, 2 daily, 3
     * weekly, 4 every two weeks, 5 monthly, 6 yearly, 10 on the listed weekdays, 11 last day of
     * the month), text, done mark and the members it reminds.
     */
    public static final class Reminder {
        public final int id, owner;
        public int hour, mode, time, start, end, flags, retry;
        public String label, note, days = "";
        public boolean done;
        /** the time it was last reported due (0x559), so each time is reported once */
        int reported;
        public List<Target> targets = new ArrayList<>();

        Reminder(int id, int owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** A memo (protocol/memorandum): its index fields and its packed body. */
    public static final class Memo {
        public final int id, owner, created;
        public int updated, prio, remindTime, topping, pictures;
        public boolean remindMe, push;
        public String snapshot = "", urls = "", title = "", labels = "";
        public byte[] data = new byte[0];

        Memo(int id, int owner, int created) {
            this.id = id;
            this.owner = owner;
            this.created = created;
            this.updated = created;
        }
    }

    /** A memo label of a user. */
    public static final class Label {
        public final int id, owner;
        public String name;

        Label(int id, int owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    /** This area's state, made on first use from the seed file. */
    public static final class OfficeAppsState {
        final List<Board> boards = new ArrayList<>();
        public final Map<Integer, Reminder> reminders = new LinkedHashMap<>();
        public final Map<Integer, Memo> memos = new LinkedHashMap<>();
        public final Map<Integer, Label> labels = new LinkedHashMap<>();
        public final Map<Integer, WorkTasks.Task> tasks = new LinkedHashMap<>();
        /** each user's work calendar settings (JSON as the client writes it) */
        public final Map<Integer, String> calendarSettings = new LinkedHashMap<>();
        /** the attachments uploaded for tasks, by id */
        public final Map<Integer, WorkTasks.Affix> affixes = new LinkedHashMap<>();
        /** single sign-on tokens of the web apps: token -> {uid, enterprise, app id} */
        public final Map<String, int[]> tokens = new LinkedHashMap<>();
        /** requests waiting for their approvers (office-assistant cards), by id */
        public final Map<Integer, Approvals.Request> requests = new LinkedHashMap<>();
        /** the cards of the other office apps in the users' office-assistant chats, by seq */
        public final Map<Integer, Approvals.Notice> notices = new LinkedHashMap<>();
        /** QR login codes shown on computers, by token */
        public final Map<String, QrLogins.Code> qrCodes = new LinkedHashMap<>();
        /** each user's message hint flag per department group (0x530) */
        final Map<String, Integer> groupHints = new LinkedHashMap<>();
        int nextId = 1;
        /** pushes the reminders that fall due, once the first session asks for it */
        ScheduledExecutorService ticker;

        OfficeAppsState() {
            try {
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    switch (f[0]) {
                        case "board":
                            boards.add(new Board(f));
                            break;
                        case "request":
                            requests.put(Integer.parseInt(f[1]), new Approvals.Request(f));
                            break;
                        default:
                            throw new IllegalStateException("unknown seed record: " + line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

    }

    static OfficeAppsState state(Session s) {
        return of(s.state);
    }

    /** This area's state within the server's state (synchronize on it to read). */
    public static OfficeAppsState of(State state) {
        return state.area(OfficeAppsState.class, OfficeAppsState::new);
    }

    /** The enterprise id the client knows the user's apps under. */
    static int enterpriseOf(State.User u) {
        return u.enterprise == 0 ? NO_ENTERPRISE : u.enterprise;
    }

    /**
     * After login: the app list of the user's enterprise (0x790; the client asks for it only while
     * it holds none), the user's reminders (0x554 each, then 0x55a: all sent), the office-assistant
     * cards.
     */
    static void afterLogin(Session s) throws IOException {
        s.push(0x790, Queries.appList(s, enterpriseOf(s.user)));
        OfficeAppsState st = state(s);
        List<Reminder> mine = new ArrayList<>();
        synchronized (st) {
            for (Reminder r : st.reminders.values()) {
                if (r.owner == s.user.uid) {
                    mine.add(r);
                }
            }
            if (st.ticker == null) {
                ImServer server = s.server;
                st.ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "imserver-reminders");
                    t.setDaemon(true);
                    return t;
                });
                st.ticker.scheduleWithFixedDelay(() -> remindersDue(server, st), 1, 1, TimeUnit.SECONDS);
            }
        }
        for (Reminder r : mine) {
            s.push(0x554, reminderRecord(r));
        }
        s.push(0x55a, new Wire.Out());
        Approvals.afterLogin(s);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x773: // AppBoardImagesProtocol: the board of the user's enterprise
                board(s, f);
                return true;
            case 0x553:
                reminderAdd(s, f, in);
                return true;
            case 0x555: { // RemindDeleteProtocol: i32 id -> u8 result, i32 id
                int id = in.i32();
                OfficeAppsState st = state(s);
                boolean removed;
                synchronized (st) {
                    Reminder r = st.reminders.get(id);
                    removed = r != null && r.owner == s.user.uid && st.reminders.remove(id) != null;
                }
                s.reply(f, new Wire.Out().u8(removed ? 0 : 1).i32(id));
                return true;
            }
            case 0x556:
                reminderModify(s, f, in);
                return true;
            case 0x633:
            case 0x634:
            case 0x635:
            case 0x636:
            case 0x637:
            case 0x639:
            case 0x641:
            case 0x642:
            case 0x643:
            case 0x644:
                Memos.answer(s, f, in);
                return true;
            case 0x803:
                WorkTasks.answer(s, f, in);
                return true;
            case 0x573:
                return webUrl(s, f, in);
            case 0x72a: // OfficeAssistantChatProtocol sub 2: the chat's history; sub 5: cards read again
                switch (in.u8()) {
                    case 2:
                        Approvals.history(s, f, in);
                        return true;
                    case 5:
                        Approvals.cards(s, f, in);
                        return true;
                    default:
                        return false;
                }
            case 0x215:
            case 0x208:
            case 0x887:
            case 0x888:
                return QrLogins.answer(s, f, in);
            case 0x890:
                return QrLogins.common(s, f, in);
            case 0x451:
                return QrLogins.cardOwner(s, f, in);
            case 0x530: { // SetCalendarFlagProtocol: a department group's message hint flag -> the same two ints
                int gid = in.i32();
                int flag = in.i32();
                State.Dept d = s.state.dept(gid);
                if (d == null || d.enterprise != s.user.enterprise) {
                    return true;
                }
                OfficeAppsState st = state(s);
                synchronized (st) {
                    st.groupHints.put(s.user.uid + ":" + gid, flag);
                }
                s.reply(f, new Wire.Out().i32(gid).i32(flag));
                return true;
            }
            default:
                return false;
        }
    }

    /** The web page path of an enterprise's web app (seed-apps.txt); null when it is not one of its web apps. */
    static String webAppPath(Session s, int eid, int appId) {
        Queries.Apps a = s.state.area(Queries.Apps.class, Queries.Apps::load);
        for (int i = 0; i < a.apps.size(); i++) {
            int[] app = a.apps.get(i);
            if (app[0] == eid && app[1] == appId && !a.paths.get(i).isEmpty()) {
                return a.paths.get(i);
            }
        }
        return null;
    }

    /** A new single sign-on token for the user in the enterprise's web app. */
    static String token(Session s, int eid, int appId) {
        OfficeAppsState st = state(s);
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        synchronized (st) {
            st.tokens.put(token, new int[]{s.user.uid, eid, appId});
        }
        return token;
    }

    /**
     * WebUrlProtocol 0x573 sub 7 (the address of a web app): i32 enterprise (2 for the apps of no
     * enterprise), i32 app id, i32 request number, gbk. Reply: u8 7, u8 result (0, 1 not a web app
     * of the enterprise), i32 enterprise, i32 app id, u8 n, utf8 addresses, i32 request number,
     * utf8. The address signs the user in with a token (/oa/page/PATH?uid=..&eid=..&token=..).
     * Sub 19 is a card's button (Approvals); sub 12 is answered by Queries.
     */
    private static boolean webUrl(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 19) {
            Approvals.decide(s, f, in);
            return true;
        }
        if (sub != 7) {
            return false;
        }
        int eid = in.i32();
        int appId = in.i32();
        int seq = in.i32();
        if (appId == Cards.APP) { // the contact SDK's card server and its token
            Cards.token(s, f, eid, seq);
            return true;
        }
        int own = enterpriseOf(s.user);
        String path = webAppPath(s, eid == NO_ENTERPRISE && appId == 1 ? own : eid, appId);
        if ((eid != own && eid != NO_ENTERPRISE) || path == null) {
            s.reply(f, new Wire.Out().u8(7).u8(1).i32(eid).i32(appId).u8(0).i32(seq).utf8(""));
            return true;
        }
        String url = s.server.httpBase() + "/oa/page/" + path + "?uid=" + s.user.uid + "&eid=" + own + "&token="
                + token(s, own, appId);
        s.reply(f, new Wire.Out().u8(7).u8(0).i32(eid).i32(appId).u8(1).utf8(url).i32(seq).utf8(""));
        return true;
    }

    /**
     * The HTTP side of the web apps: /oa/page/PATH with a token this server gave out shows the
     * app's page for the user it was given to (with the request named by "request"); /oa/qrlogin/ serves the computers' QR logins;
     * /oa/icon/IMAGE a board's picture; any other request is refused.
     */
    static byte[] page(ImServer server, String path, Map<String, String> q) {
        if (path.startsWith("/oa/qrlogin/")) {
            return QrLogins.http(server, path, q);
        }
        OfficeAppsState st = of(server.state());
        if (path.startsWith("/oa/icon/")) {
            return boardImage(st, path.substring(9));
        }
        int[] who;
        synchronized (st) {
            who = q.get("token") == null ? null : st.tokens.get(q.get("token"));
        }
        if (!path.startsWith("/oa/page/") || who == null || !String.valueOf(who[0]).equals(q.get("uid"))) {
            return null;
        }
        State.User u = server.state().user(who[0]);
        Approvals.Request r;
        synchronized (st) {
            r = q.get("request") == null ? null : st.requests.get(Integer.parseInt(q.get("request")));
        }
        // a request of the page's app addressed to the user (from an office-assistant card) is shown
        String shown = r == null || r.approver != who[0] || r.app != who[2] ? ""
                : "<h2>" + r.title + "</h2><p>" + r.detail + "</p><p>" + new String[]{"Waiting", "Approved", "Rejected"}[r.state] + "</p>";
        String html = "<html><head><title>" + path.substring(9) + "</title></head><body><h1>" + path.substring(9)
                + "</h1><p>" + u.name + "</p>" + shown + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** The picture of the board entry with this image name: a 120x40 PNG of its own colour; null when no board has the name. */
    private static byte[] boardImage(OfficeAppsState st, String image) {
        int index = -1;
        synchronized (st) {
            for (int i = 0; i < st.boards.size() && index < 0; i++) {
                if (st.boards.get(i).image.equals(image)) {
                    index = i;
                }
            }
        }
        if (index < 0) {
            return null;
        }
        BufferedImage picture = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(index * 0.3f, 0.6f, 0.9f);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The unread count an app shows: the office-assistant cards of the app the user has not acted on. */
    static int unread(Session s, int eid, int appId) {
        return Approvals.waiting(state(s), s.user.uid, eid, appId);
    }

    private static List<Target> readTargets(Wire.In in) {
        int n = in.u16();
        List<Target> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new Target(in.u8(), in.i32()));
        }
        return list;
    }

    private static void writeTargets(Wire.Out body, Reminder r) {
        body.u16(r.targets.size());
        for (Target t : r.targets) {
            body.u8(t.type).i32(t.id);
        }
    }

    /**
     * 0x553 RemindAddProtocol: i32 client's temporary id, i32 hour, u8 mode, i32 time, utf8 text,
     * utf8 note, u16 n targets (u8 type, i32 id), u8, u8 push, i32 flags, i32 retry, utf8 weekdays.
     * Reply: i32 temporary id, u8 result (0, or 1: the time has passed), then the stored record.
     */
    private static void reminderAdd(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int tmpId = in.i32();
        int hour = in.i32();
        int mode = in.u8();
        int time = in.i32();
        String label = in.utf8();
        String note = in.utf8();
        List<Target> targets = readTargets(in);
        int start = in.u8();
        int end = in.u8();
        int flags = in.i32();
        int retry = in.i32();
        String days = in.utf8();
        if (time != 0 && time < State.now() - 60) {
            s.reply(f, new Wire.Out().i32(tmpId).u8(1));
            return;
        }
        OfficeAppsState st = state(s);
        Reminder r;
        synchronized (st) {
            r = new Reminder(st.nextId++, s.user.uid);
            r.hour = hour;
            r.mode = mode;
            r.time = time;
            r.label = label;
            r.note = note;
            r.targets = targets;
            r.start = start;
            r.end = end;
            r.flags = flags;
            r.retry = retry;
            r.days = days;
            st.reminders.put(r.id, r);
        }
        Wire.Out body = new Wire.Out().i32(tmpId).u8(0).i32(r.id).i32(r.hour).u8(r.mode).i32(r.time).utf8(r.label)
                .utf8(r.note);
        writeTargets(body, r);
        body.u8(r.start).u8(r.end).i32(r.flags).i32(r.retry);
        if (r.mode == 10) {
            body.utf8(r.days);
        }
        s.reply(f, body);
    }

    /**
     * 0x556 RemindModifyProtocol: i32 id, u8 mode, i32 time, utf8 text, utf8 note, u8 done, u16 n
     * targets, u8, u8 push, i32 retry, i32 flags, utf8 weekdays. Reply: u8 result, i32 id, then on
     * 0 the stored record in the same order (weekdays only for mode 10).
     */
    private static void reminderModify(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int id = in.i32();
        OfficeAppsState st = state(s);
        Reminder r;
        synchronized (st) {
            r = st.reminders.get(id);
            if (r == null || r.owner != s.user.uid) {
                r = null;
            } else {
                r.mode = in.u8();
                int time = in.i32();
                if (time != r.time) {
                    r.reported = 0;
                }
                r.time = time;
                r.label = in.utf8();
                r.note = in.utf8();
                r.done = in.u8() == 1;
                r.targets = readTargets(in);
                r.start = in.u8();
                r.end = in.u8();
                r.retry = in.i32();
                r.flags = in.i32();
                r.days = in.utf8();
            }
        }
        if (r == null) {
            s.reply(f, new Wire.Out().u8(1).i32(id));
            return;
        }
        Wire.Out body = new Wire.Out().u8(0).i32(r.id).u8(r.mode).i32(r.time).utf8(r.label).utf8(r.note)
                .u8(r.done ? 1 : 0);
        writeTargets(body, r);
        body.u8(r.start).u8(r.end).i32(r.retry).i32(r.flags);
        if (r.mode == 10) {
            body.utf8(r.days);
        }
        s.reply(f, body);
    }

    /**
     * 0x554 RemindFetchProtocol record: i32 id, i32 hour, u8 mode, i32 time, utf8 text, utf8 note,
     * u8 done, u16 n targets, u8, u8 push, i32 retry, utf8, i32 flags, weekdays for mode 10.
     */
    private static Wire.Out reminderRecord(Reminder r) {
        Wire.Out body = new Wire.Out().i32(r.id).i32(r.hour).u8(r.mode).i32(r.time).utf8(r.label).utf8(r.note)
                .u8(r.done ? 1 : 0);
        writeTargets(body, r);
        body.u8(r.start).u8(r.end).i32(r.retry).utf8("").i32(r.flags);
        if (r.mode == 10) {
            body.utf8(r.days);
        }
        return body;
    }

    /**
     * Each second: a reminder not done whose time has come is reported to its owner (0x559: i32
     * id, i32 time) if logged in, and to the users it names by the office assistant; a repeating
     * one then moves on to its next time, another is done.
     */
    private static void remindersDue(ImServer server, OfficeAppsState st) {
        int now = State.now();
        List<Reminder> due = new ArrayList<>();
        synchronized (st) {
            for (Reminder r : st.reminders.values()) {
                if (!r.done && r.time != 0 && r.time <= now && r.reported != r.time) {
                    due.add(r);
                }
            }
        }
        for (Reminder r : due) {
            Session owner = server.sessionOf(r.owner);
            if (owner == null) {
                continue;
            }
            int time;
            boolean last;
            synchronized (st) {
                time = r.time;
                r.reported = time;
                int next = nextTime(r.mode, r.time, r.days);
                if (next > 0) {
                    r.time = next;
                } else {
                    r.done = true;
                }
                last = r.done;
            }
            try {
                owner.push(0x559, new Wire.Out().i32(r.id).i32(time));
            } catch (IOException e) {
                ImServer.log("0x559 not sent: " + e.getMessage());
            }
            // a reminder gone out for the last time: the office assistant tells the owner (the app
            // then counts it finished; a tap opens it)
            if (last) {
                Approvals.notice(server, r.owner, 12, owner.user.enterprise,
                        Approvals.noticeCard(r.id, r.owner, "Reminder sent", r.label, ""));
            }
            // the people it names hear it from the office assistant (kept for one not logged in)
            for (Target t : r.targets) {
                State.User u = server.state().user(t.id);
                if (u != null && u.uid != r.owner) {
                    Approvals.notice(server, u.uid, 12, u.enterprise,
                            Approvals.noticeCard(r.id, r.owner, "{{" + r.owner + "}} reminds you", r.label, ""));
                }
            }
        }
    }

    /** The next time of a repeating reminder after time; 0 for one that does not repeat. */
    static int nextTime(int mode, int time, String days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        switch (mode) {
            case 2:
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case 3:
                c.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case 4:
                c.add(Calendar.DAY_OF_MONTH, 14);
                break;
            case 5:
                c.add(Calendar.MONTH, 1);
                break;
            case 6:
                c.add(Calendar.YEAR, 1);
                break;
            case 11:
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, 1);
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case 10: { // the next listed weekday (1 Monday .. 7 Sunday)
                for (int i = 1; i <= 7; i++) {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    if (days.contains(String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1))) {
                        break;
                    }
                }
                break;
            }
            default:
                return 0;
        }
        return (int) (c.getTimeInMillis() / 1000L);
    }

    /** 0x773: u8 0, u8 count, per image: utf8 title, utf8 detail url, utf8 image url, utf8. */
    private static void board(Session s, Wire.Frame f) throws IOException {
        int eid = enterpriseOf(s.user);
        List<Board> list = new ArrayList<>();
        for (Board b : state(s).boards) {
            if (b.enterprise == eid) {
                list.add(b);
            }
        }
        Wire.Out body = new Wire.Out().u8(0).u8(list.size());
        for (Board b : list) {
            body.utf8(b.title).utf8(s.server.httpBase() + "/oa/page/" + b.path)
                    .utf8(s.server.httpBase() + "/oa/icon/" + b.image).utf8("");
        }
        s.reply(f, body);
    }
}
