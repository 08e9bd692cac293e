package imserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * What the server knows: enterprises, departments, users with their friends and settings, normal
 * groups, messages (with the queue of those not yet delivered) and uploaded files. Loaded from the
 * seed file (stubs/server/seed.txt); every reply is computed from it. All access is synchronized
 * on the instance.
 */
public final class State {
    public static final class Enterprise {
        public final int id;
        public final String code, name, address, site, phone;
        public final int admin;

        Enterprise(String[] f) {
            id = Integer.parseInt(f[1]);
            code = f[2];
            name = f[3];
            address = f[4];
            site = f[5];
            phone = f[6];
            admin = Integer.parseInt(f[7]);
        }
    }

    public static final class Dept {
        public final int id, enterprise;
        public int parent;
        public String name;
        /** The department material its admin wrote (0x722). */
        public String note = "";

        public Dept(String[] f) {
            id = Integer.parseInt(f[1]);
            enterprise = Integer.parseInt(f[2]);
            parent = Integer.parseInt(f[3]);
            name = f[4];
        }
    }

    public static final class User {
        public final int uid;
        public final String account, password, digitId;
        public int enterprise, dept, sex;
        public String name, mobile, signature;
        public final Set<Integer> friends = new LinkedHashSet<>();
        public final Set<Integer> blacklist = new LinkedHashSet<>();
        /** Client settings kept by the server (0x47e sub 10, 0x73c, 0x891). */
        public boolean msgVoice = true, msgVibrate = true, imageBackup = false, earphoneMode = false;
        public boolean safeCodeOn = false;
        public String safeCode = "";
        /** Time of the last profile change; 0x742 sends profiles changed after the client's time. */
        public int updated;

        public User(String[] f, int now) {
            uid = Integer.parseInt(f[1]);
            account = f[2];
            password = f[3];
            digitId = f[4];
            name = f[5];
            enterprise = Integer.parseInt(f[6]);
            dept = Integer.parseInt(f[7]);
            mobile = f[8];
            signature = f[9];
            sex = Integer.parseInt(f[10]);
            updated = now;
        }

        /** The password as the client sends it: lowercase hex MD5 of its UTF-8 bytes. */
        public String passwordDigest() {
            return md5Hex(password);
        }
    }

    public static final class Group {
        public final int id, enterprise;
        /** Changes when the owner hands the group over (0x472 sub 2). */
        public int owner;
        public String name;
        public final List<Integer> members = new ArrayList<>();

        Group(String[] f) {
            id = Integer.parseInt(f[1]);
            name = f[2];
            enterprise = Integer.parseInt(f[3]);
            owner = Integer.parseInt(f[4]);
            for (String m : f[5].split(",")) {
                members.add(Integer.parseInt(m.trim()));
            }
        }
    }

    /** A chat message: chatType 0 = one to one (to = receiver uid), 1 = normal group (to = gid). */
    public static final class Message {
        public final int id, chatType, from, to, seq, clientTime, serverTime, encFlag;
        public final byte[] raw;

        Message(int id, int chatType, int from, int to, int seq, int clientTime, int serverTime, byte[] raw, int encFlag) {
            this.id = id;
            this.chatType = chatType;
            this.from = from;
            this.to = to;
            this.seq = seq;
            this.clientTime = clientTime;
            this.serverTime = serverTime;
            this.raw = raw;
            this.encFlag = encFlag;
        }
    }

    public static final class StoredFile {
        public final int id, uid;
        public final String kind, name;
        public final byte[] data;

        StoredFile(int id, int uid, String kind, String name, byte[] data) {
            this.id = id;
            this.uid = uid;
            this.kind = kind;
            this.name = name;
            this.data = data;
        }
    }

    private final Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();
    private final Map<Integer, Dept> depts = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, String> friendGroups = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, List<Message>> undelivered = new HashMap<>();
    private final Map<String, Integer> conversationSeq = new HashMap<>();
    private final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    /** Each area's own state (see Areas), made on first use. */
    private final Map<Class<?>, Object> areaStates = new HashMap<>();

    /** Reads a seed file: one record a line, fields split by '|', '#' starts a comment. */
    public static State load(Path seed) throws IOException {
        State s = new State();
        int now = now();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "enterprise":
                    s.enterprises.put(Integer.parseInt(f[1]), new Enterprise(f));
                    break;
                case "dept":
                    s.depts.put(Integer.parseInt(f[1]), new Dept(f));
                    break;
                case "user":
                    s.users.put(Integer.parseInt(f[1]), new User(f, now));
                    break;
                case "fgroup":
                    s.friendGroups.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "friend": {
                    User a = s.users.get(Integer.parseInt(f[1]));
                    User b = s.users.get(Integer.parseInt(f[2]));
                    a.friends.add(b.uid);
                    b.friends.add(a.uid);
                    break;
                }
                case "group":
                    s.groups.put(Integer.parseInt(f[1]), new Group(f));
                    break;
                default:
                    throw new IOException("unknown seed record: " + line);
            }
        }
        return s;
    }

    /** The state an area keeps for itself, made by {@code make} on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type, java.util.function.Supplier<T> make) {
        return (T) areaStates.computeIfAbsent(type, k -> make.get());
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    /** The user a login name stands for: account, digit id or mobile number. */
    public synchronized User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.account.equals(login) || u.digitId.equals(login) || u.mobile.equals(login)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Everyone u sees as a contact: colleagues of u's enterprise and u's friends, without u. */
    public synchronized List<User> contactsOf(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) {
            boolean colleague = u.enterprise != 0 && other.enterprise == u.enterprise;
            if (other.uid != u.uid && (colleague || u.friends.contains(other.uid))) {
                list.add(other);
            }
        }
        return list;
    }

    public synchronized Enterprise enterprise(int id) {
        return enterprises.get(id);
    }

    public synchronized List<Dept> deptsOf(int enterprise) {
        List<Dept> list = new ArrayList<>();
        for (Dept d : depts.values()) {
            if (d.enterprise == enterprise) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized Dept dept(int id) {
        return depts.get(id);
    }

    public synchronized List<Enterprise> enterprises() {
        return new ArrayList<>(enterprises.values());
    }

    /** Adds or removes an enterprise, department or user (enterprise and staff management). */
    public synchronized void addEnterprise(Enterprise e) {
        enterprises.put(e.id, e);
    }

    public synchronized void removeEnterprise(int id) {
        enterprises.remove(id);
    }

    public synchronized void addDept(Dept d) {
        depts.put(d.id, d);
    }

    public synchronized void removeDept(int id) {
        depts.remove(id);
    }

    public synchronized void addUser(User u) {
        users.put(u.uid, u);
    }

    public synchronized List<User> deptMembers(int dept) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.dept == dept) {
                list.add(u);
            }
        }
        return list;
    }

    public synchronized Map<Integer, String> friendGroups() {
        return new LinkedHashMap<>(friendGroups);
    }

    public synchronized Group group(int gid) {
        return groups.get(gid);
    }

    /** A new normal group, numbered after the highest one. */
    public synchronized Group addGroup(String name, int enterprise, int owner) {
        int gid = groups.keySet().stream().max(Integer::compare).orElse(3000) + 1;
        Group g = new Group(new String[] {"group", "" + gid, name, "" + enterprise, "" + owner, "" + owner});
        g.members.clear();
        groups.put(gid, g);
        return g;
    }

    public synchronized List<Group> groupsOf(int uid) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(uid)) {
                list.add(g);
            }
        }
        return list;
    }

    /** Stores a message; it gets the next id, the next number of its conversation and the time. */
    public synchronized Message addMessage(int chatType, int from, int to, int clientTime, byte[] raw, int encFlag) {
        String conversation = chatType == 0 ? "0:" + Math.min(from, to) + ":" + Math.max(from, to) : chatType + ":" + to;
        int seq = conversationSeq.merge(conversation, 1, Integer::sum);
        Message m = new Message(messages.size() + 1, chatType, from, to, seq, clientTime, now(), raw, encFlag);
        messages.add(m);
        return m;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** Keeps a message for a receiver who is not logged in. */
    public synchronized void keepUndelivered(int uid, Message m) {
        undelivered.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
    }

    /** Takes the messages kept for uid, oldest first. */
    public synchronized List<Message> takeUndelivered(int uid) {
        List<Message> list = undelivered.remove(uid);
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * uid's conversations, newest first: {type (0 user, 1 normal group), id, time of the last
     * message}.
     */
    public synchronized List<int[]> recentOf(int uid) {
        Map<String, int[]> last = new TreeMap<>();
        for (Message m : messages) {
            int[] entry = null;
            if (m.chatType == 0 && (m.from == uid || m.to == uid)) {
                entry = new int[]{0, m.from == uid ? m.to : m.from, m.serverTime};
            } else if (m.chatType == 1 && groups.containsKey(m.to) && groups.get(m.to).members.contains(uid)) {
                entry = new int[]{1, m.to, m.serverTime};
            } else if (m.chatType == 3 && users.containsKey(uid) && users.get(uid).dept == m.to) {
                entry = new int[]{3, m.to, m.serverTime};
            }
            if (entry != null) {
                last.put(entry[0] + ":" + entry[1], entry);
            }
        }
        List<int[]> list = new ArrayList<>(last.values());
        list.sort((a, b) -> Integer.compare(b[2], a[2]));
        return list;
    }

    public synchronized StoredFile addFile(int uid, String kind, String name, byte[] data) {
        StoredFile f = new StoredFile(files.size() + 1, uid, kind, name, data);
        files.put(f.id, f);
        return f;
    }

    public synchronized StoredFile file(int id) {
        return files.get(id);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }
}
