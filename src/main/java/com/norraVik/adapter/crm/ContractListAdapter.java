/*
 * Lists the contracts of a business in a RecyclerView, one card per contract showing update time,
 * name, amount, remark, an attachment hint and a block of product rows. Each bind refills the
 * card, wires click handlers for the attachment and for an edit menu, then shows or hides fields
 * by the contract field list of the CRM default model. editable is read when the edit entry is
 * clicked, so a setEditable change works without rebinding.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objects.crm.businessdetail.BaseDetailItem;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.widget.CommonTitleTextView;
import com.norraVik.widget.crm.CRMPopupMenu;
import com.norraVik.widget.crm.CRMRowFactory;

import java.lang.ref.WeakReference;

public class ContractListAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    private HashList<Integer, CRMBusinessContractData>contracts;
    /**
     * False by default, so the edit entry shows a toast until setEditable(true) is called.
     */
    private boolean editable = false;

    public ContractListAdapter(BaseActivity activity, HashList<Integer, CRMBusinessContractData>contracts){
        this.activity = activity;
        this.contracts = contracts;
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ContractViewHolder contractViewHolder = (ContractViewHolder) holder;
        contractViewHolder.bind(contracts.getAt(position));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.crm_business_detail_contract_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ContractViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return contracts.size();
    }

    class ContractViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private ImageView pullDownIcon;
        private CommonTitleTextView contractNameTitle;
        private CommonTitleTextView contractAmountTitle;
        private CommonTitleTextView remarkTitle;
        private CommonTitleTextView attachTitle;
        private LinearLayout productListLayout;
        private CommonTitleTextView productListTitle;

        ContractViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView)itemView.findViewById(R.id.timeTv);
            this.pullDownIcon = (ImageView)itemView.findViewById(R.id.pullDownIv);
            this.productListLayout = (LinearLayout)itemView.findViewById(R.id.productListLl);
            this.productListTitle = (CommonTitleTextView)itemView.findViewById(R.id.productListCTTV);
            this.attachTitle = (CommonTitleTextView)itemView.findViewById(R.id.attachCTTV);
            this.contractNameTitle = (CommonTitleTextView)itemView.findViewById(R.id.contractNameCTTV);
            this.contractAmountTitle = (CommonTitleTextView)itemView.findViewById(R.id.contractAmountCTTV);
            this.remarkTitle = (CommonTitleTextView)itemView.findViewById(R.id.remarkHintCTTV);
        }

        void bind(final CRMBusinessContractData contract){
            // The update time gets the update string as its prefix, and each field below falls
            // back to the no_have string through setContent.
            this.timeText.setText(TimeUtil.formatDateTime(contract.getUpdateTime(), activity.getStringRes(R.string.update)));
            this.contractNameTitle.setContent(contract.getName(), R.string.no_have);
            this.contractAmountTitle.setContent(contract.getAmount(), R.string.no_have);
            this.remarkTitle.setContent(contract.getRemark(), R.string.no_have);
            this.attachTitle.setContent(contract.getAttach().getAttachHintStr(new WeakReference<>(activity)), R.string.no_have);

            // Rows are cleared first because a recycled holder still holds the product rows of its
            // earlier contract. A card reused from a three-product contract for a one-product
            // contract then shows one row, not four.
            productListLayout.removeAllViews();
            for(int i = 0; i < contract.getProductList().size(); i++){
                ProductData productData = contract.getProductList().valueAt(i);
                productListLayout.addView(CRMRowFactory.createRow(activity, productData.getName(), String.valueOf(productData.getCount())));
            }

            // Listeners are set again on every bind so they capture this contract, not the one a
            // recycled holder showed before.
            setupListeners(contract);

            // Visibility is decided after the contents are set. The four title views go through
            // setFieldVisibility, while the product title and its row layout are switched
            // together, matched by productListTitle's title text.
            BaseDetailItem.setFieldVisibility(activity.getMainApp().getCrmManager().getDefaultModel().getContractFiledList(),
                    contractAmountTitle, contractNameTitle, attachTitle, remarkTitle);
            BaseDetailItem.setFieldVisibilityByKey(activity.getMainApp().getCrmManager().getDefaultModel().getContractFiledList(),
                    productListTitle.getTitle(), productListTitle, productListLayout);
        }

        private void setupListeners(final CRMBusinessContractData contract){
            attachTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.openCommonAttach(activity, contract.getAttach(), 1);
                }
            });
            pullDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow turns up while the menu is open and back down in the dismiss
                    // listener, so it follows the popup however it closes.
                    pullDownIcon.setImageResource(R.drawable.arrow_up);
                    new CRMPopupMenu.Builder().setTextRes(R.string.edit)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The check runs at click time, so the current editable value
                                    // decides. When editing is allowed, the contract object itself
                                    // is passed to the create-or-edit screen.
                                    if(!editable){
                                        activity.showToastRes(R.string.please_resume_business);
                                    }else{
                                        ActivitySwitcher.openCRMCreateOrEdit(activity, 4,
                                                1, contract);
                                    }
                                }
                            }).setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            pullDownIcon.setImageResource(R.drawable.arrow_down);
                        }
                    }).createAndShow(activity, pullDownIcon);
                }
            });
        }
    }
}
