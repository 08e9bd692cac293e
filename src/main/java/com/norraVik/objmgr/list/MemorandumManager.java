/*
 * Holds the client-side model of memos and memo labels, sends memo requests as MemorandumPM
 * messages through an activity, and applies the replies that reach the handler installed by
 * registerMessageHandler. Each Memorandum object is kept in memoCache by id, while memoList,
 * searchResults and labelFilteredMemos are ordered views holding the same objects, so a change
 * made through one view shows in the others. Labels are kept twice: labelById for lookup and
 * labelMap for ordered display, and updateLabel places the same LabelItem in both. applyLabels
 * resolves label ids only through labelById, so the label list must be loaded before memo replies
 * for those memos to get their labels. saveMemo runs edited text through a fixed chain of rewrites
 * and then sends either an add or a modify request.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.ImagePreviewActivity;
import com.norraVik.activity.PhotoPreviewActivity;
import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.core.MainApp;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.misc.KeyComparator;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.memorandum.MemorandumUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.LabelItem;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.NamedCounter;
import com.norraVik.viewData.UserViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every reply handled in registerMessageHandler ends with checkItem("1/"), and with "2/" or "3/"
 * when search results or the label filter were touched. checkItem and reset come from
 * BaseViewManager.
 */
public class MemorandumManager extends BaseViewManager {
    private MainApp app = null;

    /**
     * Owner of every Memorandum object, keyed by memo id. The three memo lists below hold
     * references into it, and getCurrentMemo reads from it, so a memo stays reachable here after
     * it leaves the lists.
     */
    private HashList<Integer, Memorandum> memoCache = null;
    /**
     * Main memo list in display order, kept sorted by sortMemoList after replies that add memos or
     * change their times.
     */
    private HashList<Integer, Memorandum> memoList = null;
    /**
     * Subset of memoList filled by searchMemo, kept in memoList order.
     */
    private HashList<Integer, Memorandum> searchResults = null;
    /**
     * Subset of memoList filled by filterByLabel.
     */
    private HashList<Integer, Memorandum> labelFilteredMemos = null;
    /**
     * Labels in display order as set by sortLabelMap. Keys are label ids, which can be negative.
     */
    private HashList<Integer, LabelItem> labelMap = null;
    /**
     * Lookup table behind applyLabels, getLabel and updateLabel. Only reset empties it, so a
     * LabelItem created once is reused for later replies about the same id.
     */
    private Hashtable<Integer, LabelItem> labelById = null;

    /**
     * -1 until a reply or setCurrentMemoId sets an id.
     */
    private int currentMemoId = -1;
    private int minLocalLabelId = -1;
    private int posX = 0;
    private int posY = 0;

    /**
     * Keys are compressed image paths. The value is "" while the upload is pending and the
     * uploaded file name once it succeeds; prepareContent reads both states.
     */
    private HashList<String, String> compressPathMap = null;
    /**
     * Maps a text to the replacements saveMemo applies, in list order, to its successive
     * occurrences.
     */
    private HashMap<String, ArrayList<String>> replaceMap = null;
    /**
     * Elements appended after the memo's parsed elements when saveMemo packs the text.
     * setExtraItems can set it to null, and saveMemo handles that case.
     */
    private ArrayList<MessageContent> extraItems = null;

    private MemoCountListener countListener = null;
    private LabelListener labelListener = null;

    public MemorandumManager(MainApp app) {
        this.app = app;
        this.memoCache = new HashList<>();
        this.memoList = new HashList<>();
        this.compressPathMap = new HashList<>();
        this.searchResults = new HashList<>();
        this.replaceMap = new HashMap<>();
        this.extraItems = new ArrayList<>();
        this.labelMap = new HashList<>();
        this.labelFilteredMemos = new HashList<>();
        this.labelById = new Hashtable<>();
    }

    /**
     * Returns the cached memo for id, or creates one, caches it and returns it; the new memo is
     * not added to memoList. Behaves the same as getOrCreateMemo.
     */
    private Memorandum createMemoIfAbsent(int id) {
        Memorandum memo = this.memoCache.get(Integer.valueOf(id));
        if (memo == null) {
            memo = new Memorandum(id);
            this.memoCache.append(Integer.valueOf(id), memo);
        }
        return memo;
    }

    public HashList<Integer, Memorandum> getMemoList() {
        return this.memoList;
    }

    public HashList<Integer, Memorandum> getLabelFilteredMemos() {
        return this.labelFilteredMemos;
    }

    /**
     * Position indexes labelFilteredMemos, not memoList, so it must come from the filtered view.
     */
    public Memorandum getFilteredMemo(int position) {
        return this.labelFilteredMemos.getAt(position);
    }

    public Memorandum getMemo(int position) {
        return this.memoList.getAt(position);
    }

    public int getMinLocalLabelId() {
        return this.minLocalLabelId;
    }

    public void setMinLocalLabelId(int minLocalLabelId) {
        this.minLocalLabelId = minLocalLabelId;
    }

    /**
     * Requests only build a MemorandumPM and send it through the activity. The result arrives
     * later in the handler from registerMessageHandler, and nothing local changes here.
     */
    public void requestLocalMemoList(BaseActivity act) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LOCAL_INDEX);
        act.sendMessage(pm);
    }

    public void requestMemoList(BaseActivity act) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_INDEX);
        act.sendMessage(pm);
    }

    public void requestLabelList(BaseActivity act) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LABEL_LIST);
        act.sendMessage(pm);
    }

    /**
     * Uses slot 0 of the message, so one memo per request.
     */
    public void requestSetToppingTime(BaseActivity act, int memoId, int toppingTime) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO_TOPPING_TIME);
        pm.setMemoID(0, memoId);
        pm.setToppingTime(0, toppingTime);
        act.sendMessage(pm);
    }

    /**
     * Removes the memo from memoList and the label filter right away, before the request is sent,
     * so the views update without waiting for the reply. memoCache keeps the object until the
     * delete reply arrives.
     */
    public void deleteMemo(BaseActivity act, int memoId, int memoState) {
        this.memoList.remove(Integer.valueOf(memoId));
        this.labelFilteredMemos.remove(Integer.valueOf(memoId));
        checkItem("1/");
        // checkItem("2/") runs only when the memo really was among the search results.
        if (this.searchResults.remove(Integer.valueOf(memoId)) != null) {
            checkItem("2/");
        }
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_DEL_MEMO);
        // A single-memo delete carries the memo's data state with its id in slot 0.
        pm.setMemoNum(1);
        pm.setMemoID(0, memoId);
        pm.setDataState(0, memoState);
        act.sendMessage(pm);
        String activityName = act.getMainApp().getActivityTracker().getCurrentName();
        // When the foreground activity is the chat screen or one of the two preview screens, the
        // user is sent back to the previous activity; on any other screen the method returns here.
        // Example: deleting from ChatActivity calls switchToLastActivity, while deleting from the
        // list screen does not.
        if (!(ChatActivity.class.getName().equals(activityName) || PhotoPreviewActivity.class.getName().equals(activityName) || ImagePreviewActivity.class.getName().equals(activityName))) {
            return;
        }
        act.switchToLastActivity();
    }

    public void setExtraItems(ArrayList<MessageContent> extra) {
        this.extraItems = extra;
    }

    public HashMap<String, ArrayList<String>> getReplaceMap() {
        return this.replaceMap;
    }

    /**
     * Orders by topping time descending, then update time descending. Example: topping times 5 and
     * 0 put the first memo ahead; with equal topping times, update times 900 and 300 put the 900
     * memo first.
     */
    private void sortMemoList() {
        this.memoList.sortByValue(new ObjectComparator<Memorandum>() {
            @Override
            public int compare(Memorandum lObj, Memorandum rObj) {
                if (lObj.getToppingTime() == rObj.getToppingTime()) {
                    return rObj.getUpdateTime() - lObj.getUpdateTime();
                }
                return rObj.getToppingTime() - lObj.getToppingTime();
            }
        });
    }

    /**
     * Puts non-negative ids first in ascending order, then negative ids from -1 downward. Example:
     * keys 3, -1, 0, -3 end up as 0, 3, -1, -3.
     */
    private void sortLabelMap() {
        this.labelMap.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compare(Integer lKey, Integer rKey) {
                // Two negatives compare as rKey - lKey, so -1 (closer to zero) sorts before -3.
                if (lKey.intValue() < 0 && rKey.intValue() < 0) {
                    return rKey.intValue() - lKey.intValue();
                }
                if (lKey.intValue() < 0) {
                    return 1;
                }
                if (rKey.intValue() < 0) {
                    return -1;
                }
                return lKey.intValue() - rKey.intValue();
            }
        });
    }

    /**
     * Only tests whether any label in labelMap has exactly this name (case-sensitive) and removes
     * nothing. It returns on the first match and gives false for an empty map.
     */
    public boolean onMemberDelete(String labelContent) {
        boolean isFound = false;
        int i = 0;
        while (i < this.labelMap.size()) {
            if (this.labelMap.getAt(i).getLabelName().equals(labelContent)) {
                isFound = true;
                break;
            }
            i++;
        }
        return isFound;
    }

    private LabelItem getLabel(int labelId) {
        return this.labelById.get(Integer.valueOf(labelId));
    }

    /**
     * Creates the LabelItem on first sight of an id, or renames the existing one in place. Callers
     * add the returned object to labelMap, so a later rename here also shows through labelMap.
     */
    public LabelItem updateLabel(int labelId, String labelContent) {
        LabelItem item = this.labelById.get(Integer.valueOf(labelId));
        if (item == null) {
            item = new LabelItem(labelId, labelContent);
            this.labelById.put(Integer.valueOf(labelId), item);
        } else {
            item.setLabelName(labelContent);
        }
        return item;
    }

    /**
     * Rebuilds target with one counter per label, in labelMap order, then counts how many memoList
     * memos carry each label. Label ids that are not in labelMap are skipped. Example: label 4 on
     * two memos and label 7 on one gives counts 2 and 1.
     */
    public void fillLabelViewData(@NonNull HashList<Integer, NamedCounter> target) {
        int i;
        target.clear();
        for (i = 0; i < this.labelMap.size(); i++) {
            target.append(this.labelMap.keyAt(i), new NamedCounter(this.labelMap.getAt(i).getLabelName()));
        }
        for (i = 0; i < this.memoList.size(); i++) {
            // Each memo's label ids are its label list keys. The lookup by id finds the counter
            // added in the first loop.
            Iterator it = this.memoList.getAt(i).getLabelList().keys().iterator();
            while (it.hasNext()) {
                NamedCounter namedCounter = target.get(Integer.valueOf(((Integer) it.next()).intValue()));
                if (namedCounter != null) {
                    namedCounter.incrementCount();
                }
            }
        }
    }

    // Handles memorandum sub-commands sent back from the background process.
    public void registerMessageHandler(BaseActivity act) {
        act.addMessageHandler(22, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                int subCMD = pm.getSubCMD();
                String debugMsg = "MemorandumFG, subCMD= " + subCMD;
                boolean isSearchDirty = false;
                boolean isFilterDirty = false;
                switch (subCMD) {
                    // Rebuilds memoList from scratch in reply order. Memo objects come from
                    // memoCache, so fields not set here keep earlier values. currentMemoId ends as
                    // the last memo in the reply. This case does not sort.
                    case 0: {
                        MemorandumManager.this.memoList.clear();
                        int memoNum = pm.getMemoNum();
                        debugMsg = debugMsg + ", get memo index, memoNum= " + memoNum;
                        for (int i = 0; i < memoNum; i++) {
                            int memId = pm.getMemoID(i);
                            Memorandum mem = MemorandumManager.this.getOrCreateMemo(memId);
                            mem.setDataFromPM(i, pm);
                            mem.setSpans(pm.getSpans(i));
                            mem.setUrls(pm.getUrls(i));
                            mem.setTitle(pm.getTitle(i));
                            // applyLabels needs labelById already filled, or the memo's labels
                            // come out empty.
                            MemorandumManager.this.applyLabels(mem, pm, i);
                            mem.setToppingTime(pm.getToppingTime(i));
                            mem.setImageCount(pm.getImageCount(i));
                            debugMsg = debugMsg + ", i= " + i + ", memoID= " + memId + ", containList= "
                                    + MemorandumManager.this.memoList.containsKey(Integer.valueOf(memId)) + ", snapShots= "
                                    + mem.getSnapShots() + ", priority= " + mem.getPrio()
                                    + ", imageCount=" + pm.getImageCount(i);
                            MemorandumManager.this.setCurrentMemoId(memId);
                            MemorandumManager.this.memoList.append(Integer.valueOf(mem.getMemoId()), mem);
                        }
                        break;
                    }
                    // Swaps the temporary id of each locally created memo for the id in the reply.
                    // Example: temp id -5 and id 120 move the object from key -5 to key 120 in
                    // memoCache and memoList, and currentMemoId follows if it was -5. Nothing
                    // changes when the result is false.
                    case 1: {
                        boolean result = pm.getResult();
                        debugMsg = debugMsg + ", add memo, result= " + result;
                        if (result) {
                            int memoNum = pm.getMemoNum();
                            debugMsg = debugMsg + ", memoNum= " + memoNum + ", list=" + String.valueOf(MemorandumManager.this.memoList.keys());
                            for (int i = 0; i < memoNum; i++) {
                                int tempId = pm.getMemoTempID(i);
                                int memoId = pm.getMemoID(i);
                                Memorandum mem = MemorandumManager.this.getLocalMemo(tempId);
                                if (mem != null) {
                                    mem.setMemoId(memoId);
                                    // The image local path is cleared once the memo is stored
                                    // under its server id.
                                    mem.setImageLocalPath("");
                                    MemorandumManager.this.memoList.remove(Integer.valueOf(tempId));
                                    MemorandumManager.this.memoCache.remove(Integer.valueOf(tempId));
                                    MemorandumManager.this.memoCache.append(Integer.valueOf(memoId), mem);
                                } else {
                                    // When no memo exists under the temp id, one is taken or
                                    // created under the final id instead.
                                    mem = MemorandumManager.this.getOrCreateMemo(memoId);
                                }
                                mem.setDataFromPM(i, pm);
                                mem.setSpans(pm.getSpans(i));
                                mem.setUrls(pm.getUrls(i));
                                mem.setTitle(pm.getTitle(i));
                                MemorandumManager.this.applyLabels(mem, pm, i);
                                mem.setToppingTime(pm.getToppingTime(i));
                                if (MemorandumManager.this.currentMemoId == tempId) {
                                    MemorandumManager.this.setCurrentMemoId(memoId);
                                }
                                debugMsg = debugMsg + ", fakeMemoId= " + tempId + ", memoID= " + memoId
                                        + ", snapShots isNull= " + (mem.getSnapShots() == null);
                                // Added at the front, then placed by sortMemoList after the loop.
                                MemorandumManager.this.memoList.addFirst(Integer.valueOf(memoId), mem);
                            }
                            MemorandumManager.this.sortMemoList();
                        }
                        break;
                    }
                    // Applies deletions without checking the result flag, and drops each id from
                    // every list and from memoCache. Only the search view raises a dirty flag
                    // here; the label filter is cleared without one.
                    case 2: {
                        int memoNum = pm.getMemoNum();
                        debugMsg = debugMsg + ", delete memo, memoNum= " + memoNum + ", result= " + pm.getResult();
                        for (int i = 0; i < memoNum; i++) {
                            int memId = pm.getMemoID(i);
                            debugMsg = debugMsg + ", i= " + i + ", memoID= " + memId;
                            MemorandumManager.this.memoList.remove(Integer.valueOf(memId));
                            MemorandumManager.this.memoCache.remove(Integer.valueOf(memId));
                            MemorandumManager.this.labelFilteredMemos.remove(Integer.valueOf(memId));
                            if (MemorandumManager.this.searchResults.remove(Integer.valueOf(memId)) != null) {
                                isSearchDirty = true;
                            }
                        }
                        break;
                    }
                    // Content refresh reaches only memos already in memoList. Ids not listed are
                    // ignored.
                    case 3: {
                        boolean result = pm.getResult();
                        debugMsg = debugMsg + ", get memo content, result= " + result;
                        if (result) {
                            int memNum = pm.getMemoNum();
                            debugMsg = debugMsg + ", memo num= " + memNum;
                            for (int i = 0; i < memNum; i++) {
                                int memId = pm.getMemoID(i);
                                debugMsg = debugMsg + ", i= " + i + ", memoID= " + memId;
                                Memorandum mem = MemorandumManager.this.memoList.get(Integer.valueOf(memId));
                                if (mem != null) {
                                    mem.setSpans(pm.getSpans(i));
                                    mem.setUrls(pm.getUrls(i));
                                    mem.setImageCount(pm.getImageCount(i));
                                }
                            }
                        }
                        break;
                    }
                    // On success, listed memos are updated and their local image path cleared.
                    // Unknown ids are created, cached and put at the front. The dirty flags make
                    // the search or filter view refresh when they held an edited memo.
                    case 4: {
                        boolean result = pm.getResult();
                        debugMsg = debugMsg + ", mod memo, result= " + result;
                        if (result) {
                            int num = pm.getMemoNum();
                            debugMsg = debugMsg + ", memo num= " + num;
                            for (int i = 0; i < num; i++) {
                                int id = pm.getMemoID(i);
                                debugMsg = debugMsg + ", i= " + i + ", memoID= " + id;
                                Memorandum mem = MemorandumManager.this.memoList.get(Integer.valueOf(id));
                                if (mem != null) {
                                    mem.setDataFromPM(i, pm);
                                    mem.setSpans(pm.getSpans(i));
                                    mem.setUrls(pm.getUrls(i));
                                    mem.setImageLocalPath("");
                                } else {
                                    Memorandum newMem = MemorandumManager.this.createMemoIfAbsent(id);
                                    newMem.setDataFromPM(i, pm);
                                    newMem.setSpans(pm.getSpans(i));
                                    newMem.setUrls(pm.getUrls(i));
                                    MemorandumManager.this.memoList.addFirst(Integer.valueOf(newMem.getMemoId()), newMem);
                                }
                                if (MemorandumManager.this.searchResults.containsKey(Integer.valueOf(id))) {
                                    isSearchDirty = true;
                                }
                                if (MemorandumManager.this.labelFilteredMemos.containsKey(Integer.valueOf(id))) {
                                    isFilterDirty = true;
                                }
                            }
                            MemorandumManager.this.sortMemoList();
                        }
                        break;
                    }
                    // Refreshes metadata, including the update and topping times that sortMemoList
                    // orders by, so the list is sorted again afterward.
                    case 12: {
                        debugMsg = debugMsg + ", get memo info result= " + pm.getResult();
                        if (pm.getResult()) {
                            int num = pm.getMemoNum();
                            debugMsg = debugMsg + ", mem num=" + num;
                            for (int i = 0; i < num; i++) {
                                Memorandum mem = MemorandumManager.this.memoList.get(Integer.valueOf(pm.getMemoID(i)));
                                if (mem != null) {
                                    mem.setPrio(pm.getPrio(i));
                                    mem.setRemindTime(pm.getRemindTime(i));
                                    MemorandumManager.this.applyLabels(mem, pm, i);
                                    mem.setTitle(pm.getTitle(i));
                                    mem.setUpdateTime(pm.getUpdateTime(i));
                                    mem.setToppingTime(pm.getToppingTime(i));
                                }
                            }
                            MemorandumManager.this.sortMemoList();
                        }
                        break;
                    }
                    // Like case 0 but for the local index. memoList is not cleared first, and
                    // spans and image counts are not set.
                    case 18: {
                        int memoNum = pm.getMemoNum();
                        debugMsg = debugMsg + ", get local memo index, memo num= " + memoNum;
                        for (int i = 0; i < memoNum; i++) {
                            int memoId = pm.getMemoID(i);
                            Memorandum mem = MemorandumManager.this.getOrCreateMemo(memoId);
                            debugMsg = debugMsg + ", memoID= " + memoId + ", containKey= "
                                    + MemorandumManager.this.memoList.containsKey(Integer.valueOf(memoId));
                            mem.setDataFromPM(i, pm);
                            mem.setUrls(pm.getUrls(i));
                            mem.setTitle(pm.getTitle(i));
                            mem.setToppingTime(pm.getToppingTime(i));
                            MemorandumManager.this.applyLabels(mem, pm, i);
                            debugMsg = debugMsg + ", snapShots= " + mem.getSnapShots() + ", priority= " + mem.getPrio();
                            MemorandumManager.this.setCurrentMemoId(memoId);
                            MemorandumManager.this.memoList.append(Integer.valueOf(mem.getMemoId()), mem);
                        }
                        break;
                    }
                    // Records a compressed image path as pending by giving it an empty value,
                    // which prepareContent treats as not yet uploaded.
                    case 20: {
                        String compressImagePath = pm.getCompressPath(0);
                        debugMsg = debugMsg + ", get compress image path, compressImagePath= " + compressImagePath;
                        MemorandumManager.this.compressPathMap.append(compressImagePath, "");
                        break;
                    }
                    // Stores the uploaded file name for the compressed path. prepareContent then
                    // swaps that path in the text for a tagged reference to the file.
                    case 21: {
                        String compressImagePath = pm.getCompressPath(0);
                        String fileName = pm.getFileName(0);
                        int pos = MemorandumManager.this.compressPathMap.indexOfKeyValue(compressImagePath);
                        debugMsg = debugMsg + ", upload success, compressPath= " + compressImagePath + ", fileName= " + fileName
                                + ", pos= " + pos;
                        MemorandumManager.this.compressPathMap.insert(compressImagePath, pos, fileName);
                        break;
                    }
                    // Builds the memo from slot 0, including its local image path, places it at
                    // the front, makes it current and sorts. A null content means nothing changes.
                    case 23: {
                        String content = pm.getContents(0);
                        debugMsg = debugMsg + ", jump to detail first, content isNull= " + (content == null);
                        if (content != null) {
                            int memoId = pm.getMemoID(0);
                            debugMsg = debugMsg + ", memoID= " + memoId + ", currentState= " + MemorandumManager.this.app.getNetworkState().getState();
                            Memorandum memD = MemorandumManager.this.getOrCreateMemo(memoId);
                            memD.setDataFromPM(0, pm);
                            memD.setSpans(pm.getSpans(0));
                            memD.setUrls(pm.getUrls(0));
                            memD.setImageLocalPath(pm.getImagePath(0));
                            memD.setTitle(pm.getTitle(0));
                            MemorandumManager.this.applyLabels(memD, pm, 0);
                            memD.setToppingTime(pm.getToppingTime(0));
                            debugMsg = new StringBuilder().append(debugMsg).append(", isContain= ")
                                    .append(MemorandumManager.this.memoList.containsKey(Integer.valueOf(memoId))).append(" title isNull=")
                                    .append(memD.getTitle() == null).append(" label ids=")
                                    .append(memD.getLabelList().keys()).toString();
                            MemorandumManager.this.memoList.addFirst(Integer.valueOf(memoId), memD);
                            MemorandumManager.this.setCurrentMemoId(memoId);
                            MemorandumManager.this.sortMemoList();
                        }
                        break;
                    }
                    // Fills in local content and image path for memos already in memoList.
                    case 25: {
                        boolean result = pm.getResult();
                        debugMsg = debugMsg + ", get memo local content, result= " + result;
                        if (result) {
                            int memoNum = pm.getMemoNum();
                            debugMsg = debugMsg + ", memoNum= " + memoNum;
                            for (int i = 0; i < memoNum; i++) {
                                int memoId = pm.getMemoID(i);
                                Memorandum mem = MemorandumManager.this.memoList.get(Integer.valueOf(memoId));
                                if (mem != null) {
                                    mem.setSpans(pm.getSpans(i));
                                    mem.setContent(pm.getContents(i));
                                    mem.setImageLocalPath(pm.getImagePath(i));
                                    mem.setUrls(pm.getUrls(i));
                                    mem.setTitle(pm.getTitle(i));
                                    MemorandumManager.this.applyLabels(mem, pm, i);
                                    mem.setToppingTime(pm.getToppingTime(i));
                                }
                            }
                        }
                        break;
                    }
                    // Replaces labelMap with the server's list, in reply order and without
                    // sorting. updateLabel reuses existing LabelItem objects, so memos that
                    // already hold them see the new names. The label's status value is stored as
                    // its color.
                    case 29: {
                        MemorandumManager.this.labelMap.clear();
                        int labelSize = pm.getLabelSize(0);
                        for (int i = 0; i < labelSize; i++) {
                            int labelId = pm.getLabelId(0, i);
                            String labelContent = pm.getLabelContent(0, i);
                            int labelStatus = pm.getLabelStatus(0, i);
                            LabelItem label = MemorandumManager.this.updateLabel(labelId, labelContent);
                            label.setLabelColor(labelStatus);
                            MemorandumManager.this.labelMap.append(Integer.valueOf(pm.getLabelId(0, i)), label);
                        }
                        if (MemorandumManager.this.labelListener != null) {
                            MemorandumManager.this.labelListener.onLabelListLoaded();
                        }
                        Logger2.wtf("memorandum~", "MemoAddLabelView(onBackGroundMsg) : " + labelSize);
                        break;
                    }
                    // Only records the value; it is read through getMinLocalLabelId.
                    case 30: {
                        MemorandumManager.this.minLocalLabelId = pm.getMinLocalLabelId();
                        debugMsg = debugMsg + ", minLocalLabelId=" + MemorandumManager.this.minLocalLabelId;
                        break;
                    }
                    // Appends new labels, notifies the listener, then sorts labelMap.
                    case 31: {
                        int labelSize = pm.getLabelSize(0);
                        for (int i = 0; i < labelSize; i++) {
                            int labelId = pm.getLabelId(0, i);
                            MemorandumManager.this.labelMap.append(Integer.valueOf(labelId), MemorandumManager.this.updateLabel(labelId, pm.getLabelContent(0, i)));
                        }
                        if (MemorandumManager.this.labelListener != null) {
                            MemorandumManager.this.labelListener.onLabelAdded();
                        }
                        MemorandumManager.this.sortLabelMap();
                        break;
                    }
                    // Moves a label from its old id to a new id and keeps its name. Old ids that
                    // are not in labelMap are skipped.
                    case 32: {
                        int labelSize = pm.getLabelSize(0);
                        for (int i = 0; i < labelSize; i++) {
                            int oldLabelId = pm.getOldlLabelId(0, i);
                            int labelId = pm.getLabelId(0, i);
                            LabelItem labelItem = MemorandumManager.this.labelMap.remove(Integer.valueOf(oldLabelId));
                            if (labelItem != null) {
                                debugMsg = debugMsg + "change label oldId=" + oldLabelId + ", labelId=" + pm.getLabelId(0, i);
                                MemorandumManager.this.labelMap.append(Integer.valueOf(labelId), MemorandumManager.this.updateLabel(labelId, labelItem.getLabelName()));
                            }
                        }
                        MemorandumManager.this.sortLabelMap();
                        break;
                    }
                    // Removes the label from labelMap only. Memos keep their references and
                    // labelById still resolves the id.
                    case 35: {
                        int labelId = pm.getLabelId(0, 0);
                        MemorandumManager.this.labelMap.remove(Integer.valueOf(labelId));
                        if (MemorandumManager.this.labelListener != null) {
                            MemorandumManager.this.labelListener.onLabelDeleted(labelId);
                        }
                        break;
                    }
                    // Renaming goes through updateLabel, so the shared LabelItem in labelMap and
                    // on memos takes the new name.
                    case 36: {
                        int labelId = pm.getLabelId(0, 0);
                        String newLabelName = pm.getLabelContent(0, 0);
                        MemorandumManager.this.updateLabel(labelId, newLabelName);
                        if (MemorandumManager.this.labelListener != null) {
                            MemorandumManager.this.labelListener.onLabelRenamed(labelId, newLabelName);
                        }
                        break;
                    }
                    // Creates the memo if absent, and flags the views that hold it so they
                    // refresh.
                    case 37: {
                        int memoId = pm.getMemoID(0);
                        MemorandumManager.this.getOrCreateMemo(memoId).setImageCount(pm.getImageCount(0));
                        isSearchDirty = MemorandumManager.this.searchResults.containsKey(Integer.valueOf(memoId));
                        isFilterDirty = MemorandumManager.this.labelFilteredMemos.containsKey(Integer.valueOf(memoId));
                        break;
                    }
                    default:
                        break;
                }
                Logger2.wtf("richEditText", debugMsg);
                // Runs for every sub-command, including unknown ones, so the main list is always
                // refreshed. The count listener then gets the current memoList size.
                MemorandumManager.this.checkItem("1/");
                if (isSearchDirty) {
                    MemorandumManager.this.checkItem("2/");
                }
                if (isFilterDirty) {
                    MemorandumManager.this.checkItem("3/");
                }
                if (MemorandumManager.this.countListener != null) {
                    MemorandumManager.this.countListener.onMemoCountChanged(MemorandumManager.this.memoList.size());
                }
            }
        });
    }

    public HashList<Integer, Memorandum> getSearchResults() {
        return this.searchResults;
    }

    /**
     * Replaces the memo's labels with the ids at the given reply slot. Ids missing from labelById
     * are dropped rather than added.
     */
    public void applyLabels(Memorandum memo, MemorandumPM pm, int index) {
        memo.clearLabelList();
        int labelSize = pm.getLabelSize(index);
        for (int i = 0; i < labelSize; i++) {
            int labelId = pm.getLabelId(index, i);
            LabelItem label = getLabel(labelId);
            if (label != null) {
                memo.addLabel(labelId, label);
            }
        }
    }

    /**
     * A null key does nothing, not even checkItem. An empty key clears the results and refreshes.
     * Otherwise a memo matches when its snapshot or title contains the key, compared in lower
     * case, or failing that when isContainLabel accepts the key. Example: key "Plan" matches title
     * "Weekly plan". Results keep memoList order.
     */
    public void searchMemo(String searchKey) {
        if (searchKey != null) {
            this.searchResults.clear();
            if (!searchKey.equals("")) {
                searchKey = searchKey.toLowerCase();
                for (int i = 0; i < this.memoList.size(); i++) {
                    int memoId = this.memoList.keyAt(i).intValue();
                    Memorandum memo = this.memoList.getAt(i);
                    String memoSnapShots = memo.getSnapShots();
                    String memoTitle = memo.getTitle();
                    if ((!TextUtils.isEmpty(memoSnapShots) && memoSnapShots.toLowerCase().contains(searchKey)) || (!TextUtils.isEmpty(memoTitle) && memoTitle.toLowerCase().contains(searchKey))) {
                        this.searchResults.append(Integer.valueOf(memoId), memo);
                    } else if (memo.isContainLabel(searchKey)) {
                        this.searchResults.append(Integer.valueOf(memoId), memo);
                    }
                }
            }
            checkItem("2/");
        }
    }

    /**
     * Clears the lists and both label tables. memoCache, compressPathMap, replaceMap and
     * currentMemoId are left as they are.
     */
    @Override
    public void reset() {
        this.memoList.clear();
        this.searchResults.clear();
        this.labelFilteredMemos.clear();
        this.labelMap.clear();
        this.labelById.clear();
        super.reset();
    }

    public void setCurrentMemoId(int id) {
        this.currentMemoId = id;
    }

    public int getCurrentMemoId() {
        return this.currentMemoId;
    }

    /**
     * Reads memoCache, so the current memo is found even when it is not in memoList.
     */
    public Memorandum getCurrentMemo() {
        return this.memoCache.get(Integer.valueOf(this.currentMemoId));
    }

    public void setPosX(int x) {
        Logger2.debug("memoFG set x : " + x + " / ");
        this.posX = x;
    }

    public void setPosY(int y) {
        Logger2.debug("memoFG set y : " + y + " / ");
        this.posY = y;
    }

    /**
     * Sends nothing when there is no enterprise data. Otherwise the text goes through this order:
     * strip U+202C-wrapped runs, settle image paths, apply replaceMap, rename png to gif in tags,
     * pack with the memo's elements, expand image tags, replace tags, expand mentions. Each step
     * works on the output of the one before.
     */
    public void saveMemo(BaseActivity act, String originalText, Memorandum memo) {
        UserViewData userViewData = this.app.getEnterpriseData();
        String format = "MemorandumFG, saveMemorandum, userViewData= " + userViewData;
        if (userViewData == null) {
            Logger2.wtf("richEditText", "userViewData is null.");
            return;
        }
        // The pattern is greedy, so it removes everything from the first U+202C to the last one in
        // the text.
        originalText = originalText.replaceAll("\u202c[\\s\\S]+\u202c", "");
        String memoOwner = BaseChatObject.makeHashKey(0, userViewData.getIndex());
        String[] array = prepareContent(originalText, memo.getImageLocalPaths(), memoOwner);
        String finalText = array[0];
        String imageLocalPaths = array[1];
        // Each replacement fills the first occurrence still present, so the list maps to
        // successive occurrences. Example: text "X..X" with X mapped to [a, b] becomes "a..b".
        // Occurrences beyond the list length stay.
        for (String oldStr : this.replaceMap.keySet()) {
            for (String newStr : this.replaceMap.get(oldStr)) {
                int replaceIndex = finalText.indexOf(oldStr);
                if (replaceIndex > -1) {
                    finalText = finalText.substring(0, replaceIndex) + newStr + finalText.substring(oldStr.length() + replaceIndex);
                }
            }
        }
        finalText = replacePngWithGif(finalText);
        Iterator mergeElements = null;
        // Parses the memo's stored content and spans into elements, then extends that list with
        // extraItems. The iterator stays null when both are null.
        ChatMsgViewData tempChatMsgViewData = new ChatMsgViewData(this.app);
        tempChatMsgViewData.setRawText(memo.getContent());
        tempChatMsgViewData.parseElements(memo.getSpans());
        ArrayList<MessageContent> mc = tempChatMsgViewData.getElements();
        if (mc != null && this.extraItems != null) {
            mc.addAll(this.extraItems);
            mergeElements = mc.iterator();
        } else if (mc != null) {
            mergeElements = mc.iterator();
        } else if (this.extraItems != null) {
            mergeElements = this.extraItems.iterator();
        }
        finalText = expandImageTags(MemorandumUtil.packMemoCopyText(memoOwner, finalText, mergeElements), memoOwner);
        finalText = expandMentions(this.app.getChatMsgMgr().getMessageParser().replaceTags(finalText, memoOwner));
        Logger2.wtf("richEditText", format + ", DataState= " + memo.getDataState() + ", text= " + finalText + ", memoPriority= " + memo.getPrio());
        MemorandumPM pm;
        // A new local memo is sent as an add, with title, labels and topping time. Online or
        // locally edited memos are sent as a modify without those three fields. Any other data
        // state sends nothing.
        if (memo.getDataState() == Memorandum.DATA_LOCAL_NEW) {
            pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_NEW_ADD_MEMO);
            finalText = MemorandumUtil.stripTextTags(MemorandumUtil.stripSimpleTags(finalText));
            pm.setMemoID(0, memo.getMemoId());
            pm.setOriginalString(0, finalText);
            pm.setSnapShots(0, memo.getSnapShots());
            pm.setRemindMe(0, memo.isRemindMe());
            pm.setRemindTime(0, memo.getRemindTime());
            pm.setPrio(0, memo.getPrio());
            pm.setPushCC(0, memo.isPushCC());
            pm.setImagePath(0, imageLocalPaths);
            pm.setTitle(0, memo.getTitle());
            pm.setMemoLabel(0, memo.getLabelList());
            pm.setToppingTime(0, memo.getToppingTime());
            pm.setImageCount(0, memo.getImageCount());
            act.sendMessage(pm);
        } else if (memo.getDataState() == Memorandum.DATA_ON_LINE || memo.getDataState() == Memorandum.DATA_LOCAL_EDIT) {
            pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO);
            finalText = MemorandumUtil.stripTextTags(MemorandumUtil.stripSimpleTags(finalText));
            pm.setOriginalString(0, finalText);
            pm.setSnapShots(0, memo.getSnapShots());
            pm.setMemoNum(1);
            pm.setMemoID(0, memo.getMemoId());
            pm.setRemindMe(0, memo.isRemindMe());
            pm.setRemindTime(0, memo.getRemindTime());
            pm.setPrio(0, memo.getPrio());
            pm.setPushCC(0, memo.isPushCC());
            pm.setImagePath(0, imageLocalPaths);
            pm.setImageCount(0, memo.getImageCount());
            act.sendMessage(pm);
        }
    }

    /**
     * Returns {text, paths}. The paths are the memo's local images plus pending compressed paths,
     * joined with ";" in order of where they appear in the text. Example: content "..B..A" with
     * paths "A;B" gives "B;A;". A path not found gets key -1 and sorts first. Uploaded compressed
     * paths are replaced in the text by a tagged file reference.
     */
    private String[] prepareContent(String content, String imageLocalPathsStr, String userHash) {
        String sortedImageLocalPaths = "";
        final HashList<Integer, String> positions = new HashList<>();
        if (!(imageLocalPathsStr == null || "".equals(imageLocalPathsStr))) {
            String[] imageLocalPathsList = imageLocalPathsStr.split(";");
            int posIndex;
            for (String str : imageLocalPathsList) {
                posIndex = content.indexOf(str);
                positions.append(Integer.valueOf(posIndex), str);
            }
        }
        String originalText = content;
        int mapSize = this.compressPathMap.size();
        for (int i = 0; i < mapSize; i++) {
            String key = this.compressPathMap.keyAt(i);
            String value = this.compressPathMap.getAt(i);
            // An empty value means the upload is pending, so the path is kept as an image
            // position. Otherwise the first occurrence in the text is swapped for the tag.
            if (value.equals("")) {
                positions.append(Integer.valueOf(originalText.indexOf(key)), key);
            } else {
                int index = originalText.indexOf(key);
                if (index != -1) {
                    String newImagePath = BasePacker.buildTaggedMsg(2, value);
                    originalText = originalText.substring(0, index) + newImagePath + originalText.substring(key.length() + index);
                }
            }
        }
        positions.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compare(Integer lKey, Integer rKey) {
                return lKey.intValue() - rKey.intValue();
            }
        });
        for (int i = 0; i < positions.size(); i++) {
            sortedImageLocalPaths = sortedImageLocalPaths + positions.getAt(i) + ";";
        }
        return new String[]{originalText, sortedImageLocalPaths};
    }

    // Rewrites "png" to "gif" inside every "@!#1&...#!@" tag.
    private String replacePngWithGif(String originalText) {
        if (originalText.length() > 0) {
            StringBuilder newStrBuilder = new StringBuilder();
            int start = 0;
            boolean isFinish = false;
            while (!isFinish) {
                int startIndex = originalText.indexOf("@!#1&", start);
                int endIndex = originalText.indexOf("#!@", start);
                // With no opener or no closer left, the remaining text is copied and the loop
                // stops.
                if (startIndex == -1 || endIndex == -1) {
                    newStrBuilder.append(originalText.substring(start));
                    break;
                } else {
                    if (endIndex < startIndex) {
                        endIndex += "#!@".length();
                        newStrBuilder.append(originalText.substring(start, endIndex));
                        start = endIndex;
                    } else {
                        newStrBuilder.append(originalText.substring(start, startIndex));
                        endIndex += "#!@".length();
                        newStrBuilder.append(originalText.substring(startIndex, endIndex).replace("png", "gif"));
                        start = endIndex;
                        if (start == originalText.length()) {
                            isFinish = true;
                        }
                    }
                }
            }
            return newStrBuilder.toString();
        }
        return "";
    }

    /**
     * Replaces each case-insensitive match (flag 2 is Pattern.CASE_INSENSITIVE) of an "@!#2&id#!@"
     * tag with an encoded tag built from the owner hash and "id.jpg". adjustNum adds up the length
     * change so far, because match offsets refer to the unmodified input. A null input becomes "".
     */
    private String expandImageTags(String memoOriginalString, String selfHash) {
        if (memoOriginalString == null) {
            memoOriginalString = "";
        } else {
            Matcher m = Pattern.compile("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", 2).matcher(memoOriginalString);
            int adjustNum = 0;
            while (m.find()) {
                String groupStr = m.group();
                String imageId = groupStr.substring("@!#2&".length(), groupStr.indexOf("#!@"));
                int start = m.start();
                int end = m.end();
                String expandedText = TagManager.encodeTag(1, selfHash + "\t\u202c" + selfHash + "\n" + imageId + ".jpg");
                // Example: if the first tag is 12 characters and its expansion 40, adjustNum
                // becomes 28 and the next match's start is shifted by 28.
                memoOriginalString = memoOriginalString.substring(0, start + adjustNum) + expandedText + memoOriginalString.substring(end + adjustNum);
                adjustNum += expandedText.length() - groupStr.length();
            }
        }
        return memoOriginalString;
    }

    public void requestDeleteLabel(BaseActivity act, int labelId) {
        act.sendMessage(MemorandumPM.genPMDelLabel(labelId));
    }

    public void requestMinLocalLabelId(BaseActivity act) {
        act.sendMessage(MemorandumPM.genPMRequestMinLocalLabelId());
    }

    /**
     * Each "@...;" run with no inner @ is passed to the content filter. When a LinkMessage comes
     * back, the run is replaced by its text, and adjustNum keeps later offsets aligned with the
     * growing string. Unmatched runs stay as written.
     */
    private String expandMentions(String originalStr) {
        int adjustNum = 0;
        Matcher m = Pattern.compile("@([^@]+?);", 2).matcher(originalStr);
        while (m.find()) {
            String groupStr = m.group();
            int start = m.start();
            int end = m.end();
            LinkMessage mention = this.app.getChatMsgMgr().getContentFilter(groupStr);
            if (mention != null) {
                String expandedText = mention.toText();
                originalStr = originalStr.substring(0, start + adjustNum) + expandedText + originalStr.substring(end + adjustNum);
                adjustNum += expandedText.length() - groupStr.length();
            }
        }
        return originalStr;
    }

    /**
     * Does nothing when no image is selected. Otherwise it packs each selected image path with its
     * thumbnail path in one upload request, and clears the selection before the request is sent.
     */
    public void uploadImages(BaseActivity activity, ImageSelectManager isManager) {
        if (isManager.getSelectedCount() == 0) {
            Logger2.wtf("richEditText", "MemorandumFG, uploadImage, selectingSize = 0");
            return;
        }
        int selectSize = isManager.getSelectedCount();
        boolean isOriginal = isManager.isOriginalPhoto();
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_UPLOAD_PHOTO);
        pm.setIsUploadOriginalPhoto(isOriginal);
        pm.setCurrentGroupMsgNum(selectSize);
        for (int i = 0; i < selectSize; i++) {
            String imagePath = isManager.getSelectedItem(i).getImagePath();
            String thumbnailPath = isManager.getSelectedItem(i).getThumbnailPath();
            pm.setImagePath(i, imagePath);
            pm.setThumPath(i, thumbnailPath);
        }
        isManager.clearSelection();
        activity.sendMessage(pm);
    }

    /**
     * Used by the reply handler. A memo created here is cached but only shows in memoList once a
     * caller adds it.
     */
    public Memorandum getOrCreateMemo(int memoId) {
        Memorandum memo = this.memoCache.get(Integer.valueOf(memoId));
        if (memo == null) {
            memo = new Memorandum(memoId);
            this.memoCache.append(Integer.valueOf(memoId), memo);
        }
        return memo;
    }

    private Memorandum getLocalMemo(int memoId) {
        return this.memoCache.get(Integer.valueOf(memoId));
    }

    /**
     * Sends all labels in slot 0: first the count, then each id and name by index, followed by the
     * title.
     */
    public void requestSetMemoLabels(BaseActivity activity, int memoId, HashList<Integer, LabelItem> labelList, String title) {
        MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO_LABEL_AND_TITLE);
        pm.setMemoID(0, memoId);
        pm.setLabelSize(0, labelList.size());
        for (int i = 0; i < labelList.size(); i++) {
            LabelItem labelItem = labelList.getAt(i);
            pm.setLabelId(0, i, labelItem.getLabelId());
            pm.setLabelContent(0, i, labelItem.getLabelName());
        }
        pm.setTitle(0, title);
        activity.sendMessage(pm);
    }

    public HashList<String, String> getCompressPathMap() {
        return this.compressPathMap;
    }

    public void setCountListener(MemoCountListener listener) {
        this.countListener = listener;
    }

    public void setLabelListener(LabelListener listener) {
        this.labelListener = listener;
    }

    /**
     * Unknown ids give an empty string, not null.
     */
    public String getLabelContent(int labelId) {
        LabelItem labelItem = getLabel(labelId);
        return labelItem == null ? "" : labelItem.getLabelName();
    }

    /**
     * Rebuilds the filtered view from memoList in order, skipping memos in the local-delete state.
     * Unlike searchMemo it does not call checkItem.
     */
    public void filterByLabel(int labelId) {
        this.labelFilteredMemos.clear();
        int i = 0;
        int size = this.memoList.size();
        while (i < size) {
            Memorandum memo = this.memoList.getAt(i);
            if (memo.getDataState() != Memorandum.DATA_LOCAL_DELETE && memo.isContainLabel(labelId)) {
                this.labelFilteredMemos.append(Integer.valueOf(memo.getMemoId()), memo);
            }
            i++;
        }
    }

    /**
     * Called from the reply handler: load for a full list reply, added and deleted for the
     * matching replies, renamed after updateLabel has changed the shared LabelItem.
     */
    public interface LabelListener {
        void onLabelListLoaded();

        void onLabelDeleted(int labelId);

        void onLabelRenamed(int labelId, String labelContent);

        void onLabelAdded();
    }

    /**
     * Called after every handled reply with the memoList size.
     */
    public interface MemoCountListener {
        void onMemoCountChanged(int count);
    }
}
