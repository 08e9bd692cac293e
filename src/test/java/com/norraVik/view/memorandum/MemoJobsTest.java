package com.norraVik.view.memorandum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import imserver.OfficeA;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The memorandum, from the App tab: write memos (once an empty one), edit one, kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static List<String> shown(Activity index) {
        RecyclerView list = index.findViewById(R.id.rv_memo_pull_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.memoTitleTv)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_memo_content)).getText());
        }
        return rows;
    }

    private List<String> held() {
        OfficeA.OfficeAState st = OfficeA.of(host.server.state());
        List<String> memos = new ArrayList<>();
        synchronized (st) {
            for (OfficeA.Memo m : st.memos.values()) {
                memos.add(m.owner + " " + m.title + ": " + m.snapshot);
            }
        }
        return memos;
    }

    private void write(Activity index, int fab, String title, String text) {
        // a new memo's first id is the second it was made in: a user makes one a second at most
        host.waitFor(() -> false, 1100);
        AppTabUser.clickable(index.getWindow().getDecorView(), fab).performClick();
        Activity edit = host.await(index);
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.rich_edit_text_container)).setText(text);
        AppTabUser.tapMenu(edit, R.id.item_first);
        host.waitFor(edit::isFinishing, 2000);
    }

    @Test
    public void writeAndEditMemos() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        host.waitFor(() -> index.findViewById(R.id.rl_hint_of_null).isShown(), 3000);

        AppTabUser.clickable(index.getWindow().getDecorView(), R.id.fab_create_memo_with_null).performClick();
        Activity empty = host.await(index);
        AppTabUser.tapMenu(empty, R.id.item_first);
        assertEquals(empty.getString(R.string.memo_is_empty), ShadowToast.getTextOfLatestToast());
        empty.finish();

        write(index, R.id.fab_create_memo_with_null, "Shopping", "Milk and bread");
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        host.waitFor(() -> index.findViewById(R.id.fab_create_memo).isShown(), 3000);
        write(index, R.id.fab_create_memo, "Trip", "Book the train");
        assertTrue(host.waitFor(() -> held().size() == 2, 5000));
        assertEquals(List.of("10001 Shopping: Milk and bread", "10001 Trip: Book the train"), held());

        AppTabUser.tapText(index.findViewById(R.id.rv_memo_pull_list), "Shopping");
        Activity edit = host.await(index);
        assertTrue(host.waitFor(() -> ((EditText) edit.findViewById(R.id.rich_edit_text_container)).getText().toString()
                .startsWith("Milk and bread"), 5000));
        AppTabUser.tapMenu(edit, R.id.item_first);
        ((EditText) edit.findViewById(R.id.rich_edit_text_container)).setText("Milk, bread and eggs");
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertTrue(host.waitFor(() -> held().contains("10001 Shopping: Milk, bread and eggs"), 5000));
        host.waitFor(() -> shown(index).contains("Shopping: Milk, bread and eggs"), 3000);
        host.screenshot(index, "memo-list");
        assertTrue(shown(index).toString(), shown(index).contains("Shopping: Milk, bread and eggs"));
        assertTrue(shown(index).contains("Trip: Book the train"));
    }
}
