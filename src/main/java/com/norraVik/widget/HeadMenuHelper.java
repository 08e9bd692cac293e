package com.norraVik.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zallarix.iminc.R;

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
        boolean redPoint = false;
        /** MenuItem.SHOW_AS_ACTION_* flags; -1 keeps those of the menu resource */
        int style = -1;
    }

    private OptionsMenuCallback callback = null;
    private Menu menu = null;
    private Toolbar toolbar = null;
    private SparseArray<ItemState> states = new SparseArray<>();

    public HeadMenuHelper(OptionsMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The toolbar holds the views of the buttons (getItemView) and the resources of the red point.
     */
    public void setupMenu(Menu menu, Toolbar toolbar) {
        this.menu = menu;
        this.toolbar = toolbar;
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
            if (state.redPoint && this.toolbar != null) {
                item.setIcon(withRedPoint(this.toolbar.getResources(), state.resId));
            } else {
                item.setIcon(state.resId);
            }
            item.setTitle("");
        } else if (state.text != null) {
            item.setIcon(null);
            item.setTitle(state.text);
        } else if (state.resId != 0) {
            item.setIcon(null);
            item.setTitle(state.resId);
        }
        if (state.style >= 0) {
            item.setShowAsAction(state.style);
        }
        item.setVisible(state.visible);
        item.setEnabled(state.enabled);
    }

    /**
     * The icon with the red point drawn over its top right corner.
     */
    private static Drawable withRedPoint(Resources res, int iconResId) {
        Drawable icon = res.getDrawable(iconResId);
        Drawable dot = res.getDrawable(R.drawable.dot_red);
        LayerDrawable layers = new LayerDrawable(new Drawable[] { icon, dot });
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        int dotSize = Math.min(dot.getIntrinsicWidth(), Math.min(width, height) / 3);
        if (dotSize > 0 && width > 0 && height > 0) {
            layers.setLayerInset(1, width - dotSize, 0, 0, height - dotSize);
        }
        return layers;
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

    /**
     * Shows or hides a red point on an image button, e.g. for news behind it.
     */
    public void setItemRedPoint(int index, boolean show) {
        getState(index).redPoint = show;
        apply(index);
    }

    /**
     * Sets the button's show-as-action flags (MenuItem.SHOW_AS_ACTION_*), e.g. 2 to keep it always
     * on the bar.
     */
    public void setMenuItemStyle(int index, int style) {
        getState(index).style = style;
        apply(index);
    }

    /**
     * The view that shows the button on the toolbar, e.g. as the anchor of a guide bubble; null
     * while the menu is not laid out or the button is hidden.
     */
    public View getItemView(int index) {
        if (this.menu == null || this.toolbar == null || index < 0 || index >= this.menu.size()) {
            return null;
        }
        MenuItem item = this.menu.getItem(index);
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View child = this.toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) child;
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    View itemView = menuView.getChildAt(j);
                    if (itemView instanceof MenuView.ItemView && ((MenuView.ItemView) itemView).getItemData() == item) {
                        return itemView;
                    }
                }
            }
        }
        return null;
    }
}
