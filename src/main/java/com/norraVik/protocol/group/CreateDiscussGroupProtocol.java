/*
 * Builds and sends the request that creates a discussion group from a name and a list of member
 * IDs. Both static entry points get the command-864 protocol from the handler, store their
 * arguments in its fields and call send. onSend then writes those fields in the header's order,
 * and the reply is not parsed.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.protocol.ProtocolBase;

/*
0x0360 NsDisGroupCreate
创建讨论组
2 uint16 名字长度
S 名字
1 uint8 成员人数 <= 128
4*N uint32 成员的id 一个或多个
4 int flag
4 int mode

 @MsgID NsDisGroupCreate
 */
@SuppressWarnings("FieldCanBeLocal")
public class CreateDiscussGroupProtocol extends ProtocolBase {
    
    public CreateDiscussGroupProtocol(CoService coService) {
        super(864, coService);
    }
    
    private String groupName = null;
    private int[] memberIds = null;
    private int joinFlag;
    private int joinMode;
    
    public static void requestCreateWithOptions(String groupName, int[] userIds, int flag, int mode) {
        CreateDiscussGroupProtocol cDGProtocol = (CreateDiscussGroupProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(864);
        cDGProtocol.groupName = groupName;
        cDGProtocol.memberIds = userIds;
        cDGProtocol.joinFlag = flag;
        cDGProtocol.joinMode = mode;
        cDGProtocol.send();
    }
    
    /**
     * Same as requestCreateWithOptions with flag and mode both zero. They are set explicitly
     * because the fields keep whatever the previous request stored.
     */
    public static void requestCreate(String groupName, int[] userIds) {
        CreateDiscussGroupProtocol cDGProtocol = (CreateDiscussGroupProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(864);
        cDGProtocol.groupName = groupName;
        cDGProtocol.memberIds = userIds;
        cDGProtocol.joinFlag = 0;
        cDGProtocol.joinMode = 0;
        cDGProtocol.send();
    }
    
    @Override
    public boolean onSend(WriteBuffer body) {
        body.writeUtf8String(groupName);
        int memberCount = memberIds.length;
        // Going over the header's 128-member limit is only logged, and the send still goes ahead.
        if (memberCount > 128) {
            Logger2.error("创建讨论组人数超过128");
        }
        // The count goes out as one byte, followed by that many four-byte IDs; for example, three
        // members give 1 + 12 bytes.
        body.writeByte((byte) memberCount);
        for (int id : memberIds) {
            body.writeInt(id);
        }
        body.writeInt(joinFlag);
        body.writeInt(joinMode);
        
        return true;
    }
    
    @Override
    public void onRespond(ReadBuffer buff) {
        
    }
}
