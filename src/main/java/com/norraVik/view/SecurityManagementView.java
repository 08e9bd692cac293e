/*
 * A security management menu with an account-and-management web entry, a device management entry,
 * and a startup-code entry that appears only when the security function is on for the current
 * user. The view itself is the click listener for these rows and dispatches on the view id. onShow
 * calls refreshData, which reads the user's CcSettingPrefs each time, so the code row's visibility
 * and its enable or disable text follow changes made on other screens.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SecurityManagementActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.widget.CommonViewRL;

public class SecurityManagementView extends BaseView implements View.OnClickListener{
    private SecurityManagementActivity activity = null;

    private CommonViewRL securityCodeItem = null;   // 启动密码

    public SecurityManagementView() {
        super();
        setLayoutResId(R.layout.security_management);
    }

    public static SecurityManagementView create(SecurityManagementActivity securityManagementActivity) {
        SecurityManagementView securityManagementView = new SecurityManagementView();
        securityManagementView.attachActivity(securityManagementActivity);
        return securityManagementView;

    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // Attaching the same activity again is skipped, so the base class is not attached twice.
        if (this.activity != baseActivity) {
            super.attachActivity(baseActivity);
            this.activity = (SecurityManagementActivity) baseActivity;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {

        super.onCreateView(inflater, pContainer, savedInstanceState);

        securityCodeItem = (CommonViewRL) rootView.findViewById(R.id.cvSecurityCode);

        // Only these two rows are wired here; the startup-code row gets its listener in
        // refreshData, and only when the feature is on.
        rootView.findViewById(R.id.cvAccountAndManagement).setOnClickListener(this);
        rootView.findViewById(R.id.cvAccountDeviceManagement).setOnClickListener(this); // 账号与安全





        return rootView;
    }
    @Override
    public void onShow() {
        super.onShow();

        refreshData();
    }
    @Override
    public void refreshData() {
        HistoryLoginUser loginUser = activity.getMainApp().getHistoryUserData();
        // Both flags stay false when there is no login user or no prefs, which hides the
        // startup-code row.
        boolean isOpenSecurityFunction = false; // 是否有密码锁功能
        boolean openPassword = false; // 是否开启密码

        if (loginUser != null) {
            String currId = loginUser.getDigitId();
            CcSettingPrefs prefs = CcSettingPrefs.getInstance(activity.getMainApp(), currId, false);
            if(prefs != null) {
                isOpenSecurityFunction = prefs.isSecurityFunctionOpen(false);
                openPassword = prefs.isSecurityCodeOpen(false);
            }

        }

        Logger2.trace("security_dev", "SecurityManagementView:initData:72:isOpenSecurityFunction=" + isOpenSecurityFunction);

        if (isOpenSecurityFunction) {
            securityCodeItem.setOnClickListener(this);
            securityCodeItem.setVisibility(View.VISIBLE);

            // 密码锁
            if (openPassword) {
                securityCodeItem.setRightContentText(R.string.enable);
            } else {
                securityCodeItem.setRightContentText(R.string.disable);
            }
        } else {
            securityCodeItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvAccountAndManagement: {
                // The statistics event is recorded before the web page opens.
                StatisticsHelper.recordEvent(10008, 0);
                ActivitySwitcher.openWebBrowserStyle(activity, 4, false);
                break;
            }
            case R.id.cvSecurityCode: {

                ActivitySwitcher.openSecurityCode(activity);

                break;
            }
            case R.id.cvAccountDeviceManagement: {

                ActivitySwitcher.openAccountAndSecurity(activity);
                break;
            }
            default: {
                break;
            }
        }
    }
}
