/*
 * Shows the groups held by a SpManagerListManager in a draggable list. The user can add a group
 * from the add row, or rename a group by tapping a row whose cursor is 0. Each confirmed action
 * sends a FriendSpData message through the activity and sets curOperation, and while it is not -1
 * further confirms do nothing. Replies arrive through the listeners in registerMessageHandler,
 * which close the open dialog and the adapter's pending dialog and show toasts. attachActivity
 * must run before onCreateView, because onCreateView hands the adapter built there to the list
 * view.
 */
package com.norraVik.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.sysatro.draggablelist.DraggableListView;
import com.sysatro.draggablelist.MovableDataSource;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SpManagerActivity;
import com.norraVik.adapter.SpManagerDragAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.SpManagerListManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SpManagerView extends BaseView {
	/**
	 * Owning activity: the context for dialogs, the sender of every request, and the identity
	 * compared in attachActivity.
	 */
	private SpManagerActivity spManager = null;

	private RelativeLayout layoutAddSp = null;
	private DraggableListView listView = null;
	private SpManagerListManager spDataManager = null;

	/**
	 * -1 means idle, 1 is set when an add request is sent and 0 when a rename is sent; both
	 * confirm handlers act only while it is -1.
	 */
	private int curOperation = -1;
	private LoadingDialog progressDialog = null;
	private SpManagerDragAdapter adapter = null;
	/**
	 * Holds the one add or rename dialog currently open, so opening another dismisses it first;
	 * the reply handlers set it back to null.
	 */
	private CommonDialog modifySpNameDialog = null;
	/**
	 * Row last tapped; its key is compared with the entries of item list messages to decide
	 * whether a reply concerns it.
	 */
	private CursorListViewData currentSp = null;

	// 构造函数，设置布局资源
	public SpManagerView() {
		setLayoutResId(R.layout.sp_manager_view);
	}// SpManagerView()

	/**
	 * Attaching right away builds the list manager and adapter before any view is created.
	 */
	public static SpManagerView create(BaseActivity ba) {
		SpManagerView spManagerView = new SpManagerView();
		spManagerView.attachActivity(ba);
		return spManagerView;
	}// create()

	// 与一个activity建立联系后初始化变量
	@Override
	public void attachActivity(BaseActivity ba) {
		// Attaching the same activity again changes nothing, so the list is not reloaded and the
		// adapter not rebuilt; a different activity gets new ones, and the cast below requires it
		// to be a SpManagerActivity.
		if (spManager != ba) {
			super.attachActivity(ba);

			spManager = (SpManagerActivity) ba;

			spDataManager = new SpManagerListManager();
			spDataManager.loadSpList(ba);

			// The key "item1" matches the key SpListAdapter puts in every row map, and binds that
			// value to the sp_name view of each item.
			String[] listViewAdpPartName = new String[] { "item1" };
			int[] listViewAdpPartObjectID = new int[] { R.id.sp_name };
			adapter = new SpManagerDragAdapter(spManager, new SpListAdapter(),
					R.layout.sp_manager_item, listViewAdpPartName,
					listViewAdpPartObjectID, R.drawable.bg_striped_img,
					R.drawable.ic_move_sp, spManager, spDataManager);
			// The manager and the adapter now reference each other.
			spDataManager.setAdapter(adapter);
		}// if
	}// attachActivity()

	// 分组列表为空时重新请求分组列表
	@Override
	public void refreshData() {
		// Requests the list (code 4, the same request as notifyRefreshSpList) only when nothing is
		// loaded; before attachActivity runs the manager is null and nothing is sent.
		if (spDataManager != null) {
			if (spDataManager.getViewCount() == 0) {
				FriendSpData friendSpPM = FriendSpData.create(4);
				spManager.sendMessage(friendSpPM);
			}// if
		}// if
	}// refreshEmptyState()

	// 视图创建，初始化listView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
	                         Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, parent, savedInstanceState);

		layoutAddSp = (RelativeLayout) rootView
				.findViewById(R.id.add_sp_group);
		listView = (DraggableListView) rootView
				.findViewById(R.id.draggable_list_view);

		// The empty listener makes the footer clickable, so a tap on it is handled by the footer
		// and does not reach the list's item click listener.
		View footer = inflater.inflate(R.layout.drag_listview_footer, null);
		footer.setOnClickListener(new View.OnClickListener() {
			// 点击事件为空
			@Override
			public void onClick(View v) {
			}
		});
		listView.addFooterView(footer);
		// This is the adapter built in attachActivity.
		listView.setAdapter(adapter);
		listView.setHoverColor(Color.parseColor("#FFFFFF"));
		listView.setHoverAlpha(0.8f);
		// Dragging is enabled, and a drop reaches SpListAdapter.moveItem.
		listView.setDragStatus(true);

		setupListeners();

		return rootView;
	}// onCreateView()

	// 监听用户点击事件
	private void setupListeners() {
		// Add flow: a dialog with a 15-character input whose confirm validates the name and then
		// sends the add request.
		layoutAddSp.setOnClickListener(new View.OnClickListener() {
			// 用户点击添加分组
			@Override
			public void onClick(View v) {
				// 若有正在修改中的分组名则先取消
				if (modifySpNameDialog != null
						&& modifySpNameDialog.isShowing()) {
					modifySpNameDialog.dismiss();
				}
				modifySpNameDialog = new CommonDialog.CommonDialogBuilder(
						spManager)
						.setGravity(1)
						.setMessageRes(R.string.new_sp_name)
						.setInput(R.string.new_sp_name,
								TextFilters
										.maxLengthFilter(15),
								new TextWatcher() {
									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {
									}

									@Override
									public void onTextChanged(CharSequence s,
									                          int start, int before, int count) {
									}

									// 实时监听清除按钮和提示文字的消失与显示
									@Override
									public void afterTextChanged(Editable s) {
										// Empty input hides the clear button; any typed text also
										// clears the message line, so an earlier error vanishes as
										// soon as the user types.
										if (s == null || s.toString().length() <= 0) {
											modifySpNameDialog
													.getClearButton()
													.setVisibility(View.GONE);
										} else {
											modifySpNameDialog
													.setMessage("");
											modifySpNameDialog
													.getClearButton()
													.setVisibility(View.VISIBLE);
										}// else
									}// afterTextChanged()
								})
						.setConfirmButton(new CommonDialog.OnButtonClickListener() {
							// 确认输入完成后的提示文字及dialog消失
							@Override
							public boolean onButtonClick(
									CommonDialog commonDialog) {
								// A confirm during a pending operation sends nothing and returns
								// true. The validation failures below set an error message and
								// return false.
								if (curOperation == -1) {

									// The duplicate test is exact and case-sensitive on the
									// trimmed text: with "Work" already listed, the input " Work "
									// trims to "Work" and is rejected, while "work" passes.
									String newSpName = commonDialog.getInputText().trim();
									// 存在分组名时
									for (int index = 0; index < spDataManager
											.getViewCount(); index++) {
										if (spDataManager.peekView(index)
												.getTitle().equals(newSpName)) {
											commonDialog
													.setMessageRes(R.string.sp_already_have);
											return false;
										}// if
									}// for

									newSpName = newSpName.trim();
									// 当前分组名为空
									if (TextUtils.isEmpty(newSpName)) {
										commonDialog
												.setMessageRes(R.string.the_name_of_friend_sp_could_not_be_null);
										return false;
									}// if
									// 当前没有网络
									if (spManager.getMainApp().getNetworkState().getState() == 0) {
										spManager
												.showToast(spManager
														.getStringRes(R.string.net_error_operation_not_available));
										return true;
									}// if
									// The flag is set before sending so that a second confirm
									// cannot send again.
									curOperation = 1;
									notifyAddFriendSp(newSpName);
									updateProgressDialog(true, curOperation);
									commonDialog.hideInput();
								}// if

								return true;
							}
						})
						.setCancelButton(new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(
									CommonDialog commonDialog) {
								commonDialog.hideInput();
								return true;
							}
						}).show();
			}// onClick()
		});

		// Rename flow for the tapped row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击普通分组时弹出修改分组名的对话框
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
			                        long id) {
				// 若有正在修改中的分组名则先取消
				if (modifySpNameDialog != null
						&& modifySpNameDialog.isShowing()) {
					modifySpNameDialog.dismiss();
				}
				currentSp = spDataManager.peekView(pos);
				Logger2.info("spManager",
						"SpManagerView, onItemClick, spType= " + currentSp.getCursor());
				// Only rows whose cursor is 0 open the rename dialog; taps on other rows just log.
				if (currentSp.getCursor() == 0) {

					// The input starts filled with the row's current title.
					modifySpNameDialog = new CommonDialog.CommonDialogBuilder(
							spManager)
							.setGravity(1)
							.setMessageRes(R.string.edit_sp_name)
							.setInput(R.string.edit_sp_name,
									currentSp.getTitle(),
									TextFilters
											.maxLengthFilter(15),
									new TextWatcher() {
										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
										}

										// 实时监听提示文字的变更
										@Override
										public void afterTextChanged(Editable s) {
											// Once there is text, only the duplicate-name and
											// network error messages are cleared; any other
											// message stays. No clear button is toggled here.
											if (s != null
													&& s.toString().length() > 0
													&& modifySpNameDialog != null) {
												String msg = modifySpNameDialog
														.getMessageView()
														.getText().toString();
												if (msg.equals(spManager
														.getStringRes(R.string.sp_already_have))
														|| msg.equals(spManager
																.getStringRes(R.string.net_error_operation_not_available))) {
													modifySpNameDialog
															.setMessage("");
												}// if
											}// if
										}// afterTextChanged()
									})
							.setConfirmButton(new CommonDialog.OnButtonClickListener() {
								// 点击确认按钮后的监听事件
								@Override
								public boolean onButtonClick(
										CommonDialog commonDialog) {
									if (curOperation == -1) {
										// 存在分组名时
										String newSpName = commonDialog
												.getInputText();
										// A null input is treated as an empty string.
										newSpName = newSpName == null ? ""
												: newSpName.trim();
										// A match at the tapped row itself means the name is
										// unchanged, so the input is closed and nothing is sent.
										// For example, "Family " on the Family row trims to a
										// match at pos, while a match on any other row shows
										// sp_already_have.
										for (int index = 0; index < spDataManager
												.getViewCount(); index++) {
											if (spDataManager.peekView(
													index).getTitle()
													.equals(newSpName)) {
												if (index == pos) {
													commonDialog.hideInput();
													return true;
												}// if
												commonDialog
														.setMessageRes(R.string.sp_already_have);
												return false;
											}// if
										}// for

										newSpName = newSpName.trim();
										// 输入分组名为空时
										if (newSpName == null
												|| newSpName.length() == 0) {
											commonDialog.setMessageRes(R.string.the_name_of_friend_sp_could_not_be_null);
											return false;
										}// if
										// 没有网络时
										if (spManager.getMainApp().getNetworkState()
												.getState() == 0) {
											// Unlike the add flow, this branch closes the input
											// before returning.
											spManager
													.showToast(spManager
															.getStringRes(R.string.net_error_operation_not_available));
											commonDialog.hideInput();
											return true;
										}// if

										// Casts the tapped row to RecordListViewData and turns its
										// key into an int id with BaseChatObject.parseHashId for
										// the request.
										RecordListViewData curSpRecord = (RecordListViewData) currentSp;
										curOperation = 0;
										notifyModifySpName(
												BaseChatObject
														.parseHashId(curSpRecord
																.getKey()),
												newSpName);
										updateProgressDialog(true,
												curOperation);
										commonDialog.hideInput();
									}// if
									return true;
								}
							}).setCancelButton(new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(
								CommonDialog commonDialog) {
							commonDialog.hideInput();
							return true;
						}
					}).show();
				}// if
			}// onItemClick()
		});
	}// setupListeners()

	// 更新进度条
	private void updateProgressDialog(boolean show, int type) {
		// Creates the loading dialog on first use and dismisses it if it is showing, so each call
		// starts it fresh.
		if (show) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(spManager);
			}// if
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}// if
			switch (type) {
				// Add: shows the dialog for 5000 ms. On timeout it resets curOperation, requests
				// the list again and shows modify_already_done.
				case 1:
					progressDialog.show(spManager
									.getStringRes(R.string.friend_sp_is_adding),
							5000,
							new LoadingDialog.LoadingDialogCallback() {
								@Override
								public boolean onTimeout() {
									curOperation = -1;
									notifyRefreshSpList();
									spManager
											.showToast(spManager
													.getStringRes(R.string.modify_already_done));
									return true;
								}// overtimeOperation()
							});
					break;
				// Rename: no dialog is shown. The flag is reset, the list requested and the toast
				// shown right after the rename is sent.
				case 0:
					curOperation = -1;
					notifyRefreshSpList();
					spManager
							.showToast(spManager
									.getStringRes(R.string.modify_already_done));
					break;
				default:
					break;
			}// switch
		} else {
			// The hide path only dismisses the dialog; callers reset curOperation themselves, as
			// in the failure reply.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}// if
			}// if
		}// else
	}// updateProgressDialog()

	// 通知后台添加好友分组
	private void notifyAddFriendSp(String friendSpName) {
		Logger2.info("spManager",
				"SpManagerView, notifyBGAddFriendSp, 通知后台添加好友分组, friendSpName= "
						+ friendSpName);
		// Code 0 carries the single new name.
		FriendSpData friendSpPM = FriendSpData
				.create(0);
		friendSpPM.setOneSpName(friendSpName);
		spManager.sendMessage(friendSpPM);
	}// notifyAddFriendSp()

	// 通知刷新分组列表
	private void notifyRefreshSpList() {
		FriendSpData friendSpPM = FriendSpData
				.create(4);
		spManager.sendMessage(friendSpPM);
	}// notifyRefreshSpList()

	// 通知后台修改分组名
	private void notifyModifySpName(int spId, String modifyedSpName) {
		Logger2.info("spManager",
				"SpManagerView, notifyBGModifySpName, 通知后台修改好友分组名, modifySpId= "
						+ spId + ", modifySpName= " + modifyedSpName);
		// Code 16 carries the group id and its new name together.
		FriendSpData friendSpPM = FriendSpData
				.create(16);
		friendSpPM.setModifyOneSpId(spId);
		friendSpPM.setModifyOneSpName(modifyedSpName);
		spManager.sendMessage(friendSpPM);
	}// notifyModifySpName()

	// 注册好友分组消息和对象数据消息的处理
	@Override
	protected void registerMessageHandler() {
		// Listener 3 decodes a FriendSpData from the message bundle. Commands 0, 2, 3, 16 and 17
		// only close dialogs; they leave curOperation and the loading dialog as they are.
		registerListener(3,
				new ListenerDispatcher.ListenerCallback() {
					// 针对不同的分组请求作出相应的反应，响应UI的改变
					@Override
					public void onMessage(Message msg) {
						FriendSpData friendSpPM = FriendSpData
								.fromBundle(msg.getData());
						Logger2.info("spManager",
								"SpManagerView, FriendSpPM, subCMD= "
										+ friendSpPM.getCMD());
						switch (friendSpPM.getCMD()) {
							case 0:
							case 2:
							case 3:
							case 16:
							case 17:
								// 操作完成后关闭对话框
								if (modifySpNameDialog != null) {
									modifySpNameDialog.hideInput();
									modifySpNameDialog.dismiss();
									modifySpNameDialog = null;
								}// if

								if (adapter != null
										&& adapter.getPendingDialog() != null) {
									adapter.getPendingDialog().hideInput();
									adapter.getPendingDialog().dismiss();
									adapter.clearPendingDialog();
								}// if
								break;
							case 14:
								// Command 14 is the only reply here that resets curOperation and
								// hides the loading dialog before showing fail_to_add_friend_sp.
								curOperation = -1;
								updateProgressDialog(false, curOperation);
								if (modifySpNameDialog != null) {
									modifySpNameDialog.hideInput();
									modifySpNameDialog.dismiss();
									modifySpNameDialog = null;
								}// if
								spManager
										.showToast(spManager
												.getStringRes(R.string.fail_to_add_friend_sp));
								break;
							default:
								break;
						}// switch
					}// onMessage()
				});

		// 如果正在对相同项进行处理，则告知已更改
		registerListener(2,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						// Scans for the first entry whose text equals currentSp's key; with no
						// currentSp the first entry matches at once. The break after the switch
						// limits handling to that one entry, and when no entry matches nothing
						// happens.
						ItemListMessage objectDataPM = ItemListMessage
								.fromBundle(msg.getData());

						int itemNumEveryTime = objectDataPM.getCount();
						Logger2.info("spManager",
								"SpManagerView, ObjectDataPM, objDataNum= "
										+ itemNumEveryTime);
						// 找到第一个相关元素后进行处理
						for (int index = 0; index < itemNumEveryTime; index++) {
							if (currentSp != null
									&& !currentSp.getKey().equals(
									objectDataPM.getText(index)))
								continue;

							// Only sub-command 3 acts: each dialog it closes adds its own toast,
							// so two toasts appear when both dialogs were open.
							switch (objectDataPM.getSubCMD()) {
								case 3:
									if (modifySpNameDialog != null) {
										modifySpNameDialog.hideInput();
										modifySpNameDialog.dismiss();
										modifySpNameDialog = null;
										spManager
												.showToast(spManager
														.getStringRes(R.string.friend_sp_is_already_changed));
									}// if

									if (adapter != null
											&& adapter.getPendingDialog() != null) {
										adapter.getPendingDialog().hideInput();
										adapter.getPendingDialog().dismiss();
										adapter.clearPendingDialog();
										spManager
												.showToast(spManager
														.getStringRes(R.string.friend_sp_is_already_changed));
									}// if
									break;

								default:
									break;

							}
							break;
						}// for
					}// onMessage()
				});
	}// registerHandlers()

	// 分组列表的数据源
	class SpListAdapter implements MovableDataSource {
		/**
		 * Filled once by initItems; getRow and getCount read spDataManager directly rather than
		 * this list.
		 */
		private ArrayList<HashMap<String, String>> items;

		// 初始化分组
		SpListAdapter() {
			initItems();
		}// SpListAdapter()

		@Override
		public HashMap<String, String> getRow(int idx) {
			// Builds a new single-entry map on every call, with the title under "item1".
			HashMap<String, String> ret = new HashMap<String, String>();
			ret.put("item1", spDataManager.peekView(idx).getTitle());
			return ret;
		}// getRow()

		@Override
		public int getCount() {
			return spDataManager.getViewCount();
		}// getCount()

		@Override
		public long getItemId(int idx) {
			// The id is the position, so a row's id changes when it is moved.
			return idx;
		}// getItemId()

		@Override
		public void moveItem(int departure, int arrival) {
			// Passes the start and end positions of a drag to swapSlots on the manager.
			spDataManager.swapSlots(departure, arrival);
		}// moveItem()

		// 获取分组名列表
		void initItems() {
			items = new ArrayList<HashMap<String, String>>();

			// Takes a snapshot of the titles at construction time, one map per row.
			for (int index = 0; index < spDataManager.getViewCount(); index++) {
				HashMap<String, String> ret = new HashMap<String, String>();
				ret.put("item1", spDataManager.peekView(index)
						.getTitle());
				items.add(ret);
			}// for
		}// initItems()
	}// SpListAdapter
}// SpManagerView
