/*
 * Lets the user pick contacts from the phone book and hands the picks to the add-staff input
 * screen. attachActivity creates ContactImportManager and its adapter, starts loading and opens a
 * loading dialog; the load listener closes it and records whether reading was authorized.
 * onCreateView wires a letter side bar that jumps to sections, item clicks that toggle selection
 * and update the head menu count, and a scroll listener that pins and pushes a section header. The
 * first menu item copies the selected contacts into the app's add-staff input manager, opens the
 * input screen and finishes this activity. onViewStop releases the manager.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.AddStaffByImportActivity;
import com.norraVik.adapter.staff.ContactMemberAdapter;
import com.norraVik.objmgr.list.ContactImportManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactItem2;
import com.norraVik.viewData.DataItemHolder;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.bar.SideBar;

public class AddStaffByImportView extends BaseView {
	private AddStaffByImportActivity importActivity = null;
	private ContactImportManager importManager = null;
	private ContactMemberAdapter adapter = null;
	private ListView contactList;
	private SideBar sideBar;
	private TextView topCharText;
	private LinearLayout topLayout;
	private TextView noTipsText;
	private TextView dialogText;
	/**
	 * Starts at -1 so the first onScroll always refreshes the header.
	 */
	private int lastFirstVisible = -1;
	/**
	 * Stays null until the load listener runs, so onCreateView can apply a result that arrived
	 * before the views existed.
	 */
	private Boolean loadedAuthorized = null;
	private LoadingDialog loadingDialog;

	public AddStaffByImportView() {
		setLayoutResId(R.layout.add_staff_by_import);
	}

	public static AddStaffByImportView newInstance(BaseActivity activity) {
		AddStaffByImportView view = new AddStaffByImportView();
		view.attachActivity(activity);
		return view;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		importActivity = (AddStaffByImportActivity) activity;
		importManager = new ContactImportManager(importActivity);
		adapter = new ContactMemberAdapter(importActivity, importManager.getSectionData(), importManager.getContactList());
		importManager.setAdapter(adapter);
		importManager.setLoadListener(new ContactImportManager.LoadListener() {
			@Override
			public void onContactsLoaded(boolean authorized, int count) {
				dismissLoading();
				// The tip is shown when the phone book could not be read.
				loadedAuthorized = authorized;
				if (rootView != null) {
					// Passing true shows the tip, so a failed read (authorized false) passes true;
					// if views are not built yet, onCreateView applies loadedAuthorized later.
					setAuthorizationState(!authorized);
				}
			}
		});
		// Loading starts at attach time, before any view exists; the adapter already points at the
		// manager's section and contact data.
		importManager.load();
		showLoading(importActivity.getString(R.string.msg_loading_please_hold_on));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		contactList = (ListView) rootView.findViewById(R.id.lv_contacts);
		topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
		topCharText = (TextView) rootView.findViewById(R.id.top_char);
		sideBar = (SideBar) rootView.findViewById(R.id.sb_sidebar);
		noTipsText = (TextView) rootView.findViewById(R.id.tv_no_tips);

		dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(char s) {
                // -1 means no contact starts with that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                	contactList.setSelection(position);
                }
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows map straight onto contact list indices; addSelected can refuse a contact,
				// which then stays unmarked.
				ContactItem2 data = importManager.getContactList().getAt(position);
				if(!data.isSelected()){
					if(importManager.addSelected(data)){
						data.setSelected(true);
					}
				} else {
					importManager.removeSelected(data);
					data.setSelected(false);
				}
				// The head menu is refreshed after every toggle with the new selected count.
				createPage(importManager.getSelectedCount());
				adapter.notifyDataSetChanged();
			}
        });

        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@SuppressWarnings("synthetic-access")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The section is a character code: 65 shows "A" in the header. The next section
				// starts on the following row when that row's section differs.
				int section = adapter.getSectionForPosition(firstVisibleItem);
				// If row 4 is in section 65 ("A") and row 5 in 66 ("B"), nextSectionPosition is 5;
				// when they share a section, or row 4 is the last row, it is -1.
				int nextSectionPosition = (firstVisibleItem + 1 < totalItemCount && adapter.getSectionForPosition(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;
				// 滚动
				if (firstVisibleItem != lastFirstVisible || (lastFirstVisible == 0 && firstVisibleItem == 0)) {
					ViewGroup.MarginLayoutParams topItemMarginParam = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
					topItemMarginParam.topMargin = 0;
					topLayout.setLayoutParams(topItemMarginParam);
					topCharText.setText(String.valueOf((char) section));
				}
				// 推动
				if (nextSectionPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = topLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams topItemMarginParam = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
						if (bottom < titleHeight) {
							// With a header 40 px high and the first row ending at 25 px, the
							// margin becomes -15 and the header slides up 15 px; at 40 px or more,
							// a non-zero margin is reset to 0.
							float pushedDistance = bottom - titleHeight;
							topItemMarginParam.topMargin = (int) pushedDistance;
							topLayout.setLayoutParams(topItemMarginParam);
						} else if (topItemMarginParam.topMargin != 0) {
							topItemMarginParam.topMargin = 0;
							topLayout.setLayoutParams(topItemMarginParam);
						}
					}
				}
				lastFirstVisible = firstVisibleItem;
			}
		});
        contactList.setAdapter(adapter);
        adapter.setListView(contactList);
		// Applies a load result that arrived before this method ran.
		if (loadedAuthorized != null) {
			setAuthorizationState(!loadedAuthorized);
		}
		return rootView;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onViewStop() {
		super.onViewStop();
		importManager.release();
	}

	private void createPage(int countNum) {
		// With 3 selected, item 0 is enabled and reads next_step followed by "(3)"; with 0 it is
		// disabled and shows the plain text.
		if(countNum > 0){
			importActivity.getHeadMenu().setItemEnabled(0, true);
			importActivity.getHeadMenu().setTextItem(0, importActivity.getString(R.string.next_step) + "(" + countNum + ")");
		} else {
			importActivity.getHeadMenu().setItemEnabled(0, false);
			importActivity.getHeadMenu().setTextItem(0, importActivity.getString(R.string.next_step));
		}
	}

	public void setAuthorizationState(boolean authorized) {
		String tips = importActivity.getString(R.string.authorization);
		noTipsText.setText(tips);
		// true shows the tip and hides the side bar and header; false does the reverse.
		noTipsText.setVisibility(authorized ? View.VISIBLE : View.INVISIBLE);
		sideBar.setVisibility(authorized ? View.INVISIBLE : View.VISIBLE);
		topLayout.setVisibility(authorized ? View.INVISIBLE : View.VISIBLE);
	}

	private void showLoading(String tips) {
		dismissLoading();
		loadingDialog = new LoadingDialog(importActivity);
		final LoadingDialog.DismissCondition dismissCondition = new LoadingDialog.DismissCondition() {
			@Override
			public boolean onCancel() {
				return true;
			}
		};
		// Unlike ActivateStaffView, this dialog gets no timeout; cancelling is always allowed.
		loadingDialog.show(tips, dismissCondition);
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			importActivity.backAndRelease();
			break;
		case R.id.item_first:
			// Earlier items are cleared first, so only this selection is handed on.
			importActivity.getMainApp().getAddStaffInputManager().getItems().clear();
			for(int i = 0; i < importManager.getSelectedCount(); i++){
	            ContactItem2 data = importManager.getSelectedList().get(i);
				DataItemHolder dataItemHolder = new DataItemHolder(data.getName(), data.getPhone());
				// Every holder gets the view data for the input manager's currently selected
				// index.
				dataItemHolder.setViewData(importActivity.getMainApp().getAddStaffInputManager().getViewData(
						importActivity.getMainApp().getAddStaffInputManager().getSelectedIndex()));
				importActivity.getMainApp().getAddStaffInputManager().addItem(dataItemHolder);
			}
			ActivitySwitcher.openAddStaffByInput(importActivity, -1, importActivity.getEnterpriseId(), null, 0);
			// This activity is finished by class name after the input screen is opened.
			importActivity.getMainApp().getActivityTracker().finishByName(importActivity.getActivityClassName());
			break;
		default:
			break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
}
