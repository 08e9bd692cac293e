/*
 * Pages through the records of one member for one task and caches the member view data those
 * records show. sendRecordRequest asks for page pageState + 1. The handler for message 34,
 * sub-command 12, accepts only replies for that page, task source id and member; it then advances
 * pageState and adds unseen records, keeping them ordered by priority. The handler for message 2,
 * sub-command 3, fills cached members. setTask and setMemberId must be called before any request
 * is sent.
 */
package com.norraVik.objmgr.workcalendar;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskRecordActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.WorkTaskRecordViewData;

import java.util.Hashtable;

public class WorkTaskRecordList extends BaseViewManager {

	private Hashtable<String, AttendanceDayMapViewData> members = null;
	private HashList<String, WorkTaskRecordViewData> records = null;
	/**
	 * Starts at 0. It becomes -1 after a short page, which isEnd reports; otherwise the next
	 * request asks for pageState + 1.
	 */
	private int pageState = 0;
	private RepeatRemindData task = null;
	private int memberId = 0;
	
	public WorkTaskRecordList() {

		members = new Hashtable<>();
		records = new HashList<>();
	}

	public void sendRecordRequest(WorkTaskRecordActivity activity_) {

		// Carries the task's source id, the member id, the remind time and the page number, which
		// the reply handler checks against.
		ChatCommand cmd = ChatCommand.newCmd12(task.getSourceId(), memberId);
		cmd.setValue62(task.getRemindTime());
		cmd.setValue61(pageState + 1);
		
		activity_.sendMessage(cmd);
		checkItem("1/");
	}
	
	/**
	 * Always uses type 0, so unlike the member list there is no separate key for the own id.
	 */
	public AttendanceDayMapViewData getMember(int imid_) {
		int type = 0;
		String key = BaseChatObject.makeHashKey(type, imid_);
		AttendanceDayMapViewData member = null;
		if (members.containsKey(key))
			member = members.get(key);
		else {
			member = new AttendanceDayMapViewData(key);
			members.put(key, member);
		}
		
		return member;
	}

	public RepeatRemindData getTask() {
		return task;
	}
	
	public void setTask(RepeatRemindData task_) {
		task = task_;
	}
	
	/**
	 * The task id reported here is the task's remind time.
	 */
	public int getTaskId() {
		return task.getRemindTime();
	}
	
	public boolean isEnd() {
		return pageState < 0;
	}
	
	public void setMemberId(int memberId_) {
		memberId = memberId_;
	}
	
	public int getRecordCount() {
		return records.size();
	}
	
	public WorkTaskRecordViewData getRecord(int pos_) {
		// Returns null for positions past the end.
		if (pos_ >= getRecordCount())
			return null;
		
		return records.getAt(pos_);
	}
	
	public void registerHandlers(BaseActivity activity_) {
		
		activity_.addMessageHandler(34, new ListenerDispatcher.ListenerCallback() {
			
			@Override
			public void onMessage(Message msg_) {
				ChatCommand cmd = ChatCommand.fromBundle(msg_.getData());
				
				switch (cmd.getSubCMD()) {
					
					case 12: {
						
						int taskId = cmd.getUserIdAt(0);
						int memberId_ = cmd.getRequestType();
						int pageDesc = cmd.getValue61();
						
						// Drops replies whose page, task or member no longer match the current
						// request.
						if (pageDesc != pageState + 1 || task.getSourceId() != taskId || memberId != memberId_) {
							Logger2.debug("workCalendar~", "WorkTaskRecordFG(onBackGroundMsg) : " + pageDesc + " , " + pageState + " , " + taskId + " , " + task.getSourceId() + " , " + memberId_ + " , " + memberId);
							return;
						}
						
						int size = cmd.getRecordCount();
						// Pages hold 10 records: any count that is not a multiple of 10 ends
						// paging. For example, 7 records gives -1. An empty reply does not end
						// paging, because 0 % 10 is 0. A full first page sets pageState to 2, and
						// a later full page sets it to that page's number.
						if (size % 10 != 0)
							pageState = -1;
						else
							pageState = pageState == 0 ? 2 : pageDesc;
						
						WorkTaskRecordViewData record = null;
						String key = null;
						StringBuilder builder = new StringBuilder();
						
						for (int i = 0; i < size; ++i) {
							int actionType = cmd.getValueAt33(i);
							int index = cmd.getValueAt34(i);
							int priority = cmd.getValueAt37(i);
							
							// Builds the duplicate key from state code, sort index and priority,
							// for example "2&5&30". The builder is cleared after each use so it
							// can be reused.
							key = builder.append(actionType).append("&").append(index).append("&").append(priority).toString();
							builder.delete(0, builder.length());
							if (!records.containsKey(key)) {
								record = new WorkTaskRecordViewData();
								record.setStateCode(actionType);
								record.setSortIndex(index);
								record.setPriority(priority);
								record.setDescription(cmd.getTextAt35(i));
								record.setRemark(cmd.getTextAt36(i));
								
								// keep records ordered by descending priority
								int count = records.size();
								// Inserts before the first record with a lower priority. With
								// priorities [50, 30, 10], a new record of 20 goes to position 2.
								// Records of equal priority keep their arrival order. If the loop
								// ends with index equal to count, the record is appended.
								for (index = 0; index < count; ++index) {
									if (records.getAt(index).getPriority() < priority) {
										records.insert(key, index, record);
										break;
									}
								}
								
								if (index == count)
									records.append(key, record);
							}
						}
						// Refreshes even when every record in the reply was a duplicate.
						checkItem("1/");
						
						break;
					}
					default:
						break;
				}
			}
		});
		
		activity_.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			
			@Override
			public void onMessage(Message msg_) {
				
				ItemListMessage cmd = ItemListMessage.fromBundle(msg_.getData());
				
				switch (cmd.getSubCMD()) {
					case 3: {
						
						int sz = cmd.getCount();
						AttendanceDayMapViewData member = null;
						boolean changed = false;
						// Same member fill as the member list's handler, without the selection
						// logic: any enabled entry counts as a change.
						for (int i = 0; i < sz; ++i) {
							member = members.get(cmd.getText(i));
							if (member == null)
								continue;
							
							member.setTitle(cmd.getTitle(i));
							member.setNickname(cmd.getNickname(i));
							member.setThumbPath(cmd.getThumbnail(i));
							member.setAuthor(cmd.getAuthor(i));
							member.setFileName(cmd.getDescription(i));

							if (cmd.isEnabled()) {
								int m = cmd.getRowCount(i);
								for (int j = 0; j < m; ++j)
									member.getOrCreateDayItem(cmd.getCellValue(i, j)).setTitle(cmd.getCellNote(i, j));
								
								member.setInitialized(true);
								changed = true;
							} 
						}
						
						if (changed)
							checkItem("1/");
						
						break;
					}
					default:
						break;
				}
			}
		});		
	}

}
