package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The work calendar answers of OfficeApps (NsWorkTaskProtocol 0x803, one sub-command a request):
 * tasks of an enterprise with their members, repeat rule, done marks per member and the record of
 * their changes; each user's calendar settings. Times travel as the client writes them: the wall
 * clock read in GMT+8 (TimeUtil.convertToGmt8), so days and weekdays are taken in GMT+8 here.
 */
public final class WorkTasks {
    private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+08:00");
    /** Replies of the client: the task does not exist / the user is not among its members. */
    private static final int NO_SUCH_TASK = 52, NOT_A_MEMBER = 53;
    /** The HTTP path task attachments are uploaded to. */
    static final String AFFIX_PATH = "/oa/affix.aspx";
    /** AFFIX_PATH's o for a download, as the client spells it (TaskAttachAdapter) */
    static final String AFFIX_DOWNLOAD = "EaffixDownLoadFile";

    private WorkTasks() {
    }

    /** A task of the work calendar. */
    public static final class Task {
        public final int id, enterprise, creator, created;
        public String title, desc = "", repeatTime, attachments = "[]", members;
        public int type, repeatType, order, start, end;
        /** done marks: member uid -> the days (GMT+8 times) marked done */
        public final Map<Integer, List<Integer>> done = new LinkedHashMap<>();
        /** change records: {operator, type, created (a plain time: the client reads it so)}, with old and new text in recordTexts */
        final List<int[]> records = new ArrayList<>();
        /** the days (GMT+8 day starts) taken out of a repeating task */
        final List<Integer> skipped = new ArrayList<>();
        final List<String[]> recordTexts = new ArrayList<>();

        Task(int id, int enterprise, int creator, int created) {
            this.id = id;
            this.enterprise = enterprise;
            this.creator = creator;
            this.created = created;
        }

        /** The member uids of ";a,b;;". */
        public List<Integer> memberIds() {
            List<Integer> ids = new ArrayList<>();
            String[] parts = members.split(";");
            if (parts.length > 1) {
                for (String id : parts[1].split(",")) {
                    if (id.matches("\\d+")) {
                        ids.add(Integer.parseInt(id));
                    }
                }
            }
            return ids;
        }

        boolean involves(int uid) {
            return creator == uid || memberIds().contains(uid);
        }

        void record(int operator, int type, String from, String to) {
            records.add(new int[]{operator, type, State.now()});
            recordTexts.add(new String[]{from, to});
        }
    }

    /** The GMT+8 reading of a time, as the client's TimeUtil.convertToGmt8 makes it. */
    static int gmt8(int time) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(time * 1000L);
        Calendar c = Calendar.getInstance(GMT8);
        c.clear();
        c.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        return (int) (c.getTimeInMillis() / 1000L);
    }

    private static Calendar day(int gmt8Time) {
        Calendar c = Calendar.getInstance(GMT8);
        c.setTimeInMillis(gmt8Time * 1000L);
        return c;
    }

    /** The start of the GMT+8 day of the time. */
    private static int midnight(int gmt8Time) {
        Calendar c = day(gmt8Time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return (int) (c.getTimeInMillis() / 1000L);
    }

    /** Whether the task falls on the day [dayStart, dayEnd] (GMT+8 times). */
    static boolean fallsOn(Task t, int dayStart, int dayEnd) {
        if (t.start > dayEnd) {
            return false;
        }
        if (t.repeatType == 0) { // without an end it takes its first day
            return (t.end == 0 ? t.start + 86399 : t.end) >= dayStart;
        }
        if ((t.end != 0 && t.end < dayStart) || t.skipped.contains(midnight(dayStart))) {
            return false;
        }
        Calendar d = day(dayStart);
        List<String> list = List.of(t.repeatTime.split(","));
        switch (t.repeatType) {
            case 1: // every day
                return true;
            case 2: // on the weekdays listed, 0 Sunday .. 6 Saturday
                return list.contains(String.valueOf(d.get(Calendar.DAY_OF_WEEK) - 1));
            case 3: // on the days of the month listed
                return list.contains(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
            case 4: // on the month-days listed
                return list.contains((d.get(Calendar.MONTH) + 1) + "-" + d.get(Calendar.DAY_OF_MONTH));
            default:
                return false;
        }
    }

    static void answer(Session s, Wire.Frame f, Wire.In in) throws IOException {
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        int uid = s.user.uid;
        int sub = in.u8();
        switch (sub) {
            case 1: { // create: i32 enterprise, utf8 title, u8 type, u8 repeat type, utf8 repeat days,
                      // utf8 text, utf8 attachments, u8 priority, utf8 members, i32 start, i32 end
                int eid = in.i32();
                String title = in.utf8();
                int type = in.u8();
                int repeatType = in.u8();
                String repeatTime = in.utf8();
                String desc = in.utf8();
                String attachments = in.utf8();
                int order = in.u8();
                String members = in.utf8();
                int start = in.i32();
                int end = in.i32();
                if (eid != s.user.enterprise || title.isBlank() || (end != 0 && end < start)) {
                    s.reply(f, new Wire.Out().u8(1).u8(1));
                    return;
                }
                Task t;
                synchronized (st) {
                    t = new Task(st.nextId++, eid, uid, gmt8(State.now()));
                    t.title = title;
                    t.type = type;
                    t.repeatType = repeatType;
                    t.repeatTime = repeatTime;
                    t.desc = desc;
                    t.attachments = attachments;
                    t.order = order;
                    t.members = members;
                    t.start = start;
                    t.end = end;
                    t.record(uid, 1, "", title);
                    st.tasks.put(t.id, t);
                }
                s.reply(f, new Wire.Out().u8(1).u8(0).i32(t.id));
                // the other members hear of it from the office assistant (a tap opens the task)
                for (int member : t.memberIds()) {
                    if (member != uid) {
                        Approvals.notice(s.server, member, 20, eid, Approvals.noticeCard(t.id, uid,
                                "{{" + uid + "}} added you to a task", title, ",\"extra\":{\"firstValid\":" + start + "}"));
                    }
                }
                return;
            }
            case 3: { // list: i32 enterprise, i32 uid whose calendar, i32 day start, i32 day end, i32, i32
                int eid = in.i32();
                int who = in.i32();
                int dayStart = in.i32();
                int dayEnd = in.i32();
                StringBuilder json = new StringBuilder("[");
                synchronized (st) {
                    for (Task t : st.tasks.values()) {
                        if (t.enterprise == eid && t.involves(who) && fallsOn(t, dayStart, dayEnd)) {
                            if (json.length() > 1) {
                                json.append(',');
                            }
                            json.append(taskJson(t, false, who, dayStart, dayEnd));
                        }
                    }
                }
                // the int after the result is the uid the done days are kept under
                s.reply(f, new Wire.Out().u8(3).i32(eid).u8(0).i32(who).gbk(json.append(']').toString()));
                return;
            }
            case 4: { // detail: i32 enterprise, i32 creator, i32 task, i32
                int eid = in.i32();
                in.i32();
                Task t = task(st, in.i32());
                if (t == null || !t.involves(uid)) {
                    s.reply(f, new Wire.Out().u8(4).i32(eid).u8(t == null ? NO_SUCH_TASK : NOT_A_MEMBER));
                    return;
                }
                String json;
                synchronized (st) {
                    json = taskJson(t, true, uid, 0, 0);
                }
                s.reply(f, new Wire.Out().u8(4).i32(eid).u8(0).gbk(json));
                return;
            }
            case 5:
                modify(s, f, in, st);
                return;
            case 2: { // delete: i32 enterprise, i32 creator, i32 task, utf8 which ("" the whole task, else
                      // JSON: dividetype 0 the day of nowtimestamp only, 1 that day and later)
                in.i32();
                in.i32();
                int id = in.i32();
                String which = in.utf8();
                Map<String, Object> part = Json.object(which);
                int divide = Json.integer(part, "dividetype", 2);
                int today = midnight(Json.integer(part, "nowtimestamp", 0));
                Task t = task(st, id);
                int result;
                boolean whole = false;
                synchronized (st) {
                    if (t == null) {
                        result = NO_SUCH_TASK;
                    } else if (t.creator != uid) {
                        result = NOT_A_MEMBER;
                    } else if (divide == 0 && "true".equals(Json.string(part, "hasvalidafter"))) {
                        t.skipped.add(today);
                        result = 0;
                    } else if (divide != 2 && "true".equals(Json.string(part, "hasvalidbefore"))) {
                        t.end = today - 1; // what is left ends the day before
                        result = 0;
                    } else {
                        st.tasks.remove(id);
                        result = 0;
                        whole = true;
                    }
                }
                ImServer.log("0x803 delete task " + id + " (" + which + "): " + result);
                s.reply(f, new Wire.Out().u8(2).u8(result));
                if (whole) { // its cards leave the members' office-assistant chats
                    Approvals.withdrawTask(s.server, id);
                }
                return;
            }
            case 6: { // records: i32 enterprise, i32 creator, i32 task, i32 count, i32 type
                in.i32();
                in.i32();
                Task t = task(st, in.i32());
                int count = in.i32();
                if (t == null || !t.involves(uid)) {
                    s.reply(f, new Wire.Out().u8(6).u8(t == null ? NO_SUCH_TASK : NOT_A_MEMBER));
                    return;
                }
                StringBuilder json = new StringBuilder("[");
                synchronized (st) {
                    for (int i = t.records.size() - 1; i >= 0 && t.records.size() - i <= count; i--) {
                        int[] r = t.records.get(i);
                        String[] text = t.recordTexts.get(i);
                        if (json.length() > 1) {
                            json.append(',');
                        }
                        json.append("{\"operatorid\":").append(r[0]).append(",\"modifytype\":").append(r[1])
                                .append(",\"modifysrc\":\"").append(ImServer.jsonEscape(text[0]))
                                .append("\",\"modifydest\":\"").append(ImServer.jsonEscape(text[1]))
                                .append("\",\"modifytime\":").append(r[2]).append('}');
                    }
                }
                s.reply(f, new Wire.Out().u8(6).u8(0).i32(t.id).gbk(json.append(']').toString()));
                return;
            }
            case 7: { // remind members: i32 enterprise, i32 creator, i32 task, utf8 members, i32 day, utf8 title
                in.i32();
                in.i32();
                Task t = task(st, in.i32());
                String members = in.utf8();
                int result = t == null ? NO_SUCH_TASK : t.involves(uid) ? 0 : NOT_A_MEMBER;
                if (result == 0) {
                    synchronized (st) {
                        t.record(uid, 12, "", members);
                    }
                }
                s.reply(f, new Wire.Out().u8(7).u8(result));
                return;
            }
            case 9: { // calendar settings -> gbk JSON
                String json;
                synchronized (st) {
                    json = st.calendarSettings.getOrDefault(uid, "{\"remind_me\":1,\"plan_remind\":0,"
                            + "\"plan_remind_time\":[0,0],\"statistics_remind\":0,\"statistics_remind_time\":[0,0]}");
                }
                s.reply(f, new Wire.Out().u8(9).u8(0).gbk(json));
                return;
            }
            case 8: { // settings changed: utf8 JSON
                String json = in.utf8();
                boolean ok = json.trim().startsWith("{");
                if (ok) {
                    synchronized (st) {
                        st.calendarSettings.put(uid, json);
                    }
                }
                s.reply(f, new Wire.Out().u8(8).u8(ok ? 0 : 1));
                return;
            }
            case 11: { // the key task attachments are uploaded with: a token of the user in the calendar (app 20)
                int eid = in.i32();
                boolean ok = eid == s.user.enterprise;
                Wire.Out body = new Wire.Out().u8(11).i32(eid).u8(ok ? 0 : 1);
                s.reply(f, ok ? body.utf8(OfficeApps.token(s, eid, 20)) : body);
                return;
            }
            case 14: { // where attachments go: u8 n, utf8 hosts, utf8 the path each host takes
                int eid = in.i32();
                s.reply(f, new Wire.Out().u8(14).i32(eid).u8(0).u8(1).utf8(s.server.httpBase()).utf8(AFFIX_PATH));
                return;
            }
            case 13: // an attachment removed: files are kept by the net disk, nothing to do here
                s.reply(f, new Wire.Out().u8(13).u8(0));
                return;
            case 15: { // the days with tasks: i32 enterprise, i32 from, i32 to, u8 -> utf8 JSON of day starts
                int eid = in.i32();
                int from = in.i32();
                int to = in.i32();
                StringBuilder json = new StringBuilder("[");
                Calendar d = day(from);
                d.set(Calendar.HOUR_OF_DAY, 0);
                d.set(Calendar.MINUTE, 0);
                d.set(Calendar.SECOND, 0);
                synchronized (st) {
                    for (int start = (int) (d.getTimeInMillis() / 1000L); start <= to; start += 86400) {
                        for (Task t : st.tasks.values()) {
                            if (t.enterprise == eid && t.involves(uid) && fallsOn(t, start, start + 86399)) {
                                json.append(json.length() > 1 ? "," : "").append(start);
                                break;
                            }
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(15).i32(eid).u8(0).utf8(json.append(']').toString()));
                return;
            }
            default:
                ImServer.log("0x803 sub " + sub + " not answered");
        }
    }

    private static Task task(OfficeApps.OfficeAppsState st, int id) {
        synchronized (st) {
            return st.tasks.get(id);
        }
    }

    /**
     * A task as the list (3) and detail (4) replies carry it; the list gives the done days of one
     * member in the day asked for, the detail all members' done days; both whether the one asking
     * has it done (iscooperate, which the client keeps as finished).
     */
    private static String taskJson(Task t, boolean detail, int who, int dayStart, int dayEnd) {
        List<String> days = new ArrayList<>(); // the days who marked it done, of the day asked for unless it does not repeat
        for (int time : t.done.getOrDefault(who, List.of())) {
            if (t.repeatType == 0 || (time >= dayStart && time <= dayEnd)) {
                days.add(String.valueOf(time));
            }
        }
        StringBuilder b = new StringBuilder("{\"id\":").append(t.id).append(",\"createdigitid\":").append(t.creator)
                .append(",\"calendartitle\":\"").append(ImServer.jsonEscape(t.title))
                .append("\",\"calendartype\":").append(t.type).append(",\"repeattype\":").append(t.repeatType)
                .append(",\"repeattime\":\"").append(ImServer.jsonEscape(t.repeatTime))
                .append("\",\"order\":").append(t.order).append(",\"createtime\":").append(t.created)
                .append(",\"starttime\":").append(t.start).append(",\"endtime\":").append(t.end)
                .append(",\"members\":\"").append(ImServer.jsonEscape(t.members))
                .append("\",\"iscooperate\":").append(days.isEmpty() ? 0 : 1);
        if (detail) {
            b.append(",\"calendarcontent\":\"").append(ImServer.jsonEscape(t.desc))
                    .append("\",\"attachstr\":\"").append(ImServer.jsonEscape(t.attachments)).append("\",\"handledlist\":[");
            boolean first = true;
            for (Map.Entry<Integer, List<Integer>> e : t.done.entrySet()) {
                for (int time : e.getValue()) {
                    b.append(first ? "" : ",").append("{\"completetime\":").append(time).append(",\"digitid\":")
                            .append(e.getKey()).append('}');
                    first = false;
                }
            }
            b.append(']');
        } else {
            b.append(",\"handleddates\":\"").append(String.join(",", days)).append('"');
        }
        return b.append('}').toString();
    }

    /**
     * 5 modify: i32 enterprise, i32 creator, i32 task, u8 what (2 title, 3 text, 4 time and repeat,
     * 5 members, 6 priority, 7 done mark, 10/11 attachments removed/added), utf8 and utf8 the two
     * values, utf8 members, i32 start, i32 end, utf8 reason, utf8 title. Reply: i32 enterprise, u8
     * result (51 the task changed meanwhile, 52 no such task, 53 not a member).
     */
    private static void modify(Session s, Wire.Frame f, Wire.In in, OfficeApps.OfficeAppsState st) throws IOException {
        int uid = s.user.uid;
        int eid = in.i32();
        in.i32();
        Task t = task(st, in.i32());
        int what = in.u8();
        String first = in.utf8();
        String second = in.utf8();
        // the client hands title, text, time, members and priority changes on with the value
        // before the change first (the task it keeps already holds the new one); marks and
        // attachments with the new value first
        boolean oldFirst = what >= 2 && what <= 6;
        String to = oldFirst ? second : first;
        String from = oldFirst ? first : second;
        if (t == null || !t.involves(uid)) {
            s.reply(f, new Wire.Out().u8(5).i32(eid).u8(t == null ? NO_SUCH_TASK : NOT_A_MEMBER));
            return;
        }
        synchronized (st) {
            switch (what) {
                case 2:
                    t.title = to;
                    break;
                case 3:
                    t.desc = to;
                    break;
                case 4: { // "start-end:repeat type:repeat days"
                    String[] parts = to.split(":", -1);
                    String[] times = parts[0].split("-");
                    t.start = Integer.parseInt(times[0]);
                    t.end = Integer.parseInt(times[1]);
                    t.repeatType = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
                    t.repeatTime = parts.length > 2 ? parts[2] : "";
                    break;
                }
                case 5:
                    t.members = to;
                    break;
                case 6:
                    t.order = Integer.parseInt(to.trim());
                    break;
                case 7: { // "day:state before": the day becomes done when it was not (0), the mark is
                          // taken back when it was (1; day 0 takes back every mark of a task without repeat)
                    String[] parts = to.split(":");
                    int time = Integer.parseInt(parts[0]);
                    List<Integer> days = t.done.computeIfAbsent(uid, k -> new ArrayList<>());
                    days.remove(Integer.valueOf(time));
                    if ("0".equals(parts[1])) {
                        days.add(time);
                    } else if (time == 0) {
                        days.clear();
                    }
                    break;
                }
                case 10: // the attachments listed removed
                case 11: { // the attachments listed added
                    List<Object> held = new ArrayList<>(Json.list(t.attachments));
                    List<Object> listed = Json.list(what == 11 ? to : from);
                    if (what == 11) {
                        held.addAll(listed);
                    } else {
                        List<Object> ids = listed.stream().map(a -> Json.map(a).get("affixId")).toList();
                        held.removeIf(a -> ids.contains(Json.map(a).get("affixId")));
                    }
                    t.attachments = Json.text(held);
                    // the record list reads 10 as uploaded with the new names, 11 as deleted with
                    // the old ones, each URL-encoded
                    String names = java.net.URLEncoder.encode(String.join(", ", listed.stream().map(a -> String.valueOf(Json.map(a).get("fileName"))).toList()), java.nio.charset.StandardCharsets.UTF_8);
                    from = what == 11 ? "" : names;
                    to = what == 11 ? names : "";
                    what = what == 11 ? 10 : 11;
                    break;
                }
                default:
                    break;
            }
            t.record(uid, what, from, to);
        }
        s.reply(f, new Wire.Out().u8(5).i32(eid).u8(0));
    }

    /** An attachment uploaded for tasks, kept whole once its last chunk came. */
    public static final class Affix {
        public final int id, owner, created;
        public final String name;
        public final byte[] data;
        long received;

        Affix(int id, int owner, String name, int size) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.data = new byte[size];
            this.created = State.now();
        }
    }

    /**
     * HTTP AFFIX_PATH?o=EAffixUploadFile&key (the token of 0x803 sub 11)&fileName&fileSize&md5
     * &bufLen&llStartPos&affixId: bufLen bytes at llStartPos of the file; affixId 0 starts a new
     * one. Reply: code 0, message "0,next offset,create time", affixId, and once the file is whole
     * RowItemMobileData [{fileName, fileId, fileSize, createTime}].
     */
    static byte[] affix(ImServer server, Map<String, String> q, byte[] body) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(server.state());
        String json;
        synchronized (st) {
            int[] who = st.tokens.get(q.getOrDefault("key", ""));
            long size, start, id;
            try {
                size = Long.parseLong(q.getOrDefault("fileSize", ""));
                start = Long.parseLong(q.getOrDefault("llStartPos", ""));
                id = Long.parseLong(q.getOrDefault("affixId", "0"));
            } catch (NumberFormatException e) {
                size = start = id = -1;
            }
            Affix a = id > 0 ? st.affixes.get((int) id) : null;
            if (who == null || !"EAffixUploadFile".equals(q.get("o"))) {
                json = "{\"code\":66006,\"message\":\"not logged in\"}";
            } else if (size < 0 || start < 0 || start + body.length > size || id > 0 && (a == null || a.owner != who[0])) {
                json = "{\"code\":1,\"message\":\"bad chunk\"}";
            } else {
                if (a == null) {
                    a = new Affix(st.nextId++, who[0], q.getOrDefault("fileName", ""), (int) size);
                    st.affixes.put(a.id, a);
                }
                System.arraycopy(body, 0, a.data, (int) start, body.length);
                a.received = Math.max(a.received, start + body.length);
                json = "{\"code\":0,\"message\":\"0," + a.received + "," + a.created + "\",\"affixId\":" + a.id
                        + (a.received < size ? "" : ",\"RowItemMobileData\":[{\"fileName\":\"" + ImServer.jsonEscape(a.name)
                        + "\",\"fileId\":\"" + a.id + "\",\"fileSize\":" + size + ",\"createTime\":" + a.created + "}]") + "}";
            }
        }
        return json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * HTTP AFFIX_PATH?o=EaffixDownLoadFile&key (a web app token)&fileId: the whole attachment's
     * bytes, for a user of the enterprise the token was given in; null when there are none.
     */
    static byte[] affixData(ImServer server, Map<String, String> q) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(server.state());
        synchronized (st) {
            int[] who = st.tokens.get(q.getOrDefault("key", ""));
            String fileId = q.getOrDefault("fileId", "");
            Affix a = fileId.matches("\\d+") ? st.affixes.get(Integer.parseInt(fileId)) : null;
            boolean shown = who != null && a != null && a.received == a.data.length
                    && OfficeApps.enterpriseOf(server.state().user(a.owner)) == who[1];
            return shown ? a.data : null;
        }
    }
}
