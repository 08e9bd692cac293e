/*
 * Shows label strings from a HashList in a RecyclerView and marks each one selected when its key
 * is in a second HashList. The layout inflater is fetched from a provider each time an item view
 * is created. getLabelId maps a position back to the label's key.
 */
package com.norraVik.adapter.photolabel;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;

public class PhotoLabelAdapter extends ClickableRecyclerAdapter {

    private LayoutInflaterProvider inflaterProvider = null;
    private HashList<Integer, String> labels = null;
    /**
     * Only its keys are consulted: a label counts as selected when its key is present here.
     */
    private HashList<Integer, String> selection = null;

    /**
     * Supplies the inflater each time an item view is created, so the adapter holds no inflater of
     * its own.
     */
    public interface LayoutInflaterProvider {
        LayoutInflater getInflater();
    }

    public PhotoLabelAdapter(HashList<Integer, String> list,
            HashList<Integer, String> selection, LayoutInflaterProvider provider) {
        labels = list;
        this.selection = selection;
        inflaterProvider = provider;
    }

    /**
     * After release, the lists and provider are null, so count, create and bind calls would fail;
     * call release only once the list is done with the adapter.
     */
    public void release() {
        labels = null;
        selection = null;
        inflaterProvider = null;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((LabelViewHolder) holder).bindLabel(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return inflaterProvider.getInflater().inflate(R.layout.item_label_list, parent, false);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 参数: position
    // 意义: 取得列表中的某个标签的 id
    // 返回值: 标签 id
    public int getLabelId(int position) {
        return labels.keyAt(position);
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView contentText = null;
        ImageView selectedIcon = null;

        LabelViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_is_selected);
        }

        void bindLabel(int position) {
            String label = labels.getAt(position);
            // An empty label clears the recycled view's previous text.
            if( !TextUtils.isEmpty(label) ){
                contentText.setText(label);
            } else {
                contentText.setText("");
            }
            // The selection is matched by the label's key at this position, not by its text, so
            // two labels with the same text can differ in state.
            int res = selection.containsKey(labels.keyAt(position)) ? R.drawable
                    .photo_item_selected : R.drawable.photo_item_unselected;
            selectedIcon.setImageResource(res);
        }
    }
}
