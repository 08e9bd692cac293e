/*
 * Requests chat history under command 1579 and hands each reply to
 * ReceiveChatMsgHandler.handleFullNetChatCoGroupNew. requestChatRecord stores the query on the
 * registered instance and sends sub 2, the only sub-command packBody writes a body for. onRespond
 * passes the direction stored by the most recent request.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordQueryProtocol extends MultiSubProtocol {
    private int fid;
    private int reqNum;
    private int flag;
    private int startNum;
    private int reqCount;
    private int clientFlag;
    private byte direction;
    private ReceiveChatMsgHandler chatMsgHandler = null;
    private List<Integer> existList = new ArrayList<Integer>();

    public ChatRecordQueryProtocol(CoService coService) {
        super(1579, coService);
        chatMsgHandler = new ReceiveChatMsgHandler(coService);
    }

    /**
     * Parameters map as s to startNum, f to fid, c to clientFlag, n to reqNum and count to
     * reqCount. The exist list is kept by reference rather than copied.
     */
    public static void requestChatRecord(CoService coService, int s, int f, int c, int n, int count, byte dir, List<Integer> exist_list, int flag) {
        ChatRecordQueryProtocol p = (ChatRecordQueryProtocol) coService.getProtocolHandler().getCCProtocol(1579);
        p.setParams(s, n, count, dir, exist_list, flag);
        p.fid = f;
        p.clientFlag = c;
        p.sendWithSub(2);

        return;
    }

    private void setParams(int s, int n, int count, byte dir, List<Integer> exist_list, int flag) {
        startNum = s;
        reqNum = n;
        reqCount = count;
        direction = dir;
        existList = exist_list;
        this.flag = flag;
    }

    @Override
    public boolean packBody(int cmd, WriteBuffer wb) {
        switch (cmd) {
            // Body order is flag as one byte, then startNum, fid, clientFlag and reqNum as ints,
            // reqCount as a short, the direction byte, and the exist count followed by its ids.
            case 2:
                wb.writeByte((byte) flag);
                wb.writeInt(startNum);
                wb.writeInt(fid);
                wb.writeInt(clientFlag);// flag
                wb.writeInt(reqNum);
                wb.writeShort(reqCount);
                wb.writeByte(direction);
                // A null or an empty list is sent as a zero count. For example, [7] is written as
                // 1, 7.
                if (existList != null && existList.size() > 0) {
                    wb.writeInt(existList.size());
                    for (int i = 0; i < existList.size(); i++) {
                        wb.writeInt(existList.get(i));
                    }
                } else {
                    wb.writeInt(0);
                }
                break;
            // Any other sub-command sends an empty body but still returns true.
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        chatMsgHandler.handleFullNetChatCoGroupNew(rb, direction);
    }
}
