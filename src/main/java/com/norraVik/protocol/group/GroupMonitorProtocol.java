/*
 * Tells the server to start or stop pushing updates for a group. It tracks the last direction sent
 * for each hash key, so repeated requests in the same direction are suppressed. adjustMonitor
 * parses the key into a type and an ID, stores the ID on the handler's protocol and maps the type
 * to a sub-command. packBody then writes the ID.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.protocol.MultiSubProtocol;

/*

 #  NsCoGroupMonitor
 命令号: 	0x0725   (1829)
 子命令: 	0x01 : 监听响应某个部门群
 	0x02 : 取消监听响应某个部门群

 	0x03 : 监听某个讨论组
 	0x04 : 取消监听某个讨论组

 	0x05 : 监听某个自定义群
 	0x06 : 取消监听某个自定义群
 输入参数:
 4      int     group id
 */

public class GroupMonitorProtocol extends MultiSubProtocol {
    
    public GroupMonitorProtocol(CoService coService) {
        super(1829, coService);
        // The static map is created here, so adjustMonitor needs an instance to have been
        // constructed first. Each new instance replaces the map with an empty one.
        monitorCounts = new HashList<>();
    }
    
    private static HashList<String, Integer> monitorCounts = null;
    
    public static void adjustMonitor(CoService coService, String hashKey, boolean enter) {
        if (hashKey == null || hashKey.equals("")) {
            return;
        }
        
        if (!monitorCounts.containsKey(hashKey)) {
            monitorCounts.append(hashKey, 0);
        }
        
        int count = monitorCounts.get(hashKey);
        // 同一方向上不重复发送
        if (count < 0 && !enter || count > 0 && enter) {
            return;
        }
        
        // The count is updated before the type is checked, so an unrecognized type still changes
        // the count while nothing is sent.
        monitorCounts.append(hashKey, count + (enter ? 1 : -1));
        
        int[] keyArray = BaseChatObject.parseHashKey(hashKey);
        
        GroupMonitorProtocol cp = (GroupMonitorProtocol) coService.getProtocolHandler().getCCProtocol(1829);
        cp.setGroupId(keyArray[1]);
        // Type 1 uses sub-commands 5/6, type 2 uses 3/4 and type 3 uses 1/2; enter picks the first
        // of each pair and leave the second.
        switch (keyArray[0]) {
            case 1:
                cp.sendWithSub(enter ? 5 : 6);
                break;
            case 2:
                cp.sendWithSub(enter ? 3 : 4);
                break;
            case 3:
                cp.sendWithSub(enter ? 1 : 2);
                break;
            default:
                break;
        }
    }
    
    private int groupId = 0;
    
    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    @Override
    public boolean packBody(int subCmd, WriteBuffer body) {
        switch (subCmd) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Logger2.debug("NsCoGroupMonitor, subid=" + subCmd + ", gid=" + groupId);
                body.writeInt(groupId);
                break;
        }
        
        return true;
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
    }
    
}
