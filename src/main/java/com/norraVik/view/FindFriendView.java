/*
 * Runs a friend-search screen. A keyword of at least two characters sends a search request through
 * the activity and opens a five-second loading dialog. Results land in friendSearchManager, whose
 * list-change listener closes the dialog and shows either the result list or a no-result panel.
 * Tapping a row's action in the adapter sends an add-friend request and opens a waiting dialog,
 * which the replies handled in registerMessageHandler close before they show toasts or open
 * follow-up screens. The flag isAddingFriend is shared by all these paths: it blocks new searches,
 * and it is cleared by replies, list changes and timeouts.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.FindFriendActivity;
import com.norraVik.adapter.RecommendFriendAdapter;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.FriendListManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class FindFriendView extends BaseView {
	/**
	 * Narrowed activity type, set in attachActivity; every later method reads it, so the view must
	 * be attached before its UI is created.
	 */
	private FindFriendActivity activity = null;
	/**
	 * Holds the search results shown by resultAdapter; the same instance is given to the adapter
	 * and registered for message handlers in attachActivity.
	 */
	private FriendListManager friendSearchManager = null;

	/**
	 * Assigned only in onViewStop; while true the add-staff button stays hidden, row clicks do
	 * nothing and no recommendation request is sent.
	 */
	private boolean isEnterpriseMode = false; // 是否是企业账号
	/**
	 * True from an add-friend tap until a reply, a list change or a dialog timeout clears it;
	 * while true the search button is ignored.
	 */
	private boolean isAddingFriend = false;
	/**
	 * One field for both the search and the add waits: a search always creates a new dialog, while
	 * an add wait reuses whichever one is stored.
	 */
	private LoadingDialog loadingDialog = null;
	/**
	 * Enterprise data used by hasAddableStaff and showStaffPicker; null means it has not loaded
	 * yet.
	 */
	private UserViewData staffInfo = null;
	/**
	 * Set by setSearchKeyword before the UI exists; if it is non-empty, initSearchState searches
	 * for it at once instead of asking for recommendations.
	 */
	private String searchKeyword = null;

	private ListView recommendList = null; // 推荐列表
	private RecommendFriendAdapter resultAdapter = null;
	private TextView searchButton = null;
	private TextView addStaffButton = null;
	private ImageView deleteButton = null;
	private EditText searchEdit = null;
	private RelativeLayout noResultLayout = null;

	/**
	 * Attaches the activity straight away so the adapter and handlers exist before onCreateView
	 * runs.
	 */
	public static FindFriendView createView(BaseActivity activity) {
		FindFriendView view = new FindFriendView();
		view.attachActivity(activity);
		return view;
	}

	public FindFriendView() {
		// Created here, before attachActivity, because that method passes it to the adapter.
		friendSearchManager = new FriendListManager();
		setLayoutResId(R.layout.find_friend_search);

		isAddingFriend = false;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Throws ClassCastException if the activity is not a FindFriendActivity.
		this.activity = (FindFriendActivity) activity;

		resultAdapter = new RecommendFriendAdapter(activity, friendSearchManager,
				new RecommendFriendAdapter.OnItemActionListener() {
					@Override
					public void onPositionClick(int uniqId) {
						// With no network nothing happens: the flag is not set and no dialog or
						// request is made.
						if (FindFriendView.this.activity.getMainApp().checkNetworkAvailable(true)) {
							// The flag is set before sending, so searches are blocked and the
							// timeout callbacks know an add is pending.
							isAddingFriend = true;
							showAddFriendWaiting(true);
							// The key pairs hash type 0 with the tapped row's uniqId; the replies
							// arrive through the listeners in registerMessageHandler.
							GroupJoinPM task = GroupJoinPM.create(1,
									BaseChatObject.makeHashKey(0, uniqId));
							FindFriendView.this.activity.sendMessage(task);
						}
					}
				});

		// The adapter and the manager's handlers are set up before the base class attach runs.
		friendSearchManager.registerHandlers(activity);

		super.attachActivity(activity);
	}

	@Override
	public void onViewStop() {
		super.onViewStop();
		// staffInfo is first read in onCreateView; both are refreshed here.
		staffInfo = activity.getMainApp().getEnterpriseData();
		isEnterpriseMode = activity.getMainApp().checkHasEnterprise();

	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first: it sets rootView, which the lookups below read.
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化UI
		this.searchEdit = (EditText) rootView.findViewById(R.id.et_text);
		this.deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
		this.searchButton = (TextView) rootView.findViewById(R.id.tv_search);
		this.noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);
		this.addStaffButton = (TextView) rootView.findViewById(R.id.tv_add_staff);
		this.recommendList = (ListView) rootView.findViewById(R.id.recommend_list);

		recommendList.setAdapter(resultAdapter);
		// The adapter keeps a reference to the list so it can scroll to a row in requestLocate.
		resultAdapter.setListView(recommendList);

		staffInfo = activity.getMainApp().getEnterpriseData();

		// Listeners are installed before initSearchState because that method may start a search
		// whose result reaches the list-change listener.
		initListeners();
		initSearchState();

		return rootView;
	}

	private void initListeners() {
		// The toggle redraws every row; each event scrolls the adapter to the row that matches
		// lastChar.
		friendSearchManager.putItem("1",
				new JsEventListener() {

					@Override
					public void onToggle(boolean isPinyin) {
						resultAdapter.notifyDataSetChanged();
					}

					@Override
					public void onEvent(int type, int eventValue, String lastChar) {
						resultAdapter.requestLocate(lastChar);
					}
				});

		friendSearchManager.setListener(new FriendListManager.OnListChangedListener() {

			@Override
			public void onListChanged(int count) {
				// Any list change ends a pending wait; this is how a search's loading dialog
				// closes when results arrive.
				isAddingFriend = false;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (count == 0) { // 如果无搜索结果
					noResultLayout.setVisibility(View.VISIBLE);
					recommendList.setVisibility(View.GONE);
					// The add-staff button shows only outside enterprise mode and when at least
					// one staff option is enabled.
					if (isEnterpriseMode || !hasAddableStaff()) {
						addStaffButton.setVisibility(View.GONE);
					} else {
						addStaffButton.setVisibility(View.VISIBLE);
					}
				} else {
					noResultLayout.setVisibility(View.GONE);
					recommendList.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The delete button shows only while the field has text, so clearing the field
				// hides it again.
				deleteButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE
						: View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides both the results and the no-result panel, so old results are not
				// shown next to a new keyword.
				noResultLayout.setVisibility(View.GONE);
				recommendList.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAddingFriend) {
					searchFriend(searchEdit.getText().toString());
				}
			}
		});

		addStaffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen key is passed to openAddStaffByInput with the fixed values -1, null
				// and 1.
				showStaffPicker(activity.getStringRes(R.string.select_add_enterprise),
						new CommonDialog.OnIndexChangedListener() {
							@Override
							public void onIndexChanged(int index) {
								ActivitySwitcher.openAddStaffByInput(activity, -1, index,
										null, 1);
							}
						});
			}
		});

		recommendList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated by onScroll; it tells onScrollStateChanged whether the last item is on
			// screen.
			private boolean atBottom = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the keyboard.
				activity.closeSoftInput(searchEdit);

				if (resultAdapter != null) {
					boolean enable = false;
					// Auto-load is on during a touch scroll, and during a fling unless the list is
					// at the bottom; it is off when idle. For example, a fling with atBottom true
					// gives false, and a redraw follows.
					if ((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING || !atBottom)
							&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						enable = true;
					}
					resultAdapter.setAutoLoadEnabled(enable);
					if (!enable)
						resultAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The list is at the bottom when the first visible index plus the visible count
				// equals the total, e.g. 10 + 5 = 15. The non-zero check keeps an empty list (0 +
				// 0 == 0) from counting as the bottom.
				if (totalItemCount != 0
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					resultAdapter.setAutoLoadEnabled(false);
					atBottom = true;
				} else {
					atBottom = false;
				}
			}
		});

		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEnterpriseMode) {
					// The clicked position is used directly as an index into the manager's current
					// list.
					String hashKey = friendSearchManager.getCurrentList()
							.getAt(position).getKey();
					int hashType = BaseChatObject.parseHashType(hashKey);
					// Hash type 99 opens the user's own profile page; any other type opens the
					// friend detail screen for that key.
					if (hashType == 99) {
						ActivitySwitcher.openMyInformation(activity);
					} else {
						ActivitySwitcher.openFriendDetailByKey(activity, hashKey);
					}
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which also hides the delete button and the
				// no-result panel.
				searchEdit.setText("");
				recommendList.setVisibility(View.GONE);
			}
		});
	}

	private void initSearchState() {
		searchEdit.setHint(activity.getStringRes(R.string.search_by_id_phone_nick));
		// With no keyword, a recommendation request is sent (skipped in enterprise mode);
		// otherwise the keyword fills the field and is searched at once.
		if (searchKeyword == null || "".equals(searchKeyword)) {
			if (!isEnterpriseMode) {
				// 获取推荐信息,如果是在搜索状态不需要获取
				ShieldSettingRequest request = ShieldSettingRequest.ofSubCmd(0);
				activity.sendMessage(request);
			}
		} else {
			searchEdit.setText(searchKeyword);
			// Puts the cursor after the last character.
			searchEdit.setSelection(searchKeyword.length());
			searchFriend(searchKeyword);
		}
	}

	private void searchFriend(String keyword) {
		// Keywords shorter than two characters send nothing; for example "a" (length 1) only shows
		// a toast.
		if (keyword.length() < 2) {
			activity.showToast(activity.getStringRes(R.string.input_too_short));
		} else {
			// The manager's mode is set before the request goes out, so the results are handled in
			// that mode.
			friendSearchManager.setMode(2);
			activity.closeSoftInput(searchEdit);
			sendSearchRequest(keyword);
			showSearchLoading();
		}
	}

	private void sendSearchRequest(String keyword) {
		// A sub-command 0 join message carries the keyword as its search string.
		GroupJoinPM searchTask = GroupJoinPM.createSub(0);
		searchTask.setSearchString(keyword);
		activity.sendMessage(searchTask);
	}

	private void showSearchLoading() {
		// Replaces any stored dialog; the list-change listener dismisses this new one.
		loadingDialog = new LoadingDialog(activity);
		// After 5000 ms: if an add is pending it shows a runtime-error toast; otherwise, if the
		// network state is 0, a network-error toast. The flag is then cleared in both cases.
		loadingDialog.show(activity.getStringRes(R.string.is_sending_request), 5000,
				new LoadingDialog.LoadingDialogCallback() {
					@Override
					public boolean onTimeout() {
						if (isAddingFriend) {
							activity.showToast(activity
									.getStringRes(R.string.find_friend_runtime_error));
						} else if (activity.getMainApp().getNetworkState().getState() == 0) {
							activity.showToast(activity
									.getStringRes(R.string.net_error_please_check));
						}
						isAddingFriend = false;
						return true;
					}
				});
	}

	/**
	 * Returns true as soon as one of the first getDayCount() keys is enabled; null data or a count
	 * of 0 gives false.
	 */
	private boolean hasAddableStaff() {
		if (staffInfo == null || staffInfo.getDayCount() == 0) {
			return false;
		}
		for (int i = 0; i < staffInfo.getDayCount(); i++) {
			int id = staffInfo.getDayKeys().get(i);
			if (staffInfo.isEnabled(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null data shows a loading toast and a count of 0 a no-limit toast. A single key calls the
	 * listener only if that key is enabled. With more keys the enabled ones are collected: if
	 * exactly one is enabled it is picked at once, otherwise a choice dialog lists them. The
	 * listener always gets a key id.
	 */
	private void showStaffPicker(String message,
			final CommonDialog.OnIndexChangedListener listener) {
		if (staffInfo == null) {
			activity.showToast(activity
					.getStringRes(R.string.the_data_is_loading_please_wait));
		} else if (staffInfo.getDayCount() == 0) {
			activity.showToast(activity.getStringRes(R.string.no_limit_add_staff));
		} else if (staffInfo.getDayCount() == 1) {
			int id = staffInfo.getDayKeys().get(0);
			if (staffInfo.isEnabled(id)) {
				listener.onIndexChanged(id);
			}
		} else {
			HashList<Integer, String> itemList = new HashList<Integer, String>();
			for (int i = 0; i < staffInfo.getDayKeys().size(); i++) {
				int id = staffInfo.getDayKeys().get(i);
				if (staffInfo.isEnabled(id)) {
					itemList.append(id, staffInfo.getDayText(id));
				}
			}
			if (itemList.size() == 1) {
				listener.onIndexChanged(itemList.keyAt(0));
			} else {
				new CommonDialog.CommonDialogBuilder(activity)
						.setGravity(2)
						.setMessage(message)
						.setTitleGravity(R.color.click_blue)
						.setChoiceIndex(1)
						.setItemLabels(itemList).setOnIndexChangedListener(listener)
						.show();
			}
		}
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	protected void registerMessageHandler() {
		// Handles message type 3 with sub-command 1 only, and acts only if the friend's id is in
		// the current results; other ids are ignored.
		registerListener(3, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				FriendSpData spData = FriendSpData.fromBundle(msg.getData());

				switch (spData.getSubCMD()) {
				case 1:
					int uniqId = spData.getFriId();
					if (friendSearchManager.hasUid(uniqId)) {
						int spId = spData.getAddSpId();
						showAddFriendWaiting(false);
						activity.showToast(activity.getStringRes(R.string.added_contact));

						// The friend key uses hash type 0 and the group key hash type 100, both
						// passed to the move-first screen.
						String friendKey = BaseChatObject.makeHashKey(0, uniqId);
						String spKey = BaseChatObject.makeHashKey(100, spId);
						ActivitySwitcher.openChangeFriendSpMoveFirst(friendKey, spKey,
								activity, true);
					}
					break;
				}
			}
		});

		registerListener(15, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				// Message type 15 carries the add request's reply.
				GroupJoinPM pm = GroupJoinPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					int errorCode = pm.getVerifyMode();
					String userHashKey = pm.getHashKey();
					String uniqId = pm.getAddSpHashKey();
					String reason = pm.getName();
					// A non-zero code ends the wait here; with 0 the dialog stays open until
					// another reply or its timeout closes it. handleAddResult runs in both cases.
					if (errorCode != 0) {
						isAddingFriend = false;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
					FriendListManager.handleAddResult(activity, errorCode, userHashKey,
							uniqId, reason);
					break;
				// Sub-command 3 is a failure: fail code 4 picks the too-many-friends text, and any
				// other code the generic one.
				case 3:
					showAddFriendWaiting(false);

					int errorCode2 = pm.getFailCode();
					String msgHint = activity.getStringRes(R.string.fail_to_add_friend);

					if (errorCode2 == 4) {
						msgHint = activity
								.getStringRes(R.string.add_friend_fail_by_friend_is_more);
					}
					activity.showToast(msgHint);
					break;
				}
			}
		});
	}

	/**
	 * Showing reuses the stored dialog or creates one, with a 5000 ms timeout that shows a timeout
	 * toast and clears the flag. Hiding clears the flag and dismisses the dialog only if it is
	 * showing.
	 */
	private void showAddFriendWaiting(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(activity);
			}
			loadingDialog.show(activity.getStringRes(R.string.please_wait), 5000,
					new LoadingDialog.DismissCondition() {
						@Override
						public boolean onCancel() {

							return false;
						}
					}, new LoadingDialog.LoadingDialogCallback() {
						@Override
						public boolean onTimeout() {
							activity.showToast(activity
									.getStringRes(R.string.add_friend_timeout));
							isAddingFriend = false;
							return true;
						}
					});
		} else {
			isAddingFriend = false;
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	public void clearSearchText() {
		// The change fires the text watcher, which hides the delete button and the result panels.
		searchEdit.setText("");
	}
}
