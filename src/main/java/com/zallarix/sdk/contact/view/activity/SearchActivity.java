/*
 * Searches the current account's customers as the user types, and opens the tapped contact's
 * detail screen. Each text change posts message 1001 to SearchHandler with a 300 ms delay,
 * replacing any earlier pending message. When the message fires, loader 1 is restarted with the
 * key, and onCreateLoader builds a SearchCustomerLoader for it. The cursor it returns feeds
 * SearchCursorAdapter, and the empty view appears when nothing matches. The handler and adapter
 * must exist before the listeners that use them are attached, and onDestroy removes pending
 * messages and destroys the loader.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.task.SearchCustomerLoader;
import com.zallarix.sdk.contact.view.adapter.SearchCursorAdapter;

import java.lang.ref.WeakReference;

public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
	private View searchContainer;
	private ImageView backButton;
	private ImageView clearButton;
	private EditText searchEditText;
	private ListView resultListView;
	private View contentContainer;
	private TextView emptyView; //空的视图
	private SearchCursorAdapter cursorAdapter;
	private SearchHandler handler;

	/**
	 * Holds the loader most recently built by onCreateLoader, so cancelSearch can stop a load
	 * still in flight.
	 */
	private Loader<Cursor> loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_search2);
		// Order matters: initViews binds the views, registerHomeReceiver creates the handler and
		// adapter, and unregisterHomeReceiver attaches listeners that rely on both.
		initViews();
		registerHomeReceiver();
		unregisterHomeReceiver();
	}

	private void initViews() {
		searchContainer = findViewById(ContactResources.IdRes.search_container);
		backButton = (ImageView) findViewById(ContactResources.IdRes.search_back);
		clearButton = (ImageView) findViewById(ContactResources.IdRes.clear);
		searchEditText = (EditText) findViewById(ContactResources.IdRes.et_search);
		resultListView = (ListView) findViewById(ContactResources.IdRes.lv_search);
		contentContainer = findViewById(ContactResources.IdRes.content_container);
		emptyView = (TextView) findViewById(ContactResources.IdRes.empty_view);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					finish();
					// Passing 0 for both animations closes the screen without an exit transition.
					overridePendingTransition(0, 0);
				}
			}
		});

		startEnterAnimation();
	}

	/**
	 * 开始进入动画
	 */
	private void startEnterAnimation() {
		Animation anim = AnimationUtils.loadAnimation(getBaseContext(), ContactResources.AnimRes.sdk_contact_anim_right_in);
		searchContainer.setVisibility(View.VISIBLE);
		searchContainer.startAnimation(anim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing message 1001 keeps a delayed search from restarting the loader after the screen
		// is gone.
		handler.removeMessages(1001);
		resultListView.setOnItemClickListener(null);
		resultListView.setAdapter(null);
		cursorAdapter.changeCursor(null);
		// Id 1 matches the id used by restartLoader in SearchHandler.
		getSupportLoaderManager().destroyLoader(1);
	}

	public void registerHomeReceiver() {
		handler = new SearchHandler(this);

		cursorAdapter = new SearchCursorAdapter(this, null);
		resultListView.setAdapter(cursorAdapter);
	}

	public void unregisterHomeReceiver() {
		//监听搜索框
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text schedules a search with the trimmed text, so input of only
				// spaces searches with an empty key.
				if (s.length() != 0) {
					setClearVisible(true);
					scheduleSearch(searchEditText.getText().toString().trim());
				} else {
					setClearVisible(false);
					// Clearing the field cancels any pending or running search and removes the
					// shown results and empty view.
					cancelSearch();
					cursorAdapter.changeCursor(null);
					emptyView.setVisibility(View.GONE);
				}
			}
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is a Cursor, and an empty or closed one is ignored.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
					return;
				}

				long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
				Intent intent =new Intent(SearchActivity.this, ContactDetailActivity.class);
				intent.putExtra("contact_id", contactId);
				startActivity(intent);
				// The search screen finishes, so going back from the detail screen skips it.
				finish();
			}
		});

		resultListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput();
				}
				// Returning false lets the list keep handling scrolls and clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers afterTextChanged, which cancels the search and
				// clears the results.
				searchEditText.setText(null);
				setClearVisible(false);
			}
		});
	}

	/**
	 * 是否显示搜索框右侧的清空图标
	 */
	private void setClearVisible(boolean visible) {
		clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * This debounces typing. If "a" is typed at 0 ms and "ab" at 100 ms, the message for "a" is
	 * removed and only "ab" runs, at about 400 ms.
	 */
	private void scheduleSearch(String searchKey) {
		cancelSearch();
		Message message = handler.obtainMessage(1001, searchKey);
		handler.sendMessageDelayed(message, 300);
	}

	private void cancelSearch() {
		handler.removeMessages(1001);
		if(loader != null){
			loader.cancelLoad();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String searchKey = args.getString("searchKey");
		loader = new SearchCustomerLoader(this, Account.getCurrentAccountId(), searchKey);
		return loader;
	}

	public void showResults(Loader<Cursor> loader, Cursor cursor) {
		cursorAdapter.changeCursor(cursor);
		// Once results arrive the content area turns white, whether or not there are matches.
		contentContainer.setBackgroundColor(Color.WHITE);
		if(cursor == null || cursor.isClosed() || cursor.getCount() == 0){
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw LoaderCallbacks type hands data in as Object, so it is cast to the Cursor that
		// the loader produces.
		showResults(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		cursorAdapter.changeCursor(null);
	}

	private static class SearchHandler extends Handler{
		/**
		 * A weak reference keeps a delayed message from holding a destroyed activity in memory.
		 */
		private WeakReference<SearchActivity> activityRef;

		public SearchHandler(SearchActivity activity){
			activityRef = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Only message 1001 is handled. Others are dropped because dispatchMessage is
			// overridden without calling the superclass.
			if(msg.what == 1001){
				String searchKey = (String)msg.obj;
				performSearch(searchKey);
			}
		}

		private void performSearch(String searchKey) {
			SearchActivity activity = activityRef.get();
			// A search that fires after the activity is collected or finishing is skipped.
			if(activity == null || activity.isFinishing()){
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("searchKey", searchKey);
			// restartLoader drops any previous load for id 1 and calls onCreateLoader with this
			// bundle.
			activity.getSupportLoaderManager().restartLoader(1, bundle, activity);
		}
	}
}
