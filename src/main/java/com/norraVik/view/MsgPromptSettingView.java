/*
 * Settings screen for message prompts, with three checkbox rows (message detail, voice, vibrate)
 * and one row that opens group message settings. Each time the view is shown, it loads the three
 * states from per-user CcSettingPrefs, each defaulting to true, and asks the user to enable
 * notifications if they are off. A tap flips its row and then sends all three states together in
 * one LoginSettingsMessage. Voice and vibrate taps do nothing unless the activity's
 * isBackSettingEnabled returns true.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MsgPromptSettingActivity;
import com.norraVik.misc.ToastConfig;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

public class MsgPromptSettingView extends BaseView
{
    private MsgPromptSettingActivity msgPromptSettingActivity = null;

    private CommonViewRL msgDetailItem = null;
    private CommonViewRL voicePromptItem = null;
    private CommonViewRL vibratePromptItem = null;
    private CommonViewRL groupMsgItem = null;

    public MsgPromptSettingView()
    {
        this.setLayoutResId(R.layout.msg_prompt_setting);
    }

    public static MsgPromptSettingView create(MsgPromptSettingActivity activity)
    {
        MsgPromptSettingView view = new MsgPromptSettingView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.msgDetailItem = (CommonViewRL) this.rootView.findViewById(R.id.cvMsgDetail);
        this.voicePromptItem = (CommonViewRL) this.rootView.findViewById(R.id.cvVoicePrompt);
        this.vibratePromptItem = (CommonViewRL) this.rootView.findViewById(R.id.cvVibratePrompt);
        this.groupMsgItem = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupMsgSetting);

        this.initListeners();

        return this.rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if (this.msgPromptSettingActivity != activity)
        {
            super.attachActivity(activity);
            this.msgPromptSettingActivity = (MsgPromptSettingActivity) activity;
        }
    }

    private void initListeners()
    {
        this.msgDetailItem.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The row is flipped first and then read back, so the notification dialog appears
                // only when the row has just been turned on.
                MsgPromptSettingView.this.msgDetailItem.setIsChecked(!MsgPromptSettingView.this.msgDetailItem.isCheckBoxChecked());
                if (MsgPromptSettingView.this.msgDetailItem.isCheckBoxChecked())
                {
                    showNotificationDialog();
                }
                // Saves after every flip, whether the row was turned on or off.
                saveSettings();
            }
        });
        this.voicePromptItem.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // While isBackSettingEnabled is false, a tap changes nothing and sends nothing.
                // The same rule applies to the vibrate row.
                if (msgPromptSettingActivity.isBackSettingEnabled())
                {
                    MsgPromptSettingView.this.voicePromptItem
                            .setIsChecked(!MsgPromptSettingView.this.voicePromptItem.isCheckBoxChecked());
                    saveSettings();
                }
            }
        });
        this.vibratePromptItem.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                if (msgPromptSettingActivity.isBackSettingEnabled())
                {
                    MsgPromptSettingView.this.vibratePromptItem
                            .setIsChecked(!MsgPromptSettingView.this.vibratePromptItem.isCheckBoxChecked());
                    saveSettings();
                }
            }
        });
        this.groupMsgItem.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Only navigates to another screen. No setting is changed or sent from here.
                ActivitySwitcher.openGroupsMsgSetting(msgPromptSettingActivity);
            }
        });
    }

    private void loadSettings()
    {
        boolean vibrateChecked;
        boolean voiceChecked;
        boolean msgDetailChecked;

        HistoryLoginUser historyUser = this.msgPromptSettingActivity.getMainApp().getHistoryUserData();
        // With no history user, all three rows are checked by default.
        if (historyUser == null)
        {
            vibrateChecked = true;
            voiceChecked = true;
            msgDetailChecked = true;
        }
        else
        {
            CcSettingPrefs prefs = CcSettingPrefs.getInstance(this.msgPromptSettingActivity.getMainApp(), historyUser.getDigitId(), false);
            // When prefs are unavailable, the same all-true defaults are used.
            if (prefs == null)
            {
                vibrateChecked = true;
                voiceChecked = true;
                msgDetailChecked = true;
            }
            else
            {
                // Each getter is passed true as its default, so a value that was never saved shows
                // as checked.
                msgDetailChecked = prefs.getDisplayMsgDetail(true);
                voiceChecked = prefs.getMsgVoice(true);
                vibrateChecked = prefs.getMsgVibrate(true);
            }
        }

        this.msgDetailItem.setIsChecked(msgDetailChecked);
        this.voicePromptItem.setIsChecked(voiceChecked);
        this.vibratePromptItem.setIsChecked(vibrateChecked);
    }

    public void saveSettings()
    {
        // Reads all three rows, so every message carries the full current state and not just the
        // row that changed.
        boolean msgDetailChecked = this.msgDetailItem.isCheckBoxChecked();
        boolean voiceChecked = this.voicePromptItem.isCheckBoxChecked();
        boolean vibrateChecked = this.vibratePromptItem.isCheckBoxChecked();

        LoginSettingsMessage outMsg = LoginSettingsMessage.create(0);
        // Each id listed here must pair with its setter below: 5 with setDisplayMsgDetail, 7 with
        // setMsgVoice, 6 with setMsgVibrate. The array order is 5, 7, 6.
        outMsg.setIntArray(new int[]{5, 7, 6});
        outMsg.setDisplayMsgDetail(msgDetailChecked);
        outMsg.setMsgVoice(voiceChecked);
        outMsg.setMsgVibrate(vibrateChecked);

        // One message is sent per tap, even when only one value changed.
        this.msgPromptSettingActivity.sendMessage(outMsg);
    }

    @Override
    public void onShow()
    {
        // Runs only in the visible state. It reloads the saved values and re-checks the
        // notification permission on every show.
        if (this.isVisibleState())
        {
            this.loadSettings();
            showNotificationDialog();
        }
    }

    private void showNotificationDialog()
    {
        // The dialog is built only when notifications are off. Confirm opens the notification
        // settings. Cancel does nothing beyond its handler returning true.
        if (!ToastConfig.isNotificationEnabled(activity))
        {
            new CommonDialog.CommonDialogBuilder(activity).setGravity(Gravity.CENTER_HORIZONTAL).setMessage(
                    activity.getStringRes(R.string.turn_on_notification))
                    .setTitle(activity.getStringRes(R.string.turn_on_notification_describe))
                    .setConfirmButton(R.string.turn_on, new CommonDialog.OnButtonClickListener()
                    {
                        @Override
                        public boolean onButtonClick(CommonDialog dialog)
                        {
                            ToastConfig.openNotificationSettings(activity);
                            return true;
                        }
                    }).setCancelButton(R.string.letter, new CommonDialog.OnButtonClickListener()
                    {
                        @Override
                        public boolean onButtonClick(CommonDialog dialog)
                        {
                            return true;
                        }
                    }).show();
        }
    }
}
