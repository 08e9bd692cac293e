/*
 * Abstract base giving package subclasses the activity and row view as package-private fields;
 * each subclass fills its views from a ChatMsgViewData in bind.
 */
package com.norraVik.widget.msgitem;

import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.ChatMsgViewData;

/**
 * 每个item视图的控件绑定
 */

abstract class MsgItemBase {
    BaseActivity activity = null;
    View itemView = null;

    private int viewType = -1;

    MsgItemBase(BaseActivity activity, View itemView, int viewType) {
        this.activity = activity;
        this.itemView = itemView;
        this.viewType = viewType;
    }

    public abstract void bind(ChatMsgViewData item);// 把ChatMsgViewData绑定到视图
}
