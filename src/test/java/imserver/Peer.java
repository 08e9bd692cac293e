package imserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

/** A second client in a test: a plain socket that speaks the wire protocol (key exchange, login) and makes voice calls joins conferences or answers video calls. */
public final class Peer implements AutoCloseable {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final Wire.FrameReader reader = new Wire.FrameReader();
    private StreamCipher writeCipher = null;

    private Peer(int port) throws Exception {
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        socket.setSoTimeout(20000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /** Connects to the server and logs in with the account and password. */
    public static Peer login(ImServer server, String account, String password) throws Exception {
        Peer p = new Peer(server.tcpPort());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        p.send(0x199, new Wire.Out().gbk(pub.getModulus() + "," + pub.getPublicExponent()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String sealed = p.await(0x199, -1).in().gbk();
        String hex = new String(rsa.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.US_ASCII).substring(1);
        byte[] key = HexFormat.of().parseHex(hex);
        p.reader.startCipher(new StreamCipher(key));
        p.writeCipher = new StreamCipher(key);
        p.send(0x200, new Wire.Out().u8(3).u8(0x1d).gbk(account).gbk("").gbk("peer").gbk("1.0"));
        p.await(0x200, -1);
        p.send(0x201, new Wire.Out().gbk(State.md5Hex(password)));
        if (p.await(0x201, -1).in().u16() != 0) {
            throw new IllegalStateException("login refused for " + account);
        }
        return p;
    }

    /** Calls the user (RealTimeVoiceProtocol sub 1); returns {result, channel}. */
    public int[] call(int target, int type) throws Exception {
        send(0x850, new Wire.Out().u8(1).u16(0).i32(target).i32(0).i32(type));
        Wire.In r = await(0x850, 1).in();
        r.u8();
        r.i32();
        return new int[]{r.u8(), r.i32()};
    }

    /** Enters the call's channel (sub 5, operate 1) as the caller does once the channel is open. */
    public void enter(int channel) throws Exception {
        send(0x850, new Wire.Out().u8(5).i32(channel).u8(1).u8(0));
        await(0x850, 5);
    }

    /** Asks the user to be a friend with a message (AddFriendVerifyProtocol sub 1, own default group); returns the result. */
    public int askFriend(int uid, String message) throws Exception {
        send(0x452, new Wire.Out().u8(1).i32(uid).i32(0).utf8(message));
        Wire.In r = await(0x452, 1).in();
        r.u8();
        r.i32();
        return r.u8();
    }

    /** Waits for a conference invitation (RtvChannelProtocol sub 2) and enters its channel (sub 4); returns the channel. */
    public int joinConference() throws Exception {
        Wire.In invitation = await(0x851, 2).in();
        invitation.u8();
        int channel = invitation.i32();
        send(0x851, new Wire.Out().u8(4).i32(channel));
        await(0x851, 4);
        return channel;
    }

    /** Opens a conference with the users (RtvChannelProtocol sub 1) and enters it (sub 4); returns the channel. */
    public int openConference(int... uids) throws Exception {
        Wire.Out body = new Wire.Out().u8(1).u16(uids.length);
        for (int uid : uids) {
            body.i32(uid);
        }
        send(0x851, body.i32(0));
        Wire.In r = await(0x851, 1).in();
        r.u8();
        r.i32();
        r.u8();
        int channel = r.i32();
        send(0x851, new Wire.Out().u8(4).i32(channel));
        await(0x851, 4);
        return channel;
    }

    /** Leaves the conference (sub 5). */
    public void leaveConference(int channel) throws Exception {
        send(0x851, new Wire.Out().u8(5).i32(channel));
        await(0x851, 5);
    }

    /** Waits for a video call (0x876) and answers it (0x879); returns the room. */
    public int answerVideo() throws Exception {
        int room = await(0x876, -1).in().i32();
        send(0x879, new Wire.Out().i32(room).u8(3));
        await(0x879, -1);
        return room;
    }

    /** Waits for a video call (0x876) and refuses it (0x87b); returns the room. */
    public int refuseVideo() throws Exception {
        int room = await(0x876, -1).in().i32();
        send(0x87b, new Wire.Out().i32(room));
        await(0x87b, -1);
        return room;
    }

    /** Video-calls the user (0x875); returns the room. */
    public int callVideo(int target) throws Exception {
        send(0x875, new Wire.Out().i32(target));
        Wire.In r = await(0x875, -1).in();
        r.u8();
        r.utf8();
        return r.i32();
    }

    /** Enters the video room (0x879) as the caller does once it is open. */
    public void enterVideo(int room) throws Exception {
        send(0x879, new Wire.Out().i32(room).u8(3));
        await(0x879, -1);
    }

    /** Cancels or hangs up the video call (0x877). */
    public void endVideo(int room) throws Exception {
        send(0x877, new Wire.Out().i32(room));
        await(0x877, -1);
    }

    /** Waits until the other side ends the video call (0x878); returns why (1 cancelled, 2 refused, 3 hung up). */
    public int videoEnded() throws Exception {
        Wire.In r = await(0x878, -1).in();
        r.i32();
        r.i32();
        return r.u8();
    }

    /** Applies to join the enterprise with a message (ApplyJoinCompanyProtocol); returns the result. */
    public int applyToJoin(int enterprise, String message) throws Exception {
        send(0x840, new Wire.Out().i32(enterprise).utf8(message));
        return await(0x840, -1).in().u8();
    }

    /** Asks to join the normal group with a message (GroupMemberProtocol 0x474 sub 4); returns the result. */
    public int applyToGroup(int gid, String message) throws Exception {
        send(0x474, new Wire.Out().u8(4).i32(gid).utf8(message));
        Wire.In r = await(0x474, 4).in();
        r.u8();
        return r.u8();
    }

    /** Dismisses the normal group it owns (NormalGroupOperate 0x472 sub 1); returns the result. */
    public int dismissGroup(int gid) throws Exception {
        send(0x472, new Wire.Out().u8(1).i32(gid));
        Wire.In r = await(0x472, 1).in();
        r.u8();
        r.i32();
        return r.u8();
    }

    /** Adds the users to the discussion group (DisGroupInviteProtocol 0x364) and waits for the members' notice. */
    public void addToDisGroup(int gid, int... uids) throws Exception {
        Wire.Out body = new Wire.Out().i32(gid).u8(uids.length);
        for (int uid : uids) {
            body.i32(uid);
        }
        send(0x364, body);
        await(0x364, -1);
    }

    /** Leaves the discussion group (DisGroupExitProtocol 0x362) and waits for the members' notice. */
    public void leaveDisGroup(int gid, int uid) throws Exception {
        send(0x362, new Wire.Out().i32(gid).i32(uid));
        await(0x362, -1);
    }

    /** Waits for a change of a group's settings pushed to a member (GroupModInfoProtocol 0x473 sub 1); returns {gid, who, the settings JSON}. */
    public Object[] groupSettingsChanged() throws Exception {
        Wire.In r = await(0x473, 1).in();
        r.u8();
        r.u8();
        return new Object[]{r.i32(), r.i32(), r.utf8()};
    }

    /** Sends the user a short video message (SendChatProtocol sub 31): the body as the client packs it, the cover's "name,url", no file id. */
    public void sendVideo(int to, byte[] raw, String cover) throws Exception {
        int time = (int) (System.currentTimeMillis() / 1000);
        send(0x420, new Wire.Out().u8(31).i32(to).i32(time).blob(raw).u8(0).utf8(cover).i32(time).i32(time));
        await(0x428, -1);
    }

    /** Creates a one-time work task in the enterprise (NsWorkTaskProtocol 0x803 sub 1) for the members (";uid,uid"); returns its id. */
    public int createTask(int enterprise, String title, String text, String members, int start, int end) throws Exception {
        send(0x803, new Wire.Out().u8(1).i32(enterprise).utf8(title).u8(0).u8(0).utf8("").utf8(text).utf8("[]").u8(0)
                .utf8(members).i32(start).i32(end));
        Wire.In r = await(0x803, 1).in();
        r.u8();
        r.u8();
        return r.i32();
    }

    /** Deletes the whole task (NsWorkTaskProtocol 0x803 sub 2); returns the result (0 done). */
    public int deleteTask(int enterprise, int creator, int task) throws Exception {
        send(0x803, new Wire.Out().u8(2).i32(enterprise).i32(creator).i32(task).utf8(""));
        Wire.In r = await(0x803, 2).in();
        r.u8();
        return r.u8();
    }

    private synchronized void send(int cmd, Wire.Out body) throws Exception {
        byte[] frame = Wire.frame(cmd, 0, body.toByteArray());
        if (writeCipher != null) {
            writeCipher.apply(frame, 0, frame.length);
        }
        out.write(frame);
        out.flush();
    }

    /** The next frame of the command (and sub, the body's first byte, unless -1); others are passed over. */
    private Wire.Frame await(int cmd, int sub) throws Exception {
        byte[] buf = new byte[8192];
        while (true) {
            Wire.Frame f;
            while ((f = reader.next()) != null) {
                if (f.cmd == cmd && (sub < 0 || (f.body.length > 0 && (f.body[0] & 0xff) == sub))) {
                    return f;
                }
            }
            int n = in.read(buf);
            if (n <= 0) {
                throw new IllegalStateException("connection closed");
            }
            reader.append(buf, n);
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
