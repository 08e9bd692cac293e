/*
 * Lets the user choose a gender and saves it either to their own profile or to a staff record. The
 * values are 0 for unset, 1 for man and 2 for woman. `createPage` sets the starting value before
 * the view is built, `onCreateView` binds the two rows and shows the matching check mark, and each
 * row click updates `selectedGender` and redraws. On save, a changed value is sent as a user-info
 * message when `protocolMode` is 0, or as a staff-list message otherwise. The screen closes after
 * any changed-value save attempt, even when offline.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyGenderActivity;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.MultiValueViewData;

public class ModifyGenderView extends BaseView
{
    private ModifyGenderActivity activity = null;
    /**
     * The value the screen opened with; save compares `selectedGender` against it.
     */
    private int originalGender = 0;
    private int selectedGender = 0;
    /**
     * Zero selects the user-info path. Any other value is passed to `setStaffUid`, and it also
     * updates the department selection holder's selected item.
     */
    private int protocolMode = 0;

    private RelativeLayout manLayout = null;
    private ImageView manCheck = null;

    private RelativeLayout womanLayout = null;
    private ImageView womanCheck = null;

    /**
     * Attaches the activity immediately because the save path and back navigation call through the
     * stored `activity` field.
     */
    public static ModifyGenderView create(ModifyGenderActivity activity)
    {
        ModifyGenderView view = new ModifyGenderView();
        view.attachActivity(activity);
        return view;
    }

    public ModifyGenderView()
    {
        this.setLayoutResId(R.layout.modify_gender);
    }

    @Override
    public void attachActivity(BaseActivity arg0)
    {
        if (this.activity != arg0)
        {
            super.attachActivity(arg0);
            this.activity = (ModifyGenderActivity)arg0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.manLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_gender_man);
        this.manCheck = (ImageView)this.rootView.findViewById(R.id.iv_gender_man);

        this.womanLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_gender_woman);
        this.womanCheck = (ImageView)this.rootView.findViewById(R.id.iv_gender_woman);

        this.bindClicks();
        // Draws the check mark from `selectedGender`, so `createPage` must run before the view is
        // created for the starting value to show.
        this.showGender(this.selectedGender);

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                // An unchanged value of 0 means nothing was ever chosen. The user gets a prompt
                // and the screen stays open, while an unchanged 1 or 2 simply closes.
                if (this.originalGender == this.selectedGender)
                {
                    if (this.selectedGender == 0)
                    {
                        this.activity.showToast(this.activity.getStringRes(R.string.please_set_your_gender));
                    } else
                    {
                        this.activity.backAndRelease();
                    }
                } else
                {
                    // A network state of 0 is treated as offline: a toast is shown, nothing is
                    // sent, and the screen still closes below.
                    if (this.activity.getMainApp().getNetworkState().getState() == 0)
                    {
                        this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
                    } else
                    {
                        if (this.protocolMode == 0)
                        {
                            UserInfoMessage uim = UserInfoMessage.createSubCmd(8);
                            uim.setGender(this.selectedGender);
                            this.activity.sendMessage(uim);
                        } else
                        {
                            // Before sending, the in-memory selected item gets the new gender
                            // through `setCount`, so that holder reflects the choice without
                            // waiting for the server.
                            MultiValueViewData gViewData = this.activity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();
                            if (gViewData != null)
                            {
                                gViewData.setCount(this.selectedGender);
                            }

                            // Sub-command 13 carries `protocolMode` as the uid and the chosen
                            // gender, both at index 0.
                            StaffListMessage staffListMsg = StaffListMessage.createWithSubCmd(13);
                            staffListMsg.setStaffUid(this.protocolMode, 0);
                            staffListMsg.setStaffGender(this.selectedGender, 0);

                            this.activity.sendMessage(staffListMsg);
                        }
                    }
                    // Runs for every changed value, online or offline, so no reply is awaited
                    // here.
                    this.activity.backAndRelease();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void bindClicks()
    {
        this.manLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ModifyGenderView.this.selectedGender = 1;
                ModifyGenderView.this.showGender(ModifyGenderView.this.selectedGender);
            }
        });

        this.womanLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ModifyGenderView.this.selectedGender = 2;
                ModifyGenderView.this.showGender(ModifyGenderView.this.selectedGender);
            }
        });
    }

    /**
     * 1 shows only the man check, 2 shows only the woman check, and any other value, including 0,
     * hides both.
     */
    private void showGender(int gender)
    {
        switch (gender)
        {
            case 1: // Male
                this.manCheck.setVisibility(View.VISIBLE);
                this.womanCheck.setVisibility(View.GONE);
                break;
            case 2: // Female
                this.manCheck.setVisibility(View.GONE);
                this.womanCheck.setVisibility(View.VISIBLE);
                break;
            default:
                this.manCheck.setVisibility(View.GONE);
                this.womanCheck.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets both the original and the selected value, so saving without touching a row counts as
     * unchanged.
     */
    public void createPage(int gender)
    {
        this.originalGender = gender;
        this.selectedGender = gender;
    }

    public void setProtocolMode(int mode)
    {
        this.protocolMode = mode;
    }
}
