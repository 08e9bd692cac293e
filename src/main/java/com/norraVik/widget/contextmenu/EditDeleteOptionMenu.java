/*
 * Shows a two-entry dialog menu, with delete at index 0 and edit at index 1, and passes the picked
 * index to the caller's OptionClickListener. The constructor fills the labels and then shows the
 * dialog, so creating an instance is enough to display it.
 */
package com.norraVik.widget.contextmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;

public class EditDeleteOptionMenu extends BaseOptionMenu{
    public static EditDeleteOptionMenu newInstance(BaseActivity act, OptionClickListener listener) {
        return new EditDeleteOptionMenu(act, listener);
    }

    private EditDeleteOptionMenu(BaseActivity act, OptionClickListener listener) {
        super(act);
        this.listener = listener;
        // buildItems must run before the builder below, because setItemLabels takes the items
        // filled here.
        this.buildItems();

        this.dialog = new CommonDialogBuilder(this.activity)
            .setGravity(2)
                .setItemLabels(this.items)
                .setOnIndexChangedListener(new OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        // The listener may be null, in which case a selection is ignored.
                        if (EditDeleteOptionMenu.this.listener != null) {
                            EditDeleteOptionMenu.this.listener.onItemSelected(index);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onItemSelected(int index) {
        switch (index) {
            case 1: {
                int curNetState = this.activity.getMainApp().getNetworkState().getState();
                // Any state value other than 3 shows the network error toast; index 0 does nothing
                // here.
                if (curNetState != 3) {
                    this.activity.showToastRes(R.string.net_error_please_check);
                }

                break;
            }
        }
    }

    @Override
    protected void buildItems() {
        this.items.put(0, this.activity.getStringRes(R.string.delete));
        this.items.put(1, this.activity.getStringRes(R.string.edit));
    }
}
