/*
 * Shows one page of friend verification requests inside a VerifyFriendActivity. The page type is
 * fixed at construction and handed to SubVerifyFriendAdapter. refreshList refills that adapter
 * from the app's shared FriendVerifyManager. onCreateView wires a pull-to-refresh list that pulls
 * only from the end, with SubPullEventListener and SubItemClickListener.
 */
package com.norraVik.view.verifyFreindView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.VerifyFriendActivity;
import com.norraVik.adapter.SubVerifyFriendAdapter;
import com.norraVik.objmgr.manager.FriendVerifyManager;
import com.norraVik.view.BaseView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Suppresses Android lint's ValidFragment check, which flags fragments without a public
 * no-argument constructor. This class has only the constructor that takes the page type.
 */
@SuppressLint("ValidFragment")
public class SubVerifyFriendView extends BaseView {
	
	VerifyFriendActivity activity;
	private PullToRefreshListView pullList;
	private ListView listView;
	private SubVerifyFriendAdapter adapter;
	FriendVerifyManager friendVerifyManager;
	
	/**
	 * Stays -1 until the constructor stores the page type.
	 */
	int friendType = -1;
	
    public static SubVerifyFriendView newInstance(BaseActivity _activity, int _type) {
    	SubVerifyFriendView _instance = new SubVerifyFriendView(_type);
        _instance.attachActivity(_activity);
        return _instance;
    }
    
	public SubVerifyFriendView(int _type){
    	super();
    	/* **绑定xml** */
        setLayout(R.layout.sub_verify_satff_view);
        
        this.friendType = _type;
    }
	
    @Override
    public void attachActivity(BaseActivity _activity){
    	super.attachActivity(_activity);
    	
    	this.activity = (VerifyFriendActivity) _activity;
    	// The adapter reads friendType, and newInstance runs the constructor before
    	// attachActivity, so the type is always set here.
    	this.adapter = new SubVerifyFriendAdapter(this.activity, this.friendType);
    	
    	this.friendVerifyManager = this.activity.getMainApp().getFriendVerifyManager();
    	
    	/* ** 注册监听器 ** */
 		this.setupListeners();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup selfView, Bundle savedInstanceState) {
		// Requires attachActivity first: the adapter set on the list below is created there.
		this.rootView = super.onCreateView(inflater, selfView, savedInstanceState);
		
		this.pullList = (PullToRefreshListView)this.rootView.findViewById(R.id.finished_pull_list);
		this.pullList.setShowIndicator(false); // * 表示是否显示Indicator
		/* 是否允许刷新, 默认是都可以 */
		this.pullList.setMode(Mode.PULL_FROM_END); // ** PULL_FROM_START刷新顶部,PULL_FROM_END底部刷新
		this.listView = this.pullList.getRefreshableView();
		/* 绑定Adapter */
		this.listView.setAdapter(this.adapter);
		
		/* ** 拉动时进行的操作回调 */
		this.pullList.setOnPullEventListener(new SubPullEventListener(this));
		/* ** 条目点击监听器 */
		this.pullList.setOnItemClickListener(new SubItemClickListener(this));
		
		return this.rootView;
	}
    
    @Override
	public void refreshList(){
    	this.friendVerifyManager.fillAdapter(this.adapter);
    	// Every page type notifies the list after the adapter is refilled.
    	this.adapter.notifyDataSetChanged();
	}
	

}
