/*
 * Shows and edits the work-calendar reminder settings: three check-box rows and a remind-time row.
 * When the view is shown it displays a loading dialog and asks for the settings with sub-command
 * 15. The reply, on listener 34, fills the inner RemindSettings holder, and refreshViews copies
 * the holder into the widgets. The plan-remind toggle, the remind-me toggle and the time picker
 * change the holder and send all of it back with sub-command 17, while sub-commands 16 and 18
 * report failure. Until a reply has created the holder, those two toggles are reverted and the
 * request is sent again. The hide-finished box is stored through the member manager, not in the
 * holder.
 */
package com.norraVik.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkCalendarSettingsActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.view.BaseView;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

public class WorkCalendarSettingsView extends BaseView {
    /**
     * Set by attachActivity and used for every message, toast, string lookup and dialog in this
     * view.
     */
    private WorkCalendarSettingsActivity settingsActivity = null;

    private RelativeLayout planRemindLayout = null;
    private ItemSelectedImageCheckBox planRemindCheckBox = null;
    private RelativeLayout planRemindTimeLayout = null;
    private TextView planRemindTimeText = null;
    private RelativeLayout remindMeLayout = null;
    private ItemSelectedImageCheckBox remindMeCheckBox = null;
    private RelativeLayout hideFinishedTaskLayout = null;
    private ItemSelectedImageCheckBox hideFinishedTaskCheckBox = null;

    private LoadingDialog loadingDialog = null;

    /**
     * Stays -1 until createPage stores a value, so before that onKeyEvent only matches a key code
     * of -1.
     */
    private int currentIndex = -1;

    /**
     * Stays null until the first sub-command 15 reply arrives. Every toggle handler and the time
     * picker test for null to learn whether the settings have been fetched.
     */
    private RemindSettings settings = null;

    /**
     * Local copy of the server's reminder settings. remindTime holds the hour at index 0 and the
     * minute at index 1. hideFinished and hideFinishedTime are never shown in a widget here; they
     * are only passed back on each send.
     */
    private class RemindSettings {
        private boolean remindMe = false;
        private boolean planRemind = false;
        private int[] remindTime = null;
        private boolean hideFinished = false;
        private int[] hideFinishedTime = null;

        /**
         * Every field goes into each sub-command 17 message, so changing one toggle also resends
         * the others, including the two statistics fields, with their last fetched values.
         */
        private void sendSettings() {
            ChatCommand chatCommand = ChatCommand.newWithSubCmd(17);
            chatCommand.setPlanRemind(this.planRemind);
            chatCommand.setRemindMe(this.remindMe);
            chatCommand.setPlanRemindTime(this.remindTime);
            chatCommand.setStatisticsRemindTime(this.hideFinishedTime);
            chatCommand.setStatisticsRemind(this.hideFinished);
            settingsActivity.sendMessage(chatCommand);
        }

        @SuppressLint("DefaultLocale")
        private String formatRemindTime() {
            // Stays empty when no time is saved or the array has fewer than two entries. For
            // example [9, 5] gives "09", then the colon string resource, then "05".
            String s = "";
            if (this.remindTime != null && this.remindTime.length > 1) {
                s = String.format("%s%s%s",
                        String.format("%02d", this.remindTime[0]),
                        settingsActivity.getStringRes(R.string.colon),
                        String.format("%02d", this.remindTime[1]));
            }
            return s;
        }
    }

    public WorkCalendarSettingsView() {
        this.setLayoutResId(R.layout.act_work_calendar_settings_view);
    }

    public static WorkCalendarSettingsView newInstance(BaseActivity activity) {
        WorkCalendarSettingsView v = new WorkCalendarSettingsView();
        // Attaching here means the returned view already holds its activity before onCreateView
        // runs.
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The cast throws ClassCastException if any other activity type is passed in.
        this.settingsActivity = (WorkCalendarSettingsActivity) activity;
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below read rootView, which this class never assigns, so the base call has to
        // come first.
        super.onCreateView(inflater, container, savedInstanceState);

        this.planRemindLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_plan_remind);
        this.planRemindCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.cb_plan_remind);
        this.planRemindTimeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_plan_remind_time);
        this.planRemindTimeText = (TextView) this.rootView.findViewById(R.id.tv_plan_remind_time);
        this.remindMeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_remind_me);
        this.remindMeCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.cb_remind_me);
        this.hideFinishedTaskLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_hide_finished_task);
        this.hideFinishedTaskCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.cb_hide_finished_task);

        // Runs after the lookups because every listener is attached to a field assigned just
        // above.
        initListeners();

        return this.rootView;
    }

    public void createPage(int type) {
        this.currentIndex = type;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Returns true only when the key code equals the value last stored by createPage.
        return (this.currentIndex == keyCode);
    }

    private void initListeners() {
        this.planRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding the row click to the check box makes the whole row toggle, and the
                // change listener then does the work.
                planRemindCheckBox.performClick();
            }
        });

        this.planRemindCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox iv, boolean isChecked) {
                // A network state of 0 is treated as offline. Only a toast is shown, so the box
                // keeps its new state and nothing is sent.
                if (settingsActivity.getMainApp().getNetworkState().getState() == 0) {
                    settingsActivity.showToastRes(R.string.net_error_please_check);
                } else if (settings == null) {
                    // The settings have not been fetched yet. The request is sent again and the
                    // box is put back to its previous state.
                    settingsActivity.sendMessage(ChatCommand.newWithSubCmd(15));
                    settingsActivity.showToastRes(R.string.not_get_settings_please_check_net);
                    planRemindCheckBox.setChecked(!isChecked);
                } else {
                    // A message is sent only when the value differs from the holder, so a callback
                    // carrying the value already held sends nothing.
                    if (settings.planRemind != isChecked) {
                        settings.planRemind = isChecked;
                        settings.sendSettings();
                    }

                    // The time row is shown only while plan reminding is on, and its text is
                    // rebuilt from the holder each time it reappears.
                    if (isChecked) {
                        planRemindTimeLayout.setVisibility(View.VISIBLE);
                        planRemindTimeText.setText(settings.formatRemindTime());
                    } else {
                        planRemindTimeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        this.planRemindTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current time unless a remind time is saved. In that case
                // it opens on today's date at the saved hour and minute.
                int now = TimeUtil.getElapsedSeconds();
                if (settings != null && settings.remindTime != null) {
                    // today's date with the saved remind hour and minute
                    int[] remindTime = settings.remindTime;
                    int[] array = TimeUtil.toDateFields(now);
                    // Date fields 3 and 4 are used as hour and minute, here and in accept below.
                    // For example a saved [8, 30] gives today at 08:30.
                    array[3] = remindTime[0];
                    array[4] = remindTime[1];
                    now = TimeUtil.fromDateFields(array);
                }

                // The picker passes the chosen time to accept below.
                new DateTimePickerMenu(settingsActivity)
                        .setMode(3).setSelectedTime(now)
                        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                if (settingsActivity.getMainApp().getNetworkState().getState() == 0) {
                                    settingsActivity.showToastRes(R.string.net_error_please_check);
                                } else if (settings == null) {
                                    settingsActivity.showToastRes(R.string.not_get_settings_data);
                                } else {
                                    int[] array = TimeUtil.toDateFields(time);
                                    int[] remindTime = settings.remindTime;
                                    // Nothing is sent when the picked hour and minute equal the
                                    // saved ones. For example, with [8, 30] saved, picking 09:00
                                    // rewrites the array to [9, 0], updates the text and sends.
                                    if (remindTime == null || array[3] != remindTime[0] || array[4] != remindTime[1]) {
                                        if (remindTime == null) {
                                            remindTime = new int[2];
                                            // The new array is stored in the holder. Because
                                            // remindTime refers to that same array, the writes
                                            // below change the holder directly.
                                            settings.remindTime = remindTime;
                                        }
                                        remindTime[0] = array[3];
                                        remindTime[1] = array[4];
                                        planRemindTimeText.setText(settings.formatRemindTime());
                                        settings.sendSettings();
                                    }
                                }

                                // Returns true in every branch, including the offline and
                                // not-fetched cases where nothing was saved.
                                return true;
                            }
                        }).show();
            }
        });

        this.remindMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindMeCheckBox.performClick();
            }
        });

        this.remindMeCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox iv, boolean isChecked) {
                if (settingsActivity.getMainApp().getNetworkState().getState() == 0) {
                    settingsActivity.showToastRes(R.string.net_error_please_check);
                } else if (settings == null) {
                    settingsActivity.sendMessage(ChatCommand.newWithSubCmd(15));
                    settingsActivity.showToastRes(R.string.not_get_settings_please_check_net);
                    // Same revert as for plan reminding: without fetched settings the box goes
                    // back to its previous state.
                    remindMeCheckBox.setChecked(!isChecked);
                } else {
                    if (settings.remindMe != isChecked) {
                        settings.remindMe = isChecked;
                        settings.sendSettings();
                    }
                }
            }
        });

        this.hideFinishedTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFinishedTaskCheckBox.performClick();
            }
        });

        this.hideFinishedTaskCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox iv, boolean isChecked) {
                // This box has no network check and sends no message. Its state is kept locally
                // through the member manager for this activity.
                settingsActivity.getMainApp().getMemberMgr().setOptionEnabled(settingsActivity, isChecked);
            }
        });
    }

    @Override
    public void onShow() {
        // The widgets are filled first from any holder kept from an earlier showing, and then a
        // fresh request replaces it when the reply arrives.
        if (isVisibleState()) {
            refreshViews();
            showLoading(true);
            this.settingsActivity.sendMessage(ChatCommand.newWithSubCmd(15));
        }
        super.onShow();
    }

    private void refreshViews() {
        // With no holder yet, the widgets are left as they are.
        if (this.settings != null) {
            if (this.settings.planRemind) {
                this.planRemindCheckBox.setChecked(true);
                this.planRemindTimeLayout.setVisibility(View.VISIBLE);
                this.planRemindTimeText.setText(this.settings.formatRemindTime());
            } else {
                this.planRemindCheckBox.setChecked(false);
                this.planRemindTimeLayout.setVisibility(View.GONE);
            }

            this.remindMeCheckBox.setChecked(this.settings.remindMe);

            // Read from the member manager, the same store the change listener writes, not from
            // settings.hideFinished.
            this.hideFinishedTaskCheckBox.setChecked(this.settingsActivity.getMainApp().getMemberMgr().isOptionEnabled(this.settingsActivity));

        }
    }

    /**
     * Returns false when asked to show while the dialog is already showing, or to hide when none
     * is showing, and true otherwise. The dialog is created on first use and then reused.
     */
    private boolean showLoading(boolean show) {
        if (show) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.settingsActivity);
            }
            if (this.loadingDialog.isShowing()) {
                return false;
            }
            // Times out after 30000 ms. On timeout a network toast appears only when offline, and
            // true is returned.
            this.loadingDialog.show(this.settingsActivity.getStringRes(R.string.company_contacts_loading), 30000, new LoadingDialog.LoadingDialogCallback() {
                @Override
                public boolean onTimeout() {
                    if (settingsActivity.getMainApp().getNetworkState().getState() == 0) {
                        settingsActivity.showToastRes(R.string.net_error_please_check);
                    }
                    return true;
                }
            });
        } else {
            if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
                return false;
            }
            this.loadingDialog.dismiss();
        }

        return true;
    }

    @Override
    protected void registerMessageHandler() {
        // Listener 34 carries chat commands, and the sub-command chooses the branch. Sub-commands
        // not listed are ignored.
        this.registerListener(34, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                ChatCommand chatCMD = ChatCommand.fromBundle(data);
                switch (chatCMD.getSubCMD()) {
                    case 15:
                        showLoading(false);
                        if (settings == null) {
                            // The holder is created on the first reply and overwritten on later
                            // ones, so the handlers stop treating the settings as missing from now
                            // on.
                            settings = new RemindSettings();
                        }
                        settings.planRemind = chatCMD.isPlanRemind();
                        settings.remindMe = chatCMD.isRemindMe();
                        // The array is stored as returned, and may be null. formatRemindTime and
                        // the time picker both allow for that.
                        settings.remindTime = chatCMD.getPlanRemindTime();
                        settings.hideFinished = chatCMD.isStatisticsRemind();
                        settings.hideFinishedTime = chatCMD.getStatisticsRemindTime();
                        refreshViews();
                        break;
                    case 16:
                        showLoading(false);
                        // A failed fetch leaves the holder unchanged; it stays null if no fetch
                        // has ever succeeded.
                        settingsActivity.showToastRes(R.string.get_work_calendar_settings_fail);
                        break;
                    case 18:
                        showLoading(false);
                        // The holder keeps the value that was changed locally.
                        settingsActivity.showToastRes(R.string.modify_settings_fail_please_update);
                        break;
                }
            }
        });
    }
}
