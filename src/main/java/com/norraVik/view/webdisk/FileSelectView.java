/*
 * Shows a local folder as a list in which the user picks files, then sends those picks to a chat,
 * a web page, a task, a shared attachment, the net-disk upload queue or a member picker. The
 * integer mode decides which buttons show and what a tap does; pageType decides sorting and how
 * the path is shown. FileSelectManager holds the listing and the selection, and FileSelectAdapter
 * renders it. Every navigation step sets currentPath, then calls loadFiles and then refreshView.
 * refreshView redraws buttons, hints and breadcrumbs, and queues a task that totals the size of
 * the selected files.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectActivity;
import com.norraVik.adapter.webdisk.FileSelectAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.FileSelectManager;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.norraVik.task.CountSelectedFileSizeTask;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.NavigationBar;
import com.norraVik.widget.menu.ChatMsgActionMenu;
import com.norraVik.widget.menu.RoundCornerButtonsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class FileSelectView extends BaseView
{
	/**
	 * Set once by attachActivity; every action and navigation call runs through this activity.
	 */
	private FileSelectActivity fileSelectActivity = null;
	/**
	 * Holds the listing of currentPath and the selected paths; the adapter and the click handlers
	 * both read it, so it is the single source of selection state.
	 */
	private FileSelectManager selectionModel = null;
	private FileSelectAdapter adapter = null;
	private ListView listView = null;
	private TextView fileCountView = null;
	private TextView fileSizeView = null;
	private RelativeLayout infoBar = null;
	private TextView uploadDirView = null;
	private RelativeLayout selectedCountHint = null;
	private RelativeLayout selectedSizeHint = null;

	/**
	 * Values used: 0 sends to chat, 1 browses, 2 multi-selects for forwarding, 3, 4 and 6 upload
	 * with count and size limits, and 5 queues a net-disk upload.
	 */
	private int mode = 0; // 页面(根据不同的模式显示不同的按钮布局)
	private int pageType = 0; // 页面内容类型
	private String rootName = null;
	private String rootPath = null;
	/**
	 * Absolute path of the shown folder, kept with a trailing slash by navigateTo and navigateUp,
	 * so that string replace against rootPath and the scroll-state keys line up.
	 */
	private String currentPath = null;

	private Button sendButton = null;
	private Button transmitButton = null;

	private NavigationHolder navigationHolder = null; // 导航

	private RelativeLayout emptyView = null;

	// 记录已访问过的目录的路径和显示名称
	private HashList<String, String> pathStack = null;

	/**
	 * Saved list positions keyed by folder path; navigateTo writes the entry for the folder being
	 * left, and navigateUp reads the entry for the folder it returns to.
	 */
	private HashList<String, ScrollState> scrollStates = null;

	public FileSelectView()
	{
		// The adapter is built around the selection model here, but the model only gets its
		// adapter back in attachActivity, so an instance is not usable until it is attached.
		this.setLayoutResId(R.layout.upload_file_select_page);
		this.selectionModel = new FileSelectManager();
		this.adapter = new FileSelectAdapter(this.selectionModel);
	}

	/**
	 * 生成本页面的实例
	 * 
	 * @param activityParent activity引用
	 * @return FileSelectView - 本页面的实例
	 */
	public static FileSelectView create(BaseActivity activityParent)
	{
		// The activity passed in must be a FileSelectActivity, because attachActivity casts it;
		// the path stack is created only by this factory, not by the constructor.
		FileSelectView newOne = new FileSelectView();
		newOne.attachActivity(activityParent);
		newOne.initPathStack();
		return newOne;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		// This cast throws ClassCastException for any other BaseActivity subclass.
		this.fileSelectActivity = (FileSelectActivity) activity;
		this.adapter.init(this.fileSelectActivity, this);
		this.selectionModel.setAdapter(this.adapter);

		// A fresh map on each attach, so scroll positions saved under an earlier activity are
		// dropped.
		this.scrollStates = new HashList<String, ScrollState>();
	}

	private void initPathStack()
	{
		this.pathStack = new HashList<String, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Must come after super.onCreateView because NavigationHolder looks up its views in
		// rootView, and before setListeners, which registers the breadcrumb listener on it.
		this.navigationHolder = new NavigationHolder();

		this.listView = (ListView) this.rootView.findViewById(R.id.listview_files);
		this.listView.setAdapter(this.adapter);

		this.fileCountView = (TextView) this.rootView.findViewById(R.id.file_count);
		this.fileSizeView = (TextView) this.rootView.findViewById(R.id.file_size);
		this.infoBar = (RelativeLayout) this.rootView.findViewById(R.id.relativelayout_infobar);

		this.uploadDirView = (TextView) this.rootView.findViewById(R.id.tv_upload_dir);

		this.sendButton = (Button) this.rootView.findViewById(R.id.btn_send);
		this.transmitButton = (Button) this.rootView.findViewById(R.id.transmit_file);

		// 选中文件数量的提示
		this.selectedCountHint = (RelativeLayout) this.rootView.findViewById(R.id.rl_hint_selected_count);

		// 选中文件总大小的提示
		this.selectedSizeHint = (RelativeLayout) this.rootView.findViewById(R.id.rl_hint_selected_filesize);

		this.emptyView = (RelativeLayout) this.rootView.findViewById(R.id.noDataPageRl);
		((ImageView) this.rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.hint_no_file);
		((TextView) this.rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_file_downloaded);
		// 初始化监听器
		this.setListeners();

		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
		case android.R.id.home: // 左返回按钮
		{
			// The back arrow first climbs one folder; only at the root, or with an empty path
			// stack, does it leave the activity.
			if (!this.navigateUp())
			{
				this.fileSelectActivity.backAndRelease();
			}
		}
			break;

		case R.id.item_first:
		{
			// Toggles between browse mode 1 and multi-select mode 2; leaving multi-select also
			// clears the selection, so checked files are not carried into browsing.
			if (this.mode == 1)
			{
				this.createPage(2);
				this.refreshView();
			}
			else
			{
				this.createPage(1);
				this.selectionModel.clearSelection();
				this.refreshView();
			}
		}
			break;

		case R.id.item_second:
			// In modes 3, 4 and 6 the matching empty target screen opens and this page closes,
			// except in mode 3, where this page stays open; mode 5 opens the net disk and finishes
			// the activity, and any other mode returns to the current chat session.
			if (this.mode == 3)
			{
				ActivitySwitcher.openWebBroswerEmpty(this.fileSelectActivity);
			}
			else if (this.mode == 4)
			{
				ActivitySwitcher.openWorkTaskEmpty(this.fileSelectActivity);
				this.fileSelectActivity.onBackPressed();
			}
			else if (this.mode == 6)
			{
				ActivitySwitcher.openCommonAttachEmpty(this.fileSelectActivity);
				this.fileSelectActivity.onBackPressed();
			}
			else if (this.mode == 5)
			{
				ActivitySwitcher.openNetdisk(this.fileSelectActivity);
				this.fileSelectActivity.onBackPressed();
				this.fileSelectActivity.finish();
			}
			else
			{
				ChatMsgManager chatMsgMgr = this.fileSelectActivity.getMainApp().getChatMsgMgr();
				ActivitySwitcher.switchToChat(this.fileSelectActivity, chatMsgMgr.getSessionKey(), chatMsgMgr.getCurrentName());
			}

			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 设置本页面控件的各种监听器
	 */
	private void setListeners()
	{
		this.sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Each mode hands the selected paths to a different receiver and then leaves this
				// page; the selection itself is not cleared here.
				switch (FileSelectView.this.mode)
				{
				case 3:
				{
					ArrayList<String> selectedFilesPath = FileSelectView.this.selectionModel.getSelectedPaths();
					FileSelectView.this.fileSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(FileSelectView.this.fileSelectActivity, selectedFilesPath);
					ActivitySwitcher.openWebBroswerEmpty(FileSelectView.this.fileSelectActivity);
					break;
				}
				case 4:
				{
					ArrayList<String> pathlist = FileSelectView.this.selectionModel.getSelectedPaths();
					FileSelectView.this.fileSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(FileSelectView.this.fileSelectActivity, pathlist);
					ActivitySwitcher.openWorkTaskEmpty(FileSelectView.this.fileSelectActivity);
					FileSelectView.this.fileSelectActivity.onBackPressed();
					break;
				}
				case 5:
				{
					MainApp mainApp = FileSelectView.this.fileSelectActivity.getMainApp();

					// Uploading into the public directory needs the source permission; without it
					// the method returns before the paths are handed over, so the selection stays
					// as it was.
					if (mainApp.getFileSyncMgr().getUploadManager().isInPublicDir() && !mainApp.getFileSyncMgr().isSourceEnabled())
					{
						FileSelectView.this.fileSelectActivity.showToast(FileSelectView.this.fileSelectActivity.getStringRes(R.string.no_permission_upload_pdl));
						return;
					}

					FolderNavigator netdiskNavigation = FileSelectView.this.fileSelectActivity.getMainApp().getFileSyncMgr().getUploadManager();
					// The upload manager takes the paths first, and openPath then starts the
					// transfer; the toast and the jump to net-disk view type 2 happen only in the
					// callback once it reports done.
					netdiskNavigation.setSelectedPaths(FileSelectView.this.selectionModel.getSelectedPaths().toArray(new String[0]));
					netdiskNavigation.openPath(FileSelectView.this.fileSelectActivity, new FolderNavigator.OpenCallback()
					{
						@Override
						public void onDone()
						{
							FileSelectView.this.fileSelectActivity.showToast(FileSelectView.this.fileSelectActivity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
							ActivitySwitcher.openNetdiskWithViewType(FileSelectView.this.fileSelectActivity, 2);
						}
					});

					break;
				}

				case 6:
				{
					ArrayList<String> selectedFilesPath = FileSelectView.this.selectionModel.getSelectedPaths();
					FileSelectView.this.fileSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(FileSelectView.this.fileSelectActivity, selectedFilesPath);
					ActivitySwitcher.openCommonAttachEmpty(FileSelectView.this.fileSelectActivity);
					FileSelectView.this.fileSelectActivity.onBackPressed();

					break;
				}

				default:
				{
					// Modes 0, 1 and 2 fall through to here; the selection model sends the files
					// itself and the chat for the current session is reopened.
					FileSelectView.this.selectionModel.sendSelectedFiles(FileSelectView.this.fileSelectActivity);
					ChatMsgManager chatMsgMgr = FileSelectView.this.fileSelectActivity.getMainApp().getChatMsgMgr();
					ActivitySwitcher.switchToChat(FileSelectView.this.fileSelectActivity, chatMsgMgr.getSessionKey(), chatMsgMgr.getCurrentName());
				}
					break;
				}
			}
		});

		this.transmitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Forwarding applies only to multi-select mode; after the member picker opens, the
				// page drops back to browse mode 1 with an empty selection.
				if (FileSelectView.this.mode != 2)
				{
					return;
				}
				String[] paths = FileSelectView.this.selectionModel.getSelectedPaths().toArray(new String[0]);

				TransponderLocalFileItem dataItem = new TransponderLocalFileItem(paths);
				ActivitySwitcher.openSelectMember(FileSelectView.this.fileSelectActivity, dataItem);

				FileSelectView.this.createPage(1);
				FileSelectView.this.selectionModel.clearSelection();
				FileSelectView.this.refreshView();
			}
		});

		this.navigationHolder.setNavigationListener(new NavigationBar.OnNavigationBarClickListener()
		{

			@Override
			public void onItemClick(int index, String text)
			{
				// Breadcrumb taps pass the index of the tapped crumb, which navigateToCrumb checks
				// against the path stack.
				FileSelectView.this.navigateToCrumb(index);
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position is used as an index into the model's current listing; a null
				// result ends the tap without doing anything.
				final FileSelectManager.WebFileItem item = FileSelectView.this.selectionModel.getCurrentFiles().getAt(position);
				if (item == null)
				{
					return;
				}

				Logger2.trace("测试", "FileSelectView, onItemClick, ");

				// A folder tap always navigates, whatever the mode; only file taps depend on the
				// mode.
				if (item.isDirectory())
				{
					FileSelectView.this.navigateTo(item.getPath());
				}
				else
				{
					// 上传到网页、任务和通用附件时,限制选择的文件数量和大小
					if (!item.isSelected() && (FileSelectView.this.mode == 3 || FileSelectView.this.mode == 4 || FileSelectView.this.mode == 6))
					{
						// Checked only when a file is being newly selected, so unchecking is never
						// blocked; for example, with a remaining count of 5 and 5 already
						// selected, a sixth tap shows the count-limit toast.
						if (FileSelectView.this.selectionModel.getSelectedCount() >= FileSelectView.this.fileSelectActivity.getMainApp().getWebBrowserManager().getRemainingCount())
						{
							FileSelectView.this.fileSelectActivity.showToast(FileSelectView.this.fileSelectActivity.getStringRes(R.string.file_count_over_limit));
							return;
						}
						if ((item.getSize() > FileSelectView.this.fileSelectActivity.getMainApp().getWebBrowserManager().getMaxFileSize()))
						{
							FileSelectView.this.fileSelectActivity.showToast(FileSelectView.this.fileSelectActivity.getStringRes(R.string.file_size_over_limit));
							return;
						}
					}

					// Every selecting mode toggles the file; any other mode, such as browse mode
					// 1, opens it instead, as an image preview or as a local file, with the root
					// and current path passed along.
					if (FileSelectView.this.mode == 0 || FileSelectView.this.mode == 2 || FileSelectView.this.mode == 3 || FileSelectView.this.mode == 4 || FileSelectView.this.mode == 6 || FileSelectView.this.mode == 5)
					{
						FileSelectView.this.toggleItem(item);
					}
					else
					{
						if (item.isImage())
						{
							ActivitySwitcher.openWebFilePreviewByPath(FileSelectView.this.fileSelectActivity, item.getPath());
						}
						else
						{
							ActivitySwitcher.openWebFileLocal(FileSelectView.this.fileSelectActivity, item.getPath(), FileSelectView.this.pageType, FileSelectView.this.rootPath, FileSelectView.this.rootName, FileSelectView.this.currentPath);
						}
					}
				}
			}

		});

		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				final FileSelectManager.WebFileItem item = FileSelectView.this.selectionModel.getCurrentFiles().getAt(arg2);
				if (item == null)
				{
					return true;
				}

				// The action menu appears only in modes outside the selecting ones, and only for
				// files, or for folders too when pageType is 2.
				if ((FileSelectView.this.mode != 0) && (FileSelectView.this.mode != 2) && (FileSelectView.this.mode != 3) && (FileSelectView.this.mode != 4)
						&& (FileSelectView.this.mode != 6) && (FileSelectView.this.mode != 5) && ((FileSelectView.this.pageType == 2) || !item.isDirectory()))
				{

					RoundCornerButtonsMenu.ButtonSelectListener menuListener = new RoundCornerButtonsMenu.ButtonSelectListener()
					{
						@Override
						public void onButtonSelect(int buttonIndex)
						{
							switch (buttonIndex)
							{
							case 0:// 转发
								String[] path = new String[1];
								path[0] = item.getPath();
								TransponderLocalFileItem dataItem = new TransponderLocalFileItem(path);

								ActivitySwitcher.openSelectMember(FileSelectView.this.fileSelectActivity, dataItem);
								break;

							case 1:// 删除
								// Deletes the file from storage and then reloads the listing so
								// the deleted row disappears.
								FileUtil3.deleteFile(item.getPath());
								FileSelectView.this.loadFiles();
								break;

							case 2:// 收藏
								FileSelectView.this.fileSelectActivity.showToast(FileSelectView.this.fileSelectActivity.getStringRes(R.string.undone_work));
								break;

							default:
								break;
							}
						}
					};
					// Kept in the inherited optionsMenu field.
					FileSelectView.this.optionsMenu = ChatMsgActionMenu.create(FileSelectView.this.fileSelectActivity, FileSelectView.this.pageType, item.isDirectory(), menuListener);
				}

				return true;
			}
		});

		this.uploadDirView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selection is stored on the upload manager before the folder picker opens, so
				// it is still held there while the user picks a target folder.
				FileSelectView.this.fileSelectActivity.getMainApp().getFileSyncMgr().getUploadManager().setSelectedPaths(FileSelectView.this.selectionModel.getSelectedPaths().toArray(new String[0]));
				ActivitySwitcher.openNetdiskSelectDirForUpload(FileSelectView.this.fileSelectActivity);
			}
		});

	}

	@Override
	public void onShow()
	{
		super.onShow();
		// Reloads the listing before refreshView, so the empty-state check and the counts use the
		// current folder contents.
		this.loadFiles();
		this.refreshView();
	}

	public void clearSelection()
	{
		this.selectionModel.clearSelection();
	}

	public void createPage(int mode)
	{
		// Stores the mode and passes it to the adapter; callers must still call refreshView so the
		// buttons match the new mode.
		this.mode = mode;
		this.adapter.setSelectMode(this.mode);
	}

	public int getMode()
	{
		return this.mode;
	}

	public void setPageType(int pageType)
	{
		this.pageType = pageType;
		// The page type also picks the sort mode of the selection model.
		this.selectionModel.setSortMode(this.pageType);
	}

	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	public void setRootName(String rootName)
	{
		this.rootName = rootName;
	}

	public void setCurrentPath(String currentPath)
	{
		// A null or empty argument falls back to rootPath, so setRootPath has to be called first
		// for that fallback to work.
		if (currentPath == null || currentPath.equals(""))
		{
			this.currentPath = this.rootPath;
		}
		else
		{
			this.currentPath = currentPath;
		}
	}

	// pageType为2时相对于基础路径显示,否则相对于根路径显示
	private String getDisplayPath()
	{
		// For example, with rootPath "/x/" and currentPath "/x/a/", this gives "a/"; at the root
		// the stripped string is empty, so the localized root label plus "/" is returned.
		String path = "";
		if (this.pageType == 2)
		{
			path = this.currentPath.replace(this.fileSelectActivity.getMainApp().getPathManager().getRootPath(), "");
		}
		else
		{
			path = this.currentPath.replace(this.rootPath, "");
		}

		path = path.equals("") ? this.fileSelectActivity.getStringRes(R.string.root_file_path) + "/" : path;
		return path;
	}

	/**
	 * 刷新界面,包括按钮更换,标题,根据当前文件夹的名称更改标题及显示路径
	 */
	public void refreshView()
	{
		// 更新空页面
		this.emptyView.setVisibility((this.selectionModel.getCurrentFiles().size() > 0) ? View.GONE : View.VISIBLE);

		// The empty view is updated before this guard, so it still toggles when no root has been
		// set.
		if (this.rootPath == null || this.rootPath.equals(""))
		{
			return; // 还未设置,不处理,防止空指针
		}

		// 相对路径
		String relativePath = this.currentPath.replace(this.rootPath, "");

		// Keeps the last path segment: for "docs/img/", the first slash at index 4 is not the last
		// char, giving "img/"; that slash is last, so the loop stops with "img/"; an empty
		// relative path falls back to rootName.
		String titleName = relativePath;
		while (true)
		{
			int index = titleName.indexOf("/");
			if (index == -1 || index == (titleName.length() - 1))
			{
				break;
			}
			titleName = titleName.substring(index + 1, titleName.length());
		}
		if (titleName.equals(""))
		{
			titleName = this.rootName;
		}

		this.fileSelectActivity.setToolbarTitle(titleName);// 设置目录名

		int selectedCount = this.selectionModel.getSelectedCount();
		String hint = "";
		if (this.mode == 0)
		{
			this.transmitButton.setVisibility(View.GONE);
			this.fileSelectActivity.getHeadMenu().setItemVisible(0, false); // ‘选择’button
			this.fileSelectActivity.getHeadMenu().setItemVisible(1, true);
			this.sendButton.setBackgroundResource((selectedCount == 0) ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
			// In chat mode the count shows as soon as one file is selected, and the send button is
			// enabled only when the count is above zero.
			hint = (selectedCount == 0) ? "" : "(" + (selectedCount) + ")";
			this.sendButton.setText(this.fileSelectActivity.getStringRes(R.string.send) + hint);
			this.sendButton.setEnabled(selectedCount != 0);
			this.sendButton.setVisibility(View.VISIBLE);
		}
		else if (this.mode == 3 || this.mode == 4 || this.mode == 6 || this.mode == 5)
		{
			this.transmitButton.setVisibility(View.GONE);
			this.sendButton.setBackgroundResource((selectedCount == 0) ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
			this.fileSelectActivity.getHeadMenu().setItemVisible(0, false); // ‘选择’button
			this.fileSelectActivity.getHeadMenu().setItemVisible(1, true);
			// Upload modes add the count only above one, so a single file shows the bare upload
			// label and three files show the label followed by "(3)".
			hint = (selectedCount <= 1) ? "" : "(" + (selectedCount) + ")";
			this.sendButton.setText(this.fileSelectActivity.getStringRes(R.string.upload) + hint);
			this.sendButton.setEnabled(selectedCount != 0);
			this.sendButton.setVisibility(View.VISIBLE);
		}
		else if (this.mode == 1)
		{
			this.sendButton.setVisibility(View.GONE);
			// Browse mode hides both action buttons and turns header item 0 into the choose entry
			// that item_first handles.
			this.fileSelectActivity.getHeadMenu().setMenuItem(0, false, R.string.choose);
			this.fileSelectActivity.getHeadMenu().setItemVisible(0, true);
			this.fileSelectActivity.getHeadMenu().setItemVisible(1, false);
			this.transmitButton.setVisibility(View.GONE);
		}
		else
		{ // mul choose
			// Mode 2 and any other value reach this branch; header item 0 becomes cancel, and the
			// transmit button carries the count.
			this.fileSelectActivity.getHeadMenu().setMenuItem(0, false, R.string.cancel);
			this.fileSelectActivity.getHeadMenu().setItemVisible(0, true);
			this.fileSelectActivity.getHeadMenu().setItemVisible(1, false);
			this.transmitButton.setBackgroundResource((selectedCount == 0) ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
			hint = (selectedCount == 0) ? "" : "(" + (selectedCount) + ")";

			this.transmitButton.setText(this.fileSelectActivity.getStringRes(R.string.transmit) + hint);
			this.transmitButton.setVisibility(View.VISIBLE);
		}

		if (relativePath.equals(""))
		{
			String address = this.fileSelectActivity.getStringRes(R.string.root_file_path) + "/";
		}
		{
			// 将当前目录路径压入队列
			this.pathStack.append(this.currentPath, this.getDisplayPath());

			this.navigationHolder.refresh(this.pathStack, this.pageType);
		}

		if ((this.mode == 0) || (this.mode == 2) || (this.mode == 3) || (this.mode == 4) || (this.mode == 6) || (this.mode == 5))
		{
			// Only mode 5 shows the upload-target row and the size hint; the target name is taken
			// from the upload manager's top node, or left empty when there is none.
			boolean isPathBarShow = (this.mode == 5);
			this.uploadDirView.setVisibility(isPathBarShow ? View.VISIBLE : View.GONE);
			if (isPathBarShow)
			{
				FileItemData uploadDirData = this.fileSelectActivity.getMainApp().getFileSyncMgr().getUploadManager().getTopNode();
				String uploadDirKey = (uploadDirData == null) ? "" : uploadDirData.getFileName();
				this.uploadDirView.setText(this.fileSelectActivity.getStringRes(R.string.upload_dir_comma) + uploadDirKey);
			}

			boolean isHintShow = selectedCount > 0;
			this.selectedCountHint.setVisibility(isHintShow ? View.VISIBLE : View.GONE); // 自制的提示文本
			this.fileCountView.setText("" + selectedCount);

			this.selectedSizeHint.setVisibility(isPathBarShow ? View.VISIBLE : View.GONE); // 自制的提示文本

			{
				int fileSelected = this.selectionModel.getSelectedCount();
				long sizeSelected = this.selectionModel.getSelectedSize();
				if (fileSelected > 0 && this.pageType == 2 && this.mode == 2)
				{
				}
				// The size from the model is shown at once, and updateSize can later overwrite it
				// with a new total.
				this.fileSizeView.setText(ByteSizeUtils.formatSize(sizeSelected));
			}
			this.infoBar.setVisibility(View.VISIBLE);
		}

		if (this.mode == 1)
		{
			// Browse mode hides the info bar; the earlier block has already shown it for the
			// selecting modes.
			this.infoBar.setVisibility(View.GONE);
		}

		if ((this.mode == 0) || (this.mode == 2) || (this.mode == 3) || (this.mode == 4) || (this.mode == 6) || (this.mode == 5))
		{
			// Queued on the activity with the selected files and this view, after every refresh in
			// a selecting mode.
			this.fileSelectActivity.addTask(new CountSelectedFileSizeTask(this.selectionModel.getSelectedFiles(), this));
		}

	}

	/**
	 * 加载文件
	 */
	private void loadFiles()
	{
		// Reloads the model's listing for currentPath through the model method named
		// onMemberDelete; callers follow it with refreshView.
		this.selectionModel.onMemberDelete(this.currentPath);
	}

	private boolean navigateToCrumb(int crumbIndex)
	{
		// Indices outside the stack are ignored and return false.
		if (crumbIndex >= 0 && crumbIndex < this.pathStack.size())
		{
			String path = this.pathStack.getAt(crumbIndex);
			// Trims the stack to crumbIndex entries, dropping the tapped crumb too; for example,
			// with 4 crumbs and index 1 the stack falls to 1, and the refreshView below appends
			// the new current path.
			while (this.pathStack.size() > crumbIndex)
			{
				this.pathStack.removeLast();
			}
			if (crumbIndex == 0)
			{
				this.currentPath = this.rootPath;
			}
			else
			{
				// The stored crumb string is appended to rootPath to rebuild the absolute path,
				// while crumb 0 always maps to rootPath itself.
				this.currentPath = this.rootPath + path;
			}
			this.loadFiles();
			this.refreshView();

			return true;
		}
		return false;
	}

	/**
	 * 返回上一层文件
	 * 
	 * @return 是否已返回上一层
	 */
	public boolean navigateUp()
	{
		// Returns false at the root, with an unset path, or with an empty stack;
		// onOptionsItemSelected then closes the activity instead.
		if (this.rootPath == null || this.currentPath == null || (this.rootPath.equals(this.currentPath)) || this.pathStack.size() == 0)
		{
			return false;
		}
		// With the trailing slash kept, "/a/b/c/" becomes "/a/b/c" here and "/a/b/" on the next
		// line, which removes exactly one folder level.
		this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf("/"));
		this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf("/") + 1);

		// Restoring is posted to run later, so it runs after the loadFiles and refreshView calls
		// below.
		restoreScrollPosition(this.currentPath);
		this.pathStack.removeLast();
		this.loadFiles();
		this.refreshView();

		return true;
	}

	private boolean navigateTo(String path)
	{
		if (path == null || path.equals(""))
		{
			return false;
		}
		// Saved under the folder being left, so a later navigateUp back to it finds the entry.
		saveScrollPosition(this.currentPath);

		this.currentPath = path;
		// A trailing separator is added, for example "/sd/docs" becomes "/sd/docs/", because
		// navigateUp trims by slash and the scroll-state keys assume that form.
		if (!this.currentPath.endsWith(File.separator))
		{
			this.currentPath += File.separator;
		}
		this.loadFiles();
		this.refreshView();
		return true;
	}

	private void saveScrollPosition(String path)
	{
		if (this.listView == null || this.scrollStates == null)
		{
			return;
		}

		// Records the adapter position of the first visible row and the pixel top of its view,
		// which together pin a partly scrolled row.
		int position = this.listView.getFirstVisiblePosition();
		int offset = this.listView.getChildAt(0).getTop();

		this.scrollStates.append(path, new ScrollState(position, offset));
	}

	private void restoreScrollPosition(String path)
	{
		if (this.listView == null || this.scrollStates == null)
		{
			return;
		}

		final ScrollState state = this.scrollStates.get(path);
		if (state == null)
		{
			return;
		}

		// Runs 20 ms later on the view, not inline, so the list has taken the new listing before
		// the selection is applied.
		this.fileSelectActivity.postDelayedOnView(new Runnable()
		{
			@Override
			public void run()
			{
				FileSelectView.this.listView.setSelectionFromTop(state.position, state.offset);
			}
		}, 20L);
	}

	/**
	 * Holds a list position and the pixel offset of that row's top, as passed to
	 * setSelectionFromTop.
	 */
	private static class ScrollState
	{
		int position = 0;
		int offset = 0;

		ScrollState(int position, int offset)
		{
			this.position = position;
			this.offset = offset;
		}
	}

	private void toggleItem(final FileSelectManager.WebFileItem selectItem)
	{
		if (selectItem != null)
		{
			// The 30-file cap applies only when adding a file outside mode 5; deselecting is
			// always allowed, and mode 5 has no cap here.
			if (this.mode != 5 && !selectItem.isSelected())
			{
				if (this.selectionModel.getSelectedCount() >= 30)
				{
					this.fileSelectActivity.showToast(this.fileSelectActivity.getStringRes(R.string.select_30_files_at_most));
					return;
				}
			}
			// The item's flag is flipped first, and the model then adds or removes the path to
			// match it, so both stay in step.
			selectItem.setSelected(!selectItem.isSelected());

			if (selectItem.isSelected())
			{
				this.selectionModel.selectFile(selectItem.getPath());
			}
			else
			{
				this.selectionModel.deselectFile(selectItem.getPath());
			}

			this.refreshView();
		}
	}

	public void updateSize(long selectedSize)
	{
		if (this.fileSizeView != null)
		{
			// Only the selecting modes show a size; mode 5 formats with the pattern "0", while the
			// others use the default format.
			if ((this.mode == 0) || (this.mode == 2) || (this.mode == 3) || (this.mode == 4) || (this.mode == 6) || (this.mode == 5))
			{
				if (this.mode == 5)
				{
					this.fileSizeView.setText(ByteSizeUtils.formatSizeWithPattern(selectedSize, "0"));
				}
				else
				{
					this.fileSizeView.setText(ByteSizeUtils.formatSize(selectedSize));
				}
			}
		}
	}

	/**
	 * 获取列表视图
	 * 
	 * @return 列表视图
	 */
	public ListView getListView()
	{
		return this.listView;
	}

	/**
	 * Wraps the two path displays: a breadcrumb bar, and a plain label used when pageType is 2.
	 */
	private class NavigationHolder
	{
		private NavigationBar navBar = null;
		private TextView pathLabel = null;

		NavigationHolder()
		{
			this.navBar = (NavigationBar) FileSelectView.this.rootView.findViewById(R.id.navigation_bar);
			this.pathLabel = (TextView) FileSelectView.this.rootView.findViewById(R.id.tv_dirpath);
		}

		void setNavigationListener(NavigationBar.OnNavigationBarClickListener listener)
		{
			this.navBar.setOnNavigationBarClickListener(listener);
		}

		/**
		 * Builds one crumb label per stack entry in order; with type 2 only the last label is
		 * shown, and it is null when the stack is empty.
		 */
		void refresh(HashList<String, String> pathStack, int type)
		{
			LinkedList<String> crumbs = new LinkedList<String>();

			String label = null;
			for (int i = 0; i < pathStack.size(); i++)
			{
				label = FileSelectView.this.formatPathLabel(pathStack.getAt(i));

				crumbs.add(label);
			}

			if (type == 2)
			{
				this.pathLabel.setVisibility(View.VISIBLE);
				this.navBar.setVisibility(View.GONE);
				this.pathLabel.setText(label);
			}
			else
			{
				this.pathLabel.setVisibility(View.GONE);
				this.navBar.setVisibility(View.VISIBLE);
				this.navBar.setData(crumbs);
			}
		}
	}

	private String formatPathLabel(String path)
	{
		if (null == path)
		{
			path = "";
		}

		String label = "";
		if (this.pageType != 2)
		{

			// Drops the final character, taken as the trailing slash, then keeps the text after
			// the last inner slash; for example, "/sd/docs/" becomes "/sd/docs" and then "docs".
			label = path.substring(0, path.length() - 1);
			while (true)
			{
				int index = label.indexOf("/");
				if (index == -1 || index == (label.length() - 1))
				{
					break;
				}
				label = label.substring(index + 1, label.length());
			}

			if (label.equals(""))
			{
				label = this.fileSelectActivity.getStringRes(R.string.root_file_path) + "/";
			}
		}
		else
		{
			// For pageType 2 the path is not shortened; it is shown in full after the localized
			// root label.
			label = this.fileSelectActivity.getStringRes(R.string.root_file_path) + path;
			return label;
		}

		return label;
	}

}
