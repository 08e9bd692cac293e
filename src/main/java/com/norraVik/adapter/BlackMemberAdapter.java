/*
 * Shows a blacklist of members in a RecyclerView, binding each row to the member at that position
 * in the list manager. Each row shows the member's name and avatar. If the member is neither
 * paused nor loading, the row asks the activity to fetch that member's data. Tapping a row's
 * remove view reports the row's last bound position to the registered listener, which is
 * responsible for changing the list. The activity is held weakly, so inflating and binding quietly
 * do nothing once it has been collected.
 */
package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.BlackListManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;

import java.lang.ref.WeakReference;

public class BlackMemberAdapter extends ClickableRecyclerAdapter {
	/**
	 * Receives remove taps; pos is the adapter position most recently bound to the tapped row.
	 */
	public interface OnBlackMemberRemoveListener {
		void onRemove(int pos);
	}

	public class BlackMemberViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Refreshed on every bind so that the click listener, set once in the constructor, reports
		 * the row's current position after the row is recycled.
		 */
		int position;

		TextView nameView;
		ImageView avatarView;
		TextView removeView;

		BlackMemberViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tvName);
			avatarView = (ImageView) itemView.findViewById(R.id.ivHead);
			removeView = (TextView) itemView.findViewById(R.id.tvRemove);
			removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after rows
					// already exist still receives taps.
					if (listener != null) {
						listener.onRemove(position);
					}
				}
			});
		}

		void bind(int pos) {
			// The position is stored before the early returns, so remove taps still report the
			// right row when the activity or member is missing.
			this.position = pos;
			BaseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			AvatarViewData member = blackList.getMember(pos);
			if (member == null) {
				return;
			}
			nameView.setText(member.getDisplayName());
			member.loadInto(activity, avatarView);
			// Marking the member as loading before sending the request stops later rebinds, such
			// as during scrolling, from sending the same request again.
			if (!member.isPaused() && !member.isLoading()) {
				member.startLoading();
				activity.sendMessage(ItemListMessage.createWithText(0, member.getKey()));
			}
		}
	}

	/**
	 * A weak reference keeps the adapter from holding the activity alive; every use checks it for
	 * null.
	 */
	private WeakReference<BaseActivity> activityRef;

	private BlackListManager blackList;
	private OnBlackMemberRemoveListener listener;

	public BlackMemberAdapter(BaseActivity activity, BlackListManager blackList) {
		this.activityRef = new WeakReference<>(activity);
		this.blackList = blackList;
	}

	public void setRemoveListener(OnBlackMemberRemoveListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return blackList.getMemberCount();
	}

	@Override
	public View createItemView(ViewGroup viewGroup, int i) {
		BaseActivity activity = activityRef.get();
		if (activity == null) {
			// Returns null instead of inflating once the activity has been collected.
			return null;
		}
		return activity.getLayoutInflater().inflate(R.layout.item_contact_black_member, viewGroup, false);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		super.onBindViewHolder(viewHolder, i);
		((BlackMemberViewHolder) viewHolder).bind(i);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int i) {
		return new BlackMemberViewHolder(view);
	}

	@Override
	public long getItemId(int i) {
		// Item ids are plain positions, so they shift when a member is removed.
		return i;
	}
}
