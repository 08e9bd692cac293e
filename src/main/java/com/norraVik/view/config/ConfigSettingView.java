/*
 * Shows a settings panel for the host activity and writes it back, and installs a package named by
 * a background message. onCreateView builds the SettingPanel into the layout, passing whether the
 * network state equals 3 and this view as its SettingHost. syncData saves the panel, writes the
 * config to preferences and pushes it to the activity, in that order. refresh does the same and
 * then has the panel apply pending changes.
 */
package com.norraVik.view.config;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.setting.ConfigStorage;
import com.norraVik.misc.setting.ConfigSync;
import com.norraVik.misc.setting.SettingHost;
import com.norraVik.misc.setting.SettingPanel;
import com.norraVik.processPM.MapMessage;
import com.norraVik.view.BaseView;

public class ConfigSettingView extends BaseView implements SettingHost {
    private BaseActivity hostActivity = null;

    private SettingPanel settingManager = null;

    public static ConfigSettingView newInstance(BaseActivity atv) {
        ConfigSettingView instance = new ConfigSettingView();
        instance.attachActivity(atv);
        return instance;
    }

    public ConfigSettingView() {
        super();

        this.setLayoutResId(R.layout.layout_config_setting);
    }

    @Override
    public void attachActivity(BaseActivity atv) {
        super.attachActivity(atv);
        this.hostActivity = atv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = (LinearLayout) this.rootView.findViewById(R.id.layout);
        this.settingManager = new SettingPanel(this.hostActivity, this.hostActivity.getMainApp().getNetworkState().getState() == 3, this);
        this.settingManager.populate(layout);
        return this.rootView;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.settingManager != null) {
            this.settingManager.release();
            this.settingManager = null;
        }
        // After this, syncData and refresh do nothing, because both check the panel, which is now
        // null.
        this.hostActivity = null;
    }

    public void refresh() {
        this.syncData();
        if (this.settingManager != null) {
            this.settingManager.applyPending();
        }
    }

    @Override
    public BaseActivity getHostActivity() {
        return this.hostActivity;
    }

    @Override
    protected void registerMessageHandler() {
        // Sub-command 4 of message type 28 carries a file path in the first text. An empty path or
        // a missing file shows an error toast instead of installing.
        this.registerListener(28, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MapMessage mapMsg = MapMessage.fromBundle(msg.getData());
                switch (mapMsg.getSubCMD()) {
                    case 4:
                        String path = mapMsg.getFirstText();
                        Logger2.trace("tester_q", "ConfigSettingView:onBackGroundMsg:96:path=" + path);
                        if (!TextUtils.isEmpty(path) && FileUtil3.fileExists(path)) {
                            ConfigSettingView.this.hostActivity.installApk(path);
                        } else {
                            ConfigSettingView.this.hostActivity.showToast("安装测试包出错，请重试");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void syncData() {
        // A null panel means the view was never created or was destroyed, so nothing is saved or
        // pushed.
        if (this.settingManager != null) {
            this.settingManager.save();
            ConfigStorage.saveToPreferences(this.hostActivity);
            ConfigSync.pushToActivity(this.hostActivity);
        }
    }
}
