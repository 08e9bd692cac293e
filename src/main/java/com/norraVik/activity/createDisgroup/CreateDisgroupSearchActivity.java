/*
 * Shows the search screen used while building a discussion group; both the back key and
 * finishActivity end in exitSearch instead of closing the activity directly.
 */
package com.norraVik.activity.createDisgroup;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.CreateDisgroupSearchView;

//创建讨论组时的搜索界面
public class CreateDisgroupSearchActivity extends BaseActivity {
    //搜索界面视图
    private CreateDisgroupSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	isActivityOf(CreateDisgroupSearchActivity.class);
        super.onCreate(savedInstanceState);
        setInitFlag(true);
        searchView = CreateDisgroupSearchView.create(this);   
        setCurrentView(searchView);
    }

    @Override
    protected void initEvents() {}
    
    @Override
	public void finishActivity() {
		exitSearch();
	}


    @Override
    protected boolean onBackKey() {
    	exitSearch();
        return true;
    }
    
    //退出搜索
    private void exitSearch() {
    	// Both exit paths meet here, so 2 is the only switch-back code this screen reports, and
    	// onBackKey returns true to mark the key as consumed.
    	onSwitchBack(2);
    }

	@Override
	protected void initViews() {}

	@Override
	protected void onRelease() {}
}
