/*
 * Backs the screen for handling one friend request. The owning activity fills in the friend id,
 * remark and status text, and onCreateView wires the header bar and status row to listener objects
 * that hold this view. onRefresh copies the status text into the name label. sendAddRequest and
 * sendRemoveRequest turn the stored id and remark into messages sent through the activity, and
 * replies reach handlers registered for event codes 3 and 15.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AddFriendMamagerActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.ChatTypeHelper;
import com.norraVik.processPM.AddFriendPM;
import com.norraVik.processPM.UiCommandPM;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.bar.PageHeaderBar;

@SuppressLint("ValidFragment")
public class AddFriendManagerView extends BaseView{
	String friendId = null;
	String remark = null;
	String statusText = null;
	AddFriendMamagerActivity activity = null;
	
	private PageHeaderBar headBar = null;	
	private TextView nameText = null;
	private RelativeLayout statusLayout = null;
	
	WaitDialog loadingDialog = null;
	Thread worker = null;
	
	/**
	 * Set to false in the constructor; as a package field it is left to the listeners and
	 * handlers, which are given this view.
	 */
	boolean pending;
	
	public AddFriendManagerView() {
		setLayoutResId(R.layout.add_friend_manager_view);
		pending = false;
	}
	
	public static AddFriendManagerView create(AddFriendMamagerActivity activity) {
		AddFriendManagerView addFriendMamagerView = new AddFriendManagerView();
		addFriendMamagerView.attachActivity(activity);
		
		return addFriendMamagerView;
	}
	
	//设置默认请求好友id
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	
	//获取当前请求好友id
	public String getFriendId() {
		return this.friendId;
	}
	
	//设置备注
	public void setRemark(String remark) {
		this.remark = remark;
	}

	//设置状态子栏文本
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	//初始化加好友界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		headBar = new PageHeaderBar(rootView);

		headBar.setLeftBtnBackGroundRest(R.drawable.cc_btn_return_nor);
		
		headBar.setLeftClickListener(new AddFriendBackListener(this));	
		//返回事件处理
		
		headBar.setRightClickListener(new AddFriendConfirmListener(this));

		nameText = (TextView)rootView.findViewById(R.id.textView_sp_name);
		statusLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_sp);
		
		statusLayout.setOnClickListener(new AddFriendSpClickListener(this));
		
		return rootView;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// The guard skips rebinding when the same activity is attached again, so a repeat attach
		// after create does not call the base attach a second time.
		if (this.activity != activity) {
			super.attachActivity(activity);
			this.activity = (AddFriendMamagerActivity)activity;
		}
	}

	//注册事件处理
	@Override
	protected void initEvents() {
		registerHandler(3, new AddFriendResultHandler(this));	
		registerHandler(15, new AddFriendContactInfoHandler(this));	
	}

	//刷新界面
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		//设置状态子栏显示文字
		nameText.setText(statusText);		
	}	
	
	//发送加好友添加请求
	final void sendAddRequest() {
		AddFriendPM request = AddFriendPM.create(2, this.friendId);
		request.setRemark(this.remark);
		
		activity.sendMessage(request);
	}
	
	//发送加好友拒绝请求
	final void sendRemoveRequest() {
		UiCommandPM request = UiCommandPM.create(7);
		// The add request sends the stored id as it is, but the decline request first reduces it
		// with getIdFromHashKey, so friendId is expected to be a hash key.
		request.setUserId(ChatTypeHelper.getIdFromHashKey(this.friendId));
		request.setRemark(this.remark);
		
		activity.sendMessage(request);
	}

}
