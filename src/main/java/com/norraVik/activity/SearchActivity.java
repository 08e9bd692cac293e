/*
 * Hosts a SearchView whose search type comes from the "searchType" extra, default 1. The group key
 * is read only for types other than 1, 4 and 5, and stays null for those. On back,
 * finishWithResult checks the class name the activity tracker reports as second and returns to the
 * matching screen, falling back to the main screen.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.SearchView;

public class SearchActivity extends BaseActivity{
	private SearchView searchView;
	
	private String hashKey = null;
	private int searchType = -1;

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SearchActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);
		
		searchType = getIntent().getIntExtra("searchType", 1);

		//请注意，这些搜索类型都没有组，所以没有Hashkey
		if(searchType != 1 && searchType != 5 && searchType != 4) {
			// Example: searchType 2 reads "objHashKey", while searchType 4 leaves hashKey null,
			// and that null is still passed to setHashKey.
			hashKey = getIntent().getStringExtra("objHashKey");
		}
		
		searchView = SearchView.newInstance(this);
		searchView.setSearchType(searchType);
		searchView.setHashKey(hashKey);
		setMainView(searchView);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected boolean handleBackKey() {
		finishWithResult();
		return true;
	}

	@Override
	protected boolean isSearchActivity() {
		return true;
	}

	public void finishWithResult() {
		String className = getMainApp().getActivityTracker().getSecondName();
		// A null or empty tracker name goes to the main screen, as does any name that matches none
		// of the branches below.
		if(className == null || className.equals("")) {
			ActivityNavigator.toMainActivity(this, 2);
		}
		else if(className.equals(CoGroupMemberActivity.class.getName())) {
			ActivityNavigator.toCoGroupMemberActivity(this, hashKey, -1, 2);
		}
		else if(className.endsWith(SelectGroupMemeberActivity.class.getName())) {
			ActivityNavigator.toSelectGroupMemberActivity(this, hashKey);
		}
		else if(className.equals(NormalGroupActivity.class.getName())) {
			ActivityNavigator.toNormalGroupActivity(this, 1);
		}
		else {
			ActivityNavigator.toMainActivity(this, 2);
		}

		onBackPressed();
	}
}
