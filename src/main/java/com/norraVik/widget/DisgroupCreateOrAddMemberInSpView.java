/*
 * Builds the member list for one entry chosen by its hash key inside
 * DisGroupCreateOrAddMemeberActivity, with a search header, a pull list whose pulling is disabled,
 * and a title bar. Callers must call setActivity before onCreateView, and must set the key and
 * name before onshow, which asks the background process for the rows. Replies come through the
 * handlers added in registerBackGroundMsgHandlers, which update the title or leave the view when
 * the shown entry is deleted. DisGroupFriendInOneSPListFG holds the rows and the adapter draws
 * them, and leaving clears the list so the next entry starts empty.
 */
package com.norraVik.widget;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupCreateOrAddMemeberActivity;
import com.norraVik.adapter.DisgroupFriendInOneSpAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.DisGroupFriendInOneSPListFG;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.widget.bar.PageHeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DisgroupCreateOrAddMemberInSpView
{
	/**
	 * Click positions are reduced by this amount before they reach the list object, so a click at
	 * position 2 selects row 0.
	 */
	private static final int POSITION_OFFSET = 2;

	private static int RES_ID = R.layout.disgroup_create_or_add_member_in_sp_view;

	private View m_view = null;
	private PageHeaderBar m_header = null;
	private DisGroupFriendInOneSPListFG m_friendInOneSpListFG = null;
	private DisgroupFriendInOneSpAdapter m_friendInOneSpAdapter = null;
	private DisGroupCreateOrAddMemeberActivity m_act = null;

	private String m_spHashkey = null;
	private String m_spName = null;
	private String m_disgroupHashkey = null;

	private PullToRefreshListView m_pullListView = null;
	private SearchHead m_searchHead = null;
	private ListView m_listView = null;
	private boolean m_isRecentlySp = false;

	/**
	 * Keys start empty rather than null, so the equals calls in the message handlers can run
	 * before any key is set.
	 */
	public DisgroupCreateOrAddMemberInSpView(){
		this.m_friendInOneSpListFG = new DisGroupFriendInOneSPListFG();
		this.m_friendInOneSpAdapter =new DisgroupFriendInOneSpAdapter(m_friendInOneSpListFG);
		this.m_spHashkey = "";
		this.m_disgroupHashkey = "";
	}

	public void setActivity(final DisGroupCreateOrAddMemeberActivity m_acActivity)
	{
		this.m_act = m_acActivity;
		m_friendInOneSpAdapter.setActivity(m_act);
	}

	  public DisGroupFriendInOneSPListFG getDisGroupFriendInOneSPListFG()
	  {
	    return this.m_friendInOneSpListFG;
	  }
	
	public void onCreateView(LayoutInflater inflater)
	{
		// Inflated with m_act as its context, so setActivity must run first.
		this.m_view = View.inflate(this.m_act, RES_ID, null);
		this.m_header = new PageHeaderBar(this.m_view);
		m_pullListView = (PullToRefreshListView) this.m_view.findViewById(R.id.disgroup_refresh_pull_in_sp);
		m_pullListView.setShowIndicator(false);
		m_pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		m_listView = m_pullListView.getRefreshableView();
		m_searchHead = new SearchHead(inflater);

		// The header is added before setAdapter, as older ListView versions require.
		this.m_listView.addHeaderView(m_searchHead.getView());

		this.m_friendInOneSpListFG.bindAdapter(m_friendInOneSpAdapter);
		this.m_listView.setAdapter(m_friendInOneSpAdapter);

		this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				m_friendInOneSpListFG.onItemClick(arg2 - POSITION_OFFSET);	// 减去列表头部视图占用的位置
			}
				});

		this.m_searchHead.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
				m_act.getView().switchToSearchViewFromSpMemberView(m_spHashkey, m_spName);
			}
				});

		this.m_header.setRightClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
				m_act.switchout();
			}
				});

		// Unlike the right button, this goes back to the entry list and also empties the rows.
		this.m_header.setLeftClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v)
			{
				switchOut();
			}
				});
	}

	public void onshow()
	{
		m_header.setTitle(m_spName);

		this.m_searchHead.setHint(m_act.getString(R.string.create_disgroup_search_hint));
		// The flag from setSpHashkey picks which request goes out, and both kinds of reply return
		// through the registered handlers.
		if (m_isRecentlySp) {
			RecentlyPM _pm = RecentlyPM.genProcessMsg(3);
			m_act.sendMessageToBackGroundProcess(_pm);
		} else {
			FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP);
			_pm.setSpHashkey(m_spHashkey);
			m_act.sendMessageToBackGroundProcess(_pm);
		}
	}
	
	 private void clearList()
	  {
	    this.m_friendInOneSpListFG.clearList();
	    // Setting the same adapter again makes the ListView rebind to the now empty data.
	    this.m_listView.setAdapter(m_friendInOneSpAdapter);
	  }


	public void setSpHashkey(final String _spHashkey)
	{
		this.m_spHashkey = _spHashkey;
		// A key whose parsed ID equals -1991 is later requested through RecentlyPM, and any other
		// key through FriendSpPM.
		if (CCobject.parseHashKeyID(_spHashkey) == -1991) {
			this.m_isRecentlySp = true;
		} else {
			this.m_isRecentlySp = false;
		}
		this.m_friendInOneSpListFG.setSpHashkey(_spHashkey);
	}

	public void setSpName(String _spName)
	{
		this.m_spName = _spName;
	}

	public View getView()
	{
		return this.m_view;
	}

	public void setDisGroupHashkey(final String m_hashKey)
	{
		this.m_disgroupHashkey = m_hashKey;
		this.m_friendInOneSpListFG.setDisgroupHashkey(m_hashKey);
	}

	public void cancleMemberHashkey(final String _hashkey){
		m_friendInOneSpListFG.cancleMemberHashkey(_hashkey);
	}


	public void  switchOut()
	{
		m_act.getView().switchToSpView();
		clearList();
	}

	/**
	 * Adds two handlers and then the list object's own handlers. Each reply is matched against the
	 * current m_spHashkey, so replies about other entries change nothing.
	 */
	public void registerBackGroundMsgHandlers(final BaseActivity _activity)
	{

		_activity.addMessageHandler(
				3,
				new ListenerDispatcher.ListenerCallback()
				{
					@Override
					public void onMessage(Message _msg)
					{
						FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
						switch (_pm.getSubCMD()) {
						case FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP:
							if (_pm.getSpHashkey().equals(m_spHashkey)) {
								m_spName = _pm.getOneSpName();
								m_header.setTitle(m_spName);
							}
							break;
						case FriendSpPM.SUB_DELETE_FRIEND_SP:
							// Acts only when the deleted entry, keyed with type 100 and the
							// deleted ID, is the one shown and the one-entry view is visible, and
							// then returns to the entry list with the rows cleared.
							if (m_spHashkey.equals(CCobject.makeHashKey(100, _pm.getDelSp()))
									&& m_act.getView().isInOneSpView()) {
								m_act.getView().switchToSpView();
								m_friendInOneSpListFG.clearList();
							}
							break;
						default:
							break;
						}
					}

				});

		_activity.addMessageHandler(
				2,
				new ListenerDispatcher.ListenerCallback()
				{
					@Override
					public void onMessage(Message _msg)
					{
						ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
						int _objNum = _pm.getObjectNum();
						// Only objects of type 100 under SUB_UPDATE whose key matches are applied.
						// The continue skips the others, and break leaves only the switch, so the
						// loop goes on through the remaining objects.
						for (int i = 0; i < _objNum; i++) {
							if (_pm.getType(i) == 100) {
								switch (_pm.getSubCMD()) {
								case ObjectDataPM.SUB_UPDATE:
									String spHashkey = CCobject.makeHashKey(100, _pm.getCCObjectID(i));
									if (m_spHashkey == null || !m_spHashkey.equals(spHashkey))
										continue;
									m_spName = _pm.getName(i);
									m_header.setTitle(m_spName);
									break;
								default:
									break;
								}
							}
						}
					}

				});

		m_friendInOneSpListFG.registerBackGroundMsgHandlers(_activity);

	}
}
