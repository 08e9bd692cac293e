/*
 * Edits one attendance address, taken from the attendance manager, through three rows (name,
 * location, rank) and a delete button. Name and rank are changed in dialogs here. The location row
 * opens a separate selection screen and is re-read from addressData on every resume. Saving puts
 * addressData into the current rule's address map under its index, and delete removes that index;
 * both then close the activity. createPage must set the mode before onCreateView, which reads it
 * for the delete button.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceCreateAddressActivity;
import com.norraVik.misc.TextFilters;
import com.norraVik.objects.AddressData;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.view.BaseView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

public class AttendanceCreateAddressView extends BaseView implements View.OnClickListener
{
    private AttendanceCreateAddressActivity createAddressActivity;

    private CommonViewRL nameView;
    private CommonViewRL locationView;
    private CommonViewRL rankView;
    private Button deleteButton;
    private AttendanceAddressData addressData;
    /**
     * Read only in onCreateView, so changing it after the view is created does not affect the
     * delete button.
     */
    private int mode;

    /**
     * Rank values offered in the rank dialog, in dialog order, each shown through the n_meter
     * string.
     */
    private static final int[] RANK_LIMITS = {50, 100, 200, 300, 500};


    public AttendanceCreateAddressView()
    {
        setLayoutResId(R.layout.act_attendance_create_address);
    }


    public static AttendanceCreateAddressView create(BaseActivity activity)
    {
        final AttendanceCreateAddressView ca = new AttendanceCreateAddressView();
        ca.attachActivity(activity);
        return ca;
    }


    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        this.createAddressActivity = (AttendanceCreateAddressActivity)activity;

        // Every edit in this view goes into this addressData object, which save later puts into
        // the rule's map.
        this.addressData = this.createAddressActivity.getMainApp().getAttendanceMgr().getAddressData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.nameView = (CommonViewRL)rootView.findViewById(R.id.cvAddressName);
        this.locationView = (CommonViewRL)rootView.findViewById(R.id.cvAddressLocation);
        this.rankView = (CommonViewRL)rootView.findViewById(R.id.cvAddressRank);
        this.deleteButton = (Button)rootView.findViewById(R.id.btn_delete);

        // The rank row always shows the current rank, while the name row keeps its layout default
        // unless a name is already set.
        this.rankView.setRightContentText(String.format(createAddressActivity.getStringRes(R.string.n_meter), addressData.getAddressRank()));

        if(!TextUtils.isEmpty(this.addressData.getAddressName()))
        {
            this.nameView.setRightContentText(this.addressData.getAddressName());
        }

        this.nameView.setOnClickListener(this);
        this.locationView.setOnClickListener(this);
        this.rankView.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);

        // the delete button is only shown when editing an existing address
        this.deleteButton.setVisibility((this.mode == 1) ? View.VISIBLE : View.GONE);

        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reading on each resume lets the location row show what addressData holds after the
        // user returns from the address selection screen.
        refreshLocation();
    }


    private void refreshLocation()
    {
        AddressData data = this.addressData.getAddressData();
        if(data != null)
        {
            this.locationView.setRightContentText(data.getDetailAddress());

            // A place name is used as the default only while no name exists, so a name that was
            // typed or already stored is never replaced.
            if(TextUtils.isEmpty(this.addressData.getAddressName()))
            {
                String placeName = data.getPlaceName();
                if(!TextUtils.isEmpty(placeName))
                {
                    setAddressName(placeName);
                }
            }
        }
    }


    /**
     * Keeps the visible row and addressData in step; both the name dialog and refreshLocation go
     * through here.
     */
    private void setAddressName(String name)
    {
        this.nameView.setRightContentText(name);
        this.addressData.setAddressName(name);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                createAddressActivity.backAndRelease();
                break;
            case R.id.item_first:
                // Checks run in order: a missing name first, then missing location row text or a
                // null AddressData; only when both pass is the address stored.
                if(this.nameView.isRightContentEmpty())
                {
                    createAddressActivity.showToastRes(R.string.attendance_address_not_empty);
                }
                else if(this.locationView.isRightContentEmpty() || (this.addressData.getAddressData() == null))
                {
                    createAddressActivity.showToastRes(R.string.attendance_address_location_hint);
                }
                else
                {
                    // put under the address index replaces any entry with the same index, so
                    // editing an existing address overwrites it rather than adding a second one.
                    createAddressActivity.getMainApp().getAttendanceMgr().getCurrentRuleData().getAddressDataMap().put(this.addressData.getIndex(), this.addressData);
                    createAddressActivity.backAndRelease();
                }
                break;
        }
        return true;
    }


    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.cvAddressName:
                // Input is limited to 50 bytes by the filter; confirming an empty input shows a
                // toast and returns false without changing the name.
                new CommonDialog.CommonDialogBuilder(createAddressActivity).
                        setGravity(2).
                        setMessageRes(R.string.attendance_address_name).
                        setInputText(createAddressActivity.getStringRes(R.string.attendance_address_hint), addressData.getAddressName(), new InputFilter[]{TextFilters.maxByteLengthFilter(50, null)}, null, 1).
                        setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog commonDialog)
                            {
                                String addressName = commonDialog.getInputText();
                                if(TextUtils.isEmpty(addressName))
                                {
                                    createAddressActivity.showToastRes(R.string.empty_input);
                                    return false;
                                }
                                setAddressName(addressName);
                                return true;
                            }
                        }).
                        setCancelTextRes(R.string.cancel).
                        show();
                break;
            case R.id.cvAddressLocation:
                ActivitySwitcher.openAttendanceSelectAddress(createAddressActivity);
                break;
            case R.id.cvAddressRank:
                // selected is a one-element array that holds the index findRankIndex preselects.
                final int[] selected = {findRankIndex()};
                final String[] items = new String[RANK_LIMITS.length];
                for(int i = 0; i < RANK_LIMITS.length; i++)
                {
                    items[i] = String.format(createAddressActivity.getStringRes(R.string.n_meter), RANK_LIMITS[i]);
                }
                new CommonDialog.CommonDialogBuilder(createAddressActivity).
                        setGravity(2).
                        setSingleChoice(selected, items, 0).
                        setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                            @Override
                            public void onMultiChoice(int[] selectedIndexes)
                            {
                                // The chosen index maps back to RANK_LIMITS; for example, index 2
                                // gives 200, which is stored and shown.
                                int rank = RANK_LIMITS[selectedIndexes[0]];
                                addressData.setAddressRank(rank);
                                rankView.setRightContentText(String.format(createAddressActivity.getStringRes(R.string.n_meter), rank));
                            }
                        }).show();
                break;
            case R.id.btn_delete:
                // Removes the entry keyed by this address's index from the current rule's map,
                // then closes the screen.
                createAddressActivity.getMainApp().getAttendanceMgr().getCurrentRuleData().getAddressDataMap().remove(Integer.valueOf(addressData.getIndex()));
                createAddressActivity.backAndRelease();
                break;
        }
    }


    /**
     * Returns the position of the stored rank in RANK_LIMITS, or 3 (the 300 entry) when the rank
     * is not one of them; for example, a rank of 150 preselects 300.
     */
    private int findRankIndex()
    {
        int rank = this.addressData.getAddressRank();
        for(int i = 0; i < RANK_LIMITS.length; i++)
        {
            if(RANK_LIMITS[i] == rank)
            {
                return i;
            }
        }
        return 3;
    }


    /**
     * Only records the mode; it must be called before the view is created so that onCreateView
     * sees it.
     */
    public void createPage(int mode)
    {
        this.mode = mode;
    }
}
