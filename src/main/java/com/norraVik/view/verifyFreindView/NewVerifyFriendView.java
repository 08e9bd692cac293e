/*
 * Shows a pull-to-refresh list of friend verification requests, filled from the app's
 * FriendVerifyManager. Attaching the activity creates the adapter, binds the manager to the
 * activity and sets up listeners. onCreateView wires the list and its pull and item-click
 * listeners. If the manager has not loaded its list, it requests the list with arguments 0 and 0
 * and shows a loading dialog. Message 26 goes to VerifyListListener, and refreshList copies the
 * manager's data into the adapter and redraws.
 */
package com.norraVik.view.verifyFreindView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.NewVerifyFriendActivity;
import com.norraVik.adapter.NewVerifyFriendAdapter;
import com.norraVik.objmgr.manager.FriendVerifyManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewVerifyFriendView extends BaseView{
	
	NewVerifyFriendActivity activity;
	private PullToRefreshListView pullList;
	private ListView listView;
	private NewVerifyFriendAdapter adapter;
	private RelativeLayout nullHintLayout;	
	private TextView hintView;
	private LoadingDialog loadingDialog;
	FriendVerifyManager friendVerifyManager;
	
    public static NewVerifyFriendView newInstance(BaseActivity _activity){
    	NewVerifyFriendView _instance = new NewVerifyFriendView();
        _instance.attachActivity(_activity);
        return _instance;
	}
    
	public NewVerifyFriendView(){
		super();
		/* **绑定xml** */
		setLayout(R.layout.verify_friend_view);
		
	}

	@Override
	public void attachActivity(BaseActivity _activity) {
		// There is no same-activity check here, so each call creates a new adapter, binds the
		// manager again and sets up the listeners again.
		super.attachActivity(_activity);
		this.activity = (NewVerifyFriendActivity) _activity;
		this.adapter = new NewVerifyFriendAdapter(this.activity);
		
		this.friendVerifyManager = this.activity.getMainApp().getFriendVerifyManager();
		this.friendVerifyManager.bindActivity(this.activity);
		
		/* ** 注册监听器 ** */
		this.setupListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		this.nullHintLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_hint_of_null);
		this.hintView = (TextView)this.rootView.findViewById(R.id.tv_hint);
		
		this.pullList = (PullToRefreshListView)this.rootView.findViewById(R.id.finished_pull_list);
		this.pullList.setShowIndicator(false); // * 表示是否显示Indicator
		/* 是否允许刷新, 默认是都可以 */
		this.pullList.setMode(Mode.PULL_FROM_END); // ** PULL_FROM_START刷新顶部,PULL_FROM_END底部刷新
		this.listView = this.pullList.getRefreshableView();
		/* 绑定Adapter */
		this.listView.setAdapter(this.adapter);
		
		/* ** 拉动时进行的操作回调 */
		this.pullList.setOnPullEventListener(new PullEventListener(this));
		/* ** 条目点击监听器 */
		this.pullList.setOnItemClickListener(new ItemClickListener(this));
		
		// The request and the loading dialog happen only while the manager reports the list as not
		// loaded. Later creations reuse the loaded data.
		if(this.friendVerifyManager.isListLoaded() == false){
			this.friendVerifyManager.requestList(this.activity, 0, 0);
			/* ** loading... */
			this.showLoadingHint();
		}
		
		// The empty-list hint is hidden on every creation, whatever the list holds.
		this.showNullHint(false, "");
		
		return this.rootView;
	}
	
	public void showLoadingHint() {
		this.showLoadingDialog(R.string.wait_until_data_loaded);
	}

	/**
	 * Any earlier dialog is dismissed before a new one replaces the field, so only the newest
	 * dialog is kept. show receives the text, 5000 and a LoadingTimeoutListener bound to this
	 * view.
	 */
	public void showLoadingDialog(int _strID) {
		this.dismissLoadingDialog();
		this.loadingDialog = new LoadingDialog(this.activity);
		this.loadingDialog.show(this.activity.getString(_strID), 5000, new LoadingTimeoutListener(this));
	}

	public void dismissLoadingDialog() {
		// The null check covers the case where no dialog has been shown yet.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}
	
	/**
	 * With _flag true, the layout is shown with the given text. With false, it is set to GONE, so
	 * it takes no space, and the old text is left in place.
	 */
	public void showNullHint(boolean _flag, String _hint){
		if (_flag) {
			this.nullHintLayout.setVisibility(View.VISIBLE);
			this.hintView.setText(_hint);
		} else {
			this.nullHintLayout.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void registerListeners() {
		this.addMessageHandler(26, new VerifyListListener(this));
	}
	
	@Override
	public void refreshList(){
		// The adapter is refilled first and notified second, so the list redraws from the new
		// data.
		this.friendVerifyManager.fillAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}
     
	
}
