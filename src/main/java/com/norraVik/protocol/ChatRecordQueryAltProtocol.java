/*
 * Requests chat history under command 1831 and hands each reply to
 * ReceiveChatMsgHandler.handleFullNetChatNormalGroupNew. requestChatRecord stores the query on the
 * registered instance and sends sub 2, and packBody serializes those fields. onRespond passes the
 * direction stored by the most recent request, not one kept per reply.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordQueryAltProtocol extends MultiSubProtocol {
    private int fid;
    private int reqNum;
    private int flag;
    private int startNum;
    private int reqCount;
    private int clientFlag;
    private byte direction;
    private ReceiveChatMsgHandler chatMsgHandler = null;
    private List<Integer> existList = new ArrayList<Integer>();

    public ChatRecordQueryAltProtocol(CoService coService) {
        super(1831, coService);
        chatMsgHandler = new ReceiveChatMsgHandler(coService);
    }

    /**
     * Parameters map as s to startNum, f to fid, c to clientFlag, n to reqNum and count to
     * reqCount. The exist list is kept by reference rather than copied.
     */
    public static void requestChatRecord(CoService coService, int s, int f, int c, int n, int count, byte dir, List<Integer> exist_list, int flag) {
        ChatRecordQueryAltProtocol p = (ChatRecordQueryAltProtocol) coService.getProtocolHandler().getCCProtocol(1831);
        p.setParams(s, n, count, dir, exist_list, flag);
        p.fid = f;
        p.clientFlag = c;
        p.sendWithSub(2);

        return;
    }

    private void setParams(int s, int n, int count, byte dir, List<Integer> exist_list, int flag) {
        startNum = s;
        existList = exist_list;
        reqNum = n;
        reqCount = count;
        direction = dir;
        this.flag = flag;
    }

    @Override
    public boolean packBody(int cmd, WriteBuffer wb) {
        switch (cmd) {
            // Sub 0 writes only startNum and a fixed byte 3. requestChatRecord only ever sends sub
            // 2.
            case 0:
                wb.writeInt(startNum);
                wb.writeByte((byte) 3);
                break;
            case 2:
                // The flag is narrowed to one byte, while clientFlag below is written as a full
                // int.
                wb.writeByte((byte) flag);
                wb.writeInt(startNum);
                wb.writeInt(fid);
                wb.writeInt(clientFlag);// flag
                wb.writeInt(reqNum);
                wb.writeShort(reqCount);
                wb.writeByte(direction);
                // A null or an empty list is sent as a zero count, so the two cannot be told
                // apart. For example, [10, 20] is written as 2, 10, 20.
                if (existList != null && existList.size() > 0) {
                    wb.writeInt(existList.size());
                    for (int i = 0; i < existList.size(); i++) {
                        wb.writeInt(existList.get(i));
                    }
                } else {
                    wb.writeInt(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        chatMsgHandler.handleFullNetChatNormalGroupNew(rb, direction);
    }
}
