package imserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in IM server, on loopback: HTTP (check_login, uploads, downloads) and the framed TCP
 * protocol, over the state seeded from stubs/server/seed.txt.
 *
 * <pre>
 * ImServer server = new ImServer(State.load(Paths.get("stubs/server/seed.txt")));
 * int[] ports = server.start(0, 0);   // 0 = any free port; returns {http, tcp}
 * ... DebugSettings.loginServer = 5; DebugSettings.customServerUrl = server.httpBase() + "/";
 * server.stop();
 * </pre>
 *
 * From the command line: {@code ImServer [httpPort [tcpPort [seedFile]]]}; it prints the ports.
 */
public final class ImServer {
    public static final Path DEFAULT_SEED = Paths.get("stubs", "server", "seed.txt");

    private final State state;
    private final HttpFront http = new HttpFront(this);
    private final Map<Integer, Session> online = new ConcurrentHashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private ServerSocket tcp;
    private int httpPort, tcpPort;

    public ImServer(State state) {
        this.state = state;
    }

    /** Starts both sides; a port of 0 picks a free one. Returns {httpPort, tcpPort}. */
    public synchronized int[] start(int httpPort, int tcpPort) throws IOException {
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        this.tcpPort = tcp.getLocalPort();
        this.httpPort = http.start(httpPort);
        Thread accept = new Thread(this::acceptLoop, "imserver-accept");
        accept.setDaemon(true);
        accept.start();
        log("listening: http " + this.httpPort + ", tcp " + this.tcpPort);
        return new int[]{this.httpPort, this.tcpPort};
    }

    public synchronized void stop() {
        http.stop();
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    public int httpPort() {
        return httpPort;
    }

    public int tcpPort() {
        return tcpPort;
    }

    /** "http://127.0.0.1:port", the base of check_login, uploads and files. */
    public String httpBase() {
        return "http://127.0.0.1:" + httpPort;
    }

    public State state() {
        return state;
    }

    public boolean isOnline(int uid) {
        return online.containsKey(uid);
    }

    /**
     * Closes uid's session with 0x402: text, isRe (4 = the client forgets the saved password) and
     * type (1 = logged in elsewhere, 2 = account closed). False if uid is not logged in.
     */
    public boolean closeSession(int uid, String text, int isRe, int type) {
        Session s = online.get(uid);
        if (s == null) {
            return false;
        }
        s.closeWithNotice(text, isRe, type);
        return true;
    }

    Session sessionOf(int uid) {
        return online.get(uid);
    }

    /** A second login of the same account closes the first session. */
    void loggedIn(Session s) {
        Session earlier = online.put(s.user.uid, s);
        if (earlier != null && earlier != s) {
            earlier.closeWithNotice("Your account has logged in on another device", 0, 1);
        }
    }

    void loggedOut(Session s) {
        sessions.remove(s);
        if (s.user != null) {
            online.remove(s.user.uid, s);
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                Session s = new Session(this, socket);
                sessions.add(s);
                Thread t = new Thread(s, "imserver-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    static void log(String text) {
        System.err.println("[imserver] " + text);
    }

    static String jsonEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path seed = args.length > 2 ? Paths.get(args[2]) : DEFAULT_SEED;
        int[] ports = new ImServer(State.load(seed)).start(httpPort, tcpPort);
        System.out.println("http " + ports[0]);
        System.out.println("tcp " + ports[1]);
        Thread.currentThread().join();
    }
}
