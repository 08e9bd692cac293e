/*
 * Lists a company's members in a letter-sectioned ListView, with a side letter bar for jumping and
 * a pinned header that shows the current section's letter and is pushed up as the next section
 * arrives. As in the department view, create() sets the shared contact manager before
 * attachActivity() builds the adapter from it; onCreateView() then finds the views, and
 * bindListeners() wires the manager listener, side bar, clicks and scrolling before attaching the
 * adapter. When members are not loaded, onShow() or reloadData() hide the list and show a loading
 * panel if the request starts. A message handler later restores or hides the list once a result
 * for the current company arrives. Scroll tracking lives in lastFirstVisible and scrollLocked,
 * which onDestroyState() resets.
 */
package com.norraVik.view.companyContacts;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.contacts.CompanyContactsAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.list.JsEventListener;

public class CompanyContactsByLetterView extends BaseView {
	/**
	 * Holds the list content; it is hidden while a load is pending and shown again by the message
	 * handler once results exist.
	 */
	private View fragmentView = null;
	private ListView listView = null;

	private SideBar sideBar = null;
	private TextView dialogTextView = null;
	private LinearLayout topLayout = null;
	private TextView topCharView = null;

	/**
	 * Starts at -1, so the first onScroll call always counts as a change of first visible row and
	 * sets the header.
	 */
	private int lastFirstVisible = -1;
	/**
	 * True while the last row is on screen, so a fling that reaches the end counts as stopped in
	 * onScrollStateChanged().
	 */
	private boolean scrollLocked = false;
	private CompanyContactsAdapter letterAdapter = null;

	private RelativeLayout loadingLayout = null;

	private CompanyContactManager2 contactData = null;

	public CompanyContactsByLetterView() {
		this.setLayoutResId(R.layout.act_company_contacts_by_letter);
	}

	public static CompanyContactsByLetterView create(BaseActivity activity, CompanyContactManager2 contactData) {
		CompanyContactsByLetterView view = new CompanyContactsByLetterView();
		view.contactData = contactData;
		view.attachActivity(activity);
		view.createView();
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.letterAdapter = new CompanyContactsAdapter(this.activity, this.contactData);
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		super.onCreateView(arg0, arg1, arg2);

		this.fragmentView = this.rootView.findViewById(R.id.fragment);
		this.topLayout = (LinearLayout) this.rootView.findViewById(R.id.top_layout);
		this.topCharView = (TextView) this.rootView.findViewById(R.id.top_char);
		this.sideBar = (SideBar) this.rootView.findViewById(R.id.sidrbar);
		this.dialogTextView = (TextView) this.rootView.findViewById(R.id.dialog);
		this.sideBar.setTextView(this.dialogTextView);

		this.listView = (ListView) this.rootView.findViewById(R.id.rv_list);
		this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_loading);

		// Side bar and header stay invisible until a load result with a positive total makes them
		// visible.
		this.sideBar.setVisibility(View.INVISIBLE);
		this.topLayout.setVisibility(View.INVISIBLE);
		this.bindListeners();

		return this.rootView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		boolean isLoadedData = this.contactData.isMembersLoaded();
		Logger2.wtf("companyContact~", "CompanyContactsByLetterView(onShow) : " + isLoadedData);
		if (isLoadedData) {
			this.letterAdapter.notifyDataSetChanged();
		} else {
			// 获取网络状态
			if (activity.getMainApp().getNetworkState().getState() == 3) {
				this.fragmentView.setVisibility(View.GONE); // 隐藏视图
				// fragmentView is hidden before the request either way, but the loading panel
				// appears only if requestRefreshByLetter() returns true.
				if (this.contactData.requestRefreshByLetter(activity)) {
					this.loadingLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (activity.getMainApp().getNetworkState().getState() == 0) {
					activity.showToastRes(R.string.net_error_please_check);
				} else {
					activity.showToastRes(R.string.msg_loading_please_hold_on);
				}
			}
		}
	}

	/***
	 * 重新加载数据
	 */
	public void reloadData() {
		// Unlike onShow(), this requests a refresh without checking network state, and does
		// nothing when members are already loaded.
		boolean isLoadedData = this.contactData.isMembersLoaded();
		Logger2.wtf("companyContact~", "CompanyContactsByLetterView(reloadData) : " + isLoadedData);
		if (!isLoadedData) {
			this.fragmentView.setVisibility(View.GONE); // 隐藏视图
			if (this.contactData.requestRefreshByLetter(activity)) {
				this.loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindListeners() {
		// 设置组员数据变动监听
		this.contactData.putItem(String.valueOf(0), new JsEventListener() {
			@Override
			public void onEvent(int tabindex, int index, String data) {
				if (null != CompanyContactsByLetterView.this.letterAdapter) {
					CompanyContactsByLetterView.this.letterAdapter.postRefresh(Integer.valueOf(data));
				}
			}

			@Override
			public void onToggle(boolean changed) {
				if (null != CompanyContactsByLetterView.this.letterAdapter) {
					CompanyContactsByLetterView.this.letterAdapter.notifyDataSetChanged();
				}
			}
		});

		// 添加滚动监听
		this.sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
			@Override
			public void onTouchingLetterChanged(char s) {
				// 该字母首次出现的位置
				int position = CompanyContactsByLetterView.this.letterAdapter.getPositionForSection(s);
				// -1 means no position was found for that letter, so the list stays where it is.
				if (position != -1) {
					CompanyContactsByLetterView.this.listView.setSelection(position);
				}
			}
		});

		// 设置联系人点击事件
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
				// The raw ListView position is passed with tab index 0 straight to the manager;
				// the adapter is not consulted.
				CompanyContactsByLetterView.this.contactData.clickItem(CompanyContactsByLetterView.this.activity, 0, position);
			}
		});

		// 设置滑动监听
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (null != CompanyContactsByLetterView.this.letterAdapter) {
					// With the AbsListView constants 0 as idle and 2 as fling, the list counts as
					// settled when idle, or when flinging with the last row visible. A fling that
					// reaches the end sets scrollLocked, so the adapter gets setScrolling(false)
					// and a full redraw, while a touch scroll (state 1) gives setScrolling(true)
					// and no redraw.
					boolean isScrolling = (scrollState == 2 && CompanyContactsByLetterView.this.scrollLocked) || scrollState == 0;
					CompanyContactsByLetterView.this.letterAdapter.setScrolling(!isScrolling);
					Logger2.debug("刷新测试" + ", scrollState=" + scrollState + ", locked=" + CompanyContactsByLetterView.this.scrollLocked);
					if (isScrolling) {
						CompanyContactsByLetterView.this.letterAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 40 rows, first visible 32 and 8 visible, 32 + 8 == 40, so the end
				// is reached. An empty list, where the total is 0, never locks.
				if ((totalItemCount != 0 && (visibleItemCount + firstVisibleItem) == totalItemCount)) {
					CompanyContactsByLetterView.this.letterAdapter.setScrolling(false);
					CompanyContactsByLetterView.this.scrollLocked = true;
				} else {
					CompanyContactsByLetterView.this.scrollLocked = false;
				}

				// section holds a character code; the header text casts it back to char. The next
				// section starts on the following row when that row's section differs.
				int section = CompanyContactsByLetterView.this.letterAdapter.getSectionForPosition(firstVisibleItem);
				// nextSecPosition is the following row only when that row starts a new section;
				// for example, if row 10 is in 'B' and row 11 in 'C', a first visible row of 10
				// gives 11, otherwise -1.
				int nextSecPosition = (firstVisibleItem + 1 < totalItemCount && CompanyContactsByLetterView.this.letterAdapter.getSectionForPosition(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;

				// The header margin and letter are reset only when the first visible row changes
				// or sits at the top, not on every pixel of scrolling within one row.
				if (firstVisibleItem != CompanyContactsByLetterView.this.lastFirstVisible || firstVisibleItem == 0) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) CompanyContactsByLetterView.this.topLayout.getLayoutParams();
					params.topMargin = 0;
					CompanyContactsByLetterView.this.topLayout.setLayoutParams(params);
					CompanyContactsByLetterView.this.topCharView.setText(String.valueOf((char) section));
				}

				// Push effect: with a 60 px header and the first row's bottom at 25 px, the margin
				// becomes 25 - 60 = -35, sliding the header up by 35 px. Once the bottom is back
				// to 60 px or more, the margin returns to 0.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = CompanyContactsByLetterView.this.topLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) CompanyContactsByLetterView.this.topLayout.getLayoutParams();

						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							CompanyContactsByLetterView.this.topLayout.setLayoutParams(params);
						} else if (params.topMargin != 0) {
							params.topMargin = 0;
							CompanyContactsByLetterView.this.topLayout.setLayoutParams(params);
						}
					}
				}

				// Recorded after the header update, so the next call can tell whether the first
				// visible row has moved.
				CompanyContactsByLetterView.this.lastFirstVisible = firstVisibleItem;
			}
		});

		// The adapter is attached only after all listeners are set, and it is then given the list
		// so it can reach it directly.
		this.listView.setAdapter(this.letterAdapter);
		this.letterAdapter.setListView(this.listView);
	}

	@Override
	protected void registerMessageHandler() {
		// Messages under id 11 are decoded as ContactSortPM from the message bundle. Only
		// sub-command 15 is acted on, and only when group index 0 equals the current company id,
		// so results for another company leave the view unchanged.
		this.registerListener(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ContactSortPM processMessage = ContactSortPM.fromBundle(msg.getData());
				switch (processMessage.getSubCMD()) {
				case 15:
					// 刷新获取数据后,刷新视图
					if (processMessage.getGroupIndex(0) == CompanyContactsByLetterView.this.contactData.getCurrentCompanyId()) {
						// The loading panel is hidden in both branches. A positive total shows the
						// list, side bar and header, while zero or fewer keeps the list hidden and
						// the side bar and header invisible.
						if (processMessage.getTotal() > 0) {
							CompanyContactsByLetterView.this.loadingLayout.setVisibility(View.GONE); // 取消loading视图
							CompanyContactsByLetterView.this.fragmentView.setVisibility(View.VISIBLE); // 显示视图
							CompanyContactsByLetterView.this.sideBar.setVisibility(View.VISIBLE);
							CompanyContactsByLetterView.this.topLayout.setVisibility(View.VISIBLE);
						} else {
							CompanyContactsByLetterView.this.loadingLayout.setVisibility(View.GONE); // 取消loading视图
							CompanyContactsByLetterView.this.fragmentView.setVisibility(View.GONE); // 隐藏视图
							CompanyContactsByLetterView.this.sideBar.setVisibility(View.INVISIBLE);
							// 清除占位头
							CompanyContactsByLetterView.this.topLayout.setVisibility(View.INVISIBLE);
						}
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
		this.fragmentView = null;
		this.listView = null;
		this.sideBar = null;
		this.dialogTextView = null;
		this.topLayout = null;
		this.topCharView = null;
		// Resetting the scroll tracking makes a view rebuilt later start as if never scrolled.
		this.lastFirstVisible = -1;
		this.scrollLocked = false;
		this.loadingLayout = null;
		this.contactData = null;
		// The adapter is released before its reference is dropped, and the null check keeps a
		// repeated call from releasing it twice.
		if (null != this.letterAdapter) {
			this.letterAdapter.release();
			this.letterAdapter = null;
		}
	}
}
