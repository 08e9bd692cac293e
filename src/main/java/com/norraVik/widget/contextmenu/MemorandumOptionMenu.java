/*
 * Shows a two-entry dialog menu for one memorandum, and both entries act through the app's
 * memorandum manager. Index 0 toggles the memo's topping state. Index 1 asks for confirmation
 * before deleting the memo. The memorandum is stored before buildItems runs because the first
 * label depends on its topping time, and the dialog is shown from the constructor.
 */
package com.norraVik.widget.contextmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.Memorandum;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;

public class MemorandumOptionMenu extends BaseOptionMenu {
    /**
     * Set once in the constructor and read both when building labels and when handling a
     * selection.
     */
    private Memorandum memorandum = null;

    public static MemorandumOptionMenu newInstance(BaseActivity act, Memorandum memorandum) {
        return new MemorandumOptionMenu(act, memorandum);
    }

    private MemorandumOptionMenu(BaseActivity act, Memorandum memorandum) {
        super(act);

        this.memorandum = memorandum;

        this.buildItems();

        CommonDialogBuilder builder = new CommonDialogBuilder(this.activity);
        this.dialog = builder.setGravity(2).setItemLabels(this.items).setOnIndexChangedListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Selections go to this class's own onItemSelected rather than to an outside
                // listener.
                MemorandumOptionMenu.this.onItemSelected(index);
            }
        }).show();
    }

    @Override
    protected void onItemSelected(int index) {
        switch (index) {
            case 0: {   // topping
                // A positive topping time means the memo is already on top, so 0 is sent to clear
                // it; otherwise the current elapsed seconds from TimeUtil become the new topping
                // time.
                this.activity.getMainApp().getMemorandumManager().requestSetToppingTime(this.activity, memorandum.getMemoId(), (memorandum.getToppingTime() > 0) ? 0 : TimeUtil.getElapsedSeconds());
                break;
            }
            case 1: {
                CommonDialogBuilder cancelBuilder = new CommonDialogBuilder(this.activity);
                // Deletion happens only from the confirm button, and the memo id and data state
                // are read when that button is clicked.
                cancelBuilder.setMessageRes(R.string.is_sure_delete_memo).setConfirmButton(new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dlg) {
                        MemorandumOptionMenu.this.activity.getMainApp().getMemorandumManager().deleteMemo(MemorandumOptionMenu.this.activity, MemorandumOptionMenu.this.memorandum.getMemoId(), MemorandumOptionMenu.this.memorandum.getDataState());

                        return true;
                    }
                }).setCancelButton(R.string.cancel, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dlg) {
                        return true;
                    }
                }).show();
            }
        }
    }

    @Override
    protected void buildItems() {
        // Uses the same test as the topping case: a positive topping time labels the entry as
        // cancel top, otherwise as set top.
        this.items.put(0, this.activity.getStringRes((this.memorandum.getToppingTime() > 0) ? R.string.cancel_chat_top : R.string.setting_top));
        this.items.put(1, this.activity.getStringRes(R.string.delete));
    }
}
