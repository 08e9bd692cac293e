package imserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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

    /** Answers one web-disk operation; false when it is not one of the net disk's. */
    static boolean answer(ImServer server, HttpExchange ex, Files.FilesState fs, int uid, String op, Map<String, String> q, byte[] body)
            throws IOException {
        return false;
    }
}
