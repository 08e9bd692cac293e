/*
 * Drives a screen that searches the messages of one chat and lists the matches, loading more
 * results when the user drags past the end of the list. create attaches the activity, which builds
 * a ChatSearchManager and the adapter that reads from it; onCreateView then binds the widgets,
 * prefills the query and wires the listeners. Each search goes out through sendSearchRequest as a
 * SearchRequest sent via the activity, and replies come back through the registered listeners and
 * onSearchComplete, which refresh the adapter and clear the waiting dialog and the refresh
 * spinner. The flags pullRefreshing and scrollRefreshState are shared by the scroll listener,
 * onPullRefresh and onSearchComplete so that no second load-more starts while one is pending, and
 * a main-looper handler carries the three-minute fallbacks that end a stalled search.
 */
package com.norraVik.view;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchChatMsgActivity;
import com.norraVik.adapter.SearchChatMsgAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.ChatSearchManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.processPM.StateMessage;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.TimeLabelViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.menu.ChatMsgMenu;

/**
 * Must be attached to a SearchChatMsgActivity before use; create does this, and the cast in
 * attachActivity fails for any other activity type.
 */
public class SearchChatMsgView extends BaseView {
	private SearchChatMsgActivity searchActivity = null;

	private EditText searchEdit = null;
	private ImageButton deleteButton = null;
	private TextView searchButton = null;

	private ListView resultList = null;
	private TextView noMatchText = null;
	private ImageView refreshIcon = null;

	private Runnable searchFinishTask = null;
	private Handler handler = null;
	private Runnable timeoutTask = null;

	private ChatSearchManager searchData = null;
	private SearchChatMsgAdapter resultAdapter = null;
	private ChatMsgMenu contextMenu = null;

	private WaitDialog searchingDialog = null;
	private Animation refreshAnimation = null;
	/**
	 * Last scroll state seen by the scroll listener; it is updated only after the release check in
	 * onScrollStateChanged, so it still holds the previous state while that check runs.
	 */
	private int scrollState = 0;
	/**
	 * 1 while a load-more request started by onPullRefresh is pending, 0 otherwise; onPullRefresh
	 * sends nothing while it is 1.
	 */
	private int pullRefreshing = 0;
	/**
	 * Set to 1 when the list is scrolled to its end, which stops both scroll callbacks from
	 * triggering again; onSearchComplete and a new button search reset it to 0, and listener 12
	 * reads it to decide whether to resend.
	 */
	private int scrollRefreshState = 0;
	/**
	 * Row count before a load-more, used by onSearchComplete to scroll to the first newly added
	 * row.
	 */
	private int lastListCount = 0;

	/**
	 * 1 for a keyword search typed by the user, 2 for a search started by search() with a service
	 * id; sent as the request's search type.
	 */
	private int searchMode = 1;
	/**
	 * Service id given to search(), or -1 when none.
	 */
	private int searchStartId = -1;

	private RelativeLayout watermarkLayout = null;

	public SearchChatMsgView() {
		super();

		setLayoutResId(R.layout.search_chat_msg_view);
	}

	public static SearchChatMsgView create(BaseActivity activity) {
		SearchChatMsgView view = new SearchChatMsgView();
		view.attachActivity(activity);

		return view;
	}

	@Override
	public void attachActivity(BaseActivity a) {
		super.attachActivity(a);
		this.searchActivity = (SearchChatMsgActivity) a;

		this.searchData = new ChatSearchManager();
		this.searchData.registerListeners(a);

		this.resultAdapter = new SearchChatMsgAdapter(this.searchActivity, this.searchData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.searchEdit = (EditText) this.rootView.findViewById(R.id.et_search_edit);
		this.deleteButton = (ImageButton) this.rootView.findViewById(R.id.ib_search_delete);
		this.searchButton = (TextView) this.rootView.findViewById(R.id.tv_search);

		this.resultList = (ListView) this.rootView.findViewById(R.id.lv_result_list);
		this.noMatchText = (TextView) this.rootView.findViewById(R.id.tv_no_match_result);
		this.refreshIcon = (ImageView) this.rootView.findViewById(R.id.iv_refresh);
		this.watermarkLayout = (RelativeLayout) this.rootView.findViewById(R.id.invisibleWaterMarkRl);

		// The adapter is set and the widgets above are looked up before initSearchState, which
		// writes to searchEdit and watermarkLayout.
		this.resultList.setAdapter(this.resultAdapter); 
		initSearchState();

		bindListeners();

		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home notifies the process with sub-command 65 before leaving; the method returns true
		// for every item, handled or not.
		case android.R.id.home:
			ProcessMsgPacket backPacket = ProcessMsgPacket.ofSubCmd(65);
			this.searchActivity.sendMessage(backPacket);

			this.searchActivity.backAndRelease();
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Prefills the query only when search() already switched to mode 2, so search() must run
	 * before the view is created for the display name to appear.
	 */
	private void initSearchState() {
		UserViewData user = this.activity.getMainApp().getEnterpriseData();
		if(user != null){
			// The enterprise watermark is built from the user's digit id; without a user or a
			// drawable the background is left unchanged.
			BitmapDrawable drawable = BitmapSaver.createWatermarkDrawable(user.getDigitId(), true);
			if(drawable != null) this.watermarkLayout.setBackgroundDrawable(drawable);
		}
		this.searchFinishTask = new Runnable() {

			@Override
			public void run() {
				onSearchComplete();
			}
		};

		// Built on the main looper; any message it receives ends the wait by dismissing the dialog
		// and dropping every pending callback, including searchFinishTask.
		this.handler = new Handler(this.searchActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				showSearchingDialog(false);
				handler.removeCallbacksAndMessages(null);
			}
		};

		// Posted 180000 ms (three minutes) after a button search; it sends an empty message so the
		// handler above closes the dialog if no result has arrived, and the null check covers a
		// run after onDestroyState.
		this.timeoutTask = new Runnable() {

			@Override
			public void run() {
				if(handler != null)
					handler.sendMessage(handler.obtainMessage());
			}
		};

		if(this.searchMode == 2){
			String key = this.activity.getMainApp().getChatMsgMgr().getDisplayName(this.activity, this.searchStartId, false, false);
			if(!TextUtils.isEmpty(key)){
				this.searchEdit.setText(key);
				this.searchEdit.setSelection(this.searchEdit.getText().length());

				// Closes the soft keyboard 200 ms after the prefilled text is placed.
				this.searchEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchActivity.closeSoftInput(searchEdit);
					}
				}, 200);

			}
		}
	}

	private void bindListeners() {

		this.searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String query = SearchChatMsgView.this.searchEdit.getText().toString();

				// Network state 0 is treated as offline: a toast is shown and nothing is sent.
				if(SearchChatMsgView.this.searchActivity.getMainApp().getNetworkState().getState() == 0) {
					SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getString(R.string.fail_to_connect_net_please_try_again));
				} else {
					if (TextUtils.isEmpty(query)) {
						SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getString(R.string.please_enter_keyword));
					} else {
						// The dialog and the three-minute timeout are armed before the request, so
						// a reply that never comes still ends the wait.
						SearchChatMsgView.this.showSearchingDialog(true);
						SearchChatMsgView.this.handler.postDelayed(SearchChatMsgView.this.timeoutTask, 180000L);

						// Clears earlier results and both load-more flags so the new query starts
						// from an empty list.
						SearchChatMsgView.this.searchData.reset();
						SearchChatMsgView.this.resultAdapter.notifyDataSetChanged();
						SearchChatMsgView.this.pullRefreshing = 0;
						SearchChatMsgView.this.scrollRefreshState = 0;
						SearchChatMsgView.this.searchData.setKeyword(query);
						SearchChatMsgView.this.searchActivity.closeSoftInput(SearchChatMsgView.this.searchEdit);
						SearchChatMsgView.this.searchEdit.setSelection(query.length());

						// A typed search always becomes a keyword search, dropping any service id
						// given to search().
						SearchChatMsgView.this.searchMode = 1;
						SearchChatMsgView.this.searchStartId = -1;

						// Integer.MAX_VALUE as start sequence with the clear flag true asks for a
						// fresh result set; load-more passes the manager's start sequence and
						// false instead.
						sendSearchRequest(query, Integer.MAX_VALUE, true);
					}
				}
			}
		});

		this.searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while there is text; clearing the text through it
				// hides it again by way of this watcher.
				if(!TextUtils.isEmpty(s))
					SearchChatMsgView.this.deleteButton.setVisibility(View.VISIBLE);
				else
					SearchChatMsgView.this.deleteButton.setVisibility(View.GONE);
			}
		});

		this.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchChatMsgView.this.searchEdit.setText("");
				SearchChatMsgView.this.searchActivity.showSoftInput(SearchChatMsgView.this.searchEdit);
			}
		});

		this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				if(SearchChatMsgView.this.searchActivity.getMainApp().getNetworkState().getState() == 0) {
					SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getString(R.string.fail_to_connect_net_please_try_again));
					return;
				}
				SearchChatMsgView.this.searchActivity.closeSoftInput(SearchChatMsgView.this.searchEdit);
				// Each row is a TimeLabelViewData; a row without one, or without a sender message,
				// is ignored.
				TimeLabelViewData vd = (TimeLabelViewData) SearchChatMsgView.this.resultList.getItemAtPosition(pos);
				if (vd == null) return;

				ChatMsgViewData msgVD = vd.getSender();
				if (msgVD == null) return;

				String hashKey = SearchChatMsgView.this.searchData.getFilterKey();
				Logger2.wtf("SearchChatMsg", "SearchChatMsgView, hashKey= "+ hashKey + ", serviceID= " + msgVD.getSequence() +", fingerPrint= "+ msgVD.getMsgId() + ", dataHashKey= " + vd.getKey());

				// Three packets go out before the record screen opens: sub-command 58 alone, then
				// 66 and 67, both carrying the chat's filter key and the message sequence in
				// service-id slot 0.
				ProcessMsgPacket loadPacket = ProcessMsgPacket.ofSubCmd(58);
				SearchChatMsgView.this.searchActivity.sendMessage(loadPacket);

				ProcessMsgPacket loadBeforePacket = ProcessMsgPacket.ofSubCmd(66);
				loadBeforePacket.setMsgHashkey(hashKey);
				loadBeforePacket.setServiceId(0, msgVD.getSequence());
				SearchChatMsgView.this.searchActivity.sendMessage(loadBeforePacket);

				ProcessMsgPacket loadAfterPacket = ProcessMsgPacket.ofSubCmd(67);
				loadAfterPacket.setMsgHashkey(hashKey);
				loadAfterPacket.setServiceId(0, msgVD.getSequence());
				SearchChatMsgView.this.searchActivity.sendMessage(loadAfterPacket);
				ActivitySwitcher.openChatMsgRecord(SearchChatMsgView.this.searchActivity, msgVD.getMsgId(), hashKey);
			}
		});

		this.resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View itemView, int pos, long id) {
				// Keeps the menu so onDestroyState can reach it; returning true consumes the long
				// press so no item click follows it.
				TimeLabelViewData vd = (TimeLabelViewData) SearchChatMsgView.this.resultList.getItemAtPosition(pos);
				if (vd != null) {
					ChatMsgViewData msgVD = vd.getSender();
					if (msgVD != null)
						SearchChatMsgView.this.contextMenu = ChatMsgMenu.create(SearchChatMsgView.this.searchActivity, msgVD);
				}

				return true;
			}
		});

		this.resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Tracking state for this listener only: whether a drag is in progress, the first
			// visible position and the top row's edges and height from the last callback, and the
			// signed distance moved since the drag began.
			private boolean scrolling;
			private int lastFirstVisible;
			private int lastTop;
			private int lastBottom;
			private int lastChildHeight;
			private int accumulatedOffset;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll closes the keyboard, even on an empty list.
				SearchChatMsgView.this.searchActivity.closeSoftInput(SearchChatMsgView.this.searchEdit);

				if (view.getCount() == 0) {
					return;
				}

				switch (scrollState) {
				// A new drag records the top row as the baseline for onScroll and zeroes the
				// accumulated offset.
				case SCROLL_STATE_TOUCH_SCROLL:
					View topView = view.getChildAt(0);
					this.lastFirstVisible = view.getFirstVisiblePosition();
					this.lastTop = topView.getTop();
					this.lastBottom = topView.getBottom();
					this.lastChildHeight = topView.getHeight();
					scrolling = true;
					this.accumulatedOffset = 0;
					break;
				case SCROLL_STATE_IDLE:
					scrolling = false;
					break;
				}

				// The outer scrollState still holds the previous state here, so this fires when a
				// drag ends by lifting the finger or turning into a fling, and only if no
				// load-more is already pending.
				if (SearchChatMsgView.this.scrollState == SCROLL_STATE_TOUCH_SCROLL &&
						(scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) &&
						SearchChatMsgView.this.scrollRefreshState == 0 && SearchChatMsgView.this.resultList != null) {
					if(SearchChatMsgView.this.searchActivity.getMainApp().getNetworkState().getState() == 0) {
						SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getString(R.string.fail_to_connect_net_please_try_again));
					} else {
						// Loads more only when the last row is visible: with 30 rows, last visible
						// position 29 plus 1 equals the count.
						if (SearchChatMsgView.this.resultList.getLastVisiblePosition() + 1 == SearchChatMsgView.this.resultList.getCount()) {
							Logger2.info("SearchChatMsgView onScrollStateChanged PullEnd");
							SearchChatMsgView.this.scrollRefreshState = 1;
							String keyword = SearchChatMsgView.this.searchData.getKeyword();

							onPullRefresh(keyword);
						}
					}
				}

				// Stored last so the check above compares against the state before this change.
				SearchChatMsgView.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Offsets are measured only during a drag begun in onScrollStateChanged.
				if (totalItemCount == 0 || !this.scrolling) {
					return;
				}

				View topView = view.getChildAt(0);
				if (topView == null) {
					return;
				}

				int top = topView.getTop();
				int bottom = topView.getBottom();
				int childHeight = topView.getHeight();
				int offset = 0;

				// When the top row changes, the saved edge shifts by one row height so it refers
				// to the new top row. Example: lastFirstVisible 3, lastTop -20, row height 100;
				// the next call reports row 4 with top -10, so lastTop becomes 80 and offset is
				// -90, a move of the content toward the end.
				if (firstVisibleItem > this.lastFirstVisible) {
					this.lastTop += this.lastChildHeight;
					offset = top - this.lastTop;
				} else if (firstVisibleItem < this.lastFirstVisible) {
					this.lastBottom -= this.lastChildHeight;
					offset = bottom - this.lastBottom;
				} else {
					// Same top row: the offset is the change of its bottom edge, so a bottom going
					// from 80 to 60 gives -20.
					offset = bottom - this.lastBottom;
				}

				// A negative sum means the content has moved up overall since the drag began, that
				// is, toward the end of the list.
				this.accumulatedOffset += offset;

				// An outer scrollState other than 0 means the list is not idle; with a negative
				// sum and the last row visible, this starts a load-more during the drag itself.
				if (SearchChatMsgView.this.scrollState != 0 &&
						this.accumulatedOffset < 0 && SearchChatMsgView.this.scrollRefreshState == 0) {
					if(SearchChatMsgView.this.searchActivity.getMainApp().getNetworkState().getState() == 0) {
						SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getString(R.string.fail_to_connect_net_please_try_again));
					} else {
						if (SearchChatMsgView.this.resultList.getLastVisiblePosition() + 1 == SearchChatMsgView.this.resultList.getCount()) {
							Logger2.info("SearchChatMsgView onScroll PullEnd");
							SearchChatMsgView.this.scrollRefreshState = 1;
							String keyword = SearchChatMsgView.this.searchData.getKeyword();

							onPullRefresh(keyword);
						}
					}
				}

				// The current top row becomes the baseline for the next callback.
				this.lastTop = top;
				this.lastBottom = bottom;
				this.lastChildHeight = childHeight;
				this.lastFirstVisible = firstVisibleItem;
			}
		});
	}

	public void search(String keyword, int serviceId) {
		// The filter key picks the chat that sendSearchRequest targets. It is also matched against
		// watermark replies in listener 25.
		// ChatSearchManager.onMemberDelete stores the filter key (the chat's hash key).
		this.searchData.onMemberDelete(keyword);
		// Sends an ItemListMessage carrying the same key right after storing it.
		this.searchActivity.sendMessage(ItemListMessage.createWithText(0, keyword));

		// For hash types 1 and 3 a watermark setting is requested with the key; listener 25
		// applies the reply.
		int type = BaseChatObject.parseHashType(keyword);
		if (type == 1 || type == 3) {
			LoginSettingsMessage settings = LoginSettingsMessage.create(9);
			settings.setText19(keyword);
			this.activity.sendMessage(settings);
		}

		// A service id other than -1 starts a mode-2 search at once, using the id's decimal text
		// as the query; with -1 the screen waits for a typed keyword.
		if (serviceId != -1) {
			this.searchMode = 2;
			this.searchStartId = serviceId;
			String id = String.valueOf(serviceId);
			this.searchData.setKeyword(id);

			this.sendSearchRequest(id, Integer.MAX_VALUE, true);
		} else {
			this.searchMode = 1;
		}
	}

	/**
	 * Builds the request from the filter key, which parseHashKeyInto splits into object type at
	 * index 0 and target id at index 1.
	 */
	private void sendSearchRequest(String query, int lastMsgServerId, boolean isNewQuery) {
		SearchRequest request = SearchRequest.create(9);

		int[] mHashKeyArr = new int[2];
		String hashKey = this.searchData.getFilterKey();
		BaseChatObject.parseHashKeyInto(hashKey, mHashKeyArr);

		// the request expects object types 1 and 3 swapped
		if (mHashKeyArr[0] == 1){
			mHashKeyArr[0] = 3;
		}
		else if(mHashKeyArr[0] == 3){
			mHashKeyArr[0] = 1;
		}

		// The search type is the current mode, while the start sequence and the clear flag come
		// from the caller.
		request.setSearchType(this.searchMode);
		request.setObjectType(mHashKeyArr[0]);
		request.setTimeType(0);
		request.setTargetType(4);
		request.setTargetId(mHashKeyArr[1]);
		request.setSearchString(query);
		request.setStartSeq(lastMsgServerId);
		request.setClearSearchResult(isNewQuery);

		Logger2.wtf("SearchChatMsg", "SearchChatMsgView, hashKey= "+ hashKey + ", searchType= " + mHashKeyArr[0] + ", targetType= " + mHashKeyArr[1] + ", searchKey= " + query + ", startSeq= " + Integer.MAX_VALUE);

		this.searchActivity.sendMessage(request);
	}

	private void onPullRefresh(String query) {
		// onPullRefresh starts nothing while an earlier load-more is still pending.
		if (this.pullRefreshing == 0) {
			this.pullRefreshing = 1;
			// Example: with 20 rows now and 35 after the reply, onSearchComplete scrolls to row
			// 20, the first new one.
			this.lastListCount = this.resultList.getCount();

			this.refreshIcon.setVisibility(View.VISIBLE);
			initRefreshAnimation();
			startRefreshAnimation();

			// Fallback: if no completion arrives within three minutes, searchFinishTask runs
			// onSearchComplete, which clears the flags so another load-more can start.
			this.handler.postDelayed(this.searchFinishTask, 180000L);

			// Continues from the start sequence the manager holds, not the Integer.MAX_VALUE used
			// for a new query.
			int lastMsgServerID = this.searchData.getStartSeq();

			Logger2.info("SearchChatMsg", "SearchChatMsgView, onPullRefresh mHashKey= "+ this.searchData.getFilterKey() + ", lastMsgServerId= " + lastMsgServerID);

			sendSearchRequest(query, lastMsgServerID, false);
		}
	}

	/**
	 * Built once and reused; the identity image matrix with MATRIX scale type draws the icon at
	 * its own size.
	 */
	private void initRefreshAnimation() {
		if (this.refreshAnimation == null) {
			this.refreshIcon.setScaleType(ImageView.ScaleType.MATRIX);

			Matrix matrix = new Matrix();
			this.refreshIcon.setImageMatrix(matrix);

			// Two full turns around the icon's centre every 1000 ms at constant speed, repeating
			// until cleared.
			this.refreshAnimation = new RotateAnimation(0, 720f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			this.refreshAnimation.setInterpolator(new LinearInterpolator());  
			this.refreshAnimation.setDuration(1000);
			this.refreshAnimation.setRepeatCount(Animation.INFINITE);
			this.refreshAnimation.setRepeatMode(Animation.RESTART);
		}
	}

	private void startRefreshAnimation() {
		if (this.refreshAnimation != null) {
			this.refreshIcon.startAnimation(this.refreshAnimation);
		}
	}

	/**
	 * Does nothing when the animation was never built, since then none is running.
	 */
	private void stopRefreshAnimation() {
		if (this.refreshAnimation != null) {
			this.refreshIcon.clearAnimation();
		}
	}

	/**
	 * Ends both a first search and a load-more: hides the dialog and spinner, shows the no-match
	 * text when the manager holds zero or fewer results, and refreshes the list; the null check
	 * lets a late call after onDestroyState return quietly.
	 */
	public void onSearchComplete() {
		if (this.searchData == null) {
			return;
		}

		showSearchingDialog(false);
		boolean emptyResult = this.searchData.getResultCount() <= 0;
		this.noMatchText.setVisibility(emptyResult ? View.VISIBLE : View.GONE);

		stopRefreshAnimation();
		this.refreshIcon.setVisibility(View.GONE);

		this.resultAdapter.notifyDataSetChanged();

		// Only a load-more that added rows scrolls the list to the first new row.
		if ((this.pullRefreshing == 1 || this.scrollRefreshState == 1) && this.resultList.getCount() - this.lastListCount > 0) {
			this.resultList.smoothScrollToPosition(this.lastListCount);
		}

		// Resetting both flags and dropping every pending handler task re-enables load-more and
		// cancels the fallback and the timeout.
		this.pullRefreshing = 0;
		this.scrollRefreshState = 0;
		this.resultList.removeCallbacks(this.searchFinishTask);
		this.handler.removeCallbacksAndMessages(null);
	}

	public void refreshAdapter() {
		if (this.resultAdapter != null)
			this.resultAdapter.notifyDataSetChanged();
	}

	/**
	 * One dialog is made and reused; if it is already showing it is dismissed before being shown
	 * again.
	 */
	private void showSearchingDialog(boolean isShow) {
		if(isShow){
			if (this.searchingDialog == null) {
				this.searchingDialog = new WaitDialog(this.searchActivity);
			}

			if (this.searchingDialog.isShowing()) this.searchingDialog.dismiss();
			// Both the cancel check and the timeout check leave the screen through backAndRelease
			// and return true; the timeout check first shows a timeout toast.
			this.searchingDialog.showTimingCancelable(this.searchActivity.getStringRes(R.string.is_searching), 10000,
					new WaitDialog.CancelCheck() {

				@Override
				public boolean canCancel() {
					SearchChatMsgView.this.searchActivity.backAndRelease();
					return true;
				}
			}, new WaitDialog.TimeoutCheck() {

				@Override
				public boolean shouldDismiss() {
					SearchChatMsgView.this.searchActivity.showToast(SearchChatMsgView.this.searchActivity.getStringRes(R.string.search_chat_msg_timeout));
					SearchChatMsgView.this.searchActivity.backAndRelease();
					return true;
				}
			});
		}else{
			if (this.searchingDialog != null && this.searchingDialog.isShowing())
				this.searchingDialog.dismiss();
		}
	}

	@Override
	protected void registerMessageHandler() {

		// Shows the memo-added toast only for a successful add flagged by isCCAddMemo, and only
		// while this activity is on top.
		this.registerListener(22, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
				switch (pm.getSubCMD()) {

				case MemorandumPM.SUB_ADD_MEMO:
					if (pm.getResult() && pm.isCCAddMemo()) {
						if(searchActivity.getMainApp().getActivityTracker().isTopActivity(searchActivity))
							searchActivity.showMemoAddedToast(pm.getMemoID(0));
					}
					break;

				default:
					break;
				}
			}
		});


		// State 3 resends the pending load-more with the manager's current start sequence, but
		// only while scrollRefreshState is 1.
		this.registerListener(12, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				StateMessage state = StateMessage.fromBundle(msg.getData());
				Logger2.wtf("SearchChatMsg", "SearchChatMsgView, state= " + state.getState()+", mScrollRefreshState= "+ SearchChatMsgView.this.scrollRefreshState + ", lastMsgServerID= "+ SearchChatMsgView.this.searchData.getStartSeq());
				switch (state.getState()) {

				case 3:
					if (SearchChatMsgView.this.scrollRefreshState == 1) {
						String keyword = SearchChatMsgView.this.searchData.getKeyword();

						sendSearchRequest(keyword, SearchChatMsgView.this.searchData.getStartSeq(), false);
					}
					break;

				default:
					break;
				}
			}
		});

		// Sub-command 9 answers the watermark request sent by search(): text19 holds the chat key
		// and text18 the image source, and the list background is set only when the key matches
		// the current filter key and a drawable could be made.
		this.registerListener(25, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				LoginSettingsMessage settings = LoginSettingsMessage.fromBundle(msg.getData());
				switch (settings.getSubCMD()) {

				case 9:
					String hashKey = settings.getText19();
					String url = settings.getText18();

					if(SearchChatMsgView.this.searchData.getFilterKey().equals(hashKey)){
						BitmapDrawable drawable = null;
						if(!TextUtils.isEmpty(url)) drawable = BitmapSaver.createWatermarkDrawable(url, false);
						if(drawable != null) SearchChatMsgView.this.resultList.setBackgroundDrawable(drawable);
					}

					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();

		this.searchActivity = null;

		if (this.searchData != null)
			this.searchData.release();

		this.searchData = null;
		this.searchEdit = null;
		this.deleteButton = null;
		this.searchButton = null;

		if (this.resultList != null)
			this.resultList.setAdapter(null);

		this.resultList = null;
		this.noMatchText = null;
		this.refreshIcon = null;

		if (this.resultAdapter != null)
			this.resultAdapter.release();

		this.resultAdapter = null;

		if (this.searchingDialog != null)
			this.searchingDialog.reset();

		this.searchingDialog = null;

		if (this.handler != null)
			this.handler.removeCallbacksAndMessages(null);

		this.handler = null;

		if (this.contextMenu != null)
			this.contextMenu.updateBackgrounds();

		this.contextMenu = null;
		this.timeoutTask = null;
		this.searchFinishTask = null;

		this.searchStartId = -1;
	}
}
