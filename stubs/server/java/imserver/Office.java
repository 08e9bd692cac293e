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
 * The server's answers for attendance, CRM and calls (issues 19, 21, 22). Its own state
 * (OfficeState) is seeded from stubs/server/seed-officeb.txt.
 */
public final class Office {
    static final Path SEED = ImServer.DEFAULT_SEED.resolveSibling("seed-officeb.txt");

    /** AttendanceProtocol results the client knows. */
    static final int NOT_IN_ATTENDANCE_GROUP = 59943;

    private Office() {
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

        Punch(int id, int uid, int enterprise, int day, int time, int type, int status, String location) {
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

    /** This area's state: attendance rules and punches. */
    public static final class OfficeState {
        public final List<Rule> rules = new ArrayList<>();
        public final List<Punch> punches = new ArrayList<>();
        int nextPunch = 1;

        OfficeState() {
            try {
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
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
    public static OfficeState of(State state) {
        return state.area(OfficeState.class, OfficeState::new);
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
        OfficeState st = of(s.state);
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
                            body.i32(p.id).i32(p.time).u8(p.type).u8(p.status).utf8(p.location).u8(0);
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
            case 24: { // the time a working day starts (seconds of the day): the user's shift start
                int eid = in.i32();
                synchronized (st) {
                    Rule r = st.ruleOf(u, eid);
                    s.reply(f, r == null ? new Wire.Out().u8(sub).u16(NOT_IN_ATTENDANCE_GROUP)
                            : new Wire.Out().u8(sub).u16(0).i32(eid).i32(r.shift()[0]));
                }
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
