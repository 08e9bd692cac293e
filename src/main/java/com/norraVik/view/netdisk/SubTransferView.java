/*
 * Shows transfer tasks in an expandable list fed by the download manager, which it gets from the
 * file manager. attachActivity builds the adapter and hands it to that manager, so the adapter
 * exists before onCreateView binds it to the list. Taps and long presses work with the manager's
 * multi-select state: a long press on a task turns it on, and later taps toggle selection. With
 * multi-select off, a tap opens a folder or the local file, or offers a re-download. Message 39
 * results go to the download manager by subcommand, and then the owning view refreshes its bars.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.adapter.netdisk.TaskActionListener;
import com.norraVik.adapter.netdisk.TaskExpandableAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.objmgr.list.SearchResultManager;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;

public class SubTransferView extends BaseView implements TaskActionListener {
	private NetdiskActivity activity = null; // 所属Activity
	private NetdiskFileListFG objManager = null; // 管理器
	/**
	 * The download manager; it holds the sections the list displays and is given the adapter.
	 */
	private SearchResultManager transferManager = null;
	private NetdiskView netdiskView = null; // 所属控件

	/** 成员变量 */
	// 控件实例
	private ExpandableListView listView = null;
	private TaskExpandableAdapter transferAdapter = null;

	/** 构造 */
	public SubTransferView() {
		super();

		setLayoutResId(R.layout.netdisk_transfer_layout);

	}

	public static SubTransferView create(BaseActivity activity, NetdiskView netdiskView) {
		SubTransferView fragment = new SubTransferView();
		fragment.attachActivity(activity);
		fragment.setNetdiskView(netdiskView);
		fragment.createView();
		return fragment;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// A new adapter is created only when a different activity is attached, so attaching the
		// same activity again keeps the existing adapter.
		if (this.activity != activity) {
			super.attachActivity(activity);
			this.activity = (NetdiskActivity) activity;
			this.objManager = this.activity.getMainApp().getFileSyncMgr();
			this.transferManager = this.objManager.getDownloadManager();

			// 初始化适配器
			this.transferAdapter = new TaskExpandableAdapter(this.activity, this);
			this.transferManager.setAdapter(this.transferAdapter);
		}
	}

	// 初始化参数
	private void setNetdiskView(NetdiskView netdiskView) {
		this.netdiskView = netdiskView;
	}

	/** 基类接口 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 加载控件
		this.listView = (ExpandableListView) this.rootView.findViewById(R.id.lv);
		this.listView.setGroupIndicator(null);
		this.listView.setAdapter(this.transferAdapter);
		this.transferAdapter.setListView(this.listView);
		// 注册界面操作
		this.setupListeners();

		return rootView;
	}

	private void setupListeners() {
		// 设置点击监听
		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getSection may return null for the group; the click is then consumed without any
				// action.
				SearchResultManager.SearchSection section = SubTransferView.this.transferManager.getSection(groupPosition);
				if (section != null) {
					FileItemData item = section.getItem(childPosition);
					if (item != null) {
						final String keyId = item.getKey();

						Logger2.debug("netDiskInfo", "SubTransferView_onClickClick, groupPos=" + groupPosition + ", childPos=" + childPosition
								+ ", keyID=" + item.getKey());

						// While multi-select is on, a tap toggles the item's selection, then
						// refreshes that task's row and the bars.
						if (SubTransferView.this.objManager.isListLoaded()) // 多选状态
						{
							if (!SubTransferView.this.objManager.isSelected(keyId)) // 未选中
							{
								SubTransferView.this.objManager.addSelected(keyId);// 添加选中状态
							} else {
								SubTransferView.this.objManager.removeSelected(keyId);// 移除选中状态
							}
							SubTransferView.this.transferAdapter.sendTaskKeyUpdate(keyId);// 通知刷新
							SubTransferView.this.netdiskView.refreshBars();
						} else if (section.getType() != 0) {
							if (item.getFolderFlag() == 0)// 文件夹
							{
								ActivitySwitcher.openNetdiskDetail(SubTransferView.this.activity, item.getKey());
							} else {

								// getCustomText tells whether a re-download is needed immediately.
								// Otherwise, isClickable supplies a local directory path: if it
								// exists the file picker opens on it, and if it is missing a
								// refresh is requested and the re-download dialog is shown.
								boolean isNeedReDown = item.getCustomText();
								if (!isNeedReDown) {
									String dirPath = item.isClickable();
									if (!TextUtils.isEmpty(dirPath) && (new File(dirPath)).exists()) {
										// Ensures a trailing separator, e.g. a/b becomes a/b/.
										if (!dirPath.endsWith(File.separator)) {
											dirPath += File.separator;
										}
										ActivitySwitcher.openFileSelect(SubTransferView.this.activity, 1, 2,
												dirPath, item.getFileName(), dirPath);
									} else // 文件夹不存在重新下载
									{
										SubTransferView.this.objManager.requestChildListRefresh(SubTransferView.this.activity, item.getKey(), false);
										isNeedReDown = true;
									}
								}

								if (isNeedReDown) {
									new CommonDialog.CommonDialogBuilder(SubTransferView.this.activity)
											.setGravity(1)
											.setMessageRes(R.string.local_file_has_been_deleted_please_re_download)
											.setTitleRes(R.string.restart_download)
											.setConfirmButton(new CommonDialog.OnButtonClickListener() {
												@Override
												public boolean onButtonClick(CommonDialog dialog) {
													// Confirming requests the download of this one key
													// only; both buttons return true.
													SubTransferView.this.objManager.requestDownload(SubTransferView.this.activity,
															new String[] { keyId });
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
						}
					}
				}
				// Always returns true, so the list's default child-click handling never runs.
				return true;
			}
		});

		// 支持上传和下载任务及下载列表的多选操作
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long presses on group headers are ignored; only a child can start multi-select.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) // 只响应子节点的长按操作
				{
					if (!SubTransferView.this.objManager.isListLoaded()) // 当前不处于多选状态
					{
						int groupPosition = ExpandableListView.getPackedPositionGroup(id);
						int childPosition = ExpandableListView.getPackedPositionChild(id);
						FileItemData item = SubTransferView.this.transferManager.getSection(groupPosition).getItem(childPosition);
						if (item != null) {
							// Enters multi-select with the pressed item already selected;
							// refreshAll then redraws the whole owning view.
							SubTransferView.this.objManager.setListLoaded(true);// 进入多选状态
							SubTransferView.this.objManager.addSelected(item.getKey());// 添加选中状态
							SubTransferView.this.netdiskView.refreshAll();
						}
					}
				}
				return true;
			}
		});
	}

	public void refreshList() {
		if (this.transferAdapter != null) {
			this.transferAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshData() {
		// Requests the task list only once the view has been created.
		if (this.isViewCreated()) {
			this.objManager.requestTaskFileList(this.activity);
		}

	}

	@Override
	public void onBatchAction(String[] keys, String[] pids) {
		// Batch actions from the adapter are forwarded to the owning view's startTransfer.
		this.netdiskView.startTransfer(keys, pids);
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(39, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				MemberListPM pm = MemberListPM.fromBundle(msg.getData());

				switch (pm.getSubCMD()) {
				case 0:
					// Subcommands 0, 17 and 18 go to the matching manager handler; any other
					// subcommand only refreshes the bars.
					SubTransferView.this.transferManager.onIncrementalUpdate(pm);
					break;
				case 17:
					SubTransferView.this.transferManager.onSearchResult(pm);
					break;
				case 18:
					SubTransferView.this.transferManager.onItemsRemoved(pm);
					break;
				default:
					break;
				}

				// Runs for every subcommand, including unhandled ones.
				SubTransferView.this.netdiskView.refreshBars();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (this.listView != null) {
			// The adapter is detached from the list before it is released, so the list no longer
			// calls into a released adapter.
			this.listView.setAdapter((ExpandableListAdapter) null);
			this.listView = null;
		}
		if (this.transferAdapter != null) {
			this.transferAdapter.release();
			this.transferAdapter = null;
		}

		this.netdiskView = null;
		this.activity = null;
	}

	/** 公有方法 */
	public void setVisible(boolean isVisible) {
		// Does nothing before the view has been created; GONE also removes the view from the
		// layout.
		View view = this.getView();
		if (view != null) {
			view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
