/*
 * Hosts the web-disk file list: a pager of seven category pages under a row of seven tabs, with an
 * underline that follows the pager as it scrolls. The pages come from WebFileViewAdapter, and the
 * shared WebFileListFG holds the state they all read: current page index, edit mode, selection and
 * target hash key. The options menu and the delete bar change that state and then push a refresh
 * to the child pages. Deletions are confirmed in a dialog and sent through the file manager. The
 * page refreshes again when a message 21 with sub-command 19 reports the removed files.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.WebFileListActivity;
import com.norraVik.adapter.webdisk.WebFileViewAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.view.BaseView;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

public class WebFileListView extends BaseView implements WebFileListChildView.SelectionListener {

	/**
	 * One entry per pager page and tab, seven in all. In this class only the array's length is
	 * read: as the page count in refreshChildPages and as the divisor for the underline width.
	 */
	public static final int[] tabTypes = new int[] {
		101,
		0,
		1,
		2,
		3,
		4,
		100
	};

	private WebFileListActivity webFileListActivity = null;
	/**
	 * Shared list state read by this view and its child pages. Taken from the main app in
	 * attachActivity, so attachActivity must run before any other method here; newInstance does
	 * this.
	 */
	private WebFileListFG fileManager = null;

	private ViewPager viewPager = null;
	private WebFileViewAdapter adapter = null;
	private TabIndicator tabIndicator = null;

	private RelativeLayout selectBar = null;
	private TextView selectAllText = null;
	private Button deleteButton = null;

	public static WebFileListView newInstance(BaseActivity activity) {
		WebFileListView result = new WebFileListView();

		result.attachActivity(activity);

		return result;
	}

	public WebFileListView() {
		super();

		setLayoutResId(R.layout.act_web_file);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.webFileListActivity = (WebFileListActivity) activity;
		this.fileManager = this.webFileListActivity.getMainApp().getWebFileListFG();
	}

	public void setPath(String path) {
		this.fileManager.onMemberDelete(path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.viewPager = (ViewPager)this.rootView.findViewById(R.id.view_pager);
		this.selectBar = (RelativeLayout)this.rootView.findViewById(R.id.selectBarRl);
		this.selectAllText = (TextView)this.rootView.findViewById(R.id.selectAllTv);
		this.deleteButton = (Button)this.rootView.findViewById(R.id.deleteBtn);

		// TabIndicator looks up its tabs in rootView, so it must be built after super.onCreateView
		// has inflated the layout.
		this.tabIndicator = new TabIndicator();

		this.bindListeners();

		this.adapter = new WebFileViewAdapter(this.webFileListActivity, this);
		this.viewPager.setAdapter(this.adapter);
		return this.rootView;
	}

	private void bindListeners() {
		this.selectAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete bar passes null so that onFileClicked treats the action as a bulk
				// delete of the current selection rather than of one item.
				onFileClicked(null);
			}
		});

		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (tabIndicator != null) {
					// Called on every scroll frame so the underline moves with the finger, not
					// only when a page settles.
					tabIndicator.scrollLine(position, positionOffset);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Acts only when the settled page differs from the file manager's index; selectTab
				// recolours the tabs and also stores the new index.
				if (fileManager.getCurrentDirIndex() != position) {
					Logger2.wtf("webFile~", "WebFileListView(onPageSelected) : " + fileManager.getCurrentDirIndex() + " --> " + position);
					tabIndicator.selectTab(position);

					if (tabIndicator != null) {
						tabIndicator.setCurrentIndex(position);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.webFileListActivity.backAndRelease();
			break;

		case R.id.item_first:
			// Refreshes only the visible page after toggling background refresh; getChildView can
			// return null for a page the adapter has not built.
			this.fileManager.toggleBgRefresh();

			int dirIndex = this.fileManager.getCurrentDirIndex();

			WebFileListChildView child = this.adapter.getChildView(dirIndex);
			if (child != null) {
				child.refreshList();
			}
			break;

		case R.id.item_second:
			if (this.adapter != null) {
				// Toggling edit mode changes every page's rows, so all pages are refreshed, not
				// just the visible one.
				this.fileManager.toggleEditMode();
				this.refreshChildPages();
			}
			break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onShow() {
		super.onShow();

		// 设置title等参数
		this.updateTitle();

		if (this.adapter != null) {
			// 处理当前页面的逻辑
			int dirIndex = this.fileManager.getCurrentDirIndex();
			// Page 0 is not forwarded onShow here.
			if (dirIndex != 0) {
				WebFileListChildView child = this.adapter.getChildView(dirIndex);
				if (child != null) {
					child.onShow();
				}
			}
		}
	}

	/**
	 * Updates the menu label and select bar first, then tells each built page that its data
	 * changed; pages not yet built are skipped.
	 */
	private void refreshChildPages() {
		this.updateSelectBar();

		for (int i = 0; i < tabTypes.length; i++) {
			WebFileListChildView pageView = this.adapter.getChildView(i);
			if (pageView != null) {
				pageView.notifyDataChanged();
			}
		}
	}

	private void updateTitle() {
		String targetHashKey = this.fileManager.getHashKey();
		// With no target key the title and select bar are left as they were.
		if (targetHashKey == null) {
			return ;
		}

		// 先设置选择按钮
		this.updateSelectBar();

		// 标题
		int titleId = R.string.my_file;
		// An empty key keeps "my file". Otherwise parseHashType decides: types 1 to 3 give the
		// web-file title, and any other type, including unknown ones, gives the offline-file
		// title.
		if (!"".equals(targetHashKey)) {
			switch (BaseChatObject.parseHashType(targetHashKey)) {
			case 1:
			case 2:
			case 3:
				titleId = R.string.webfile_list;
				break;

			default:
				titleId = R.string.offline_file;
				break;
			}
		}

		this.webFileListActivity.setTitle(titleId);
	}

	private void updateSelectBar() {
		// Menu item 1 reads "cancel" while in edit mode and "choose" otherwise, and the select bar
		// is shown only in edit mode.
		this.webFileListActivity.getHeadMenu().setMenuItem(1, false, (this.fileManager.isEditMode() ? R.string.cancel : R.string.choose));

		this.selectBar.setVisibility(this.fileManager.isEditMode() ? View.VISIBLE : View.GONE);
	}

	/**
	 * @see com.norraVik.view.webdisk.WebFileListChildView.SelectionListener
	 */
	@Override
	public void onSelectionChanged(int selectedCount) {
		// With 0 selected the button shows the plain delete label; with 3 selected, delete_n is
		// formatted with 3.
		if (selectedCount == 0) {
			this.deleteButton.setText(R.string.delete);
		} else {
			this.deleteButton.setText(String.format(this.webFileListActivity.getStringRes(R.string.delete_n), selectedCount));
		}
	}

	@Override
	public void onFileClicked(final WebFileListFG.WebFileItem fileItem) {
		boolean isDownloaded;
		// A null item is a bulk delete and needs at least one selected file. A non-null item
		// deletes just that entry.
		if (fileItem == null) {
			// 删除按钮
			if (this.fileManager.getSelectedCount() == 0) {
				this.webFileListActivity.showToastRes(R.string.please_select_file);
				return ;
			} else {
				isDownloaded = this.fileManager.hasDownloadingInSelection(this.webFileListActivity.getMainApp());
			}
		} else {
			// 单条网盘件删除
			isDownloaded = fileItem.isDownloadedFrom(this.webFileListActivity.getMainApp());
		}

		// Both the confirm and neutral buttons pass the same fileItem, null in the bulk case. The
		// boolean says whether downloaded copies are deleted too.
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2).setMessageRes(R.string.confirm_delete_select_file).setTitleRes(R.string.can_not_find_when_deleted)
				.setButtonOrientation(ButtonOrientation.HORIZONTAL).setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						fileManager.requestDeleteFiles(webFileListActivity, false, fileItem);
						return true;
					}
				}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						return true;
					}
				});
		// The extra button that also removes downloaded files appears only when something local
		// exists. With three buttons the layout switches to vertical.
		if (isDownloaded) {
			builder.setNeutralButton(R.string.delete_msg_and_loaded_file, new CommonDialog.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(CommonDialog dialog) {
					fileManager.requestDeleteFiles(webFileListActivity, true, fileItem);
					return true;
				}
			}).setButtonOrientation(ButtonOrientation.VERTICAL);
		}
		builder.show();

	}

	@Override
	protected void registerMessageHandler() {

		this.registerListener(21, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				ChatMessageRequest request = ChatMessageRequest.fromBundle(msg.getData());
				// Sub-command 19 reports deleted files; the manager drops them and every page is
				// redrawn.
				switch (request.getSubCMD()) {
				case 19:
					// 删除网盘件
					fileManager.removeFiles(request);
					refreshChildPages();
					break;
				}
			}
		});
	}

	private class TabIndicator implements View.OnClickListener {

		/**
		 * Tab views keyed 0 to 6 in pager order, so a tab's position equals its page index.
		 */
		private HashList<Integer, TextView> tabViews = null;

		private ImageView animLine = null;
		private float tabWidth = 0;
		private int currentIndex = 0;

		TabIndicator() {
			this.tabViews = new HashList<Integer, TextView>();

			TextView tabAll = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_all);
			tabAll.setOnClickListener(this);
			this.tabViews.append(0, tabAll);

			TextView tabFolder = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_folder);
			tabFolder.setOnClickListener(this);
			this.tabViews.append(1, tabFolder);

			TextView tabDoc = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_doc);
			tabDoc.setOnClickListener(this);
			this.tabViews.append(2, tabDoc);

			TextView tabImage = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_image);
			tabImage.setOnClickListener(this);
			this.tabViews.append(3, tabImage);

			TextView tabVideo = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_video);
			tabVideo.setOnClickListener(this);
			this.tabViews.append(4, tabVideo);

			TextView tabAudio = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_audio);
			tabAudio.setOnClickListener(this);
			this.tabViews.append(5, tabAudio);

			TextView tabOthers = (TextView) WebFileListView.this.rootView.findViewById(R.id.tv_others);
			tabOthers.setOnClickListener(this);
			this.tabViews.append(6, tabOthers);

			this.animLine = (ImageView) WebFileListView.this.rootView.findViewById(R.id.iv_tab_anime_line);

			this.updateLineWidth();
		}

		void updateLineWidth() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WebFileListView.this.webFileListActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			ViewGroup.LayoutParams lp = this.animLine.getLayoutParams();
			// Screen width split evenly across the seven tabs in integer division, e.g. 1080 / 7 =
			// 154 pixels per tab.
			this.tabWidth = displayMetrics.widthPixels / WebFileListView.tabTypes.length;
			lp.width = (int) this.tabWidth;
			this.animLine.setLayoutParams(lp);
		}

		void setCurrentIndex(int position) {
			this.currentIndex = position;
		}

		/**
		 * Gives the underline's left margin from the pager offset. With tabWidth 154 and
		 * currentIndex 2 at offset 0.5, dragging forward gives 77 + 308 = 385. A drag back
		 * (position 1) gives -(154 - 77) + 308 = 231.
		 */
		void scrollLine(int position, float positionOffset) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.animLine.getLayoutParams();
			if (position == this.currentIndex) {
				lp.leftMargin = (int) (this.tabWidth * positionOffset + this.currentIndex * this.tabWidth);
			} else {
				lp.leftMargin = (int) (-(this.tabWidth - this.tabWidth * positionOffset) + this.currentIndex * this.tabWidth);
			}
			this.animLine.setLayoutParams(lp);
		}

		void selectTab(int position) {
			// Does nothing when the tab is already current. Otherwise the old tab turns gray and
			// the new one dodger blue.
			if (this.currentIndex != position) {
				TextView tabView = this.tabViews.get(this.currentIndex);
				if (tabView != null) {
					tabView.setTextColor(WebFileListView.this.webFileListActivity.getColorRes(R.color.gray));
				}

				this.currentIndex = position;

				tabView = this.tabViews.get(this.currentIndex);
				if (tabView != null) {
					tabView.setTextColor(WebFileListView.this.webFileListActivity.getColorRes(R.color.dodgerblue));
				}
			}
		}

		@Override
		public void onClick(View view) {
			// Finds the clicked tab's position and jumps to that page without animation.
			int count = this.tabViews == null ? 0 : this.tabViews.size();
			for (int i = 0; i < count; i++) {
				if (view == this.tabViews.getAt(i)) {
					WebFileListView.this.tabIndicator.selectTab(i);
					WebFileListView.this.viewPager.setCurrentItem(i, false);
					break;
				}
			}
		}
	}

}
