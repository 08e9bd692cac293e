/*
 * Shows a popup for a phone number with two actions: place a call or copy the number to the
 * clipboard. showPhysicalMenu refuses null or empty numbers before building anything. The
 * constructor finds the buttons, wires their listeners, then labels the call button with a
 * localized prefix followed by the number. Calling first checks that the device can place calls
 * and that the number is valid, showing a toast and stopping on either failure.
 */
package com.norraVik.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCPhoneUtil;

public class PhoneLongClickMenu extends CCPopupWindow {
    private static final int RES_ID = R.layout.phone_long_menu;
    
    private Button m_btnMakePhoneCall = null; 
    private Button m_btnCopyNumber = null;
    private String m_phoneNumber = null;
    
    
    /**
     * Private, so menus are only created through showPhysicalMenu. The null check keeps later
     * string concatenation and clipboard writes from ever seeing null.
     */
    private PhoneLongClickMenu(BaseActivity _act, String _phoneNumber) {
        super(_act, RES_ID);
        m_phoneNumber = _phoneNumber;
        if(m_phoneNumber == null){
            m_phoneNumber = "";
        }
        
        m_btnMakePhoneCall = (Button)m_view.findViewById(R.id.make_phone_call);
        m_btnCopyNumber = (Button)m_view.findViewById(R.id.copy_number);
        initListener();
        initUI();
        
    }
    
    public static void showPhysicalMenu(BaseActivity _act, String _phoneNumber) {
        if(_phoneNumber == null || _phoneNumber.equals("")){
            return;
        }
        
        PhoneLongClickMenu _menu = new PhoneLongClickMenu(_act, _phoneNumber);
        _menu.show(_act.getCurrentView().getView(), _menu.getHeight());
    }
    
    private void initUI(){
        String _callHint = m_act.getStringRes(R.string.make_a_phone_call) + " " + m_phoneNumber;
        m_btnMakePhoneCall.setText(_callHint);
    }
    private void initListener(){
        m_btnMakePhoneCall.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup closes even when a check below fails and returns
                // early.
                dismiss();
                if(!CCPhoneUtil.checkDeviceIsCallable(m_act)) {
                    m_act.showToast(m_act.getStringRes(R.string.fail_to_find_phone_call_app));
                    return ;
                }
                
                if(!CCPhoneUtil.checkIsValidPhoneNumber(m_phoneNumber)) {
                    m_act.showToast(m_act.getStringRes(R.string.fail_to_make_phone_call_cause_invalid_phone_number));
                    return ;
                }
                
                CCPhoneUtil.callPhoneNumber(m_act, m_phoneNumber);
                
            }
        });
        
        m_btnCopyNumber.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Uses the text-only android.text.ClipboardManager, so only the plain number
                // string is stored.
                ClipboardManager _cbm = (ClipboardManager) m_act.getSystemService(Context.CLIPBOARD_SERVICE); 
                _cbm.setText(m_phoneNumber);     
                m_act.showToast(m_act.getStringRes(R.string.the_phone_number_has_been_copied_to_board));
                dismiss();
            }
        });
        
    }
    
    private int getHeight() {
        // Sized for the two buttons this layout shows.
        return calculateMenuHeightFromBtnCount(2);
    }
}
