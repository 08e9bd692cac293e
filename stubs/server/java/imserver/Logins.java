package imserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the login server's checks beside the password: the SMS code of a code login (HTTP
 * api/function.html act=Sms_Auth_Login sends it, 0x203 checks it), the password an account must set
 * at its first code login (0x203 answer 3, then 0x818 sub 0), the image code asked for after wrong
 * passwords (0x200 answer 2 with the image, a new one from HTTP get_image_verify), the abnormal-login check (0x201
 * answer 0x2106), and the register and help pages. Its own accounts and their marks are read from
 * seed-login.txt.
 */
public final class Logins {
    /** Wrong passwords for an account after which its logins need an image code. */
    static final int WRONG_BEFORE_IMAGE_CODE = 3;
    /** LoginProtocol: the login is held as abnormal (the client offers the security centre). */
    static final int ABNORMAL = 0x2106;
    /** Seconds before a new SMS code may be asked for the same phone. */
    static final int REMIND = 60;

    private Logins() {
    }

    public static final class LoginState {
        /** The SMS code last sent to each phone, and when. */
        public final Map<String, String> smsCodes = new HashMap<>();
        final Map<String, Integer> smsSent = new HashMap<>();
        /** Accounts that must set a password of their own at their first code login. */
        final Set<Integer> mustSetPassword = new HashSet<>();
        /** Accounts whose logins from a device they have not used before are held as abnormal. */
        final Set<Integer> checkDevice = new HashSet<>();
        /** The password digest an account set for itself (0x818), replacing its seed password. */
        final Map<Integer, String> passwords = new HashMap<>();
        /** The digests of the login tokens each account got from a code login (0x203). */
        final Map<Integer, Set<String>> tokens = new HashMap<>();
        /** Wrong passwords in a row, by uid, and the client id (0x201's client_id) of the last one. */
        final Map<Integer, Integer> wrong = new HashMap<>();
        final Map<Integer, String> wrongClient = new HashMap<>();
        /** The code of the image last made for each account. */
        public final Map<Integer, String> imageCodes = new HashMap<>();

        LoginState(State state) {
            Path seed = ImServer.DEFAULT_SEED.resolveSibling("seed-login.txt");
            try {
                for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f[0].equals("user")) {
                        state.addUser(new State.User(f, State.now()));
                    } else if (f[0].equals("setpassword")) {
                        mustSetPassword.add(Integer.parseInt(f[1]));
                    } else if (f[0].equals("checkdevice")) {
                        checkDevice.add(Integer.parseInt(f[1]));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static LoginState of(State state) {
        return state.area(LoginState.class, () -> new LoginState(state));
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** The account a login name (0x200) stands for, the accounts of seed-login.txt among them. */
    static State.User user(State state, String login) {
        of(state);
        return state.userByLogin(login);
    }

    /**
     * 0x200: null when u may go on, else (u had too many wrong passwords and the code typed is not
     * the one of u's last image) a new image, base64, for the client's image-code dialog (result 2).
     * A code is good for one try.
     */
    static String imageCheck(Session s, State.User u, String typed) {
        if (u == null) {
            return null;
        }
        LoginState st = of(s.state);
        synchronized (st) {
            if (st.wrong.getOrDefault(u.uid, 0) < WRONG_BEFORE_IMAGE_CODE) {
                return null;
            }
            String made = st.imageCodes.remove(u.uid);
            boolean right = made != null && made.equalsIgnoreCase(typed);
            ImServer.log("0x200 " + u.account + " image code " + (typed.isEmpty() ? "asked for" : right ? "right" : "wrong"));
            return right ? null : newImage(st, u.uid);
        }
    }

    /** A new image code for uid: the code is kept, the PNG of it returned in base64. */
    private static String newImage(LoginState st, int uid) {
        String code = digits(4);
        st.imageCodes.put(uid, code);
        return Base64.getEncoder().encodeToString(image(code));
    }

    /**
     * 0x201: the refusal for u's login (u16 code, utf8 reason), null when it is accepted. The digest
     * is the account's password (its own one once it set one) or a token from a code login. A right
     * password from a device that a checked account has not used before is held as abnormal.
     */
    static Wire.Out refusal(Session s, State.User u, String digest, Wire.In rest) {
        if (u == null) {
            return new Wire.Out().u16(Session.WRONG_PASSWORD).utf8("Wrong account or password");
        }
        LoginState st = of(s.state);
        synchronized (st) {
            String password = st.passwords.getOrDefault(u.uid, u.passwordDigest());
            if (!password.equalsIgnoreCase(digest) && !st.tokens.getOrDefault(u.uid, Set.of()).contains(digest.toLowerCase())) {
                String client = "";
                if (rest.remaining() > 0) { // u8, u8, utf8 version, u16, utf8 system, u8, gbk {"client_id":..}
                    rest.u8();
                    rest.u8();
                    rest.utf8();
                    rest.u16();
                    rest.utf8();
                    rest.u8();
                    client = rest.gbk().replaceAll(".*\"client_id\":\"([^\"]*)\".*", "$1");
                }
                st.wrong.merge(u.uid, 1, Integer::sum);
                st.wrongClient.put(u.uid, client);
                return new Wire.Out().u16(Session.WRONG_PASSWORD).utf8("Wrong account or password");
            }
            st.wrong.remove(u.uid);
        }
        boolean known;
        synchronized (s.state) {
            known = Account.state(s).devicesOf(u.uid).containsKey(s.device[1]);
        }
        if (st.checkDevice.contains(u.uid) && !known) {
            return new Wire.Out().u16(ABNORMAL).utf8("Unusual login: this device has not signed in to " + u.account
                    + " before. Check it in the security centre.");
        }
        return null;
    }

    /** The login-time requests before 0x201: 0x203 (the SMS code) and 0x818 sub 0 (set the password). */
    static void answer(Session s, State.User u, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        LoginState st = of(s.state);
        if (f.cmd == 0x203) { // VerifyLoginProtocol: utf8 code -> u8 result, utf8 token, utf8 reason
            String code = in.utf8();
            synchronized (st) {
                if (u == null || !code.equals(st.smsCodes.get(u.mobile))) {
                    s.reply(f, new Wire.Out().u8(1).utf8("").utf8("Wrong verification code"));
                } else if (st.mustSetPassword.contains(u.uid)) {
                    s.reply(f, new Wire.Out().u8(3).utf8("").utf8(""));
                } else {
                    st.smsCodes.remove(u.mobile);
                    String token = digits(16);
                    st.tokens.computeIfAbsent(u.uid, k -> new HashSet<>()).add(State.md5Hex(token));
                    s.reply(f, new Wire.Out().u8(0).utf8(token).utf8(""));
                }
            }
        } else if (f.cmd == 0x818 && in.u8() == 0) { // SetPasswordProtocol: utf8 SMS code, utf8 new digest -> u8 0, u8 result[, utf8 reason]
            String code = in.utf8();
            String digest = in.utf8();
            synchronized (st) {
                if (u == null || !code.equals(st.smsCodes.get(u.mobile)) || digest.isEmpty()) {
                    s.reply(f, new Wire.Out().u8(0).u8(1).utf8("Wrong verification code"));
                    return;
                }
                st.smsCodes.remove(u.mobile);
                st.mustSetPassword.remove(u.uid);
                st.passwords.put(u.uid, digest.toLowerCase());
            }
            ImServer.log("0x818 " + u.account + " set a password");
            s.reply(f, new Wire.Out().u8(0).u8(0));
        }
    }

    /**
     * HTTP: /api/function.html?act=Sms_Auth_Login&acct=phone (GetVerifyCodeTask) sends a code by SMS
     * to the phone of an account; /get_image_verify?device= makes a new image code for the account
     * whose last wrong password came from that client; /register.html and /help.html are the pages the client opens. Null for any other address.
     */
    static byte[] http(ImServer server, String path, Map<String, String> q) {
        LoginState st = of(server.state());
        String body;
        if (path.equals("/api/function.html") && "Sms_Auth_Login".equals(q.get("act"))) {
            String phone = q.getOrDefault("acct", "");
            State.User u = phone.isEmpty() ? null : server.state().userByLogin(phone);
            synchronized (st) {
                int wait = REMIND - (State.now() - st.smsSent.getOrDefault(phone, 0));
                if (u == null || !phone.equals(u.mobile)) {
                    body = "{\"result\":1,\"message\":\"No account has this number\"}";
                } else if (wait > 0 && st.smsCodes.containsKey(phone)) {
                    body = "{\"result\":2,\"message\":\"Ask again in " + wait + " s\",\"remind_time\":" + wait + "}";
                } else {
                    String code = digits(6);
                    st.smsCodes.put(phone, code);
                    st.smsSent.put(phone, State.now());
                    ImServer.log("SMS to " + phone + ": your verification code is " + code);
                    body = "{\"result\":0,\"message\":\"The code was sent to " + phone + "\",\"remind_time\":" + REMIND + "}";
                }
            }
        } else if (path.equals("/get_image_verify")) {
            // a new image for the account whose last wrong password came from this client
            String image = null;
            synchronized (st) {
                for (Map.Entry<Integer, String> e : st.wrongClient.entrySet()) {
                    if (e.getValue().equals(q.get("device")) && st.wrong.getOrDefault(e.getKey(), 0) >= WRONG_BEFORE_IMAGE_CODE) {
                        image = newImage(st, e.getKey());
                    }
                }
            }
            body = image == null ? "{\"result\":1}" : "{\"result\":0,\"image_str\":\"" + image + "\"}";
        } else if (path.equals("/register.html")) {
            body = "<html><body><h1>Register an enterprise</h1><p>Enterprise name, your name and mobile</p></body></html>";
        } else if (path.equals("/help.html")) {
            body = "<html><body><h1>Help and feedback</h1><p>Questions and answers; write to us</p></body></html>";
        } else {
            return null;
        }
        return body.getBytes(StandardCharsets.UTF_8);
    }

    /** The code's digits as seven-segment figures, dark on light, in a 120x40 PNG. */
    static byte[] image(String code) {
        // segments a..g of each digit 0-9, as bits 0..6
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        // each segment's rectangle (x, y, w, h) in a 16x28 cell
        int[][] rects = {{2, 0, 12, 3}, {13, 1, 3, 13}, {13, 14, 3, 13}, {2, 25, 12, 3}, {0, 14, 3, 13}, {0, 1, 3, 13}, {2, 12, 12, 3}};
        BufferedImage picture = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 120; x++) {
                picture.setRGB(x, y, 0xf0f0e0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int on = segments[code.charAt(i) - '0'];
            for (int seg = 0; seg < 7; seg++) {
                if ((on >> seg & 1) == 0) {
                    continue;
                }
                int[] r = rects[seg];
                for (int y = r[1]; y < r[1] + r[3]; y++) {
                    for (int x = r[0]; x < r[0] + r[2]; x++) {
                        picture.setRGB(12 + i * 26 + x, 6 + y, 0x203060);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
