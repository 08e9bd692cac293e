/*
 * Receives the tapped row's position; the popup closes right after.
 */
package com.norraVik.widget;

/**
 * 点击回调函数,在新建popup时指定，后期不能更改
 */
public interface LoginUserPopupItemClickListener {
    public void onLoginUserPopupItemClick(int position);
}
