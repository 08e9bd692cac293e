/*
 * Shows company contacts for member picking, with a horizontal navigation strip of department
 * levels above a member list. Both adapters read from the shared SelectMemberFG. If the current
 * company has no data yet, onShow requests it and shows a wait dialog. A message on listener 11
 * with sub command 40 hides the dialog and refreshes both lists. When there are two or more
 * companies, tapping the title opens a choice dialog. Picking an entry there switches company,
 * reloads the contacts and updates the title and its arrow.
 */
package com.norraVik.view.selectObject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.memberlist.DepartNavAdapter;
import com.norraVik.adapter.memberlist.SelectMemberRecyclerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class SelectMemberFromContactDepartView extends BaseView
{

	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;

	private RecyclerView memberRecyclerView;
	private SelectMemberRecyclerAdapter adapter;

	private RecyclerView navigationRecyclerView;
	private DepartNavAdapter navigationAdapter;

	private WaitDialog loadingDialog = null;
	private CommonDialog choiceDialog = null;
	/**
	 * Holds the select-all header row. It is created even in single-select mode, when the row is
	 * never added to the list, so updateState can always be called.
	 */
	private SelectAllHolder selectAllHolder;

	public SelectMemberFromContactDepartView()
	{
		setLayoutResId(R.layout.act_select_member_from_contact_depart);
	}

	public static SelectMemberFromContactDepartView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromContactDepartView view = new SelectMemberFromContactDepartView();
		view.selectMemberFG = selectMemberFG;
		view.attachActivity(parent);
		// selectMemberFG is assigned before attachActivity because attachActivity calls
		// initCompanyInfo on it.
		view.afterAttach();

		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		memberRecyclerView = (RecyclerView) rootView.findViewById(R.id.selectRv);
		adapter = new SelectMemberRecyclerAdapter(activity, selectMemberFG);

		View selectAllView = inflater.inflate(R.layout.layout_select_all, null);
		selectAllHolder = new SelectAllHolder(selectAllView);
		// The select-all header is added only for multi-select, because selecting a whole
		// department makes no sense when only one member may be chosen.
		if (!selectMemberFG.isSingleSelect())
		{
			adapter.addHeader(selectAllView);
		}
		memberRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		memberRecyclerView.setAdapter(adapter);


		navigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.navigationRv);
		navigationAdapter = new DepartNavAdapter(activity, selectMemberFG);
		navigationRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		navigationRecyclerView.setAdapter(navigationAdapter);

		setupListeners();

		return rootView;
	}


	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (SelectMemberActivity) activity;
		selectMemberFG.initCompanyInfo(this.activity.getMainApp());
	}


	@Override
	public void onShow()
	{
		if (selectMemberFG.hasCurrentCompanyData())
		{
			refreshLists();
		} else
		{
			selectMemberFG.sendDataRequest((BaseActivity) activity, 3);
			showLoading(true);
		}
		// The select-all state is recomputed on every show, because the current department may
		// have changed while the view was hidden.
		selectAllHolder.updateState(selectMemberFG.canConfirmCurrentDepart());
		updateTitle();
	}

	private void updateTitleArrow(boolean up)
	{
		// With fewer than two companies there is nothing to switch to, so the title arrow is
		// turned off instead of drawn.
		if (selectMemberFG.getCompanyCount() < 2)
		{
			activity.queryFlag(false);
		} else
		{
			activity.showTitleHint(up ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
		}
	}

	private void updateTitle()
	{
		updateTitleArrow(false);
		// With one company, or none, the configured select-member title is shown. With two or
		// more, the current company's name is shown, so the user can see which company the list
		// belongs to.
		String title = selectMemberFG.getCompanyCount() < 2 ?
				selectMemberFG.getSelectConfig().getSelectMemberTitle() : selectMemberFG.getCurrentCompanyName();
		activity.setTitleText(title);
	}

	/**
	 * Loads data if the switched-to company has none yet. Otherwise it hides any wait dialog. Both
	 * lists are redrawn either way, so the old company's entries do not stay on screen while the
	 * new request is pending.
	 */
	private void reloadContacts()
	{
		if (!selectMemberFG.hasCurrentCompanyData())
		{
			selectMemberFG.sendDataRequest((BaseActivity) activity, 3);
			showLoading(true);
		} else
		{
			showLoading(false);
		}
		refreshLists();
	}

	private void onItemToggled(int index)
	{
		// switchCompany returning true is treated as a real change, and only then are contacts
		// reloaded. The title is rewritten in both cases, which also sets the arrow back to down
		// after the dialog closes.
		if (selectMemberFG.switchCompany(activity, index))
		{
			reloadContacts();
		}
		updateTitle();
	}

	@Override
	protected void registerMessageHandler()
	{
		registerListener(11, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Only sub command 40 is handled: it ends the loading state and redraws. All other
				// sub commands on listener 11 are ignored.
				switch (ContactSortPM.fromBundle(msg.getData()).getSubCMD()) {
					case 40:
						showLoading(false);
						refreshLists();
						break;
					default:
						break;
				}
			}
		});
	}

	private void refreshLists()
	{
		navigationAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		// The navigation strip is hidden while the current company has no data, so no empty
		// breadcrumb row is left on screen.
		navigationRecyclerView.setVisibility(selectMemberFG.hasCurrentCompanyData() ? View.VISIBLE : View.GONE);
	}

	private void showLoading(boolean show)
	{
		if (show)
		{
			// The wait dialog is created once and reused. The isShowing check stops a second
			// request from showing it again while it is already up.
			if (loadingDialog == null)
			{
				loadingDialog = new WaitDialog(activity);
			}

			if (!loadingDialog.isShowing())
			{
				loadingDialog.showTimingCancelable(activity.getStringRes(R.string.company_contacts_loading), 60 * 1000, null, new WaitDialog.TimeoutCheck()
				{
					// The check always answers true, so the dialog closes once its timer runs out.
					@Override
					public boolean shouldDismiss()
					{
						activity.isBackSettingEnabled();
						return true;
					}
				});
			}
		} else
		{
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyEvent(int itemID)
	{
		// Key handling is passed to SelectMemberFG, which decides whether itemID is a company id
		// it handles.
		return selectMemberFG.isCompanyIdForSelect(itemID);
	}


	private void setupListeners()
	{
		// Key 3 carries member-list events: a toggle redraws the members, and an event scrolls the
		// list to the given name.
		selectMemberFG.putItem(String.valueOf(3), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
				adapter.locateMember(groupName);
			}
		});
		// Key 9 carries navigation events. After a redraw the strip scrolls to its last item, so
		// the deepest level stays in view.
		selectMemberFG.putItem(String.valueOf(9), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				navigationAdapter.notifyDataSetChanged();
				navigationRecyclerView.scrollToPosition(navigationAdapter.getItemCount() - 1);
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
				navigationAdapter.scrollToName(groupName);
			}
		});
		selectMemberFG.setSelectableListener(new SelectMemberFG.OnSelectableChangeListener()
		{
			@Override
			public void onSelectableChanged(boolean canSelect)
			{
				selectAllHolder.updateState(canSelect);
			}
		});
		adapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				selectMemberFG.clickCompanyContactItem(activity, position);
			}

			@Override
			public void onItemLongClick(View view, int position)
			{
			}
		});
		activity.setTitleHintClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The company chooser opens only on the company contact page and only with at
				// least two companies. With one company there is no choice to offer.
				if (selectMemberFG.getCurrentViewType() == SelectMemberFG.ViewType.COMPANY_CONTACT
						&& selectMemberFG.getCompanyCount() >= 2)
				{
					LinkedList<Integer> companyIds = selectMemberFG.getCompanyIds();
					HashList<Integer, String> values = new HashList<>();
					HashList<Integer, Integer> checkIndexes = new HashList<>();
					// Both HashLists are keyed by company id in getCompanyIds order. checkIndexes
					// holds 1 where isFeatureOn(id) is true and 0 otherwise. For example, ids [4,
					// 9] with only 9 on give the flags {4:0, 9:1}.
					for (Integer id : companyIds)
					{
						values.append(id, selectMemberFG.getCompanyNameById(id));
						checkIndexes.append(id, activity.isFeatureOn(id) ? 1 : 0);
					}

					choiceDialog = new CommonDialog.CommonDialogBuilder(activity)
							.setGravity(2)
							.setItemsWithValues(values, checkIndexes)
							.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener()
							{
								@Override
								public void onIndexChanged(int index)
								{
									onItemToggled(index);
								}
							})
							.setOnIndexSelectedListener(new CommonDialog.OnIndexSelectedListener()
							{
								@Override
								public void onIndexSelected(int index)
								{
									// Selecting an entry does the same switch as an index change,
									// then closes the dialog.
									onItemToggled(index);
									choiceDialog.dismiss();
								}
							})
							.setChoiceIndex(1)
							.build();
					// Cancelling the dialog leaves the company unchanged, so only the arrow is set
					// back to pointing down.
					choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							updateTitleArrow(false);
						}
					});
					activity.anchorPopupDialog(choiceDialog);
					// The arrow points up while the chooser is open. The cancel listener and
					// updateTitle set it back to down.
					updateTitleArrow(true);
					choiceDialog.show();
				}
			}
		});
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// Each resource is released only if it was created, because onCreateView, showLoading and
		// the title click may never have run.
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		if (navigationAdapter != null)
		{
			navigationAdapter.release();
			navigationAdapter = null;
		}
		if (loadingDialog != null)
		{
			loadingDialog.reset();
			loadingDialog = null;
		}
		if (choiceDialog != null)
		{
			choiceDialog.release();
			choiceDialog = null;
		}

		activity = null;
		memberRecyclerView = null;
	}

	private class SelectAllHolder
	{
		View view;
		BaseImageCheckBox checkBox;

		SelectAllHolder(View view)
		{
			this.view = view;
			checkBox = (BaseImageCheckBox) view.findViewById(R.id.selectIv);
			checkBox.setImageRes(R.drawable.bg_selected, R.drawable.bg_unselect);
			// The checkbox itself is not clickable, so taps go to the whole row. The tick changes
			// only when selectAllCurrentDepart reports success, which keeps it in line with what
			// was really selected.
			checkBox.setClickable(false);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean select = !checkBox.isChecked();
					if (selectMemberFG.selectAllCurrentDepart(activity, select))
					{
						checkBox.setChecked(select);
					}
				}
			});
		}

		void updateState(boolean selected)
		{
			// The row is hidden while the company has no data or the list has no items, so
			// select-all cannot be offered for an empty department.
			if (selectMemberFG.hasCurrentCompanyData() && adapter.itemCount() > 0)
			{
				view.setVisibility(View.VISIBLE);
				checkBox.setChecked(selected);
			} else
			{
				view.setVisibility(View.GONE);
			}
		}
	}
}
