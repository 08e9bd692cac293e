/*
 * Requests the app list of one group, command 0x790, and rebuilds that group's member entries from
 * the reply. The group's item data is cleared first. Each record then sets one member's label,
 * flag bits, status, icon path and ordering fields, some parsed from a JSON extension. Every
 * member also triggers an AttentionStatusProtocol request. After all records are read, contacts
 * are requested, the items are sorted, the group's chat-table rows are rewritten and listeners are
 * notified.
 */
package com.norraVik.protocol;

import com.norraVik.database.CCDatabaseManager;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.ItemCollection;
import com.norraVik.objects.MemberEntry;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.OaBackgroundManager;

import org.json.JSONObject;

public class WebAppMaterialProtocol extends ProtocolBase {
    private int appId;

    public WebAppMaterialProtocol(CoService coService) {
        super(0x790, coService);
        this.appId = -1;
    }

    public static void requestWebAppMaterial(CoService service, int appId) {
        WebAppMaterialProtocol protocol = (WebAppMaterialProtocol) service.getProtocolHandler().
                getCCProtocol(0x790);
        protocol.setAppId(appId);
        protocol.send();
    }

    private void setAppId(int appId) {
        this.appId = appId;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // The request body is only the app id.
        wb.writeInt(appId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        CCObjectManager objectManager = m_service.getObjectManager();
        CCDatabaseManager cache = m_service.getDatabaseManager();
        OaBackgroundManager bg = objectManager.getBgB();
        // url is the base address that icon names for app types 0 and 1 are appended to.
        String url = rb.readGbkString();
        int id = rb.readInt();
        int count = rb.readByte();
        // Clearing before the loop means members absent from this reply do not remain in the
        // group.
        bg.clearOaItemData(id);
        ItemCollection item = m_service.getObjectManager().getBgB().getOaItem(id);
        byte[] flags;
        for (int i = 0; i < count; i++) {
            int userId = rb.readInt();
            MemberEntry entry = item.getOrCreateItem(userId);
            AppObject contact = entry.getProfile();
            String label = rb.readUtf8String();
            rb.readByte(); // skipped field
            // Bits 0 to 4 of the flag byte give extraFlag, type, h5App, receiveNumber and state;
            // for 0x13 these are 1, 1, 0, 0, 1.
            flags = toFlagBits(rb.readByte());
            byte extraFlag = flags[0];
            if (userId == 22) {
                extraFlag = 0;
            }
            byte type = flags[1];
            byte h5App = flags[2];
            byte receiveNumber = flags[3];
            byte state = flags[4];
            int appType = bg.resolveBoardType(type, h5App, receiveNumber);
            int appStatus = rb.readInt();
            String ext = rb.readUtf8String();
            int gid = 0;
            int order = 0;
            String baseUrl = "";
            int rank = -1;
            try {
                JSONObject object = new JSONObject(ext);
                // getInt and getString throw when their key is missing, which ends the parse
                // early. order, logo, gid and rank then keep whatever was set before the throw,
                // with defaults 0, "", 0 and -1.
                order = object.getInt("order");
                baseUrl = object.getString("logo");
                gid = object.optInt("gid", 0);
                rank = object.optInt("helper_show", -1);
                // rank takes helper_index (default 0) only when helper_show is 1; any other value
                // gives -1.
                if (rank == 1) {
                    rank = object.optInt("helper_index", 0);
                } else {
                    rank = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ValueUtil.contains(appType, new int[]{0, 1})) {
                // A status change deletes the old cached icon before the new path is set.
                if (contact.getAppStatus() != appStatus) {
                    bg.deleteHeadImage(contact.getIconPath());
                    contact.setAppStatus(appStatus);
                }
                String iconName = "an/app@" + userId + "_" + objectManager.getBgB().getAdaptiveWidth() + ".png";
                Logger2.trace("mirror_zh", "NsGetWebAppMaterial:onRespond:116:_materialUrl " + url + ",id=" + appType);
                contact.setIconPath(url + iconName);
            } else if (ValueUtil.contains(appType, new int[]{2, 3})) {
                Logger2.trace("mirror_zh", "NsGetWebAppMaterial:onRespond:120:logo=,id=" + appType);
                contact.setIconPath(baseUrl);
            }
            contact.setDraftText(label);
            contact.setAppFlag(appType);
            // Status is set again for every type, including those outside 0 and 1.
            contact.setAppStatus(appStatus);
            contact.setRank(rank);
            entry.setIndex(gid);
            entry.setState(state);
            entry.setPosition(order);
            entry.setExtraCount(extraFlag);
            // Through requestMemberInfo's argument mapping this sends the member id as groupId and
            // the group id as userId, with mode 0 and source 1.
            AttentionStatusProtocol.requestMemberInfo(m_service.getProtocolHandler(), userId,
                    0, 1, id);
        }
        ContactInfoProtocol.requestContact(id);
        CoService.getInstance().getObjectManager().getBgB().getOaItem(id).sortItems();
        if (cache != null && cache.getChatTable(id) != null) {
            // The group's stored rows are deleted and then rewritten from the rebuilt in-memory
            // items.
            cache.getChatTable(id).deleteWebApp(id);
            cache.getChatTable(id).saveWebAppsOf(id);
        }
        bg.refreshOaItem(id);
        objectManager.getBgB().notifyDataChanged();
    }

    // splits the low five bits of the flag byte into separate values
    private byte[] toFlagBits(byte flag) {
        return new byte[]{(byte) ((flag >> 0) & 0x1), (byte) ((flag >> 1) & 0x1),
                          (byte) ((flag >> 2) & 0x1), (byte) ((flag >> 3) & 0x1),
                          (byte) ((flag >> 4) & 0x1)};
    }
}
