/*
 * Holds one toolbar button's label, count, checked flag and colour resources, and forwards clicks
 * to the callback given at construction, passing the item itself.
 */
package com.norraVik.widget.bar;

import com.zallarix.iminc.R;
import com.norraVik.widget.PageItem;

/**
 * 工具栏按键
 */
public class ToolBarItem extends PageItem {
    private String label = null; // 名称
    private int count = 0; // 统计量
    private int normalColor = R.color.tool_bar_normal;

    private ToolBar.ToolClickListener callback = null; // 工具点击的回调

    private boolean checked = false;

    /**
     * Used only by createEmpty: the label stays null, the count is 0 and there is no callback, so
     * performClick on such an item does nothing.
     */
    private ToolBarItem() {
    }

    public ToolBarItem(String lb, int ct, boolean check, ToolBar.ToolClickListener cb) {
        label = lb;
        count = ct;
        callback = cb;
        checked = check;
    }

    public static ToolBarItem createEmpty() {
        return new ToolBarItem();
    }

    public ToolBarItem(String lb, int ct, ToolBar.ToolClickListener cb) {
        this(lb, ct, false, cb);
    }

    public int getCount() {
        return count;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Unlike the normal colour, the pressed colour is fixed and has no setter.
     */
    public int getPressedColor() {
        return R.color.tool_bar_pressed;
    }

    public String getLabel() {
        return label;
    }

    public void performClick() {
        if (callback != null) {
            callback.onToolClicked(this);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only clears the flag; it can be true again only on a new item built with check set.
     */
    public void uncheck() {
        checked = false;
    }
}
