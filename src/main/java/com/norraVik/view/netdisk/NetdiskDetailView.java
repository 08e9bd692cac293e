/*
 * Detail page for one netdisk file: a content child in rl_content plus a footer of action buttons.
 * ensureDetailView builds the child once, the first time the activity, the container, a usable id
 * and an item with a file name are all present. updateButtons sets each button's visibility from
 * the item's getDayKeys(), getSortOrder() and isPinned() and from
 * netdiskManager.isSourceEnabled(), and also pushes the file name to the activity. Listener 39
 * handles three subcommand groups: 0 reloads the matching item from the packet, 3 shows
 * download-error toasts, and 7 or 18 close the page when this file is deleted. Deletion goes
 * through a confirm dialog and then a timed WaitDialog held by DeleteDialogController.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;

public class NetdiskDetailView extends NetdiskBaseView{
	private NetdiskDetailActivity activity = null;
	private NetdiskFileListFG netdiskManager = null;
	/**
	 * "-1" means no file: buttons are not updated and the child is never built for it.
	 */
	private String fileId = "";

	private DeleteDialogController deleteController = null;

	private NetdiskDetailViewBase detailView = null;
	private ViewGroup contentContainer = null;

	private View footer = null;
	private ButtonGroup downloadButtons = null;
	private ButtonGroup continueButtons = null;
	private View stopButton = null;
	private ButtonGroup openButtons = null;
	private ButtonGroup deleteButtons = null;
	private ButtonGroup transpondButtons = null;


	public NetdiskDetailView(){
		setLayoutResId(R.layout.netdisk_detail_page);
	}

	public static NetdiskDetailView createFor(BaseActivity activity){
		NetdiskDetailView view = new NetdiskDetailView();
		view.attachActivity(activity);
		// Unlike the children's factories, this does not call createView.
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act){
		super.attachActivity(act);

		this.activity = (NetdiskDetailActivity)act;
		this.netdiskManager = this.activity.getMainApp().getFileSyncMgr();

		this.deleteController = new DeleteDialogController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		this.contentContainer = (ViewGroup)this.rootView.findViewById(R.id.rl_content);

		this.footer = this.rootView.findViewById(R.id.rl_foot);
		this.downloadButtons = new ButtonGroup(this.rootView, R.id.rl_download, R.id.rl_inner_download);
		this.continueButtons = new ButtonGroup(this.rootView, R.id.rl_continue_download, R.id.rl_inner_continue_download);
		this.stopButton = this.rootView.findViewById(R.id.btn_stop_task);
		this.openButtons = new ButtonGroup(this.rootView, R.id.rl_open, R.id.rl_inner_open);
		this.deleteButtons = new ButtonGroup(this.rootView, R.id.rl_delete, R.id.rl_inner_delete);
		this.transpondButtons = new ButtonGroup(this.rootView, R.id.rl_transpond, R.id.rl_inner_transpond);

		// initState needs contentContainer, so the child can be built only from here on; an
		// earlier setFileId call leaves it unbuilt.
		bindClickListeners();
		initState();
		return this.rootView;
	}


	// 按键监听
	private void bindClickListeners(){
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Download and continue share this listener. A non-empty child getUrl, such as the
				// image view's local or cached path, is passed as the download path; otherwise
				// startSingleTransfer handles the id.
				String download = detailView == null ? null : detailView.getUrl();
				if(!TextUtils.isEmpty(download)){
					netdiskManager.requestDownloadWithPaths(activity, new String[]{fileId}, new String[]{download});
				}else{
					startSingleTransfer(new String[]{fileId});
				}
			}
		};
		this.downloadButtons.setClickListener(listener);
		this.continueButtons.setClickListener(listener);


		// 暂停
		this.stopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				netdiskManager.requestStopDownload(activity, new String[]{fileId});
			}
		});

		// 打开
		this.openButtons.setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The item is looked up at click time, so it reflects the latest list data.
				FileItemData file = netdiskManager.onMemberDelete(fileId);
				String openUrl = file.isClickable();
				activity.openFile(openUrl);
			}
		});

		// 删除
		this.deleteButtons.setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
						.setTitleWithColor(R.string.be_sure_to_delete_one_netdisk_file, R.color.red)
						.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener(){
							@Override
							public boolean onButtonClick(CommonDialog dialog){
								Logger2.info("netDiskInfo", "NetdiskView_deleteMenuClick, btnID=PositiveBtn");

								// Requests deletion only when the network state is 3, otherwise
								// shows a toast. The wait dialog opens before the request so the
								// delete reply can dismiss it.
								if(activity.getMainApp().getNetworkState().getState() != 3){
									activity.showToast(activity.getStringRes(R.string.net_error_please_check));
								}else{
									deleteController.showDeleting(0);
									netdiskManager.requestDeleteFiles(activity, new String[]{fileId});
								}

								return true;
							}
						}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener(){
							@Override
							public boolean onButtonClick(CommonDialog dialog){
								Logger2.info("netDiskInfo", "NetdiskView_deleteMenuClick, btnID=NegativeBtn");

								return true;
							}
						}).show();
			}
		});

		// 转发
		this.transpondButtons.setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Forwarding is skipped for the "-1" id.
				if(!"-1".equals(fileId)){
					String ids[] = new String[]{fileId};
					TransponderNetDiskFileItem personalItem = new TransponderNetDiskFileItem(ids);
					ActivitySwitcher.openSelectMember(activity, personalItem);
				}
			}
		});
	}

	/**
	 * 初始化状态
	 */
	private void initState(){
		this.ensureDetailView();
		this.updateButtons();
	}


	//------------------------------
	// get/set

	public void setFileId(String id){
		this.fileId = id;
		this.ensureDetailView();
	}

	private void ensureDetailView(){
		if(this.detailView == null){
			// Ids for which TransferTask.isValidKey is true are excluded. Once a child exists it
			// is never replaced, even if setFileId brings a new id.
			if(activity != null && contentContainer != null && !"-1".equals(fileId) && !TransferTask.isValidKey(this.fileId)){
				FileItemData file = activity.getMainApp().getFileSyncMgr().getDirInfo(this.fileId);
				if(file != null && !TextUtils.isEmpty(file.getFileName())){
					// The image view is used only when the item is both runnable and an image;
					// every other item gets the default/web view.
					if(file.isRunnable() && file.isImageFile()){
						this.detailView = NetdiskDetailImageView.createFor(activity);
					}else{
						this.detailView = NetdiskDetailDefaultWebView.createFor(activity);
					}

					this.contentContainer.addView(detailView.getView());

					// The child is added before it gets its id and first refreshData, so its
					// layout is in place when content appears.
					this.detailView.setFileId(this.fileId);
					this.detailView.refreshData();
				}
			}
		}
	}


	// 刷新
	@Override
	public void refreshData(){
		super.refreshData();

		if(needsRefresh()){
			this.netdiskManager.requestChildListRefresh(activity, this.fileId, true);
		}

		// 内部变化
		if(this.detailView != null){
			this.detailView.refreshData();
		}

		// 页脚变化
		this.updateButtons();
	}


	// 更新按钮
	private void updateButtons(){
		// 有效状态更新
		if(!("-1".equals(this.fileId)) && activity != null){
			FileItemData file = this.netdiskManager.onMemberDelete(fileId);
			int dayKeys = file.getDayKeys();
			boolean hasDelete = file.getSortOrder();
			boolean isPinned = file.isPinned();
			boolean isNetdisk = this.netdiskManager.isSourceEnabled();

			activity.setFileName(file.getFileName());

			// 按钮显示
			boolean stop = !hasDelete && dayKeys == 1;
			this.stopButton.setVisibility(stop ? View.VISIBLE : View.GONE);

			boolean download = !hasDelete && (dayKeys == 0 || file.isStopped());
			this.downloadButtons.setVisibility(download ? View.VISIBLE : View.GONE);

			boolean cont = !hasDelete && (dayKeys == 4
					|| dayKeys == 10);
			this.continueButtons.setVisibility(cont ? View.VISIBLE : View.GONE);

			boolean open = file.isRunnable();
			this.openButtons.setVisibility(open ? View.VISIBLE : View.GONE);

			boolean canAccess = !hasDelete && !TransferTask.isInvalidSize(file.getFileSize());
			// Example: a pinned item with isSourceEnabled() false hides delete, but it still needs
			// canAccess.
			boolean del = canAccess && !(isPinned && !isNetdisk);
			this.deleteButtons.setVisibility(del ? View.VISIBLE : View.GONE);

			boolean transpond = !isPinned && canAccess;
			this.transpondButtons.setVisibility(transpond ? View.VISIBLE : View.GONE);

			// 底栏显示
			boolean isContainedButton = !stop
					&& (download || open || del || cont);

			this.footer.setVisibility(isContainedButton ? View.VISIBLE : View.GONE);

			// 详情更新
			if(this.detailView != null){
				this.detailView.refreshContent();
			}
		}
	}


	// 注册监听
	@Override
	protected void registerMessageHandler(){
		super.registerMessageHandler();

		registerListener(39, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg){
				MemberListPM pm = MemberListPM.fromBundle(msg.getData());

				switch(pm.getSubCMD()){
					// 文件列表
					case 0:
						// Only the entry matching fileId is loaded from the packet at its index i.
						// The child is then retried because the file name may now be known.
						for(int i = 0; i < pm.getCount(); i++){
							String item = pm.getStringAt(i);
							if(item.equals(fileId)){
								FileItemData file = netdiskManager.onMemberDelete(item);
								file.loadFromPacket(i, pm);

								ensureDetailView();
								updateButtons();

								break;
							}
						}
						break;

					// 下载请求
					case 3:
						String keyID = pm.getStringAt(0);
						int errorCode = pm.getMode();
						// Error toasts for codes 2 and 3 appear only while this activity is on
						// top.
						boolean isForeground = activity.getMainApp().getActivityTracker().isTopActivity(activity);

						Logger2.info("netDiskInfo", "NetdiskView, onBackMgrHandle_download, keyID=" + keyID + "" + errorCode);

						if(isForeground){
							if(errorCode == 2){
								activity.showToast(activity.getStringRes(R.string.not_enough_space_for_continue_download));
							}else if(errorCode == 3){
								activity.showToast(activity.getStringRes(R.string.current_file_has_been_deleted));
							}
						}
						break;

					// 删除文件
					case 7:
					case 18:
						// If any listed key matches, the wait dialog is closed and the page
						// leaves.
						for(int i = 0; i < pm.getCount(); i++){
							String key = pm.getStringAt(i);
							if(key.equals(fileId)){
								if(deleteController != null){
									deleteController.dismiss();
								}

								activity.backAndRelease();
							}
						}
						break;
				}
			}
		});
	}


	// class ButtonGroup
	private static class ButtonGroup{
		private View actionView = null;
		private View clickView = null;


		ButtonGroup(View rootView, int actionID, int clickID){
			this.actionView = rootView.findViewById(actionID);
			this.clickView = rootView.findViewById(clickID);
		}

		void setClickListener(View.OnClickListener listener){
			this.clickView.setOnClickListener(listener);
		}

		void setVisibility(int visibility){
			this.actionView.setVisibility(visibility);
		}
	}


	// class DeleteDialogController
	private class DeleteDialogController{
		/**
		 * -1 means idle; otherwise it holds the last operation passed to showDeleting, and only 0
		 * has a dialog.
		 */
		private int state = -1;
		private WaitDialog dialog = null;


		DeleteDialogController(){
			// do nothing
		}

		void reset(){
			this.state = -1;
		}

		void dismiss(){
			this.reset();
			if(this.dialog != null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
		}

		/**
		 * Dismisses any visible dialog before reuse; the single WaitDialog is built on first use.
		 */
		void showDeleting(int operation){
			this.dismiss();
			this.state = operation;

			if(this.dialog == null){
				this.dialog = new WaitDialog(activity);
			}

			switch(operation){
				case 0:
					this.showDeleteDialog();
					break;
			}
		}

		private void showDeleteDialog(){
			// Both cancelling and the timeout (5000) reset state and allow the dialog to close;
			// only the timeout shows a toast.
			this.dialog.showTimingCancelable(activity.getStringRes(R.string.is_deleting_files),
					5000, new WaitDialog.CancelCheck(){
						@Override
						public boolean canCancel(){
							reset();
							return true;
						}
					}, new WaitDialog.TimeoutCheck(){
						@Override
						public boolean shouldDismiss(){
							reset();
							activity.showToast(activity.getStringRes(R.string.delete_file_timeout));
							return true;
						}
					});
		}
	}
}
