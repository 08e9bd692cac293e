/*
 * Lets the user pick a destination folder in the netdisk tree, then either uploads into it
 * (startTransfer) or asks to move an item into it (requestUploadOrMove), depending on uploadMode.
 * Where the user is in the tree lives in the FolderNavigator path stack obtained from the file
 * sync manager. Folder clicks, navigation bar taps and back presses push or pop that stack,
 * request child lists from netdiskManager, and call refreshUi to redraw. Replies arrive through
 * the listener registered for id 39, whose sub-commands update the top folder, merge children,
 * finish folder creation or finish a move. attachActivity must run before onCreateView, because
 * onCreateView uses the adapter that attachActivity creates.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskSelectDirActivity;
import com.norraVik.adapter.netdisk.NetdiskDirAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.ScrollPositionCache;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.NavigationBar;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class NetdiskSelectDirView extends BaseView
{
	private NetdiskSelectDirActivity activity = null;

	private FolderNavigator dirManager = null;
	private NetdiskFileListFG netdiskManager = null;
	private NetdiskDirAdapter adapter = null;

	private FolderCreateTracker mFolderCreateTracker = null;
	private ScrollPositionCache<String> pathScroller = null;

	private NavigationBar navigationBar = null;
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView listView = null;
	private RelativeLayout newFolderLayout  = null;
	private RelativeLayout uploadLayout = null;
	private TextView uploadText = null;
	private LoadingFooter footer = null;
	private RelativeLayout progressLayout = null;
	private RelativeLayout noDataLayout = null;

	/**
	 * Set through setUploadMode before the bottom button is used; it picks both the click action
	 * and the label format string in refreshUi.
	 */
	private boolean uploadMode = true;	// true - 上传, false - 移动


	public NetdiskSelectDirView()
	{
		super();
		super.setLayoutResId(R.layout.netdisk_select_dir_layout);
	}

	/**
	 * Attaches the activity at once so the managers and the adapter exist before the framework
	 * calls onCreateView.
	 */
	public static NetdiskSelectDirView createView(BaseActivity activity)
	{
		NetdiskSelectDirView view = new NetdiskSelectDirView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity does nothing, so the adapter and tracker are not rebuilt;
		// any other activity must be a NetdiskSelectDirActivity or the cast throws
		// ClassCastException.
		if(this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = (NetdiskSelectDirActivity)activity;

			//数据
			netdiskManager = this.activity.getMainApp().getFileSyncMgr();
			dirManager = netdiskManager.getUploadManager();
			adapter = new NetdiskDirAdapter(this.activity);
			// One adapter is shared: dirManager gets it here and listView gets it in onCreateView.
			dirManager.setAdapter(adapter);

			mFolderCreateTracker = new FolderCreateTracker();
		}
	}

	public void setUploadMode(boolean uploadMode)
	{
		this.uploadMode = uploadMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		navigationBar = (NavigationBar) rootView.findViewById(R.id.navigation_bar);
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv);
		listView = pullToRefreshListView.getRefreshableView();
		newFolderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_folder);
		uploadLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upload);
		uploadText = (TextView) rootView.findViewById(R.id.tv_upload);
		footer = new LoadingFooter();
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);

		//缓存position
		pathScroller = new ScrollPositionCache<String>(listView);

		// listview
		pullToRefreshListView.setShowIndicator(false);
		// Only pull-down refresh is enabled; paging at the bottom is handled by the scroll
		// listener instead.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setFrictionValue(2.0f);
		listView.setAdapter(adapter);

		initListeners();

		return rootView;
	}

	//*************************************initialization*******************************************
	private void initListeners()
	{
		// navigation bar
		navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener()
		{
			@Override
			public void onItemClick(int index, String name)
			{
				// The list is redrawn before the scroll position is restored, so the restored
				// offset applies to the popped-to folder's rows.
				dirManager.popToLevel(index);  // 切回index层级
				refreshUi();
				pathScroller.restoreScrollPosition(activity, dirManager.getTopNode().getKey());
			}
		});

		// listview
		pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>()  // 下拉更新
		{
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
			{
				// Other pull states are ignored, and a refresh request goes out only when
				// notifyListeners() on the top folder returns false.
				if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH)
				{
					FileItemData topItem = dirManager.getTopNode();

					if(topItem != null)
					{
						if(!topItem.notifyListeners())
						{
							topItem.getOrCreateDayItem(2);
							netdiskManager.requestChildList(activity, topItem.getKey(), true); // refresh
						}
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// 滚动到底部时加载下一页
				if(totalItemCount != 0 && firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount)
				{
					final FileItemData topItem = dirManager.getTopNode();

					// A further page is requested only when the folder is not on its last page and
					// still reports more.
					if(topItem != null && !topItem.notifyListeners() && !topItem.isLastPage() && topItem.hasMore())
					{
						topItem.getOrCreateDayItem(3);
						netdiskManager.requestChildList(activity, topItem.getKey(), false); // load next

						refreshUi(); // 更新footer状态
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FileItemData clickedItem = dirManager.getChild(position - 1); // -1 removing head item
				if(clickedItem != null)
				{
					// The scroll position is saved under the current folder's key before pushPath
					// changes the top node.
					pathScroller.saveScrollPosition(dirManager.getTopNode().getKey());
					dirManager.pushPath(clickedItem.getKey());
					// A fresh child list is requested only when both checks are false; otherwise
					// the folder's existing children are shown as they are.
					if(!clickedItem.notifyListeners() && !clickedItem.isChanged())
					{
						clickedItem.getOrCreateDayItem(1); // enter to load
						netdiskManager.requestChildList(activity, clickedItem.getKey(), true); // enter
					}
					refreshUi();
				}
			}
		});

		// top
		newFolderLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNewFolderDialog();
			}
		});
		uploadLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (uploadMode)
				{
					startTransfer();
				}
				else
				{
					requestUploadOrMove();
				}
			}
		});
    }


	// 申请移动到当前目录
	private void requestUploadOrMove()
	{
		// getCurrentNode supplies the item being moved; without it the user only gets a toast.
		FileItemData srcItem = dirManager.getCurrentNode();
		if (srcItem == null)
		{
			activity.showToastRes(R.string.not_find_selected_file_back_retry_please);
		}
		else
		{
			FileItemData nowItem = dirManager.getTopNode();
			// If there is no top folder, a fixed key chosen by isShowHidden() stands in as the
			// target.
			String defaultKey = dirManager.isShowHidden()? "-3&-205&0" : "-2&-200&0";
			// Index 0 carries the target folder key and index 1 the source item key; the handler's
			// case 33 later shows the result and closes the screen.
			MemberListPM pm = MemberListPM.ofSubCmd(32);
			pm.setStringAt(0, nowItem != null? nowItem.getKey() : defaultKey);
			pm.setStringAt(1, srcItem.getKey());
			activity.sendMessage(pm);

			// The spinner stays up until a later refreshUi recalculates the visibility of the
			// progress layout.
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void startTransfer()
	{
		// With nothing selected there is nothing to upload, so the screen just closes.
		if(dirManager.getItemCount() <= 0)
		{
			activity.backAndRelease();
		}
		else
		{
			dirManager.openPath(activity, new FolderNavigator.OpenCallback()
			{
				@Override
				public void onDone()
				{
					activity.showToastRes(R.string.selected_file_has_been_added_to_transfer_list);
					ActivitySwitcher.openNetdiskWithViewType(activity, 2);
				}
			});
		}
	}

	private void showNewFolderDialog()
	{
		new CommonDialog.CommonDialogBuilder(activity).setGravity(Gravity.CENTER_HORIZONTAL).setMessageRes(R.string.new_folder).setInput(R.string.new_folder, (TextWatcher) null).setConfirmButton(new CommonDialog.OnButtonClickListener()
		{
			@Override
			public boolean onButtonClick(CommonDialog commonDialog)
			{
				String name = commonDialog.getInputText();
				ConcurrentObjectList<String> folderNames = collectCurrentNames();

				// For empty input, the new_folder text is tried first, then with "(1)", "(2)" and
				// so on until no current child has that name; if the first two names exist, the
				// suffix "(2)" is used.
				if(name.length() <= 0) // 如果输入为空，默认名称为 new_folder 拼接数字
				{
					for(int i = 0; i < Integer.MAX_VALUE; i++)
					{
						String num = i == 0 ? "" : "(" + i + ")";
						name = activity.getStringRes(R.string.new_folder) + num;
						if(!folderNames.contains(name))
						{
							break;
						}
					}
				}
				else // 如果输入无效或重名,提醒用户并重新输入
				{
					// Input that is only whitespace trims to empty and is rejected as invalid;
					// returning false keeps the dialog open for another try.
					name = name.trim();

					if(TextUtils.isEmpty(name))
					{
						commonDialog.setMessageRes(R.string.name_contains_invalid_char);
						return false;
					}
					else if(folderNames.contains(name))
					{
						commonDialog.setMessageRes(R.string.exist_the_same_folder);
						return false;
					}
				}

				// The tracker is put into PENDING_ADD before the request goes out, so a fast case
				// 16 reply still finds the pending target key and name.
				String targetKey = dirManager.getTopNode().getKey();
				mFolderCreateTracker.setState(FolderCreateTracker.PENDING_ADD);
				mFolderCreateTracker.setPendingNames("" + targetKey, name);
				activity.getMainApp().getFileSyncMgr().requestCreateDir(activity, targetKey, name);
				return true;
			}
		}).setCancelButton(new CommonDialog.OnButtonClickListener()
		{
			@Override
			public boolean onButtonClick(CommonDialog commonDialog)
			{
				return true;
			}
		}).show();
	}

	private void updateNavigationBar()
	{
		if(navigationBar != null)
		{
			ConcurrentObjectList<String> pathStack = dirManager.getPathStack();
			LinkedList<String> path = new LinkedList<String>();

			for(int i = 0; i < pathStack.size(); i++)
			{
				// Each key on the path stack becomes one bar entry in stack order, so a bar index
				// equals the level that popToLevel expects.
				FileItemData data = netdiskManager.onMemberDelete(pathStack.get(i));
				path.addLast(data.getFileName());
			}

			navigationBar.setData(path);
		}
	}

	// 目标路径判断重名
	private ConcurrentObjectList<String> collectCurrentNames()
	{
		// Gathers the file names of dirManager's current children for the duplicate check in the
		// new-folder dialog.
		ConcurrentObjectList<String> names = new ConcurrentObjectList<String>();
		for(int i = 0; i < dirManager.getChildCount(); i++)
		{
			names.add(dirManager.getChild(i).getFileName());
		}

		return names;
	}

	private void goBackOrClose()
	{
		if(dirManager.getPathStack().size() <= 1) // path大于1，说明不在根目录,否则直接退出页面
		{
			activity.backAndRelease();
		}
		else
		{
			// Pop, redraw, then restore the scroll position saved when this folder was left.
			dirManager.popPath();

			refreshUi();
			pathScroller.restoreScrollPosition(activity, dirManager.getTopNode().getKey());
		}
	}

	private void showLoadingFooter(boolean show)
	{
		if(footer != null)
		{
			if(show)
			{
				// Removing first means repeated calls never add the same footer twice.
				listView.removeFooterView(footer.getView());
				listView.addFooterView(footer.getView());
			}
			else
			{
				listView.removeFooterView(footer.getView());
			}
		}
	}

	private void refreshUi()
	{
		// Returns early before onCreateView has run (listView is still null) or when no folder is
		// open.
		if(dirManager.getTopNode() == null || listView == null)
		{
			return;
		}

		updateNavigationBar();

		//load progress view
		FileItemData topItem = dirManager.getTopNode();

		// The three layouts are exclusive. A value of 1 shows the progress layout. The no-data
		// layout shows only when the value is neither 1 nor 4 and there are zero children.
		// Otherwise the list shows, and a value of 3 adds the loading footer. For example, a value
		// of 4 with zero children shows an empty list.
		boolean showProgress = topItem.startLoading() == 1;
		progressLayout.setVisibility(showProgress? View.VISIBLE : View.GONE);

		boolean showNoData = !showProgress && topItem.startLoading() != 4 && dirManager.getChildCount() == 0;
		noDataLayout.setVisibility(showNoData? View.VISIBLE : View.GONE);

		boolean showList = !showProgress && !showNoData;
		pullToRefreshListView.setVisibility(showList? View.VISIBLE : View.GONE);

		if(showList)
		{
			showLoadingFooter(topItem.startLoading() == 3);
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}

		// The bottom label fills upload_to_str or move_to_str with the top folder's file name.
		uploadText.setText(String.format(activity.getStringRes(uploadMode ? R.string.upload_to_str : R.string.move_to_str), topItem.getFileName()));
	}

	@Override
	public void onShow()
	{
		FileItemData topItem = dirManager.getTopNode();
		// Loads the top folder on display when it has no fresh data; refreshUi runs before the
		// request and again after it.
		if(!topItem.notifyListeners() && !topItem.isChanged())
		{
			topItem.getOrCreateDayItem(1); // enter to load
			this.refreshUi();
			this.netdiskManager.requestChildList(activity, topItem.getKey(), true); // enter
		}
		this.refreshUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, including ids this switch ignores.
		switch(item.getItemId())
		{
			case android.R.id.home: // go back
				goBackOrClose();
				break;

			case R.id.item_first: // close
				activity.backAndRelease();
				break;

			default:
				break;
		}

		return true;
	}


	//************************************message manager***********************************
	@Override
	protected void registerMessageHandler()
	{
		// Sub-commands 0, 1, 10, 16 and 33 are handled; any other value is ignored.
		registerListener(39, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				MemberListPM pm = MemberListPM.fromBundle(msg.getData());
				switch(pm.getSubCMD())
				{
					case 0: // 自身删除
						// Walks the keys in packet order and applies entry i to each key that is
						// on the path stack; the first key not on the stack stops the loop.
						for(int i = 0; i < pm.getCount(); i++)
						{
							String key = pm.getStringAt(i);
							if(dirManager.containsPath(key))
							{
								FileItemData mayDeletedItem = netdiskManager.onMemberDelete(key);
								mayDeletedItem.loadFromPacket(i, pm);
								refreshUi();
							}
							else
							{
								break;
							}
						}

						break;

					case 1: // 文件夹结果,添加到列表
					{
						String nodeKey = pm.getTitle();
						int code = pm.getMode();
						long changeSizes = pm.getUpdateTime();

						FileItemData targetFile = dirManager.getTopNode();

						// When the reply's size key matches the top folder's key, the path stack
						// is replaced by a single entry for nodeKey, so the returned node becomes
						// the root.
						if(changeSizes >= 0 && targetFile != null && targetFile.getKey().equals(TransferTask.buildSizeKey(changeSizes)))
						{
							ConcurrentObjectList<String> list = new ConcurrentObjectList<String>();
							list.add(nodeKey);
							dirManager.setPathStack(list);
							targetFile = dirManager.getTopNode();
						}

						// The reply applies only if it belongs to the folder now on top; the
						// network error toast appears only on the last page with a nonzero code.
						if(targetFile != null && targetFile.getKey().equals(nodeKey))
						{
							targetFile.updateFromPacket(pm);
							dirManager.refreshChildren();
							refreshUi();

							if(pm.isLastPage() && code != 0)
							{
								activity.showToast(activity.getStringRes(R.string.network_error));
							}
						}
						break;
					}
					case 10:
						// Merges extra children into the top folder, but only when the reply's
						// title equals that folder's key.
						FileItemData supplementItem = dirManager.getTopNode();
						if(supplementItem != null)
						{
							String key = pm.getTitle();
							if(key.equals(supplementItem.getKey()))
							{
								supplementItem.mergeChildren(pm);
								dirManager.refreshChildren();
								refreshUi();
							}
						}

						break;
					case 16: // 新建文件夹结果
						// Acts only while a create is pending and the reply's folder key and name
						// match those saved in showNewFolderDialog; unrelated replies leave the
						// wait dialog up.
						if(mFolderCreateTracker.getState() == FolderCreateTracker.PENDING_ADD)
						{
							String dirKey = pm.getTitle();
							String name = pm.getNameAt(0);
							int code = pm.getMode();

							if(mFolderCreateTracker.matchesPendingNames("" + dirKey, name))
							{
								mFolderCreateTracker.cancel();
								if(code != 0)
								{
									activity.showToast(activity.getStringRes(R.string.fail_to_create_folder));
								}
							}
						}
						break;
					case 33:
						// Uses the reply's summary as the toast, or move_success when the summary
						// is empty, then closes the screen.
						String summary = pm.getSummary();
						String toast = TextUtils.isEmpty(summary)? activity.getStringRes(R.string.move_success) : summary;
						activity.showToast(toast);
						activity.backAndRelease();
						break;
				}
			}
		});
	}


	/**
	 * The footer view is inflated once and reused, so removeFooterView in showLoadingFooter finds
	 * the same instance it added.
	 */
	private class LoadingFooter
	{
		private View view = null;

		LoadingFooter()
		{
			view = activity.getLayoutInflater().inflate(R.layout.listview_loading_foot_layout, null);
		}

		View getView()
		{
			return view;
		}
	}

	/**
	 * Tracks one folder creation at a time: state is IDLE or PENDING_ADD, pendingName holds the
	 * joined key and name, and a single WaitDialog is created lazily and reused.
	 */
	private class FolderCreateTracker
	{
		private static final int IDLE = 0;
		private static final int PENDING_ADD = 1;

		private int state = IDLE;
		private WaitDialog dialog = null;
		private String pendingName = null;

		int getState()
		{
			return state;
		}

		void reset()
		{
			state = IDLE;
			pendingName = null;
		}

		private String joinNames(String... names)
		{
			// Each name is prefixed with a newline, so ("k", "n") becomes "\nk\nn" and no names
			// give "". The separator keeps ("ab", "c") distinct from ("a", "bc").
			String result = "";

			if(names != null)
			{
				for(int i = 0; i < names.length; i++)
				{
					result += "\n" + names[i];
				}
			}

			return result;
		}

		void setPendingNames(String... names)
		{
			pendingName = joinNames(names);
		}

		boolean matchesPendingNames(String... names)
		{
			// After reset, pendingName is null, so no reply can match.
			if(pendingName == null) return false;
			return pendingName.equals(joinNames(names));
		}

		void cancel()
		{
			reset();

			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}

		void setState(int state)
		{
			// cancel clears any earlier pending create and its dialog; it also nulls pendingName,
			// so setPendingNames must be called after setState.
			cancel();

			this.state = state;

			if(dialog == null)
			{
				dialog = new WaitDialog(activity);
			}

			switch(state)
			{
				case PENDING_ADD:
					showCreatingDialog();
					break;
				default:
					break;
			}
		}

		private void showCreatingDialog()
		{
			// After 5000 the toast is shown and the state returns to IDLE, so a late case 16 reply
			// is ignored; returning true lets the dialog close.
			dialog.showTiming(activity.getStringRes(R.string.folder_is_creating), 5000, new WaitDialog.TimeoutCheck()
			{
				@Override
				public boolean shouldDismiss()
				{
					activity.showToast(activity.getStringRes(R.string.create_folder_timeout));
					FolderCreateTracker.this.reset();
					return true;
				}
			});
		}
	}
}
