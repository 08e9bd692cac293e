/*
 * Keeps a stack of activity class names, whose head is the top, together with the Intent each name
 * was pushed with. It also keeps two separate maps from class name to live instance: one for
 * BaseActivity and one for other Activity types. pushActivity and popTopName change only the names
 * and intents. putActivity, removeActivity and the finish methods change the instance maps. A name
 * on the stack can therefore have no registered instance, so the positional getters return null
 * for it. finishAllAndClear is the only bulk method that also empties the name stack.
 */
package com.norraVik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.list.JsFunctionHandler;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity栈管理，管理所有BaseActivity和非BaseActivity基类的Activity
 */

public class ActivityStackManager {
    /**
     * Index 0 is the top; push and removeFirst both act on the head.
     */
    private LinkedList<String> stackNames = null; // activity名
    /**
     * Keyed by the same names as stackNames; every method that removes a name from the stack also
     * removes its entry here.
     */
    private Hashtable<String, Intent> intentsByName = null; // 映射到Intent
    /**
     * One instance per class name; a later putActivity under the same name replaces the earlier
     * one.
     */
    private ConcurrentHashMap<String, BaseActivity> activities = null; // 映射到BaseActivity
    /**
     * Only read and written through its accessors; nothing here keeps it in step with the stack.
     */
    private String currentName = "";

    private Hashtable<String, Activity> otherActivities = null; // 非继承BaseActivity的Activity

    public ActivityStackManager() {
        this.stackNames = new LinkedList<>();
        this.intentsByName = new Hashtable<>();
        this.activities = new ConcurrentHashMap<>();
        this.otherActivities = new Hashtable<>();
    }

    /**
     * Also returns null when the top name was pushed with a null Intent.
     */
    public Intent getTopIntent() {
        if (this.stackNames.size() == 0) {
            return null;
        }
        String top = this.stackNames.getFirst();
        return this.intentsByName.get(top);
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getCurrentName() {
        return this.currentName;
    }

    /**
     * Returns the Intent of the entry just below the top, or null when fewer than two names are
     * stacked.
     */
    public Intent getSecondIntent() {
        if (this.stackNames.size() < 2) {
            return null;
        }
        String second = this.stackNames.get(1);
        return this.intentsByName.get(second);
    }

    /**
     * Classes annotated NotPushToActivityStack are never recorded. Example: with stack [B, A,
     * Main], pushing A removes B and the old A, giving [A, Main].
     */
    public void pushActivity(Class<?> activityClass, Intent intent) {
        NotPushToActivityStack noPushToActivityStackAnnotation = activityClass.getAnnotation(NotPushToActivityStack.class);
        if (noPushToActivityStackAnnotation != null) {
            Logger2.info("debugTest", "CCActivityMgr,no need push, " + activityClass.getName());
            return;
        }
        Logger2.wtf("debugTest", "CCActivityMgr,push, " + activityClass.getName());
        String pushName = activityClass.getName();
        int stackSize = this.stackNames.size();
        int foundIndex = this.stackNames.indexOf(pushName);
        // The push is skipped only when the name is already on top; in that case the stored Intent
        // is not replaced by the new one.
        if (foundIndex != 0 || stackSize <= 0) {// 不在栈顶或栈为空时才入栈
            if (foundIndex != -1) {
                // Removes the head foundIndex + 1 times, which drops every entry above the old
                // copy and the copy itself.
                for (int i = 0; i <= foundIndex; i++) {
                    String name = this.stackNames.removeFirst();
                    this.intentsByName.remove(name);
                }
            }

            this.stackNames.push(pushName);
            this.intentsByName.put(pushName, intent);
            // After MainActivity is pushed, every entry below it is removed except LoginActivity
            // and InitializeActivity.
            if (pushName.equals(MainActivity.class.getName())) {
                int i = 1;
                // Example: [Main, X, Login, Y]. At i=1, X is removed. At i=1 again, Login is kept
                // and i becomes 2. Y is removed, which leaves [Main, Login].
                while (i < this.stackNames.size()) {
                    String name = this.stackNames.get(i);

                    Logger2.wtf("debugTest", "CCActivityMgr(push) : " + name);

                    if (name.equals(LoginActivity.class.getName()) || name.equals(InitializeActivity.class.getName())) {
                        i++;
                        continue;
                    }

                    // i is not incremented here, because the next name shifts down into index i.
                    this.stackNames.remove(i);
                    this.intentsByName.remove(name);
                }
            }
        }
    }

    /**
     * Returns null when the stack is empty, and also when the top name has no registered instance.
     */
    public BaseActivity getTopActivity() {
        String topActivityName = getTopName();
        if (topActivityName == null) {
            return null;
        }
        return this.activities.get(topActivityName);
    }

    /**
     * 获取栈顶活着的用户Activity
     */
    @Nullable
    public BaseActivity getTopLiveActivity() {
        // Walks from the top downward and returns the first name that has a registered instance.
        for (int i = 0; i < this.stackNames.size(); i++) {
            String name = this.stackNames.get(i);
            BaseActivity activity = this.activities.get(name);
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public Intent getIntentByName(String activityName) {
        return this.intentsByName.get(activityName);
    }

    public String getTopName() {
        return this.stackNames.size() == 0 ? null : this.stackNames.getFirst();
    }

    /**
     * 获取栈中第二个Activity的名字
     */
    @Nullable
    public String getSecondName() {
        // Logs the whole stack as a side effect of every call.
        logStack();
        return this.stackNames.size() < 2 ? null : this.stackNames.get(1);
    }

    /**
     * Removes only the name and its Intent. The registered instance, if any, stays in activities
     * and is not finished.
     */
    public String popTopName() {
        if (this.stackNames.size() == 0)
            return null;
        String topActivityName = this.stackNames.removeFirst();
        this.intentsByName.remove(topActivityName);
        return topActivityName;
    }

    public void putActivity(String activityClassName, BaseActivity activity) {
        this.activities.put(activityClassName, activity);
    }

    public BaseActivity getActivity(String activityClassName) {
        return this.activities.get(activityClassName);
    }

    /**
     * Unregisters only when the stored instance has the same hashCode as the given one. An older
     * instance of the same class therefore does not remove a newer registration.
     */
    public void removeActivity(BaseActivity activity) {
        BaseActivity existActivity = this.activities.get(activity.getActivityClassName());
        if (existActivity != null) {
            if (existActivity.hashCode() == activity.hashCode()) {
                this.activities.remove(activity.getActivityClassName());
            }
        }
    }

    /**
     * Finishes every non-BaseActivity and every registered instance except LoginActivity ones. The
     * name stack and Intents are left untouched.
     */
    public void finishAllExceptLogin() {
        finishOtherActivities();
        BaseActivity lastActivity = null;
        for (Map.Entry<String, BaseActivity> entry : this.activities.entrySet()) {
            BaseActivity activity = entry.getValue();

            if (activity instanceof LoginActivity) {
                lastActivity = activity;

            } else {
                activity.finish();
            }
        }

        this.activities.clear();
        if (lastActivity != null) {
            // Re-registered under its runtime class name. If several LoginActivity instances were
            // found, only the last one iterated is kept.
            this.putActivity(lastActivity.getClass().getName(), lastActivity);
        }
    }

    /**
     * Leaves stackNames and intentsByName as they were.
     */
    public void finishAll() {
        finishOtherActivities();
        for (Map.Entry<String, BaseActivity> entry : this.activities.entrySet()) {
            BaseActivity activity = entry.getValue();
            activity.finish();
        }
        this.activities.clear();
    }

    /**
     * Unlike finishAll, it does not finish or clear otherActivities, but it does empty the name
     * stack and the Intents.
     */
    public void finishAllAndClear() {
        for (Map.Entry<String, BaseActivity> entry : this.activities.entrySet()) {
            BaseActivity activity = entry.getValue();
            activity.finish();
        }
        this.activities.clear();
        this.stackNames.clear();
        this.intentsByName.clear();
    }

    /**
     * Returns false for null or empty names.
     */
    public boolean containsName(String name) {
        return !TextUtils.isEmpty(name) && this.stackNames.contains(name);
    }


    public void logStack() {
        for (int i = 0; i < this.stackNames.size(); i++) {
            Logger2.error("CCActivityMgr(logActivityStack) stack name: " + i + " , " + this.stackNames.get(i));
        }
    }

    /**
     * Returns null when fewer than three names are stacked. Either element is null when that name
     * has no registered instance.
     */
    public BaseActivity[] getSecondAndThirdActivities() {
        if (this.stackNames.size() < 3) {
            return null;
        }
        String secondName = this.stackNames.get(1);
        String thirdName = this.stackNames.get(2);
        return new BaseActivity[]{getActivity(secondName), getActivity(thirdName)};
    }

    public BaseActivity getSecondActivity() {
        String secondName = this.getSecondName();
        return secondName == null ? null : this.getActivity(secondName);
    }

    /**
     * 销毁满足要求的名字的Activity
     */
    public void finishByHandler(JsFunctionHandler handler) {
        if (handler == null || this.stackNames == null) {
            return;
        }
        int count = this.stackNames.size();
        if (count == 0) {
            return;
        }
        // Code limits how many entries from the top are checked. Example: with 5 names and code 3,
        // indexes 2 down to 0 are checked. A code of 0, a negative code or a code of 5 or more
        // checks all indexes 4 down to 0.
        int code = handler.getCode();
        if (code <= 0 || code >= count) {
            code = count;
        }
        --code;// 避免后续针对LinkedList进行get操作时数组越界

        for (int i = code; i >= 0; i--) {// 从后往前遍历, 删除名字不影响尚未遍历的下标
            String actName = this.stackNames.get(i);
            if (handler.handle(actName)) {
                this.finishByName(actName);
            }
        }
    }

    /**
     * 销毁掉传入名字的Activity
     */
    public void finishByName(String actClsName) {
        // Names not on the stack are ignored, even if an instance is registered under them.
        if (actClsName == null || this.stackNames == null || this.stackNames.size() == 0) {
            return;
        }
        int index = this.stackNames.indexOf(actClsName);
        if (index != -1) {
            BaseActivity activity = this.activities.remove(actClsName); // 先将映射从数据中移除
            this.intentsByName.remove(actClsName);
            this.stackNames.remove(index);
            if (activity != null) {
                // The instance is finished only after all three structures have dropped the name.
                activity.finish();
            }
        }
    }

    // 将消息分发给所有未结束的Activity
    public void dispatchMessage(Message message) {
        for (Map.Entry<String, BaseActivity> entry : this.activities.entrySet()) {
            BaseActivity activity = entry.getValue();

            // Instances that are already finishing are skipped. Each live one receives the same
            // Message object through getCoServiceClient.
            if (!activity.isFinishing()) {
                // 对每个活着的Activity
                activity.getCoServiceClient().dispatch(message);
            }
        }
    }

    /**
     * 判断该Activity是否在顶部
     */
    public boolean isTopActivity(BaseActivity activity) {
        boolean rv = false;
        if (activity != null && this.stackNames != null && this.stackNames.size() != 0) {
            String topName = this.stackNames.getFirst();
            // Compares class names only, so any instance of the top class counts as the top.
            if (activity.getActivityClassName().equals(topName)) {
                rv = true;
            }
        }
        return rv;
    }

    /**
     * 存入非继承自BaseActivity的Activity,若有两个不同但相同类型的Activity,一个会覆盖另一个
     */
    public void putOtherActivity(Activity activity) {
        this.otherActivities.put(activity.getClass().getName(), activity);
    }

    /**
     * Removes by class name. Removing one instance therefore also drops a different instance of
     * the same class stored under that key.
     */
    public void removeOtherActivity(Activity activity) {
        this.otherActivities.remove(activity.getClass().getName());
    }

    /**
     * Used at the start of finishAll and finishAllExceptLogin. It finishes entries that are not
     * already finishing, then empties the map.
     */
    private void finishOtherActivities() {
        for (Map.Entry<String, Activity> entry : this.otherActivities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        this.otherActivities.clear();
    }


}
