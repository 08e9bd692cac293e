/*
 * Packs list data into the parent's Bundle as numbered slots so that a whole list travels as one
 * message. A row value is stored under a slot prefix plus the row index, such as "2/5" for the
 * name of row 5, and the row count sits under "0". splitMemberPages turns TransferTask items into
 * pages of at most 1000 rows, each filled by fillMemberInfo and stamped with shared header values.
 * groupMembersByLetter resolves a name for each user id, sorts the ids into 37 initial-letter
 * buckets and stores the non-empty buckets as parallel uid and name arrays for the getLetter
 * accessors.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.InitialLetterUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.NameGroup;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.CCObjectManager;

import java.util.LinkedList;
import java.util.List;

public class MemberListPM extends TypedPM {
	/**
	 * Row-slot prefixes end in "/" so that appending an index cannot produce another slot's key:
	 * "1/" plus 10 gives "1/10", which differs from every key built on "10/".
	 */
	public final static String KEY_LONG = "23/";
	public final static String KEY_STRING = "1/";
	public final static String KEY_NAME = "2/";
	public final static String KEY_TIME = "3/";
	public final static String KEY_TYPE = "4/";
	public final static String KEY_FLAG = "5/";
	public final static String KEY_UID = "6/";
	public final static String KEY_SIZE = "7/";
	public final static String KEY_REMARK = "8/";
	public final static String KEY_LABEL = "9/";
	public final static String KEY_CHECKED = "10/";
	public final static String KEY_ALIAS = "11/";
	private final static String KEY_INDEX = "12/";
	private final static String KEY_TAG = "13/";
	private final static String KEY_RANK = "14/";
	private final static String KEY_ENABLED = "15/";
	private final static String KEY_SCORE = "16/";
	private final static String KEY_COUNT = "17/";
	private final static String KEY_LEVEL = "18/";
	private final static String KEY_HEADER = "19/";
	private final static String KEY_HEADER_VISIBLE = "20/";
	private final static String KEY_VISIBLE = "21/";
	private final static String KEY_OWNERNAME = "22/";
	public final static String KEY_SORTKEY = "24/";

    //字母拼接后的数据查找
    public final static String KEY_MEMBER_SPNAME = "member_sp_name/";
    /**
     * The letter-bucket keys for name, id, size, uid array and name array take the compact bucket
     * position as a suffix, while member_sp_size holds the number of buckets stored.
     */
    public final static String KEY_MEMBER_SPID = "member_sp_id/";
    public final static String KEY_MEMBER_SPSIZE = "member_sp_size/";
    public final static String KEY_MEMBER_ONE_SPSIZE = "member_one_sp_size/";
    public final static String KEY_MEMBER_SPDATA_NAMES = "member_sp_data_names/";
    public final static String KEY_MEMBER_SPDATA_UIDS = "member_sp_data_uids/";
    //顶级数据大小
    public final static String KEY_MEMBER_SIZE = "member_size/";

	/**
	 * Page-level keys have no slash and no index, so they stay apart from the row slots; the title
	 * accessors use the literal "100" and the row-count accessors use "0" directly.
	 */
	private final static String KEY_MODE = "101";
	private final static String KEY_ALL_LOADED = "102";
	private final static String KEY_PAGE_COUNT = "103";
	private final static String KEY_PAGE_INDEX = "104";
	private final static String KEY_SOURCE_NAME = "105";
	private final static String KEY_TOTAL_COUNT = "106";
	private final static String KEY_FLAG_ENALBED = "107";
	private final static String KEY_KEYWORD = "108";
	private final static String KEY_FINISHED = "109";
	private final static String KEY_UPDATE_TIME = "110";
	private final static String KEY_SUMMARY = "25";
    /**
     * These member keys end in "/", yet the member number, company key, permission and
     * current-member values are stored under the bare prefix; only setMemberKeyAt appends an
     * index.
     */
    private final static String KEY_member_num = "m_member_num/";
    private final static String KEY_member_key = "m_member_key/";
    private final static String KEY_company_key = "m_company_key/";
    private final static String KEY_member_permission_key = "m_member_permission_key/";
	private final static String KEY_CURRENT_MEMBER_KEY = "m_current_member_key/";


	/**
	 * Builds an outgoing message by passing the fixed message type 39 to the parent and setting
	 * the caller's sub-command before returning.
	 */
	public static MemberListPM ofSubCmd(int subCmd) {
		MemberListPM memberListPM = new MemberListPM(39);
		memberListPM.setSubCMD(subCmd);
		return memberListPM;
	}

	public static MemberListPM fromBundle(Bundle b) {
		return new MemberListPM(b);
	}

	/**
	 * Builds a one-row message with sub-command 0, count 1 and the task's fields in row 0; this
	 * path writes no page fields and no update time.
	 */
	public static MemberListPM ofMember(TransferTask member) {
		MemberListPM result = ofSubCmd(0);
		result.setCount(1);
		fillMemberInfo(0, member, result);
		return result;
	}


	/**
	 * 分页显示
	 */
	public static List<MemberListPM> splitMemberPages(String title, String sourceName, int totalCount, int mode, ConcurrentObjectList<TransferTask> members, long updateTime) {
		List<MemberListPM> result = new LinkedList<>();
		// A non-zero mode, or a null or empty list, yields exactly one page with no rows (count 0,
		// page 0 of 1) carrying the same header values, so callers always receive at least one
		// page.
		if(mode != 0 || members == null || members.size() == 0) {
			MemberListPM pm = ofSubCmd(1);
			pm.setTitle(title);
			pm.setSourceName(sourceName);
			pm.setUpdateTime(updateTime);
			pm.setMode(mode);
			pm.setCount(0);
			pm.setPageCount(1);
			pm.setPageIndex(0);
			pm.setTotalCount(totalCount);
			result.add(pm);

			return result;
		}

		// The sort is called on the caller's list before the loop reads from it, so rows are
		// numbered in compareWith order.
		members.sort(new ObjectComparator<TransferTask>() {
			@Override
			public int compare(TransferTask object1, TransferTask object2) {
				return object1.compareWith(object2);
			}
		});

		int pageIndex = 0;
		MemberListPM pm = ofSubCmd(1);
		for(int i = 0; i < members.size(); ++i) {
			// This is the row index within the current page: items 0 to 999 fill page 0, and item
			// 1000 starts again at index 0 on a new page.
			int index = i % 1000;
			fillMemberInfo(index, members.get(i), pm);

			// A page closes when its 1000th row is written or when the list ends; for example,
			// 2500 items give pages at indices 0, 1 and 2. Header fields are set only at close,
			// and the fresh message created after the last page is never added.
			if(index == 999 || i == members.size() - 1) {
				pm.setTitle(title);
				pm.setSourceName(sourceName);
				pm.setUpdateTime(updateTime);
				pm.setMode(mode);
				// The count is index + 1, not the list size, so each page reports only its own
				// rows (1000, 1000 and 500 for 2500 items); totalCount passes the caller's figure
				// through unchanged.
				pm.setCount(index + 1);
				pm.setPageIndex(pageIndex);
				pm.setTotalCount(totalCount);
				result.add(pm);

				++pageIndex;
				pm = ofSubCmd(1);
			}
		}

		// 设置页数
		for(MemberListPM p : result) {
			// The number of pages is known only after the loop, so pageCount is written last; with
			// 2500 items pageIndex ends at 3, every page gets 3, and isLastPage is true only on
			// index 2.
			p.setPageCount(pageIndex);
		}

		return result;
	}

	/**
	 * Writes every TransferTask slot for one row at the given index but leaves the row count
	 * untouched, so callers must set it themselves, as ofMember and splitMemberPages do.
	 */
	public static void fillMemberInfo(int index, TransferTask member, MemberListPM pm) {
		// Slot meanings as the netdisk list (FileItemData.loadFromPacket) reads them: the "time"
		// slot carries the total size and the "size" slot the bytes done, "flag" the modify time,
		// "uid" the transfer state, "checked" the trash flag, "index" the picture count, "tag" the
		// speed text, "rank" the run mode, "enabled" the re-download flag, "score" the finish
		// time, "count" the error code, "level" the percent, "visible" the PDL flag.
		pm.setStringAt(index, member.getKey());
		pm.setNameAt(index, member.getFileName());
		pm.setTimeAt(index, member.getFileSize());
		pm.setTypeAt(index, member.getKind());
		pm.setFlagAt(index, member.getRetryCount());
		pm.setUidAt(index, member.getTransferState());
		pm.setSizeAt(index, member.getElapsedTime());
		pm.setRemarkAt(index, member.getFullPath());
		// Any non-zero trash flag is stored as checked.
		pm.setCheckedAt(index, member.getTickCount() != 0);
		pm.setIndexAt(index, member.getStatus());
		pm.setTagAt(index, member.getSpeedText());
		pm.setRankAt(index, member.getMode());
		pm.setEnabledAt(index, member.isPendingAction());
		pm.setScoreAt(index, member.getPartIndex());
		pm.setCountAt(index, member.getPhase());
		pm.setLevelAt(index, member.getProgressPercent());
		pm.setVisibleAt(index, member.isAutoStart());
		pm.setOwnerNameAt(index, member.getDisplayName());
	}

	private MemberListPM(int msgType) {
		super(msgType);
	}

	private MemberListPM(Bundle b) {
		super(b);
	}


	/**
	 * A null array is treated as an empty list: the count becomes 0 and no slots are written. A
	 * shorter array leaves higher "1/" slots from an earlier call in place, but getStrings stops
	 * at the count.
	 */
	public void setStrings(String[] data) {
		if(data == null) {
			setCount(0);
		} else {
			setCount(data.length);
			for(int i = 0; i < data.length; ++i) {
				setStringAt(i, data[i]);
			}
		}
	}

	/**
	 * Builds an array of exactly getCount() entries, with null for any slot never written. The
	 * count under "0" is shared by all row slot families, so on a page this returns each row's key
	 * string.
	 */
	public String[] getStrings() {
		int len = getCount();
		String[] result = new String[len];
		for(int i = 0; i < len; ++i) {
			result[i] = getStringAt(i);
		}
		return result;
	}

	public void setCount(int n) {
		m_bundle.putInt("0", n);
	}

	public int getCount() {
		return m_bundle.getInt("0");
	}

	public void setTitle(String title) {
		m_bundle.putString("100", title);
	}

	public String getTitle() {
		return m_bundle.getString("100");
	}

	public void setMode(int mode) {
		m_bundle.putInt(KEY_MODE, mode);
	}

	public int getMode() {
		return m_bundle.getInt(KEY_MODE);
	}


	public void setStringAt(int index, String s) {
		m_bundle.putString(KEY_STRING + index, s);
	}

	public String getStringAt(int index) {
		return m_bundle.getString(KEY_STRING + index);
	}

	public void setLongAt(int index, long l) {
		m_bundle.putLong(KEY_LONG + index, l);
	}

	public long getLongAt(int index) {
		return m_bundle.getLong(KEY_LONG + index);
	}

	public void setNameAt(int index, String name) {
		m_bundle.putString(KEY_NAME + index, name);
	}

	public String getNameAt(int index) {
		return m_bundle.getString(KEY_NAME + index);
	}

	/**
	 * The private row setters are called only from fillMemberInfo, so their slots always come from
	 * TransferTask rows; public setters such as setLabelAt serve callers that fill rows directly.
	 */
	private void setTimeAt(int index, long time) {
		m_bundle.putLong(KEY_TIME + index, time);
	}

	public long getTimeAt(int index) {
		return m_bundle.getLong(KEY_TIME + index);
	}

	private void setTypeAt(int index, int type) {
		m_bundle.putInt(KEY_TYPE + index, type);
	}

	public int getTypeAt(int index) {
		return m_bundle.getInt(KEY_TYPE + index);
	}

	private void setFlagAt(int index, int flag) {
		m_bundle.putInt(KEY_FLAG + index, flag);
	}

	public int getFlagAt(int index) {
		return m_bundle.getInt(KEY_FLAG + index);
	}

	private void setOwnerNameAt(int index, String name) {
		m_bundle.putString(KEY_OWNERNAME + index, name);
	}

	public String getOwnerNameAt(int index) {
		return m_bundle.getString(KEY_OWNERNAME + index);
	}

	private void setUidAt(int index, int uid) {
		m_bundle.putInt(KEY_UID + index, uid);
	}

	public int getUidAt(int index) {
		return m_bundle.getInt(KEY_UID + index);
	}

	private void setSizeAt(int index, long size) {
		m_bundle.putLong(KEY_SIZE + index, size);
	}

	public long getSizeAt(int index) {
		return m_bundle.getLong(KEY_SIZE + index);
	}

	public void setRemarkAt(int index, String remark) {
		m_bundle.putString(KEY_REMARK + index, remark);
	}

	public String getRemarkAt(int index) {
		return m_bundle.getString(KEY_REMARK + index);
	}

	private void setTagAt(int index, String tag) {
		m_bundle.putString(KEY_TAG + index, tag);
	}

	public String getTagAt(int index) {
		return m_bundle.getString(KEY_TAG + index);
	}

	private void setRankAt(int index, int rank) {
		m_bundle.putInt(KEY_RANK + index, rank);
	}

	public int getRankAt(int index) {
		return m_bundle.getInt(KEY_RANK + index);
	}

    private void setEnabledAt(int index, boolean enabled) {
        m_bundle.putBoolean(KEY_ENABLED + index, enabled);
    }

    public boolean getEnabledAt(int index) {
        return m_bundle.getBoolean(KEY_ENABLED + index);
    }

	private void setVisibleAt(int index, boolean visible) {
		m_bundle.putBoolean(KEY_VISIBLE + index, visible);
	}

	public boolean getVisibleAt(int index) {
		return m_bundle.getBoolean(KEY_VISIBLE + index);
	}

	private void setScoreAt(int index, int score) {
		m_bundle.putInt(KEY_SCORE + index, score);
	}

	public int getScoreAt(int index) {
		return m_bundle.getInt(KEY_SCORE + index);
	}

	private void setLevelAt(int index, int level) {
		m_bundle.putInt(KEY_LEVEL + index, level);
	}

	public int getLevelAt(int index) {
		return m_bundle.getInt(KEY_LEVEL + index);
	}

	/**
	 * This per-row int lives under "17/" plus the index and is unrelated to the row count that
	 * setCount stores under "0".
	 */
	private void setCountAt(int index, int count) {
		m_bundle.putInt(KEY_COUNT + index, count);
	}

	public int getCountAt(int index) {
		return m_bundle.getInt(KEY_COUNT + index);
	}

	public void setLabelAt(int index, String label) {
		m_bundle.putString(KEY_LABEL + index, label);
	}

	public String getLabelAt(int index) {
		return m_bundle.getString(KEY_LABEL + index);
	}

	public void setCheckedAt(int index, boolean checked) {
		m_bundle.putBoolean(KEY_CHECKED + index, checked);
	}

	public boolean getCheckedAt(int index) {
		return m_bundle.getBoolean(KEY_CHECKED + index);
	}

	public void setAliasAt(int index, String alias) {
		m_bundle.putString(KEY_ALIAS + index, alias);
	}

	public String getAliasAt(int index) {
		return m_bundle.getString(KEY_ALIAS + index);
	}

	private void setIndexAt(int index, int v) {
		m_bundle.putInt(KEY_INDEX + index, v);
	}

	public int getIndexAt(int index) {
		return m_bundle.getInt(KEY_INDEX + index);
	}

	public void setAllLoaded(boolean loaded) {
		m_bundle.putBoolean(KEY_ALL_LOADED, loaded);
	}

	public boolean isAllLoaded() {
		return m_bundle.getBoolean(KEY_ALL_LOADED);
	}

	private void setPageCount(int count) {
		m_bundle.putInt(KEY_PAGE_COUNT, count);
	}

	public int getPageCount() {
		return m_bundle.getInt(KEY_PAGE_COUNT);
	}

	private void setPageIndex(int index) {
		m_bundle.putInt(KEY_PAGE_INDEX, index);
	}

	public int getPageIndex() {
		return m_bundle.getInt(KEY_PAGE_INDEX);
	}

	public boolean isFirstPage() {
		return getPageIndex() == 0;
	}

	public boolean isLastPage() {
		// Compares the page index with the page count, so a single empty page (index 0, count 1)
		// is both first and last. With no page fields stored, 0 + 1 never equals the default 0, so
		// the result is false.
		return getPageIndex() + 1 == getPageCount();
	}

	public void setSourceName(String name) {
		m_bundle.putString(KEY_SOURCE_NAME, name);
	}

	public String getSourceName() {
		return m_bundle.getString(KEY_SOURCE_NAME);
	}

	private void setTotalCount(int total) {
		m_bundle.putInt(KEY_TOTAL_COUNT, total);
	}

	public int getTotalCount() {
		return m_bundle.getInt(KEY_TOTAL_COUNT);
	}

	public void setFlagEnabled(boolean enabled) {
		m_bundle.putBoolean(KEY_FLAG_ENALBED, enabled);
	}

	public boolean isFlagEnabled() {
		return m_bundle.getBoolean(KEY_FLAG_ENALBED);
	}

	public void setHeader(String header) {
		m_bundle.putString(KEY_HEADER, header);
	}

	public String getHeader() {
		return m_bundle.getString(KEY_HEADER);
	}

	public void setHeaderVisible(boolean visible) {
		m_bundle.putBoolean(KEY_HEADER_VISIBLE, visible);
	}

	public boolean isHeaderVisible() {
		return m_bundle.getBoolean(KEY_HEADER_VISIBLE);
	}

	public void setKeyword(String keyword) {
		m_bundle.putString(KEY_KEYWORD, keyword);
	}

	public String getKeyword() {
		return m_bundle.getString(KEY_KEYWORD);
	}

	public void setFinished(boolean finished) {
		m_bundle.putBoolean(KEY_FINISHED, finished);
	}

	/**
	 * Boxes the primitive returned by getBoolean, so the result is false, never null, when the key
	 * is unset.
	 */
	public Boolean isFinished() {
		return m_bundle.getBoolean(KEY_FINISHED);
	}

	private void setUpdateTime(long updateTime) {
		m_bundle.putLong(KEY_UPDATE_TIME, updateTime);
	}

	/**
	 * Defaults to -1 rather than 0 when the key is missing, so a message without an update time,
	 * such as one from ofMember, can be told apart from one stamped with 0.
	 */
	public long getUpdateTime() {
		return m_bundle.getLong(KEY_UPDATE_TIME, -1L);
	}

	public void setSortKeyAt(int index, int key) {
		m_bundle.putInt(KEY_SORTKEY + index, key);
	}

	public int getSortKeyAt(int index) {
		return m_bundle.getInt(KEY_SORTKEY + index);
	}

	public void setSummary(String summary) {
		m_bundle.putString(KEY_SUMMARY, summary);
	}

	public String getSummary() {
		return m_bundle.getString(KEY_SUMMARY);
	}

	public void setMemberNum(int num) {
		m_bundle.putInt(KEY_member_num, num);
	}

	public int getMemberNum() {
		return m_bundle.getInt(KEY_member_num);
	}

	/**
	 * Stores an indexed member key; setMemberNum keeps any count separately, and this setter does
	 * not update it.
	 */
	public void setMemberKeyAt(int index, int key) {
		m_bundle.putInt(KEY_member_key + index, key);
	}

	public int getMemberKeyAt(int index) {
		return m_bundle.getInt(KEY_member_key + index);
	}

	public void setCompanyKey(int num) {
		m_bundle.putInt(KEY_company_key, num);
	}

	public int getCompanyKey() {
		return m_bundle.getInt(KEY_company_key);
	}

	/**
	 * Joins the key and value into one string with '#', so ("read", "1") is stored as "read#1";
	 * getMemberPermission returns that joined form and nothing here splits it back.
	 */
	public void setMemberPermission(String k, String v) {
		k = k + "#" + v;
		m_bundle.putString(KEY_member_permission_key, k);
	}

	public void setCurrentMemberKey(int num) {
		m_bundle.putInt(KEY_CURRENT_MEMBER_KEY, num);
	}

	public String getMemberPermission() {
		return m_bundle.getString(KEY_member_permission_key);
	}

	public int getCurrentMemberKey() {
		return m_bundle.getInt(KEY_CURRENT_MEMBER_KEY);
	}


    //首字拼音排序
    public void groupMembersByLetter(CoService coService, int type, ConcurrentObjectList<Integer> groupMembers, boolean isComContact) {
        // The buckets follow the order of ca: position 0 is '#', positions 1 to 10 hold '0' to
        // '9', and positions 11 to 36 hold 'A' to 'Z', 37 in all, each built with its position as
        // id. The index arithmetic in addToLetterBucket relies on this order.
        ConcurrentObjectList<NameGroup> spNames = new ConcurrentObjectList<>();
        String ca = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < ca.length(); i++) {
            NameGroup aSpNames = new NameGroup(ca.substring(i, i + 1), i);
            spNames.add(aSpNames);
        }
        int gMemberSize = groupMembers.size();
        // The current user's id is used to pick out the user's own entry, which is handled apart
        // from everyone else.
        int selfUId = coService.getMsgKeyHolder().userId;
        CCObjectManager objectManager = coService.getObjectManager();
        // 遍历装填地址本和数字
        for (int i = 0; i < gMemberSize; i++) {
            int uid = groupMembers.get(i);
            String numberName;
            // The user's own entry is bucketed by nickname, and only when isComContact is true;
            // otherwise it stays out of every bucket and out of the member count.
            if (uid == selfUId) {
                // 仅企业通讯录包含自己
				if(isComContact) {
					numberName = objectManager.getUser(uid).getNickName();
					addToLetterBucket(uid, numberName, spNames);
				}
            } else {
                FriendEntry friendEntry = objectManager.getUser(uid);
				// For type -1 or 2 the nickname is used. Any other type tries the remark text,
				// then getEntryName(type), then the nickname, and takes the first that is
				// non-empty.
				if(type == -1 || type == 2) {
					// 以nick name排序
					numberName = friendEntry.getNickName();
				} else {
					// 以用户的最新备注值命名
					numberName = friendEntry.getRemarkText();

					// 以自己的备注值排序
					if(TextUtils.isEmpty(numberName)) {
						numberName = friendEntry.getEntryName(type);
						if(TextUtils.isEmpty(numberName)) { // 没有备注则用nick name
							numberName = friendEntry.getNickName();
						}
					}
				}

				addToLetterBucket(uid, numberName, spNames);
            }
        }
        saveLetterBuckets(spNames);
    }

	private void addToLetterBucket(int uid, String numberName, ConcurrentObjectList<NameGroup> spNames) {
		// A null or empty name is skipped, so that member appears in no bucket and does not add to
		// the saved member count.
		if(TextUtils.isEmpty(numberName)) {
			return;
		}
		NameGroup letterBucket;
		int input = InitialLetterUtil.getInitialLetter(numberName);

		// Maps the initial to its position in ca: 'C' gives 2 + 11 = 13 and '7' gives 7 + 1 = 8.
		// Anything outside 'A'–'Z' and '0'–'9', including a lowercase letter, goes to the '#'
		// bucket at 0.
		if ('A' <= input && input <= 'Z') {
			letterBucket = spNames.get((input - 'A') + 11);
		} else if ('0' <= input && input <= '9') {
			letterBucket = spNames.get((input - '0') + 1);
		} else {
			letterBucket = spNames.get(0);
		}
		letterBucket.putName(uid, numberName);
	}

    private void saveLetterBuckets(ConcurrentObjectList<NameGroup> letterBuckets) {
        int spSize = 0;
        int groupMemberSize = 0;
        NameGroup spName;
        int tempSize;
        // Walks all 37 buckets (0 to 36 inclusive) in ca order and sorts each one before reading
        // it. Only non-empty buckets are written, at compact positions: if only 'A' and 'Z' hold
        // names, they land at positions 0 and 1. Each bucket's getId() is stored beside it because
        // a position no longer matches a bucket.
        for (int i = 0; i <= 36; i++) {
            spName = letterBuckets.get(i);
            spName.sortNames();
            tempSize = spName.getNameCount();
            if (tempSize > 0) {
                setLetterSizeAt(spSize, tempSize);
                setLetterNameAt(spSize, spName.getName());
                setLetterIdAt(spSize, spName.getId());
                setLetterMembers(spSize, spName.getNames());
                spSize++;
                groupMemberSize += tempSize;
            }
        }

        // The letter count is the number of non-empty buckets, and the member count is the sum of
        // their sizes, so names skipped earlier are not counted.
        setLetterCount(spSize);
        setMemberCount(groupMemberSize);
        Logger2.info("companyContact~", "CoGroupInfoPM(putMemberToLetterPM) : " + groupMemberSize);
    }

    private void setLetterSizeAt(int index, int size) {
        m_bundle.putInt(KEY_MEMBER_ONE_SPSIZE + index, size);
    }

    private void setLetterNameAt(int index, String name) {
        m_bundle.putString(KEY_MEMBER_SPNAME + index, name);
    }

    private void setLetterIdAt(int index, int id) {
        m_bundle.putInt(KEY_MEMBER_SPID + index, id);
    }

    /**
     * Splits the bucket's uid-to-name list into two parallel arrays in the list's order, so
     * uids[i] and names[i] describe the same member and readers must index both arrays alike.
     */
    private void setLetterMembers(int index, HashList<Integer, String> contacts) {
        int size = contacts.size();
        String[] nameArray = new String[size];
        int[] uidArray = new int[size];
        for (int i = 0; i < size; i++) {
            uidArray[i] = contacts.keyAt(i);
            nameArray[i] = contacts.getAt(i);
        }

        m_bundle.putIntArray(KEY_MEMBER_SPDATA_UIDS + index, uidArray);
        m_bundle.putStringArray(KEY_MEMBER_SPDATA_NAMES + index, nameArray);
    }

    private void setLetterCount(int size) {
        m_bundle.putInt(KEY_MEMBER_SPSIZE, size);
    }

    private void setMemberCount(int size) {
        m_bundle.putInt(KEY_MEMBER_SIZE, size);
    }

    //----------------------------数据查看------------------------
    public int getLetterCount() {
        // Returns 0 when grouping never ran; the valid positions for the other letter getters run
        // from 0 to this count minus 1.
        return m_bundle.getInt(KEY_MEMBER_SPSIZE);
    }

    public int getLetterSizeAt(int index) {
        return m_bundle.getInt(KEY_MEMBER_ONE_SPSIZE + index);
    }

    /**
     * Returns null for a position with no stored bucket, as Bundle.getStringArray does for a
     * missing key.
     */
    public String[] getLetterNamesAt(int index) {
        return m_bundle.getStringArray(KEY_MEMBER_SPDATA_NAMES + index);
    }

    public int[] getLetterUidsAt(int index) {
        return m_bundle.getIntArray(KEY_MEMBER_SPDATA_UIDS + index);
    }

    /**
     * Returns the label that was saved from the bucket's getName() at this compact position.
     */
    public String getLetterNameAt(int index) {
        return m_bundle.getString(KEY_MEMBER_SPNAME + index);
    }
}
