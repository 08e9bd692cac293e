/*
 * Adds item click and long-click callbacks to a RecyclerView without changing its adapter. One
 * instance is stored as a tag on the RecyclerView, so from() returns the same instance on repeated
 * calls. The instance sets shared click handlers on each child view as it attaches, and the
 * setters also cover children already attached. The handlers map the clicked view back to its
 * adapter position before calling the listener. remove() drops the attach listener and the tag.
 */
package com.zallarix.sdk.contact.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallarix.sdk.contact.ContactResources;

public class ItemClickSupport {

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, given while an item is being removed or the
                // adapter is updating, so such clicks are dropped.
                if (position != -1) {
                    clickListener.onItemClick(recyclerView, position, v);
                }
            }
        }
    };

    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // Unlike the click path, this path makes no -1 check, so the listener may receive
                // -1.
                return longClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Newly created and reused item views get the handlers here. The same two handler
            // objects serve every child.
            if (clickListener != null) {
                view.setOnClickListener(clickHandler);
            }
            if (longClickListener != null) {
                view.setOnLongClickListener(longClickHandler);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing the instance in this tag is what lets from() and remove() find it later.
        this.recyclerView.setTag(ContactResources.IdRes.sdk_contact_item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport from(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(ContactResources.IdRes.sdk_contact_item_click_support);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }
        return support;
    }

    public static ItemClickSupport remove(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(ContactResources.IdRes.sdk_contact_item_click_support);
        if (support != null) {
            // unbind does not clear the handlers already set on child views.
            support.unbind(recyclerView);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        // Setting null keeps the handlers on the views; they then do nothing because they check
        // the listener first.
        if (listener != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setOnClickListener(clickHandler);
            }
        }
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
        if (listener != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setOnLongClickListener(longClickHandler);
            }
        }
        return this;
    }

    private void unbind(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        recyclerView.setTag(ContactResources.IdRes.sdk_contact_item_click_support, null);
    }
}
