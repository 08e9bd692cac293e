/*
 * Bottom-anchored popup menus start here: a layout is inflated once, a fresh PopupWindow is built
 * for each show call, and the activity window is dimmed while the popup is open. Subclasses
 * inflate their own layout through the constructor, wire their buttons, and call one of the show
 * overloads with a height in dp. The dismiss listener set by show, and dismiss itself, restore
 * full brightness. dismiss clears m_window, so only a later show can bring the popup back.
 */
package com.norraVik.widget.menu;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCScreenInfo;

/**
 * 弹出窗口基类
 */
public class CCPopupWindow {

	/**
	 * Row height in dp used by calculateMenuHeightFromBtnCount.
	 */
	private final static int ITEM_HEIGHT_DP = 60;

	protected BaseActivity m_act = null;
	protected View m_view = null;
	protected PopupWindow m_window = null;
	
	/**
	 * 构造函数
	 * 
	 * @param _act 基类Activity的引用
	 * @param _resid 布局资源文件对应的id
	 */
	public CCPopupWindow(BaseActivity _act, int _resid) {
		this.m_act = _act;
		// No parent is given, so the root's layout params from the XML are not applied until the
		// PopupWindow wraps the view.
		m_view = m_act.getLayoutInflater().inflate(_resid, null);
		m_view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View _ciew, int _keycode, KeyEvent _keyevent) {
				// Pressing MENU or HOME closes the popup; returning false leaves the key event
				// unconsumed, so normal handling still runs.
				if ((_keycode == KeyEvent.KEYCODE_MENU || _keycode == KeyEvent.KEYCODE_HOME)
						&& _keyevent.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * 设置窗口尺寸—在窗口显示之前调用
	 * 
	 * @param _width
	 * @param _height
	 * @param _style
	 */
	protected void beforShow(int _width, int _height, int _style) {

		// A new PopupWindow replaces any earlier one each time, so the settings below apply only
		// to this showing; the final true makes it focusable.
		m_window = new PopupWindow(m_view, _width, _height, true);
		// A background drawable with zero alpha lets outside touches and back presses dismiss the
		// window while drawing nothing.
		m_window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		m_window.setOutsideTouchable(true);
		m_window.setFocusable(true);
		if (_style != 0)
			m_window.setAnimationStyle(_style);
		m_window.update();

	}
	
	/**
	 *展示带Menu的窗口， 窗口宽度为屏幕宽度 
	 * 
	 * @param _parent
	 * @param _height
	 * @param _lser
	 */
	public void show(View _parent, int _height, final PopupWindow.OnDismissListener _lser) {
		
		int _width = CCScreenInfo.getScreenWidth();
		// The caller's height is in dp; for example, 120 becomes 240 px at a density of 2.
		_height = CCScreenInfo.dipToPixel(_height, m_act);
		beforShow(_width, _height, R.style.menu_pop);
		// Dimming is applied before showing, and the listener below undoes it whatever way the
		// window closes, then forwards to the caller's listener if one is given.
		coverWindowWithGrayCover(true);
		PopupWindow.OnDismissListener _mainLser = new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				coverWindowWithGrayCover(false);
				if (_lser != null) {
					_lser.onDismiss();
				}
			}
		};
		m_window.setOnDismissListener(_mainLser);
		m_window.showAtLocation(_parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	/**
	 * 展示不带Menu的窗口， 窗口宽度为屏幕宽度
	 * 
	 * @param _parent
	 * @param _height
	 */
	public void show(View _parent, int _height) {
		this.show(_parent, _height, null);
	}

	/**
	 * 展示自适应的窗口
	 * 
	 * @param _parent
	 */
	public void show(View _parent) {
		
		int _width = CCScreenInfo.getScreenWidth();
		int _height = ViewGroup.LayoutParams.WRAP_CONTENT;

		beforShow(_width, _height, R.style.menu_pop);
		coverWindowWithGrayCover(true);
		PopupWindow.OnDismissListener _mainLser = new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				coverWindowWithGrayCover(false);
			}
		};

		m_window.setOnDismissListener(_mainLser);
		m_window.showAtLocation(_parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		m_window.setFocusable(true);

	}

	/**
	 * 隐藏窗口
	 */
	public void dismiss() {
		// A null window means nothing is showing, so repeated calls do nothing.
		if (m_window != null) {
			m_view.invalidate();
			coverWindowWithGrayCover(false);
			m_window.dismiss();
			m_window = null;
		}
	}
	
	/**
	 * 弹出此窗口后，窗口以下部分用灰色图层遮住,调暗
	 * 
	 * @param _flag	
	 */
	public void coverWindowWithGrayCover(boolean _flag) {
		if (m_act != null) {
			WindowManager.LayoutParams _lp = m_act.getWindow().getAttributes();
			// 0.7 alpha dims the whole activity window behind the popup; 1.0 restores it.
			_lp.alpha = _flag ? 0.7f : 1.0f;
			m_act.getWindow().setAttributes(_lp);
		}
	}

	/** 
	 * 根据menu上的按钮个数来计算窗口高度，用于menu上个数>2
	 * 
	 * @param _num
	 * @return 
	 */
	public int calculateMenuHeightFromBtnCount(int _num) {
		
		int _height;
		
		// Counts of zero or below give 0.
		if (_num <= 0)
			_height = 0;
		else {
			_height = _num * ITEM_HEIGHT_DP;
			if (_num > 2) {
				// Each row past the second takes back 12 dp: 4 rows give 240 - 24 = 216 dp, while
				// 2 rows stay at 120 dp.
				_height -= (_num - 2) * 12;
			}
		}
		
		return _height;

	}

}
