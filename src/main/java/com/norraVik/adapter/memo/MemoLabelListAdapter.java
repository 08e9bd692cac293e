/*
 * Shows each labelled counter from a HashList as a ListView row with the label name and a count
 * formatted through a string resource. Each row's id is the counter's integer key.
 */
package com.norraVik.adapter.memo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.NamedCounter;

public class MemoLabelListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private BaseActivity activity = null;
    private HashList<Integer, NamedCounter> labelList;

    public MemoLabelListAdapter(BaseActivity activity, HashList<Integer, NamedCounter> labelList) {
        this.inflater = activity.getLayoutInflater();
        this.labelList = labelList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.labelList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.labelList.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the HashList key at this position, not the position itself.
        return this.labelList.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelItemHolder holder = null;
        if (convertView == null) {
            // Rows are inflated once and reused through the holder stored in the view's tag.
            convertView = this.inflater.inflate(R.layout.item_memo_label, null);
            holder = new LabelItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelItemHolder) convertView.getTag();
        }

        holder.bind(this.labelList.getAt(position));
        return convertView;
    }

    class LabelItemHolder {

        private TextView nameText = null, countText = null;

        LabelItemHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.labelNameTv);
            this.countText = (TextView) view.findViewById(R.id.labelNumTv);
        }

        void bind(NamedCounter label) {
            this.nameText.setText(label.getName());
            // The label_num resource is used as a format string, with the counter's count as its
            // argument.
            this.countText.setText(
                    String.format(activity.getStringRes(R.string.label_num), label.getCount()));
        }
    }

}
