/*
 * Changes a department group's message flag on the server and mirrors the confirmed value locally.
 * sendModFlag stores the group ID and flag on the handler's protocol and sends; onSend writes them
 * as a four-byte ID and one byte. On a zero status, the ID and flag from the reply update the
 * cached department. The department is then saved through replaceCoGroupDb, published, and passed
 * to notifyGroupMembers as a one-element list.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Department;
import com.norraVik.protocol.ProtocolBase;

import java.util.ArrayList;

/*
 0x0724 NsCoGroupModMsgFlag 修改部门群消息状态
 发送:
 4 uint32 g_id 要操作的群 id
 1 uint8 flag 要修改的状态
 响应:
 1 uint8 op_stat 0成功
 4 uint32 group_id
 1 uint8 flag
 */
public class GroupModFlagProtocol extends ProtocolBase {
    
    public GroupModFlagProtocol(CoService coService) {
        super(1828, coService);
    }
    
    private int groupId = -1;
    private int flag = -1;
    
    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeInt(groupId);
        // Only the low 8 bits of flag are written; the -1 default would go out as 0xFF if a send
        // happened before sendModFlag set a value.
        wb.writeByte((byte) flag);
        return true;
    }
    
    /**
     * 发送
     */
    public static void sendModFlag(CCProtocolHandler cpHandler, int groupId, int flag) {
        GroupModFlagProtocol cp = (GroupModFlagProtocol) cpHandler.getCCProtocol(1828);
        cp.setGroupId(groupId);
        cp.setFlag(flag);
        cp.send();
    }
    
    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    private void setFlag(int flag) {
        this.flag = flag;
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
        boolean isValid = Boolean.valueOf(buff.readByte() == 0);
        
        // On a non-zero status the rest of the reply is left unread and nothing local changes.
        if (isValid) {
            int gId = buff.readInt();
            byte flag = buff.readByte();
            Logger2.wtf("debugTest", "NsCoGroupModMsgFlag(onRespond) : " + flag + " , " + gId);
            Department cg = m_service.getObjectManager().getCoGroup(gId);
            cg.setMode(flag);
            m_service.getObjectManager().replaceCoGroupDb(cg.getId());
            m_service.sendObjectMessageRaw(cg);
            ArrayList<Integer> refreshGroupIds = new ArrayList<>();
            refreshGroupIds.add(gId);
            m_service.getObjectManager().getBgT().notifyGroupMembers(refreshGroupIds);
        }
    }
}
