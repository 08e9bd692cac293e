/*
 * Hosts the work-task screen, driven by the reminder data held by the app's member manager.
 * canFinishCreate builds a WorkTaskView only when enterprise data, a non-zero view mode and a
 * reminder exist; a reminder tied to a source also needs a non-zero source type. The view's mode
 * then sets the title and the single head-menu item, and backing out from any sub-mode returns the
 * view to mode 0 before the screen is left. Accessors expose the view's editing state,
 * current-user check and upload values, each with a fixed fallback when the view is null.
 */
package com.norraVik.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.view.workCalendar.WorkTaskView;
import com.norraVik.viewData.RepeatRemindData;

public class WorkTaskActivity extends BaseActivityWithToolBar {
    /**
     * Stays null when canFinishCreate fails early, and each method below checks for that.
     */
    private WorkTaskView mWorkTaskView = null;

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        this.isActivityOf(WorkTaskActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        AppViewDataManager viewDataManager = this.getMainApp().getMemberMgr();

        // Either condition stops creation before any view is built.
        if (this.getMainApp().getEnterpriseData() == null || viewDataManager.getViewMode() == 0) {
            return false;
        }

        RepeatRemindData repeatRemindData = viewDataManager.getCurrentRemindData();
        if (repeatRemindData == null) {
            // A source id of -1 skips the source-type check, so a reminder with source id -1 is
            // accepted even when the source type is 0, while one with source id 5 and source type
            // 0 is refused.
            return false;
        } else if (repeatRemindData.getSourceId() == -1) {
            // nothing to do now
        } else {
            if (viewDataManager.getSourceType() == 0) {
                return false;
            }
        }

        this.setReleaseOnSwitchOut(false);

        this.mWorkTaskView = WorkTaskView.create(this, repeatRemindData);
        // The boolean extra "1/" chooses editing mode and defaults to false, which means viewing.
        this.mWorkTaskView.setEditing(this.getIntent().getBooleanExtra("1/", false));
        this.showContentView(this.mWorkTaskView);

        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        if ( this.mWorkTaskView==null ) {
            Logger2.info("workCalendar~", "WorkTaskActivity(initRightMenuItem) : mWorkTaskView is null");
            return;
        }

        // Mode 3 shows attachments, mode 0 is either a new task or a task's details, and modes 1
        // and 2 edit the title and the content with a Save button; any other mode leaves the menu
        // as it was.
        switch (this.mWorkTaskView.getMode()) {
            case 3:
                this.setTitle(R.string.attach);
                // The menu button is shown only when isHandleMyWork is true; otherwise the item is
                // hidden.
                if (this.isHandleMyWork()) {
                    this.headMenu.setMenuItem(0, true, R.drawable.btn_menu);
                    this.headMenu.setItemEnabled(0, true);
                } else {
                    this.headMenu.setItemVisible(0, false);
                }
                break;

            case 0:
                // While editing in mode 0 the item reads Create; when only viewing, the owner gets
                // a delete icon.
                if (this.mWorkTaskView.isEditing()) {
                    this.setTitle(R.string.create_new_work);
                    this.headMenu.setMenuItem(0, false, R.string.create);
                    this.headMenu.setItemEnabled(0, true);
                } else {
                    this.setTitle(R.string.task_detail);
                    if (this.isHandleMyWork()) {
                        this.headMenu.setMenuItem(0, true, R.drawable.bar_btn_delete);
                        this.headMenu.setItemEnabled(0, true);
                    } else {
                        this.headMenu.setItemVisible(0, false);
                    }
                }
                break;

            case 1:
                this.setTitle(R.string.edit_title);
                this.headMenu.setMenuItem(0, false, R.string.save);
                this.headMenu.setItemEnabled(0, true);
                break;

            case 2:
                this.setTitle(R.string.edit_content);
                this.headMenu.setMenuItem(0, false, R.string.save);
                this.headMenu.setItemEnabled(0, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void backAndRelease() {
        // A null view counts as mode 0, so the default branch, which dereferences the view, runs
        // only when the view exists.
        switch (this.mWorkTaskView != null ? this.mWorkTaskView.getMode() : 0) {
            case 0:
                this.registerMessageHandlers();
                break;

            default:
                // From a sub-mode, back returns to the main task page and keeps the activity open.
                this.mWorkTaskView.createPage(0);
                break;
        }


    }

    /**
     * 离开任务界面并返回上一个界面
     */
    public void registerMessageHandlers() {
        // Despite its name, this method leaves the task screen: it chooses a target from the
        // activity tracker and then finishes this screen.
        this.setReleaseOnSwitchOut(true);

        String activityName = this.getMainApp().getActivityTracker().getSecondName();
        Intent intent = this.getMainApp().getActivityTracker().getTopIntent();
        // With no top intent, the main screen is opened by default.
        if (intent == null) {
            ActivitySwitcher.openMainDefault(this);
        } else if (ChatActivity.class.getName().equals(activityName)) {
            ChatMsgManager chatMsg = this.getMainApp().getChatMsgMgr();
            if (chatMsg.hasChatObject()) {
                ActivitySwitcher.switchToChat(this, chatMsg.getChatHashKey(), chatMsg.getChatName());
            } else {
                ActivitySwitcher.openMainDefault(this);
            }
        } else {
            this.switchToActivity(intent);
        }
        // Runs after every branch, so this screen is always closed after the switch.
        this.onBackPressed();
    }

    /**
     * 是否创建工作任务
     */
    public boolean isCreateWorkTask() {
        if (this.mWorkTaskView == null) {
            Logger2.info("workCalendar~", "WorkTaskActivity(isCreateWorkTask) : mWorkTaskView is null");
            // With no view, this counts as creating a task.
            return true;
        }
        return this.mWorkTaskView.isEditing();
    }

    public boolean isHandleMyWork() {
        if (this.mWorkTaskView == null) {
            Logger2.info("workCalendar~", "WorkTaskActivity(isHandleMyWork) : mWorkTaskView is null");
            // With no view, the current user is treated as the task's owner.
            return true;
        }
        return this.mWorkTaskView.isCurrentUser();
    }

    /**
     * 获取网盘key
     */
    public String getWangPanKey() {
        if (this.mWorkTaskView == null) {
            Logger2.info("workCalendar~", "WorkTaskActivity(getWangPanKey) : mWorkTaskView is null");
            // Returns an empty string when there is no view, here and in getWangPanUrl below.
            return "";
        }
        return this.mWorkTaskView.getUploadKey();
    }

    /**
     * 获取网盘附件地址
     */
    public String getWangPanUrl() {
        if (this.mWorkTaskView == null) {
            Logger2.info("workCalendar~", "WorkTaskActivity(getWangPanUrl) : mWorkTaskView is null");
            return "";
        }
        return this.mWorkTaskView.getUploadToken();
    }

    /**
     * 获取网盘相关host
     */
    public String[] getWangPanHost() {
        if (this.mWorkTaskView == null) {
            Logger2.info("workCalendar~", "WorkTaskActivity(getWangPanHost) : mWorkTaskView is null");
            // With no view, returns a two-element array of empty strings, not null.
            return new String[] {"", ""};
        }
        return this.mWorkTaskView.getUploadUrls();
    }

}
