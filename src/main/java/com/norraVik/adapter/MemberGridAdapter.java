/*
 * Shows discussion group members in a grid, followed by two extra cells: "add member" at index
 * memberCount and "delete member" at index memberCount + 1. For a real member, bind shows the
 * avatar, a name shortened to six characters, and a delete icon once the model is loaded and the
 * member is not the signed-in user. Tapping that icon checks the network state and then passes the
 * member stored in the icon's tag to the model's removeMember. setActivity must be called before
 * the grid is shown.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.DisGroupMemberManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;

public class MemberGridAdapter extends BaseAdapter {

	public class MemberGridViewHolder {
		ImageView headView = null;
		ImageView addDelView = null;
		TextView nameView = null;
		ImageView deleteView;

		MemberGridViewHolder(View view) {
			this.headView = (ImageView) view.findViewById(R.id.headIv);
			this.addDelView = (ImageView) view.findViewById(R.id.addAndDelHeadIv);
			this.nameView = (TextView) view.findViewById(R.id.nameTv);
			this.deleteView = (ImageView) view.findViewById(R.id.deleteIv);
			// Set once per holder. The member is read from the icon's tag at click time, so a
			// recycled cell removes the member it was last bound to.
			this.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int netState = MemberGridAdapter.this.activity.getMainApp().getNetworkState().getState();
					// 0 表示没有网络
					if (netState == 0) {
						MemberGridAdapter.this.activity.showToast(MemberGridAdapter.this.activity
								.getStringRes(R.string.net_error_please_check));
						return;
					}

					AvatarViewData member = (AvatarViewData) MemberGridViewHolder.this.deleteView
							.getTag();
					MemberGridAdapter.this.memberModel.removeMember(member);
				}
			});
		}

		/**
		 * A null member marks one of the two extra cells, and isAdd chooses between add and
		 * delete.
		 */
		void bind(AvatarViewData member, boolean isAdd) {
			if (member == null) {
				this.deleteView.setVisibility(View.GONE);
				// INVISIBLE keeps the avatar's layout space while the add or delete image is
				// shown.
				this.headView.setVisibility(View.INVISIBLE);
				this.addDelView.setVisibility(View.VISIBLE);

				if (isAdd) {
					Drawable drawable = MemberGridAdapter.this.activity.getResources().getDrawable(
							R.drawable.add_memeber);
					this.addDelView.setImageDrawable(drawable);
					this.nameView.setText(MemberGridAdapter.this.activity
							.getStringRes(R.string.add_member));
				} else {
					Drawable drawable = MemberGridAdapter.this.activity.getResources().getDrawable(
							R.drawable.del_member);
					this.addDelView.setImageDrawable(drawable);
					this.nameView.setText(MemberGridAdapter.this.activity
							.getStringRes(R.string.del_member));
				}

			} else {
				this.headView.setVisibility(View.VISIBLE);
				this.addDelView.setVisibility(View.GONE);

				// The delete icon appears only after the model has loaded and only for members
				// whose index differs from the signed-in user's.
				if (MemberGridAdapter.this.memberModel.isLoaded()) {
					if (member.getIndex() == MemberGridAdapter.this.activity.getMainApp().getEnterpriseData().getIndex()) {
						this.deleteView.setVisibility(View.GONE);
					} else {
						// The tag is set only when the icon is visible. A hidden icon keeps an old
						// tag, but since it is GONE it cannot be tapped.
						this.deleteView.setTag(member);
						this.deleteView.setVisibility(View.VISIBLE);
					}
				} else {
					this.deleteView.setVisibility(View.GONE);
				}

				member.loadInto(MemberGridAdapter.this.activity, this.headView);

				// 名字只显示6个字符，多余的用..代替
				String memberName = member.getDisplayName();
				// For example, a name "abcdefghi" becomes "abcdef..", while a name of six or fewer
				// characters is left unchanged.
				if (memberName.length() > 6) {
					memberName = memberName.substring(0, 6);
					memberName += "..";
				}
				this.nameView.setText(memberName);

				// 懒加载
				if (!member.isPaused() && !member.isLoading()) {
					member.startLoading();

					ItemListMessage itemMessage = ItemListMessage.createWithText(0,
							member.getKey());
					MemberGridAdapter.this.activity.sendMessage(itemMessage);
				}

			}
		}

	}

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;

	private DisGroupMemberManager memberModel = null;

	public MemberGridAdapter(DisGroupMemberManager memberModel) {
		this.memberModel = memberModel;
	}

	@Override
	public int getCount() {
		// The +2 covers the add and delete cells. For example, 4 members give 6 cells: index 4 is
		// add and index 5 is delete.
		return this.memberModel.getMemberCount() + 2;
	}

	@Override
	public Object getItem(int index) {
		return this.memberModel.getMember(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View oldView, ViewGroup parent) {
		MemberGridViewHolder viewHolder = null;
		if (oldView == null) {
			oldView = this.inflater.inflate(R.layout.member_item, null);
			viewHolder = new MemberGridViewHolder(oldView);
			oldView.setTag(viewHolder);
		} else {
			viewHolder = (MemberGridViewHolder) oldView.getTag();
		}

		// Both extra positions are checked before falling back to a member lookup, so getMember
		// only receives indexes below the member count.
		if (index == this.memberModel.getMemberCount() + 1) {
			viewHolder.bind(null, false);
		} else if (index == this.memberModel.getMemberCount()) {
			viewHolder.bind(null, true);
		} else {
			AvatarViewData member = this.memberModel.getMember(index);
			viewHolder.bind(member, false);
		}

		return oldView;
	}

	/**
	 * Must run before getView, which inflates cells through the inflater set here.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}
}
