/*
 * Deletes one memo on the server under command 1588, removes it locally on success, and always
 * posts a SUB_DEL_MEMO process message with the outcome.
 */
package com.norraVik.protocol.memorandum;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class NsDelMemoProtocol extends ProtocolBase {
    /**
     * Stays -1 until sendDelMemo sets it.
     */
    private int memoId = -1;

    public NsDelMemoProtocol(CoService _service) {
        super(1588, _service);
    }

    public static void sendDelMemo(CoService _service, int memoId) {
        NsDelMemoProtocol protocol = (NsDelMemoProtocol) _service.getProtocolHandler()
                .getCCProtocol(1588);
        protocol.setMemoId(memoId);
        protocol.send();
    }

    private void setMemoId(int memoId) {
        this.memoId = memoId;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(memoId);

        Logger2.wtf("richEditText", "NsDelMemoProtocol, 0x634, onSend, memoID= " + memoId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte _result = buffer.readByte();
        // The echoed id, not the field, drives both the local deletion and the message, so the
        // reply matches the memo the server acted on.
        int _memoID = buffer.readInt();

        Logger2.wtf("richEditText", "NsDelMemoProtocol, 0x634, onRespond, result= " + _result + ", _memoID= " + _memoID);
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_DEL_MEMO);
        // Carries the single id at index 0 whether or not the deletion succeeded.
        pm.setMemoNum(1);
        pm.setMemoID(0, _memoID);
        if (_result == 0) {
            m_service.getObjectManager().getMemorandumBG().deleteOneMemo(_memoID);
        } else {
            // On failure the local memo is kept and a failure string is shown.
            m_service.sendStringCommand(m_service.getString(R.string.del_memo_fail));
        }
        pm.setResult(_result == 0);

        m_service.postProcessMessage(pm);
    }
}
