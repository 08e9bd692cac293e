/*
 * Runs a netdisk file search screen: the search box or the comprehensive-search row sends a
 * request through fileSelection.requestSearch, and WaitController shows a timed wait dialog until
 * a reply arrives. Replies come through listener 39, and registerMessageHandler dispatches them by
 * sub command to fill the list, show no-match or error panels, or report delete, collect, share
 * and download results. The flag read by sessionManager.isListLoaded works as a multi-select mode:
 * while it is set, item taps toggle checks and the footer shows download, share and delete for the
 * checked keys. Folder taps move searchKeyId through a stack of parent keys with cached scroll
 * positions. attachActivity must run before setCurrentKeyId, and both before onCreateView, because
 * updateSearchBar reads title and currentKeyId.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskSearchActivity;
import com.norraVik.adapter.netdisk.SearchFileAdapter;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScrollPositionCache;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.objmgr.list.NetdiskFileListManager;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.Arrays;

public class NetdiskSearchView extends NetdiskBaseView {

	/**
	 * Wait types for WaitController. startWait picks a dialog by type, and each reply handler
	 * accepts a reply only while getWaitType still equals the type it expects.
	 */
	private static final int WAIT_NONE = 0;

	private static final int WAIT_SEARCH = 1;

	private static final int WAIT_SHARE = 2;

	private static final int WAIT_COLLECT = 3;

	private static final int WAIT_DELETE = 4;

	/**
	 * Set by the cast in attachActivity and cleared in onDestroy. Almost every listener reaches
	 * the app, string resources and toasts through it.
	 */
	private NetdiskSearchActivity searchActivity = null;

	/**
	 * Taken from the app's file sync manager. Besides item lookups through onMemberDelete, its
	 * setListLoaded/isListLoaded pair is the selection-mode switch used by every click, back and
	 * menu handler here.
	 */
	private NetdiskFileListFG sessionManager = null;

	/**
	 * Obtained from sessionManager.getTaskManager(). It holds the listed items, the parent key the
	 * adapter shows and the set of checked keys.
	 */
	private NetdiskFileListManager fileSelection = null;

	private SearchFileAdapter listAdapter = null;

	private EditText searchEdit = null;

	private ImageButton deleteButton = null;

	private RelativeLayout searchResultLayout = null;

	private ListView listView = null;

	private TextView searchButton = null;

	// comprehensive search
	private RelativeLayout comprehensiveSearchLayout = null;

	private TextView comprehensiveSearchText = null;

	// no match result
	private RelativeLayout noMatchLayout = null;

	private TextView noMatchText = null;

	/**
	 * Built in setCurrentKeyId. updateSearchBar uses it as the search hint and only closes the
	 * keyboard and refreshes when it is non-empty.
	 */
	private String title = null;

	/**
	 * currentKeyId is the directory the search was opened for. searchKeyId is the directory now
	 * listed; enterDirectory and backToParent move it, and search replies reset it to currentKeyId.
	 */
	private String currentKeyId = "-1";// current dir key

	private String searchKeyId = "-1";

	/**
	 * Stack of parent keys pushed by enterDirectory and popped by backToParent. It is recreated on each
	 * setCurrentKeyId.
	 */
	private ConcurrentObjectList<String> keyIdHistory = null;

	/**
	 * Maps a directory key to a saved list scroll position, so backToParent can return the user to
	 * where they were.
	 */
	private ScrollPositionCache<String> listScrollTracker = null;

	/**
	 * Mode value written by createPage. The search button passes true as the comprehensive
	 * argument of requestSearch only when it is 1.
	 */
	private int comprehensiveSearch = 0;

	/**
	 * Created in onCreateView and set to null in onDestroy, which is why the message handlers
	 * check it for null before use.
	 */
	private WaitController waitController = null;

	// bottom
	private LinearLayout footerLayout = null;

	private RelativeLayout progressLayout = null;

	private RelativeLayout netErrorLayout = null;

	private RelativeLayout downloadLayout = null;

	private TextView downloadText = null;

	private ImageView downloadIcon = null;

	private RelativeLayout shareLayout = null;

	private TextView shareText = null;

	private RelativeLayout deleteLayout = null;

	private TextView deleteText = null;

	private ImageView deleteIcon = null;

	/**
	 * Tracks a single pending operation: its type, the keys its reply must carry, and one
	 * WaitDialog reused for every wait. Starting a new wait cancels the old one.
	 */
	private class WaitController {

		private int waitType = 0;

		/**
		 * Keys that a delete, collect or share reply must match. startWait clears them through
		 * cancelWait, so callers set them after startWait, as the delete confirm does.
		 */
		private String[] waitKeys = null;

		private WaitDialog waitDialog = null;

		int getWaitType() {
			return waitType;
		}

		void reset() {
			this.waitType = WAIT_NONE;
			this.waitKeys = null;
		}

		void setWaitKeys(String[] curKeys) {
			waitKeys = curKeys;
		}

		String[] getWaitKeys() {
			return waitKeys;
		}

		/**
		 * Matches only a wait on exactly one key. For example, waitKeys {"k1"} with "k1" gives
		 * true, and {"k1","k2"} gives false for any target.
		 */
		boolean isWaitingForKey(String targetKeyID) {
			if (this.waitKeys != null && this.waitKeys.length == 1) {
				return targetKeyID.equals(this.waitKeys[0]);
			}

			return false;
		}

		/**
		 * Clears type and keys before dismissing, so a reply that races the dismissal no longer
		 * passes the type checks. The dismiss only runs if the dialog is showing.
		 */
		void cancelWait() {
			reset();

			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}

		/**
		 * True only when both arrays are non-null, have the same length, and every wait key occurs
		 * in the targets. For example, wait {"k2","k1"} against reply {"k1","k2"} passes, and
		 * {"k1"} against {"k1","k2"} fails at the length check.
		 */
		boolean matchesWaitKeys(String[] targetKeys) {
			boolean retFlag = false;

			do {
				if (waitKeys == null || targetKeys == null) {
					break;
				}

				if (waitKeys.length != targetKeys.length) {
					break;
				}

				// Both arrays are sorted in place, so the stored wait keys and the reply's array
				// are both left reordered.
				Arrays.sort(waitKeys);
				Arrays.sort(targetKeys);

				boolean finded = true;
				for (int i = 0; i < waitKeys.length; i++) {
					finded = false;
					for (int j = 0; j < targetKeys.length; j++) {
						if (waitKeys[i].equals(targetKeys[j])) {
							finded = true;
							break;
						}
					}

					if (!finded) {
						break;
					}
				}

				if (finded) {
					retFlag = true;
				}

			} while (false);

			return retFlag;

		}

		/**
		 * The dialog is created on first use and kept. A type outside the four cases still gets
		 * stored, but no dialog is shown for it.
		 */
		void startWait(int waitTypeIn) {
			cancelWait();

			waitType = waitTypeIn;
			if (waitDialog == null) {
				waitDialog = new WaitDialog(searchActivity);
			}

			switch (waitType) {
				case WAIT_SEARCH:
					showSearchWait();
					break;
				case WAIT_SHARE:
					showShareWait();
					break;
				case WAIT_COLLECT:
					showCollectWait();
					break;
				case WAIT_DELETE:
					showDeleteWait();
					break;
			}

		}

		/**
		 * Delete wait with a 5000 ms timeout. Both the cancel callback and the timeout callback
		 * clear the wait state first, so a late delete reply fails the WAIT_DELETE check and is
		 * ignored. The timeout also shows a toast.
		 */
		private void showDeleteWait() {
			waitDialog.showTimingCancelable(searchActivity.getStringRes(R.string.is_deleting_files), 5000, new WaitDialog.CancelCheck() {
				@Override
				public boolean canCancel() {
					reset(); // 取消等待标志

					return true;
				}
			}, new WaitDialog.TimeoutCheck() {
				@Override
				public boolean shouldDismiss() {
					reset(); // 取消等待标志

					searchActivity.showToast(searchActivity.getStringRes(R.string.delete_file_timeout));
					return true;
				}
			});
		}

		/**
		 * Collect wait with the same 5000 ms cancel and timeout handling as the delete wait, but
		 * with its own text and timeout toast.
		 */
		private void showCollectWait() {
			waitDialog.showTimingCancelable(searchActivity.getStringRes(R.string.is_collecting_files), 5000, new WaitDialog.CancelCheck() {
				@Override
				public boolean canCancel() {
					reset(); // 取消等待标志

					return true;
				}
			}, new WaitDialog.TimeoutCheck() {
				@Override
				public boolean shouldDismiss() {
					reset(); // 取消等待标志

					searchActivity.showToast(searchActivity.getStringRes(R.string.collect_file_timeout));
					return true;
				}
			});
		}

		/**
		 * Share-URL wait with the same 5000 ms pattern. Clearing the state makes a late case 6
		 * reply fail isWaitingForKey.
		 */
		private void showShareWait() {
			waitDialog.showTimingCancelable(searchActivity.getStringRes(R.string.is_requesting_file_share_url), 5000, new WaitDialog.CancelCheck() {
				@Override
				public boolean canCancel() {
					reset(); // 取消等待标志

					return true;
				}
			}, new WaitDialog.TimeoutCheck() {
				@Override
				public boolean shouldDismiss() {
					reset(); // 取消等待标志

					searchActivity.showToast(searchActivity.getStringRes(R.string.request_share_url_timeout));
					return true;
				}
			});
		}

		/**
		 * Search gets a longer 30000 ms timeout. After a cancel or timeout, a case 23 reply still
		 * updates the layouts but no longer loads the results, because the WAIT_SEARCH check
		 * fails.
		 */
		private void showSearchWait() {
			waitDialog.showTimingCancelable(searchActivity.getStringRes(R.string.is_searching_file), 30000, new WaitDialog.CancelCheck() {
				@Override
				public boolean canCancel() {
					reset();// 取消等待标志

					return true;
				}
			}, new WaitDialog.TimeoutCheck() {
				@Override
				public boolean shouldDismiss() {
					reset();// 取消等待标志

					searchActivity.showToast(searchActivity.getStringRes(R.string.request_search_file_timeout));
					return true;
				}
			});
		}
	}

	// //////////////////////////////////////////////////////////
	//
	// super override
	//
	// //////////////////////////////////////////////////////////

	public NetdiskSearchView() {
		super();

		// Only the layout resource is chosen here. Views are bound later in onCreateView.
		setLayoutResId(R.layout.netdisk_search_view);
	}

	/**
	 * Constructs the view and attaches it to the activity. setCurrentKeyId still has to be called
	 * before the view is created.
	 */
	public static NetdiskSearchView create(BaseActivity baseActivity) {
		NetdiskSearchView view = new NetdiskSearchView();
		view.attachActivity(baseActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity baseActivity) {
		super.attachActivity(baseActivity);
		searchActivity = (NetdiskSearchActivity)baseActivity;
		sessionManager = searchActivity.getMainApp().getFileSyncMgr();
		fileSelection = sessionManager.getTaskManager();
		listAdapter = new SearchFileAdapter(searchActivity, sessionManager, fileSelection);
		fileSelection.setParentKey(searchKeyId, listAdapter);
	}

	/**
	 * Resets the listed directory to the searched one and starts a fresh parent stack. The title
	 * is the search string followed by either the netdisk string (for the key -1&-100&0) or the
	 * file name of the item that onMemberDelete returns for the key.
	 */
	public void setCurrentKeyId(String key) {
		currentKeyId = key;
		searchKeyId = currentKeyId;
		keyIdHistory = new ConcurrentObjectList<String>();

		if ("-1&-100&0".equals(key)) {
			title = searchActivity.getStringRes(R.string.search) + searchActivity.getStringRes(R.string.netdisk);
		} else {
			title = searchActivity.getStringRes(R.string.search) + sessionManager.onMemberDelete(currentKeyId).getFileName();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// top
		searchEdit = (EditText)rootView.findViewById(R.id.search_edit);
		deleteButton = (ImageButton)rootView.findViewById(R.id.search_delete);
		searchButton = (TextView)rootView.findViewById(R.id.tv_search);
		waitController = new WaitController();

		// comprehensive search
		comprehensiveSearchLayout = (RelativeLayout)rootView.findViewById(R.id.comprehensive_search);
		comprehensiveSearchText = (TextView)rootView.findViewById(R.id.tv_comprehensive_search);
		// no match result
		noMatchLayout = (RelativeLayout)rootView.findViewById(R.id.rl_no_match_result);
		noMatchText = (TextView)rootView.findViewById(R.id.tv_no_match_result);
		// search result
		searchResultLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_result);
		listView = (ListView)rootView.findViewById(R.id.lv_search_listview);

		// bottom
		footerLayout = (LinearLayout)rootView.findViewById(R.id.ll_foot);
		progressLayout = (RelativeLayout)rootView.findViewById(R.id.rl_progress);
		netErrorLayout = (RelativeLayout)rootView.findViewById(R.id.rl_net_error);

		downloadLayout = (RelativeLayout)rootView.findViewById(R.id.rl_download);
		downloadText = (TextView)rootView.findViewById(R.id.tv_download);
		downloadIcon = (ImageView)rootView.findViewById(R.id.iv_download);

		shareLayout = (RelativeLayout)rootView.findViewById(R.id.rl_share);
		shareText = (TextView)rootView.findViewById(R.id.tv_share);

		deleteLayout = (RelativeLayout)rootView.findViewById(R.id.rl_delete);
		deleteText = (TextView)rootView.findViewById(R.id.tv_delete);
		deleteIcon = (ImageView)rootView.findViewById(R.id.iv_delete);

		// 加载数据
		listView.setAdapter(listAdapter);
		listAdapter.setListView(listView);

		listScrollTracker = new ScrollPositionCache<String>(listView);
		bindListeners();
		updateSearchBar();

		return rootView;
	}

	private void bindListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The condition reads !A || B || C, so the label updates for any key other than
				// -1&-100&0. For that key, it updates only when its item's folder flag is 2,
				// because the second string test cannot then be true.
				if (!"-1&-100&0".equals(currentKeyId) || "-2&-102&0".equals(currentKeyId)
						|| sessionManager.onMemberDelete(currentKeyId).getFolderFlag() == 2) {

					String temp = s.toString();
					comprehensiveSearchText.setText(searchActivity.getStringRes(R.string.comprehensive_search) + temp);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while there is text. Emptying the field,
				// including through resetSearch, hides it.
				if (s != null && !s.toString().equals("")) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done action reuses the search button's click path. Returning
				// false lets the editor keep its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (searchButton != null) {
						searchButton.performClick();
					}
				}

				return false;
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchActivity.showSoftInput(searchEdit);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs statistic 10074 for a pinned item and 10076 otherwise, before the
				// empty-text check, so empty searches are counted too.
				boolean isFilterType = searchActivity.getMainApp().getFileSyncMgr().onMemberDelete(currentKeyId).isPinned();
				if (isFilterType) {
					StatisticsHelper.recordEvent(10074, 0);
				} else {
					StatisticsHelper.recordEvent(10076, 0);
				}
				String searchText = searchEdit.getText().toString();
				if (TextUtils.isEmpty(searchText)) {
					searchActivity.showToast(searchActivity.getStringRes(R.string.empty_input));
				} else {
					// 输入搜索
					fileSelection.clearAll();
					sessionManager.setListLoaded(false);

					refreshAll();
					searchActivity.closeSoftInput(searchEdit);

					// 判断当前网络有无连接
					if (searchActivity.getMainApp().getNetworkState().getState() == 0) {
						searchActivity.showToast(searchActivity.getStringRes(R.string.fail_to_connect_net_and_try_again));
					} else {
						Logger2.info("DevUser", "netdisksearchview, comprehensivesearch= " + isComprehensiveSearch() + ",searchkey= " + searchText);
						if (isComprehensiveSearch() == 1) {
							fileSelection.requestSearch(searchActivity, currentKeyId, searchText, true);
						} else {
							fileSelection.requestSearch(searchActivity, currentKeyId, searchText, false);
						}

						showWaitDialog(true, WAIT_SEARCH);
					}

				}

			}
		});

		comprehensiveSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With empty text, this only switches to mode 1 and hides the row. With text, it
				// always runs a comprehensive search, whatever the current mode.
				String searchText = searchEdit.getText().toString();
				if (TextUtils.isEmpty(searchText)) {
					// 仅仅切换视图、搜索模式
					comprehensiveSearchLayout.setVisibility(View.GONE);
					NetdiskSearchView.this.createPage(1);
					searchEdit.setHint(searchActivity.getStringRes(R.string.search_netdisk));

					refreshSelection();

				} else {
					// 搜索
					fileSelection.clearAll();
					sessionManager.setListLoaded(false);

					refreshSelection();
					// A synthetic sub command 23 reply is passed to updateResultViews so that it
					// hides the comprehensive row and sets the hint, exactly as a real search
					// reply would.
					MemberListPM resp = MemberListPM.ofSubCmd(23);
					updateResultViews(resp);
					NetdiskSearchView.this.createPage(1);
					searchActivity.closeSoftInput(searchEdit);

					Logger2.info("netDiskInfo", "NetdiskSearchView, onsearchitemclick, keyID=" + currentKeyId + ",searchText=" + searchText);

					// 判断当前网络有无连接
					if (searchActivity.getMainApp().getNetworkState().getState() == 0) {
						searchActivity.showToast(searchActivity.getStringRes(R.string.fail_to_connect_net_and_try_again));
					} else {
						fileSelection.requestSearch(searchActivity, currentKeyId, searchText, true);
						showWaitDialog(true, WAIT_SEARCH);
					}
				}
			}
		});

		// 触摸列表时收起软键盘
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes the keyboard when a touch ends. Returning false keeps scrolling and item
				// clicks working.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					searchActivity.closeSoftInput(rootView);
				}

				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key "-1" means no search directory is set, so taps do nothing.
				if ("-1".equals(currentKeyId)) {
					return;
				}
				FileItemData item = fileSelection.getItem(position);
				if (item != null) {
					String keyId = item.getKey();
					// For a key that TransferTask.isValidKey accepts, selection mode blocks the
					// tap with a toast. Otherwise the directory is entered.
					if (TransferTask.isValidKey(keyId)) {
						if (sessionManager.isListLoaded()) {
							searchActivity.showToast(searchActivity.getStringRes(R.string.multi_choose_in_dir_is_not_supported));
							return;
						}

						enterDirectory(keyId);
					}
					if (sessionManager.isListLoaded()) {
						// Toggles the item's checked state. updateItemView redraws only that row,
						// and refreshSelection updates the footer's enabled states for the new
						// count.
						boolean isChecked = !fileSelection.isChecked(keyId);
						if (isChecked) {
							if (fileSelection.getCheckedKeys().size() >= Integer.MAX_VALUE) {
								searchActivity.showToast(searchActivity.getStringRes(R.string.select_netfile_9_at_most));
							} else {
								// 勾选
								fileSelection.checkKey(keyId);
								listAdapter.updateItemView(position, keyId);
							}

						} else {
							// 去勾选
							fileSelection.uncheckKey(keyId);
							listAdapter.updateItemView(position, keyId);
						}

						refreshSelection();
					} else {
						// Outside selection mode, a non-zero folder flag opens the folder and zero
						// opens the file's detail screen.
						if (item.getFolderFlag() != 0) {
							// 进入文件夹
							enterDirectory(keyId);
						} else {
							// 打开文件
							ActivitySwitcher.openNetdiskDetail(searchActivity, keyId);
						}
					}
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press works only outside selection mode and for a set directory. Items with
				// a valid key or an invalid size stay uncheckable. For folder flags 0 and 1, it
				// turns on selection mode with this item checked. Returning true consumes the
				// event so the normal click does not also fire.
				boolean isLongClick = false;
				if ("-1".equals(currentKeyId) || sessionManager.isListLoaded()) {
					return false;
				}

				FileItemData item = fileSelection.getItem(position);
				if (item != null) {
					String key = item.getKey();
					if (TransferTask.isValidKey(key) || TransferTask.isInvalidSize(item.getFileSize())) {
						// 不可勾选
					} else {
						if (item.getFolderFlag() == 0 || item.getFolderFlag() == 1) {
							sessionManager.setListLoaded(true);
							if (item.getFolderFlag() == 1 || item.getFolderFlag() == 0) {
								fileSelection.checkKey(key);
							}
							refreshAll();
							isLongClick = true;
						}
					}
				}

				return isLongClick;
			}
		});
		// 滑动停止时刷新列表
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is refreshed only when scrolling stops, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		downloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked keys go to the base class transfer. When the transfer starts,
				// onTransferStarted clears the checks.
				startSingleTransfer(NetdiskSearchView.this.toStringArray(fileSelection.getCheckedKeys()));
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs at least one checked key and a network state of 3. The keys are
				// copied by index into an array before selection mode is turned off, and then the
				// member picker opens with that array.
				int connectType = searchActivity.getMainApp().getNetworkState().getState();
				ConcurrentObjectList<String> checkedKeys = fileSelection.getCheckedKeys();
				if (checkedKeys.size() < 1) {
					return;
				}

				if (connectType != 3) {
					searchActivity.showToast(searchActivity.getStringRes(R.string.net_error_please_check));
				} else {
					final String[] keys = new String[checkedKeys.size()];
					checkedKeys.forEach(new ConcurrentObjectList.IndexedConsumer<String>() {
						@Override
						public void accept(int i, String curKey) {
							keys[i] = curKey;
						}
					});
					sessionManager.setListLoaded(false);
					refreshAll();
					// 唤起转发
					TransponderNetDiskFileItem item = new TransponderNetDiskFileItem(keys);
					ActivitySwitcher.openSelectMember(searchActivity, item);
				}

			}

		});

		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 模态化对话框
				ConcurrentObjectList<String> checkedKeys = fileSelection.getCheckedKeys();
				// The prompt uses the single-file text for one key and the formatted count text
				// for more. The delete is sent only after confirmation and a network state of 3.
				if (checkedKeys.size() != 0) {
					final String[] keys = new String[checkedKeys.size()];
					checkedKeys.forEach(new ConcurrentObjectList.IndexedConsumer<String>() {
						@Override
						public void accept(int i, String curKey) {
							keys[i] = curKey;
						}
					});

					String content = null;
					if (keys.length == 1) {
						content = searchActivity.getStringRes(R.string.be_sure_to_delete_one_netdisk_file);
					} else {
						content = String.format(searchActivity.getStringRes(R.string.be_sure_to_delete_these_netdisk_files), keys.length);
					}

					new CommonDialog.CommonDialogBuilder(searchActivity).setGravity(2).setTitleColor(content, R.color.red).setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {

						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							Logger2.debug("netDiskInfo", "NetdiskSearchView_deleteMenuClick, btnID=PositiveBtn");
							if (searchActivity.getMainApp().getNetworkState().getState() != 3) {
								searchActivity.showToast(searchActivity.getStringRes(R.string.net_error_please_check));
							} else {
								sessionManager.requestDeleteFiles(searchActivity, keys);
								sessionManager.setListLoaded(false);
								fileSelection.clearChecked();
								refreshAll();
								// startWait resets the wait keys, so setWaitKeys has to follow it,
								// or case 7 replies would never match.
								showWaitDialog(true, WAIT_DELETE);
								waitController.setWaitKeys(keys);
							}

							return true;
						}

					}).setCancelButton(new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							return true;
						}
					}).show();

				}
			}
		});
	}

	@Override
	protected void onTransferStarted(String[] keys) {
		// 取消勾选
		fileSelection.clearChecked();
		sessionManager.setListLoaded(false);
		refreshAll();
	}

	/**
	 * Does nothing after onDestroy has set waitController to null. Passing false dismisses any
	 * pending wait.
	 */
	private void showWaitDialog(boolean isWait, int waitType) {
		if (waitController != null) {
			if (isWait) {
				waitController.startWait(waitType);
			} else {
				waitController.cancelWait();
			}
		}

	}

	private void updateSearchBar() {
		// The listed special keys, a key flag of 1, and folder flag 2 all use mode 1 with no
		// comprehensive row, and the hint depends on whether the item is pinned. Any other key
		// shows the comprehensive row, uses the title as hint, and uses mode 0.
		if ("-1&-100&0".equals(currentKeyId) || "-2&-200&0".equals(currentKeyId)
				|| TransferTask.parseKeyFlag(currentKeyId) == 1 || "-2&-102&0".equals(currentKeyId)
				|| sessionManager.onMemberDelete(currentKeyId).getFolderFlag() == 2) {
			comprehensiveSearchLayout.setVisibility(View.GONE);
			FileItemData item = searchActivity.getMainApp().getFileSyncMgr().onMemberDelete(currentKeyId);
			if (item.isPinned()) {
				searchEdit.setHint(searchActivity.getStringRes(R.string.search_PDL));
			} else {
				searchEdit.setHint(searchActivity.getStringRes(R.string.search_netdisk));
			}

			createPage(1);
		} else {
			comprehensiveSearchLayout.setVisibility(View.VISIBLE);
			String searchText = searchActivity.getStringRes(R.string.comprehensive_search);
			comprehensiveSearchText.setText(searchText);
			searchEdit.setHint(title);

			createPage(0);
		}

		if (title != null && !title.equals("")) {
			searchActivity.closeSoftInput(searchEdit);
			refreshAll();
		}

	}

	/**
	 * Updates only the footer. refreshAll also redraws the result panels and the list.
	 */
	private void refreshSelection() {
		searchActivity.registerMessageHandlers();
		updateActionButtons();
	}

	private void refreshAll() {
		searchActivity.registerMessageHandlers();
		updateActionButtons();
		refreshFileList();
	}

	private void refreshFileList() {
		updateResultViews(null);
	}

	private void updateResultViews(MemberListPM listPM) {
		// Returns early before setCurrentKeyId and after onDestroy has cleared listView.
		if ("-1".equals(currentKeyId)) {
			return;
		}

		if (listView == null) {
			return;
		}

		FileItemData item = sessionManager.onMemberDelete(currentKeyId);

		// Sub commands 1 and 23 switch the view into mode 1 and hide the comprehensive row. The
		// hint is reset only when the field is empty.
		if (listPM != null && (listPM.getSubCMD() == 1 || listPM.getSubCMD() == 23)) {
			// 隐藏综合搜索
			comprehensiveSearchLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(searchEdit.getText().toString())) {
				searchEdit.setText("");
				if (item.isPinned()) {
					searchEdit.setHint(searchActivity.getStringRes(R.string.search_PDL));
				} else {
					searchEdit.setHint(searchActivity.getStringRes(R.string.search_netdisk));
				}
			}

			createPage(1);
		}

		// check loading
		boolean useProgress = item.startLoading() == 1;
		progressLayout.setVisibility(useProgress ? View.VISIBLE : View.GONE);
		int childCount = item.getChildCount();

		// Only a file list reply (sub command 1) adds its count. For example, 0 existing children
		// plus a reply count of 5 gives 5, so no-match stays hidden.
		if (listPM != null && listPM.getSubCMD() == 1) {
			childCount = listPM.getCount() + childCount;
		}
		// && binds tighter than ||, so the error shows for a reply whose mode is non-zero with no
		// children, or for no reply while the loading state is 4. The list visibility does not
		// depend on the error panel.
		boolean showError = !useProgress && (listPM != null && listPM.getMode() != 0 && childCount == 0 || listPM == null && item.startLoading() == 4);
		netErrorLayout.setVisibility(showError ? View.VISIBLE : View.GONE);

		boolean noMacthFound = !useProgress && !showError && childCount == 0;
		noMatchLayout.setVisibility(noMacthFound ? View.VISIBLE : View.GONE);

		boolean showList = !useProgress && !noMacthFound;
		listView.setVisibility(showList ? View.VISIBLE : View.GONE);

		// list view
		if (showList && listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

	}

	private void updateActionButtons() {
		if (footerLayout == null) {
			return;
		}

		// The footer exists only in selection mode. Download and delete need at least one checked
		// key. Share is enabled for 1 to 19 checked keys (20 disables it) and is hidden when the
		// key flag is 1.
		boolean canChoose = sessionManager.isListLoaded();
		footerLayout.setVisibility(canChoose ? View.VISIBLE : View.GONE);

		int selectedCount = fileSelection.getCheckedKeys().size();

		if (canChoose) {

			downloadLayout.setVisibility(View.VISIBLE);
			downloadLayout.setEnabled(selectedCount > 0);
			downloadIcon.setEnabled(selectedCount > 0);
			downloadText.setEnabled(selectedCount > 0);

			shareLayout.setVisibility(TransferTask.parseKeyFlag(currentKeyId) == 1 ? View.GONE : View.VISIBLE);
			shareLayout.setEnabled(selectedCount > 0 && selectedCount < 20);
			shareText.setEnabled(selectedCount > 0 && selectedCount < 20);
			shareText.setEnabled(selectedCount > 0 && selectedCount < 20);

			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.setEnabled(selectedCount > 0);
			deleteText.setEnabled(selectedCount > 0);
			deleteIcon.setEnabled(selectedCount > 0);
		} else {
			downloadLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onShow() {
		super.onShow();
	}

	/**
	 * Returns false when it handled the press, either by leaving selection mode or by going to the
	 * parent directory. Otherwise it clears the list and returns true, and it also returns true
	 * when sessionManager is null.
	 */
	public boolean handleBackPressed() {
		boolean ret = true;
		if (sessionManager != null) {
			if (sessionManager.isListLoaded()) {
				// 取消勾选状态
				sessionManager.setListLoaded(false);
				fileSelection.clearChecked();
				refreshAll();
				ret = false;
			} else if (backToParent()) {
				// 返回父目录
				ret = false;
			} else {
				fileSelection.clearAll();
			}
		}

		return ret;
	}

	/**
	 * item_first toggles selection mode and always clears the checks first. Every path returns
	 * true, including unknown items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				searchActivity.isSwitchingOutOfApp();
				return true;
			case R.id.item_first:

				fileSelection.clearChecked();
				sessionManager.setListLoaded(!sessionManager.isListLoaded());
				refreshAll();
				return true;
		}
		return true;
	}

	@Override
	protected void registerMessageHandler() {
		super.registerMessageHandler();

		registerListener(39, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				MemberListPM m = MemberListPM.fromBundle(msg.getData());
				switch (m.getSubCMD()) {
					case 0:
						// Item details, such as those requested after a search hit, are passed to
						// fileSelection.
						fileSelection.onItemsInfoReceived(m);
						break;
					case 1:
						// Mode 0 marks a successful file list: the listed parent gets its day item
						// and the panels are redrawn. Any other mode just hides progress. A zero
						// count then replaces the results with the no-data text.
						if (m.getMode() == 0) {
							FileItemData parent = fileSelection.findItem(searchKeyId);
							if (parent != null) {
								parent.getOrCreateDayItem(0);
							}

							updateResultViews(m);
						} else {
							progressLayout.setVisibility(View.GONE);
						}

						if (m.getCount() == 0) {
							searchResultLayout.setVisibility(View.GONE);
							noMatchLayout.setVisibility(View.VISIBLE);
							noMatchText.setText(searchActivity.getStringRes(R.string.no_data_found));
						} else {
							fileSelection.onFileListReceived(m);
						}

						break;
					case 23:
						if (waitController != null) {
							Logger2.info("netDiskInfo",
									"NetdiskSearchView, onBackGroundMsgHandles_searchfile, parentKeyID=" + m.getTitle() + ", optRet=" + m.getMode() + ", searchObjNum="
											+ m.getCount() + ", waittype= " + waitController.getWaitType());
						}

						// Every outcome puts the list back on the searched directory, undoing any
						// folder entered earlier. Mode 1 means failure, and a zero count shows the
						// no-match text.
						if (m.getMode() == 1) {
							searchKeyId = currentKeyId;
							fileSelection.setParentKey(searchKeyId, listAdapter);
							searchActivity.showToast(searchActivity.getStringRes(R.string.fail_to_search_file));
							if (waitController != null) {
								waitController.cancelWait();
							}

						} else if (m.getCount() == 0) {
							searchKeyId = currentKeyId;
							fileSelection.setParentKey(searchKeyId, listAdapter);
							searchResultLayout.setVisibility(View.GONE);
							noMatchLayout.setVisibility(View.VISIBLE);
							noMatchText.setText(searchActivity.getStringRes(R.string.no_match_result));
							if (waitController != null) {
								waitController.cancelWait();
							}

						} else {
							searchKeyId = currentKeyId;
							fileSelection.setParentKey(searchKeyId, listAdapter);
							searchResultLayout.setVisibility(View.VISIBLE);
							noMatchLayout.setVisibility(View.GONE);
							// Results are loaded only while the search wait is still active, which
							// means a reply that arrives after a cancel or timeout changes the
							// layouts and nothing else. Item details are requested for the result
							// keys and arrive later as sub command 0.
							if (waitController != null && waitController.getWaitType() == WAIT_SEARCH) {
								showWaitDialog(false, WAIT_NONE);
								fileSelection.requestItemsInfo(searchActivity, m.getStrings(), false);
								fileSelection.onSearchResultReceived(m);
							}
						}
						break;
					case 3:
						// 下载文件返回

						int optRet = m.getMode();
						// Download results are reported only while this activity is on top. Mode 2
						// reports a lack of space, mode 3 reports a deleted file, and other modes
						// are silent.
						if (searchActivity.getMainApp().getActivityTracker().isTopActivity(searchActivity)) {
							if (optRet == 2) {
								searchActivity.showToast(searchActivity.getStringRes(R.string.not_enough_space_for_continue_download));
							} else if (optRet == 3) {
								searchActivity.showToast(searchActivity.getStringRes(R.string.current_file_has_been_deleted));
							}
						}

						break;

					case 6: {

						String keyId = m.getStringAt(0);

						optRet = m.getMode();

						String url = m.getLabelAt(0);// 存放url

						if (waitController != null) {
							Logger2.info("netDiskInfo",
									"NetdiskSearchView, onBackMsgHandle_fileShare, keyID=" + keyId + ", optRet=" + optRet + ", url=" + url + ", waitType="
											+ waitController.getWaitType() + ", curKeyID=" + Arrays.toString(waitController.getWaitKeys()));
						}

						// Accepted only during a share wait on exactly this one key. Success
						// requires mode 0 and a non-empty URL, and anything else shows the failure
						// toast.
						if (waitController != null && waitController.getWaitType() == WAIT_SHARE && waitController.isWaitingForKey(keyId)) {
							showWaitDialog(false, WAIT_NONE);
							if (optRet == 0 && !TextUtils.isEmpty(url)) {
								url += BasePacker.buildTaggedMsg(12, url);
							} else {
								searchActivity.showToast(searchActivity.getStringRes(R.string.fail_to_get_share_url));
							}
						}

						break;
					}
					case 20: {
						String[] keyIDs = m.getStrings();

						optRet = m.getMode();

						if (waitController != null) {
							Logger2.info("netDiskInfo",
									"NetdiskSearchView, onBackMsgHandle_fileCollect, keyIDs=" + Arrays.toString(keyIDs) + ", optRet=" + optRet + ", waitType="
											+ waitController.getWaitType() + ", curKeyID=" + Arrays.toString(waitController.getWaitKeys()));
						}

						// Accepted only during a collect wait whose keys match the reply.
						// Successes are counted through getCheckedAt over getCount entries. For
						// example, 3 keys with 2 successes give the success prefix with 2 plus the
						// postfix, then the fail prefix with 1 plus the postfix. With all
						// successes, or all failures, a count is appended only when it exceeds 1.
						if (waitController != null && waitController.getWaitType() == WAIT_COLLECT && waitController.matchesWaitKeys(keyIDs)) {
							showWaitDialog(false, WAIT_NONE);

							int keyNum = m.getCount();
							int okNum = 0;
							for (int i = 0; i < keyNum; i++) {
								if (m.getCheckedAt(i)) {
									okNum += 1;
								}
							}

							int errorNum = keyNum - okNum;

							String str = null;
							if (keyNum == okNum) {
								str = searchActivity.getStringRes(R.string.collect_file_success_prefix) + (okNum > 1 ? okNum + searchActivity.getStringRes(R.string.collect_file_postfix) : "");
							} else if (keyNum == errorNum) {
								str = searchActivity.getStringRes(R.string.collect_file_fail_prefix)
										+ (errorNum > 1 ? errorNum + searchActivity.getStringRes(R.string.collect_file_postfix) : "");
							} else {
								str = searchActivity.getStringRes(R.string.collect_file_success_prefix) + okNum + searchActivity.getStringRes(R.string.collect_file_postfix) + ", "
										+ searchActivity.getStringRes(R.string.collect_file_fail_prefix) + errorNum + searchActivity.getStringRes(R.string.collect_file_postfix);

							}

							searchActivity.showToast(str);
						}

						break;
					}
					case 7: {

						optRet = m.getMode();
						String[] keyIDs = m.getStrings();

						if (waitController != null) {
							Logger2.info("netDiskInfo",
									"NetdiskView, onBackMsgHandle_fileDelete, keyIDs=" + Arrays.toString(keyIDs) + ", optRet=" + optRet + ", waitType=" + waitController.getWaitType()
											+ ", curKeyIDs=" + Arrays.toString(waitController.getWaitKeys()));
						}

						// Accepted only during a delete wait whose keys match the reply. On mode
						// 0, each key is removed from the search results and the view is refreshed
						// after each removal.
						if (waitController != null && waitController.getWaitType() == WAIT_DELETE && waitController.matchesWaitKeys(keyIDs)) {
							showWaitDialog(false, WAIT_NONE);

							if (optRet == 0) {
								for (int i = 0; i < keyIDs.length; i++) {
									fileSelection.removeSearchItem(keyIDs[i]);
									refreshAll();
								}
								searchActivity.showToast(searchActivity.getStringRes(R.string.success_to_delete_file));

							} else {
								searchActivity.showToast(searchActivity.getStringRes(R.string.fail_to_delete_file));
							}
						}

						break;
					}

				}
			}
		});
	}

	// 重置
	public void resetSearch() {
		fileSelection.clearAll();
		listView.setAdapter(listAdapter);
		searchEdit.setText("");
	}

	/**
	 * Stores the mode that isComprehensiveSearch returns. Only the value 1 makes the search button
	 * request a comprehensive search.
	 */
	public void createPage(int num) {
		comprehensiveSearch = num;
	}

	private int isComprehensiveSearch() {
		return comprehensiveSearch;
	}

	/**
	 * Needs the stack that setCurrentKeyId creates. The current key and scroll position are saved
	 * first, then the folder's list is requested. The item must already be known to findItem,
	 * because getOrCreateDayItem is called on its result.
	 */
	private void enterDirectory(String keyId) {
		if ("-1".equals(keyId)) {
			return;
		}

		// The current key and scroll position are saved before switching, so backToParent can restore
		// both.
		keyIdHistory.add(searchKeyId);
		listScrollTracker.saveScrollPosition(searchKeyId);

		searchKeyId = keyId;
		fileSelection.setParentKey(searchKeyId, listAdapter);
		fileSelection.findItem(searchKeyId).getOrCreateDayItem(1);
		fileSelection.requestFileList(searchActivity, searchKeyId, true);
		refreshFileList();
	}

	private boolean backToParent() {
		boolean ret = false;
		do {
			// Going back is refused for the key "-1", for the two listed root keys, and when the
			// stack is empty. In each of these cases handleBackPressed falls through to clearing
			// the list.
			if ("-1".equals(searchKeyId)) {
				Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + searchKeyId);
				break;
			}

			if ("-2&-200&0".equals(searchKeyId) || "-3&-205&0".equals(searchKeyId)) {
				Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + searchKeyId);
				break;
			}

			if (keyIdHistory.size() == 0) {
				Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + searchKeyId);
				break;
			}

			Logger2.info("netDiskInfo", "view, goBack, success. " + searchKeyId + " -> " + keyIdHistory.removeLast());

			searchKeyId = keyIdHistory.removeLast();
			keyIdHistory.getFirst();
			fileSelection.setParentKey(searchKeyId, listAdapter);
			fileSelection.refreshFileList();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}

			// The position is restored after the adapter has been pointed at the parent and
			// notified.
			listScrollTracker.restoreScrollPosition(searchActivity, searchKeyId);
			refreshFileList();
			ret = true;
		} while (false);

		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}

		if (waitController != null) {
			waitController.cancelWait();
			waitController = null;
		}

		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}

		searchEdit = null;
		deleteButton = null;
		searchResultLayout = null;
		searchButton = null;
		comprehensiveSearchLayout = null;
		comprehensiveSearchText = null;
		noMatchLayout = null;
		noMatchText = null;
		keyIdHistory = null;
		listScrollTracker = null;

		footerLayout = null;
		progressLayout = null;
		netErrorLayout = null;
		downloadLayout = null;
		shareText = null;
		deleteLayout = null;
		deleteText = null;
		searchActivity = null;
	}
}
