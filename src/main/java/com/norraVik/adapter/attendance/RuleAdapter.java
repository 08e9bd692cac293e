/*
 * Shows attendance rules from an AttendanceRuleMgr in a RecyclerView, one card per rule fetched by
 * position. Each card lists the rule title, member count, department names, week days with work
 * periods, and location names. Department names not yet known are requested from the activity, so
 * they appear on later binds. The delete icon, and the confirm dialog behind it, are offered only
 * when the enterprise user data reports isCurrentUser or isSelectable for the owner id set through
 * setOwnerId. Confirming sends an AttendancePM carrying that owner id and the rule id.
 */
package com.norraVik.adapter.attendance;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objects.attendance.WorkTimeData;
import com.norraVik.objmgr.attendance.AttendanceRuleMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.List;
import java.util.TreeMap;

public class RuleAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity;
    private AttendanceRuleMgr ruleDataSource;
    /**
     * Owner id used for the delete check and sent with the delete request, 0 until setOwnerId is
     * called. Icon visibility changes only when a row is rebound, while a tap reads the current
     * value.
     */
    private int ownerId;

    public RuleAdapter(BaseActivity activity, AttendanceRuleMgr rulDataSource) {
        this.activity = activity;
        this.ruleDataSource = rulDataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RuleViewHolder ruleVH = (RuleViewHolder) holder;
        ruleVH.bind(ruleDataSource.getRuleData(position));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_attendance_rule, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new RuleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ruleDataSource.getRuleCount();
    }

    public void setOwnerId(int id) {
        ownerId = id;
    }

    private class RuleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rule last bound to this holder, read by the delete click; it stays null until a non-null
         * rule is bound, and until then a tap does nothing.
         */
        private AttendanceRuleData ruleData;

        private TextView nameView;
        private ImageView deleteView;
        private TextView memberView;
        private TextView departmentView;
        private TextView timeView;
        private TextView locationView;
        private TextView wifiView;

        private RuleViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_rule_name);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            memberView = (TextView) itemView.findViewById(R.id.tv_member);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            wifiView = (TextView) itemView.findViewById(R.id.tv_wifi);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ruleData != null) {
                        UserViewData currentUser = activity.getMainApp().getEnterpriseData();
                        // The same permission test as in bind is run again at tap time, against
                        // the current ownerId and user data.
                        if (currentUser != null && (currentUser.isCurrentUser(ownerId) || currentUser.isSelectable(ownerId))) {
                            new CommonDialog.CommonDialogBuilder(activity)
                                    .setGravity(Gravity.CENTER_HORIZONTAL)
                                    .setMessageRes( R.string.attendance_rule_delete_msg)
                                    .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                                        @Override
                                        public boolean onButtonClick(CommonDialog dialog) {
                                            return true;
                                        }
                                    })
                                    .setConfirmButton(R.string.continue_delete, new CommonDialog.OnButtonClickListener() {
                                        @Override
                                        public boolean onButtonClick(CommonDialog dialog) {
                                            // Confirm sends sub-command 18 with the owner id and
                                            // the id of the holder's current rule; nothing in this
                                            // adapter removes the row locally.
                                            AttendancePM pm = AttendancePM.createWithSubCmd(18);
                                            pm.setParam15(ownerId);
                                            pm.setParam42(ruleData.getRuleId());
                                            activity.sendMessage(pm);
                                            return true;
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });
        }

        private void bind(AttendanceRuleData ruleData) {
            if (ruleData != null) {
                this.ruleData = ruleData;
                nameView.setText(ruleData.getRuleTitle());
                memberView.setVisibility(ruleData.getMemberList().isEmpty() ? View.GONE : View.VISIBLE);
                memberView.setText(String.format(activity.getString(R.string.n_person), ruleData.getMemberList().size()));
                int size = ruleData.getDepartmentList().size();
                StringBuilder check = new StringBuilder();
                boolean First = true;
                for (int i = 0; i < size; i++) {
                    Integer deptId = ruleData.getDepartmentList().get(i);
                    // Each department id is turned into a hash key and looked up through
                    // ruleDataSource.onMemberDelete, whose returned view data supplies the title
                    // shown.
                    ImageViewData cc = ruleDataSource.onMemberDelete(BaseChatObject.makeHashKey(3, deptId));
                    String name = cc.getTitle();
                    // An empty title that is neither loading nor paused triggers one load request
                    // and is left out of the text. Otherwise the title is appended, with "， "
                    // before every name but the first. For Sales, R&D and one unloaded department,
                    // the text is "Sales， R&D" and a request goes out for the third. An empty
                    // title that is already loading or paused takes the else branch, so its
                    // separator is added with nothing after it.
                    if (TextUtils.isEmpty(name) && !cc.isLoading() && !cc.isPaused()) {
                        cc.startLoading();
                        activity.sendMessage(ItemListMessage.createWithText(0, cc.getKey()));
                    } else {
                        if (First) {
                            First = false;
                        } else {
                            check.append("， ");
                        }
                        Logger2.wtf("debugTest", "YGD MyViewHolder(setViewData) : ccViewData.getName() = " + cc.getTitle());
                        check.append(cc.getTitle());
                    }
                }
                // Visibility follows the id list, not the built text, so a rule whose departments
                // are all still loading shows an empty but visible line.
                departmentView.setVisibility(ruleData.getDepartmentList().isEmpty() ? View.GONE : View.VISIBLE);
                departmentView.setText(check.toString());
                // Text is the week label, then day names joined with 、, two spaces, then each work
                // period as start-end. Consecutive periods are separated by a single space.
                StringBuilder weekAndTime = new StringBuilder(activity.getStringRes(R.string.week));
                // For example, days Mon and Tue with two periods give the week label, "Mon、Tue",
                // two spaces, then "a-b c-d" with each time as formatHourMinute returns it.
                weekAndTime.append(TextUtils.join("、", ruleData.getDateMap().values())).append("  ");
                List<WorkTimeData> timeList = ruleData.getWorkTimeList();
                for (int i = 0; i < timeList.size(); i++) {
                    if (i > 0) {
                        weekAndTime.append(" ");
                    }
                    weekAndTime.append(TimeUtil.formatHourMinute(timeList.get(i).getToWorkTime())).append("-").
                            append(TimeUtil.formatHourMinute(timeList.get(i).getOffWorkTime()));
                }
                timeView.setText(weekAndTime.toString());
                StringBuilder local = new StringBuilder();
                TreeMap<Integer, AttendanceAddressData> addressList = ruleData.getAddressDataMap();
                boolean firstLoc = true;
                // TreeMap values come in ascending key order, so location names are listed by key
                // and joined with ";" with none before the first; an empty map hides the line.
                for (AttendanceAddressData addressData : addressList.values()) {
                    if (firstLoc) {
                        firstLoc = false;
                    } else {
                        local.append(";");
                    }
                    local.append(addressData.getAddressName());
                }
                String location = local.toString();
                locationView.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
                locationView.setText(location);
                UserViewData me = activity.getMainApp().getEnterpriseData();
                // && binds tighter than ||, so the icon is hidden when there is no user data, or
                // when isCurrentUser and isSelectable both fail for ownerId.
                deleteView.setVisibility(me == null || !me.isCurrentUser(ownerId) && !me.isSelectable(ownerId) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
