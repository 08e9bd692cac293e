/*
 * Hosts two tabs of friend verification pages in a ViewPager, page values 0 and 1, with headers
 * rl_wait and rl_done. onCreateView builds the pager over [0, 1] and starts on tab 0. If the
 * FriendVerifyManager has not loaded its list, it requests the list for that tab and shows a
 * loading dialog. Header clicks restyle the tabs and move the pager, page swipes go to
 * PageChangeListener, and message 2 goes to TabListChangeListener. The empty hint depends on the
 * manager's verify list count.
 */
package com.norraVik.view.verifyFreindView;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.VerifyFriendActivity;
import com.norraVik.adapter.VerifyFriendPagerAdapter;
import com.norraVik.objmgr.manager.FriendVerifyManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;

public class VerifyFriendView extends BaseView implements View.OnClickListener {
	
	VerifyFriendActivity activity;
	private ViewPager viewPager;
	private VerifyFriendPagerAdapter pagerAdapter;
	private RelativeLayout nullHintLayout;
	private TextView hintView;
	private TextView waitTab;
	private TextView doneTab;
	private RelativeLayout waitLine;
	private RelativeLayout doneLine;
	private LoadingDialog loadingDialog;
	public  TextView notReadNumView = null;
	//tab选中项
	int currentTab = -1;
	
	FriendVerifyManager friendVerifyManager;
	
    public static VerifyFriendView newInstance(BaseActivity _activity) {
    	VerifyFriendView _instance = new VerifyFriendView();
        _instance.attachActivity(_activity);
        return _instance;
    }
    
    public VerifyFriendView(){
    	super();
    	/* **绑定xml** */
        setLayout(R.layout.verify_friend);
        
    }
	
    
    @Override
    public void attachActivity(BaseActivity _activity){
    	super.attachActivity(_activity);
    	
    	this.activity = (VerifyFriendActivity) _activity;
    	
    	this.friendVerifyManager = this.activity.getMainApp().getFriendVerifyManager();
    	// Binds the manager to this activity on every attach; there is no same-activity check.
    	this.friendVerifyManager.bindActivity(this.activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState){
    	this.rootView = super.onCreateView(_inflater, _container, _savedInstanceState);
    	
        this.viewPager = (ViewPager)this.rootView.findViewById(R.id.vpager);
        this.nullHintLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_hint_of_null);
		this.hintView = (TextView)this.rootView.findViewById(R.id.tv_hint);		
        this.waitTab = (TextView)this.rootView.findViewById(R.id.tv_wait);
        this.doneTab = (TextView)this.rootView.findViewById(R.id.tv_done);
        this.notReadNumView = (TextView)this.rootView.findViewById(R.id.not_read_num);
        this.waitLine = (RelativeLayout)this.rootView.findViewById(R.id.selected_line1);
        this.doneLine = (RelativeLayout)this.rootView.findViewById(R.id.selected_line2);
        
        // Double-brace initialization makes an anonymous ArrayList subclass holding 0 then 1. List
        // order sets the pager position, so position 0 shows page value 0.
        List<Integer> _pageList = new ArrayList<Integer>() {   
			{
				add(0);
				add(1);
			}
		};   
        
        this.pagerAdapter = new VerifyFriendPagerAdapter(this.activity, _pageList);
        this.viewPager.setAdapter(this.pagerAdapter);

    	// currentTab is set before requestList, so the first request is made for tab 0.
    	this.currentTab = 0;
    	this.viewPager.setCurrentItem(this.currentTab);
        this.rootView.findViewById(R.id.rl_wait).setOnClickListener(this);
        this.rootView.findViewById(R.id.rl_done).setOnClickListener(this);
        this.viewPager.setOnPageChangeListener(new PageChangeListener(this));

        this.notReadNumView.setOnClickListener(new NotReadClickListener(this));
        
        if(this.friendVerifyManager.isListLoaded() == false){
			this.friendVerifyManager.requestList(this.activity, this.currentTab, 0);
			/* ** loading... */
			this.showLoadingHint();
		}

        /* ** 默认选中第一个 */
		this.selectTab(true);
        
		// This runs only during creation, with whatever count the manager holds at that moment. A
		// count of 0 shows the no-friend text; any other count hides the hint.
		if (this.friendVerifyManager.getVerifyList().getCount() == 0) {
			this.showNullHint(true, this.activity.getResString(R.string.temp_no_friend));
		} else {
			this.showNullHint(false, "");
		}
		
        return this.rootView;
    }

	@Override
	public void refreshList() {
		super.refreshList();
		
		
	}

	@Override
	public void onClick(View _v) {
		switch (_v.getId()) {
		case R.id.rl_wait:
			this.selectTab(true);
			this.currentTab = 0;
			this.viewPager.setCurrentItem(this.currentTab);
			break;
		case R.id.rl_done:
			this.selectTab(false);
			this.currentTab = 1;
			this.viewPager.setCurrentItem(this.currentTab);
			break;
		}
	}
	
	/**
	 * true colors the wait tab click_blue, shows its underline and hides the done underline; false
	 * does the mirror. Both colors are read from resources on each call.
	 */
	private void selectTab(boolean _isClickWait){
		int _selectColor = this.activity.getResColor(R.color.click_blue);
        int _unSlectColor = this.activity.getResColor(R.color.gray);
		this.waitTab.setTextColor(_isClickWait ? _selectColor : _unSlectColor);
        this.doneTab.setTextColor(_isClickWait ? _unSlectColor : _selectColor);
        this.waitLine.setVisibility(_isClickWait ? View.VISIBLE : View.GONE);
        this.doneLine.setVisibility(_isClickWait ? View.GONE : View.VISIBLE);
        
        
	}
	
	public void showLoadingHint() {
		this.showLoadingDialog(R.string.wait_until_data_loaded);
	}

	/**
	 * Dismisses any earlier dialog, then shows a new one with 5000 and a TabLoadingTimeoutListener
	 * bound to this view.
	 */
	public void showLoadingDialog(int _strID) {
		this.dismissLoadingDialog();
		this.loadingDialog = new LoadingDialog(this.activity);
		this.loadingDialog.show(this.activity.getString(_strID), 5000, new TabLoadingTimeoutListener(this));
	}

	public void dismissLoadingDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}
	
	public void showNullHint(boolean _flag, String _hint){
		// With _flag true, the layout is shown with _hint. With false, it is hidden as GONE and
		// the text is not cleared.
		if (_flag) {
			this.nullHintLayout.setVisibility(View.VISIBLE);
			this.hintView.setText(_hint);
		} else {
			this.nullHintLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void registerListeners() {
		this.addMessageHandler(2, new TabListChangeListener(this));
	}
	
}
