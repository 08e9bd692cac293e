/*
 * Builds a draft department (name, parent and note) and submits it as a create request. The draft
 * is a GroupItem shared through the app's DepartmentSelectionHolder: loadDepartData reuses the
 * holder's selection or makes a new one and stores it there, and onDestroyState clears it again.
 * Row taps open other screens with the current values. The create button checks the draft and
 * sends a ContactSortPM with sub-command 34, whose reply on listener 11 closes the page when its
 * code is 0. Each visible show, and each listener 2 reply about the department itself, sends a
 * lookup for the parent so the parent row can show its name.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.CreateDepartmentActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.department.DepartmentSelectionHolder;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectCreatingParentDepartItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.dialog.WaitDialog;

public class CreateDepartmentView extends BaseView implements View.OnClickListener
{
	/**
	 * Set by attachActivity and cleared in onDestroyState.
	 */
	private CreateDepartmentActivity activity = null;
	private CommonViewRL departNameView = null;
	private CommonViewRL departParentView = null;
	private CommonViewRL departNoteView = null;
	private WaitDialog loadingDialog = null;


	/**
	 * The draft being edited. It is either taken from the holder or stored into it, so it is
	 * always the same object the holder returns as its selection.
	 */
	private GroupItem departData = null;
	/**
	 * Id given to createPage, with -1 meaning none was given; the note row and the create button
	 * then refuse with an error toast. It becomes the draft's sub-index and is sent as group index
	 * 0 of the create request.
	 */
	private int departId = -1;


	public CreateDepartmentView(){
		super();
		setLayoutResId(R.layout.act_create_department);
	}

	/**
	 * Builds the view and attaches it in one step, so activity is set before any lifecycle
	 * callback runs.
	 */
	public static CreateDepartmentView create(BaseActivity activity)
	{
		CreateDepartmentView view = new CreateDepartmentView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (CreateDepartmentActivity) activity;
	}

	/**
	 * Call this before the view is created, because a draft made by loadDepartData copies departId
	 * into its sub-index at that moment.
	 */
	public void createPage(int departmentId){
		this.departId = departmentId;
	}

	@Override
	public boolean onKeyEvent(int keyCode)
	{
		// Matches an incoming key against the createPage id; for example, after createPage(12)
		// only key 12 returns true.
		return this.departId == keyCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		this.departNameView = (CommonViewRL) this.rootView.findViewById(R.id.cvDepartName);
		this.departParentView = (CommonViewRL) this.rootView.findViewById(R.id.cvDepartParent);
		this.departNoteView = (CommonViewRL) this.rootView.findViewById(R.id.cvDepartNote);

		this.departNameView.setOnClickListener(this);
		this.departParentView.setOnClickListener(this);
		this.rootView.findViewById(R.id.btn_create_depart).setOnClickListener(this);
		this.departNoteView.setOnClickListener(this);

		// Only prepares departData here; the rows are filled later, by refreshViews in onShow.
		loadDepartData();

		return this.rootView;
	}

	/**
	 * Keeps an existing draft, otherwise adopts the holder's selection, otherwise creates an empty
	 * one.
	 */
	private void loadDepartData(){
		//选择的部门组
		DepartmentSelectionHolder departmentSelectionHolder = this.activity.getMainApp().getDepartmentSelectionHolder();

		if(this.departData == null) {
			this.departData = departmentSelectionHolder.getSelectedDepartment();
		}
		// The holder had no selection, so a new item with index -1 and sub-index departId is
		// created and stored back, and later loads find this same draft.
		if(this.departData == null){
			this.departData = new GroupItem(-1);
			departData.setSubIndex(departId);
			departmentSelectionHolder.setSelectedDepartment(this.departData);
		}
	}

	/**
	 * Copies the draft's title, parent name and note into the three rows.
	 */
	private void refreshViews(){
		this.departNameView.setRightContentText(this.departData.getTitle());

		String parentName = this.departData.getParentName();
		int parentId = this.departData.getParentId();
		//-2、-1、0 时不显示父部门
		if(parentId != -2 && parentId != -1 && parentId != 0){
			this.departParentView.setRightContentText(parentName);
		}

		this.departNoteView.setRightContentText(this.departData.getNote());
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.cvDepartName:
				//部门名称
				ActivitySwitcher.openModifyNickName(this.activity, 2, this.departData.getTitle());
				break;

			case R.id.cvDepartParent:
				// The selector gets the page id and the current parent id, so it can mark the
				// present choice.
				ActivitySwitcher.openSelectDepartment(this.activity, new SelectCreatingParentDepartItem(this.departId, this.departData.getParentId()));
				break;

			case R.id.cvDepartNote:
				//备注
				if(this.departId == -1){
					this.activity.showToastRes(R.string.enterprise_data_error_exit_and_try_again);
					break;
				}

				ActivitySwitcher.openModifyCoGroupMaterial(this.activity, null, this.departData.getNote(), true, 2, this.departId);
				break;
			case R.id.btn_create_depart:
				//创建

				if(this.departId == -1){
					this.activity.showToastRes(R.string.enterprise_data_error_exit_and_try_again);
					break;
				}

				int parentIndex = this.departData.getParentId();

				String name = this.departData.getTitle();
				if(TextUtils.isEmpty(name)){
					this.activity.showToast(this.activity.getStringRes(R.string.depart_name_is_null));
					break;
				}
				// The same sentinel parent ids that refreshViews hides count as no parent
				// selected.
				if(parentIndex == -2 || parentIndex == 0 || parentIndex == -1){
					this.activity.showToast(this.activity.getStringRes(R.string.please_select_parent_depart));
					break;
				}

				// The loading dialog goes up before sending; the sub-command 34 reply on listener
				// 11 takes it down.
				showLoading(true);

				ContactSortPM contactSortPM = ContactSortPM.createType3(34);


				String note = this.departData.getNote();

				// Request layout: group index 0 holds the page id, the suffix holds the name, the
				// extent holds the parent id and the note holds the note.
				contactSortPM.setGroupIndex(0, this.departId);
				contactSortPM.setSuffix(name);
				contactSortPM.setExtent(parentIndex);
				// A missing note is sent as an empty string rather than null.
				contactSortPM.setNote(note == null ? "" : note);

				this.activity.sendMessage(contactSortPM);
				break;
		}
	}

	@Override
	public void onShow()
	{
		// The lookup is only sent while the view is in its visible state; refreshViews below runs
		// in either case.
		if(this.isVisibleState()) {
			if(this.departData != null){
				// The department does not exist yet: its parent's reply on listener 2 fills the parent
				// name before the next refreshViews.
				this.activity.sendMessage(ItemListMessage.createWithText(0, BaseChatObject.makeHashKey(3, departData.getParentId())));
			}
		}

		// Shows the current draft at once; the lookup reply arrives later on listener 2, which
		// calls refreshViews again.
		refreshViews();

		super.onShow();
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// Clearing the holder's selection means the next time this screen opens, loadDepartData
		// starts a new draft instead of reusing this one.
		this.activity.getMainApp().getDepartmentSelectionHolder().setSelectedDepartment((GroupItem)null);

		this.activity = null;
		this.departNameView = null;
		this.departParentView = null;
		this.departData = null;

		// showLoading(false) only dismisses the dialog and does not read activity, so it still
		// works after activity is nulled above.
		if(this.loadingDialog != null){
			showLoading(false);
			this.loadingDialog = null;
		}
	}

	private void showLoading(boolean isShow){
		if(isShow){
			// The dialog is created once, on first use, and reused for later shows.
			if(this.loadingDialog == null){
				this.loadingDialog = new WaitDialog(this.activity);
			}

			if(!this.loadingDialog.isShowing()){
				// A timed wait with a 10000 limit, whose timeout check always returns true.
				this.loadingDialog.showTiming(this.activity.getStringRes(R.string.creating_please_wait), 10000, new WaitDialog.TimeoutCheck()
				{
					@Override
					public boolean shouldDismiss() {
						return true;
					}
				});
			}
		}else{
			if(this.loadingDialog != null && this.loadingDialog.isShowing()){
				this.loadingDialog.dismiss();
			}
		}
	}

	// 注册事件处理器
	@Override
	protected void registerMessageHandler()
	{
		// Listener 11 carries ContactSortPM replies; only sub-command 34, the create result, is
		// handled.
		registerListener(11, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				ContactSortPM contactSortPM = ContactSortPM.fromBundle(msg.getData());
				switch(contactSortPM.getSubCMD()){
					case 34:
						showLoading(false);
						// Any text in the reply's url field is shown as a toast, whether the
						// create succeeded or failed.
						String json = contactSortPM.getUrl();
						if(!TextUtils.isEmpty(json)){
							CreateDepartmentView.this.activity.showToast(json);
						}
						// Only code 0 leaves the page; any other code keeps the draft so the user
						// can correct it and retry.
						if(contactSortPM.getCode() == 0){
							CreateDepartmentView.this.activity.backAndRelease();
						}
						break;
				}
			}
		});

		// Listener 2 carries ItemListMessage lookup replies. It does nothing once departData has
		// been cleared by onDestroyState.
		registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if(departData == null) return;

				ItemListMessage itemListMessage = ItemListMessage.fromBundle(msg.getData());
				int groupCount = itemListMessage.getCount();
				switch(itemListMessage.getSubCMD()){
					case 3:
						// For each item of category 3: if the item's id equals the draft's parent
						// id, only the parent name is filled in. If it equals the draft's own
						// index, the draft's fields are replaced. Any other item is skipped
						// without a refresh.
						for(int i=0; i<groupCount; ++i){
							int cat = itemListMessage.getMeasuredWidth(i);
							int parentId = itemListMessage.getMeasuredHeight(i);
							int uniqueId = itemListMessage.getBatchId(i);
							if(cat == 3){
								if(parentId == departData.getParentId()){
									//父部门数据
									departData.setParent(parentId, itemListMessage.getTitle(i));
								} else if(parentId == departData.getIndex()){
									//本部门组
									departData.setTitle(itemListMessage.getTitle(i));
									String note = itemListMessage.getThumbnail(i);
									departData.setNote(note);
									departData.setSortOrder(itemListMessage.getPriority(i));
									departData.setSpanIndex(itemListMessage.getSpanIndex(i));
									departData.setSelected(itemListMessage.isVisible(i));
									departData.setMuted(itemListMessage.isMuted(i));
									departData.setActive(itemListMessage.isActive(i));
									departData.setDuration(itemListMessage.getDuration(i));
									// For example, with a stored parent of 5 and a reply batch id
									// of 7, the parent is reset to (7, "") and a lookup for 7 is
									// sent. A later reply for 7 then fills in the name.
									if(uniqueId != departData.getParentId() || TextUtils.isEmpty(departData.getParentName())){
										departData.setParent(uniqueId, "");
										CreateDepartmentView.this.activity.sendMessage(ItemListMessage.createWithText(0, BaseChatObject.makeHashKey(3, uniqueId)));
									}

									departData.setPaused(true);
								} else{
									continue;
								}

								// Refreshes once for every matching item, so a reply that carries
								// both the department and its parent redraws twice.
								refreshViews();
							}
						}
						break;
				}
			}
		});
	}
}
