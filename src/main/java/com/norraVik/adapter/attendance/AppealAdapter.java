/*
 * Shows attendance appeal entries in a RecyclerView, reading each row by index from a HashList of
 * AttendanceData. Each row holder fetches its entry through getItem and fills in the type,
 * approval status and submit time. It also takes the name and avatar from the entry's parent day
 * data, and asks the activity to load that parent when it is neither paused nor already loading.
 */
package com.norraVik.adapter.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.AttendanceData;

public class AppealAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    /**
     * The mode given at construction is handed to getDayTextOrDefault to pick each row's name, and
     * it cannot be changed afterwards.
     */
    private int displayMode = -1;
    /**
     * Rows come from this list by position, and its size is the item count.
     */
    private HashList<Integer, AttendanceData> dataList = null;

    public AppealAdapter(BaseActivity activity, int displayMode, HashList<Integer, AttendanceData> dataList) {
        this.activity = activity;
        this.displayMode = displayMode;
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        AppealViewHolder viewHolder = (AppealViewHolder) holder;
        // The holder looks the row up again through getItem(position) rather than receiving the
        // data.
        viewHolder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.item_attendance_my_appeal, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new AppealViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a slot in the list, not a particular appeal.
        return position;
    }

    public AttendanceData getItem(int position) {
        return this.dataList.getAt(position);
    }

    //成员内部类
    public class AppealViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        private ImageView headView;
        TextView timeView;
        TextView typeView;
        TextView statusView;

        AppealViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            headView = (ImageView) itemView.findViewById(R.id.head_iv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            typeView = (TextView) itemView.findViewById(R.id.type_tv);
            statusView = (TextView) itemView.findViewById(R.id.status_tv);
        }

        void bind(int position) {
            AttendanceData data = AppealAdapter.this.getItem(position);
            typeView.setText(data.getCancelTextRes());
            data.applyApprovalStatus(activity, statusView);
            //注意用户录入异常的的getExtraFlag 存的是timeStamp
            timeView.setText(TimeUtil.formatTime(data.getExtraFlag(), "yyyy-MM-dd HH:mm"));
            // A null parent leaves the name and avatar as the previous bind of this recycled
            // holder set them.
            AttendanceDayMapViewData dayViewData = data.getParent();
            if (dayViewData != null) {
                nameView.setText(dayViewData.getDayTextOrDefault(displayMode));
                dayViewData.loadInto(activity, headView);
                // startLoading runs before the message is sent, so a rebind while the request is
                // pending sees isLoading and sends nothing more; a paused parent gets no request
                // at all.
                if (!dayViewData.isPaused() && !dayViewData.isLoading()) {
                    dayViewData.startLoading();
                    activity.sendMessage(ItemListMessage.createWithTextFlag(0, dayViewData.getKey(), true));
                }
            }
        }
    }
}
