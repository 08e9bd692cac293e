package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;

public class PushSettingProtocol extends ProtocolBase {

    /**
     * These -1 defaults go out unchanged if send() is called without sendPushSetting.
     */
    private byte type = -1;
    private byte pushEnabled = -1;
    private int targetId = -1;

    public PushSettingProtocol(CoService service) {
        super(1585, service);
    }

    public static void sendPushSetting(CCProtocolHandler handler, byte type, byte pushEnabled, int targetId) {
        Logger2.debug("发送0x631设置推送协议，" + (type == 1 ? "好友" : "企业群") + "ID: " + targetId + ", 是否推送: "
                + (pushEnabled == 1));
        PushSettingProtocol protocol = (PushSettingProtocol) handler.getCCProtocol(1585);
        protocol.setType(type);
        protocol.setPushEnabled(pushEnabled);
        protocol.setTargetId(targetId);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        out.writeByte(this.type);
        out.writeByte(this.pushEnabled);
        out.writeInt(this.targetId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buff) {
        byte type = buff.readByte();
        byte pushEnabled = buff.readByte();
        int targetId = buff.readInt();
        Logger2.debug("收到0x631设置推送协议，type: " + (type == 1 ? "好友" : "企业群") + ", 是否推送: "
                + (pushEnabled == 1) + ", targeId: " + targetId);

        // Type 1 is a friend. Every other type value is treated as an enterprise group.
        if (type != 1) {
            com.norraVik.objects.Department group = super.m_service.getObjectManager().getCoGroup(targetId);
            com.norraVik.viewData.NotifyTypeHelper.setGroupNotify(group, pushEnabled == 1);
            super.m_service.sendObjectMessageRaw(group);
        } else {
            FriendEntry friend = super.m_service.getObjectManager().getUser(targetId);
            // Push flag 1 means enabled. Any other value is stored as false.
            friend.setAllowAdd(pushEnabled == 1);
            // The change is persisted before the updated object is sent out.
            super.m_service.getObjectManager().replaceFriend(targetId);
            if (targetId == 6) {
                FriendEntry member = super.m_service.getObjectManager().getUser(targetId);
                member.setAllowAdd(pushEnabled == 1);
                super.m_service.getObjectManager().replaceFriend(targetId);
                super.m_service.sendObjectMessageRaw(member);

            } else {
                super.m_service.sendObjectMessageRaw(friend);
            }
        }
    }

    private void setType(byte type) {
        this.type = type;
    }

    private void setPushEnabled(byte pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    private void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
