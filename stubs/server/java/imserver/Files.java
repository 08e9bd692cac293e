package imserver;

import java.io.IOException;

/** The server's answers for chat files, offline files and the net disk (issue 13). */
final class Files {
    private Files() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
