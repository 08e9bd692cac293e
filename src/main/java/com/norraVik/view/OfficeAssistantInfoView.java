/*
 * Shows an info page for one talker with a fixed assistant head image, a pinned-chat checkbox and
 * a receive-push toggle. The view must be attached to an OfficeAssistantInfoActivity before
 * onCreateView runs, because the head image is loaded through that activity's app; create does
 * this attachment. Each onShow with a non-empty talker id reads the pinned flag from the session
 * list at once and asks the back process for the push setting. updatePushState turns that setting
 * into the toggle icon. Clicks and checkbox changes go to listener classes that are each given
 * this view.
 */
package com.norraVik.view;

import com.norraVik.objects.BaseChatObject;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.OfficeAssistantInfoActivity;
import com.norraVik.misc.HeadDrawableLoader;
import com.norraVik.objects.HashKeyUtil;
import com.norraVik.processPM.UserInfoPM;
import com.norraVik.viewData.SessionViewData;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;

@SuppressLint("ValidFragment")
public class OfficeAssistantInfoView extends BaseView
{
    /**
     * Typed copy of the attached activity, set by attachActivity and used by every method that
     * reaches the app, resources or back process.
     */
    OfficeAssistantInfoActivity activity = null;
    private ImageView headImage = null;
    private RelativeLayout receivePushMsgLayout = null;
    private ImageButton receivePushMsgButton = null;
    String talkerId = null;
    boolean receivePushEnabled = false;
    private RelativeLayout toppingTalkerLayout = null;            // 聊天置顶的布局
    ItemSelectedImageCheckBox toppingTalkerCheckBox = null;        // 聊天置顶的复选框
    /**
     * Holds -1 until updateToppingState first runs; afterwards it is 1 when the session is pinned
     * and 0 otherwise.
     */
    int toppingState = -1;                                        // 置顶状态

    public OfficeAssistantInfoView()
    {
        super();

        this.setLayoutResource(R.layout.office_assistant_info_view);
    }

    /**
     * Builds the view and attaches the activity in one step, so that onCreateView can already use
     * activity.
     */
    public static OfficeAssistantInfoView create(OfficeAssistantInfoActivity activity)
    {
        OfficeAssistantInfoView instance = new OfficeAssistantInfoView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        headImage = (ImageView)rootView.findViewById(R.id.imageView_head);
        toppingTalkerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_topping_talker);
        toppingTalkerCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
        receivePushMsgLayout = (RelativeLayout)rootView.findViewById(R.id.rl_receive_push_msg);
        receivePushMsgButton = (ImageButton)rootView.findViewById(R.id.ibtn_receive_push_msg);

        // The drawable is looked up under a fixed key, so the head image does not depend on
        // talkerId.
        HeadDrawableLoader _imageLoader = activity.getMainApp().getHeadDrawableLoader();
        headImage.setImageDrawable(_imageLoader.getDrawable("office_assistant", false, true));

        bindListeners();

        return rootView;
    }

    public void setTalkerId(String talkerId)
    {
        this.talkerId = talkerId;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Attaching the same activity again does nothing; a different one is handed to the base
        // class and stored with a cast, which throws ClassCastException for any other activity
        // type.
        if (this.activity != activity)
        {
            super.attachActivity(activity);
            this.activity = (OfficeAssistantInfoActivity) activity;
        }
    }

    private void bindListeners()
    {
        this.toppingTalkerLayout.setOnClickListener(new ToppingTalkerClickListener(this));
        this.toppingTalkerCheckBox.setOnCheckChangeListener(new ToppingTalkerCheckListener(this));
        this.receivePushMsgLayout.setOnClickListener(new ReceivePushMsgClickListener(this));
    }

    /**
     * 更新置顶状态
     */
    private void updateToppingState()
    {
        // A talker with no session counts as not pinned, which leaves the checkbox unchecked.
        SessionViewData talkerX = activity.getMainApp().getSessionListMgr().getSession(this.talkerId);
        boolean toppingState = (talkerX == null) ? false : talkerX.isTopping();
        this.toppingState = toppingState ? 1 : 0;
        // 有对指定人的置顶
        this.toppingTalkerCheckBox.setChecked(this.toppingState > 0 ? true : false);
    }

    /**
     * 请求消息推送状态
     */
    private void requestPushState()
    {
        // Request type 5 asks for the push state; its key is rebuilt from the id parsed out of
        // talkerId, with 0 as the first argument.
        UserInfoPM _pm = UserInfoPM.create(5, BaseChatObject.makeHashKey(0, BaseChatObject.parseHashId(this.talkerId)));
        activity.sendToBackProcess(_pm);
    }


    /**
     * 更新消息推送状态
     */
    private void updatePushState(UserInfoPM pRes, int talkerId)
    {
        // Only the exact value 101 enables push; every other value shows the unchecked icon.
        int state = pRes.getPushState(talkerId);
        this.receivePushEnabled = state == 101 ? true : false;

        if (this.receivePushEnabled)
        {
            this.receivePushMsgButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.check));
        } else
        {
            this.receivePushMsgButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.uncheck));
        }
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Without a talker id neither the pinned flag nor the push request can be resolved, so
        // both are skipped.
        if (!TextUtils.isEmpty(this.talkerId))
        {
            updateToppingState();
            requestPushState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case android.R.id.home:
                activity.closeActivity();
                break;

        }
        // Returns true for every item, so the menu event always counts as consumed, even when it
        // is not the home button.
        return true;
    }

    @Override
    protected void registerMessageHandler()
    {
        // Replies of message types 2 and 1 go to dedicated handler classes that are given this
        // view.
        registerMessageHandler(2, new OfficeAssistantType2Handler(this));
        registerMessageHandler(1, new OfficeAssistantType1Handler(this));
    }


}
