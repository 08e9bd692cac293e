package com.norraVik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Searching contacts and groups from the main screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSearchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The texts the view shows, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the row of the list that shows the text. */
    static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Friends by name, company, department and discussion groups by name; a text that finds nobody leads on to finding new friends or groups. */
    @Test
    public void searchContactsAndGroups() throws Exception {
        imserver.Groups.DisGroup crew = new imserver.Groups.DisGroup(5001, "Project crew");
        crew.members.addAll(List.of(10001, 10002));
        imserver.Groups.of(host.server.state()).disGroups.put(crew.id, crew);
        Activity main = host.loginAs("alice", "alice123");
        host.awaitNormalGroups();
        main.findViewById(R.id.item_first).performClick();
        EditText search = main.findViewById(R.id.edit_text_search);
        RecyclerView results = main.findViewById(R.id.listContainer);

        search.setText("Bob");
        assertTrue(host.waitFor(() -> texts(results).contains("Bob Li"), 10000));
        host.screenshot(main, "search-01-friend");
        clickRow(results, "Bob Li");
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        search.setText("Project");
        assertTrue(host.waitFor(() -> texts(results).contains("Project Alpha") && texts(results).contains("Project crew"), 5000));
        assertFalse(texts(results).contains("Bob Li"));
        // no contact found: the contacts' group goes after the groups
        assertTrue(texts(results).toString(), texts(results).indexOf(main.getString(R.string.contact_people)) > texts(results).indexOf("Project Alpha"));
        host.screenshot(main, "search-02-group");

        // a department group alice is in, by its name in any case
        search.setText("sales");
        assertTrue(host.waitFor(() -> texts(results).contains("Sales"), 5000));
        assertEquals(main.getString(R.string.cogroup_label_name), texts(results).get(texts(results).indexOf("Sales") - 1));
        clickRow(results, "Sales");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        search.setText("zzz");
        assertTrue(host.waitFor(() -> !texts(results).contains("Project Alpha"), 5000));
        assertEquals(List.of(main.getString(R.string.contact_people), main.getString(R.string.more_contact_people),
                main.getString(R.string.cogroup), main.getString(R.string.more_normalgroup)), texts(results));
        clickRow(results, main.getString(R.string.more_contact_people));
        Intent find = shadowOf(main).getNextStartedActivity();
        assertEquals(FindFriendActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("zzz", find.getStringExtra("search_string"));
        clickRow(results, main.getString(R.string.more_normalgroup));
        Intent findGroup = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNorGroupActivity.class.getName(), findGroup.getComponent().getClassName());
        assertEquals("zzz", findGroup.getStringExtra("search_string"));
    }
}
