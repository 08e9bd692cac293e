/*
 * Shows company members in a RecyclerView from a HashList of CheckableItem supplied by setData
 * together with a company id. Each row shows the avatar, the name for that company, an admin tag
 * when the item is checked, and a phone row that opens the phone menu. Binding asks the activity
 * to load a contact that is neither paused nor already loading. refreshItemByKey redraws the
 * single row for a member key.
 */
package com.norraVik.adapter.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.CheckableItem;
import com.norraVik.viewData.TextItem;

public class CompanyContactsMemberAdapter extends ClickableRecyclerAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * companyId stays -1 until setData is called.
	 */
	private int companyId = -1;
	private HashList<Integer, CheckableItem> contactData = null;

	public CompanyContactsMemberAdapter(BaseActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
	}

	public void release() {
		this.activity = null;
		this.inflater = null;
		this.contactData = null;
	}

	/**
	 * Replaces the list and the company together, then redraws every row. A null list shows no
	 * rows.
	 */
	public void setData(HashList<Integer, CheckableItem> contactData, int companyId) {
		this.contactData = contactData;
		this.companyId = companyId;
		notifyDataSetChanged();
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return this.inflater.inflate(R.layout.item_company_contacts_member, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new CompanyMemberViewHolder(view);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return (this.contactData == null) ? 0 : this.contactData.size();
	}

	public CheckableItem getContact(int position) {
		// Returns null for a negative or out-of-range position, or when no list is set.
		return ((position < 0) || (this.contactData == null) || (position >= this.contactData.size())) ? null : this.contactData
				.getAt(position);
	}

	public void refreshItemByKey(int key) {
		if (this.contactData != null) {
			// The key is turned into a list index, and only an index inside the list triggers a
			// row update.
			final int index = this.contactData.indexOfKeyValue(key);
			if ((index >= 0) && (index < this.contactData.size())) {
				notifyItemChanged(index);
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The base class binding runs before the member fields are filled in.
		super.onBindViewHolder(holder, position);

		CompanyMemberViewHolder viewHolder = (CompanyMemberViewHolder) holder;
		viewHolder.bindMember(position);
	}

	public class CompanyMemberViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatar = null;
		private TextView adminTag = null;
		private TextView nameText = null;
		private RelativeLayout telephoneRow = null;
		String userId = null;
		String phoneNumber = null;
		String contactTagText = null;

		CompanyMemberViewHolder(View convertView) {
			super(convertView);

			this.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
			this.adminTag = (TextView) convertView.findViewById(R.id.tv_admin);
			this.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			this.telephoneRow = (RelativeLayout) convertView.findViewById(R.id.rl_telephone);

			this.telephoneRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PhoneUtil.showPhoneMenu(activity, companyId, userId, phoneNumber, contactTagText);
				}
			});
		}

		void bindMember(int position) {
			// With no list or no item at this position, the row is left as it was last bound.
			if (contactData == null)
				return;

			final CheckableItem checkData = contactData.getAt(position);
			if (checkData == null) {
				return;
			}

			// This local TextItem hides the contactData field for the rest of the method.
			final TextItem contactData = checkData.getItem();

			this.userId = contactData.getKey();
			this.phoneNumber = contactData.getRemark();
			
			// The note is cleared when there is no day item for this company, so a recycled holder
			// does not keep the previous member's note.
			AttendanceDayItem compInfo = contactData.getDayItem(companyId);
			if (compInfo != null) {
				this.contactTagText = compInfo.getNote();
			} else {
				this.contactTagText = null;
			}

			contactData.loadInto(activity, this.avatar);
			
			// The admin tag follows the item's checked state.
			this.adminTag.setVisibility(checkData.isChecked() ? View.VISIBLE : View.GONE);
			// The phone row is hidden for contacts of type 99.
			this.telephoneRow.setVisibility(contactData.getType() != 99 ? View.VISIBLE : View.GONE);
			this.nameText.setText(contactData.getDisplayTextOrDay(companyId));

			// The load request uses code 0 with the flag set to true. startLoading keeps the
			// member from being queued again while it loads.
			if (!contactData.isPaused() && !contactData.isLoading()) {
				contactData.startLoading(); // 标记该数据已经处于等待加载队列中，不需要再次添加加载任务

				activity.sendMessage(ItemListMessage.createWithTextFlag(0, contactData.getKey(), true));
			}
		}
	}
}
