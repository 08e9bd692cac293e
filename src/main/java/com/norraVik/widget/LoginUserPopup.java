/*
 * Drop-down user list shown under an anchor view, built on CCPopupWindow. The constructor wires up
 * the adapter and row taps, and sizes the popup to at most three rows of 42dp each. The static
 * showLoginUserPopup skips an empty adapter, builds the popup and shows it at that height. A row
 * tap reports its position to the listener and then closes the popup.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.UserPopupAdapter;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.widget.menu.CCPopupWindow;

public class LoginUserPopup extends CCPopupWindow {
    private static final int MAX_ITEMS = 3; // 最大显示项目数
    private static final int HEIGHT_DP = 42; // 每个项目高度

    private LoginUserPopupItemClickListener m_lser = null;
    private int m_height = 0; // popup的高度

    public LoginUserPopup(BaseActivity act, UserPopupAdapter popAdapter, LoginUserPopupItemClickListener lser) {
        super(act, R.layout.user_popup);

        m_lser = lser;
        ListView lv = (ListView) m_view.findViewById(R.id.user_list);
        lv.setAdapter(popAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (m_lser != null) {
                    m_lser.onLoginUserPopupItemClick(arg2);
                }
                dismiss();
            }
        });

        // 计算高度
        int _size = popAdapter.getCount();
        // For example, 5 entries are clamped to 3, giving 126dp, while 2 entries give 84dp.
        _size = _size >= MAX_ITEMS ? MAX_ITEMS : _size;
        this.m_height = _size * HEIGHT_DP;
    }

    // 显示popup，如果没有item则不显示。返回的是该Window的句柄
    public static LoginUserPopup showLoginUserPopup(BaseActivity act, View view, UserPopupAdapter popAdapter, LoginUserPopupItemClickListener lser, PopupWindow.OnDismissListener dismissLser) {
        if (popAdapter.getCount() == 0) {
            // Null means nothing was shown, so callers must check the handle before using it.
            return null;
        }
        LoginUserPopup _tmp = new LoginUserPopup(act, popAdapter, lser);
        _tmp.show(view, _tmp.getHeight(), dismissLser);
        return _tmp;
    }

    public int getHeight() {
        return this.m_height;
    }

    @Override
    public void show(View parent, int height, PopupWindow.OnDismissListener dismissLser) {
        // One pixel wider than the anchor view.
        int _width = parent.getWidth() + 1; // 宽为小按钮宽
        // height is converted from dp to pixels here, so callers pass dp values such as
        // getHeight().
        this.beforShow(_width, CCScreenInfo.dipToPixel(height, m_act), 0);
        this.m_window.setOnDismissListener(dismissLser);
        this.m_window.showAsDropDown(parent);
    }
}
