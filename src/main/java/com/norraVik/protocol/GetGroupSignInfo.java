/*
 * Requests sign status for a group under command 1927. requestGroupSignInfo stores uid, groupId
 * and signType on the protocol instance, and onSend writes groupId, uid and signType as three
 * ints. On result 0 the reply holds two uid arrays, logged as signed and not signed. These are
 * passed, together with the uid and the stored signType, to the background object's
 * updateGroupSignInfo.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class GetGroupSignInfo extends ProtocolBase {

    private int groupId;
    private int uid;
    /**
     * The reply handler reads this field again instead of getting it from the reply, so a second
     * request sent before the first reply arrives changes the value that reply is stored under.
     */
    private int signType;

    public GetGroupSignInfo(CoService coService) {
        super(1927, coService);

        groupId = -1;
        uid = -1;
        signType = 0;
    }

    public static void requestGroupSignInfo(int uid, int groupId, int signType) {
        GetGroupSignInfo pInstance = (GetGroupSignInfo) CoService.getInstance().getProtocolHandler().getCCProtocol(1927);
        pInstance.uid = uid;
        pInstance.groupId = groupId;
        pInstance.signType = signType;
        pInstance.send();
    }

    @Override
    public boolean onSend(WriteBuffer bw) {
        bw.writeInt(groupId);
        bw.writeInt(uid);
        bw.writeInt(signType);
        return true;
    }

    @Override
    public boolean onRespond(int callBackParam, ReadBuffer br) {
        byte result = br.readByte();
        int groupId = br.readInt();
        int uid = br.readInt();
        if (result == 0) {
            // Each array is a short length followed by that many ints; a length of 0 gives an
            // empty array.
            int oldLen = br.readShort();
            int oldUids[] = new int[oldLen];
            for (int i = 0; i < oldLen; i++) {
                oldUids[i] = br.readInt();
            }

            int newLen = br.readShort();
            int newUids[] = new int[newLen];
            for (int i = 0; i < newLen; i++) {
                newUids[i] = br.readInt();
            }

            Logger2.info("sign~", "NsGetGroupSignInfo, SignNum:" + oldLen + ",notSignNum:" + newLen + " , " + uid);
            // The enterprise id comes from the reply (it echoes the request's ids in the order sent,
            // so uid holds the enterprise); the reply carries no date, so the requested one is used.
            m_service.getObjectManager().getBgA().updateGroupSignInfo(uid, this.signType, oldUids, newUids);

        } else {
            Logger2.error("sign~", "NsGetGroupSignInfo,respond,fail: " + result);
        }
        return true;
    }
}
