package imserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * QR code logins of OfficeApps: a computer (the PC client, the web client, the enterprise back-office)
 * asks this server's HTTP side for a login code and shows it; the phone scans it and checks it
 * (0x215, 0x887), then confirms the login (0x208, 0x888). The computer reads the state of its code
 * over HTTP.
 */
public final class QrLogins {
    /** How long a code is good for, in seconds. */
    static final int LIFETIME = 120;

    private QrLogins() {
    }

    /** One login code shown on a computer. */
    public static final class Code {
        public final String token, kind;
        public final int created;
        /** the user who scanned it, then confirmed it; 0 until then */
        public int scannedBy, loggedIn;

        Code(String token, String kind, int created) {
            this.token = token;
            this.kind = kind;
            this.created = created;
        }

        public String state() {
            return loggedIn != 0 ? "logged in " + loggedIn : scannedBy != 0 ? "scanned " + scannedBy : "waiting";
        }
    }

    /**
     * The QR code's text for a kind of computer, as the phone's QRCodeData reads it: "pc" (new PC
     * client) or "web" (web client and back-office, checked with 0x887).
     */
    static String content(Code c) {
        return "pc".equals(c.kind) ? "https://app.chatservice.example/clientlogin/" + c.token
                : "common".equals(c.kind) ? "https://login.app.chatservice.example/qrlogin?qrid=" + c.token + "&title=Portal"
                : "https://app.chatservice.example/api/function.html?act=AuthLogin&token=" + c.token;
    }

    /** HTTP: /oa/qrlogin/new?kind=pc|web|common -> the code's text; /oa/qrlogin/state?token= -> its state. */
    static byte[] http(ImServer server, String path, Map<String, String> q) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(server.state());
        synchronized (st) {
            if (path.equals("/oa/qrlogin/new")) {
                String kind = "web".equals(q.get("kind")) || "common".equals(q.get("kind")) ? q.get("kind") : "pc";
                Code c = new Code(UUID.randomUUID().toString().replace("-", ""), kind, State.now());
                st.qrCodes.put(c.token, c);
                return content(c).getBytes(StandardCharsets.UTF_8);
            }
            if (path.equals("/oa/qrlogin/state")) {
                Code c = q.get("token") == null ? null : st.qrCodes.get(q.get("token"));
                return c == null ? null : c.state().getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The code of the token when it is of the kind and still good; null otherwise. */
    private static Code live(OfficeApps.OfficeAppsState st, String token, String kind) {
        Code c = st.qrCodes.get(token);
        return c != null && c.kind.equals(kind) && State.now() - c.created <= LIFETIME ? c : null;
    }

    /**
     * 0x215 / 0x887 (check, u8 0 when the code is good; it is then scanned by the user) and 0x208
     * / 0x888 (confirm: the computer is logged in as the user who scanned it): utf8 token -> u8
     * result, utf8 text.
     */
    static boolean answer(Session s, Wire.Frame f, Wire.In in) throws IOException {
        String kind;
        boolean confirm;
        switch (f.cmd) {
            case 0x215:
                kind = "pc";
                confirm = false;
                break;
            case 0x208:
                kind = "pc";
                confirm = true;
                break;
            case 0x887:
                kind = "web";
                confirm = false;
                break;
            case 0x888:
                kind = "web";
                confirm = true;
                break;
            default:
                return false;
        }
        String token = in.utf8();
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        String refused = null;
        synchronized (st) {
            Code c = live(st, token, kind);
            if (c == null) {
                refused = "The QR code has expired, refresh it on the computer";
            } else if (!confirm) {
                c.scannedBy = s.user.uid;
            } else if (c.scannedBy != s.user.uid) {
                refused = "Scan the QR code first";
            } else {
                c.loggedIn = s.user.uid;
            }
        }
        s.reply(f, new Wire.Out().u8(refused == null ? 0 : 1).utf8(refused == null ? "" : refused));
        if (refused == null && confirm && kind.equals("pc")) {
            Recent.setPcOnline(s.server, s.user.uid, true);
        }
        return true;
    }

    /**
     * QrCodeCommonLoginProtocol 0x890 sub 0 (the common platform's code, confirmed on the phone), utf8 its
     * qrid -> u8 0, u8 result (0 logged in), utf8 the qrid, utf8 a text to show (none when logged in).
     */
    static boolean common(Session s, Wire.Frame f, Wire.In in) throws IOException {
        in.u8();
        String qrid = in.utf8();
        OfficeApps.OfficeAppsState st = OfficeApps.state(s);
        Code c;
        synchronized (st) {
            c = live(st, qrid, "common");
            if (c != null) {
                c.scannedBy = c.loggedIn = s.user.uid;
            }
        }
        s.reply(f, new Wire.Out().u8(0).u8(c == null ? 1 : 0).utf8(qrid).utf8(c == null ? "The QR code has expired, refresh it on the computer" : ""));
        return true;
    }

    /**
     * FindFriendGroupProtocol 0x451 sub 8, utf8 id of a personal card (the uid my QR card shows, or
     * a digit id) -> u8 8, utf8 the same id, u8 result (0 found, 1 none), i32 the user's uid when found.
     */
    static boolean cardOwner(Session s, Wire.Frame f, Wire.In in) throws IOException {
        if (in.u8() != 8) {
            return false;
        }
        String id = in.utf8();
        State.User u = id.matches("\\d{1,9}") ? s.state.user(Integer.parseInt(id)) : null;
        if (u == null) {
            u = s.state.userByLogin(id);
        }
        Wire.Out body = new Wire.Out().u8(8).utf8(id).u8(u == null ? 1 : 0);
        s.reply(f, u == null ? body : body.i32(u.uid));
        return true;
    }
}
