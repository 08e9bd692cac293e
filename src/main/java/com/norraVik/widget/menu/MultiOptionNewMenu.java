/*
 * Shows a confirm popup with a title, up to two affirmative buttons and a cancel button. Each
 * showMenu overload builds the menu, sets the button texts (a null text hides that affirmative
 * row), attaches the listener, and shows the menu over the activity's current view. A click is
 * turned into an index of 0, 1 or 2, passed to the OnOptionClickListener if one is set, and the
 * menu then dismisses itself.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class MultiOptionNewMenu extends CCPopupWindow {
    private static final int RES_ID = R.layout.two_option_menu_new;
    
    /**
     * These values match the literal indexes the click handler passes to onOptionClick. Changing
     * them alone does not change what listeners receive.
     */
    public static final int TYPE_YES_1 = 0;
    public static final int TYPE_YES_2 = 1;
    public static final int TYPE_NO = 2;
    
    private TextView m_tvTitle  = null;
    private RelativeLayout m_rlYes1 = null;
    private RelativeLayout m_rlYes2 = null;
    private Button m_btnYes1 = null;
    private Button m_btnYes2 = null;
    private Button m_btnNo = null;
    private OnOptionClickListener m_lser = null;
    /**
     * A value of -1 means the height has not been computed yet, and getHeight fills it in on first
     * use.
     */
    private int m_height = -1;
    
    public MultiOptionNewMenu(BaseActivity _act, String _title) {
        super(_act, RES_ID);
        
        m_tvTitle = (TextView) m_view.findViewById(R.id.title);
        m_rlYes1 = (RelativeLayout) m_view.findViewById(R.id.rl_btn_yes_1);
        m_rlYes2 = (RelativeLayout) m_view.findViewById(R.id.rl_btn_yes_2);
        m_btnYes1 = (Button) m_view.findViewById(R.id.btn_yes_1);
        m_btnYes2 = (Button) m_view.findViewById(R.id.btn_yes_2);
        m_btnNo = (Button) m_view.findViewById(R.id.btn_no);
        
        View.OnClickListener _lser = new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                // Stays -1 for any view other than the three buttons.
                int _id = -1;
                if (v == m_btnYes1) {
                    _id = 0;
                } else if (v == m_btnYes2) {
                    _id = 1;
                } else if (v == m_btnNo) {
                    _id = 2;
                }
                if (m_lser != null) {
                    m_lser.onOptionClick(_id);
                }
                // Dismisses after the callback, so the listener runs while the menu is still
                // showing.
                MultiOptionNewMenu.this.dismiss();
            }
        };
        
        m_btnYes1.setOnClickListener(_lser);
        m_btnYes2.setOnClickListener(_lser);
        m_btnNo.setOnClickListener(_lser);
        
        setTitle(_title);
    }
    
    public static MultiOptionNewMenu showMenu(BaseActivity _act, String _title, OnOptionClickListener _lser) {
        // Passing null for both texts hides both affirmative rows and labels the cancel button
        // with the cancel string resource.
        return showMenu(_act, _title, null, null, _lser);
    }
    
    public static MultiOptionNewMenu showMenu(BaseActivity _act, String _title, String _btnYesText, String _btnNoText, OnOptionClickListener _lser) {
        MultiOptionNewMenu _menu = new MultiOptionNewMenu(_act, _title);
        // The second affirmative text is always null here, so its row is hidden, and the first
        // button's text is red.
        _menu.initBtnText(_btnYesText, null, _btnNoText, true);
        _menu.setOnOptionClickListener(_lser);
        _menu.show(_act.getCurrentView().getView());
        return _menu;
    }
    
    public static MultiOptionNewMenu showMenu(BaseActivity _act, String _title, String _btnYes1, String _btnYes2, String _btnNoText, OnOptionClickListener _lser) {
        MultiOptionNewMenu _menu = new MultiOptionNewMenu(_act, _title);
        _menu.initBtnText(_btnYes1, _btnYes2, _btnNoText, true);
        _menu.setOnOptionClickListener(_lser);
        _menu.show(_act.getCurrentView().getView());
        return _menu;
    }
    
    public static MultiOptionNewMenu showMenu(BaseActivity _act, String _title, String _btnYes1, String _btnYes2, String _btnNoText, boolean _isYesTxtRed, OnOptionClickListener _lser) {
        MultiOptionNewMenu _menu = new MultiOptionNewMenu(_act, _title);
        _menu.initBtnText(_btnYes1, _btnYes2, _btnNoText, _isYesTxtRed);
        _menu.setOnOptionClickListener(_lser);
        _menu.show(_act.getCurrentView().getView());
        return _menu;
    }
    
    private void initBtnText(String _yes1, String _yes2, String _no, boolean _isYesTxtRed) {
        // Visibility depends only on null. An empty string still shows the row, with blank text.
        m_rlYes1.setVisibility(_yes1 == null ? View.GONE : View.VISIBLE);
        m_rlYes2.setVisibility(_yes2 == null ? View.GONE : View.VISIBLE);
        m_btnYes1.setText(_yes1 == null ? "" : _yes1);
        m_btnYes2.setText(_yes2 == null ? "" : _yes2);
        // Only the first affirmative button is recolored. The second keeps the color from the
        // layout.
        m_btnYes1.setTextColor(m_act.getColorRes(_isYesTxtRed ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
        // A null cancel text falls back to the localized cancel string.
        _no = (_no == null ? m_act.getStringRes(R.string.cancel) : _no);
        m_btnNo.setText(_no);
    }
    
    /**
     * A null activity shows nothing.
     */
    public void show(BaseActivity _act) {
        if (_act != null) {
            show(_act.getCurrentView().getView());
        }
    }
    
    public void setTitle(String _title) {
        // A null title keeps whatever text the layout defines.
        if (_title != null) {
            m_tvTitle.setText(_title);
        }
    }
    
    public void setOnOptionClickListener(OnOptionClickListener _lser) {
        m_lser = _lser;
    }
    
    public int getHeight() {
        if (m_height == -1) {
            // Always 180, whichever rows are visible.
            m_height = 180;
        }
        return m_height;
    }
}
