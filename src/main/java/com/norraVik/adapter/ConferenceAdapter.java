/*
 * Lists conferences from the conference manager, one row per entry. When a conference's getHintRes
 * value equals the signed-in user's index, the name view shows the localized "my" text. Otherwise
 * the name comes from the detail item looked up by that value, and a fetch is requested when the
 * title is empty. The time is formatted from getSortIndex, and the status text and its colour are
 * chosen in bindStatus from the conference's count, mode and flags.
 */
package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.objmgr.list.ConferenceManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ConfStatusState;

/**
 * 会议列表Adapter
 */

public class ConferenceAdapter extends ClickableRecyclerAdapter {
	private BaseActivity activity;
	private ConferenceManager conferenceList;

	public ConferenceAdapter(BaseActivity activity, ConferenceManager conferenceList) {
		this.activity = activity;
		this.conferenceList = conferenceList;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// The superclass call runs first, before this row is bound to the entry at position i.
		super.onBindViewHolder(viewHolder, i);
		((ConferenceViewHolder) viewHolder).bind(conferenceList.getConferenceList().getAt(i));
	}

	@Override
	public View createItemView(ViewGroup viewGroup, int i) {
		return LayoutInflater.from(activity).inflate(R.layout.item_conference, viewGroup, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int i) {
		return new ConferenceViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return conferenceList.getConferenceList().size();
	}

	class ConferenceViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView infoView;
		TextView timeView;
		TextView statusView;

		ConferenceViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			infoView = (TextView) itemView.findViewById(R.id.tv_info);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			statusView = (TextView) itemView.findViewById(R.id.tv_status);
		}

		void bind(ConfStatusState conference) {
			if (conference != null) {
				// The comparison is against the index of the signed-in user's enterprise data.
				if (conference.getHintRes() == activity.getMainApp().getEnterpriseData().getIndex()) {
					nameView.setText(activity.getStringRes(R.string.my));
				} else {
					ViewCountItem user = conferenceList.getConferenceDetail(conference.getHintRes());
					String name = user.getDisplayTitle();
					// A fetch is sent only when the title is empty and the item is idle. The else
					// branch also runs for an empty title while the item is paused or loading,
					// which sets an empty name.
					if (TextUtils.isEmpty(name) && !user.isPaused() && !user.isLoading()) {
						user.startLoading();
						activity.sendMessage(ItemListMessage.createWithText(0, user.getKey()));
					} else {
						nameView.setText(name);
					}
				}

				// 今年内的时间不显示年份
				String pattern = TimeUtil.isSameYear(conference.getSortIndex()) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
				// The same getSortIndex value drives both the year test and the displayed time.
				timeView.setText(TimeUtil.formatTime(conference.getSortIndex(), pattern));

				bindStatus(conference);
			}
		}

		/**
		 * Starts from an empty text and the gray colour. A count of 1 picks the text by mode, and
		 * a count of 2 picks it by whether flags is positive. Any other count leaves the text
		 * empty and gray. For example, count 2 with flags 0 gives the no-connect text in the
		 * no-connect colour.
		 */
		private void bindStatus(ConfStatusState conference) {
			String status = "";
			int color = R.color.text_gray;
			int count = conference.getCount();
			int type = conference.getMode();
			switch (count) {
			case 1:
				switch (type) {
				case 1:
				case 2:
					status = activity.getStringRes(R.string.conf_being);
					color = R.color.conf_type_speaking;
					break;
				// Modes 3 and 4 keep the gray colour and append the flags value formatted as
				// minutes and seconds.
				case 3:
				case 4:
					status = activity.getStringRes(R.string.conf_invited_time) + " "
							+ TimeUtil.formatTime(conference.getFlags(), "mm:ss");
					break;
				case 5:
					status = activity.getStringRes(R.string.conf_no_connect);
					color = R.color.conf_type_no_connect;
					break;
				default:
					break;
				}
				break;
			case 2:
				if (conference.getFlags() > 0) {
					status = activity.getStringRes(R.string.conf_invited_time) + " "
							+ TimeUtil.formatTime(conference.getFlags(), "mm:ss");
				} else {
					status = activity.getStringRes(R.string.conf_no_connect);
					color = R.color.conf_type_no_connect;
				}
				break;
			}
			// Text and colour are written on every bind, even when empty, so a recycled row never
			// keeps an earlier row's status.
			statusView.setText(status);
			statusView.setTextColor(activity.getColorRes(color));
		}
	}

}
