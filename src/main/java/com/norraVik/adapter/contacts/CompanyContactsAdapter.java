/*
 * Backs a ListView of company members taken from the current member HashList of a
 * CompanyContactManager2. A letter header appears on the first row of each letter section. Section
 * starts come from the manager's letter offsets, with a linear scan over the members as a fallback
 * for A to Z. Binding a row stores the contact's id, phone and company note for the phone menu,
 * and asks the activity to load the contact unless the list is scrolling or the item is paused or
 * already loading. postRefresh passes a key to a main-looper Handler that rebinds only that row if
 * it is visible.
 */
package com.norraVik.adapter.contacts;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.TextItem;

public class CompanyContactsAdapter extends BaseAdapter implements SectionIndexer {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private CompanyContactManager2 contactData = null;
	private ListView listView = null;
	private boolean scrolling = false;
	private Handler handler = null;

	public CompanyContactsAdapter(BaseActivity activity, CompanyContactManager2 contactData) {
		this.activity = activity;
		this.contactData = contactData;
		this.inflater = this.activity.getLayoutInflater();
		// The refresh key is a member key, not a position. indexOfKeyValue turns it into a list
		// index, and out-of-range results are ignored.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Integer refreshKey = (Integer) msg.obj;
				if (refreshKey != null) {
					HashList<Integer, TextItem> members = CompanyContactsAdapter.this.contactData.getCurrentMembers();
					if (members != null) {
						int index = members.indexOfKeyValue(refreshKey);
						if ((index >= 0) && (index < members.size())) {
							refreshItem(index);
						}
					}
				}
			}
		};
	}

	/**
	 * Pending messages are removed and the handler is nulled, so later postRefresh calls do
	 * nothing.
	 */
	public void release() {
		this.activity = null;
		this.inflater = null;
		this.listView = null;
		this.scrolling = false;
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Returns null when the manager or its member list is missing.
	 */
	private TextItem getContact(int position) {
		TextItem item = null;
		if ((this.contactData != null)) {
			HashList<Integer, TextItem> members = this.contactData.getCurrentMembers();
			if (members != null) {
				item = members.getAt(position);
			}
		}
		return item;
	}

	/**
	 * The scrolling flag is read by bindContact to hold back load requests while the list moves.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		HashList<Integer, TextItem> members = this.contactData.getCurrentMembers();
		return (members == null) ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextItem data = getContact(position);

		LetterViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_company_contacts_by_letter, null);
			holder = new LetterViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (LetterViewHolder) convertView.getTag();
		}

		// A row shows the letter header only when it is the first position of its section. For
		// example, if the offsets map 'B' to 5, row 5 shows the header and row 6 hides it. The
		// header text is the item's whole getText value.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.letterText.setVisibility(View.VISIBLE);

			String letter = data.getText();
			holder.letterText.setText(letter);
		} else {
			holder.letterText.setVisibility(View.GONE);
		}

		holder.bindContact(data);

		return convertView;
	}

	private void refreshItem(int index) {
		if (this.listView != null) {
			// getChildAt counts only attached children, so the index is shifted by the first
			// visible position. For example, index 12 with the first visible position at 10 gives
			// child 2.
			int key = index - this.listView.getFirstVisiblePosition();
			View child = this.listView.getChildAt(key);
			if (child != null) {
				TextItem data = getContact(index);
				LetterViewHolder viewHolder = (LetterViewHolder) child.getTag();
				if ((data != null) && (viewHolder != null)) {
					viewHolder.bindContact(data);
				}
			}
		}
	}

	public void postRefresh(int key) {
		// The key becomes msg.obj as an Integer, which is the type handleMessage casts to. The
		// handler is copied to a local so the null check and the send use the same reference.
		Message msg = Message.obtain(null, 0, 0, 0, key);
		Handler h = this.handler;
		if (h != null) {
			h.sendMessage(msg);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the character code of the first character of the item's text,
		// unchanged in case.
		TextItem data = getContact(position);
		// 35 is '#', the section used when there is no item
		return (data == null) ? 35 : data.getText().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// The result stays -1 when no row starts the requested section.
		int iRet = -1;

		HashList<Integer, Integer> letterOffsets = this.contactData.getLetterOffsets();
		// Precomputed letter offsets are used first. The fallbacks below run only when the section
		// has no entry there.
		if ((letterOffsets != null) && (letterOffsets.containsKey(section))) {
			iRet = letterOffsets.get(section);
		} else {
			if (35 == section) {
				iRet = 0;
			} else if ((0x41 <= section) && (section <= 0x5A)) {
				Logger2.verbose("CompanyContactsAdapter, cycle to search:" + ((char) section));
				HashList<Integer, TextItem> members = this.contactData.getCurrentMembers();
				if (members != null) {
					final int size = members.size();
					for (int i = 0; i < size; i++) {
						final TextItem data = members.getAt(i);
						if (data.getText().toUpperCase().charAt(0) == section) {
							iRet = i;
							Logger2.verbose("CompanyContactsAdapter, getPositionForSection, index:" + iRet);
							break;
						}
					}
				}
			}
		}

		return iRet;
	}

	public class LetterViewHolder {
		TextView letterText = null;
		TextView nameText = null;
		ImageView avatar = null;
		RelativeLayout telephoneRow = null;
		String userId = null;
		String phoneNumber = null;
		String contactTagText = null;

		LetterViewHolder(View row) {
			this.nameText = (TextView) row.findViewById(R.id.tv_name);
			this.letterText = (TextView) row.findViewById(R.id.tv_catalog);
			this.avatar = (ImageView) row.findViewById(R.id.iv_head);
			this.telephoneRow = (RelativeLayout) row.findViewById(R.id.rl_telephone);

			// The listener reads the holder fields at click time, so it uses the contact most
			// recently bound to this recycled row.
			this.telephoneRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int sid = contactData.getCurrentCompanyId();
					PhoneUtil.showPhoneMenu(activity, sid, userId, phoneNumber, contactTagText);
				}
			});
		}

		/**
		 * The parameter hides the outer contactData field, so the manager is reached through
		 * CompanyContactsAdapter.this.
		 */
		void bindContact(TextItem contactData) {
			this.userId = contactData.getKey();
			this.phoneNumber = contactData.getRemark();

			int sid = CompanyContactsAdapter.this.contactData.getCurrentCompanyId();

			AttendanceDayItem compInfo = contactData.getDayItem(sid);
			// The note is reset to null when there is no day item, so a recycled row never keeps
			// the previous contact's note.
			if (compInfo != null) {
				this.contactTagText = compInfo.getNote();
			} else {
				this.contactTagText = null;
			}

			contactData.loadInto(activity, this.avatar);
			
			this.nameText.setText(contactData.getDisplayTextOrDay(sid));

			// The phone row is hidden for contacts of type 99.
			this.telephoneRow.setVisibility((contactData.getType() == 99) ? View.GONE : View.VISIBLE);

			// While scrolling, no load request is sent. startLoading marks the item so it is
			// queued at most once.
			if (!scrolling && !contactData.isPaused() && !contactData.isLoading()) {
				contactData.startLoading(); // 标记该数据已经处于等待加载队列中，不需要再次添加加载任务
				activity.sendMessage(ItemListMessage.createWithTextFlag(0, contactData.getKey(), true));
			}
		}
	}
}
