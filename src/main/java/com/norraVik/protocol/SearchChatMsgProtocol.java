/*
 * Searches chat history under command 0x860. The static sender copies its nine arguments into
 * fields of the registered instance through setParams and then sends. onSend writes those fields
 * in a fixed binary layout. The reply buffer is passed unread to the object manager's
 * onSearchRespond. The field values stay on the instance between searches.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 搜索聊天消息
 */

public class SearchChatMsgProtocol extends ProtocolBase {

    private int mSearchType = 0;
    private int mObjectType = 0;
    private int mTimeType = 0;
    private int mTargetType = 0;
    private int mTargetID = 0;
    private String mSearchStr = "";
    private int mStartSeq = 0;
    private int mRequestNum = 0;
    private int mDirect = 0;


    public SearchChatMsgProtocol(CoService coService) {
        super(0x860, coService);
    }

    /**
     * 发送搜索聊天信息
     *
     * @param service    cs
     * @param searchType 查找的聊天消息类型
     * @param objectType 对象类型
     * @param timeType   时间类型
     * @param targetType 目标类型
     * @param targetID   目标ID
     * @param searchStr  查找内容-关键字
     * @param startSeq   查找的起始位置
     * @param requestNum 请求的数目
     * @param direction  查找的方向
     */
    public static void sendSearchChatMsg(CoService service, int searchType, int objectType, int timeType, int targetType, int targetID, String searchStr, int startSeq, int requestNum, int direction) {
        SearchChatMsgProtocol p = (SearchChatMsgProtocol) service.getProtocolHandler().getCCProtocol(0x0860);

        // setParams must run before send, so that onSend writes this search's values rather than
        // those left from the previous search.
        p.setParams(searchType, objectType, timeType, targetType, targetID, searchStr, startSeq, requestNum, direction);

        p.send();
    }

    private void setParams(int searchType, int objectType, int timeType, int targetType, int targetID, String searchStr, int startSeq, int requestNum, int direction) {
        mSearchType = searchType;
        mObjectType = objectType;
        mTimeType = timeType;
        mTargetType = targetType;
        mTargetID = targetID;
        mSearchStr = searchStr;
        mStartSeq = startSeq;
        mRequestNum = requestNum;
        mDirect = direction;
    }


    @Override
    public boolean onSend(WriteBuffer wb) {
        // Wire layout: four single bytes (search, object, time and target type), an int target id,
        // the UTF-8 keyword, an int start sequence, a short request count and a byte direction.
        // Each byte cast keeps only the low 8 bits, so a type of 258 goes out as 2.
        wb.writeByte((byte) mSearchType);
        wb.writeByte((byte) mObjectType);
        wb.writeByte((byte) mTimeType);
        wb.writeByte((byte) mTargetType);
        wb.writeInt(mTargetID);
        wb.writeUtf8String(mSearchStr);
        wb.writeInt(mStartSeq);
        wb.writeShort(mRequestNum);
        wb.writeByte((byte) mDirect);

        Logger2.wtf("SearchChatMsg", "NsSearchChatMsg, NsSearchChatMsg, 0x860, onSend, mSearchType= " + mSearchType + ",mObjectType=" + mObjectType +
                ", timeType= " + mTimeType + ", targetType= " + mTargetType + ", targetID= " + mTargetID + ", searchStr= " + mSearchStr +
                ", startSeq= " + mStartSeq + ", requestNum= " + mRequestNum + ", direct= " + mDirect);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // All parsing of the reply is done by the object manager's handler, which therefore
        // defines the response layout.
        m_service.getObjectManager().getBgG().onSearchRespond(rb);
    }
}
