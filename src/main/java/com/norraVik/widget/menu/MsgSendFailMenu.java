/*
 * Shows a one-button popup that resends a chat message whose send failed. The click needs both the
 * message data and the current chat's hash key. It removes the failed entry from the current
 * message collection by its fingerprint, refreshes the chat list, then sends a resend request
 * carrying the same fingerprint and dismisses the popup.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.MsgCollection;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.viewData.CCMsgViewData;

public class MsgSendFailMenu extends CCPopupWindow {
    private static final int RES_ID = R.layout.msg_send_fail_menu;
    
    private CCMsgViewData m_msgData = null;
    private int m_height = 0;
    private static final int ITEM_HEIGHT_UP = 60;
    
    private Button m_btnResend = null;
    
    public MsgSendFailMenu(BaseActivity _act, CCMsgViewData _data) {
        super(_act, RES_ID);
        
        m_msgData = _data;
        
        m_btnResend = (Button) m_view.findViewById(R.id.resend_msg);
        
        initListener();
        
        // Fixed height, independent of ITEM_HEIGHT_UP.
        m_height = 72;
    }
    
    public int getHeight() {
        return m_height;
    }
    
    public static void showPhysicalMenu(BaseActivity _act, CCMsgViewData _data) {
        MsgSendFailMenu _menu = new MsgSendFailMenu(_act, _data);
        _menu.show(_act.getCurrentView().getView(), _menu.getHeight());
    }
    
    private void initListener() {
        m_btnResend.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                String _hashkey = m_act.getMainApp().getChatMsgMgrFG().getChatObjectHashKey();
                // Returns without dismissing, so the popup stays open when there is no message
                // data or no open chat.
                if (m_msgData == null || _hashkey == null) {
                    return;
                }
                
                MsgCollection _col = m_act.getMainApp().getChatMsgMgrFG().getCurrentMsgCollection();
                if (_col != null) {
                    // The failed entry is dropped before the resend request goes out, so the list
                    // no longer shows the old copy.
                    _col.removeOneChat(m_msgData.getFingerprint());
                    m_act.getMainApp().getChatMsgMgrFG().notifyDataSetChanged();
                }
                
                ChatMsgPM _pm = ChatMsgPM.genResendChat(_hashkey, m_msgData.getFingerprint());
                m_act.sendMessage(_pm);
                dismiss();
            }
        });
    
    }
}
