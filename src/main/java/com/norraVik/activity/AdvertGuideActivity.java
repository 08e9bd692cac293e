/*
 * A guide screen kept off the activity stack that treats back as leaving the app. The back key
 * sends the app to the background, onBackPressed is empty, and misc refresh is turned off.
 */
package com.norraVik.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.misc.Logger2;
import com.norraVik.view.ConferenceGuideView;

import java.util.List;

/**
 * 引导页，不推入Activity栈
 */
@NotPushToActivityStack
public class AdvertGuideActivity extends BaseActivity{

    private ConferenceGuideView guideView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        guideView = ConferenceGuideView.newInstance(this);
        setCurrentView(guideView);
    }

    @Override
    protected boolean shouldRefreshMisc() {
        return false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean handleBackKey() {
        // Returning true marks the key as handled.
        sendToBackground();
        return true;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * As task root, this screen moves itself to the background. Otherwise it looks up the top
     * activity's class in the newest running task and moves the tracked instance of that class to
     * the background if there is one. It then always moves the task to back; any exception, such
     * as an empty task list, is swallowed first.
     */
    private void sendToBackground() {
        if(this.isTaskRoot()) {
            this.moveToBackground();
        } else {
            try {
                ActivityManager activityManager = (ActivityManager) this.getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
                List taskList = activityManager.getRunningTasks(1);
                if (taskList != null) {
                    String topClass = ((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity.getClassName();
                    BaseActivity activity = this.getMainApp().getActivityTracker().getActivity(topClass);
                    Logger2.info("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + activity);
                    if (activity != null) {
                        activity.moveToBackground();
                    }
                }
            } catch (Exception e) {
            } finally {
                moveTaskToBack(true);
            }
        }
    }
}
