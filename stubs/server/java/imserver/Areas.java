package imserver;

import java.io.IOException;

/** The requests each area of the server answers, one class per area; Queries holds the login-time ones. */
final class Areas {
    private Areas() {
    }

    static boolean answer(Session s, Wire.Frame f) throws IOException {
        if (Contacts.answer(s, f)) {
            return true;
        }
        if (Groups.answer(s, f)) {
            return true;
        }
        if (ChatJobs.answer(s, f)) {
            return true;
        }
        if (Media.answer(s, f)) {
            return true;
        }
        if (Files.answer(s, f)) {
            return true;
        }
        if (Account.answer(s, f)) {
            return true;
        }
        if (AttendanceCrmCalls.answer(s, f)) {
            return true;
        }
        if (OfficeApps.answer(s, f)) {
            return true;
        }
        if (Service.answer(s, f)) {
            return true;
        }
        if (Recent.answer(s, f)) {
            return true;
        }
        return false;
    }
}
