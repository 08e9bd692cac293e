/*
 * Runs the search screen for adding members. Each edit of the search box sends the whole text to
 * the background process, and the replies come through the handlers registered in
 * registerBackGroundMsgHandlers. DisGroupSearchListFG holds the result rows and
 * DisgroupSearchAdapter draws them. m_isFromSpView, set by setisFromSpView and by the delete
 * handler, decides whether Cancel returns to the entry list or to the member list of m_spHashkey.
 * setActivity must run before onCreateView, and the activity's main view must already exist then,
 * because it is handed to the list object.
 */
package com.norraVik.widget;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupCreateOrAddMemeberActivity;
import com.norraVik.adapter.DisgroupSearchAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.CCInputFilter;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.DisGroupSearchListFG;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;

public class DisgroupCreateOrAddMemberSearchView
{
	/**
	 * Passed to CCInputFilter.getInputFilterByMaxLength. setFilters replaces any filters that the
	 * layout defined.
	 */
	static final int SEARCH_MAX_BYTE_LENGTH = 50;
	private static int RES_ID = R.layout.disgroup_create_or_add_member_search_view;

	private boolean m_isFromSpView;



	private View m_view = null;
	private EditText m_searchEditText = null;
	private Button m_btnCancle = null;
	private TextView m_noMatchResult = null;
	private ListView m_searchListView = null;
	private DisGroupSearchListFG m_searchListFG = null;
	private DisgroupSearchAdapter  m_searchAdapter = null;

	private DisGroupCreateOrAddMemeberActivity m_act = null;

	private String m_spHashkey = null;
	private String m_spName = null;
	private String m_disgroupHashkey = null;
	private InputMethodManager m_input = null;

	public DisgroupCreateOrAddMemberSearchView()
	{
		this.m_searchListFG = new DisGroupSearchListFG();
		this.m_searchAdapter = new DisgroupSearchAdapter(m_searchListFG);
		// Empty rather than null, so the equals calls in the handlers can run before a key is set.
		m_spHashkey = "";
	}

	public void setActivity(final DisGroupCreateOrAddMemeberActivity m_acActivity)
	{
		this.m_act = m_acActivity;
		m_searchListFG.setMainview(m_act.getView());
		m_searchAdapter.setActivity(m_act);
	}

	public DisGroupSearchListFG getDisgroupSearchListFG()
	{
		return this.m_searchListFG;
	}

	public void onCreateView(final LayoutInflater inflater)
	{
		this.m_view = View.inflate(this.m_act, RES_ID, null);
		m_searchEditText = (EditText) m_view.findViewById(R.id.search_edit);
		m_btnCancle = (Button) m_view.findViewById(R.id.cancel);
		m_searchListView = (ListView) m_view.findViewById(R.id.search_result);
		m_noMatchResult = (TextView) m_view.findViewById(R.id.no_match_result);

		this.m_searchListFG.bindAdapter(m_searchAdapter);
		m_searchListView.setAdapter(m_searchAdapter);

		m_searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// No header view is added to this list, so the raw position is passed unchanged.
				m_searchListFG.onItemClick(arg2);
			}
		});


		m_btnCancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switchOut();
			}
		});

		m_searchEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Hidden on each edit so that a no-match label from the previous query does not
				// stay up while the next reply is pending.
				m_noMatchResult.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String searchStr = s.toString();
				// Every change sends the full current text, including the empty text left after
				// the box is cleared.
				sendSearchStringToBG(searchStr);
			}
		});

		InputFilter[] inputFilterOfEditText = CCInputFilter.getInputFilterByMaxLength(SEARCH_MAX_BYTE_LENGTH);
		m_searchEditText.setFilters(inputFilterOfEditText);
	}

	
	protected void clearList(){
		this.m_searchListFG.clearList();
		// Setting the same adapter again makes the ListView rebind to the emptied rows.
		this.m_searchListView.setAdapter(m_searchAdapter);
	}
	
	public void onshow()
	{
		this.m_act.showSoftInput(this.m_searchEditText);
	}
	
	public void switchOut()
	{
		this.m_act.closeSoftInput(this.m_searchEditText);
		// Cancel returns to the entry list when the search was opened from it, or when the shown
		// entry was deleted. Otherwise it returns to that entry's member list, using the stored
		// key and name.
		if (m_isFromSpView) {
			m_act.getView().switchToSpView();
		} else {
			m_act.getView().switchToMemberInSp(m_spHashkey, m_spName);
		}
		// Clearing the text fires the TextWatcher, so one empty search is sent. The key is then
		// reset and the rows cleared, but m_spName is kept.
		m_searchEditText.setText("");
		m_spHashkey = "";
		m_searchListFG.clearList();
	}


	public void setSpHashkey(final String _spHashkey)
	{
		this.m_spHashkey = _spHashkey;
		this.m_searchListFG.setSpHashkey(_spHashkey);
	}

	public void setSpName(String _spName)
	{
		this.m_spName = _spName;
	}

	public View getView()
	{
		return this.m_view;
	}

	public void setisFromSpView(boolean _isfromSpView)
	{
		m_isFromSpView = _isfromSpView;
	}

	public void setDisGroupHashkey(final String m_hashKey)
	{
		this.m_disgroupHashkey = m_hashKey;
		this.m_searchListFG.setDisgroupHashkey(m_hashKey);
	}

	public void cancleMemberHashkey(final String _hashkey){
		m_searchListFG.cancleMemberHashkey(_hashkey);
	}

	private void sendSearchStringToBG(final String _searchString)
	{
		SearchPM _pmSend = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_FOR_DISGROUP_ADD_MEMBER);
		_pmSend.setSearchString(_searchString);
		m_act.sendMessageToBackGroundProcess(_pmSend);
	}

	public void registerBackGroundMsgHandlers(final BaseActivity _activity)
	{

		_activity.addMessageHandler(
				9,
				new ListenerDispatcher.ListenerCallback()
				{

					@Override
					public void onMessage(Message _msg)
					{
						SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());
						switch (_pm.getSubCMD()) {
						case SearchPM.SUB_SEARCH_RESULT:
							int _size = _pm.getSize();
							String _searchStr = _pm.getSearchString();
							// The label is shown only when a non-empty query returns zero results,
							// so the empty query sent after clearing the box never shows it.
							if (_size == 0 && _searchStr.length() > 0) {	// 无搜索结果
								m_noMatchResult.setVisibility(View.VISIBLE);
							} else {
								m_noMatchResult.setVisibility(View.INVISIBLE);
							}
							break;
						default:
							break;
						}
					}

				});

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
								// The name is kept so that a later return through
								// switchToMemberInSp shows the current title.
								m_spName = _pm.getOneSpName();
							}
							break;
						case FriendSpPM.SUB_DELETE_FRIEND_SP:
							// The flag is forced so that Cancel does not reopen the member list of
							// an entry that no longer exists.
							if (m_spHashkey.equals(CCobject.makeHashKey(100, _pm.getDelSp()))) {
								m_isFromSpView = true;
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
						// Only objects of type 100 under SUB_UPDATE whose key matches update the
						// stored name, and no title is shown on this screen. The continue skips
						// other objects, and break leaves only the switch.
						for (int i = 0; i < _objNum; i++) {
							if (_pm.getType(i) == 100) {
								switch (_pm.getSubCMD()) {
								case ObjectDataPM.SUB_UPDATE:
									String spHashkey = CCobject.makeHashKey(100, _pm.getCCObjectID(i));
									if (!m_spHashkey.equals(spHashkey))
										continue;
									m_spName = _pm.getName(i);
									break;
								default:
									break;
								}
							}
						}
					}

				});

		// The list object adds its own handlers after these three.
		m_searchListFG.registerBackGroundMsgHandlers(_activity);

	}
}
