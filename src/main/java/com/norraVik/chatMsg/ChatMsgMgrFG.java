/*
 * Keeps the foreground (on-screen) copy of chat messages, grouped per conversation hash key, and
 * drives a single CCMsgAdapter from it. Collections are made on demand in m_list; one of them is
 * tracked as the current conversation, set by setChatObjectHashKeyAndName.
 * registerBackGroundMsgHandlers must be called on an activity so that process messages reach
 * handleMsgFromMainProcess, which inserts, updates or deletes messages. After each change the
 * adapter is refreshed, scrolled or repositioned. Friend placeholders made by getFriendViewData
 * are later filled in by the handler registered under code 2. Drafts, the frozen-group flag and
 * the last opened conversation are kept alongside for the chat screen.
 */
package com.norraVik.chatMsg;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.adapter.CCMsgAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.CCMsgSpViewData;
import com.norraVik.viewData.CCMsgViewData;
import com.norraVik.viewData.CoGroupViewData;
import com.norraVik.viewData.FriendViewData;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;

/**
 * 管理消息的前台管理器
 *
 */
public class ChatMsgMgrFG {
    private MainApp m_app = null;

    /**
     * Empty string means no conversation is open; onPullDownGetHistoryMsg and resetChatMsgObject
     * test for that value.
     */
    private String m_currentObjectHashKey = ""; // 当前打开的对象的hashkey
    private String m_currentObjectName = "";
    /**
     * Always the m_list entry for m_currentObjectHashKey, looked up once when the key changes so
     * later callers do not search again.
     */
    private MsgCollection m_currentMsgCollection = null; // 当前打开的message，避免每次都get
    /**
     * Insertion-ordered map from conversation hash key to its message collection; new keys are
     * appended with putBack.
     */
    private HashList<String, MsgCollection> m_list = null; // 所有的消息列表
    /**
     * Keyed by friend id. Entries start as bare placeholders and are filled only when an
     * object-data message for an id already in the table arrives.
     */
    private Hashtable<Integer, FriendViewData> m_friendInfoTab = null; // list接收到的消息涉及到的好友的一些信息，还未进行附加处理的好友信息存放在此容器中
    private Hashtable<String, ChatMsgDraft> m_drafts = null; // 草稿

    private CCMsgAdapter m_adapter = null;

    /**
     * Set together with the current key but never cleared by clean or resetChatMsgObject, so it
     * survives closing the conversation.
     */
    private String m_recentlyObjectHashkey = "";// 最近打开的对象的hashkey
    private String m_recentlyObjectName = "";
    /**
     * Starts at -1 and is only stored and returned here; no code in this class reads it.
     */
    private int m_recentlyObjectIsOffLineState = -1;

    private boolean m_isFreeze = false; // 当前会话是否是冻结的群

    private QuoteManager m_quoteMgr = null;// 维护现在已经存在的引用

    /**
     * 构造函数
     *
     * @param _app MainApp
     */
    public ChatMsgMgrFG(MainApp _app) {
        // Everything the manager owns is created here, so the containers are never null; clean
        // empties them rather than replacing them.
        m_app = _app;

        m_list = new HashList<String, MsgCollection>();
        m_friendInfoTab = new Hashtable<Integer, FriendViewData>();
        m_drafts = new Hashtable<String, ChatMsgDraft>();

        m_quoteMgr = new QuoteManager(m_app);
    }

    /**
     * 清空所有数据
     */
    public void clean() {
        // Clears the conversation data and drafts, but leaves the recently-opened fields, the
        // freeze flag, the quote manager and the adapter reference as they are.
        m_currentObjectHashKey = "";
        m_currentObjectName = "";
        m_currentMsgCollection = null;
        m_list.removeAll();
        m_friendInfoTab.clear();
        m_drafts.clear();

        // The adapter may not be set yet, so every refresh in this class is guarded by a null
        // check.
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重置当前会话对象，并清空其消息
     */
    public void resetChatMsgObject() {
        // When no conversation is open there is nothing to empty, and only the key and name below
        // are reset.
        if (m_currentObjectHashKey == null || m_currentObjectHashKey.equals("")) {
            // 如果当前hashkey 已经被重置过
        } else {
            // This lookup creates the collection if it is missing. Here it normally exists
            // already, since setting the key created it.
            MsgCollection _col = getCCMsgSpViewDate(m_currentObjectHashKey);
            if (_col != null) {
                _col.removeAll();
                if (m_adapter != null && m_adapter.getCurrentMsgCollection() == _col) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }

        // Only the key and name are cleared; the emptied collection stays in m_list, and the
        // recently-opened key is kept.
        m_currentObjectHashKey = "";
        m_currentObjectName = "";
    }

    /**
     * 设置CCMsgAdapter
     *
     * @param _adapter CCMsgAdapter
     */
    public void setAdapter(CCMsgAdapter _adapter) {
        m_adapter = _adapter;
    }

    /**
     * 刷新CCMsgAdapter
     */
    public void notifyDataSetChanged() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置当前会话对象的hashkey
     *
     * @param _hashKey String
     * @param _name    String
     */
    public void setChatObjectHashKeyAndName(String _hashKey, String _name) {
        // Same key again is a no-op, so a new name passed with an unchanged key is ignored. A null
        // key throws here.
        if (!_hashKey.equals(m_currentObjectHashKey)) {
            m_currentObjectHashKey = _hashKey;
            m_currentMsgCollection = getCCMsgSpViewDate(m_currentObjectHashKey);
            m_currentObjectName = _name;

            // Only this method writes the recently-opened fields, so they always name a
            // conversation that was actually opened.
            m_recentlyObjectHashkey = m_currentObjectHashKey;
            m_recentlyObjectName = m_currentObjectName;
        }
    }

    public void initFreezeState(String _hashkey) {
        if (_hashkey != null && !_hashkey.equals("")) {
            // The flag is reset first so that a new conversation never inherits the previous one's
            // frozen state. A null or empty key leaves the old flag untouched.
            m_isFreeze = false;

            // parseHashKey yields a type code in slot 0 and an object id in slot 1. Only the two
            // group type codes tested below are looked up in the co-group list.
            int[] _tmp = CCobject.parseHashKey(_hashkey);
            if (_tmp[0] == 3
                    || _tmp[0] == 1) {
                CoGroupViewData _viewData = m_app.getCoGroupListFG().getViewData(_tmp[1]);
                if (_viewData != null) {
                    if (_viewData.isFreeze()) {
                        m_isFreeze = true;
                    }
                }
            }

            CCLog.d("ChatMsgMgrFG, initFreezeState, hk=" + _hashkey + " freezeFlag=" + m_isFreeze);
        }
    }

    public void setIsFreeze(boolean _isFreeze) {
        m_isFreeze = _isFreeze;
    }

    public boolean isFreeze() {
        return m_isFreeze;
    }

    /**
     * 获得当前打开的是哪个会话
     *
     * @return MsgCollection
     */
    public MsgCollection getCurrentMsgCollection() {
        return m_currentMsgCollection;
    }

    /**
     * 当前打开是否是联合组，讨论组，世界组
     *
     * @return true:是联合组，讨论组，世界组；false：不是联合组，讨论组，世界组
     */
    public boolean isCurrentMsgCollectionCoGroupOrDisgroupOrNorGroup() {
        // Slot 0 holds the object type code; the three codes accepted below are the ones the
        // Javadoc lists as group kinds.
        int[] _tmp = CCobject.parseHashKey(m_currentObjectHashKey);
        if (_tmp == null) {
            return false;
        } else if (_tmp[0] == 3 || _tmp[0] == 2 || _tmp[0] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得当前会话对象的hashkey
     *
     * @return String
     */
    public String getChatObjectHashKey() {
        return m_currentObjectHashKey;
    }

    /**
     * 获得当前会话对象的name
     *
     * @return String
     */
    public String getChatObjectName() {
        return m_currentObjectName;
    }

    /**
     * 当前会话是否是意见反馈助手
     *
     * @return boolean
     */
    public boolean isCurrentObjectFeedbackAssistant() {
        // Returns true only for type code 0 together with the fixed id compared below. A key that
        // cannot be parsed gives false.
        int[] _tmp = CCobject.parseHashKey(m_currentObjectHashKey);
        if (_tmp != null) {
            // 好友类型，且id为意见反馈助手的id
            return _tmp[0] == 0
                    && _tmp[1] == 694038984;
        } else {
            return false;
        }
    }

    /**
     * 获得最近一个会话对象的hashkey
     *
     * @return String
     */
    public String getRecentlyChatObjectHashkey() {
        return m_recentlyObjectHashkey;
    }

    /**
     * 获得最近代开的一个会话对象的名称
     *
     * @return String
     */
    public String getRecentlyChatObjectName() {
        return m_recentlyObjectName;
    }

    /**
     * 访问上一个打开的chat界面是否有效
     *
     * @return true 有效， false 无效
     */
    public boolean isRecentlyChatObjectValid() {
        // True as soon as any conversation has been opened. It stays true after clean because that
        // method does not reset this key.
        return m_recentlyObjectHashkey.equals("") ? false : true;
    }

    /**
     * 获得好友信息
     *
     * @param _fid int
     * @return FriendViewData
     */
    public FriendViewData getFriendViewData(int _fid) {
        FriendViewData _ret;
        // Cache-or-create: an unknown id gets a blank FriendViewData stored at once. Later
        // object-data messages can then find it and fill in name, head and online state.
        if (m_friendInfoTab.containsKey(_fid)) {
            _ret = m_friendInfoTab.get(_fid);
        } else {
            _ret = new FriendViewData(_fid);
            m_friendInfoTab.put(_fid, _ret);
        }
        return _ret;
    }

    /**
     * 是否包含该消息collection
     *
     * @param _hashKey String---消息所属对象的hashkey
     * @return 返回是否包含
     */
    private boolean containCCMsgSpViewDate(String _hashKey) {
        return m_list.containsKey(_hashKey);
    }


    /**
     * 通过hashkey获得消息集合，不存在时新建
     *
     * @param _hashKey String---
     * @return MsgCollection
     */
    private MsgCollection getCCMsgSpViewDate(String _hashKey) {
        MsgCollection _ret; // MsgCollection
        // Not a pure getter. A missing key makes and appends an empty collection, so callers that
        // must not create one check containCCMsgSpViewDate first.
        if (containCCMsgSpViewDate(_hashKey)) {
            _ret = m_list.getByKey(_hashKey);
        } else {
            _ret = new MsgCollection();
            m_list.putBack(_hashKey, _ret);
        }
        return _ret;
    }

    /**
     * 下拉列表获取历史消息
     *
     * @param _activity activity
     */
    public void onPullDownGetHistoryMsg(BaseActivity _activity) {
        // With no conversation open no request is sent.
        if (!m_currentObjectHashKey.equals("")) {
            _activity.sendMessage(ChatMsgPM.genGetHistoryChats(m_currentObjectHashKey));
        }
    }


    /**
     * 放入草稿
     *
     * @param _hashkey
     * @param _draft
     */
    public void putDraft(String _hashkey, ChatMsgDraft _draft) {
        m_drafts.put(_hashkey, _draft);
    }

    /**
     * 获得草稿
     *
     * @param _hashkey
     */
    public ChatMsgDraft getDraft(String _hashkey) {
        return m_drafts.get(_hashkey);
    }

    /**
     * 获得草稿的原始数
     */
    public String getDraftOriString(String _hashkey) {
        ChatMsgDraft _draft = getDraft(_hashkey);

        // Returns an empty string when no draft is stored for the key.
        return _draft == null ? "" : _draft.getContentOriString();
    }

    /**
     * 是否包含草稿
     *
     * @param _hashkey
     */
    public boolean containDraft(String _hashkey) {
        return m_drafts.containsKey(_hashkey);
    }

    /**
     * 删除所有草稿
     */
    public void removeAllDrafts() {
        m_drafts.clear();
    }

    /**
     * Lower-case "r" in the name is kept as is; callers must use this exact spelling.
     */
    public void setrecentlyObjectIsOffLineState(int _state) {
        m_recentlyObjectIsOffLineState = _state;
    }

    public int getRecentlyObjectIsOffLineState() {
        return m_recentlyObjectIsOffLineState;
    }

    /**
     * 获得引用管理者
     */
    public QuoteManager getQuoteMgr() {
        return m_quoteMgr;
    }


    /**
     * 注册处理接收到消息，具体逻辑可参照 {@link ChatMsgMgrFG#handleMsgFromMainProcess(Message)}
     *
     * @param _activity {@link BaseActivity}
     */
    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
        /**
         * chatMsgList派发过来的tpye
         */
        _activity.addMessageHandler(7,
                new ListenerDispatcher.ListenerCallback() {

            // Messages under code 7 carry a ChatMsgPM whose sub-command decides which branch of
            // handleMsgFromMainProcess runs.
            @Override
            public void onMessage(Message _msg) {
                handleMsgFromMainProcess(_msg);
            }
        });

        _activity.addMessageHandler(2,
                new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message _msg) {
                // Messages under code 2 carry object data for one or more objects, read by index
                // from 0 to getObjectNum minus 1.
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());

                // 处理接收过来的好友信息
                int _objNum = _pm.getObjectNum();
                for (int i = 0; i < _objNum; i++) {
                    int _id = _pm.getCCObjectID(i);
                    // Only ids already in the table are updated, meaning ids that
                    // getFriendViewData was asked for. Other ids in the message are ignored.
                    if (m_friendInfoTab.containsKey(_id)) {
                        // Only type code 0 entries are copied into friend data; other object types
                        // with a matching id are skipped.
                        if (_pm.getType(i) == 0) {
                            FriendViewData _tmp = m_friendInfoTab.get(_id);

                            _tmp.setName(_pm.getName(i));
                            _tmp.setDefaultHead(_pm.getDefaultHead(i));
                            _tmp.setHeadFile(_pm.getSelfHead(i));
                            _tmp.setIsServiceAccount(_pm.isServiceAccount(i));
                            _tmp.setServiceAccountFlag(_pm.getServiceAccountFlag(i));
                            _tmp.setIsOnline(_pm.isOnline(i));
                            // Marks the placeholder as filled so views can tell it apart from one
                            // made by getFriendViewData and not yet answered.
                            _tmp.setIsInit(true);
                        }
                    }
                }

                // 刷新消息
                if (m_adapter != null) {
                    // Refreshes even when no entry changed, since the handler does not track
                    // whether anything was updated.
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * ChatMsgMgr处理收到消息
     *
     * @param _msg {@link Message}
     */
    private void handleMsgFromMainProcess(Message _msg) {
        // The ChatMsgPM is read like a cursor. startGetGroup(i) selects a time group and returns
        // its key, per-message getters then take an index inside that group, and endGroup closes
        // it before the next group is opened.
        ChatMsgPM _pm = ChatMsgPM.genProcessMsg(_msg.getData());
        switch (_pm.getSubCMD()) {
            // data重新装载完毕
            case ChatMsgPM.SUB_JUMP_LAST:
                // Both jumpToLast calls are made in this order here and in the other scroll-to-end
                // paths below.
                if (m_adapter != null) {
                    m_adapter.jumpToLast(false);
                    m_adapter.jumpToLast(true);
                }
                break;

            case ChatMsgPM.SUB_UPDATE_CHAT:
            {
                CCLog.i("ChatMsgPM.SUB_UPDATE_CHAT: 更新");

                String _hashKey = _pm.getChatObjectHashKey();
                // Updates never create a collection: an unknown conversation means there is
                // nothing on screen to change.
                if (containCCMsgSpViewDate(_hashKey)) {
                    MsgCollection _msgs = getCCMsgSpViewDate(_hashKey);
                    boolean _isUpdate = false;// 是否有消息被更新

                    // Example: two groups with 3 and 1 messages make the outer loop run twice and
                    // the inner loop 3 then 1 times.
                    int _size = _pm.getTimeGroupNum();
                    for (int i = 0; i < _size; i++) {
                        int _gpKey = _pm.startGetGroup(i);

                        // 如果没有此消息则不理
                        if (!_msgs.containCCMsgSpViewDate(_gpKey)) {
                            // endGroup is still called on the skip path, keeping the cursor in
                            // step for the next group.
                            _pm.endGroup();
                            continue;
                        }

                        CCMsgSpViewData _sp = _msgs.getCCMsgSpViewData(_gpKey);

                        int _size1 = _pm.getCurrentGroupMsgNum();
                        for (int j = 0; j < _size1; j++) {
                            String _fp = _pm.getFingerprint(j);

                            // Messages are matched by fingerprint within their time group;
                            // fingerprints not already held are not added by an update.
                            CCMsgViewData _tmp = _sp.getCCMsgViewData(_fp);
                            CCLog.d("ChatMsgMgrFG, sub_update, fp=" + _fp
                                    + " tmp=" + (_tmp==null ? "null" : _tmp.getFingerprint()));
                            if (_tmp != null) {
                                // 数据有变化
                                _tmp.setDataByChatMsgPM(j, _pm);

                                // The changed object is added back to its group after its fields
                                // are set.
                                _sp.addCCMsgViewData(_tmp);
                                _isUpdate = true;
                            }
                        }

                        _pm.endGroup();
                    }

                    // 刷新MsgAdapter
                    if (_isUpdate && m_adapter != null) {
                        // The list is refreshed only if the changed conversation is the one the
                        // adapter is showing.
                        if (_msgs == m_adapter.getCurrentMsgCollection()) {
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }

            case ChatMsgPM.SUB_INSERT_CHAT:
            {
                String _hashKey = _pm.getChatObjectHashKey();
                // Unlike updates, inserts create the conversation's collection if it is new, so
                // messages for conversations not yet opened are kept.
                MsgCollection _msgs = getCCMsgSpViewDate(_hashKey);
                boolean _isInsert = false;
                boolean _isRealTime = false;

                int _originalSize = 0;
                int[] _curPos = null;

                boolean isLastMsg = false;// 当前是否显示最后一条
                boolean isContainMyMsg = false;
                // 历史消息需要记录当前位置
                boolean _isHistory = _pm.getIsHistory();
                // For history loads, the item count and position are saved before inserting so
                // that the view can be shifted back to the same message afterwards.
                if (m_adapter != null && _isHistory) {
                    _originalSize = m_adapter.getItemsNumber();
                    _curPos = m_adapter.getCurrentPosition();
                }
                // Read before inserting: whether the user was at the bottom decides the scroll
                // after new items change the list.
                if (m_adapter != null) {
                    isLastMsg = m_adapter.isShowingLastItem();
                }

                // Groups are fetched with getCCMsgSpViewData here without a contains check, unlike
                // the update branch.
                int _size = _pm.getTimeGroupNum();
                for (int i = 0; i < _size; i++) {
                    int _gpKey = _pm.startGetGroup(i);
                    CCMsgSpViewData _sp = _msgs.getCCMsgSpViewData(_gpKey);

                    int _size1 = _pm.getCurrentGroupMsgNum();
                    for (int j = 0; j < _size1; j++) {
                        String _fp = _pm.getFingerprint(j),
                                oldfp = _pm.getOldFingerprint(j);

                        // A message counts as new only if neither its current nor its old
                        // fingerprint is already in the group, so a message whose fingerprint
                        // changed is not added twice.
                        if ((_sp.getCCMsgViewData(_fp) == null)
                                && (_sp.getCCMsgViewData(oldfp) == null)) {
                            CCMsgViewData _tmp = new CCMsgViewData(m_app);

                            _tmp.setDataByChatMsgPM(j, _pm);

                            // One real-time message in the batch is enough to turn on the
                            // scroll-or-notify step after the loop.
                            _isRealTime |= _tmp.isRealTime();

                            _sp.addCCMsgViewData(_tmp);
                            _isInsert = true;

                            // 判断是否包含我发出的消息,如果有则必定滚动至最后一条
                            if (m_app.getEnterpriseData() != null && _tmp.getSendID() == m_app.getEnterpriseData().getID()) {
                                // A message from the logged-in user always forces a scroll to the
                                // end below, even if the user was reading older items.
                                isContainMyMsg = true;
                            }

                            // 当前会话的最后一条消息不是本人发送的非SMS消息时，退出SMS模式
                            if(_msgs == m_currentMsgCollection && i == _size-1 && j == _size1-1){//最后一个消息
                                // Only the very last message of the batch (last group, last index)
                                // is checked, and only when it was newly added to the open
                                // conversation.
                                UserViewData _userViewData = m_app.getEnterpriseData();
                                if(_userViewData != null && _tmp.getSendID() != _userViewData.getID() && !_tmp.isSMS()){//不是本人发送的不是SMS消息
                                    // The top activity is cast to ChatActivity only after its
                                    // class name matches, and its current view is cast to
                                    // ChatView.
                                    if(m_app.getActivityTracker().getTopName() != null && m_app.getActivityTracker().getTopName().equals(ChatActivity.class.getName())){
                                        ChatActivity _chatActivity =  (ChatActivity) m_app.getActivityTracker().getTopActivity();
                                        if(_chatActivity != null){
                                            ChatView _chatView = (ChatView)_chatActivity.getCurrentView();
                                            if(_chatView != null){
                                                _chatView.exitSMSMode();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    _pm.endGroup();
                }

                if (_isInsert && m_adapter != null) {
                    if (_msgs == m_adapter.getCurrentMsgCollection()) {
                        // A saved position exists only for history loads with an adapter.
                        if (_curPos != null) {
                            // Example: 20 items with the top at index 5 before, 30 after; delta 10
                            // moves the restored index to 15, keeping the same message in place.
                            // Slot 1 is passed back unchanged.
                            int _deltaSize = m_adapter.getItemsNumber() - _originalSize;
                            _curPos[0] += _deltaSize;
                            m_adapter.restorePosition(_curPos[0], _curPos[1]);
                            if (isLastMsg) {
                                m_adapter.jumpToLast(true);
                            }
                        }
                        // 非历史消息: 刷新, 实时消息则滚动至最后一条或提示未读
                        else {
                            // New messages: the list is refreshed first, then for real-time ones
                            // it either scrolls to the end or shows the unread notice.
                            m_adapter.notifyDataSetChanged();
                            if (_isRealTime) {
                                if (isLastMsg || isContainMyMsg) {
                                    m_adapter.jumpToLast(false);
                                    m_adapter.jumpToLast(true);
                                } else {
                                    m_adapter.showNotReadNotify(true);
                                }
                            }
                        }
                    }
                }

                break;
            }

            case ChatMsgPM.SUB_DEL_CHAT:
            {
                // 需要删除的会话数量
                int _size = _pm.getTimeGroupNum();
                // The time-group count is used here as the number of conversation keys to delete.
                for (int _i = 0; _i < _size; _i++) {
                    String _hk = _pm.getDeleteHashKey(_i);
                    // 如果删除的是当前会话, 将当前会话的消息队列清空
                    if (m_currentObjectHashKey == null || !m_currentObjectHashKey.equals(_hk)) {
                        // Conversations that are not open are dropped from m_list.
                        m_list.remove(_hk);
                    } else {
                        // The open conversation is emptied in place rather than removed, so
                        // m_currentMsgCollection and the adapter keep pointing at the object still
                        // stored in m_list.
                        MsgCollection _msgs = m_list.getByKey(_hk);
                        if (_msgs != null) {
                            _msgs.removeAll();
                            if (m_adapter != null) {
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }

            case ChatMsgPM.SUB_GET_HISTORY_CHATS_FIN:
                // Ends the pull-down refresh started by onPullDownGetHistoryMsg.
                if (m_adapter != null) {
                    m_adapter.onRefreshFinish(false);
                }
                break;

            // 需要删除的消息时本地数据
            case ChatMsgPM.SUB_DEL_ONE_CHAT:
                // Deletes one message by hash key, group key and fingerprint. An unknown
                // conversation is ignored and never created.
                MsgCollection _col = m_list.getByKey(_pm.getDeletingHashkey());
                if (_col != null) {
                    _col.removeOneChat(_pm.getDeletingGroupKey(), _pm.getDeletingFingerprint());
                    if (m_adapter != null) {
                        m_adapter.notifyDataSetChanged();
                    }
                }
                break;

            case ChatMsgPM.SUB_AUDIO_READ:
            {
                String _hashKey = _pm.getChatObjectHashKey();
                if (containCCMsgSpViewDate(_hashKey)) {
                    MsgCollection _msgs = getCCMsgSpViewDate(_hashKey);

                    // Only the first group and its first message are read; this sub-command
                    // carries a single message.
                    int _gpKey = _pm.startGetGroup(0);
                    if (!_msgs.containCCMsgSpViewDate(_gpKey)) {
                        _pm.endGroup();
                        break;
                    }

                    CCMsgSpViewData _sp = _msgs.getCCMsgSpViewData(_gpKey);

                    String _fingerPrint = _pm.getFingerprint(0);
                    CCMsgViewData _viewData = _sp.getCCMsgViewData(_fingerPrint);

                    if (_viewData != null) {
                        // Only the audio-read flag is copied, then the message is added back to
                        // its group, as in the update branch.
                        _viewData.setIsAudioRead(_pm.getIsAudioRead(0));
                        _sp.addCCMsgViewData(_viewData);

                        _pm.endGroup();

                        // 刷新listview
                        if (m_adapter != null) {
                            if (_msgs == m_adapter.getCurrentMsgCollection()) {
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }

            // 更新再次点击
            case ChatMsgPM.SUB_INSERT_CHAT_NO_JUMP:
                String _hashKey = _pm.getChatObjectHashKey();
                // Like SUB_INSERT_CHAT this creates missing collections, but it matches only the
                // current fingerprint and saves no scroll position.
                MsgCollection _msgs = getCCMsgSpViewDate(_hashKey);

                boolean _isShowLast = false;
                // Checked before inserting; the scroll below happens only if the user was already
                // at the last item. That can only be true when an adapter is set.
                if (m_adapter != null && m_adapter.isShowingLastItem()) {
                    _isShowLast = true;
                }
                int _size = _pm.getTimeGroupNum();
                for (int i = 0; i < _size; i++) {
                    int _gpKey = _pm.startGetGroup(i);
                    CCMsgSpViewData _sp = _msgs.getCCMsgSpViewData(_gpKey);

                    int _size1 = _pm.getCurrentGroupMsgNum();
                    for (int j = 0; j < _size1; j++) {
                        String _fp = _pm.getFingerprint(j);
                        // Messages already present with the same fingerprint are left as they are,
                        // not updated.
                        if (_sp.getCCMsgViewData(_fp) == null) {
                            CCMsgViewData _tmp = new CCMsgViewData(m_app);

                            _tmp.setDataByChatMsgPM(j, _pm);
                            _sp.addCCMsgViewData(_tmp);
                        }
                    }
                    _pm.endGroup();
                }

                if (_isShowLast) {
                    m_adapter.jumpToLast(false);
                    m_adapter.jumpToLast(true);
                }

                // 刷新adapter
                if (m_adapter != null) {
                    // Refreshes whichever conversation the adapter shows, without checking that it
                    // is the one that changed.
                    m_adapter.notifyDataSetChanged();
                }
        }// sub
    }
}
