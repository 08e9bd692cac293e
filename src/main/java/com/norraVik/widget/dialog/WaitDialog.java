/*
 * Manages one ProgressDialog at a time for wait states. Each show variant first discards any
 * previous dialog and timer, then optionally adds back-key cancelling and a timeout. The timeout
 * uses a java.util.Timer whose task posts message 0 to a Handler on the main looper, where a
 * TimeoutCheck decides between dismissing and waiting again up to repeatCount times. Registering
 * for the activity's onDestroy event makes the dialog dismiss when the activity goes away.
 */
package com.norraVik.widget.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.VarargsCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待进度对话框
 */
public class WaitDialog extends Object {
	private BaseActivity activity = null;
	private ProgressDialog progressDialog = null;
	private long startTime = 0;
	private int repeatCount = 0;
	private Timer timer = null;
	private Handler handler = null;

	public WaitDialog(BaseActivity activity) {
		super();
		this.activity = activity;

		// This listener is added once per WaitDialog, so each instance dismisses itself when the
		// activity is destroyed.
		this.activity.getDataRegistry().addListener("onDestroy", new VarargsCallback() {
			@Override
			public void invoke(Object... objects) {
				dismiss();
			}
		});
	}

	public void setRepeatCount(int count) {
		repeatCount = count;
	}

	/**
	 * A negative repeatCount repeats without limit. Example: with repeatCount 2 and a check that
	 * never dismisses, timeouts at counts 0 and 1 restart the timer, and at count 2 the timer
	 * stops while the dialog stays up. With the default of 0 there is no repeat.
	 */
	private boolean shouldRepeat(int count) {
		return (repeatCount < 0 || count < repeatCount);
	}

	/**
	 * Cancelling the timer and dismissing the old dialog first means a pending timeout can't close
	 * the new one. The new dialog ignores back and outside touches unless setCancelListener adds a
	 * key listener.
	 */
	private void setupDialog(String message) {
		cancelTimer();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(activity.getStringRes(R.string.please_wait));
		progressDialog.setMessage(message);
	}

	private void setCancelListener(final CancelCheck check) {
		if (progressDialog != null) {
			progressDialog.setOnKeyListener(new ProgressDialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the back key is consumed, whether or not the dialog is dismissed. A
					// null check always allows cancelling, and other keys pass through.
					boolean consumed = false;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							consumed = true;
							boolean canCancel = check == null ? true : check.canCancel();
							if (canCancel) {
								dismiss();
							}
							break;
					}
					return consumed;
				}
			});
		}
	}

	private void startTimer(final int delay, final int curCount, final TimeoutCheck check) {
		cancelTimer();
		// A zero or negative timeout starts no timer, so the dialog stays until it is dismissed
		// some other way.
		if (delay <= 0) {
			return;
		}
		// The Timer task runs on a background thread, so the dismiss-or-repeat decision is moved
		// to this main-looper handler.
		handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
					case 0:
						boolean dismiss = check == null ? true : check.shouldDismiss();
						Logger2.info("dialog", "waitDialog, timeout, dismiss=" + dismiss + ", curCount=" + curCount + ", repeating=" + repeatCount);
						if (dismiss) {
							dismiss();
						} else {
							if (shouldRepeat(curCount)) {
								// startTimer cancels the timer that just fired before scheduling a
								// new one with the next count.
								startTimer(delay, curCount + 1, check);
							}
						}
						break;
					default:
						break;
				}
			}
		};
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// cancelTimer sets handler to null, so a task that runs after a cancel posts
				// nothing.
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}, delay);
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			handler = null;
		}
	}

	public void show(String message) {
		setupDialog(message);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
		Logger2.info("dialog", "waitDialog, display DIALOG_simgle");
	}

	public void showCancelable(String message, CancelCheck check) {
		setupDialog(message);
		setCancelListener(check);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
		Logger2.info("dialog", "waitDialog, display DIALOG_cancelable");
	}

	public void showTiming(String message, int timeout, TimeoutCheck check) {
		setupDialog(message);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTimer(timeout, 0, check);
		startTime = System.currentTimeMillis();
		Logger2.info("dialog", "waitDialog, display DIALOG_timing");
	}

	public void showTimingCancelable(String message, int timeout, CancelCheck cancelCheck, TimeoutCheck timeCheck) {
		setupDialog(message);
		setCancelListener(cancelCheck);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTimer(timeout, 0, timeCheck);
		startTime = System.currentTimeMillis();
		Logger2.info("dialog", "waitDialog, display DIALOG_timing_&_cancelable");
	}

	/**
	 * The IllegalArgumentException is caught so that dismissing after the dialog's window is gone
	 * doesn't crash. The elapsed time is logged only when a dialog existed.
	 */
	public void dismiss() {
		cancelTimer();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// 对话框所在窗口已不存在时忽略此异常
				}
			}
			progressDialog = null;
			Logger2.info("dialog", "waitDialog, dismiss dialog, time cost=" + (System.currentTimeMillis() - startTime) + "ms.");
		}
	}

	public boolean isShowing() {
		if (progressDialog == null) {
			return false;
		}
		return progressDialog.isShowing();
	}

	/**
	 * A title-less message dialog that is not cancelable and gets no timer. startTime is not reset
	 * here.
	 */
	public void showMessage(String message) {
		cancelTimer();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);

		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the dialog, the timer and the activity reference held by this instance.
	 */
	public void reset() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		activity = null;
		cancelTimer();
		handler = null;
	}

	public static interface CancelCheck {
		/**
		 * 是否可以取消dialog
		 */
		boolean canCancel();

	}

	public static interface TimeoutCheck {
		/**
		 * 是否需要超时消失dialog
		 */
		boolean shouldDismiss();
	}
}
