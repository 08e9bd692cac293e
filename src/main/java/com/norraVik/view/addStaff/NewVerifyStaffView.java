/*
 * Lists staff waiting for verification, using the app-wide StaffVerifyManager and a
 * StaffVerifyAdapter created when the view is attached. On every resume it asks the manager for
 * the staff list with argument 2 and opens a loading dialog with a wait message that times out
 * after 5000 ms. On creation the empty hint starts hidden and a scroll listener is attached to the
 * list.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.staff.StaffVerifyAdapter;
import com.norraVik.objmgr.manager.StaffVerifyManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;

public class NewVerifyStaffView extends BaseView {
    private static final String TAG = NewVerifyStaffView.class.getSimpleName();
    StaffVerifyManager staffVerifyManager;
    int currentTab;
    // 新人列表
    private ListView staffListView;
    private StaffVerifyAdapter staffAdapter;
    private RelativeLayout hintLayout;
    private TextView hintText;
    private LoadingDialog loadingDialog;

    public NewVerifyStaffView() {
        currentTab = 0;
        setContentLayout(R.layout.new_verify_staff_view);
    }

    public static NewVerifyStaffView newInstance(BaseActivity activity) {
        NewVerifyStaffView view = new NewVerifyStaffView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        staffAdapter = new StaffVerifyAdapter(activity);
        staffVerifyManager = activity.getMainApp().getStaffVerifyManager();
        // The shared manager is pointed at this activity and at the new adapter each time a view
        // is attached.
        staffVerifyManager.setActivity(activity);
        staffVerifyManager.setAdapter(staffAdapter);
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        // The list is requested on every resume, not only the first.
        staffVerifyManager.requestStaffList(activity,
                2);
        showWaitHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is not kept; the lookups below use the rootView field.
        super.onCreateView(inflater, container, savedInstanceState);
        staffListView = (ListView) rootView.findViewById(R.id.lv_staff);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        staffListView.setAdapter(staffAdapter);
        showHint(false, "");
        staffListView.setOnScrollListener(new VerifyStaffScrollListener(this));
        return rootView;

    }

    public void showWaitHint() {
        showToast(R.string.wait_until_data_loaded);
    }

    /**
     * Despite its name, this opens a loading dialog rather than a toast. It closes any dialog this
     * view already has open, so only one of its dialogs shows at a time.
     */
    public void showToast(int stringId) {
        dismissLoading();
        loadingDialog = new LoadingDialog(activity);
        // The dialog closes after 5000 ms, and the timeout goes to a helper handler given this
        // view.
        loadingDialog.showDialog(activity.getString(stringId), 5000, new VerifyStaffLoadingTimeoutHandler(this));
    }

    public void dismissLoading() {
        // loadingDialog is null until the first dialog is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // 设置 是否显示无数据hint
    public void showHint(boolean visible, String hint) {
        if (visible) {
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }
}
