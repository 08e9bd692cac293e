/*
 * Lists group-join records from the NoGroupApplyManager. Mode 0 shows the apply list, where the
 * user can admit or reject requests, and mode 1 shows the invite list as the user's own
 * application records. Any other mode shows no rows. Rows reuse convertView with a ViewHolder in
 * the tag, and each bind rewires the click listeners to the row's data. Admit and reject send a
 * GroupApplyPM through the activity, and tapping a row opens the detail screen for its mode and
 * rank.
 */
package com.norraVik.adapter.verifynorgroup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.norraVik.objmgr.list.NoGroupApplyManager;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.viewData.ListRowData;

public class VerifyNorgroupAdapter extends BaseAdapter {
	private VerifyNorgroupActivity activity = null;

	private NoGroupApplyManager applyManager;
	private int mode = -1;

	public VerifyNorgroupAdapter(VerifyNorgroupActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
		this.applyManager = this.activity.getMainApp().getNoGroupApplyManager();
	}

	@Override
	public int getCount() {
		// The count and the rows come from the manager on every call, so both reflect its lists at
		// that moment.
		if (this.mode == 0) {
			return this.applyManager.getApplyList().size();
		} else if (this.mode == 1) {
			return this.applyManager.getInviteList().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (this.mode == 0) {
			return this.applyManager.getApplyList().getAt(position);
		} else if (this.mode == 1) {
			return this.applyManager.getInviteList().getAt(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = this.activity.getLayoutInflater().inflate(R.layout.verify_norgroup_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		// getItem returns null for an unknown mode, and bind then leaves the row untouched.
		viewHolder.bind((ListRowData) this.getItem(position));
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout container;
		private ImageView headView = null;
		private TextView nameView;
		private TextView nameUnderline;
		private TextView hintView;
		private TextView hintUnderline;
		private Button admitButton;
		private Button rejectButton;
		private TextView resultView;// 审核结果
		private RelativeLayout buttonsContainer;

		ViewHolder(View convertView) {
			this.container = (RelativeLayout) convertView.findViewById(R.id.container);
			this.headView = (ImageView) convertView.findViewById(R.id.head);
			this.nameView = (TextView) convertView.findViewById(R.id.name);
			this.nameUnderline = (TextView) convertView.findViewById(R.id.name_underline);
			this.hintView = (TextView) convertView.findViewById(R.id.hint);
			this.hintUnderline = (TextView) convertView.findViewById(R.id.hint_underline);
			this.admitButton = (Button) convertView.findViewById(R.id.admit);
			this.rejectButton = (Button) convertView.findViewById(R.id.reject );
			this.resultView = (TextView) convertView.findViewById(R.id.tv_apply_res);
			this.buttonsContainer = (RelativeLayout) convertView.findViewById(R.id.rl_btns);
		}

		void bind(final ListRowData data) {
			if (data != null) {
				byte type = data.getTypeByte();
				boolean isInviteOther = (VerifyNorgroupAdapter.this.mode == 0);// 对方申请入群

				// Mode 0 shows the button row and the hint underline and hides the name underline;
				// every other mode does the reverse.
				nameUnderline.setVisibility(isInviteOther ? View.GONE : View.VISIBLE);
				buttonsContainer.setVisibility(isInviteOther ? View.VISIBLE : View.GONE);
				hintUnderline.setVisibility(isInviteOther ? View.VISIBLE : View.GONE);

				if (isInviteOther) {
					// 别人申请进群，有按钮操作处理，需要设置左上角名称，群名称
					resultView.setVisibility(View.GONE);
					// Here the summary is the name, and the label goes under the hint.
					nameView.setText(data.getSummary());
					hintView.setText(VerifyNorgroupAdapter.this.activity.getStringRes(R.string.apply_for_cogroup));
					hintUnderline.setText(data.getLabel());
					data.loadInto(VerifyNorgroupAdapter.this.activity, headView);

					String res = "";
					// Types 1, 2 and 3 give a result text and any other type an empty one, e.g.
					// type 0 leaves res empty, so the admit and reject buttons show and the result
					// text is hidden.
					switch (type) {
						case 1:
							res = VerifyNorgroupAdapter.this.activity.getStringRes(R.string.agreed) ;
							break;
						case 2:
							res = VerifyNorgroupAdapter.this.activity.getStringRes(R.string.refused);
							break;
						case 3:
							res = VerifyNorgroupAdapter.this.activity.getStringRes(R.string.admin_not_have_premission);
							break;
						default:
							res = "";
							break;
					}

					// 没有审核结果时显示按钮, 否则显示结果
					boolean hasResult = TextUtils.isEmpty(res);
					admitButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
					rejectButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);

					resultView.setVisibility(hasResult ? View.GONE : View.VISIBLE);
					resultView.setText(res);
				} else {
					// 自己的申请入群记录
					nameUnderline.setText(data.getLabel());
					nameView.setText(VerifyNorgroupAdapter.this.activity.getStringRes(R.string.apply_for_cogroup));
					// Own records show the enterprise avatar, not one taken from the row data.
					VerifyNorgroupAdapter.this.activity.getMainApp().getEnterpriseData().loadInto(VerifyNorgroupAdapter.this.activity, headView);
					int res = 0;
					int color = 0;
					// Type 0 shows as checking and 1 as accepted; 2 and any other value show as
					// denied in red.
					switch (type){
						case 0:
							res = R.string.apply_checking;
							color = R.color.work_report_color2;
							break;
						case 1:
							res = R.string.apply_accepted;
							color = R.color.work_report_select;
							break;
						case 2:
							res = R.string.apply_deny;
							color = R.color.red;
							break;
						default:
							res = R.string.apply_deny;
							color = R.color.red;
							break;
					}
					hintView.setText(activity.getStringRes(res));
					hintView.setTextColor(activity.getColorRes(color));
				}

				// Listeners are rebuilt on each bind so a recycled row acts on its current data.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivitySwitcher.openVerifyNorgroupDetail(activity, VerifyNorgroupAdapter.this.mode, data.getRank());
					}
				});
				View.OnClickListener clickLister =new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// One listener serves both buttons and tells them apart by view ID: admit
						// sends option 1 and reject option 0. The request is sub-command 8 and
						// carries the row's flags as ID, its color index as applicant UID and its
						// rank as apply ID.
						boolean isAdmitButton = v.getId() == admitButton.getId();
						GroupApplyPM processPM = GroupApplyPM.ofSubCmd(8);
						processPM.setId(data.getFlags());
						processPM.setApplyUid(0, data.getColorIndex());
						processPM.setApplyOpt((byte) (isAdmitButton ? 1 : 0));
						processPM.setApplyId(0, data.getRank());
						activity.sendMessage(processPM);
					}
				};

				admitButton.setOnClickListener(clickLister);
				rejectButton.setOnClickListener(clickLister);
			}
		}
	}

}
