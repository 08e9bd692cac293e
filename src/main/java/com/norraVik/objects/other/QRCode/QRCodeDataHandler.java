/*
 * Acts on a parsed QRCodeData inside a BaseActivity. handle either opens a login screen directly
 * or shows a waiting dialog and sends a request message. Replies come back through four message
 * listeners, registered in the constructor, which match each reply against the stored qrCodeData.
 * They then navigate, clearing the activity history and finishing the activity, or show an error.
 * Callback2 hears each loading change and each error outcome. A reply is acted on only while the
 * activity is current. Each request kind relies on a specific listener and sub-command pairing:
 * 46/3, 46/5, 26/6, 11/13 and 41/7 or 41/16.
 */
package com.norraVik.objects.other.QRCode;

import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeZallaRixYunCommonPlatformLoginItem;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeLoginEnterpriseItem;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeLoginItem;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.serialization.ItemData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.dialog.WaitDialog;

public class QRCodeDataHandler {
	private BaseActivity activity;
	private QRCodeData qrCodeData;
	/**
	 * Created on first use and reused for later requests.
	 */
	private WaitDialog loadingDialog = null;
	private Callback2 callback;

	public interface Callback2 {
		void onLoadingChanged(boolean loading);

		void onFinished();
	}

	public QRCodeDataHandler(BaseActivity activity) {
		this(activity, null);
	}

	public QRCodeDataHandler(BaseActivity activity, Callback2 callback) {
		this.activity = activity;
		this.callback = callback;
		registerListeners(activity);
	}

	/**
	 * Returns false when the data is invalid or isBackSettingEnabled is false. It returns true
	 * otherwise, including for a type value no case handles.
	 */
	public boolean handle(QRCodeData data){
		boolean successed = false;
		// Stored before dispatch because the listeners compare incoming replies against it.
		this.qrCodeData = data;
		if (activity.isBackSettingEnabled()) {
			switch (data.getType()){
				case 0: {
					if (TextUtils.isEmpty(data.getToken())) {
						activity.showToastRes(R.string.qr_code_invalid);
						return successed;
					}
					// The free-login path opens the login screen with a cancel item and sends no
					// token to the server.
					if (activity.getMainApp().getLoginState().isFreeLogin()) {// 会免登录，直接登录
						activity.clearActivityHistory();
						ActivitySwitcher.openQRCodeLogin(activity, new QRCodeCancelLoginItem());
						activity.finish();
					}else{// 账号登录进入， 要先扫码并回传
						setLoading(true);
						// The reply arrives in listener 46 under sub-command 3.
						activity.sendMessage(QrCodeResultPM.createType3WithThirdText(data.getToken()));
					}
					break;
				}
				case 1:{
					if (TextUtils.isEmpty(data.getToken())) {
						activity.showToastRes(R.string.qr_code_invalid);
						return successed;
					}
					setLoading(true);
					// The reply arrives in listener 46 under sub-command 5.
					activity.sendMessage(QrCodeResultPM.createType5WithThirdText(data.getToken()));
					break;
				}
				case 2:{
					if (TextUtils.isEmpty(data.getUrl())) {
						activity.showToastRes(R.string.qr_code_invalid);
						return successed;
					} else {
						setLoading(true);
						// The reply arrives in listener 26 under sub-command 6 and is matched by
						// this same string.
						activity.sendMessage(ShieldSettingRequest.ofStringItem(data.getUrl()));
					}
					break;
				}
				case 3:{
					Logger2.verbose("dev QRCodeDataHandler handle  id="+data.getId());
					// A number that failed to parse arrives here as -1 and is rejected.
					if (data.getId() < 0) {
						activity.showToastRes(R.string.qr_code_invalid);
						return successed;
					}
					setLoading(true);
					// The option carries the group id so that listener 11 can match the reply to
					// this request.
					ContactSortPM pm = ContactSortPM.createType1(13);
					pm.setOption(data.getId());
					activity.sendMessage(pm);
					break;
				}
				case 4:
					if (data.getId() < 0) {
						activity.showToastRes(R.string.enterprise_info_error);
						return successed;
					}
					setLoading(true);
					EnterpriseInfoRequest enterpriseInfoRequest = EnterpriseInfoRequest.ofSubCmd(7);
					// The id goes in int slot 1, which listener 41 compares against the reply.
					enterpriseInfoRequest.setIntSlot1(data.getId());
					activity.sendMessage(enterpriseInfoRequest);
					break;
				case 5:{
					if (TextUtils.isEmpty(data.getQrid())) {
						activity.showToastRes(R.string.qr_code_invalid);
						return successed;
					}
					// Type 5 needs no server round trip, so no loading dialog is shown.
					activity.clearActivityHistory();
					ActivitySwitcher.openQRCodeLogin(activity, new QRCodeZallaRixYunCommonPlatformLoginItem(data.getQrid(), data.getTitle()));
					activity.finish();
					break;
				}
			}
			successed = true;
		}
		return successed;
	}

	private void registerListeners(final BaseActivity activity) {
		//扫码登录
		activity.addMessageHandler(46, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if (qrCodeData == null || !activity.isCurrentActivity()) return;

				QrCodeResultPM qrCodeResultPM = QrCodeResultPM.fromBundle(msg.getData());
				switch (qrCodeResultPM.getSubCMD()) {
					case 3:
						setLoading(false);
						if (qrCodeResultPM.isSuccess()) {
							activity.clearActivityHistory();
							ActivitySwitcher.openQRCodeLogin(activity, new QRCodeLoginItem(qrCodeData.getToken()));
							activity.finish();
						}else{
							// Shows the reply's fifth text as a toast if it is non-empty, then
							// reports the handler finished.
							showErrorText(qrCodeResultPM.getFifthText());
						}
						break;
					case 5:
						setLoading(false);
						if (qrCodeResultPM.isSuccess()) {
							activity.clearActivityHistory();
							ActivitySwitcher.openQRCodeLogin(activity, new QRCodeLoginEnterpriseItem(qrCodeData.getToken()));
							activity.finish();
						} else {
							showErrorText(qrCodeResultPM.getFifthText());
						}
						break;
					default:
						break;
				}
			}
		});

		//讨论组
		activity.addMessageHandler(11, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if (!activity.isCurrentActivity()) return;
				ContactSortPM contactSortPM = ContactSortPM.fromBundle(msg.getData());
				switch (contactSortPM.getSubCMD()) {
					case 13:
						int groupId = contactSortPM.getOption();
						// A reply for another group id is ignored and leaves the dialog showing.
						if (qrCodeData != null && groupId == qrCodeData.getId()) {
							setLoading(false);
							int position = contactSortPM.getPosition();
							boolean isMember = contactSortPM.getEnabled();
							int private_property = contactSortPM.getOffset();
							String statement = contactSortPM.getSuffix();
							boolean success = false;
							// Position 2 or 3 gives "not exists", position 0 continues below, and
							// any other value, e.g. 1, gives the "not public" toast.
							if (ValueUtil.contains(position, new int[]{2, 3})) {//已解散
								activity.showToastRes(R.string.group_not_exists);
							} else if (position == 0) {//正常群
								if (isMember) {//已经是成员,
									activity.clearActivityHistory();
									ActivitySwitcher.switchToChat(activity, BaseChatObject.makeHashKey(1, groupId), statement);
									activity.finish();
									success = true;
								} else if (private_property != 2) {//是公开群
									activity.clearActivityHistory();
									ActivitySwitcher.openGroupJoinDetail(activity, groupId, statement, private_property);
									activity.finish();
									success = true;
								} else {//不是公开群，不能申请
									activity.showToastRes(R.string.group_not_allow);
								}
							} else {//禁止公开申请
								activity.showToastRes(R.string.group_not_public_applty);
							}
							// The toast has already been shown above, so null only triggers
							// onFinished without a second toast.
							if (!success) {
								showErrorText(null);
							}
						}
						break;
					default:
						break;
				}
			}
		});

		//好友
		activity.addMessageHandler(26, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if (!activity.isCurrentActivity() || qrCodeData == null) return;
				ShieldSettingRequest shieldSettingRequest = ShieldSettingRequest.fromBundle(msg.getData());
				switch (shieldSettingRequest.getSubCMD()) {
					case 6:
						String url = shieldSettingRequest.getStringKey10(0);//请求用的uid
						// A reply for a different string than the one requested is dropped before
						// the loading state changes.
						if (!url.equals(qrCodeData.getUrl())) return;
						setLoading(false);
						if (shieldSettingRequest.isBoolKey5()) {
							int fid = shieldSettingRequest.getFid(0);
							UserViewData userViewData = activity.getMainApp().getEnterpriseData();
							if (userViewData == null) {
								showErrorRes(R.string.data_is_initing);
							} else {
								activity.clearActivityHistory();
								// Scanning your own code opens your own profile; any other fid
								// opens friend details keyed with kind 0.
								if (fid == userViewData.getIndex()) {
									ActivitySwitcher.openMyInformation(activity);
								} else {
									ItemData itemData = new ItemData(BaseChatObject.makeHashKey(0, fid));
									itemData.setIndex(0);
									ActivitySwitcher.openFriendDetail(activity, itemData);
								}
								activity.finish();
							}
						}else{
							showErrorRes(R.string.qr_code_invalid);
						}
						break;
					default:
						break;
				}
			}
		});

		//企业
		activity.addMessageHandler(41, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if (!activity.isCurrentActivity() || qrCodeData == null) return;
				EnterpriseInfoRequest request = EnterpriseInfoRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {
					case 7:
						// Only a reply for the requested enterprise id is handled.
						if (request.getIntSlot1() == qrCodeData.getId()) {//请求用的企业ID
							setLoading(false);
							if (activity.getMainApp().getEnterpriseData() == null) {
								showErrorRes(R.string.data_is_initing);
							}else {
								// An enterprise already found in the user's own data opens detail
								// with mode 2; otherwise the reply slots decide below.
								if (activity.getMainApp().getEnterpriseData().containsDay(request.getIntSlot1())) {//我已加入
									activity.clearActivityHistory();
									ActivitySwitcher.openEnterpriseDetail(activity, request.getIntSlot1(), 2);
									activity.finish();
								}else{
									// Either condition counts as not existing, so the record is
									// never opened.
									if (!request.getBoolSlot30() || request.getIntSlot5() ==1) {
										showErrorRes(R.string.enterprise_not_exist);
									} else {
										if (request.getByteSlot19() == 1) {
											activity.clearActivityHistory();
											ActivitySwitcher.openEnterpriseDetail(activity, request.getIntSlot1(), 1);
											activity.finish();
										} else {
											activity.clearActivityHistory();
											SearchedEnterprise enterprise = new SearchedEnterprise(request.getIntSlot1(),
												request.getName(), request.getStringSlot4(), request.getByteSlot19(),
												request.getIntSlot13(), request.getStringSlot18());
											ActivitySwitcher.openSearchEnterpriseDetailWithType(activity, enterprise, 0);
											activity.finish();
										}
									}
								}
							}
						}
						break;
					// Sub-command 16 for the same id is treated as "enterprise does not exist".
					case 16:
						if (request.getIntSlot1() == qrCodeData.getId()) {//请求用的企业ID
							setLoading(false);
							showErrorRes(R.string.enterprise_not_exist);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Showing does nothing while the dialog is already up, so a repeated true notifies only once.
	 * The dialog auto-closes after 5000 ms, and both the cancel and timeout checks report loading
	 * false.
	 */
	private void setLoading(final boolean enabled) {
		if (enabled) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(activity);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.showTimingCancelable(activity.getStringRes(R.string.now_scanning), 5000, new WaitDialog.CancelCheck() {
					@Override
					public boolean canCancel() {
						notifyLoading(false);
						return true;
					}
				}, new WaitDialog.TimeoutCheck() {
					@Override
					public boolean shouldDismiss() {
						// A timeout means no matching reply came back in time, so a network error
						// is shown.
						activity.showToastRes(R.string.net_error_please_check);
						notifyLoading(false);
						return true;
					}
				});
				notifyLoading(true);
			}
		}else if(loadingDialog !=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			notifyLoading(false);
		}
	}

	private void notifyLoading(boolean loading) {
		if (callback != null) {
			callback.onLoadingChanged(loading);
		}
	}

	private void showErrorRes(@StringRes int message) {
		// A non-positive id skips the toast but still reports the handler finished.
		if (message > 0) activity.showToastRes(message);
		if (callback != null) {
			callback.onFinished();
		}
	}

	private void showErrorText(String message) {
		if (!TextUtils.isEmpty(message)) activity.showToast(message);
		if (callback != null) {
			callback.onFinished();
		}
	}
}
