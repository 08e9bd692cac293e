package com.norraVik.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

/** The ways into the contact screens that several tests take, each as a user takes it. */
final class Routes {
    private Routes() {
    }

    /** Logs in and opens the contacts tab once the friend groups have arrived. */
    static Activity contactsTab(AppHost host, String account, String password) {
        Activity main = host.loginAs(account, password);
        main.findViewById(R.id.rlContact).performClick();
        // the main screen may have been shown before the groups arrived: going to another tab and back asks again
        if (!host.waitFor(() -> Screen.shows(main, "My friends"), 3000)) {
            main.findViewById(R.id.rlRecently).performClick();
            main.findViewById(R.id.rlContact).performClick();
        }
        assertTrue("contacts: " + Screen.texts(main), host.waitFor(() -> Screen.shows(main, "My friends"), 10000));
        return main;
    }

    /** From the contacts tab: Colleagues, then the colleague's row; returns the profile screen. */
    static Activity colleague(AppHost host, Activity main, String name) {
        main.findViewById(R.id.rl_company_contact).performClick();
        assertTrue("directory: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                host.waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null, 5000));
        Activity directory = host.await(main);
        assertTrue(Screen.texts(directory).toString(), host.waitFor(() -> Screen.shows(directory, name), 8000));
        Screen.tap(host, directory, name);
        Activity detail = host.await(directory);
        assertTrue(host.waitFor(() -> Screen.shows(detail, "Friend group"), 5000));
        return detail;
    }
}
