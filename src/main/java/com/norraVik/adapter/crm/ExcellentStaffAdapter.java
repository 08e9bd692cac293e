/*
 * Shows ranked staff from a HashList in rows that can expand to reveal detail figures and three
 * progress bars. The adapter holds the expansion state: expandedPosition and a soft reference to
 * the holder currently showing details. StretchableItemView changes this state through
 * onExpandRequest, and bind reads it. When a staff's details are not loaded yet, bind blanks the
 * figures and asks for them through a CRMFilterMessage sent by the activity. That request uses the
 * enterprise id and select time from the adapter's filter. expandPosition and setScrolling put off
 * rebinding until scrolling stops.
 */
package com.norraVik.adapter.crm;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.filter.ExcellentStaffDetailFilter;
import com.norraVik.filter.ExcellentStaffFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.crm.CRMExcellentStaff;
import com.norraVik.objects.crm.CRMExcellentStaffDetail;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.CustomProgressBar;
import com.norraVik.widget.StretchableItemView;

import java.lang.ref.SoftReference;

public class ExcellentStaffAdapter extends ClickableRecyclerAdapter {

	private final static String LOG_CLASS_NAME = "crm~";

	/**
	 * While true, expandPosition records a pending rebind instead of notifying the list straight
	 * away.
	 */
	private boolean scrolling;
	private boolean pendingRebind;
    private boolean expandEnabled = true;

	private SoftReference<BaseActivity> activityRef;
	/**
	 * The holder last marked as showing details; it is collapsed when another row expands.
	 */
	private SoftReference<StaffViewHolder> detailHolderRef;

	private ExcellentStaffFilter filter;
	/**
	 * May be null before setStaffMap, in which case the list shows no rows.
	 */
	private HashList<Integer, CRMExcellentStaff> staffMap;
	private StaffCallback callback;

	/**
	 * NO_POSITION means no row is expanded; otherwise this is the adapter position whose details
	 * and bars are shown.
	 */
	private int expandedPosition = RecyclerView.NO_POSITION;

	public ExcellentStaffAdapter(BaseActivity activity, ExcellentStaffFilter filter) {
		this.activityRef = new SoftReference<>(activity);
		this.filter = filter;
	}

    public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
	}

	public void setClickListener(StaffCallback callback) {
		this.callback = callback;
	}

	public int getEnterpriseId() {
		return this.filter.getEnterpriseId();
	}

	public void setStaffMap(HashList<Integer, CRMExcellentStaff> staffMap) {
		this.staffMap = staffMap;
	}

	public ExcellentStaffFilter getFilter() {
		return this.filter;
	}

	public HashList<Integer, CRMExcellentStaff> getStaffMap() {
		return this.staffMap;
	}

	public int getSelectTime() {
		return this.filter.getSelectTime();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		StaffViewHolder viewHolder = (StaffViewHolder) holder;
		viewHolder.bind(position);
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_excellent_staff, null);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
		return new StaffViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		Logger2.wtf(LOG_CLASS_NAME, "ExcellentStaffDetailAdapter,getItemCount, " + (staffMap == null ? 0 : staffMap.size()));
		return staffMap != null ? staffMap.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;

		// A rebind deferred during scrolling becomes a full refresh once scrolling stops.
		if (!scrolling && this.pendingRebind) {
			notifyDataSetChanged();
		}
	}

	/**
	 * While scrolling, this marks a pending rebind instead; that later refreshes the whole list,
	 * not just this position.
	 */
	public void expandPosition(int position) {
		if (this.scrolling) {
			this.pendingRebind = true;
		} else {
			notifyItemChanged(position);
		}
	}

	public interface StaffCallback {
		/**
		 * Supplies the avatar data for a staff id; bind loads it into the head image.
		 */
		AvatarViewData getStaffDetailData(int staffId);
	}

	// ViewHolder
	public class StaffViewHolder extends RecyclerView.ViewHolder
			implements StretchableItemView.ExpandCallback {

		private int staffId;
		/**
		 * Remains NO_POSITION until the first bind, so the first bind does not reset the bars.
		 */
		private int position = RecyclerView.NO_POSITION;

		private StretchableItemView itemView;

		private TextView titleText;
		private ImageView headImage;

		private TextView excellentDetailText;
		private TextView targetAmountText;
		private TextView contractAmountText;
		private TextView paymentAmountText;
		private TextView visitCountText;
		private TextView clientCountText;
		private TextView completionText;

        private CustomProgressBar targetBar;
		private CustomProgressBar contractBar;
		private CustomProgressBar paymentBar;

		StaffViewHolder(View rootView) {
			super(rootView);

			this.itemView = (StretchableItemView) rootView.findViewById(R.id.svItem);

			this.titleText = (TextView) rootView.findViewById(R.id.tvTitle);
			this.headImage = (ImageView) rootView.findViewById(R.id.ivHead);

			this.excellentDetailText = (TextView) rootView.findViewById(R.id.tvExcellentDetail);
			this.targetAmountText = (TextView) rootView.findViewById(R.id.tvTargetAmountDetail);
			this.contractAmountText = (TextView) rootView.findViewById(R.id.tvContractAmountDetail);
			this.paymentAmountText = (TextView) rootView.findViewById(R.id.tvPaymentAmountDetail);

			this.targetBar = (CustomProgressBar) rootView.findViewById(R.id.cpTargetAmountBar);
			this.contractBar = (CustomProgressBar) rootView.findViewById(R.id.cpContractAmountBar);
			this.paymentBar = (CustomProgressBar) rootView.findViewById(R.id.cpPaymentAmountBar);

			this.visitCountText = (TextView) rootView.findViewById(R.id.tvFollowRecordDetail);
			this.clientCountText = (TextView) rootView.findViewById(R.id.tvClientCountDetail);
			this.completionText = (TextView) rootView.findViewById(R.id.tvTargetCompletionDetail);

			this.itemView.setExpandCallback(this);
		}

		void bind(int position) {
			// The bars are reset only when a recycled holder moves to a different position, so
			// bars from another staff do not carry over.
			if (this.position != position && this.position != RecyclerView.NO_POSITION) {
				resetBars();
			}
			this.position = position;

			if (staffMap != null) {
				Logger2.wtf(LOG_CLASS_NAME, "ViewHolder,setViewData, " + this.position + " , " + expandedPosition);
				// A holder bound at the expanded position takes over as the detail holder, which
				// keeps the soft reference pointing at a live row after recycling.
				if (this.position == expandedPosition) {
					if (detailHolderRef != null) {
						detailHolderRef.clear();
					}

					detailHolderRef = new SoftReference<>(this);
				}

				// Position must be within staffMap, which holds as long as getItemCount and the
				// map agree.
				CRMExcellentStaff excellentStaff = staffMap.getAt(position);
				this.staffId = excellentStaff.getId();

				// 设置基础信息
				this.titleText.setText(StringUtils.ellipsize(excellentStaff.getName(), 20));

				if (activityRef != null) {
					BaseActivity baseActivity = activityRef.get();
					if (baseActivity != null) {
						// 设置奖杯
						int cupDrawableId = CRMExcellentStaff.getCupDrawable(excellentStaff.getRankIndex());

						this.excellentDetailText.setText(excellentStaff.getShowHint(filter.getSelectType()));
						// A zero or negative id clears the drawable, so a recycled row does not
						// keep another staff's cup.
						if (cupDrawableId > 0) {
							this.titleText.setCompoundDrawablesWithIntrinsicBounds(
									null, null, ContextCompat.getDrawable(baseActivity, cupDrawableId), null);
						} else {
							this.titleText.setCompoundDrawablesWithIntrinsicBounds(
									null, null, null, null);
						}

						// 设置头像
						if (callback != null) {
							callback.getStaffDetailData(this.staffId).loadInto(baseActivity, this.headImage);
						}

						// onExpandRequest reads this tag back as the position, so a row must be
						// bound before it can expand. The tag is set only while the activity is
						// alive.
						this.itemView.setTag(position);

						// 如果StaffDetail已初始化，则显示数据，否则请求详情
						if (excellentStaff.isStaffDetailInit()) {
							CRMExcellentStaffDetail staffDetail = excellentStaff.getStaffDetail();
							this.visitCountText.setText(String.valueOf(staffDetail.getVisitCount()));
							this.clientCountText.setText(String.valueOf(staffDetail.getCustomCount()));
							this.completionText.setText(staffDetail.getTargetFinishedPercent());
							// Each amount is formatted into the s_yuan string, for example the
							// target money of staff detail.
							this.targetAmountText.setText(String.format(
									baseActivity.getStringRes(R.string.s_yuan),
									String.valueOf(staffDetail.getTargetMoney())));
							this.contractAmountText.setText(String.format(
									baseActivity.getStringRes(R.string.s_yuan),
									String.valueOf(staffDetail.getContractMoney())));
							this.paymentAmountText.setText(String.format(
									baseActivity.getStringRes(R.string.s_yuan),
									String.valueOf(staffDetail.getReturnMoney())));
						} else {
							// Until the details arrive, the figures are left blank so a recycled
							// row doesn't show the previous staff's values.
							this.visitCountText.setText("");
							this.clientCountText.setText("");
							this.completionText.setText("");
							this.targetAmountText.setText("");
							this.contractAmountText.setText("");
							this.paymentAmountText.setText("");
							// The request is sent only under the checks in loadDetail; the row
							// shows the values on a later bind once details are loaded.
							loadDetail(excellentStaff);
						}

						// 状态更新
                        if (position == expandedPosition) {
                            this.itemView.setExpanded(true, false);
							// Only the expanded row fills its bars; others are drawn collapsed.
							updatePercentBars(expandedPosition);
						} else {
                            this.itemView.setExpanded(false, false);
                        }
					}
				}
			}
		}

		private void loadDetail(CRMExcellentStaff excellentStaff) {
			// Details are requested only when not yet loaded, the activity is alive, and the staff
			// reports a valid request time.
			if (excellentStaff != null
					&& !excellentStaff.isStaffDetailInit()
					&& activityRef != null) {
				BaseActivity baseActivity = activityRef.get();
				if (baseActivity != null && excellentStaff.isValidRequestTime()) {
					CRMFilterMessage message = CRMFilterMessage.create(19);

					// This local filter shadows the adapter's field, which is why the adapter's
					// filter is reached through ExcellentStaffAdapter.this.
					ExcellentStaffDetailFilter filter = new ExcellentStaffDetailFilter();
					filter.setEnterpriseId(ExcellentStaffAdapter.this.filter.getEnterpriseId());
					filter.setSelectTime(ExcellentStaffAdapter.this.filter.getSelectTime());
					filter.setStaffId(excellentStaff.getId());
					Logger2.wtf(LOG_CLASS_NAME, "ViewHolder,updateDetail, " + filter.toJsonString());

					// The detail filter is attached under its class's simple name as the key.
					message.setSerializable(ExcellentStaffDetailFilter.class.getSimpleName(), filter);
					baseActivity.sendMessage(message);
				}
			}
		}

		/**
		 * The bars fill only if this holder is still bound at currentPosition. For example, a
		 * target of 200, a contract of 50 and a payment of 300 give 1.0, 0.25 and 1.5; ratios
		 * above 1 are passed on as they are.
		 */
		private void updatePercentBars(int currentPosition) {
			Logger2.wtf("debugTest", "ViewHolder,setPercentData, " + this.position + " , " + currentPosition);
			if (this.position == currentPosition) {

				CRMExcellentStaff excellentStaff = staffMap.getAt(currentPosition);
				if (excellentStaff != null) {
					CRMExcellentStaffDetail staffDetail = excellentStaff.getStaffDetail();
					int target = staffDetail.getTargetMoneyWithoutZero();
					int contract = staffDetail.getContractMoney();
					int pay = staffDetail.getReturnMoney();

					this.targetBar.setPercent(1f);
					this.contractBar.setPercent(contract * 1.0f / target);
					this.paymentBar.setPercent(pay * 1.0f / target);
				}
			}
		}

		private void resetBars() {
			this.targetBar.resetPercent();
			this.contractBar.resetPercent();
			this.paymentBar.resetPercent();
		}

		@Override
		public void onExpandChanged(boolean isExpand) {
			Logger2.wtf("debugTest", "ViewHolder,onEndAnimateCallback, " + isExpand);
			if (isExpand) {
				updatePercentBars(expandedPosition);
			} else {
				resetBars();
			}
		}

		@Override
		public void onExpandRequest(boolean isExpand) {
            StaffViewHolder lastHolder = null;
            if (detailHolderRef != null) {
                lastHolder = detailHolderRef.get();
            }

			if (isExpand) {
                if (lastHolder != this) {
                    if (lastHolder != null) {
                        lastHolder.collapse();
                    }

                    detailHolderRef = new SoftReference<>(this);
                }

				expandedPosition = (int) this.itemView.getTag();
				loadDetail(staffMap.getAt(expandedPosition));
			} else {
				// A collapse from a holder that is not the recorded one is only logged; the state
				// is cleared anyway.
				if (lastHolder != this) {
					Logger2.error("debugTest", "ViewHolder,onExpandCallback, error");
				}

				if (lastHolder != null) {
					lastHolder.resetBars();
				}

				if (detailHolderRef != null) {
					detailHolderRef.clear();
					detailHolderRef = null;
				}

				expandedPosition = RecyclerView.NO_POSITION;
			}
		}

        /**
         * This collapses the view directly without notifying the adapter, so expandedPosition is
         * left for the caller to update.
         */
        private void collapse() {
            this.resetBars();
            this.itemView.setExpanded(false, false);
        }
	}
}
