package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Approvals;
import imserver.OfficeA;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Office-assistant cards in chat (seed: bob's leave request and carol's purchase, both waiting
 * for alice): approve one, reject the other; the server holds the decisions and the card shows
 * the used button disabled and the other gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeCardJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The card whose content shows the text. */
    private static View card(Activity chat, String content) {
        View v = Screen.text(chat.getWindow().getDecorView(), content);
        while (v.getId() != R.id.msg_item_office_assistant_define) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The buttons a card shows: text, and "(off)" when disabled. */
    private static List<String> buttons(View card) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.tv_1, R.id.tv_2, R.id.tv_3}) {
            TextView b = card.findViewById(id);
            if (b.isShown()) {
                shown.add(b.getText() + (b.isEnabled() ? "" : " (off)"));
            }
        }
        return shown;
    }

    private int state(int request) {
        OfficeA.OfficeAState st = OfficeA.of(host.server.state());
        synchronized (st) {
            return st.requests.get(request).state;
        }
    }

    private Activity openCards(Activity main) {
        main.findViewById(R.id.rec_show).performClick();
        Activity chat = host.await(main);
        String leave = "Bob Li asks for 3 days of leave from Monday";
        assertTrue(host.waitFor(() -> Screen.shows(chat, leave) && Screen.shows(chat, "Carol Wu asks to buy two monitors"), 15000));
        return chat;
    }

    @Test
    public void approveAndRejectCards() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity chat = openCards(main);
        View leave = card(chat, "Bob Li asks for 3 days of leave from Monday");
        assertEquals(List.of("Approve", "Reject"), buttons(leave));
        leave.findViewById(R.id.tv_1).performClick();
        assertTrue(host.waitFor(() -> state(501) == Approvals.APPROVED, 5000));
        host.screenshot(chat, "office-cards-approved"); // drawn as the user sees it before the next tap
        card(chat, "Carol Wu asks to buy two monitors").findViewById(R.id.tv_2).performClick();
        assertTrue(host.waitFor(() -> state(502) == Approvals.REJECTED, 5000));
        assertEquals(Approvals.APPROVED, state(501));

        chat.onBackPressed();
        host.waitFor(() -> false, 1000);
        Activity again = openCards(main);
        host.screenshot(again, "office-cards");
        assertEquals(List.of("Approve (off)"), buttons(card(again, "Bob Li asks for 3 days of leave from Monday")));
        assertEquals(List.of("Reject (off)"), buttons(card(again, "Carol Wu asks to buy two monitors")));
    }
}
