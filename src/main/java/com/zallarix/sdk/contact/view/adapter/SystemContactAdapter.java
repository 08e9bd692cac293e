/*
 * CursorAdapter that lists device contacts, each with a selectable check icon. Selected contact
 * ids live in one adapter-wide list, so the selection survives row recycling and cursor swaps.
 * Toggling a row updates the list and the icon, then notifies an optional listener. Column indexes
 * are resolved once for the whole adapter, on the first bind by any holder.
 */
package com.zallarix.sdk.contact.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;

import java.util.ArrayList;
import java.util.List;

public class SystemContactAdapter extends CursorAdapter {
    private int idIndex;
    private int displayNameIndex;
    /**
     * An adapter field rather than a holder field, so the indexes are set on the very first bind.
     * Any cursor swapped in later must keep the same column layout.
     */
    private boolean firstBind = true;
    /**
     * Holds ids in the order they were selected, with no duplicates, because toggleSelection adds
     * an id only when it is absent.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private SelectionListener selectionListener;

    public SystemContactAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ContactResources.LayoutRes.sdk_contact_layout_view_client_label_list_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // Covers views that reach bindView without a holder in their tag.
        if (holder == null) {
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        }
        holder.bindCursor(cursor);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Delegates unchanged to CursorAdapter; selectedIds is not cleared, so the selection carries
     * over to the new cursor.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    /**
     * 对该项的选中状态执行反向操作。
     */
    public void toggleItem(View view, int position) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        if (holder == null) {
            // CursorAdapter.getItem moves the cursor to this position, so the temporary holder
            // reads that row's id before toggling.
            Cursor cursor = (Cursor) getItem(position);
            holder = new ContactViewHolder(view);
            holder.bindCursor(cursor);
        }
        holder.toggleSelection();
    }

    /**
     * Returns null when nothing is selected; otherwise it returns a new list in selection order,
     * so callers must check for null.
     */
    public List<Long> getSelectedIds() {
        int count = selectedIds.size();
        if (count == 0) {
            return null;
        } else {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ids.add(selectedIds.get(i));
            }
            return ids;
        }
    }

    private class ContactViewHolder {
        View itemView;
        TextView nameView;
        ImageView selectIcon;
        /**
         * Id of the row this holder last bound, which toggleSelection acts on.
         */
        long contactId;

        public ContactViewHolder(View view) {
            itemView = view;
            nameView = (TextView) itemView.findViewById(ContactResources.IdRes.tv_label_name);
            selectIcon = (ImageView) itemView.findViewById(ContactResources.IdRes.iv_select_button);
        }

        public void bindCursor(Cursor cursor) {
            if (firstBind) {
                firstBind = false;
                idIndex = cursor.getColumnIndex("_id");
                displayNameIndex = cursor.getColumnIndex("display_name");
            }
            String displayName = cursor.getString(displayNameIndex);
            // An empty name falls back to a fixed placeholder label.
            displayName = TextUtils.isEmpty(displayName) ? "手机通讯录联系人" : displayName;
            nameView.setText(displayName);
            contactId = cursor.getLong(idIndex);
            // The icon is set on every bind so a recycled row shows its own contact's selection
            // state.
            if (selectedIds.contains(contactId)) {
                selectIcon.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_choose_sel);
            } else {
                selectIcon.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_choose_nor);
            }
        }

        public void toggleSelection() {
            if (!selectedIds.contains(contactId)) {
                selectedIds.add(contactId);
                selectIcon.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_choose_sel);
                if (selectionListener != null) {
                    selectionListener.onSelected();
                }
            } else {
                // A long cannot narrow to int, so this call boxes the id and resolves to
                // remove(Object), removing by value rather than by index.
                selectedIds.remove(contactId);
                selectIcon.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_choose_nor);
                if (selectionListener != null) {
                    selectionListener.onDeselected();
                }
            }
        }
    }

    /**
     * Called after each toggle, once per added id or removed id.
     */
    public interface SelectionListener {
        void onSelected();

        void onDeselected();
    }
}
