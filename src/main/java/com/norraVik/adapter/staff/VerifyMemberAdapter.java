/*
 * Shows membership requests from the app-wide VerifyMemberManager. Each row has a name, avatar,
 * reply text and an action button whose label and enabled state follow the request's state. The
 * mode passed at construction decides whether the reply text gets a speaker prefix (mode 1) and
 * whether a negative button can appear (mode 0). Button taps go to the VerifyActionListener with
 * the request and an operation byte: 1 for the main action and 0 for the negative one.
 */
package com.norraVik.adapter.staff;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.VerifyMemberManager;
import com.norraVik.viewData.ReplyData;

public class VerifyMemberAdapter extends BaseAdapter {

	private BaseActivity activity;
	private VerifyMemberManager verifyList;
	private VerifyActionListener listener;
	private int mode;

	public VerifyMemberAdapter(BaseActivity aActivity, VerifyActionListener aListener, int aMode) {
		this.activity = aActivity;
		this.listener = aListener;
		this.mode = aMode;
		// Taken from the app, so rows follow that shared manager's member map rather than a
		// private copy.
		this.verifyList = activity.getMainApp().getVerifyMemberManager();
	}

	@Override
	public int getCount() {
		return verifyList.getMemberMap().size();
	}

	@Override
	public Object getItem(int position) {
		return verifyList.getMemberMap().getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VerifyMemberHolder holder = null;
		if (convertView != null) {
			holder = (VerifyMemberHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(R.layout.verify_member_item, null);
			holder = new VerifyMemberHolder(convertView);
			convertView.setTag(holder);
		}

		// Each item is cast to ReplyData before binding.
		ReplyData groupDate = (ReplyData) getItem(position);
		holder.bind(groupDate);

		return convertView;
	}

	public interface VerifyActionListener {
		void onVerifyAction(ReplyData rd, byte operation);
	}

	class VerifyMemberHolder {
		private TextView nameView;
		private TextView infoView;
		private TextView actionView;
		private ColorStateList defaultActionColors;
		private TextView negativeActionView;
		private ImageView avatarView;

		VerifyMemberHolder(View convertView) {
			this.nameView = (TextView) convertView.findViewById(R.id.name);
			this.infoView = (TextView) convertView.findViewById(R.id.verify_info);
			this.actionView = (TextView) convertView.findViewById(R.id.btn_operation);
			// Saved once per holder so a row can return to the layout's colours after being shown
			// in red.
			this.defaultActionColors = actionView.getTextColors();
			this.negativeActionView= (TextView) convertView.findViewById(R.id.btn_operation_negative);
			this.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
		}

		void bind(final ReplyData replyData) {
			// A null item leaves the row's views as they were.
			if (replyData == null)
				return;

			nameView.setText(replyData.getDisplayName());

			String info = replyData.getReplyText();
			if (mode == 1) {
				// The prefix is the "my" string when getMaxCount equals the user's own id,
				// otherwise the name, followed by a fullwidth colon. Example: "name：reply text".
				// Empty reply text is replaced by the no_have string.
				String name = (replyData.getMaxCount() == activity.getMainApp().getEnterpriseData().getIndex() ? activity
						.getStringRes(R.string.my)
						+ "\uff1a" : replyData.getDisplayName() + "\uff1a");
				if (TextUtils.isEmpty(info)) {
					info = activity.getStringRes(R.string.no_have);
				}

				info = name + info;
			}

			infoView.setText(info);

			// Reset before the switch because views are recycled: a visible negative button or red
			// text from an earlier row must not carry over.
			negativeActionView.setVisibility(View.GONE);
			actionView.setTextColor(defaultActionColors);
			switch (replyData.getMode()) {
			// Only this state enables the action, and the negative button appears only in adapter
			// mode 0.
			case 2:
				actionView.setEnabled(true);
				actionView.setText(activity.getStringRes(R.string.accept));
				if (mode == 0) {
					negativeActionView.setVisibility(View.VISIBLE);
				}
				break;
			case 0:
				actionView.setEnabled(false);
				actionView.setText(activity.getStringRes(R.string.already_add));
				break;
			case 3:
				actionView.setEnabled(false);
				actionView.setText(activity.getStringRes(R.string.invalid));
				break;
			case 4:
				actionView.setEnabled(false);
				actionView.setText(activity.getStringRes(R.string.refused));
				break;
			case 5:
				actionView.setEnabled(false);
				actionView.setText(activity.getStringRes(R.string.wait_confirm));
				break;
			case 1:
				actionView.setEnabled(false);
				// When getCount equals the user's own index, the label is refused_by_other in
				// opaque red; otherwise it is refused in the default colour.
				if(replyData.getCount() == activity.getMainApp().getEnterpriseData().getIndex()) {
					actionView.setText(activity.getStringRes(R.string.refused_by_other));
					actionView.setTextColor(0xFFFF0000);
				} else {
					actionView.setText(activity.getStringRes(R.string.refused));
				}
			}

			replyData.loadInto(activity, avatarView);

			// Both listeners are replaced on each bind so they capture the current replyData
			// rather than one from an earlier row.
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVerifyAction(replyData, (byte) 1);
				}
			});

			negativeActionView.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVerifyAction(replyData, (byte) 0);
				}
			}));
		}
	}

}
