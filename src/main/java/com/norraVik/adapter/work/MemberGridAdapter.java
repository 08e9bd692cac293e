/*
 * Fills a grid with a work task's members followed by two fixed tiles, one to add and one to
 * remove members, all read from a shared WorkTaskMemberList. setActivity must run before the grid
 * asks for views, since it supplies the inflater and the WorkTaskActivity used for images, dialogs
 * and messages. Each row's delete icon removes a member locally, refreshes through
 * notifyDataSetChanged, then sends a command built from the task. Removing the current user goes
 * through confirmRemove instead.
 */
package com.norraVik.adapter.work;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.workcalendar.WorkTaskMemberList;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

public class MemberGridAdapter extends BaseAdapter {
	private WorkTaskActivity activity = null;
	private LayoutInflater inflater = null;
	private WorkTaskMemberList data = null;
	private OnMemberChangeListener listener = null;
	
	
	public MemberGridAdapter(WorkTaskMemberList data) {
		this.data = data;
	}

	
	/**
	 * Must run before the first getView, because the constructor leaves the inflater null. Passing
	 * a BaseActivity that is not a WorkTaskActivity throws ClassCastException at the cast.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = (WorkTaskActivity) activity;
		this.inflater = this.activity.getLayoutInflater();
	}
	
	public void setListener(OnMemberChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The listener runs before the base class notifies observers. removeMember calls this
	 * override, so every removal reaches the listener.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (this.listener != null) {
			this.listener.onDataChanged();
		}
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// There are two slots past the members. With 3 members the count is 5: positions 0 to 2
		// are members, 3 is the add tile and 4 the delete tile.
		return this.data.getMemberCount() + 2;
	}

	@Override
	public Object getItem(int position) {
		return this.data.findMember(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.member_item, null);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		int memberCount = this.data.getMemberCount();
		 // 前N个为具体成员
		if (position == memberCount) { // 第N+1个为增加成员
			holder.bind(null, true);
		} else if (position == memberCount + 1) { // 第N+2个为删除成员
			holder.bind(null, false);
		} else {
			holder.bind(this.data.findMember(position), false);
		}
		return convertView;
	}
	
	
	public interface OnMemberChangeListener {
		void onDataChanged();
		void onMemberRemoved();
	}
	
	/**
	 * The click listener is attached once per holder. It reads the member from the icon's tag
	 * rather than a captured value, so it stays right after the view is rebound to another
	 * position.
	 */
	public class MemberViewHolder {
		private RelativeLayout rootLayout = null;
		private ImageView headImage = null;
		private ImageView addDelImage = null;
		private TextView nameText = null;
		private ImageView deleteImage = null;
		private ImageView finishImage = null;
		
		MemberViewHolder(View convertView) {
			this.rootLayout = (RelativeLayout) convertView.findViewById(R.id.memberItemRl);
			this.headImage = (ImageView) convertView.findViewById(R.id.headIv);
			this.addDelImage = (ImageView) convertView.findViewById(R.id.addAndDelHeadIv);
			this.nameText = (TextView) convertView.findViewById(R.id.nameTv);
			this.deleteImage = (ImageView) convertView.findViewById(R.id.deleteIv);
			this.finishImage = (ImageView) convertView.findViewById(R.id.finishIv);
			
			this.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除操作按钮被点击
					ImageViewData member = (ImageViewData) MemberViewHolder.this.deleteImage.getTag();
					final String memberKey = member.getKey();
					if (member.getIndex() == MemberGridAdapter.this.data.getSelfId()) {
						// 二次确认是否删除自己
						confirmRemove(memberKey);
					} else {
						removeMember(memberKey); // 直接删除
					}
				}
			});
		}

		/**
		 * Chooses among three outcomes. A task whose source id is -1 is left at once with no
		 * dialog. With fewer than two members, confirming only calls the listener's
		 * onMemberRemoved, and nothing is removed here. Otherwise, confirming removes the user and
		 * switches back.
		 */
		private void confirmRemove(final String memberKey) {
			if (MemberGridAdapter.this.data.getTask().getSourceId() == -1) {
				removeMember(memberKey);
			} else if(MemberGridAdapter.this.data.getMemberCount() < 2) {
				new CommonDialog.CommonDialogBuilder(MemberGridAdapter.this.activity)
						.setButtonOrientation(ButtonOrientation.AUTO)
						.setMessageRes(R.string.delete_this_task_if_this_task_only_you)
						.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
							
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								if (MemberGridAdapter.this.listener != null) {
									MemberGridAdapter.this.listener.onMemberRemoved();
								}
								return true;
							}
						}).setCancelTextRes(R.string.cancel)
						.show();
			} else {
				// 退出任务
				new CommonDialog.CommonDialogBuilder(MemberGridAdapter.this.activity)
						.setButtonOrientation(ButtonOrientation.AUTO)
						.setMessageRes(R.string.confirm_exit_the_work)
						.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								removeMember(memberKey);
								MemberGridAdapter.this.activity.switchToLastActivity();
								return true;
							}
						}).setCancelTextRes(R.string.cancel)
						.show();
			}
		}
		
		/**
		 * The local list drops the member and the grid refreshes before the command built from the
		 * task is sent.
		 */
		private void removeMember(String memberKey) {
			MemberGridAdapter.this.data.onMemberDelete(memberKey);
			MemberGridAdapter.this.notifyDataSetChanged();

			ChatCommand cmd = ChatCommand.newCmd7FromChat(MemberGridAdapter.this.data.getTask());
			MemberGridAdapter.this.activity.sendMessage(cmd);
		}
		
		
		/**
		 * Every visibility in the row is set on both paths, so a recycled view keeps no icons from
		 * its previous position. A null item is a tile, and isAdd picks the add or delete artwork.
		 */
		void bind(AttendanceDayMapViewData item, boolean isAdd) {
			this.rootLayout.setVisibility(View.VISIBLE);
			if (item == null) {
				this.deleteImage.setVisibility(View.GONE);
				this.headImage.setVisibility(View.GONE);
				this.finishImage.setVisibility(View.GONE);
				
				this.addDelImage.setVisibility(View.VISIBLE);
				if (isAdd) {
					this.addDelImage.setImageDrawable(ContextCompat.getDrawable(MemberGridAdapter.this.activity, R.drawable.add_memeber));
					this.nameText.setText(R.string.add_member);
				} else {
					this.addDelImage.setImageDrawable(ContextCompat.getDrawable(MemberGridAdapter.this.activity, R.drawable.del_member));
					this.nameText.setText(R.string.del_member);
				}
			} else {
				this.headImage.setVisibility(View.VISIBLE);
				this.addDelImage.setVisibility(View.GONE);
				
				// The click handler depends on the tag set here, and the icon is visible only
				// while isChanged holds.
				if (MemberGridAdapter.this.data.isChanged()) {
					this.deleteImage.setTag(item);
					this.deleteImage.setVisibility(View.VISIBLE);
				} else {
					this.deleteImage.setVisibility(View.GONE);
				}
				
				this.finishImage.setVisibility(MemberGridAdapter.this.data.isSelected(item.getIndex()) ? View.VISIBLE : View.GONE);
				item.loadInto(MemberGridAdapter.this.activity, this.headImage);
				// The displayed name is cut by ValueUtil.truncate with a limit of 6.
				this.nameText.setText(ValueUtil.truncate(item.getDisplayTextOrDay(MemberGridAdapter.this.data.getTask().getRemindTime()), 6));
				
				// Details are requested only for items neither paused nor loading, and
				// startLoading is called before the message goes out.
				if (!item.isPaused() && !item.isLoading()) {
					item.startLoading();
					MemberGridAdapter.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, item.getKey(), true));
				}
			}
		}
	}
	
}
