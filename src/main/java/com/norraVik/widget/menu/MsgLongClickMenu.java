/*
 * Builds a long-press popup for one chat message, with buttons chosen by the message. Copy is
 * shown and add-memo is hidden. Forward depends on the send state and message type, quote is
 * hidden for audio and call messages, and copy-link appears only when the message has URLs. The
 * popup height follows the number of shown buttons. One click listener serves every button: it
 * runs the pressed button's action and closes the popup. The static showPhysicalMenu keeps the
 * latest menu so that closeMenu can dismiss it.
 */
package com.norraVik.widget.menu;

import android.app.Activity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.QuoteManager;
import com.norraVik.chatMsg.SegParser.ParseMsgData;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCMsgCopyUtil;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.CCMsgViewData;

import java.util.ArrayList;

public class MsgLongClickMenu extends CCPopupWindow {
    private static final int ITEM_HEIGHT_DP = 60;

    /**
     * This holds only the most recently shown menu, and each showPhysicalMenu call replaces it.
     */
    private static MsgLongClickMenu m_menu = null;

    private ChatActivity m_chatAct = null;
    private ChatView m_chatView = null;
    private Button m_copyMsg = null;
    private Button m_transpondMsg = null;
    private Button m_addRemind = null;
    private Button m_copyLink = null;
    private Button m_quoteMsg = null;
    private int m_height = 0;
    ClipboardManager m_cbm = null;
    private CCMsgViewData m_msgData = null;

    private boolean m_isContainLink = false;

    private ArrayList<String> m_LinkList = null;

    public MsgLongClickMenu(ChatActivity _act, ChatView _chatView, CCMsgViewData _data) {
        super(_act, R.layout.msg_long_click_menu);
        m_chatAct = _act;
        m_chatView = _chatView;
        m_msgData = _data;
        m_copyMsg = (Button) m_view.findViewById(R.id.copy_msg);
        m_transpondMsg = (Button) m_view.findViewById(R.id.transpond_msg);
        m_quoteMsg = (Button)m_view.findViewById(R.id.quote_msg);
        m_addRemind = (Button) m_view.findViewById(R.id.add_remind);
        m_copyLink = (Button)m_view.findViewById(R.id.copy_link);
        m_cbm = (ClipboardManager) _act.getSystemService(Activity.CLIPBOARD_SERVICE);

        // This must run before the visibility steps so that m_isContainLink and m_LinkList are
        // already filled for the copy-link button.
        judgeLink();

        // 记录有几个选项
        int _itemNum = 1;
        m_height = 0;

        // The count starts at 1 for the copy button, which is always visible; the hidden add-memo
        // button is not counted.
        boolean _flag = true;
        m_copyMsg.setVisibility(_flag ? View.VISIBLE : View.GONE);

        // 先不显示"添加便签"
        _flag = false;
        m_addRemind.setVisibility(_flag ? View.VISIBLE : View.GONE);

        _flag = isMsgTranspondable(_data);
        m_transpondMsg.setVisibility(_flag ? View.VISIBLE : View.GONE);
        if (_flag) {
            _itemNum++;
        }

        // 语音和视频通话消息不显示引用
        if (_data.isAudio() || _data.isCallMsg()) {
            _flag = false;
        }
        else {
            _flag = true;
        }
        m_quoteMsg.setVisibility(_flag ? View.VISIBLE : View.GONE);
        if (_flag) {
            _itemNum++;
        }

        m_copyLink.setVisibility(m_isContainLink ? View.VISIBLE : View.GONE);
        if (m_isContainLink) {
            _itemNum++;
        }

        // Each button adds 60 dp less 14 for every button beyond two. Three buttons give 180 - 14
        // = 166, four give 240 - 28 = 212, and one gives 60 + 14 = 74.
        m_height = _itemNum * ITEM_HEIGHT_DP - (_itemNum - 2) * 14;

        View.OnClickListener _clser = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == m_copyMsg) {
                    /*** for rec audio msg ***/
                    if (m_msgData.isAudio()) {
                        // Audio messages get a toast instead. Other messages are copied unless
                        // their copy text is null or blank.
                        _act.showToast(_act.getStringRes(R.string.audio_msg_cannot_be_copied));
                    }
                    else {
                        String _copyMsg = CCMsgCopyUtil.getCopyMsgContent(m_act, m_msgData, 0);
                        if (_copyMsg == null || _copyMsg.trim().length() == 0) {
                            _act.showToast(_act.getStringRes(R.string.pure_image_msg_cannot_be_copied));
                        }
                        else {
                            m_cbm.setText(_copyMsg);
                            _act.showToast(_act.getStringRes(R.string.the_msg_content_has_been_copied_to_board));
                        }
                    }
                }
                else if (v == m_addRemind) {
                    MemorandumPM _tmpPM = null;
                    _tmpPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO);
                    _tmpPM.setMemoNum(1);
                    _tmpPM.setFingerPrinter(0, m_msgData.getFingerprint());
                    // 显示的时候没有考虑是否有新消息，默认显示为当前聊天对象
                    _tmpPM.setHashKey(0, _act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey());
                    _act.sendMessage(_tmpPM);
                }
                else if (v == m_copyLink) {
                    // A single link is copied directly, while several links are handed to
                    // CopyLinksMenu so one can be picked.
                    if (m_LinkList.size() == 1) {
                        m_cbm.setText(m_LinkList.get(0));
                        _act.showToast(_act.getStringRes(R.string.the_link_has_been_copied_to_board));
                    }
                    else {
                        CopyLinksMenu.showPhysicalMenu(m_act, m_LinkList);
                    }
                }
                else if(v == m_transpondMsg){
                    String _fp =  m_msgData.getFingerprint();
                    String _hk = _act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey();

                    CCLog.d("消息转发测试 ： MsgLongClickMenu jump fp=" + _fp + " hk=" + _hk);

                    // The forward screen takes a list, and here it holds just this message's
                    // fingerprint.
                    ArrayList<String> fingers = new ArrayList<String>();
                    // 单条转发
                    fingers.add(_fp);
                    ActivitySwitcher.switchToTransponderMainActivity(MsgLongClickMenu.this.m_act,
                            _hk, fingers, null);
                }
                else if (v == m_quoteMsg) {
                    String _fp = m_msgData.getFingerprint();
                    String _hk = _act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey();

                    CCLog.d("引用消息, fp=" + _fp + ", hk=" + _hk);

                    QuoteManager _quoteMgr = m_act.getMainApp().getChatMsgMgrFG().getQuoteMgr();
                    String _name = _quoteMgr.createQuote(_hk, m_msgData);
                    // A null name means nothing is copied and no toast shows; otherwise the quote
                    // name plus a newline goes to the clipboard.
                    if (_name != null) {
                        m_cbm.setText(_name + "\n");
                        m_act.showToast(m_act.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                    }
                }
                // This runs after every button's action, so each click closes the popup.
                dismiss();
            }
        };

        m_copyMsg.setOnClickListener(_clser);
        m_addRemind.setOnClickListener(_clser);
        m_copyLink.setOnClickListener(_clser);
        m_transpondMsg.setOnClickListener(_clser);
        m_quoteMsg.setOnClickListener(_clser);
    }

    public static void showPhysicalMenu(ChatActivity _act, ChatView _view, CCMsgViewData _data) {
        // A new menu is built on each call and anchored to the activity's current view, using the
        // height computed from its visible buttons.
        m_menu = new MsgLongClickMenu(_act, _view, _data);
        m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
    }

    public static void closeMenu() {
        if (m_menu != null) {
            m_menu.dismiss();
        }
    }

    private void judgeLink() {
        m_isContainLink = false;
        m_LinkList =  m_msgData.getURLList();
        if (m_LinkList.size() > 0) {
            m_isContainLink = true;
        }
    }

    public int getHeight() {
        return m_height;
    }

    private boolean isMsgTranspondable(CCMsgViewData _viewData) {
        // Send states 3 and 1 are never forwardable; for any other state the message type decides.
        if (_viewData.getSendState() == 3) {
            return false;
        }
        else if (_viewData.getSendState() == 1) {
            return false;
        }
        else {
            return ParseMsgData.isTranspondable(_viewData.getMsgType());
        }
    }
}
