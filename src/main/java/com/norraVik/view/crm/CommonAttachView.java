/*
 * Shows a list of attachments and uploads local files into it. setAttachList reads the list view
 * and hint fields, so it must run after onCreateView. It builds the adapter, asks for storage
 * details with ChatCommand sub-command 19 and updates the empty state. The first menu item puts an
 * upload data holder into the shared WebBrowserManager and opens a local-file picker.
 * WebFileMessage replies on message 37 then drive a progress dialog and record file paths, and
 * each finished file's JSON becomes new AttachData entries. The manager's extraList and extraCount
 * hold the current batch's paths and failure count across these replies.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.crm.AttachListAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.AttachData;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.WebBrowserManager;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件列表页面
 */
@ViewLayoutId(R.layout.act_common_attach)
public class CommonAttachView extends BaseView
{
	/**
	 * Mode 1 hides the no-data hint and header menu item 0 in setAttachList; other values leave
	 * them as they are.
	 */
	private int mode = 1;
	private AttachListData attachList;
	private WebBrowserManager dataManager;
	private AttachListAdapter attachAdapter = null;
	private ListView attachListView = null;
	private RelativeLayout noDataLayout = null;
	private TextView noDataHint = null;
	private CommonDialog uploadDialog = null;

	/** 静态创建函数 */
	public static CommonAttachView create(BaseActivity activity)
	{
		CommonAttachView view = new CommonAttachView();
		view.attachActivity(activity);
		return view;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		noDataLayout = (RelativeLayout) this.rootView.findViewById(R.id.noDataRl);
		attachListView = (ListView) this.rootView.findViewById(R.id.lv_attach);
		dataManager = this.activity.getMainApp().getWebBrowserManager();
		noDataHint = (TextView) this.rootView.findViewById(R.id.noDataHintTv);
		return this.rootView;
	}
	
	
	public void setAttachList(int mode, AttachListData attachList)
	{
		this.mode = mode;
		
		// A null argument is replaced by an empty list, so attachList is non-null after this call.
		if(attachList != null)
		{
			this.attachList = attachList;
		}
		else
		{
			this.attachList = new AttachListData();
		}
		
		attachAdapter = new AttachListAdapter(this.activity, this.attachList, this.mode, new AttachListAdapter.AttachListener()
		{
			
			@Override
			public void onAttachDeleted()
			{
				CommonAttachView.this.refreshList();
			}
		});
		
		attachListView.setAdapter(attachAdapter);
		// Requests the storage key, URL and hosts; the sub-command 19 reply writes them into
		// attachList.
		requestWangPanInfo();
		refreshList();
		
		// 8 is View.GONE. Hiding menu item 0 casts the activity to BaseActivityWithToolBar, so
		// mode 1 needs that activity type.
		if(this.mode == 1)
		{
			noDataHint.setVisibility(8);
			((BaseActivityWithToolBar) this.activity).getHeadMenu().setItemVisible(0, false);
		}
	}
	
	
	private void requestWangPanInfo()
	{
		ChatCommand cm = ChatCommand.newWithSubCmd(19);
		cm.setValue62(this.activity.getMainApp().getCrmManager().getSelectedId());
		this.activity.sendMessage(cm);
	}
	
	
	private void refreshList()
	{
		// A null or empty list shows the no-data layout, and the adapter is notified only when
		// there are entries.
		if(attachList == null || attachList.getAttachSize() == 0)
		{
			noDataLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.GONE);
			attachAdapter.notifyDataSetChanged();
		}
	}
	
	
	public AttachListData getAttachList()
	{
		return attachList;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.activity.backAndRelease();
			break;

		case R.id.item_first:
			// Upload starts only when the list allows it and the activity has back setting
			// enabled. The holder gets the current count plus the storage details from the
			// sub-command 19 reply.
			if (attachList.checkIsAbleToUpload() && this.activity.isBackSettingEnabled())
			{
				dataManager.setDataHolder(WebDataHolder.getUploadDataHolder(attachList.getAttachSize(),
						attachList.getWangPanKey(), attachList.getWangPanUrl(), attachList.getWangPanHosts()));
				ActivitySwitcher.openLocalFile(this.activity, 6);
			}
			break;
		}

		return true;
	}

	
	@Override
	public boolean onKeyEvent(int keyCode)
	{
		// Key events are claimed only when the key code equals the currently selected CRM id.
		return (this.activity.getMainApp().getCrmManager().getSelectedId() == keyCode);
	}

	private void appendAttaches(boolean isCancelled)
	{
		int count = attachList.getAttachSize();
		// A cancelled batch or a non-empty list refreshes the list; only a finished, non-cancelled
		// batch with zero entries shows the upload-failure toast.
		if (isCancelled || count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				AttachData attach = attachList.getAttachByPosition(i);
				attachList.addAttachListData(attach);
			}
			refreshList();
		}
		else
		{
			this.activity.showToastRes(R.string.upload_fail);
		}
	}
	
	@Override
	protected void registerMessageHandler()
	{
		registerListener(34, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatCommand cm = ChatCommand.fromBundle(msg.getData());
				
				switch (cm.getSubCMD())
				{
				case 19:
					// Replies for a different selected id are dropped, so the stored storage
					// details match the current selection.
					if (CommonAttachView.this.activity.getMainApp().getCrmManager().getSelectedId() == cm.getValue62())
					{
						CommonAttachView.this.attachList.setWangPanHosts(cm.getStringArray50());
						CommonAttachView.this.attachList.setWangPanKey(cm.getTitle());
						CommonAttachView.this.attachList.setWangPanUrl(cm.getText60());
					}
					break;
				}
			}
		});
		
		registerListener(37, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				WebFileMessage cm = WebFileMessage.fromBundle(msg.getData());
				
				switch (cm.getSubCMD())
				{
				case 4:
					// The new batch's path list replaces extraList on the shared manager; a null
					// or empty list shows no dialog.
					dataManager.extraList = cm.getPathList();
					if (dataManager.extraList != null && dataManager.extraList.size() != 0)
					{
						// Any dialog from an earlier batch is closed before the reference is
						// replaced.
						if (uploadDialog != null) {uploadDialog.dismiss();}
						
						uploadDialog = new CommonDialog.CommonDialogBuilder(activity)
								.setGravity(0)
								.setCancelable()
								.setMessage(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), 
										dataManager.extraList.size(), 1))
							    .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener()
								{
									@Override
									public boolean onButtonClick(CommonDialog dialog)
									{
										// Cancel sends sub-command 2, runs appendAttaches in
										// cancelled mode and resets the failure count for the next
										// batch.
										WebFileMessage webMessage = WebFileMessage.createWithSubCmd(2);
										activity.sendMessage(webMessage);
										appendAttaches(true);
										dataManager.extraCount = 0;
										return true;
									}
								}).show();
						Logger2.wtf("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPLOAD_HINT) : paths=" + StringUtils.listToString(dataManager.extraList));
					}
					break;
					
				case 5:
					// Records one file path against its id in the manager; sub-command 6 below
					// does the same for a whole id map.
					dataManager.putAttachPath(cm.getId(), cm.getAttachment().getFilePath());
					break;
					
				case 8:
					// curIndex is zero-based, so the text shows current + 1; index 2 of 5 paths
					// reads as file 3 of 5.
					int current = cm.getCurIndex();
					int percentage = cm.getProgress();
					if (uploadDialog != null)
					{
						uploadDialog.showProgress(
								String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), dataManager.extraList.size(), current + 1),
								percentage);
					}
					break;
					
				case 6:
					dataManager.putAttachPaths(cm.getFileIdMap());
					break;
					
				case 0:
					// 返回值为0表示上传成功
					int ret = cm.getRet();
					if (ret == 0)
					{
						try
						{
							WebDataHolder holder = cm.getWebData();
							// m_packStr is parsed as a JSON array of uploaded files. Missing
							// fields default to 0 or an empty string, and every entry gets
							// directory id 10000 and the current enterprise user as sender.
							JSONArray array = new JSONArray(holder.m_packStr);
							int size = array.length();

							UserViewData userData = CommonAttachView.this.activity.getMainApp().getEnterpriseData();
							for (int i = 0; i < size; i++)
							{
								JSONObject fileObject = array.getJSONObject(i);
								AttachData attach = new AttachData(fileObject.optInt("affixId", 0));
								attach.setFileName(fileObject.optString("fileName", ""));
								attach.setHDirId(10000);
								attach.setFileId(fileObject.optString("fileId", ""));
								attach.setFileSize(fileObject.optInt("fileSize", 0));
								attach.setCreateTime(fileObject.optInt("createTime", 0));
								attach.setSendUid(userData.getIndex());
								attach.setSendDigitId(userData.getDigitId());
								attachList.addAttachListData(attach);
							}
							refreshList();
						}
						catch (JSONException e)
						{
							// A parse error keeps the entries added before it, and the dialog
							// bookkeeping below still runs.
							e.printStackTrace();
						}
					}
					if (uploadDialog != null && uploadDialog.isShowing())
					{
						// Failures are counted only while the dialog is showing.
						if (ret != 0)
						{
							dataManager.extraCount++;
						}
						
						// The last file by zero-based index ends the batch. For example, curIndex
						// 4 with 5 paths closes the dialog, reports any failures, resets the count
						// and finishes with appendAttaches(false).
						if ((cm.getCurIndex() + 1) >= dataManager.extraList.size())
						{
							uploadDialog.dismiss();
							int count = dataManager.extraCount;
							if (count > 0)
							{
								activity.showToast(String.format(CommonAttachView.this.activity.getStringRes(R.string.some_files_fail_to_upload), count));
							}
							dataManager.extraCount = 0;

							appendAttaches(false);
						}
					}
					break;
				}
			}
		});
	}
}
