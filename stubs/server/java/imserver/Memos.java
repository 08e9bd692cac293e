package imserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The memorandum answers of OfficeApps (protocol/memorandum, 0x633-0x644): memos with their index
 * fields and packed bodies, and the user's labels, all kept in OfficeApps's state.
 */
final class Memos {
    private Memos() {
    }

    static void answer(Session s, Wire.Frame f, Wire.In in) throws IOException {
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        int uid = s.user.uid;
        switch (f.cmd) {
            case 0x636: { // NsGetMemoIndexProtocol: i32 since -> i32 total, u16 n, index records
                int since = in.i32();
                List<OfficeApps.Memo> list = new ArrayList<>();
                synchronized (st) {
                    for (OfficeApps.Memo m : st.memos.values()) {
                        if (m.owner == uid) {
                            list.add(m);
                        }
                    }
                }
                Wire.Out body = new Wire.Out().i32(list.size()).u16(list.size());
                for (OfficeApps.Memo m : list) {
                    body.i32(m.id).utf8(m.snapshot).u8(m.prio).u8(m.remindMe ? 1 : 0).i32(m.remindTime)
                            .u8(m.push ? 1 : 0).i32(m.created).i32(m.updated).utf8(m.title).utf8(m.labels)
                            .i32(m.topping).i32(m.pictures).utf8("");
                }
                ImServer.log("0x636 since " + since + ": " + list.size() + " memos");
                s.reply(f, body);
                return;
            }
            case 0x637: { // NsGetMemoContentProtocol: i32 id, i32 -> u8 result, i32 id, body
                int id = in.i32();
                OfficeApps.Memo m = memo(st, id, uid);
                if (m == null) {
                    s.reply(f, new Wire.Out().u8(1).i32(id));
                } else {
                    s.reply(f, new Wire.Out().u8(0).i32(id).blob(m.data).utf8(m.urls).utf8("").i32(m.pictures));
                }
                return;
            }
            case 0x633:
                add(s, f, in, st);
                return;
            case 0x634: { // NsDelMemoProtocol: i32 id -> u8 result, i32 id
                int id = in.i32();
                boolean removed;
                synchronized (st) {
                    removed = memo(st, id, uid) != null && st.memos.remove(id) != null;
                }
                s.reply(f, new Wire.Out().u8(removed ? 0 : 1).i32(id));
                return;
            }
            case 0x635:
                modifyContent(s, f, in, st);
                return;
            case 0x639:
                modifyIndex(s, f, in, st);
                return;
            case 0x642: { // GetMemoLabelProtocol -> u16 n, (i32 id, utf8 name)
                List<OfficeApps.Label> list = labelsOf(st, uid);
                Wire.Out body = new Wire.Out().u16(list.size());
                for (OfficeApps.Label l : list) {
                    body.i32(l.id).utf8(l.name);
                }
                s.reply(f, body);
                return;
            }
            case 0x641: { // NsAddMemoLabelProtocol: u16 n, (i32 local id, utf8 name), i32 -> ids given
                int n = in.u16();
                Wire.Out body = new Wire.Out().u8(0).u16(n);
                synchronized (st) {
                    for (int i = 0; i < n; i++) {
                        int local = in.i32();
                        String name = in.utf8();
                        OfficeApps.Label l = null; // a name the user has already keeps its label
                        for (OfficeApps.Label had : labelsOf(st, uid)) {
                            l = had.name.equals(name) ? had : l;
                        }
                        if (l == null) {
                            l = new OfficeApps.Label(st.nextId++, uid, name);
                            st.labels.put(l.id, l);
                        }
                        body.i32(local).i32(l.id).utf8(name);
                    }
                }
                s.reply(f, body);
                return;
            }
            case 0x643: { // ModMemoLabelProtocol: i32 id, utf8 name -> u8 result, i32 id, utf8 name
                int id = in.i32();
                String name = in.utf8();
                synchronized (st) {
                    OfficeApps.Label l = st.labels.get(id);
                    if (l == null || l.owner != uid || name.isBlank()) {
                        s.reply(f, new Wire.Out().u8(1));
                        return;
                    }
                    l.name = name;
                }
                s.reply(f, new Wire.Out().u8(0).i32(id).utf8(name));
                return;
            }
            case 0x644: { // NsDelMemoLabelProtocol: i32 id -> u8 result, i32 id; memos lose the label
                int id = in.i32();
                boolean removed;
                synchronized (st) {
                    OfficeApps.Label l = st.labels.get(id);
                    removed = l != null && l.owner == uid && st.labels.remove(id) != null;
                    if (removed) {
                        for (OfficeApps.Memo m : st.memos.values()) {
                            Set<String> ids = labelSet(m.labels);
                            if (ids.remove(String.valueOf(id))) {
                                m.labels = String.join(",", ids);
                            }
                        }
                    }
                }
                s.reply(f, new Wire.Out().u8(removed ? 0 : 1).i32(id));
                return;
            }
            default:
        }
    }

    private static OfficeApps.Memo memo(OfficeApps.OfficeAppsState st, int id, int uid) {
        synchronized (st) {
            OfficeApps.Memo m = st.memos.get(id);
            return m != null && m.owner == uid ? m : null;
        }
    }

    private static List<OfficeApps.Label> labelsOf(OfficeApps.OfficeAppsState st, int uid) {
        List<OfficeApps.Label> list = new ArrayList<>();
        synchronized (st) {
            for (OfficeApps.Label l : st.labels.values()) {
                if (l.owner == uid) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    private static Set<String> labelSet(String labels) {
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(labels.split(",")));
        ids.remove("");
        return ids;
    }

    /** Keeps only the label ids of the user's own labels. */
    private static String ownLabels(OfficeApps.OfficeAppsState st, int uid, String labels) {
        List<String> kept = new ArrayList<>();
        synchronized (st) {
            for (String id : labelSet(labels)) {
                OfficeApps.Label l = id.matches("\\d+") ? st.labels.get(Integer.parseInt(id)) : null;
                if (l != null && l.owner == uid) {
                    kept.add(id);
                }
            }
        }
        return String.join(",", kept);
    }

    /**
     * 0x633 NsAddMemoProtocol: i32 temporary id, utf8 snapshot, u16+bytes body, utf8 image urls, u8
     * prio, u8 remind me, i32 remind time, u8 push, utf8 title, utf8 label ids, i32 topping, i32
     * pictures. Reply: u8 result, i32 temporary id, then i32 id, utf8 snapshot, u16+bytes, utf8
     * urls, u8 prio, u8 remind me, i32 remind time, u8 push, i32 created, u8 platform, utf8 title,
     * utf8 labels, i32 topping, i32 pictures.
     */
    private static void add(Session s, Wire.Frame f, Wire.In in, OfficeApps.OfficeAppsState st) throws IOException {
        int tmpId = in.i32();
        String snapshot = in.utf8();
        byte[] data = in.blob();
        String urls = in.utf8();
        int prio = in.u8();
        boolean remindMe = in.u8() == 1;
        int remindTime = in.i32();
        boolean push = in.u8() == 1;
        String title = in.utf8();
        String labels = in.utf8();
        int topping = in.i32();
        int pictures = in.i32();
        if (data.length == 0 && title.isBlank()) {
            s.reply(f, new Wire.Out().u8(1).i32(tmpId));
            return;
        }
        OfficeApps.Memo m;
        synchronized (st) {
            m = new OfficeApps.Memo(st.nextId++, s.user.uid, State.now());
            m.snapshot = snapshot;
            m.data = data;
            m.urls = urls;
            m.prio = prio;
            m.remindMe = remindMe;
            m.remindTime = remindTime;
            m.push = push;
            m.title = title;
            m.labels = ownLabels(st, s.user.uid, labels);
            m.topping = topping;
            m.pictures = pictures;
            st.memos.put(m.id, m);
        }
        s.reply(f, new Wire.Out().u8(0).i32(tmpId).i32(m.id).utf8(m.snapshot).blob(m.data).utf8(m.urls).u8(m.prio)
                .u8(m.remindMe ? 1 : 0).i32(m.remindTime).u8(m.push ? 1 : 0).i32(m.created).u8(0).utf8(m.title)
                .utf8(m.labels).i32(m.topping).i32(m.pictures));
    }

    /**
     * 0x635 ModMemoContentProtocol: i32 id, utf8 snapshot, u16+bytes, utf8 urls, u8 prio, u8 remind
     * me, i32 remind time, u8 push, i32 pictures. Reply: u8 result, i32 id, then utf8 snapshot,
     * u16+bytes, utf8 urls, u8 prio, u8 remind me, i32 remind time, u8 push, i32 created, i32
     * updated, i32 pictures, u8 platform.
     */
    private static void modifyContent(Session s, Wire.Frame f, Wire.In in, OfficeApps.OfficeAppsState st) throws IOException {
        int id = in.i32();
        OfficeApps.Memo m = memo(st, id, s.user.uid);
        if (m == null) {
            s.reply(f, new Wire.Out().u8(1).i32(id));
            return;
        }
        synchronized (st) {
            m.snapshot = in.utf8();
            m.data = in.blob();
            m.urls = in.utf8();
            m.prio = in.u8();
            m.remindMe = in.u8() == 1;
            m.remindTime = in.i32();
            m.push = in.u8() == 1;
            m.pictures = in.i32();
            m.updated = Math.max(State.now(), m.updated + 1);
        }
        s.reply(f, new Wire.Out().u8(0).i32(id).utf8(m.snapshot).blob(m.data).utf8(m.urls).u8(m.prio)
                .u8(m.remindMe ? 1 : 0).i32(m.remindTime).u8(m.push ? 1 : 0).i32(m.created).i32(m.updated)
                .i32(m.pictures).u8(0));
    }

    /**
     * 0x639 ModMemoProtocol (index): i32 id, u8 prio, u8 remind me, i32 remind time, u8 push, utf8
     * title, utf8 labels, i32 topping, u8. Reply: u8 result, then i32 id, u8 prio, u8 remind me, i32
     * remind time, u8 push, i32 created, i32 updated, utf8 title, utf8 labels, i32 topping.
     */
    private static void modifyIndex(Session s, Wire.Frame f, Wire.In in, OfficeApps.OfficeAppsState st) throws IOException {
        int id = in.i32();
        OfficeApps.Memo m = memo(st, id, s.user.uid);
        if (m == null) {
            s.reply(f, new Wire.Out().u8(1));
            return;
        }
        synchronized (st) {
            m.prio = in.u8();
            m.remindMe = in.u8() == 1;
            m.remindTime = in.i32();
            m.push = in.u8() == 1;
            m.title = in.utf8();
            m.labels = ownLabels(st, s.user.uid, in.utf8());
            m.topping = in.i32();
            m.updated = Math.max(State.now(), m.updated + 1);
        }
        s.reply(f, new Wire.Out().u8(0).i32(id).u8(m.prio).u8(m.remindMe ? 1 : 0).i32(m.remindTime)
                .u8(m.push ? 1 : 0).i32(m.created).i32(m.updated).utf8(m.title).utf8(m.labels).i32(m.topping));
    }
}
