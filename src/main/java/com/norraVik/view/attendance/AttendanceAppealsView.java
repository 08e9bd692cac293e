/*
 * Hosts the attendance appeals screen and swaps one of two child views into rootLayout: the user's
 * own appeals (status filter 0) and appeals for the user to deal with (status filter 1). Both
 * children share one AttendanceAppealsObjMgr, created in init, so init must run before
 * onCreateView. Switching pages through the title dialog needs a deal permission. That permission
 * is requested with AttendancePM.createRemind and arrives later as a sub-command 16 message; until
 * then a title click only re-sends the request. The options-menu filter opens a status/type dialog
 * on page 0 and a type-only list on page 1, and both forward the choice to the manager.
 */
package com.norraVik.view.attendance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceAppealsActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.attendance.AttendanceAppealsObjMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.newDialog.CommonDialog;

public class AttendanceAppealsView extends BaseView
{
    private AttendanceAppealsActivity appealsActivity = null;
    private RelativeLayout rootLayout;

    private AttendanceAppealsObjMgr appealsInfo;
    private AttendanceMyAppealsView myAppealsView = null;
    private AttendanceAppealsMgrView mgrAppealsView = null;
    /**
     * Tri-state: UNDEFINE until the first sub-command 16 reply, then TRUE or FALSE from that
     * reply's flag.
     */
    private BooleanExtended dealPermission = BooleanExtended.UNDEFINE;

    private HashList<Integer, String> tabTitles;
    private HashList<Integer, String> filterTypeNames;
    private AttendanceFilterView filterView;
    /**
     * Position in the type-filter list, not the type code; it starts at 0, the first entry, and
     * preselects the dialog's choice on later openings.
     */
    private int filterType = 0;


    public AttendanceAppealsView()
    {
        setLayoutResId(R.layout.act_attendance_appeals);
    }


    /**
     * Unlike the other views here, create does not call createView; init must still be called to
     * build the manager and child views before onCreateView.
     */
    public static AttendanceAppealsView create(BaseActivity activity)
    {
        AttendanceAppealsView av = new AttendanceAppealsView();
        av.attachActivity(activity);
        return av;
    }


    @Override
    public void attachActivity(BaseActivity act)
    {
        super.attachActivity(act);
        this.appealsActivity = (AttendanceAppealsActivity)act;
    }


    /**
     * Both child views receive the same manager, so a status filter or list change made through it
     * is seen by both pages.
     */
    public void init(int enterpriseID, int processID)
    {
        this.appealsInfo = new AttendanceAppealsObjMgr(enterpriseID, processID);
        this.appealsInfo.registerAppealsListeners(activity);

        this.myAppealsView = AttendanceMyAppealsView.create(activity, this.appealsInfo);
        this.mgrAppealsView = AttendanceAppealsMgrView.newInstance(activity, this.appealsInfo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Child views are inflated here with the same inflater and container, so each already has
        // a view when createPage adds one of them to rootLayout.
        this.myAppealsView.onCreateView(inflater, container, savedInstanceState);
        this.mgrAppealsView.onCreateView(inflater, container, savedInstanceState);

        this.rootLayout = (RelativeLayout)this.rootView.findViewById(R.id.appeals_root_rl);

        PictureViewData data = this.activity.getMainApp().getMemberMgr().getViewData(BaseChatObject.makeHashKey(4, 24));
        // Initial page is 1 when the stored view data exists and its height is positive;
        // otherwise, including when no data is found, it is 0.
        int page = (data == null) ? 0 : (data.getHeight() > 0) ? 1 : 0;
        createPage(page);

        setupTabClick();
        this.appealsActivity.setTranslucentStatusBar(false);

        // Requests the deal permission up front; the reply handled in registerMessageHandler sets
        // dealPermission and calls updateArrow.
        activity.sendMessage(AttendancePM.createRemind(appealsInfo.getEnterpriseId()));

        updateArrow();
        return rootView;
    }


    @Override
    public boolean onKeyEvent(int enterpriseID)
    {
        // Returns true only for events that carry this screen's enterprise id.
        return (this.appealsInfo.getEnterpriseId() == enterpriseID);
    }


    /**
     * Built once and cached; keys 0 and 1 match the page numbers that the title dialog passes to
     * createPage.
     */
    private HashList<Integer, String> getTabTitles()
    {
        if(null != this.tabTitles)
        {
            return this.tabTitles;
        }

        this.tabTitles = new HashList<>();
        this.tabTitles.append(0, activity.getStringRes(R.string.my_appeals));
        this.tabTitles.append(1, activity.getStringRes(R.string.for_my_deal));
        return this.tabTitles;
    }


    private void setArrowUp(boolean needSetUp)
    {
        this.appealsActivity.setTitleHintImage(needSetUp ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }


    /**
     * Has an effect only once permission is TRUE; FALSE and UNDEFINE leave the status bar as
     * onCreateView set it.
     */
    private void updateArrow()
    {
        if(this.dealPermission == BooleanExtended.TRUE)
        {
            this.appealsActivity.setTranslucentStatusBar(true);
        }
    }


    private void setupTabClick()
    {
        this.appealsActivity.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Without permission the dialog is not shown, so the user stays on the current
                // page.
                if(!ensurePermission())
                {
                    return;
                }

                // The selected index goes straight to createPage, so index 0 shows my appeals and
                // index 1 the appeals to deal with.
                CommonDialog tabDialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(getTabTitles()).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        createPage(index);
                    }
                }).build();

                tabDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        setArrowUp(false);
                    }
                });

                appealsActivity.showPopupBelowTitle(tabDialog);

                // The arrow points up while the dialog is open; both cancel and createPage set it
                // back down.
                setArrowUp(true);
                tabDialog.show();
            }
        });
    }


    /**
     * Only UNDEFINE re-sends the permission request; after a FALSE reply, further title clicks
     * return false without sending anything.
     */
    private boolean ensurePermission()
    {
        if(this.dealPermission != BooleanExtended.TRUE)
        {
            if(this.dealPermission == BooleanExtended.UNDEFINE)
            {
                activity.sendMessage(AttendancePM.createRemind(this.appealsInfo.getEnterpriseId()));
            }
            return false;
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                onFilterClick();
                break;
        }
        // Returns true for every item, including items not handled by the switch.
        return true;
    }


    private void onFilterClick()
    {
        // The filter action depends on the current page: status filter 0 opens the combined
        // status/type dialog, 1 opens the type list, and any other value does nothing.
        switch(this.appealsInfo.getStatusFilter())
        {
            case 0:
                showFilterDialog();
                break;
            case 1:
                showTypeDialog();
                break;
        }
    }


    private void showFilterDialog()
    {
        // The filter view is created once and reused, so its selections carry over between
        // openings until reset is pressed.
        if(this.filterView == null)
        {
            this.filterView = AttendanceFilterView.create(this.activity);
        }

        new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2).
                setCustomView(this.filterView).
                setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog)
                    {
                        if(filterView == null)
                        {
                            Logger2.error("attendance~", "AttendanceAppealsView(onClick confirm) : filter view is error");
                            return true;
                        }
                        // Sends the filter view's status and type codes to the manager for the
                        // my-appeals list.
                        appealsInfo.notifyFilterMyAppeals(activity, filterView.getStatusFilterCode(), filterView.getTypeFilterCode());
                        return true;
                    }
                }).
                setCancelButton(R.string.reset, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        if(filterView != null)
                        {
                            // Reset clears the selections inside the filter view and returns
                            // false, while confirm returns true.
                            filterView.resetFilters();
                            return false;
                        }
                        Logger2.error("attendance~", "AttendanceAppealsView(onClick reset) : filter view is error");
                        return false;
                    }
                }).show();
    }


    private void showTypeDialog()
    {
        // Labels come from getFilterTypeNames in its own order, and the saved filterType
        // preselects one of them.
        new CommonDialog.CommonDialogBuilder(this.appealsActivity).setGravity(2).
                setMessageRes(R.string.filter_by_type).
                setSingleChoice(new int[]{this.filterType}, getFilterTypeNames().values().toArray(new String[getFilterTypeNames().size()]), 1).
                setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                    @Override
                    public void onMultiChoice(int[] selectedIndexes)
                    {
                        // The chosen position is stored, and keyAt turns it back into a type code,
                        // so labels and codes must stay in the same order; if HashList keeps
                        // append order, position 2 gives code 9.
                        filterType = selectedIndexes[0];
                        // The first argument is true when the processed tab of the deal page is
                        // not selected.
                        appealsInfo.notifyFilterProcessList(activity, !mgrAppealsView.isProcessedTabSelected(), getFilterTypeNames().keyAt(filterType));
                    }
                }).show();
    }


    /**
     * Acts only when the page differs from the manager's status filter. It then stores the new
     * filter, sets the second title, replaces rootLayout's content with the matching child sized
     * to fill it, and calls that child's onShow.
     */
    private void createPage(int page)
    {
        setArrowUp(false);
        if(page != this.appealsInfo.getStatusFilter())
        {
            this.appealsInfo.setStatusFilter(page);
            switch(this.appealsInfo.getStatusFilter())
            {
                case 0:
                    this.appealsActivity.setSecondTitleRes(R.string.my_appeals);
                    this.rootLayout.removeAllViews();
                    this.rootLayout.addView(this.myAppealsView.getView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    this.myAppealsView.onShow();
                    break;
                case 1:
                    this.appealsActivity.setSecondTitleRes(R.string.for_my_deal);
                    this.rootLayout.removeAllViews();
                    this.rootLayout.addView(this.mgrAppealsView.getView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    this.mgrAppealsView.onShow();
                    break;
            }
        }
    }


    /**
     * Built once; -1 is the key for the all-types entry, and the other keys are type codes
     * appended in display order, which is why 9 sits between 2 and 3.
     */
    @NonNull
    private HashList<Integer, String> getFilterTypeNames()
    {
        if(this.filterTypeNames != null)
        {
            return this.filterTypeNames;
        }

        this.filterTypeNames = new HashList<>();
        this.filterTypeNames.append(-1, activity.getStringRes(R.string.all));
        this.filterTypeNames.append(1, activity.getStringRes(R.string.cancel_late));
        this.filterTypeNames.append(2, activity.getStringRes(R.string.cancel_back_early));
        this.filterTypeNames.append(9, activity.getStringRes(R.string.cancel_start_no_card));
        this.filterTypeNames.append(3, activity.getStringRes(R.string.cancel_back_no_card));
        this.filterTypeNames.append(4, activity.getStringRes(R.string.cancel_absenteeism));
        this.filterTypeNames.append(5, activity.getStringRes(R.string.cancel_location_error));
        return this.filterTypeNames;
    }


    @Override
    protected void registerMessageHandler()
    {
        registerListener(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg)
            {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());
                switch(pm.getSubCMD())
                {
                    case 16:
                        // Any sub-command 16 reply settles the permission: isFlag40 decides
                        // between TRUE and FALSE, and updateArrow applies the result.
                        dealPermission = pm.isFlag40() ? BooleanExtended.TRUE : BooleanExtended.FALSE;
                        updateArrow();
                        break;
                }
            }
        });
    }
}
