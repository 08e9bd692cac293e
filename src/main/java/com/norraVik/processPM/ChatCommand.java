/*
 * Builds and reads chat command messages whose fields all live as typed entries in the Bundle
 * inherited from TypedPM, so the receiving side can rebuild a command with fromBundle. Static
 * factories create a command with type code 34 and a sub-command number, then fill a few fixed
 * keys such as "/62/" and some per-item keys. Per-item fields use keys like "/15/" + index. Lists
 * inside an item use keys like index + "/4/" + i, with their length under a separate count key
 * that readers need in order to know how many entries to fetch. Absent keys read back as 0, false
 * or null, following the Bundle defaults.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.objects.AttachData;
import com.norraVik.objects.workcalendar.WorkTask;
import com.norraVik.viewData.FileViewData;
import com.norraVik.viewData.RepeatRemindData;

public class ChatCommand extends TypedPM {
/**
 * Each factory here goes through this method, so the type code and sub-command are set before any
 * field; each newCmdN passes its own number N, and fromChatData passes 0.
 */
public static ChatCommand newWithSubCmd(int cmd) {
		ChatCommand pm = new ChatCommand(34);
		pm.setSubCMD(cmd);
		return pm;
	}
	
	/**
	 * Wraps a received bundle, so the getters read whatever keys the sending side wrote.
	 */
	public static ChatCommand fromBundle(Bundle bundle) {
		return new ChatCommand(bundle);
	}
	
	private ChatCommand(Bundle bundle) {
		super(bundle);
	}
	
	private ChatCommand(int type) {
		super(type);
	}
	
	/**
	 * Packs one remind entry into item index 0 under sub-command 0. Scalar fields go to per-index
	 * keys, then three lists follow. Repeat days go to "0/4/i" with their count in "/18/0",
	 * selected items go to "0/9/i" with their count in "/8/0", and file entries go to the parallel
	 * keys 51 to 57 and 59 with their count in "0/58/". For example, repeat days [1, 3] give
	 * "0/4/0"=1, "0/4/1"=3 and "/18/0"=2.
	 */
	public static ChatCommand fromChatData(RepeatRemindData data) {
		final int itemIndex = 0;
		
		ChatCommand pm = newWithSubCmd(0);
		pm.setValue62(data.getRemindTime());
		pm.setCountAt(itemIndex, data.getPriority());
		pm.setTextAt(itemIndex, data.getTitle());
		pm.setStatusAt(itemIndex, data.getRepeatInterval());
		
		pm.setLevelAt(itemIndex, data.getRepeatType());
		ConcurrentObjectList<Integer> repeatDays = data.getRepeatDays();
		// A null repeat-day list is stored as count 0, so readers see an empty list instead of
		// failing.
		int count = (repeatDays == null) ? 0 : repeatDays.size();
		for (int i = 0; i < count; i++) {
			pm.setItemAt(itemIndex, i, repeatDays.get(i));
		}
		// The count is written after the entries, which is fine because Bundle keys have no order,
		// but it must equal the number of "0/4/i" keys written.
		pm.setTotalAt(itemIndex, count);
		
		pm.setNameAt(itemIndex, data.getContent());
		pm.setExtraAt(itemIndex, data.getRemindCount());
		
		// Selected items are read without a null check, so the caller must supply a non-null list
		// here.
		ConcurrentObjectList<Integer> items = data.getSelectedItems();
		count = items.size();
		pm.setSizeAt(itemIndex, count);
		for (int i = 0; i < count; i++) {
			pm.setSubItemAt(itemIndex, i, items.get(i));
		}
		
		int size = data.getItemCount();
		pm.setIntAt58(itemIndex, size);
		// Each file entry becomes eight parallel values that share position i; for example, i = 1
		// writes "0/51/1" through "0/57/1" and "0/59/1". fillFromChatInfo fills the same slots
		// from attachment fields instead.
		for (int i = 0; i < size; i++) {
			FileViewData fvd = data.getItem(i);
			pm.setIntAt51(itemIndex, i, fvd.getKind());
			pm.setIntAt52(itemIndex, i, fvd.getProgress());
			pm.setStringAt53(itemIndex, i, fvd.getName());
			pm.setStringAt54(itemIndex, i, fvd.getEncodedPathValue());
			pm.setIntAt55(itemIndex, i, fvd.getSourceId());
			pm.setIntAt56(itemIndex, i, fvd.getState());
			pm.setStringAt59(itemIndex, i, fvd.getEncodedPath());
			pm.setIntAt57(itemIndex, i, fvd.getLevel());
		}
		
		// Start and end dates reuse the "/10/" and "/11/" source and target keys.
		pm.setSourceAt(itemIndex, data.getStartDate());
		pm.setTargetAt(itemIndex, data.getEndDate());
		
		return pm;
	}
	
	/**
	 * @param priority
	 */
	public static ChatCommand newCmd19(int priority) {
		// Carries only the priority, in the "/62/" slot that most factories here fill with their
		// main value.
		ChatCommand pm = newWithSubCmd(19);
		pm.setValue62(priority);
		return pm;
	}

    /**
     * @param sureid
     * @param chatId
     * @param type
     */
    public static ChatCommand newCmd1(int sureid,int chatId, int type) {
        // Chat id and request type go to the fixed keys "/17/" and "/12/", and sureid goes to
        // "/62/".
        ChatCommand pm = newWithSubCmd(1);
        pm.setChatId(chatId);
        pm.setRequestType(type);
        pm.setValue62(sureid);
        return pm;
    }
	
	/**
	 * @param cmd
	 * @param uId
	 * @return
	 */
	public static ChatCommand newCmd2(int cmd, int uId) {
		// The cmd argument goes to "/62/", while the user id is stored as item 0 under "/15/0".
		ChatCommand pm = newWithSubCmd(2);
		pm.setUserIdAt(0, uId);
		pm.setValue62(cmd);
		return pm;
	}
	
	/**
	 * @param userId
	 * @param simpleInfo
	 */
	public static ChatCommand newCmd21(int userId, String simpleInfo) {
		// No "/62/" value is set, so getValue62 reads 0 for this sub-command.
		ChatCommand pm = ChatCommand.newWithSubCmd(21);
		pm.setUserIdAt(0, userId);
		pm.setNameAt(0, simpleInfo);
		return pm;
	}
	
	/**
	 * @param sureId
	 * @param chatId
	 * @param sourceId
	 * @param msgType
	 */
	public static ChatCommand newCmd13(int sureId, int chatId, int sourceId, int msgType) {
		// msgType is stored in the per-item count slot "/16/0", not in the "/13/" key that
		// setMsgType uses, so readers fetch it with getCountAt(0).
		ChatCommand pm = newWithSubCmd(13);
		pm.setChatId(chatId);
		pm.setUserIdAt(0, sourceId);
		pm.setValue62(sureId);
		pm.setCountAt(0, msgType);
		return pm;
	}
	
	/**
	 * @param cmd
	 * @param uId
	 */
	public static ChatCommand newCmd4(int cmd, int uId) {
		// Uses the same key layout as newCmd2, newCmd3 and newCmd5; only the sub-command number
		// tells them apart.
		ChatCommand pm = ChatCommand.newWithSubCmd(4);
		pm.setUserIdAt(0, uId);
		pm.setValue62(cmd);
		return pm;
	}
	
	/**
	 * @param onLine
	 * @param userId
	 */
	public static ChatCommand newCmd8(int onLine, int userId) {
		// onLine goes to "/62/" and userId to "/15/0".
		ChatCommand pm = ChatCommand.newWithSubCmd(8);
		pm.setValue62(onLine);
		pm.setUserIdAt(0, userId);
		return pm;
	}
	
	/**
	 * @param sureId
	 * @param userId
	 * @return
	 */
	public static ChatCommand newCmd5(int sureId, int userId) {
		ChatCommand pm = ChatCommand.newWithSubCmd(5);
		pm.setUserIdAt(0, userId);
		pm.setValue62(sureId);
		return pm;
	}
	
	/**
	 * @param remindData
	 */
	public static ChatCommand newCmd6FromChat(RepeatRemindData remindData) {
		// Sends only the repeat schedule of a remind (time, source id, date range, repeat type and
		// repeat days), using the same index-0 keys that fromChatData uses.
		ChatCommand pm = newWithSubCmd(6);
		pm.setValue62(remindData.getRemindTime());
		pm.setUserIdAt(0, remindData.getSourceId());
		
		pm.setSourceAt(0, remindData.getStartDate());
		pm.setTargetAt(0, remindData.getEndDate());
		pm.setLevelAt(0, remindData.getRepeatType());
		ConcurrentObjectList<Integer> items = remindData.getRepeatDays();
		int count = 0;
		// A null repeat-day list leaves count at 0, so "/18/0" is still written and readers loop
		// zero times.
		if (items != null) {
			count = items.size();
			for (int i = 0; i < count; i++) {
				pm.setItemAt(0, i, items.get(i));
			}
		}
		pm.setTotalAt(0, count);
		return pm;
	}
	
	/**
	 * @param remindData
	 */
	public static ChatCommand newCmd7FromChat(RepeatRemindData remindData) {
		// Sends only the selected items; as in fromChatData, getSelectedItems must return a
		// non-null list.
		ChatCommand pm = newWithSubCmd(7);
		pm.setValue62(remindData.getRemindTime());
		pm.setUserIdAt(0, remindData.getSourceId());

		ConcurrentObjectList<Integer> items = remindData.getSelectedItems();
        int count = items.size();
        pm.setSizeAt(0, count);
        for (int i = 0; i < count; i++) {
            pm.setSubItemAt(0, i, items.get(i));
        }
		return pm;
	}
	
	/**
	 * @param sureId
	 * @param userId
	 */
	public static ChatCommand newCmd3(int sureId, int userId) {
		ChatCommand pm = newWithSubCmd(3);
		pm.setUserIdAt(0, userId);
		pm.setValue62(sureId);
		return pm;
	}

    /**
     * @param sureId
     * @param pageIndex
     * @param msgType
     */
    public static ChatCommand newCmd22(int sureId,int pageIndex,int msgType) {
        // Page index and msgType reuse the "/10/0" and "/11/0" source and target slots rather than
        // the "/26/" key of setPageIndex, so readers use getSourceAt(0) and getTargetAt(0).
        ChatCommand pm = newWithSubCmd(22);
        pm.setValue62(sureId);
        pm.setSourceAt(0,pageIndex);
        pm.setTargetAt(0,msgType);
        return pm;
    }
	
	/**
	 * @param userDigitId
	 */
	public static ChatCommand newCmd11(String userDigitId) {
		// The string id travels in the name slot "/5/0".
		ChatCommand pm = newWithSubCmd(11);
		pm.setNameAt(0, userDigitId);
		return pm;
	}
	
	/**
	 * @param userId
	 * @param mySureId
	 */
	public static ChatCommand newCmd12(int userId, int mySureId) {
		// mySureId is stored under the request-type key "/12/" and read back with getRequestType.
		ChatCommand pm = ChatCommand.newWithSubCmd(12);
		pm.setUserIdAt(0,userId);
		pm.setRequestType(mySureId);
		return pm;
	}

    public static ChatCommand newCmd14(int messageId) {
        // messageId is carried in the user-id slot "/15/0".
        ChatCommand pm = ChatCommand.newWithSubCmd(14);
        pm.setUserIdAt(0,messageId);
        return pm;
    }

	/**
	 * Writes one WorkTask into item slot index, so a caller can place several tasks in one command
	 * by using distinct indexes. For example, tasks at 0 and 1 give "/15/0" and "/15/1", with list
	 * keys "0/4/…" and "1/4/…". Besides the fields fromChatData also sets, it writes an enabled
	 * flag under "/21/", a rank under "/20/" and a two-level map of handled dates.
	 */
	public void fillFromChatInfo(int index, WorkTask info) {
		setUserIdAt(index, info.getTaskId());
		setCountAt(index, info.getRepeatMode());
		setTextAt(index, info.getTaskName());
		setStatusAt(index, info.getRemindCount());
		setLevelAt(index, info.getCheckMode());
		
		ConcurrentObjectList<Integer> dates = info.getExcludeDates();
		// Null exclude dates are written as count 0.
		int count = dates == null ? 0 : dates.size();
		setTotalAt(index, count);
		for (int i = 0; i < count; i++) {
			setItemAt(index, i, dates.get(i));
		}
		
		setNameAt(index, info.getTaskDesc());
		setExtraAt(index, info.getLastUpdate());
		setEnabledAt(index, info.isFinished());
		setRankAt(index, info.getStatus());
		setSourceAt(index, info.getStartDateValue());
		setTargetAt(index, info.getEndDate());
		
		ConcurrentObjectList<Integer> alist = info.getValidDates();	
		// Valid dates are read without a null check, so getValidDates must return a list.
		count = alist.size();
		setSizeAt(index, count);
		for (int i = 0; i < count; i++) {
			setSubItemAt(index, i, alist.get(i));
		}
		
		HashList<Integer, AttachData> alist2 = info.getAttachments();
		// Attachments are read by position with getAt, and a null map counts as 0 attachments.
		count = (alist2 == null) ? 0 : alist2.size();
		setIntAt58(index, count);
		for (int i = 0; i < count; i++) {
			AttachData data = alist2.getAt(i);
			setIntAt51(index, i, data.getAttachId());
			setIntAt52(index, i, data.getHDirId());
			setStringAt53(index, i, data.getFileId());
			setStringAt54(index, i, data.getFileName());
			setIntAt55(index, i, data.getFileSize());
			setIntAt56(index, i, data.getCreateTime());
			setIntAt57(index, i, data.getSendUid());
			setStringAt59(index, i, data.getSendDigitId());
		}
		
		// The handled-dates map is flattened in two levels. For map entry i, its key goes to
		// index+"/40/"+i, its list values to index+"/42/"+i+"/"+j and the list length to
		// index+"/41/"+i; the number of entries goes to "/39/"+index. For example, index 0 with
		// key 7 holding [3, 5] gives "0/40/0"=7, "0/42/0/0"=3, "0/42/0/1"=5, "0/41/0"=2 and
		// "/39/0"=1.
		HashList<Integer, ConcurrentObjectList<Integer>> hlist = info.getHandledDatesMap();	
		int savedCount = (hlist != null) ? hlist.size() : 0;
		for (int i = 0; i < savedCount; i++) {
			ConcurrentObjectList<Integer> alist3 = hlist.getAt(i);
			setNestedAt(index, i, hlist.keyAt(i));
			// A null list under a key is kept as that key with count 0.
			count = (alist3 != null) ? alist3.size() : 0;
			for (int j = 0; j < count; j++) {
				setDeepAt(index, i, j, alist3.get(j));
			}
			setNestedCountAt(index, i, count);
		}
		setTotalCountAt(index, savedCount);
	}
	
	/**
	 * 请求类型
	 * @param type
	 */
    public void setRequestType(int type){
        // Fixed key with no index, so a later call replaces the earlier value.
        m_bundle.putInt("/12/", type);
    }

    public int getRequestType() {
        return m_bundle.getInt("/12/");
    }

	/**
	 * 聊天对象
	 * @param chatId
	 */
	public void setChatId(int chatId) {
		m_bundle.putInt("/17/", chatId);
	}
	
	public int getChatId() {
		return m_bundle.getInt("/17/");
	}

	/**
	 * 消息类型
	 * @param type
	 */
	public void setMsgType(int type) {
		m_bundle.putInt("/13/", type);
	}
	
	public int getMsgType() {
		return m_bundle.getInt("/13/");
	}
	
	/**
	 * is Unread
	 * @param unread
	 */
	public void setUnread(int unread) {
	    m_bundle.putInt("/22/", unread);
	}

	public int getUnread() {
		return m_bundle.getInt("/22/");
	}
	
	/**
	 * Possible Flag
	 * @param flags
	 */
	public void setFlags(int flags) {
		m_bundle.putInt("/23/", flags);
	}

	public int getFlags() {
		return m_bundle.getInt("/23/");
	}
	
	/**
	 * Per-item keys put the prefix before the index ("/1/" + index), while list keys put the item
	 * index first (index + "/4/" + i), so the two key families never share a shape.
	 */
	private void setTextAt(int index, String text) {
		m_bundle.putString("/1/" + index, text);
	}

	/**
	 * 目标用户Id/discuss id
	 * @param index
	 * @param userId
	 */
	public void setUserIdAt(int index, int userId) {
		m_bundle.putInt("/15/" + index, userId);
	}
	
	/**
	 * Returns 0 when the key was never written, which cannot be told apart from a stored 0.
	 */
	public int getUserIdAt(int index) {
		return m_bundle.getInt("/15/" + index);
	}
	
	/**
	 * 目标群id
	 * @param index
	 * @param userId
	 */
	public void setGroupIdAt(int index, int userId) {
		m_bundle.putInt("/24/" + index, userId);
	}
	
	public int getGroupIdAt(int index) {
		return m_bundle.getInt("/24/" + index);
	}
	
	/**
	 * 消息序列
	 * @param index
	 * @param userId
	 */
	public void setSeqAt(int index, int userId) {
		m_bundle.putInt("/25/" + index, userId);
	}
	
	public int getSeqAt(int index) {
		return m_bundle.getInt("/25/" + index);
	}
	
	private void setCountAt(int index, int count) {
		m_bundle.putInt("/16/" + index, count);
	}

	public int getCountAt(int index) {
		return m_bundle.getInt("/16/" + index);
	}

	public String getTextAt(int index) {
		return m_bundle.getString("/1/" + index);
	}

	public void setNameAt(int index, String name) {
		m_bundle.putString("/5/" + index, name);
	}
	
	public String getNameAt(int index) {
		return m_bundle.getString("/5/" + index);
	}

	private void setStatusAt(int index, int interval) {
		// The split literal still produces the key "/2/" + index.
		m_bundle.putInt("/2" + "/" + index, interval);
	}
	
	public int getStatusAt(int index) {
		return m_bundle.getInt("/2" + "/" + index);
	}
	
	private void setLevelAt(int index, int type) {
		m_bundle.putInt("/3/" + index, type);
	}

	public int getLevelAt(int index) {
		return m_bundle.getInt("/3/" + index);
	}

	private void setItemAt(int index, int i, int day) {
		// For example, item 2, entry 5 writes the key "2/4/5"; readers loop i from 0 to
		// getTotalAt(index).
		m_bundle.putInt(index + "/4/" + i, day);
	}

	public int getItemAt(int index, int i) {
		return m_bundle.getInt(index + "/4/" + i);
	}

	private void setTotalAt(int index, int total) {
		m_bundle.putInt("/18/" + index, total);
	}

	public int getTotalAt(int index) {
		return m_bundle.getInt("/18/" + index);
	}

	public void setExtraAt(int index, int time) {
		m_bundle.putInt("/7/" + index, time);
	}

	public int getExtraAt(int index) {
		return m_bundle.getInt("/7/" + index);
	}

	private void setEnabledAt(int index, boolean enabled) {
		// The split literal produces the key "/21/" + index.
		m_bundle.putBoolean("/21" + "/" + index, enabled);
	}

	public void setSizeAt(int index, int size) {
		m_bundle.putInt("/8/" + index, size);
	}

	public int getSizeAt(int index) {
		return m_bundle.getInt("/8/" + index);
	}

	public void setSubItemAt(int index, int i, int sel) {
		// Selected-item entries are keyed like index + "/9/" + i, and their count is kept under
		// "/8/" + index.
		m_bundle.putInt(index + "/9/" + i, sel);
	}

	public int getSubItemAt(int index, int i) {
		return m_bundle.getInt(index + "/9/" + i);
	}

	private void setRankAt(int index, int rank) {
		m_bundle.putInt("/20/" + index, rank);
	}
	
	public int getRankAt(int index) {
		return m_bundle.getInt("/20/" + index);
	}
	
	private void setSourceAt(int index, int source) {
		m_bundle.putInt("/10/" + index, source);
	}

	public int getSourceAt(int index) {
		return m_bundle.getInt("/10/" + index);
	}
	
	/**
	 * end date
	 * @param index
	 * @param target
	 */
	private void setTargetAt(int index, int target) {
		m_bundle.putInt("/11/" + index, target);
	}
	
	public int getTargetAt(int index) {
		return m_bundle.getInt("/11/" + index);
	}
	
	private void setTotalCountAt(int index, int count) {
		m_bundle.putInt("/39/" + index, count);
	}
	
	public int getTotalCountAt(int index) {
		return m_bundle.getInt("/39/" + index);
	}
	
	private void setNestedAt(int index, int i, int day) {
		// Holds the map key of entry i for item index; entry count is under "/39/" + index.
		m_bundle.putInt(index + "/40/" + i, day);
	}

	public int getNestedAt(int index, int i) {
		return m_bundle.getInt(index + "/40/" + i);
	}
	
	private void setNestedCountAt(int index, int i, int day) {
		m_bundle.putInt(index + "/41/" + i, day);
	}

	public int getNestedCountAt(int index, int i) {
		return m_bundle.getInt(index + "/41/" + i);
	}
	
	private void setDeepAt(int index, int i, int j, int day) {
		// The three-part key index/42/i/j addresses value j of map entry i in item index, where j
		// runs up to getNestedCountAt(index, i).
		m_bundle.putInt(index + "/42/" + i + "/" + j, day);
	}
	
	public int getDeepAt(int index, int i, int j) {
		return m_bundle.getInt(index + "/42/" + i + "/" + j);
	}

	public void setPageIndex(int value) {
		// Fixed key, independent of any item index.
		m_bundle.putInt("/26/" , value);
	}
	
	public int getPageIndex() {
		return m_bundle.getInt("/26/");
	}
	
	public void setFlag27(boolean flag) {
		m_bundle.putBoolean("/27/", flag);
	}
	
	public boolean getFlag27() {
		return m_bundle.getBoolean("/27/");
	}
	
	public void setFlag28(boolean flag) {
		m_bundle.putBoolean("/28/", flag);
	}
	
	public boolean getFlag28() {
		return m_bundle.getBoolean("/28/");
	}

	public void setCount29(int value) {
		m_bundle.putInt("/29/" , value);
	}
	
	public int getCount29() {
		return m_bundle.getInt("/29/");
	}
	
	public void setFlag30(boolean flag) {
		m_bundle.putBoolean("/30/", flag);
	}
	
	public boolean getFlag30() {
		return m_bundle.getBoolean("/30/");
	}
	
	public void setFlag31(boolean flag) {
		m_bundle.putBoolean("/31/", flag);
	}
	
	public boolean getFlag31() {
		return m_bundle.getBoolean("/31/");
	}
	
	public void setRecordCount(int value) {
		m_bundle.putInt("/32/" , value);
	}
	
	public int getRecordCount() {
		return m_bundle.getInt("/32/");
	}
	
	public void setValueAt33(int index, int value) {
		m_bundle.putInt("/33/" + index , value);
	}
	
	public int getValueAt33(int index) {
		return m_bundle.getInt("/33/" + index);
	}
	
	public void setValueAt34(int index, int value) {
		m_bundle.putInt("/34/" + index , value);
	}
	
	public int getValueAt34(int index) {
		return m_bundle.getInt("/34/" + index);
	}
	
	public void setTextAt35(int index, String value) {
		m_bundle.putString("/35/" + index , value);
	}
	
	public String getTextAt35(int index) {
		return m_bundle.getString("/35/" + index);
	}
	
	public void setTextAt36(int index, String value) {
		m_bundle.putString("/36/" + index , value);
	}
	
	public String getTextAt36(int index) {
		return m_bundle.getString("/36/" + index);
	}
	
	public void setValueAt37(int index, int value) {
		m_bundle.putInt("/37/" + index , value);
	}
	
	public int getValueAt37(int index) {
		return m_bundle.getInt("/37/" + index);
	}
	
	/**
	 * @param flag
	 */
	public void setModifyTitle(boolean flag) {
		m_bundle.putBoolean("/38/", flag);
	}
	
	public boolean isModifyTitle() {
		return m_bundle.getBoolean("/38/");
	}
	
	public void setRemindSuccess(boolean flag) {
		m_bundle.putBoolean("/43/", flag);
	}
	
	public boolean isRemindSuccess() {
		return m_bundle.getBoolean("/43/");
	}
	
	public void setRemindMe(boolean flag) {
		m_bundle.putBoolean("/44/", flag);
	}
	
	public boolean isRemindMe() {
		return m_bundle.getBoolean("/44/");
	}

	public void setPlanRemind(boolean flag) {
		m_bundle.putBoolean("/45/", flag);
	}
	
	public boolean isPlanRemind() {
		return m_bundle.getBoolean("/45/");
	}

	public void setPlanRemindTime(int[] array) {
		m_bundle.putIntArray("/46/", array);
	}
	
	public int[] getPlanRemindTime() {
		// Returns null when no array was stored.
		return m_bundle.getIntArray("/46/");
	}
	
	public void setStatisticsRemind(boolean flag) {
		m_bundle.putBoolean("/48/", flag);
	}
	
	public boolean isStatisticsRemind() {
		return m_bundle.getBoolean("/48/");
	}
	
	public void setStatisticsRemindTime(int[] array) {
		// Statistics remind time uses key "/47/" while its flag uses "/48/", the reverse of the
		// plan remind pair "/45/" and "/46/".
		m_bundle.putIntArray("/47/", array);
	}
	
	public int[] getStatisticsRemindTime() {
		return m_bundle.getIntArray("/47/");
	}

	public void setIntAt58(int index, int value) {
		// The entry count for item index is stored under index + "/58/" with nothing after it, for
		// example "0/58/"; readers loop the 51 to 59 getters from 0 to this value.
		m_bundle.putInt(index + "/58/", value);
	}
	
	public int getIntAt58(int index) {
		return m_bundle.getInt(index + "/58/");
	}
	
	public void setIntAt51(int index, int i, int value) {
		m_bundle.putInt(index + "/51/" + i, value);
	}
	
	public int getIntAt51(int index, int i) {
		return m_bundle.getInt(index + "/51/" + i);
	}
	
	public void setIntAt52(int index, int i, int value) {
		m_bundle.putInt(index + "/52/" + i, value);
	}
	
	public int getIntAt52(int index, int i) {
		return m_bundle.getInt(index + "/52/" + i);
	}
	
	public void setStringAt53(int index, int i, String value) {
		m_bundle.putString(index + "/53/" + i, value);
	}
	
	public String getStringAt53(int index, int i) {
		return m_bundle.getString(index + "/53/" + i);
	}
	
	public void setStringAt54(int index, int i, String value) {
		m_bundle.putString(index + "/54/" + i, value);
	}
	
	public String getStringAt54(int index, int i) {
		return m_bundle.getString(index + "/54/" + i);
	}
	
	public void setIntAt55(int index, int i, int value) {
		m_bundle.putInt(index + "/55/" + i, value);
	}
	
	public int getIntAt55(int index, int i) {
		return m_bundle.getInt(index + "/55/" + i);
	}
	
	public void setIntAt56(int index, int i, int value) {
		m_bundle.putInt(index + "/56/" + i, value);
	}
	
	public int getIntAt56(int index, int i) {
		return m_bundle.getInt(index + "/56/" + i);
	}
	
	public void setIntAt57(int index, int i, int value) {
		m_bundle.putInt(index + "/57/" + i, value);
	}
	
	public int getIntAt57(int index, int i) {
		return m_bundle.getInt(index + "/57/" + i);
	}
	
	public void setStringAt59(int index, int i, String value) {
		m_bundle.putString(index + "/59/" + i, value);
	}
	
	public String getStringAt59(int index, int i) {
		return m_bundle.getString(index + "/59/" + i);
	}
	
	/**
	 * title
	 * @param value
	 */
	public void setTitle(String value) {
		m_bundle.putString("/49/", value);
	}
	
	public String getTitle() {
		return m_bundle.getString("/49/");
	}
	
	public void setStringArray50(String[] array) {
		m_bundle.putStringArray("/50/", array);
	}
	
	public String[] getStringArray50() {
		return m_bundle.getStringArray("/50/");
	}
	
	public void setText60(String value) {
		m_bundle.putString("/60/", value);
	}
	
	public String getText60() {
		return m_bundle.getString("/60/");
	}
	
	/**
	 * @param value
	 */
	public void setValue61(int value) {
		m_bundle.putInt("/61/" , value);
	}
	
	public int getValue61() {
		return m_bundle.getInt("/61/");
	}
	
	/**
	 * @param value
	 */
	public void setValue62(int value) {
		m_bundle.putInt("/62/" , value);
	}

	public int getValue62() {
		return m_bundle.getInt("/62/");
	}
	
	public void setForceRefresh(boolean value) {
		m_bundle.putBoolean("/63/" , value);
	}
	
	public boolean isForceRefresh() {
		// The explicit false default gives the same result as the one-argument form for an absent
		// key.
		return m_bundle.getBoolean("/63/", false);
	}
	
	public void setValueAt64(int index, int value) {
		m_bundle.putInt("/64/" + index , value);
	}
	
	public int getValueAt64(int index) {
		return m_bundle.getInt("/64/" + index);
	}
	
	/**
	 * @param value
	 */
	public void setDateHintCount(int value) {
		m_bundle.putInt("/65/" , value);
	}
	
	public int getDateHintCount() {
		return m_bundle.getInt("/65/");
	}

}
