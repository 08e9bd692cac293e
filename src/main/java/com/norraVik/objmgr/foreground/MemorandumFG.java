/*
 * Keeps the client-side list of memos, keyed by memo ID and also read by position, and keeps it in
 * step with background messages of type 22 that fetch, add, delete or modify memos.
 * registerBackGroundMsgHandlers must run before those messages arrive, and bindAdapter decides
 * which list view is refreshed after each one. The other fields hold UI state that screens set and
 * read back: the chosen memo and its list position, the add rule, and a pair of index values.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;

import java.util.ArrayList;

public class MemorandumFG implements BaseListFGInterface
{
	// -----------------------------field----------------------------
	private HashList<Integer, Memorandum> m_memoList = null;

	private ArrayList<Integer> m_searchList = null;
	private BaseAdapter m_adapter = null;
	private int m_currentMemoID = -1;
	private int m_currentPosition = -1;			// 适配器数据列表的点击位置
	private int m_currentRule = 1;				// 当前添加备忘录的规则
	private int m_indexX = 0; 					// <= 当前增序索引值 =>
	private int m_indexY = 0;					// <= 当前减序索引值 =>

	// ----------------------------constructor-----------------------
	public MemorandumFG()
	{
		this.m_memoList = new HashList<Integer, Memorandum>();
		this.m_searchList = new ArrayList<Integer>();
	}

	public HashList<Integer, Memorandum> getMemoList()
	{
		return this.m_memoList;
	}

	// ---------------------------------method
	public void bindAdapter(BaseAdapter _listAdapter)
	{
		this.m_adapter = _listAdapter;
	}

	public Memorandum getMemoByPosition(int _position)
	{
		return this.m_memoList.getAt(_position);
	}

	// ---------------注册
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity)					// background => foreground
	{
		// One callback serves every memo sub-command, and after the switch the adapter is
		// refreshed whatever the sub-command was, including one that no case matches.
		_activity.addMessageHandler(22, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				MemorandumPM _pm = MemorandumPM.genProcessMsg(_msg.getData());
				int _memoNum = _pm.getMemoNum();
				switch(_pm.getSubCMD())
				{
					// A full index replaces the list: it is cleared first, so memos missing from
					// the reply disappear.
					case MemorandumPM.SUB_GET_MEMO_INDEX:
						int _num = _pm.getMemoNum();
						m_memoList.clear();
						for(int i = 0; i < _num; i++)
						{
							Memorandum _memo = new Memorandum(_pm.getMemoID(i));
							_memo.setDataFromPM(i, _pm);
							m_memoList.addFirst(_memo.getMemoId(), _memo);
						}
						break;
					case MemorandumPM.SUB_ADD_MEMO:
						boolean _result = _pm.getResult();
						// Adds and modifications are applied only when the background reports
						// success, while deletes below are applied whatever the result.
						if(_result)
						{
							_num = _pm.getMemoNum();
							for(int i = 0; i < _num; i++)
							{
								Memorandum _memo = new Memorandum(_pm.getMemoID(i));
								_memo.setMemoId(_pm.getMemoID(i));
								_memo.setDataFromPM(i, _pm);
								m_memoList.addFirst(_memo.getMemoId(), _memo);
							}
						}
						break;
					case MemorandumPM.SUB_DEL_MEMO:
						// Uses the count read before the switch, the same getMemoNum value the
						// other cases read again.
						for(int i = 0; i < _memoNum;i++)
						{
							m_memoList.remove(_pm.getMemoID(i));
						}
						break;
					case MemorandumPM.SUB_MOD_MEMO:
						_result = _pm.getResult();
						if(_result)
						{
							_num = _pm.getMemoNum();
							for(int i = 0; i < _num; i++)
							{
								// A modify for a memo not held locally is inserted as a new entry
								// instead of being dropped.
								Memorandum _memo = m_memoList.get(_pm.getMemoID(i));
								if(_memo != null)
								{
									_memo.setDataFromPM(i, _pm);
								}else
								{
									Memorandum _tmp = new Memorandum(_pm.getMemoID(i));
									_tmp.setDataFromPM(i, _pm);
									m_memoList.addFirst(_tmp.getMemoId(), _tmp);
								}
							}
						}
						break;
				}// end switch
				if(m_adapter != null)
				{
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	// ---------------数据
	public void addMemo(Memorandum _memo)
	{
		this.m_memoList.addFirst(_memo.getMemoId(), _memo);
	}

	public ArrayList<Integer> getSearchList()
	{
		return this.m_searchList;
	}

	public void clearSearchList()
	{
		this.m_searchList.clear();
	}

	// ---------------清除
	@Override
	public void clean()
	{
		this.m_memoList.clear();
		this.m_searchList.clear();
	}

	// ---------------set methods
	public void setCurrentMemoID(int _memoId)
	{
		this.m_currentMemoID = _memoId;
	}

	public int getCurrentMemoID()
	{
		return this.m_currentMemoID;
	}

	public void setCurrentPosition(int _position){
		this.m_currentPosition = _position;
	}

	public int getCurrentPosition(){
		return this.m_currentPosition;
	}

	public Memorandum getCurrentMemo()
	{
		// Looked up by ID rather than by m_currentPosition, so later addFirst inserts that shift
		// positions do not change which memo is returned.
		return this.m_memoList.get(this.m_currentMemoID);
	}

	public int getCurrentRule(){
		return this.m_currentRule;
	}

	public void setCurrentRule(int _currentRule){
		this.m_currentRule = _currentRule;
	}

	public void setIndexX(int _x)
	{
		CCLog.d("memoFG set x : " + _x + " / ");
		this.m_indexX = _x;
	}

	public void setIndexY(int _y)
	{
		CCLog.d("memoFG set y : " + _y + " / ");
		this.m_indexY = _y;
	}

	/**
	 * Returns a new two-element array with m_indexX at 0 and m_indexY at 1, for example x=5 and
	 * y=-3 give {5, -3}; writing to the array does not change the stored values.
	 */
	public int[] getIndex()
	{
		CCLog.d("memoFG get index : " + this.m_indexX
						+ " / " + this.m_indexY);

		int[] result = new int[2];
		result[0] = this.m_indexX;
		result[1] = this.m_indexY;

		return result;
	}
}
