/*
 * Asks the server under command 1604 to delete one memo label. On success it removes the label
 * locally and pushes an index change for each memo that carried it. It then asks the foreground to
 * refresh those memos and to drop the label.
 */
package com.norraVik.protocol.memorandum;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.protocol.ProtocolBase;

import java.util.Set;

public class NsDelMemoLabelProtocol extends ProtocolBase {
    private int labelId = 0;

    public NsDelMemoLabelProtocol(CoService service) {
        super(1604, service);
    }

    public static void sendDelMemoLabel(int labelId) {
        NsDelMemoLabelProtocol protocol = (NsDelMemoLabelProtocol) CoService.getInstance()
                .getProtocolHandler()
                .getCCProtocol(1604);
        protocol.setLabelId(labelId);
        protocol.send();
    }

    private void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(labelId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // The reply echoes the label id, and the local deletion uses that echoed id rather than
        // the field.
        byte _result = buffer.readByte();
        int _labelId = buffer.readInt();
        String log = "NsDelMemoLabel onRespond result=" + _result;
        // 若删除失败 需要不回退
        if (_result == 0) {
            MemorandumBG memoObj = m_service.getObjectManager().getMemorandumBG();
            // Returns the ids of the memos that carried the label, and each of them is then
            // re-sent and saved.
            Set<Integer> memoIds = memoObj.deleteLabel(_labelId);
            log += ", labelId=" + _labelId;
            for (Integer memoId : memoIds) {
                // 因为标签部分和body部分数据不再同步，本函数在细分更改到的模块
                memoObj.sendNsModIndexAndSaveDB(memoId, 2);
            }
            // Skips the refresh request when no memo used the label.
            if (memoIds.size() > 0) {
                // 需要请求局部索引 替换掉 一些被删除的标签
                memoObj.notifyFGGetMemoInfo(memoIds);
            }
            memoObj.notifyFGDeleteLabel(_labelId);
        }
        Logger2.info("richEditText", log);
    }
}
