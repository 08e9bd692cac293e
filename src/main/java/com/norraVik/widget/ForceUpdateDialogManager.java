/*
 * Runs the force-update dialogs of the login screen as a small state machine. m_currentState
 * records which one dialog is up: nothing, the update prompt, download progress, or the failure
 * prompt. Each show method returns early unless the state is DISPLAY_NOTHING, so dialogs never
 * stack. Confirming the prompt or retrying after a failure resets the state, sends a file-progress
 * message with sub-command 5 to the activity, and opens the progress bar. Progress values apply
 * only while that bar is shown. A flag lets callers put the failure dialog off until nothing is
 * displayed.
 */
package com.norraVik.widget;

import com.zallarix.iminc.R;
import com.norraVik.activity.LoginActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.widget.listener.CCDialogInterface;

public class ForceUpdateDialogManager {
    private LoginActivity m_act = null; // 主activity
    public static final int DISPLAY_NOTHING = 0; // 什么都不显示
    public static final int DISPLAY_FORCEUPDATE = 1; // 强制升级
    public static final int DISPLAY_PROGRESS = 2; // 进度条
    public static final int DISPLAY_UPDATEFAIL = 3; // 更新失败

    private int m_currentState = DISPLAY_NOTHING; // 当前显示的状态
    /**
     * Callers set it through setIsNeedShowUpdateFailDialogLater, and showUpdateFailDialogLater
     * reads it and clears it.
     */
    private boolean m_isNeedShowUpdateFailLater = false; // 标志是否需要稍后显示更新失败的窗口

    // 对话框、进度条
    private ModleDialog m_forceUpdateDialog = null;
    private ProgressbarDialog m_progressDialog = null;
    private ModleDialog m_updateFailDialog = null;

    public ForceUpdateDialogManager(LoginActivity act) {
        this.m_act = act;
        m_currentState = DISPLAY_NOTHING;
    }

    // 显示强制更新对话框
    public void showForceUpdateDialog() {
        if (m_currentState != DISPLAY_NOTHING) {
            return;
        }

        m_forceUpdateDialog = new ModleDialog(m_act, m_act.getStringRes(R.string.update), m_act.getStringRes(R.string.version_low_need_force_update), m_act.getStringRes(R.string.update), m_act.getStringRes(R.string.cancel), new CCDialogInterface() {
            @Override
            public void ok() {
                // The state must return to DISPLAY_NOTHING first. Otherwise showProgressbarDialog
                // would return early, because the state would still be DISPLAY_FORCEUPDATE.
                m_currentState = DISPLAY_NOTHING;
                m_act.sendMessage(FileProgressMessage.createWithSubCmd(5));
                showProgressbarDialog();
            }

            // Cancel does not reset the state, so it stays DISPLAY_FORCEUPDATE and every later
            // show call returns early.
            @Override
            public void cancel() { // 强更窗口，取消也啥也不做
            }
        });
        m_currentState = DISPLAY_FORCEUPDATE;
        m_forceUpdateDialog.show();
    }

    // 显示进度条对话框
    public void showProgressbarDialog() {
        if (m_currentState != DISPLAY_NOTHING) {
            return;
        }

        m_progressDialog = new ProgressbarDialog(m_act, m_act.getStringRes(R.string.update), m_act.getStringRes(R.string.downloading_update_and_wait));
        m_currentState = DISPLAY_PROGRESS;
        m_progressDialog.show();
    }

    // 消除进度条对话框
    public void dismissProgressbarDialog() {
        if (m_currentState != DISPLAY_PROGRESS) {
            return;
        }

        // Only this method leaves DISPLAY_PROGRESS. The old dialog object is replaced the next
        // time the bar is shown.
        m_progressDialog.dismiss();
        m_currentState = DISPLAY_NOTHING;
    }

    // 显示更新失败的对话框
    public void showUpdateFailDialog() {
        CCLog.d("更新 - 显示失败窗口 ： " + m_currentState);
        if (m_currentState != DISPLAY_NOTHING) {
            return;
        }

        m_updateFailDialog = new ModleDialog(m_act, m_act.getStringRes(R.string.update), m_act.getStringRes(R.string.fail_to_force_update_please_check), m_act.getStringRes(R.string.retry), m_act.getStringRes(R.string.cancel), new CCDialogInterface() {
            @Override
            public void ok() {
                m_currentState = DISPLAY_NOTHING;
                m_act.sendMessage(FileProgressMessage.createWithSubCmd(5));
                showProgressbarDialog();
            }

            // As with the force prompt, cancel leaves the state at DISPLAY_UPDATEFAIL.
            @Override
            public void cancel() {
            }
        });
        m_currentState = DISPLAY_UPDATEFAIL;
        m_updateFailDialog.show();
    }

    // 设置进度条的值
    public void setProgressValue(int curValue) {
        // A value that arrives before the bar is shown or after it is dismissed is dropped.
        if (m_currentState != DISPLAY_PROGRESS) {
            return;
        }

        m_progressDialog.setProgress(curValue);
    }

    // 检查是否没有显示
    public boolean isNotDisplay() {
        return m_currentState == DISPLAY_NOTHING;
    }

    // 设置稍后显示更新失败的flag
    public void setIsNeedShowUpdateFailDialogLater(boolean flag) {
        this.m_isNeedShowUpdateFailLater = flag;
    }

    // 检查是否需要稍后显示更新失败
    public boolean isNeedShowUpdateFailDialogLater() {
        return this.m_isNeedShowUpdateFailLater;
    }

    // 稍后显示更新失败
    public void showUpdateFailDialogLater() {
        if (m_isNeedShowUpdateFailLater) {
            // The flag is cleared even when another dialog is up, so in that case the postponed
            // failure dialog is dropped rather than kept for later.
            if (m_currentState == DISPLAY_NOTHING) {
                showUpdateFailDialog();
            }
            m_isNeedShowUpdateFailLater = false; // 显示一次后就把该状态取消
        }
    }
}
