/*
 * Sends profile changes to the server under protocol id 1121 and applies successful replies
 * locally. MODIFY requests carry key-tagged entries collected in params, and each public helper
 * except modifyProfile clears params first, so a MODIFY request holds the one entry its helper
 * added. The head fields hold a new image only after modifyHeadAndDefault, and onRespond uses them
 * to choose between updating the account image and passing params with sourceType to
 * BgU.applySettings. MODIFYPASSWORD instead sends nickname, an MD5 digest of signature and sex
 * from separate fields, and its reply handler passes on the undigested signature value.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupObject;
import com.norraVik.processPM.UserInfoMessage;

/**
 * 更新用户信息接口（0x461）
 * 说明：修改用户昵称、头像、个性签名、性别等信息
 */
public class ModifyInfoProtocol extends MultiSubProtocol {
    /**
     * Entries for a MODIFY request keyed by a one-byte field key; onRespond passes them to
     * applySettings on success, so they describe the last request sent.
     */
    private HashList<Byte, Object> params = null;
    private String nickname = "";
    private String signature = "";
    private int sex = 0;
    private String newHeadUrl = "";
    private String defaultHeadUrl = "";

    /**
     * Source type written before each head value; only the head helpers change it, so other
     * requests keep the last one set, starting at 2.
     */
    private int sourceType = 2;

    public ModifyInfoProtocol(CoService cs) {
        super(1121, cs);
        this.params = new HashList<>();
    }

    /**
     * 修改昵称
     */
    public static void modifyNickname(CoService cs, String nickname) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        // Nulling the head fields makes the reply take the applySettings path instead of the
        // account image path.
        protocol.setHeadUrls(null, null);
        protocol.clearParams();
        protocol.putNickname(nickname);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改性别
     */
    public static void modifyGender(CoService cs, int i) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        protocol.setHeadUrls(null, null);
        protocol.clearParams();
        protocol.putGender(i);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改个性签名
     */
    public static void modifySignature(CoService cs, String signature) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        protocol.setHeadUrls(null, null);
        protocol.clearParams();
        protocol.putSignature(signature);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改头像来源
     */
    public static void modifyHeadSource(CoService cs, int source, String imageMd5) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        protocol.setHeadUrls(null, null);
        protocol.clearParams();
        protocol.putHeadSource(source, imageMd5);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改头像（键 0x08）
     */
    public static void modifyHeadType(CoService cs, int source, String imageMd5) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        protocol.setHeadUrls(null, null);
        protocol.clearParams();

        protocol.putHeadType(source, imageMd5);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改头像（键 0x0B）
     */
    public static void modifyHeadUrl(int source, String imageMd5) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1121);
        protocol.setHeadUrls(null, null);
        protocol.clearParams();

        protocol.putHeadTypeAlt(source, imageMd5);
        protocol.sendWithSub(MODIFY);
    }

    /**
     * 修改头像
     */
    public static void modifyHeadAndDefault(CoService cs, String md5, String oldMd5) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        protocol.clearParams();
        // Unlike the other helpers this records md5 as the new head so the reply can set it as the
        // account image; the entry itself goes under KEY_LOCATION.
        protocol.setHeadUrls(md5, oldMd5);

        protocol.putLocation(md5);

        protocol.sendWithSub(MODIFY);
    }

    /**
     * 提交账号信息（第二项以MD5发送）
     */
    public static void modifyProfile(CoService cs, String newNickname, String sign, int sex) {
        ModifyInfoProtocol protocol = (ModifyInfoProtocol) cs.getProtocolHandler().getCCProtocol(1121);
        // params is left as is here because MODIFYPASSWORD does not write it.
        protocol.setHeadUrls(null, null);
        protocol.setProfile(newNickname, sign, sex);
        protocol.sendWithSub(MODIFYPASSWORD);
    }

    private void putNickname(String nickname) {
        this.params.append(KEY_NICKNAME, nickname);
    }

    private void putSignature(String signature) {
        this.params.append(KEY_SIGNATURE, signature);
    }

    private void putGender(int gender) {
        this.params.append(KEY_GENDER, gender);
    }

    private void putHeadSource(int source, String md5) {
        this.sourceType = source;
        this.params.append(KEY_HEADURL, md5);
    }

    /**
     * 设置头像来源
     */
    private void putHeadType(int source, String md5) {
        this.sourceType = source;
        this.params.append(KEY_HEAD_NEWTYPE, md5);
    }

    private void putHeadTypeAlt(int source, String md5) {
        this.sourceType = source;
        this.params.append(KEY_HEAD_NEWTYPE_ALT, md5);
    }

    private void putLocation(String newDefaultHead) {
        this.params.append(KEY_LOCATION, newDefaultHead);
    }

    /**
     * 设置更新头像后本地更新地址
     */
    private void setHeadUrls(String newHead, String defaultHead) {
        this.newHeadUrl = newHead;
        this.defaultHeadUrl = defaultHead;
    }

    /**
     * 设置个人信息
     */
    private void setProfile(String nickname, String sign, int gender) {
        this.nickname = nickname;
        this.signature = sign;
        this.sex = gender;
    }

    /**
     * 去掉参数，用作新的设置
     */
    private void clearParams() {
        this.params.clear();
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer packet) {
        Logger2.error("NsModifyInfo, 0x461, onSend, subCMD= " + subCMD);

        switch (subCMD) {
            case MODIFY:
                final int num = this.params.size();

                // The entry count is sent as a single byte, then each key byte followed by its
                // value, in params index order; for example modifyGender(cs, 1) sends count 1, key
                // 0x10, then the int 1.
                packet.writeByte((byte) num);

                for (int i = 0; i < num; ++i) {
                    byte key = this.params.keyAt(i);
                    packet.writeByte(key);

                    switch (key) {
                        case KEY_NICKNAME:  // 修改昵称
                        case KEY_SIGNATURE: // 修改个性签名
                            packet.writeUtf8String((String) params.getAt(i));
                            break;

                        case KEY_GENDER:    // 修改性别
                            int gender = (Integer) this.params.getAt(i);
                            packet.writeInt(gender);
                            break;

                        // Head keys write sourceType as an int before the UTF-8 value; a key with
                        // no case here would write only its key byte.
                        case KEY_HEADURL: // 头像来源类型 + 值
                        case KEY_HEAD_NEWTYPE:
                        case KEY_HEAD_NEWTYPE_ALT:
                            packet.writeInt(this.sourceType);
                            packet.writeUtf8String((String) params.getAt(i));
                            break;

                        case KEY_LOCATION:
                            packet.writeUtf8String((String) params.getAt(i));
                            break;
                    }
                }
                break;

            case MODIFYPASSWORD:
                packet.writeGbkString(this.nickname);
                // The signature field is sent as its MD5 digest, GBK-encoded like the nickname.
                packet.writeGbkString(DigestUtil.md5String(this.signature));
                packet.writeInt(this.sex);
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte subCMD = buffer.readByte();
        Logger2.trace("QiSH", "NsModifyInfo(onRespond): " + subCMD);
        switch (subCMD) {
            case MODIFY:
                byte result = buffer.readByte();
                // The error text is read for every result, so the buffer is consumed the same way
                // on success and failure.
                String errMsg = buffer.readUtf8String();

                String log = "NsModifyInfo, 0x461, onRespond, ret= " + result + ", newHead= " + newHeadUrl + ", reason=" + errMsg;

                boolean bSuccess = result == 0;

                if (bSuccess) {
                    // A non-null newHeadUrl marks a head change: the account image path is
                    // updated, both head fields are cleared so a later reply cannot apply them
                    // again, and UserInfoMessage 7 is posted.
                    if (this.newHeadUrl != null) {
                        GroupObject account = this.m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId);
                        account.setImagePath(this.newHeadUrl);
                        log += ", defaultHead= " + this.defaultHeadUrl;

                        /** 通知界面 */
                        m_service.sendObjectUpdate(account);

                        newHeadUrl = null;
                        defaultHeadUrl = null;

                        m_service.postProcessMessage(UserInfoMessage.createSubCmd(7));
                    } else {
                        m_service.getObjectManager().getBgU().applySettings(this.sourceType, this.params);
                    }
                }

                String reason = errMsg;

                // On failure an empty or null server reason falls back to the modify_fail string;
                // the result message is posted in every case.
                if (!bSuccess && TextUtils.isEmpty(reason)) {
                    reason = m_service.getStringResource(R.string.modify_fail);
                }

                this.m_service.postProcessMessage(UserInfoMessage.createResult(bSuccess, reason));
                Logger2.debug(log + ", size = " + params.size());
                break;

            case MODIFYPASSWORD:
                byte bResult = buffer.readByte();
                UserInfoMessage modifyPassword = UserInfoMessage.createSubCmd(6);
                modifyPassword.setModifyPasswordResult(bResult == 0);
                // The value passed on as the new password is the plain signature field, not the
                // digest that was sent.
                modifyPassword.setNewPassword(this.signature);
                this.m_service.postProcessMessage(modifyPassword);
                break;
        }
    }

    /** 子协议 */
    private static final int MODIFY = 0x00;
    private static final int MODIFYPASSWORD = 0x01;

    /** key */
    private static final byte KEY_NICKNAME = 0x00;
    private static final byte KEY_SIGNATURE = 0x01;
    /**
     * Gender is sent under key 0x10 with an int value, while the string keys use the low range.
     */
    private static final byte KEY_GENDER = 0x10;
    private static final byte KEY_LOCATION = 0x04;
    private static final byte KEY_HEADURL = 0x09;
    private static final byte KEY_HEAD_NEWTYPE = 0x08;
    private static final byte KEY_HEAD_NEWTYPE_ALT = 0x0B;
}
