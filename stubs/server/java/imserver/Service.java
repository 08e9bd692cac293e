package imserver;

import java.io.IOException;

/** The server's answers for push, statistics, diagnostics, log upload, reports (issue 23). */
final class Service {
    private Service() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
