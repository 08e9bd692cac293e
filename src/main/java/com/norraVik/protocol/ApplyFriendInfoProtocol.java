/*
 * Fetches friend applications under command 2113 in three forms and posts each reply as a
 * ShieldSettingRequest. The static request methods fill fields on the single registered instance
 * and call sendWithSub, so each request overwrites the values of the one before it. packBody
 * writes those fields for the chosen sub-command, and onRespond dispatches on the sub-command byte
 * at the head of the reply. Sub 1 also updates the cached FriendEntry of each applicant before
 * posting.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.processPM.ShieldSettingRequest;

public class ApplyFriendInfoProtocol extends MultiSubProtocol {
    /**
     * Written as a short by subs 1 and 2. requestApplyList stores its count argument here, and
     * requestApplyPage stores its sub_cmd argument.
     */
    private int subCmd = -1;
    private int offset = 0;
    /**
     * Used only by sub 4, where requestApplyDetail stores the fid in it.
     */
    private int count = -1;

    public ApplyFriendInfoProtocol(CoService coService) {
        super(2113, coService);
    }

    private void setSubCmd(int subCmd) {
        this.subCmd = subCmd;
    }

    private void setOffset(int offset) {
        this.offset = offset;
    }

    private void setCount(int count) {
        this.count = count;
    }

    /**
     * The count argument goes into subCmd and is sent as the short after the offset. The body then
     * ends with a fixed byte 2.
     */
    public static void requestApplyList(CoService cs, int offset, int count) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) cs.getProtocolHandler().getCCProtocol(2113);
        protocol.setOffset(offset);
        protocol.setSubCmd(count);
        protocol.sendWithSub(1);
    }

    public static void requestApplyPage(CoService coService, int offset, int sub_cmd) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) coService.getProtocolHandler().getCCProtocol(2113);
        protocol.setOffset(offset);
        protocol.setSubCmd(sub_cmd);
        protocol.sendWithSub(2);
    }

    /**
     * Sub 4 sends only the fid, and its reply lists the inviters for that fid.
     */
    public static void requestApplyDetail(CoService coService, int fid) {
        ApplyFriendInfoProtocol protocol = (ApplyFriendInfoProtocol) coService.getProtocolHandler().getCCProtocol(2113);
        protocol.setCount(fid);
        protocol.sendWithSub(4);
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer wb) {
        Logger2.trace("mirror_zh", "NsGetApplyFriendInfo:onSend:77: _subCMD="+subCMD);
        // Sub 1 body is int offset, short subCmd, byte 2. Sub 2 is the same without the trailing
        // byte, sub 4 is a single int, and any other sub sends an empty body.
        switch (subCMD) {
            case 1:
                wb.writeInt(offset);
                wb.writeShort(subCmd);
                wb.writeByte((byte) 2);
                break;
            case 2:
                wb.writeInt(offset);
                wb.writeShort(subCmd);
                break;
            case 4:
                wb.writeInt(count);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte result = rb.readByte();
        Logger2.trace("mirror_zh", "NsGetApplyFriendInfo:onRespond:105:_subid="+result);
        // The first reply byte selects the layout. Values other than 1, 2 and 4 are ignored and
        // nothing is posted.
        switch (result) {
            case 1: {
                // Each read advances the buffer, so the per-applicant fields must be read in
                // exactly this order or every later record is misaligned.
                int num = rb.readShort();
                ShieldSettingRequest pm = ShieldSettingRequest.ofSubCmd(3);
                // IntKey3 marks which list the message carries: 0 for the sub 1 reply, 1 for sub
                // 2.
                pm.setIntKey3(0);
                Logger2.info("mirror_zh", "NsGetApplyFriendInfo:onRespond:113:num="+num);

                // read content
                for (int i = 0; i < num; i++) {
                    int applyFid = rb.readInt();
                    int applyKind = rb.readInt();
                    int fid = rb.readInt();
                    String lastName = rb.readUtf8String();
                    String remark = rb.readGbkString();
                    byte[] heads = rb.readBytes(2);
                    String code = rb.readUtf8String();
                    int cid = rb.readInt();
                    String cidName = rb.readUtf8String();
                    int entId = rb.readInt();
                    byte status = rb.readByte();

                    // The entry for fid is overwritten with this reply's name, remark, head bytes
                    // and code before the post reads its digital id back.
                    FriendEntry entry = m_service.getObjectManager().getUser(fid);
                    entry.setDraftText(lastName);
                    entry.setRemark(remark);
                    entry.setImageFile(heads);
                    entry.setDigid(code);

                    // The two head bytes form an image path: the first minus one is the folder,
                    // and the second, zero-padded to three digits, is the file name. For example,
                    // {3, 7} gives 2/007.jpg.
                    String headImgPath = (heads[0] - 1) + "/"
                            + String.format("%03d", heads[1]) + ".jpg";

                    // post
                    pm.setFid(i, fid);// FID
                    pm.setIntKey1(i, applyFid);// ApplyFid
                    pm.setStringKey4(i, lastName);
                    pm.setIntKey6(i, applyKind);// ApplyKind
                    pm.setIntKey15(i, cid);// CID
                    pm.setStringKey7(i, remark);// Remark
                    pm.setHeadImagePath(i, headImgPath);// headImagePath
                    pm.setStringKey10(i, entry.getDigid());
                    pm.setStringKey11(i, cidName);//cidName
                    // fid的所属企业id
                    pm.setIntKey16(i, entId);
                    pm.setByteKey8(i, mapApplyStatus(status, entry));// ApplyStatus
                }

                // read结束, 发送post
                pm.setIntKey2(num);
                m_service.postProcessMessage(pm);
                break;
            }

            // The sub 2 layout differs. The leading int is skipped, the remark is read as UTF-8
            // rather than GBK, the head bytes and code are skipped, and the status is passed
            // through unmapped.
            case 2: {
                int num = rb.readShort();
                ShieldSettingRequest pm = ShieldSettingRequest.ofSubCmd(3);
                pm.setIntKey3(1);
                for (int i = 0; i < num; i++) {
                    rb.readInt(); // fid 不要
                    int applyFid = rb.readInt();
                    String lastname = rb.readUtf8String();
                    String remark = rb.readUtf8String();
                    rb.readBytes(2); // header Info 不要
                    rb.readUtf8String(); // head code 不要
                    String cidName = rb.readUtf8String();
                    int enterpriseId = rb.readInt();
                    byte applyStatus = rb.readByte();

                    // post
                    pm.setIntKey1(i, applyFid);
                    pm.setStringKey4(i, lastname);
                    pm.setStringKey7(i, remark);
                    pm.setStringKey11(i, cidName);// cidName
                    pm.setIntKey16(i, enterpriseId);
                    pm.setByteKey8(i, applyStatus);
                }
                pm.setIntKey2(num);
                m_service.postProcessMessage(pm);
                break;
            }
            case 4: {
                int fid = rb.readInt();
                // The inviter count is a signed byte, so at most 127 entries are read, and a
                // negative value reads none.
                byte len = rb.readByte();

                ShieldSettingRequest pm = ShieldSettingRequest.ofSubCmd(9);
                pm.setCount(len);
                Logger2.trace("mirror_zh", "NsGetApplyFriendInfo:onRespond:180:len="+len);
                // The queried fid sits at index 0 of IntKey1, while each inviter fills Fid and
                // StringKey4 at its own index.
                pm.setIntKey1(0, fid);
                for (int i = 0; i < len; i++) {
                    int inviterNumber = rb.readInt();
                    String cidName = rb.readUtf8String();
                    pm.setFid(i, inviterNumber);
                    pm.setStringKey4(i, cidName);
                }

                m_service.postProcessMessage(pm);
                break;
            }
        }
    }

    // 将好友列表中的applyStatus转化为PM中的applyStatus
    private byte mapApplyStatus(byte applyStatus, FriendEntry entry) {
        // 0 and 1 pass through unchanged. 2 and 5 call entry.resetUnreadCount() and become 4 when
        // it returns true, otherwise keeping their own value. Any other status maps to -1.
        switch (applyStatus) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 5:
                if (entry.resetUnreadCount()) {
                    return 4;
                }
                return applyStatus;
            default:
                return -1;
        }
    }
}
