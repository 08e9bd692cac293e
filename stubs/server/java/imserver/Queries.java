package imserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The pushes after login and the answers to the queries the client sends once logged in, each
 * computed from {@link State}. The layouts follow each protocol class's onSend (request) and
 * onRespond (reply) in com.norraVik.protocol.
 */
final class Queries {
    /** The enterprise id the client uses for "no enterprise" (PostLoginInitProtocol). */
    private static final int NO_ENTERPRISE = 2;

    /** The apps each enterprise lists (seed-apps.txt beside the seed). */
    static final class Apps {
        static final Path SEED = ImServer.DEFAULT_SEED.resolveSibling("seed-apps.txt");

        /**
         * {enterprise, app id, order, open kind (the gid of 0x790)} with the name and the web page
         * path (empty: not a web app) at the same index of {@link #names} and {@link #paths}.
         */
        final List<int[]> apps = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<String> paths = new ArrayList<>();

        static Apps load() {
            Apps a = new Apps();
            try {
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    a.apps.add(new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[4]),
                            f.length > 5 ? Integer.parseInt(f[5]) : 0});
                    a.names.add(f[3]);
                    a.paths.add(f.length > 6 ? f[6] : "");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return a;
        }
    }

    private Queries() {
    }

    /**
     * 0x214 settings, 0x205 own profile, 0x230 login done, 0x47e sub 12 contacts. A contact's digit id
     * comes before the name shown (the client's "hint"); sub 6 sends them in that order, sub 9 the other way round.
     */
    static void afterLogin(Session s) throws IOException {
        State.User u = s.user;
        s.push(0x214, new Wire.Out().utf8("{\"commercial_visitor\":false}"));
        s.push(0x205, selfInfo(s.state, u));
        Recent.afterLogin(s);
        s.push(0x230, new Wire.Out());
        List<State.User> contacts = s.state.contactsOf(u);
        Wire.Out body = new Wire.Out().u8(12).u8(contacts.size());
        for (State.User c : contacts) {
            body.i32(c.uid).gbk(c.digitId).gbk(c.name).u8(0).u8(0).gbk("").utf8(head(s, c)).utf8(c.mobile).u8(u.blacklist.contains(c.uid) ? 1 : 0); // last: on the blacklist (client: setSelected)
        }
        s.push(0x47e, body);
    }

    /**
     * SelfInfoProtocol 0x205; per enterprise its root department (the tree department pickers show), the user's name in it; the last two bytes are the member's relation status and the
     * enterprise's status (client: humanStatus, signStatus), 0 usable and 1 frozen: ChatView refuses to
     * send and UserViewData.checkContactsLimit refuses company contacts when either is 1.
     */
    private static Wire.Out selfInfo(State state, State.User u) {
        Wire.Out body = new Wire.Out().gbk(u.digitId).utf8(u.name).utf8(u.mobile).u8(0).u8(0).u8(0)
                .gbk(u.signature).i32(u.uid).gbk("");
        List<Integer> enterprises = Recent.enterprisesOf(state, u);
        body.u8(enterprises.size());
        for (int eid : enterprises) {
            State.Enterprise e = state.enterprise(eid);
            body.i32(e.id).utf8(e.name).utf8(e.code).i32(state.deptsOf(e.id).stream().filter(d -> d.parent == 0).mapToInt(d -> d.id).findFirst().orElse(0)).i32(e.admin).i32(0).utf8(u.name).u16(0).u8(0).u8(0);
        }
        return body.gbk("").i32(u.uid).gbk(u.account).u8(0).u8(0);
    }

    /** 1 when uid set the normal group to receive none of its messages (receive mode 2), else 0. */
    private static int shielded(State state, int uid, int group) {
        return Recent.of(state).receiveMode(uid, "1:" + group) == 2 ? 1 : 0;
    }

    /** The url of the head picture c set (ModifyInfoProtocol key 4), "" when c has none: the slot after the two portrait bytes. */
    private static String head(Session s, State.User c) {
        synchronized (s.state) {
            return Account.state(s).heads.getOrDefault(c.uid, "");
        }
    }

    /** Answers one query; false when the command is not one this server knows. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        State state = s.state;
        State.User u = s.user;
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x47e:
                return loginQuery(s, f, in);
            case 0x742: { // FriendQueryProtocol sub 2, i32 time: profiles changed since then, then sub 3
                in.u8();
                int since = in.i32();
                List<State.User> changed = new ArrayList<>();
                for (State.User c : state.contactsOf(u)) {
                    if (c.updated > since) {
                        changed.add(c);
                    }
                }
                Wire.Out body = new Wire.Out().u8(2).u16(changed.size());
                for (State.User c : changed) {
                    body.i32(c.uid).utf8(c.name).u8(0).u8(0).utf8(c.signature).u8(c.sex);
                }
                s.reply(f, body);
                s.reply(f, new Wire.Out().u8(3));
                return true;
            }
            case 0x736: { // NormalGroupInfoProtocol: begin, the user's groups, end
                List<State.Group> groups = state.groupsOf(u.uid);
                s.reply(f, new Wire.Out().u8(0));
                Wire.Out body = new Wire.Out().u8(1).u16(groups.size());
                for (State.Group g : groups) {
                    body.i32(g.id).utf8(g.name).i32(g.enterprise).u8(0).u8(g.owner == u.uid ? 0 : 1).u16(0).u8(0);
                }
                s.reply(f, body);
                Recent.groupModes(s, f, groups);
                Groups.roles(s, f, groups);
                Groups.speakLocks(s, f, groups);
                Wire.Out shields = new Wire.Out().u8(5).u16(groups.size()); // 1: the user set the group to receive none of its messages (mode 2)
                groups.forEach(g -> shields.i32(g.id).u8(shielded(state, u.uid, g.id)));
                s.reply(f, shields);
                s.reply(f, new Wire.Out().u8(15));
                return true;
            }
            case 0x740:
                return groupQuery(s, f, in);
            case 0x398:
                departments(s, f);
                return true;
            case 0x739:
                return departmentQuery(s, f, in);
            case 0x72f: // ShortCodeProtocol: the user's short code and its id
                s.reply(f, new Wire.Out().i32(Integer.parseInt(u.digitId)).i32(u.uid).u8(0));
                return true;
            case 0x573: { // WebUrlProtocol sub 12: the web-disk hosts, which are this server
                if (in.u8() != 12) {
                    return false;
                }
                s.reply(f, new Wire.Out().u8(12).u8(1).utf8(s.server.httpBase() + imserver.Files.ROOT));
                return true;
            }
            case 0x73c: // ClientSettingProtocol sub 2: result 2, image backup, earphone mode (0 = on)
                s.reply(f, new Wire.Out().u8(2).u8(2).u8(u.imageBackup ? 0 : 1).u8(u.earphoneMode ? 0 : 1));
                return true;
            case 0x891:
                return payService(s, f, in);
            case 0x716: // QueryDelChatProtocol sub 0: deletions since the time (none are made here), server time
                s.reply(f, new Wire.Out().u8(0).i32(0).i32(State.now()));
                return true;
            case 0x42a: // QueryRecallChatProtocol: the time asked, server time
                s.reply(f, new Wire.Out().i32(in.i32()).i32(State.now()));
                return true;
            case 0x809: // GetAppGuideInfo: no app guides
                s.reply(f, new Wire.Out().i32(0));
                return true;
            case 0x710: { // GetCompanyInfo
                int eid = in.i32();
                State.Enterprise e = state.enterprise(eid);
                if (e == null) { // any enterprise: searched and applied ones show their details too
                    s.reply(f, new Wire.Out().u8(1).i32(eid));
                } else {
                    s.reply(f, new Wire.Out().u8(0).i32(eid).utf8(e.name).utf8(e.address).gbk(e.site).u8(0).i32(0)
                            .utf8("").u16(0).utf8("").utf8(e.phone).utf8(e.site).u8(0).u8(0)); // last: 0, joining is verified by the admin
                }
                return true;
            }
            case 0x775: { // BackStagePrivilegeProtocol: the enterprise admin manages contacts, privacy, organisation and apps
                int eid = in.i32();
                boolean admin = state.enterprise(eid) != null && state.enterprise(eid).admin == u.uid;
                s.reply(f, new Wire.Out().u8(0).i32(eid).utf8(admin ? "[1,3,4,5,6]" : "[]"));
                return true;
            }
            case 0x712: { // UserLimitCheckProtocol: every limit allows in each enterprise the user is a member of
                int sub = in.u8();
                int eid = in.i32();
                boolean allowed = Recent.enterprisesOf(state, u).contains(eid) || eid == NO_ENTERPRISE;
                Wire.Out body = new Wire.Out().u8(sub).u8(!allowed ? 0 : sub == 14 && state.enterprise(eid) != null && state.enterprise(eid).admin != u.uid ? 2 : 1); // 14 CRM: 1 all, 2 one's own
                if (sub != 101) {
                    body.i32(eid);
                }
                s.reply(f, body);
                return true;
            }
            case 0x463: { // GetContactBlackList
                Wire.Out body = new Wire.Out().u16(u.blacklist.size());
                for (int uid : u.blacklist) {
                    body.i32(uid);
                }
                s.reply(f, body);
                return true;
            }
            case 0x884: // HardwareStartProtocol: no stages
                s.reply(f, new Wire.Out().u16(0));
                return true;
            case 0x790:
                s.reply(f, appList(s, in.i32()));
                return true;
            case 0x780: { // AttentionStatusProtocol: an app's counters: the office-assistant cards not acted on
                int eid = in.i32();
                in.u8();
                in.u16();
                int appId = in.i32();
                s.reply(f, new Wire.Out().u8(0).i32(eid).i32(0).utf8("").utf8("").i32(0).u8(0)
                        .u16(OfficeApps.unread(s, eid, appId)).i32(appId).gbk("{\"attention\":0}"));
                return true;
            }
            case 0x889: // ContactInfoProtocol sub 1: the enterprise has no customer contact here
                if (in.u8() != 1) {
                    return false;
                }
                s.reply(f, new Wire.Out().u8(1).u8(1).i32(0).i32(in.i32()).i32(0).u8(0).u8(0).utf8(""));
                return true;
            case 0x216: // GetLsListProtocol: no other login servers
                s.reply(f, new Wire.Out().u8(0));
                return true;
            case 0x426: // MsgConfirmProtocol: read confirmation, no reply
            case 0x40b: // EmptyRequestProtocol (stay online switched off), no reply
                return true;
            default:
                return false;
        }
    }

    /**
     * WebAppMaterialProtocol 0x790: i32 enterprise -> gbk icon base, i32 enterprise, u8 n x {i32 app,
     * utf8 name, u8, u8 flags (bit 0 shown, bit 2 web app), i32 status, utf8 {"order","logo","gid"}}. An enterprise
     * the user is not in (2 stands for none) lists nothing.
     */
    static Wire.Out appList(Session s, int eid) {
        Apps a = s.state.area(Apps.class, Apps::load);
        int own = s.user.enterprise == 0 ? NO_ENTERPRISE : s.user.enterprise;
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < a.apps.size(); i++) {
            if ((eid == own || Recent.enterprisesOf(s.state, s.user).contains(eid)) && a.apps.get(i)[0] == eid) {
                shown.add(i);
            }
        }
        Wire.Out body = new Wire.Out().gbk(s.server.httpBase() + "/").i32(eid).u8(shown.size());
        for (int i : shown) {
            int[] app = a.apps.get(i);
            body.i32(app[1]).utf8(a.names.get(i)).u8(0).u8(a.paths.get(i).isEmpty() ? 1 : 5).i32(0)
                    .utf8("{\"order\":" + app[2] + ",\"logo\":\"\",\"gid\":" + app[3] + "}");
        }
        return body;
    }

    /** LoginQueryProtocol 0x47e. */
    private static boolean loginQuery(Session s, Wire.Frame f, Wire.In in) throws IOException {
        State state = s.state;
        State.User u = s.user;
        int sub = in.u8();
        switch (sub) {
            case 13: { // recent conversations from u8 start, u8 count; the first page is followed by the kept messages
                int start = in.u8();
                int count = in.u8();
                List<int[]> recent = Recent.listOf(s);
                List<int[]> page = recent.subList(Math.min(start, recent.size()), Math.min(start + count, recent.size()));
                Wire.Out body = new Wire.Out().u8(13).u8(page.size());
                for (int[] r : page) {
                    body.u8(r[0]).i32(r[1]).i32(r[2]);
                }
                s.reply(f, body);
                if (start == 0) {
                    Chat.deliverKept(s);
                }
                return true;
            }
            case 14: { // friends, then the other colleagues
                List<Integer> friends = new ArrayList<>();
                List<Integer> others = new ArrayList<>();
                for (State.User c : state.contactsOf(u)) {
                    (u.friends.contains(c.uid) ? friends : others).add(c.uid);
                }
                Wire.Out body = new Wire.Out().u8(14).u16(friends.size());
                friends.forEach(body::i32);
                body.u16(others.size());
                others.forEach(body::i32);
                s.reply(f, body);
                return true;
            }
            case 10: // online flag, message flags 1: voice, vibrate
                s.reply(f, new Wire.Out().u8(10).u8(1).u8(1).u8(u.msgVoice ? 1 : 0).u8(u.msgVibrate ? 1 : 0).u8(0));
                return true;
            case 5: { // a department's name
                State.Dept d = state.dept(in.i32());
                if (d != null) {
                    s.reply(f, new Wire.Out().u8(5).i32(d.id).utf8(d.name));
                }
                return true;
            }
            case 6: { // several users' details
                int n = in.u16();
                List<State.User> found = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    State.User c = state.user(in.i32());
                    if (c != null) {
                        found.add(c);
                    }
                }
                Wire.Out body = new Wire.Out().u8(6).u16(found.size());
                for (State.User c : found) {
                    body.i32(c.uid).utf8(c.digitId).utf8(c.name).u8(0).u8(0).utf8(head(s, c)).utf8("");
                }
                s.reply(f, body);
                return true;
            }
            case 9: { // one user's card, with a membership per enterprise
                int uid = in.i32();
                State.User c = state.user(uid);
                if (c == null && Recent.systemCard(s, f, uid)) {
                    return true;
                }
                if (c == null) {
                    s.reply(f, new Wire.Out().u8(9).i32(uid).u8(1));
                    return true;
                }
                Wire.Out body = new Wire.Out().u8(9).i32(uid).u8(0).u8(0).utf8(c.name).utf8(c.digitId).utf8(c.mobile)
                        .u8(0).u8(0).utf8(head(s, c)).u8(c.sex).utf8("");
                State.Enterprise e = state.enterprise(c.enterprise);
                if (e == null) {
                    body.u8(0);
                } else {
                    Account.membership(s, c, body.u8(1).i32(e.id).utf8(e.name).i32(0).utf8(c.name).utf8("")); // the name in the enterprise (the client falls back to the name shown)
                }
                // remark name, the phone shown for the user (a colleague's mobile, which the client carries as the card's remark), remark url, on the blacklist
                String phone = c.enterprise != 0 && c.enterprise == u.enterprise ? c.mobile : "";
                s.reply(f, body.utf8("").utf8(phone).utf8("").u8(u.blacklist.contains(uid) ? 1 : 0));
                return true;
            }
            case 4: { // the friends the user asked to be pushed of (special attention, 0x631)
                List<Integer> ids = ChatJobs.pushedFriends(state, u.uid);
                Wire.Out body = new Wire.Out().u8(4).u16(ids.size());
                ids.forEach(body::i32);
                s.reply(f, body);
                return true;
            }
            case 7:
                s.reply(f, new Wire.Out().u8(7).u16(0));
                return true;
            default:
                return false;
        }
    }

    /** NormalGroupQueryProtocol 0x740: u8 sub, i32 gid. */
    private static boolean groupQuery(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        State.Group g = s.state.group(in.i32());
        if (g == null || !g.members.contains(s.user.uid)) {
            return true;
        }
        switch (sub) {
            case 1: { // the common members: the client holds the owner with the admins (sub 3), and a member listed in both shows twice
                List<Integer> members = new ArrayList<>(g.members);
                members.remove(Integer.valueOf(g.owner));
                members.removeAll(Groups.of(s.state).adminsOf(g.id));
                Wire.Out body = new Wire.Out().u8(1).i32(g.id).u16(members.size());
                members.forEach(body::i32);
                s.reply(f, body);
                return true;
            }
            case 2: // profile: name, the material its owner wrote (the settings' note), owner, own role, limit, enterprise, mark, shielded (1: receives none), not locked (1)
                s.reply(f, new Wire.Out().u8(2).i32(g.id).utf8(g.name).utf8(Json.string(Groups.of(s.state).settings.getOrDefault(g.id, java.util.Map.of()), "note")).i32(g.owner)
                        .u8(g.owner == s.user.uid ? 1 : 0).u8(0).i32(g.enterprise).utf8("").u8(shielded(s.state, s.user.uid, g.id)).u8(1));
                return true;
            case 3: { // admins besides the owner, as Groups keeps them
                List<Integer> admins = Groups.of(s.state).adminsOf(g.id);
                Wire.Out body = new Wire.Out().u8(3).i32(g.id).u16(admins.size());
                admins.forEach(body::i32);
                s.reply(f, body);
                return true;
            }
            default:
                return false;
        }
    }

    /** CoGroupLoginProtocol 0x398: the department trees of the user's enterprise. */
    private static void departments(Session s, Wire.Frame f) throws IOException {
        State.Enterprise e = s.state.enterprise(s.user.enterprise);
        s.reply(f, new Wire.Out().u8(0));
        if (e != null) {
            List<State.Dept> depts = s.state.deptsOf(e.id);
            Wire.Out body = new Wire.Out().u8(1).i32(e.id).u16(depts.size());
            int weight = 0;
            for (State.Dept d : depts) {
                body.i32(d.id).i32(d.parent).utf8(d.name).u8(0).u16(weight++);
            }
            s.reply(f, body);
            s.reply(f, new Wire.Out().u8(4).i32(e.id).u16(1).i32(s.user.dept).u8(s.user.uid == e.admin ? 2 : 0)); // the user's department group, as a member (2: the enterprise's admin)
            s.reply(f, new Wire.Out().u8(5).i32(e.id).u16(1).i32(s.user.dept)
                    .u8(Recent.of(s.state).receiveMode(s.user.uid, "3:" + s.user.dept)).i32(0)); // its receiving mode; flags 0 (bit 0: frozen)
            s.reply(f, new Wire.Out().u8(6).u8(1).i32(e.id).i32(0).i32(e.admin));
        }
        s.reply(f, new Wire.Out().u8(15).i32(0).i32(0));
    }

    /** GroupQueryProtocol 0x739 (departments): u8 sub, i32 department id. */
    private static boolean departmentQuery(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        State.Dept d = s.state.dept(in.i32());
        if (d == null || d.enterprise != s.user.enterprise) {
            return true;
        }
        switch (sub) {
            case 1: {
                List<State.User> members = s.state.deptMembers(d.id);
                Wire.Out body = new Wire.Out().u8(1).i32(d.id).u16(members.size());
                members.forEach(m -> body.i32(m.uid));
                s.reply(f, body);
                return true;
            }
            case 2:
                s.reply(f, new Wire.Out().u8(2).i32(d.id).utf8(d.name));
                return true;
            case 3: { // the enterprise admin administers the root department
                State.Enterprise e = s.state.enterprise(d.enterprise);
                boolean root = d.parent == 0 && e != null;
                Wire.Out body = new Wire.Out().u8(3).i32(d.id).u16(root ? 1 : 0);
                if (root) {
                    body.i32(e.admin);
                }
                s.reply(f, body);
                return true;
            }
            default:
                return false;
        }
    }

    /** AppPayServiceProtocol 0x891: sub 1 settings per enterprise, sub 2 sets the security code. */
    private static boolean payService(Session s, Wire.Frame f, Wire.In in) throws IOException {
        State.User u = s.user;
        int sub = in.u8();
        if (sub == 2) {
            in.u8();
            boolean on = in.u8() == 0;
            String code = in.gbk();
            synchronized (s.state) {
                u.safeCodeOn = on;
                u.safeCode = code;
            }
            s.reply(f, new Wire.Out().u8(2).u8(1).u8(0).u8(on ? 0 : 1).gbk(code));
            return true;
        }
        if (sub != 1) {
            return false;
        }
        String company = "";
        long[] service = Account.state(s).security.get(u.enterprise);
        if (service != null) {
            company = "\"" + u.enterprise + "\":{\"deadline\":" + service[0] + ",\"finger_unlock\":{\"switch\":" + service[1] + "},"
                    + "\"watermark\":{\"field\":" + service[3] + ",\"switch\":" + service[2] + "},\"third_encrypt_switch\":{\"switch\":" + service[4] + "}}";
        }
        String json;
        synchronized (s.state) {
            json = "{\"company_info\":{" + company + "},\"extend_info\":{\"safe_passwd\":{\"safe_passwd\":\""
                    + ImServer.jsonEscape(u.safeCode) + "\",\"safe_passwd_switch\":" + (u.safeCodeOn ? 0 : 1)
                    + "},\"encrypt_addr\":\"\"}}";
        }
        s.reply(f, new Wire.Out().u8(1).u8(0).gbk(json));
        return true;
    }
}
