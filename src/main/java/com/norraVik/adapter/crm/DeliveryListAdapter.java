/*
 * Lists the deliveries of a business in a RecyclerView, one card per delivery showing update time,
 * name, remark, delivery date, an attachment hint and a block of product rows, with a divider on
 * every card but the last. Each bind refills the card, wires click handlers for the attachment and
 * an edit menu, then shows or hides fields by the delivery field list of the CRM default model.
 * The edit action needs both setEditable(true) and a contract from setContract; both are read at
 * click time.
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
import com.norraVik.objects.crm.createOrEdit.CRMDeliveryData;
import com.norraVik.widget.CommonTitleTextView;
import com.norraVik.widget.crm.CRMPopupMenu;
import com.norraVik.widget.crm.CRMRowFactory;

import java.lang.ref.WeakReference;

public class DeliveryListAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    private HashList<Integer, CRMDeliveryData>deliveries;
    private boolean editable = false;
    /**
     * This is the contract the deliveries belong to, null until setContract is called. The edit
     * action refuses with a toast while it is null, since the delivery must carry it into the edit
     * screen.
     */
    private CRMBusinessContractData contract = null;

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    public void setContract(CRMBusinessContractData contract){
        this.contract = contract;
    }

    public DeliveryListAdapter(BaseActivity activity, HashList<Integer, CRMDeliveryData>deliveries){
        this.activity = activity;
        this.deliveries = deliveries;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DeliveryViewHolder deliveryViewHolder = (DeliveryViewHolder) holder;
        // isLast holds only for the final row, so with three deliveries only position 2 hides its
        // divider.
        deliveryViewHolder.bind(deliveries.getAt(position), position == deliveries.size() - 1);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.crm_business_detail_delivery_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new DeliveryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    class DeliveryViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private ImageView pullDownIcon;
        private CommonTitleTextView deliveryNameTitle;
        private CommonTitleTextView deliveryDetailTitle;
        private CommonTitleTextView deliveryTimeTitle;
        private CommonTitleTextView attachTitle;
        private LinearLayout productListLayout;
        private CommonTitleTextView productListTitle;
        View divider;

        DeliveryViewHolder(View itemView) {
            super(itemView);
            this.divider = itemView.findViewById(R.id.divider);
            this.timeText = (TextView)itemView.findViewById(R.id.timeTv);
            this.pullDownIcon = (ImageView)itemView.findViewById(R.id.pullDownIv);
            this.attachTitle = (CommonTitleTextView)itemView.findViewById(R.id.attachCTTV);
            this.productListLayout = (LinearLayout)itemView.findViewById(R.id.productListLl);
            this.deliveryNameTitle = (CommonTitleTextView)itemView.findViewById(R.id.deliveryNameCTTV);
            this.deliveryDetailTitle = (CommonTitleTextView)itemView.findViewById(R.id.deliveryDetailCTTV);
            this.deliveryTimeTitle = (CommonTitleTextView)itemView.findViewById(R.id.deliveryTimeCTTV);
            this.productListTitle = (CommonTitleTextView)itemView.findViewById(R.id.productListCTTV);
        }

        void bind(final CRMDeliveryData delivery, boolean isLast){
            timeText.setText(TimeUtil.formatDateTime(delivery.getUpdateTime(), activity.getStringRes(R.string.update)));
            deliveryNameTitle.setContent(delivery.getName(), R.string.no_have);
            deliveryDetailTitle.setContent(delivery.getRemark(), R.string.no_have);
            // The delivery date is formatted with no prefix and passes 0 as the fallback resource,
            // unlike name and remark.
            deliveryTimeTitle.setContent(TimeUtil.formatDateTime(delivery.getDate(), null), 0);

            // Rows are cleared first because a recycled holder still holds the product rows of the
            // delivery it showed before.
            productListLayout.removeAllViews();
            for(int i = 0; i < delivery.getProductList().size(); i++){
                ProductData productData = delivery.getProductList().valueAt(i);
                productListLayout.addView(CRMRowFactory.createRow(activity, productData.getName(), String.valueOf(productData.getCount())));
            }

            // Set both ways because a recycled holder may come from the last row and still have
            // its divider hidden.
            divider.setVisibility(isLast? View.GONE : View.VISIBLE);

            attachTitle.setContent(delivery.getCommonAttach().getAttachHintStr(new WeakReference<>(activity)), 0);


            // Listeners are set again on every bind so they capture this delivery rather than an
            // earlier one.
            setupListeners(delivery);

            // Visibility is decided after the contents are set; the product title and its row
            // layout are switched together, matched by productListTitle's title text.
            BaseDetailItem.setFieldVisibility(activity.getMainApp().getCrmManager().getDefaultModel().getDeliveryFiledList(),
                    deliveryNameTitle, deliveryTimeTitle, deliveryDetailTitle, attachTitle);
            BaseDetailItem.setFieldVisibilityByKey(activity.getMainApp().getCrmManager().getDefaultModel().getDeliveryFiledList(),
                                        productListTitle.getTitle(), productListTitle, productListLayout);
        }

        private void setupListeners(final CRMDeliveryData delivery){
            attachTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.openCommonAttach(activity, delivery.getCommonAttach(), 1);
                }
            });
            pullDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow turns up while the menu is open and back down in the dismiss
                    // listener.
                    pullDownIcon.setImageResource(R.drawable.arrow_up);
                    new CRMPopupMenu.Builder().setTextRes(R.string.edit)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checks run at click time: first not editable, then contract
                                    // not yet set, each with its own toast. Only then is the
                                    // contract stored on the delivery object itself and the
                                    // delivery passed to the edit screen.
                                    if(!editable){
                                        activity.showToastRes(R.string.please_resume_business);
                                    }else if(contract == null){
                                        activity.showToastRes(R.string.data_is_initing);
                                    } else{
                                        delivery.setContractData(contract);
                                        ActivitySwitcher.openCRMCreateOrEdit(activity, 5,
                                                1, delivery);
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
