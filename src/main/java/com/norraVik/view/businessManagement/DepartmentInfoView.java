/*
 * Shows one existing department, taken from the DepartmentSelectionHolder when the view is
 * attached, and lets the user rename it, move it under another parent or delete it. Each visible
 * show sends a lookup by the department's own key. Replies on listener 2 update its fields and
 * trigger a further lookup for its parent, so the parent name can be shown. Departments whose
 * parent id is -2 or 0 hide the parent and delete rows and show a hint instead. Deleting goes
 * through a confirm dialog and a ContactSortPM with sub-command 33. Its reply on listener 11
 * always closes the page, while sub-command 31 replies only show their text.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.DepartmentInfoActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.department.DepartmentSelectionHolder;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectParentDepartItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;

public class DepartmentInfoView extends BaseView implements View.OnClickListener
{
	/**
	 * Set by attachActivity and nulled in onDestroyState, together with the views and data below.
	 */
	private DepartmentInfoActivity activity = null;
	private TextView departNameView = null;
	private RelativeLayout parentLayout = null;
	private TextView parentNameView = null;
	private RelativeLayout deleteLayout = null;
	private WaitDialog loadingDialog = null;
	/**
	 * Hint shown in place of the parent and delete rows for a root-like department.
	 */
	private TextView rootHintView = null;

	/**
	 * The department on show, read from the holder in attachActivity. The lookup replies on
	 * listener 2 update it in place.
	 */
	private GroupItem departData = null;


	public DepartmentInfoView(){
		super();
		setLayoutResId(R.layout.act_department_info);
	}

	/**
	 * Creates the view and attaches it, which also loads departData from the holder.
	 */
	public static DepartmentInfoView create(BaseActivity activity)
	{
		DepartmentInfoView view = new DepartmentInfoView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (DepartmentInfoActivity) activity;

		// Whichever department another screen put into the holder before opening this one becomes
		// the one shown here.
		this.departData = this.activity.getMainApp().getDepartmentSelectionHolder().getSelectedDepartment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		this.departNameView = (TextView) rootView.findViewById(R.id.tv_depart_name);
		this.parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_depart_parent);
		this.parentNameView = (TextView) rootView.findViewById(R.id.tv_depart_parent);
		this.deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_depart);
		this.rootHintView = (TextView) rootView.findViewById(R.id.tv_root_depart_hint);

		this.parentLayout.setOnClickListener(this);
		this.rootView.findViewById(R.id.rl_depart_name).setOnClickListener(this);
		this.rootView.findViewById(R.id.btn_delete_depart).setOnClickListener(this);

		return this.rootView;
	}

	@Override
	public boolean onKeyEvent(int key){
		// Matches a key against the department's sub-index, the same value that is sent as group
		// index 0 of the delete request.
		return this.departData.getSubIndex() == key;
	}

	/**
	 * Returns early while there is no department.
	 */
	private void refreshViews(){
		if(this.departData == null) return;

		this.departNameView.setText(departData.getTitle());

		String parentName = this.departData.getParentName();
		int parentId = this.departData.getParentId();
		// Only -2 and 0 count as root here. A parent id of -1 still shows the parent and delete
		// rows, with whatever parent name is stored.
		if(parentId == -2 || parentId == 0){
			this.parentLayout.setVisibility(View.GONE);
			this.deleteLayout.setVisibility(View.GONE);
			this.rootHintView.setVisibility(View.VISIBLE);
		} else{
			this.parentLayout.setVisibility(View.VISIBLE);
			this.deleteLayout.setVisibility(View.VISIBLE);
			this.parentNameView.setText(parentName);
			this.rootHintView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.rl_depart_name:
				//部门名称
				StatisticsHelper.recordEvent(10016,0);
				// Renaming is only offered when the department has a real parent. For parent ids
				// -2, -1 and 0 a tap records the statistics event and does nothing else.
				int parentIndex = this.departData.getParentId();
				DepartmentSelectionHolder departmentSelectionHolder = this.activity.getMainApp().getDepartmentSelectionHolder();

				if(parentIndex != -2 && parentIndex != -1 && parentIndex != 0){
					// The name editor reads the department from the holder, so it is stored there
					// again before the editor opens with mode 3.
					departmentSelectionHolder.setSelectedDepartment(this.departData);
					ActivitySwitcher.openModifyNickName(this.activity, 3, this.departData.getTitle());
				}
				break;

			case R.id.rl_depart_parent:
				//父部门
				StatisticsHelper.recordEvent(10015,0);
				// The selector gets the department's sub-index and current parent id, so it can
				// mark the present parent.
				ActivitySwitcher.openSelectDepartment(this.activity, new SelectParentDepartItem(this.departData.getSubIndex(), this.departData.getParentId()));
				break;

			case R.id.btn_delete_depart:
				//删除部门
				if(this.departData.getParentId() == 0){
					this.activity.showToast(this.activity.getStringRes(R.string.this_depart_can_not_delete));
					break;
				}
				new CommonDialog.CommonDialogBuilder(this.activity)
						.setGravity(1)
						.setMessageRes(R.string.confirm_delete_this_depart)
						.setTitleRes(R.string.delete_depart_hint)
						.setConfirmButton(new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								// The delete request carries the sub-index as group index 0 and
								// the department's own index as the option value.
								ContactSortPM contactSortPM = ContactSortPM.createType3(33);
								contactSortPM.setGroupIndex(0, DepartmentInfoView.this.departData.getSubIndex());
								contactSortPM.setOption(DepartmentInfoView.this.departData.getIndex());
								DepartmentInfoView.this.activity.sendMessage(contactSortPM);

								// The loading dialog is shown after sending; the sub-command 33
								// reply hides it.
								showLoading(true);

								return true;
							}
						})
						.setCancelButton(new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								return true;
							}
						})
						.show();
				break;
		}
	}

	@Override
	public void onShow()
	{
		if(this.isVisibleState()){
			if(this.departData != null){
				// Asks for the department by its own key. The reply on listener 2 updates it and
				// may in turn request its parent.
				this.activity.sendMessage(ItemListMessage.createWithText(0, this.departData.getKey()));
			}
		}

		// Draws the held values at once; later replies call refreshViews again.
		refreshViews();

		super.onShow();
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// Clearing the holder means a later screen does not pick up this department as a stale
		// selection.
		this.activity.getMainApp().getDepartmentSelectionHolder().setSelectedDepartment((GroupItem)null);

		this.activity = null;
		this.departNameView = null;
		this.parentLayout = null;
		this.parentNameView = null;
		this.deleteLayout = null;
		this.departData = null;

		// Dismissing does not use activity, so it works after activity is nulled above.
		if(this.loadingDialog != null){
			showLoading(false);
			this.loadingDialog = null;
		}
	}

	private void showLoading(boolean isShow){
		if(isShow){
			if(this.loadingDialog == null){
				this.loadingDialog = new WaitDialog(this.activity);
			}

			if(!this.loadingDialog.isShowing()){
				// The same timed wait as the create screen, with the deleting text, a 10000 limit
				// and a timeout check that always returns true.
				this.loadingDialog.showTiming(this.activity.getStringRes(R.string.deleting_please_wait), 10000, new WaitDialog.TimeoutCheck()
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
		// Listener 11 takes ContactSortPM replies for sub-commands 31 and 33.
		registerListener(11, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				ContactSortPM contactSortPM = ContactSortPM.fromBundle(msg.getData());
				switch(contactSortPM.getSubCMD()){
					// Sub-command 31 replies only show their text and leave the page and dialog as
					// they are.
					case 31:
						String json = contactSortPM.getUrl();
						if(!TextUtils.isEmpty(json)){
							DepartmentInfoView.this.activity.showToast(json);
						}
						break;

					case 33:
						showLoading(false);
						json = contactSortPM.getUrl();
						if(!TextUtils.isEmpty(json)){
							DepartmentInfoView.this.activity.showToast(json);
						}
						// The page closes after any delete reply; unlike the create screen, the
						// reply code is not checked.
						DepartmentInfoView.this.activity.backAndRelease();
						break;
				}
			}
		});

		// Listener 2 handles lookup replies for this department and its parent, and ignores them
		// after onDestroyState.
		registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if(departData == null) return;

				ItemListMessage itemListMessage = ItemListMessage.fromBundle(msg.getData());
				int groupCount = itemListMessage.getCount();
				switch(itemListMessage.getSubCMD()){
					case 3:
						// Example: with parent id 4 and index 9, an item of category 3 with id 4
						// sets only the parent name; an item with id 9 replaces the title, note
						// and flags; any other id is skipped.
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
									// When the reply names a different parent (its batch id), or
									// no parent name is known yet, the parent is reset with an
									// empty name. A lookup for it is then sent, and its reply
									// fills the name through the first branch.
									if(uniqueId != departData.getParentId() || TextUtils.isEmpty(departData.getParentName())){
										departData.setParent(uniqueId, "");
										DepartmentInfoView.this.activity.sendMessage(ItemListMessage.createWithText(0, BaseChatObject.makeHashKey(3, uniqueId)));
									}

									departData.setPaused(true);
								} else{
									continue;
								}

								// Each matched item redraws the rows at once.
								refreshViews();
							}
						}
						break;
				}
			}
		});
	}
}
