/*
 * Shows contacts from sectionMap in a list with section headers and a selection mark per row, and
 * acts as a SectionIndexer for fast scrolling. A row's section is the character code of its
 * catalog's first character. Its header is shown only when the row is the first position for that
 * section. A handler on the main looper rebinds a single visible row when it receives a message
 * whose what field is that row's position.
 */
package com.norraVik.adapter.staff;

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
import com.norraVik.viewData.ContactItem2;

public class ContactMemberAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private BaseActivity activity;
	/**
	 * Optional precomputed section-to-position lookup, checked before any other rule.
	 */
	private HashList<Integer, Integer> positionMap;
	private HashList<String, ContactItem2> sectionMap;

	private ListView listView=null;
	private Handler handler=null;

	public ContactMemberAdapter(BaseActivity aActivity,
			HashList<Integer, Integer> aPositionMap,
			HashList<String, ContactItem2> aSectionMap) {
		this.activity =aActivity;
		this.positionMap = aPositionMap;
		this.sectionMap = aSectionMap;
		
		this.inflater = activity.getLayoutInflater();

		// Bound to the main looper, so refreshItem runs on the UI thread even when messages are
		// sent from other threads.
		handler = new Handler(aActivity.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				int position = msg.what;
				refreshItem(position);
			}
		};
	}

	
	@Override
	public Object[] getSections() {
		// Always empty, so no section labels are offered to the scroller.
		return new Object[0];
	}

    @Override
    public int getSectionForPosition(int position) {
        // Gives 35 for positions outside the list. Example: a catalog "B" gives 66.
        return getContact(position)==null?35:((int) getContact(position).getCatalog().charAt(0));
    }

    @Override
	public int getPositionForSection(int section) {
	    // Lookup order is positionMap first, then 35 maps to 0, then codes 65 to 90 (uppercase
	    // letters) scan for the first contact whose uppercased catalog starts with that letter;
	    // anything else gives -1.
	    if (positionMap != null && positionMap.containsKey(section)) {
            return positionMap.get(section);
        } else if (35 == section) {
            return 0;
        } else if (section >= 65 && section <= 90) {
            // Linear in the list size, and reached for every bound row through getView.
            for (int i = 0; i < getCount(); i++) {
                char firstChar = sectionMap.getAt(i).getCatalog().toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
	}

	@Override
	public int getCount() {
        return sectionMap.size();
	}

	@Override
	public Object getItem(int position) {
        return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private ContactItem2 getContact(int position) {
        // Out-of-range or negative positions, or a null map, give null instead of throwing.
        return (sectionMap != null && position >= 0 && position < sectionMap.size()) ? sectionMap.getAt(position) : null;
    }

	public void setListView(ListView lv){
		listView = lv;
	}

	/**
	 * Needs setListView first. If the position is off screen, getChildAt gives null and the
	 * exception from getTag is caught and printed, so the call has no effect.
	 */
	private void refreshItem(int position){
		try{
			ContactItem2 tmpItem = (ContactItem2) listView.getItemAtPosition(position);
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			ContactMemberHolder h = (ContactMemberHolder)v.getTag();

			if(tmpItem == null || h == null) return;

			h.bind(tmpItem);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem2 contactItem = sectionMap.getAt(position);
		ContactMemberHolder holder = null;
		if (convertView != null) {
			holder = (ContactMemberHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.phone_contacts_staff_item, null);
			holder = new ContactMemberHolder(convertView);
			convertView.setTag(holder);
		}

		int section = getSectionForPosition(position);
		// Example: catalogs "A", "A", "B" give sections 65, 65, 66, so positions 0 and 2 show a
		// header and position 1 hides it.
		if (position == getPositionForSection(section)) {
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.lineLayout.setVisibility(View.VISIBLE);
			holder.sectionView.setText(contactItem.getCatalog());
		} else {
			holder.sectionView.setVisibility(View.GONE);
			holder.lineLayout.setVisibility(View.GONE);
		}

		holder.bind(contactItem);

		return convertView;
	}

	class ContactMemberHolder {
	    TextView nameView;
        TextView phoneView;
		TextView sectionView;
		RelativeLayout lineLayout;
        ImageView checkBox;

        ContactMemberHolder(View convertView) {
			this.nameView = (TextView) convertView.findViewById(R.id.contact_member_name);
            this.phoneView = (TextView) convertView.findViewById(R.id.contact_member_phone);
            this.sectionView = (TextView) convertView.findViewById(R.id.catalog);
            this.lineLayout = (RelativeLayout) convertView.findViewById(R.id.contact_member_line1);
            this.checkBox = (ImageView) convertView.findViewById(R.id.contact_member_check);
        }

		/**
		 * A null name or phone is shown as empty text, and the check image follows isSelected on
		 * every bind.
		 */
		void bind(ContactItem2 item) {
		    String name = item.getName();
            String number = item.getPhone();
            this.nameView.setText(name == null ? "" : name);
            this.phoneView.setText(number == null ? "" : number);

            if(item.isSelected()) {
                checkBox.setImageResource(R.drawable.photo_item_selected);
            } else {
                checkBox.setImageResource(R.drawable.photo_item_unselected);
            }
		}
	}

}
