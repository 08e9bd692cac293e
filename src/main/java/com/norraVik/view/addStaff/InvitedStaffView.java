/*
 * Shows the invite screen with five channels: QQ, WeChat, QR code, SMS and copied link. Every
 * channel needs the invite info: share link, QR content, admin name and teamId. When any piece is
 * missing, ensureInviteInfo stores the tapped channel's view id, shows a loading dialog and sends
 * sub-command 7. The handler on listener 31 caches the reply and then runs the stored channel.
 * Only a direct tap with cached info records a statistics event; the replay path does not.
 */
package com.norraVik.view.addStaff;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.zallarix.iminc.qqapi.QQApiManager;
import com.zallarix.iminc.wxapi.WXApiManager;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.InvitedStaffActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;

public class InvitedStaffView extends BaseView implements View.OnClickListener {
	/**
	 * The same object as the base activity, cast so that the invite-specific calls are reachable.
	 */
	private InvitedStaffActivity mActivity;

	private RelativeLayout qqLayout;
	private RelativeLayout wechatLayout;
	private RelativeLayout qrLayout;
	private RelativeLayout smsLayout;
	private RelativeLayout linkLayout;

	private LoadingDialog loadingDialog;
	/**
	 * This field and the three below are filled from a sub-command 7 reply and reused by later
	 * taps; an empty string or a teamId of 0 forces another request.
	 */
	private String shareUrl;
	private String qrContent;
	private String adminName;
	private int teamId;

	/**
	 * View id of the last channel tapped while info was missing; a second tap before the reply
	 * replaces it, so only the latest channel runs.
	 */
	private int pendingAction;

	/**
	 * Attaches the activity right after construction; attachActivity casts it, so any activity
	 * other than InvitedStaffActivity throws ClassCastException.
	 */
	public static InvitedStaffView create(BaseActivity activity) {
		InvitedStaffView view = new InvitedStaffView();
		view.attachActivity(activity);
		return view;
	}

	public InvitedStaffView() {
		super();
		setLayoutResId(R.layout.invited_staff);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		mActivity = (InvitedStaffActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.qqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_qq);
		this.wechatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_wechat);
		this.qrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_qr);
		this.smsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_sms);
		this.linkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite_link);

		// All five rows share this view as their listener, and onClick tells them apart by view
		// id.
		qqLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		qrLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		linkLayout.setOnClickListener(this);

		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	protected void registerMessageHandler() {
		// Every reply on listener 31 closes the loading dialog first, whatever its sub-command.
		registerListener(
				31,
				new ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						StaffListMessage message = StaffListMessage
								.fromBundle(msg.getData());
						dismissLoading();

						switch (message.getSubCMD()) {
							// Sub-command 1 is reported as a network error.
							case 1:
								mActivity.showToast(mActivity.getString(R.string.net_error_please_check));
								break;

							case 7: {
								shareUrl = message.getLinkUrl();
								qrContent = message.getQrUrl();
								adminName = message.getCompanyName(0);
								// teamId is taken from getQrDeadline() and passed on to the QR
								// screen.
								teamId = message.getQrDeadline();

								// 获取到邀请信息后继续执行之前点击的邀请方式
								switch (pendingAction) {
									case R.id.rl_invite_qq: {
										QQApiManager qqApiMgr;
										qqApiMgr = QQApiManager.getInstance(mActivity);
										if (qqApiMgr.isReady()) {
											UserViewData user = mActivity.getMainApp().getEnterpriseData();
											// The title is the invite string plus the admin name;
											// the description is the enterprise title (empty when
											// not loaded), then the invite string, the bracketed
											// admin name and the work-together string.
											qqApiMgr.shareWebpage(
													mActivity,
													mActivity.getStringRes(R.string.invite_you_to_join) + adminName,
													(user == null ? "" : user.getTitle())
															+ mActivity.getStringRes(R.string.invite_you_to_join)
															+ "【" + adminName + "】"
															+ mActivity.getStringRes(R.string.work_together),// 描述
													shareUrl,
													1);
										} else {
											mActivity.showToast(mActivity.getStringRes(R.string.qq_is_not_install));
										}
										break;
									}

									case R.id.rl_invite_wechat: {
										WXApiManager wxApiMgr;
										wxApiMgr = WXApiManager.getInstance(mActivity);
										if (wxApiMgr.isAvailable()) {
											UserViewData user = mActivity.getMainApp().getEnterpriseData();
											wxApiMgr.shareWebpage(
													mActivity,
													mActivity.getStringRes(R.string.invite_you_to_join) + adminName,
													(user == null ? "" : user.getTitle())
															+ mActivity.getStringRes(R.string.invite_you_to_join)
															+ "【" + adminName + "】"
															+ mActivity.getStringRes(R.string.work_together),// 描述
													shareUrl,
													1);
										} else {
											mActivity.showToast(mActivity.getStringRes(R.string.wechat_is_not_install));
										}
										break;
									}

									case R.id.rl_invite_qr:
										ActivitySwitcher.openInvitedStaffByQrCode(
												mActivity,
												qrContent,
												adminName,
												teamId);
										break;

									case R.id.rl_invite_sms: {
										String msgBody = mActivity.getStringRes(R.string.admin_invited)
												+ adminName
												+ mActivity.getStringRes(R.string.please_click)
												+ shareUrl
												+ mActivity.getStringRes(R.string.join_immediately);
										mActivity.sendSms(null, msgBody);
										break;
									}
									case R.id.rl_invite_link: {
										// 复制到剪切版
										ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
										cm.setText(mActivity.getStringRes(R.string.admin_invited)
												+ adminName
												+ mActivity.getStringRes(R.string.please_click)
												+ shareUrl
												+ mActivity.getStringRes(R.string.join_immediately));

										mActivity.showToast(mActivity.getStringRes(R.string.link_has_been_copied_to_clipboard_2));
										break;
									}
								}
								break;
							}
						}
					}
				});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Three guards: missing enterprise data shows a loading toast, an enterprise without
		// invite rights shows a privilege toast, and isFeatureEnabled returning true ends the tap
		// without any message.
		if (activity.getMainApp().getEnterpriseData() == null) {
			activity.showToast(getString(R.string.loading_data));
			return;
		}
		if (!activity.getMainApp().getEnterpriseData().isEnabled(mActivity.getEnterpriseId())) {
			activity.showToast(getString(R.string.invite_privilege_forbid));
			return;
		}
		if (activity.isFeatureEnabled(mActivity.getEnterpriseId())) {
			return;
		}
		switch (v.getId()) {
			case R.id.rl_invite_qq://QQ好友邀请
				// QQ and WeChat check for the app before ensureInviteInfo, so a missing app never
				// triggers a request.
				QQApiManager qqApiMgr = QQApiManager.getInstance(mActivity);
				if (!qqApiMgr.isReady()) {
					mActivity.showToast(mActivity.getStringRes(R.string.qq_is_not_install));
				} else {
					// True means a request was sent, and the share then happens in the reply
					// handler.
					if (ensureInviteInfo(v.getId())) {
						break;
					}

					StatisticsHelper.recordEvent(10141, 0);
					UserViewData user = mActivity.getMainApp().getEnterpriseData();
					qqApiMgr.shareWebpage(
							mActivity,
							mActivity.getStringRes(R.string.invite_you_to_join) + adminName,
							(user == null ? "" : user.getTitle())
									+ mActivity.getStringRes(R.string.invite_you_to_join)
									+ "【" + adminName + "】"
									+ mActivity.getStringRes(R.string.work_together),// 描述

							shareUrl,
							1);
				}
				break;

			case R.id.rl_invite_wechat://微信好友邀请
				WXApiManager wxApiManager = WXApiManager.getInstance(mActivity);
				if (!wxApiManager.isAvailable()) {
					mActivity.showToast(mActivity.getStringRes(R.string.wechat_is_not_install));
				} else {
					if (ensureInviteInfo(v.getId())) {
						break;
					}

					StatisticsHelper.recordEvent(10140, 0);
					UserViewData user = mActivity.getMainApp().getEnterpriseData();
					wxApiManager.shareWebpage(
							mActivity,
							mActivity.getStringRes(R.string.invite_you_to_join) + adminName,
							(user == null ? "" : user.getTitle())
									+ mActivity.getStringRes(R.string.invite_you_to_join)
									+ "【" + adminName + "】"
									+ mActivity.getStringRes(R.string.work_together),// 描述
							shareUrl,
							1);
				}
				break;
			case R.id.rl_invite_qr://二维码邀请
				if (ensureInviteInfo(v.getId())) {
					break;
				}

				StatisticsHelper.recordEvent(10138, 0);
				ActivitySwitcher.openInvitedStaffByQrCode(
						mActivity,
						qrContent,
						adminName,
						teamId);
				break;

			case R.id.rl_invite_sms: {//短信邀请
				if (ensureInviteInfo(v.getId())) {
					break;
				}

				StatisticsHelper.recordEvent(10139, 0);
				String msgBody = mActivity.getStringRes(R.string.admin_invited)
						+ adminName
						+ mActivity.getStringRes(R.string.please_click)
						+ shareUrl
						+ mActivity.getStringRes(R.string.join_immediately);
				mActivity.sendSms(null, msgBody);
				break;
			}
			case R.id.rl_invite_link: {//复制链接
				if (ensureInviteInfo(v.getId())) {
					break;
				}

				StatisticsHelper.recordEvent(10137, 0);
				// 复制到剪切版
				ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mActivity.getStringRes(R.string.admin_invited)
						+ adminName
						+ mActivity.getStringRes(R.string.please_click)
						+ shareUrl
						+ mActivity.getStringRes(R.string.join_immediately));

				mActivity.showToast(mActivity.getStringRes(R.string.link_has_been_copied_to_clipboard_2));
				break;
			}
		}
	}

	/**
	 * 邀请信息不完整时记录待执行的邀请方式并请求邀请信息
	 *
	 * @return 是否发起了请求
	 */
	private boolean ensureInviteInfo(int pendingAction) {
		// Any one missing piece triggers a full request; for example, with link, QR content and
		// name cached but teamId 0, the tap is stored and sub-command 7 is sent again.
		if (TextUtils.isEmpty(shareUrl)
				|| TextUtils.isEmpty(qrContent)
				|| TextUtils.isEmpty(adminName)
				|| teamId == 0) {
			this.pendingAction = pendingAction;
			// The dialog is shown before the request is sent, so the reply's dismissLoading closes
			// it.
			requestShareLink();

			StaffListMessage msg;
			msg = StaffListMessage.createWithSubCmd(7);
			msg.setCompanyId(mActivity.getEnterpriseId(), 0);
			// Asks for the QR content at size 500 for this enterprise.
			msg.setQrSize(500);
			mActivity.sendMessage(msg);
			return true;
		}
		return false;
	}

	private void requestShareLink() {
		// Closes any earlier dialog so that repeated taps leave only one on screen.
		dismissLoading();
		this.loadingDialog = new LoadingDialog(mActivity);
		// If no reply arrives within 5000 ms, the timeout shows a network error toast.
		this.loadingDialog.show(mActivity.getString(R.string.process_share_link), 5000,
				new LoadingDialog.LoadingDialogCallback() {
					@Override
					public boolean onTimeout() {
						mActivity.showToast(mActivity.getString(R.string.net_error_please_check));
						return true;
					}
				});
	}

	private void dismissLoading() {
		// Stays null until the first request, so taps with cached info never touch a dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
