/*
 * Backs the member list of one repeat-remind task. Member ids come from the task's selected items,
 * and view data for each member is cached by hash key and created on first lookup.
 * requestMemberInfo marks a member as loading, records it as pending and sends an item-list
 * request. The handler for message 2, sub-command 3, fills cached members from the reply, may
 * change the task's selection through updateMemberForCreate, then refreshes the view. A separate
 * set of selected ids and a changed flag are kept for the caller.
 */
package com.norraVik.objmgr.workcalendar;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.RepeatRemindData;

import java.util.Hashtable;

public class WorkTaskMemberList extends BaseViewManager {

	public interface Listener {
		public void onTitleChanged(String txt);
	}
	
	private Listener listener = null;
	/**
	 * View data keyed by BaseChatObject.makeHashKey, with type 99 for the own id and 0 for
	 * everyone else.
	 */
	private Hashtable<String, AttendanceDayMapViewData> members = null;
	private RepeatRemindData task = null;
	/**
	 * Taken from the task at construction. getMemberCount, findMember and onMemberDelete work on
	 * it.
	 */
	private ConcurrentObjectList<Integer> memberIds = null;
	private ConcurrentObjectList<Integer> selectedIds = null;
	/**
	 * Null until the first requestMemberInfo call. updateMemberForCreate uses it to tell which
	 * members were requested from this list.
	 */
	private HashList<Integer, AttendanceDayMapViewData> pendingMembers = null;
	private boolean changed = false;
	private int selfId = 0;
	
	public WorkTaskMemberList(int selfId_, RepeatRemindData task_) {
		
		members = new Hashtable<>();
		selectedIds = new ConcurrentObjectList<>();
		
		task = task_;
		memberIds = task.getSelectedItems();
		selfId = selfId_;
	}
	
	public void setListener(Listener listener_)  {
		listener = listener_;
	}
	
	public int getSelfId() {
		return selfId;
	}
	
	public RepeatRemindData getTask() {
		return task;
	}
	
	/**
	 * The own id gets type 99 and all others get type 0. With selfId 5, getMember(5) uses type 99
	 * and getMember(6) uses type 0. A missing entry is created and cached, so this never returns
	 * null.
	 */
	public AttendanceDayMapViewData getMember(int imid_) {
		
		int type = 0;
		if (imid_ == selfId)
			type = 99;
		
		String key = BaseChatObject.makeHashKey(type, imid_);
		
		AttendanceDayMapViewData member = members.get(key);
		if (member == null) {		
			member = new AttendanceDayMapViewData(key);
			members.put(key, member);
		}
		
		return member;
	}

	public void clearPending() {

		// Does nothing before the first request, when the map does not exist yet.
		if (pendingMembers != null)
			pendingMembers.clear();
	}
	
	/**
	 * The reply is matched back to this member through the key sent here, so the member stays
	 * cached until the reply arrives.
	 */
	public void requestMemberInfo(BaseActivity activity_, int imid_) {

		if (pendingMembers == null)
			pendingMembers = new HashList<Integer, AttendanceDayMapViewData>();
		
		AttendanceDayMapViewData member = getMember(imid_);
		
		member.startLoading();		
		pendingMembers.append(Integer.valueOf(imid_), member);

		ItemListMessage msg = ItemListMessage.createWithTextFlag(5, member.getKey(), true);
		activity_.sendMessage(msg);
	}
	
	public int getMemberCount() {
		return memberIds.size();
	}
	
	/**
	 * Maps a list position to a member id, then to cached view data. Returns null when the id list
	 * has no entry there.
	 */
	public AttendanceDayMapViewData findMember(int pos_) {
		
		Integer imid = memberIds.get(pos_);
		if (imid != null)
			return getMember(imid.intValue());
		
		return null;
	}

	public void notifyChanged() {
		checkItem("2/");
	}

	/**
	 * Parses the key back to an id and removes that id from the member list only; the cached view
	 * data is kept.
	 */
	public void onMemberDelete(String key_) {
		memberIds.remove(Integer.valueOf(BaseChatObject.parseHashId(key_)));
	}
	
	public void setChanged(boolean changed_) {
		changed = changed_;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
	public ConcurrentObjectList<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	public boolean isSelected(int imid_) {
		return selectedIds.contains(Integer.valueOf(imid_));
	}
	
	public void setSelected(int imid_, boolean selected_) {
		if (selected_)
			selectedIds.add(Integer.valueOf(imid_));
		else
			selectedIds.remove(Integer.valueOf(imid_));
	}
	
	public void registerHandlers(BaseActivity activity_) {
		
		activity_.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			
			@Override
			public void onMessage(Message msg_) {
				ItemListMessage cmd = ItemListMessage.fromBundle(msg_.getData());
				
				switch (cmd.getSubCMD()) {
					case 3: {
						
						int sz = cmd.getCount();
						AttendanceDayMapViewData member = null;
						boolean changed = false;
						for (int i = 0; i < sz; ++i) {
							
							// Entries are matched by member key, and keys with no cached member
							// are ignored.
							member = members.get(cmd.getText(i));
							if (member == null)
								continue;

							
							member.setTitle(cmd.getTitle(i));
							member.setNickname(cmd.getNickname(i));
							member.setThumbPath(cmd.getThumbnail(i));
							member.setAuthor(cmd.getAuthor(i));
							member.setFileName(cmd.getDescription(i));

							// Day items and the initialized mark are set only when the reply is
							// enabled.
							if (cmd.isEnabled()) {
								
								int m = cmd.getRowCount(i);
								for (int j = 0; j < m; ++j)
									member.getOrCreateDayItem(cmd.getCellValue(i, j)).setTitle(cmd.getCellNote(i, j));
								
								member.setInitialized(true);

								// When this member's index equals the task's priority, the
								// listener gets the display text, ellipsized to 30 characters.
								if (task.getPriority() == member.getIndex() && listener != null) 
									listener.onTitleChanged(StringUtils.ellipsize(member.getDisplayTextOrDay(task.getRemindTime()), 30));
								
								// updateMemberForCreate is called first so it runs for every entry
								// even after changed is already true. If it is still false, a
								// member the task has selected also counts as a change.
								changed = updateMemberForCreate(i, cmd) || changed;
								if (!changed)
									changed = task.isSelected(member.getIndex());
							}
						
						}
						
						// Refreshes with checkItem("1/") and then notifyChanged, which calls
						// checkItem("2/").
						if (changed) {
							checkItem("1/");
							notifyChanged();
						}
						
						break;
					}
					default:
						break;
				}
				
			}
		});
	}
	
	/**
	 * Runs only when the task's source id is -1. It scans row mark for a cell equal to the remind
	 * time. With rows [3, 8, 12] and remind time 8, index stops at 1 and counts as found. With
	 * remind time 5, index ends at 3, which equals size, and counts as not found. If found, an
	 * unselected imid that this list requested is passed to updateSelected with false. If not
	 * found, an already selected imid is passed to select. Either case returns true.
	 */
	private boolean updateMemberForCreate(int mark, ItemListMessage cmd_) {
		
		boolean changed = false;
		
		// 更新成员选择状态
		if (task.getSourceId() == -1) {
			
			int key = task.getRemindTime();
			Logger2.wtf("workCalendar~", "WorkTaskMemberListFG(updateMemberForCreate) : " + cmd_.isEnabled());
			
			int size = cmd_.getRowCount(mark);
			int index = 0;
			for (index = 0; index < size; ++index)  
				if (key == cmd_.getCellValue(mark, index))
					break;
			
			int imid = cmd_.getMeasureHeight(mark);
			
			Logger2.wtf("workCalendar~", "WorkTaskMemberListFG(updateMemberForCreate) : " + index + " , " + size + " , " + imid + " , " + task.isSelected(imid));
			
			if (index < size) {
				if (!task.isSelected(imid) && pendingMembers != null && pendingMembers.containsKey(Integer.valueOf(imid))) {
					task.updateSelected(imid, false);
					changed = true;
				}				
			} else if (task.isSelected(imid)){
				task.select(imid);
				changed = true;
			}
		}
		
		return changed;
	}
}
