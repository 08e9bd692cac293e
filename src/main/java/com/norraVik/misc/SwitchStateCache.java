/*
 * Collects per-object boolean switch values keyed by hash key. sendAndClear sends them together as
 * one sub-command 3 ItemListMessage through the service and empties the cache. applyFlag also
 * records the value and, for clean objects of type 0, sends a set-friend-flag request straight
 * away.
 */
package com.norraVik.misc;

import com.norraVik.core.CoService;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.protocol.LoginQueryProtocol;

/**
 * 开关状态变化缓存，统一打包后提交
 */
public class SwitchStateCache {
    private HashList<String, Boolean> switchStates = null;

    public SwitchStateCache() {
        switchStates = new HashList<>();
    }

    /**
     * The one-argument form records false.
     */
    public void setFlag(String key) {
        this.setFlag(key, false);
    }

    public void setFlag(String key, boolean value) {
        this.switchStates.append(key, value);
    }

    private void applyFlagValue(CoService service, String key, boolean value) {
        switchStates.append(key, value);

        BaseChatObject bco = service.getObjectManager().getObjectByKey(key);
        // Dirty objects are only cached; they go out later with sendAndClear.
        if (bco.isDirty()) {
            return;
        }

        // 类型为0的对象才发送协议
        int[] sepArr = BaseChatObject.parseHashKey(key);
        if (sepArr == null || sepArr[0] != 0) {
            return;
        }
        LoginQueryProtocol.sendSetFriendFlag(sepArr[1], value);
    }

    public void applyFlag(CoService service, String key) {
        this.applyFlagValue(service, key, false);
    }

    private void clearCache() {
        this.switchStates.clear();
    }

    private int count() {
        return this.switchStates.size();
    }

    private ItemListMessage buildSwitchPacket(CoService service) {
        CCObjectManager objMgr = service.getObjectManager();
        ItemListMessage packet = ItemListMessage.ofSubCmd(3);

        int count = this.switchStates.size();
        packet.setCount(count);
        for (int i = 0; i < count; i++) {
            // Entry i is written at index i with its cached flag, so the packet order follows the
            // HashList's order.
            objMgr.getObjectByKey(this.switchStates.keyAt(i)).writeToPacketWithFlag(packet, i, this.switchStates.getAt(i));
        }
        return packet;
    }

    public void sendAndClear(CoService service) {
        if (count() != 0) {
            service.postProcessMessage(buildSwitchPacket(service));
        }
        // The cache is cleared even when it was empty, leaving it ready for the next batch.
        clearCache();
    }
}
