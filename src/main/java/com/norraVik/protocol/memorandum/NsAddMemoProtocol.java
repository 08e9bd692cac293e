/*
 * Uploads one new memo under command 1587 and, on success, replaces the copy held under its
 * client-temporary id with the server's version. sendAddMemo stores the memo and its ChatMsg on
 * the protocol instance before send(). onSend serialises them and records the temporary id.
 * onRespond reads the server fields in wire order, rebuilds text and spans by parsing the returned
 * data through a ChatMsg, saves the memo and posts a SUB_ADD_MEMO process message. Failure paths
 * post the message too, marked as failed.
 */
package com.norraVik.protocol.memorandum;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class NsAddMemoProtocol extends ProtocolBase {
    /**
     * Temporary ids sent through this instance: created lazily in onSend, each id added per send
     * and removed when its reply arrives, so onRespond can tell its own additions from others.
     */
    private ConcurrentObjectList<Integer> mAddedMemoIds = null;
    private ChatMsg chatMsg = null;
    private Memorandum memo = null;

    public NsAddMemoProtocol(CoService _service) {
        super(1587, _service);
    }

    public static void sendAddMemo(CoService _service, Memorandum memo, ChatMsg chatMsg) {
        NsAddMemoProtocol protocol = (NsAddMemoProtocol) _service.getProtocolHandler()
                .getCCProtocol(1587);
        protocol.setMemo(memo);
        protocol.setChatMsg(chatMsg);
        protocol.send();
    }

    private void setMemo(Memorandum memo) {
        this.memo = memo;
    }

    private void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {

        if (mAddedMemoIds == null) {
            mAddedMemoIds = new ConcurrentObjectList<Integer>();
        }
        // Recorded before any field is written, so the id is tracked even if serialisation later
        // throws.
        mAddedMemoIds.add(memo.getMemoId());

        buffer.writeInt(memo.getMemoId()); // 客户端临时Id
        // The snapshot is derived from the ChatMsg's display text, not from the memo body.
        String strSnapShot = chatMsg.getContent().getDisplayText(m_service);
        buffer.writeUtf8String(m_service.getObjectManager().getMemorandumBG().getSnapShots(strSnapShot)); // 快照
        byte[] content = memo.getData();
        // Body is length-prefixed with a short, followed by the raw bytes.
        buffer.writeShort(content.length); // 数据
        buffer.writeBytes(content);
        String images = chatMsg.getImageUrl();
        // A null URL list is sent as an empty string; the regex needs the escaped pipe because a
        // bare pipe means alternation, so "a|b" becomes "a;b".
        buffer.writeUtf8String(images == null ? "" : images.replaceAll("\\|", ";"));  // 图片链接
        buffer.writeByte((byte) memo.getPrio()); // 优先级
        // Booleans travel as one byte, 1 for true and 0 for false; the reply is decoded the same
        // way.
        buffer.writeByte((byte) (memo.isRemindMe() ? 1 : 0));
        buffer.writeInt(memo.getRemindTime());
        buffer.writeByte((byte) (memo.isPushCC() ? 1 : 0)); // 推送到CC
        buffer.writeUtf8String(memo.getTitle());
        buffer.writeUtf8String(memo.getLabelIdListStr());
        buffer.writeInt(memo.getToppingTime());
        buffer.writeInt(memo.getImageCount());
        Logger2.info("memorandum~", "NsAddMemoProtocol, 0x633, onSend, memoID= " + memo.getMemoId() + ", isRemindMe= " + memo.isRemindMe() + ", remindTime= " + memo.getRemindTime() +
                ", title isNull=" + (memo.getTitle() == null) + ", labelIds= " + memo.getLabelIdListStr() + ", toppingTime= " + memo.getToppingTime() + ", picNum=" + memo.getImageCount());
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // The result and temporary id lead every reply, so they are read before the branch.
        byte _result = buffer.readByte();
        int _memoTempID = buffer.readInt(); // 客户端临时id

        MemorandumBG memoObj = m_service.getObjectManager().getMemorandumBG();

        // Created up front so that both success and failure post a message.
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO);

        String logMsg = "NsAddMemoProtocol, 0x633, onRespond, result= " + _result;
        if (_result == 0) {
            int serverMemoID = buffer.readInt();

            logMsg += ", fakeMemoId= " + _memoTempID + ", memoID= " + serverMemoID;
            // Looks up the memo under the server id, then drops the row under the temporary id, so
            // the memo ends up keyed only by the server id.
            Memorandum memo = memoObj.getMemoWithoutNull(serverMemoID);
            memoObj.deleteOneMemo(_memoTempID); // 删除表中本地id数据

            memo.setSnapShots(buffer.readUtf8String());
            memo.setData(buffer.readBytes(buffer.readShort()));

            //读urls
            String urls = buffer.readUtf8String();
            // URLs are stored under the hash key built from type 0 and the current user's id.
            memoObj.insertPhotoUrls(BaseChatObject.makeHashKey(0, m_service.getCurrentUser().getId()), urls);

            // This ChatMsg is addressed from the current user to the current user and exists only
            // to parse the returned body into text and spans.
            ChatMsg chatMsg = new ChatMsg(m_service);
            chatMsg.setErrorCode(1);
            chatMsg.setSendID(m_service.getCurrentUser().getId());
            chatMsg.setRecID(m_service.getCurrentUser().getId());
            chatMsg.setRecType(0);
            chatMsg.setData(memo.getData()); // 此处赋值过程较为复杂，需要注意
            chatMsg.parseData();
            memo.setContent(chatMsg.getContent().getText());
            memo.setSpans(chatMsg.getContent().toBytes());
            memo.setUrls(urls);
            // An empty URL string keeps the memo out of the image list.
            if (!"".equals(urls)) { // 若有urls，即加入图片列表
                memoObj.getImageMemoList().add(memo.getMemoId());
            }
            // These reads must stay in the server's field order, because each one moves the buffer
            // position.
            memo.setPrio(buffer.readByte()); //优先级
            memo.setRemindMe(buffer.readByte() == 1); // 提醒我
            memo.setRemindTime(buffer.readInt()); // 提醒时间
            memo.setIsPushCC(buffer.readByte() == 1);
            memo.setCreateTime(buffer.readInt());
            // A new memo starts with its update time equal to its creation time.
            memo.setUpdateTime(memo.getCreateTime());
            memo.setPlatform(buffer.readByte());
            memo.setDataState(Memorandum.DATA_ON_LINE);

            String title = buffer.readUtf8String();
            memo.setTitle(title);
            String _labelList = buffer.readUtf8String();
            int _topping = buffer.readInt();
            int _picNum = buffer.readInt();

            // Old labels are dropped first, so an empty list from the server leaves the memo
            // without labels; "3,7" yields ids "3" and "7".
            memo.clearLabelList();
            if (!TextUtils.isEmpty(_labelList)) {
                String[] ids = _labelList.split(",");
                m_service.getObjectManager().getMemorandumBG().addMemoLabelList(ids, memo);
            }
            memo.setToppingTime(_topping);
            // A negative count leaves the stored image count unchanged.
            if (_picNum > -1) {
                memo.setImageCount(_picNum);
            }

            logMsg += ", title= " + memo.getTitle() + ", labelList= " + _labelList
                    + ", toppingTime= " + _topping + ", imageCount= " + _picNum + ", urls=" + urls;

            memoObj.addMemo(memo); // 添加到缓存列表
            memoObj.sortMemoList();

            // 更新本地新建备忘录数据
            m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);

            // The flag is true only when this instance sent the temporary id; the id is removed so
            // a repeated reply reports false.
            if (mAddedMemoIds != null && mAddedMemoIds.contains(_memoTempID)) {
                mAddedMemoIds.remove(Integer.valueOf(_memoTempID));
                pm.setIsCCAddMemo(true);
            } else {
                pm.setIsCCAddMemo(false);
            }
            // The message holds a single memo at index 0, carrying both its temporary and server
            // ids.
            pm.setMemoNum(1);
            pm.setResult(true);
            pm.setMemoTempID(0, _memoTempID);
            pm.setMemoID(0, memo.getMemoId());
            pm.setSnapShots(0, memo.getSnapShots());
            pm.setContents(0, chatMsg.getContent().getText());
            pm.setSpans(0, memo.getSpans());
            pm.setUrls(0, memo.getUrls());
            pm.setPrio(0, memo.getPrio());
            pm.setRemindMe(0, memo.isRemindMe());
            pm.setRemindTime(0, memo.getRemindTime());
            pm.setPushCC(0, memo.isPushCC());
            pm.setCreateTime(0, memo.getCreateTime());
            pm.setUpdateTime(0, memo.getUpdateTime());
            pm.setDataState(0, 0);
            pm.setImageCount(0, memo.getImageCount());
            pm.setMemoLabel(0, memo.getLabelList());
            pm.setToppingTime(0, memo.getToppingTime());
            pm.setTitle(0, memo.getTitle());
        } else {
            // On failure the rest of the reply is not read, no memo fields are set and a failure
            // string is shown.
            pm.setMemoNum(0);
            pm.setResult(false);
            m_service.sendStringCommand(m_service.getString(R.string.add_memo_fail));
        }

        Logger2.info("richEditText", logMsg);
        m_service.postProcessMessage(pm);
    }
}
