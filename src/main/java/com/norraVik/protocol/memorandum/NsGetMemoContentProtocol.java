/*
 * Fetches the body of one memo under command 1591 and merges it into the local memo. If the memo
 * is unknown locally, a full index request is started and a placeholder memo receives the body at
 * once. The body is parsed through a ChatMsg to get its text and spans, and the memo is saved and
 * cached. Every reply posts a SUB_GET_MEMO_CONTENT process message.
 */
package com.norraVik.protocol.memorandum;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class NsGetMemoContentProtocol extends ProtocolBase {
    private int memoId = -1;

    public NsGetMemoContentProtocol(CoService _service) {
        super(1591, _service);
    }

    public static void sendGetMemoContent(CoService _service, int memoId) {
        NsGetMemoContentProtocol protocol = (NsGetMemoContentProtocol) _service.getProtocolHandler()
                .getCCProtocol(1591);
        protocol.setMemoId(memoId);
        protocol.send();
    }

    private void setMemoId(int memoId) {
        this.memoId = memoId;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(memoId);
        buffer.writeInt(0); // 扩展字段
        Logger2.wtf("richEditText", "NsGetMemoContentProtocol, 0x637, onSend, id= " + memoId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // Built before anything is read, so every result code posts a message for the memo id.
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_CONTENT);
        pm.setMemoNum(1);

        byte _result = buffer.readByte();
        int _memoID = buffer.readInt();
        pm.setMemoID(0, _memoID);

        String logMsg = "NsGetMemoContentProtocol, 0x637, onRespond, result= " + _result + ", memoID= " + _memoID;
        // Only result 0 changes local data; 1, 2 and any other value just report failure.
        switch (_result) {
            case 0: {
                MemorandumBG memoObj = m_service.getObjectManager().getMemorandumBG();
                Memorandum memo = memoObj.getMemo(_memoID);
                logMsg += ", memo= " + memo;
                if (memo == null) {
                    // 本地不存在备忘录，且没有索引
                    logMsg += ", memo local not exist";
                    // Update time 0 asks the server for the full index, and getMemoWithoutNull
                    // then supplies a memo object to hold the body now.
                    NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
                    memo = memoObj.getMemoWithoutNull(_memoID);
                }

                memo.setData(buffer.readBytes(buffer.readShort()));

                //读urls
                String urls = buffer.readUtf8String();
                // Read and discarded to keep the buffer aligned with the image count that follows.
                buffer.readUtf8String();
                int _picNum = buffer.readInt();
                memoObj.insertPhotoUrls(BaseChatObject.makeHashKey(0, m_service.getCurrentUser().getId()), urls);

                ChatMsg chatMsg = new ChatMsg(m_service);
                chatMsg.setErrorCode(1);
                chatMsg.setRecID(m_service.getCurrentUser().getId());
                chatMsg.setRecType(0);
                // Unlike the add-memo reply, this parse message has sender 0 and a freshly
                // generated client time.
                chatMsg.setSendID(0);
                chatMsg.setClientTime(ChatMsgManagerBg.generateMsgTime());
                chatMsg.setData(memo.getData()); // 此处赋值过程较为复杂，需要注意
                chatMsg.parseData();
                // The memo keeps the data as it stands after parsing, not the raw bytes received.
                memo.setData(chatMsg.getData());

                // A negative image count leaves the stored count unchanged.
                if (_picNum > -1) {
                    memo.setImageCount(_picNum);
                }
                memo.setContent(chatMsg.getContent().getText());

                // Only a memo in the local-new state is promoted to online; edited or deleted
                // states are kept.
                if (memo.getDataState() == Memorandum.DATA_LOCAL_NEW) {
                    memo.setDataState(Memorandum.DATA_ON_LINE);
                }

                // 更新本地新建备忘录数据
                m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);
                memo.setSpans(chatMsg.getContent().toBytes());


                memo.setUrls(urls);
                // An empty URL string keeps the memo out of the image list.
                if (!"".equals(urls)) {
                    // 若有urls，即加入图片列表
                    memoObj.getImageMemoList().add(memo.getMemoId());
                }

                memoObj.addMemo(memo); // 获取数据后直接添加到缓存列表

                // Index fields such as title, labels and priority come from the local memo,
                // because this reply carries only body, URLs and image count.
                pm.setResult(true);
                pm.setContents(0, chatMsg.getContent().getText());
                pm.setUrls(0, memo.getUrls());
                pm.setSpans(0, memo.getSpans());
                pm.setRemindMe(0, memo.isRemindMe());
                pm.setRemindTime(0, memo.getRemindTime());
                pm.setTitle(0, memo.getTitle());
                pm.setMemoLabel(0, memo.getLabelList());
                pm.setToppingTime(0, memo.getToppingTime());
                pm.setPrio(0, memo.getPrio());
                pm.setPushCC(0, memo.isPushCC());
                pm.setCreateTime(0, memo.getCreateTime());
                pm.setUpdateTime(0, memo.getUpdateTime());
                pm.setImageCount(0, memo.getImageCount());
            }
            break;

            case 1: {
                pm.setResult(false);
            }
            break;

            case 2: {
                pm.setResult(false);
            }
            break;

            default: {
                pm.setResult(false);
            }
            break;
        }

        Logger2.wtf("richEditText", logMsg);
        m_service.postProcessMessage(pm);
    }
}
