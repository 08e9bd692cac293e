/*
 * Shows the message-receive setting screen for one chat and lets the user pick one of four receive
 * modes, coded 0, 1, 2 and 4. The owner sets chatId and receiveType before the view is created.
 * onCreateView then maps each mode code to its check-mark image, wires the four option rows and
 * picks a head icon from the chat id. onShow reveals the stored mode's check mark and updates the
 * notification preview. A row click goes through setTypeAndUpdate, which sends a ContactSortPM
 * with the new mode, moves the check mark and refreshes the preview from the shared receiveType.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MsgReceiveSettingActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.viewData.NotifyTypeHelper;

public class MsgReceiveSettingView extends BaseView implements View.OnClickListener {

	/**
	 * Typed reference set by attachActivity; passing any other activity type fails the cast with a
	 * ClassCastException.
	 */
	private MsgReceiveSettingActivity activity = null;

	private String chatId = null;
	/**
	 * Stays -1 until setReceiveType is called; with -1 no check mark is found in typeViews and no
	 * case in updateHintViews matches.
	 */
	private int receiveType = -1;

	/**
	 * Maps a mode code to its check-mark image; keys are 0, 1, 2 and 4, with no key 3.
	 */
	private HashList<Integer, ImageView> typeViews = null;
	private TextView unreadNumView = null;
	private TextView unreadHintView = null;
	private ImageView newMsgHintView = null;
	private ImageView headView = null;
	private ImageView hintFlagView = null;

	public MsgReceiveSettingView() {
		super();
		this.setLayoutResId(R.layout.act_msg_receive_setting);
	}

	public static MsgReceiveSettingView create(BaseActivity activity) {
		MsgReceiveSettingView view = new MsgReceiveSettingView();
		view.attachActivity(activity);

		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		this.activity = (MsgReceiveSettingActivity) activity;
		super.attachActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.hintFlagView = (ImageView) this.rootView.findViewById(R.id.iv_msg_hint_flag);
		this.newMsgHintView = (ImageView) this.rootView.findViewById(R.id.iv_new_msg_hint);
		this.headView = (ImageView) this.rootView.findViewById(R.id.iv_head);
		this.unreadNumView = (TextView) this.rootView.findViewById(R.id.tv_not_read_num);
		this.unreadHintView = (TextView) this.rootView.findViewById(R.id.tv_not_read_num_hint);

		// 收到消息
		if (this.typeViews == null) {
			this.typeViews = new HashList<Integer, ImageView>();
		}
		// Keys are the same codes onClick passes to setTypeAndUpdate, so the current mark can be
		// looked up directly by receiveType.
		this.typeViews.append(0, (ImageView) this.rootView.findViewById(R.id.iv_receive_and_remind));
		this.typeViews.append(1, (ImageView) this.rootView.findViewById(R.id.iv_more_attention));
		this.typeViews.append(2, (ImageView) this.rootView.findViewById(R.id.iv_not_receive_not_remind));
		this.typeViews.append(4, (ImageView) this.rootView.findViewById(R.id.iv_receive_not_remind));

		this.rootView.findViewById(R.id.rl_receive_and_remind).setOnClickListener(this);
		this.rootView.findViewById(R.id.rl_more_attention).setOnClickListener(this);
		this.rootView.findViewById(R.id.rl_not_receive_not_remind).setOnClickListener(this);
		this.rootView.findViewById(R.id.rl_receive_not_remind).setOnClickListener(this);

		// Reads chatId, so setChatId must already have been called or the head is hidden.
		this.initHeadDrawable();

		return this.rootView;
	}

	/**
	 * Chooses a group head by the chat's hash type (1, 2 or 3), rounds it through the image engine
	 * and shows it. An empty chatId, any other type or a null rounded drawable falls through to
	 * the hidden state; for example, type 1 loads head_norgroup.
	 */
	private void initHeadDrawable() {
		Logger2.wtf("debugTest", "MsgReceiveSettingView(initHeadDrawable) : " + this.chatId);
		if (!TextUtils.isEmpty(this.chatId)) {
			int headRid = 0;
			switch (BaseChatObject.parseHashType(chatId)) {
				case 2 : {
					headRid = R.drawable.head_disgroup;
					break;
				}
				case 1 : {
					headRid = R.drawable.head_norgroup;
					break;
				}
				case 3 : {
					headRid = R.drawable.head_cogroup;
					break;
				}
			}
			Logger2.wtf("debugTest", "MsgReceiveSettingView(initHeadDrawable) 2: " + headRid);
			if (headRid != 0) {
				RoundedBitmapDrawable drawable = this.activity.getMainApp().getImageEngine().toRoundedDrawable(this.activity, this.activity.getResources().getDrawable(headRid));
				if (drawable != null) {
					this.headView.setVisibility(View.VISIBLE);
					this.headView.setImageDrawable(drawable);
					return;
				}
			}
		}
		// INVISIBLE, not GONE, so the head keeps its space in the layout.
		this.headView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onShow() {
		super.onShow();

		if (this.isVisibleState()) {
			if (this.typeViews != null) {
				// Only makes the current mode's mark visible; nothing is hidden here.
				ImageView imgV = this.typeViews.get(this.receiveType);
				if (imgV != null) {
					imgV.setVisibility(View.VISIBLE);
				}
			}

			this.updateHintViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_receive_and_remind : {
				this.setTypeAndUpdate(0);
				break;
			}
			case R.id.rl_more_attention : {
				this.setTypeAndUpdate(1);
				break;
			}
			case R.id.rl_not_receive_not_remind : {
				this.setTypeAndUpdate(2);
				break;
			}
			case R.id.rl_receive_not_remind : {
				this.setTypeAndUpdate(4);
				break;
			}
		}
	}

	private void setTypeAndUpdate(int type) {
		// Does nothing before onCreateView has built typeViews or when the chosen mode is already
		// selected.
		if (this.typeViews != null && this.receiveType != type) {
			// Network state 0 is treated as offline: a toast is shown and neither the request nor
			// the on-screen selection changes.
			if (this.activity.getMainApp().getNetworkState().getState() == 0) {
				this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
			} else {
				ContactSortPM contactSortPM = ContactSortPM.fromParsedString(this.chatId, 3);
				contactSortPM.setMode(type);
				Logger2.wtf("debugTest", "MsgReceiveSettingView(setTypeAndUpdate) : " + this.chatId + " , " + this.receiveType + " , " + type);

				// The selection is switched right after sending, without waiting for a reply.
				this.activity.sendMessage(contactSortPM);

				// 修改选择
				ImageView imgV = this.typeViews.get(this.receiveType);
				if (imgV != null) {
					imgV.setVisibility(View.GONE);
				}

				imgV = this.typeViews.get(type);
				if (imgV != null) {
					imgV.setVisibility(View.VISIBLE);
				}
				this.receiveType = type;

				this.updateHintViews();
			}
		}
	}

	/**
	 * Sets the mode icon, then chooses which preview parts show. Modes 0 and 1 show the unread
	 * count, mode 2 shows nothing, and mode 4 shows the new-message dot plus the unread hint text.
	 * Any other value leaves visibilities unchanged.
	 */
	private void updateHintViews() {
		this.hintFlagView.setImageResource(NotifyTypeHelper.getNotifyTypeIcon(this.receiveType));

		switch (this.receiveType) {
			case 1 :
			case 0 : {
				this.newMsgHintView.setVisibility(View.GONE);
				this.unreadNumView.setVisibility(View.VISIBLE);
				this.unreadHintView.setVisibility(View.GONE);
				break;
			}
			case 2 : {
				this.newMsgHintView.setVisibility(View.GONE);
				this.unreadNumView.setVisibility(View.GONE);
				this.unreadHintView.setVisibility(View.GONE);
				break;
			}
			case 4 : {
				this.newMsgHintView.setVisibility(View.VISIBLE);
				this.unreadNumView.setVisibility(View.GONE);
				this.unreadHintView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Must be called before onCreateView, which reads it for the head icon and for the request
	 * built on click.
	 */
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	/**
	 * Must be called before onShow, which marks this mode and drives the preview from it.
	 */
	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}
}
