/*
 * Lists CRM customers from a CustomListCache, using the whole cached list through getCustomCount
 * and getCustom. Binding fills the row texts and looks up the label colour and name through the
 * activity's CRM manager. For an entry that is neither initialised nor already requested, binding
 * marks it requested and sends a CRMFilterMessage with its id, so details are fetched as rows come
 * into view. The activity is held through a SoftReference. Once that reference is cleared, only
 * the plain texts are set.
 */
package com.norraVik.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objmgr.crm.CustomListCache;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.crm.CRMLabelView;

import java.lang.ref.SoftReference;

public class CrmCustomAdapter extends ClickableRecyclerAdapter {
    /**
     * A soft reference, so the adapter does not hold the activity strongly; bindItem checks it for
     * null on every bind.
     */
    private SoftReference<BaseActivity> activityRef;
    private CustomListCache dataSource;

    public CrmCustomAdapter(BaseActivity activity, CustomListCache dataSource) {
        activityRef = new SoftReference<>(activity);
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CustomViewHolder customViewHolder = (CustomViewHolder) holder;
        customViewHolder.bindItem(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_custom, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new CustomViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts the whole cached list; CrmCustomListAdapter reads the search results of the same
        // cache instead.
        return dataSource == null ? 0 : dataSource.getCustomCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        CRMLabelView labelView;
        private TextView clientNameView, contactPhoneView, contactNameView, addressView, chargeNameView, timeView;
        private int boundPosition = -1;

        CustomViewHolder(View view) {
            super(view);
            labelView = (CRMLabelView) view.findViewById(R.id.lvLabel);
            clientNameView = (TextView) view.findViewById(R.id.tvClientName);
            contactPhoneView = (TextView) view.findViewById(R.id.tvContactPhone);
            contactNameView = (TextView) view.findViewById(R.id.tvContactName);
            addressView = (TextView) view.findViewById(R.id.tvAddress);
            chargeNameView = (TextView) view.findViewById(R.id.tvName);
            timeView = (TextView) view.findViewById(R.id.tvTime);
        }

        void bindItem(int position) {
            boundPosition = position;
            // Expects getCustom to return an entry, with an address, for every position below
            // getCustomCount.
            CRMCustomViewData data = dataSource.getCustom(position);
            clientNameView.setText(data.getCustomNameForShow(true));
            contactPhoneView.setText(data.getContactPhone());
            contactNameView.setText(data.getContactName());
            chargeNameView.setText(data.getChargeName());
            addressView.setText(data.getAddress().getCity());
            // The update time always uses the full year pattern, with no same-year shortening.
            timeView.setText(TimeUtil.formatTime(data.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                int customLabel = data.getCustomLabel();
                // The label id is resolved on every bind, so a label changed in the CRM manager
                // shows up the next time the row is bound.
                CRMLabelData label = activity.getMainApp().getCrmManager().getLabel(customLabel);
                if (label != null) {
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setLabelHex(label.getColor(), label.getName());
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so the other views in
                    // the row stay where they are.
                    labelView.setVisibility(View.INVISIBLE);
                }

                // The request flag makes this fire once: the first bind of an uninitialised entry
                // sends the message, and later binds while the answer is pending send nothing.
                // Setting the flag before sending keeps quick scrolling back and forth from
                // queuing duplicate requests.
                if (!data.isInit() && !data.isRequest()) {
                    data.setRequest();
                    CRMFilterMessage.sendToActivity(activity, dataSource.getEnterpriseId(), data.getId(), false);
                }
            }
        }
    }
}
