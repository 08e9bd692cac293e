/*
 * Lists voice recordings stored on the device and lets the user open one, remove one, or choose
 * one to upload into a folder on the file-sync service. Each onResume sends RealTimeVoicePM
 * sub-command 33, and the reply on listener 14 appends the returned items to recordMap, which the
 * adapter also reads from. Choosing a record through the adapter's select listener stores it in
 * selectedRecord and asks the file-sync manager to create a folder. A MemberListPM sub-command 16
 * reply on listener 39 then uploads that record's path into the reported folder and opens the
 * netdisk view, so selectedRecord must already be set when that reply arrives.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.CheckMyLocalRecordActivity;
import com.norraVik.adapter.LocalRecordAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.viewData.RTVRecordItemData;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;

public class CheckMyLocalRecordView extends BaseView
{
	private ListView listView = null;
	private LocalRecordAdapter adapter = null;
	/**
	 * Records keyed by local path, in display order; positions from the ListView are used directly
	 * as indexes into this list.
	 */
	private HashList<String, RTVRecordItemData> recordMap = new HashList<String, RTVRecordItemData>();
	private TextView emptyHintView;
	/**
	 * Set only by the adapter's select listener and read by the listener-39 handler when the
	 * upload starts.
	 */
	private RTVRecordItemData selectedRecord = null;

	public CheckMyLocalRecordView()
	{

		setLayoutResId(R.layout.act_check_my_local_record);
	}

	public static CheckMyLocalRecordView newInstance(CheckMyLocalRecordActivity activity)
	{
		CheckMyLocalRecordView view = new CheckMyLocalRecordView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.listLv);
		emptyHintView = (TextView) rootView.findViewById(R.id.tvNullHint);
		// The adapter is handed recordMap itself, and every later change mutates recordMap and
		// then calls notifyDataSetChanged.
		adapter = new LocalRecordAdapter(activity, recordMap);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getAt may return null for the given position, and the click then does nothing.
				RTVRecordItemData record = recordMap.getAt(position);
				if (record != null) {
					File file = new File(record.getLocalPath());
					// Only an existing regular file is opened; a missing path or a directory gets
					// a toast instead.
					if (file.exists() && file.isFile()) {
						WebFileListFG.openFile(activity, file);
					} else {
						activity.showToastRes(R.string.local_file_exist_read_directory_please);
					}
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final RTVRecordItemData record = recordMap.getAt(position);
				if (record != null) {
					new CommonDialog.CommonDialogBuilder(activity).setGravity(0)
							.setTitleRes(R.string.delete_local_rtv_record).setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									Logger2.wtf("realTimeVoice ", "测试 CheckMyLocalRecordView(onItemLongClick) : play path=" + record.getLocalPath());
									// On confirm, sub-command 34 is sent with the record's path,
									// then the row at the captured position is dropped from
									// recordMap and the hint and list are refreshed.
									RealTimeVoicePM playLocalRecordPM = RealTimeVoicePM.createForSubCmd(34);
									playLocalRecordPM.setRecordPath(record.getLocalPath());
									activity.sendMessage(playLocalRecordPM);
									
									recordMap.removeAt(position);
									// The hint is shown only when no records remain; removing the
									// only record leaves size 0 and makes it VISIBLE.
									emptyHintView.setVisibility(recordMap.size() != 0 ? View.GONE : View.VISIBLE);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									return true;
								}
							}).setCancelButton(R.string.cancel, null).show();
				}
				// Marks the long press as handled even when the record is null.
				return true;
			}
		});
		
		adapter.setSelectListener(new LocalRecordAdapter.SelectListener() {

			@Override
			public void onRecordSelected(RTVRecordItemData recordItem) {
				// Network state 0 stops the selection with a toast and leaves selectedRecord
				// unchanged.
				if (activity.getMainApp().getNetworkState().getState() == 0)
    			{
    				activity.showToast(activity.getStringRes(R.string.fail_to_connect_net));
    				return;
    			}
				
				selectedRecord = recordItem;
				// The folder is requested with a fixed parent string and the localized folder
				// name; the listener-39 handler reacts to the result and performs the upload.
				activity.getMainApp().getFileSyncMgr().requestCreateDir(activity, "-1&-100&0", activity.getStringRes(R.string.my_record_voice_folder));
				
			}
		});

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The full list is requested again on every resume; the reply is handled under listener
		// 14, sub-command 33.
		RealTimeVoicePM getAllRecordsPM = RealTimeVoicePM.createForSubCmd(33);
		activity.sendMessage(getAllRecordsPM);
	}

	@Override
	protected void registerMessageHandler()
	{
		registerListener(14, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) {
					case 33: {
						// Each returned item is appended under its local path, then the empty hint
						// and the list are updated once.
						int size = pm.getRecordItemCount();
						RTVRecordItemData data;
						for (int i = 0; i < size; i++) {
							data = pm.getRecordItem(i);
							recordMap.append(data.getLocalPath(), data);
						}
						Logger2.wtf("realTimeVoice ", "测试 CheckMyLocalRecordView(onBackGroundMsg) : mRecordList=" + recordMap
								+ ",mAdapter=" + adapter);
						
						emptyHintView.setVisibility(recordMap.size() != 0 ? View.GONE : View.VISIBLE);
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});
		
		registerListener(39, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				MemberListPM memberPM = MemberListPM.fromBundle(msg.getData());
				
				switch (memberPM.getSubCMD()) {
					case 16:{
			    		
						int eventType = memberPM.getMode();
						String sourceID = memberPM.getStringAt(0);

						Logger2.info("msgInfo", "CheckMyLocalRecordView(onBackGroundMsg) : opt=" + eventType + ",keyID=" + sourceID);
						
						// Only a source ID other than "-1" combined with mode 0 or 9 continues to
						// the upload.
						if (sourceID.equals("-1")) {
							break;
						}
						if (eventType != 0 && eventType != 9) {
							break;
						}
						
						StatisticsHelper.recordEvent(10003, 0);
						// Uploads just the one selected file into folder sourceID, then switches
						// to the netdisk screen with view type 2.
						activity.getMainApp().getFileSyncMgr().requestUploadFiles(activity, sourceID, new String[]{selectedRecord.getLocalPath()});
					
						ActivitySwitcher.openNetdiskWithViewType(activity, 2);
						break;
					}
				}
			}
		});
	}
}
