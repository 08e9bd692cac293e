package imserver;

import java.io.IOException;

/** The server's answers for app centre, web apps, office assistant, attendance, work calendar, memos, reminders, CRM, calls (issues 18-22). */
final class Office {
    private Office() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
