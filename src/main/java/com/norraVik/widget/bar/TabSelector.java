/*
 * Drives a two-tab bar. The constructor finds two clickable layouts, their icons and their labels
 * in the root view, and one shared click handler maps the clicked layout to index 0 or 1. A click
 * reports that index to the callback and then calls select. select repaints the previous tab as
 * inactive and the new one as active. The current index is kept in selected, so select must get 0
 * or 1 to index the three parallel arrays.
 */
package com.norraVik.widget.bar;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.IntValueCallback;
import com.norraVik.widget.TintImageView;

/**
 * 带图标的Tab
 */
public class TabSelector {
    /** 选择回调 */
    private IntValueCallback listener = null;
    /** Tab横栏 */
    private RelativeLayout[] tabLayouts = null;
    /** Tab的图标 */
    private TintImageView[] tabIcons = null;
    /** Tab的名称 */
    private TextView[] tabLabels = null;
    /** 选择项 */
    private int selected = 0;

    private final View rootView;

    public TabSelector(View root) {
        this.rootView = root;
        View.OnClickListener ocListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the second layout yields 0; only the two layouts carry this
                // listener.
                int tag = 0;
                if (tabLayouts[0] == v) {
                    tag = 0;
                } else if (tabLayouts[1] == v) {
                    tag = 1;
                }
                // The callback is told before the highlight moves.
                if (listener != null) {
                    listener.onValue(tag);
                }
                select(tag);
            }
        };
        tabLayouts = new RelativeLayout[2];
        tabLayouts[0] = (RelativeLayout) root.findViewById(R.id.timing_send);
        tabLayouts[1] = (RelativeLayout) root.findViewById(R.id.finished);
        for (RelativeLayout tabLayout : tabLayouts) {
            tabLayout.setOnClickListener(ocListener);
        }

        tabIcons = new TintImageView[2];
        tabIcons[0] = (TintImageView) root.findViewById(R.id.fbtiming_send);
        tabIcons[1] = (TintImageView) root.findViewById(R.id.fbfinished);

        tabLabels = new TextView[2];
        tabLabels[0] = (TextView) root.findViewById(R.id.tvtiming_send);
        tabLabels[1] = (TextView) root.findViewById(R.id.tvfinished);

        // Since selected starts at 0, this paints tab 0 inactive and then active, so tab 0 ends up
        // highlighted and tab 1 keeps its layout colours.
        select(selected);
    }

    private void updateTab(int tag, boolean active) {
        // The icon is given the colour resource id itself, while the label below gets the resolved
        // colour value.
        tabIcons[tag].setImageColor(active ? R.color.click_blue : R.color.gray_blue);
        if (rootView != null) {
            tabLabels[tag].setTextColor(ContextCompat.getColor(rootView.getContext(),
                    active ? R.color.click_blue : R.color.gray_blue));
        }
    }

    public void setListener(IntValueCallback l) {
        listener = l;
    }

    public void select(int pos) {
        updateTab(selected, false);
        selected = pos;
        updateTab(selected, true);
    }

}
