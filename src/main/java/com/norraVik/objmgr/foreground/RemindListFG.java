/*
 * Holds the foreground copy of reminders in a timing list for reminders not done and a finish list
 * for done ones, each keyed by reminder ID and ordered by sending time, plus a table of every held
 * reminder by ID. A handler registered on an activity for message type 16 decodes a RemindPM and,
 * by sub-command, rebuilds, inserts, deletes, modifies, moves reminders to finished, or fills in
 * target names, then notifies whichever adapters are bound. It also keeps the old and new view
 * data of the reminder open in the detail screen, two caller-managed ID sets, and a flag for
 * whether entering detail is allowed.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Bundle;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.processPM.RemindPM;
import com.norraVik.viewData.RemindTargetViewData;
import com.norraVik.viewData.RemindViewData;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class RemindListFG
{
	// 记录正在进入的提醒详情页面
	public static int TYPE_REMIND_TIMING = 0;
	public static int TYPE_REMIND_FINISH = 1;
	
	/**
	 * Indexes every reminder held in either list; the add and remove methods keep it in step with
	 * the lists.
	 */
	private Hashtable<Integer, RemindViewData> m_allRemind = null;
	private HashList<Integer, RemindViewData> m_timingList = null;
	private HashList<Integer, RemindViewData> m_finishList = null;

	private BaseAdapter m_adapter_finish = null;
	private BaseAdapter m_adapter_timing = null;

	/**
	 * Set to true only at the end of a full refresh and back to false by resetRemindListFG.
	 */
	private boolean m_isFinishRefresh = false;

	/**
	 * These ID sets are only stored, queried and cleared here; resetRemindListFG empties both,
	 * cleanList does not.
	 */
	private Set<Integer> m_fixingDoneRemindList = new HashSet<Integer>();
	private Set<Integer> m_deletingRemindList = new HashSet<Integer>();
	private boolean m_isAllowToEnterDetail = false;
	private int m_currentDetailType = 0;

	private RemindViewData m_oldViewData = null;
	private RemindViewData m_newViewData = null;

	public RemindListFG()
	{
		m_timingList = new HashList<Integer, RemindViewData>();
		m_finishList = new HashList<Integer, RemindViewData>();
		m_allRemind = new Hashtable<Integer, RemindViewData>();
	}

	public void bindTimingAdapter(BaseAdapter _adapter)
	{
		m_adapter_timing = _adapter;
	}

	public void bindFinishAdapter(BaseAdapter _adapter)
	{
		m_adapter_finish = _adapter;
	}

	public void putFixingDoneRemind(int _remindId)
	{
		m_fixingDoneRemindList.add(_remindId);
	}

	public boolean containFixingDoneRemind(int _remindId)
	{
		return m_fixingDoneRemindList.contains(_remindId);
	}

	public void removeFixingDoneRemind(int _remindId)
	{
		m_fixingDoneRemindList.remove(_remindId);
	}

	public int getFixingDoneRemindSize()
	{
		return m_fixingDoneRemindList.size();
	}
	
	public void clearFixingDoneRemindSize()
	{
		m_fixingDoneRemindList.clear();
	}

	public void putDeletingRemind(int _remindId)
	{
		m_deletingRemindList.add(_remindId);
	}

	public void removeDeletingRemind(int _remindId)
	{
		m_deletingRemindList.remove(_remindId);
	}

	public int getDeletingRemindSize()
	{
		return m_deletingRemindList.size();
	}

	/**
	 * Clears selection in both lists, then notifies only the adapters that have been bound.
	 */
	public void setAllUnSelected()
	{
		for (int i = 0; i < m_timingList.size(); i++)
		{
			m_timingList.getAt(i).setSelected(false);
		}
		for (int i = 0; i < m_finishList.size(); i++)
		{
			m_finishList.getAt(i).setSelected(false);
		}
		if (m_adapter_timing != null)
			m_adapter_timing.notifyDataSetChanged();
		if (m_adapter_finish != null)
			m_adapter_finish.notifyDataSetChanged();
	}

	public RemindViewData getRemindByID(int _remindID)
	{
		return m_allRemind.get(_remindID);
	}

	public RemindViewData getTiming(int _pos)
	{
		return m_timingList.getAt(_pos);
	}

	public RemindViewData getFinish(int _pos)
	{
		return m_finishList.getAt(_pos);
	}

	public int getTimingSize()
	{
		return m_timingList.size();
	}

	public int getFinishSize()
	{
		return m_finishList.size();
	}

	/**
	 * Returns the live list held by this object, so changes made through it change what the
	 * adapters show.
	 */
	public HashList<Integer, RemindViewData> getTimingList()
	{
		return m_timingList;
	}

	public HashList<Integer, RemindViewData> getFinishList()
	{
		return m_finishList;
	}

	/**
	 * Unlike resetRemindListFG, leaves the ID sets and the refresh flag as they are.
	 */
	public void cleanList()
	{
		m_timingList.clear();
		m_finishList.clear();
		m_allRemind.clear();
	}

	// 插入新的提醒事项 按日程时间计算
	public void addTimingRemind(RemindViewData _obj)
	{
		m_allRemind.put(_obj.getID(), _obj);
		int i;
		// Stops at the first entry with a strictly later sending time, so equal times go after
		// existing ones: with times [10, 20, 20, 30], a new 20 stops at index 3 and lands before
		// 30; an empty list gives index 0.
		for (i = 0; i < m_timingList.size(); i++)
		{
			if (_obj.getSendingTime() < m_timingList.getAt(i).getSendingTime())
				break;
		}
		m_timingList.insert(_obj.getID(), i, _obj);
	}

	// 插入新完成的提醒事项 按日程时间计算
	public void addFinishRemind(RemindViewData _obj)
	{
		m_allRemind.put(_obj.getID(), _obj);
		int j;
		// Same ordered insert as addTimingRemind, applied to the finish list.
		for (j = 0; j < m_finishList.size(); j++)
		{
			if (_obj.getSendingTime() < m_finishList.getAt(j).getSendingTime())
				break;
		}
		m_finishList.insert(_obj.getID(), j, _obj);
	}

	public void removeTimingRemind(int _id)
	{
		// Removes from the table and the timing list only; SUB_DELETE calls both remove methods
		// because the message does not say which list holds the ID.
		m_allRemind.remove(_id);
		m_timingList.remove(_id);
	}

	public void removeFinishRemind(int _id)
	{
		m_allRemind.remove(_id);
		m_finishList.remove(_id);
	}

	// 排序
	protected void sortListBySendingTime()
	{
		OnHashListSortByObject<RemindViewData> sortType = new OnHashListSortByObject<RemindViewData>()
		{
			@Override
			public int compare(RemindViewData _obj1, RemindViewData _obj2)
			{
				// Orders ascending by sending time, matching the order addTimingRemind and
				// addFinishRemind keep on insert.
				return _obj1.getSendingTime() > _obj2.getSendingTime() ? 1 : (_obj1.getSendingTime() < _obj2.getSendingTime() ? -1
						: 0);
			}
		};

		m_timingList.sortByValue(sortType);
		m_finishList.sortByValue(sortType);

	}

	public boolean isFinishRefresh()
	{
		return m_isFinishRefresh;
	}

	public void resetRemindListFG()
	{
		m_isFinishRefresh = false;
		m_timingList.clear();
		m_finishList.clear();
		m_allRemind.clear();
		m_fixingDoneRemindList.clear();
		m_deletingRemindList.clear();
	}
	
	public void setCurrentViewData(int _id)
	{
		RemindViewData currentRemind = this.getRemindByID(_id);
		// Both fields get new RemindViewData objects, so they never reference the stored reminder
		// itself; the new copy starts from the draft when one exists, otherwise from the old copy.
		m_oldViewData = new RemindViewData(this.getRemindByID(_id));
		if(currentRemind != null)
		{
			if(currentRemind.isHasDraft())
			{
				m_newViewData = new RemindViewData(currentRemind.getDraft());
			}else
			{
				m_newViewData = new RemindViewData(m_oldViewData);
			}
		}else
		{
			m_newViewData = new RemindViewData(m_oldViewData);
		}
	}


	public void setCurrentViewData(Bundle _bundle)
	{
		m_oldViewData = new RemindViewData(_bundle);
		m_newViewData = new RemindViewData(m_oldViewData);
	}

	public void setOldViewData(RemindViewData _oldData)
	{
		m_oldViewData = _oldData;
	}

	public void setNewViewData(RemindViewData _newData)
	{
		m_newViewData = _newData;
	}

	public RemindViewData getOldViewData()
	{
		return m_oldViewData;
	}

	public RemindViewData getNewViewData()
	{
		return m_newViewData;
	}

	public void clearCurrentViewData()
	{
		m_oldViewData = null;
		m_newViewData = null;
	}

	public void setCurrentDetailType(int _type)
	{
		this.m_currentDetailType = _type;
	}

	public int getCurrentDetailType()
	{
		return this.m_currentDetailType;
	}

	public void setAllowEnterDetail(boolean _allowed)
	{
		m_isAllowToEnterDetail = _allowed;
	}

	public boolean isAllowEnterDetail()
	{
		return m_isAllowToEnterDetail;
	}

	/**
	 * A null draft clears the reminder's draft; an ID not in the table changes nothing and
	 * notifies no adapter.
	 */
	public void setDraft(int _remindID, RemindViewData _draft)
	{
		RemindViewData remind = getRemindByID(_remindID);
		if (remind != null)
		{
			if (_draft == null)
			{
				remind.clearDraft();
			}else{
				remind.setDraft(_draft);
			}
			if (m_adapter_timing != null)
				m_adapter_timing.notifyDataSetChanged();
			if (m_adapter_finish != null)
				m_adapter_finish.notifyDataSetChanged();
		}

	}
	
	// 处理Msg消息
	public void registerBackGroundMsgHandlers(BaseActivity _activity)
	{
		// 提醒事项
		_activity.addMessageHandler(16, new ListenerDispatcher.ListenerCallback()
		{
			// Every sub-command that does not return early falls through to the adapter
			// notifications at the end of this method.
			@Override
			public void onMessage(Message _message)
			{
				RemindPM pmOBj = RemindPM.genProcessMsg(_message.getData());
				switch (pmOBj.getSubCMD())
				{
					case RemindPM.SUB_REFRESH_ALL:
					{
						// A full refresh also clears the ID sets and the refresh flag, then
						// appends items unsorted and sorts both lists once afterwards.
						resetRemindListFG();
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							RemindViewData remindItem = new RemindViewData(i, pmOBj);
							m_allRemind.put(remindItem.getID(), remindItem);
							if (remindItem.isDone())
							{
								m_finishList.append(remindItem.getID(), remindItem);
							} else
							{
								m_timingList.append(remindItem.getID(), remindItem);
							}
						}
						sortListBySendingTime();
						m_isFinishRefresh = true;
						CCLog.i("RemindListFG："+ "完成全量数据获取");
						break;
					}

					case RemindPM.SUB_INSERT:
					{
						// An empty message returns before the adapter notifications, so nothing is
						// redrawn.
						if (pmOBj.getSize() == 0)
							return;
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							// Only entries whose result code is 0 are applied; the others are
							// skipped silently.
							if (pmOBj.getRemindResult(i) == 0)
							{
								RemindViewData insertItem = new RemindViewData(i, pmOBj);
								if (insertItem.isDone())
								{
									addFinishRemind(insertItem);
								} else
								{
									addTimingRemind(insertItem);
								}
							}
						}
						// Only the first entry's result code is logged.
						CCLog.i("RemindListFG："+ "完成插入过程"+" ["+pmOBj.getRemindResult(0)+"]");
						break;
					}
					case RemindPM.SUB_DELETE:
					{
						if (pmOBj.getSize() == 0)
							return;
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							if (pmOBj.getRemindResult(i) == 0)
							{
								removeTimingRemind(pmOBj.getRemindID(i));
								removeFinishRemind(pmOBj.getRemindID(i));
							}
						}
						CCLog.i("RemindListFG："+ "完成删除过程"+"["+pmOBj.getRemindResult(0)+"]");
						break;
					}
					case RemindPM.SUB_MODIFY:
					{
						if (pmOBj.getSize() == 0)
							return;
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							int remindID = pmOBj.getRemindID(i);
							
							
							RemindViewData modifyItem = m_allRemind.get(remindID);
							// A non-zero result leaves the reminder's data as it was and only
							// clears its selection.
							if (pmOBj.getRemindResult(i) != 0)
							{
								// 修改失败
								if (modifyItem != null)
								{
									modifyItem.setSelected(false);
								}

							} else
							{
								// 修改成功
								if (modifyItem == null)
								{
									// An ID not held yet is built straight from the message and
									// added below.
									modifyItem = new RemindViewData(i, pmOBj);
									
								}else
								{
									// 删除原提醒
									RemindListFG.this.removeFinishRemind(remindID);
									RemindListFG.this.removeTimingRemind(remindID);
										
									
									// 更新提醒
									modifyItem.setViewDataByPM(i, pmOBj,true);
									
									// 清除选择
									modifyItem.setSelected(false);
								}								
								
								// The reminder is reinserted rather than updated in place so it
								// lands at its sorted position in whichever list matches its
								// possibly changed done state.
								if (modifyItem.isDone())
								{
									
									addFinishRemind(modifyItem);
								} else
								{
									addTimingRemind(modifyItem);
								}
					
							}

						}
						// Logs the done value of the first entry only.
						CCLog.i("RemindListFG："+ "完成修改过程"+"["+pmOBj.getRemindDone(0)+"]");
						break;
					}
					case RemindPM.SUB_ONE_DONE:
					{
						if (pmOBj.getSize() == 0)
							return;
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							int remindID = pmOBj.getRemindID(i);
							// Only reminders with repeat type 1 that are in the timing list are
							// moved; their table entry is kept and rewritten by addFinishRemind.
							RemindViewData remind = (RemindViewData) m_timingList.get(remindID);
							if (remind != null && remind.getRepeatType() == 1)
							{
								RemindViewData savedRemind = m_timingList.remove(remindID);
								if (savedRemind != null)
								{
									savedRemind.setIsDone(true);
									addFinishRemind(savedRemind);
								}
							}
						}
						CCLog.i("RemindListFG："+ "完成迁移过程");
						break;
					}
					case RemindPM.SUB_GET_TARGET:
					{
						if (pmOBj.getSize() == 0)
							return;
						String getNames = "";
						for (int i = 0; i < pmOBj.getSize(); i++)
						{
							// Target names are set only on targets the held reminder already has
							// under the given hash key; names are concatenated with no separator
							// for the log.
							RemindViewData remind = m_allRemind.get(pmOBj.getRemindID(i));
							if (remind != null)
							{
								for (int j = 0; j < pmOBj.getTargetNum(i); j++)
								{
									RemindTargetViewData target = remind.getTargetByHashkey(pmOBj.getTargetHashkey(i, j));
									if (target != null)
									{
										target.setName(pmOBj.getTargetName(i, j));
										getNames += pmOBj.getTargetName(i, j);
									}
								}
								CCLog.d("getName in FG : " + _activity.getClass().getName());
							}
						}
						CCLog.i("RemindListFG："+ "完成获取相关人"+ "["+getNames+"]");
						break;
					}
				}// sub-cmd switch
				// Notifies after every handled sub-command, including codes no case matches.
				if (m_adapter_timing != null)
				{
					m_adapter_timing.notifyDataSetChanged();
				}
				if (m_adapter_finish != null)
				{
					m_adapter_finish.notifyDataSetChanged();
				}
			}
		});
		

	}

}
