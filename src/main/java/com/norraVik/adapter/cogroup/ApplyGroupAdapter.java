/*
 * Shows a list of entries taken from the enterprise data's label map, one card per
 * AttendanceDayItem, looked up by position. An item that is not yet selected gets an empty card,
 * and binding it sends an enterprise info request for that item's day index. A selected item shows
 * its detail name, an admin account line, a head image and an "again apply" button. The button
 * reports the item's day index to the OnOperateListener. The map is read once, in the constructor,
 * and getItemCount and bind both use that same reference.
 */
package com.norraVik.adapter.cogroup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.AttendanceDayItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ApplyGroupAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    private OnOperateListener operateListener;
    /**
     * Rows are looked up with getAt(position), so adapter positions are indexes into this map's
     * order.
     */
    private HashList<Integer, AttendanceDayItem> groups;

    public ApplyGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        this.groups = activity.getMainApp().getEnterpriseData().getLabelMap();
    }

    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        
        ((ApplyViewHolder) holder).bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_enterprise, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ApplyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null map gives an empty list instead of failing on size().
        return groups != null ? groups.size() : 0;
    }

    class ApplyViewHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private TextView groupIdView;
        private Button operateButton;
        private ImageView headView;
        private View dividerView;

        ApplyViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            groupIdView = (TextView) itemView.findViewById(R.id.tv_group_id);
            operateButton = (Button) itemView.findViewById(R.id.btn_operate);
            headView = (ImageView) itemView.findViewById(R.id.iv_group_head);
            // The button's visibility and label are the same for every row, so they are set once
            // per holder; bind only swaps its click listener.
            operateButton.setVisibility(View.VISIBLE);
            operateButton.setText(activity.getStringRes(R.string.again_apply));
            dividerView = itemView.findViewById(R.id.v_line);
        }
        
        void bind(int position) {
            final AttendanceDayItem item = groups.getAt(position);
            // For an unselected item, bind queues a request keyed by the day index and clears the
            // texts, image and button listener left over from a previous item.
            if (!item.isSelected()) {
                groupNameView.setText(null);
                groupIdView.setText(null);
                // Cancelling the pending image load before clearing keeps an older load from
                // landing in this recycled view after it has been emptied.
                ImageLoader.getInstance().cancelDisplayTask(headView);
                headView.setImageDrawable(null);
                operateButton.setOnClickListener(null);
                // The request goes out on every bind while the item stays unselected, so scrolling
                // the row back into view sends it again.
                EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(7);
                request.setIntSlot1(item.getDayIndex());
                activity.sendMessage(request);
            } else {
                groupNameView.setText(item.getDetailName());
                // The detail's remark fills the placeholder of the admin account format string,
                // and its code is the image URI passed to ImageLoader.
                groupIdView.setText(String.format(activity.getStringRes(R.string
                        .enterprise_admin_account), item.getDetail().getRemark()));
                ImageLoader.getInstance().displayImage(item.getDetail().getCode(), headView,
                        activity.getMainApp().getDisplayImageOptions());
                // The listener field is checked when the click happens, not at bind time, so a
                // listener set after binding still receives clicks.
                operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateListener != null) {
                            operateListener.onOperate(item.getDayIndex());
                        }
                    }
                });
            }
            // Only the last row hides its divider; with 3 entries, position 2 is GONE and
            // positions 0 and 1 are VISIBLE.
            dividerView.setVisibility(position == groups.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
