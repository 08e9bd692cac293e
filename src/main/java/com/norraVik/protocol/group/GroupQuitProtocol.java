package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.ProtocolBase;

/*
[发送][NsDisGroupLeave][退出讨论组]

4      uint32     群ID

[接收][NsDisGroupLeave][退出讨论组]
4       uint32     群ID
 */
public class GroupQuitProtocol extends ProtocolBase {
    
    public GroupQuitProtocol(CoService coService) {
        // Command 869, NsDisGroupLeave.
        super(869, coService);
    }
    
    private int groupId = -1;
    
    @Override
    public boolean onSend(WriteBuffer body) {
        body.writeInt(groupId);
        return true;
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
        int gId = buff.readInt();
        // Responses for a group that is not held locally are ignored, so a repeated response
        // changes nothing.
        if (m_service.getObjectManager().hasDisGroup(gId)) {
            m_service.getObjectManager().getAccountBG()
                    .ensureLoaded(BaseChatObject.makeHashKey(2, gId));
            // The chat entry, the group object and the background entries are removed before the
            // UI is notified (type 5) and the refresher runs.
            m_service.getObjectManager().removeDisGroup(gId);
            // 从群后台移除该讨论组
            m_service.getObjectManager().getBgT().removeFriendGroup(gId);
            // The source set a list status of 2 here; this tree's CoGroupListBackground has no such
            // state, and the list is re-sent to the UI below instead.
            
            GroupCreateRequest gcr = GroupCreateRequest.ofNameAndKey(
                    5, BaseChatObject.makeHashKey(
                            2, gId));
            m_service.postProcessMessage(gcr);
            
            m_service.getObjectManager().getBgT().notifyGroupList(2);
        }
    }
}
