package imserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

/**
 * One client connection: reads frames, runs the login steps (0x199 key exchange, 0x200 fast
 * auth, 0x201 login) and hands everything after login to {@link Queries} and {@link Chat}.
 * Replies echo the request's identity (header bytes 8..11); pushes carry 0.
 */
final class Session implements Runnable {
    /** LoginProtocol shows the text of any code other than 0, 0x2102 and 0x2106 as the refusal. */
    static final int WRONG_PASSWORD = 0x2101;

    final ImServer server;
    final State state;
    private final Socket socket;
    private final OutputStream out;
    private final Wire.FrameReader reader = new Wire.FrameReader();
    private StreamCipher writeCipher = null;
    /** The account named in 0x200, checked by 0x201. */
    private State.User candidate = null;
    /** Set once 0x201 succeeded. */
    volatile State.User user = null;
    /** The device named in 0x200: client type, device id, client version. */
    String[] device = {"", "", ""};

    Session(ImServer server, Socket socket) throws IOException {
        this.server = server;
        this.state = server.state();
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try (InputStream in = socket.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                reader.append(buf, n);
                Wire.Frame f;
                while ((f = reader.next()) != null) {
                    handle(f);
                }
            }
        } catch (IOException | IllegalStateException e) {
            ImServer.log("connection ended: " + e.getMessage());
        } finally {
            close();
        }
    }

    private void handle(Wire.Frame f) throws IOException {
        try {
            switch (f.cmd) {
                case 0x199:
                    keyExchange(f);
                    return;
                case 0x200:
                    fastAuth(f);
                    return;
                case 0x201:
                    login(f);
                    return;
                case 0x203:
                case 0x818:
                    if (user == null) {
                        Logins.answer(this, candidate, f);
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (user == null) {
                ImServer.log("cmd 0x" + Integer.toHexString(f.cmd) + " before login, ignored");
                return;
            }
            switch (f.cmd) {
                case 0x408: // HeartbeatProtocol: i32 seq -> seq, server time
                    reply(f, new Wire.Out().i32(f.in().i32()).i32(State.now()));
                    return;
                case 0x405: // ServerTimeProtocol
                    reply(f, new Wire.Out().i32(State.now()));
                    return;
                case 0x40d: // TriggerProtocol: the client leaves
                    close();
                    return;
                case 0x420:
                    Chat.send(this, f);
                    return;
                default:
                    if (!Queries.answer(this, f) && !Areas.answer(this, f)) {
                        ImServer.log("cmd 0x" + Integer.toHexString(f.cmd) + " from " + user.uid + " not answered");
                    }
            }
        } catch (RuntimeException e) {
            ImServer.log("cmd 0x" + Integer.toHexString(f.cmd) + " failed: " + e);
        }
    }

    /**
     * 0x199: gbk "n,e" (decimal RSA public key) -> gbk base64(RSA/PKCS#1("\0" + hex session key)).
     * Both directions are encrypted from the byte after this reply.
     */
    private void keyExchange(Wire.Frame f) throws IOException {
        String[] ne = f.in().gbk().split(",");
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        String sealed;
        try {
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(ne[0].trim()), new BigInteger(ne[1].trim())));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, pub);
            byte[] plain = ("\0" + HexFormat.of().formatHex(key)).getBytes(StandardCharsets.US_ASCII);
            sealed = Base64.getEncoder().encodeToString(rsa.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad 0x199 key: " + e, e);
        }
        synchronized (this) {
            reply(f, new Wire.Out().gbk(sealed));
            writeCipher = new StreamCipher(key);
        }
        reader.startCipher(new StreamCipher(key));
    }

    /**
     * 0x200 (FastAuthProtocol): u8 3, u8 0x1d, gbk account, gbk image code, gbk device, gbk version, gbk
     * platform, gbk token, u8 authType, u8, u8[, i32] -> gbk info, i32 time, i32 uid (0: no such
     * account), utf8 digit id, u8 result (0 go on, 2 enter the image code; see {@link Logins}), gbk
     * the image (base64 PNG) of result 2, utf8 notice.
     */
    private void fastAuth(Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int clientType = in.u8();
        in.u8();
        String account = in.gbk();
        String imageCode = in.gbk();
        device = new String[]{String.valueOf(clientType), in.gbk(), in.gbk()};
        candidate = Logins.user(state, account);
        ImServer.log("0x200 account " + account + " -> " + (candidate == null ? "unknown" : candidate.uid));
        String image = Logins.imageCheck(this, candidate, imageCode);
        String notice = image != null && !imageCode.isEmpty() ? "Wrong image code" : "";
        reply(f, new Wire.Out().gbk("").i32(State.now()).i32(candidate == null ? 0 : candidate.uid)
                .utf8(candidate == null ? "" : candidate.digitId).u8(image == null ? 0 : 2).gbk(image == null ? "" : image).utf8(notice));
    }

    /**
     * 0x201 (LoginProtocol): gbk password digest, ... -> u16 code; 0: u8, utf8, utf8, u8 login
     * type (1 = personal account, no enterprise); otherwise utf8 reason (see {@link Logins#refusal}). Success is followed by
     * the login pushes; the messages kept while the user was away follow the recent list (see
     * Queries, 0x47e sub 13), once the client has its local data open.
     */
    private void login(Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        String digest = in.gbk();
        State.User u = candidate;
        Wire.Out refusal = Logins.refusal(this, u, digest, in);
        if (refusal != null) {
            ImServer.log("0x201 refused for " + (u == null ? "no account" : u.account));
            reply(f, refusal);
            return;
        }
        user = u;
        synchronized (this) { // online before the reply (a client that has it can be reached), pushes from others after it
            server.loggedIn(this);
            reply(f, new Wire.Out().u16(0).u8(0).utf8("").utf8("").u8(u.enterprise == 0 ? 1 : 0));
        }
        ImServer.log("0x201 " + u.account + " (" + u.uid + ") logged in");
        Account.loggedIn(this);
        Queries.afterLogin(this);
        OfficeApps.afterLogin(this);
        Contacts.afterLogin(this);
    }

    void reply(Wire.Frame request, Wire.Out body) throws IOException {
        send(request.cmd, request.identity, body);
    }

    void push(int cmd, Wire.Out body) throws IOException {
        send(cmd, 0, body);
    }

    synchronized void send(int cmd, int identity, Wire.Out body) throws IOException {
        byte[] frame = Wire.frame(cmd, identity, body.toByteArray());
        if (writeCipher != null) {
            writeCipher.apply(frame, 0, frame.length);
        }
        out.write(frame);
        out.flush();
    }

    /** 0x402 ServerCloseNotify (utf8 text, u8 isRe (4 = forget the password), u8 type), then close. */
    void closeWithNotice(String text, int isRe, int type) {
        try {
            push(0x402, new Wire.Out().utf8(text).u8(isRe).u8(type));
        } catch (IOException e) {
            ImServer.log("0x402 not sent: " + e.getMessage());
        }
        close();
    }

    void close() {
        server.loggedOut(this);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
