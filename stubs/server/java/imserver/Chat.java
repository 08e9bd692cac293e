package imserver;

import java.io.IOException;

/**
 * Chat relay: 0x420 (SendChatProtocol) is stored, acknowledged to the sender with 0x428
 * (SendMsgConfirmProtocol) and pushed to the receivers with 0x421 (ReceiveChatProtocol,
 * chatMsg/ReceiveChatMsgHandler); receivers who are not logged in get it at their next login,
 * marked offline. The message body is relayed as the client packed it.
 */
public final class Chat {
    private Chat() {
    }

    /**
     * A text message from one user to another (chatType 0), to a normal group (1), a discussion group (2) or a department group (3), sent on the
     * server's side as the client would send it: stored, then pushed to the receivers who are
     * logged in and kept for the others.
     */
    public static State.Message inject(ImServer server, int chatType, int from, int to, String text) throws IOException {
        return relay(server, server.state().addMessage(chatType, from, to, State.now(), packText(text), 0));
    }

    /** A message the server stored: pushed to its receivers who are logged in and kept for the others (a group's sender excepted). */
    static State.Message relay(ImServer server, State.Message m) throws IOException {
        if (m.chatType == 0) {
            deliver(server, m.to, m);
        } else {
            for (int member : Files.membersOf(server.state(), m.chatType, m.to)) {
                if (member != m.from) {
                    deliver(server, member, m);
                }
            }
        }
        return m;
    }

    /** A plain text body as chatMsg/pack/BlobWriter packs it: the font segment, then u8 18 and the UTF-8 text. */
    static byte[] packText(String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        Wire.Out out = new Wire.Out().u8(7).u8(0x42).u8(6).u8(0).u8(10).i32(0).u8(18);
        if (t.length > 255) {
            out.u8(0x41).u16(t.length);
        } else {
            out.u8(0x42).u8(t.length);
        }
        return out.bytes(t).toByteArray();
    }

    /** The text segments (type 18) of a message body, joined; the other segments are skipped. */
    public static String textOf(byte[] raw) {
        StringBuilder b = new StringBuilder();
        int pos = 0;
        while (pos + 2 < raw.length) {
            int type = raw[pos] & 0xff;
            int len;
            if (raw[pos + 1] == 0x41) {
                len = ((raw[pos + 2] & 0xff) << 8) | (raw[pos + 3] & 0xff);
                pos += 4;
            } else {
                len = raw[pos + 2] & 0xff;
                pos += 3;
            }
            if (type == 18) {
                b.append(new String(raw, pos, Math.min(len, raw.length - pos), java.nio.charset.StandardCharsets.UTF_8));
            }
            pos += len;
        }
        return b.toString();
    }

    /** Chat id of "My computer": the user's own desktop client, which the stand-in does not run; it keeps what is sent there. */
    static final int MY_COMPUTER = 5;

    /** 0x420: sub 0 text to a user, sub 1 text to a normal group. */
    static void send(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        if (sub >= 27 && sub <= 30) { // file messages (Files)
            Files.sendFileMessage(s, f);
            return;
        }
        if (sub != 0 && sub != 1) {
            if (!Media.send(s, f, sub) && !Groups.departmentSend(s, f, sub) && !Groups.disGroupSend(s, f, sub)) {
                ImServer.log("0x420 sub " + sub + " not relayed");
            }
            return;
        }
        int to = in.i32();
        int clientTime = in.i32();
        byte[] raw = in.blob();
        int encFlag = in.u8();
        State.User u = s.user;
        if (sub == 0) {
            if (to != MY_COMPUTER && s.state.user(to) == null) {
                refuse(s, f, 1, to, clientTime, "No such user");
                return;
            }
            if (to != MY_COMPUTER && s.state.user(to).blacklist.contains(u.uid)) {
                refuse(s, f, 1, to, clientTime, "You are on this user's blacklist");
                return;
            }
            State.Message m = s.state.addMessage(0, u.uid, to, clientTime, raw, encFlag);
            in.i32(); // send status
            if (in.u8() == 1) { // burn after reading, for u16 seconds once opened
                ChatJobs.chatState(s.state).burnSeconds.put(m.id, in.u16());
            }
            confirm(s, f, 1, m);
            if (to != MY_COMPUTER) {
                deliver(s.server, to, m);
            }
        } else {
            State.Group g = s.state.group(to);
            if (g == null || !g.members.contains(u.uid)) {
                refuse(s, f, 4, to, clientTime, "Not a member of this group");
                return;
            }
            if (!Groups.maySpeak(s.state, g, u.uid)) {
                refuse(s, f, 4, to, clientTime, "Only the group owner and managers may speak");
                return;
            }
            State.Message m = s.state.addMessage(1, u.uid, to, clientTime, raw, encFlag);
            confirm(s, f, 4, m);
            for (int member : g.members) {
                if (member != u.uid) {
                    deliver(s.server, member, m);
                }
            }
        }
    }

    /**
     * 0x428: u8 remote type (1 user, 4 normal group), i32 target, i32 message number in its
     * conversation, i32 client time, u8 0, i32 server message id, gbk {"servertime":..}.
     */
    static void confirm(Session s, Wire.Frame f, int remoteType, State.Message m) throws IOException {
        s.send(0x428, f.identity, new Wire.Out().u8(remoteType).i32(m.to).i32(m.seq).i32(m.clientTime).u8(0)
                .i32(m.id).gbk("{\"servertime\":" + m.serverTime + "}"));
    }

    static void refuse(Session s, Wire.Frame f, int remoteType, int to, int clientTime, String reason) throws IOException {
        s.send(0x428, f.identity, new Wire.Out().u8(remoteType).i32(to).i32(0).i32(clientTime).u8(1).utf8(reason));
    }

    /** Pushes m to uid now, or keeps it for uid's next login. */
    static void deliver(ImServer server, int uid, State.Message m) throws IOException {
        Session receiver = server.sessionOf(uid);
        if (receiver == null) {
            server.state().keepUndelivered(uid, m);
            Service.pushOffline(server, uid, m);
            return;
        }
        receiver.push(0x421, receiveBody(server.state(), m, uid, false));
    }

    /** The messages kept while the user was away, pushed after login with the offline mark, then the end mark. */
    static void deliverKept(Session s) throws IOException {
        for (State.Message m : s.state.takeUndelivered(s.user.uid)) {
            s.push(0x421, receiveBody(s.state, m, s.user.uid, true));
            Media.pushUrls(s, m);
        }
        s.push(0x421, new Wire.Out().u8(23)); // sub 23: the kept messages are all delivered
    }

    /**
     * 0x421 sub 0 (handleSingleChatMsg): i32 sender, i32 server time, bytes, u8 offline, i32
     * number, i32 the sender's client time (the receiver's fingerprint of the message), u16, u8, i32 target, u8 encryption, i32 id, str site (the sender's name), u8 file
     * state (1 burn after reading), u16 seconds. Sub 1 (handleNormalGroupMsg, in its setters' order): i32 group, i32
     * sender, i32 server time, bytes, u8 offline, i32 number, i32 client time, u16, u8, u8, i32
     * id, str site.
     */
    private static Wire.Out receiveBody(State state, State.Message m, int receiver, boolean offline) {
        State.User sender = state.user(m.from);
        String site = sender == null ? "" : sender.name;
        if (m.chatType == 0) {
            int seconds = ChatJobs.chatState(state).burnSeconds.getOrDefault(m.id, 0);
            return new Wire.Out().u8(0).i32(m.from).i32(m.serverTime).blob(m.raw).u8(offline ? 1 : 0).i32(m.seq)
                    .i32(m.clientTime).u16(0).u8(0).i32(receiver).u8(m.encFlag).i32(m.id).utf8(site)
                    .u8(seconds > 0 ? 1 : 0).u16(seconds);
        }
        if (m.chatType == 2) { // discussion group (sub 5, handleDisGroupMsg): a gbk string where the others have a byte
            return new Wire.Out().u8(5).i32(m.to).i32(m.from).i32(m.serverTime).blob(m.raw).u8(offline ? 1 : 0)
                    .i32(m.seq).i32(m.clientTime).u16(0).u8(0).gbk("").i32(m.id).utf8(site);
        }
        return new Wire.Out().u8(m.chatType == 3 ? 12 : 1).i32(m.to).i32(m.from).i32(m.serverTime).blob(m.raw).u8(offline ? 1 : 0)
                .i32(m.seq).i32(m.clientTime).u16(0).u8(0).u8(0).i32(m.id).utf8(site);
    }
}
