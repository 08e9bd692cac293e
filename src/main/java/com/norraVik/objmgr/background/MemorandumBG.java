/*
 * Keeps the signed-in user's memos and memo labels in memory and turns foreground requests into
 * database writes, server protocol sends and reply messages. Requests arrive as MemorandumPM
 * messages under message code 22. Each sub-command edits mMemoList, mHashTable or the label
 * tables, saves through the database manager, and then posts a reply PM or sends a protocol. An
 * added or edited memo can first need its local images uploaded or its local labels given server
 * ids. In that case it is parked in mIdAndType, mIdAndMemo and mMemoLocalPaths, or in
 * mLocalLabelIdMemoMap. It is sent later from uploadMemoImgSuccess, processImage or
 * handleLabelIdChange. Chat-message times come from one static counter shared by every instance.
 */
package com.norraVik.objmgr.background;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgBuilder;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.database.ResUrlDB;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.KeyComparator;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.UrlHelper;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.LabelItem;
import com.norraVik.objects.Memorandum;
import com.norraVik.objects.other.LocalAttachInfo;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.memorandum.GetMemoLabelProtocol;
import com.norraVik.protocol.memorandum.ModMemoContentProtocol;
import com.norraVik.protocol.memorandum.ModMemoLabelProtocol;
import com.norraVik.protocol.memorandum.ModMemoProtocol;
import com.norraVik.protocol.memorandum.NsAddMemoLabelProtocol;
import com.norraVik.protocol.memorandum.NsAddMemoProtocol;
import com.norraVik.protocol.memorandum.NsDelMemoLabelProtocol;
import com.norraVik.protocol.memorandum.NsDelMemoProtocol;
import com.norraVik.protocol.memorandum.NsGetMemoContentProtocol;
import com.norraVik.protocol.memorandum.NsGetMemoIndexProtocol;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.task.UploadMemoImageTask;
import com.norraVik.task.callback.ShareCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends BaseBackground, which supplies m_service. registerActivityMsgHandlers and clean override
 * its hooks.
 */
public class MemorandumBG extends BaseBackground {

    /**
     * Tags stored in mIdAndType. They tell sendMemoProtocol whether a memo that waited on image
     * uploads is sent as an add (NEW_MEMO_IMAGE) or as a content change (MOD_MEMO_IMAGE).
     */
    private static final int NEW_MEMO_IMAGE = 0;
    private static final int MOD_MEMO_IMAGE = 1;

    /**
     * Cache filled by getMemoWithoutNull. A memo here is not in mMemoList until addMemo or
     * insertMemo appends it, so getMemo and getMemoFromList cannot find it before then.
     */
    private Hashtable<Integer, Memorandum> mHashTable = null;
    /**
     * Ordered memo list keyed by memo id. getMemo, the index replies and sortMemoList all use it,
     * and its order is the order sent to the foreground.
     */
    private HashList<Integer, Memorandum> mMemoList = null;
    private CCObjectManager mObjMgr = null;
    /**
     * Sort rule from the foreground or the settings table. -1 means not yet loaded, and
     * SUB_GET_MEMO_LOCAL_INDEX uses that to read it from settings.
     */
    private int mCurrentRule = -1;
    private ArrayList<Integer> mImageMemoList = null;
    /**
     * Maps a local image path to its uploaded file name. An empty string marks an upload that
     * started but has not finished, and replaceImagePath skips such entries.
     */
    private HashMap<String, String> mImageNamePair = null;
    /**
     * For each memo, the local image paths still waiting for upload. uploadMemoImgSuccess removes
     * each finished path and sends the memo when its list empties.
     */
    private HashList<Integer, ArrayList<String>> mMemoLocalPaths = null;
    /**
     * mIdAndType and mIdAndMemo hold, for each memo id waiting on uploads, the send kind and the
     * memo object that sendMemoProtocol reads.
     */
    private HashList<Integer, Integer> mIdAndType = null;
    private HashList<Integer, Memorandum> mIdAndMemo = null;
    /**
     * For each memo, how many of its image paths processImage still has to find already uploaded.
     * When this reaches zero, the memo is sent.
     */
    private HashList<Integer, Integer> mIdAndCount = null;
    private boolean mIsNeedToSort = true;
    /**
     * Set by setIsMemoSync and reset by clean. While false and not in login state 0,
     * SUB_CHECK_MEMO_EXIST asks the server for the index instead of answering directly.
     */
    private boolean mIsMemoSync = false;
    /**
     * Memo id kept by SUB_CHECK_MEMO_EXIST while the index is being fetched. -1 means none.
     */
    private int mOAMemoId = -1;

    /**
     * Lookup of each LabelItem by id. Memos hold these same objects, so a rename through
     * getMemoLabel shows in every memo that carries the label.
     */
    private Hashtable<Integer, LabelItem> mMemoLabelHashTable;
    /**
     * Ordered label list sent to the foreground. removeAllOnlineLabel and SUB_DEL_LABEL treat ids
     * above zero as server labels and all other ids as local.
     */
    private HashList<Integer, LabelItem> mMemoLabelList;
    /**
     * Smallest local label id handed out so far. SUB_ADD_MEMO_LABEL moves it below any lower id it
     * adds, and notifyFGGetMinLabelId reports it.
     */
    private int mMinLocalLabelId = -1;
    /**
     * Maps a local label id to the ids of memos waiting for that label to get a server id.
     * handleLabelIdChange removes entries as it handles them.
     */
    private Hashtable<Integer, Set<Integer>> mLocalLabelIdMemoMap;

    /**
     * Creates every collection here, so all of them are non-null after construction.
     */
    public MemorandumBG(CoService service, CCObjectManager mgr) {
        super(service);
        mObjMgr = mgr;
        mHashTable = new Hashtable<Integer, Memorandum>();
        mMemoList = new HashList<Integer, Memorandum>();
        mImageMemoList = new ArrayList<Integer>();
        mImageNamePair = new HashMap<String, String>();
        mMemoLocalPaths = new HashList<Integer, ArrayList<String>>();
        mIdAndType = new HashList<Integer, Integer>();
        mIdAndMemo = new HashList<Integer, Memorandum>();
        mIdAndCount = new HashList<Integer, Integer>();
        mLocalLabelIdMemoMap = new Hashtable<>();
        mMemoLabelList = new HashList<>();
        mMemoLabelHashTable = new Hashtable<>();
    }

    // region Memo Update 2

    public Memorandum getMemoFromList(int localId) {
        // Reads only mMemoList, never the mHashTable cache.
        return mMemoList.get(localId);
    }


    /**
     * Returns the cached memo for the id, creating and caching it if absent.
     *
     * @param localId
     */
    public Memorandum getMemoWithoutNull(int localId) {
        Memorandum memo = this.mHashTable.get(localId);
        if (memo == null) {
            // The new memo goes into mHashTable only. Callers that need it listed pass it to
            // insertMemo or addMemo.
            memo = new Memorandum(localId);
            this.mHashTable.put(localId, memo);
        }
        return memo;
    }


    public LabelItem getMemoLabelIfExist(int id) {
        return mMemoLabelHashTable.get(id);
    }

    public LabelItem getMemoLabel(int id, String name) {
        // Creates the label on first use. Later calls keep the same object and only rename it, so
        // every memo holding that LabelItem sees the new name.
        LabelItem item = mMemoLabelHashTable.get(id);
        if (item == null) {
            item = new LabelItem(id, name);
            mMemoLabelHashTable.put(id, item);
        } else {
            item.setLabelName(name);
        }
        return item;
    }

    public HashList<Integer, Memorandum> initMemoList() {
        HashList<Integer, Memorandum> updateList = new HashList<>();
        // Walks the loaded memos once. State 1 memos are resent or parked, states 0, 2 and 3 are
        // returned to the caller, and any other state is skipped. Example: memos in states 1, 2
        // and 4 give one resend attempt and a one-entry result.
        for (Memorandum memo : mMemoList.values()) {
            switch (memo.getDataState()) {
                case 1:
                    // false rebuilds the message from the stored data bytes when they exist,
                    // rather than from the pack string.
                    ChatMsg msg = getMemoChatMsg(memo, false);
                    // A memo with local labels is not sent yet. It is registered under each of
                    // those labels so that handleLabelIdChange can send it once the labels have
                    // server ids.
                    if (!memo.isContainLocalLabel())
                        sendNsAddMemo(msg, memo);
                    else addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
                    break;
                case 0:
                case 2:
                case 3:
                    updateList.append(memo.getMemoId(), memo);
                    break;
            }
        }
        return updateList;
    }

    public void deleteOneMemo(int memoID) {
        // Removes the memo from both caches and from the database. The database result is ignored
        // here.
        mHashTable.remove(memoID);
        mMemoList.remove(memoID);
        m_service.getDatabaseManager().getImageGroupTable().deleteMemo(memoID);
    }


    // endregion

    // region  Memo sync

    public void setMinLocalLabelId(int minLocalLabelId) {
        this.mMinLocalLabelId = minLocalLabelId;
    }

    public void setOAMemoId(int memoId) {
        mOAMemoId = memoId;
    }

    public int getOAMemoId() {
        return mOAMemoId;
    }

    public boolean isMemoSync() {
        return mIsMemoSync;
    }

    public void setIsMemoSync() {
        mIsMemoSync = true;
    }

    public void addMemoLabelList(@Nullable String[] ids, Memorandum memo) {
        // Null means no labels. Each id is parsed and linked only if the label is already known.
        // An unparsable id logs the whole array and the loop moves on to the next id.
        if (ids == null) return;
        for (String id : ids) {
            try {
                int labelId = Integer.parseInt(id);
                LabelItem item = getMemoLabelIfExist(labelId);
                if (item != null) {
                    memo.addLabel(labelId, item);
                }
            } catch (Exception e) {
                Logger2.error("MemorandumBG addMemoLabelList labelIds=" + Arrays.toString(ids));
            }
        }
    }

    /**
     * Drops the label from both label tables and from the sticker table, then strips it from every
     * listed memo. The returned set holds the ids of the memos that had it, for the caller to save
     * and report.
     */
    public Set<Integer> deleteLabel(int labelId) {
        Set<Integer> memoIds = new HashSet<>();
        mMemoLabelList.remove(labelId);
        mMemoLabelHashTable.remove(labelId);
        m_service.getDatabaseManager().getStickerTable().deleteLabel(labelId);
        for (int i = 0; i < mMemoList.size(); i++) {
            Memorandum memo = mMemoList.getAt(i);
            // removeLabel returns the removed item or null, so only memos that actually held the
            // label are collected.
            if (memo.removeLabel(labelId) != null)
                memoIds.add(memo.getMemoId());
        }
        return memoIds;
    }

    private void setLabelListByPM(Memorandum memo, MemorandumPM msg, int i) {
        // Replaces the memo's labels with those in entry i of the message. Ids missing from
        // mMemoLabelHashTable are dropped without notice.
        memo.clearLabelList();
        int size = msg.getLabelSize(i);
        for (int j = 0; j < size; j++) {
            int id = msg.getLabelId(i, j);
            LabelItem item = getMemoLabelIfExist(id);
            if (item != null) {
                memo.addLabel(id, item);
            }
        }
    }

    public void replaceLabelList(HashList<Integer, LabelItem> labelList) {
        // Writes to the sticker table only. The in-memory label tables are left unchanged.
        m_service.getDatabaseManager().getStickerTable().saveLabels(labelList);
    }

    // endregion

    // region process pm

    @Override
    public void registerActivityMsgHandlers() {
        // Every foreground memo request arrives through this one callback. Each case appends to
        // info, which is logged at the end unless the case returns early.
        m_service.registerMsgHandler(22, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                int cmd = pm.getSubCMD();

                ChatMsgBuilder msgBuilder = m_service.getChatMsgManager().getChatMsgBuilder();
                CCDatabaseManager dbMgr = m_service.getDatabaseManager();

                String info = "MemorandumBG, subCMD= " + cmd;

                switch (cmd) {
                    case MemorandumPM.SUB_GET_MEMO_INDEX:
                        info += ", get memo index ";
                        // Labels parked for memos are pushed before the index request, so their
                        // memos can go out once the server ids come back.
                        if (mLocalLabelIdMemoMap.size() > 0) uploadAllLocalLabels();
                        NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
                        break;
                    case MemorandumPM.SUB_ADD_MEMO: // 添加备忘录消息
                        // Each entry becomes its own memo, built as a forward of one message named
                        // by a hash key and a fingerprint. fList is reused and cleared for each
                        // entry.
                        int num = pm.getMemoNum();
                        mIsNeedToSort = pm.getIsNeedToSort();
                        info += ", add Memo, num= " + num + ", isNeedToSort= " + mIsNeedToSort;
                        LinkedList<String> fList = new LinkedList<String>();
                        for (int i = 0; i < num; ++i) {
                            String hashKey = pm.getHashKey(i);
                            fList.clear();
                            fList.add(pm.getFingerPrinter(i));
                            ChatMsg memoMsg = msgBuilder.buildForwardMsg(hashKey, fList);
                            // A null message skips the entry without telling the foreground.
                            if (memoMsg != null) {
                                Memorandum newMemo = getMemoWithoutNull(pm.getMemoID(i));
                                newMemo.setSnapShots(memoMsg.getContent().
                                        getDisplayText(m_service));
                                insertMemo(memoMsg, newMemo);
                                // Outside login state 3, the first built memo is saved and shown
                                // but not sent. The return then leaves onMessage, which skips any
                                // later entries and the log line.
                                if (m_service.getLoginStateManager().getCurrentStateId() != 3) {
                                    notifyDetailContent(memoMsg, newMemo, true);
                                    return;
                                }
                                sendNsAddMemo(memoMsg, newMemo);
                            }
                        }
                        break;
                    case MemorandumPM.SUB_DEL_MEMO: // 删除备忘录
                        // Only the first id in the request is handled.
                        int delMemoLocalId = pm.getMemoID(0);
                        info += ", del memo, id= " + delMemoLocalId;
                        Memorandum delMemo = getMemo(delMemoLocalId);
                        if (delMemo == null) {
                            Logger2.wtf("richEditText", "MemorandumBG, del memo is null.");
                            return;
                        }
                        info += ", dataState= " + delMemo.getDataState();
                        boolean deleteFlag;
                        // A DATA_LOCAL_NEW memo is removed from the list and the database with no
                        // server call. Any other memo is kept, marked DATA_LOCAL_DELETE with a new
                        // update time, saved, and its delete is sent. mHashTable is not touched on
                        // either path.
                        if (delMemo.getDataState() == Memorandum.DATA_LOCAL_NEW) {
                            mMemoList.remove(delMemoLocalId);
                            deleteFlag = m_service.getDatabaseManager().getImageGroupTable().
                                    deleteMemo(delMemoLocalId);
                            info += ", flag= " + deleteFlag;
                            sendNsDelMemo(deleteFlag, delMemoLocalId, false);
                            break;
                        }
                        delMemo.setUpdateTime(TimeUtil.getElapsedSeconds());
                        delMemo.setDataState(Memorandum.DATA_LOCAL_DELETE);
                        deleteFlag = m_service.getDatabaseManager().getImageGroupTable().saveMemo(delMemo);
                        info += ", flag= " + deleteFlag;
                        sendNsDelMemo(deleteFlag, delMemoLocalId, true);
                        break;
                    case MemorandumPM.SUB_GET_MEMO_CONTENT: // 获取备忘录内容
                        info += ", get memo content";
                        int num2 = pm.getMemoNum();
                        // Asks the server for content once per listed memo id.
                        for (int i = 0; i < num2; i++) {
                            int memoLocalId = pm.getMemoID(i);
                            NsGetMemoContentProtocol.sendGetMemoContent(m_service,
                                    memoLocalId);
                        }
                        break;
                    case MemorandumPM.SUB_MOD_MEMO: // 修改备忘录
                        String oriString = pm.getOriginalString(0);
                        info += ", mod memo, oriStr= " + oriString;
                        // Copies every edited field from entry 0 and marks the memo
                        // DATA_LOCAL_EDIT. It then rebuilds the message from the new pack string
                        // (true) and saves it.
                        Memorandum memo = getMemoWithoutNull(pm.getMemoID(0));
                        memo.setPackDataStr(oriString);
                        memo.setSnapShots(pm.getSnapShots(0));
                        memo.setRemindMe(pm.getRemindMe(0));
                        memo.setRemindTime(pm.getRemindTime(0));
                        memo.setPrio(pm.getPrio(0));
                        memo.setIsPushCC(pm.getPushCC(0));
                        memo.setImageLocalPath(pm.getImagePath(0));
                        memo.setImageCount(pm.getImageCount(0));
                        memo.setDataState(Memorandum.DATA_LOCAL_EDIT);
                        ChatMsg tempMsg = getMemoChatMsg(memo, true);
                        insertMemo(tempMsg, memo);
                        // The detail view is refreshed before any upload starts, with no toast.
                        notifyDetailContent(tempMsg, memo, false);

                        // Without local images the content is sent now. Otherwise the memo is
                        // parked as MOD_MEMO_IMAGE and sent from sendMemoProtocol once all its
                        // images are uploaded. Local labels are not checked on this path.
                        if (!memo.isContainsLocalImage()) ModMemoContentProtocol.sendContent(m_service, memo, tempMsg);
                        else {
                            mIdAndType.append(memo.getMemoId(), MOD_MEMO_IMAGE);
                            mIdAndMemo.append(memo.getMemoId(), memo);
                            processImage(memo.getMemoId(), memo.getImageLocalPaths());
                        }
                        break;
                    case MemorandumPM.SUB_MOD_MEMO_PRIO: // 修改备忘录优先级封装类型消息
                        int prio_memoId = pm.getMemoID(0);
                        mIsNeedToSort = pm.getIsNeedToSort();
                        info += ", mod memo priority, memoID= " + prio_memoId
                                + ", isNeedToSort= " + mIsNeedToSort;
                        // Only memos in mMemoList can be changed, and an unknown id shows the
                        // modify-failed string. Priority is saved locally before it is sent. The
                        // remind case below only sends and leaves the memo unchanged.
                        Memorandum prioMemo = mMemoList.get(prio_memoId);
                        if (prioMemo != null) {
                            int prio = pm.getPrio(0);
                            prioMemo.setPrio(prio);
                            m_service.getDatabaseManager().getImageGroupTable().saveMemo(prioMemo);
                            ModMemoProtocol.sendPriority(m_service, prioMemo, prio);
                        } else m_service.sendStringCommand(m_service.getString(R.string.modify_memo_fail));
                        break;
                    case MemorandumPM.SUB_MOD_MEMO_REMIND: // 修改备忘录提醒信息封装类型消息
                        int remind_memoId = pm.getMemoID(0);
                        mIsNeedToSort = pm.getIsNeedToSort();
                        info += ", mod memo remind, memoID= " + remind_memoId
                                + ", isNeedToSort= " + mIsNeedToSort;
                        boolean remindMe = pm.getRemindMe(0);
                        int remindTime = pm.getRemindTime(0);
                        Memorandum remindMemo = mMemoList.get(remind_memoId);
                        if (remindMemo != null)
                            ModMemoProtocol.sendRemindMe(m_service, remindMemo, remindMe,
                                    remindTime);
                        else m_service.sendStringCommand(m_service.getString(R.string.modify_memo_fail));
                        break;
                    case MemorandumPM.SUB_SORT: // 备忘录列表重新排序消息
                        // The rule is saved per user id. sortMemoList orders by topping time and
                        // update time whatever the rule is.
                        mCurrentRule = pm.getSortKey();
                        info += ", sort, currentRule= " + mCurrentRule;
                        dbMgr.getChatSettingTable().save(m_service.getMsgKeyHolder().userId, mCurrentRule);
                        sortMemoList();
                        notifyFGMemoIndex();
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_BY_PHOTO:
                        // Builds a file message from the url. A null result adds nothing.
                        String url = pm.getAddPhotoUrl();
                        ChatMsg phototMsg = m_service.getChatMsgManager().getChatMsgBuilder().createFileMsg(url);
                        info += ", add memo by photo, url= " + url + ", memoMsg= " + phototMsg;
                        if (phototMsg != null) {
                            // The memo id is the current elapsed seconds, so two adds in the same
                            // second reach the same cached memo through getMemoWithoutNull.
                            Memorandum photoMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            photoMemo.setSnapShots(phototMsg.getContent().getDisplayText
                                    (m_service));
                            insertMemo(phototMsg, photoMemo);
                            // As in SUB_ADD_MEMO, outside login state 3 the memo is only saved and
                            // shown, and the handler returns without logging.
                            if (m_service.getLoginStateManager().getCurrentStateId() != 3) {
                                notifyDetailContent(phototMsg, photoMemo, true);
                                return;
                            }
                            sendNsAddMemo(phototMsg, photoMemo);
                        }
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_BY_TEXT:
                        info += ", add memo by text";
                        String addTextString = pm.getAddTextString();
                        // The text, search, message-record and message-search adds differ only in
                        // how the message is built. Each saves the memo and sends it at once, with
                        // no login-state check.
                        ChatMsg textMsg = msgBuilder.createTextMsg(addTextString);
                        if (textMsg != null) {
                            Memorandum textMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            textMemo.setSnapShots(textMsg.getContent().getDisplayText(m_service));
                            insertMemo(textMsg, textMemo);
                            sendNsAddMemo(textMsg, textMemo);
                        }
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_BY_SEARCH:
                        info += ", add memo by search";
                        int msg_num = pm.getMemoNum();
                        // Every fingerprint is forwarded under the single hash key of entry 0, so
                        // many messages become one memo.
                        String addMsgSearchHashKey = pm.getHashKey(0);
                        ArrayList<String> addMsgSearchFPList = new ArrayList<String>();
                        for (int i = 0; i < msg_num; ++i) {
                            addMsgSearchFPList.add(pm.getFingerPrinter(i));
                        }
                        ChatMsg searchMsg = msgBuilder.buildForwardMsg(addMsgSearchHashKey,
                                addMsgSearchFPList);
                        if (searchMsg != null) {
                            Memorandum searchMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            searchMemo.setSnapShots(searchMsg.getContent().
                                    getDisplayText(m_service));
                            insertMemo(searchMsg, searchMemo);
                            sendNsAddMemo(searchMsg, searchMemo);
                        }
                        break;
                    case MemorandumPM.SUB_PACK_ORI_STR: {
                        info += ", pack ori str";
                        String originalString = pm.getOriginalString(0);
                        // Parses an original string into text and spans for the foreground. No
                        // memo is created or saved.
                        ChatMsg packMsg = new ChatMsg(m_service);
                        packMsg.setErrorCode(1);
                        packMsg.setSendID(m_service.getMsgKeyHolder().userId);
                        // getLocalChatMsgTime gives a strictly increasing time, used here as both
                        // the client time and the server time.
                        int time = getLocalChatMsgTime();
                        packMsg.setClientTime(time);
                        packMsg.setServerTime(time);
                        packMsg.computeDataFromOriginalString(originalString);
                        packMsg.parseData();
                        MemorandumPM packPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_PACK_ORI_STR);
                        packPM.setOriginalString(0, packMsg.getContent().getText());
                        packPM.setSpans(0, packMsg.getContent().toBytes());
                        m_service.postProcessMessage(packPM);
                        break;
                    }
                    case MemorandumPM.SUB_UPLOAD_PHOTO: {
                        info += ", upload photo";
                        boolean isUploadOriginalPhoto = pm.getIsUploadOriginalPhoto();
                        int currentGroupMsgNum = pm.getCurrentGroupMsgNum();
                        // The millisecond base is taken once per request and raised by one per
                        // photo, so names stay distinct within a batch. Example: base 5000 gives
                        // p5000 and p5001 for two photos.
                        long fileTime = TimeUtil.getElapsedMillis();
                        for (int i = 0; i < currentGroupMsgNum; i++) {
                            String photoPath = pm.getImagePath(i);
                            if (photoPath == null) {
                                m_service.sendStringCommand(m_service.getResources()
                                        .getString(R.string.can_not_obtain_file_path));
                            } else {
                                // 以时间戳生成唯一的文件名，保留原扩展名
                                String taggedName = photoPath.lastIndexOf(".") != -1
                                        ? BasePacker.buildTaggedMsg(2,
                                        "p" + fileTime + "==" + photoPath.substring(photoPath.lastIndexOf(".")))
                                        : BasePacker.buildTaggedMsg(2, "p" + fileTime + "==.jpg");
                                fileTime += 1L;
                                // compressImage returns the thumbnail path, the path to upload and
                                // the base name. It returns null when the tag cannot be split or a
                                // non-GIF image fails to compress, and a null result skips the
                                // photo without a further message.
                                String[] paths = compressImage(photoPath, taggedName, isUploadOriginalPhoto);
                                if (paths != null) {
                                    // The foreground gets the paths first. The upload path is then
                                    // marked pending in mImageNamePair and uploaded with the base
                                    // name.
                                    MemorandumPM photoPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_COMPRESS_IMAGE_PATHS);
                                    photoPM.setThumPath(0, paths[0]);
                                    photoPM.setCompressPath(0, paths[1]);
                                    photoPM.setOriginalString(0, paths[2]);
                                    m_service.postProcessMessage(photoPM);
                                    mImageNamePair.put(paths[1], "");
                                    Logger2.wtf("richEditText",
                                            "MemorandumBG, uploadPhoto, fullPath= " + photoPath + " , imagePath0= "
                                                    + paths[0] + " , imagePath1= " + paths[1]);
                                    uploadPhoto(paths[1], paths[2], isUploadOriginalPhoto);
                                }
                            }
                        }
                        break;
                    }
                    case MemorandumPM.SUB_GET_MEMO_LOCAL_INDEX: // 获取备忘录列表
                        info += ", get memo local index, currentRule= " + mCurrentRule;
                        // Reads the saved rule only while the field is negative, as it is from
                        // construction until a sort or an earlier load sets it.
                        if (mCurrentRule < 0) {
                            mCurrentRule = dbMgr.getChatSettingTable().getMemoSortType(
                                    m_service.getMsgKeyHolder().userId);
                        }
                        info += ", newCurrentRule= " + mCurrentRule;
                        notifyFGMemoLocalIndex();
                        break;
                    case MemorandumPM.SUB_GET_IMAGE_URLS:
                        info += ", get image urls";
                        // Looks up each file name, without its extension, in the user's own url
                        // table. Element 1 of a row is the url and element 2 is the compressed
                        // path. A missing row or table gives empty strings, so both arrays always
                        // match the input in length and order.
                        String sourceKey = BaseChatObject.makeHashKey(0, m_service
                                .getMsgKeyHolder().userId);
                        ResUrlDB resDB = m_service.getDatabaseManager().getUrlTable(sourceKey);
                        ArrayList<String> imagePath = pm.getImageFnArray();
                        String[] urls = new String[imagePath.size()];
                        String[] compressPaths = new String[imagePath.size()];
                        for (int index = 0; index < imagePath.size(); index++) {
                            String imageFileName = DownloadThumImageTask.stripExtension(imagePath.get(index));

                            String imageUrl = "";
                            String compressImagePath = "";
                            String[] resDBInfo = null;
                            if (resDB != null) {
                                resDBInfo = resDB.queryById(imageFileName);
                            }

                            if (resDBInfo != null) {
                                // The stored url is encoded before it is returned.
                                imageUrl = UrlHelper.toEncodedUrl(resDBInfo[1]);
                                compressImagePath = resDBInfo[2];
                            }
                            urls[index] = imageUrl;
                            compressPaths[index] = compressImagePath;
                        }
                        MemorandumPM imagePM = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_IMAGE_URLS);
                        imagePM.setImageUrlArray(urls);
                        imagePM.setCompressPathArray(compressPaths);
                        m_service.postProcessMessage(imagePM);
                        break;
                    case MemorandumPM.SUB_UPDATE_IMAGE_COUNT:
                        int modMemoId = pm.getMemoID(0);
                        // Saves the new count and sends the stored value back. An unknown id does
                        // nothing.
                        Memorandum m = getMemo(modMemoId);
                        if (m != null) {
                            m.setImageCount(pm.getImageCount(0));
                            m_service.getDatabaseManager().getImageGroupTable().saveMemo(m);
                            MemorandumPM memorandumPM = MemorandumPM.genPMUpdateImageCount
                                    (modMemoId, m
                                            .getImageCount());
                            m_service.postProcessMessage(memorandumPM);
                        }
                        break;
                    case MemorandumPM.SUB_GET_MEMO_LOCAL_CONTENT:
                        int localContentMemoId = pm.getMemoID(0);
                        info += ", get memo local content, memoID= " + localContentMemoId;
                        notifyFGLocalMemoContent(localContentMemoId);
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_BY_MSG_RECORD:
                        int forward_msg_num = pm.getMemoNum();
                        String forwardChatHashKey = pm.getHashKey(0);
                        ArrayList<String> forwardFPList = new ArrayList<String>();
                        info += ", add memo by msg record, memoNum= " + forward_msg_num;
                        for (int i = 0; i < forward_msg_num; ++i) {
                            forwardFPList.add(pm.getFingerPrinter(i));
                        }
                        // Uses buildLocalForward here and buildCachedForward in the next case.
                        // Both take a hash key and a fingerprint list, like the search add.
                        ChatMsg forwardMsg = msgBuilder.buildLocalForward
                                (forwardChatHashKey, forwardFPList);
                        if (forwardMsg != null) {
                            Memorandum forwardMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            forwardMemo.setSnapShots(forwardMsg.getContent().
                                    getDisplayText(m_service));
                            insertMemo(forwardMsg, forwardMemo);
                            sendNsAddMemo(forwardMsg, forwardMemo);
                        }
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_BY_MSG_SEARCH:
                        int advicesAddMemoNum = pm.getMemoNum();
                        String advicesAddMemoChatHashKey = pm.getHashKey(0);
                        ArrayList<String> advicesAddMemoFileProccessIDList = new ArrayList<String>
                                ();
                        info += ", add memo by msg search, memoNum= " + advicesAddMemoNum
                                + ", hashKey= " + advicesAddMemoChatHashKey;
                        for (int i = 0; i < advicesAddMemoNum; ++i) {
                            advicesAddMemoFileProccessIDList.add(pm.getFingerPrinter(i));
                        }
                        ChatMsg advicesAddMemoMsg = msgBuilder.buildCachedForward
                                (advicesAddMemoChatHashKey, advicesAddMemoFileProccessIDList);
                        if (advicesAddMemoMsg != null) {
                            Memorandum advicesAddMemoMemo = getMemoWithoutNull(TimeUtil.getElapsedSeconds());
                            advicesAddMemoMemo.setSnapShots(advicesAddMemoMsg.getContent()
                                    .getDisplayText(m_service));
                            insertMemo(advicesAddMemoMsg, advicesAddMemoMemo);
                            sendNsAddMemo(advicesAddMemoMsg, advicesAddMemoMemo);
                        }
                        break;
                    case MemorandumPM.SUB_GET_MEMO_LABEL_LIST:
                        // Sends the cached list at once, then asks the server for the current one.
                        notifyFGLabelList();
                        GetMemoLabelProtocol.request();
                        break;
                    case MemorandumPM.SUB_GET_MEMO_LABEL_MIN_LOCAL_ID:
                        notifyFGGetMinLabelId();
                        break;
                    case MemorandumPM.SUB_ADD_MEMO_LABEL: {
                        // Each label is created or renamed, appended and saved, then echoed to the
                        // foreground and sent with flag 0. Minimum rule, with mMinLocalLabelId at
                        // -3: id -5 moves it to -6, while id -2 or 7 leaves it at -3.
                        int labelSize = pm.getLabelSize(0);
                        HashList<Integer, LabelItem> addList = new HashList<>();
                        for (int i = 0; i < labelSize; i++) {
                            int id = pm.getLabelId(0, i);
                            String content = pm.getLabelContent(0, i);
                            LabelItem item = getMemoLabel(id, content);
                            mMinLocalLabelId = id < mMinLocalLabelId ? id - 1 : mMinLocalLabelId;
                            addList.append(id, item);
                            // getMemoLabel returns the same item again and reapplies the same
                            // name.
                            mMemoLabelList.append(id, getMemoLabel(id, content));
                        }
                        info += ", add localLabelIds=" + addList.keys();
                        m_service.getDatabaseManager().getStickerTable().saveLabels(addList);
                        MemorandumPM mpm = MemorandumPM.genPMAddLabel(addList);
                        m_service.postProcessMessage(mpm);
                        NsAddMemoLabelProtocol.sendAddMemoLabel(addList, 0);
                        break;
                    }
                    case MemorandumPM.SUB_DEL_LABEL: {
                        int labelId = pm.getLabelId(0, 0);
                        info += ",delete label labelId=" + labelId;
                        // Ids above zero go to the server only. Any other id is deleted locally at
                        // once: affected memos are saved and reported, then the foreground is told
                        // the label is gone.
                        if (labelId > 0) {
                            NsDelMemoLabelProtocol.sendDelMemoLabel(labelId);
                        } else {
                            Set<Integer> needDelMemoSet = deleteLabel(labelId);
                            if (needDelMemoSet.size() > 0) {
                                replaceMemoList(needDelMemoSet);
                                notifyFGGetMemoInfo(needDelMemoSet);
                            }
                            notifyFGDeleteLabel(labelId);
                        }
                        break;
                    }
                    case MemorandumPM.SUB_MOD_LABEL: {
                        // Only sends the rename. The local label is not changed here.
                        ModMemoLabelProtocol.sendModLabel(pm.getLabelId(0, 0), pm
                                .getLabelContent(0, 0));
                        break;
                    }
                    case MemorandumPM.SUB_MOD_MEMO_TOPPING_TIME: {
                        int memoId = pm.getMemoID(0);
                        Memorandum memorandum = getMemo(memoId);
                        if (memorandum == null) break;
                        memorandum.setToppingTime(pm.getToppingTime(0));
                        // An index state of 2 is kept. Otherwise setting the topping time marks
                        // the index state as 1.
                        if (memorandum.getIndexState() != 2)
                            memorandum.setIndexState(1);
                        m_service.getDatabaseManager().getImageGroupTable().saveMemo(memorandum);
                        // In login state 0 the change stays local and only the foreground is told.
                        // Otherwise it is sent, except for DATA_LOCAL_NEW memos.
                        if (m_service.getLoginStateManager().getCurrentStateId() == 0)
                            notifyFGGetMemoInfo(memorandum);
                        else {
                            if (memorandum.getDataState() != Memorandum.DATA_LOCAL_NEW)
                                sendNsModIndex(memorandum);
                        }
                        break;
                    }
                    case MemorandumPM.SUB_MOD_MEMO_LABEL_AND_TITLE: {
                        String title = pm.getTitle(0);
                        int memoId = pm.getMemoID(0);
                        Memorandum memorandum = getMemo(memoId);
                        if (memorandum == null) break;
                        // Labels are replaced from the message before the title, the update time
                        // and index state 2 are stored.
                        setLabelListByPM(memorandum, pm, 0);
                        memorandum.setTitle(title);
                        memorandum.setUpdateTime(TimeUtil.getElapsedSeconds());
                        memorandum.setIndexState(2);
                        m_service.getDatabaseManager().getImageGroupTable().saveMemo(memorandum);
                        if (m_service.getLoginStateManager().getCurrentStateId() == 0)
                            notifyFGGetMemoInfo(memorandum);
                        else
                            sendNsModIndex(memorandum);
                        break;
                    }
                    case MemorandumPM.SUB_NEW_ADD_MEMO: {
                        // Builds a complete memo from entry 0 and marks it DATA_LOCAL_NEW. It is
                        // then saved and shown, and sent through sendNsAddMemo, which may park it
                        // for labels or images.
                        mIsNeedToSort = pm.getIsNeedToSort();
                        String originalString = pm.getOriginalString(0);
                        int localId = pm.getMemoID(0);
                        Memorandum newMemo = getMemoWithoutNull(localId);
                        newMemo.setSnapShots(pm.getSnapShots(0));
                        newMemo.setPackDataStr(originalString);
                        newMemo.setPrio(pm.getPrio(0));
                        newMemo.setRemindMe(pm.getRemindMe(0));
                        newMemo.setRemindTime(pm.getRemindTime(0));
                        newMemo.setUpdateTime(TimeUtil.getElapsedSeconds());
                        newMemo.setIsPushCC(pm.getPushCC(0));
                        newMemo.setImageLocalPath(pm.getImagePath(0));
                        newMemo.setTitle(pm.getTitle(0));
                        newMemo.setImageCount(pm.getImageCount(0));
                        setLabelListByPM(newMemo, pm, 0);
                        newMemo.setToppingTime(pm.getToppingTime(0));
                        newMemo.setDataState(Memorandum.DATA_LOCAL_NEW);
                        info += ", new memo, memoId= " + localId + ", labelIds=" + newMemo
                                .getLabelList().keys();
                        ChatMsg memoMsg = getMemoChatMsg(newMemo, true);
                        insertMemo(memoMsg, newMemo);
                        notifyDetailContent(memoMsg, newMemo, false);
                        sendNsAddMemo(memoMsg, newMemo);
                        break;
                    }
                    case MemorandumPM.SUB_CHECK_MEMO_EXIST:
                        int memoId = pm.getMemoID(0);
                        // Before the first sync, and outside login state 0, the answer waits: the
                        // id is kept in mOAMemoId and the index is requested. Otherwise the reply
                        // reports whether mMemoList holds the id.
                        if (!mIsMemoSync && m_service.getLoginStateManager().getCurrentStateId() != 0) {
                            mOAMemoId = memoId;
                            NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
                        } else
                            notifyFGIsMemoExist(memoId);
                        break;
                    default:
                        break;
                }
                // Reached only by cases that end with break. Early returns skip this log.
                Logger2.wtf("richEditText", info);
            }
        });

    }

    public void notifyFGGetMemoInfo(Memorandum memorandum) {
        // Sends one memo's info as a one-entry list.
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_INFO);
        pm.setMemoNum(1);
        pm.setMemoInfoToPM(0, memorandum);
        m_service.postProcessMessage(pm);
    }

    public void notifyFGGetMemoInfo(@NonNull Set<Integer> memoIdList) {
        List<Memorandum> memoList = new LinkedList<>();
        // Ids are looked up in mMemoList in set iteration order, and the reply lists the memos in
        // that order.
        for (int memoId : memoIdList)
            memoList.add(mMemoList.get(memoId));
        notifyFGGetMemoInfo(memoList);
    }

    private void notifyFGGetMemoInfo(@NonNull List<Memorandum> memoList) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_INFO);
        pm.setMemoNum(memoList.size());
        for (int i = 0; i < memoList.size(); i++) {
            pm.setMemoInfoToPM(i, memoList.get(i));
        }
        m_service.postProcessMessage(pm);
    }

    public void notifyFGDeleteLabel(int labelId) {
        MemorandumPM pm = MemorandumPM.genPMDelLabel(labelId);
        m_service.postProcessMessage(pm);
    }

    public void notifyFGIsMemoExist(int memoId) {
        // Answers from mMemoList only, so a memo held only in the mHashTable cache counts as
        // absent.
        MemorandumPM pm = MemorandumPM.genPMResponseCheckMemoExist(memoId, mMemoList.containsKey(memoId));
        m_service.postProcessMessage(pm);
    }

    //endregion

    //region other

    public void insertPhotoUrls(String url, String msg) {
        // msg is a ';' list of "fileName.ext,value" pairs, and entries without exactly two parts
        // are skipped. For each pair, a row keyed by the name before its first '.' is written,
        // unless a row already exists with a non-empty element 2. A thumbnail download is then
        // queued, and a non-zero result code posts SUB_THUM_PHOTO_DOWN.
        String[] snapShotArray = null;
        String[] splits = msg.split(";");
        ResUrlDB dbHelper = m_service.getDatabaseManager().getUrlTable(url);
        for (String splitMsg : splits) {
            if (splitMsg != null) {
                snapShotArray = splitMsg.split(",");
            }
            if (snapShotArray != null && snapShotArray.length == 2) {
                // The first part must contain '.'. If indexOf returns -1, substring throws.
                String imageName = snapShotArray[0].substring(0, snapShotArray[0].indexOf("."));
                String[] resDBInfo = dbHelper.queryById(imageName);
                if (resDBInfo != null) {
                    // 本地已存在缩略图时不再插入
                    if ("".equals(resDBInfo[2])) {
                        // An existing row whose element 2 is empty is rewritten with the new value
                        // and that same empty element.
                        dbHelper.insert(imageName, url, snapShotArray[1], resDBInfo[2]);
                    }
                } else {
                    dbHelper.insert(imageName, url, snapShotArray[1], "");
                }
                DownloadThumImageTask downloadThumImageTask = new DownloadThumImageTask(
                        m_service,
                        url, snapShotArray[1], snapShotArray[0],
                        new ShareCallback() {
                            @Override
                            public void onShare(Context context, int code,
                                                String p1, String p2, String p3,
                                                String hashKey) {
                                Logger2.debug("MemorandumBG, insertPhotoUrls, result= "
                                        + code + ", fileName= " + p1 + ", url= "
                                        + p2);
                                if (code != 0) {
                                    MemorandumPM messagePM = MemorandumPM.getMemoPM(MemorandumPM.SUB_THUM_PHOTO_DOWN);
                                    m_service.postProcessMessage(messagePM);
                                }
                            }
                        }, 0);

                m_service.getThumbDownloadTaskMgr().addTask(
                        downloadThumImageTask);
            }
        }
    }

    public ArrayList<Integer> getImageMemoList() {
        return mImageMemoList;
    }

    public void sortMemoList() {
        // Higher topping time comes first, and ties go to the newer update time. Example: (topping
        // 0, update 50), (topping 10, update 1) and (topping 0, update 90) sort to topping 10,
        // then update 90, then update 50.
        mMemoList.sortByValue(new ObjectComparator<Memorandum>() {
            @Override
            public int compare(Memorandum o1, Memorandum o2) {
                if (o1.getToppingTime() == o2.getToppingTime())
                    return o2.getUpdateTime() - o1.getUpdateTime();
                return o2.getToppingTime() - o1.getToppingTime();
            }
        });
    }

    public void sortMemoLabelList() {
        // Non-negative ids come first in ascending order, then negative ids from the one closest
        // to zero downward. Example: 3, -1, 1, -4 sorts to 1, 3, -1, -4.
        mMemoLabelList.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs < 0 && rhs < 0) return rhs - lhs;
                else if (lhs < 0) return 1;
                else if (rhs < 0) return -1;
                else return lhs - rhs;
            }
        });
    }

    public void notifyFGMemoIndex() {
        // Deleted memos are skipped, but the slot index stays the list position while num counts
        // only the memos sent. Example: with three memos and the middle one DATA_LOCAL_DELETE,
        // entries go to slots 0 and 2 and num is 2.
        MemorandumPM pm = MemorandumPM.getGetMemoIndexPM();
        int size0 = mMemoList.size();
        int num = 0;
        for (int i = 0; i < size0; ++i) {
            Memorandum memo = mMemoList.getAt(i);
            if (memo != null && memo.getDataState() != Memorandum.DATA_LOCAL_DELETE) {
                pm.addMemoIntoPM(i, memo);
                ++num;
            }
        }
        pm.setMemoNum(num);
        m_service.postProcessMessage(pm);
    }

    /**
     * For each local-to-server id pair, memos waiting on the local id receive the LabelItem for
     * the new id, keeping the old name. The pair is written at index i of one SUB_LABEL_ID_CHANGE
     * reply. Pairs with no waiting memos still appear in the reply. Each mapping entry is removed,
     * so a memo is moved only once. isNeed is only logged.
     */
    public void handleLabelIdChange(HashList<Integer, Integer> localIdAndOnlineId, boolean isNeed) {
        MemorandumPM mpm = MemorandumPM.getMemoPM(MemorandumPM.SUB_LABEL_ID_CHANGE);
        Set<Integer> modMemoList = new HashSet<>();
        for (int i = 0; i < localIdAndOnlineId.size(); i++) {
            Integer oldLabelId = localIdAndOnlineId.keyAt(i);
            Integer newLabelId = localIdAndOnlineId.getAt(i);
            Set<Integer> memoSet = mLocalLabelIdMemoMap.remove(oldLabelId);
            if (memoSet != null) {
                modMemoList.addAll(memoSet);
                for (Integer memoId : memoSet) {
                    Memorandum memorandum = getMemo(memoId);
                    if (memorandum == null) continue;
                    // Only memos that still held the old label get the new one.
                    LabelItem labelItem = memorandum.removeLabel(oldLabelId);
                    if (labelItem != null) memorandum.addLabel(newLabelId, getMemoLabel
                            (newLabelId, labelItem.getLabelName()));
                }
            }
            mpm.setOldlLabelId(0, i, oldLabelId);
            mpm.setLabelId(0, i, newLabelId);
        }
        mpm.setLabelSize(0, localIdAndOnlineId.size());
        m_service.postProcessMessage(mpm);
        Logger2.info("richEditText", "MemorandumBG mod MemoList = " + modMemoList + " isNeedSyncMemo" +
                "=" + isNeed);
        // Once memos that waited on these labels have them, resends every pending add (data state 1)
        // and modify (state 2); a later reply for the same labels finds none waiting and sends nothing
        // again. Index edits are sent only for memos that are not in state 1.
        if (!modMemoList.isEmpty()) {
            for (Memorandum memo : mMemoList.values()) {
                switch (memo.getDataState()) {
                    case 1:
                        Logger2.info("richEditText", "MemorandumBG sync add memoId=" + memo
                                .getMemoId());
                        sendNsAddMemo(getMemoChatMsg(memo, false), memo);
                        break;
                    case 2:
                        Logger2.info("richEditText", "MemorandumBG sync mod memoId=" + memo
                                .getMemoId());
                        sendNsModMemo(getMemoChatMsg(memo, false), memo);
                        break;
                }
                if (memo.getDataState() != Memorandum.DATA_LOCAL_NEW && memo.isEditIndex()) {
                    Logger2.info("richEditText", "MemorandumBG sync mod index memoId=" + memo
                            .getMemoId());
                    sendNsModIndex(memo);
                }
            }
        }
    }

    private void notifyFGMemoLocalIndex() {
        // Loads memos from the database through mObjMgr, then sorts. Slot numbering and the
        // skipping of deleted memos match notifyFGMemoIndex.
        m_service.getDatabaseManager().getImageGroupTable().loadMemos(mObjMgr);
        sortMemoList();
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LOCAL_INDEX);
        int size0 = mMemoList.size();
        int num = 0;
        for (int i = 0; i < size0; ++i) {
            Memorandum memo = mMemoList.getAt(i);
            if (memo != null && memo.getDataState() != Memorandum.DATA_LOCAL_DELETE) {
                pm.addMemoIntoPM(i, memo);
                ++num;
            }
        }
        pm.setMemoNum(num);
        m_service.postProcessMessage(pm);
    }

    private void notifyFGLocalMemoContent(int memoID) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LOCAL_CONTENT);
        // An unknown id yields a reply with result false and only the id set. Empty stored data
        // gives empty contents and no spans.
        Memorandum memo = getMemo(memoID);
        pm.setMemoID(0, memoID);
        pm.setMemoNum(1);
        if (memo != null) {
            byte[] data = memo.getData();
            if (data.length > 0) {
                MsgData msgData = parseData(data);
                pm.setContents(0, msgData.getText());
                pm.setSpans(0, msgData.toBytes());
            } else pm.setContents(0, "");
            pm.setResult(true);
            pm.setSnapShots(0, memo.getSnapShots());
            pm.setRemindMe(0, memo.isRemindMe());
            pm.setRemindTime(0, memo.getRemindTime());
            pm.setPrio(0, memo.getPrio());
            pm.setPushCC(0, memo.isPushCC());
            pm.setCreateTime(0, memo.getCreateTime());
            pm.setUpdateTime(0, memo.getUpdateTime());
            pm.setUrls(0, memo.getUrls());
            pm.setImagePath(0, memo.getImageLocalPaths());
            pm.setDataState(0, memo.getDataState());
            pm.setTitle(0, memo.getTitle());
            pm.setToppingTime(0, memo.getToppingTime());
            pm.setMemoLabel(0, memo.getLabelList());

        } else pm.setResult(false);
        m_service.postProcessMessage(pm);
    }

    public void replaceMemoListToDB() {
        // Replaces every stored memo with the in-memory list.
        m_service.getDatabaseManager().getImageGroupTable().replaceAllMemos(mMemoList);
    }

    private void replaceMemoList(Set<Integer> modMemoList) {
        // Saves the listed memos in one call, resolving each id through getMemo.
        List<Memorandum> memoList = new LinkedList<>();
        for (int id : modMemoList)
            memoList.add(getMemo(id));
        m_service.getDatabaseManager().getImageGroupTable().saveMemoList(memoList);
    }

    /**
     * fileName is the source path and fullPath is the tagged name built in SUB_UPLOAD_PHOTO. The
     * base name is element 1 of the split tag up to its last '#', which must be present. The
     * thumbnail and compressed names under the U_IMG path are derived from it. The result is
     * {thumbnail path, path to upload, base name}, and the upload path stays the source when the
     * original is wanted.
     */
    private String[] compressImage(String fileName, String fullPath, boolean isOriginalPhoto) {
        FileManager misc = m_service.getFileManager();

        String[] msgWithoutTags = BasePacker.splitTaggedMsg(fullPath);

        if (msgWithoutTags != null) {
            String newFileName = msgWithoutTags[1].substring(0, msgWithoutTags[1].lastIndexOf
                    ("#"));

            String thumImageName = DownloadThumImageTask.getThumbFileName(newFileName);
            String thumImagePath = misc.getPath("U_IMG") + thumImageName;

            String imageName = DownloadThumImageTask.getCompressFileName(newFileName);
            String imageDir = misc.getPath("U_IMG");
            String compressImagePath = imageDir + imageName;

            // 判断是否是gif
            File file = new File(fileName);
            // A GIF's first frame, or the GIF itself when no frame was saved, becomes the
            // thumbnail. A failure there only shows a message and processing continues, whereas
            // the non-GIF branch returns null.
            if (FileUtil3.isGif(file)) {
                String gifImagePath = FileUtil3.saveGifFirstFrame(misc, fileName, newFileName);

                if (gifImagePath == null) {
                    gifImagePath = fileName;
                }

                try {
                    FileUtil3.compressImage(gifImagePath, thumImagePath);
                } catch (RuntimeException e) {
                    m_service.sendStringCommand(m_service.getString(R.string.image_unusual));
                }

                if (!isOriginalPhoto) {
                    // 小于30k的图片不压缩
                    if (FileUtil3.getFileSizeMb(fileName) * 1024 <= 30.0) {
                        String finalImageName = makeGifFileName(newFileName);
                        String gifCompressPath = imageDir + finalImageName;
                        FileUtil3.copyFile(fileName, gifCompressPath);
                        fileName = gifCompressPath;
                    } else {
                        // The compressed image is made from the thumbnail, not from the source
                        // GIF.
                        FileUtil3.compressImageFile(thumImagePath, compressImagePath);
                        fileName = compressImagePath;
                    }
                }
            } else {
                try {
                    FileUtil3.compressImage(fileName, thumImagePath);
                } catch (RuntimeException e) {
                    m_service.sendStringCommand(m_service.getString(R.string.image_unusual));
                    return null;
                }

                if (!isOriginalPhoto) {
                    FileUtil3.compressImageFile(fileName, compressImagePath);
                    // The compressed file is used only if it was actually written. Otherwise the
                    // source path is uploaded.
                    if (new File(compressImagePath).exists()) fileName = compressImagePath;
                }
            }
            return new String[]{thumImagePath, fileName, newFileName};
        }
        return null;
    }

    /**
     * 生成压缩后gif的文件名
     */
    private String makeGifFileName(String fullPath) {
        // Example: base name p12.png gives compress-p12.gif.
        return "compress-" + makeOriginalFile(fullPath) + ".gif";
    }

    public String getSnapShots(String str) {
        // Replaces each occurrence of the first bracketed token with the second, then keeps at
        // most the first 150 characters. Example: a 200-character result is cut to 150, while one
        // of 80 is returned whole.
        str = str.replaceAll("\\[表情\\]", "\\[图片\\]");
        return str.length() > 150 ? str.substring(0, 150) : str;
    }

    private String makeOriginalFile(String fileName) {
        // Strips only the last extension: a.b.jpg gives a.b. A name with no dot is returned
        // unchanged.
        int i = fileName.lastIndexOf(".");
        return i != -1 ? fileName.substring(0, i) : fileName;
    }

    //endregion

    //region upload image

    private void uploadPhoto(String fullPath, String imageFileName, boolean isOriginal) {
        // Queues the upload on the HTTP upload task manager. The file path goes in as extra info
        // and imageFileName as the original name, which processImage leaves empty.
        int userId = m_service.getMsgKeyHolder().userId;
        LocalAttachInfo localAttachInfo = new LocalAttachInfo(m_service);
        localAttachInfo.setOriName(imageFileName);
        localAttachInfo.setExtraInfo(fullPath);
        localAttachInfo.setOri(isOriginal);
        UploadMemoImageTask uploadPhotoTask = new UploadMemoImageTask(m_service, userId, localAttachInfo);
        m_service.getHttpUploadTaskMgr().addTask(uploadPhotoTask);
    }

    public void uploadMemoImgSuccess(String fullPath, String imageFileName) {
        // Records the uploaded name, then removes the path from every memo still waiting on it.
        // Each memo whose list becomes empty is sent now, so one upload can complete several memos
        // that share a path.
        mImageNamePair.put(fullPath, imageFileName);
        int size = mMemoLocalPaths.size();
        for (int i = 0; i < size; i++) {
            ArrayList<String> imagePaths = mMemoLocalPaths.getAt(i);
            int memoId = mMemoLocalPaths.keyAt(i);
            if (imagePaths.contains(fullPath)) {
                imagePaths.remove(fullPath);
                if (imagePaths.isEmpty()) {
                    sendMemoProtocol(memoId);
                }
            }
        }
    }

    private void sendMemoProtocol(int listenerId) {
        // Needs the type and the memo recorded for this id before processImage runs.
        // processContent rewrites the memo to use the uploaded names before it is sent.
        int type = mIdAndType.get(listenerId);
        Memorandum memo = mIdAndMemo.get(listenerId);
        switch (type) {
            case NEW_MEMO_IMAGE:
                NsAddMemoProtocol.sendAddMemo(m_service, memo, processContent(memo));
                break;
            case MOD_MEMO_IMAGE:
                ModMemoContentProtocol.sendContent(m_service, memo, processContent(memo));
                break;
        }
    }
    //endregion

    //region chatMsg

    public ChatMsg getMemoChatMsg(Memorandum memo, boolean isContainImage) {
        // Builds a message addressed from the user to the same user. It uses the pack string when
        // images are involved or no data is stored, and the stored bytes otherwise. Parsing writes
        // text and spans back into the memo, and snapshots are filled only if they are absent.
        ChatMsg chatMsg = new ChatMsg(m_service);
        String packDataStr = memo.getPackDataStr();
        chatMsg.setErrorCode(1);
        chatMsg.setSendID(m_service.getMsgKeyHolder().userId);
        chatMsg.setRecID(m_service.getMsgKeyHolder().userId);
        if (isContainImage || memo.getData() == null) chatMsg.computeDataFromOriginalString(packDataStr);
        else chatMsg.setData(memo.getData());
        int time = getLocalChatMsgTime();
        chatMsg.setClientTime(time);
        chatMsg.setServerTime(time);
        chatMsg.parseData();
        memo.setContent(chatMsg.getContent().getText());
        memo.setSpans(chatMsg.getContent().toBytes());
        if (memo.getSnapShots() == null) memo.setSnapShots(chatMsg.getContent()
                .getDisplayText(m_service));
        return chatMsg;
    }

    /**
     * Swaps each uploaded local image path in the pack string for a tag naming the uploaded file.
     * It then rebuilds the message from that string, clears the memo's local image path, stores
     * the new string and bytes, and relists and saves the memo.
     */
    private ChatMsg processContent(Memorandum memo) {
        String sourceKey = BaseChatObject.makeHashKey(0, m_service.getMsgKeyHolder
                ().userId);
        String packDataStr = replaceImagePath(memo.getPackDataStr(), sourceKey);
        ChatMsg chatMsg = new ChatMsg(m_service);
        chatMsg.setErrorCode(1);
        chatMsg.setSendID(m_service.getMsgKeyHolder().userId);
        if (memo.getData() != null) chatMsg.setData(memo.getData());
        int time = getLocalChatMsgTime();
        chatMsg.setClientTime(time);
        chatMsg.setServerTime(time);
        chatMsg.computeDataFromOriginalString(packDataStr);
        chatMsg.parseData();
        memo.setImageLocalPath("");
        memo.setPackDataStr(packDataStr);
        memo.setData(chatMsg.getData());
        addMemo(memo);
        m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);
        return chatMsg;
    }

    private String replaceImagePath(String packDataStr, String sourceKey) {
        // Pending entries, those with an empty name, are skipped. Only the first occurrence of
        // each path is replaced. The tag holds the source key, a U+202C character, the source key
        // again, a newline and the uploaded name.
        for (String msg : mImageNamePair.keySet()) {
            String imageName = mImageNamePair.get(msg);
            if (!imageName.equals("")) {
                int index = packDataStr.indexOf(msg);
                if (index != -1) {
                    String img = TagManager.encodeTag(1, sourceKey + "\t" + '\u202c' +
                            sourceKey + "\n" + imageName);
                    packDataStr = packDataStr.substring(0, index) + img
                            + packDataStr.substring(index + msg.length());
                }
            }
        }
        return packDataStr;
    }

    private int getLocalChatMsgTime() {
        int time = TimeUtil.getElapsedSeconds();
        // Example: within second 100, three calls return 100, 101 and 102. If the clock then reads
        // 105, the next call returns 105.
        sLocalChatMsgTime = sLocalChatMsgTime >= time ? sLocalChatMsgTime + 1 : time;
        return sLocalChatMsgTime;
    }

    public void addMemo(Memorandum memo) {
        mMemoList.append(memo.getMemoId(), memo);
    }

    public Memorandum getMemo(int memoId) {
        return mMemoList.get(memoId);
    }

    private void insertMemo(ChatMsg msg, Memorandum memo) {
        // Stamps the update time, stores spans and data from the message, lists the memo and saves
        // it. Each add and edit case in the handler passes through here before sending.
        memo.setUpdateTime(TimeUtil.getElapsedSeconds());
        memo.setDataState(memo.getDataState());
        memo.setSpans(msg.getContent().toBytes());
        addMemo(memo);
        memo.setData(msg.getData());
        m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);
    }

    /**
     * Static, so every instance shares one sequence, and clean never resets it.
     */
    private static int sLocalChatMsgTime = 0;

    private void processImage(int memoId, String imagePaths) {
        // imagePaths is split on ';'. A path not seen before is marked pending, added to the
        // memo's wait list and uploaded. A pending path is re-added if missing and uploaded again.
        // An already uploaded path lowers the count, and the memo is sent when it reaches zero.
        // Example: "a;b" with both uploaded counts 2, 1, 0 and sends. With only a uploaded, the
        // count stops at 1 and b's upload completes the memo.
        ArrayList<String> localPaths = mMemoLocalPaths.get(memoId);
        // A new list is stored only when a path is added to it.
        if (localPaths == null) localPaths = new ArrayList<String>();
        if (imagePaths != null) {
            String[] paths = imagePaths.split(";");
            mIdAndCount.append(memoId, paths.length);
            for (String path : paths) {
                String jsonPath = mImageNamePair.get(path);
                if (jsonPath == null) {
                    mImageNamePair.put(path, "");
                    localPaths.add(path);
                    mMemoLocalPaths.append(memoId, localPaths);
                    uploadPhoto(path, "", false);
                } else {
                    if (jsonPath.equals("")) {
                        if (!localPaths.contains(path)) {
                            localPaths.add(path);
                            mMemoLocalPaths.append(memoId, localPaths);
                        }
                        uploadPhoto(path, "", false);
                    } else {
                        int count = mIdAndCount.get(memoId) - 1;
                        mIdAndCount.append(memoId, count);
                        if (count == 0) sendMemoProtocol(memoId);
                    }
                }
            }
        }
    }

    private boolean isNeedUploadBeforeAddMemo(ChatMsg msg, Memorandum memo) {
        // Local labels take priority: the memo is registered under each label, all parked labels
        // are sent, and its images are not handled in this call. Otherwise local images park it as
        // NEW_MEMO_IMAGE. Returns false only when nothing must be uploaded, so the caller sends at
        // once.
        boolean isNeed = true;
        if (memo.isContainLocalLabel()) {
            addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
            uploadAllLocalLabels();
        } else if (memo.isContainsLocalImage()) {
            if (memo.getSpans() == null) memo.setSpans(msg.getContent().toBytes());
            mIdAndType.append(memo.getMemoId(), NEW_MEMO_IMAGE);
            mIdAndMemo.append(memo.getMemoId(), memo);
            processImage(memo.getMemoId(), memo.getImageLocalPaths());
        } else isNeed = false;
        return isNeed;
    }

    private boolean isNeedUploadBeforeModMemo(ChatMsg msg, Memorandum memo) {
        // Edits check only images, so local labels do not delay a content change. Spans are filled
        // only if they are missing and the message has content.
        boolean isNeed = true;
        if (memo.isContainsLocalImage()) {
            if (msg.getContent() != null) {
                if (memo.getSpans() == null) memo.setSpans(msg.getContent().toBytes());
            }
            mIdAndType.append(memo.getMemoId(), MOD_MEMO_IMAGE);
            mIdAndMemo.append(memo.getMemoId(), memo);
            processImage(memo.getMemoId(), memo.getImageLocalPaths());
        } else isNeed = false;
        return isNeed;
    }

    public void uploadAllLocalLabels() {
        // Nothing is sent when no memo is waiting. Labels missing from mMemoLabelHashTable are
        // left out, and the request carries flag 1.
        if (mLocalLabelIdMemoMap.size() == 0) return;
        HashList<Integer, LabelItem> addLabelList = new HashList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : mLocalLabelIdMemoMap.entrySet()) {
            int labelId = entry.getKey();
            LabelItem item = getMemoLabelIfExist(labelId);
            if (item != null) {
                addLabelList.append(labelId, item);
            }
        }
        NsAddMemoLabelProtocol.sendAddMemoLabel(addLabelList, 1);
    }

    private void sendNsAddMemo(ChatMsg msg, Memorandum memo) {
        // A null message reports a failed add with zero memos to the foreground. Otherwise the
        // memo is sent now or parked.
        if (msg == null) {
            MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO);
            pm.setMemoNum(0);
            pm.setResult(false);
            m_service.postProcessMessage(pm);
        } else {
            if (!isNeedUploadBeforeAddMemo(msg, memo)) {
                NsAddMemoProtocol.sendAddMemo(m_service, memo, msg);
            }
        }
    }

    public void sendNsModMemo(ChatMsg msg, Memorandum memo) {
        // Follows the same rule as sendNsAddMemo, for content edits.
        if (msg == null) {
            MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO);
            pm.setMemoNum(0);
            pm.setResult(false);
            m_service.postProcessMessage(pm);
        } else {
            if (!isNeedUploadBeforeModMemo(msg, memo)) {
                ModMemoContentProtocol.sendContent(m_service, memo, msg);
            }
        }
    }

    private void sendNsModIndex(Memorandum memo) {
        // Index edits wait for local labels to get server ids, the same as adds.
        if (memo.isContainLocalLabel()) {
            addLocalLabelIdMemoMap(memo.getMemoId(), memo.getLocalLabelIdList());
            uploadAllLocalLabels();
        } else ModMemoProtocol.sendMemo(memo);
    }

    public void sendNsModIndexAndSaveDB(int memoId, int indexState) {
        Memorandum memo = getMemo(memoId);
        if (memo != null) {
            memo.setUpdateTime(TimeUtil.getElapsedSeconds());
            memo.setIndexState(indexState);
            m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);
            // The memo is saved in every state but sent only in DATA_ON_LINE or DATA_LOCAL_EDIT.
            if (memo.getDataState() == Memorandum.DATA_ON_LINE || memo.getDataState() ==
                    Memorandum.DATA_LOCAL_EDIT) sendNsModIndex(memo);
        }
    }

    private void sendNsDelMemo(boolean flag, int localId, boolean isSend) {
        // flag is the database result. false shows the draft-delete failure string and posts
        // nothing. true tells the foreground, and isSend also sends the server delete.
        if (flag) {
            MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_DEL_MEMO);
            pm.setMemoNum(1);
            pm.setMemoID(0, localId);
            pm.setResult(true);
            m_service.postProcessMessage(pm);
            if (isSend) NsDelMemoProtocol.sendDelMemo(m_service, localId);
        } else m_service.sendStringCommand(m_service.getResources().getString(R.string.fail_to_delete_memo_draft));
    }

    private void notifyDetailContent(ChatMsg msg, Memorandum memo, boolean isNeedToast) {
        // Empty message data sends nothing. The update time is sent as Integer.MAX_VALUE instead
        // of the memo's own.
        if (msg.getData().length < 1) return;
        MsgData msgData = msg.getContent();
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST);

        pm.setMemoNum(1);
        pm.setMemoID(0, memo.getMemoId());
        pm.setSnapShots(0, memo.getSnapShots());
        pm.setContents(0, msgData.getText());
        pm.setSpans(0, msgData.toBytes());
        pm.setDataState(0, memo.getDataState());
        pm.setPrio(0, memo.getPrio());
        pm.setRemindMe(0, memo.isRemindMe());
        pm.setRemindTime(0, memo.getRemindTime());
        pm.setCreateTime(0, memo.getCreateTime());
        pm.setUpdateTime(0, Integer.MAX_VALUE);
        pm.setUrls(0, memo.getUrls());
        pm.setImageCount(0, memo.getImageCount());
        pm.setImagePath(0, memo.getImageLocalPaths());
        pm.setTitle(0, memo.getTitle());
        pm.setMemoLabel(0, memo.getLabelList());
        pm.setToppingTime(0, memo.getToppingTime());
        pm.setIsNeedToast(isNeedToast);
        m_service.postProcessMessage(pm);
    }

    private MsgData parseData(byte[] data) {
        // Returns null for empty data, so callers check the length first.
        if (data.length < 1) return null;
        // Only the receiver fields, the client time and the data are set. The message exists only
        // to parse the bytes into content.
        ChatMsg createAddPM = new ChatMsg(m_service);
        createAddPM.setErrorCode(1);
        createAddPM.setClientTime(getLocalChatMsgTime());
        createAddPM.setRecID(m_service.getMsgKeyHolder().userId);
        createAddPM.setRecType(0);
        createAddPM.setData(data);
        createAddPM.parseData();
        return createAddPM.getContent();
    }

    public void putMemoLabel(int id, LabelItem labelItem) {
        mMemoLabelList.append(id, labelItem);
    }

    public void removeMemoLabel(int id) {
        mMemoLabelList.remove(id);
    }

    public HashList<Integer, LabelItem> removeAllOnlineLabel() {
        HashList<Integer, LabelItem> allOnlineLabelList = new HashList<>();
        // Walks backwards so that removeAt does not shift entries not yet visited. The result
        // holds the positive-id labels in reverse list order, and only ids of zero or below stay
        // in the list.
        for (int i = mMemoLabelList.size() - 1; i >= 0; i--) {
            int labelId = mMemoLabelList.keyAt(i);
            if (labelId > 0) {
                allOnlineLabelList.append(labelId, mMemoLabelList.removeAt(i));
            }
        }
        return allOnlineLabelList;
    }

    private void notifyFGGetMinLabelId() {
        MemorandumPM mpm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LABEL_MIN_LOCAL_ID);
        mpm.setMinLocalLabelId(mMinLocalLabelId);
        m_service.postProcessMessage(mpm);
    }

    public void notifyFGLabelList() {
        if (mMemoLabelList == null) return;
        MemorandumPM mpm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LABEL_LIST);
        int size = mMemoLabelList.size();
        mpm.setLabelSize(0, size);
        for (int i = 0; i < size; i++) {
            // The label color is sent in the status slot.
            LabelItem labelItem = mMemoLabelList.getAt(i);
            mpm.setLabelId(0, i, labelItem.getLabelId());
            mpm.setLabelContent(0, i, labelItem.getLabelName());
            mpm.setLabelStatus(0, i, labelItem.getLabelColor());
        }
        m_service.postProcessMessage(mpm);
    }

    public void replaceMemoLabelListToDB() {
        // Replaces every stored label with the in-memory list.
        m_service.getDatabaseManager().getStickerTable().replaceAllLabels(mMemoLabelList);
    }

    public void addLocalLabelIdMemoMap(int labelId, int memoId) {
        // Argument order matters: this overload takes (labelId, memoId) and the next one takes
        // (memoId, label list). The set is created on first use and put back each time.
        Set<Integer> memoSet = mLocalLabelIdMemoMap.get(labelId);
        if (memoSet == null) memoSet = new HashSet<>();
        memoSet.add(memoId);
        mLocalLabelIdMemoMap.put(labelId, memoSet);
    }

    public void addLocalLabelIdMemoMap(int memoId, @NonNull List<Integer> localLabelIdList) {
        for (int labelId : localLabelIdList) {
            addLocalLabelIdMemoMap(labelId, memoId);
        }
    }

    public void removeLocalLabelIdMemoMap(int memoId) {
        List<Integer> deleteLabelIds = new LinkedList<>();
        // Empty sets are collected and removed after the loop, because removing from the Hashtable
        // while iterating its entry set would make the iterator fail.
        for (Map.Entry<Integer, Set<Integer>> entry : mLocalLabelIdMemoMap.entrySet()) {
            Set<Integer> memoSet = entry.getValue();
            memoSet.remove(memoId);
            if (memoSet.size() == 0) deleteLabelIds.add(entry.getKey());
        }
        if (deleteLabelIds.size() > 0)
            Logger2.info("richEditText", "MemorandumBG removeLocalLabelIdMemoMap deleteLabelIds" +
                    "=" + deleteLabelIds);
        for (int labelId : deleteLabelIds) mLocalLabelIdMemoMap.remove(labelId);
    }
    //endregion

    @Override
    public void clean() {
        // Clears memos, labels and pending-upload state, and resets the sync flag and mOAMemoId.
        // mCurrentRule, mMinLocalLabelId and the static time counter keep their values.
        if (mHashTable != null) {
            mHashTable.clear();
        }
        if (mMemoList != null) {
            mMemoList.clear();
        }
        if (mImageMemoList != null) {
            mImageMemoList.clear();
        }
        if (mImageNamePair != null) {
            mImageNamePair.clear();
        }
        if (mIdAndType != null) {
            mIdAndType.clear();
        }
        if (mIdAndMemo != null) {
            mIdAndMemo.clear();
        }
        if (mMemoLocalPaths != null) {
            mMemoLocalPaths.clear();
        }
        if (mIdAndCount != null) {
            mIdAndCount.clear();
        }
        if (mLocalLabelIdMemoMap != null) {
            mLocalLabelIdMemoMap.clear();
        }
        if (mMemoLabelList != null) {
            mMemoLabelList.clear();
        }
        mMemoLabelHashTable.clear();
        mIsMemoSync = false;
        mOAMemoId = -1;
    }

}
