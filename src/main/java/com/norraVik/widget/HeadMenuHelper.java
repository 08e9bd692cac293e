package com.norraVik.widget;

import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The buttons of a page's title bar, addressed by position in R.menu.head_menu_buttons (0 is
 * item_first). Pages set a button up before the menu exists; each setting is kept and applied
 * when setupMenu receives the menu, and applied at once after that. A button with nothing set
 * stays hidden.
 */
public class HeadMenuHelper {

    public interface OptionsMenuCallback {
        void onItemSelected(MenuItem item);
    }

    private static class ItemState {
        boolean visible = false;
        boolean enabled = true;
        boolean isImage = false;
        int resId = 0;
        String text = null;
    }

    private OptionsMenuCallback callback = null;
    private Menu menu = null;
    private SparseArray<ItemState> states = new SparseArray<>();

    public HeadMenuHelper(OptionsMenuCallback callback) {
        this.callback = callback;
    }

    public void setupMenu(Menu menu) {
        this.menu = menu;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem clicked) {
                    if (HeadMenuHelper.this.callback != null) {
                        HeadMenuHelper.this.callback.onItemSelected(clicked);
                    }
                    return true;
                }
            });
            this.apply(i);
        }
    }

    private ItemState getState(int index) {
        ItemState state = this.states.get(index);
        if (state == null) {
            state = new ItemState();
            this.states.put(index, state);
        }
        return state;
    }

    private void apply(int index) {
        if (this.menu == null || index < 0 || index >= this.menu.size()) {
            return;
        }
        MenuItem item = this.menu.getItem(index);
        ItemState state = getState(index);
        if (state.isImage && state.resId != 0) {
            item.setIcon(state.resId);
            item.setTitle("");
        } else if (state.text != null) {
            item.setIcon(null);
            item.setTitle(state.text);
        } else if (state.resId != 0) {
            item.setIcon(null);
            item.setTitle(state.resId);
        }
        item.setVisible(state.visible);
        item.setEnabled(state.enabled);
    }

    public void setItemVisible(int index, boolean visible) {
        getState(index).visible = visible;
        apply(index);
    }

    public void setItemEnabled(int index, boolean enabled) {
        getState(index).enabled = enabled;
        apply(index);
    }

    /**
     * Shows the button with a drawable (isImage) or a string resource.
     */
    public void setMenuItem(int index, boolean isImage, int resId) {
        ItemState state = getState(index);
        state.isImage = isImage;
        state.resId = resId;
        state.text = null;
        state.visible = true;
        apply(index);
    }

    /**
     * Shows the button with a text given as a string.
     */
    public void setTextItem(int index, String text) {
        ItemState state = getState(index);
        state.isImage = false;
        state.resId = 0;
        state.text = text;
        state.visible = true;
        apply(index);
    }
}
