/*
 * Lists the payback records of a business contract. Each row shows name, amount, payback date,
 * billing state, remark and attachment in CommonTitleTextView fields, and which of them are
 * visible follows the payback field list of the CRM manager's default model. A pull-down icon on
 * each row opens a one-item edit popup. Editing opens only after setEditable(true) and a non-null
 * setContractData; until then a toast names the condition that blocks it. Tapping the attachment
 * field opens the attachment screen for that record.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.businessdetail.BaseDetailItem;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.widget.CommonTitleTextView;
import com.norraVik.widget.crm.CRMPopupMenu;

import java.lang.ref.WeakReference;

public class CrmPaybackAdapter extends ClickableRecyclerAdapter {
    /**
     * Held strongly and used for inflating, strings, toasts, popups and screen switches.
     */
    private BaseActivity activity;
    private HashList<Integer, CRMPaybackData> paybackList;
    /**
     * Null until setContractData is called; an edit attempt before that shows the data-is-initing
     * toast instead of opening the editor.
     */
    private CRMBusinessContractData contractData = null;
    /**
     * False until setEditable(true); an edit attempt before that shows the resume-business toast.
     */
    private boolean editable = false;

    public CrmPaybackAdapter(BaseActivity activity, HashList<Integer, CRMPaybackData> paybackList) {
        this.activity = activity;
        this.paybackList = paybackList;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setContractData(CRMBusinessContractData contractData) {
        this.contractData = contractData;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PaybackViewHolder paybackViewHolder = (PaybackViewHolder) holder;
        // isLast is true only when the position is the last index of the list, which hides that
        // row's divider.
        paybackViewHolder.bind(paybackList.getAt(position), position == paybackList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return paybackList.size();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Passing the parent with false applies its layout params without attaching the view.
        return activity.getLayoutInflater().inflate(R.layout.crm_business_detail_payback_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new PaybackViewHolder(itemView);
    }

    class PaybackViewHolder extends RecyclerView.ViewHolder {
        private CommonTitleTextView nameView;
        private CommonTitleTextView amountView;
        private CommonTitleTextView payBackTimeView;
        private CommonTitleTextView billView;
        private CommonTitleTextView remarkView;
        private CommonTitleTextView attachView;
        private TextView timeView;
        View divider;
        private ImageView pullDownIcon;

        PaybackViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            pullDownIcon = (ImageView) itemView.findViewById(R.id.pullDownIv);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
            nameView = (CommonTitleTextView) itemView.findViewById(R.id.nameCTTV);
            amountView = (CommonTitleTextView) itemView.findViewById(R.id.amountCTTV);
            payBackTimeView = (CommonTitleTextView) itemView.findViewById(R.id.payBackTimeCTTV);
            billView = (CommonTitleTextView) itemView.findViewById(R.id.billCTTV);
            remarkView = (CommonTitleTextView) itemView.findViewById(R.id.remarkHintCTTV);
            attachView = (CommonTitleTextView) itemView.findViewById(R.id.attachCTTV);
        }

        void bind(final CRMPaybackData data, boolean isLast) {
            // Set on every bind, because a reused holder may have been the last row before.
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            timeView.setText(TimeUtil.formatDateTime(data.getUpdateTime(), activity.getStringRes(R.string.update)));
            nameView.setContent(data.getName(), R.string.no_have);
            amountView.setContent(data.getAmount(), R.string.no_have);
            payBackTimeView.setContent(TimeUtil.formatDateTime(data.getDate(), null), 0);
            // The billing state always gives one of two strings, billed or not billed.
            billView.setContent(activity.getStringRes(data.isBill() ? R.string.billed : R.string.not_bill), R.string.no_have);
            remarkView.setContent(data.getRemark(), R.string.no_have);
            // The attachment hint is built from the same attachment object that the attachment
            // click handler below opens.
            attachView.setContent(data.getCommonAttach().getAttachHintStr(new WeakReference<>(activity)), R.string.no_have);
            // Shows or hides the six fields from the configured payback field list. It runs after
            // the contents are set, so each bind leaves both text and visibility in step with the
            // current model.
            BaseDetailItem.setFieldVisibility(activity.getMainApp().getCrmManager().getDefaultModel().getPayBackFiledList(), nameView, amountView, payBackTimeView, billView, remarkView, attachView);
            // The listeners are replaced on every bind, so the closures capture this row's data
            // and not an item the holder showed before.
            pullDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow points up while the popup is open, and the dismiss listener turns
                    // it back down however the popup is closed.
                    pullDownIcon.setImageResource(R.drawable.arrow_up);
                    new CRMPopupMenu.Builder()
                            .setTextRes(R.string.edit)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both fields are read when the menu item is tapped, not when
                                    // the row was bound, so later setter calls apply to rows
                                    // already on screen. The editable check comes first, so a
                                    // business that is not editable shows the resume toast even
                                    // when the contract data is still loading.
                                    if (!editable) {
                                        activity.showToastRes(R.string.please_resume_business);
                                    } else if (contractData == null) {
                                        activity.showToastRes(R.string.data_is_initing);
                                    } else {
                                        // Sets the contract on the list's own payback object
                                        // before the editor opens with it.
                                        data.setContractData(contractData);
                                        ActivitySwitcher.openCRMCreateOrEdit(activity, 6, 1, data);
                                    }
                                }
                            })
                            .setDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    pullDownIcon.setImageResource(R.drawable.arrow_down);
                                }
                            })
                            .createAndShow(activity, pullDownIcon);

                }
            });
            // Replaced on every bind for the same reason as the pull-down listener.
            attachView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.openCommonAttach(activity, data.getCommonAttach(), 1);
                }
            });
        }
    }
}
