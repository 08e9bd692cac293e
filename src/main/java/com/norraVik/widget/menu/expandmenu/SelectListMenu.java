/*
 * Generic popup menu configured by a builder: titles as strings or resource ids, optional icons
 * and a click listener, with build creating and showing the menu at once. The menu keeps the
 * builder itself and reads its lists on every call, so later changes to the builder or its lists
 * are what the menu reads.
 */
package com.norraVik.widget.menu.expandmenu;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norraVik.activity.BaseActivity;

import java.util.ArrayList;

public class SelectListMenu extends BaseExpandMenu {

    private SelectListMenuBuilder builder;

    private SelectListMenu(BaseActivity activity, SelectListMenuBuilder builder) {
        super(activity);
        this.builder = builder;
    }

    @Override
    public boolean onItemClick(int position) {
        // Without a listener every click returns false; otherwise the listener's own result is
        // returned.
        return builder.clickListener != null && builder.clickListener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return this.builder.getCount();
    }

    @Override
    public boolean hasIcon(int i) {
        // Icons are all-or-nothing: once set, the list needs an entry for every position or
        // getIconRes throws.
        return builder.iconIds != null;
    }

    @Override
    public int getIconRes(int i) {
        return builder.iconIds.get(i);
    }

    @Override
    public void bindLabel(TextView t, int i) {
        this.builder.bindText(t, i);
    }

    @Override
    public boolean hasRedHint(int position) {
        return builder.checkedStates != null && builder.checkedStates.get(position);
    }


    public static class SelectListMenuBuilder {
        /**
         * Whichever of setTitles or setTitleIds is called last decides which list getCount and
         * bindText use.
         */
        private boolean useStringTitles;
        private ArrayList<String> titles;
        private ArrayList<Integer> titleIds;
        private ArrayList<Integer> iconIds;
        private ArrayList<Boolean> checkedStates;
        private ItemClickListener clickListener;

        public SelectListMenuBuilder setTitles(ArrayList<String> titles) {
            this.useStringTitles = true;
            this.titles = titles;
            return this;
        }

        public SelectListMenuBuilder setTitleIds(ArrayList<Integer> titleIds) {
            this.useStringTitles = false;
            this.titleIds = titleIds;
            return this;
        }

        public SelectListMenuBuilder setIconIds(ArrayList<Integer> iconIds) {
            this.iconIds = iconIds;
            return this;
        }

        public SelectListMenuBuilder setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        int getCount() {
            int count = 0;

            if (useStringTitles) {
                count = titles.size();
            } else {
                count = titleIds.size();
            }

            // The count must be 2 to 7 inclusive; one or eight titles throw
            // ArrayIndexOutOfBoundsException each time the count is asked for, and an unset list
            // throws even earlier.
            if (count < 2 || count > 7) {
                throw new ArrayIndexOutOfBoundsException("textTitle");
            }

            return count;
        }

        void bindText(TextView t, int i) {
            if (useStringTitles) {
                t.setText(titles.get(i));
            } else {
                t.setText(titleIds.get(i));
            }
        }

        public SelectListMenu build(@NonNull BaseActivity activity, @NonNull View root) {
            SelectListMenu menu = new SelectListMenu(activity, this);
            menu.showAtLocation(root);
            return menu;
        }

    }

    public interface ItemClickListener {
        boolean onItemClick(int position);
    }

}
