/*
 * Shows one tab of the web-disk file list, picked by groupIndex into WebFileListView.tabTypes,
 * through a WebFileListAdapter over the app-wide WebFileListFG. Scrolling to the end asks for more
 * data. A tap either toggles selection in edit mode or opens the file, and a long press offers
 * delete, which is passed to the SelectionListener. Replies to message 21 come back through
 * respondWebFileList, which clears the loading indicators and shows the empty state or a toast.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.WebFileListActivity;
import com.norraVik.adapter.webdisk.WebFileListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class WebFileListChildView extends BaseView {
	private WebFileListActivity webFileListActivity = null;

	private WebFileListFG fileManager = null;
	/**
	 * Index into WebFileListView.tabTypes. It stays -1 until create sets it.
	 */
	private int groupIndex = -1;

	private ListView fileListView = null;
	private ProgressBar loadingProgress = null;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout loadingMoreLayout = null;
	private WebFileListAdapter adapter = null;
	
	private JsEventListener dataChangeListener = null;
	private SelectionListener selectionListener = null;

	public WebFileListChildView() {
		super();
		this.setLayoutResId(R.layout.act_web_file_child_list);
	}

	/**
	 * groupIndex must be set before attachActivity, because the adapter is built with it. The
	 * handler is registered and the view is created at once, so the tab is ready before it is
	 * first shown.
	 */
	public static WebFileListChildView create(WebFileListActivity activity, int index) {
		WebFileListChildView wflView = new WebFileListChildView();
		wflView.groupIndex = index;

		wflView.attachActivity(activity);

		wflView.registerMessageHandler();

		wflView.createView();

		return wflView;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// The manager and a new adapter are created only when the activity changes.
		if (this.webFileListActivity != activity) {
			super.attachActivity(activity);
			this.webFileListActivity = (WebFileListActivity) activity;

			this.fileManager = this.webFileListActivity.getMainApp().getWebFileListFG();
			this.adapter = new WebFileListAdapter(this.webFileListActivity, this.groupIndex, this.fileManager);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The loading-more footer starts hidden. It becomes visible in loadMore and is hidden
		// again by a reply or onShow.
		final View loadingView = inflater.inflate(R.layout.item_loading_more, null);
		this.loadingMoreLayout = (RelativeLayout)loadingView.findViewById(R.id.rl_loading);
		this.loadingProgress = (ProgressBar)this.rootView.findViewById(R.id.progress_loading);
		this.emptyLayout = (RelativeLayout)this.rootView.findViewById(R.id.noDataRl);
		
		this.loadingMoreLayout.setVisibility(View.GONE);
		
		this.fileListView = (ListView) this.rootView.findViewById(R.id.lv_files);
		// The footer is added before setAdapter, which ListView required on older platform
		// releases.
		this.fileListView.addFooterView(loadingView);
		this.fileListView.setAdapter(this.adapter);

		this.bindListViewListeners();

		return this.rootView;
	}

	private void bindListViewListeners() {
		// 滑动监听
		this.fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				//如果滚动到最后一行
				if(scrollState == SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				/** 不用实现 */
			}
		});

		// 设置监听器
		this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A result of -1 means the position has no file, and the tap is ignored.
				int posKeyID = fileManager.getFileNsId(WebFileListView.tabTypes[groupIndex], position);
				if (posKeyID != -1) {
					if (fileManager.isEditMode() == true) {
						// toggleSelected returns the new number of selected files, which goes to
						// the listener.
						int count = fileManager.toggleSelected(Integer.valueOf(posKeyID));
						adapter.notifyDataSetChanged();

						if(selectionListener != null) {
							selectionListener.onSelectionChanged(count);
						}
					} else {
						ActivitySwitcher.openWebFile(webFileListActivity, posKeyID);
					}
				}
			}
		});

		this.fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// In edit mode the long press does nothing but is still consumed. The dialog
				// offers a single item, index 0, which means delete.
				if (fileManager.isEditMode() == false) {
					HashList<Integer, String> itemList = new HashList<Integer, String>();
					itemList.append(0, activity.getStringRes(R.string.delete));    // 删除

					new CommonDialog.CommonDialogBuilder(activity)
							.setGravity(2)
							.setItemLabels(itemList)
							.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
								@Override
								public void onIndexChanged(int index) {
									switch (index) {
										case 0: {
											requestDelete(position);
										}
										break;
									}
								}
							})
							.show();
				}
				return true;
			}
		});
	}


	/**
	 * Does not delete by itself. It checks the tab index, finds the item at the position and gives
	 * it to the listener's onFileClicked. A bad index or a missing item shows a data-error toast.
	 */
	private void requestDelete(int position) {
		if (this.groupIndex >= 0 && this.groupIndex < WebFileListView.tabTypes.length) {
			WebFileListFG.WebFileItem webFileItem = this.fileManager.getFileItem(
					WebFileListView.tabTypes[this.groupIndex], position);

			if (webFileItem == null) {
				this.webFileListActivity.showToastRes(R.string.data_error_back_and_refresh);
			} else {
				if(this.selectionListener != null) {
					this.selectionListener.onFileClicked(webFileItem);
				}
			}
		} else {
			this.webFileListActivity.showToastRes(R.string.data_error_back_and_refresh);
		}
	}


	/**
	 * Shows the footer and asks the manager for a background refresh. respondWebFileList hides the
	 * footer again when the reply arrives.
	 */
	private void loadMore() {
		this.loadingMoreLayout.setVisibility(View.VISIBLE);
		this.fileManager.notifyBgRefresh(webFileListActivity, true);
	}

	private void showLoading(boolean loading) {
		this.loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
	
	private void showEmpty(boolean empty){
		this.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
	
	/** 设置当前view被选中的文件的监听 */
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public interface SelectionListener {
			public void onSelectionChanged(int checkCount);
			public void onFileClicked(WebFileListFG.WebFileItem webFileItem);
	}

	@Override
	public void onShow() {
		Logger2.wtf("webFile~", "WebFileListChildView(onShow) : " + this.groupIndex);

		// Hides a footer that may still be showing from an earlier load-more that got no reply.
		this.loadingMoreLayout.setVisibility(View.GONE);

		if (this.adapter != null) {
			// The listener is created once and reused, so each onShow passes the same object to
			// setCurrentDir.
			if (this.dataChangeListener == null) {
				this.dataChangeListener = new JsEventListener() {
					@Override
					public void onEvent(int eventId, int param, String str) {

					}

					@Override
					public void onToggle(boolean b) {
						adapter.notifyDataSetChanged();
					}
				};
			}

			// Makes this tab the manager's current directory, so its data changes reach this
			// adapter.
			this.fileManager.setCurrentDir(this.groupIndex, this.dataChangeListener);

			this.refreshList();
		}

		super.onShow();
	}

	/**
	 * A list not yet loaded shows the spinner and starts a background fetch. Otherwise, the empty
	 * layout appears only when the tab has no items.
	 */
	public void refreshList(){
		this.adapter.notifyDataSetChanged();
		if (this.fileManager.isListAbsent(WebFileListView.tabTypes[this.groupIndex])) {
			showLoading(true);
			showEmpty(false);
			this.fileManager.notifyBgRefresh(this.webFileListActivity, true);
		} else {
			int count = this.fileManager.getCountByNsId(WebFileListView.tabTypes[this.groupIndex]);
			
			if(count < 1){
				showEmpty(true);
			}else{
				showEmpty(false);
			}
		}
	}
	
	public void notifyDataChanged(){
		if(this.adapter != null){
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerMessageHandler() {
		this.registerListener(21, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ChatMessageRequest chatReq = ChatMessageRequest.fromBundle(msg.getData());
				// Sub-command 13 counts only when its tag matches the manager's hash key.
				// Sub-command 14 counts whenever the hash key is set. Other sub-commands are
				// ignored.
				switch (chatReq.getSubCMD()) {
					case 13: {
						String listTag = chatReq.getTag();
						if (listTag != null && listTag.equals(fileManager.getHashKey())) {
							respondWebFileList(chatReq);
						}
					}
					break;

					case 14:
						if (fileManager.getHashKey() != null) {
							respondWebFileList(chatReq);
						}
						break;
				}
			}
		});
	}

	/**
	 * 网络请求返回的数据的处理
	 */
	private void respondWebFileList(ChatMessageRequest chatReq) {
		// The reply carries its tab type in the quality field. Replies for other tabs are ignored.
		int tabType = chatReq.getQuality();

		if (WebFileListView.tabTypes[this.groupIndex] == tabType) {
			this.loadingMoreLayout.setVisibility(View.GONE);
			
			showLoading(false);

			int len = chatReq.getIds().size();
			
			Logger2.wtf("debug", "WebFileListChildView(respondWebFileListFromBG) : " + len + " , " + this.fileManager.getCountByNsId(tabType));

			// An empty reply means a network error when the network state is 0. Otherwise it shows
			// the empty layout if the tab has no items, or a "no more data" toast. When ids are
			// returned, only the indicators are cleared here.
			if(len == 0){
				if(webFileListActivity.getMainApp().getNetworkState().getState() == 0 ){
					this.webFileListActivity.showToastRes(R.string.net_error_please_check );
				}else{
					if(this.fileManager.getCountByNsId(tabType) < 1){
						this.showEmpty(true);
					}else{
						this.webFileListActivity.showToastRes(R.string.no_more_data);
					}
				}
					
			} 

		}

	}
}
