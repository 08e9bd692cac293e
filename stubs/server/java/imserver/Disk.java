package imserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The net disk of the web-disk side (offlinefile/netdisk/*): every user's folders and files, and
 * each enterprise's company disk, held in Files.FilesState and answered over "function.aspx?o=..".
 */
final class Disk {
    private Disk() {
    }

    /** A folder or a file. Ids are shared by folders and files. */
    static final class Entry {
        final long id;
        /** The user whose disk it is, or 0 for a company disk (then enterprise is set). */
        final int owner, enterprise;
        long parent;
        String name;
        final boolean dir;
        byte[] data;
        final int createTime;
        boolean favorite;

        Entry(long id, int owner, int enterprise, long parent, String name, boolean dir, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.enterprise = enterprise;
            this.parent = parent;
            this.name = name;
            this.dir = dir;
            this.data = data;
            this.createTime = State.now();
        }

        String fileId() {
            return "nd" + id;
        }
    }

    /** The root folder of an enterprise's company disk. */
    static int pdlRoot(int enterprise) {
        return enterprise == 0 ? 0 : 30000 + enterprise;
    }

    /** The user's system folders (offline files, My computer) and the company disk's root. */
    static void ensureRoots(Files.FilesState fs, State.User u) {
        if (!fs.disk.containsKey(key(u.uid, Files.OFFLINE_DIR))) {
            fs.disk.put(key(u.uid, Files.OFFLINE_DIR), new Entry(Files.OFFLINE_DIR, u.uid, 0, 0, "Offline files", true, null));
            fs.disk.put(key(u.uid, Files.PC_DIR), new Entry(Files.PC_DIR, u.uid, 0, 0, "My computer", true, null));
        }
    }

    /** System folders have the same id on every user's disk, so entries are kept by owner and id. */
    static long key(int owner, long id) {
        return ((long) owner << 32) | id;
    }

    static Entry addFile(Files.FilesState fs, int owner, int enterprise, long parent, String name, byte[] data) {
        Entry e = new Entry(fs.nextEntry++, owner, enterprise, parent, name, false, data);
        fs.disk.put(key(owner, e.id), e);
        return e;
    }

    /** One RowItemMobileData entry: a folder has type 1 and its own id as dirId. */
    static String row(Entry e) {
        return Files.row((int) e.parent, e.dir ? (int) e.id : 0, e.dir ? 1 : 0, e.name, e.dir ? "" : e.fileId(), e.id,
                e.dir ? 0 : e.data.length, e.createTime, e.favorite ? 1 : 0, e.owner);
    }

    /** A file whose chunks are still coming, by user, folder, name, size and hashes. */
    static final class Part {
        final byte[] data;
        long received;

        Part(int size) {
            this.data = new byte[size];
        }
    }

    /** Answers one web-disk operation; false when it is not one of the net disk's. */
    static boolean answer(ImServer server, HttpExchange ex, Files.FilesState fs, int uid, String op, Map<String, String> q, byte[] body)
            throws IOException {
        State.User u = server.state().user(uid);
        switch (op) {
            case "selDir":
            case "readUser":
                Files.send(ex, 200, selDir(fs, u, q, op.equals("readUser")));
                return true;
            case "UploadFile2":
                Files.send(ex, 200, upload(fs, u, q, body));
                return true;
            case "CreateDir":
                Files.send(ex, 200, createDir(fs, u, q));
                return true;
            case "rename":
            case "move":
                Files.send(ex, 200, op.equals("rename") ? rename(fs, u, q) : move(fs, u, q));
                return true;
            case "getFileInfo":
                Files.send(ex, 200, fileInfo(fs, u, q));
                return true;
            case "SelectDirAll":
                Files.send(ex, 200, selectDirAll(fs, u, q));
                return true;
            case "DownLoad":
                download(ex, fs, u, q);
                return true;
            case "getpdllist":
                Files.send(ex, 200, pdlList(server.state(), u));
                return true;
            case "readview":
            case "imgpcview":
                preview(ex, server.state(), fs, u, q, op.equals("imgpcview"));
                return true;
            case "delFile":
            case "delDir":
                Files.send(ex, 200, delete(fs, u, q));
                return true;
            default:
                return false;
        }
    }

    /**
     * getpdllist: the company disks the user may open, as RowItemMobileData folders whose id is the
     * enterprise and whose dirId is the disk's root folder; the owner (uid) is the enterprise.
     */
    private static byte[] pdlList(State state, State.User u) {
        State.Enterprise ent = u.enterprise == 0 ? null : state.enterprise(u.enterprise);
        String rows = ent == null ? "" : Files.row(0, pdlRoot(ent.id), 1, ent.name, "", ent.id, 0, 0, 0, ent.id);
        return ("{\"code\":0,\"success\":true,\"RowItemMobileData\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** Whether the entry lies on the disk asked: the user's own, or (isPDL=1) the company disk of the user's enterprise. */
    private static boolean onDisk(Entry e, State.User u, boolean pdl) {
        return pdl ? e.owner == 0 && e.enterprise == u.enterprise && u.enterprise != 0 : e.owner == u.uid;
    }

    /**
     * selDir?pDirId&fid&freqNum[&searchKey][&isPDL=1&PDL_UID]: one page (freqNum entries) of the
     * folder's entries after the one whose id is fid (from the first when fid is 0), in the order
     * they were made; with searchKey only the names holding it. readUser (everywhere) pages the
     * same way through the whole disk, every folder's entries.
     */
    private static byte[] selDir(Files.FilesState fs, State.User u, Map<String, String> q, boolean everywhere) {
        long dir = everywhere ? 0 : Files.parseInt(q.get("pDirId"));
        long after = Files.parseInt(q.getOrDefault("fid", "0"));
        int size = Files.parseInt(q.getOrDefault("freqNum", "50"));
        boolean pdl = "1".equals(q.get("isPDL"));
        String search = q.get("searchKey");
        if (dir < 0 || size <= 0) {
            return Files.fail(1, "bad folder");
        }
        StringBuilder rows = new StringBuilder();
        int n = 0;
        synchronized (fs) {
            boolean started = after <= 0;
            for (Entry e : fs.disk.values()) {
                if (!onDisk(e, u, pdl) || !everywhere && e.parent != dir) {
                    continue;
                }
                if (!started) {
                    started = e.id == after;
                    continue;
                }
                if (search != null && !e.name.contains(search)) {
                    continue;
                }
                if (n == size) {
                    break;
                }
                rows.append(n++ == 0 ? "" : ",").append(row(e));
            }
        }
        return ("{\"code\":0,\"success\":true,\"RowItemMobileData\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * SelectDirAll?pDirId[&isPDL=1&PDL_UID]: every entry below the folder, its sub-folders' too,
     * each row naming its own parent (a folder download lists them so).
     */
    private static byte[] selectDirAll(Files.FilesState fs, State.User u, Map<String, String> q) {
        long dir = Files.parseInt(q.get("pDirId"));
        boolean pdl = "1".equals(q.get("isPDL"));
        if (dir < 0) {
            return Files.fail(1, "bad folder");
        }
        StringBuilder rows = new StringBuilder();
        synchronized (fs) {
            java.util.List<Long> folders = new java.util.ArrayList<>(java.util.List.of(dir));
            for (int i = 0; i < folders.size(); i++) {
                for (Entry e : fs.disk.values()) {
                    if (onDisk(e, u, pdl) && e.parent == folders.get(i)) {
                        rows.append(rows.length() == 0 ? "" : ",").append(row(e));
                        if (e.dir) {
                            folders.add(e.id);
                        }
                    }
                }
            }
        }
        return ("{\"code\":0,\"success\":true,\"RowItemMobileData\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * UploadFile2?pDirId&fileName&fileSize&md5&sha1&bufLen&llStartPos..: bufLen bytes at
     * llStartPos into the user's folder pDirId (0 the root, else one of the user's folders). Every
     * reply has "message":"0,next offset,create time"; the last chunk stores the file, when its
     * SHA-1 matches, and answers it (RowItemMobileData).
     */
    private static byte[] upload(Files.FilesState fs, State.User u, Map<String, String> q, byte[] body) {
        String name = q.getOrDefault("fileName", "");
        long dir = Files.parseInt(q.get("pDirId"));
        long size;
        long start;
        int len;
        try {
            size = Long.parseLong(q.getOrDefault("fileSize", ""));
            start = Long.parseLong(q.getOrDefault("llStartPos", ""));
            len = Integer.parseInt(q.getOrDefault("bufLen", ""));
        } catch (NumberFormatException e) {
            return Files.fail(1, "bad chunk");
        }
        if (name.isEmpty() || size < 0 || start < 0 || len != body.length || start + len > size) {
            return Files.fail(1, "bad chunk");
        }
        String key = u.uid + "/" + dir + "/" + name + "/" + size + "/" + q.get("md5") + "/" + q.get("sha1");
        Entry stored = null;
        int createTime = State.now();
        synchronized (fs) {
            Entry folder = fs.disk.get(key(u.uid, dir));
            if (dir != 0 && (folder == null || !folder.dir)) {
                return Files.fail(1, "no such folder");
            }
            Part part = fs.diskParts.get(key);
            if (part == null || "1".equals(q.get("setOffFileState")) && start == 0) {
                part = new Part((int) size);
                fs.diskParts.put(key, part);
            }
            System.arraycopy(body, 0, part.data, (int) start, len);
            part.received = Math.max(part.received, start + len);
            if (part.received >= size) {
                fs.diskParts.remove(key);
                if (!String.valueOf(q.get("sha1")).equalsIgnoreCase(Files.hash("SHA-1", part.data))) {
                    return Files.fail(1, "file damaged");
                }
                stored = addFile(fs, u.uid, 0, dir, name, part.data);
                createTime = stored.createTime;
            }
        }
        ImServer.log("net disk chunk " + name + " " + start + "+" + len + "/" + size + (stored == null ? "" : ", stored as " + stored.id + " in " + dir));
        String json = "{\"code\":0,\"success\":true,\"message\":\"0," + (start + len) + "," + createTime + "\"";
        if (stored != null) {
            json += ",\"RowItemMobileData\":[" + row(stored) + "]";
        }
        return (json + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** The entry a request names: by fileId ("nd" + id) for a file, else by dirId, else by name in the folder pDirId/srcDirID. */
    private static Entry find(Files.FilesState fs, State.User u, Map<String, String> q, String parentParam, String nameParam) {
        boolean pdl = "1".equals(q.get("isPDL"));
        String fileId = q.getOrDefault("fileId", "");
        long dirId = Files.parseInt(q.get("dirId"));
        long parent = Files.parseInt(q.get(parentParam));
        for (Entry e : fs.disk.values()) {
            if (!onDisk(e, u, pdl)) {
                continue;
            }
            if (fileId.startsWith("nd") ? fileId.equals(e.fileId())
                    : dirId > 0 ? e.dir && e.id == dirId : e.parent == parent && e.name.equals(q.get(nameParam))) {
                return e;
            }
        }
        return null;
    }

    /** The entry of that name in the folder, if any. */
    private static Entry named(Files.FilesState fs, int owner, int enterprise, long parent, String name) {
        for (Entry e : fs.disk.values()) {
            if (e.owner == owner && e.enterprise == enterprise && e.parent == parent && e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static byte[] ok(String message) {
        return ("{\"code\":0,\"success\":true,\"message\":\"" + ImServer.jsonEscape(message) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * CreateDir?pDirId&dirName[&isPDL=1&PDL_UID]: a new folder, answered as RowItemMobileData; a
     * folder of that name already there is answered with code 99001 (CreateDirCmd takes it).
     */
    private static byte[] createDir(Files.FilesState fs, State.User u, Map<String, String> q) {
        long dir = Files.parseInt(q.get("pDirId"));
        String name = q.getOrDefault("dirName", "").trim();
        boolean pdl = "1".equals(q.get("isPDL"));
        int owner = pdl ? 0 : u.uid;
        int enterprise = pdl ? u.enterprise : 0;
        if (name.isEmpty() || dir < 0 || pdl && u.enterprise == 0) {
            return Files.fail(1, "bad folder");
        }
        Entry e;
        int code = 0;
        synchronized (fs) {
            Entry parent = fs.disk.get(key(owner, dir));
            if (dir != 0 && dir != pdlRoot(enterprise) && (parent == null || !parent.dir)) {
                return Files.fail(1, "no such folder");
            }
            e = named(fs, owner, enterprise, dir, name);
            if (e != null) {
                code = 99001;
            } else {
                e = new Entry(fs.nextEntry++, owner, enterprise, dir, name, true, null);
                fs.disk.put(key(owner, e.id), e);
            }
        }
        ImServer.log("net disk folder " + name + " in " + dir + (code == 0 ? " made as " + e.id : " already there"));
        return ("{\"code\":" + code + ",\"success\":true,\"RowItemMobileData\":[" + row(e) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** rename?srcName&dstName&fileId&pDirId: 99001 when the folder holds dstName already. */
    private static byte[] rename(Files.FilesState fs, State.User u, Map<String, String> q) {
        String to = q.getOrDefault("dstName", "").trim();
        synchronized (fs) {
            Entry e = find(fs, u, q, "pDirId", "srcName");
            if (e == null || to.isEmpty()) {
                return Files.fail(1, "no such file");
            }
            if (named(fs, e.owner, e.enterprise, e.parent, to) != null) {
                return Files.fail(99001, "name taken");
            }
            ImServer.log("net disk " + e.name + " renamed " + to);
            e.name = to;
        }
        return ok("");
    }

    /** move?fileName&fileId&srcDirID&dstDirId: 99001 when the target holds the name, 99003 when a folder would go into itself. */
    private static byte[] move(Files.FilesState fs, State.User u, Map<String, String> q) {
        long to = Files.parseInt(q.get("dstDirId"));
        synchronized (fs) {
            Entry e = find(fs, u, q, "srcDirID", "fileName");
            Entry target = fs.disk.get(key(e == null ? 0 : e.owner, to));
            if (e == null || to < 0 || to != 0 && to != pdlRoot(e.enterprise) && (target == null || !target.dir)) {
                return Files.fail(1, "no such file");
            }
            for (Entry up = target; up != null; up = up.parent == 0 ? null : fs.disk.get(key(e.owner, up.parent))) {
                if (up == e) {
                    return Files.fail(99003, "into itself");
                }
            }
            if (named(fs, e.owner, e.enterprise, to, e.name) != null) {
                return Files.fail(99001, "name taken");
            }
            ImServer.log("net disk " + e.name + " moved from " + e.parent + " to " + to);
            e.parent = to;
        }
        return ok("");
    }

    /** delFile / delDir?fileId|dirId&fileName&pDirId: the entry leaves the disk, a folder with all it holds. */
    private static byte[] delete(Files.FilesState fs, State.User u, Map<String, String> q) {
        synchronized (fs) {
            Entry e = find(fs, u, q, "pDirId", "fileName");
            if (e == null) {
                return Files.fail(1, "no such file");
            }
            removeTree(fs, e);
            ImServer.log("net disk " + e.name + " deleted");
        }
        return ok("");
    }

    private static void removeTree(Files.FilesState fs, Entry e) {
        fs.disk.remove(key(e.owner, e.id));
        if (e.dir) {
            for (Entry child : new java.util.ArrayList<>(fs.disk.values())) {
                if (child.owner == e.owner && child.enterprise == e.enterprise && child.parent == e.id) {
                    removeTree(fs, child);
                }
            }
        }
    }

    /** getFileInfo?fileId&fileName&pDirId..: the entry as it is now, as RowItemMobileData. */
    private static byte[] fileInfo(Files.FilesState fs, State.User u, Map<String, String> q) {
        Entry e;
        synchronized (fs) {
            e = find(fs, u, q, "pDirId", "fileName");
        }
        if (e == null) {
            return Files.fail(1, "no such file");
        }
        return ("{\"code\":0,\"success\":true,\"RowItemMobileData\":[" + row(e) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** DownLoad?fileId&fileName&pDirId..: the file's bytes from the Range asked. */
    private static void download(HttpExchange ex, Files.FilesState fs, State.User u, Map<String, String> q) throws IOException {
        Entry e;
        synchronized (fs) {
            e = find(fs, u, q, "pDirId", "fileName");
        }
        if (e == null || e.dir) {
            ex.getResponseHeaders().set("code", "1");
            Files.send(ex, 404, new byte[0]);
            return;
        }
        Files.sendRange(ex, e.data);
        ImServer.log("net disk " + e.name + " downloaded by " + u.uid);
    }

    /**
     * preview/readview.aspx?fileId&fileName&pDirId..: a page that shows the file (of the disk, or a
     * chat file "im.." the user may read), its text when it is text; preview/imgpcview.aspx: the
     * image itself.
     */
    private static void preview(HttpExchange ex, State state, Files.FilesState fs, State.User u, Map<String, String> q, boolean image) throws IOException {
        Entry e;
        Files.ImFile chatFile = null;
        synchronized (fs) {
            e = find(fs, u, q, "pDirId", "fileName");
            if (q.getOrDefault("fileId", "").startsWith("im")) {
                chatFile = fs.imFiles.get(Files.parseInt(q.get("fileId").substring(2)));
            }
        }
        String name;
        byte[] data;
        if (chatFile != null && Files.mayRead(state, chatFile, u.uid) && !chatFile.recalled) {
            name = chatFile.name;
            data = chatFile.data;
        } else if (e != null && !e.dir) {
            name = e.name;
            data = e.data;
        } else {
            Files.send(ex, 404, new byte[0]);
            return;
        }
        if (image) {
            Files.send(ex, 200, data);
            return;
        }
        String text = name.endsWith(".txt") ? new String(data, StandardCharsets.UTF_8) : data.length + " bytes";
        String page = "<html><head><title>" + html(name) + "</title></head><body><h3>" + html(name) + "</h3><pre>" + html(text)
                + "</pre></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Files.send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
        ImServer.log("file " + name + " previewed by " + u.uid);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
