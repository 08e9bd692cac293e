package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's answers for normal, discussion and department groups. */
public final class Groups {
    private Groups() {
    }

    /** A discussion group: its title and members, the creator first. */
    public static final class DisGroup {
        public final int id;
        public String title;
        public final List<Integer> members = new ArrayList<>();

        public DisGroup(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /** uid's application to join gid: its message, time and status (0 waiting, 1 agreed, 2 rejected). */
    public static final class Application {
        public final int id, gid, uid;
        public String message;
        public int time, status;

        Application(int id, int gid, int uid) {
            this.id = id;
            this.gid = gid;
            this.uid = uid;
        }
    }

    /** What this area keeps: each member's remark (name in the group), per group; the discussion groups. */
    public static final class GroupsState {
        /** gid -> (uid -> the name uid goes by in that group). */
        public final Map<Integer, Map<Integer, String>> remarks = new HashMap<>();
        /** Discussion groups by id, numbered from 5001. */
        public final Map<Integer, DisGroup> disGroups = new LinkedHashMap<>();
        /** gid -> its join rule: 0 anyone may join, 1 on the owner's consent, 2 nobody. */
        public final Map<Integer, Integer> joinRules = new HashMap<>();
        /** The applications to join a group, in the order they came; ids from 1. */
        public final List<Application> applications = new ArrayList<>();

        /** The join rule of gid; a group made without one (seeded) asks the owner's consent. */
        public int joinRule(int gid) {
            return joinRules.getOrDefault(gid, 1);
        }

        /** gid -> its admins besides the owner, in the order they were made (0x474 sub 0). */
        public final Map<Integer, List<Integer>> admins = new HashMap<>();
        /** The groups their owners dismissed (0x472 sub 1): they hold no members and are found no more. */
        public final java.util.Set<Integer> dismissed = new java.util.HashSet<>();

        /** The admins of gid besides the owner. */
        public List<Integer> adminsOf(int gid) {
            return admins.computeIfAbsent(gid, k -> new ArrayList<>());
        }

        /** gid -> the settings its owner set (0x473 sub 1): name, public, verify, note, lock_status, pri_chat, pri_remark. */
        public final Map<Integer, Map<String, Object>> settings = new HashMap<>();

        /** uid's discussion groups, oldest first. */
        public List<DisGroup> disGroupsOf(int uid) {
            List<DisGroup> list = new ArrayList<>();
            for (DisGroup g : disGroups.values()) {
                if (g.members.contains(uid)) {
                    list.add(g);
                }
            }
            return list;
        }
    }

    public static GroupsState of(State state) {
        return state.area(GroupsState.class, GroupsState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x740:
                return groupQuery(s, f, f.in());
            case 0x473:
                return groupSettings(s, f, f.in());
            case 0x451:
                return findGroup(s, f, f.in());
            case 0x737:
                disGroupList(s, f);
                return true;
            case 0x360:
                disGroupCreate(s, f.in());
                return true;
            case 0x741:
                return disGroupMembers(s, f, f.in());
            case 0x362:
                disGroupExit(s, f.in());
                return true;
            case 0x363:
                disGroupTitle(s, f.in());
                return true;
            case 0x364:
                disGroupInvite(s, f.in());
                return true;
            case 0x472:
                return groupOperate(s, f, f.in());
            case 0x829:
                return groupMemberIds(s, f, f.in());
            case 0x474:
                return groupApply(s, f, f.in());
            case 0x820:
                return applyList(s, f, f.in());
            case 0x830:
                return deptGroupFirst(s, f, f.in());
            default:
                return false;
        }
    }

    /**
     * NormalGroupQueryProtocol 0x740 (Queries answers subs 1-3). Sub 5, i32 gid: u8 5, i32 gid, u16
     * n x {i32 uid, utf8 name in the group}. Sub 6, i32 gid, i32 uid: u8 6, i32 gid, i32 uid, u8 1
     * when uid is a member.
     */
    private static boolean groupQuery(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        State.Group g = s.state.group(in.i32());
        if (g == null || !g.members.contains(s.user.uid)) {
            return sub == 5 || sub == 6;
        }
        Wire.Out body = new Wire.Out().u8(sub).i32(g.id);
        if (sub == 5) {
            Map<Integer, String> names = new HashMap<>();
            synchronized (s.state) {
                of(s.state).remarks.getOrDefault(g.id, Map.of()).forEach((uid, name) -> {
                    if (g.members.contains(uid)) {
                        names.put(uid, name);
                    }
                });
            }
            body.u16(names.size());
            names.forEach((uid, name) -> body.i32(uid).utf8(name));
        } else if (sub == 6) {
            int uid = in.i32();
            body.i32(uid).u8(g.members.contains(uid) ? 1 : 0);
        } else {
            return false;
        }
        s.reply(f, body);
        return true;
    }

    /**
     * GroupMemberSyncProtocol 0x737 at login: sub 0 begin, sub 1 u16 n x {i32 gid, utf8 title},
     * sub 2 u16 n x {i32 gid, u8 receive mode}, sub 15 end.
     */
    private static void disGroupList(Session s, Wire.Frame f) throws IOException {
        Wire.Out titles = new Wire.Out().u8(1);
        Wire.Out modes = new Wire.Out().u8(2);
        synchronized (s.state) {
            List<DisGroup> mine = of(s.state).disGroupsOf(s.user.uid);
            titles.u16(mine.size());
            modes.u16(mine.size());
            for (DisGroup g : mine) {
                titles.i32(g.id).utf8(g.title);
                modes.i32(g.id).u8(Recent.of(s.state).receiveMode(s.user.uid, "2:" + g.id));
            }
        }
        s.reply(f, new Wire.Out().u8(0));
        s.reply(f, titles);
        s.reply(f, modes);
        s.reply(f, new Wire.Out().u8(15));
    }

    /**
     * NormalGroupOperate 0x472 sub 0 (create): i32 enterprise (2 = none), i32 uid, utf8 name, u8
     * scope (kept as its "public" setting), u8 join rule, utf8 description, utf8 {"branch":[department ids]}. The creator owns
     * it; the users of the listed departments join it. Reply: u8 0, i32 0, u8 result, i32 gid,
     * utf8 name, u8 read, u8 join rule, utf8 own name, utf8 description, utf8 reason, i32 enterprise.
     */
    private static boolean groupOperate(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 1 || sub == 2) {
            return groupHandOver(s, f, sub, in);
        }
        if (sub != 0) {
            return false;
        }
        int eid = in.i32();
        in.i32();
        String name = in.utf8().trim();
        int scope = in.u8();
        int rule = in.u8();
        String des = in.utf8();
        String branch = in.utf8();
        Wire.Out body = new Wire.Out().u8(0).i32(0);
        if (name.isEmpty()) {
            s.reply(f, body.u8(1).i32(0).utf8(name).u8(0).u8(rule).utf8(s.user.name).utf8(des).utf8("The name is empty").i32(eid));
            return true;
        }
        State.Group g;
        synchronized (s.state) {
            g = s.state.addGroup(name, eid, s.user.uid);
            g.members.add(s.user.uid);
            for (String d : branch.replaceAll("[^0-9,]", "").split(",")) {
                for (State.User u : d.isEmpty() ? List.<State.User>of() : s.state.deptMembers(Integer.parseInt(d))) {
                    if (!g.members.contains(u.uid)) {
                        g.members.add(u.uid);
                    }
                }
            }
            of(s.state).joinRules.put(g.id, rule);
            of(s.state).settings.computeIfAbsent(g.id, k -> new LinkedHashMap<>()).put("public", scope);
        }
        s.reply(f, body.u8(0).i32(g.id).utf8(g.name).u8(0).u8(rule).utf8(s.user.name).utf8(des).utf8("").i32(eid));
        return true;
    }

    /**
     * NormalGroupOperate 0x472 sub 1, i32 gid: the owner dismisses the group -> u8 1, i32 gid, u8
     * result (0 done, 1 refused); the other members logged in get the same. Sub 2, i32 gid, i32 uid:
     * the owner hands the group to uid, a member -> u8 2, i32 gid, u8 result.
     */
    private static boolean groupHandOver(Session s, Wire.Frame f, int sub, Wire.In in) throws IOException {
        int gid = in.i32();
        int to = sub == 2 ? in.i32() : 0;
        State.Group g = s.state.group(gid);
        List<Integer> told;
        boolean ok;
        synchronized (s.state) {
            ok = g != null && g.owner == s.user.uid && (sub == 1 || to != g.owner && g.members.contains(to));
            told = ok && sub == 1 ? new ArrayList<>(g.members) : new ArrayList<>();
            if (ok && sub == 1) {
                g.members.clear();
                of(s.state).adminsOf(gid).clear();
                of(s.state).dismissed.add(gid);
            } else if (ok) {
                g.owner = to;
                of(s.state).adminsOf(gid).remove(Integer.valueOf(to));
            }
        }
        s.reply(f, new Wire.Out().u8(sub).i32(gid).u8(ok ? 0 : 1));
        told.remove(Integer.valueOf(s.user.uid));
        toMembers(s, told, 0x472, new Wire.Out().u8(1).i32(gid).u8(0));
        return true;
    }

    /**
     * GroupModInfoProtocol 0x473 sub 1, the owner changes the group's settings: i32 gid, utf8 JSON
     * {name (the group's name from then on), public (1 inner search, 2 none, 3 open to outside
     * search), verify (the join rule), note, lock_status, pri_chat, pri_remark} -> u8 1, u8 result
     * (0 done, 1 refused), i32 gid, i32 uid, utf8 the settings now held, utf8 reason; the other members
     * logged in get the same.
     */
    private static boolean groupSettings(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 6) {
            verifyMode(s, f, in);
            return true;
        }
        if (sub == 4) {
            memberRemark(s, f, in);
            return true;
        }
        if (sub != 1) {
            return false;
        }
        int gid = in.i32();
        Map<String, Object> asked = Json.object(in.utf8());
        State.Group g = s.state.group(gid);
        Wire.Out out = new Wire.Out().u8(1);
        if (g == null || g.owner != s.user.uid) {
            s.reply(f, out.u8(1).i32(gid).i32(s.user.uid).utf8("{}").utf8("Only the group owner can change its settings"));
            return true;
        }
        Map<String, Object> held = of(s.state).settings.computeIfAbsent(gid, k -> new LinkedHashMap<>());
        held.putAll(asked);
        if (asked.containsKey("verify")) {
            of(s.state).joinRules.put(gid, Json.integer(asked, "verify", 0));
        }
        if (asked.containsKey("name")) {
            g.name = String.valueOf(asked.get("name"));
        }
        s.reply(f, out.u8(0).i32(gid).i32(s.user.uid).utf8(Json.text(held)).utf8(""));
        List<Integer> others = new ArrayList<>(g.members);
        others.remove(Integer.valueOf(s.user.uid));
        toMembers(s, others, 0x473, new Wire.Out().u8(1).u8(0).i32(gid).i32(s.user.uid).utf8(Json.text(held)).utf8(""));
        return true;
    }

    /**
     * 0x473 sub 4, a member's name in the group: i32 gid, i32 uid, utf8 name -> u8 4, u8 result (0 done, 1 refused:
     * not a member, or another's name set by one who is not the owner), then i32 gid, i32 uid, utf8 the name held.
     */
    private static void memberRemark(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int gid = in.i32();
        int uid = in.i32();
        String name = in.utf8();
        State.Group g = s.state.group(gid);
        Wire.Out out = new Wire.Out().u8(4);
        if (g == null || !g.members.contains(uid) || uid != s.user.uid && g.owner != s.user.uid) {
            s.reply(f, out.u8(1));
            return;
        }
        of(s.state).remarks.computeIfAbsent(gid, k -> new HashMap<>()).put(uid, name);
        s.reply(f, out.u8(0).i32(gid).i32(uid).utf8(name));
    }

    /**
     * 0x473 sub 6, the join rule set from the group's manager screen: i32 gid, u8 rule (0 anyone, 1 verify, 2 nobody)
     * -> u8 6, u8 result (0 done, 1 refused: not the owner), then i32 gid, i32 uid, u8 the rule held.
     */
    private static void verifyMode(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int gid = in.i32();
        int rule = in.u8();
        State.Group g = s.state.group(gid);
        Wire.Out out = new Wire.Out().u8(6);
        if (g == null || g.owner != s.user.uid) {
            s.reply(f, out.u8(1));
            return;
        }
        of(s.state).joinRules.put(gid, rule);
        of(s.state).settings.computeIfAbsent(gid, k -> new LinkedHashMap<>()).put("verify", rule);
        s.reply(f, out.u8(0).i32(gid).i32(s.user.uid).u8(rule));
    }

    /**
     * FindFriendGroupProtocol 0x451. Sub 2, i32 gid: u8 2, u8 result (0 found, 2 none: the client
     * reads 2 and 3 as a dismissed group), then i32 gid, utf8 name, utf8 owner's name, u16 members,
     * u8 1 when I am a member, u8 join rule. Sub 5,
     * i32 gid twice: u8 5, i32 gid, u8 result (0 a group its owner opened to outside search, whose
     * card may be passed on; 1 none or not open), i32 gid, utf8 name, utf8 the owner's name, u8 0.
     */
    private static boolean findGroup(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub != 2 && sub != 5) {
            return false;
        }
        int gid = in.i32();
        State.Group g = s.state.group(gid);
        Wire.Out body = sub == 5 ? new Wire.Out().u8(5).i32(gid) : new Wire.Out().u8(2);
        if (g == null || of(s.state).dismissed.contains(gid) || sub == 5 && Json.integer(of(s.state).settings.getOrDefault(gid, Map.of()), "public", 0) != 3) {
            s.reply(f, body.u8(sub == 2 ? 2 : 1));
            return true;
        }
        synchronized (s.state) {
            State.User owner = s.state.user(g.owner);
            body.u8(0).i32(gid).utf8(g.name).utf8(owner == null ? "" : owner.name);
            if (sub == 5) {
                body.u8(0);
            } else {
                body.u16(g.members.size()).u8(g.members.contains(s.user.uid) ? 1 : 0).u8(of(s.state).joinRule(gid));
            }
        }
        s.reply(f, body);
        return true;
    }

    /** GroupMemberIdsProtocol 0x829 sub 0, i32 gid, u16 kind, u8 3: u8 0, i32 gid, u16 n x i32 member, u8 0. */
    private static boolean groupMemberIds(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 0) {
            return false;
        }
        State.Group g = s.state.group(in.i32());
        if (g != null && g.members.contains(s.user.uid)) {
            Wire.Out body = new Wire.Out().u8(0).i32(g.id).u16(g.members.size());
            g.members.forEach(body::i32);
            s.reply(f, body.u8(0));
        }
        return true;
    }

    /** 0x736 sub 3 at login: u16 n x {i32 group, u8 my role (0 member, 1 owner, 2 admin), i32 enterprise}. */
    static void roles(Session s, Wire.Frame f, List<State.Group> groups) throws IOException {
        Wire.Out body = new Wire.Out().u8(3).u16(groups.size());
        synchronized (s.state) {
            for (State.Group g : groups) {
                int role = g.owner == s.user.uid ? 1 : of(s.state).adminsOf(g.id).contains(s.user.uid) ? 2 : 0;
                body.i32(g.id).u8(role).i32(g.enterprise);
            }
        }
        s.reply(f, body);
    }

    /**
     * 0x736 sub 4 at login: u16 n x {i32 group, i32 enterprise}, the user's groups where only the owner and
     * managers speak (lock_status 1) and the user is neither; the chat shows them the notice in place of the input.
     */
    static void speakLocks(Session s, Wire.Frame f, List<State.Group> groups) throws IOException {
        List<State.Group> locked = new ArrayList<>();
        synchronized (s.state) {
            for (State.Group g : groups) {
                if (!maySpeak(s.state, g, s.user.uid)) {
                    locked.add(g);
                }
            }
        }
        Wire.Out body = new Wire.Out().u8(4).u16(locked.size());
        locked.forEach(g -> body.i32(g.id).i32(g.enterprise));
        s.reply(f, body);
    }

    /** Whether uid may speak in g: anyone may, unless its owner let only the owner and managers speak (lock_status 1). */
    static boolean maySpeak(State state, State.Group g, int uid) {
        return Json.integer(of(state).settings.getOrDefault(g.id, Map.of()), "lock_status", 0) != 1
                || g.owner == uid || of(state).adminsOf(g.id).contains(uid);
    }

    /**
     * GroupSortProtocol 0x830 sub 0, i32 department group, u16 count, u8 3: the first count members of
     * the department by id, for its info panel -> u8 0, i32 gid, u16 n x i32 uid, u8 0.
     */
    private static boolean deptGroupFirst(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 0) {
            return false;
        }
        int gid = in.i32();
        int count = in.u16();
        List<Integer> ids = new ArrayList<>();
        for (State.User u : s.state.deptMembers(gid)) {
            ids.add(u.uid);
        }
        java.util.Collections.sort(ids);
        ids = ids.subList(0, Math.min(count, ids.size()));
        Wire.Out body = new Wire.Out().u8(0).i32(gid).u16(ids.size());
        ids.forEach(body::i32);
        s.reply(f, body.u8(0));
        return true;
    }

    /** Sends body under cmd to each member of g who is logged in. */
    private static void toMembers(Session s, List<Integer> members, int cmd, Wire.Out body) throws IOException {
        for (int uid : members) {
            Session to = s.server.sessionOf(uid);
            if (to != null) {
                to.push(cmd, body);
            }
        }
    }

    /** 0x361 (DisGroupJoinProtocol) to each of who: i32 gid, utf8 title, i32 inviter, u8 n x i32 members, i32 time. */
    private static void joined(Session s, DisGroup g, List<Integer> who, int inviter) throws IOException {
        Wire.Out body = new Wire.Out().i32(g.id).utf8(g.title).i32(inviter).u8(g.members.size());
        for (int uid : g.members) {
            body.i32(uid);
        }
        toMembers(s, who, 0x361, body.i32(State.now()));
    }

    /**
     * CreateDiscussGroupProtocol 0x360: utf8 name, u8 n x i32 uid, i32 flag, i32 mode. The creator
     * and the listed users become the members; a group without a name is called by its members'
     * names. Each member logged in gets 0x361.
     */
    private static void disGroupCreate(Session s, Wire.In in) throws IOException {
        String name = in.utf8();
        int n = in.u8();
        DisGroup g;
        synchronized (s.state) {
            GroupsState gs = of(s.state);
            g = new DisGroup(5001 + gs.disGroups.size(), name);
            g.members.add(s.user.uid);
            for (int i = 0; i < n; i++) {
                int uid = in.i32();
                if (s.state.user(uid) != null && !g.members.contains(uid)) {
                    g.members.add(uid);
                }
            }
            if (g.title.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (int uid : g.members) {
                    names.add(s.state.user(uid).name);
                }
                g.title = String.join(", ", names);
            }
            gs.disGroups.put(g.id, g);
        }
        joined(s, g, g.members, s.user.uid);
    }

    /** The discussion group gid when uid is one of its members, else null. */
    private static DisGroup disGroupOf(Session s, int gid, int uid) {
        synchronized (s.state) {
            DisGroup g = of(s.state).disGroups.get(gid);
            return g != null && g.members.contains(uid) ? g : null;
        }
    }

    /** DisGroupQueryProtocol 0x741 sub 1, i32 gid: u8 1, i32 gid, u16 n x i32 member. */
    private static boolean disGroupMembers(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 1) {
            return false;
        }
        DisGroup g = disGroupOf(s, in.i32(), s.user.uid);
        if (g != null) {
            Wire.Out body = new Wire.Out().u8(1).i32(g.id).u16(g.members.size());
            for (int uid : g.members) {
                body.i32(uid);
            }
            s.reply(f, body);
        }
        return true;
    }

    /**
     * DisGroupExitProtocol 0x362: i32 gid, i32 uid, a member leaving. Every member, the one who
     * left too, gets i32 gid, i32 uid, i32 result 0, i32 time.
     */
    private static void disGroupExit(Session s, Wire.In in) throws IOException {
        DisGroup g = disGroupOf(s, in.i32(), s.user.uid);
        int uid = in.i32();
        if (g == null || !g.members.contains(uid)) {
            return;
        }
        List<Integer> told = new ArrayList<>(g.members);
        synchronized (s.state) {
            g.members.remove(Integer.valueOf(uid));
        }
        toMembers(s, told, 0x362, new Wire.Out().i32(g.id).i32(uid).i32(0).i32(State.now()));
    }

    /**
     * GroupTitleProtocol 0x363: i32 gid, utf8 title, u8 notice. Every member gets i32 gid, utf8
     * title, i32 who, i32 time, u8 notice, u8 result 0, utf8 reason; an empty title is refused to
     * the sender alone.
     */
    private static void disGroupTitle(Session s, Wire.In in) throws IOException {
        DisGroup g = disGroupOf(s, in.i32(), s.user.uid);
        String title = in.utf8().trim();
        int notice = in.u8();
        if (g == null) {
            return;
        }
        Wire.Out body = new Wire.Out().i32(g.id);
        if (title.isEmpty()) {
            s.push(0x363, body.utf8(g.title).i32(s.user.uid).i32(State.now()).u8(notice).u8(1).utf8("The name is empty"));
            return;
        }
        synchronized (s.state) {
            g.title = title;
        }
        toMembers(s, g.members, 0x363, body.utf8(title).i32(s.user.uid).i32(State.now()).u8(notice).u8(0).utf8(""));
    }

    /**
     * DisGroupInviteProtocol 0x364: i32 gid, u8 n x i32 uid. The members get u16 n x {i32 uid,
     * utf8 name} of those added, i32 inviter, i32 time; those added get 0x361 as well.
     */
    private static void disGroupInvite(Session s, Wire.In in) throws IOException {
        DisGroup g = disGroupOf(s, in.i32(), s.user.uid);
        int n = in.u8();
        if (g == null) {
            return;
        }
        List<Integer> added = new ArrayList<>();
        synchronized (s.state) {
            for (int i = 0; i < n; i++) {
                int uid = in.i32();
                if (s.state.user(uid) != null && !g.members.contains(uid)) {
                    g.members.add(uid);
                    added.add(uid);
                }
            }
        }
        if (added.isEmpty()) {
            return;
        }
        Wire.Out body = new Wire.Out().i32(g.id).u16(added.size());
        for (int uid : added) {
            body.i32(uid).utf8(s.state.user(uid).name);
        }
        toMembers(s, g.members, 0x364, body.i32(s.user.uid).i32(State.now()));
        joined(s, g, added, s.user.uid);
    }

    /**
     * 0x420 sub 8 (text to a department group): i32 department, i32 client time, bytes, u8
     * encryption, then the @ list and the hidden flag. A member of the department has it stored
     * (chat type 3), confirmed (0x428 remote type 2) and pushed to the department's other members
     * (0x421 sub 12); anyone else is refused.
     */
    static boolean departmentSend(Session s, Wire.Frame f, int sub) throws IOException {
        if (sub != 8) {
            return false;
        }
        Wire.In in = f.in();
        in.u8();
        int to = in.i32();
        int clientTime = in.i32();
        byte[] raw = in.blob();
        int encFlag = in.u8();
        State.Dept d = s.state.dept(to);
        if (d == null || s.user.dept != to) {
            Chat.refuse(s, f, 2, to, clientTime, "Not a member of this department");
            return true;
        }
        State.Message m = s.state.addMessage(3, s.user.uid, to, clientTime, raw, encFlag);
        Chat.confirm(s, f, 2, m);
        for (State.User u : s.state.deptMembers(to)) {
            if (u.uid != s.user.uid) {
                Chat.deliver(s.server, u.uid, m);
            }
        }
        return true;
    }

    /**
     * 0x420 sub 5 (text to a discussion group): i32 group, i32 client time, bytes, u8 encryption,
     * i32 client time, u16 n x i32 mentioned. A member's message is stored (chatType 2), confirmed
     * (remote type 3) and delivered to the other members (0x421 sub 5); anyone else is refused.
     */
    static boolean disGroupSend(Session s, Wire.Frame f, int sub) throws IOException {
        if (sub != 5) {
            return false;
        }
        Wire.In in = f.in();
        in.u8();
        int to = in.i32();
        int clientTime = in.i32();
        byte[] raw = in.blob();
        int encFlag = in.u8();
        DisGroup g = of(s.state).disGroups.get(to);
        if (g == null || !g.members.contains(s.user.uid)) {
            Chat.refuse(s, f, 3, to, clientTime, "Not a member of this discussion group");
            return true;
        }
        State.Message m = s.state.addMessage(2, s.user.uid, to, clientTime, raw, encFlag);
        Chat.confirm(s, f, 3, m);
        for (int member : g.members) {
            if (member != s.user.uid) {
                Chat.deliver(s.server, member, m);
            }
        }
        return true;
    }

    /**
     * GroupMemberProtocol 0x474 sub 4 (sub 3 goes to groupQuit, 5 and 6 to groupDecide), i32 gid,
     * utf8 message: asks to join gid. A group anyone may join takes the user at once (result 0);
     * one on the owner's consent keeps the application (2) and puts it on the owner's recent list; one that takes nobody refuses (1, with the reason); a
     * member gets 3. Reply: u8 4, u8 result, i32 gid, utf8 reason.
     */
    private static boolean groupApply(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 3) {
            return groupQuit(s, f, in);
        }
        if (sub == 5 || sub == 6) {
            return groupDecide(s, sub, in);
        }
        if (sub == 0 || sub == 1) {
            return groupMemberRole(s, f, sub, in);
        }
        if (sub == 2) {
            groupAddMembers(s, f, in);
            return true;
        }
        if (sub != 4) {
            return false;
        }
        int gid = in.i32();
        String message = in.utf8();
        State.Group g = s.state.group(gid);
        int result;
        String reason = "";
        synchronized (s.state) {
            GroupsState gs = of(s.state);
            if (g == null) {
                result = 1;
                reason = "No such group";
            } else if (g.members.contains(s.user.uid)) {
                result = 3;
            } else if (gs.joinRule(gid) == 0) {
                g.members.add(s.user.uid);
                result = 0;
            } else if (gs.joinRule(gid) == 1) {
                Application a = null;
                for (Application o : gs.applications) {
                    a = o.gid == gid && o.uid == s.user.uid && o.status == 0 ? o : a;
                }
                if (a == null) {
                    a = new Application(gs.applications.size() + 1, gid, s.user.uid);
                    gs.applications.add(a);
                }
                a.message = message;
                a.time = State.now();
                result = 2;
            } else {
                result = 1;
                reason = "This group takes no new members";
            }
        }
        s.reply(f, new Wire.Out().u8(4).u8(result).i32(gid).utf8(reason));
        if (result == 2) {
            Recent.notice(s.server, 8, g.owner, s.user.name + " asks to join " + g.name + ": " + message);
        }
        return true;
    }

    /**
     * GroupMemberProtocol 0x474 sub 0, i32 gid, i32 uid, u8 type (0 member, 1 owner, 2 admin), u8 3:
     * the owner makes a member an admin or a member again; a handed-over group's old owner confirms
     * the types the hand-over gave -> u8 0, u8 result, then on success i32 gid, i32 setter, i32 uid,
     * u8 type. Sub 1, i32 gid, i32 uid, u8 3: the owner or an admin removes a member (an admin not
     * another admin) -> u8 1, u8 result, i32 gid, then on success i32 remover, i32 uid. The other
     * members logged in get the same; the removed member too.
     */
    private static boolean groupMemberRole(Session s, Wire.Frame f, int sub, Wire.In in) throws IOException {
        int gid = in.i32();
        int uid = in.i32();
        int type = sub == 0 ? in.u8() : 0;
        State.Group g = s.state.group(gid);
        List<Integer> told = new ArrayList<>();
        boolean ok;
        synchronized (s.state) {
            List<Integer> admins = of(s.state).adminsOf(gid);
            int me = s.user.uid;
            ok = g != null && g.members.contains(uid);
            if (ok && sub == 0) {
                ok = type == 1 ? g.owner == uid : type == 0 && uid == me ? g.owner != me
                        : g.owner == me && uid != me && (type == 0 || type == 2);
                if (ok) {
                    admins.remove(Integer.valueOf(uid));
                }
                if (ok && type == 2) {
                    admins.add(uid);
                }
            } else if (ok) {
                ok = uid != g.owner && (g.owner == me || admins.contains(me) && !admins.contains(uid));
                if (ok) {
                    told.add(uid);
                    g.members.remove(Integer.valueOf(uid));
                    admins.remove(Integer.valueOf(uid));
                }
            }
            if (ok) {
                told.addAll(g.members);
                told.remove(Integer.valueOf(me));
            }
        }
        Wire.Out body = new Wire.Out().u8(sub).u8(ok ? 0 : 1);
        if (sub == 1) {
            body.i32(gid);
        }
        if (ok) {
            body = sub == 0 ? body.i32(gid).i32(s.user.uid).i32(uid).u8(type) : body.i32(s.user.uid).i32(uid);
        }
        s.reply(f, body);
        toMembers(s, told, 0x474, body);
        return true;
    }

    /**
     * The welcome to those who joined a normal (chatType 1) or department (3) group, a message of the server's (sender 0) to its
     * members, the joiners too: one segment -21 (GroupAddMemberSegParser), utf8 {"infos": {uid: name}}.
     */
    static void welcome(ImServer server, int chatType, int to, Map<Integer, String> infos) throws IOException {
        byte[] json = new Wire.Out().utf8(Json.text(Map.of("infos", infos))).toByteArray();
        byte[] raw = new Wire.Out().u8(0xeb).u8(0x41).blob(json).toByteArray();
        Chat.relay(server, server.state().addMessage(chatType, 0, to, State.now(), raw, 0));
    }

    /**
     * GroupMemberProtocol 0x474 sub 2 (members added from the group info's member panel), i32 gid, u16 n x {i32 uid,
     * u8 type (0 member)}, u8 3: the owner or an admin puts each user not yet in the group in it; each comes back as
     * sub 0 (u8 0, u8 0, i32 gid, i32 adder, i32 uid, u8 type) to the adder and the members logged in, and the members
     * get the welcome. Nobody added: u8 0, u8 1. The adder then gets 0x750 (CreateNormalGroupProtocol) u8 2, i32 gid,
     * u8 0, u8 result (0 added), on which the client asks for the members again.
     */
    private static void groupAddMembers(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int gid = in.i32();
        int n = in.u16();
        int me = s.user.uid;
        State.Group g = s.state.group(gid);
        List<Wire.Out> added = new ArrayList<>();
        Map<Integer, String> infos = new LinkedHashMap<>();
        List<Integer> told = new ArrayList<>();
        synchronized (s.state) {
            boolean may = g != null && (g.owner == me || of(s.state).adminsOf(gid).contains(me));
            for (int i = 0; i < n; i++) {
                int uid = in.i32();
                int type = in.u8();
                if (may && s.state.user(uid) != null && !g.members.contains(uid)) {
                    g.members.add(uid);
                    added.add(new Wire.Out().u8(0).u8(0).i32(gid).i32(me).i32(uid).u8(type));
                    infos.put(uid, s.state.user(uid).name);
                }
            }
            if (g != null) {
                told.addAll(g.members);
                told.remove(Integer.valueOf(me));
            }
        }
        if (added.isEmpty()) {
            s.reply(f, new Wire.Out().u8(0).u8(1));
        }
        for (Wire.Out body : added) {
            s.reply(f, body);
            toMembers(s, told, 0x474, body);
        }
        if (!added.isEmpty()) {
            welcome(s.server, 1, gid, infos);
        }
        s.push(0x750, new Wire.Out().u8(2).i32(gid).u8(0).u8(added.isEmpty() ? 1 : 0));
    }

    /**
     * The status of the group-applications entry (system account 8) on uid's recent list, read by
     * RecentChatProtocol as a JSON array: the text, the group and the applicant of the newest
     * application to uid's groups or of uid's own, and its flag: 0 an application to review (the
     * entry opens on them), 1 uid's own.
     */
    static List<Object> applyStatus(State state, int uid, String text) {
        Application newest = null;
        synchronized (state) {
            for (Application a : of(state).applications) {
                State.Group g = state.group(a.gid);
                if ((a.uid == uid || g != null && g.owner == uid) && (newest == null || a.time >= newest.time)) {
                    newest = a;
                }
            }
        }
        return newest == null ? List.of(text, 0, 0, 0) : List.of(text, newest.gid, newest.uid, newest.uid == uid ? 1 : 0);
    }

    /**
     * GroupMemberProtocol 0x474 sub 5 (agree), i32 application, i32 gid, i32 uid, u8 0; sub 6
     * (reject), the same without the last byte. The group's owner decides a waiting application;
     * an agreed applicant joins the group. The owner gets 0x47b (GroupMemberManageProtocol): u8 2,
     * i32 application, i32 gid, u8 result (0 agreed, 1 rejected, 5 not the owner's to decide or
     * already decided), i32 the owner.
     */
    private static boolean groupDecide(Session s, int sub, Wire.In in) throws IOException {
        int id = in.i32();
        int gid = in.i32();
        int uid = in.i32();
        State.Group g = s.state.group(gid);
        int result = 5;
        synchronized (s.state) {
            for (Application a : of(s.state).applications) {
                if (a.id == id && a.gid == gid && a.uid == uid && a.status == 0 && g != null && g.owner == s.user.uid) {
                    a.status = sub == 5 ? 1 : 2;
                    result = sub == 5 ? 0 : 1;
                    if (sub == 5 && !g.members.contains(uid)) {
                        g.members.add(uid);
                    }
                }
            }
        }
        s.push(0x47b, new Wire.Out().u8(2).i32(id).i32(gid).u8(result).i32(s.user.uid));
        return true;
    }

    /**
     * ApplyGroupInfoProtocol 0x820 sub 2: the user's own applications, newest first, in one packet:
     * u8 2, u16 total, u16 n x {i32 application, i32 gid, utf8 group name, u8 status, i32 the
     * owner, i32 time, utf8 message, utf8 the owner's reason (none is kept)}.
     */
    private static boolean myApplications(Session s, Wire.Frame f) throws IOException {
        Wire.Out body = new Wire.Out().u8(2);
        synchronized (s.state) {
            List<Application> mine = new ArrayList<>();
            for (Application a : of(s.state).applications) {
                if (a.uid == s.user.uid) {
                    mine.add(0, a);
                }
            }
            body.u16(mine.size()).u16(mine.size());
            for (Application a : mine) {
                State.Group g = s.state.group(a.gid);
                body.i32(a.id).i32(a.gid).utf8(g.name).u8(a.status).i32(g.owner).i32(a.time).utf8(a.message).utf8("");
            }
        }
        s.reply(f, body);
        return true;
    }

    /**
     * ApplyGroupInfoProtocol 0x820 sub 1, i32 before (apply time; 0 for the newest), u16 count,
     * u8: the applications to the groups the user owns, newest first: u8 1, u16 n x {i32 uid, i32
     * application, i32 gid, utf8 group name, u8 status (0 waiting, 1 agreed, 2 rejected), i32 the
     * owner, i32 time, utf8 message, gbk digit id, utf8 name, 2 bytes head, utf8 head url}. Sub 2
     * goes to myApplications.
     */
    private static boolean applyList(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int sub = in.u8();
        if (sub == 2) {
            return myApplications(s, f);
        }
        if (sub != 1) {
            return false;
        }
        int before = in.i32();
        int count = in.u16();
        List<Application> mine = new ArrayList<>();
        Wire.Out body = new Wire.Out().u8(1);
        synchronized (s.state) {
            List<Application> all = of(s.state).applications;
            for (int i = all.size() - 1; i >= 0 && mine.size() < count; i--) {
                Application a = all.get(i);
                State.Group g = s.state.group(a.gid);
                if (g != null && g.owner == s.user.uid && (before == 0 || a.time < before)) {
                    mine.add(a);
                }
            }
            body.u16(mine.size());
            for (Application a : mine) {
                State.User u = s.state.user(a.uid);
                body.i32(a.uid).i32(a.id).i32(a.gid).utf8(s.state.group(a.gid).name).u8(a.status).i32(s.user.uid).i32(a.time)
                        .utf8(a.message).gbk(u.digitId).utf8(u.name).u8(0).u8(0).utf8(Account.state(s).heads.getOrDefault(u.uid, ""));
            }
        }
        s.reply(f, body);
        return true;
    }

    /**
     * GroupMemberProtocol 0x474 sub 3, i32 gid: the user leaves the group. A member other than the
     * owner leaves it (result 0); the owner and anyone not in it are refused (1). Reply: u8 3, u8
     * result, i32 gid, i32 uid.
     */
    private static boolean groupQuit(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int gid = in.i32();
        State.Group g = s.state.group(gid);
        int result = 1;
        synchronized (s.state) {
            if (g != null && g.owner != s.user.uid && g.members.remove(Integer.valueOf(s.user.uid))) {
                result = 0;
            }
        }
        s.reply(f, new Wire.Out().u8(3).u8(result).i32(gid).i32(s.user.uid));
        return true;
    }
}
