package com.norraVik.widget.dialog;

/**
 * 本身不包含内容的对话框
 */
public class BlankDialog extends BaseDialog {

	protected BlankDialog() {
		super(null, 0, null, false);
	}

}
