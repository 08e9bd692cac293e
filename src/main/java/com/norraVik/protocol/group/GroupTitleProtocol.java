/*
 * Changes a discussion group's title and processes the server's broadcast of a title change.
 * requestChangeTitle trims the title, stores it with the group ID and the notice choice on the
 * handler's protocol, and sends; onSend writes these in the header's order. onRespond reads the
 * full reply and reports the outcome to the UI only when the current user made the change. On
 * success it updates the cached group and, if the notice flag is set, inserts a local notice
 * message into the chat.
 */
package com.norraVik.protocol.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.pack.GroupNoticePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.ProtocolBase;

/*
[发送][NsDisGroupChangeTitle][修改标题]

4      uint32     群ID
 2      uint16     修改的标题长度
 N01    string     修改的标题内容
 1      uint8      通知标志

[接收][NsDisGroupChangeTitle][修改标题]
4       uint32 群ID
 2       uint16  标题长度
 N02   string  标题内容
 4       uint32 用户ID
 4      uint32  修改时间
 1      uint8   通知标志
 1      uint8   返回结果，0，成功
 2      uint16   返回原因长度
 N03  string   返回原因

 */

public class GroupTitleProtocol extends ProtocolBase {
    
    public GroupTitleProtocol(CoService coService) {
        super(867, coService);
    }
    
    private int groupId = -1;
    private String title = null;
    private boolean enabled = false;
    
    @Override
    public boolean onSend(WriteBuffer body) {
        body.writeInt(groupId);
        body.writeUtf8String(title);
        // A true notice argument is written as 0 and a false one as 1.
        body.writeByte((byte) (enabled ? 0 : 1));
        return true;
    }
    
    public static void requestChangeTitle(CoService cs, int gId, @NonNull String title, boolean notice) {
        GroupTitleProtocol gTP = (GroupTitleProtocol) cs.getProtocolHandler()
                .getCCProtocol(867);
        // 处理，因为群名字太长，所以，一旦字数过长的话，前端直接截断
        if (title.length() > 15) {
            title = title.substring(0, 15);
        }
        gTP.groupId = gId;
        gTP.title = title;
        gTP.enabled = notice;
        gTP.send();
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
        
        int gId = buff.readInt();
        String p_title = buff.readUtf8String();
        int uId = buff.readInt();
        int time = buff.readInt();
        
        byte noticeMode = buff.readByte();
        byte errorCode = buff.readByte();
        String reasons = buff.readUtf8String();
        
        Logger2.info("NsDisGroupChangeTitle, onRespond, _flag: " + noticeMode + ", result=" + errorCode
                + ", reason=" + reasons);
        
        boolean result = (errorCode == 0);
        
        // Only the user who made the change gets the result message. A failure with no server
        // reason uses the modify_fail string.
        if (uId == m_service.getCurrentUser().getId()) {
            String mPara = reasons;
            if (!result) {
                if (TextUtils.isEmpty(mPara)) {
                    mPara = m_service.getStringResource(R.string.modify_fail);
                }
            }
            GroupCreateRequest msg = GroupCreateRequest.createLimitCheck(result, mPara);
            m_service.postProcessMessage(msg);
        }
        
        // The new title is applied on every successful reply, whoever made the change.
        if (result) {
            DiscussGroup group = m_service.getObjectManager().getDisGroup(gId);
            group.setDraftText(p_title);
            m_service.sendObjectMessageRaw(group);
            
            if (noticeMode != 0) {
                // 标题修改通知
                ChatMsg cMsg = new ChatMsg(m_service);
                cMsg.setSendID(m_service.getCurrentUser().getId());
                cMsg.setRecType(2);
                cMsg.setRecID(gId);
                cMsg.setClientTime(time);
                cMsg.setServerTime(time);
                cMsg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
                cMsg.setDisplayType(5);
                String msg = GroupNoticePacker.buildTitleChangeMsg(m_service,
                        2, uId, p_title);
                cMsg.computeDataFromOriginalString(msg);
                cMsg.setSent(false);
                cMsg.setIsUnnotifyMsg(true);
                cMsg.setIsRead(true);
                cMsg.setIsRead(true);
                
                m_service.getChatMsgManager().receiveMsg(cMsg);
            }
        }
    }
}
