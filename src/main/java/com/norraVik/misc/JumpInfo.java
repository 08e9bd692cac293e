/*
 * Holds at most one pending navigation request, which runs against a MainActivity when activate is
 * called. Each setter records a jump type and the data that type needs, overwriting any earlier
 * type. activate dispatches on that type to ActivitySwitcher and then resets it to -1, so one
 * request fires once. Only jumpType is reset, and nsId, keyId, chatKey and appShareItem keep their
 * last values.
 */
package com.norraVik.misc;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.MainActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.appShare.AppShareItemBase;

public class JumpInfo {
    /**
     * Any value that activate does not handle, including the default -1, makes activate do nothing
     * except the reset.
     */
    private int jumpType = -1;
    // -1：默认，不做任何跳转
    // 0：打开downedFile
    // 1：打开webfile
    // 3：点击好友、离线聊天或群聊跳转
    // 5：应用分享
    // 6：打开网盘文件，在主页面自己的个人网盘
    // 7：跳到网盘文件，并开始下载

    private int nsId = 0;// 打开webfile用的ID

    private String keyId = "-1"; // 网络文件id
    private String chatKey = null;

    private AppShareItemBase appShareItem = null;

    public JumpInfo() {

    }

    // 打开downfile
    public void setDownedFile() {
        jumpType = 0;
        Logger2.info("jumpInfo", "jumpInfo, set, downedFile.");
    }

    // 打开webFile
    public void setWebFile(int nsID) {
        jumpType = 1;
        nsId = nsID;
        Logger2.info("jumpInfo", "jumpInfo, set, webfile. nsID=" + nsId);
    }

    // 应用分享标识
    public void setAppShare(AppShareItemBase item) {
        jumpType = 5;
        appShareItem = item;
        // item must not be null, because its class name is read for the log line.
        Logger2.info("jumpInfo", "jumpInfo, set, app share. info type=" + item.getClass().getName());
    }

    // 点击单聊 hk
    public void setChatKey(String key) {
        jumpType = 3;
        chatKey = key;
        Logger2.info("jumpInfo", "jumpInfo, set, singleChat. hk=" + chatKey);
    }

    // 打开网盘文件
    public void setWpFile(String keyID) {
        jumpType = 6;
        keyId = keyID;
        Logger2.info("jumpInfo", "jumpInfo, set, wpFile. keyID=" + keyId);
    }

    // 网盘文件，并开始下载
    public void setWpFileStopDown() {
        jumpType = 7;
        // Only the type changes. keyId keeps whatever setWpFile stored, or -1, and here it is only
        // logged.
        Logger2.info("jumpInfo", "jumpInfo, set, wpFile. keyID=" + keyId);
    }

    public void activate(MainActivity mainActivity) {
        switch (jumpType) {
            case 0:
                Logger2.info("jumpInfo", "activate, downedFile jump.");
                // Lists the U_DOWNLOAD directory from the path manager, passing it both as the
                // start path and as the last argument, and uses the downloaded-file string as the
                // title.
                ActivitySwitcher.openFileSelect(mainActivity, 1, 2,
                        mainActivity.getMainApp().getPathManager().getPath("U_DOWNLOAD"),
                        mainActivity.getString(R.string.downloaded_file),
                        mainActivity.getMainApp().getPathManager()
                                .getPath("U_DOWNLOAD"));
                break;
            case 1:
                Logger2.info("jumpInfo", "activate, webfile jump. nsID=" + nsId);
                ActivitySwitcher.openWebFile(mainActivity, nsId);
                break;
            case 3:
                Logger2.info("jumpInfo", "activate, singleChat jump. hk=" + chatKey);
                // parseHashKey turns the chat key into an int array whose elements 0 and 1 select
                // the target. When it returns null, this case opens nothing.
                int[] typeRes = BaseChatObject.parseHashKey(chatKey);
                if (typeRes != null) {
                    // This branch and the fallback below make the same switchToChat call. The
                    // checks run in order, and the first match ends the case.
                    if (typeRes[0] == 0 && typeRes[1] == 6) {// 保密聊天
                        ActivitySwitcher.switchToChat(mainActivity, chatKey, "");
                        break;
                    }
                    if (typeRes[1] == 7) {// 网信 进入群资料页
                        // For codes 7 and 8, a packet with sub-command 53 carrying the chat key is
                        // sent before the profile page opens. Code 9 opens its page without
                        // sending anything.
                        ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(53);
                        pmp.setMsgHashkey(chatKey);
                        mainActivity.sendMessage(pmp);
                        ActivitySwitcher.openVerifyMember(mainActivity);
                        break;
                    }
                    if (typeRes[1] == 8) {// 网信 进入校园群资料页
                        ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(53);
                        pmp.setMsgHashkey(chatKey);
                        mainActivity.sendMessage(pmp);
                        ActivitySwitcher.openVerifyNorgroup(mainActivity, 0);
                        break;
                    }
                    if (typeRes[1] == 9) {// 网信 进入群聊个人资料页
                        ActivitySwitcher.openVerifyMemberFromFriend(mainActivity);
                        break;
                    }
                    // Any other code opens the chat for the key.
                    ActivitySwitcher.switchToChat(mainActivity, chatKey, "");
                }
                break;
            case 5:
                Logger2.info("jumpInfo", "jump to appShareItem isNull="
                        + (appShareItem == null));
                // A null share item skips the jump, but the type is still reset below.
                if (appShareItem != null) {
                    ActivitySwitcher.openSelectMember(mainActivity, appShareItem);
                }
                break;
            case 6:
                Logger2.info("jumpInfo", "activate, wpFile jump. keyID=" + keyId);
                ActivitySwitcher.openNetdiskDetail(mainActivity, keyId);
                break;
            case 7:
                // Case 7 ignores keyId and opens the net disk view with type 2.
                Logger2.info("jumpInfo", "activate, wpFileStopDown jump. keyID=" + keyId);
                // 跳转到网盘页面正在下载
                ActivitySwitcher.openNetdiskWithViewType(mainActivity, 2);
                break;
        }
        // Resetting after the switch makes a second activate call a no-op until a setter runs
        // again.
        jumpType = -1;
    }
}
