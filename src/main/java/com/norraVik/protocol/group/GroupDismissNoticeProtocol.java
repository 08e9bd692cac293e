/*
 * Handles the server's notice that a discussion group has ended; onSend returns false, so this
 * protocol only receives. On receipt it updates the group's entry in the account background with
 * the current elapsed seconds. It then posts a type-7 GroupCreateRequest carrying the group's key
 * and a display name, and calls notifyGroupList(2) on the group list background.
 */
package com.norraVik.protocol.group;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.ProtocolBase;

/**
 * [接收][NsDisGroupDismiss][结束讨论组]
   4      uint32     群ID
 */
public class GroupDismissNoticeProtocol extends ProtocolBase {
    
    public GroupDismissNoticeProtocol(CoService coService) {
        super(877, coService);
    }
    
    @Override
    public boolean onSend(WriteBuffer body) {
        return false;
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
        int gId = buff.readInt();
        CCObjectManager oM = m_service.getObjectManager();
        DiscussGroup group = oM.getDisGroup(gId);
        oM.getAccountBG().setItemIndex(group.getHashKey(), TimeUtil.getElapsedSeconds(), false, true);
        
        String groupName = group.getDraftText();
        // A null or empty title falls back to the localized disgroup string, so the posted message
        // always carries a name.
        if (groupName == null || "".equals(groupName)) {
            groupName = m_service.getString(R.string.disgroup);
        }
        
        GroupCreateRequest gcr = GroupCreateRequest.ofNameAndKey(7,
                group.getHashKey());
        gcr.setName(groupName);
        m_service.postProcessMessage(gcr);
        
        oM.getBgT().notifyGroupList(2);
    }
}
