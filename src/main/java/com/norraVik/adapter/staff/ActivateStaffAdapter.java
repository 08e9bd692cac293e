/*
 * Lists staff awaiting activation from an ActivateStaffManager, showing each one's name, phone and
 * a send button. The button's text and colour show whether a notice was already sent. Tapping it,
 * when allowed, shows a loading indicator and sends one activation message for that staff member
 * through the activity.
 */
package com.norraVik.adapter.staff;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.ActivateStaffActivity;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.objmgr.list.ActivateStaffManager;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.addStaff.ActivateStaffView;

public class ActivateStaffAdapter extends BaseAdapter
{
    private BaseActivity activity;
    /**
     * Null until setStaffList is called, and getCount then reports 0, so no rows are bound before
     * a list is set.
     */
    private ActivateStaffManager staffList;

    public ActivateStaffAdapter(BaseActivity activity)
    {
        this.activity = activity;
    }


    public void setStaffList(ActivateStaffManager staffList)
    {
        this.staffList = staffList;
    }

    @Override
    public int getCount()
    {
        return staffList != null ? staffList.getStaffMap().size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null while no list is set, matching the zero count.
        return staffList != null ? staffList.getStaffMap().getAt(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Not null-checked; this relies on getCount having returned 0 while no list is set.
        GroupMemberEntry staff = staffList.getStaffMap().getAt(position);
        ActivateStaffHolder holder = null;
        if(convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.activate_staff_item,null);
            holder = new ActivateStaffHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ActivateStaffHolder) convertView.getTag();
        }
        holder.bind(staff);
        return convertView;
    }


    private class ActivateStaffHolder
    {
        private TextView nameView;
        private TextView phoneView;
        private Button resendButton;

        private ActivateStaffHolder(View convertView)
        {
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            resendButton = (Button) convertView.findViewById(R.id.btn_resend);
        }
        /**
         * Runs on every bind, including for recycled views. That is why both branches set text and
         * colour, and why the click listener is replaced so it captures the current staff entry.
         */
        void bind(final GroupMemberEntry staff)
        {
            nameView.setText(staff.getName());
            phoneView.setText(staff.getPhone());
            if(staff.isNoticeSent())
            {
                resendButton.setText(R.string.already_send_activate_msg);
                resendButton.setBackgroundColor(activity.getColorRes(R.color.activate_green_press));
            }
            else
            {
                resendButton.setText(R.string.send_activate_msg);
                resendButton.setBackgroundColor(activity.getColorRes(R.color.activate_green_normal));
            }
            resendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Requires the adapter's activity to be an ActivateStaffActivity; any other
                    // type throws ClassCastException here on tap.
                    ActivateStaffActivity acitivity = (ActivateStaffActivity) ActivateStaffAdapter.this.activity;
                    int activateCompanyId = acitivity.getEnterpriseId();
                    // Sends only when the feature check for this company returns false and no
                    // notice was sent yet; in every other case the tap does nothing.
                    if(!activity.isFeatureEnabled(activateCompanyId) && staff.isNoticeSent() != true)
                    {
                        // The loading indicator appears only if the current view is an
                        // ActivateStaffView, but the message is sent either way.
                        if(activity.getCurrentView() instanceof ActivateStaffView)
                            ((ActivateStaffView)activity.getCurrentView()).showLoading(activity.getString(R.string.activating));
                        // Carries a single entry: size 1, with the user id and the company id both
                        // written at index 0.
                        StaffListMessage msg = StaffListMessage.createWithSubCmd(4);
                        msg.setStaffSize(1);
                        msg.setStaffUid(staff.getUserId(), 0);
                        msg.setCompanyId(activateCompanyId, 0);
                        activity.sendMessage(msg);
                    }
                }
            });

        }
    }

}
