/*
 * Shows a list of attendance appeals from a shared AttendanceAppealsObjMgr in a RecyclerView, and
 * opens the detail screen for a tapped entry. The adapter is built in attachActivity from the
 * manager's list. The manager later calls back through a listener registered under "1/" to redraw
 * the list and toggle the empty-state layout. onShow asks the manager for the process list and
 * shows a loading layout, which a matching dispatcher message with sub-command 7 hides again.
 * create must set the manager before attachActivity runs, because the adapter needs it.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.attendance.AppealAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objmgr.attendance.AttendanceAppealsObjMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceData;
import com.norraVik.widget.list.JsEventListener;

public class AttendanceAppealsProcessedView extends BaseView
{
    private RelativeLayout loadingLayout = null;
    private AttendanceAppealsObjMgr appealsInfo;
    private AppealAdapter adapter;
    private RelativeLayout noDataLayout;


    public AttendanceAppealsProcessedView()
    {
        setLayoutResId(R.layout.act_attendance_appeals_processed);
    }


    /**
     * Assigns appealsInfo before attachActivity because the overridden attachActivity reads the
     * enterprise id and the list from it; swapping the two calls would use a null manager.
     */
    public static BaseView create(BaseActivity activity, AttendanceAppealsObjMgr aao)
    {
        AttendanceAppealsProcessedView view = new AttendanceAppealsProcessedView();
        view.appealsInfo = aao;
        view.attachActivity(activity);
        view.createView();
        return view;
    }


    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // Built here rather than in onCreateView, so the adapter already exists when the layout is
        // inflated and onCreateView can attach it directly.
        this.adapter = new AppealAdapter(this.activity, this.appealsInfo.getEnterpriseId(), this.appealsInfo.getAppealsList(true));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView processedLV = (RecyclerView)this.rootView.findViewById(R.id.processed_lv);
        this.loadingLayout = (RelativeLayout)this.rootView.findViewById(R.id.loading_rl);
        this.noDataLayout = (RelativeLayout)this.rootView.findViewById(R.id.appealsNoDataRl);

        processedLV.setLayoutManager(new LinearLayoutManager(activity));
        processedLV.setAdapter(adapter);
        // loadData runs after the adapter is attached because its callbacks use adapter and
        // noDataLayout, and both are set by this point.
        loadData();

        return rootView;
    }

    private void loadData()
    {
        // On each onToggle the list is redrawn, and the empty-state layout is shown only when the
        // adapter has no items; the isOpen argument and onEvent are ignored.
        this.appealsInfo.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isOpen)
            {
                if(null != adapter)
                {
                    adapter.notifyDataSetChanged();
                    noDataLayout.setVisibility((adapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onEvent(int eventType, int eventID, String content)
            {

            }
        });


        this.adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // The item is null-checked, so a tap on a position with no data does nothing.
                AttendanceData data = adapter.getItem(position);
                if(null != data)
                {
                    ActivitySwitcher.openAttendanceAppealsDetail(activity, appealsInfo.getEnterpriseId(), data.getParentName(), data.getId());
                }
            }


            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
    }


    @Override
    public void onShow()
    {
        super.onShow();

        // Only when this call returns true is the loading layout shown; the no-data layout is
        // hidden meanwhile so the two do not appear together.
        if(this.appealsInfo.notifyProcessListIfEmpty(activity, true))
        {
            setLoading(true);
            noDataLayout.setVisibility(View.GONE);
        }
    }


    private void setLoading(boolean needLoading)
    {
        this.loadingLayout.setVisibility(needLoading ? View.VISIBLE : View.GONE);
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
                    case 7:
                        // The message hides loading only if it carries this view's enterprise id
                        // and isFlag26 is set; other sub-commands and other enterprises leave the
                        // loading layout as it was.
                        if(appealsInfo.getEnterpriseId() == pm.getParam15() && pm.isFlag26())
                        {
                            setLoading(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
