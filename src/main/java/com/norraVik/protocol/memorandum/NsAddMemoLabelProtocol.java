/*
 * Sends memo labels created on this device to the server under command 1601 and, on success, swaps
 * each local label id for the id the server assigned. sendAddMemoLabel stores the label map and
 * origin flag on the protocol instance returned by the handler, then calls send(). onSend
 * serialises those fields, and onRespond reads them back. The reply updates the in-memory labels
 * in MemorandumBG, the label table and the memo-to-label links, and then posts a process message
 * listing the labels that were really added.
 */
package com.norraVik.protocol.memorandum;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.database.MemorandumLabelDB;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.LabelItem;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

import java.util.LinkedList;
import java.util.List;

public class NsAddMemoLabelProtocol extends ProtocolBase {
    private HashList<Integer, LabelItem> labelMap;
    /**
     * Only compared with 1 in onRespond, where it becomes the boolean passed to
     * handleLabelIdChange.
     */
    private int fromCC = 0; // 0手机1CC
    /**
     * Nothing in this class assigns it, so every request ends with an int of 0.
     */
    private int flags = 0;

    public NsAddMemoLabelProtocol(CoService service) {
        super(1601, service);
    }

    public static void sendAddMemoLabel(@NonNull HashList<Integer, LabelItem> labelIdList,
                                        @IntRange(from = 0, to = 1) int fromCC) {
        NsAddMemoLabelProtocol protocol = (NsAddMemoLabelProtocol) CoService.getInstance()
                .getProtocolHandler()
                .getCCProtocol(1601);

        // An empty map sends nothing and leaves the previous labelMap and fromCC on the instance.
        if (labelIdList.size() > 0) {
            protocol.labelMap = labelIdList;
            protocol.fromCC = fromCC;
            protocol.send();
        }

    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        // Wire layout: a short count, then an int id and a UTF-8 name per label in HashList
        // position order, then the flags int.
        int addCount = labelMap.size();
        writeBuffer.writeShort(addCount);
        for (int i = 0; i < addCount; i++) {
            LabelItem item = labelMap.getAt(i);
            writeBuffer.writeInt(item.getLabelId());
            writeBuffer.writeUtf8String(item.getLabelName());
        }
        writeBuffer.writeInt(flags);
        Logger2.info("NsAddMemoLabel onSend mLocalLabelIds=" + labelMap.keys());
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte ret = buffer.readByte();
        // Any non-zero result changes nothing locally and is only logged.
        if (ret == 0) {
            int size = buffer.readShort();
            MemorandumBG memoObj = m_service.getObjectManager().getMemorandumBG();
            MemorandumLabelDB labelDB = m_service.getDatabaseManager().getStickerTable();
            HashList<Integer, Integer> changeIds = new HashList<>();
            List<Integer> delLabelIds = new LinkedList<>();
            HashList<Integer, LabelItem> addList = new HashList<>(); // 真正新增的标签
            // Each entry is a (local id, server id, name) triple, so local 5 answered with server
            // 57 gives changeIds {5:57}, delLabelIds [5] and addList {57:item}.
            for (int i = 0; i < size; i++) {
                int localLabelId = buffer.readInt();
                int serverLabelId = buffer.readInt();
                String labelName = buffer.readUtf8String();
                changeIds.append(localLabelId, serverLabelId);
                LabelItem item = memoObj.getMemoLabel(serverLabelId, labelName);
                item.setLabelColor(0); // 颜色被服务器重置为0
                // The label is stored under the server id before the entry under the local id is
                // removed.
                memoObj.putMemoLabel(serverLabelId, item);
                memoObj.removeMemoLabel(localLabelId);
                delLabelIds.add(localLabelId);
                addList.append(serverLabelId, item);
            }
            // Skips the table write when the server returned no entries.
            if (size > 0) {
                labelDB.updateLabels(delLabelIds, addList);
            }

            Logger2.info("NsAddMemoLabel changeIds=" + StringUtils.mapToString(changeIds));
            // Runs even when size is 0, so memos are relinked and the label list re-sorted on
            // every successful reply.
            memoObj.handleLabelIdChange(changeIds, fromCC == 1); // 特殊处理1CC新建标签的情况
            memoObj.sortMemoLabelList();
            // 转发标签添加消息
            MemorandumPM pm = MemorandumPM.genPMAddLabel(addList);
            m_service.postProcessMessage(pm);
        } else {
            Logger2.error("NsAddMemoLabel error result=" + ret);
        }
    }
}
