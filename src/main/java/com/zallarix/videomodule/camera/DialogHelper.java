/*
 * Builds an AlertDialog through a shared builder. Setters fill in the message and buttons, and
 * show then creates and displays the dialog, applies a cancel style and routes dismissal to the
 * overridable onDismissed hook. Setters therefore take effect only if called before show.
 */
package com.zallarix.videomodule.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

	protected Context context = null;
	protected AlertDialog.Builder builder = null;
	protected AlertDialog dialog = null;

	public DialogHelper(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * 显示dialog
	 * 
	 * @param style
	 *            0 不可取消 ; 1 系统取消 ; 2 点击区域取消
	 */
	public void show(final int style) {
		dialog = builder.show();
		// Style 0 blocks cancelling, 1 allows back-key cancel only, and 2 also cancels on an
		// outside touch; any other value behaves like 1.
		dialog.setCancelable(style != 0);
		dialog.setCanceledOnTouchOutside(style == 2);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDismissed();
			}
		});
	}

	protected void onDismissed() {

	}

	/** 设置message */
	public void setMessage(int resId) {
		builder.setMessage(resId);
	}

	public void setPositiveButton(int id, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(id, listener);
	}

	public void setNegativeButton(int id, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(id, listener);
	}
}
