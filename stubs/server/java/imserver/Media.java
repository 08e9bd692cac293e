package imserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The server's answers for images, short video, voice, emoticons, location, name cards.
 *
 * Files: a chat picture (ulTempPic.jsp) is stored as "img&lt;id&gt;_&lt;width&gt;_&lt;height&gt;.&lt;ext&gt;" under
 * /files/&lt;id&gt;/, which the client names "img&lt;id&gt;==.&lt;ext&gt;" (DownloadThumImageTask.getImageFileNameFromUrl);
 * its thumbnail is "thum-img&lt;id&gt;_&lt;w&gt;_&lt;h&gt;.jpg" beside it. The original sent after a resized picture
 * (medium_name=img&lt;id&gt;==) is kept with that picture as "original-img&lt;id&gt;_&lt;w&gt;_&lt;h&gt;.&lt;ext&gt;".
 * Messages: pictures (0x420 subs 16/23/17/18), voice (20/24/21/22) and short video (31/34/32/33) are stored and relayed as
 * Chat relays text; the "name,url" each carries is kept by name, pushed to a picture's receivers when the
 * message reaches them (0x421 sub 2/3/6/13), and receivers ask for it by name with 0x598 (PhotoVoiceUrlProtocol).
 */
final class Media {
    /**
     * This area's state: the "name,url" of each picture or voice clip sent, by name without extension; the stored
     * original of a picture, by the picture's id; the "name,url" list of each picture message, by message id.
     */
    static final class MediaState {
        final Map<String, String> urlByName = new HashMap<>();
        final Map<Integer, Integer> originals = new HashMap<>();
        final Map<Integer, String> pictures = new HashMap<>();
    }

    private Media() {
    }

    private static MediaState state(State s) {
        return s.area(MediaState.class, MediaState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            case 0x598:
                urls(s, f);
                return true;
            case 0x837:
                chatPictures(s, f);
                return true;
            default:
                return false;
        }
    }

    /**
     * 0x420 subs 16/23/17/18 (picture to a user / normal group / discussion / department group): i32 to, i32 client time, bytes, u8 encryption,
     * utf8 "name,url", i32 0, i32 client time[, u8 uploaded, u16 store flag]; subs 20/24/21/22 (voice): ... u8
     * encryption, utf8 "name,url", i32 client time[, u8, u16]; subs 31/34/32/33 (short video): ... u8 encryption,
     * utf8 picture "name,url", i32, i32[, i32 file id], the named chat file becoming the receiver's. Stored and
     * relayed as Chat relays text; false for other subs.
     */
    static boolean send(Session s, Wire.Frame f, int sub) throws IOException {
        int chatType;
        switch (sub) {
            case 16:
            case 20:
            case 31:
                chatType = 0;
                break;
            case 23:
            case 24:
            case 34:
                chatType = 1;
                break;
            case 17:
            case 21:
            case 32:
                chatType = 2;
                break;
            case 18:
            case 22:
            case 33:
                chatType = 3;
                break;
            default:
                return false;
        }
        Wire.In in = f.in();
        in.u8();
        int to = in.i32();
        int clientTime = in.i32();
        byte[] raw = in.blob();
        int encFlag = in.u8();
        String urls = in.utf8();
        keep(s.state, urls);
        State.User u = s.user;
        if ((sub == 31 || sub == 34) && in.remaining() >= 12) {
            in.i32();
            in.i32();
            shortVideoFile(s, in.i32(), chatType, to);
        }
        if (chatType == 0) {
            if (s.state.user(to) == null) {
                Chat.refuse(s, f, 1, to, clientTime, "No such user");
                return true;
            }
            State.Message m = s.state.addMessage(0, u.uid, to, clientTime, raw, encFlag);
            keepPictures(s.state, sub, m, urls);
            Chat.confirm(s, f, 1, m);
            Chat.deliver(s.server, to, m);
            pushUrls(s.server.sessionOf(to), m);
        } else {
            java.util.List<Integer> members = Files.membersOf(s.state, chatType, to);
            int remoteType = chatType == 1 ? 4 : chatType == 2 ? 3 : 2;
            if (!members.contains(u.uid)) {
                Chat.refuse(s, f, remoteType, to, clientTime, "Not a member of this group");
                return true;
            }
            State.Message m = s.state.addMessage(chatType, u.uid, to, clientTime, raw, encFlag);
            keepPictures(s.state, sub, m, urls);
            Chat.confirm(s, f, remoteType, m);
            for (int member : members) {
                if (member != u.uid) {
                    Chat.deliver(s.server, member, m);
                    pushUrls(s.server.sessionOf(member), m);
                }
            }
        }
        ImServer.log("0x420 sub " + sub + " from " + u.uid + " to " + to + ": " + urls);
        return true;
    }

    /** The sender's uploaded chat file of a short video is now the receiver's to download (ImDownLoadFile). */
    private static void shortVideoFile(Session s, int fileId, int chatType, int to) {
        Files.FilesState fs = Files.of(s.state);
        synchronized (fs) {
            Files.ImFile file = fs.imFiles.get(fileId);
            if (file != null && file.from == s.user.uid && file.toType == -1) {
                file.toType = chatType;
                file.to = to;
                file.sendTime = State.now();
            }
        }
    }

    /** Keeps each "name,url" of a picture list (entries split by ';') under its name. */
    private static void keep(State state, String list) {
        MediaState ms = state(state);
        synchronized (ms) {
            for (String entry : list.split(";")) {
                int comma = entry.indexOf(',');
                if (comma > 0) {
                    ms.urlByName.put(stripExtension(entry.substring(0, comma)), entry);
                }
            }
        }
    }

    /** Keeps the "name,url" list of a picture message (subs 16, 23, 17, 18) under the message's id. */
    private static void keepPictures(State state, int sub, State.Message m, String urls) {
        if (sub == 16 || sub == 23 || sub == 17 || sub == 18) {
            MediaState ms = state(state);
            synchronized (ms) {
                ms.pictures.put(m.id, urls);
            }
        }
    }

    /**
     * 0x421 sub 2 (one-to-one) / 3 (normal group) / 6 (discussion group) / 13 (department group), after a picture
     * message reaches a receiver, once per picture: i32 sender (the group for subs 3, 6 and 13), gbk "name,url", i32 0, i32 target
     * (ReceiveChatMsgHandler.handleImageUrls); the receiver keeps the url and fetches the thumbnail.
     * Nothing for a receiver not logged in (null) or a message that names no picture.
     */
    static void pushUrls(Session receiver, State.Message m) throws IOException {
        if (receiver == null) {
            return;
        }
        String urls;
        MediaState ms = state(receiver.state);
        synchronized (ms) {
            urls = ms.pictures.get(m.id);
        }
        if (urls == null) {
            return;
        }
        for (String entry : urls.split(";")) {
            if (!entry.isEmpty()) {
                receiver.push(0x421, new Wire.Out().u8(m.chatType == 0 ? 2 : m.chatType == 1 ? 3 : m.chatType == 2 ? 6 : 13).i32(m.chatType == 0 ? m.from : m.to)
                        .gbk(entry).i32(0).i32(m.to));
            }
        }
    }

    /**
     * 0x837 (PicInfoProtocol) sub 0: i32 type (0 user, 3 normal group, 2 discussion group, 1 department group), i32 chat, i16 count, i32 chat seq,
     * i32 picture index, u8 direction, gbk note, i32 n, n x {i32, i32} -> u8 0, u8 type, i32 chat, i16 count,
     * i32 chat seq, i32 picture index, u8 direction, utf8 note, utf8 JSON [[seq, "name,url", server time,
     * picture index, sender], ...]: the pictures the chat's messages name, in the order of the conversation,
     * ending right before the picture at (chat seq, picture index) when that is given, at most count of them;
     * the client reads the array from the end, newest first.
     */
    private static void chatPictures(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        in.u8();
        int type = in.i32();
        int chat = in.i32();
        int count = in.u16();
        int fromSeq = in.i32();
        int fromIdx = in.i32();
        int direction = in.u8();
        int me = s.user.uid;
        java.util.List<Object> rows = new java.util.ArrayList<>();
        MediaState ms = state(s.state);
        for (State.Message m : s.state.messages()) {
            boolean ofChat = type == 0
                    ? m.chatType == 0 && (m.from == me && m.to == chat || m.from == chat && m.to == me)
                    : m.chatType == ChatJobs.serverType(type) && m.to == chat;
            String urls;
            synchronized (ms) {
                urls = ms.pictures.get(m.id);
            }
            if (!ofChat || urls == null) {
                continue;
            }
            int idx = 0;
            for (String entry : urls.split(";")) {
                if (entry.isEmpty()) {
                    continue;
                }
                if (fromSeq != 0 && (m.seq > fromSeq || m.seq == fromSeq && idx >= fromIdx)) {
                    break;
                }
                rows.add(java.util.Arrays.asList(m.seq, entry, m.serverTime, idx, m.from));
                idx++;
            }
        }
        java.util.List<Object> page = rows.subList(Math.max(0, rows.size() - count), rows.size());
        s.reply(f, new Wire.Out().u8(0).u8(type).i32(chat).u16(page.size()).i32(fromSeq).i32(fromIdx).u8(direction)
                .utf8("").utf8(Json.text(page)));
        ImServer.log("0x837 " + type + "/" + chat + " from " + fromSeq + "/" + fromIdx + ": " + page.size() + " pictures");
    }

    /**
     * 0x598: subs 0 (picture) and 2 (voice) of a one-to-one chat: i32 sender, gbk name, i32 chat partner
     * -> u8 sub, i32 partner, u8 n, n x {i32 id, utf8 "name,url"}; the other subs (group, enterprise,
     * department): i32 chat, i32 sender, gbk name -> u8 sub, u8 n, n x {i32 chat, i32 id, utf8
     * "name,url"}. A name the server does not know gets an empty list.
     */
    private static void urls(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int sub = in.u8();
        boolean personal = sub == 0 || sub == 2;
        int chat;
        String name;
        if (personal) {
            in.i32();
            name = in.gbk();
            chat = in.i32();
        } else {
            chat = in.i32();
            in.i32();
            name = in.gbk();
        }
        String entry;
        MediaState ms = state(s.state);
        synchronized (ms) {
            entry = ms.urlByName.get(stripExtension(name));
        }
        Wire.Out out = new Wire.Out().u8(sub);
        if (personal) {
            out.i32(chat);
        }
        if (entry == null) {
            out.u8(0);
        } else {
            out.u8(1);
            if (!personal) {
                out.i32(chat);
            }
            out.i32(0).utf8(entry);
        }
        ImServer.log("0x598 sub " + sub + " " + name + " -> " + entry);
        s.reply(f, out);
    }

    /**
     * The url a finished upload answers with, or null when the upload is not a chat picture or voice
     * (HttpFront then stores it under its own name).
     */
    static String stored(ImServer server, String kind, Map<String, String> q, int uid, String name, byte[] data) {
        State state = server.state();
        String base = server.httpBase() + "/files/";
        if (kind.equals("ulTempPic")) {
            String medium = q.get("medium_name");
            if (medium != null && medium.matches("img\\d+==")) {
                int id = Integer.parseInt(medium.substring(3, medium.length() - 2));
                State.StoredFile picture = state.file(id);
                if (picture != null) {
                    String stored = "original-" + pictureName(id, data, extension(name));
                    State.StoredFile original = state.addFile(uid, kind, stored, data);
                    MediaState ms = state(state);
                    synchronized (ms) {
                        ms.originals.put(id, original.id);
                    }
                    return base + id + "/" + stored;
                }
            }
            State.StoredFile f = state.addFile(uid, kind, name, data);
            return base + f.id + "/" + pictureName(f.id, data, extension(name));
        }
        if (kind.equals("ulVoice")) {
            State.StoredFile f = state.addFile(uid, kind, name, data);
            return base + f.id + "/" + name;
        }
        return null;
    }

    /** The bytes of /files/&lt;id&gt;/&lt;part&gt; for a chat picture: its thumbnail, its original or itself. */
    static byte[] served(ImServer server, State.StoredFile f, String part) {
        if (!f.kind.equals("ulTempPic")) {
            return f.data;
        }
        if (part.startsWith("thum-")) {
            return thumbnail(f.data);
        }
        if (part.startsWith("original-")) {
            MediaState ms = state(server.state());
            Integer original;
            synchronized (ms) {
                original = ms.originals.get(f.id);
            }
            return original != null ? server.state().file(original).data : f.data;
        }
        return f.data;
    }

    private static String pictureName(int id, byte[] data, String ext) {
        int w = 0;
        int h = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                w = image.getWidth();
                h = image.getHeight();
            }
        } catch (IOException e) {
            ImServer.log("picture " + id + " not readable: " + e.getMessage());
        }
        return "img" + id + "_" + w + "_" + h + ext;
    }

    /**
     * A JPEG made as the client makes its own thumbnail of a picture it sends (FileUtil3.compressImageToFile): the
     * longer side cut, from the top left, to at most twice the shorter, then fitted in 300 x 300 pixels; data itself
     * when it is no picture ImageIO reads.
     */
    private static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return data;
            }
            int cw = Math.min(image.getWidth(), image.getHeight() * 2);
            int ch = Math.min(image.getHeight(), image.getWidth() * 2);
            double scale = Math.min(1.0, 300.0 / Math.max(cw, ch));
            int w = Math.max(1, (int) (cw * scale));
            int h = Math.max(1, (int) (ch * scale));
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.drawImage(image, 0, 0, w, h, 0, 0, cw, ch, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? ".jpg" : name.substring(dot);
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
