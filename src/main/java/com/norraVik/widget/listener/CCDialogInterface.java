package com.norraVik.widget.listener;

/**
 * 点击监听回调
 */
public interface CCDialogInterface {

	/**
	 * 左键响应函数
	 */
	public void cancel();

	/**
	 * 右键响应函数
	 */
	public void ok();
    
}
