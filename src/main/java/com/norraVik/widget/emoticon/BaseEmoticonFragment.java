/*
 * Base for the emoticon grid pages. Subclasses supply the item list, the image for each cell and
 * the click and long-press handling, and this class wires them into a RecyclerView grid of
 * spanCount columns. onCreateView inflates the page and calls initRecyclerView, which loads the
 * items once and attaches the adapter. The adapter binds the click, long-click and touch listeners
 * for each cell to the item at its bound position. refresh can reload the list and rebind every
 * cell.
 */
package com.norraVik.widget.emoticon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.widget.bar.EmoticonPreviewState;

import java.util.List;

public abstract class BaseEmoticonFragment<T> extends Fragment {

    /**
     * Receives clicks (with the span that stands for the face in the input) and long-press
     * previews; a preview with an empty name and show == false hides it.
     */
    public interface EmoticonListener {
        void onEmoticonClick(View view, int position, SpannableString spannable, String name);

        void onEmoticonPreview(String name, int x, int y, boolean show);
    }


    protected EmoticonListener listener;
    /**
     * This is read only when the grid is created, so a subclass must change it before
     * onCreateView, for example in its constructor.
     */
    protected int spanCount = 6;
    private RecyclerView recyclerView;
    /**
     * Set by loadItems in initRecyclerView and replaced by refresh(true). The adapter reads it
     * directly for the count and for each bound position.
     */
    private List<T> items;
    private EmoticonAdapter adapter;

    public void setListener(EmoticonListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout parameters come from the fragment
        // container when the view is added.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_emoticon, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerEmoticon);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        // The items are loaded before the adapter is attached, so getItemCount has a list as soon
        // as the grid first lays out.
        items = loadItems();
        adapter = new EmoticonAdapter(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setAdapter(adapter);

    }


    public EmoticonAdapter getAdapter() {
        return adapter;
    }

    /**
     * The layout used for each cell; subclasses override it to use a different layout.
     */
    protected int getItemLayout() {
        return R.layout.item_emoticon;
    }

    protected abstract List<T> loadItems();

    protected abstract void onItemClick(View view, int position, T item);

    protected abstract void loadImage(T item, int position, ImageView face);

    protected abstract boolean onItemLongClick(EmoticonViewHolder viewHolder, T item);

    class EmoticonViewHolder extends RecyclerView.ViewHolder {
        EmoticonViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EmoticonAdapter extends RecyclerView.Adapter {
        /**
         * This activity is used only to inflate cell views.
         */
        Activity activity;

        EmoticonAdapter(Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((EmoticonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEmoticonViewHolder(parent, viewType);
        }

        /**
         * Inflates the cell with attachToRoot false; RecyclerView adds the view to the parent
         * itself.
         */
        public EmoticonViewHolder createEmoticonViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(getItemLayout(), parent, false);
            return new EmoticonViewHolder(itemView);
        }

        public void bindViewHolder(final EmoticonViewHolder holder
                , @SuppressLint("RecyclerView") final int position) {
            ImageView face = (ImageView) holder.itemView.findViewById(R.id.face);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured at bind time, and it indexes the current
                    // items list when the click happens.
                    onItemClick(view, position, items.get(position));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(holder, items.get(position));
                }
            });
            // On finger lift or cancel the long-press preview is hidden by sending an empty name
            // with show false. Returning false lets the touch carry on, so click and long click
            // still run.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (listener != null) {
                                EmoticonPreviewState.setShowing(false);
                                listener.onEmoticonPreview("", 0, 0, false);
                            }
                            break;
                    }
                    return false;
                }
            });
            face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Subclasses decide how the image is fetched; CENTER_INSIDE is set first so that any
            // image fits the cell without cropping.
            loadImage(items.get(position), position, face);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Passing true calls loadItems again before the redraw; passing false only rebinds the
         * existing items.
         */
        public void refresh(boolean isRefreshItems) {
            if (isRefreshItems) {
                items = loadItems();
            }
            notifyDataSetChanged();

        }
    }
}
