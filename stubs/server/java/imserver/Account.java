package imserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's answers for personal info, settings, security, enterprise and staff management. */
public final class Account {
    /** What this area keeps besides State: each user's enterprise card and head picture. */
    public static final class AccountState {
        public final Map<Integer, Card> cards = new HashMap<>();
        final Map<Integer, String> heads = new HashMap<>();
        /** The enterprises each user applied to join, with the message sent (0x840). */
        final Map<Integer, Map<Integer, String>> applications = new HashMap<>();

        /** The devices each user logged in from, by device id. */
        final Map<Integer, Map<String, Device>> devices = new HashMap<>();
        /** Words a name given to a staff member must not hold (0x871). */
        final List<String> filterWords = new ArrayList<>();
        /** Staff added by an admin who have not activated their account yet. */
        final java.util.Set<Integer> inactive = new java.util.LinkedHashSet<>();
        /** The jobs each enterprise names its staff's posts by (0x826), by job id. */
        final Map<Integer, Map<Integer, String>> jobs = new HashMap<>();
        /** When each not activated staff member was last sent an activation (0x782). */
        final Map<Integer, Integer> activationSent = new HashMap<>();
        /** Each enterprise's open invitation (0x802): its code and the time it ends. */
        final Map<Integer, int[]> invitations = new HashMap<>();
        /** The code sent by SMS to each admin who asked to disband his enterprise (0x868), and when. */
        public final Map<Integer, String> dismissCodes = new HashMap<>();
        final Map<Integer, Integer> dismissCodeSent = new HashMap<>();
        /** Each enterprise's security service (0x891 sub 1): service until (seconds), fingerprint, watermark switch and field, encryption. */
        final Map<Integer, long[]> security = new HashMap<>();
        /** The newest release of the Android client, told of by /update/android/config/Update.xml. */
        Release release = null;

        public AccountState() {
            Path seed = ImServer.DEFAULT_SEED.resolveSibling("seed-account.txt");
            try {
                for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f[0].equals("device")) {
                        devicesOf(Integer.parseInt(f[1])).put(f[2], new Device(f[2], f[3], f[4], State.now() - Integer.parseInt(f[5])));
                    } else if (f[0].equals("filter")) {
                        filterWords.add(f[1]);
                    } else if (f[0].equals("job")) {
                        jobs.computeIfAbsent(Integer.parseInt(f[1]), k -> new LinkedHashMap<>()).put(Integer.parseInt(f[2]), f[3]);
                    } else if (f[0].equals("security")) {
                        security.put(Integer.parseInt(f[1]), new long[] {java.time.LocalDate.parse(f[2]).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(),
                                Long.parseLong(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]), Long.parseLong(f[6])});
                    } else if (f[0].equals("release")) {
                        release = new Release(f[1], f[2], f[3], ("apk " + f[2] + " " + f[1]).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        Map<String, Device> devicesOf(int uid) {
            return devices.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        }

        /** u's card in its enterprise, made on first use with u's own name. */
        Card card(State.User u) {
            return cards.computeIfAbsent(u.uid, k -> new Card(u.name));
        }
    }

    /**
     * A staff member's rows in his enterprise as LoginQueryProtocol's card (0x47e sub 9) ends them: utf8 work
     * phone, utf8 work mail (the client keeps it as the member's mail), u16 departments {i32 id, utf8 name}.
     */
    static Wire.Out membership(Session s, State.User c, Wire.Out body) {
        State.Dept d = s.state.dept(c.dept);
        body.utf8(state(s).card(c).workPhone).utf8(state(s).card(c).workMail);
        return d == null ? body.u16(0) : body.u16(1).i32(d.id).utf8(d.name);
    }

    /** The security centre page (HTTP /securitycenter.html?uid=): the account and the devices it logged in from. */
    static byte[] securityPage(ImServer server, Map<String, String> q) {
        State.User u = server.state().user(Integer.parseInt(q.getOrDefault("uid", "0")));
        StringBuilder page = new StringBuilder("<html><body><h1>Security centre</h1>");
        if (u != null) {
            page.append("<p>").append(u.account).append(" (").append(u.name).append(")</p><ul>");
            AccountState st = server.state().area(AccountState.class, AccountState::new);
            synchronized (server.state()) {
                st.devicesOf(u.uid).values().forEach(d -> page.append("<li>").append(d.name).append("</li>"));
            }
            page.append("</ul>");
        }
        return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A new release of the Android client (the file of the apk and what its release notes say): the update check
     * (objmgr/UpdateConfig) offers it to every client older than it.
     */
    public static void publish(ImServer server, String version, String apk, String description, byte[] data) {
        AccountState st = server.state().area(AccountState.class, AccountState::new);
        synchronized (server.state()) {
            st.release = new Release(version, apk, description, data);
        }
    }

    /**
     * HTTP /update/android/config/Update.xml as objmgr/UpdateConfig reads it: the newest release's version, apk name,
     * notes and md5, and the address on this server its apk is fetched from (downloadlist + apk); HTTP
     * /update/android/&lt;apk&gt;: that apk. Null for any other path, or with no release.
     */
    static byte[] update(ImServer server, String path) {
        Release r;
        synchronized (server.state()) {
            r = server.state().area(AccountState.class, AccountState::new).release;
        }
        if (r != null && path.equals("/update/android/" + r.apk)) {
            return r.data;
        }
        if (r == null || !path.equals("/update/android/config/Update.xml")) {
            return null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><versionname>" + r.version
                + "</versionname><apk>" + r.apk + "</apk><description>" + r.description.replace("&", "&amp;").replace("<", "&lt;")
                + "</description><md5>" + imserver.Files.hash("MD5", r.data) + "</md5><downloadlist>" + server.httpBase()
                + "/update/android/</downloadlist></update>";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    /** A release of the Android client: its version, apk name, release notes and the apk. */
    static final class Release {
        final String version, apk, description;
        final byte[] data;

        Release(String version, String apk, String description, byte[] data) {
            this.version = version;
            this.apk = apk;
            this.description = description;
            this.data = data;
        }
    }

    /** A user's details in the enterprise: job, work phone, work mail and name there. */
    public static final class Card {
        public String job = "", workPhone = "", workMail = "", name;

        public Card(String name) {
            this.name = name;
        }
    }

    /** A device a user logged in from. */
    static final class Device {
        final String id, name, description;
        final int lastLogin;

        Device(String id, String name, String description, int lastLogin) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.lastLogin = lastLogin;
        }
    }

    /** ModifyInfoProtocol keys. */
    private static final int KEY_NICKNAME = 0x00, KEY_SIGNATURE = 0x01, KEY_HEAD = 0x04, KEY_WORK_PHONE = 0x08,
            KEY_WORK_MAIL = 0x09, KEY_NAME_IN_ENTERPRISE = 0x0b, KEY_GENDER = 0x10;

    private Account() {
    }

    static AccountState state(Session s) {
        return s.state.area(AccountState.class, AccountState::new);
    }

    /** A login records the device it came from (0x200: client type 3 is the Android client). */
    static void loggedIn(Session s) {
        String name = s.device[0].equals("3") ? "Android phone" : "Client type " + s.device[0];
        synchronized (s.state) {
            state(s).devicesOf(s.user.uid).put(s.device[1], new Device(s.device[1], name, "Android client " + s.device[2], State.now()));
        }
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x450: // UserInfoProtocol sub 0: the user's own profile
                if (in.u8() != 0) {
                    return false;
                }
                in.u16();
                selfProfile(s, f, in.i32());
                return true;
            case 0x700: { // GroupInfoQueryProtocol sub 1: the account's property flags
                if (in.u8() != 1) {
                    return false;
                }
                in.u16();
                int id = in.i32();
                s.reply(f, new Wire.Out().u8(1).u16(1).i32(id).bytes(new byte[4]).gbk(""));
                return true;
            }
            case 0x461:
                return modifyInfo(s, f, in);
            case 0x771: { // GetLoginDeviceProtocol: u8 0, u16 n, {utf8 device id, utf8 name, utf8 description, i32 time}
                List<Device> list;
                synchronized (s.state) {
                    list = new ArrayList<>(state(s).devicesOf(s.user.uid).values());
                }
                Wire.Out body = new Wire.Out().u8(0).u16(list.size());
                for (Device d : list) {
                    body.utf8(d.id).utf8(d.name).utf8(d.description).i32(d.lastLogin);
                }
                s.reply(f, body);
                return true;
            }
            case 0x772: { // SendStringProtocol: gbk device id to remove -> u8 0 (removed) or 1, utf8 device id
                String id = in.gbk();
                boolean removed;
                synchronized (s.state) {
                    removed = !id.equals(s.device[1]) && state(s).devicesOf(s.user.uid).remove(id) != null;
                }
                ImServer.log("0x772 device " + id + " of " + s.user.uid + (removed ? " removed" : " not removed"));
                s.reply(f, new Wire.Out().u8(removed ? 0 : 1).utf8(id));
                return true;
            }
            case 0x871: { // FilterWordCheckProtocol sub 1: i32 type, u16 n, utf8 words -> the same with the words that hold a filtered word
                if (in.u8() != 1) {
                    return false;
                }
                int type = in.i32();
                List<String> caught = new ArrayList<>();
                for (int i = in.u16(); i > 0; i--) {
                    String word = in.utf8();
                    synchronized (s.state) {
                        if (state(s).filterWords.stream().anyMatch(word::contains)) {
                            caught.add(word);
                        }
                    }
                }
                Wire.Out body = new Wire.Out().u8(1).i32(type).u16(caught.size());
                caught.forEach(body::utf8);
                s.reply(f, body);
                return true;
            }
            case 0x823: { // DeleteStaffProtocol: i32 enterprise, u16 n, i32 uids -> u16 0, i32 enterprise, u16 n removed {i32 uid}, u16 failed, u16 0
                int eid = in.i32();
                List<Integer> removed = new ArrayList<>();
                int failed = 0;
                for (int i = in.u16(); i > 0; i--) {
                    State.User u = s.state.user(in.i32());
                    State.Enterprise e = s.state.enterprise(eid);
                    synchronized (s.state) {
                        // only the admin removes staff, and never himself
                        if (u == null || e == null || e.admin != s.user.uid || u.enterprise != eid || u.uid == e.admin) {
                            failed++;
                            continue;
                        }
                        u.enterprise = 0;
                        u.dept = 0;
                        state(s).cards.remove(u.uid);
                        u.updated = State.now();
                        removed.add(u.uid);
                    }
                }
                ImServer.log("0x823 " + s.user.uid + " removes " + removed + " from " + eid + ", " + failed + " refused");
                Wire.Out body = new Wire.Out().u16(0).i32(eid).u16(removed.size());
                removed.forEach(body::i32);
                s.reply(f, body.u16(failed).u16(0));
                return true;
            }
            case 0x781: { // GetInactiveUser: i32 enterprise -> u8 0, i32 enterprise, u16 n, {i32 uid, utf8 name, utf8 phone, u8 0} (admin only)
                int eid = in.i32();
                State.Enterprise e = s.state.enterprise(eid);
                if (e == null || e.admin != s.user.uid) {
                    s.reply(f, new Wire.Out().u8(1));
                    return true;
                }
                List<State.User> list = new ArrayList<>();
                synchronized (s.state) {
                    for (int uid : state(s).inactive) {
                        State.User u = s.state.user(uid);
                        if (u != null && u.enterprise == eid) {
                            list.add(u);
                        }
                    }
                }
                Wire.Out body = new Wire.Out().u8(0).i32(eid).u16(list.size());
                list.forEach(u -> body.i32(u.uid).utf8(u.name).utf8(u.mobile).u8(0));
                s.reply(f, body);
                return true;
            }
            case 0x782: { // BatchActiveUserProtocol: i32 enterprise, u16 n, i32 uids -> u8 0 (activations sent), 2 (sent today already) or 1, i32 enterprise
                int eid = in.i32();
                State.Enterprise e = s.state.enterprise(eid);
                List<Integer> ids = new ArrayList<>();
                for (int i = in.u16(); i > 0; i--) {
                    ids.add(in.i32());
                }
                int result;
                synchronized (s.state) {
                    boolean sent = e != null && e.admin == s.user.uid && !ids.isEmpty() && state(s).inactive.containsAll(ids);
                    // an activation goes to each one at most once a day
                    boolean today = sent && ids.stream().allMatch(uid -> State.now() - state(s).activationSent.getOrDefault(uid, -86400) < 86400);
                    result = !sent ? 1 : today ? 2 : 0;
                    if (result == 0) {
                        ids.forEach(uid -> state(s).activationSent.put(uid, State.now()));
                    }
                }
                ImServer.log("0x782 activation to " + ids + " -> " + result);
                s.reply(f, new Wire.Out().u8(result).i32(eid));
                return true;
            }
            case 0x802: { // StaffInviteProtocol: i32 enterprise, i32 QR size -> u8 0, i32 enterprise, gbk link, gbk code, utf8 name, i32 end, utf8 QR content (admin only)
                int eid = in.i32();
                State.Enterprise e = s.state.enterprise(eid);
                if (e == null || e.admin != s.user.uid) {
                    s.reply(f, new Wire.Out().u8(1));
                    return true;
                }
                int[] invite;
                synchronized (s.state) {
                    // one invitation an enterprise, open for a week; a new one once it has ended
                    invite = state(s).invitations.get(eid);
                    if (invite == null || invite[1] <= State.now()) {
                        invite = new int[] {new java.util.Random().nextInt(900000) + 100000, State.now() + 7 * 86400};
                        state(s).invitations.put(eid, invite);
                    }
                }
                String link = "https://app.chatservice.example/invite.html?code=" + invite[0] + "&company_id=" + eid; // the enterprise card link the app's QR reader knows (type 4)
                ImServer.log("0x802 " + s.user.uid + " invites to " + eid + ": " + link);
                s.reply(f, new Wire.Out().u8(0).i32(eid).gbk(link).gbk(String.valueOf(invite[0])).utf8(e.name).i32(invite[1]).utf8(link + "&qr=1"));
                return true;
            }
            case 0x720: // DepartmentGroupProtocol: the admin adds, deletes or renames a department
                return department(s, f, in);
            case 0x722: { // CoGroupInfoProtocol: u8 sub 1, i32 department, i32 enterprise, utf8 material -> u8 1, u8 result (0 kept), i32 enterprise, i32 department, i32 uid, utf8 material; only the enterprise's admin
                if (in.u8() != 1) {
                    return false;
                }
                int id = in.i32();
                in.i32();
                String note = in.utf8();
                boolean kept;
                synchronized (s.state) {
                    State.Dept d = s.state.dept(id);
                    State.Enterprise e = d == null ? null : s.state.enterprise(d.enterprise);
                    kept = e != null && e.admin == s.user.uid;
                    if (kept) {
                        d.note = note;
                    }
                }
                ImServer.log("0x722 " + s.user.uid + " material of department " + id + (kept ? ": " + note : " refused"));
                s.reply(f, new Wire.Out().u8(1).u8(kept ? 0 : 1).i32(s.user.enterprise).i32(id).i32(s.user.uid).utf8(note));
                return true;
            }
            case 0x812: // ModifyStaffInfoProtocol: the admin edits a staff member
                modifyStaff(s, f, in);
                return true;
            case 0x72d: { // WebUrlProtocol2: u8 sub 1, u8 kind -> u8 1, u8 0, utf8 url, u8 kind; kind 0 is the account's security centre
                int sub = in.u8();
                int kind = in.u8();
                if (sub != 1 || kind != 0) {
                    return false;
                }
                s.reply(f, new Wire.Out().u8(1).u8(0).utf8(s.server.httpBase() + "/securitycenter.html?uid=" + s.user.uid).u8(kind));
                return true;
            }
            case 0x826: { // GetJobListProtocol: i32 enterprise -> u16 0, i32 enterprise, u16 n, {i32 job id, gbk Base64 of the UTF-8 name}
                int eid = in.i32();
                Map<Integer, String> jobs = state(s).jobs.getOrDefault(eid, Map.of());
                Wire.Out body = new Wire.Out().u16(0).i32(eid).u16(jobs.size());
                jobs.forEach((id, name) -> body.i32(id).gbk(java.util.Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8))));
                s.reply(f, body);
                return true;
            }
            case 0x776: // UserListQueryProtocol: the admin adds staff
                addStaff(s, f, in);
                return true;
            case 0x838: // SearchCompanyProtocol
                search(s, f, in.utf8().trim());
                return true;
            case 0x839: // SetNameProtocol: the user creates an enterprise
                createEnterprise(s, f, in.utf8().trim());
                return true;
            case 0x840: // ApplyJoinCompanyProtocol
                apply(s, f, in.i32(), in.utf8().trim());
                return true;
            case 0x845: { // CancelEnterpriseProtocol: i32 enterprise -> i32 enterprise
                int eid = in.i32();
                synchronized (s.state) {
                    state(s).applications.computeIfAbsent(s.user.uid, k -> new LinkedHashMap<>()).remove(eid);
                }
                s.reply(f, new Wire.Out().i32(eid));
                return true;
            }
            case 0x843: // QueryUidListProtocol: the enterprises the user applied to
                s.reply(f, appliedList(s));
                return true;
            case 0x844: // LeaveEnterpriseProtocol
                leave(s, f, in.i32(), in.gbk());
                return true;
            case 0x868: // DismissEnterpriseVerifyProtocol sub 0
                if (in.u8() == 0) {
                    dismissCode(s, f);
                }
                return true;
            case 0x752: { // UserCellPhoneProtocol: i32 uid -> i32 uid, gbk bound mobile, u8 0 (verified)
                State.User c = s.state.user(in.i32());
                if (c == null || c.uid != s.user.uid) {
                    return true;
                }
                s.reply(f, new Wire.Out().i32(c.uid).gbk(c.mobile).u8(0));
                return true;
            }
            case 0x73b: { // LoginOptionProtocol sub 2: u8 save photos, u8 earpiece (0 = on)
                if (in.u8() != 2) {
                    return false;
                }
                boolean photos = in.u8() == 0;
                boolean earpiece = in.u8() == 0;
                synchronized (s.state) {
                    s.user.imageBackup = photos;
                    s.user.earphoneMode = earpiece;
                }
                s.reply(f, new Wire.Out().u8(2).u8(0));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * 0x838: utf8 keyword -> i32 0, u8 n, {i32 id, utf8 name, utf8 icon, u8 state (1 = applied), i32
     * admin, utf8 admin name}: the enterprises whose name or code holds the keyword.
     */
    private static void search(Session s, Wire.Frame f, String keyword) throws IOException {
        List<State.Enterprise> found = new ArrayList<>();
        Map<Integer, String> applied;
        synchronized (s.state) {
            applied = new HashMap<>(state(s).applications.getOrDefault(s.user.uid, Map.of()));
            for (State.Enterprise e : s.state.enterprises()) {
                if (!keyword.isEmpty() && (e.name.toLowerCase().contains(keyword.toLowerCase()) || e.code.equalsIgnoreCase(keyword))) {
                    found.add(e);
                }
            }
        }
        Wire.Out body = new Wire.Out().i32(0).u8(found.size());
        for (State.Enterprise e : found) {
            State.User admin = s.state.user(e.admin);
            body.i32(e.id).utf8(e.name).utf8("").u8(applied.containsKey(e.id) ? 1 : 0).i32(e.admin)
                    .utf8(admin == null ? "" : admin.name);
        }
        s.reply(f, body);
    }

    /**
     * 0x776: u8 type, i32 enterprise, u16 n, {u16 index, utf8 name, utf8 phone, u16 1, i32
     * department} -> u16 0xffff, i32 enterprise, u16 n, {u16 index, u8 1} naming the entries not
     * added (a phone already taken or not a mobile number, a department of another enterprise);
     * u16 0xfffe when the user is not the enterprise's admin. Each new staff member gets an
     * account under the phone number, not activated yet.
     */
    private static void addStaff(Session s, Wire.Frame f, Wire.In in) throws IOException {
        in.u8();
        int eid = in.i32();
        State.Enterprise e = s.state.enterprise(eid);
        if (e == null || e.admin != s.user.uid) {
            s.reply(f, new Wire.Out().u16(0xfffe));
            return;
        }
        List<Integer> refused = new ArrayList<>();
        for (int i = in.u16(); i > 0; i--) {
            int index = in.u16();
            String name = in.utf8().trim();
            String phone = in.utf8().trim();
            int dept = 0;
            for (int d = in.u16(); d > 0; d--) {
                dept = in.i32();
            }
            synchronized (s.state) {
                State.Dept d = s.state.dept(dept);
                if (name.isEmpty() || !phone.matches("1\\d{10}") || s.state.userByLogin(phone) != null
                        || d == null || d.enterprise != eid) {
                    refused.add(index);
                    continue;
                }
                int uid = s.state.users().stream().mapToInt(u -> u.uid).max().orElse(10000) + 1;
                s.state.addUser(new State.User(new String[] {"user", String.valueOf(uid), phone, "", String.valueOf(80000000 + uid), name,
                        String.valueOf(eid), String.valueOf(dept), phone, "", "0"}, State.now()));
                state(s).inactive.add(uid);
            }
            ImServer.log("0x776 " + s.user.uid + " adds " + name + " " + phone + " to " + eid + "/" + dept + (refused.contains(index) ? ": refused" : ""));
        }
        Wire.Out body = new Wire.Out().u16(0xffff).i32(eid).u16(refused.size());
        refused.forEach(i -> body.u16(i).u8(1));
        s.reply(f, body);
    }

    /**
     * 0x720 sub 1: utf8 name, i32 parent, utf8 note -> u8 1, i32 enterprise, i32 parent, i32 new
     * department, utf8 name, i32 uid, u8 result (0 done), utf8 reason, u8 3, i32 uid. Sub 2: i32
     * department, u8 0 -> u8 2, i32 enterprise, i32 parent, i32 department, u8 result, u8 result,
     * utf8 reason, u8 3, i32 uid. Sub 5: i32 department, utf8 name -> u8 5, i32 0, i32 department,
     * utf8 name, u8 result, utf8 reason. Only the enterprise's admin; a name is not empty; the root
     * and a department that holds staff or departments are not deleted.
     */
    private static boolean department(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub != 1 && sub != 2 && sub != 5) {
            return false;
        }
        String name = sub == 1 ? in.utf8().trim() : "";
        int id = in.i32();
        if (sub == 5) {
            name = in.utf8().trim();
        }
        String refused = null;
        int eid = 0, parent = 0, made = 0;
        synchronized (s.state) {
            State.Dept d = s.state.dept(id);
            State.Enterprise e = d == null ? null : s.state.enterprise(d.enterprise);
            if (e == null || e.admin != s.user.uid) {
                refused = "Only the enterprise's admin manages its departments";
            } else if (sub != 2 && name.isEmpty()) {
                refused = "The name can not be empty";
            } else if (sub == 2 && (d.parent == 0 || !s.state.deptMembers(id).isEmpty()
                    || s.state.deptsOf(e.id).stream().anyMatch(c -> c.parent == id))) {
                refused = "Only an empty department can be deleted";
            } else if (sub == 1) {
                made = s.state.enterprises().stream().flatMap(x -> s.state.deptsOf(x.id).stream()).mapToInt(x -> x.id).max().orElse(2000) + 1;
                s.state.addDept(new State.Dept(new String[] {"dept", String.valueOf(made), String.valueOf(e.id), String.valueOf(id), name}));
            } else if (sub == 2) {
                s.state.removeDept(id);
            } else {
                d.name = name;
            }
            if (e != null) {
                eid = e.id;
                parent = sub == 1 ? id : d.parent;
            }
        }
        ImServer.log("0x720 sub " + sub + " " + s.user.uid + " on department " + id + " " + name + (refused == null ? " done" : " refused: " + refused));
        int result = refused == null ? 0 : 1;
        String reason = refused == null ? "" : refused;
        if (sub == 1) {
            s.reply(f, new Wire.Out().u8(1).i32(eid).i32(parent).i32(made).utf8(name).i32(s.user.uid).u8(result).utf8(reason).u8(3).i32(s.user.uid));
        } else if (sub == 2) {
            s.reply(f, new Wire.Out().u8(2).i32(eid).i32(parent).i32(id).u8(result).u8(result).utf8(reason).u8(3).i32(s.user.uid));
        } else {
            s.reply(f, new Wire.Out().u8(5).i32(0).i32(id).utf8(name).u8(result).utf8(reason));
        }
        return true;
    }

    /**
     * 0x812: u8 sub (1 name, 2 gender, 3 departments, 4 job, 5 work phone, 6 work mail), i32 enterprise (not for 2), i32 uid,
     * (4: i32 job id), utf8 value (2: u8 1 man, 2 woman; 3: JSON array of department ids) -> u8 sub, u8
     * result (0 done), utf8 text. Only the
     * enterprise's admin edits its staff; a name is not empty, departments are the enterprise's own.
     */
    private static void modifyStaff(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        int eid = sub == 2 ? s.user.enterprise : in.i32();
        int uid = in.i32();
        if (sub == 4) {
            in.i32();
        }
        String value = sub == 2 ? String.valueOf(in.u8()) : in.utf8().trim();
        String refused = null;
        State.User u = s.state.user(uid);
        int was = u == null ? 0 : u.dept;
        synchronized (s.state) {
            State.Enterprise e = s.state.enterprise(eid);
            if (e == null || e.admin != s.user.uid || u == null || u.enterprise != eid) {
                refused = "Only the enterprise's admin edits its staff";
            } else if (sub == 1) {
                if (value.isEmpty()) {
                    refused = "The name can not be empty";
                } else {
                    u.name = value;
                    state(s).card(u).name = value;
                }
            } else if (sub == 4) {
                state(s).card(u).job = value;
            } else if (sub == 2) {
                u.sex = value.equals("2") ? 1 : 0;
            } else if (sub == 5) {
                state(s).card(u).workPhone = value;
            } else if (sub == 6) {
                state(s).card(u).workMail = value;
            } else if (sub == 3) {
                String[] ids = value.replaceAll("[\\[\\]\\s]", "").split(",");
                State.Dept d = ids[0].isEmpty() ? null : s.state.dept(Integer.parseInt(ids[0]));
                if (d == null || d.enterprise != eid) {
                    refused = "No such department";
                } else {
                    u.dept = d.id;
                }
            } else {
                refused = "Not supported";
            }
            if (refused == null) {
                u.updated = State.now();
            }
        }
        ImServer.log("0x812 sub " + sub + " " + s.user.uid + " edits " + uid + ": " + value + (refused == null ? " done" : " refused: " + refused));
        s.reply(f, new Wire.Out().u8(sub).u8(refused == null ? 0 : 1).utf8(refused == null ? "Saved" : refused));
        if (u != null && u.dept != was) { // put in another department: its group welcomes the newcomer
            Groups.welcome(s.server, 3, u.dept, Map.of(uid, u.name));
        }
    }

    /**
     * 0x839: utf8 name -> u8 result (0 made), utf8 reason, i32 enterprise, utf8 name, utf8 code, i32
     * creator uid, i32 0, i32 0. A user in no enterprise makes one under a name no other holds; he becomes
     * its admin, in its root department.
     */
    private static void createEnterprise(Session s, Wire.Frame f, String name) throws IOException {
        State.User u = s.user;
        String refused = null;
        State.Enterprise e = null;
        synchronized (s.state) {
            if (u.enterprise != 0) {
                refused = "You are in an enterprise already";
            } else if (name.isEmpty()) {
                refused = "The name can not be empty";
            } else if (s.state.enterprises().stream().anyMatch(x -> x.name.equalsIgnoreCase(name))) {
                refused = "An enterprise of this name exists";
            } else {
                int id = s.state.enterprises().stream().mapToInt(x -> x.id).max().orElse(1000) + 1;
                int root = s.state.enterprises().stream().flatMap(x -> s.state.deptsOf(x.id).stream()).mapToInt(x -> x.id).max().orElse(2000) + 1;
                e = new State.Enterprise(new String[] {"enterprise", String.valueOf(id), String.valueOf(id), name, "", "", "", String.valueOf(u.uid)});
                s.state.addEnterprise(e);
                s.state.addDept(new State.Dept(new String[] {"dept", String.valueOf(root), String.valueOf(id), "0", name}));
                u.enterprise = id;
                u.dept = root;
                u.updated = State.now();
            }
        }
        ImServer.log("0x839 " + u.uid + " creates " + name + (refused == null ? ": " + e.id : " refused: " + refused));
        if (refused != null) {
            s.reply(f, new Wire.Out().u8(1).utf8(refused).i32(0).utf8("").utf8("").i32(0).i32(0).i32(0));
            return;
        }
        s.reply(f, new Wire.Out().u8(0).utf8("").i32(e.id).utf8(e.name).utf8(e.code).i32(u.uid).i32(0).i32(0));
    }

    /**
     * 0x840: i32 enterprise, utf8 message -> u8 result (0 sent), utf8 text, i32 enterprise; a sent
     * application is followed by the user's applied list (0x843).
     */
    private static void apply(Session s, Wire.Frame f, int eid, String message) throws IOException {
        State.Enterprise e = s.state.enterprise(eid);
        String refused = null;
        synchronized (s.state) {
            if (e == null) {
                refused = "No such enterprise";
            } else if (s.user.enterprise == eid) {
                refused = "You are already in this enterprise";
            } else if (message.isEmpty()) {
                refused = "Please say who you are";
            } else {
                state(s).applications.computeIfAbsent(s.user.uid, k -> new LinkedHashMap<>()).put(eid, message);
            }
        }
        ImServer.log("0x840 " + s.user.uid + " applies to " + eid + ": " + (refused == null ? message : refused));
        s.reply(f, new Wire.Out().u8(refused == null ? 0 : 1).utf8(refused == null ? "Application sent" : refused).i32(eid));
        if (refused == null) {
            s.push(0x843, appliedList(s));
            Recent.notice(s.server, 7, e.admin, s.user.name + " applies to join " + e.name + ": " + message);
        }
    }

    /** 0x843: u8 n, i32 enterprise ids the user applied to. */
    private static Wire.Out appliedList(Session s) {
        synchronized (s.state) {
            Map<Integer, String> applied = state(s).applications.getOrDefault(s.user.uid, Map.of());
            Wire.Out body = new Wire.Out().u8(applied.size());
            applied.keySet().forEach(body::i32);
            return body;
        }
    }

    /**
     * 0x844: i32 enterprise, gbk verification code -> i32 enterprise, u8 type (1 quit, 2 disband), u8
     * result (0 done). A member leaves the enterprise and its department; the admin can not quit, he
     * disbands it with the code sent to his mobile (0x868): every member leaves it and its departments go.
     */
    private static void leave(Session s, Wire.Frame f, int eid, String code) throws IOException {
        State.User u = s.user;
        int result, type = 1;
        synchronized (s.state) {
            State.Enterprise e = s.state.enterprise(eid);
            if (e == null || u.enterprise != eid) {
                result = 1;
            } else if (e.admin == u.uid) {
                type = 2;
                if (code == null || !code.equals(state(s).dismissCodes.get(u.uid))) {
                    result = 3;
                } else {
                    state(s).dismissCodes.remove(u.uid);
                    for (State.User m : s.state.users()) {
                        if (m.enterprise == eid) {
                            m.enterprise = 0;
                            m.dept = 0;
                            state(s).cards.remove(m.uid);
                            m.updated = State.now();
                        }
                    }
                    for (State.Dept d : s.state.deptsOf(eid)) {
                        s.state.removeDept(d.id);
                    }
                    s.state.removeEnterprise(eid);
                    result = 0;
                }
            } else {
                u.enterprise = 0;
                u.dept = 0;
                state(s).cards.remove(u.uid);
                u.updated = State.now();
                result = 0;
            }
        }
        ImServer.log("0x844 " + u.uid + (type == 2 ? " disbands " : " leaves ") + eid + " -> " + result);
        s.reply(f, new Wire.Out().i32(eid).u8(type).u8(result));
    }

    /**
     * 0x868 sub 0: (empty) -> u8 0, u8 result (0 sent, 2 sent less than a minute ago, 1 refused), u16
     * seconds until another may be asked, utf8 message. The admin of an enterprise gets a new code on
     * his bound mobile.
     */
    private static void dismissCode(Session s, Wire.Frame f) throws IOException {
        State.User u = s.user;
        int result, remind = 0;
        String message;
        synchronized (s.state) {
            State.Enterprise e = s.state.enterprise(u.enterprise);
            Integer sent = state(s).dismissCodeSent.get(u.uid);
            if (e == null || e.admin != u.uid || u.mobile.isEmpty()) {
                result = 1;
                message = "Only the enterprise's admin with a bound mobile can disband it";
            } else if (sent != null && State.now() - sent < 60) {
                result = 2;
                remind = 60 - (State.now() - sent);
                message = "A code was sent already; ask again in " + remind + " s";
            } else {
                String code = String.format("%06d", new java.util.Random().nextInt(1000000));
                state(s).dismissCodes.put(u.uid, code);
                state(s).dismissCodeSent.put(u.uid, State.now());
                result = 0;
                remind = 60;
                message = "The code was sent to " + u.mobile;
            }
        }
        ImServer.log("0x868 " + u.uid + " asks for a disband code -> " + result);
        s.reply(f, new Wire.Out().u8(0).u8(result).u16(remind).utf8(message));
    }

    /**
     * 0x450 sub 0: u8 0, i32 uid, u8 result, utf8 name, gbk mail, utf8 phone, u16 gender (1 man, 2 woman), gbk address,
     * u8 status, gbk site, gbk note, u8 enterprises {i32 id, utf8 enterprise name, utf8 logo, i32
     * kind, utf8 job, utf8 work phone, utf8 work mail, u8, utf8 name there, u16 departments {i32,
     * utf8}}.
     */
    private static void selfProfile(Session s, Wire.Frame f, int uid) throws IOException {
        State.User u = s.state.user(uid);
        if (u == null || uid != s.user.uid) {
            s.reply(f, new Wire.Out().u8(0).i32(uid).u8(1));
            return;
        }
        Wire.Out body = new Wire.Out().u8(0).i32(uid).u8(0);
        synchronized (s.state) {
            body.utf8(u.name).gbk("").utf8(u.mobile).u16(u.sex + 1).gbk("").u8(0).gbk("").gbk(u.signature);
            State.Enterprise e = s.state.enterprise(u.enterprise);
            if (e == null) {
                body.u8(0);
            } else {
                Card c = state(s).card(u);
                body.u8(1).i32(e.id).utf8(e.name).utf8("").i32(0).utf8(c.job).utf8(c.workPhone).utf8(c.workMail)
                        .u8(0).utf8(c.name);
                State.Dept d = s.state.dept(u.dept);
                if (d == null) {
                    body.u16(0);
                } else {
                    body.u16(1).i32(d.id).utf8(d.name);
                }
            }
        }
        s.reply(f, body);
    }

    /**
     * 0x461 sub 0: u8 count, {u8 key, value: utf8 (name, signature, head), i32 (gender), i32
     * enterprise + utf8 (enterprise card)} -> u8 0, u8 result (0 done), utf8 reason. Nothing is
     * changed when one value is refused.
     */
    private static boolean modifyInfo(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 0) {
            return false;
        }
        State.User u = s.user;
        int n = in.u8();
        Map<Integer, Object> values = new HashMap<>();
        int enterprise = 0;
        String refused = null;
        for (int i = 0; i < n; i++) {
            int key = in.u8();
            switch (key) {
                case KEY_GENDER:
                    int sex = in.i32();
                    values.put(key, sex);
                    if (sex != 1 && sex != 2) {
                        refused = "Unknown gender";
                    }
                    break;
                case KEY_WORK_PHONE:
                case KEY_WORK_MAIL:
                case KEY_NAME_IN_ENTERPRISE:
                    enterprise = in.i32();
                    values.put(key, in.utf8().trim());
                    if (enterprise != u.enterprise) {
                        refused = "You are not in this enterprise";
                    }
                    break;
                default:
                    values.put(key, in.utf8().trim());
            }
        }
        if (values.containsKey(KEY_NICKNAME) && ((String) values.get(KEY_NICKNAME)).isEmpty()) {
            refused = "The name can not be empty";
        }
        if (values.containsKey(KEY_NAME_IN_ENTERPRISE) && ((String) values.get(KEY_NAME_IN_ENTERPRISE)).isEmpty()) {
            refused = "The name can not be empty";
        }
        if (values.containsKey(KEY_WORK_MAIL) && !((String) values.get(KEY_WORK_MAIL)).matches("|[^@\\s]+@[^@\\s]+")) {
            refused = "Not a mail address";
        }
        if (refused == null) {
            synchronized (s.state) {
                Card c = state(s).card(u);
                for (Map.Entry<Integer, Object> v : values.entrySet()) {
                    switch (v.getKey()) {
                        case KEY_NICKNAME:
                            u.name = (String) v.getValue();
                            break;
                        case KEY_SIGNATURE:
                            u.signature = (String) v.getValue();
                            break;
                        case KEY_GENDER:
                            u.sex = (Integer) v.getValue() == 2 ? 1 : 0;
                            break;
                        case KEY_HEAD:
                            state(s).heads.put(u.uid, (String) v.getValue());
                            break;
                        case KEY_WORK_PHONE:
                            c.workPhone = (String) v.getValue();
                            break;
                        case KEY_WORK_MAIL:
                            c.workMail = (String) v.getValue();
                            break;
                        case KEY_NAME_IN_ENTERPRISE:
                            c.name = (String) v.getValue();
                            break;
                        default:
                            break;
                    }
                }
                u.updated = State.now();
            }
        }
        ImServer.log("0x461 from " + u.uid + " " + values + (refused == null ? " done" : " refused: " + refused));
        s.reply(f, new Wire.Out().u8(0).u8(refused == null ? 0 : 1).utf8(refused == null ? "" : refused));
        return true;
    }
}
