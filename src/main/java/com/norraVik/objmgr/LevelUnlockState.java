/*
 * Tracks, per user, the progress values of three feature levels (5, 6 and 7) and whether each
 * still has a pending step, backed by the per-user VersionControl store. load reads the three
 * values once per user id. isPending compares a level's value with its fixed maximum. markDone
 * raises a level to that maximum both in memory and in the store. reset forgets the user so the
 * next load reads the store again.
 */
package com.norraVik.objmgr;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.prefs.VersionControl;

public class LevelUnlockState {
    private String mullId;  // user id

    // 用户功能模块等级状态
    private int mUseLevel5;
    private int mUseLevel6;
    private int mUseLevel7;

    // 是否已加载用户的功能模块等级解锁状态数据
    private boolean mLoaded;

    public LevelUnlockState(Context context) {
        VersionControl.getAppInstance(context);

        // 初始化
        this.mUseLevel5 = 0;
        this.mUseLevel6 = 0;
        this.mUseLevel7 = 0;

        this.mLoaded    = false;
        this.mullId = null;
    }

    public void load(Context context, String mUid) {
        // A null context or an empty id leaves all state unchanged, including mLoaded.
        if (context == null || TextUtils.isEmpty(mUid)) {
            return;
        }

        // 已加载
        if (mUid.equals(this.mullId)) {
            // Returns without rereading the store. reset clears mullId so that the next load reads
            // again.
            return;
        }

        // 更新Uid记录
        this.mullId = mUid;

        // 更新用户解锁状态信息
        VersionControl cv = VersionControl.getInstance(context, mUid);
        this.mUseLevel5 = cv.getMemoDlg();
        this.mUseLevel6 = cv.getConferenceBubble();
        this.mUseLevel7 = cv.getConferenceAttendanceManage();

        this.mLoaded    = true;
    }

    // 已加载且该等级的记录值仍小于最大值
    public boolean isPending(int lv) {
        // The initial true is always overwritten. Not loaded, a value at or above the maximum, or
        // a level other than 5, 6 or 7 all give false. Example: level 6 with a stored 1 is
        // pending, since 2 > 1.
        boolean result = true;
        switch (lv) {
            case 5: {
                // 最大值为1
                int maxValue = 1;
                if (this.mLoaded && maxValue > this.mUseLevel5) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            case 6: {
                // 最大值为2
                int maxValue = 2;
                if (this.mLoaded && maxValue > this.mUseLevel6) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            case 7: {
                // 最大值为5
                int maxValue = 5;
                if (this.mLoaded && maxValue > this.mUseLevel7) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            default:{
                result = false;
                break;
            }
        }

        return result;
    }

    public void markDone(Context context, int lv) {
        if (context == null) {
            return;
        }

        VersionControl cv = null;
        switch (lv) {
            case 5: {
                // 最大值为1
                int maxValue = 1;
                // Skipped when not loaded, where mullId is still null, or when the value is
                // already at its maximum. So the store is written at most once per level until
                // reset.
                if (this.mUseLevel5 != maxValue && this.mLoaded) {
                    this.mUseLevel5 = maxValue;

                    // 设置值
                    cv = VersionControl.getInstance(context, this.mullId);
                    cv.setMemoDlg(maxValue);
                }
                break;
            }

            case 6: {
                // 最大值为2
                int maxValue = 2;
                if (this.mUseLevel6 != maxValue && this.mLoaded) {
                    this.mUseLevel6 = maxValue;

                    // 设置值
                    cv = VersionControl.getInstance(context, this.mullId);
                    cv.setConferenceBubble(maxValue);
                }
                break;
            }

            case 7: {
                // 最大值为5
                int maxValue = 5;
                if (this.mUseLevel7 != maxValue && this.mLoaded) {
                    this.mUseLevel7 = maxValue;

                    // 设置值

                    cv = VersionControl.getInstance(context, this.mullId);
                    cv.setConferenceAttendanceManage(maxValue);
                }
                break;
            }

            // Levels other than 5, 6 and 7 do nothing.
            default:{
                break;
            }
        }
    }

    public void reset(){
        this.mullId = null;

        this.mLoaded = false;
        this.mUseLevel5 = 0;
        this.mUseLevel6 = 0;
        this.mUseLevel7 = 0;
    }

}
