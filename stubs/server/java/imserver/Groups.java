package imserver;

import java.io.IOException;

/** The server's answers for normal, discussion and department groups (issue 15). */
final class Groups {
    private Groups() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
