/*
 * Lists the entries of a StaffListMgr's staff map, one card per entry, using each entry's
 * AttendanceGroupData detail. isFlaggedWithPrompt on the enterprise data decides whether a row
 * shows the manage button or a blank filler view. The first admin row bound while the
 * "guide_manage_member" guide is still pending marks that guide shown and posts a bubble popup
 * pointing at the button. When a group has no remark, the creator line uses the enterprise title
 * if the creator id equals the enterprise index; otherwise a staff lookup is requested. Clicking
 * manage records a statistics event and passes the group id to the OnOperateListener.
 */
package com.norraVik.adapter.cogroup;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.department.StaffListMgr;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.widget.bubble.BubblePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ManageGroupAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    /**
     * Read again on every call, so the item count and bind follow whatever the staff map holds at
     * that moment.
     */
    private StaffListMgr enterprises;

    private OnOperateListener listener;

    public ManageGroupAdapter(BaseActivity activity, StaffListMgr enterprises) {
        this.activity = activity;
        this.enterprises = enterprises;
    }

    public void setOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        
        ((ManageViewHolder) holder).bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_enterprise, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ManageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return enterprises.getStaffMap().size();
    }

    class ManageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView idView;
        private ImageView headView;
        private Button manageButton;
        private View dividerView;
        private View blankView;

        ManageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            idView = (TextView) itemView.findViewById(R.id.tv_group_id);
            manageButton = (Button) itemView.findViewById(R.id.btn_operate);
            headView = (ImageView) itemView.findViewById(R.id.iv_group_head);
            dividerView = itemView.findViewById(R.id.v_line);
            blankView = itemView.findViewById(R.id.blankV);
        }

        void bind(int position) {
            final AttendanceGroupData group = enterprises.getStaffMap().getAt(position).getDetail();
            // The label is set on every bind, so a recycled view always shows this text.
            manageButton.setText(activity.getStringRes(R.string.manage));

            // This one flag controls both the button and, further down, the blank view, so exactly
            // one of the two is visible on each row.
            boolean isAdmin = activity.getMainApp().getEnterpriseData().isFlaggedWithPrompt(group.getId(), activity, true);
            manageButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            // The guide flag is set before the popup is posted, so other admin rows bound
            // afterwards see the guide as shown and post no second popup.
            if (isAdmin
                    && activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_manage_member")) {
                // 新手指导 -- 管理成员
                activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_manage_member");
                // The popup is built after a 50 ms delay, not during bind, and it reads
                // manageButton's width at that later time.
                activity.postDelayedOnView(new Runnable() {
                    @Override
                    public void run() {
                        BubblePopup.createFromResource(activity, R.string.guide_manage_member, manageButton,
                                new BubblePopup.PositionCallback() {
                                    @Override
                                    public void fillArrowPoint(Rect bubbleViewLocation, Point arrowPoint) {
                                        // The arrow sits at the middle of the bubble's bottom
                                        // edge; for a bubble with left 100 and width 60, the point
                                        // is x 130, y at bottom.
                                        arrowPoint.x = bubbleViewLocation.left + (bubbleViewLocation.width() / 2);
                                        arrowPoint.y = bubbleViewLocation.bottom;
                                    }
                                })
                                .setArrowDirection(0)
                                .setArrowMarginRight(manageButton.getWidth() / 2)
                                .show();
                    }
                }, 50L);
            }
            blankView.setVisibility(isAdmin ? View.GONE : View.VISIBLE);

            // A new listener is created on each bind and captures this row's group. The statistics
            // event is recorded only when a listener is set, just before the id is passed on.
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        StatisticsHelper.recordEvent(10025, 0);
                        listener.onOperate(group.getId());
                    }
                }
            });
            // In this code, the group's sort order is used as the creator's user id.
            int creatorUserId = group.getSortOrder();
            nameView.setText(group.getName());
            String creatName = group.getRemark();
            // An empty remark falls back to the enterprise title when the creator id equals the
            // enterprise index. Otherwise requestStaff is called, and creatName keeps the value
            // getRemark returned for this bind.
            if (TextUtils.isEmpty(creatName)) {
                if (creatorUserId == activity.getMainApp().getEnterpriseData().getIndex()) {
                    creatName = activity.getMainApp().getEnterpriseData().getTitle();
                } else {
                    enterprises.requestStaff(activity, creatorUserId);
                }
            }
            idView.setText(String.format(activity.getStringRes(R.string.enterprise_admin_account),
                    creatName));
            ImageLoader.getInstance().displayImage(group.getCode(), headView, activity.getMainApp().getDisplayImageOptions());

            // Same rule as the apply list: only the final position hides the divider.
            dividerView.setVisibility(position == enterprises.getStaffMap().size() - 1 ?
                    View.GONE : View.VISIBLE);
        }
    }
}
