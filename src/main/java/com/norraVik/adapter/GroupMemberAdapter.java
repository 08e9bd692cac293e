/*
 * Shows up to six group member avatars from a contact list manager in a ListView. setActivity must
 * be called before getView, because both the activity and the inflater come from it. When the
 * list's view type is 1, an item with index -1 shows the add-member image instead of an avatar.
 * The signed-in user's own avatar is drawn from their enterprise data. Every other real member is
 * drawn from its own data, and a fetch is requested when the member is idle.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.ContactListManager2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;

/**
 * 群成员adapter
 * 
 * @see BaseAdapter
 */
public class GroupMemberAdapter extends BaseAdapter {

	public class GroupMemberViewHolder {
		ImageView avatarView = null;

		GroupMemberViewHolder(View view) {
			this.avatarView = (ImageView) view.findViewById(R.id.iv_head);

		}

		void bindMember(AvatarViewData member) {
			// 类型为1时，id为-1的项显示为添加成员按钮
			if (GroupMemberAdapter.this.memberList.getViewType() == 1 && member.getIndex() == -1) {
				Drawable drawable = GroupMemberAdapter.this.activity.getResources().getDrawable(R.drawable.add_memeber);
				this.avatarView.setImageDrawable(drawable);
			} else {
				UserViewData selfUserViewData = GroupMemberAdapter.this.activity.getMainApp().getEnterpriseData();
				// The signed-in user is matched by index and drawn from their own data, but the
				// fetch check that follows still uses the list entry.
				if (selfUserViewData != null && member.getIndex() == selfUserViewData.getIndex()) {
					selfUserViewData.loadInto(
							GroupMemberAdapter.this.activity, this.avatarView);
				} else {
					member.loadInto(GroupMemberAdapter.this.activity, this.avatarView);
				}
				if (!member.isPaused() && !member.isLoading()) {
					member.startLoading();

					ItemListMessage itemMessage = ItemListMessage.createWithText(0, member.getKey());
					GroupMemberAdapter.this.activity.sendMessage(itemMessage);
				}
			}

		}
	}

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private ContactListManager2 memberList = null;

	/**
	 * Only stores the list; activity and inflater stay null until setActivity is called.
	 */
	public GroupMemberAdapter(ContactListManager2 memberList) {
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows. For example, ten members give 6 rows, covering positions 0 to
		// 5.
		int count = 0;
		if (this.memberList == null) {
			count = 0;
		} else {
			count = this.memberList.getCount();
			// 最多显示6个
			if (count > 6) {
				count = 6;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int listIndex) {
		return this.memberList.getContactView(listIndex);
	}

	@Override
	public long getItemId(int listIndex) {
		return listIndex;
	}

	@Override
	public View getView(int listIndex, View convertView, ViewGroup arg2) {
		GroupMemberViewHolder holder = null;
		if (convertView == null) {
			// Relies on the inflater set in setActivity.
			convertView = this.inflater.inflate(R.layout.normal_group_info_member_item, null);
			holder = new GroupMemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupMemberViewHolder) convertView.getTag();
		}
		AvatarViewData member = this.memberList.getContactView(listIndex);
		holder.bindMember(member);
		return convertView;
	}

	/**
	 * Must run before the list is shown, since getView and bindMember both use the activity and
	 * inflater set here.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

}
