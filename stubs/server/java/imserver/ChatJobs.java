package imserver;

import java.io.IOException;

/** The server's answers for chat history, recall, read state, search, forwarding (issues 9, 10). */
final class ChatJobs {
    private ChatJobs() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
