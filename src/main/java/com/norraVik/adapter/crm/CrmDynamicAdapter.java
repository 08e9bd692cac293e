/*
 * Displays a timeline of CRM activity entries on top of HeaderFooterRecyclerAdapter. Each row
 * shows the formatted update time, then the user's name tinted blue in front of the content, plus
 * a connecting line. The line is hidden on the final entry.
 */
package com.norraVik.adapter.crm;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMDynamicData;

public class CrmDynamicAdapter extends HeaderFooterRecyclerAdapter {
    private BaseActivity activity;
    private HashList<Integer, CRMDynamicData> dataList;

    public CrmDynamicAdapter(BaseActivity activity, HashList<Integer, CRMDynamicData> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
        // isLast compares the position with the list size: with three entries only position 2
        // hides its line.
        dynamicViewHolder.bind(dataList.getAt(position), position == dataList.size() - 1);
    }

    @Override
    public long itemIdAt(int position) {
        return position;
    }

    @Override
    public int itemCount() {
        return dataList.size();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params but leaves
        // attaching the view to the RecyclerView.
        return activity.getLayoutInflater().inflate(R.layout.crm_dynamic_item_view, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new DynamicViewHolder(itemView);
    }

    class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView, contentView;
        private RelativeLayout lineLayout;

        DynamicViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
            lineLayout = (RelativeLayout) itemView.findViewById(R.id.lineRl);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
        }

        void bind(CRMDynamicData data, boolean isLast) {
            timeView.setText(TimeUtil.formatTime(data.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            // GONE also frees the line's space, so the final entry ends without a trailing
            // connector.
            lineLayout.setVisibility(isLast ? View.GONE : View.VISIBLE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#4C8FDF"));
            // Two spaces separate the name from the content. The span runs from 0 to the name's
            // length, so for a four-character name it covers characters 0 to 3 only.
            SpannableStringBuilder s = new SpannableStringBuilder(data.getUserName() + "  " + data.getContent());
            // With EXCLUSIVE_INCLUSIVE, text inserted just after the name would take the colour as
            // well; the builder is not edited after this, so only the name is coloured.
            s.setSpan(foregroundColorSpan, 0, data.getUserName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(s);
        }
    }
}
