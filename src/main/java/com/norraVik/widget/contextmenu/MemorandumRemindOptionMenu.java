/*
 * Shows a two-button menu for a memorandum's reminder. Index 0 reopens the remind time picker on
 * the current view, and index 1 sends a message that turns the reminder off. The view is captured
 * from the activity at construction, and the menu shows itself from the constructor.
 */
package com.norraVik.widget.contextmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.view.memorandum.MemorandumRichEditTextView;
import com.norraVik.widget.menu.RoundCornerButtonsMenu;

public class MemorandumRemindOptionMenu extends RoundCornerButtonsMenu {
    private final static int[] INDEXES = {0, 1};
    private final static int[] TITLES = {R.string.modify_remind_time, R.string.cancel_remind_time};

    private int editMode = -1;
    private BaseView view = null;
    private int memoId;

    public MemorandumRemindOptionMenu(BaseActivity act, int editMode, int memoId) {
        super(act);
        this.view = act.getCurrentView();

        this.setItems(INDEXES, TITLES);

        this.editMode = editMode;
        this.memoId = memoId;
        // editMode and memoId are assigned before show, so they are in place for any click.
        this.show();
    }

    @Override
    protected void onItemClick(int index) {
        switch (index) {
            case 0: {
                // Only edit mode 0 opens the picker, and the current view must then be a
                // MemorandumRichEditTextView or the cast fails.
                if (this.editMode == 0) {
                    ((MemorandumRichEditTextView) this.view).showRemindTimePicker(true);
                }
                break;
            }
            case 1: {   // cancel remind time
                MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO_REMIND);
                // The message carries one entry at slot 0 for this memo id, with reminding off and
                // a remind time of 0.
                pm.setMemoNum(1);
                pm.setMemoID(0, this.memoId);
                pm.setRemindMe(0, false);
                pm.setRemindTime(0, 0);

                this.activity.sendMessage(pm);
                break;
            }
        }
    }
}
