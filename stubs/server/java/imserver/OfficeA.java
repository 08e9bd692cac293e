package imserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answers for the app centre, web apps, office assistant, QR codes, work calendar,
 * memos and reminders (issues 18 and 20). Its own state (OfficeAState) is seeded from
 * stubs/server/seed-officea.txt.
 */
final class OfficeA {
    static final Path SEED = Path.of("stubs", "server", "seed-officea.txt");
    /** The enterprise id the client uses for "no enterprise" (PostLoginInitProtocol). */
    static final int NO_ENTERPRISE = 2;

    private OfficeA() {
    }

    /** One app of an enterprise's app centre. */
    static final class App {
        final int enterprise, id, openKind, order;
        final String name, path;
        final boolean h5;

        App(String[] f) {
            enterprise = Integer.parseInt(f[1]);
            id = Integer.parseInt(f[2]);
            name = f[3];
            openKind = Integer.parseInt(f[4]);
            order = Integer.parseInt(f[5]);
            h5 = "1".equals(f[6]);
            path = f[7];
        }
    }

    /** One image of an enterprise's board. */
    static final class Board {
        final int enterprise;
        final String title, image, path;

        Board(String[] f) {
            enterprise = Integer.parseInt(f[1]);
            title = f[2];
            image = f[3];
            path = f[4];
        }
    }

    /** This area's state, made on first use from the seed file. */
    static final class OfficeAState {
        final List<App> apps = new ArrayList<>();
        final List<Board> boards = new ArrayList<>();

        OfficeAState() {
            try {
                for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    switch (f[0]) {
                        case "app":
                            apps.add(new App(f));
                            break;
                        case "board":
                            boards.add(new Board(f));
                            break;
                        default:
                            throw new IllegalStateException("unknown seed record: " + line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized List<App> appsOf(int enterprise) {
            List<App> list = new ArrayList<>();
            for (App a : apps) {
                if (a.enterprise == enterprise) {
                    list.add(a);
                }
            }
            return list;
        }

        synchronized App app(int enterprise, int id) {
            for (App a : apps) {
                if (a.enterprise == enterprise && a.id == id) {
                    return a;
                }
            }
            return null;
        }
    }

    static OfficeAState state(Session s) {
        return s.state.area(OfficeAState.class, OfficeAState::new);
    }

    /** The enterprise id the client knows the user's apps under. */
    static int enterpriseOf(State.User u) {
        return u.enterprise == 0 ? NO_ENTERPRISE : u.enterprise;
    }

    /** After login: the app list of the user's enterprise (0x790). */
    static void afterLogin(Session s) throws IOException {
        s.push(0x790, appList(s, enterpriseOf(s.user)));
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x790: { // WebAppMaterialProtocol: i32 enterprise -> its app list
                int eid = in.i32();
                if (eid != enterpriseOf(s.user)) {
                    return true;
                }
                s.reply(f, appList(s, eid));
                return true;
            }
            case 0x780: // AttentionStatusProtocol: one app's counters
                attention(s, f, in);
                return true;
            case 0x773: // AppBoardImagesProtocol: the board of the user's enterprise
                board(s, f);
                return true;
            default:
                return false;
        }
    }

    /**
     * 0x790: gbk icon base, i32 enterprise, u8 count, then per app: i32 id, utf8 name, u8, u8 flags
     * (bit 0 shown, bit 1 type, bit 2 web app), i32 status, utf8 {"order","logo","gid"}.
     */
    private static Wire.Out appList(Session s, int eid) {
        List<App> apps = state(s).appsOf(eid);
        Wire.Out body = new Wire.Out().gbk(s.server.httpBase() + "/oa/icon/").i32(eid).u8(apps.size());
        for (App a : apps) {
            String logo = a.h5 ? s.server.httpBase() + "/oa/icon/app" + a.id + ".png" : "";
            body.i32(a.id).utf8(a.name).u8(0).u8(1 | (a.h5 ? 4 : 0)).i32(0)
                    .utf8("{\"order\":" + a.order + ",\"logo\":\"" + logo + "\",\"gid\":" + a.openKind + "}");
        }
        return body;
    }

    /**
     * 0x780 request: i32 enterprise, u8 mode, u16 source, i32 app id. Reply: u8 0, i32 enterprise,
     * i32, utf8, utf8, i32, u8 1 (not to be cached), u16 unread, i32 app id, gbk {"attention":0}.
     */
    private static void attention(Session s, Wire.Frame f, Wire.In in) throws IOException {
        int eid = in.i32();
        in.u8();
        in.u16();
        int appId = in.i32();
        if (eid != enterpriseOf(s.user) || state(s).app(eid, appId) == null) {
            s.reply(f, new Wire.Out().u8(1).i32(eid));
            return;
        }
        s.reply(f, new Wire.Out().u8(0).i32(eid).i32(0).utf8("").utf8("").i32(0).u8(1)
                .u16(unread(s, eid, appId)).i32(appId).gbk("{\"attention\":0}"));
    }

    /** The unread count an app shows: the office-assistant cards of the app the user has not acted on. */
    static int unread(Session s, int eid, int appId) {
        return 0;
    }

    /** 0x773: u8 0, u8 count, per image: utf8 title, utf8 detail url, utf8 image url, utf8. */
    private static void board(Session s, Wire.Frame f) throws IOException {
        int eid = enterpriseOf(s.user);
        List<Board> list = new ArrayList<>();
        for (Board b : state(s).boards) {
            if (b.enterprise == eid) {
                list.add(b);
            }
        }
        Wire.Out body = new Wire.Out().u8(0).u8(list.size());
        for (Board b : list) {
            body.utf8(b.title).utf8(s.server.httpBase() + "/oa/page/" + b.path)
                    .utf8(s.server.httpBase() + "/oa/icon/" + b.image).utf8("");
        }
        s.reply(f, body);
    }
}
