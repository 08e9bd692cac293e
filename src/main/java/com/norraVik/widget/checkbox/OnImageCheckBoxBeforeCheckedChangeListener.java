/*
 * Declares one callback that receives the check box and a checked flag and returns a boolean to
 * its caller.
 */
package com.norraVik.widget.checkbox;

/**
 * 点击imageCheckBox改变选中状态前触发的事件
 *
 */
public interface OnImageCheckBoxBeforeCheckedChangeListener {
	public boolean onBeforeCheckedChanged(BaseImageCheckBox _checkBox, boolean _isCheck);
}
