/*
 * Search screen that shows its results as an expandable tree: it inflates search_new, builds a
 * SearchNewModel and SearchNewAdapter on attach and links them in both directions, then in
 * onCreateView binds the adapter to the tree and attaches listener objects for the back button,
 * text box, delete button and tree gestures. Here attachActivity calls the base class first and
 * bindModel is empty, so the model receives the activity only through its constructor.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchNewActivity;
import com.norraVik.adapter.SearchNewAdapter;
import com.norraVik.misc.InputFilters;

public class SearchNewView extends BaseView {
	
	SearchNewActivity activity = null;
	
	com.norraVik.objmgr.model.SearchNewModel searchModel = null;
	private SearchNewAdapter resultAdapter = null;
	
	private ImageView backButton = null;
	EditText searchEdit = null;
	ImageButton deleteButton = null;
	ExpandableListView treeView = null;
	
	public SearchNewView(){
		super();
		setLayoutResId(R.layout.search_new);
	}
	
	public static SearchNewView create(BaseActivity context){
		SearchNewView searchNewView = new SearchNewView();
		searchNewView.attachActivity(context);
		return searchNewView;
	}
	
	@Override
	public void attachActivity(BaseActivity c) {
		super.attachActivity(c);
		
		// The cast requires a SearchNewActivity; any other BaseActivity throws ClassCastException.
		this.activity = (com.norraVik.activity.SearchNewActivity)c;
		
		this.searchModel = new com.norraVik.objmgr.model.SearchNewModel(this.activity);
		
		// The adapter reads from the same model instance that is then given the adapter.
		this.resultAdapter = new com.norraVik.adapter.SearchNewAdapter(activity, this.searchModel);
		this.searchModel.setAdapter(this.resultAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find ui widget
		this.backButton = (ImageView)this.rootView.findViewById(R.id.iv_back);
		this.searchEdit = (EditText)this.rootView.findViewById(R.id.search_edit);
		this.deleteButton = (ImageButton)this.rootView.findViewById(R.id.search_delete);
		this.treeView = (ExpandableListView)this.rootView.findViewById(R.id.treeview);
		
		// Passing null removes the default expand and collapse arrow drawn beside each group.
		this.treeView.setGroupIndicator(null);
		this.treeView.setAdapter(this.resultAdapter);
		// Besides serving as the tree's adapter, the adapter also receives a reference to the tree
		// itself.
		this.resultAdapter.bindListView(this.treeView);
		// INVISIBLE hides the tree while keeping its layout space; this class never makes it
		// visible again.
		this.treeView.setVisibility(View.INVISIBLE);
		
		this.bindListeners();
        return this.rootView;
	}

	@Override
	public void bindModel() {
	}

	@Override
	public void refresh() {
		super.refresh();
	}
	
	private void bindListeners(){
		
		this.backButton.setOnClickListener(new SearchNewBackClickListener(this));
		
		this.searchEdit.addTextChangedListener(new SearchNewTextWatcher(this));
		
		// Caps the search text at 50 characters, replacing any filters taken from the layout.
		final int MAX_LEN = 50;
		InputFilter filters[] = InputFilters.createLengthFilters(MAX_LEN);
		this.searchEdit.setFilters(filters);
		
		this.deleteButton.setOnClickListener(new SearchNewDeleteClickListener(this));
		
		this.treeView.setOnGroupClickListener(new SearchNewGroupClickListener(this));
		
		this.treeView.setOnChildClickListener(new SearchNewChildClickListener(this));
		
		this.treeView.setOnTouchListener(new SearchNewTouchListener(this));
	}
}
