/*
 * Builds a test settings screen whose widgets mirror a TestSettings object. It offers a choice of
 * five network environments, editable login, register and netdisk URLs, and a set of switches and
 * check icons for update, engine, push, HTTPS, memory and image options. refreshViews loads the
 * settings from the main app and pushes them into the widgets, and each listener is given this
 * view. saveSettings copies values into AppConfig's static fields and then sends them as a
 * SaveSettingsMessage. The view must be attached to a TestSettingActivity before it is created,
 * since binding and refreshing both go through the activity.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.TestSettingActivity;
import com.norraVik.misc.AppConfig;
import com.norraVik.processPM.SaveSettingsMessage;
import com.norraVik.widget.LayoutEditText;
import com.norraVik.widget.LayoutSwitchButton;

@SuppressLint("ValidFragment")
public class TestSettingView extends BaseView {

    TestSettingActivity activity = null;
    /**
     * Created in the constructor so it exists before any widget or listener; refreshViews
     * overwrites it from the main app and saveSettings reads it.
     */
    TestSettings settings = null;

    /**
     * Five environment switches that selectNetEnv keeps in step so that at most one is checked.
     */
    LayoutSwitchButton netOfficial = null;
    LayoutSwitchButton netOutTest = null;
    LayoutSwitchButton netInnerA = null;
    LayoutSwitchButton netInnerB = null;
    LayoutSwitchButton netSelfDefine = null;
    LayoutEditText loginUrl = null;
    LayoutEditText registerUrl = null;
    LayoutEditText netdiskUrl = null;

    private LayoutEditText rtvEngineCodecId = null;

    private RelativeLayout startWebHardwareLayout = null;
    ImageView startWebHardwareIcon = null;

    private RelativeLayout switchUpdateLayout = null;
    ImageView switchUpdateIcon = null;

    private RelativeLayout switchNormalUpdateLayout = null;
    ImageView switchNormalUpdateIcon = null;

    private RelativeLayout switchForceUpdateLayout = null;
    ImageView switchForceUpdateIcon = null;

    private RelativeLayout testCrashLayout = null;
    private RelativeLayout testUploadLogLayout = null;

    LayoutSwitchButton writeEngineFileSwitch = null;
    LayoutSwitchButton appGuideSendNsSwitch = null;

    private LayoutSwitchButton testNewPushSwitch = null;

    LayoutSwitchButton rtvPackSwitch = null;

    LayoutSwitchButton testHttpsSwitch = null;

    LayoutSwitchButton testMemorySwitch = null;

    LayoutSwitchButton testImageSwitch = null;

    public TestSettingView() {
        super();
        setLayoutResId(R.layout.test_setting_layout);
        settings = new TestSettings();
    }

    public static TestSettingView create(BaseActivity activity) {
        TestSettingView v = new TestSettingView();
        // attachActivity casts to TestSettingActivity, so passing any other BaseActivity throws
        // ClassCastException.
        v.attachActivity(activity);

        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        netOfficial = (LayoutSwitchButton) rootView.findViewById(R.id.layout_net_official);
        netOutTest = (LayoutSwitchButton) rootView.findViewById(R.id.layout_net_out_test);
        netInnerA = (LayoutSwitchButton) rootView.findViewById(R.id.layout_net_inner_a);
        netInnerB = (LayoutSwitchButton) rootView.findViewById(R.id.layout_net_inner_b);
        netSelfDefine = (LayoutSwitchButton) rootView.findViewById(R.id.layout_net_self_define);
        loginUrl = (LayoutEditText) rootView.findViewById(R.id.layout_login_url);
        registerUrl = (LayoutEditText) rootView.findViewById(R.id.layout_register_url);
        netdiskUrl = (LayoutEditText) rootView.findViewById(R.id.layout_netdisk_url);
        writeEngineFileSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_write_engine_file);
        rtvEngineCodecId = (LayoutEditText) rootView.findViewById(R.id.layout_rtv_engine_codecid);

        switchUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_switch_update);
        switchUpdateIcon = (ImageView) rootView.findViewById(R.id.iv_switch_update);

        startWebHardwareLayout = (RelativeLayout) rootView.findViewById(R.id.rl_start_web_hardware);
        startWebHardwareIcon = (ImageView) rootView.findViewById(R.id.iv_start_web_hardware);

        switchNormalUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_switch_normal_update);
        switchNormalUpdateIcon = (ImageView) rootView.findViewById(R.id.iv_switch_normal_update);

        switchForceUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_switch_force_update);
        switchForceUpdateIcon = (ImageView) rootView.findViewById(R.id.iv_switch_force_update);

        testCrashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_test_crash);
        testUploadLogLayout = (RelativeLayout) rootView.findViewById(R.id.rl_test_upload_log);

        appGuideSendNsSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_switch_app_guide_send_ns);

        testNewPushSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_switch_test_new_push);

        rtvPackSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_switch_rtv_pack);

        testHttpsSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_test_https);

        testMemorySwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_test_memory);
        testImageSwitch = (LayoutSwitchButton) rootView.findViewById(R.id.layout_test_image);

        // refreshViews runs last so that every widget it writes to has already been looked up.
        bindListeners();

        refreshViews();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackAction();
                break;

            case R.id.item_first:
                // Reloads settings from the main app and redraws, replacing any values changed on
                // screen but not saved.
                refreshViews();
                break;

            default:
                break;
        }
        return true;
    }

    private void bindListeners() {
        // One shared listener serves all five network switches.
        SwitchClickListener switchClickListener = new SwitchClickListener(this);
        // Uses activity, so attachActivity must have run before the view is created or this throws
        // on a null activity.
        activity.setCallback(new ActivityCallback(this));

        netOfficial.setOnClickListener(switchClickListener);
        netOutTest.setOnClickListener(switchClickListener);
        netInnerA.setOnClickListener(switchClickListener);
        netInnerB.setOnClickListener(switchClickListener);
        netSelfDefine.setOnClickListener(switchClickListener);
        // Each URL field gets its own text-change listener holding this view.
        loginUrl.setOnTextChangedListener(new LoginUrlChangeListener(this));
        registerUrl.setOnTextChangedListener(new RegisterUrlChangeListener(this));
        netdiskUrl.setOnTextChangedListener(new NetdiskUrlChangeListener(this));
        switchUpdateLayout.setOnClickListener(new SwitchUpdateClickListener(this));
        switchNormalUpdateLayout.setOnClickListener(new SwitchNormalUpdateClickListener(this));
        startWebHardwareLayout.setOnClickListener(new StartWebHardwareClickListener(this));
        switchForceUpdateLayout.setOnClickListener(new SwitchForceUpdateClickListener(this));
        writeEngineFileSwitch.setOnClickListener(new WriteEngineFileClickListener(this));
        testCrashLayout.setOnClickListener(new TestCrashClickListener(this));
        testUploadLogLayout.setOnClickListener(new TestUploadLogClickListener(this));
        appGuideSendNsSwitch.setOnClickListener(new AppGuideSendNsClickListener(this));

        rtvPackSwitch.setOnClickListener(new RtvPackClickListener(this));

        testHttpsSwitch.setOnClickListener(new TestHttpsClickListener(this));

        testMemorySwitch.setOnClickListener(new TestMemoryClickListener(this));

        testImageSwitch.setOnClickListener(new TestImageClickListener(this));
    }

    /**
     * Stores env and checks only the matching switch of the five, unchecking the rest: env 3
     * checks netInnerA alone, and a value outside 1 to 5 leaves all five unchecked.
     */
    private void selectNetEnv(int env) {
        settings.netEnv = env;

        netOfficial.setChecked(env == 1);
        netOutTest.setChecked(env == 2);
        netInnerA.setChecked(env == 3);
        netInnerB.setChecked(env == 4);
        netSelfDefine.setChecked(env == 5);
    }

    private void refreshViews() {
        // loadFrom refills settings from the main app before any widget is set, so the screen
        // shows the app's current values rather than earlier edits.
        settings.loadFrom(activity.getMainApp());

        selectNetEnv(settings.netEnv);
        loginUrl.setText(settings.loginUrl);
        registerUrl.setText(settings.registerUrl);
        netdiskUrl.setText(settings.netdiskUrl);

        // These four rows use ImageViews, so their state is shown by swapping check and uncheck
        // drawables instead of calling setChecked.
        switchUpdateIcon.setImageResource(settings.switchUpdate ? R.drawable.check : R.drawable.uncheck);
        startWebHardwareIcon.setImageResource(settings.startWebHardware ? R.drawable.check : R.drawable.uncheck);
        switchNormalUpdateIcon.setImageResource(settings.normalUpdate ? R.drawable.check : R.drawable.uncheck);
        switchForceUpdateIcon.setImageResource(settings.forceUpdate ? R.drawable.check : R.drawable.uncheck);
        writeEngineFileSwitch.setChecked(settings.writeEngineFile);
        appGuideSendNsSwitch.setChecked(settings.appGuideSendNs);

        rtvPackSwitch.setChecked( settings.rtvPack );

        testHttpsSwitch.setChecked(settings.testHttps);

        testMemorySwitch.setChecked(settings.testMemory);

        testImageSwitch.setChecked(settings.testImage );
    }

    public void saveSettings() {
        // The static AppConfig fields are written before the message is sent, so code reading
        // AppConfig sees the new values right away.
        AppConfig.netEnv = settings.netEnv;

        AppConfig.loginUrl = settings.loginUrl;
        AppConfig.registerUrl = settings.registerUrl;
        AppConfig.netdiskUrl = settings.netdiskUrl;

        AppConfig.switchUpdate = settings.switchUpdate;
        AppConfig.normalUpdate = settings.normalUpdate;
        AppConfig.writeEngineFile = settings.writeEngineFile;
        AppConfig.appGuideSendNs = settings.appGuideSendNs;
        AppConfig.rtvPack = settings.rtvPack;
        AppConfig.testHttps = settings.testHttps;
        AppConfig.testMemory = settings.testMemory;
        AppConfig.testImage = settings.testImage;

        // The message is built from the same settings object whose values were just copied into
        // AppConfig.
        SaveSettingsMessage msg = SaveSettingsMessage.create(settings);
        activity.sendMessage(msg);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity is a no-op, so calling create and then attaching that
        // activity again does not rerun the base attach.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (TestSettingActivity) activity;
        }
    }
}
