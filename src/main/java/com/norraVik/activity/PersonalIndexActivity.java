/*
 * Acts as the personal index root screen, which is not pushed onto the activity stack, and hides
 * the app instead of closing when back is pressed. Both the back key and the system back callback
 * are handled here: handleBackKey consumes the key, and onBackPressed does nothing. Moving to the
 * background uses the task's top activity when this screen is not the task root.
 */
package com.norraVik.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.misc.Logger2;
import com.norraVik.view.PersonalIndexView;

import java.util.List;

@NotPushToActivityStack
public class PersonalIndexActivity extends BaseActivity {
    private static final String TAG = PersonalIndexActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        setCurrentView(PersonalIndexView.newInstance(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info(TAG, "PersonalIndexActivity(onNewIntent)");
        // Replaces the stored intent, so later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    protected boolean shouldRefreshMisc() {
        return false;
    }

    @Override
    protected boolean handleBackKey() {
        // Back always moves the app to the background; returning true marks the key as consumed.
        startCoService();
        return true;
    }

    @Override
    public void onBackPressed() {
    }

    // Sends the app to the background instead of closing this activity.
    private void startCoService() {
        // As task root, this screen can send itself to the background directly.
        if (isTaskRoot()) {
            moveToBackground();
        } else {
            try {
                // The "activity" string is the ActivityManager service name; a limit of 1 returns
                // only the top task.
                List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) getMainApp().getSystemService("activity"))
                        .getRunningTasks(1);
                if (taskList != null) {
                    // An empty list throws here, and the catch ends the method.
                    String topClass = taskList.get(0).topActivity.getClassName();
                    BaseActivity activity = getMainApp().getActivityTracker().getActivity(topClass);
                    Logger2.info("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + activity);
                    if (activity != null) {
                        activity.moveToBackground();
                    }
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so the task is always moved to
                // the back.
                return;
            } finally {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected void initViews() {
    }
}
