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
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.TextItem;

/**
 * Search results of the company directory, shown in the search list of the search toolbar. The
 * items are the manager's current search results, in reply order.
 */
public class CompanyContactsSearchAdapter extends ClickableRecyclerAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private CompanyContactManager2 contactData = null;

	public CompanyContactsSearchAdapter(BaseActivity activity, CompanyContactManager2 contactData) {
		this.activity = activity;
		this.contactData = contactData;
		this.inflater = this.activity.getLayoutInflater();
	}

	public void release() {
		this.activity = null;
		this.inflater = null;
		this.contactData = null;
	}

	private HashList<Integer, TextItem> getResults() {
		return (this.contactData == null) ? null : this.contactData.getSearchResults();
	}

	/**
	 * Redraws the whole list from the manager's results.
	 */
	public void reloadItems() {
		notifyDataSetChanged();
	}

	/**
	 * Redraws only the row of this contact id, if it is among the results.
	 */
	public void refreshItem(int contactId) {
		HashList<Integer, TextItem> results = getResults();
		if (results != null) {
			int index = results.indexOfKeyValue(contactId);
			if ((index >= 0) && (index < results.size())) {
				notifyItemChanged(index);
			}
		}
	}

	@Override
	public int getItemCount() {
		HashList<Integer, TextItem> results = getResults();
		return (results == null) ? 0 : results.size();
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return this.inflater.inflate(R.layout.item_company_contacts_member, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new SearchViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		HashList<Integer, TextItem> results = getResults();
		if (results != null && position < results.size()) {
			((SearchViewHolder) holder).bindContact(results.getAt(position));
		}
	}

	public class SearchViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatar = null;
		private TextView adminTag = null;
		private TextView nameText = null;
		private RelativeLayout telephoneRow = null;
		String userId = null;
		String phoneNumber = null;
		String contactTagText = null;

		SearchViewHolder(View convertView) {
			super(convertView);

			this.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
			this.adminTag = (TextView) convertView.findViewById(R.id.tv_admin);
			this.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			this.telephoneRow = (RelativeLayout) convertView.findViewById(R.id.rl_telephone);
			this.adminTag.setVisibility(View.GONE);

			this.telephoneRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PhoneUtil.showPhoneMenu(activity, contactData.getCurrentCompanyId(), userId, phoneNumber, contactTagText);
				}
			});
		}

		void bindContact(TextItem contact) {
			if (contact == null) {
				return;
			}
			int companyId = contactData.getCurrentCompanyId();
			this.userId = contact.getKey();
			this.phoneNumber = contact.getRemark();
			AttendanceDayItem compInfo = contact.getDayItem(companyId);
			this.contactTagText = (compInfo != null) ? compInfo.getNote() : null;

			contact.loadInto(activity, this.avatar);
			this.nameText.setText(contact.getDisplayTextOrDay(companyId));
			this.telephoneRow.setVisibility((contact.getType() == 99) ? View.GONE : View.VISIBLE);
		}
	}
}
