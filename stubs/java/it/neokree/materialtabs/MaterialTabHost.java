// Stand-in for MaterialTabs (it.neokree.materialtabs), which no repository serves: a row of text
// tabs in a horizontal scroller, the selected one underlined in the accent colour.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends HorizontalScrollView {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private final LinearLayout row;
    private int textColor = 0xFFFFFFFF;
    private int accentColor = 0xFF3D8DF0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(tabs.size());
        tab.setColors(textColor, accentColor);
        tabs.add(tab);
        row.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the tabs too, so the host can be filled again. */
    @Override
    public void removeAllViews() {
        tabs.clear();
        row.removeAllViews();
    }

    public void setSelectedNavigationItem(int position) {
        for (MaterialTab tab : tabs) {
            tab.setActive(tab.getPosition() == position);
        }
    }

    /** Lays the tabs out again after the list or the colours changed. */
    public void notifyDataSetChanged() {
        for (MaterialTab tab : tabs) {
            tab.setColors(textColor, accentColor);
        }
        row.requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        notifyDataSetChanged();
    }
}
