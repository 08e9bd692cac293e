package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's answers for contacts, friends, friend groups, company directory, friend and staff requests. */
public final class Contacts {
    /** Friend group type (FriendList sort mode): 1 the default group, 0 a group the user made. */
    static final int DEFAULT_GROUP = 1, OWN_GROUP = 0;
    /** The special-accounts group: the client keeps it as group 4, sort mode 4 (its members are service accounts). */
    static final int SPECIAL_GROUP = 4;

    private Contacts() {
    }

    /** One of a user's friend groups. */
    public static final class FriendGroup {
        public final int id, type;
        public String name;
        public int order;

        FriendGroup(int id, String name, int type, int order) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.order = order;
        }
    }

    /**
     * A friend request: from asks to, to be put in from's friend group; the message is what from
     * wrote. It has a number of its own and the time it was made.
     */
    public static final class Request {
        public final int id, from, to, group, time;
        public final String message;

        Request(int id, int from, int to, int group, String message) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.group = group;
            this.message = message;
            this.time = State.now();
        }
    }

    /** What this area keeps: each user's friend groups and which group each friend is in. */
    public static final class ContactsState {
        public final Map<Integer, List<FriendGroup>> groups = new HashMap<>();
        /** owner -> (friend uid -> friend group id); a friend not listed is in the default group. */
        public final Map<Integer, Map<Integer, Integer>> placement = new HashMap<>();
        /** owner -> (friend uid -> {remark name, remark text, remark picture urls split by '|'}). */
        public final Map<Integer, Map<Integer, String[]>> remarks = new HashMap<>();
        int nextGroupId = 1000;
        int nextRequestId = 1;
        /** Friend requests not yet answered, oldest first. */
        public final List<Request> requests = new ArrayList<>();
        /** uid -> who may add uid (FriendVerifyMode, 0x44a): 0 all agree, 1 (when not set) and 2 verify, 3 nobody. */
        public final Map<Integer, Integer> verifyModes = new HashMap<>();

        public Request request(int from, int to) {
            for (Request r : requests) {
                if (r.from == from && r.to == to) {
                    return r;
                }
            }
            return null;
        }

        /** owner's remark on uid: {name, text, picture urls}, empty strings when there is none. */
        public String[] remark(int owner, int uid) {
            String[] r = remarks.computeIfAbsent(owner, k -> new HashMap<>()).get(uid);
            return r == null ? new String[]{"", "", ""} : r.clone();
        }

        /** uid's friend groups, the seed's shared ones (the first is the default) on first use. */
        public List<FriendGroup> groupsOf(State state, int uid) {
            return groups.computeIfAbsent(uid, k -> {
                List<FriendGroup> list = new ArrayList<>();
                for (Map.Entry<Integer, String> g : state.friendGroups().entrySet()) {
                    list.add(new FriendGroup(g.getKey(), g.getValue(), list.isEmpty() ? DEFAULT_GROUP : OWN_GROUP, list.size()));
                }
                return list;
            });
        }

        FriendGroup group(State state, int uid, int id) {
            for (FriendGroup g : groupsOf(state, uid)) {
                if (g.id == id) {
                    return g;
                }
            }
            return null;
        }

        FriendGroup defaultGroup(State state, int uid) {
            for (FriendGroup g : groupsOf(state, uid)) {
                if (g.type == DEFAULT_GROUP) {
                    return g;
                }
            }
            return null;
        }

        /** The friend group friend is in on owner's list. */
        public int groupOf(State state, int owner, int friend) {
            Integer id = placement.computeIfAbsent(owner, k -> new HashMap<>()).get(friend);
            return id != null && group(state, owner, id) != null ? id : defaultGroup(state, owner).id;
        }
    }

    public static ContactsState of(State state) {
        return state.area(ContactsState.class, ContactsState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x738:
                friendInfo(s, f);
                return true;
            case 0x454:
                return friendSp(s, f, f.in());
            case 0x75e:
                return companyContacts(s, f, f.in());
            case 0x75f:
                contactIndex(s, f, f.in());
                return true;
            case 0x734:
                return nickNames(s, f, f.in());
            case 0x451:
                return findFriend(s, f, f.in());
            case 0x452:
                return addFriend(s, f, f.in());
            case 0x841:
                return applyList(s, f, f.in());
            case 0x730:
                return verify(s, f, f.in());
            case 0x44a:
                verifyMode(s, f, f.in());
                return true;
            case 0x212:
                companyLimits(s, f, f.in().i32());
                return true;
            case 0x813:
                staffApplications(s, f, f.in());
                return true;
            case 0x808:
                staffVerify(s, f, f.in());
                return true;
            default:
                return false;
        }
    }

    /**
     * FriendVerifyModeProtocol2 0x44a, utf8 JSON {"3": who may add me (0 all agree, 1 only outside
     * contacts verify, 2 all verify, 3 nobody)}: kept for the user -> utf8 JSON {"3": the mode
     * now held}.
     */
    private static void verifyMode(Session s, Wire.Frame f, Wire.In in) throws IOException {
        Map<String, Object> asked = Json.object(in.utf8());
        int mode;
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            if (asked.containsKey("3")) {
                cs.verifyModes.put(s.user.uid, Json.integer(asked, "3", 1));
            }
            mode = cs.verifyModes.getOrDefault(s.user.uid, 1);
        }
        s.reply(f, new Wire.Out().utf8("{\"3\":" + mode + "}"));
    }

    /**
     * CompanyLimitProtocol 0x212 (asked when the user joins an enterprise, sent after the login): i32 enterprise -> u8 count
     * (1 for the user's own enterprise, else 0), then i32 enterprise, u8 2, the pairs u8 type, u8 value for
     * type 4 (show phone numbers) and 5 (show the work phone), value 0 allowing it (every enterprise here allows both).
     */
    private static void companyLimits(Session s, Wire.Frame f, int eid) throws IOException {
        ImServer.log("0x212 " + s.user.uid + " asks the limits of " + eid);
        s.reply(f, limits(s, eid));
    }

    private static Wire.Out limits(Session s, int eid) {
        Wire.Out out = new Wire.Out();
        synchronized (s.state) {
            if (eid == 0 || s.user.enterprise != eid) {
                out.u8(0);
            } else {
                out.u8(1).i32(eid).u8(2).u8(4).u8(0).u8(5).u8(0);
            }
        }
        return out;
    }

    /** After the login, the limits of the user's enterprise come unasked (the client registers 0x212's handler for that). */
    static void afterLogin(Session s) throws IOException {
        if (s.user.enterprise != 0) {
            s.push(0x212, limits(s, s.user.enterprise));
        }
    }

    /** FriendInfoProtocol 0x738: i32 time -> sub 1 the groups, sub 2 each group's members, sub 15 end. */
    private static void friendInfo(Session s, Wire.Frame f) throws IOException {
        State.User u = s.user;
        List<Wire.Out> replies = new ArrayList<>();
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            List<FriendGroup> groups = cs.groupsOf(s.state, u.uid);
            List<Integer> special = specialAccounts(u);
            Wire.Out list = new Wire.Out().u8(1).u16(groups.size() + (special.isEmpty() ? 0 : 1));
            for (FriendGroup g : groups) {
                list.i32(g.id).utf8(g.name).u8(g.type).i32(g.order);
            }
            if (!special.isEmpty()) {
                list.i32(SPECIAL_GROUP).utf8("Service account").u8(SPECIAL_GROUP).i32(groups.size());
                Wire.Out body = new Wire.Out().u8(2).i32(SPECIAL_GROUP).u16(special.size());
                for (int uid : special) {
                    body.i32(uid).u8(1);
                }
                replies.add(body);
            }
            replies.add(0, list);
            for (FriendGroup g : groups) {
                List<Integer> members = new ArrayList<>();
                for (int uid : u.friends) {
                    if (cs.groupOf(s.state, u.uid, uid) == g.id) {
                        members.add(uid);
                    }
                }
                Wire.Out body = new Wire.Out().u8(2).i32(g.id).u16(members.size());
                for (int uid : members) {
                    body.i32(uid).u8(s.server.isOnline(uid) ? 1 : 0);
                }
                replies.add(body);
            }
        }
        for (Wire.Out r : replies) {
            s.reply(f, r);
        }
        s.reply(f, new Wire.Out().u8(15));
    }

    /** The special accounts a user has: the office assistant (uid 6) for a member of an enterprise. */
    static List<Integer> specialAccounts(State.User u) {
        return u.enterprise != 0 ? List.of(Approvals.OFFICE_ASSISTANT) : List.of();
    }

    /** FriendSpProtocol 0x454: u8 sub, then the sub's fields; each reply starts with the sub. */
    private static boolean friendSp(Session s, Wire.Frame f, Wire.In in) throws IOException {
        State.User u = s.user;
        int sub = in.u8();
        Wire.Out reply;
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            List<FriendGroup> groups = cs.groupsOf(s.state, u.uid);
            switch (sub) {
                case 0: { // delete a friend: i32 uid -> uid, result, u8 1 (the friend is gone from the list)
                    int uid = in.i32();
                    State.User other = s.state.user(uid);
                    boolean ok = other != null && u.friends.remove(uid);
                    if (ok) {
                        other.friends.remove(u.uid);
                        cs.placement.computeIfAbsent(u.uid, k -> new HashMap<>()).remove(uid);
                        cs.placement.computeIfAbsent(uid, k -> new HashMap<>()).remove(u.uid);
                    }
                    reply = new Wire.Out().u8(0).i32(uid).u8(ok ? 0 : 1).u8(1);
                    break;
                }
                case 1: { // add a group: utf8 name -> name, result (0 ok, 1 the name is taken), id
                    String name = in.utf8().trim();
                    boolean taken = name.isEmpty();
                    for (FriendGroup g : groups) {
                        taken |= g.name.equals(name);
                    }
                    reply = new Wire.Out().u8(1).utf8(name);
                    if (taken) {
                        reply.u8(1);
                    } else {
                        FriendGroup g = new FriendGroup(cs.nextGroupId++, name, OWN_GROUP, groups.size());
                        groups.add(g);
                        reply.u8(0).i32(g.id);
                    }
                    break;
                }
                case 2: { // delete an own group: i32 id -> id, result; its friends go to the default group
                    int id = in.i32();
                    FriendGroup g = cs.group(s.state, u.uid, id);
                    boolean ok = g != null && g.type == OWN_GROUP;
                    if (ok) {
                        groups.remove(g);
                        cs.placement.computeIfAbsent(u.uid, k -> new HashMap<>()).values().removeIf(v -> v == id);
                    }
                    reply = new Wire.Out().u8(2).i32(id).u8(ok ? 0 : 1);
                    break;
                }
                case 3: { // move a friend: i32 friend, i32 group -> friend, group, result
                    int friend = in.i32();
                    int id = in.i32();
                    boolean ok = u.friends.contains(friend) && cs.group(s.state, u.uid, id) != null;
                    if (ok) {
                        cs.placement.computeIfAbsent(u.uid, k -> new HashMap<>()).put(friend, id);
                    }
                    reply = new Wire.Out().u8(3).i32(friend).i32(id).u8(ok ? 0 : 1);
                    break;
                }
                case 4: { // remark on a friend: i32 uid, u8 n x {u8 type (0 name, 1 text, 2 picture urls), str}
                    int uid = in.i32();
                    String[] r = cs.remark(u.uid, uid);
                    int n = in.u8();
                    for (int i = 0; i < n; i++) {
                        int type = in.u8();
                        String value = type == 2 ? in.gbk() : in.utf8();
                        if (type >= 0 && type < 3) {
                            r[type] = value;
                        }
                    }
                    boolean ok = s.state.user(uid) != null;
                    reply = new Wire.Out().u8(4).u8(ok ? 0 : 1);
                    if (ok) {
                        cs.remarks.computeIfAbsent(u.uid, k -> new HashMap<>()).put(uid, r);
                        reply.i32(uid).u8(3).u8(0).utf8(r[0]).u8(1).utf8(r[1]).u8(2).utf8(r[2]);
                    }
                    break;
                }
                case 5: { // rename an own group: i32 id, utf8 name -> id, result, name
                    int id = in.i32();
                    String name = in.utf8().trim();
                    FriendGroup g = cs.group(s.state, u.uid, id);
                    boolean ok = g != null && g.type == OWN_GROUP && !name.isEmpty();
                    for (FriendGroup other : groups) {
                        ok &= other == g || !other.name.equals(name);
                    }
                    reply = new Wire.Out().u8(5).i32(id).u8(ok ? 0 : 1);
                    if (ok) {
                        g.name = name;
                        reply.utf8(name);
                    }
                    break;
                }
                case 6: // put on the blacklist: i32 uid, i32 -> uid, result
                case 7: { // take off the blacklist
                    int uid = in.i32();
                    boolean ok = s.state.user(uid) != null && uid != u.uid;
                    if (ok && sub == 6) {
                        u.blacklist.add(uid);
                    } else if (ok) {
                        u.blacklist.remove(uid);
                    }
                    reply = new Wire.Out().u8(sub).i32(uid).u8(ok ? 0 : 1);
                    break;
                }
                case 10: { // order the groups: u16 n x {i32 id, i32 position} -> result, the order now
                    int n = in.u16();
                    for (int i = 0; i < n; i++) {
                        FriendGroup g = cs.group(s.state, u.uid, in.i32());
                        int position = in.i32();
                        if (g != null) {
                            g.order = position;
                        }
                    }
                    groups.sort((a, b) -> Integer.compare(a.order, b.order));
                    reply = new Wire.Out().u8(10).u8(0).u16(groups.size());
                    for (FriendGroup g : groups) {
                        reply.i32(g.id).i32(g.order);
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        s.reply(f, reply);
        return true;
    }

    /** The version of an enterprise's directory: the time its newest member profile changed. */
    private static int directoryVersion(State state, int enterprise) {
        int version = 0;
        for (State.User m : state.users()) {
            if (m.enterprise == enterprise) {
                version = Math.max(version, m.updated);
            }
        }
        return version;
    }

    /**
     * GetCompanyContactUids 0x75e: i32 version, i32 enterprise, u8 sub (0 by department, 1 all)
     * -> sub, u8 result (1 = the list follows), i32 enterprise, i32 version, u16 departments x
     * {i32 id, u16 n x {i32 uid, u16 sort}, u16 0}.
     */
    private static boolean companyContacts(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        in.i32();
        int eid = in.i32();
        if (sub != 0 && sub != 1) {
            return false;
        }
        Wire.Out body = new Wire.Out().u8(sub);
        if (eid != s.user.enterprise || s.state.enterprise(eid) == null) {
            s.reply(f, body.u8(0));
            return true;
        }
        List<State.Dept> depts = s.state.deptsOf(eid);
        body.u8(1).i32(eid).i32(directoryVersion(s.state, eid)).u16(depts.size());
        for (State.Dept d : depts) {
            List<State.User> members = s.state.deptMembers(d.id);
            body.i32(d.id).u16(members.size());
            int sort = 0;
            for (State.User m : members) {
                body.i32(m.uid).u16(sort++);
            }
            body.u16(0);
        }
        s.reply(f, body);
        return true;
    }

    /**
     * GetContactPhone 0x75f: i32 version, i32 enterprise -> u8 1 (update), u8 1 (last pack), i32
     * enterprise, i32 version, u16 n x {i32 uid, utf8 staff index (the mobile), utf8 pinyin}.
     */
    private static void contactIndex(Session s, Wire.Frame f, Wire.In in) throws IOException {
        in.i32();
        int eid = in.i32();
        if (eid != s.user.enterprise || s.state.enterprise(eid) == null) {
            s.reply(f, new Wire.Out().u8(0));
            return;
        }
        List<State.User> staff = new ArrayList<>();
        for (State.User m : s.state.users()) {
            if (m.enterprise == eid) {
                staff.add(m);
            }
        }
        Wire.Out body = new Wire.Out().u8(1).u8(1).i32(eid).i32(directoryVersion(s.state, eid)).u16(staff.size());
        for (State.User m : staff) {
            body.i32(m.uid).utf8(m.mobile).utf8(m.name.toLowerCase());
        }
        s.reply(f, body);
    }

    /**
     * QueryNickNamesProtocol 0x734: u8 sub, u16 n x i32 id. Sub 1 users -> u16 n x {i32 uid, utf8
     * name, utf8 mark, u8 n x {i32 enterprise, utf8 name there}}, then the same sub with no
     * entries to end the answer; sub 2 normal groups, sub 5 enterprises -> u16 n x {i32 id, utf8
     * name}.
     */
    private static boolean nickNames(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        int n = in.u16();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ids.add(in.i32());
        }
        switch (sub) {
            case 1: {
                Wire.Out body = new Wire.Out().u8(1);
                List<State.User> found = new ArrayList<>();
                for (int uid : ids) {
                    State.User c = s.state.user(uid);
                    if (c != null) {
                        found.add(c);
                    }
                }
                body.u16(found.size());
                for (State.User c : found) {
                    body.i32(c.uid).utf8(c.name).utf8("");
                    if (c.enterprise != 0) {
                        body.u8(1).i32(c.enterprise).utf8(c.name);
                    } else {
                        body.u8(0);
                    }
                }
                s.reply(f, body);
                if (!found.isEmpty()) {
                    s.reply(f, new Wire.Out().u8(1).u16(0));
                }
                return true;
            }
            case 2: {
                Wire.Out body = new Wire.Out().u8(2);
                List<State.Group> found = new ArrayList<>();
                for (int gid : ids) {
                    State.Group g = s.state.group(gid);
                    if (g != null) {
                        found.add(g);
                    }
                }
                body.u16(found.size());
                for (State.Group g : found) {
                    body.i32(g.id).utf8(g.name);
                }
                s.reply(f, body);
                return true;
            }
            case 5: {
                Wire.Out body = new Wire.Out().u8(5);
                List<State.Enterprise> found = new ArrayList<>();
                for (int eid : ids) {
                    State.Enterprise e = s.state.enterprise(eid);
                    if (e != null) {
                        found.add(e);
                    }
                }
                body.u16(found.size());
                for (State.Enterprise e : found) {
                    body.i32(e.id).utf8(e.name);
                }
                s.reply(f, body);
                return true;
            }
            default:
                return false;
        }
    }

    /** A found user as FindFriendGroupProtocol reads it: i32 uid, gbk name, utf8 remark, 2 bytes, gbk digit id, u8, u8. */
    private static Wire.Out foundUser(Wire.Out body, State.User c, int last) {
        return body.i32(c.uid).gbk(c.name).utf8("").u16(0).gbk(c.digitId).u8(0).u8(last);
    }

    /**
     * FindFriendGroupProtocol 0x451. Sub 7, utf8 keyword: u8 7, u8 0, u16 pages left (0), u16 n x
     * the users whose account, digit id or mobile is the keyword or whose name holds it (sex last).
     * Sub 1, utf8 digit id: u8 1, u8 result (0 found, 1 none), the user, with who may add them last.
     */
    private static boolean findFriend(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub != 7 && sub != 1) {
            return false;
        }
        String key = in.utf8().trim();
        Wire.Out body = new Wire.Out().u8(sub);
        synchronized (s.state) {
            if (sub == 7) {
                List<State.User> found = new ArrayList<>();
                for (State.User c : s.state.users()) {
                    if (c.account.equalsIgnoreCase(key) || c.digitId.equals(key) || c.mobile.equals(key)
                            || c.name.toLowerCase().contains(key.toLowerCase())) {
                        found.add(c);
                    }
                }
                body.u8(0).u16(0).u16(found.size());
                found.forEach(c -> foundUser(body, c, c.sex));
            } else if (sub == 1) {
                State.User c = key.isEmpty() ? null : s.state.userByLogin(key);
                if (c == null) {
                    body.u8(1);
                } else {
                    foundUser(body.u8(0), c, of(s.state).verifyModes.getOrDefault(c.uid, 1));
                }
            } else {
                return false;
            }
        }
        s.reply(f, body);
        return true;
    }

    /**
     * AddFriendVerifyProtocol 0x452: sub 0 (i32 uid, i32 my friend group) or sub 1 (the same, utf8
     * message) asks uid to be a friend -> u8 sub, i32 uid, u8 result (0 sent, 4 uid takes no
     * requests from me). A user who lets all add them is a friend at once (pushed as 0x453).
     */
    private static boolean addFriend(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub != 0 && sub != 1) {
            return false;
        }
        int to = in.i32();
        int group = in.i32();
        String message = sub == 1 ? in.utf8() : "";
        State.User u = s.user;
        int result;
        boolean agreed = false;
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            State.User other = s.state.user(to);
            int mode = cs.verifyModes.getOrDefault(to, 1);
            if (other == null || to == u.uid || other.blacklist.contains(u.uid) || mode == 3) {
                result = 4;
            } else {
                result = 0;
                agreed = mode == 0;
            }
        }
        s.reply(f, new Wire.Out().u8(sub).i32(to).u8(result));
        if (result == 0) {
            ask(s.server, u.uid, to, group, message);
        }
        if (agreed) {
            accept(s.server, to, u.uid);
        } else if (result == 0) {
            Recent.notice(s.server, 9, to, u.name + " asks to be your friend: " + message);
        }
        return true;
    }

    /**
     * from asks to to be a friend: the request is kept (in place of an earlier one) and to, when
     * logged in, hears of it from the friend-request system user 9 (0x421 sub 32: i32 9, utf8
     * [title, enterprise, apply type, company], u8 offline, u16, i32 time, i32 request id).
     */
    public static void ask(ImServer server, int from, int to, int group, String message) throws IOException {
        State state = server.state();
        Request r;
        synchronized (state) {
            ContactsState cs = of(state);
            cs.requests.remove(cs.request(from, to));
            r = new Request(cs.nextRequestId++, from, to, group, message);
            cs.requests.add(r);
        }
        Session target = server.sessionOf(to);
        if (target != null) {
            String title = state.user(from).name + ": " + message;
            target.push(0x421, new Wire.Out().u8(32).i32(9).utf8(Json.text(List.of(title, 0, 1, 0))).u8(0).u16(0).i32(r.time).i32(r.id));
        }
    }

    /**
     * GetInviteStatusProtocol 0x813, u8 type (2: applications to join), u16 count, i32 the last
     * application shown (0 for the first page), i32 its time, i32 enterprise -> u8 0, u8 type, u16 n
     * x {i32 application (the applicant's uid), gbk digit id, i32 enterprise, utf8 enterprise name,
     * utf8 name, gbk mobile, i32 time, u8 status 1 (waiting), 2 bytes head, utf8 head file, utf8
     * message}: the applications (0x840) to the enterprises the user is admin of.
     */
    private static void staffApplications(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int type = in.u8(), count = in.u16(), after = in.i32();
        List<Wire.Out> rows = new ArrayList<>();
        synchronized (s.state) {
            boolean skip = after != 0;
            for (Map.Entry<Integer, Map<Integer, String>> a : Account.state(s).applications.entrySet()) {
                State.User u = s.state.user(a.getKey());
                for (Map.Entry<Integer, String> to : a.getValue().entrySet()) {
                    State.Enterprise e = s.state.enterprise(to.getKey());
                    if (e == null || e.admin != s.user.uid || rows.size() == count) {
                        continue;
                    }
                    if (skip) {
                        skip = u.uid != after;
                        continue;
                    }
                    rows.add(new Wire.Out().i32(u.uid).gbk(u.digitId).i32(e.id).utf8(e.name).utf8(u.name).gbk(u.mobile)
                            .i32(0).u8(1).u8(1).u8(1).utf8("").utf8(to.getValue()));
                }
            }
        }
        Wire.Out body = new Wire.Out().u8(0).u8(type).u16(rows.size());
        rows.forEach(r -> body.bytes(r.toByteArray()));
        s.reply(f, body);
    }

    /**
     * SetInviteStatusProtocol 0x808, i32 application (the applicant's uid), u8 0 admit / 2 reject,
     * i32 enterprise -> u8 result (0 done, 1 no such application of the admin's), i32 application,
     * u8 the answer, i32 enterprise. An admitted applicant joins the enterprise's top department.
     */
    private static void staffVerify(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int uid = in.i32(), answer = in.u8(), eid = in.i32();
        int result = 1;
        synchronized (s.state) {
            State.Enterprise e = s.state.enterprise(eid);
            Map<Integer, String> applied = Account.state(s).applications.get(uid);
            if (e != null && e.admin == s.user.uid && applied != null && applied.remove(eid) != null) {
                result = 0;
                State.User u = s.state.user(uid);
                if (answer == 0) {
                    u.enterprise = eid;
                    u.dept = s.state.deptsOf(eid).stream().filter(d -> d.parent == 0).findFirst().map(d -> d.id).orElse(0);
                    u.updated = State.now();
                }
            }
        }
        ImServer.log("0x808 " + s.user.uid + (answer == 0 ? " admits " : " rejects ") + uid + " to " + eid + ": " + result);
        s.reply(f, new Wire.Out().u8(result).i32(uid).u8(answer).i32(eid));
    }

    /**
     * ApplyFriendInfoProtocol 0x841 sub 1, i32 before (apply time; 0 for the newest), u16 count,
     * u8: u8 1, u16 n x {i32 request, i32 time, i32 uid, utf8 name, gbk message, 2 bytes head, utf8
     * digit id, i32 uid, utf8 enterprise, i32 enterprise, u8 status 2 (waiting)}, newest first.
     */
    private static boolean applyList(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 1) {
            return false;
        }
        int before = in.i32();
        int count = in.u16();
        List<Request> mine = new ArrayList<>();
        Wire.Out body = new Wire.Out().u8(1);
        synchronized (s.state) {
            List<Request> all = of(s.state).requests;
            for (int i = all.size() - 1; i >= 0 && mine.size() < count; i--) {
                Request r = all.get(i);
                if (r.to == s.user.uid && (before == 0 || r.time < before)) {
                    mine.add(r);
                }
            }
            body.u16(mine.size());
            for (Request r : mine) {
                State.User a = s.state.user(r.from);
                State.Enterprise e = s.state.enterprise(a.enterprise);
                body.i32(r.id).i32(r.time).i32(a.uid).utf8(a.name).gbk(r.message).u8(0).u8(0).utf8(a.digitId)
                        .i32(a.uid).utf8(e == null ? "" : e.name).i32(a.enterprise).u8(2);
            }
        }
        s.reply(f, body);
        return true;
    }

    /**
     * AddFriendVerifyProtocol2 0x730 sub 1, i32 uid, u8 action (2 agree), i32 company, i32 request:
     * the user agrees to uid's request. Reply: u8 1, i32 uid, u8 result (3 now friends, 0 no such
     * request: the client shows 0 to 2 as refused, any other as added), utf8 name, utf8 signature,
     * i32, u8, 2 bytes head, utf8, utf8, utf8, utf8. Sub 3, i32
     * request, i32 uid: the user refuses uid's request, which goes. Reply: u8 3, i32 request, i32
     * uid, u8 result (0 gone, 1 no such request).
     */
    private static boolean verify(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 3) {
            int id = in.i32(), from = in.i32();
            boolean gone;
            synchronized (s.state) {
                Request r = of(s.state).request(from, s.user.uid);
                gone = r != null && r.id == id && of(s.state).requests.remove(r);
            }
            s.reply(f, new Wire.Out().u8(3).i32(id).i32(from).u8(gone ? 0 : 1));
            return true;
        }
        if (sub != 1) {
            return false;
        }
        int uid = in.i32();
        boolean agreed;
        synchronized (s.state) {
            agreed = in.u8() == 2 && of(s.state).request(uid, s.user.uid) != null;
        }
        State.User a = s.state.user(uid);
        s.reply(f, new Wire.Out().u8(1).i32(uid).u8(agreed ? 3 : 0).utf8(a == null ? "" : a.name)
                .utf8(a == null ? "" : a.signature).i32(0).u8(0).u8(0).u8(0).utf8("").utf8("").utf8("").utf8(""));
        if (agreed) { // after the answer: the notice below is what settles the request's row as added
            accept(s.server, s.user.uid, uid);
        }
        return true;
    }

    /**
     * to agrees to from's request: both are friends, from's new friend goes in the group from chose,
     * and each hears of the other (0x453 sub 0: i32 uid, u8 0, utf8 name, utf8 description, utf8
     * signature, i32 group, u8, 2 bytes, utf8 extra). False when there is no such request.
     */
    public static boolean accept(ImServer server, int to, int from) throws IOException {
        State state = server.state();
        Wire.Out body, back;
        synchronized (state) {
            ContactsState cs = of(state);
            Request r = cs.request(from, to);
            if (r == null) {
                return false;
            }
            cs.requests.remove(r);
            State.User a = state.user(from), b = state.user(to);
            a.friends.add(to);
            b.friends.add(from);
            int group = cs.group(state, from, r.group) != null ? r.group : cs.defaultGroup(state, from).id;
            cs.placement.computeIfAbsent(from, k -> new HashMap<>()).put(to, group);
            body = new Wire.Out().u8(0).i32(to).u8(0).utf8(b.name).utf8("").utf8(b.signature).i32(group).u8(0).u16(0).utf8("");
            back = new Wire.Out().u8(0).i32(from).u8(0).utf8(a.name).utf8("").utf8(a.signature).i32(cs.groupOf(state, to, from)).u8(0).u16(0).utf8("");
        }
        Session applicant = server.sessionOf(from), accepter = server.sessionOf(to);
        if (applicant != null) {
            applicant.push(0x453, body);
        }
        if (accepter != null) {
            accepter.push(0x453, back);
        }
        return true;
    }
}
