package imserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The server's answers for normal, discussion and department groups (issue 15). */
public final class Groups {
    private Groups() {
    }

    /** What this area keeps: each member's remark (name in the group), per group. */
    public static final class GroupsState {
        /** gid -> (uid -> the name uid goes by in that group). */
        public final Map<Integer, Map<Integer, String>> remarks = new HashMap<>();
    }

    public static GroupsState of(State state) {
        return state.area(GroupsState.class, GroupsState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x740:
                return groupQuery(s, f, f.in());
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
}
