/*
 * RecyclerView adapter over a contacts cursor that inflates contact rows and sticky headers, and
 * also acts as a SectionIndexer for a letter index. When mode is anything other than 1, rows are
 * grouped by the first character of the sort-key column and indexed through
 * ContactAlphabetIndexer. In mode 1, rows are grouped by the calendar day of the last-update time,
 * section lookups return null or 0, and no indexer is created. Every bind, header lookup and id
 * lookup first moves the one shared cursor to the requested position, because the holders read
 * whatever row the cursor currently points at. Column indexes are resolved once, from the first
 * non-null cursor.
 */
package com.zallarix.sdk.contact.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.view.adapter.sticky.StickyHeaderAdapter;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.widget.SwipeItemLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactRecyclerAdapter extends RecyclerView.Adapter implements SectionIndexer, StickyHeaderAdapter {
    private Cursor cursor;
    private ContactAlphabetIndexer indexer;
    /**
     * Becomes false once the first non-null cursor has resolved the column indexes. Later cursors
     * reuse those indexes, so they must expose the same columns at the same positions.
     */
    private boolean columnsUnset = true;
    private int displayNameIndex, idIndex, sortKeyIndex, titleIndex, companyIndex, lastUpdateIndex, sectionColumnIndex;
    /**
     * Avatar background palette, indexed modulo its length.
     */
    private int[] headColors;
    /**
     * A value of 1 selects date grouping; any other value selects letter grouping.
     */
    private int mode = 0;

    public ContactRecyclerAdapter(Context context, Cursor cursor, int mode) {
        this.cursor = cursor;
        this.mode = mode;
        // Must run before the indexer is built, because the indexer needs sortKeyIndex.
        initColumnIndexes();
        if (this.cursor != null && mode != 1)
            indexer = new ContactAlphabetIndexer(cursor, sortKeyIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
        // The palette is loaded even when the cursor is null, so bindings done after a later
        // swapCursor still have colours.
        headColors = context.getResources().getIntArray(ContactResources.ArrayRes.sdkContactHeadColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactViewHolder((ContactRecyclerAdapter.ContactItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((ContactRecyclerAdapter.HeaderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Returns a grouping key for the row. In letter mode it is the section character's code: sort
     * key "Bob" gives 'B', which is 66, and "9abc" gives '#', which is 35. In mode 1 it is a
     * number built from the row's update date.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < 0 || position > cursor.getCount()) {
            throw new IndexOutOfBoundsException("out of cursor size: position=" + position);
        } else {
            long itemId;
            cursor.moveToPosition(position);
            if (mode != 1) {
                char sectionChar = cursor.getString(sectionColumnIndex).charAt(0);
                sectionChar = toSectionChar(sectionChar);
                itemId = (long) sectionChar;
            } else {
                Date date = new Date(cursor.getLong(sectionColumnIndex));
                // Date.getMonth is zero-based, so 5 March 2015 gives 2015*10000 + 2*100 + 5 =
                // 20150205. Each calendar day in the default time zone still gets its own value.
                int datetime = (date.getYear() + 1900) * 10000 + date.getMonth() * 100;
                datetime += date.getDate();
                itemId = (long) datetime;
            }
            return itemId;
        }
    }

    /**
     * viewType is ignored; every row uses the same contact layout.
     */
    public ContactRecyclerAdapter.ContactItemViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(ContactResources.LayoutRes.sdk_contact_layout_item_contact, parent, false);
        return new ContactRecyclerAdapter.ContactItemViewHolder(view);
    }

    public void bindContactViewHolder(ContactRecyclerAdapter.ContactItemViewHolder holder, int position) {
        if (position < 0 || position > cursor.getCount()) {
            throw new IndexOutOfBoundsException("out of cursor size: position=" + position);
        } else {
            // The holder reads the cursor's current row, so the cursor must be moved before
            // bindContact.
            cursor.moveToPosition(position);
            holder.bindContact();
        }
    }

    public ContactRecyclerAdapter.HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(ContactResources.LayoutRes.sdk_contact_layout_contact_header, parent, false);
        return new ContactRecyclerAdapter.HeaderViewHolder(view);
    }

    public void bindHeaderViewHolder(ContactRecyclerAdapter.HeaderViewHolder holder, int position) {
        if (position < 0 || position > cursor.getCount()) {
            throw new IndexOutOfBoundsException("out of cursor size: position=" + position);
        } else {
            // The header text comes from the current cursor row, so the cursor is moved first,
            // just as for contact rows.
            cursor.moveToPosition(position);
            holder.bindHeader();
        }
    }

    /**
     * SectionIndexer
     */

    @Override
    public Object[] getSections() {
        // Returns null in mode 1, or when no indexer exists because the adapter was built without
        // a cursor.
        return (mode != 1 && indexer != null) ? indexer.getSections() : null;
    }

    /**
     * 通过letter查找索引position
     */
    public int getPositionForLetter(String letter) {
        // A single uppercase letter maps to its alphabet index, so "C" gives 2. Anything else,
        // including lowercase letters, gives 26, which is the position of '#' in the indexer
        // alphabet. The letter must be non-empty.
        int section = sectionIndexOf(letter);
        return getPositionForSection(section);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return (mode != 1 && indexer != null) ? indexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return (mode != 1 && indexer != null) ? indexer.getSectionForPosition(position) : 0;
    }

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        // Only stores the mode. sectionColumnIndex and the indexer are updated on the next
        // swapCursor call that receives a different cursor.
        this.mode = mode;
    }

    /**
     * Closes the replaced cursor unless it is already closed; callers that still need the old
     * cursor should call swapCursor instead.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null && !old.isClosed())
            old.close();
    }

    /**
     * Passing the cursor already held does nothing and returns null. Otherwise it rebinds the
     * indexer (creating it lazily in letter mode), recomputes the section column for the current
     * mode and refreshes the list. It returns the old cursor without closing it.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = null;
        if (this.cursor != cursor) {
            old = this.cursor;
            this.cursor = cursor;
            if (this.cursor != null) {
                initColumnIndexes();
                if (indexer == null && mode != 1)
                    indexer = new ContactAlphabetIndexer(cursor, sortKeyIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
                if (mode != 1) indexer.setCursor(cursor);
            } else {
                // With no cursor, the indexer is detached so section lookups stop reading the
                // previous data.
                if (indexer != null)
                    indexer.setCursor(null);
            }
            // This is recomputed even when initColumnIndexes skips its work, so a mode change made
            // through setMode takes effect here.
            sectionColumnIndex = (mode == 1) ? lastUpdateIndex : sortKeyIndex;
            this.notifyDataSetChanged();
        }
        return old;
    }

    /**
     * Called by {@link #swapCursor} to initialize the columns.
     */
    private void initColumnIndexes() {
        // Runs only for the first non-null cursor. Cursor.getColumnIndex returns -1 for a column
        // that is absent.
        if (cursor != null && columnsUnset) {
            columnsUnset = false;
            idIndex = cursor.getColumnIndex("_id");
            displayNameIndex = cursor.getColumnIndex("display_name");
            sortKeyIndex = cursor.getColumnIndex("sort_key1");
            titleIndex = cursor.getColumnIndex("title");
            companyIndex = cursor.getColumnIndex("company");
            lastUpdateIndex = cursor.getColumnIndex("last_update_time");

            if (mode == 1)
                sectionColumnIndex = lastUpdateIndex;
            else
                sectionColumnIndex = sortKeyIndex;
        }
    }

    public long getContactId(int position) {
        if (position < 0 || position > cursor.getCount()) {
            throw new IndexOutOfBoundsException("out of cursor size: position=" + position);
        } else {
            // Rows are addressed by adapter position, so the cursor is moved to that position
            // before the id column is read.
            cursor.moveToPosition(position);
            return cursor.getLong(idIndex);
        }
    }

    /**
     * 标签转化成字符
     */
    private char toSectionChar(char c) {
        // Uppercase A–Z characters pass through unchanged; every other character maps to '#', the
        // last section of the indexer alphabet.
        return (c >= 'A' && c <= 'Z') ? c : '#';
    }

    /**
     * 通过字母获取索引值
     */
    private int sectionIndexOf(String key) {
        // For example, 'A' gives 0 and 'Z' gives 25. Any other first character gives 26, which
        // keeps this index in line with the 27-entry alphabet passed to the indexer.
        int letter = key.charAt(0);
        if (letter >= 'A' && letter <= 'Z') {
            return letter - 'A';
        } else {
            return 26;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView.
            tv = (TextView) itemView;
        }

        /**
         * Reads the row the adapter just moved the cursor to. Letter mode shows the section
         * character, such as "B" or "#", and mode 1 shows the update date as yyyy-MM-dd.
         */
        public void bindHeader() {
            char c;
            String letter;
            if (mode != 1) {
                char word = cursor.getString(sectionColumnIndex).charAt(0);
                c = toSectionChar(word);
                letter = String.valueOf(c);
                tv.setText(letter);
            } else {
                Date date = new Date(cursor.getLong(sectionColumnIndex));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tv.setText(sdf.format(date));
            }
        }
    }

    public class ContactItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView titleView;
        private TextView corporationView;
        private TextView headView;
        private TextView phoneView;
        private ImageView phoneIcon;
        private SwipeItemLayout swipeRoot;

        public ContactItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ContactResources.IdRes.item_contact_name);
            titleView = (TextView) itemView.findViewById(ContactResources.IdRes.item_contact_title);
            corporationView = (TextView) itemView.findViewById(ContactResources.IdRes.item_contact_info_corporation);
            headView = (TextView) itemView.findViewById(ContactResources.IdRes.item_contact_head);
            phoneView = (TextView) itemView.findViewById(ContactResources.IdRes.item_contact_phone);
            swipeRoot = (SwipeItemLayout) itemView.findViewById(ContactResources.IdRes.item_contact_swipe_root);
            phoneIcon = (ImageView) itemView.findViewById(ContactResources.IdRes.item_contact_phone_icon);
        }

        public void bindContact() {
            //name bind
            String displayName = cursor.getString(displayNameIndex);
            // An empty name is replaced by a fixed placeholder, which also guarantees a first
            // character for the avatar letter further down.
            displayName = TextUtils.isEmpty(displayName) ? "无名氏" : displayName;
            nameView.setText(displayName);

            //title bind
            String title = cursor.getString(titleIndex);
            // Visibility is set in both branches because recycled holders keep whatever state the
            // previous row left.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }

            //company bind
            String company = cursor.getString(companyIndex);
            if (TextUtils.isEmpty(company)) {
                corporationView.setVisibility(View.GONE);
            } else {
                corporationView.setVisibility(View.VISIBLE);
                corporationView.setText(company);
            }

            //head image bind
            String sortKey = cursor.getString(sortKeyIndex);
            // The avatar colour comes from the sort key while the avatar letter comes from the
            // display name. For example, sort key "M…" gives index 12, and with 8 colours 12 % 8
            // selects colour 4.
            int headIndex = sectionIndexOf(sortKey.substring(0, 1));
            int headColor = headColors[headIndex % headColors.length];
            // mutate gives this view its own drawable state, so changing its colour does not
            // recolour other views that share the same background.
            GradientDrawable gd = (GradientDrawable) headView.getBackground().mutate();
            gd.setColor(headColor);
            char firstChar = Character.toUpperCase(displayName.charAt(0));
            headView.setText(String.valueOf(firstChar));
        }
    }

}
