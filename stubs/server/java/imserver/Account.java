package imserver;

import java.io.IOException;

/** The server's answers for personal info, settings, security, enterprise and staff management (issues 16, 17). */
final class Account {
    private Account() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
