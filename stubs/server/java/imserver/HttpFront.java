package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The HTTP side: check_login (login/LoginOp) answering with this server's TCP address and its
 * upload and download bases; the chunked multipart uploads of net/CcHttp.uploadFile
 * ("/ls/ulTempPic.jsp", "ulThumbPic.jsp", "ulHeadPic.jsp", "ulVoice.jsp"; the last chunk is
 * answered "0,&lt;url&gt;"; chat pictures and voice are named by {@link Media}); and the stored files under
 * "/files/&lt;id&gt;/&lt;name&gt;" (a chat picture's thumbnail and original beside it), with "Range: bytes=n-"
 * answered 200 from byte n as net/HttpDownloader expects; the update description and apk ("/update/android/..").
 */
final class HttpFront {
    /** An upload whose chunks have not all arrived, by its key parameter. */
    private static final class Upload {
        final byte[] data;
        int received = 0;

        Upload(int total) {
            data = new byte[total];
        }
    }

    private final ImServer server;
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer http;

    HttpFront(ImServer server) {
        this.server = server;
    }

    int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "imserver-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // Taken raw: the client joins its upload base and "/ls/.." into "//ls/..", which
            // URI would read as an authority.
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = target[0].replaceAll("/{2,}", "/");
            Map<String, String> q = query(target.length > 1 ? target[1] : null);
            if (path.equals("/check_login")) {
                checkLogin(ex, q);
            } else if (path.startsWith("/ls/ul") && path.endsWith(".jsp")) {
                upload(ex, path.substring(4, path.length() - 4), q);
            } else if (path.equals("/upload_log")) {
                boolean kept = Service.logFile(server, parts(ex));
                send(ex, kept ? 200 : 400, (kept ? "0" : "no file").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                download(ex, path);
            } else if (Files.serves(path)) {
                Files.http(server, ex, path, q);
            } else if (path.equals("/func/iface.aspx")) {
                Cards.http(server, ex, q);
            } else if (path.startsWith("/update/android/")) {
                sendFound(ex, Account.update(server, path));
            } else if (path.equals("/securitycenter.html")) {
                send(ex, 200, Account.securityPage(server, q));
            } else if (path.startsWith("/push/")) {
                send(ex, 200, Service.push(server, path, q).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(WorkTasks.AFFIX_PATH) && WorkTasks.AFFIX_DOWNLOAD.equals(q.get("o"))) {
                sendFrom(ex, WorkTasks.affixData(server, q));
            } else if (path.equals(WorkTasks.AFFIX_PATH)) {
                send(ex, 200, WorkTasks.affix(server, q, ex.getRequestBody().readAllBytes()));
            } else if (path.equals(ChatJobs.STAT_PAGE)) {
                sendFound(ex, ChatJobs.statPage(server, q));
            } else if (path.startsWith("/oa/")) {
                sendFound(ex, OfficeApps.page(server, path, q));
            } else {
                sendFound(ex, Logins.http(server, path, q));
            }
        } catch (RuntimeException e) {
            ImServer.log("http " + ex.getRequestURI() + " failed: " + e);
        }
    }

    private void checkLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        String json;
        if (q.get("account") == null || q.get("account").isEmpty()) {
            json = "{\"ret\":1}";
        } else {
            String base = server.httpBase();
            json = "{\"ret\":0,\"NS_ser\":[[\"ns1\",\"127.0.0.1:" + server.tcpPort() + "\"]],"
                    + "\"new_servers\":{\"download_servers\":{\"" + base + "/files/\":[\"" + base + "/files/\"]},"
                    + "\"upload_servers\":{\"http\":[\"" + base + "\"]}}}";
        }
        ImServer.log("check_login " + q.get("account"));
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One multipart chunk: the file part's bytes land at range=a-b of an upload of total bytes,
     * keyed by the key parameter (the same on every chunk of one upload).
     */
    private void upload(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        int headStart = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        int dataStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart) + 4;
        int dataEnd = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
        String head = new String(body, headStart, dataStart - headStart, StandardCharsets.ISO_8859_1);
        int nameAt = head.indexOf("filename=\"");
        String name = nameAt < 0 ? "file" : head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));

        int total = q.containsKey("total") ? Integer.parseInt(q.get("total")) : dataEnd - dataStart;
        int from = q.containsKey("range") ? Integer.parseInt(q.get("range").split("-")[0]) : 0;
        int uid = q.containsKey("uid") && !q.get("uid").isEmpty() ? Integer.parseInt(q.get("uid")) : 0;
        String key = q.getOrDefault("key", "") + "/" + uid + "/" + total;
        byte[] complete = null;
        synchronized (uploads) {
            Upload up = uploads.computeIfAbsent(key, k -> new Upload(total));
            System.arraycopy(body, dataStart, up.data, from, dataEnd - dataStart);
            up.received += dataEnd - dataStart;
            if (up.received >= total) {
                uploads.remove(key);
                complete = up.data;
            }
        }
        String reply = "0";
        if (complete != null) {
            String url = Media.stored(server, kind, q, uid, name, complete);
            if (url == null) {
                State.StoredFile f = server.state().addFile(uid, kind, name, complete);
                url = server.httpBase() + "/files/" + f.id + "/" + name;
            }
            reply = "0," + url;
            ImServer.log(kind + " from " + uid + ": " + total + " bytes -> " + reply);
        }
        send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data post, by their field name. */
    private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0); at >= 0; ) {
            int dataStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
            int dataEnd = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (dataStart < 4 || dataEnd < 0) {
                break;
            }
            String head = new String(body, at, dataStart - at, StandardCharsets.ISO_8859_1);
            int nameAt = head.indexOf("name=\"") + 6;
            parts.put(head.substring(nameAt, head.indexOf('"', nameAt)), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
            at = dataEnd + 2;
        }
        return parts;
    }

    private void download(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        State.StoredFile f = parts.length > 2 && parts[2].matches("\\d+") ? server.state().file(Integer.parseInt(parts[2])) : null;
        if (f == null) {
            ex.getResponseHeaders().set("code", "1");
            send(ex, 404, new byte[0]);
            return;
        }
        sendFrom(ex, parts.length > 3 ? Media.served(server, f, parts[3]) : f.data);
    }

    /** The bytes (404 with header code 1 when none), from byte n when asked with "Range: bytes=n-", with header code 0. */
    private static void sendFrom(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) {
            ex.getResponseHeaders().set("code", "1");
            send(ex, 404, new byte[0]);
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6).split("-")[0].trim()));
        }
        byte[] out = new byte[data.length - from];
        System.arraycopy(data, from, out, 0, out.length);
        ex.getResponseHeaders().set("code", "0");
        send(ex, 200, out);
    }

    /** The body made for the address, or 404 "not found" when there is none. */
    private static void sendFound(HttpExchange ex, byte[] body) throws IOException {
        if (body == null) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, body);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
