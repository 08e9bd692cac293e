package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's answers for contacts, friends, friend groups, company directory, friend and staff requests (issue 14). */
public final class Contacts {
    /** Friend group type (FriendList sort mode): 1 the default group, 0 a group the user made. */
    static final int DEFAULT_GROUP = 1, OWN_GROUP = 0;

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

    /** What this area keeps: each user's friend groups and which group each friend is in. */
    public static final class ContactsState {
        public final Map<Integer, List<FriendGroup>> groups = new HashMap<>();
        /** owner -> (friend uid -> friend group id); a friend not listed is in the default group. */
        public final Map<Integer, Map<Integer, Integer>> placement = new HashMap<>();
        /** owner -> (friend uid -> {remark name, remark text, remark picture urls split by '|'}). */
        public final Map<Integer, Map<Integer, String[]>> remarks = new HashMap<>();
        int nextGroupId = 1000;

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
            default:
                return false;
        }
    }

    /** FriendInfoProtocol 0x738: i32 time -> sub 1 the groups, sub 2 each group's members, sub 15 end. */
    private static void friendInfo(Session s, Wire.Frame f) throws IOException {
        State.User u = s.user;
        List<Wire.Out> replies = new ArrayList<>();
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            List<FriendGroup> groups = cs.groupsOf(s.state, u.uid);
            Wire.Out list = new Wire.Out().u8(1).u16(groups.size());
            for (FriendGroup g : groups) {
                list.i32(g.id).utf8(g.name).u8(g.type).i32(g.order);
            }
            replies.add(list);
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

    /** FriendSpProtocol 0x454: u8 sub, then the sub's fields; each reply starts with the sub. */
    private static boolean friendSp(Session s, Wire.Frame f, Wire.In in) throws IOException {
        State.User u = s.user;
        int sub = in.u8();
        Wire.Out reply;
        synchronized (s.state) {
            ContactsState cs = of(s.state);
            List<FriendGroup> groups = cs.groupsOf(s.state, u.uid);
            switch (sub) {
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
}
