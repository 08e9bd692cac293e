/*
 * Synchronises the memo index under command 1590 against the local memo list. A reply may arrive
 * in several packets, each giving the total and its own entry count. Each entry is merged with the
 * local memo, and the later update time decides conflicts: newer local edits, deletions or label
 * changes are pushed back, otherwise server values overwrite. When the running count reaches the
 * total, memos the server never listed are deleted. Local labels are then uploaded, the list is
 * sorted, the foreground is notified, sync is marked and the list is written to the database.
 */
package com.norraVik.protocol.memorandum;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.protocol.ProtocolBase;

public class NsGetMemoIndexProtocol extends ProtocolBase {
    private static final int CMD = 1590;
    private int mLastUpdateTime = 0;
    /**
     * Starts as the local memo list; each id the server lists is removed, so whatever remains at
     * the end is deleted locally.
     */
    private HashList<Integer, Memorandum> mLocalList = null;
    /**
     * Running count of entries over all packets of one reply. It is reset to 0 when a request is
     * sent and when it reaches the total.
     */
    private int mCount = 0;

    public NsGetMemoIndexProtocol(CoService _service) {
        super(CMD, _service);
    }

    public static void sendNsGetMemoIndexProtocol(CoService _service, int lastUpdateTime) {
        NsGetMemoIndexProtocol proto = (NsGetMemoIndexProtocol) _service.getProtocolHandler().getCCProtocol(CMD);
        // Content fetches for unknown memos call this with 0 to request the whole index.
        proto.mLastUpdateTime = lastUpdateTime;
        proto.mLocalList = _service.getObjectManager().getMemorandumBG().initMemoList();
        // Reset here so a new request never adds to a count left from an earlier, unfinished
        // reply.
        proto.mCount = 0;
        proto.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(mLastUpdateTime);

        Logger2.wtf("richEditText", "NsGetMemoIndexProtocol, 0x636, onSend, localList= " + mLocalList + ", updateTime= " + mLastUpdateTime);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // Every packet repeats the overall total, and the running count grows by this packet's
        // entry count.
        int _total = buffer.readInt();
        int _num = buffer.readShort();
        mCount += _num;

        MemorandumBG memoObj = m_service.getObjectManager().getMemorandumBG();
        String logMsg = "NsGetMemoIndexProtocol, 0x636, onRespond, total= " + _total + ", num= " + _num;
        for (int i = 0; i < _num; ++i) {
            int _memoID = buffer.readInt();
            String _snapShots = buffer.readUtf8String();
            byte _prio = buffer.readByte();
            boolean _remindMe = buffer.readByte() == 1;
            int _remindTime = buffer.readInt();
            boolean _push2CC = buffer.readByte() == 1;
            int _createTime = buffer.readInt();
            int _updateTime = buffer.readInt();
            String _title = buffer.readUtf8String();
            String _labelList = buffer.readUtf8String();
            int _topping = buffer.readInt();
            int _picNum = buffer.readInt();
            // Read and discarded to keep the buffer aligned with the next entry.
            buffer.readUtf8String();

            Memorandum memo = memoObj.getMemoWithoutNull(_memoID);

            boolean isUpdateData = true;

            mLocalList.remove(_memoID);

            logMsg += "\n i= " + i + ", memoID= " + _memoID + ", dataState= " + memo.getDataState() + ", priority= " + _prio + ", title=" + _title + ", labelIdListStr=" + _labelList + ", toppingTime=" + _topping + ", imageCount=" + _picNum;
            // Captured before any field is overwritten, because every conflict check below
            // compares it with the server time.
            int _localUpdateTime = memo.getUpdateTime();
            // Only edited and deleted local states are reconciled here; any other state falls
            // through to the label check.
            switch (memo.getDataState()) {
                case Memorandum.DATA_LOCAL_EDIT: {
                    // 数据修改或者新建部分
                    if (_localUpdateTime > _updateTime) {
                        isUpdateData = false;
                        ChatMsg chatMsg = memoObj.getMemoChatMsg(memo, false);
                        memoObj.sendNsModMemo(chatMsg, memo);
                    } else {
                        memoObj.removeLocalLabelIdMemoMap(_memoID);
                    }
                }
                break;

                case Memorandum.DATA_LOCAL_DELETE: {
                    // 本地标记为删除状态
                    if (_localUpdateTime > _updateTime) {
                        isUpdateData = false;
                        NsDelMemoProtocol.sendDelMemo(m_service, _memoID);
                    } else {
                        memoObj.removeLocalLabelIdMemoMap(_memoID);
                    }
                }
                break;
            }
            boolean isLabelEditModify = memo.getIndexState() == 1;

            // Server index values are also refused while a label edit is pending or a newer local
            // index edit exists. A memo still holding local-only label ids waits in the label map;
            // otherwise its index is sent.
            if (isLabelEditModify || (memo.isEditIndex() && _localUpdateTime > _updateTime)) {
                // 标签编辑未同步完成或者未安排上传方案
                isUpdateData = false;
                if (memo.isContainLocalLabel()) {
                    memoObj.addLocalLabelIdMemoMap(_memoID, memo.getLocalLabelIdList());
                } else {
                    ModMemoProtocol.sendMemo(memo);
                }
            } else {
                memoObj.removeLocalLabelIdMemoMap(_memoID);
            }

            logMsg += ", isUpdateData= " + isUpdateData + "\n";

            if (isUpdateData) {
                memo.setSnapShots(_snapShots);
                memo.setPrio(_prio);
                memo.setRemindMe(_remindMe);
                memo.setRemindTime(_remindTime);
                memo.setIsPushCC(_push2CC);
                memo.setCreateTime(_createTime);
                memo.setUpdateTime(_updateTime);
                memo.setTitle(_title);
                memo.setToppingTime(_topping);
                if (_picNum > -1) {
                    memo.setImageCount(_picNum);
                }
                // Labels are cleared before being rebuilt, so an empty server list leaves the memo
                // without labels.
                memo.clearLabelList();
                memo.setIndexState(0); // 内容未更新，但是索引已同步
                if (!TextUtils.isEmpty(_labelList)) {
                    String[] ids = _labelList.split(",");
                    memoObj.addMemoLabelList(ids, memo);
                }
                memo.setDataState(Memorandum.DATA_ON_LINE);
            }

            // Runs for every entry, whether or not server values were applied, so each listed memo
            // is present in the cache.
            memoObj.addMemo(memo); // 添加或更新备忘录相关数据
        }

        Logger2.wtf("richEditText", logMsg + ", count= " + mCount);

        // Completion is reached only when the running count equals the total: total 30 sent as 20
        // and then 10 completes on the second packet.
        if (mCount == _total) { // 分发结束
            mCount = 0;
            // Ids still in the snapshot were never listed by the server, so they are removed from
            // memory and from the label map.
            for (Integer memoId : mLocalList.keys()) {
                // 删除本地内存表中数据
                memoObj.deleteOneMemo(memoId);
                memoObj.removeLocalLabelIdMemoMap(memoId);
            }
            memoObj.uploadAllLocalLabels();
            mLocalList.clear();
            memoObj.sortMemoList();
            memoObj.notifyFGMemoIndex(); // 发送备忘录索引完成指令
            // This check must run before setIsMemoSync, because it only fires while sync is still
            // incomplete; the saved id is then reset to -1 so it is reported once.
            if (!memoObj.isMemoSync() && memoObj.getOAMemoId() > 0) {
                // 在备忘录还未同步时，出现备忘录，则同步完成以后发送指定id的消息
                memoObj.notifyFGIsMemoExist(memoObj.getOAMemoId());
                memoObj.setOAMemoId(-1);
            }
            memoObj.setIsMemoSync();
            memoObj.replaceMemoListToDB(); // 数据库更新
        }
    }
}
