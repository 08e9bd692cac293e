/*
 * Wraps the support-library fingerprint manager. startAuthentication checks the platform, the
 * hardware and enrolled fingerprints, then starts a scan with a fresh CancellationSignal and a
 * crypto object from CryptoObjectHelper. Results travel through MyAuthCallback to a Handler bound
 * to the thread that built the helper, and the Handler passes each message's what value to the
 * current listener. release cancels a running scan and drops the references.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintHelper {
	private Context context;
	private FingerprintManagerCompat fingerprintManager;
	/**
	 * Non-null while a scan may be running. It is cleared by what values 2 and 3 and by release.
	 */
	private CancellationSignal cancellationSignal;
	private Handler handler;
	private FingerprintManagerCompat.AuthenticationCallback authCallback;

	public interface AuthResultListener {
		/**
		 * 识别结果回调
		 *
		 * @param result 回调消息的 what 值
		 */
		void onResult(int result);
	}

	private AuthResultListener resultListener = null;

	@SuppressLint("HandlerLeak")
	public FingerprintHelper(Context context) {
		this.context = context;
		this.fingerprintManager = FingerprintManagerCompat.from(context.getApplicationContext());

		// The no-argument Handler binds to the calling thread's Looper, so the constructor must
		// run on a thread that has one.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger2.debug("mirror_zh","FingerprintUtils:handleMessage:41:"+" flag="+ msg.what);
				// Values 2 and 3 drop the stored signal. Every value, these included, still goes
				// to the listener.
				switch (msg.what) {
					case 3:
					case 2:
						cancellationSignal = null;
						break;

				}
				
				if (null != resultListener) {
					resultListener.onResult(msg.what);
				}
			}
		};
		this.authCallback = new MyAuthCallback(handler);
	}

	/**
	 * 开始鉴权识别 => 调取系统监听
	 *
	 */
	public boolean startAuthentication(AuthResultListener resultListener) {
		// The listener is stored before the capability check, so it is replaced even when false is
		// returned.
		this.resultListener = resultListener;
		if(!isFingerprintEnabled(context)){
			return false;
		}

		try {
			cancellationSignal = new CancellationSignal();
			fingerprintManager.authenticate(new CryptoObjectHelper().createCryptoObject(), 0, cancellationSignal, authCallback,null);
		} catch (Exception e) {
			Logger2.error("mirror_zh","FingerprintUtil:registerAuthFingerPrint:68:error="+ e.getMessage());
			e.printStackTrace();
		}

		// Returns true once the capability check passes, even if authenticate threw above. Such an
		// exception is only logged.
		return true;
	}
	
	/**
	 * Cancels any running authentication and drops references. Do not call startAuthentication
	 * afterwards, because context is null; create a new helper instead.
	 */
	public void release() {
		if (null != context) {
			context = null;
		}
		
		if (null != authCallback) {
			authCallback = null;
		}
		
		if (null != cancellationSignal) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
		resultListener = null;
		// Discards results already queued, so none are handled after release.
		handler.removeCallbacksAndMessages(null);
		
		if (null != fingerprintManager) {
			fingerprintManager = null;
		}
	}

	/**
	 * 是否支持指纹
	 */
	public static boolean isFingerprintEnabled(Context context) {
		//当前版本不支持指纹识别
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Logger2.error("mirror_zh","FingerprintUtils:isEnableFingerPrint:100:");
			return false;
		}else {
			// On M and later it needs detected hardware and at least one enrolled fingerprint, and
			// each failing case logs before returning false.
			FingerprintManagerCompat fpm = FingerprintManagerCompat.from(context.getApplicationContext());
			// 硬件不支持或者未检测到指纹硬件
			if (!fpm.isHardwareDetected()) {
				Logger2.error("mirror_zh","FingerprintUtils:isEnableFingerPrint:107:");
				return false;
			}
			// 用户没有录入指纹
			else if (!fpm.hasEnrolledFingerprints()) {
				Logger2.error("mirror_zh","FingerprintUtils:isEnableFingerPrint:112:");
				return false;
			}else {
				return true;
			}
		}
	}

}
