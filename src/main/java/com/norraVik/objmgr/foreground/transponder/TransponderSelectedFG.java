/*
 * Holds the state of one forward or quote operation: the chosen targets, the message being
 * forwarded or quoted, and a cache of member view data that the recent and search lists also draw
 * from through getMemberViewData. Callers set the activity type and message fields, add or remove
 * targets, then call notifyBGSendMsg, which builds a ChatMsgPM carrying the selected hash keys and
 * sends it through the activity. clean resets the message fields, the selection and the cache
 * between uses, but keeps the activity type, the transmit object and the adapters. The code-2
 * handler refreshes names and heads of selected entries and redraws every adapter that is set.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderSelectedAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

import java.util.Hashtable;

public class TransponderSelectedFG {
    /**
     * Chooses the send path in notifyBGSendMsg: 0 forwards, 1 quotes, and any other value sends
     * nothing.
     */
    private int m_activityType;
    private String m_hashkey; // 转发/引用消息的hashkey
    private String m_fingerprint; // 转发/引用消息的fingerprint
    private boolean m_isSendOneImage; // 标识转发的消息是图片且只有一张
    private String m_imageUrl; // 转发的图片消息的url
    /**
     * Read only by the type-0 path, which sends nothing while it is null; clean does not reset it.
     */
    private CCTransmit m_transmit;

    /**
     * Every view data handed out by getMemberViewData, selected or not, is stored here, one object
     * per key.
     */
    private Hashtable<String, TransponderMemberViewData> m_hash;
    /**
     * Newest first, since addSelectedItem inserts at the front; packSelectedItem sends the keys in
     * this order.
     */
    private HashList<String, TransponderMemberViewData> m_selectedList; // 已选项
    private TransponderSelectedAdapter m_selectedAdapter; // 已选项Adapter

    /**
     * At most one of the two content adapters is non-null, because each setter clears both before
     * storing its own, so switching list kind drops the previous adapter.
     */
    private BaseAdapter m_contentAdapter1;
    private BaseExpandableListAdapter m_contentAdapter2;



    public TransponderSelectedFG() {
        m_activityType = 0;
        m_hashkey = null;
        m_fingerprint = null;
        m_isSendOneImage = false;
        m_imageUrl = null;
        m_transmit = null;

        m_hash = null;
        m_selectedList = null;
        m_selectedAdapter = null;

        m_contentAdapter1 = null;
        m_contentAdapter2 = null;

        m_hash = new Hashtable<String, TransponderMemberViewData>();
        m_selectedList = new HashList<String, TransponderMemberViewData>();
    }



    // =========================================================================================================================接口
    public HashList<String, TransponderMemberViewData> getSelectedList() {
        return m_selectedList;
    }

    public void setSelectedAdapter(TransponderSelectedAdapter _adapter) {
        m_selectedAdapter = _adapter;
    }

    public void setContentAdapter(BaseAdapter _adapter) {
        m_contentAdapter1 = null;
        m_contentAdapter2 = null;
        m_contentAdapter1 = _adapter;
    }

    public void setContentAdapter(BaseExpandableListAdapter _adapter) {
        m_contentAdapter1 = null;
        m_contentAdapter2 = null;
        m_contentAdapter2 = _adapter;
    }



    public void setActivityType(int _type) {
        m_activityType = _type;
    }
    public int getActivityType() {
        return m_activityType;
    }

    public void setHashkey(String _hashkey) {
        m_hashkey = _hashkey;
    }
    public String getHashkey() {
        return m_hashkey;
    }

    public void setFingerprint(String _fingerprint) {
        m_fingerprint = _fingerprint;
    }
    public String getFingerprint() {
        return m_fingerprint;
    }

    public void setImageUrl(String _imageUrl) {
        m_imageUrl = _imageUrl;
    }
    public String getImageUrl() {
        return m_imageUrl;
    }

    public void setIsSendOneImage(boolean _flag) {
        m_isSendOneImage = _flag;
    }
    public boolean isSendOneImage() {
        return m_isSendOneImage;
    }

    public void setTransmitObj(CCTransmit _transmit) {
        m_transmit = _transmit;
    }
    public CCTransmit getTransmitObj() {
        return m_transmit;
    }



    /**
     * Clearing m_hash means a later getMemberViewData creates new objects; the recent and search
     * lists keep their old objects until they are rebuilt.
     */
    public void clean() {
        m_hashkey = null;
        m_fingerprint = null;
        m_imageUrl = null;
        m_isSendOneImage = false;
        m_selectedList.clear();
        m_hash.clear();
    }

    /**
     * Redraws the selected and content adapters, skipping any that are not set.
     */
    public void notifyDataSetChanged() {
        if (m_selectedAdapter != null) {
            m_selectedAdapter.notifyDataSetChanged();
        }
        if (m_contentAdapter1 != null) {
            m_contentAdapter1.notifyDataSetChanged();
        }
        if (m_contentAdapter2 != null) {
            m_contentAdapter2.notifyDataSetChanged();
        }
    }



    public void notifyBGSendMsg(BaseActivity _act) {
        switch (m_activityType) {
            case 0:
                notifyBGTransmitMsg(_act);
                break;

            case 1:
                notifyBGQuoteMsg(_act);
                break;
        }
    }

    /**
     * Packs the transmit object and the selected keys; with nothing selected the message still
     * goes out with size 0.
     */
    public void notifyBGTransmitMsg(BaseActivity _act) {
        if (m_transmit != null) {
            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_TRANSPOND_MSG);
            _pm.setTransmitOjb(m_transmit);
            packSelectedItem(_pm);
            _act.sendMessage(_pm);
        }
    }

    /**
     * Sends only when the hash key and fingerprint are set and, for a single-image message, the
     * image URL too; for example, m_isSendOneImage false with a null URL still sends.
     */
    private void notifyBGTransponderMsg(BaseActivity _act) {
        if ((m_hashkey != null) && (m_fingerprint != null)
                && (!m_isSendOneImage || (m_imageUrl != null))) {

            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_TRANSPOND_MSG);
            _pm.setTransponderMsgHashkey(m_hashkey);
            _pm.setTransponderMsgFingerPrint(m_fingerprint);
            _pm.setTransponderMsgIsOneImage(m_isSendOneImage);
            _pm.setTransponderMsgImageUrl(m_imageUrl);
            packSelectedItem(_pm);
            _act.sendMessage(_pm);

            CCLog.d("转发测试 ： tsView, notifyBGTranspondMsg, hk=" + m_hashkey + " fn=" + m_fingerprint
                    + " flag=" + m_isSendOneImage + " imageUrl=" +m_imageUrl + " size=" +_pm.getTransponderSize());
        }
    }

    /**
     * Needs both the hash key and the fingerprint; if either is null, nothing is sent and nothing
     * is logged.
     */
    private void notifyBGQuoteMsg(BaseActivity _act) {
        if ((m_hashkey != null) && (m_fingerprint != null)) {
            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_QUOTE_MSG);
            _pm.setQuoteMsgFingerprint(m_fingerprint);
            _pm.setQuoteMsgHashkey(m_hashkey);
            packSelectedItem(_pm);
            _act.sendMessage(_pm);
            CCLog.d("引用测试, notifyBGQuoteMsg, hl=" + m_hashkey + ", fp=" + m_fingerprint + ", size=" +_pm.getTransponderSize());
        }
    }



    /**
     * Creates entries lazily, so repeated calls with one key return the same object; a null key
     * throws, because Hashtable rejects null keys.
     */
    public TransponderMemberViewData getMemberViewData(String _hashkey) {
        TransponderMemberViewData _item = m_hash.get(_hashkey);
        if (_item == null) {
            _item = new TransponderMemberViewData(_hashkey);
            m_hash.put(_hashkey, _item);
        }
        return _item;
    }

    /**
     * Lookup without creating, so the object-data handlers in the recent and search lists never
     * add entries.
     */
    public TransponderMemberViewData getMemberViewDataIfExist(String _hashkey) {
        return m_hash.get(_hashkey);
    }



    /**
     * Returns false for a key already selected and leaves the order unchanged; otherwise it marks
     * the entry selected, puts it first, and has the selected adapter show its first item before
     * redrawing.
     */
    public boolean addSelectedItem(String _hashkey) {
        boolean _ret = true;

        if (m_selectedList.containsKey(_hashkey)) {
            _ret = false;

        } else {
            TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
            _viewData.setIsSelected(true);
            m_selectedList.addFirst(_hashkey, _viewData);

            if (m_selectedAdapter != null) {
                m_selectedAdapter.jumpToDisplayFirstItem();
                m_selectedAdapter.notifyDataSetChanged();
            }
        }


        return _ret;
    }

    /**
     * Returns true only if the key was selected; the adapter redraws either way, and the view data
     * stays in m_hash for reuse.
     */
    public boolean removeSelectedItem(String _hashkey) {
        boolean _ret = false;

        TransponderMemberViewData _data = m_selectedList.remove(_hashkey);
        if ( _data != null) {
            _ret = true;
            _data.setIsSelected(false);
        }

        if (m_selectedAdapter != null) {
            m_selectedAdapter.notifyDataSetChanged();
        }

        return _ret;
    }



    /**
     * Writes the count first, then key i at index i; for example, adding a and then c gives size
     * 2, with c at index 0 and a at index 1.
     */
    private void packSelectedItem(ChatMsgPM _pm) {
        _pm.setTransponderSize(m_selectedList.size());
        for (int _i=0; _i<m_selectedList.size(); _i++) {
            String _hk = m_selectedList.getAt(_i).getHashKey();
            _pm.setTransponderHashkey(_i, _hk);
        }
    }





    // =========================================================================================================================回调
    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
        // Unlike the recent and search handlers, this one looks keys up in the selected list only,
        // so members that are cached but not selected are not updated here.
        _activity.addMessageHandler(2,
                new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();
                for (int i=0; i<_objNum; i++) {
                    CCViewData _viewData = (CCViewData) m_selectedList.get(_pm.getHashKey(i));
                    if (_viewData == null)
                        continue;

                    // Type 0 also sets the default head and head file; types 1 to 3 set the name
                    // only; other types are ignored; each handled type marks the entry
                    // initialised.
                    switch (_pm.getType(i)) {
                        case 0:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setDefaultHead(_pm.getDefaultHead(i));
                            _viewData.setHeadFile(_pm.getSelfHead(i));
                            _viewData.setIsInit(true);

                            break;

                        case 1:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;

                        case 2:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;

                        case 3:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;
                    }
                }

                // Redraws the selected adapter and whichever content adapter is set, once per
                // batch.
                notifyDataSetChanged();
            }
        });
    }
}
