/*
 * Holds a numeric state and its text, where 0 means inactive. Both start at 0 and an empty string.
 */
package com.norraVik.objmgr;

import com.norraVik.core.MainApp;

public class StateHolder {
    private int  mState;
    private String mText;
    
    public StateHolder(MainApp mainApp) {
        this.mState = 0;
        this.mText = "";
    }

    // 当前状态是否为非0状态
    public boolean isActive() {
        return !(this.mState == 0);
    }

    // 设置当前状态
    public void setState(int state){
        this.mState = state;
    }

    // 获取当前状态
    public int getState() {
        return this.mState;
    }

    // 获取状态文本
    public String getText() {
        return this.mText;
    }

    // 设置状态文本
    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Compares against 5 only. Any other non-zero state is active but fails this check.
     */
    public boolean isStateFive() {
        return (this.mState == 5);
    }
}
