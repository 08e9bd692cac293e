package imserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The server's answers for push, statistics, diagnostics, log upload, reports. */
public final class Service {
    /** What this area keeps: each user's push token and the reports users made. */
    public static final class ServiceState {
        public final Map<Integer, String> pushTokens = new HashMap<>();
        public final List<Report> reports = new ArrayList<>();
        /** The push service's devices, by the device name they registered with: their device id. */
        public final Map<String, String> pushDevices = new LinkedHashMap<>();
        /** The push devices connected to the MQTT front, by device id (the client id). */
        public final Map<String, Socket> pushConnections = new HashMap<>();
        /** Each push device's AES key (Base64), given at registration. */
        final Map<String, String> pushKeys = new HashMap<>();
        /** The messages pushed to devices: uid, then the text. */
        public final List<String> pushed = new ArrayList<>();
        ServerSocket mqtt;
        /** The log requests sent to users' apps (0x675 sub 0), by task id: uid and the days asked. */
        public final Map<Integer, String> logTasks = new LinkedHashMap<>();
        /** The task ids the apps took (their sub 0 echo). */
        public final List<Integer> logTasksTaken = new ArrayList<>();
        /** The log files the apps uploaded, in arrival order. */
        public final List<LogFile> logFiles = new ArrayList<>();
    }

    /** An uploaded log file: its kind (type), its group (key), its name and its bytes. */
    public static final class LogFile {
        public final int type;
        public final String key, name;
        public final byte[] data;

        LogFile(int type, String key, String name, byte[] data) {
            this.type = type;
            this.key = key;
            this.name = name;
            this.data = data;
        }
    }

    /** A report of a user (type 0) or a group (type 1): the reason (offence 0..4), the text and the pictures. */
    public static final class Report {
        public final int reporter, type, target, offence;
        public final String content;
        public final String[] pictures;

        Report(int reporter, int type, int target, int offence, String content, String[] pictures) {
            this.reporter = reporter;
            this.type = type;
            this.target = target;
            this.offence = offence;
            this.content = content;
            this.pictures = pictures;
        }
    }

    private Service() {
    }

    public static ServiceState state(State state) {
        return state.area(ServiceState.class, ServiceState::new);
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case 0x50a: { // PushTokenProtocol: the device token ("deviceId:2"), empty to unregister; no reply
                String token = in.gbk();
                synchronized (s.state) {
                    if (token.isEmpty()) {
                        state(s.state).pushTokens.remove(s.user.uid);
                    } else {
                        state(s.state).pushTokens.put(s.user.uid, token);
                    }
                }
                return true;
            }
            case 0x895: { // ReportStateCheckProtocol: may this user report the target now?
                String q = in.utf8();
                s.reply(f, new Wire.Out().utf8(check(s, field(q, "report_type"), field(q, "report_id"))));
                return true;
            }
            case 0x894: // ReportViolationProtocol: the report itself
                s.reply(f, new Wire.Out().utf8(report(s, in.utf8())));
                return true;
            case 0x675: // UploadLogProtocol: sub 0, the app took log task n (its files follow on /upload_log); sub 4 echoes a path
                if (in.u8() == 0) {
                    int task = in.i32();
                    synchronized (s.state) {
                        state(s.state).logTasksTaken.add(task);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks uid's app for its logs of days ("yyyyMMdd,yyyyMMdd"; "0,0" all it keeps) with 0x675 sub 0
     * (task id, days). Returns the task id, or -1 when uid is not logged in.
     */
    public static int askForLogs(ImServer server, int uid, String days) throws IOException {
        Session s = server.sessionOf(uid);
        if (s == null) {
            return -1;
        }
        int task;
        synchronized (server.state()) {
            Map<Integer, String> tasks = state(server.state()).logTasks;
            task = tasks.size() + 1;
            tasks.put(task, uid + " " + days);
        }
        s.push(0x675, new Wire.Out().u8(0).i32(task).gbk(days));
        return task;
    }

    /** One file of an app's log upload (/upload_log); false when the post carries no file. */
    static boolean logFile(ImServer server, Map<String, byte[]> parts) {
        byte[] data = parts.get("file");
        if (data == null) {
            return false;
        }
        String type = new String(parts.getOrDefault("type", "0".getBytes()), StandardCharsets.UTF_8);
        LogFile f = new LogFile(type.matches("-?\\d+") ? Integer.parseInt(type) : 0,
                new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8),
                new String(parts.getOrDefault("fileName", new byte[0]), StandardCharsets.UTF_8), data);
        synchronized (server.state()) {
            state(server.state()).logFiles.add(f);
        }
        ImServer.log("log file " + f.name + " (" + f.key + "): " + data.length + " bytes");
        return true;
    }

    /** result 0 lets the report page open; an unknown target, or one this user reported already, is refused. */
    private static String check(Session s, int type, int target) {
        synchronized (s.state) {
            boolean exists = type == 0 ? s.state.user(target) != null : type == 1 && s.state.group(target) != null;
            if (!exists) {
                return result(1, "The reported account does not exist");
            }
            for (Report r : state(s.state).reports) {
                if (r.reporter == s.user.uid && r.type == type && r.target == target) {
                    return result(2, "You have reported this account already; it is being handled");
                }
            }
            return result(0, "");
        }
    }

    private static String report(Session s, String q) {
        int type = field(q, "report_type"), target = field(q, "report_id"), offence = field(q, "offence_type");
        String refused = check(s, type, target);
        if (!refused.startsWith("{\"result\":0,")) {
            return refused;
        }
        if (offence < 0 || offence > 4) {
            return result(3, "Unknown reason");
        }
        String content = new String(Base64.getMimeDecoder().decode(text(q, "report_content")), StandardCharsets.UTF_8);
        String pics = new String(Base64.getMimeDecoder().decode(text(q, "report_pic")), StandardCharsets.UTF_8);
        if (pics.isEmpty()) {
            return result(4, "Please add a screenshot");
        }
        synchronized (s.state) {
            List<Report> reports = state(s.state).reports;
            reports.add(new Report(s.user.uid, type, target, offence, content, pics.split(";")));
            return result(0, "Report " + reports.size() + " received, thank you");
        }
    }

    /**
     * The push service's HTTP API, under /push (the app's custom push server setting points there):
     * /push/api/register?deviceName=N gives the device its id and key (the same id again for a
     * known device name), /push/dns?id=D names the MQTT server the device connects to.
     */
    static String push(ImServer server, String path, Map<String, String> q) throws IOException {
        ServiceState st = state(server.state());
        synchronized (server.state()) {
            if (path.equals("/push/api/register") && q.get("deviceName") != null) {
                String id = st.pushDevices.computeIfAbsent(q.get("deviceName"), n -> "dev" + (st.pushDevices.size() + 1));
                String key = Base64.getEncoder().encodeToString(digest(id + "|" + q.get("deviceName")));
                st.pushKeys.put(id, key);
                return "{\"deviceId\":\"" + id + "\",\"encryptionKey\":\"" + key + "\",\"groups\":[]}";
            }
            if (path.equals("/push/dns") && st.pushDevices.containsValue(q.get("id"))) {
                return "tcp://127.0.0.1:" + mqttFront(st).getLocalPort();
            }
        }
        return "";
    }

    /**
     * The MQTT front the push devices keep a connection to: it accepts CONNECT, SUBSCRIBE,
     * UNSUBSCRIBE and PINGREQ (MQTT 3.1/3.1.1) and remembers each connected client id.
     */
    private static ServerSocket mqttFront(ServiceState st) throws IOException {
        if (st.mqtt == null) {
            st.mqtt = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (!st.mqtt.isClosed()) {
                    try {
                        Socket c = st.mqtt.accept();
                        Thread r = new Thread(() -> mqttSession(st, c), "imserver-mqtt");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "imserver-mqtt-accept");
            t.setDaemon(true);
            t.start();
        }
        return st.mqtt;
    }

    private static void mqttSession(ServiceState st, Socket c) {
        String clientId = null;
        try (c) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                int type = in.readUnsignedByte() >> 4;
                int length = 0;
                for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                    b = in.readUnsignedByte();
                    length |= (b & 0x7f) << shift;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                Wire.In p = new Wire.In(body);
                switch (type) {
                    case 1: // CONNECT: protocol name, level, flags, keep-alive, then the client id
                        p.blob();
                        p.bytes(4);
                        clientId = new String(p.blob(), StandardCharsets.UTF_8);
                        synchronized (st) {
                            st.pushConnections.put(clientId, c);
                        }
                        synchronized (c) {
                            out.write(new byte[]{0x20, 2, 0, 0});
                        }
                        break;
                    case 8: { // SUBSCRIBE: packet id, then topic + qos pairs; every qos is granted
                        int id = p.u16();
                        java.io.ByteArrayOutputStream granted = new java.io.ByteArrayOutputStream();
                        while (p.remaining() > 0) {
                            p.blob();
                            granted.write(p.u8());
                        }
                        out.write(new byte[]{(byte) 0x90, (byte) (2 + granted.size()), (byte) (id >> 8), (byte) id});
                        out.write(granted.toByteArray());
                        break;
                    }
                    case 10: { // UNSUBSCRIBE
                        int id = p.u16();
                        out.write(new byte[]{(byte) 0xb0, 2, (byte) (id >> 8), (byte) id});
                        break;
                    }
                    case 12: // PINGREQ
                        synchronized (c) {
                            out.write(new byte[]{(byte) 0xd0, 0});
                        }
                        break;
                    case 14: // DISCONNECT
                        return;
                    default:
                        break;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            if (clientId != null) {
                synchronized (st) {
                    st.pushConnections.remove(clientId, c);
                }
            }
        }
    }

    /**
     * A chat message kept for uid while it is away: when uid's app has a push token and its device
     * is connected, the device gets it at once on its personal topic, as a custom push message
     * (dataType 0: who wrote, the text) for the app's package, AES/CBC under the device's key.
     */
    static void pushOffline(ImServer server, int uid, State.Message m) throws IOException {
        if (m.chatType == 0) {
            push(server, uid, m.from, 0, Chat.textOf(m.raw), String.valueOf(m.id));
        }
    }

    /** A call to uid while it is away goes the same way (dataType 2: who calls, the call's text). */
    static void pushCall(ImServer server, int uid, int caller, int channel) throws IOException {
        push(server, uid, caller, 2, "Incoming voice call", "call " + channel);
    }

    private static void push(ImServer server, int uid, int fromUid, int dataType, String text, String seq) throws IOException {
        ServiceState st = state(server.state());
        Socket device;
        byte[] packet;
        synchronized (server.state()) {
            String token = st.pushTokens.get(uid);
            State.User from = server.state().user(fromUid);
            if (token == null || from == null) {
                return;
            }
            String id = token.substring(0, token.lastIndexOf('_') < 0 ? token.indexOf(':') : token.lastIndexOf('_'));
            device = st.pushConnections.get(id);
            if (device == null) {
                return;
            }
            String json = "{\"dataType\":" + dataType + ",\"data\":{\"target\":" + fromUid + ",\"type\":0,\"msg\":\"" + ImServer.jsonEscape(text)
                    + "\",\"nickName\":\"" + ImServer.jsonEscape(from.name) + "\",\"vibrate\":1,\"voice\":1}}";
            byte[] iv = digest(id + "|" + seq);
            byte[] payload;
            try {
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(Base64.getDecoder().decode(st.pushKeys.get(id)), "AES"),
                        new javax.crypto.spec.IvParameterSpec(iv));
                payload = c.doFinal(json.getBytes(StandardCharsets.UTF_8));
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            // PushMessage as MessagePack: [type 1, isGroup false, targetId, iv, payload, style 2 (custom), package, action 0]
            java.io.ByteArrayOutputStream msg = new java.io.ByteArrayOutputStream();
            msg.write(0x98);
            msg.write(1);
            msg.write(0xc2);
            raw(msg, id.getBytes(StandardCharsets.UTF_8));
            raw(msg, Base64.getEncoder().encodeToString(iv).getBytes(StandardCharsets.UTF_8));
            raw(msg, payload);
            msg.write(2);
            raw(msg, "com.zallarix.iminc".getBytes(StandardCharsets.UTF_8));
            msg.write(0);
            // MQTT PUBLISH, QoS 0, on the device's personal topic
            byte[] topic = ("personal_" + id).getBytes(StandardCharsets.UTF_8);
            java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
            p.write(0x30);
            for (int left = 2 + topic.length + msg.size(); ; ) {
                int b = left & 0x7f;
                left >>= 7;
                p.write(left > 0 ? b | 0x80 : b);
                if (left == 0) {
                    break;
                }
            }
            p.write(topic.length >> 8);
            p.write(topic.length);
            p.writeBytes(topic);
            p.writeBytes(msg.toByteArray());
            packet = p.toByteArray();
            st.pushed.add(uid + " " + text);
        }
        synchronized (device) {
            device.getOutputStream().write(packet);
            device.getOutputStream().flush();
        }
    }

    /** A MessagePack raw (string or bytes). */
    private static void raw(java.io.ByteArrayOutputStream out, byte[] b) {
        if (b.length < 32) {
            out.write(0xa0 | b.length);
        } else {
            out.write(0xda);
            out.write(b.length >> 8);
            out.write(b.length);
        }
        out.writeBytes(b);
    }

    private static byte[] digest(String text) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(int result, String desc) {
        return "{\"result\":" + result + ",\"desc\":\"" + ImServer.jsonEscape(desc) + "\"}";
    }

    /** A number field of a flat JSON object; 0 when it is missing. */
    private static int field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** A string field of a flat JSON object (the client's fields here are Base64, with escaped line breaks); "" when missing. */
    private static String text(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\n", "\n").replace("\\/", "/") : "";
    }
}
