package imserver;

import java.io.IOException;

/** The server's answers for images, short video, voice, emoticons, location, name cards (issues 11, 12). */
final class Media {
    private Media() {
    }

    /** Answers one request of this area; false when the command is not one of its own. */
    static boolean answer(Session s, Wire.Frame f) throws IOException {
        switch (f.cmd) {
            default:
                return false;
        }
    }
}
