/*
 * Keeps sign data for the foreground: cached group and user sign lists per enterprise id, address
 * items per key, and a map from uploaded file paths to their MD5 names. The registered handler
 * answers sign sub-commands, either by reading the caches or by sending protocol requests.
 * Responses come back through updateGroupSignInfo and updateUserSignInfo, which fill the caches
 * and refresh the UI only when the response matches the date, and for users the hash key, that the
 * last request stored in the shared current-view fields. clean() returns everything to the start
 * state.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AddressInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.EnterpriseSignData;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.protocol.GetGroupSignInfo;
import com.norraVik.protocol.SetSignSettingProtocol;
import com.norraVik.protocol.SubmitSignProtocol;
import com.norraVik.protocol.UserSignInfoProtocol;
import com.norraVik.protocol.WebTimeProtocol;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.task.UploadSignImagesTask;

import java.util.Hashtable;

public class SignBg extends BaseBackground
{
    /**
     * -1 means no date is being viewed. Cases 0 and 1 set it before sending their request, and the
     * update methods compare each response's time against it.
     */
    private int m_curSignDate = -1;
    /**
     * Hash key of the user whose sign list is on screen. Case 0 builds it with kind 3 and case 1
     * with kind 0; updateUserSignInfo only compares against kind-0 keys.
     */
    private String m_curHashKey = "";
    /**
     * A Hashtable, so a missing key returns null and getSignItem creates the item on demand.
     */
    private Hashtable<Integer, AddressInfo> m_itemsByKey = null;
    /**
     * Enterprise id to its cached sign data. Entries are created by getEnterpriseSign and only
     * removed by clean().
     */
    private HashList<Integer, EnterpriseSignData> m_enterpriseSignMap = null;
    /**
     * Local file path to MD5 name, for files already uploaded; case 6 reads it so those files are
     * not uploaded again.
     */
    private HashList<String, String> m_uploadPathMap = null;

    public SignBg(CoService coService)
    {
        super(coService);

        m_enterpriseSignMap = new HashList<>();

        m_itemsByKey = new Hashtable<>();
        m_uploadPathMap = new HashList<>();
    }

    /**
     * Never returns null: an unknown key gets a new AddressInfo, which is stored so later calls
     * and notifyFgRefreshSignItem see the same object.
     */
    @NonNull
    public AddressInfo getSignItem(int keyID)
    {
        AddressInfo item = m_itemsByKey.get(keyID);
        if (item == null)
        {
            item = new AddressInfo(keyID);
            m_itemsByKey.put(keyID, item);
        }

        return item;
    }

    /**
     * Each sub-command reads its arguments from a ChatGroupCmd carried in the message bundle;
     * unknown sub-commands are ignored.
     */
    @Override
    public void registerActivityMsgHandlers()
    {
        m_service.registerMsgHandler(29, new NotifyDispatcher.NotifyCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                ChatGroupCmd packet = ChatGroupCmd.fromBundle(msg.getData());

                switch (packet.getSubCMD())
                {
                    case 0:
                    {
                        // Group list for a date. The date comes from the count field, the
                        // enterprise id from type and the user id from mode.
                        m_curSignDate = packet.getCount();
                        int disID = packet.getType();
                        int userID = packet.getMode();

                        m_curHashKey = BaseChatObject.makeHashKey(3, userID);
                        Logger2.wtf("sign~", "SignBG(SUB_GET_DE_SIGN_LIST) : " + userID + " , " + m_curSignDate + " , " + disID);

                        EnterpriseSignData signData = m_enterpriseSignMap.get(disID);
                        boolean isSign;

                        if (signData != null)
                        {
                            isSign = signData.sendAllSign(m_curSignDate);
                        }
                        else
                        {
                            isSign = false;
                        }

                        // A request is sent only when no cache exists for the enterprise or
                        // sendAllSign reports false.
                        if (!isSign)
                        {
                            GetGroupSignInfo.requestGroupSignInfo(disID, userID, m_curSignDate);
                        }
                    }
                    break;

                    case 1:
                    {
                        // The cached user list is sent to the UI first if present, and a fresh
                        // request is always sent afterwards, so the screen fills at once and
                        // updates when the reply arrives.
                        m_curSignDate = packet.getCount();
                        int curUserID = packet.getMode();
                        m_curHashKey = BaseChatObject.makeHashKey(0, curUserID);
                        int disID = packet.getType();

                        EnterpriseSignData signData = m_enterpriseSignMap.get(disID);
                        if (signData != null)
                        {
                            signData.refreshUserSign(m_curHashKey, m_curSignDate);
                        }

                        UserSignInfoProtocol.requestSignInfo(disID, curUserID, m_curSignDate);
                    }
                    break;

                    case 2:
                    {
                        // The key is read from the mode field; nothing is sent unless getSignItem
                        // has created an item for it.
                        int key = packet.getMode();
                        notifyFgRefreshSignItem(key);
                    }
                    break;

                    case 3:
                        WebTimeProtocol.requestWebTime(m_service.getProtocolHandler());
                        break;

                    case 4:
                        // The whole packet is passed on to the sign protocol.
                        SubmitSignProtocol.sendSign(m_service.getProtocolHandler(), packet);
                        break;

                    case 6:
                    {
                        // Uploads files. An empty or null list stops here, before the path list is
                        // echoed to the UI as command 14.
                        String[] paths = packet.getList();
                        if (paths == null || paths.length < 1)
                        {
                            return;
                        }

                        ChatGroupCmd smsg = ChatGroupCmd.create(14);
                        smsg.setList(paths);
                        CoService.getInstance().postProcessMessage(smsg);

                        for (String upPath : paths)
                        {
                            // A path already uploaded is answered at once with KIND_1 and its
                            // stored MD5 name. A non-image goes out as KIND_4 with an empty value.
                            // Only images are compressed and uploaded.
                            if (m_uploadPathMap.containsKey(upPath))
                            {
                                String md5Name = m_uploadPathMap.get(upPath);
                                sendSignMsg(upPath, ChatGroupCmd.KIND_1, md5Name);
                            }
                            else
                            {
                                // The name is taken after the last '/'. For "/sdcard/a/b.jpg" that
                                // is "b.jpg"; a path with no '/' makes lastIndexOf return -1, so
                                // the whole path is kept.
                                String shortPath = upPath.substring(upPath.lastIndexOf("/") + 1);
                                String[] fileNames = FileUtils.splitExtension(shortPath);

                                Logger2.wtf("WebBrowser", "SignBG(onActivityMsg) : " + fileNames[1] + " , " + shortPath);

                                if (!FileUtils.isImageFile(fileNames[1], false))
                                {
                                    sendSignMsg(upPath, ChatGroupCmd.KIND_4, null);
                                }
                                else
                                {
                                    // The compressed copy is written under the U_IMG directory
                                    // with a name derived from the base name, and it is this file
                                    // that the upload task sends.
                                    String imgName = DownloadThumImageTask.getCompressFileName(fileNames[0]);
                                    String thumPath = m_service.getFileManager().getPath("U_IMG") + imgName;
                                    Logger2.wtf("sign~", "compressPath: " + thumPath);
                                    FileUtil3.compressImage(upPath, thumPath);

                                    // When the packet is flagged, the compressed image is also
                                    // posted as a data URI under command 15, paired with the
                                    // original path. substring(1) drops the first character of the
                                    // extension part.
                                    if (packet.isFlagged())
                                    {
                                        String dataUri = FileUtil3.toBase64DataUri(fileNames[1].substring(1), thumPath);
                                        if (dataUri != null)
                                        {
                                            ChatGroupCmd fgMsg = ChatGroupCmd.create(15);
                                            fgMsg.setLabel(upPath);
                                            fgMsg.setExtraLabel(dataUri);
                                            CoService.getInstance().postProcessMessage(fgMsg);
                                        }
                                    }

                                    // Archived packets start the upload task with mode 3, others
                                    // with 0.
                                    UploadSignImagesTask task = new UploadSignImagesTask(m_service, upPath, thumPath,
                                            packet.isArchived() ? 3 : 0);
                                    m_service.getHttpUploadTaskMgr().addTask(task);
                                }
                            }
                        }
                    }
                    break;

                    case 9:
                    {
                        // The upload task is removed by the same path that case 6 used to add it.
                        String upPath = packet.getLabel();
                        m_service.getHttpUploadTaskMgr().removeTask(upPath);
                    }
                    break;

                    case 10:
                    {
                        // Sends the cached settings for an enterprise; without a cache it only
                        // logs and sends no request.
                        int groupId = packet.getType();
                        EnterpriseSignData signData = m_enterpriseSignMap.get(groupId);
                        if (signData != null)
                        {
                            signData.sendSignData();
                        }
                        else
                        {
                            Logger2.error("sign~", "SignBG(SUB_GET_SIGN_SETTING) : enterprise id error: " + groupId);
                        }
                    }
                    break;

                    case 11:
                    {
                        // The muted, visible and order fields carry the three setting values
                        // passed to the protocol.
                        int groupId = packet.getType();
                        boolean closeBg = packet.isMuted();
                        boolean intoSign = packet.isVisible();
                        int isBatch = packet.getOrder();
                        SetSignSettingProtocol.sendSignSetting(groupId, closeBg, intoSign, isBatch);
                    }
                    break;

                    case 12:
                    {
                        int depID = packet.getType();
                        int userID = m_service.getMsgKeyHolder().userId;
                        // Asks for the current user's list for today, using the start of the day
                        // of the current elapsed-seconds time. m_curSignDate is not changed, so
                        // the reply refreshes the UI only if that date is already the one being
                        // viewed.
                        int date = TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds());
                        UserSignInfoProtocol.requestSignInfo(depID, userID, date);
                    }
                    break;

                    case 13:
                    {
                        int groupId = packet.getType();
                        updateFgAbleSetSettings(groupId);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts command 13 with the group's backup mode as the state; if there are no settings for the
     * group, only a debug line is written.
     */
    public void updateFgAbleSetSettings(int groupId)
    {
        ChatSettings chatSetting = m_service.getVideoFloatManager().getItem(groupId);
        if (chatSetting == null)
        {
            Logger2.debug("sign~", "SignBG(updateFGIsAbleSetSignSettings) : " + groupId);
        }
        else
        {
            ChatGroupCmd msg = ChatGroupCmd.create(13);
            msg.setType(groupId);
            msg.setState(chatSetting.getBackupMode());
            CoService.getInstance().postProcessMessage(msg);
        }
    }

    /**
     * Never returns null; a new EnterpriseSignData is appended under the id on first use, so the
     * update methods can always fill it.
     */
    @NonNull
    public EnterpriseSignData getEnterpriseSign(int id)
    {
        EnterpriseSignData data = m_enterpriseSignMap.get(id);
        if (data == null)
        {
            data = new EnterpriseSignData(id);
            m_enterpriseSignMap.append(id, data);
        }
        return data;
    }

    /**
     * Replaces the enterprise's not-signed and signed lists for the given time with the two
     * arrays. The old contents are cleared first, so a reply carrying empty arrays leaves both
     * lists empty.
     */
    public void updateGroupSignInfo(int enterID, int time, int[] alreadyList, int[] noList)
    {
        EnterpriseSignData signData = getEnterpriseSign(enterID);

        ConcurrentObjectList<Integer> noSignList = signData.getSignListByFlag(time, false);
        ConcurrentObjectList<Integer> signList = signData.getSignListByFlag(time, true);

        // The size check only skips clear() on lists that are already empty.
        if (noSignList.size() > 0)
        {
            noSignList.clear();
        }
        if (signList.size() > 0)
        {
            signList.clear();
        }

        for (int no : noList)
        {
            noSignList.add(no);
        }

        for (int already : alreadyList)
        {
            signList.add(already);
        }

        if (m_curSignDate == time)// 只在日期仍为当前查看的日期时刷新界面
        {
            signData.sendAllSign(time);
        }
        else
        {
            Logger2.wtf("sign~", "SignBG,updateGroupSignInfo,notCurrentDate");
        }
    }

    /**
     * Only the keys of alreadySignList are stored; its values are not read. The list is cleared
     * first, so repeated replies do not add duplicates.
     */
    public void updateUserSignInfo(int enterID, int userID, int time, HashList<Integer, Integer> alreadySignList)
    {
        String hashKey = BaseChatObject.makeHashKey(0, userID);
        EnterpriseSignData sign = getEnterpriseSign(enterID);

        ConcurrentObjectList<Integer> userSign = sign.getSignList(hashKey, time);

        if (userSign.size() > 0)
        {
            userSign.clear();
        }

        for (Integer key : alreadySignList.keys())
        {
            userSign.add(key);
        }

        // Refreshes only when both the kind-0 hash key and the date match the current view. After
        // a case 0 request, whose key is kind 3, user replies are cached but not shown.
        if (hashKey.equals(m_curHashKey) && m_curSignDate == time)// 只在仍为当前查看的用户和日期时刷新界面
        {
            sign.refreshUserSign(hashKey, time);
        }
        else
        {
            Logger2.wtf("sign~", "SignBG,updateUserSignInfo,notCurrentDateOrHashKey");
        }
    }

    private void notifyFgRefreshSignItem(int key)
    {
        // An unknown key is logged and nothing is posted, so this never creates an item the way
        // getSignItem does.
        if (!m_itemsByKey.containsKey(key))
        {
            Logger2.wtf("sign~", "SignBG(notifyFGRefreshSignItemData) : no this data, " + key);
            return;
        }

        AddressInfo item = m_itemsByKey.get(key);

        // Command 2 with a total of 1 and the item copied into slot 0.
        ChatGroupCmd packet = ChatGroupCmd.create(2);
        packet.setTotal(1);
        packet.copyFrom(0, item);

        m_service.postProcessMessage(packet);
    }

    /**
     * The path travels as the label, the kind as the weight and the value as the alias; a null
     * value is sent as an empty string.
     */
    public void sendSignMsg(final String path, int type, String value)
    {
        ChatGroupCmd msg = ChatGroupCmd.createWithLabel(path);

        if (value == null)
        {
            value = "";
        }

        msg.setAlias(value);
        msg.setWeight(type);
        m_service.postProcessMessage(msg);
    }

    /**
     * Called once a file's upload is known, so a later case 6 for the same path replies with
     * KIND_1 instead of uploading again.
     */
    public void putUploadPath(String path, String md5Path)
    {
        m_uploadPathMap.append(path, md5Path);
    }

    @Override
    public void clean()
    {
        // Resets the current-view fields to their start values so that no late reply matches and
        // refreshes the UI.
        m_curSignDate = -1;
        m_curHashKey = "";

        m_itemsByKey.clear();
        m_uploadPathMap.clear();
        m_enterpriseSignMap.clear();
    }
}
