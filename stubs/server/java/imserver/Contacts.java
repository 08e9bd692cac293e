package imserver;

import java.io.IOException;

/** The server's answers for contacts, friends, friend groups, company directory, friend and staff requests (issue 14). */
final class Contacts {
    private Contacts() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
