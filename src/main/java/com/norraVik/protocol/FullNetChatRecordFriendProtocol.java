/*
 * Requests one-to-one chat history under command 1578 and handles several reply kinds.
 * requestChatRecord fills fields on the registered instance and sends sub 2, which packBody
 * serializes. onRespond reads a leading sub byte and then passes records to ReceiveChatMsgHandler,
 * asks the chat manager for the next roam page, or removes local messages hidden by a time or by
 * listed start times. Every branch keys the chat with BaseChatObject.makeHashKey(0, fid).
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

import java.util.ArrayList;
import java.util.List;

public class FullNetChatRecordFriendProtocol extends MultiSubProtocol {
    private int fid;
    private int reqNum;
    private int startNum;
    private int subjectId;
    private int targetType;
    private int clientFlag;
    private byte direction;
    private List<Integer> existList = new ArrayList();

    public FullNetChatRecordFriendProtocol(CoService coService) {
        super(1578, coService);
    }

    /**
     * Every field is set directly, then the request is sent. The exist list is kept by reference
     * rather than copied.
     */
    public static void requestChatRecord(CoService coService, int fid, int subjectId, int targetType, int s, int req_num, byte direction, List<Integer> exist_list, int client_flag) {
        FullNetChatRecordFriendProtocol p = (FullNetChatRecordFriendProtocol) coService.getProtocolHandler().getCCProtocol(1578);
        p.fid = fid;
        p.subjectId = subjectId;
        p.targetType = targetType;
        p.existList = exist_list;
        p.startNum = s;
        p.reqNum = req_num;
        p.direction = direction;
        p.clientFlag = client_flag;
        p.sendWithSub(2);
    }

    @Override
    public boolean packBody(int nSubcommand, WriteBuffer wb) {
        switch (nSubcommand) {
            case 2:
                // Body order is clientFlag as one byte, then fid, subjectId, targetType and
                // startNum as ints, reqNum as a short, the direction byte, and the exist count
                // followed by its ids.
                wb.writeByte((byte) this.clientFlag);
                wb.writeInt(this.fid);
                wb.writeInt(this.subjectId);
                wb.writeInt(this.targetType);
                wb.writeInt(this.startNum);
                wb.writeShort(this.reqNum);
                wb.writeByte(this.direction);
                List<Integer> list = this.existList;
                if (list == null || list.size() <= 0) {
                    wb.writeInt(0);
                } else {
                    wb.writeInt(this.existList.size());
                    for (int i = 0; i < this.existList.size(); i++) {
                        wb.writeInt(this.existList.get(i).intValue());
                    }
                }
                Logger2.wtf("SearchChatMsg", "NsFullNetChatRecordFriendNew, 0x62a, onSend, fid= " + this.fid + ", startNum= " + this.startNum + ", mReqNum= " + this.reqNum + ", direct= " + ((int) this.direction) + ", listExistSize= " + (this.existList == null ? "null" : Integer.valueOf(this.existList.size())) + ", clientFlag= " + this.clientFlag);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onRespond(int nSubcommand, ReadBuffer rb) {
        byte result = rb.readByte();
        Logger2.info("NsFullNetChatRecordFriendNew, respond 0x62a， " + ((int) result));
        // Sub bytes other than 2, 3, 6 and 7 are read past with no action, and every branch
        // returns true.
        switch (result) {
            case 2:
                ReceiveChatMsgHandler.handleFullNetChatSingleNew(this.m_service, rb, this.direction);
                return true;
            case 3:
                // One byte is skipped before the fid.
                rb.readByte();
                int fid2 = rb.readInt();
                // Same layout as the group replies' "pull finished" (sub 3): ask for the next roam page.
                this.m_service.getChatMsgManager().requestRoamMsg(BaseChatObject.makeHashKey(0, fid2));
                return true;
            case 6:
                int fid3 = rb.readInt();
                int time = rb.readInt();
                Logger2.info("msgInfo", "NsFullNetChatRecordFriendNew(GET_INVISIBLE_CHAT_RECORD_TIME) : " + fid3 + " , " + time);
                // A time of 0 or less means there is nothing to clean.
                if (time > 0) {
                    this.m_service.getChatMsgManager().cleanMsgByTime(BaseChatObject.makeHashKey(0, fid3), time);
                }
                return true;
            case 7:
                handleInvisibleChatRecord(rb);
                return true;
            default:
                return true;
        }
    }

    /**
     * Reads a fid, a cutoff time and a count. A count of 65535 cleans by time alone; otherwise
     * each (start, length) pair is read, and the start times go with the cutoff to
     * cleanSomeMsgByIds.
     */
    private void handleInvisibleChatRecord(ReadBuffer rb) {
        int fidTmp = rb.readInt();
        String objHashKey = BaseChatObject.makeHashKey(0, fidTmp);

        int time = rb.readInt();
        int listSize = rb.readShort();
        Logger2.info("msgInfo", "NsFullNetChatRecordFriendNew,respondInvisibleChatRecord, " + listSize + " , " + TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
        // 65535 marks the whole record as invisible
        if (listSize == 65535) {
            this.m_service.getChatMsgManager().cleanMsgByTime(objHashKey, time);
            return;
        }
        int[] timeArrary = null;
        // With a count of 0 the array stays null, and cleanSomeMsgByIds still runs with the cutoff
        // time.
        if (listSize > 0) {
            timeArrary = new int[listSize];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < listSize; i++) {
                int starttime = rb.readInt();

                // The length is read to keep the buffer aligned and is only logged; only the start
                // time is kept. For example, pairs (100,5) and (200,8) give {100, 200} and log
                // (0,100,5)(1,200,8).
                int length = rb.readInt();

                sb.append("(");
                sb.append(i);
                sb.append(",");
                sb.append(starttime);
                sb.append(",");
                sb.append(length);
                sb.append(")");
                timeArrary[i] = starttime;
            }
            Logger2.info("msgInfo", "NsFullNetChatRecordFriendNew(respondInvisibleChatRecord) :delete time " + time + " , " + sb.toString());
        }
        this.m_service.getChatMsgManager().cleanSomeMsgByIds(objHashKey, time, timeArrary);
    }
}
