/*
 * Shows a HashList of memos in a RecyclerView through HeaderFooterRecyclerAdapter's itemCount,
 * bindItem and view-creation hooks. Each row shows the snapshot text, a time or sync-status line,
 * the title (or a placeholder), a pinned icon and background, an optional label line and an image
 * count. MemoListOptions decides whether labels may appear at all.
 */
package com.norraVik.adapter.memo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.Memorandum;

public class MemorandumListAdapter extends HeaderFooterRecyclerAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private HashList<Integer, Memorandum> memoList = null;
    /**
     * Must be non-null, because bind reads options.showLabel for every row.
     */
    private MemoListOptions options = null;

    public MemorandumListAdapter(BaseActivity activity, HashList<Integer, Memorandum> memoList, @NonNull MemoListOptions options) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.memoList = memoList;
        this.options = options;
    }

    @Override
    public int itemCount() {
        return this.memoList.size();
    }

    @Override
    public long itemIdAt(int position) {
        return position;
    }

    /**
     * The memo is read from the list at bind time, so changes to the list show up on the next
     * bind.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((MemoViewHolder) holder).bind(this.memoList.getAt(position));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.memorandum_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        // Each holder keeps its own activity reference, so release only clears the adapter's field
        // and does not affect holders already created.
        return new MemoViewHolder(this.activity, view);
    }

    public void release() {
        this.activity = null;
    }

    private class MemoViewHolder extends RecyclerView.ViewHolder {
        private BaseActivity activity = null;
        private RelativeLayout rootLayout = null;
        private TextView contentText = null;
        private TextView timeText = null;
        private RelativeLayout labelLayout = null;
        private TextView labelText = null;
        private TextView titleText = null;
        private ImageView toppingIcon = null;
        private LinearLayout imageCountLayout = null;
        private TextView imageCountText = null;

        MemoViewHolder(BaseActivity activity, View view) {
            super(view);
            this.activity = activity;
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_memo_root);
            this.contentText = (TextView) view.findViewById(R.id.tv_memo_content);
            this.timeText = (TextView) view.findViewById(R.id.tv_memo_modify_time);
            this.labelText = (TextView) view.findViewById(R.id.labelTv);
            this.labelLayout = (RelativeLayout) view.findViewById(R.id.rl_label);
            this.titleText = (TextView) view.findViewById(R.id.memoTitleTv);
            this.toppingIcon = (ImageView) view.findViewById(R.id.toppingIv);
            this.imageCountLayout = (LinearLayout) view.findViewById(R.id.imageCountLl);
            this.imageCountText = (TextView) view.findViewById(R.id.imageCountTv);
        }

        void bind(Memorandum memo) {
            if (memo == null) {
                Logger2.error("CCMemorandumListAdapter, MemoIndexViewHolder, memo is null.");
                return;
            }
            this.contentText.setText(memo.getSnapShots());// 设置内容
            int time = memo.getUpdateTime();// 备忘录时间
            int synDateState = memo.getDataState();// 备忘录数据同步状态
            if (synDateState == 0) {// 已经同步完成
                // Memos that have finished syncing show their update time with a non-padded month
                // and day and a 24-hour clock.
                this.timeText.setText(TimeUtil.formatTime(time, "yyyy-M-d HH:mm"));
                this.timeText.setTextColor(
                        this.activity.getResources().getColor(R.color.memo_update_time_line));
            } else {// 备忘录没有同步完成的
                // time = Integer.MAX_VALUE 时显示正在保存
                if (time == Integer.MAX_VALUE) {
                    this.timeText.setText(this.activity.getStringRes(R.string.saving_memo));
                    this.timeText.setTextColor(
                            this.activity.getResources().getColor(R.color.memo_update_time_line));
                } else {// 等待同步
                    this.timeText.setText(this.activity.getStringRes(R.string.wait_synchronous));
                    this.timeText.setTextColor(this.activity.getResources().getColor(R.color.memo_synchronous_hint));// 待同步字体颜色
                }
            }

            if (TextUtils.isEmpty(memo.getTitle())) { // 备忘录标题
                this.titleText.setText(R.string.no_title_memo);
            } else {
                this.titleText.setText(memo.getTitle());
            }

            // A positive topping time marks the memo as pinned, which shows the pin icon and
            // switches the root background.
            this.toppingIcon.setVisibility(memo.getToppingTime() > 0 ? View.VISIBLE : View.GONE);
            this.rootLayout.setBackgroundResource(memo.getToppingTime() > 0 ? R.drawable
                    .cc_layout_bg_white_2 : R.drawable.cc_layout_bg_white);

            String labelListStr = memo.getLabelListStr();// 获取标签字符串
            // The label area appears only if options allow labels and the string is non-empty. The
            // text is still set while it is hidden.
            boolean availableLabel =
                    MemorandumListAdapter.this.options.showLabel && !TextUtils.isEmpty(labelListStr);
            this.labelLayout.setVisibility(availableLabel ? View.VISIBLE : View.GONE);
            this.labelText.setText(labelListStr);

            this.imageCountLayout.setVisibility(memo.getImageCount()  > 0 ? View.VISIBLE : View.GONE);
            // The count is turned into a String first, because passing an int to setText would be
            // taken as a string resource id.
            this.imageCountText.setText("" + memo.getImageCount());
        }
    }

    /**
     * showLabel defaults to true, so labels are shown unless the caller turns them off.
     */
    public static class MemoListOptions {
        public boolean showLabel = true;
    }
}
