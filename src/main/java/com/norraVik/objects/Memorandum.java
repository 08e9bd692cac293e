/*
 * Represents one memo in memory: its content, title, priority, reminder, timestamps, sync state,
 * labels, image URLs and name-card uids. A MemorandumPM fills the core fields through
 * setDataFromPM, while labels, URLs and images are set separately. setUrls parses its string into
 * mUrlList, and the label helpers answer filtering questions over mLabelList. The keys of
 * mLabelList are label ids, and negative ids count as local.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.MemorandumPM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Memorandum {

    /**
     * Sync states for mDataState. STATE_OFFLINE_DELETE shares the value 3 with DATA_LOCAL_DELETE,
     * so the two compare equal.
     */
    public static final int DATA_ON_LINE = 0;
    public static final int DATA_LOCAL_NEW = 1;
    public static final int DATA_LOCAL_EDIT = 2;
    public static final int DATA_LOCAL_DELETE = 3;
    public static final int STATE_OFFLINE_DELETE = 3;

    /**
     * Values for mIndexState; any value other than INDEX_ONLINE makes isEditIndex return true.
     */
    public static final int INDEX_EDIT_OTHERS = 2;
    public static final int INDEX_EDIT_TOP_TIME = 1;
    public static final int INDEX_ONLINE = 0;

    // 备忘录URL的分隔符
    public static final String MEMO_URL_SPLIT = ";";
    public static final int MEMORANDUM_DEFAULT_ID = -1;
    public static final int MEMORANDUM_DEFULT_LABEL_ID = -1;
    /**
     * Priorities run from 0 (undefined) to 5 (highest); getPriorityTypeForSelect folds them into
     * three buckets.
     */
    private static final int PRIO_UNDEFINED = 0;
    public static final int PRIO_LOWEST = 1;
    public static final int PRIO_LOWER = 2;
    private static final int PRIO_MID = 3;
    public static final int PRIO_HIGHER = 4;
    public static final int PRIO_HIGHEST = 5;
    public static final int SORT_PRIORITY_UP = 0;
    public static final int SORT_UPDATE_TIME_DOWN = 1;
    public static final int SORT_REMIND_TIME_UP = 2;
    public static final int SORT_PRIORITY_DOWN = 3;
    public static final int SORT_UPDATE_TIME_UP = 4;
    public static final int SORT_REMIND_TIME_DOWN = 5;
    private int mID = MEMORANDUM_DEFAULT_ID;
    private byte[] mData = null;
    private int mPriority = PRIO_UNDEFINED;
    private boolean mRemindMe = false;
    private int mRemindTime = 0;
    private boolean mIsPussCC = false;
    private String mSnapShots = null; // 摘要
    private int mCreateTime = 0;
    private int mUpdateTime = 0;
    private String mUrls = null;
    private String mPackDataStr = null;
    /**
     * A new object counts as locally created until setDataState or setDataFromPM
     * overwrites it.
     */
    private int mDataState = DATA_LOCAL_NEW; // 初始为新创建的备忘录
    // 大标题
    private String mTitle = null;
    // 置顶时间
    private int mToppingTime = 0;
    // 配图的数量
    private int mImageCount = 0;

    // IndexState，用于区分上线、编辑或置顶时间
    private int mIndexState = INDEX_ONLINE;
    private String mContent = null;
    private int mPlatform = -1;
    private byte[] mSpans = null;

    // 本地图片路径
    private String mImageLocalPaths;

    // 图片url的键值对
    private HashList<String, String> mUrlList = null;

    // 图片文件名List
    private ArrayList<String> mImageFnList = new ArrayList<>();

    /**
     * Replaced by reference in setNameCardUids, unlike mImageFnList, which copies its argument.
     */
    private ConcurrentObjectList<Integer> mNameCardUids = new ConcurrentObjectList<>();
    private boolean mIsDataInit = false;
    private HashList<Integer, LabelItem> mLabelList;

    /**
     * The byte array and both HashLists are created here and the other two collections at
     * declaration, so on a fresh object none of the collection getters returns null.
     */
    public Memorandum(int memoID) {
        mID = memoID;
        mData = new byte[0];
        mUrlList = new HashList<>();
        mLabelList = new HashList<>();
    }

    public void setMemoId(int memoID) {
        mID = memoID;
    }

    public int getMemoId() {
        return mID;
    }

    /**
     * Returns "" instead of null, as getPackDataStr does, whereas getTitle, getUrls and
     * getSnapShots can return null.
     */
    public String getContent() {
        return mContent == null ? "" : mContent;
    }

    public void setContent(String msgContent) {
        mContent = msgContent;
    }

    public String getPackDataStr() {
        return mPackDataStr == null ? "" : mPackDataStr;
    }

    public void setPackDataStr(String packDataStr) {
        mPackDataStr = packDataStr;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public String getUrls() {
        return mUrls;
    }

    /**
     * Keeps the raw string and rebuilds mUrlList from it, so the two stay in step only when URLs
     * are set through this method.
     */
    public void setUrls(String urls) {
        mUrls = urls;
        setUrlHashList(mUrls);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getToppingTime() {
        return mToppingTime;
    }

    public void setToppingTime(int toppingTime) {
        mToppingTime = toppingTime;
    }

    public HashList<Integer, LabelItem> getLabelList() {
        return mLabelList;
    }

    /**
     * Joins label names in list order with a full-width comma "，", unlike getLabelIdListStr, which
     * uses an ASCII comma; an empty list gives "".
     */
    public String getLabelListStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mLabelList.size(); i ++) {
            if (i != 0)
                sb.append("，");
            sb.append(mLabelList.getAt(i).getLabelName());
        }
        return sb.toString();
    }

    public void clearLabelList() {
        mLabelList.clear();
    }

    /**
     * Ids are joined in key order with ","; for example, ids 3 and -1 give "3,-1".
     */
    public String getLabelIdListStr() {
        StringBuilder sb = new StringBuilder();
        List<Integer> labelIdList = mLabelList.keys();
        for (int i = 0; i < labelIdList.size(); i ++) {
            if (i != 0)
                sb.append(",");
            sb.append(labelIdList.get(i));
        }
        return sb.toString();
    }

    /**
     * Collects only negative ids, which the class treats as local labels, in key order.
     */
    public @NonNull List<Integer> getLocalLabelIdList() {
        List<Integer> localLabelIdList = new LinkedList<>();
        for (int labelId : mLabelList.keys()) {
            if (labelId < 0) {
                localLabelIdList.add(labelId);
            }
        }
        return localLabelIdList;
    }

    // 是否含有 本地ID 的标签
    public boolean isContainLocalLabel() {
        for (int labelId : mLabelList.keys()) {
            if (labelId < 0)
                return true;
        }
        return false;
    }

    // 是否标签改变了, 改变了返回 true
    public boolean isLabelChanged(@NonNull List<Integer> targetLabelList) {
        // Returns true when the sizes differ. Otherwise retainAll removes from targetLabelList
        // every id absent from this memo and reports whether it removed any, so the caller's list
        // is modified. For example, memo labels {1,2} and target [1,3] have equal sizes, so 3 is
        // removed, the result is true and the target becomes [1].
        return mLabelList.size() != targetLabelList.size() || targetLabelList.retainAll(mLabelList.keys());
    }

    public LabelItem removeLabel(int labelID) {
        return mLabelList.remove(labelID);
    }

    public boolean isContainLabel(int labelID) {
        return mLabelList.containsKey(labelID);
    }

    /**
     * Labels with a null or empty name are dropped without notice, so items stored through this
     * method always have a non-empty name.
     */
    public void addLabel(int labelID, LabelItem item) {
        if (!TextUtils.isEmpty(item.getLabelName()))
            mLabelList.append(labelID, item);
    }

    public int getPrio() {
        return mPriority;
    }

    public void setPrio(int prio) {
        this.mPriority = prio;
    }

    /**
     * 存入时间戳
     */
    public int getRemindTime() {
        return mRemindTime;
    }

    public void setRemindTime(int remindTime) {
        this.mRemindTime = remindTime;
    }

    public boolean isPushCC() {
        return mIsPussCC;
    }

    public void setIsPushCC(boolean isPushCC) {
        this.mIsPussCC = isPushCC;
    }

    public void setRemindMe(boolean remindMe) {
        this.mRemindMe = remindMe;
    }

    public boolean isRemindMe() {
        return mRemindMe;
    }

    public void setSnapShots(String snapShots) {
        this.mSnapShots = snapShots;
    }

    public String getSnapShots() {
        return mSnapShots;
    }

    public void setCreateTime(int createTime) {
        this.mCreateTime = createTime;
    }

    public int getCreateTime() {
        return mCreateTime;
    }

    public void setPlatform(int value) {
        mPlatform = value;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public void setUpdateTime(int updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getUpdateTime() {
        return mUpdateTime;
    }

    public int getDataState() {
        return mDataState;
    }

    public void setDataState(int mDataState) {
        this.mDataState = mDataState;
    }

    /**
     * Stores a copy so that later changes to the caller's array do not reach the memo; getSpans
     * returns the stored array itself.
     */
    public void setSpans(byte[] spans) {
        if (spans == null) {
            mSpans = null;
        } else {
            mSpans = spans.clone();
        }
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int mImageCount) {
        this.mImageCount = mImageCount;
    }

    public byte[] getSpans() {
        return mSpans;
    }

    /**
     * Clears the list, splits the input on ";" into entries and splits each entry on ","; only
     * entries with exactly two parts become key/value pairs. For example, "a,u1;b,u2;c" yields
     * a→u1 and b→u2, and "c" is dropped. Null or empty input leaves the list empty.
     */
    private void setUrlHashList(String urls) {
        mUrlList.clear();
        if (!TextUtils.isEmpty(urls)) {
            String[] array = urls.split(MEMO_URL_SPLIT);
            for (String s : array) {

                String[] _s = s.split(",");
                if (_s.length == 2) {
                    mUrlList.append(_s[0], _s[1]);

                }

            }

        }
    }

    public HashList<String, String> getUrlHashList() {
        return mUrlList;
    }

    public void setImageLocalPath(String imageLocalPaths) {
        this.mImageLocalPaths = imageLocalPaths;
    }

    public String getImageLocalPaths() {
        return this.mImageLocalPaths;
    }

    public boolean isContainsLocalImage() {
        return !TextUtils.isEmpty(mImageLocalPaths);
    }

    // 该备忘录的 IndexState 是否有值
    public boolean isEditIndex() {
        return mIndexState != INDEX_ONLINE;
    }

    public void setIndexState(int indexState) {
        mIndexState = indexState;
    }

    public int getIndexState() {
        return mIndexState;
    }

    // 是否包含这个 LabelKeyList 中的值。
    public boolean isContainLabel(List<Integer> labels) {

        for (int label : labels) {
            if (mLabelList.containsKey(label))
                return true;
        }

        return false;
    }

    // 检查 ConcurrentObjectList 中 是否包含这个标签的值， 只需要 包含一个就好。
    public boolean isContainLabel(ConcurrentObjectList<Integer> labels) {
        boolean isBoolean = false;

        for (int i = 0; i < labels.size(); i++) {
            if (mLabelList.containsKey(labels.get(i))) {
                isBoolean = true;
                break;
            }
        }

        return isBoolean;
    }

    /**
     * 判断是否包含标签名称
     */
    public boolean isContainLabel(String labelName) {
        boolean isBoolean = false;

        // Case-insensitive substring match on names: "wor" matches a label named "Work", and an
        // empty labelName matches whenever any label exists. labelName must be non-null.
        labelName = labelName.toLowerCase();

        for (int i = 0; i < mLabelList.size(); i++) {
            LabelItem item = mLabelList.getAt(i);
            String name = item.getLabelName().toLowerCase();
            if (name.contains(labelName)) {
                isBoolean = true;
                break;
            }
        }

        return isBoolean;
    }

    /**
     * Copies the elements into the memo's own list, so the argument can be reused afterwards.
     */
    public void setImageFnList(ArrayList<String> imageFnList) {

        mImageFnList.clear();
        mImageFnList.addAll(imageFnList);

    }

    public ArrayList<String> getImageFnList() {

        return mImageFnList;
    }

    public void setNameCardUids(ConcurrentObjectList<Integer> uidList) {
        this.mNameCardUids = uidList;
    }

    public ConcurrentObjectList<Integer> getNameCardUids() {
        return mNameCardUids;
    }

    public void setDataFromPM(int memoIndex, MemorandumPM pm) {
        // URLs, title, labels, spans, topping time and platform are left as they were.
        mID = pm.getMemoID(memoIndex);
        mSnapShots = pm.getSnapShots(memoIndex);
        mContent = pm.getContents(memoIndex);
        mPriority = pm.getPrio(memoIndex);

        mRemindTime = pm.getRemindTime(memoIndex);
        mRemindMe = pm.getRemindMe(memoIndex);
        mIsPussCC = pm.getPushCC(memoIndex);
        mCreateTime = pm.getCreateTime(memoIndex);
        mUpdateTime = pm.getUpdateTime(memoIndex);
        mDataState = pm.getDataState(memoIndex);
        mImageCount = pm.getImageCount(memoIndex);
    }

    /**
     * Higher priority gives a lower number: below PRIO_MID (0, 1 or 2) returns 2, exactly PRIO_MID
     * returns 1, and anything above it returns 0.
     */
    public int getPriorityTypeForSelect() {
        if (mPriority < PRIO_MID) {
            return 2;
        } else if (mPriority == PRIO_MID) {
            return 1;
        } else
            return 0;
    }

    public boolean getIsDataInit() {
        return mIsDataInit;
    }

    public void setIsDataInit(boolean b) {
        mIsDataInit = b;
    }

    @Override
    public String toString() {
        // Shows only the id and the data state; for example, "{12 1}" is a locally created memo
        // with id 12.
        return "{" + mID + " " + mDataState + "}";
    }
}
