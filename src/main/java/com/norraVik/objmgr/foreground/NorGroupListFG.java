/*
 * Keeps the list of normal groups shown by one or two adapters and updates it from three
 * background message types. Type 4 rebuilds the whole list in the order received, type 2 updates
 * details of groups already listed, and type 23 inserts a newly created group in name order or
 * drops a dismissed one. Entries are keyed by group ID and also read by position. The type value 1
 * used when building entries matches the only object type handled in type 2 messages and the only
 * hash-key type indexOfKey accepts.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.cogroup.NormalGroupAdapter;
import com.norraVik.adapter.createDisgroup.CreateDisgroupGroupSpAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.NormalGroup;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.NorGroupPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.NormalGroupViewData;

public class NorGroupListFG implements BaseListFGInterface
{
	// ---------------------------------field--
	private HashList<Integer, NormalGroupViewData> m_list = null;
	private NormalGroupAdapter m_adapter = null;
	private BaseAdapter m_createDisGroupAdapter = null;
	// ---------------------------------functions--
	// ---------------list
	public NorGroupListFG()
	{
		this.m_list = new HashList<Integer, NormalGroupViewData>();
	}
	
	// ---------------绑定
	public void bindAdapter(NormalGroupAdapter _adapter)
	{
		this.m_adapter = _adapter;
	}
	
	// ---------------注册
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity)					// background => foreground
	{
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());
				CCLog.d("NorGroupFG receive CoGroupSpPM subID = " + _pm.getSubCMD());
				
				switch(_pm.getSubCMD())
				{
				case CoGroupSpPM.SUB_REFRESH_NORMAL_GROUP:
					// Cleared before the size check, so a refresh carrying zero groups empties the
					// list.
					m_list.clear();
					int _size = _pm.getGroupSize();
					if(_size > 0){
						for(int i = 0; i < _size; i++)
						{
							int _gid = _pm.getGroupID(i);
							String _name =  _pm.getGroupName(i);
							NormalGroupViewData _viewData = new NormalGroupViewData(1, _gid);
							_viewData.setName(_name);
							// When the message carries the init-group flag, each entry is
							// explicitly marked not initialized; sub-command 3 of the type 2
							// handler marks it initialized once it fills in the remaining details.
							if(_pm.getInitNorGroup()){
								_viewData.setIsInit(false);
							}
							// Appended in the order received; the sorted insert for created groups
							// keeps name order only if this order already follows it.
							m_list.append(_viewData.getID(), _viewData);
						}
					}
					if(m_adapter != null){
						m_adapter.notifyDataSetChanged();
					}
					if(m_createDisGroupAdapter != null){
						m_createDisGroupAdapter.notifyDataSetChanged();
					}
					CCLog.d("NorGroupFG receive CoGroupSpPM size = " + _size);
					break;
				}
			}
		});
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				for(int i = 0; i < _objNum; i++)
				{
					int _type = _pm.getType(i);
					if(_type != 1)
						continue;
					
					int _gid = _pm.getCCObjectID(i);
					// Only groups already in the list are updated; type 2 messages never add
					// groups.
					NormalGroupViewData _tmp = m_list.get(_gid);
					if(_tmp == null)
					{
						// Skips this object. Objects after this one are still handled, and
						// the task at the end is still queued.
						continue;
					}
					int _subCmd = _pm.getSubCMD();
					
					switch(_subCmd)
					{// 某个群信息更新
					// The main adapter refreshes just this row by hash key, while the create-group
					// adapter is refreshed in full.
					case 3:
						_tmp.setName(_pm.getName(i));
						_tmp.setMsgHintFlag(_pm.getMsgHintFlag(i));
						_tmp.setIsFreeze(_pm.isFreeze(i));
						_tmp.setIsInit(true);
						if(m_adapter != null)
						{
							m_adapter.notifyDataSetChangedForOneItem(_tmp.getHashKey());
						}
						if(m_createDisGroupAdapter != null)
						{
							m_createDisGroupAdapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				}// end for
				// A data-set-change task is sent through the activity after every type 2 message,
				// even when no object matched.
				if(m_adapter != null)
				{
					_activity.sendMessage(new CCNotifyDataSetChangeTask("CoGroupListFG", m_adapter));
				}
			}
		});
		_activity.addMessageHandler(23, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				NorGroupPM _pm = NorGroupPM.genProcessMsg(_msg.getData());
				boolean _putIt = false;
				switch(_pm.getSubCMD())
				{
				//新建
				case NorGroupPM.SUB_CREATE_NOR_GROUP:
					{
						int _gid = _pm.getNorGroupID();
						String _name = _pm.getNorGroupName();
						String _announcement = _pm.getAnnouncement();
						NormalGroupViewData _viewData = new NormalGroupViewData(_gid);
						_viewData.setName(_name);
						_viewData.setAnnouncement(_announcement);
						
						_putIt = false;
						// Linear scan for the first existing name that compares greater than or
						// equal to the new one. For names Alpha and Delta and a new Beta, Beta
						// compares above Alpha but not above Delta, so it goes in at position 1; a
						// name above all of them falls through to the append.
						for(int _i = 0 ; _i < m_list.size(); _i++)
						{
							if( NormalGroup.compareForNorGroup(_activity,_name, m_list.getAt(_i).getName()) <= 0)
							{// name 是小的或者是相等， 放在i 的前面 或者代替原来的
								m_list.insert(_gid, _i, _viewData);
								_putIt = true;
								break;
							}
						}// end for
						if(!_putIt){
							m_list.append(_gid, _viewData);
						}
						if(m_adapter != null)
						{
							m_adapter.notifyDataSetChanged();
						}
					}
					break;
				case NorGroupPM.SUB_DISMISS_NOR_GROUP:
					{
						int _gid = _pm.getNorGroupID();
						
						// Checked first so a dismiss for a group not in the list changes nothing,
						// although the adapter is still refreshed.
						if(m_list.containsKey(_gid))
						{
							m_list.remove(_gid);
						}
						
						if(m_adapter != null)
						{
							m_adapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		});
	}
	
	// ---------------清除
	@Override
	public void clean()
	{
		this.m_list.clear();
		
		if(this.m_adapter != null)
		{
			this.m_adapter.notifyDataSetChanged();
		}
	}
	
	// ----------------------------------method--
	public int getViewDataSize()
	{
		return this.m_list.size();
	}
	
	public NormalGroupViewData getViewDataByPos(int _position)
	{
		return this.m_list.getAt(_position);
	}
	
	public NormalGroupViewData getViewDataByKey(int _key)
	{
		return this.m_list.get(_key);
	}
	
	public int indexOfKey(String _key)
	{
		// The parsed key holds the type at index 0 and the ID at index 1; for a type-1 key with ID
		// 42 the result is the position of group 42, and any other type gives -1.
		int _data[] = CCobject.parseHashKey(_key);
		if(_data[0] != 1)
		{
			return -1;
		}
		
		return this.m_list.indexOfKey(_data[1]);
	}

	public void bindCreateDisGrouupAdapter(CreateDisgroupGroupSpAdapter m_groupAdapter) {
		this.m_createDisGroupAdapter = m_groupAdapter;
	}
}
