/*
 * Lists attendance members in a RecyclerView from a HashList keyed by member id, showing each
 * AttendanceDayMapViewData's name and avatar with a delete icon. Binding asks the activity to load
 * a member's data when it is neither paused nor loading. A tap on the delete icon passes that
 * member's id to the listener registered through setClickListener.
 */
package com.norraVik.adapter.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;

import java.util.List;

public class MemberAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity;
    private HashList<String, AttendanceDayMapViewData> dataList;
    private OnMemberDeleteListener deleteListener;
    /**
     * Stays -1 until setDisplayMode is called, and a new mode appears only in rows bound after the
     * call.
     */
    private int displayMode = -1;

    public MemberAdapter(BaseActivity activity, HashList<String, AttendanceDayMapViewData> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The row's data is fetched by position here and handed to the holder, which does nothing
        // for a null entry.
        super.onBindViewHolder(holder, position);
        MemberViewHolder memberVH = (MemberViewHolder) holder;
        AttendanceDayMapViewData dayViewData = dataList.getAt(position);
        memberVH.bind(dayViewData);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_attendance_member, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setClickListener(OnMemberDeleteListener lis) {
        deleteListener = lis;
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView deleteView;

        /**
         * Key of the member last bound to this holder; the click reads it at tap time, so a
         * recycled holder reports the member it now shows.
         */
        private String memberId;

        private MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        private void bind(AttendanceDayMapViewData dayViewData) {
            if (dayViewData != null) {
                memberId = dayViewData.getKey();
                // startLoading is marked before the request, so rebinding this row while the load
                // is pending does not send it again.
                if (!dayViewData.isPaused() && !dayViewData.isLoading()){
                    dayViewData.startLoading();
                    activity.sendMessage(ItemListMessage.createWithTextFlag(0, memberId, true));
                }
                dayViewData.loadInto(activity, avatarView);
                nameView.setText(dayViewData.getDayTextOrDefault(displayMode));
                // A fresh listener is attached on each bind, and deleteListener is read only when
                // tapped, so setClickListener may be called after rows are already shown.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteListener.onMemberDelete(memberId);
                    }
                });
            }
        }
    }

    public interface OnMemberDeleteListener {
        void onMemberDelete(String memberId);
    }
}
