/*
 * Login confirm screen for a named platform, whose name fills both the prompt and the button
 * label. A tap, if back-setting is enabled, sends a sub-command 6 request with the platform QR id
 * as seventh text. The type 46 handler acts only on sub-command 6 replies whose seventh text
 * equals that id, toasting any fifth text and then opening the main screen.
 */
package com.norraVik.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.QrCodeResultPM;

public class QRCodeZallaRixYunCommonPlatformLoginItem extends QRCodeBaseItem {
	/**
	 * Serves as both the request payload and the key for matching replies; when null or empty, no
	 * reply is acted on.
	 */
	private String mPlatformQrId;
	private String mPlatformName;

	public QRCodeZallaRixYunCommonPlatformLoginItem(String platformQrId, String platformName) {
		super(R.string.scan_qrcode_login);
		mPlatformQrId = platformQrId;
		mPlatformName = platformName;
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		mTvInfo.setText(String.format(mAct.getStringRes(R.string.platform_login_confirm), mPlatformName));
		mBtnConfirm.setText(String.format(mAct.getStringRes(R.string.login_platform), mPlatformName));
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAct.isBackSettingEnabled()) {
					QrCodeResultPM pm = QrCodeResultPM.createForSubCmd(6);
					pm.setSeventhText(mPlatformQrId);
					mAct.sendMessage(pm);
				}
			}
		});
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		activity.addMessageHandler(46, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				QrCodeResultPM pm = QrCodeResultPM.fromBundle(msg.getData());

				switch (pm.getSubCMD()) {
					case 6:
						if (TextUtils.isEmpty(mPlatformQrId) == false) {
							String qrId = pm.getSeventhText();
							if (mPlatformQrId.equals(qrId)) {
								// 需要弹提示则显示
								String str = pm.getFifthText();
								// The toast appears only when a message is present, and the main
								// screen opens either way.
								if (TextUtils.isEmpty(str) == false) {
									mAct.showToast(str);
								}
								// 打开主界面
								ActivitySwitcher.openMainDefault(mAct);
							}
						}
						break;
				}
			}
		});
	}
}
