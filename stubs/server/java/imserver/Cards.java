package imserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The contact SDK's card server ("My customers", app 20000): the IM server hands the app a
 * token for it (WebUrlProtocol 0x573 sub 7), and /func/iface.aspx keeps each account's cards
 * (act=bcard.sync_custom) and the cards shared with others (act=bcard.share_custom).
 */
public final class Cards {
    public static final int APP = 20000;

    /** The tokens given out (token: account) and each account's cards by server id. */
    public static final class CardState {
        final Map<String, String> tokens = new HashMap<>();
        public final Map<String, Map<Long, JsonObject>> cards = new HashMap<>();
        /** Each card shared: the account, the card's server id and the targets JSON (frd, dis, eg, ng ids). */
        public final List<String[]> shares = new ArrayList<>();
        long nextId = 1;
        long clock = 1;
    }

    private Cards() {
    }

    public static CardState state(State state) {
        return state.area(CardState.class, CardState::new);
    }

    /**
     * 0x573 sub 7 for app 20000: u8 7, u8 0, i32 enterprise, i32 app, u8 1, utf8 the card server,
     * i32 request number, utf8 the token (the client's "remark").
     */
    static void token(Session s, Wire.Frame f, int eid, int seq) throws IOException {
        CardState st = state(s.state);
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (st) {
            st.tokens.put(token, s.user.account);
        }
        s.reply(f, new Wire.Out().u8(7).u8(0).i32(eid).i32(APP).u8(1).utf8(s.server.httpBase()).i32(seq).utf8(token));
    }

    /**
     * POST /func/iface.aspx?act=bcard.sync_custom, form field custom = {"time", "add", "mod", "del"},
     * headers account and token. Answers {"code":0,"result":{"time","hasadd":[{clientId,serverId}],
     * "hasmod":[ids],"add":[cards changed since the client's time by others],"del":[]}}; a wrong
     * token gets code 1.
     */
    static void http(ImServer server, HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String account = ex.getRequestHeaders().getFirst("account");
        String token = ex.getRequestHeaders().getFirst("token");
        CardState st = state(server.state());
        JsonObject reply = new JsonObject();
        ImServer.log("cards " + q.get("act") + " for " + account);
        synchronized (st) {
            if (token == null || account == null || !account.equals(st.tokens.get(token))) {
                reply.addProperty("code", 1);
            } else if ("bcard.sync_custom".equals(q.get("act"))) {
                reply.addProperty("code", 0);
                reply.add("result", sync(st, st.cards.computeIfAbsent(account, a -> new LinkedHashMap<>()),
                        JsonParser.parseString(form(body).get("custom")).getAsJsonObject()));
            } else if ("bcard.recognition".equals(q.get("act"))) {
                JsonObject info = recognize(part(raw, ex.getRequestHeaders().getFirst("Content-Type"), "image"));
                reply.addProperty("code", info == null ? 3 : 0);
                if (info != null) {
                    JsonObject card = new JsonObject();
                    card.add("info", info);
                    JsonArray result = new JsonArray();
                    result.add(card);
                    reply.add("result", result);
                }
            } else if ("bcard.share_custom".equals(q.get("act"))) {
                // a card of the account's own goes to the targets ({"Code": 0}); 4 when it has no such card
                String id = q.getOrDefault("custom_id", "");
                boolean own = id.matches("\\d+") && st.cards.getOrDefault(account, Map.of()).containsKey(Long.parseLong(id));
                reply.addProperty("Code", own ? 0 : 4);
                if (own) {
                    st.shares.add(new String[]{account, id, q.getOrDefault("targets", "")});
                }
            } else {
                reply.addProperty("code", 2);
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static JsonObject sync(CardState st, Map<Long, JsonObject> mine, JsonObject up) {
        long since = up.get("time").getAsLong();
        List<Long> touched = new ArrayList<>();
        JsonArray hasAdd = new JsonArray();
        for (JsonElement e : up.getAsJsonArray("add")) {
            JsonObject card = e.getAsJsonObject();
            long id = st.nextId++;
            JsonObject done = new JsonObject();
            done.addProperty("clientId", card.get("pct_cid").getAsLong());
            done.addProperty("serverId", id);
            hasAdd.add(done);
            card.remove("pct_cid");
            card.addProperty("pct_pkid", id);
            card.addProperty("pct_updatetime", st.clock++);
            mine.put(id, card);
            touched.add(id);
        }
        JsonArray hasMod = new JsonArray();
        for (JsonElement e : up.getAsJsonArray("mod")) {
            JsonObject card = e.getAsJsonObject();
            long id = card.get("pct_pkid").getAsLong();
            if (mine.containsKey(id)) {
                card.remove("pct_cid");
                card.addProperty("pct_updatetime", st.clock++);
                mine.put(id, card);
                hasMod.add(id);
                touched.add(id);
            }
        }
        for (JsonElement e : up.getAsJsonArray("del")) {
            mine.remove(e.getAsLong());
        }
        JsonArray add = new JsonArray();
        for (Map.Entry<Long, JsonObject> c : mine.entrySet()) {
            if (!touched.contains(c.getKey()) && c.getValue().get("pct_updatetime").getAsLong() > since) {
                add.add(c.getValue());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("time", st.clock - 1);
        result.add("hasadd", hasAdd);
        result.add("hasmod", hasMod);
        result.add("add", add);
        result.add("del", new JsonArray());
        return result;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(pair.substring(0, eq), new String(URLDecoder.decode(pair.substring(eq + 1),
                        StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    /**
     * act=bcard.recognition ({"code":0,"result":[{"info":card}]}): reads the card from the picture, as far as the picture carries it as
     * text: the QR code printed on the card (MECARD "N:..;TEL:..;EMAIL:..;ORG:..;" or a vCard).
     * Answers the card's fields, or null when the picture holds no readable card.
     */
    static JsonObject recognize(byte[] image) throws IOException {
        if (image == null) {
            ImServer.log("cards: no picture sent");
            return null;
        }
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        if (img == null) {
            ImServer.log("cards: the " + image.length + " bytes are no picture");
            return null;
        }
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String text;
        try {
            text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                            img.getWidth(), img.getHeight(), px)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            ImServer.log("cards: no code on the " + img.getWidth() + "x" + img.getHeight() + " picture");
            return null;
        }
        ImServer.log("cards: the card says " + text);
        JsonObject info = new JsonObject();
        JsonArray tel = new JsonArray();
        JsonArray mail = new JsonArray();
        for (String field : text.replaceFirst("^MECARD:", "").split("[;\\n]")) {
            int colon = field.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = field.substring(0, colon).split(";")[0].trim().toUpperCase();
            String value = field.substring(colon + 1).trim();
            switch (key) {
                case "N":
                case "FN":
                    info.addProperty("pct_name", value.replace(",", " ").trim());
                    break;
                case "ORG":
                    info.addProperty("pct_company", value);
                    break;
                case "TITLE":
                    info.addProperty("pct_job", value);
                    break;
                case "ADR":
                    info.addProperty("pct_addr", value);
                    break;
                case "URL":
                    info.addProperty("pct_web", value);
                    break;
                case "TEL":
                    JsonObject t = new JsonObject();
                    t.addProperty("k", "mobile");
                    t.addProperty("v", value);
                    tel.add(t);
                    break;
                case "EMAIL":
                    mail.add(value);
                    break;
                default:
                    break;
            }
        }
        if (!info.has("pct_name")) {
            return null;
        }
        info.add("pct_tel", tel);
        info.add("pct_mail", mail);
        return info;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + boundary.length())) {
            int head = at + boundary.length();
            int data = text.indexOf("\r\n\r\n", head);
            if (data < 0) {
                break;
            }
            if (text.substring(head, data).contains("name=\"" + name + "\"")) {
                int end = text.indexOf("\r\n" + boundary, data + 4);
                return java.util.Arrays.copyOfRange(body, data + 4, end < 0 ? body.length : end);
            }
        }
        return null;
    }
}
