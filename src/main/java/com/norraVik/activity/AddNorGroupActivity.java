/*
 * Shows the group-selection screen. onCreate creates an AddNorGroupView, passes it the search key
 * from the launching intent and shows it under the select-group title.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AddNorGroupView;

public class AddNorGroupActivity extends BaseActivityWithToolBar{
	
	private AddNorGroupView addNorGroupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddNorGroupActivity.class);
		super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        addNorGroupView = AddNorGroupView.create(this);
        // Must follow view creation, since it writes the search key into addNorGroupView.
        registerMessageHandlers();
        showContentView(addNorGroupView);
        setTitle(R.string.select_group);
	}

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    private void registerMessageHandlers(){
		// The intent must carry extras, or the getExtras call would throw here; a missing key only
		// gives null.
		String  searchString = getIntent().getExtras().getString("search_string");
        addNorGroupView.setSearchKey(searchString);
    }

	@Override
	protected void initViews() {
		
	}

	@Override
	public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();

    }
}
