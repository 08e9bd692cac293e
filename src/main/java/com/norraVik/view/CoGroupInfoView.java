/*
 * Shows the details of one enterprise group identified by a hash key: name, optional group id,
 * member count, announcement, message hint setting and common-group flag. onRefresh clears the
 * fields and sends a type 5 MemberPM for the hash key, and handlers registered for event codes 2,
 * 4, 8 and 11 receive replies. bindGroupData copies one entry of a MemberPM into a cached
 * CoGroupViewData and the widgets. onJoinClick joins or leaves based on that cache, and
 * updateSetting applies hint changes for the matching group id.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CoGroupInfoActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.GroupCreatePM;
import com.norraVik.processPM.MemberPM;
import com.norraVik.viewData.CoGroupViewData;
import com.norraVik.widget.CCTextView;
import com.norraVik.widget.bar.PageHeadBar;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.popup.PopupHelper;

public class CoGroupInfoView extends BaseView{
	CoGroupInfoActivity activity = null;
	CoGroupViewData groupData = null;
	String hashKey = null;
	
	/**
	 * This private rootView receives the view returned by super.onCreateView, and every layout
	 * lookup below goes through it.
	 */
	private View rootView = null;
	
	private PageHeadBar headBar = null;
	
	private ImageView headImage = null;
	private TextView nameText = null;
	
	private TextView idText = null;
	private RelativeLayout idLayout = null;
	
	RelativeLayout containerLayout = null;
	PopupHelper popupHelper = null;
	
	private RelativeLayout announcementLayout = null;
	private CCTextView announcementText = null;
	
	private RelativeLayout memberLayout = null;
	private TextView memberCountText = null;
	
	private RelativeLayout msgHintLayout = null;
	private TextView msgHintText = null;
	
	private RelativeLayout commonGroupLayout = null;
	private ItemSelectedImageCheckBox commonGroupCheckBox = null;
	
	private LinearLayout bottomLayout = null;
	private Button joinButton = null;
	
	boolean requested = false;
	
	// 聊天图片
	private RelativeLayout chatImageLayout = null;
	
	private RelativeLayout webfileLayout = null;
	
	/**
	 * Read by onRefresh to decide whether to reload; it is never set inside this class, so it
	 * stays false unless code holding this view changes it.
	 */
	boolean joinPending = false;

	public CoGroupInfoView() {
		setLayoutResId(R.layout.cogroup_info);
	}
	
	//创建CoGroupInfoView对象
	public static CoGroupInfoView create(CoGroupInfoActivity activity) {
		CoGroupInfoView coGroupInfoView = new CoGroupInfoView();
		coGroupInfoView.attachActivity(activity);
		return coGroupInfoView;
	}
	
	//绑定activity
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.activity = (CoGroupInfoActivity) activity;
	}
	
	//创建群资料主界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		
		headBar = (PageHeadBar) rootView.findViewById(R.id.page_head_bar);
		
		headBar.setLeftBtnOnClickListener(new CoGroupInfoBackListener(this));
		
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
		
		headImage = (ImageView) rootView.findViewById(R.id.imageView_head);
		
		nameText = (TextView)rootView.findViewById(R.id.textView_name);
		// 群ID		
		idText = (TextView)rootView.findViewById(R.id.textView_cogroup_id);
		idLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_cogroup_id);
		// The id row stays hidden until setGroupId receives a value other than -1.
		idLayout.setVisibility(View.GONE);
		
		// 群成员数量
		memberCountText = (TextView)rootView.findViewById(R.id.textView_cogroup_member);	
	
		memberLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_cogroup_member);
		
		updateMemberVisibility();
		
		memberLayout.setOnClickListener(new CoGroupMemberClickListener(this));
		
		// 群消息提醒
		msgHintText = (TextView)rootView.findViewById(R.id.textView_cogroup_msg_hint);
		msgHintLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_cogroup_msg_hint);
		msgHintLayout.setOnClickListener(new CoGroupMsgHintClickListener(this));
		
		// 常用群聊
		commonGroupLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_set_common_cogroup);
		commonGroupCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById(R.id.imageCheckBox_set_common_cogroup);
		
		CoGroupCommonClickListener checkBoxListener = new CoGroupCommonClickListener(this);
		commonGroupLayout.setOnClickListener(checkBoxListener);
		commonGroupCheckBox.setOnClickListener(checkBoxListener);
		commonGroupLayout.setOnClickListener(checkBoxListener);
		
		// 群公告
		announcementLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_cogroup_announcement);
		announcementText = (CCTextView)rootView.findViewById(R.id.textView_cogroup_announcement);
		announcementLayout.setOnClickListener(new CoGroupAnnouncementClickListener(this));
		
		announcementText.setLayout(this.announcementLayout);
		
		bottomLayout = (LinearLayout)rootView.findViewById(R.id.bottom_layout);
		joinButton = (Button)rootView.findViewById(R.id.join_in_cogroup);
		bottomLayout.setVisibility(View.GONE);
		
		//加入群聊
		joinButton.setOnClickListener(new CoGroupJoinClickListener(this));
		
        // 聊天图片
        chatImageLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_chat_image);
        chatImageLayout.setOnClickListener(new CoGroupChatImageClickListener(this));

        // 共享文件
        webfileLayout = (RelativeLayout) rootView
                .findViewById(R.id.relativeLayout_webfile_list);
        webfileLayout.setOnClickListener(new CoGroupWebfileClickListener(this));
		
		containerLayout.setVisibility(View.INVISIBLE);
		
		return rootView;
	}

	//点击加入群聊
	final void onJoinClick() {
		// Does nothing until groupData is bound. A connect status other than 3 shows the network
		// error toast and sends nothing; otherwise a joined group gets a type 10 quit request and
		// an unjoined one a type 9 join request, both carrying the cached group id.
		if(groupData != null) {
			if(this.activity.getMainApp().getTransferAgency().getConnectStatus() != 3) {
				activity.showToast(activity.getResources().getString(R.string.net_error_please_check));
				return;
			}
			
			if(groupData.isJoined() == true) {
				//发送退出群请求
				sendQuitRequest();
			}
			else {
				//发送加入群聊请求
				sendJoinRequest();				
			}
		}
	}

	//注册群资料相关事件处理
	@Override
	protected void initEvents() {
		registerHandler(2, new CoGroupCreateResultHandler(this));
		
		registerHandler(11, new CoGroupContactInfoHandler(this));
		registerHandler(4, new CoGroupMemberInfoHandler(this));		
		registerHandler(8, new CoGroupSettingHandler(this));
	}

	//刷新群资料界面
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// Reloads when this view is on top, or whenever joinPending is not true, so with
		// joinPending false it reloads even when not on top; it skips only when not on top while
		// joinPending is true.
		if (isTopView() || joinPending != true) {
			// 清空界面
			clearViews();
			
			// 发送群基本信息请求
			MemberPM request = MemberPM.create(5, hashKey);
			// setHashKey must run before a refresh, because the request carries whatever hashKey
			// holds, null included.
			activity.sendMessage(request);
		}
	}	
	
	//清空群资料信息
	public void clearViews() {
		// Resets only the texts and the checkbox; groupData and the id row's visibility are kept,
		// so an id row shown earlier stays visible with empty text.
		nameText.setText("");
		announcementText.setText("");
		memberCountText.setText("");
		msgHintText.setText("");
		commonGroupCheckBox.setChecked(false);
		idText.setText("");
	}
	
	//设置hash值
	public void setHashKey(String hashKey) {
		Logger2.debug("企业群资料设置Hashkey : " + hashKey);
		this.hashKey = hashKey;
		
		//判断群资料信息有效性
		if(    this.hashKey != null 
			&& groupData != null
			&& groupData.getHashKey().equals(this.hashKey) == false) {
			// Cached data is dropped only when both keys exist and differ; setting null or the
			// same key keeps it, and bindGroupData then reuses the old object.
			this.groupData = null;
		}
	}	
	
	//设置群ID
	public void setGroupId(int groupId) {
		if(groupId != -1) {
			idLayout.setVisibility(View.VISIBLE);
			idText.setText("" + groupId);
		}
	}
	
	//设置群名称
	private void setNameText(String cogroupName) {
		nameText.setText(cogroupName);
	}
	
	//设置群公告
	private void setAnnouncementText(String announcement) {
		announcementText.setText(announcement);
	}
	
	//设置群成员数量
	private void setMemberCountText(int memberCount) {
		// -1 blanks the count, and any other value gets the suffix, so 12 shows as 12人.
		if(memberCount == -1) {
			memberCountText.setText("");
		}
		else {
			memberCountText.setText(memberCount + "人");	
		}
	}
	
	//更新群消息提醒
	private void updateMsgHint(boolean isReceive, int msgHint) {
		// 100, 101 and 102 map to receive_and_hint, receive_and_push and receive_not_hint; any
		// other code is still stored, but the label keeps its previous text.
		groupData.setMsgHintType(msgHint);
		
		if(msgHint == 101) {
			msgHintText.setText(com.zallarix.iminc.R.string.receive_and_push);
		} else if (msgHint == 100) {
			msgHintText.setText(com.zallarix.iminc.R.string.receive_and_hint);
		} else if (msgHint == 102) {
			msgHintText.setText(com.zallarix.iminc.R.string.receive_not_hint);
		}
	}
	
	//设置群聊为常用群聊
	private void setCommonGroupChecked(boolean isCommon) {
		commonGroupCheckBox.setChecked(isCommon);
	}
	
	//绑定群资料信息
	private void bindGroupData(MemberPM mp, int index) {
		// A new CoGroupViewData is made only when none is cached, so a kept object keeps its own
		// hash key.
		if(this.groupData == null) {
			this.groupData = new CoGroupViewData(mp.getHashKey(index));
		}

		//设置群状态
		this.groupData.setGroupStatus(mp.getGroupStatus(index));
		
		// Group status 3 or 4 makes the announcement not selectable; any other status, such as 1,
		// leaves it selectable.
		int groupStatus = mp.getGroupStatus(index);
		// 群公告可点击判断
		announcementText.setSelectable(!(groupStatus == 3 
																|| groupStatus == 4));
		
		//设置群名称
		this.groupData.setName(mp.getName(index));
		setNameText(mp.getName(index));
		
		//判断是否显示当前群号
		if(this.groupData.getGroupType() == 1) {
			setGroupId(this.groupData.getGroupId());
		}
		
		//设置群成员数量
		this.groupData.setMemberCount(mp.getMemberCount(index));
		setMemberCountText(mp.getMemberCount(index));
		
		//设置群公告
		this.groupData.setAnnouncement(mp.getAnnouncement(index));
		setAnnouncementText(mp.getAnnouncement(index));
		
		//设置群消息提醒类型
		this.groupData.setMsgHintType(mp.getMsgHintType(index));
		this.groupData.setReceiveEnabled(mp.isReceiveEnabled(index));
		//设置消息提醒Text显示
		this.updateMsgHint(mp.isReceiveEnabled(index), mp.getMsgHintType(index));
				
		//设置是否为常用群
		this.groupData.setCommon(mp.isCommonGroup(index));
		setCommonGroupChecked(mp.isCommonGroup(index));
	}
	
	//刷新群资料
	final void updateSetting(int groupId, boolean enable, int recoveryType) {
		// Applies a change only when cached data exists and its group id equals the given one;
		// updates for other groups are ignored.
		if(	
				groupData != null &&
			    this.groupData.getGroupId() == groupId) {
			groupData.setReceiveEnabled(enable);
			
			// 设置类型
			groupData.setMsgHintType(recoveryType);
			updateMsgHint(enable, recoveryType);
			
		}
	}

	//发送加入群聊请求
	private void sendJoinRequest() {
		GroupCreatePM request = GroupCreatePM.create(9);
		request.setGroupId(groupData.getGroupId());
		
		activity.sendMessage(request);
	}
	
	//发送退出群聊请求
	private void sendQuitRequest() {
		GroupCreatePM request = GroupCreatePM.create(10);
		request.setGroupId(groupData.getGroupId());
		
		activity.sendMessage(request);
	}

	//更新群成员栏可见性
	final void updateMemberVisibility() {
		// Role 0 or 1 shows the member row and any other role hides it, so memberLayout must be
		// found before this is called.
		int roomRole = this.activity.getMainApp().getUserInfo().getRole();	

		if (roomRole == 1
				|| roomRole == 0) {
			memberLayout.setVisibility(View.VISIBLE);
		} else {
			memberLayout.setVisibility(View.GONE);
		}
	}
}
