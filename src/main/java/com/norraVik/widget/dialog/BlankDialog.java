/*
 * Dialog with no content handling of its own; its type is null, so the logs show null.
 */
package com.norraVik.widget.dialog;

import com.norraVik.activity.BaseActivity;

/**
 * 本身不包含内容的对话框
 */
public class BlankDialog extends BaseDialog {

	protected BlankDialog(BaseActivity activity, int layout) {
		super(activity, layout, null, false);
	}

}
