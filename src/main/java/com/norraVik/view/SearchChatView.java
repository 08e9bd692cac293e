/*
 * Screen for searching chat content: it inflates the chat_search layout, builds a SearchChatModel
 * and SearchChatAdapter that refer to each other, and hands events from the search box, find
 * button, delete button and result list to separate listener objects that each receive this view.
 * attachActivity must run before onCreateView because the adapter placed on the list is built
 * there; create() constructs the view and attaches it in that order. The keyword stored through
 * setKeyword is sent together with a find key when a request packet goes to the core process
 * through the activity.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchChatActivity;
import com.norraVik.adapter.SearchChatAdapter;
import com.norraVik.misc.InputFilters;
import com.norraVik.objmgr.model.SearchChatModel;
import com.norraVik.processPM.PmPacketBuilder;

public class SearchChatView extends BaseView {
	private SearchChatModel searchModel;
	private SearchChatAdapter resultAdapter;
	SearchChatActivity activity;
	EditText searchEdit;
	ImageButton deleteButton = null;
	private TextView findButton;
	ListView resultList;
	private TextView noMatchText;
	private String keyword;
	
	public SearchChatView(){
		super();
		setLayoutResId(R.layout.chat_search);
	}
	
	public static SearchChatView create(BaseActivity context){
		SearchChatView searchChatView = new SearchChatView();
		searchChatView.attachActivity(context);
		return searchChatView;
	}
	
	@Override
	public void attachActivity(BaseActivity c) {
		// A new model is built on every attach, so results from an earlier attach are not carried
		// over.
		searchModel = new SearchChatModel();
		// The cast requires a SearchChatActivity; any other BaseActivity throws ClassCastException
		// here.
		this.activity = (SearchChatActivity)c;
		super.attachActivity(c);
		// The adapter reads from this model, and the model is then given the adapter, linking the
		// two in both directions.
		this.resultAdapter = new SearchChatAdapter(this.activity, this.searchModel);
		this.searchModel.setAdapter(this.resultAdapter);
	}
	
	@Override
	protected void bindModel() {
		
		searchModel.bindActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find ui widget
		this.searchEdit = (EditText)this.rootView.findViewById(R.id.search_edit);
		this.deleteButton = (ImageButton)this.rootView.findViewById(R.id.search_delete);
		this.findButton = (TextView)this.rootView.findViewById(R.id.find);
		this.resultList = (ListView)this.rootView.findViewById(R.id.result_list);
		this.noMatchText =  (TextView)this.rootView.findViewById(R.id.no_match_result);
		
		// The adapter comes from attachActivity, so that must have run first or the list gets a
		// null adapter.
		this.resultList.setAdapter(this.resultAdapter);
		
		// Listeners are bound only after every widget lookup, since bindListeners dereferences
		// each widget.
		this.bindListeners();     
		
        return this.rootView;
	}

	@Override
	public void refresh() {
	}
	private void bindListeners() {
		this.resultList.setOnScrollListener(new SearchChatScrollListener(this));
		
		this.findButton.setOnClickListener(new SearchChatFindClickListener(this));
		
		this.resultList.setOnItemClickListener(new SearchChatItemClickListener(this));
		
		this.searchEdit.addTextChangedListener(new SearchChatTextWatcher(this));
		
		// Caps the search text at 50 characters; setFilters replaces any input filters declared in
		// the layout.
		final int MAX_LEN=50;
		InputFilter filters[]=InputFilters.createLengthFilters(MAX_LEN);
		this.searchEdit.setFilters(filters);
		
		this.deleteButton.setOnClickListener(new SearchChatDeleteClickListener(this));
	}
	// sends the search request to the core process
	private void sendSearch(String findKey)
	{
		// Packet type 9 is used as it stands; keyword is null until setKeyword has been called.
		PmPacketBuilder packet = PmPacketBuilder.create(9);
		packet.setFindKey(findKey);
		packet.setKeyword(keyword);
		this.activity.sendMessageToCoreProcess(packet);	
	}
	public void setNoMatchVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hint takes no layout space while hidden.
		this.noMatchText.setVisibility(visible?View.VISIBLE:View.GONE);		
	}

	public void setKeyword(String keyword) {
		this.keyword=keyword;		
	}
}
