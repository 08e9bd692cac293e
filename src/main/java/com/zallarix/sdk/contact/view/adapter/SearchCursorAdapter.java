/*
 * CursorAdapter for contact search results. Each row shows a coloured initial badge and the
 * contact name. When the row's priority is non-zero, it also shows the matched search text. Each
 * holder resolves its column indexes on its own first bind.
 */
package com.zallarix.sdk.contact.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;

public class SearchCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    private int[] headColors;

    public SearchCursorAdapter(Context context, Cursor c) {
        // false disables auto-requery, so the cursor is refreshed only when the caller swaps or
        // changes it.
        super(context, c, false);
        headColors = context.getResources().getIntArray(ContactResources.ArrayRes.sdkContactHeadColor);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(ContactResources.LayoutRes.sdk_contact_layout_search_contact_item, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        // The holder is cached in the tag and fetched again by bindView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SearchViewHolder holder = (SearchViewHolder) view.getTag();
        holder.bindCursor(cursor);
    }

    public class SearchViewHolder {
        private int priorityIndex;
        private int displayNameIndex;
        private int sortKeyIndex;
        private int searchInfoIndex;
        private TextView labelView;
        private TextView nameView;
        private TextView searchView;
        /**
         * Each holder looks up its columns once, so every cursor bound later must keep the same
         * column layout.
         */
        private boolean firstBind = true;

        public SearchViewHolder(View itemView) {
            labelView = (TextView) itemView.findViewById(ContactResources.IdRes.label_info);
            nameView = (TextView) itemView.findViewById(ContactResources.IdRes.name_info);
            searchView = (TextView) itemView.findViewById(ContactResources.IdRes.search_info);
        }

        public void bindCursor(Cursor cursor) {
            if (firstBind) {
                firstBind = false;
                priorityIndex = cursor.getColumnIndex("priority");
                displayNameIndex = cursor.getColumnIndex("display_name");
                sortKeyIndex = cursor.getColumnIndex("sort_key1");
                searchInfoIndex = cursor.getColumnIndex("search_info");
            }

            int priority = cursor.getInt(priorityIndex);
            String displayName = cursor.getString(displayNameIndex);
            // For example, a sort key starting with "K" gives 10; a key that does not start with
            // an uppercase letter gives 26. The palette is then indexed modulo its length.
            int sortKey = letterIndex(cursor.getString(sortKeyIndex));
            int color = headColors[sortKey % headColors.length];
            GradientDrawable gd = (GradientDrawable) labelView.getBackground().mutate();
            gd.setColor(color);
            // Unlike the contact list, no placeholder is used here, so the display name must be
            // non-empty.
            labelView.setText(String.valueOf(Character.toUpperCase(displayName.charAt(0))));
            nameView.setText(displayName);
            // Priority 0 hides the search-info line; any other value shows that row's search_info
            // text.
            if (priority == 0) {
                searchView.setVisibility(View.GONE);
            } else {
                String searchInfo = cursor.getString(searchInfoIndex);
                searchView.setVisibility(View.VISIBLE);
                searchView.setText(searchInfo);
            }
        }

        /**
         * Uppercase A–Z maps to 0–25, and everything else maps to 26.
         */
        private int letterIndex(String key) {
            int letter = key.charAt(0);
            if (letter >= 'A' && letter <= 'Z') {
                return letter - 'A';
            } else {
                return 26;
            }
        }
    }
}
