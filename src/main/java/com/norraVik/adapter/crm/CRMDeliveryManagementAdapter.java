/*
 * Lays out one list of three row kinds for the statistics window chosen in filter: product rows,
 * then one more-or-collapse row, then one row per delivery. statMap holds statistics for each
 * selected time and deliveryList holds the deliveries; both belong to the caller and are read on
 * every count, type and bind call. Product rows stop at four while collapsed. The middle row's
 * click reports the current expanded state to expandListener, and a delivery row's click passes
 * its index and data to deliveryListener. getItemCount, getItemViewType and onBindViewHolder each
 * rebuild the same position layout and must stay in agreement.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.DeliveryData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.view.crm.CRMDeliveryManagementView;
import com.norraVik.widget.CustomProgressBar;

import java.util.ArrayList;

public class CRMDeliveryManagementAdapter extends RecyclerView.Adapter {
    /**
     * Keyed by the filter's selected time; a missing entry means no statistics for that window,
     * and the list then has no rows at all.
     */
    private SparseArray<CRMDeliveryManagementView.DeliveryStatistics> statMap;
    private HashList<Integer, DeliveryData> deliveryList;
    private StatisticFilter filter;

    /**
     * Collapsed lists show at most four product rows; expanded lists show every product.
     */
    private boolean expanded;
    private OnExpandChangeListener expandListener;
    private OnDeliveryClickListener deliveryListener;


    public CRMDeliveryManagementAdapter(SparseArray<CRMDeliveryManagementView.DeliveryStatistics> statMap,
                                        HashList<Integer, DeliveryData> deliveryList) {
        this.statMap = statMap;
        this.deliveryList = deliveryList;
        filter = new StatisticFilter();
        // The selected time starts as 3, and statMap is looked up with this same value in every
        // method.
        filter.setSelectTime(3);
    }

    /**
     * Only the enterprise id and privFlag change; the selected time keeps its current value.
     */
    public void setEnterpriseFilter(int enterpriseId, int privFlag) {
        filter.setEnterpriseId(enterpriseId);
        filter.setPrivFlag(privFlag);
    }

    /**
     * Returns the live filter, so changing its selected time through it changes which statistics
     * every later count and bind reads.
     */
    public StatisticFilter getFilter() {
        return filter;
    }

    public int getSelectTime() {
        return filter.getSelectTime();
    }

    /**
     * 是否有该时间段的统计数据
     * @return  true以及拉取到该时间段的统计数据; false没拉取到
     */
    public boolean hasStatistic() {
        return statMap.get(filter.getSelectTime()) != null;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,onCreateViewHolder, " + viewType);
        DeliveryBaseViewHolder holder = null;

        // Type codes match getItemViewType: 0 product, 1 more-or-collapse, 2 delivery. Any other
        // code is logged and null is returned.
        switch (viewType) {
            case 0:
                holder = new ProductViewHolder(viewGroup);
                break;

            case 1:
                holder = new MoreViewHolder(viewGroup);
                break;

            case 2:
                holder = new PurchaseViewHolder(viewGroup);
                break;

            default:
                Logger2.error("crm~", "CRMDeliveryManagementAdapter,onCreateViewHolder, error");
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        // Without statistics for the selected time nothing is bound, matching getItemCount's zero
        // rows.
        CRMDeliveryManagementView.DeliveryStatistics statistics = statMap.get(getSelectTime());
        if(statistics != null) {
            int total = statistics.getProductCount();
            int productCount;

            // productCount is first the number of visible product rows, the same cap that
            // getItemCount and getItemViewType use.
            if(expanded) {
                productCount = total;
            }
            else {
                productCount = Math.min(total, 4);
            }

            // With no products there is no more row either, so only delivery holders are bound;
            // any other holder is logged and left unbound.
            if(productCount == 0 && !(recyclerViewHolder instanceof PurchaseViewHolder)) {
                Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,onBindViewHolder,1 " + position + " , " + expanded + " , " + total + " , " + recyclerViewHolder.getClass().getName());
            }
            else {
                // Each branch checks that the holder kind fits its slot and logs and returns on a
                // mismatch, so a holder is never bound with an index meant for another row kind.
                if (position < productCount) {
                    if(!(recyclerViewHolder instanceof ProductViewHolder)) {
                        Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,onBindViewHolder,2 " + position + " , " + expanded + " , " + total + " , " + recyclerViewHolder.getClass().getName());
                        return;
                    }
                }
                else if(position == productCount && total > 0) {
                    if(!(recyclerViewHolder instanceof MoreViewHolder)) {
                        Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,onBindViewHolder,3 " + position + " , " + expanded + " , " + total + " , " + recyclerViewHolder.getClass().getName());
                        return;
                    }
                }
                else {
                    if(!(recyclerViewHolder instanceof PurchaseViewHolder)) {
                        Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,onBindViewHolder,4 " + position + " , " + expanded + " , " + total + " , " + recyclerViewHolder.getClass().getName());
                        return;
                    }
                }
                // the "more or collapse" row follows the products
                if(total > 0) {
                    productCount++;
                }

                // Delivery rows are indexed from zero after the product rows and the more row.
                // Example: 7 products while collapsed give productCount 4, then 5 after the more
                // row; position 4 binds the more row and position 6 binds deliveryList index 1.
                int realPosition;
                if(position < productCount) {
                    realPosition = position;
                }
                else {
                    realPosition = position - productCount;
                }
                ((DeliveryBaseViewHolder) recyclerViewHolder).bindData(realPosition);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to delivery, which every position gets when there are no products or no
        // statistics.
        int type = 2;
        CRMDeliveryManagementView.DeliveryStatistics statistics = statMap.get(getSelectTime());

        if(statistics == null) {
            Logger2.error("crm~", "CRMDeliveryManagementAdapter,getItemViewType, error ");
        }
        else {
            int total = statistics.getProductCount();

            // Example: 2 products give type 0 for positions 0 and 1, type 1 for position 2 and
            // type 2 from position 3 on. With 9 products while collapsed, the more row sits at
            // position 4.
            if(total != 0) {
                if(!expanded) {
                    total = Math.min(total, 4);
                }
                if(position < total) {
                    type = 0;
                }
                else if(position == total) {
                    type = 1;
                }
                else {
                    type = 2;
                }
            }
        }

        return type;
    }

    @Override
    public int getItemCount() {
        int count;
        // Count is the visible products plus all deliveries plus one more row when there is at
        // least one product. Example: 9 products with 3 deliveries give 4 + 3 + 1 = 8 collapsed
        // and 9 + 3 + 1 = 13 expanded.
        CRMDeliveryManagementView.DeliveryStatistics statistics = statMap.get(getSelectTime());

        if(statistics == null) {
            count = 0;
        }
        else {
            int total = statistics.getProductCount();

            if (expanded) {
                count = total;
            } else {
                count = Math.min(total, 4);
            }
            count += deliveryList.size();

            if(total > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only stores the flag; nothing here notifies the RecyclerView, so the row count and types
     * change once the caller refreshes the list.
     */
    public void setExpanded(boolean expanded) {
        Logger2.wtf("crm~", "CRMDeliveryManagementAdapter,expandOrCollapse, " + this.expanded + " , " + expanded);
        if(expanded != this.expanded) {
            this.expanded = expanded;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandListener(OnExpandChangeListener l) {
        this.expandListener = l;
    }

    public void setDeliveryListener(OnDeliveryClickListener l) {
        this.deliveryListener = l;
    }


    class ProductViewHolder extends DeliveryBaseViewHolder {
        TextView nameView;
        CustomProgressBar progressBar;
        TextView countView;

        ProductViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.item_product);
        }

        @Override
        void initViews(View view) {
            nameView = view.findViewById(R.id.tvProductName);
            progressBar = view.findViewById(R.id.cpProductCount);
            countView = view.findViewById(R.id.tvProductCount);
        }

        @Override
        public void bindData(int position) {
            CRMDeliveryManagementView.DeliveryStatistics statistics = statMap.get(getSelectTime());

            if(statistics != null) {
                ProductData productData = statistics.getProduct(position);

                if (productData != null) {
                    nameView.setText(productData.getName());
                    countView.setText(String.valueOf(productData.getCount()));
                    // The bar shows this product's count relative to statistics.getMaxCount().
                    progressBar.setPercentAnimated(productData.getCount() / statistics.getMaxCount(), false, false);
                }
            }
        }
    }

    class MoreViewHolder extends DeliveryBaseViewHolder {
        TextView hintView;
        View dividerView;

        MoreViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.item_more_or_collapse);
        }

        @Override
        void initViews(View view) {
            hintView = view.findViewById(R.id.tvHint);
            dividerView = view.findViewById(R.id.vHint);
            // The click does not change expanded; it only hands the current state to
            // expandListener, and the adapter's state changes only through setExpanded.
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(expandListener != null) {
                        expandListener.onExpandChanged(expanded);
                    }
                }
            });
        }

        @Override
        void bindData(int position) {
            CRMDeliveryManagementView.DeliveryStatistics statistics = statMap.get(getSelectTime());

            if(statistics != null) {
                // With four or fewer products every product is already visible, so the hint is
                // hidden, though the row itself still takes its position.
                if (statistics.getProductCount() <= 4) {
                    hintView.setVisibility(View.GONE);
                } else {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(expanded ? R.string.collapse : R.string.show_all);
                }

                // The divider shows only when delivery rows follow.
                dividerView.setVisibility(deliveryList.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    class PurchaseViewHolder extends DeliveryBaseViewHolder {
        TextView titleView;
        TextView timeView;
        TextView[] itemViews;
        TextView customerView;
        TextView followView;

        /**
         * Last bound index into deliveryList; the click listener, set once in initViews, reads it
         * so a reused row reports the delivery it now shows.
         */
        private int position;

        PurchaseViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.item_purchase);
        }

        @Override
        void initViews(View view) {
            titleView = view.findViewById(R.id.tvPurchaseTitle);
            timeView = view.findViewById(R.id.tvTime);
            itemViews = new TextView[3];
            itemViews[0] = view.findViewById(R.id.tvItemFirst);
            itemViews[1] = view.findViewById(R.id.tvItemSecond);
            itemViews[2] = view.findViewById(R.id.tvItemThird);
            customerView = view.findViewById(R.id.tvCustomer);
            followView = view.findViewById(R.id.tvFollowPerson);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeliveryData data = deliveryList.getAt(PurchaseViewHolder.this.position);

                    if (data != null && deliveryListener != null) {
                        deliveryListener.onDeliveryClick(PurchaseViewHolder.this.position, data);
                    }
                }
            });
        }

        @Override
        void bindData(int position) {
            this.position = position;
            DeliveryData purchaseData = deliveryList.getAt(position);

            if (purchaseData == null) {
                Logger2.error("crm~", "PurchaseHolder,setData, purchase data null");
            } else {
                titleView.setText(purchaseData.getDeliveryName());
                timeView.setText(TimeUtil.formatTime(purchaseData.getDate(), "yyyy-MM-dd"));
                customerView.setText(purchaseData.getCustomer());
                followView.setText(purchaseData.getFollowPerson());

                ArrayList<ProductData> productList = purchaseData.getProductDataList();
                // Up to three products are listed, each as its name cut by StringUtils.ellipsize
                // at 20 plus " x " and the count. Unused slots are hidden so a reused row drops
                // earlier items. Example: 5 products fill all three slots; 1 product hides the
                // second and third.
                int count = Math.min(3, productList.size());
                for(int i = 0; i < count; i++) {
                    itemViews[i].setVisibility(View.VISIBLE);
                    ProductData data = productList.get(i);

                    itemViews[i].setText(StringUtils.ellipsize(data.getName(), 20) + " x " + data.getCount());
                }
                for(int i = count; i < 3; i++) {
                    itemViews[i].setVisibility(View.GONE);
                }
            }
        }
    }



    private abstract class DeliveryBaseViewHolder extends RecyclerView.ViewHolder {
        DeliveryBaseViewHolder(ViewGroup viewGroup, int layoutId) {
            // Inflated without a parent, so the root's layout_ attributes are not resolved against
            // the RecyclerView.
            this(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, null));
        }
        DeliveryBaseViewHolder(final View itemView) {
            super(itemView);

            // initViews runs inside the base constructor, before subclass field initializers run.
            // Fields set there must therefore have no initializer, or the initializer would
            // overwrite them.
            initViews(itemView);
        }

        abstract void initViews(View itemView);

        abstract void bindData(int position);
    }

    public interface OnExpandChangeListener {
        /**
         * 展开或收起状态改变监听器
         * @param expanded  true改变前是展开状态; false改变前是收起状态
         */
        void onExpandChanged(boolean expanded);
    }
    public interface OnDeliveryClickListener {
        void onDeliveryClick(int position, DeliveryData deliveryData);
    }
}
