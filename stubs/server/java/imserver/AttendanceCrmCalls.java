package imserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's answers for attendance, CRM and calls. Its own state
 * (AttendanceCrmCallsState) is seeded from stubs/server/seed-attendance-crm.txt.
 */
public final class AttendanceCrmCalls {
    static final Path SEED = ImServer.DEFAULT_SEED.resolveSibling("seed-attendance-crm.txt");

    /** AttendanceProtocol results the client knows. */
    static final int NOT_IN_ATTENDANCE_GROUP = 59943, NO_ATTENDANCE_GROUP = 59938, APPEAL_FAILED = 59948, APPEAL_DONE = 59958;

    private AttendanceCrmCalls() {
    }

    /**
     * An attendance rule (AttendanceProtocol sub 7): the rule JSON the client writes
     * (AttendanceRuleData.getRuleDataJsonStrWithoutUser), its creator, members, departments and managers.
     */
    public static final class Rule {
        public final int id, enterprise, creator;
        public String json;
        public final List<Integer> members = new ArrayList<>(), departments = new ArrayList<>(), managers = new ArrayList<>();

        Rule(int id, int enterprise, int creator, String json) {
            this.id = id;
            this.enterprise = enterprise;
            this.creator = creator;
            this.json = json;
        }

        Map<String, Object> fields() {
            return Json.object(json);
        }

        /** {start, end} of the first shift in seconds of the day ("dutyOffDutyTime": "start,end;..."). */
        int[] shift() {
            String[] t = Json.string(fields(), "dutyOffDutyTime").split(";")[0].split(",");
            return t.length < 2 ? new int[]{0, 0} : new int[]{Integer.parseInt(t[0].trim()), Integer.parseInt(t[1].trim())};
        }
    }

    /** A punch: user, enterprise, the day (start of day), time, type (1 to work, 2 off work), time status, place JSON. */
    public static final class Punch {
        public final int id, uid, enterprise, day, time, type, status;
        public final String location;

        public Punch(int id, int uid, int enterprise, int day, int time, int type, int status, String location) {
            this.id = id;
            this.uid = uid;
            this.enterprise = enterprise;
            this.day = day;
            this.time = time;
            this.type = type;
            this.status = status;
            this.location = location;
        }
    }

    /** An appeal against a punch: its user, enterprise, punch, type, reason, images JSON, time and status (1 pending, 2 revoked, 3 agreed, 4 refused). */
    public static final class Appeal {
        public final int id, uid, enterprise, punch, type, time;
        public final String reason, images;
        public int status = 1;

        public Appeal(int id, int uid, int enterprise, int punch, int type, String reason, String images, int time) {
            this.id = id;
            this.uid = uid;
            this.enterprise = enterprise;
            this.punch = punch;
            this.type = type;
            this.reason = reason;
            this.images = images;
            this.time = time;
        }
    }

    /**
     * A 1:1 voice call (RealTimeVoiceProtocol 0x850): its channel, caller, callee, type, whether each
     * side has entered the channel, and whether it has ended.
     */
    public static final class Call {
        public final int channel, caller, callee, type;
        public boolean callerIn, calleeIn, ended;
        final String key;

        Call(int channel, int caller, int callee, int type) {
            this.channel = channel;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
            this.key = Integer.toHexString(new java.util.Random().nextInt());
        }

        boolean has(int uid) {
            return uid == caller || uid == callee;
        }
    }

    /**
     * A multi-person conference (RtvChannelProtocol 0x851): its channel, creator, creation time and
     * each member's state in the order invited (0 invited, 1 in the channel, 3 left or removed),
     * how long each member was in the channel and when it ended (its record, GetSpecialAccount).
     */
    public static final class Conference {
        public final int channel, creator, created;
        public final Map<Integer, Integer> members = new java.util.LinkedHashMap<>();
        public boolean ended;
        final String key = Integer.toHexString(new java.util.Random().nextInt());
        final long createdMs = System.currentTimeMillis();
        long endedMs;
        /** Milliseconds each member was in the channel before its last entry, and when it last entered. */
        final Map<Integer, Long> talked = new java.util.HashMap<>(), entered = new java.util.HashMap<>();

        Conference(int channel, int creator) {
            this.channel = channel;
            this.creator = creator;
            this.created = State.now();
        }

        /** Sets the member's state, keeping the time it is in the channel. */
        void set(int uid, int state) {
            long now = System.currentTimeMillis();
            if (members.getOrDefault(uid, 0) == 1 && state != 1) {
                talked.merge(uid, now - entered.get(uid), Long::sum);
            } else if (state == 1 && members.getOrDefault(uid, 0) != 1) {
                entered.put(uid, now);
            }
            members.put(uid, state);
        }

        /** Milliseconds the member was in the channel, up to now or the end. */
        long talked(int uid) {
            long in = members.getOrDefault(uid, 0) == 1 ? (ended ? endedMs : System.currentTimeMillis()) - entered.get(uid) : 0;
            return talked.getOrDefault(uid, 0L) + in;
        }

        /** Milliseconds from the start up to now or the end. */
        long length() {
            return (ended ? endedMs : System.currentTimeMillis()) - createdMs;
        }

        /** Members still invited or in the channel. */
        List<Integer> present() {
            List<Integer> ids = new ArrayList<>();
            members.forEach((uid, state) -> {
                if (state != 3) {
                    ids.add(uid);
                }
            });
            return ids;
        }
    }

    /** A CRM customer (CrmDataProtocol 0x892 subs 2, 4, 5): the fields the client writes, in plain text. */
    public static final class Customer {
        public final int id, enterprise, creator;
        public String name, province, city, locality, street, contact, tele, remark;
        public int label, charge, state = 1, updated;
        public final int created = State.now();

        Customer(int id, int enterprise, int creator) {
            this.id = id;
            this.enterprise = enterprise;
            this.creator = creator;
        }
    }

    /** A field sign-in (SubmitSignProtocol 0x784): user, enterprise, time, the sign's JSON as the client writes it. */
    public static final class Sign {
        public final int id, uid, enterprise, time;
        public final String json;

        Sign(int id, int uid, int enterprise, int time, String json) {
            this.id = id;
            this.uid = uid;
            this.enterprise = enterprise;
            this.time = time;
            this.json = json;
        }
    }

    /** A CRM opportunity (CrmDataProtocol 0x892 sub 15): its customer, follower and the fields the client writes. */
    public static final class Opportunity {
        public final int id, enterprise, customer, creator;
        public String name, amount, remark, attachment = ""; // attachment: the JSON list of its files the client uploaded
        public int follower, dealDate, state = 1, updated;
        /** Closed (sub 35) until restored (sub 36): the client shows it switched off. */
        public boolean closed;

        Opportunity(int id, int enterprise, int customer, int creator) {
            this.id = id;
            this.enterprise = enterprise;
            this.customer = customer;
            this.creator = creator;
        }
    }

    /** A CRM activity notice (sub 1): who did it, the text, the customer and opportunity it concerns. */
    public static final class Notice {
        public final int id, enterprise, uid, type, time, customer, opportunity;
        public final String text;

        Notice(int id, int enterprise, int uid, int type, int time, int customer, int opportunity, String text) {
            this.id = id;
            this.enterprise = enterprise;
            this.uid = uid;
            this.type = type;
            this.time = time;
            this.customer = customer;
            this.opportunity = opportunity;
            this.text = text;
        }
    }

    /**
     * A record of an opportunity (CrmDataProtocol 0x892 subs 22, 25, 30, 32: a visit, its contract, a
     * delivery or a payback): its id, opportunity, time and the fields as the list replies carry them.
     */
    public static final class Record {
        public final int id, opportunity, time;
        public final Map<String, Object> fields = new java.util.LinkedHashMap<>();

        Record(int id, int opportunity, int time) {
            this.id = id;
            this.opportunity = opportunity;
            this.time = time;
        }

        /** The products of an order ("id,BASE64 name,count;..."): the sum of the counts. */
        int count() {
            int n = 0;
            for (String item : Json.string(fields, "order_info").split(";")) {
                String[] f = item.split(",");
                n += f.length == 3 ? Integer.parseInt(f[2].trim()) : 0;
            }
            return n;
        }
    }

    /** A CRM product (subs 28, 38, 39, 40). */
    public static final class Product {
        public final int id, enterprise;
        public String name;
        public int updated;

        Product(int id, int enterprise, String name) {
            this.id = id;
            this.enterprise = enterprise;
            this.name = name;
        }
    }

    /** This area's state: attendance rules and punches, sign-ins, calls, CRM labels, form fields, customers, opportunities and notices. */
    public static final class AttendanceCrmCallsState {
        public final List<Rule> rules = new ArrayList<>();
        public final List<Sign> signs = new ArrayList<>();
        /** Sign-in settings per enterprise: local images allowed, place may be moved, the range in meters. */
        public final Map<Integer, int[]> signSettings = new java.util.HashMap<>();
        public final List<Punch> punches = new ArrayList<>();
        public final List<Appeal> appeals = new ArrayList<>();
        /** Each user's punch reminders in an enterprise ("uid/enterprise" -> seconds before work, after work). */
        public final Map<String, int[]> reminders = new java.util.HashMap<>();
        public final List<Call> calls = new ArrayList<>();
        public final List<Conference> conferences = new ArrayList<>();
        public final List<Customer> customers = new ArrayList<>();
        public final List<Opportunity> opportunities = new ArrayList<>();
        public final List<Notice> notices = new ArrayList<>();
        public final List<Record> visits = new ArrayList<>(), contracts = new ArrayList<>(), deliveries = new ArrayList<>(),
                paybacks = new ArrayList<>();
        public final List<Product> products = new ArrayList<>();
        /** Each seller's target of each month of the year (uid -> 12 values as the client sends them). */
        public final Map<Integer, double[]> targets = new java.util.LinkedHashMap<>();
        /** {enterprise, id} of each CRM label, its name and colour at the same index. */
        final List<int[]> labels = new ArrayList<>();
        final List<String[]> labelTexts = new ArrayList<>();
        /** {enterprise, form, shown, required} of each CRM form field, its title at the same index. */
        public final List<int[]> fields = new ArrayList<>();
        public final List<String> fieldTitles = new ArrayList<>();
        int nextPunch = 1, nextAppeal = 1, nextSign = 1, nextChannel = 1, nextCustomer = 1, nextOpportunity = 1, nextNotice = 1,
                nextRecord = 1, nextProduct = 1;

        AttendanceCrmCallsState() {
            try {
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f[0].equals("label")) {
                        labels.add(new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                        labelTexts.add(new String[]{f[3], f[4]});
                        continue;
                    }
                    if (f[0].equals("field")) {
                        fields.add(new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[4]), Integer.parseInt(f[5])});
                        fieldTitles.add(f[3]);
                        continue;
                    }
                    if (!f[0].equals("rule")) {
                        throw new IllegalStateException("unknown seed record: " + line);
                    }
                    Rule r = new Rule(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[7]);
                    ids(f[4], r.members);
                    ids(f[5], r.departments);
                    ids(f[6], r.managers);
                    rules.add(r);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static void ids(String text, List<Integer> into) {
            for (String id : text.split(",")) {
                if (!id.isBlank()) {
                    into.add(Integer.parseInt(id.trim()));
                }
            }
        }

        /** The rule of the enterprise that holds the user (as a member or by department); null if none. */
        /** The status of the punch's newest appeal; 0 if none. */
        int appealStatus(int punch) {
            int status = 0;
            for (Appeal a : appeals) {
                if (a.punch == punch) {
                    status = a.status;
                }
            }
            return status;
        }

        Punch punch(int id) {
            for (Punch p : punches) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }

        Appeal appeal(int id) {
            for (Appeal a : appeals) {
                if (a.id == id) {
                    return a;
                }
            }
            return null;
        }

        /** Whether the user manages the rule that holds the appeal's user. */
        boolean manages(State state, State.User u, Appeal a) {
            Rule r = ruleOf(state.user(a.uid), a.enterprise);
            return r != null && r.managers.contains(u.uid);
        }

        Rule ruleOf(State.User u, int enterprise) {
            for (Rule r : rules) {
                if (r.enterprise == enterprise && (r.members.contains(u.uid) || r.departments.contains(u.dept))) {
                    return r;
                }
            }
            return null;
        }
    }

    /** This area's state within the server's state (synchronize on it to read). */
    public static AttendanceCrmCallsState of(State state) {
        return state.area(AttendanceCrmCallsState.class, AttendanceCrmCallsState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x785: // WebTimeProtocol: the server's time
                s.reply(f, new Wire.Out().u8(0).i32(State.now()));
                return true;
            case 0x869:
                return attendance(s, f, in);
            case 0x450: { // UserInfoProtocol sub 11: the enterprises of users (a picker checks its picks): u16 n, i32 uids
                if (in.u8() != 11) {
                    return false;
                }
                Wire.Out body = new Wire.Out();
                int n = 0;
                for (int i = in.u16(); i > 0; i--) {
                    State.User c = s.state.user(in.i32());
                    if (c == null) {
                        continue;
                    }
                    List<Integer> enterprises = Recent.enterprisesOf(s.state, c);
                    body.i32(c.uid).utf8(c.name).utf8(c.name).u8(enterprises.size());
                    for (int eid : enterprises) {
                        body.i32(eid).gbk(eid == c.enterprise ? Account.state(s).card(c).job : "").gbk(""); // the job there (the client's tip text)
                    }
                    n++;
                }
                s.reply(f, new Wire.Out().u8(11).u16(n).bytes(body.toByteArray()));
                return true;
            }
            case 0x784:
            case 0x786:
                return sign(s, f, in);
            case 0x787:
                return groupSigns(s, f, in);
            case 0x815:
            case 0x806:
                return signSettings(s, f, in);
            case 0x850:
                return call(s, f, in);
            case 0x851:
                return conference(s, f, in);
            case 0x852:
                return records(s, f, in);
            case 0x875:
            case 0x877:
            case 0x879:
            case 0x87b:
                return video(s, f, in);
            case 0x892:
                return crm(s, f, in);
            default:
                return false;
        }
    }

    /** The start of the day (server's zone) that holds the time, in seconds. */
    static int dayOf(int time) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate d = java.time.Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
        return (int) d.atStartOfDay(zone).toEpochSecond();
    }

    /** AttendanceProtocol 0x869: u8 sub, then the sub's body (AttendanceProtocol.packBody / onRespond). */
    private static boolean attendance(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        AttendanceCrmCallsState st = of(s.state);
        State.User u = s.user;
        switch (sub) {
            case 1: { // submit a punch: u8 type, u8 confirmed, i32 enterprise, utf8 place JSON, u8 1|2
                int type = in.u8();
                boolean confirmed = in.u8() == 1;
                int eid = in.i32();
                String location = in.utf8();
                Wire.Out out = new Wire.Out().u8(sub);
                synchronized (st) {
                    Rule r = st.ruleOf(u, eid);
                    if (r == null) {
                        s.reply(f, out.u16(NOT_IN_ATTENDANCE_GROUP).i32(eid));
                        return true;
                    }
                    int now = State.now();
                    int status = punchStatus(r, type, now - dayOf(now), Json.object(location));
                    if (status != 0 && !confirmed) { // asks the user whether to punch anyway
                        s.reply(f, out.u16(0).i32(eid).u8(type).u8(0).u8(status));
                        return true;
                    }
                    Punch p = new Punch(st.nextPunch++, u.uid, eid, dayOf(now), now, type, status, location);
                    st.punches.add(p);
                    s.reply(f, out.u16(0).i32(eid).u8(type).u8(status != 0 ? 1 : 0).u8(status)
                            .i32(p.id).i32(p.time).utf8(p.location).i32(p.day).u8(0));
                }
                return true;
            }
            case 2: { // a user's punches of a day (0: today): i32 user, i32 enterprise, i32 day
                int uid = in.i32();
                int eid = in.i32();
                int date = in.i32();
                int day = date == 0 ? dayOf(State.now()) : dayOf(date);
                Wire.Out body = new Wire.Out();
                int n = 0;
                synchronized (st) {
                    for (Punch p : st.punches) {
                        if (p.uid == uid && p.enterprise == eid && p.day == day) {
                            body.i32(p.id).i32(p.time).u8(p.type).u8(p.status).utf8(p.location).u8(st.appealStatus(p.id));
                            n++;
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(uid).i32(date == 0 ? 0 : 1).i32(day).u16(n)
                        .bytes(body.toByteArray()));
                return true;
            }
            case 20: { // the user's rule in short: shift start and end, places
                int eid = in.i32();
                synchronized (st) {
                    Rule r = st.ruleOf(u, eid);
                    if (r == null) {
                        s.reply(f, new Wire.Out().u8(sub).u16(NOT_IN_ATTENDANCE_GROUP).i32(eid));
                    } else {
                        int[] shift = r.shift();
                        s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(shift[0]).i32(shift[1])
                                .utf8(Json.string(r.fields(), "places")));
                    }
                }
                return true;
            }
            case 18: { // the time a working day starts (seconds of the day): the user's shift start
                int eid = in.i32();
                synchronized (st) {
                    Rule r = st.ruleOf(u, eid);
                    s.reply(f, r == null ? new Wire.Out().u8(sub).u16(NOT_IN_ATTENDANCE_GROUP)
                            : new Wire.Out().u8(sub).u16(0).i32(eid).i32(r.shift()[0]));
                }
                return true;
            }
            case 3: { // the user's appeals: i32 the list's key (the user), i32 enterprise
                int key = in.i32();
                int eid = in.i32();
                Wire.Out body = new Wire.Out();
                int n = 0;
                synchronized (st) {
                    for (Appeal a : st.appeals) {
                        if (a.uid == u.uid && a.enterprise == eid) {
                            Punch p = st.punch(a.punch);
                            body.i32(a.id).i32(a.punch).i32(p.time).u8(a.type).u8(a.status);
                            n++;
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(key).i32(eid).u16(n).bytes(body.toByteArray()));
                return true;
            }
            case 5: { // one punch: i32 user, i32 enterprise, i32 punch
                int uid = in.i32();
                int eid = in.i32();
                int id = in.i32();
                synchronized (st) {
                    Punch p = st.punch(id);
                    if (p == null || p.uid != uid || p.enterprise != eid) {
                        s.reply(f, new Wire.Out().u8(sub).u16(APPEAL_FAILED));
                    } else {
                        s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(uid).i32(p.id).i32(p.time).i32(p.day)
                                .u8(p.type).u8(p.status).utf8(p.location).u8(st.appealStatus(p.id)));
                    }
                }
                return true;
            }
            case 6: { // an appeal: i32 enterprise, i32 punch, u8 type, utf8 reason, utf8 images JSON
                int eid = in.i32();
                int id = in.i32();
                int type = in.u8();
                String reason = in.utf8();
                String images = in.utf8();
                synchronized (st) {
                    Punch p = st.punch(id);
                    if (st.ruleOf(u, eid) == null) {
                        s.reply(f, new Wire.Out().u8(sub).u16(NO_ATTENDANCE_GROUP));
                    } else if (p == null || p.uid != u.uid || p.status == 0 || st.appealStatus(id) == 1 || st.appealStatus(id) == 3) {
                        s.reply(f, new Wire.Out().u8(sub).u16(APPEAL_FAILED)); // nothing to appeal, or appealed already
                    } else {
                        st.appeals.add(new Appeal(st.nextAppeal++, u.uid, eid, id, type, reason, images, State.now()));
                        s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(id));
                    }
                }
                return true;
            }
            case 8: { // an appeal's detail: i32 enterprise, i32 appeal
                int eid = in.i32();
                int id = in.i32();
                synchronized (st) {
                    Appeal a = st.appeal(id);
                    Rule r = a == null ? null : st.ruleOf(s.state.user(a.uid), eid);
                    if (a == null || a.enterprise != eid || r == null || a.uid != u.uid && !r.managers.contains(u.uid)) {
                        s.reply(f, new Wire.Out().u8(sub).u16(APPEAL_FAILED).i32(eid).i32(id).i32(u.uid));
                        return true;
                    }
                    Punch p = st.punch(a.punch);
                    Map<String, Object> json = new java.util.LinkedHashMap<>(Json.object(p.location));
                    json.put("signId", p.id);
                    json.put("signTime", p.time);
                    json.put("timeStamp", p.day);
                    json.put("signStatus", p.status);
                    json.put("signType", p.type);
                    json.put("groupName", Json.string(r.fields(), "groupName"));
                    json.put("dutyOffDutyTime", Json.string(r.fields(), "dutyOffDutyTime"));
                    json.put("appealType", a.type);
                    json.put("reason", a.reason);
                    json.put("images", a.images);
                    json.put("appealTime", a.time);
                    json.put("status", a.status);
                    Wire.Out out = new Wire.Out().u8(sub).u16(0).i32(eid).i32(id).i32(a.uid).utf8(Json.text(json));
                    out.u16(r.managers.size()); // who may agree to or refuse it (the client shows them the deal bar)
                    for (int m : r.managers) {
                        out.i32(m);
                    }
                    s.reply(f, out);
                }
                return true;
            }
            case 4: { // the appeals the user manages, 2 pending, 3 processed: i32 enterprise, u8 which
                int eid = in.i32();
                int which = in.u8();
                Wire.Out body = new Wire.Out();
                int n = 0;
                synchronized (st) {
                    for (Appeal a : st.appeals) {
                        if (a.enterprise == eid && st.manages(s.state, u, a) && (which == 2 ? a.status == 1 : a.status >= 3)) {
                            body.i32(a.uid).i32(a.id).i32(a.punch).i32(st.punch(a.punch).time).u8(a.type).u8(a.status);
                            n++;
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).u8(which).u16(n).bytes(body.toByteArray()));
                return true;
            }
            case 11: { // a manager agrees (3) to or refuses (4) a pending appeal: i32 enterprise, i32 appeal, u8 3|4
                int eid = in.i32();
                int id = in.i32();
                int deal = in.u8();
                synchronized (st) {
                    Appeal a = st.appeal(id);
                    int result = a == null || a.enterprise != eid || !st.manages(s.state, u, a) ? 59950 : a.status != 1 ? APPEAL_DONE : 0;
                    if (result == 0) {
                        a.status = deal;
                    }
                    s.reply(f, new Wire.Out().u8(sub).u16(result).i32(eid).i32(id).u8(deal).i32(a == null ? 0 : a.punch));
                }
                return true;
            }
            case 12: { // revoke an appeal: i32 enterprise, i32 appeal; only the user's own pending one
                int eid = in.i32();
                int id = in.i32();
                synchronized (st) {
                    Appeal a = st.appeal(id);
                    boolean pending = a != null && a.uid == u.uid && a.status == 1;
                    if (pending) {
                        a.status = 2;
                    }
                    s.reply(f, new Wire.Out().u8(sub).u16(pending ? 0 : APPEAL_DONE).i32(eid).i32(id));
                }
                return true;
            }
            case 14: { // the user's punch reminders: i32 enterprise, i32 seconds before work, i32 seconds after work
                int eid = in.i32();
                int before = in.i32();
                int after = in.i32();
                synchronized (st) {
                    boolean member = st.ruleOf(u, eid) != null;
                    if (member) {
                        st.reminders.put(u.uid + "/" + eid, new int[]{before, after});
                    }
                    s.reply(f, new Wire.Out().u8(sub).u16(member ? 0 : NOT_IN_ATTENDANCE_GROUP).i32(eid));
                }
                return true;
            }
            case 15: { // the user's punch reminders (none set: 0, 0): i32 enterprise
                int eid = in.i32();
                synchronized (st) {
                    int[] r = st.reminders.getOrDefault(u.uid + "/" + eid, new int[2]);
                    s.reply(f, new Wire.Out().u8(sub).u16(st.ruleOf(u, eid) != null ? 0 : NOT_IN_ATTENDANCE_GROUP).i32(eid).i32(r[0]).i32(r[1]));
                }
                return true;
            }
            case 16: { // whether the user manages a rule's appeals, and made a rule, of the enterprise (0 yes, 1 no): i32 enterprise
                int eid = in.i32();
                boolean manager = false, creator = false;
                synchronized (st) {
                    for (Rule r : st.rules) {
                        manager |= r.enterprise == eid && r.managers.contains(u.uid);
                        creator |= r.enterprise == eid && r.creator == u.uid;
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).u8(manager ? 0 : 1).u8(creator ? 0 : 1));
                return true;
            }
            case 17: { // whether photos may come from the device's gallery: i32 enterprise, i32 the check's id
                int eid = in.i32();
                int check = in.i32();
                synchronized (st) {
                    Rule r = st.ruleOf(u, eid);
                    s.reply(f, r == null ? new Wire.Out().u8(sub).u16(NOT_IN_ATTENDANCE_GROUP).i32(eid).i32(check).u8(0)
                            : new Wire.Out().u8(sub).u16(0).i32(eid).i32(check).u8(Json.integer(r.fields(), "imageFlag", 0)));
                }
                return true;
            }
            case 9: { // the enterprise's rules (rule 0: all of them): i32 enterprise, i32 rule
                int eid = in.i32();
                int id = in.i32();
                Wire.Out body = new Wire.Out();
                int n = 0;
                synchronized (st) {
                    for (Rule r : st.rules) {
                        if (r.enterprise == eid && (id == 0 || r.id == id)) {
                            body.i32(r.id).utf8(r.json).i32(r.creator);
                            for (List<Integer> ids : List.of(r.members, r.departments, r.managers)) {
                                body.u16(ids.size());
                                for (int i : ids) {
                                    body.i32(i);
                                }
                            }
                            n++;
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(id).u16(n).bytes(body.toByteArray()));
                return true;
            }
            case 7: { // a new rule (id 0) or a rule changed: i32 enterprise, i32 rule, utf8 rule JSON, members, departments, managers
                int eid = in.i32();
                int id = in.i32();
                String json = in.utf8();
                List<List<Integer>> lists = new ArrayList<>();
                for (int l = 0; l < 3; l++) {
                    List<Integer> ids = new ArrayList<>();
                    for (int i = in.u16(); i > 0; i--) {
                        ids.add(in.i32());
                    }
                    lists.add(ids);
                }
                synchronized (st) {
                    Rule r = null;
                    int next = 1;
                    for (Rule old : st.rules) {
                        next = Math.max(next, old.id + 1);
                        if (old.id == id && old.enterprise == eid) {
                            r = old;
                        }
                    }
                    if (lists.get(0).isEmpty() && lists.get(1).isEmpty() || id != 0 && r == null) { // no members, or no such rule
                        s.reply(f, new Wire.Out().u8(sub).u16(r == null && id != 0 ? 1 : 59957).i32(eid));
                        return true;
                    }
                    if (r == null) {
                        r = new Rule(next, eid, u.uid, json);
                        st.rules.add(r);
                    }
                    r.json = json;
                    for (int l = 0; l < 3; l++) {
                        List<Integer> into = l == 0 ? r.members : l == 1 ? r.departments : r.managers;
                        into.clear();
                        into.addAll(lists.get(l));
                    }
                    s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).u8(id == 0 ? 0 : 1).i32(r.id));
                }
                return true;
            }
            case 13: { // which of the picked members and departments another rule of the enterprise holds: i32 enterprise, i32 rule, members, departments
                int eid = in.i32();
                int id = in.i32();
                Wire.Out body = new Wire.Out().u8(sub).u16(0).i32(eid).i32(id);
                synchronized (st) {
                    for (int l = 0; l < 2; l++) {
                        List<Integer> held = new ArrayList<>();
                        for (int i = in.u16(); i > 0; i--) {
                            int picked = in.i32();
                            for (Rule r : st.rules) {
                                if (r.enterprise == eid && r.id != id && (l == 0 ? r.members : r.departments).contains(picked)) {
                                    held.add(picked);
                                    break;
                                }
                            }
                        }
                        body.u16(held.size());
                        for (int i : held) {
                            body.i32(i);
                        }
                    }
                }
                s.reply(f, body);
                return true;
            }
            case 19: { // the days of a range with punches: i32 enterprise, i32 start, i32 end
                int eid = in.i32();
                int start = in.i32();
                int end = in.i32();
                java.util.TreeSet<Integer> normal = new java.util.TreeSet<>(), exception = new java.util.TreeSet<>();
                synchronized (st) {
                    for (Punch p : st.punches) {
                        if (p.uid == u.uid && p.enterprise == eid && p.day >= start && p.day <= end) {
                            (p.status == 0 ? normal : exception).add(p.day);
                        }
                    }
                }
                normal.removeAll(exception);
                s.reply(f, new Wire.Out().u8(sub).u16(0).i32(eid).i32(start).i32(end)
                        .utf8(joined(exception)).utf8(joined(normal)));
                return true;
            }
            default:
                return false;
        }
    }

    /** The ids as "a,b,c". */
    private static String joined(java.util.Collection<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : ",").append(id);
        }
        return b.toString();
    }

    /**
     * Field sign-ins: 0x784 keeps one (i32 enterprise, utf8 JSON, i32 the server time the client
     * got; result 1 when the user is not in the enterprise), 0x786 lists a user's sign-ins of a day
     * (i32 user, i32 enterprise, i32 day), oldest first, each with its time as the sequence.
     */
    private static boolean sign(Session s, Wire.Frame f, Wire.In in) throws IOException {
        AttendanceCrmCallsState st = of(s.state);
        if (f.cmd == 0x784) {
            int eid = in.i32();
            String json = in.utf8();
            in.i32();
            boolean member = s.user.enterprise == eid;
            int id = 0;
            if (member) {
                synchronized (st) {
                    Sign sign = new Sign(st.nextSign++, s.user.uid, eid, State.now(), json);
                    st.signs.add(sign);
                    id = sign.id;
                }
            }
            s.reply(f, new Wire.Out().u8(member ? 0 : 1).i32(id).i32(eid));
            return true;
        }
        int uid = in.i32();
        int eid = in.i32();
        int day = dayOf(in.i32());
        Wire.Out body = new Wire.Out();
        int n = 0;
        synchronized (st) {
            for (Sign sign : st.signs) {
                if (sign.uid == uid && sign.enterprise == eid && dayOf(sign.time) == day) {
                    body.i32(sign.id).i32(sign.time).utf8(sign.json);
                    n++;
                }
            }
        }
        s.reply(f, new Wire.Out().u8(0).i32(eid).i32(day).u16(n).bytes(body.toByteArray()));
        return true;
    }

    /**
     * GetGroupSignInfo 0x787 (i32 department the user manages, i32 enterprise, i32 day): who did and
     * did not sign in that day, the whole enterprise for its admin, else the department's members;
     * result 1 when the user is not in the enterprise.
     */
    private static boolean groupSigns(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int dept = in.i32();
        int eid = in.i32();
        int day = dayOf(in.i32());
        State.Enterprise e = s.state.enterprise(eid);
        if (e == null || s.user.enterprise != eid) {
            s.reply(f, new Wire.Out().u8(1).i32(dept).i32(eid));
            return true;
        }
        List<State.User> members = new ArrayList<>();
        for (State.Dept d : s.state.deptsOf(eid)) {
            if (s.user.uid == e.admin || d.id == dept) {
                members.addAll(s.state.deptMembers(d.id));
            }
        }
        List<Integer> signed = new ArrayList<>();
        List<Integer> not = new ArrayList<>();
        AttendanceCrmCallsState st = of(s.state);
        synchronized (st) {
            for (State.User u : members) {
                boolean any = st.signs.stream().anyMatch(g -> g.uid == u.uid && g.enterprise == eid && dayOf(g.time) == day);
                (any ? signed : not).add(u.uid);
            }
        }
        Wire.Out out = new Wire.Out().u8(0).i32(dept).i32(eid).u16(signed.size());
        signed.forEach(out::i32);
        out.u16(not.size());
        not.forEach(out::i32);
        s.reply(f, out);
        return true;
    }

    /**
     * Sign-in settings: 0x815 gives the enterprise's (i32 enterprise; until set all off, with the 500 m range the client starts from), 0x806 sets them
     * (i32 enterprise, u8 local images, u8 place may be moved, i32 range in meters; result 1 unless
     * the user is the enterprise's admin).
     */
    private static boolean signSettings(Session s, Wire.Frame f, Wire.In in) throws IOException {
        AttendanceCrmCallsState st = of(s.state);
        int eid = in.i32();
        if (f.cmd == 0x815) {
            int[] set;
            synchronized (st) {
                set = st.signSettings.getOrDefault(eid, new int[] {0, 0, 500});
            }
            s.reply(f, new Wire.Out().u8(0).i32(eid).u8(set[0]).u8(set[1]).i32(set[2]));
            return true;
        }
        int[] set = {in.u8(), in.u8(), in.i32()};
        State.Enterprise e = s.state.enterprise(eid);
        boolean admin = e != null && e.admin == s.user.uid;
        if (admin) {
            synchronized (st) {
                st.signSettings.put(eid, set);
            }
        }
        s.reply(f, new Wire.Out().u8(admin ? 0 : 1).i32(eid));
        return true;
    }

    /** Text the client sent in BASE64 (CrmDataProtocol.encodeString). */
    private static String decoded(Map<String, Object> m, String key) {
        return new String(java.util.Base64.getMimeDecoder().decode(Json.string(m, key)), StandardCharsets.UTF_8);
    }

    /** Whether the record's name (under the key) or its opportunity's customer's name holds the search text ("" holds in all). */
    private static boolean holds(AttendanceCrmCallsState st, Opportunity o, Record e, String key, String search) {
        boolean found = Json.string(e.fields, key).contains(search);
        for (Customer c : st.customers) {
            found |= c.id == o.customer && c.name.contains(search);
        }
        return found;
    }

    /** The start of the period that holds now: 1 the year, 2 the quarter, 3 the month, 4 the week (from Monday), 5 the day. */
    static int periodStart(int period) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate d = LocalDate.now(zone);
        LocalDate start = period == 1 ? d.withDayOfYear(1) : period == 2 ? d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1)
                : period == 3 ? d.withDayOfMonth(1) : period == 4 ? d.minusDays(d.getDayOfWeek().getValue() - 1) : d;
        return (int) start.atStartOfDay(zone).toEpochSecond();
    }

    /** The opportunity of the enterprise with the id; null if none. */
    private static Opportunity opportunity(AttendanceCrmCallsState st, int eid, int id) {
        for (Opportunity o : st.opportunities) {
            if (o.id == id && o.enterprise == eid) {
                return o;
            }
        }
        return null;
    }

    /** The records of an opportunity, oldest first. */
    private static List<Record> records(List<Record> all, int opportunity) {
        List<Record> mine = new ArrayList<>();
        for (Record e : all) {
            if (e.opportunity == opportunity) {
                mine.add(e);
            }
        }
        return mine;
    }

    /** The newest record of an opportunity; null if none. */
    private static Record last(List<Record> all, int opportunity) {
        List<Record> mine = records(all, opportunity);
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }

    /** The products delivered for an opportunity. */
    private static int delivered(AttendanceCrmCallsState st, int opportunity) {
        int n = 0;
        for (Record e : records(st.deliveries, opportunity)) {
            n += e.count();
        }
        return n;
    }

    /** The money paid back for an opportunity. */
    private static double paid(AttendanceCrmCallsState st, int opportunity) {
        double sum = 0;
        for (Record e : records(st.paybacks, opportunity)) {
            sum += Json.number(e.fields, "payback_amount", 0);
        }
        return sum;
    }

    /** The JSON of a customer as the list (sub 4) and the detail (sub 5) read it. */
    private static Map<String, Object> customerJson(State state, Customer c) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        State.User charge = state.user(c.charge);
        m.put("custom_id", c.id);
        m.put("custom_name", c.name);
        m.put("custom_label", c.label);
        m.put("charge_id", c.charge);
        m.put("charge_name", charge == null ? "" : charge.name);
        m.put("province", c.province);
        m.put("city", c.city);
        m.put("locality", c.locality);
        m.put("street", c.street);
        m.put("contact_name", c.contact);
        m.put("tele", c.tele);
        m.put("remark", c.remark);
        m.put("custom_state", c.state);
        m.put("update_time", c.updated);
        return m;
    }

    /**
     * CrmDataProtocol 0x892: u8 sub, u16 client sequence, utf8 JSON; the reply carries the same
     * three. Sub 58 the form's fields (per form: title -> [shown, required]), 13 the customer labels,
     * 2 a new customer, 3 one edited (-5703 when the enterprise has another of that name), 5 one customer, 4 the
     * customers of a person in charge (or the public ones, or those given to a person by another), newest first, a page after the last one shown; 18 the
     * customers to pick for an opportunity, 15 a new opportunity, 16 one edited, 17 the opportunities (6 a customer's, 19 those found by name), 1 the
     * activity feed (a notice for each new customer, opportunity and record), 7 a customer's notices, 34 an opportunity's; 20 one opportunity, 21,
     * 24, 29, 47 its visits, contract, deliveries, paybacks and 22, 25, 30, 32 a new one of each; 28
     * the products, 38, 40, 39 a product added, renamed, deleted; 48 the figures of a period, 52 the customers added by month, 49 the contracts by month and 41 the contracts, 50 the paybacks by month and 43 the paybacks, 53 the members ranked, 54 one seller's figures, 51 the products delivered and 45 the deliveries; 55 the
     * sellers' yearly targets and 56 one seller's targets set; 9, 11, 10 a customer deprecated,
     * restored, deleted and 12 given another person in charge (14 lists who may be); 35, 36, 37 an opportunity closed,
     * restored, deleted.
     */
    private static boolean crm(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        int seq = in.u16();
        Map<String, Object> q = Json.object(in.utf8());
        AttendanceCrmCallsState st = of(s.state);
        int eid = Json.integer(q, "company_id", 0);
        Map<String, Object> r = new java.util.LinkedHashMap<>();
        synchronized (st) {
            switch (sub) {
                case 1: // the newest notices, a page after the last one shown, of one type (0 all)
                case 7: // 7: the notices of one customer (its dynamics), the text under "content"
                case 34: { // 34: the notices of one opportunity, likewise
                    int type = Json.integer(q, "notice_type", 0), page = Json.integer(q, "page_count", 20);
                    int lastId = Json.integer(q, "last_notice_id", 0), custom = Json.integer(q, "custom_id", 0);
                    int oppo = Json.integer(q, "oppo_id", 0);
                    List<Object> infos = new ArrayList<>();
                    for (int i = st.notices.size() - 1; i >= 0 && infos.size() < page; i--) {
                        Notice n = st.notices.get(i);
                        if (n.enterprise == eid && (type == 0 || n.type == type) && (lastId == 0 || n.id < lastId)
                                && (sub == 1 || (sub == 7 ? n.customer == custom : n.opportunity == oppo))) {
                            State.User who = s.state.user(n.uid);
                            Map<String, Object> m = new java.util.LinkedHashMap<>();
                            m.put("notice_id", n.id);
                            m.put("uid", n.uid);
                            m.put("name", who == null ? "" : who.name);
                            m.put(sub == 1 ? "content_str" : "content", n.text);
                            m.put("update_time", n.time);
                            m.put("notice_type", n.type);
                            m.put("ext_arg", Map.of("custom_id", n.customer, "oppo_id", n.opportunity));
                            m.put("resign", 0);
                            infos.add(m);
                        }
                    }
                    r.put("result", 0);
                    r.put("row", infos.size());
                    r.put("row_num", infos.size());
                    r.put("infos", infos);
                    break;
                }
                case 18: { // customers to pick for an opportunity, newest first, a page after the last one shown
                    int page = Json.integer(q, "page_count", 20);
                    int lastTime = Json.integer(q, "last_update_time", 0), lastId = Json.integer(q, "last_custom_id", 0);
                    List<Customer> shown = new ArrayList<>();
                    for (Customer c : st.customers) {
                        if (c.enterprise == eid && c.state == 1
                                && (lastTime == 0 || c.updated < lastTime || (c.updated == lastTime && c.id < lastId))) {
                            shown.add(c);
                        }
                    }
                    shown.sort((a, b) -> a.updated != b.updated ? b.updated - a.updated : b.id - a.id);
                    List<Object> infos = new ArrayList<>();
                    for (Customer c : shown.subList(0, Math.min(page, shown.size()))) {
                        infos.add(Map.of("custom_id", c.id, "custom_name", c.name, "update_time", c.updated));
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("infos", infos);
                    break;
                }
                case 15: { // a new opportunity of a customer of the enterprise (-1 without a name or customer)
                    String name = decoded(q, "oppo_name");
                    int cid = Json.integer(q, "custom_id", 0);
                    Customer customer = null;
                    for (Customer c : st.customers) {
                        if (c.id == cid && c.enterprise == eid) {
                            customer = c;
                        }
                    }
                    if (customer == null || name.isBlank()) {
                        r.put("result", -1);
                        break;
                    }
                    Opportunity o = new Opportunity(st.nextOpportunity++, eid, cid, s.user.uid);
                    o.name = name;
                    int follower = Json.integer(q, "follow_id", 0);
                    o.follower = follower > 0 ? follower : s.user.uid;
                    o.amount = Json.string(q, "expect_sale_amount");
                    o.dealDate = Json.integer(q, "expect_deal_date", 0);
                    o.remark = decoded(q, "remark");
                    o.attachment = Json.string(q, "attachment");
                    o.updated = State.now();
                    st.opportunities.add(o);
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 2, o.updated, cid, o.id,
                            "New business " + o.name + " of " + customer.name));
                    r.put("result", 0);
                    r.put("oppo_id", o.id);
                    r.put("oppo_state", o.state);
                    r.put("oppo_switch", 1);
                    break;
                }
                case 16: { // an opportunity edited: name, follower, expected amount and date, remark, attachments (-1 without a name, -5718 when gone, -5719 closed)
                    Opportunity o = opportunity(st, eid, Json.integer(q, "oppo_id", 0));
                    String name = decoded(q, "oppo_name");
                    int result = o == null ? -5718 : o.closed ? -5719 : name.isBlank() ? -1 : 0;
                    r.put("result", result);
                    if (result != 0) {
                        break;
                    }
                    o.name = name;
                    int follower = Json.integer(q, "follow_id", 0);
                    o.follower = follower > 0 ? follower : o.follower;
                    o.amount = Json.string(q, "expect_sale_amount");
                    o.dealDate = Json.integer(q, "expect_deal_date", 0);
                    o.remark = decoded(q, "remark");
                    o.attachment = Json.string(q, "attachment");
                    o.updated = State.now();
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 2, o.updated, o.customer, o.id, "Edited business " + o.name));
                    r.put("oppo_id", o.id);
                    r.put("oppo_state", o.state);
                    r.put("oppo_switch", 1);
                    break;
                }
                case 6: // the opportunities of one customer
                case 19: // those whose name or customer's name holds the search text
                case 17: { // opportunities of a stage (0 all), newest first (reverse 1: oldest first), a page after the last one shown;
                    // oppo_scope 1 (or priv_flag 2) the user's own, 2 those of public customers (no one's yet); oppo_switch 1 open, 2 closed
                    int state = Json.integer(q, "oppo_state", 0), page = Json.integer(q, "page_count", 20);
                    int lastTime = Json.integer(q, "last_update_time", 0), lastId = Json.integer(q, "last_oppo_id", 0);
                    int scope = Json.integer(q, "oppo_scope", 0), on = Json.integer(q, "oppo_switch", 0);
                    int order = sub == 17 && Json.integer(q, "reverse", 0) == 1 ? -1 : 1;
                    boolean own = scope == 1 || (sub != 6 && Json.integer(q, "priv_flag", 1) == 2);
                    String search = sub == 19 ? decoded(q, "search_str") : "";
                    List<Opportunity> shown = new ArrayList<>();
                    for (Opportunity o : st.opportunities) {
                        Customer of = null;
                        for (Customer c : st.customers) {
                            of = c.id == o.customer ? c : of;
                        }
                        if (o.enterprise == eid && (state == 0 || o.state == state) && (sub != 6 || o.customer == Json.integer(q, "custom_id", 0))
                                && (!own || o.follower == s.user.uid) && (scope != 2 || (of != null && of.charge == 1))
                                && (on == 0 || o.closed == (on == 2)) && (o.name.contains(search) || (of != null && of.name.contains(search)))
                                && (lastTime == 0 || order * (lastTime - o.updated) > 0 || (o.updated == lastTime && order * (lastId - o.id) > 0))) {
                            shown.add(o);
                        }
                    }
                    shown.sort((a, b) -> order * (a.updated != b.updated ? b.updated - a.updated : b.id - a.id));
                    List<Object> infos = new ArrayList<>();
                    for (Opportunity o : shown.subList(0, Math.min(page, shown.size()))) {
                        Map<String, Object> m = new java.util.LinkedHashMap<>();
                        State.User follower = s.state.user(o.follower);
                        Record contract = last(st.contracts, o.id);
                        String customer = "";
                        for (Customer c : st.customers) {
                            customer = c.id == o.customer ? c.name : customer;
                        }
                        m.put("oppo_id", o.id);
                        m.put("oppo_name", o.name);
                        m.put("custom_name", customer);
                        m.put(sub == 6 ? "oppo_state" : "state", o.state);
                        m.put("oppo_switch", o.closed ? 2 : 1);
                        m.put("follow_id", o.follower);
                        m.put("follow_name", follower == null ? "" : follower.name);
                        m.put("expect_sale_amount", o.amount);
                        m.put("contract_amount", contract == null ? "0" : Json.string(contract.fields, "contract_amount"));
                        m.put("update_time", o.updated);
                        infos.add(m);
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("reverse", Json.integer(q, "reverse", 0));
                    r.put("infos", infos);
                    break;
                }
                case 20: { // one opportunity with its customer and what its records add up to (-5734 when gone)
                    Opportunity o = opportunity(st, eid, Json.integer(q, "oppo_id", 0));
                    if (o == null) {
                        r.put("result", -5734);
                        break;
                    }
                    for (Customer c : st.customers) {
                        if (c.id == o.customer) {
                            r.put("custom_info", customerJson(s.state, c));
                        }
                    }
                    State.User follower = s.state.user(o.follower);
                    Record contract = last(st.contracts, o.id);
                    Map<String, Object> m = new java.util.LinkedHashMap<>();
                    m.put("oppo_id", o.id);
                    m.put("oppo_name", o.name);
                    m.put("follow_id", o.follower);
                    m.put("follow_name", follower == null ? "" : follower.name);
                    m.put("oppo_state", o.state);
                    m.put("oppo_switch", o.closed ? 2 : 1);
                    m.put("expect_sale_amount", o.amount);
                    m.put("expect_deal_date", o.dealDate);
                    m.put("oppo_remark", o.remark);
                    m.put("oppo_attachment", o.attachment);
                    m.put("update_time", o.updated);
                    m.put("visit_count", records(st.visits, o.id).size());
                    m.put("contract_money", contract == null ? "0" : Json.string(contract.fields, "contract_amount"));
                    m.put("contract_product_count", contract == null ? 0 : contract.count());
                    m.put("deliveryed_count", delivered(st, o.id));
                    m.put("returned_money", paid(st, o.id));
                    r.put("result", 0);
                    r.put("oppo_info", m);
                    break;
                }
                case 21: // the visits of an opportunity, newest first
                case 24: // its contract
                case 29: // its deliveries
                case 47: { // its paybacks
                    List<Record> all = sub == 21 ? st.visits : sub == 24 ? st.contracts : sub == 29 ? st.deliveries : st.paybacks;
                    List<Object> infos = new ArrayList<>();
                    for (Record e : records(all, Json.integer(q, "oppo_id", 0))) {
                        infos.add(0, e.fields);
                    }
                    r.put("result", 0);
                    r.put("row", infos.size());
                    r.put("row_num", infos.size());
                    r.put("oppo_id", Json.integer(q, "oppo_id", 0));
                    r.put("infos", infos);
                    break;
                }
                case 22: // a new visit, contract, delivery or payback of an opportunity
                case 25:
                case 30:
                case 32: {
                    Opportunity o = opportunity(st, eid, Json.integer(q, "oppo_id", 0));
                    Record contract = o == null ? null : last(st.contracts, o.id);
                    int result = o == null ? -5718 : o.closed ? -5719 : 0;
                    if (result == 0 && sub == 25 && contract != null) {
                        result = -5732;
                    } else if (result == 0 && sub != 22 && sub != 25 && contract == null) {
                        result = -5724;
                    }
                    Record e = result == 0 ? new Record(st.nextRecord++, o.id, State.now()) : null;
                    if (e != null && sub == 22) {
                        e.fields.put("visit_id", e.id);
                        e.fields.put("visitor", decoded(q, "visitor"));
                        e.fields.put("date", Json.integer(q, "date", 0));
                        e.fields.put("visit_place", decoded(q, "visit_place"));
                        e.fields.put("remark", decoded(q, "remark"));
                    } else if (e != null && sub == 25) {
                        e.fields.put("contract_id", e.id);
                        e.fields.put("contract_name", o.name);
                        e.fields.put("contract_amount", Json.string(q, "contract_amount"));
                        e.fields.put("order_info", decoded(q, "order_info"));
                        e.fields.put("remark", decoded(q, "remark"));
                        e.fields.put("attachment", Json.string(q, "attachment"));
                    } else if (e != null && sub == 30) {
                        e.fields.put("delivery_id", e.id);
                        e.fields.put("delivery_name", o.name);
                        e.fields.put("date", Json.integer(q, "date", 0));
                        e.fields.put("order_info", decoded(q, "order_info"));
                        e.fields.put("remark", decoded(q, "remark"));
                        e.fields.put("pic_url", Json.string(q, "pic_url"));
                        if (delivered(st, o.id) + e.count() > contract.count()) {
                            result = -5726;
                        }
                    } else if (e != null) {
                        e.fields.put("payback_id", e.id);
                        e.fields.put("payback_name", o.name);
                        e.fields.put("date", Json.integer(q, "date", 0));
                        e.fields.put("payback_amount", Json.string(q, "payback_amount"));
                        e.fields.put("bill", Json.integer(q, "bill", 1));
                        e.fields.put("pic_url", Json.string(q, "pic_url"));
                        e.fields.put("remark", decoded(q, "remark"));
                        if (paid(st, o.id) + Json.number(q, "payback_amount", 0)
                                > Json.number(contract.fields, "contract_amount", 0)) {
                            result = -5727;
                        }
                    }
                    r.put("result", result);
                    if (result != 0) {
                        break;
                    }
                    e.fields.put("update_time", e.time);
                    (sub == 22 ? st.visits : sub == 25 ? st.contracts : sub == 30 ? st.deliveries : st.paybacks).add(e);
                    // the stage follows the records: 2 contract, 3 and 4 delivering and delivered, 5 and 6 paying and paid
                    if (sub == 25) {
                        o.state = 2;
                    } else if (sub == 30) {
                        o.state = delivered(st, o.id) < (contract == null ? 0 : contract.count()) ? 3 : 4;
                    } else if (sub == 32) {
                        o.state = paid(st, o.id) < Json.number(contract.fields, "contract_amount", 0) ? 5 : 6;
                    }
                    o.updated = e.time;
                    String[] what = {"visit", "contract", "delivery", "payback"};
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 2, e.time, o.customer, o.id,
                            "New " + what[sub == 22 ? 0 : sub == 25 ? 1 : sub == 30 ? 2 : 3] + " of " + o.name));
                    break;
                }
                case 28: { // the products whose name holds the search text, newest first, a page after the last one shown
                    String search = decoded(q, "search_str");
                    int page = Json.integer(q, "page_count", 20), lastId = Json.integer(q, "last_product_id", 0);
                    List<Object> infos = new ArrayList<>();
                    for (int i = st.products.size() - 1; i >= 0 && infos.size() < page; i--) {
                        Product p = st.products.get(i);
                        if (p.enterprise == eid && p.name.contains(search) && (lastId == 0 || p.id < lastId)) {
                            infos.add(Map.of("product_id", p.id, "product_name", p.name, "product_desc", "", "update_time", p.updated));
                        }
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("search_str", search);
                    r.put("infos", infos);
                    break;
                }
                case 38: // a new product, 40 a product renamed (-5703 when the enterprise has one of that name), 39 one deleted
                case 39:
                case 40: {
                    int id = Json.integer(q, "product_id", 0);
                    String name = sub == 39 ? "" : decoded(q, "product_name");
                    Product found = null;
                    boolean taken = false;
                    for (Product p : st.products) {
                        found = p.enterprise == eid && p.id == id ? p : found;
                        taken |= p.enterprise == eid && p.id != id && p.name.equals(name);
                    }
                    if (taken || (sub != 39 && name.isBlank()) || (sub != 38 && found == null)) {
                        r.put("result", taken ? -5703 : -1);
                        break;
                    }
                    if (sub == 38) {
                        found = new Product(st.nextProduct++, eid, name);
                        st.products.add(found);
                    } else if (sub == 39) {
                        st.products.remove(found);
                    }
                    found.name = name;
                    found.updated = State.now();
                    r.put("result", 0);
                    r.put("product_id", found.id);
                    break;
                }
                case 48: { // the figures of a period (1 this year, 2 season, 3 month, 4 week, 5 day); priv_flag 2: the user's own
                    int from = periodStart(Json.integer(q, "select_time", 3));
                    boolean own = Json.integer(q, "priv_flag", 1) == 2;
                    int contracts = 0, paybacks = 0, customers = 0, visits = 0, open = 0, opportunities = 0;
                    double contractMoney = 0, paidMoney = 0;
                    Map<Integer, Double> sales = new java.util.LinkedHashMap<>();
                    Map<String, Integer> delivered = new java.util.LinkedHashMap<>();
                    for (Opportunity o : st.opportunities) {
                        if (o.enterprise != eid || (own && o.follower != s.user.uid)) {
                            continue;
                        }
                        opportunities++;
                        open += o.state < 6 ? 1 : 0;
                        for (Record e : records(st.contracts, o.id)) {
                            if (e.time >= from) {
                                contracts++;
                                contractMoney += Json.number(e.fields, "contract_amount", 0);
                                sales.merge(o.follower, Json.number(e.fields, "contract_amount", 0), Double::sum);
                            }
                        }
                        for (Record e : records(st.paybacks, o.id)) {
                            paybacks += e.time >= from ? 1 : 0;
                            paidMoney += e.time >= from ? Json.number(e.fields, "payback_amount", 0) : 0;
                        }
                        for (Record e : records(st.visits, o.id)) {
                            visits += e.time >= from ? 1 : 0;
                        }
                        for (Record e : records(st.deliveries, o.id)) {
                            for (String item : e.time >= from ? Json.string(e.fields, "order_info").split(";") : new String[0]) {
                                String[] itemFields = item.split(",");
                                if (itemFields.length == 3) {
                                    delivered.merge(new String(java.util.Base64.getMimeDecoder().decode(itemFields[1]), StandardCharsets.UTF_8),
                                            Integer.parseInt(itemFields[2].trim()), Integer::sum);
                                }
                            }
                        }
                    }
                    for (Customer c : st.customers) {
                        customers += c.enterprise == eid && (!own || c.creator == s.user.uid) && c.created >= from ? 1 : 0;
                    }
                    List<Object> best = new ArrayList<>(), deliveries = new ArrayList<>();
                    sales.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).forEach(e -> {
                        State.User u = s.state.user(e.getKey());
                        best.add(List.of(e.getKey(), e.getValue().intValue(), u == null ? "" : u.name));
                    });
                    delivered.forEach((name, n) -> deliveries.add(List.of(name, String.valueOf(n))));
                    Map<String, Object> m = new java.util.LinkedHashMap<>();
                    m.put("contract_count", contracts);
                    m.put("contract_money", contractMoney);
                    m.put("return_money", paidMoney);
                    m.put("return_count", paybacks);
                    m.put("custom_add", customers);
                    m.put("visit_count", visits);
                    m.put("oppo_rate", opportunities == 0 ? 0 : (double) contracts / opportunities);
                    m.put("unfinish_oppo", String.valueOf(open));
                    m.put("best_sales", best);
                    m.put("delivery_info", deliveries);
                    r.put("result", 0);
                    r.put("infos", m);
                    break;
                }
                case 52: { // the customers added in each of the last twelve months ("year-month": {"num": n}); priv_flag 2: the user's own
                    boolean own = Json.integer(q, "priv_flag", 1) == 2;
                    ZoneId zone = ZoneId.systemDefault();
                    LocalDate first = LocalDate.now(zone).withDayOfMonth(1).minusMonths(11);
                    Map<String, Object> months = new java.util.LinkedHashMap<>();
                    for (int i = 0; i < 12; i++) {
                        LocalDate m = first.plusMonths(i);
                        int from = (int) m.atStartOfDay(zone).toEpochSecond(), to = (int) m.plusMonths(1).atStartOfDay(zone).toEpochSecond();
                        int added = 0;
                        for (Customer c : st.customers) {
                            added += c.enterprise == eid && (!own || c.creator == s.user.uid) && c.created >= from && c.created < to ? 1 : 0;
                        }
                        months.put(m.getYear() + "-" + m.getMonthValue(), Map.of("num", added));
                    }
                    r.put("result", 0);
                    r.put("infos", months);
                    break;
                }
                case 49: // the contracts (50 the paybacks) of each of the last twelve months ("year-month": {"num": n, "money": sum}); priv_flag 2: the user's own
                case 50: {
                    boolean own = Json.integer(q, "priv_flag", 1) == 2;
                    ZoneId zone = ZoneId.systemDefault();
                    LocalDate first = LocalDate.now(zone).withDayOfMonth(1).minusMonths(11);
                    Map<String, Object> months = new java.util.LinkedHashMap<>();
                    for (int i = 0; i < 12; i++) {
                        LocalDate m = first.plusMonths(i);
                        int from = (int) m.atStartOfDay(zone).toEpochSecond(), to = (int) m.plusMonths(1).atStartOfDay(zone).toEpochSecond();
                        int num = 0;
                        double money = 0;
                        for (Opportunity o : st.opportunities) {
                            for (Record e : o.enterprise == eid && (!own || o.follower == s.user.uid) ? records(sub == 49 ? st.contracts : st.paybacks, o.id) : List.<Record>of()) {
                                num += e.time >= from && e.time < to ? 1 : 0;
                                money += e.time >= from && e.time < to ? Json.number(e.fields, sub == 49 ? "contract_amount" : "payback_amount", 0) : 0;
                            }
                        }
                        months.put(m.getYear() + "-" + m.getMonthValue(), Map.of("num", num, "money", (int) money));
                    }
                    r.put("result", 0);
                    r.put("infos", months);
                    break;
                }
                case 53: { // the members ranked by contract money (select_type 1), paybacks (2), visits (3) or customers added (4) of a period: [uid, figure, name]
                    int type = Json.integer(q, "select_type", 1), time = Json.integer(q, "select_time", 3), from = periodStart(time);
                    List<Object[]> ranked = new ArrayList<>();
                    for (State.User u : s.state.users()) {
                        if (u.enterprise != eid) {
                            continue;
                        }
                        double figure = 0;
                        for (Opportunity o : type < 4 ? st.opportunities : List.<Opportunity>of()) {
                            for (Record e : o.enterprise == eid && o.follower == u.uid
                                    ? records(type == 1 ? st.contracts : type == 2 ? st.paybacks : st.visits, o.id) : List.<Record>of()) {
                                figure += e.time < from ? 0 : type == 1 ? Json.number(e.fields, "contract_amount", 0)
                                        : type == 2 ? Json.number(e.fields, "payback_amount", 0) : 1;
                            }
                        }
                        for (Customer c : type == 4 ? st.customers : List.<Customer>of()) {
                            figure += c.enterprise == eid && c.creator == u.uid && c.created >= from ? 1 : 0;
                        }
                        ranked.add(new Object[]{u.uid, (int) figure, u.name});
                    }
                    ranked.sort((a, b) -> (int) b[1] - (int) a[1]);
                    List<Object> infos = new ArrayList<>();
                    for (Object[] row : ranked) {
                        infos.add(List.of(row));
                    }
                    r.put("result", 0);
                    r.put("select_type", type);
                    r.put("select_time", time);
                    r.put("infos", infos);
                    break;
                }
                case 54: { // one seller's figures of a period (select_time as sub 48) and the targets of its months, under query_id
                    int uid = Json.integer(q, "query_id", 0), time = Json.integer(q, "select_time", 3), from = periodStart(time);
                    State.User seller = s.state.user(uid);
                    if (seller == null || seller.enterprise != eid) {
                        r.put("result", -1);
                        break;
                    }
                    double contractMoney = 0, paidMoney = 0;
                    int visits = 0, customers = 0;
                    for (Opportunity o : st.opportunities) {
                        if (o.enterprise == eid && o.follower == uid) {
                            for (Record e : records(st.contracts, o.id)) {
                                contractMoney += e.time >= from ? Json.number(e.fields, "contract_amount", 0) : 0;
                            }
                            for (Record e : records(st.paybacks, o.id)) {
                                paidMoney += e.time >= from ? Json.number(e.fields, "payback_amount", 0) : 0;
                            }
                            for (Record e : records(st.visits, o.id)) {
                                visits += e.time >= from ? 1 : 0;
                            }
                        }
                    }
                    for (Customer c : st.customers) {
                        customers += c.enterprise == eid && c.creator == uid && c.created >= from ? 1 : 0;
                    }
                    int month = LocalDate.now(ZoneId.systemDefault()).getMonthValue(), first = time == 1 ? 1 : time == 2 ? (month - 1) / 3 * 3 + 1 : month;
                    int last = time == 1 ? 12 : time == 2 ? first + 2 : month;
                    double target = 0;
                    double[] months = st.targets.getOrDefault(uid, new double[12]);
                    for (int i = first; i <= last; i++) {
                        target += months[i - 1];
                    }
                    Map<String, Object> m = new java.util.LinkedHashMap<>();
                    m.put("target_money", (int) target);
                    m.put("contract_money", (int) contractMoney);
                    m.put("return_money", (int) paidMoney);
                    m.put("visit_count", visits);
                    m.put("custom_count", customers);
                    r.put("result", 0);
                    r.put("query_id", uid);
                    r.put("select_time", time);
                    r.put("infos", m);
                    break;
                }
                case 51: { // the products delivered in a period (select_time as sub 48): [product id, name, count]
                    int time = Json.integer(q, "select_time", 3), from = periodStart(time);
                    Map<Integer, Object[]> products = new java.util.LinkedHashMap<>();
                    for (Opportunity o : st.opportunities) {
                        for (Record e : o.enterprise == eid ? records(st.deliveries, o.id) : List.<Record>of()) {
                            for (String item : e.time >= from ? Json.string(e.fields, "order_info").split(";") : new String[0]) {
                                String[] itemFields = item.split(",");
                                if (itemFields.length == 3) {
                                    Object[] p = products.computeIfAbsent(Integer.parseInt(itemFields[0].trim()), id -> new Object[]{id,
                                            new String(java.util.Base64.getMimeDecoder().decode(itemFields[1]), StandardCharsets.UTF_8), 0});
                                    p[2] = (int) p[2] + Integer.parseInt(itemFields[2].trim());
                                }
                            }
                        }
                    }
                    List<Object> infos = new ArrayList<>();
                    for (Object[] p : products.values()) {
                        infos.add(List.of(p));
                    }
                    r.put("result", 0);
                    r.put("select_time", time);
                    r.put("infos", infos);
                    break;
                }
                case 45: // the deliveries (of one follower, if named), the latest date first, a page after the last one shown
                case 46: { // 46: those whose name or customer's name holds the search text
                    String search = sub == 46 ? decoded(q, "search_str") : "";
                    int follow = Json.integer(q, "follow_id", 0), page = Json.integer(q, "page_count", 20);
                    int lastDate = Json.integer(q, "last_date", 0), lastId = Json.integer(q, "last_delivery_id", 0);
                    List<Object[]> shown = new ArrayList<>();
                    for (Opportunity o : st.opportunities) {
                        for (Record e : o.enterprise == eid && (follow == 0 || o.follower == follow) ? records(st.deliveries, o.id) : List.<Record>of()) {
                            int date = Json.integer(e.fields, "date", 0);
                            if ((lastId == 0 || date < lastDate || (date == lastDate && e.id < lastId)) && holds(st, o, e, "delivery_name", search)) {
                                shown.add(new Object[]{o, e, date});
                            }
                        }
                    }
                    shown.sort((a, b) -> (int) a[2] != (int) b[2] ? (int) b[2] - (int) a[2] : ((Record) b[1]).id - ((Record) a[1]).id);
                    List<Object> infos = new ArrayList<>();
                    for (Object[] oe : shown.subList(0, Math.min(page, shown.size()))) {
                        Opportunity o = (Opportunity) oe[0];
                        Record e = (Record) oe[1];
                        State.User follower = s.state.user(o.follower);
                        Map<String, Object> m = new java.util.LinkedHashMap<>();
                        m.put("delivery_id", e.id);
                        m.put("delivery_name", e.fields.get("delivery_name"));
                        for (Customer c : st.customers) {
                            m.put("custom_name", c.id == o.customer ? c.name : m.getOrDefault("custom_name", ""));
                        }
                        m.put("oppo_id", o.id);
                        m.put("follow_id", o.follower);
                        m.put("follow_name", follower == null ? "" : follower.name);
                        m.put("date", oe[2]);
                        m.put("order_list", e.fields.get("order_info"));
                        infos.add(m);
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("search_str", search);
                    r.put("infos", infos);
                    break;
                }
                case 43: // the paybacks (of one follower, if named), the latest date first, a page after the last one shown
                case 44: { // 44: those whose name or customer's name holds the search text
                    String search = sub == 44 ? decoded(q, "search_str") : "";
                    int follow = Json.integer(q, "follow_id", 0), page = Json.integer(q, "page_count", 20);
                    int lastDate = Json.integer(q, "last_date", 0), lastId = Json.integer(q, "last_payback_id", 0);
                    List<Object[]> shown = new ArrayList<>();
                    for (Opportunity o : st.opportunities) {
                        for (Record e : o.enterprise == eid && (follow == 0 || o.follower == follow) ? records(st.paybacks, o.id) : List.<Record>of()) {
                            int date = Json.integer(e.fields, "date", 0);
                            if ((lastId == 0 || date < lastDate || (date == lastDate && e.id < lastId)) && holds(st, o, e, "payback_name", search)) {
                                shown.add(new Object[]{o, e, date});
                            }
                        }
                    }
                    shown.sort((a, b) -> (int) a[2] != (int) b[2] ? (int) b[2] - (int) a[2] : ((Record) b[1]).id - ((Record) a[1]).id);
                    List<Object> infos = new ArrayList<>();
                    for (Object[] oe : shown.subList(0, Math.min(page, shown.size()))) {
                        Opportunity o = (Opportunity) oe[0];
                        State.User follower = s.state.user(o.follower);
                        Map<String, Object> m = new java.util.LinkedHashMap<>(((Record) oe[1]).fields);
                        for (Customer c : st.customers) {
                            m.put("custom_name", c.id == o.customer ? c.name : m.getOrDefault("custom_name", ""));
                        }
                        m.put("oppo_id", o.id);
                        m.put("follow_id", o.follower);
                        m.put("follow_name", follower == null ? "" : follower.name);
                        infos.add(m);
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("search_str", search);
                    r.put("infos", infos);
                    break;
                }
                case 41: // the contracts (of one follower, if named), newest first, a page after the last one shown
                case 42: { // 42: those whose name or customer's name holds the search text
                    String search = sub == 42 ? decoded(q, "search_str") : "";
                    int follow = Json.integer(q, "follow_id", 0), page = Json.integer(q, "page_count", 20);
                    int lastTime = Json.integer(q, "last_update_time", 0), lastId = Json.integer(q, "last_contract_id", 0);
                    List<Object[]> shown = new ArrayList<>();
                    for (Opportunity o : st.opportunities) {
                        for (Record e : o.enterprise == eid && (follow == 0 || o.follower == follow) ? records(st.contracts, o.id) : List.<Record>of()) {
                            if ((lastTime == 0 || e.time < lastTime || (e.time == lastTime && e.id < lastId)) && holds(st, o, e, "contract_name", search)) {
                                shown.add(new Object[]{o, e});
                            }
                        }
                    }
                    shown.sort((a, b) -> ((Record) a[1]).time != ((Record) b[1]).time ? ((Record) b[1]).time - ((Record) a[1]).time
                            : ((Record) b[1]).id - ((Record) a[1]).id);
                    List<Object> infos = new ArrayList<>();
                    for (Object[] oe : shown.subList(0, Math.min(page, shown.size()))) {
                        Opportunity o = (Opportunity) oe[0];
                        Record e = (Record) oe[1];
                        State.User follower = s.state.user(o.follower);
                        String customer = "";
                        for (Customer c : st.customers) {
                            customer = c.id == o.customer ? c.name : customer;
                        }
                        Map<String, Object> m = new java.util.LinkedHashMap<>();
                        m.put("contract_id", e.id);
                        m.put("contract_name", e.fields.get("contract_name"));
                        m.put("custom_name", customer);
                        m.put("contract_amount", e.fields.get("contract_amount"));
                        m.put("wait_payback", String.valueOf((int) (Json.number(e.fields, "contract_amount", 0) - paid(st, o.id))));
                        m.put("oppo_id", o.id);
                        m.put("follow_id", o.follower);
                        m.put("follow_name", follower == null ? "" : follower.name);
                        m.put("update_time", e.time);
                        infos.add(m);
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("search_str", search);
                    r.put("infos", infos);
                    break;
                }
                case 55: { // each seller's monthly targets of the year: [uid, name, month 1..12]
                    List<Object> infos = new ArrayList<>();
                    for (State.User u : s.state.users()) {
                        if (u.enterprise == eid) {
                            List<Object> row = new ArrayList<>(List.of(u.uid, u.name));
                            for (double v : st.targets.getOrDefault(u.uid, new double[12])) {
                                row.add(v);
                            }
                            infos.add(row);
                        }
                    }
                    r.put("result", 0);
                    r.put("infos", infos);
                    break;
                }
                case 56: { // a seller's monthly targets ("month_dict_str": {"1": value, ...} in BASE64)
                    State.User seller = s.state.user(Json.integer(q, "sale_id", 0));
                    if (seller == null || seller.enterprise != eid || s.user.enterprise != eid) {
                        r.put("result", -1);
                        break;
                    }
                    Map<String, Object> months = Json.object(decoded(q, "month_dict_str"));
                    double[] target = new double[12];
                    for (int i = 0; i < 12; i++) {
                        target[i] = Json.number(months, String.valueOf(i + 1), 0);
                    }
                    st.targets.put(seller.uid, target);
                    r.put("result", 0);
                    break;
                }
                case 9: // a customer deprecated (-5717 when it already is), 11 restored, 10 deleted (only a deprecated one)
                case 10:
                case 11: {
                    int id = Json.integer(q, "custom_id", 0);
                    Customer found = null;
                    for (Customer c : st.customers) {
                        found = c.id == id && c.enterprise == eid ? c : found;
                    }
                    int result = found == null ? -5734 : sub == 9 && found.state == 2 ? -5717 : sub != 9 && found.state != 2 ? -1 : 0;
                    r.put("result", result);
                    r.put("custom_id", id);
                    if (result != 0) {
                        break;
                    }
                    if (sub == 10) {
                        st.customers.remove(found);
                    } else {
                        found.state = sub == 9 ? 2 : 1;
                        found.updated = State.now();
                    }
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 1, State.now(), id, 0,
                            (sub == 9 ? "Deprecated customer " : sub == 10 ? "Deleted customer " : "Restored customer ") + found.name));
                    break;
                }
                case 14: { // the people who may be in charge of customers: the enterprise's members
                    List<Object> infos = new ArrayList<>();
                    for (State.User u : s.state.users()) {
                        if (u.enterprise == eid) {
                            infos.add(Map.of("uid", u.uid, "user_name", u.name));
                        }
                    }
                    r.put("result", 0);
                    r.put("infos", infos);
                    break;
                }
                case 12: { // a customer's person in charge: a member of the enterprise
                    int id = Json.integer(q, "custom_id", 0);
                    int chargeId = Json.integer(q, "charge_id", 0); // 1: the public customers, whom anyone may take
                    State.User charge = s.state.user(chargeId);
                    Customer found = null;
                    for (Customer c : st.customers) {
                        found = c.id == id && c.enterprise == eid ? c : found;
                    }
                    if (found == null || chargeId != 1 && (charge == null || charge.enterprise != eid)) {
                        r.put("result", found == null ? -5734 : -1);
                        break;
                    }
                    found.charge = chargeId;
                    found.updated = State.now();
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 1, found.updated, id, 0,
                            found.name + " assigned to " + (charge == null ? "the public" : charge.name)));
                    r.put("result", 0);
                    r.put("custom_id", id);
                    break;
                }
                case 35: // an opportunity closed, 36 restored, 37 deleted
                case 36:
                case 37: {
                    Opportunity o = opportunity(st, eid, Json.integer(q, "oppo_id", 0));
                    int result = o == null ? -5718 : sub == 35 && o.closed ? -5719 : sub == 36 && !o.closed ? -1 : 0;
                    r.put("result", result);
                    if (result != 0) {
                        break;
                    }
                    if (sub == 37) {
                        st.opportunities.remove(o);
                    } else {
                        o.closed = sub == 35;
                        o.updated = State.now();
                    }
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 2, State.now(), o.customer, o.id,
                            (sub == 35 ? "Closed business " : sub == 36 ? "Restored business " : "Deleted business ") + o.name));
                    r.put("oppo_id", o.id);
                    r.put("oppo_state", o.state);
                    r.put("oppo_switch", o.closed ? 2 : 1);
                    break;
                }
                case 58: {
                    Map<String, Object> forms = new java.util.LinkedHashMap<>();
                    for (int i = 0; i < st.fields.size(); i++) {
                        int[] fd = st.fields.get(i);
                        if (fd[0] == eid) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> form = (Map<String, Object>) forms.computeIfAbsent(String.valueOf(fd[1]),
                                    k -> new java.util.LinkedHashMap<String, Object>());
                            form.put(st.fieldTitles.get(i), List.of(fd[2], fd[3]));
                        }
                    }
                    r.put("result", 0);
                    r.put("infos", forms);
                    r.put("delivery_switch", forms.containsKey("5") ? 1 : 0); // deliveries are on where the delivery form is set up
                    break;
                }
                case 13: {
                    List<Object> infos = new ArrayList<>();
                    for (int i = 0; i < st.labels.size(); i++) {
                        if (st.labels.get(i)[0] == eid) {
                            infos.add(List.of(st.labels.get(i)[1], st.labelTexts.get(i)[0], st.labelTexts.get(i)[1]));
                        }
                    }
                    r.put("result", 0);
                    r.put("label_info", infos);
                    break;
                }
                case 2: // a new customer, 3 one edited (-5703 when another of the enterprise has the name)
                case 3: {
                    String name = decoded(q, "custom_name");
                    int id = sub == 3 ? Json.integer(q, "custom_id", 0) : 0;
                    boolean taken = false;
                    Customer c = null;
                    for (Customer other : st.customers) {
                        taken |= other.enterprise == eid && other.name.equals(name) && other.id != id;
                        c = other.enterprise == eid && other.id == id ? other : c;
                    }
                    if (taken || name.isBlank() || (sub == 3 && c == null)) {
                        r.put("result", taken ? -5703 : sub == 3 && c == null ? -5734 : -1);
                        break;
                    }
                    if (sub == 2) {
                        c = new Customer(st.nextCustomer++, eid, s.user.uid);
                    }
                    c.name = name;
                    c.label = Json.integer(q, "custom_label", 0);
                    c.province = decoded(q, "province");
                    c.city = decoded(q, "city");
                    c.locality = decoded(q, "locality");
                    c.street = decoded(q, "street");
                    int charge = Json.integer(q, "charge_id", 0);
                    c.charge = charge > 0 ? charge : s.user.uid;
                    c.contact = decoded(q, "contact_name");
                    c.tele = Json.string(q, "tele");
                    c.remark = decoded(q, "remark");
                    c.updated = State.now();
                    if (sub == 2) {
                        st.customers.add(c);
                    }
                    st.notices.add(new Notice(st.nextNotice++, eid, s.user.uid, 1, c.updated, c.id, 0, (sub == 2 ? "New customer " : "Edited customer ") + c.name));
                    r.put("result", 0);
                    r.put("custom_id", c.id);
                    break;
                }
                case 5: {
                    int id = Json.integer(q, "custom_id", 0);
                    r.put("result", -5734);
                    r.put("custom_id", id);
                    for (Customer c : st.customers) {
                        if (c.id == id && c.enterprise == eid) {
                            r = customerJson(s.state, c);
                            r.put("result", 0);
                        }
                    }
                    break;
                }
                case 4: {
                    int charge = Json.integer(q, "charge_id", 0), label = Json.integer(q, "custom_label", 0);
                    int state = Json.integer(q, "custom_state", 0), page = Json.integer(q, "page_count", 20);
                    int lastTime = Json.integer(q, "last_update_time", 0), lastId = Json.integer(q, "last_custom_id", 0);
                    int scope = Json.integer(q, "custom_scope", 0); // 2 the public ones, 3 those given to a person by another
                    List<Customer> shown = new ArrayList<>();
                    for (Customer c : st.customers) {
                        if (c.enterprise == eid && (scope == 2 ? c.charge == 1 : scope == 3 ? c.charge != 1 && c.charge != c.creator
                                : charge <= 0 || c.charge == charge) && (label == 0 || c.label == label)
                                && (state == 0 || c.state == state)
                                && (lastTime == 0 || c.updated < lastTime || (c.updated == lastTime && c.id < lastId))) {
                            shown.add(c);
                        }
                    }
                    shown.sort((a, b) -> a.updated != b.updated ? b.updated - a.updated : b.id - a.id);
                    List<Object> infos = new ArrayList<>();
                    for (Customer c : shown.subList(0, Math.min(page, shown.size()))) {
                        infos.add(customerJson(s.state, c));
                    }
                    r.put("result", 0);
                    r.put("row_num", infos.size());
                    r.put("reverse", Json.integer(q, "reverse", 0));
                    r.put("infos", infos);
                    break;
                }
                default:
                    return false;
            }
        }
        s.reply(f, new Wire.Out().u8(sub).u16(seq).utf8(Json.text(r)));
        return true;
    }

    /** The open call the user is in; null if none. */
    private static Call openCall(AttendanceCrmCallsState st, int uid) {
        for (Call c : st.calls) {
            if (!c.ended && c.has(uid)) {
                return c;
            }
        }
        return null;
    }

    /** Pushes a 0x850 notice to the user if logged in. */
    private static void notify(Session s, int uid, Wire.Out body) throws IOException {
        Session other = s.server.sessionOf(uid);
        if (other != null) {
            other.push(0x850, body);
        }
    }

    /**
     * RealTimeVoiceProtocol 0x850: sub 1 opens a channel to the callee (7 when the callee blocks
     * the caller, 4 when the callee is in a call) and rings the callee (sub 2; a callee away hears
     * it by push); sub 5 operate 1
     * enters the channel (its key, codec and media address), the call starts (sub 6) once both
     * sides are in; operates 2, 3, 4 leave, refuse or answer busy: the call ends and the other side
     * hears why (sub 4, reason 3); sub 9 tells whether the call on a channel is still open.
     */
    private static boolean call(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        AttendanceCrmCallsState st = of(s.state);
        int uid = s.user.uid;
        switch (sub) {
            case 1: {
                in.u16();
                int target = in.i32();
                in.i32();
                int type = in.i32();
                State.User callee = s.state.user(target);
                Call c = null;
                int result;
                synchronized (st) {
                    if (callee == null) {
                        result = 8;
                    } else if (callee.blacklist.contains(uid)) {
                        result = 7;
                    } else if (openCall(st, target) != null || openCall(st, uid) != null) {
                        result = 4;
                    } else {
                        c = new Call(st.nextChannel++, uid, target, type);
                        st.calls.add(c);
                        result = 0;
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).i32(target).u8(result).i32(c == null ? 0 : c.channel));
                if (c != null) {
                    notify(s, target, new Wire.Out().u8(2).i32(c.channel).i32(uid));
                    if (s.server.sessionOf(target) == null) {
                        Service.pushCall(s.server, target, uid, c.channel);
                    }
                }
                return true;
            }
            case 5: {
                int channel = in.i32();
                int operate = in.u8();
                Call c = null;
                synchronized (st) {
                    for (Call each : st.calls) {
                        if (each.channel == channel && !each.ended && each.has(uid)) {
                            c = each;
                        }
                    }
                }
                Wire.Out out = new Wire.Out().u8(sub).i32(channel).u8(operate);
                if (c == null) {
                    s.reply(f, out.u8(1));
                    return true;
                }
                if (operate == 1) {
                    boolean started;
                    synchronized (st) {
                        if (uid == c.caller) {
                            c.callerIn = true;
                        } else {
                            c.calleeIn = true;
                        }
                        started = c.callerIn && c.calleeIn;
                    }
                    s.reply(f, out.u8(0).utf8(c.key).i32(0).i32(8000).u16(1).utf8(java.net.InetAddress.getLoopbackAddress().getHostAddress()).u16(0)
                            .u16(s.server.tcpPort()).u8(0));
                    if (started) {
                        notify(s, c.caller, new Wire.Out().u8(6).i32(channel).i32(c.caller));
                        notify(s, c.callee, new Wire.Out().u8(6).i32(channel).i32(c.caller));
                    }
                } else {
                    synchronized (st) {
                        c.ended = true;
                    }
                    s.reply(f, out.u8(0));
                    notify(s, uid == c.caller ? c.callee : c.caller,
                            new Wire.Out().u8(4).i32(channel).i32(c.caller).i32(uid).u8(3));
                }
                return true;
            }
            case 9: { // is the user's call on the channel still open: 0 yes, 1 gone (the other side left)
                int channel = in.i32();
                boolean open = false;
                synchronized (st) {
                    for (Call each : st.calls) {
                        open |= each.channel == channel && !each.ended && each.has(uid);
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).i32(channel).u8(open ? 0 : 1));
                return true;
            }
            default:
                return false;
        }
    }

    /** The open call with the id that holds the user; null if none. */
    private static Call callOf(AttendanceCrmCallsState st, int channel, int uid) {
        for (Call c : st.calls) {
            if (c.channel == channel && !c.ended && c.has(uid)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Video calls (type 2 calls, the room id is the call's channel): 0x875 opens a room to the
     * callee (1 when either side is in a call, 2 when the callee blocks the caller or is unknown,
     * with a text) and invites the callee (0x876); 0x879 enters the room, and once both sides are in
     * the call starts for both (0x87a: the room's key and media address); 0x87b (the callee
     * refuses) and 0x877 (cancel or hang up) end it, and the other side hears why (0x878: 1
     * cancelled, 2 refused, 3 hung up).
     */
    private static boolean video(Session s, Wire.Frame f, Wire.In in) throws IOException {
        AttendanceCrmCallsState st = of(s.state);
        int uid = s.user.uid;
        if (f.cmd == 0x875) {
            int target = in.i32();
            State.User callee = s.state.user(target);
            Call c = null;
            int result;
            synchronized (st) {
                if (callee == null || callee.blacklist.contains(uid)) {
                    result = 2;
                } else if (busy(st, target) || busy(st, uid)) {
                    result = 1;
                } else {
                    c = new Call(st.nextChannel++, uid, target, 2);
                    st.calls.add(c);
                    result = 0;
                }
            }
            String desc = result == 0 ? "" : result == 1 ? "The other side is in a call" : "The other side does not take your calls";
            s.reply(f, new Wire.Out().u8(result).utf8(desc).i32(c == null ? 0 : c.channel).i32(target).u8(1));
            if (c != null) {
                Session other = s.server.sessionOf(target);
                if (other != null) {
                    other.push(0x876, new Wire.Out().i32(c.channel).i32(uid).i32(uid));
                }
            }
            return true;
        }
        int room = in.i32();
        Call c;
        boolean started = false, wasStarted;
        synchronized (st) {
            c = callOf(st, room, uid);
            wasStarted = c != null && c.callerIn && c.calleeIn;
            if (c != null && f.cmd == 0x879) {
                if (uid == c.caller) {
                    c.callerIn = true;
                } else {
                    c.calleeIn = true;
                }
                started = c.callerIn && c.calleeIn;
            } else if (c != null) {
                c.ended = true;
            }
        }
        s.reply(f, new Wire.Out().u8(c == null ? 1 : 0).utf8(c == null ? "No such call" : "").i32(room));
        if (c == null) {
            return true;
        }
        String host = java.net.InetAddress.getLoopbackAddress().getHostAddress();
        for (int side : new int[]{c.caller, c.callee}) {
            Session other = s.server.sessionOf(side);
            if (other == null) {
                continue;
            }
            if (started) {
                other.push(0x87a, new Wire.Out().i32(room).utf8(c.key).u16(0).i32(room).utf8(host).i32(s.server.tcpPort()).i32(0)
                        .u16(1).utf8(host).u16(0).u16(s.server.tcpPort()).u8(0).u8(0));
            } else if (f.cmd != 0x879 && side != uid) {
                other.push(0x878, new Wire.Out().i32(room).i32(uid).u8(f.cmd == 0x87b ? 2 : wasStarted ? 3 : 1));
            }
        }
        return true;
    }

    /** The open conference on the channel that still holds the user; null if none. */
    private static Conference conferenceOf(AttendanceCrmCallsState st, int channel, int uid) {
        for (Conference c : st.conferences) {
            if (c.channel == channel && !c.ended && c.present().contains(uid)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the user is in an open call or conference. */
    private static boolean busy(AttendanceCrmCallsState st, int uid) {
        for (Conference c : st.conferences) {
            if (!c.ended && c.members.getOrDefault(uid, 3) == 1) {
                return true;
            }
        }
        return openCall(st, uid) != null;
    }

    /** channel, count, then each member's uid and state (the member lists of subs 2 and 7). */
    private static Wire.Out memberStates(Wire.Out out, Conference c) {
        out.i32(c.members.size());
        c.members.forEach((uid, state) -> out.i32(uid).u8(state));
        return out;
    }

    /** Pushes a 0x851 notice to each of the users that is logged in. */
    private static void notifyAll(Session s, List<Integer> uids, java.util.function.Supplier<Wire.Out> body) throws IOException {
        for (int uid : uids) {
            Session other = s.server.sessionOf(uid);
            if (other != null) {
                other.push(0x851, body.get());
            }
        }
    }

    /**
     * RtvChannelProtocol 0x851: sub 1 opens a conference with the invited users (3 when the creator
     * is in a call already) and invites them (sub 2); sub 4 enters it (its key, codec and media
     * address), sub 5 leaves it, sub 3 closes it before anyone came, sub 8 adds (opt 0) or removes
     * (opt 1) members, whom the others hear of (sub 9); each change of who is in goes to the members
     * (sub 7). When one member is left, the conference ends for it (sub 3). Subs 10 and 12 (the
     * member list's ack, the own mute switch) change nothing here.
     */
    private static boolean conference(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        AttendanceCrmCallsState st = of(s.state);
        int uid = s.user.uid;
        switch (sub) {
            case 1: {
                List<Integer> invited = new ArrayList<>();
                for (int n = in.u16(); n > 0; n--) {
                    invited.add(in.i32());
                }
                int clientFlag = in.i32();
                Conference c = null;
                synchronized (st) {
                    if (!busy(st, uid)) {
                        c = new Conference(st.nextChannel++, uid);
                        c.set(uid, 0);
                        for (int id : invited) {
                            if (id != uid && s.state.user(id) != null) {
                                c.set(id, 0);
                            }
                        }
                        st.conferences.add(c);
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).i32(clientFlag).u8(c == null ? 3 : 0).i32(c == null ? 0 : c.channel)
                        .i32(c == null ? 0 : c.created));
                if (c != null) {
                    invite(s, c, uid, c.present().subList(1, c.present().size()));
                }
                return true;
            }
            case 4: {
                int channel = in.i32();
                Conference c;
                synchronized (st) {
                    c = conferenceOf(st, channel, uid);
                    if (c != null) {
                        c.set(uid, 1);
                    }
                }
                Wire.Out out = new Wire.Out().u8(sub).i32(channel);
                if (c == null) {
                    s.reply(f, out.u8(1));
                    return true;
                }
                s.reply(f, out.u8(0).gbk(c.key).i32(0).i32(8000).u16(1).gbk(java.net.InetAddress.getLoopbackAddress().getHostAddress())
                        .u16(0).u16(s.server.tcpPort()));
                changed(s, st, c);
                return true;
            }
            case 3:
            case 5: {
                int channel = in.i32();
                Conference c;
                synchronized (st) {
                    c = conferenceOf(st, channel, uid);
                    if (c != null) {
                        c.set(uid, 3);
                        if (sub == 3) {
                            new ArrayList<>(c.members.keySet()).forEach(id -> c.set(id, 3));
                        }
                    }
                }
                if (sub == 5) {
                    s.reply(f, new Wire.Out().u8(sub).i32(channel).u8(c == null ? 1 : 0));
                }
                if (c != null) {
                    changed(s, st, c);
                }
                return true;
            }
            case 8: {
                int channel = in.i32();
                int opt = in.u8();
                List<Integer> ids = new ArrayList<>();
                for (int n = in.i32(); n > 0; n--) {
                    ids.add(in.i32());
                }
                Conference c;
                List<Integer> told;
                synchronized (st) {
                    c = conferenceOf(st, channel, uid);
                    told = c == null ? List.of() : c.present();
                    for (int id : c == null ? List.<Integer>of() : ids) {
                        if (opt == 0 && s.state.user(id) != null && !c.present().contains(id)) {
                            c.set(id, 0);
                        } else if (opt == 1 && c.members.containsKey(id)) {
                            c.set(id, 3);
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(sub).u8(c == null ? 1 : 0));
                if (c != null) {
                    notifyAll(s, told, () -> {
                        Wire.Out out = new Wire.Out().u8(9).i32(channel).i32(uid).u8(opt).i32(ids.size());
                        ids.forEach(out::i32);
                        return out;
                    });
                    if (opt == 0) {
                        invite(s, c, uid, ids);
                    }
                    changed(s, st, c);
                }
                return true;
            }
            case 10:
            case 12:
                return true;
            default:
                return false;
        }
    }

    /** Rings the users for the conference (sub 2: channel, creation, creator, inviter, members). */
    private static void invite(Session s, Conference c, int inviter, List<Integer> uids) throws IOException {
        notifyAll(s, uids, () -> memberStates(new Wire.Out().u8(2).i32(c.channel).i32(c.created).i32(c.creator).i32(inviter), c));
    }

    /**
     * Tells the members who is in (sub 7); with one member left the conference ends for it (sub 3),
     * and the system account 23 (conference records) tells each member that it was held.
     */
    private static void changed(Session s, AttendanceCrmCallsState st, Conference c) throws IOException {
        List<Integer> present;
        synchronized (st) {
            present = c.present();
            c.ended = present.size() < 2;
            c.endedMs = System.currentTimeMillis();
        }
        if (c.ended) {
            notifyAll(s, present, () -> new Wire.Out().u8(3).i32(c.channel));
            String text = s.state.user(c.creator).name + "'s conference, " + c.members.size() + " people, "
                    + String.format("%02d:%02d", c.length() / 60000, c.length() / 1000 % 60);
            for (int uid : c.members.keySet()) {
                Chat.inject(s.server, 0, 23, uid, text);
            }
        } else {
            notifyAll(s, present, () -> memberStates(new Wire.Out().u8(7).i32(c.channel), c));
        }
    }

    /** The conferences the user was a member of, the newest first. */
    private static List<Conference> conferencesOf(AttendanceCrmCallsState st, int uid) {
        List<Conference> list = new ArrayList<>();
        for (Conference c : st.conferences) {
            if (c.members.containsKey(uid)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /**
     * GetSpecialAccount 0x852, the conference records (u8 sub, u8 result first in each reply):
     * sub 1 (i32 before, u8 flag, u8 count) lists the user's conferences that started before the
     * time, the newest first: i32 its id (the time it started), i32 the creator's enterprise, i32
     * the channel, i32 its end (0 while open), i32 its start (shown, and the next page's time), i32 the creator,
     * i16 members, u8 the seconds the user was in (at most 127), i32 the user's state while it is
     * open (1 in the channel, 2 invited, 3 left after being in, 5 left before), u8 1 open or 2 over;
     * sub 2 (u8 1, then i32 ids) gives each conference: i32 id, u8 0, i32 its length in ms, i16
     * members x {i32 uid, u8 2 in the channel / 1 invited / 0 gone, i32 ms in the channel}; sub 3
     * names the system account 23 (utf8 name, i32 the user's enterprise).
     */
    private static boolean records(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        AttendanceCrmCallsState st = of(s.state);
        int uid = s.user.uid;
        Wire.Out out = new Wire.Out().u8(sub).u8(0);
        switch (sub) {
            case 1: {
                int before = in.i32();
                in.u8();
                int count = in.u8();
                List<Conference> page = new ArrayList<>();
                synchronized (st) {
                    for (Conference c : conferencesOf(st, uid)) {
                        if (c.created < before && page.size() < count) {
                            page.add(c);
                        }
                    }
                    out.u8(page.size());
                    for (Conference c : page) {
                        int state = c.members.get(uid);
                        long talked = c.talked(uid);
                        out.i32(c.created).i32(s.state.user(c.creator).enterprise).i32(c.channel).i32(c.ended ? (int) (c.endedMs / 1000) : 0)
                                .i32(c.created).i32(c.creator).u16(c.members.size())
                                .u8((int) Math.min(127, (talked + 999) / 1000))
                                .i32(state == 1 ? 1 : state == 0 ? 2 : talked > 0 ? 3 : 5).u8(c.ended ? 2 : 1);
                    }
                }
                s.reply(f, out);
                return true;
            }
            case 2: {
                in.u8();
                List<Conference> found = new ArrayList<>();
                synchronized (st) {
                    while (in.remaining() >= 4) {
                        int id = in.i32();
                        for (Conference c : conferencesOf(st, uid)) {
                            if (c.created == id && found.stream().noneMatch(c::equals)) {
                                found.add(c);
                                break;
                            }
                        }
                    }
                    out.u8(found.size());
                    for (Conference c : found) {
                        out.i32(c.created).u8(0).i32((int) c.length()).u16(c.members.size());
                        c.members.forEach((id, state) -> out.i32(id).u8(c.ended ? 0 : state == 1 ? 2 : state == 0 ? 1 : 0).i32((int) c.talked(id)));
                    }
                }
                s.reply(f, out);
                return true;
            }
            case 3: {
                String name;
                Recent.RecentState rs = Recent.of(s.state);
                synchronized (rs) {
                    name = rs.systemNames.get(23);
                }
                s.reply(f, out.utf8(name).i32(s.user.enterprise));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The time status of a punch (AttendanceRecordViewData): 5 outside every place's range, else for
     * a punch to work 1 late (after the start plus the allowed late range), 4 absent (after the start
     * plus the absence range), for one off work 2 early; 0 normal.
     */
    static int punchStatus(Rule r, int type, int secondOfDay, Map<String, Object> location) {
        Map<String, Object> rule = r.fields();
        double lat = Json.number(location, "latitude", 0), lng = Json.number(location, "longitude", 0);
        boolean inRange = false;
        for (Object o : Json.list(Json.string(rule, "places"))) {
            Map<String, Object> place = Json.map(o);
            Map<String, Object> at = Json.map(place.get("addrContent"));
            if (distance(lat, lng, Json.number(at, "latitude", 0), Json.number(at, "longitude", 0))
                    <= Json.integer(place, "addrRange", 0)) {
                inRange = true;
            }
        }
        if (!inRange) {
            return 5;
        }
        int[] shift = r.shift();
        if (type == 1) {
            int late = Json.integer(rule, "lateFlag", 0) == 1 ? Json.integer(rule, "lateRange", 0) : 0;
            int absent = Json.integer(rule, "absenteeismFlag", 0) == 1 ? Json.integer(rule, "absenteeismRange", 0) : 0;
            if (absent > 0 && secondOfDay > shift[0] + absent) {
                return 4;
            }
            return secondOfDay > shift[0] + late ? 1 : 0;
        }
        return secondOfDay < shift[1] ? 2 : 0;
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
