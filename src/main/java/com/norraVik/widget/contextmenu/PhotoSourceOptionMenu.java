/*
 * Offers two choices, take photo at index 0 and album at index 1, as a round-corner button menu.
 * The static show builds the menu, attaches the caller's listener and displays it.
 */
package com.norraVik.widget.contextmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.menu.RoundCornerButtonsMenu;

public class PhotoSourceOptionMenu extends RoundCornerButtonsMenu {
    private final static int[] INDEXES = {0, 1};
    private final static int[] TITLES = {R.string.take_photo, R.string.album};

    public static void show(BaseActivity act, ButtonSelectListener listener) {
        PhotoSourceOptionMenu menu = new PhotoSourceOptionMenu(act);
        menu.setListener(listener);
        menu.show();
    }

    private PhotoSourceOptionMenu(BaseActivity act) {
        super(act);
        this.setItems(INDEXES, TITLES);
    }

    /**
     * This override takes no action of its own for a clicked index.
     */
    @Override
    protected void onItemClick(int index) {

    }
}
