package imserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The server's answers for chat files, offline files and the net disk.
 *
 * <p>Chat files: the sender uploads the bytes over HTTP ("function.aspx?o=ImUploadFile",
 * offlinefile/netdisk/ImUploadFileOpt) and gets the file's id, then sends the file message (0x420
 * subs 27/29, SendChatProtocol) whose body names that id; the message is stored and relayed like
 * text (Chat). The receiver asks the file's state (0x594 sub 3) and downloads it
 * ("o=ImDownLoadFile", task/DownloadWebFileTask), or saves it to the net disk
 * ("o=ImMoveFileToDisk"). 0x594 also lists a user's files (subs 16/17), recalls one (sub 2), sets
 * how long it is kept (sub 7), marks it saved (sub 8) and forwards it (sub 15); 0x873 removes files
 * from the user's list.
 *
 * <p>The web disk side logs in with the short code of 0x72f ("mailverication.aspx") and gets a
 * session key and the key of the argument transform (StreamCipher.webDisk, the netdiskjni
 * stand-in), which is undone on "encodeArgs".
 */
public final class Files {
    /** Seconds a chat file stays on the server unless its sender keeps it longer (0x594 sub 7). */
    static final int DEFAULT_KEEP = 7 * 24 * 3600;
    /** The user's net-disk folders the client knows by id (OfflineFileConfig). */
    public static final int OFFLINE_DIR = 9999, PC_DIR = 10001;
    /** The id the client gives a user's own computer (chat 0&amp;5). */
    public static final int COMPUTER = 5;

    private Files() {
    }

    /** A file sent in a chat. */
    public static final class ImFile {
        public final int id, from, createTime;
        public final String name;
        public final byte[] data;
        /** 0 a user, 1 a normal group (the chat message's kind); -1 until its message is sent. */
        public int toType = -1, to;
        /**
         * For a file between a user's phone and computer (chat 0&amp;5, "My computer"): that user;
         * from or to is then 5, the computer. 0 otherwise.
         */
        public int computerOf;
        /** The OfflineMsgData line of the sender's message, handed back in the file lists. */
        String content = "";
        int sendTime;
        /** Seconds kept after sending; 0 = forever. */
        public int keep = DEFAULT_KEEP;
        public boolean recalled;
        public final Set<Integer> removedBy = new HashSet<>();
        public final Set<Integer> savedBy = new HashSet<>();

        ImFile(int id, int from, String name, byte[] data, int createTime) {
            this.id = id;
            this.from = from;
            this.name = name;
            this.data = data;
            this.createTime = createTime;
        }

        String fileId() {
            return "im" + id;
        }

        /** Seconds left, -1 when kept forever, 0 when gone. */
        int secondsLeft() {
            if (recalled) {
                return 0;
            }
            if (keep == 0) {
                return -1;
            }
            return Math.max(0, sendTime + keep - State.now());
        }

        /** The state the client reads: 0 kept for a time, 1 kept for ever, 3 recalled, 6 out of time (as the client sets it on a push). */
        int state() {
            int left = secondsLeft();
            return left == 0 ? (recalled ? 3 : 6) : left < 0 ? 1 : 0;
        }
    }

    /** An upload whose chunks are still coming, by user, name, size and hashes. */
    static final class Upload {
        final ImFile file;
        final byte[] data;
        long received;

        Upload(ImFile file, int size) {
            this.file = file;
            this.data = new byte[size];
        }
    }

    /** The area's own state. */
    static final class FilesState {
        int nextFile = 1;
        final Map<Integer, ImFile> imFiles = new LinkedHashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        /** Web-disk session key -> uid. */
        final Map<String, Integer> sessions = new HashMap<>();
        /** uid -> key of the argument transform, one per user for all its sessions. */
        final Map<Integer, byte[]> argKeys = new HashMap<>();
        /** The net disk: every folder and file, by id. */
        final Map<Long, Disk.Entry> disk = new LinkedHashMap<>();
        /** Net-disk uploads whose chunks are still coming. */
        final Map<String, Disk.Part> diskParts = new HashMap<>();
        long nextEntry = 20000;
        /** While set, a chat file download sends its first megabyte, then 64 KB each 50 ms until the latch is down, and a request's body is read 64 KB each 50 ms: a slow link. */
        volatile CountDownLatch slowLink;
    }

    static FilesState of(State state) {
        return state.area(FilesState.class, FilesState::new);
    }

    /** The chat files the server holds, oldest first. */
    public static List<ImFile> imFiles(State state) {
        FilesState fs = of(state);
        synchronized (fs) {
            return new ArrayList<>(fs.imFiles.values());
        }
    }

    /** The files on the user's own net disk, by folder id and name. */
    public static Map<String, byte[]> diskFiles(State state, int uid) {
        FilesState fs = of(state);
        Map<String, byte[]> files = new LinkedHashMap<>();
        synchronized (fs) {
            for (Disk.Entry e : fs.disk.values()) {
                if (e.owner == uid && !e.dir) {
                    files.put(e.parent + "/" + e.name, e.data);
                }
            }
        }
        return files;
    }

    /** A file on the root of the user's own net disk, as an upload leaves it. */
    public static void putOnDisk(State state, int uid, String name, byte[] data) {
        putOnDisk(state, uid, 0, name, data);
    }

    /** A file in a folder (0: the root) of the user's own net disk, as an upload leaves it. */
    public static void putOnDisk(State state, int uid, long folder, String name, byte[] data) {
        FilesState fs = of(state);
        synchronized (fs) {
            Disk.addFile(fs, uid, 0, folder, name, data);
        }
    }

    /** A file on the root of the enterprise's company disk, as an upload leaves it. */
    public static void putOnCompanyDisk(State state, int enterprise, String name, byte[] data) {
        FilesState fs = of(state);
        synchronized (fs) {
            Disk.addFile(fs, 0, enterprise, Disk.pdlRoot(enterprise), name, data);
        }
    }

    /** A folder on the root of the user's own net disk, as CreateDir leaves it; returns its id. */
    public static long putFolderOnDisk(State state, int uid, String name) {
        FilesState fs = of(state);
        synchronized (fs) {
            Disk.Entry e = new Disk.Entry(fs.nextEntry++, uid, 0, 0, name, true, null);
            fs.disk.put(Disk.key(uid, e.id), e);
            return e.id;
        }
    }

    /** The user's own net disk as paths from its root, a folder's ending in "/". */
    public static List<String> diskPaths(State state, int uid) {
        FilesState fs = of(state);
        List<String> paths = new ArrayList<>();
        synchronized (fs) {
            for (Disk.Entry e : fs.disk.values()) {
                if (e.owner == uid) {
                    String path = e.name + (e.dir ? "/" : "");
                    for (Disk.Entry up = fs.disk.get(Disk.key(uid, e.parent)); e.parent != 0 && up != null;
                            up = up.parent == 0 ? null : fs.disk.get(Disk.key(uid, up.parent))) {
                        path = up.name + "/" + path;
                    }
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * A file sent in a chat of the kind toType (0 a user, 1 a normal group, 2 a discussion group, 3 a department group), as the sender's client
     * sends it: stored, and its file message (a web-file segment as chatMsg/pack/ImagePacker
     * writes it) stored and delivered like one that came over 0x420 sub 27/29. Returns the file.
     */
    /** Chat file downloads and uploads go as over a slow link until the returned latch is counted down. */
    public static CountDownLatch slowLink(ImServer server) {
        CountDownLatch link = new CountDownLatch(1);
        of(server.state()).slowLink = link;
        return link;
    }

    public static ImFile offer(ImServer server, int from, int toType, int to, String name, byte[] data) throws IOException {
        State state = server.state();
        FilesState fs = of(state);
        ImFile file;
        synchronized (fs) {
            file = new ImFile(fs.nextFile++, from, name, data, State.now());
            file.toType = toType;
            file.to = to;
            file.computerOf = from == COMPUTER ? to : to == COMPUTER ? from : 0;
            file.sendTime = State.now();
            fs.imFiles.put(file.id, file);
        }
        State.User sender = state.user(from == COMPUTER ? to : from);
        file.content = offlineLine(file, sender);
        State.Message m = state.addMessage(toType, from, to, file.sendTime, webFileSegment(file), 0);
        if (toType == 0) {
            Chat.deliver(server, to, m);
        } else {
            for (int member : membersOf(state, toType, to)) {
                if (member != from) {
                    Chat.deliver(server, member, m);
                }
            }
        }
        ImServer.log("file " + file.id + " (" + name + ") offered by " + from + " to " + to);
        return file;
    }

    /** The file's OfflineMsgData line (offlinefile/OfflineMsgData.parse) as the sender's client writes it. */
    private static String offlineLine(ImFile file, State.User sender) {
        return "," + file.fileId() + "," + file.data.length + "," + file.createTime + "," + sender.digitId + ",4,"
                + sender.name + "," + Base64.getEncoder().encodeToString(utf16Counted(file.name)) + ",0";
    }

    /** u16 LE character count, then the UTF-16LE text (OfflineMsgData.toBase64). */
    private static byte[] utf16Counted(String s) {
        byte[] text = s.getBytes(StandardCharsets.UTF_16LE);
        byte[] out = new byte[text.length + 2];
        out[0] = (byte) (s.length() & 0xff);
        out[1] = (byte) (s.length() >> 8);
        System.arraycopy(text, 0, out, 2, text.length);
        return out;
    }

    /**
     * The message body of a file: one segment 0x9f, 'A', u16 length, then little-endian fields as
     * chatMsg/parser/WebFileParser reads them (version 5).
     */
    private static byte[] webFileSegment(ImFile file) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        byte[] fileId = file.fileId().getBytes(StandardCharsets.UTF_8);
        byte[] size = (file.data.length + " B").getBytes(StandardCharsets.UTF_16LE);
        byte[] sender = String.valueOf(file.from).getBytes(StandardCharsets.UTF_8);
        byte[] name16 = file.name.getBytes(StandardCharsets.UTF_16LE);
        byte[] name8 = file.name.getBytes(StandardCharsets.UTF_8);
        byte[] tip = ("{\"dir_id\":0,\"file_name\":\"" + ImServer.jsonEscape(file.name) + "\"}").getBytes(StandardCharsets.UTF_8);
        le(p, 5, 4);
        le(p, 0, 2);
        le(p, fileId.length, 2);
        p.writeBytes(fileId);
        le(p, file.createTime, 4);
        le(p, file.data.length, 8);
        le(p, size.length / 2, 2);
        p.writeBytes(size);
        le(p, sender.length, 2);
        p.writeBytes(sender);
        le(p, name16.length / 2, 2);
        p.writeBytes(name16);
        le(p, 0, 2);
        le(p, file.id, 4);
        le(p, 0, 8);
        le(p, file.createTime, 4);
        le(p, file.from, 4);
        p.write(0);
        p.write(1);
        le(p, name8.length, 2);
        p.writeBytes(name8);
        le(p, tip.length, 2);
        p.writeBytes(tip);
        byte[] payload = p.toByteArray();
        ByteArrayOutputStream seg = new ByteArrayOutputStream();
        seg.write(0x9f);
        seg.write('A');
        seg.write(payload.length >> 8);
        seg.write(payload.length);
        seg.writeBytes(payload);
        return seg.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((int) (v >> (8 * i)));
        }
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x594:
                webFile(s, f);
                return true;
            case 0x873:
                delete(s, f);
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // 0x420 subs 27-30: file messages

    /**
     * 0x420 subs 27 (to a user) and 29 (to a normal group): i32 to, i32 client time, bytes (the
     * message with its web-file segment), i32 client time, i32 file id, utf8 OfflineMsgData, u8 1.
     * The file takes its receiver from here; the message is stored and relayed as Chat does text.
     */
    static void sendFileMessage(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        int to = in.i32();
        int clientTime = in.i32();
        byte[] raw = in.blob();
        in.i32();
        int fileId = in.i32();
        String content = in.utf8();
        FilesState fs = of(s.state);
        int remoteType = sub == 27 ? 1 : sub == 29 ? 4 : sub == 30 ? 3 : 2;
        ImFile file;
        synchronized (fs) {
            file = fs.imFiles.get(fileId);
        }
        if (file == null || file.from != s.user.uid || (sub != 27 && sub != 29)) {
            Chat.refuse(s, f, remoteType, to, clientTime, "No such file");
            return;
        }
        State.User u = s.user;
        boolean toComputer = sub == 27 && to == COMPUTER;
        if (sub == 27 && !toComputer && s.state.user(to) == null) {
            Chat.refuse(s, f, 1, to, clientTime, "No such user");
            return;
        }
        State.Group g = sub == 29 ? s.state.group(to) : null;
        if (sub == 29 && (g == null || !g.members.contains(u.uid))) {
            Chat.refuse(s, f, 4, to, clientTime, "Not a member of this group");
            return;
        }
        synchronized (fs) {
            file.toType = sub == 27 ? 0 : 1;
            file.to = to;
            file.computerOf = toComputer ? u.uid : 0;
            file.content = content;
            file.sendTime = State.now();
        }
        ImServer.log("file " + file.id + " (" + file.name + ") from " + u.uid + " to " + (sub == 27 ? "user " : "group ") + to);
        State.Message m = s.state.addMessage(sub == 27 ? 0 : 1, u.uid, to, clientTime, raw, 0);
        Chat.confirm(s, f, remoteType, m);
        if (toComputer) {
            return;
        }
        if (sub == 27) {
            Chat.deliver(s.server, to, m);
        } else {
            for (int member : g.members) {
                if (member != u.uid) {
                    Chat.deliver(s.server, member, m);
                }
            }
        }
    }

    /** Whether uid may see the file: its sender, its receiver or a member of its group. */
    static boolean mayRead(State state, ImFile file, int uid) {
        if (file.from == uid || file.computerOf == uid) {
            return true;
        }
        if (file.toType == 0) {
            return file.to == uid;
        }
        return file.toType > 0 && membersOf(state, file.toType, file.to).contains(uid);
    }

    /** The members of a normal (1), discussion (2) or department (3) group; none when it is gone. */
    static List<Integer> membersOf(State state, int toType, int to) {
        if (toType == 3) {
            return state.deptMembers(to).stream().map(u -> u.uid).toList();
        }
        Groups.DisGroup d = toType == 2 ? Groups.of(state).disGroups.get(to) : null;
        State.Group g = toType == 1 ? state.group(to) : null;
        return d != null ? d.members : g != null ? g.members : List.of();
    }

    /** WebFileProtocol's chat types on the wire (WebFileProtocol.toNetType): 0 user, 3 normal group, 2 discussion group, 1 department group. */
    static int netType(ImFile file) {
        return file.toType == 1 ? 3 : file.toType == 2 ? 2 : file.toType == 3 ? 1 : 0;
    }

    // ------------------------------------------------------------------------------------------
    // 0x594 WebFileProtocol

    private static void webFile(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        FilesState fs = of(s.state);
        int uid = s.user.uid;
        switch (sub) {
            case 2:
            case 3:
            case 7:
            case 8: {
                int type = in.i32();
                int sendId = in.i32();
                int recId = in.i32();
                int nsId = in.i32();
                ImFile file;
                synchronized (fs) {
                    file = fs.imFiles.get(nsId);
                }
                boolean known = file != null && mayRead(s.state, file, uid) && !file.removedBy.contains(uid);
                if (sub == 3) {
                    // i32 type, sender, receiver, id, u8 state (ImFile.state; 6 for a file not known), i32 seconds left
                    int left = known ? file.secondsLeft() : 0;
                    boolean exists = known && left != 0;
                    s.reply(f, new Wire.Out().u8(3).u8(exists ? 1 : 0).i32(type).i32(sendId).i32(recId).i32(nsId)
                            .u8(known ? file.state() : 6).i32(left));
                } else if (sub == 2) {
                    // recall: only the sender, while the file is still there
                    if (!known || file.from != uid || file.recalled) {
                        s.reply(f, new Wire.Out().u8(2).u8(1));
                        return;
                    }
                    synchronized (fs) {
                        file.recalled = true;
                    }
                    ImServer.log("file " + nsId + " recalled by " + uid);
                    s.reply(f, new Wire.Out().u8(2).u8(0).i32(type).i32(sendId).i32(recId).i32(nsId).gbk(""));
                    notifyRecalled(s, file);
                } else if (sub == 7) {
                    // u8 keep (1 for ever, 10 for days), u8 days
                    int keepState = in.u8();
                    int days = in.u8();
                    if (!known || file.from != uid || file.recalled) {
                        s.reply(f, new Wire.Out().u8(7).u8(1).i32(type).i32(sendId).i32(recId).i32(nsId).u8(0).u8(0));
                        return;
                    }
                    synchronized (fs) {
                        file.keep = keepState == 1 ? 0 : days * 24 * 3600;
                    }
                    ImServer.log("file " + nsId + " kept " + (file.keep == 0 ? "for ever" : days + " days"));
                    s.reply(f, new Wire.Out().u8(7).u8(0).i32(type).i32(sendId).i32(recId).i32(nsId)
                            .u8(keepState == 1 ? 1 : 0).u8(keepState == 1 ? 0 : days));
                } else if (known) {
                    // sub 8: the receiver saved it to the net disk; no reply
                    synchronized (fs) {
                        file.savedBy.add(uid);
                    }
                }
                return;
            }
            case 15:
                forward(s, f, in);
                return;
            case 16:
            case 17:
                list(s, f, in, sub);
                return;
            default:
                ImServer.log("0x594 sub " + sub + " not answered");
        }
    }

    /** 0x594 sub 20 to the others who see the file: i32 id, u8 type, i32 sender, i32 receiver, u8 1 (recalled). */
    private static void notifyRecalled(Session s, ImFile file) throws IOException {
        List<Integer> others = new ArrayList<>();
        if (file.toType == 0) {
            others.add(file.to);
        } else {
            others.addAll(membersOf(s.state, file.toType, file.to));
        }
        for (int other : others) {
            Session o = other == file.from ? null : s.server.sessionOf(other);
            if (o != null) {
                o.push(0x594, new Wire.Out().u8(20).i32(file.id).u8(netType(file)).i32(file.from).i32(file.to).u8(1));
            }
        }
    }

    /**
     * Sub 16 (all of the user's files): u8 paging flag, i32 time, i32 file id, i32 list, i32 uid,
     * u8 type, u8 page size, u8 class. Sub 17 (one chat's): u8 flag, i32 time, i32 file id, i32
     * uid, u8 type, u8 page size, u8 class. The page holds the files after the one named (from the
     * newest, when none is), newest first, of the class asked (101 = all; else the class the client's
     * WebFileParser.getFileCategory gives the name). The reply ends with the class again, which
     * the client files the page under.
     */
    private static void list(Session s, Wire.Frame f, Wire.In in, int sub) throws IOException {
        in.u8();
        in.i32();
        int afterId = in.i32();
        int chatUid;
        int chatType;
        if (sub == 16) {
            in.i32();
            in.i32();
            in.u8();
            chatUid = -1;
            chatType = -1;
        } else {
            chatUid = in.i32();
            chatType = in.u8();
        }
        int pageSize = in.u8();
        int fileClass = (byte) in.u8();
        int uid = s.user.uid;
        FilesState fs = of(s.state);
        List<ImFile> page = new ArrayList<>();
        synchronized (fs) {
            List<ImFile> all = new ArrayList<>(fs.imFiles.values());
            all.sort((a, b) -> a.sendTime != b.sendTime ? Integer.compare(b.sendTime, a.sendTime) : Integer.compare(b.id, a.id));
            // a page goes on after the file it names; without one it starts at the newest
            int start = 0;
            for (int i = 0; i < all.size(); i++) {
                if (afterId != 0 && all.get(i).id == afterId) {
                    start = i + 1;
                }
            }
            for (ImFile file : all.subList(start, all.size())) {
                if (file.toType < 0 || file.removedBy.contains(uid) || !mayRead(s.state, file, uid)) {
                    continue;
                }
                if (fileClass != 101 && category(file.name) != fileClass) {
                    continue;
                }
                if (sub == 17) {
                    int other = file.toType > 0 ? file.to : file.computerOf != 0 ? COMPUTER : file.from == uid ? file.to : file.from;
                    if (netType(file) != chatType || other != chatUid) {
                        continue;
                    }
                }
                if (page.size() < pageSize) {
                    page.add(file);
                }
            }
        }
        Wire.Out out = new Wire.Out().u8(sub);
        if (sub == 17) {
            out.i32(chatUid).u8(chatType);
        }
        out.u8(fileClass).u8(page.size());
        for (ImFile file : page) {
            out.i32(file.sendTime).utf8(file.content).i32(file.id).i32(file.from);
            if (sub == 16) {
                out.i32(file.to).u8(netType(file));
            }
            out.u8(file.state()).i32(file.secondsLeft()).u8(category(file.name)).u8(file.from == uid ? 1 : 0).u8(0).i32(0);
        }
        out.u8(fileClass);
        s.reply(f, out);
    }

    /**
     * Sub 15: u8 act, i32 type, i32 sender, i32 receiver, i32 file id, u8 1, gbk, gbk, u16 n x (i32
     * uid, u8 type), i32 time. Each target gets a copy sent by the forwarder: [15] i32 id, u16 n x
     * (u8 result, i32 uid, u8 type, i32 new id, gbk copy's OfflineMsgData line; the name when refused). The copies' messages follow from the
     * client as usual.
     */
    private static void forward(Session s, Wire.Frame f, Wire.In in) throws IOException {
        in.u8();
        in.i32();
        in.i32();
        in.i32();
        int nsId = in.i32();
        in.u8();
        in.gbk();
        in.gbk();
        int n = in.u16();
        FilesState fs = of(s.state);
        int uid = s.user.uid;
        ImFile src;
        synchronized (fs) {
            src = fs.imFiles.get(nsId);
        }
        boolean readable = src != null && mayRead(s.state, src, uid) && src.secondsLeft() != 0;
        Wire.Out out = new Wire.Out().u8(15).i32(nsId).u16(n);
        for (int i = 0; i < n; i++) {
            int toUid = in.i32();
            int toType = in.u8();
            boolean target = toType == 0 ? s.state.user(toUid) != null || toUid == COMPUTER
                    : toType == 3 && s.state.group(toUid) != null && s.state.group(toUid).members.contains(uid);
            if (!readable || !target) {
                out.u8(1).i32(toUid).u8(toType).i32(0).gbk(src == null ? "" : src.name);
                continue;
            }
            ImFile copy;
            synchronized (fs) {
                copy = new ImFile(fs.nextFile++, uid, src.name, src.data, src.createTime);
                fs.imFiles.put(copy.id, copy);
            }
            copy.content = offlineLine(copy, s.user);
            ImServer.log("file " + nsId + " forwarded by " + uid + " as " + copy.id);
            out.u8(0).i32(toUid).u8(toType).i32(copy.id).gbk(copy.content);
        }
        s.reply(f, out);
    }

    /** 0x873 sub 0: u16 n x (i32 sender, i32 chat, u8 type, i32 file id, i32, i32) -> [0]: the files leave the user's lists. */
    private static void delete(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        if (sub != 0) {
            return;
        }
        int n = in.u16();
        FilesState fs = of(s.state);
        synchronized (fs) {
            for (int i = 0; i < n; i++) {
                in.i32();
                in.i32();
                in.u8();
                int id = in.i32();
                ImFile file = fs.imFiles.get(id);
                in.i32();
                in.i32();
                ImServer.log("file " + id + " off the list of " + s.user.uid + (file == null ? ": no such file" : ""));
                if (file != null) {
                    file.removedBy.add(s.user.uid);
                }
            }
        }
        s.reply(f, new Wire.Out().u8(0));
    }

    /** The class the client's WebFileParser.getFileCategory gives a name: 0 folder, 1 document, 2 image, 3 video, 4 music, 100 other. */
    static int category(String name) {
        if (name.endsWith("/") || name.endsWith("\\")) {
            return 0;
        }
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "doc": case "docx": case "ppt": case "pptx": case "xls": case "xlsx": case "et":
            case "pdf": case "vsd": case "txt": case "vcf":
                return 1;
            case "jpg": case "png": case "jpeg": case "bmp": case "gif":
                return 2;
            case "mp4": case "mkv": case "avi": case "wmv":
                return 3;
            case "mp3": case "amr":
                return 4;
            default:
                return 100;
        }
    }

    // ------------------------------------------------------------------------------------------
    // HTTP: the web disk

    /**
     * The folder the web disk lies under on this server, as a web disk's address names one (0x573
     * sub 12): the client's preview pages sit beside function.aspx under that folder.
     */
    static final String ROOT = "/wp";

    /** Whether the path is one of the web disk's. */
    static boolean serves(String path) {
        String p = path.startsWith(ROOT + "/") ? path.substring(ROOT.length()) : "";
        return p.equals("/mailverication.aspx") || p.equals("/function.aspx") || p.startsWith("/preview/");
    }

    static void http(ImServer server, HttpExchange ex, String path, Map<String, String> q) throws IOException {
        path = path.substring(ROOT.length());
        State state = server.state();
        FilesState fs = of(state);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = readSlowly(in, fs.slowLink);
        }
        if (path.equals("/mailverication.aspx")) {
            send(ex, 200, login(state, fs, q));
            return;
        }
        Integer uid;
        synchronized (fs) {
            uid = fs.sessions.get(q.getOrDefault("key", ""));
        }
        // a preview page (preview/readview.aspx, preview/imgpcview.aspx) is asked by its name
        String op = path.startsWith("/preview/") ? path.substring(9).replace(".aspx", "") : q.getOrDefault("o", "");
        if (uid == null) {
            ImServer.log("web disk " + op + " without a session");
            send(ex, 200, fail(66006, "not logged in"));
            return;
        }
        ImServer.log("web disk " + op + " from " + uid);
        switch (op) {
            case "ImUploadFile":
                send(ex, 200, imUpload(state, fs, uid, q, body));
                return;
            case "ImDownLoadFile":
                imDownload(ex, state, fs, uid, q);
                return;
            case "ImMoveFileToDisk":
                send(ex, 200, saveToDisk(state, fs, uid, q));
                return;
            case "ImUploadFileToUser":
                send(ex, 200, diskToChat(fs, uid, q));
                return;
            default:
                if (!Disk.answer(server, ex, fs, uid, op, q, body)) {
                    send(ex, 200, fail(1, "unknown operation " + op));
                }
        }
    }

    /**
     * mailverication.aspx?type=login&acct=uid&pass=short code: the short code 0x72f gave the user.
     * The reply carries the session key (userV), the argument key (encryptKey, 16 hex digits), the
     * company disk's root and the configuration (a JSON string) with the system folders.
     */
    private static byte[] login(State state, FilesState fs, Map<String, String> q) {
        State.User u = null;
        try {
            u = state.user(Integer.parseInt(q.getOrDefault("acct", "")));
        } catch (NumberFormatException ignored) {
        }
        if (u == null || !u.digitId.equals(q.get("pass"))) {
            ImServer.log("web disk login refused for " + q.get("acct"));
            return fail(66021, "wrong account or code");
        }
        String session = HexFormat.of().formatHex(random(16));
        byte[] argKey;
        synchronized (fs) {
            fs.sessions.put(session, u.uid);
            argKey = fs.argKeys.computeIfAbsent(u.uid, k -> random(8));
            Disk.ensureRoots(fs, u);
        }
        ImServer.log("web disk login " + u.account);
        String config = "{\"capacitylimit\":" + (1L << 30) + ",\"offlinedirname\":\"Offline files\",\"pcdirname\":\"My computer\","
                + "\"shareurl\":\"http://127.0.0.1/share/\",\"singlenumber\":30,\"suffix\":\"txt,doc,docx,pdf,jpg,png\","
                + "\"totalnumber\":30,\"videosize\":\"0\",\"filesizelimit\":" + (64L << 20) + ",\"singlefilesizelimit\":" + (64L << 20) + ","
                + "\"SysDirs\":[{\"SysDirName\":\"Offline files\",\"SysDirId\":" + OFFLINE_DIR + "},{\"SysDirName\":\"My computer\",\"SysDirId\":" + PC_DIR + "}]}";
        return ("{\"code\":0,\"success\":true,\"userV\":\"" + session + "\",\"key\":\"" + session + "\",\"encryptKey\":\""
                + HexFormat.of().formatHex(argKey) + "\",\"PDLRootDirId\":" + Disk.pdlRoot(u.enterprise)
                + ",\"configuration\":\"" + ImServer.jsonEscape(config) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * One chunk of a chat file: bufLen bytes at llStartPos of fileSize, keyed by user, name, size
     * and hashes. Every reply has the file's id (imFileId) and "message":"0,next offset,create
     * time"; the last one also the file (RowItemMobileData).
     */
    private static byte[] imUpload(State state, FilesState fs, int uid, Map<String, String> q, byte[] body) {
        String name = q.getOrDefault("fileName", "");
        long size;
        long start;
        int len;
        try {
            size = Long.parseLong(q.getOrDefault("fileSize", ""));
            start = Long.parseLong(q.getOrDefault("llStartPos", ""));
            len = Integer.parseInt(q.getOrDefault("bufLen", ""));
        } catch (NumberFormatException e) {
            return fail(1, "bad chunk");
        }
        if (name.isEmpty() || size < 0 || start < 0 || len != body.length || start + len > size) {
            return fail(1, "bad chunk");
        }
        String key = uid + "/" + name + "/" + size + "/" + q.get("md5") + "/" + q.get("sha1");
        Upload up;
        boolean done;
        synchronized (fs) {
            up = fs.uploads.get(key);
            if (up == null || "1".equals(q.get("setOffFileState")) && start == 0) {
                ImFile file = new ImFile(fs.nextFile++, uid, name, null, State.now());
                up = new Upload(file, (int) size);
                fs.uploads.put(key, up);
            }
            System.arraycopy(body, 0, up.data, (int) start, len);
            up.received = Math.max(up.received, start + len);
            done = up.received >= size;
            if (done) {
                fs.uploads.remove(key);
                ImFile file = new ImFile(up.file.id, uid, name, up.data, up.file.createTime);
                if (!q.get("sha1").equalsIgnoreCase(hash("SHA-1", up.data))) {
                    return fail(1, "file damaged");
                }
                fs.imFiles.put(file.id, file);
                up = new Upload(file, 0);
            }
        }
        ImServer.log("chat file chunk " + name + " " + start + "+" + len + "/" + size + (done ? ", stored as " + up.file.id : ""));
        String json = "{\"code\":0,\"success\":true,\"imFileId\":" + up.file.id + ",\"message\":\"0," + (start + len) + ","
                + up.file.createTime + "\"";
        if (done) {
            json += ",\"RowItemMobileData\":[" + row(0, 0, 0, name, up.file.fileId(), up.file.id, size, up.file.createTime, 0, uid) + "]";
        }
        return (json + "}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * ImDownLoadFile?sendId&nsFileId&encodeArgs&fileId&createTime..: the file's bytes from the
     * Range asked. encodeArgs must undo to "0|sendId|createTime|nsFileId"; a refusal carries the
     * header code (net/CcHttp.resumableDownload).
     */
    private static void imDownload(HttpExchange ex, State state, FilesState fs, int uid, Map<String, String> q) throws IOException {
        ImFile file;
        byte[] argKey;
        synchronized (fs) {
            file = fs.imFiles.get(parseInt(q.get("nsFileId")));
            argKey = fs.argKeys.get(uid);
        }
        String args = undoArgs(argKey, q.get("encodeArgs"));
        String expected = "0|" + q.get("sendId") + "|" + q.get("createTime") + "|" + q.get("nsFileId");
        if (file == null || !expected.equals(args) || !file.fileId().equals(q.get("fileId"))
                || !mayRead(state, file, uid) || file.secondsLeft() == 0) {
            ImServer.log("chat file download refused: " + q.get("nsFileId") + " for " + uid + (expected.equals(args) ? "" : " (arguments " + args + ")"));
            ex.getResponseHeaders().set("code", "1");
            send(ex, 404, new byte[0]);
            return;
        }
        CountDownLatch link = fs.slowLink;
        if (link != null) {
            sendSlowly(ex, file.data, link);
        } else {
            sendRange(ex, file.data);
        }
        ImServer.log("chat file " + file.id + " downloaded by " + uid);
    }

    /**
     * ImMoveFileToDisk?destUid&destDirID=10001&srcUid&nsFileId&encodeArgs&fileId..: the chat file
     * is copied into the user's "My computer" folder of the net disk.
     */
    private static byte[] saveToDisk(State state, FilesState fs, int uid, Map<String, String> q) {
        ImFile file;
        byte[] argKey;
        synchronized (fs) {
            file = fs.imFiles.get(parseInt(q.get("nsFileId")));
            argKey = fs.argKeys.get(uid);
        }
        String expected = "0|" + q.get("srcUid") + "|" + q.get("createTime") + "|" + q.get("nsFileId");
        if (file == null || !expected.equals(undoArgs(argKey, q.get("encodeArgs"))) || !mayRead(state, file, uid) || file.secondsLeft() == 0) {
            return fail(1, "no such file");
        }
        int dir = parseInt(q.getOrDefault("destDirID", "" + PC_DIR));
        Disk.Entry e;
        synchronized (fs) {
            e = Disk.addFile(fs, uid, 0, dir, file.name, file.data);
            file.savedBy.add(uid);
        }
        ImServer.log("chat file " + file.id + " saved to the net disk of " + uid + " as " + e.id);
        return ("{\"code\":0,\"success\":true,\"RowItemMobileData\":[" + Disk.row(e) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * ImUploadFileToUser?ids=entry ids&recvInfo=id%kind: each of the user's net-disk files becomes
     * a chat file of the user (its message follows from the client, 0x420 sub 27/29). The reply
     * has the files (RowItemMobileData) and "message" with their chat-file ids joined by '|'.
     */
    private static byte[] diskToChat(FilesState fs, int uid, Map<String, String> q) {
        StringBuilder rows = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        synchronized (fs) {
            for (String id : q.getOrDefault("ids", "").split(",")) {
                Disk.Entry e = fs.disk.get(Disk.key(uid, parseInt(id)));
                if (e == null || e.dir) {
                    return fail(1, "no such file " + id);
                }
                ImFile file = new ImFile(fs.nextFile++, uid, e.name, e.data, State.now());
                fs.imFiles.put(file.id, file);
                rows.append(rows.length() == 0 ? "" : ",").append(row(0, 0, 0, e.name, file.fileId(), file.id, e.data.length, file.createTime, 0, uid));
                ids.append(ids.length() == 0 ? "" : "|").append(file.id);
                ImServer.log("net disk " + e.name + " of " + uid + " made chat file " + file.id + " for " + q.get("recvInfo"));
            }
        }
        return ("{\"code\":0,\"success\":true,\"message\":\"" + ids + "\",\"RowItemMobileData\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    /** One RowItemMobileData entry (offlinefile/parser/FileItemParser). */
    static String row(int pDirId, int dirId, int type, String name, String fileId, long id, long size, int createTime, int favorite, int uid) {
        return "{\"pDirId\":" + pDirId + ",\"dirId\":" + dirId + ",\"type\":" + type + ",\"fileName\":\"" + ImServer.jsonEscape(name)
                + "\",\"fileId\":\"" + fileId + "\",\"id\":" + id + ",\"fileSize\":\"" + size + "\",\"upFinished\":1,\"shareFile\":"
                + favorite + ",\"sharePwd\":\"\",\"createTime\":" + createTime + ",\"ver\":0,\"oldVer\":0,\"compress\":0,\"pDirName\":\"\","
                + "\"bTrashFlag\":0,\"trashTime\":0,\"downUrl\":\"\",\"uid\":" + uid + "}";
    }

    /** The text behind encodeArgs: base64, then the netdiskjni transform undone with the user's key. */
    static String undoArgs(byte[] key, String encoded) {
        if (key == null || encoded == null) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(encoded);
            return new String(StreamCipher.webDisk(key, data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] fail(int code, String message) {
        return ("{\"code\":" + code + ",\"success\":false,\"message\":\"" + ImServer.jsonEscape(message) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    static String hash(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes from the "Range: bytes=n-" asked, answered 200 as net/HttpDownloader expects. */
    static void sendRange(HttpExchange ex, byte[] data) throws IOException {
        int from = rangeStart(ex, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, from, data.length - from);
        ex.getResponseHeaders().set("code", "0");
        send(ex, 200, out.toByteArray());
    }

    /** Where the Range asked ("bytes=N-") starts, within the data; 0 when none is asked. */
    private static int rangeStart(HttpExchange ex, int length) {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        return Math.max(0, Math.min(length, parseInt(range.substring(6).split("-")[0])));
    }

    /** The Range asked, as over a slow link: the first megabyte, then 64 KB each 50 ms until the link is let go, then the rest. */
    private static void sendSlowly(HttpExchange ex, byte[] data, CountDownLatch link) throws IOException {
        int at = rangeStart(ex, data.length);
        ex.getResponseHeaders().set("code", "0");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length - at == 0 ? -1 : data.length - at);
        try (OutputStream out = ex.getResponseBody()) {
            int first = Math.min(data.length, at + (1 << 20));
            out.write(data, at, first - at);
            at = first;
            try {
                while (at < data.length && !link.await(50, TimeUnit.MILLISECONDS)) {
                    out.flush();
                    int n = Math.min(64 << 10, data.length - at);
                    out.write(data, at, n);
                    at += n;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(data, at, data.length - at);
        }
    }

    /** The request's body, read 64 KB each 50 ms while the link is slow. */
    private static byte[] readSlowly(InputStream in, CountDownLatch link) throws IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] part;
        try {
            while (link != null && !link.await(50, TimeUnit.MILLISECONDS) && (part = in.readNBytes(64 << 10)).length > 0) {
                body.write(part);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        body.write(in.readAllBytes());
        return body.toByteArray();
    }

    /** JSON replies go out as text/html, which NetDiskCmd reads as its JSON stream. */
    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "text/html; charset=utf-8" : "application/octet-stream");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
