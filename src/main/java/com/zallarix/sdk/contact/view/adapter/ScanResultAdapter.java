/*
 * ListView adapter that shows the results of business-card scans, one row per response. Every row
 * shows the card image. A response with code 0 also shows the parsed name, title, company and
 * first phone number. Any other code hides those fields and shows a rescan control that reopens
 * CardScanActivity for a result, passing the row position. Rows are recycled through a holder
 * stored in each view's tag.
 */
package com.zallarix.sdk.contact.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.util.ImageLoadHelper;
import com.zallarix.sdk.contact.view.activity.CardScanActivity;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter {
    private List<ScanResponseModel> scanResults;
    private Context context;

    public ScanResultAdapter(Context context, List<ScanResponseModel> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public Object getItem(int i) {
        return scanResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScanResultViewHolder holder;
        // On first use the row is inflated and its holder cached in the view tag; recycled rows
        // reuse the cached holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                ContactResources.LayoutRes.sdk_contact_layout_item_scan_result, viewGroup, false);
            holder = new ScanResultViewHolder();
            holder.initViews(view);
            view.setTag(holder);
        } else {
            holder = (ScanResultViewHolder) view.getTag();
        }
        // Binding runs on every call because a recycled view still shows the previous row's data.
        holder.bind(i);
        return view;
    }

    class ScanResultViewHolder {
        private ImageView cardImage;
        private TextView nameView;
        private TextView titleView;
        private TextView phoneView;
        private TextView corporationView;
        private ImageView phoneIcon;
        private ImageView rescanButton;
        private View rescanView;

        public void initViews(View contentView) {
            cardImage = (ImageView) contentView.findViewById(ContactResources.IdRes.item_contact_card);
            nameView = (TextView) contentView.findViewById(ContactResources.IdRes.item_contact_name);
            titleView = (TextView) contentView.findViewById(ContactResources.IdRes.item_contact_title);
            phoneView = (TextView) contentView.findViewById(ContactResources.IdRes.item_contact_phone);
            corporationView = (TextView) contentView.findViewById(ContactResources.IdRes.item_contact_info_corporation);
            phoneIcon = (ImageView) contentView.findViewById(ContactResources.IdRes.item_contact_phone_icon);
            rescanButton = (ImageView) contentView.findViewById(ContactResources.IdRes.item_contact_rescan);
            rescanView = contentView.findViewById(ContactResources.IdRes.rescan_view);
        }

        /**
         * Every branch sets the visibility of each field explicitly, because a recycled row may
         * carry the opposite state from a success or failure row shown earlier.
         */
        public void bind(final int position) {
            ScanResponseModel responseModel = scanResults.get(position);
            // The card image is bound whether or not the scan succeeded.
            ImageLoadHelper.bindImage(cardImage, responseModel.getFilePath(), 0, 0, 5);
            // Only code 0 is read as a parsed contact; every other code takes the rescan branch.
            if (responseModel.getCode() == 0) {
                ContactInfo contactInfo = responseModel.getContactInfo();
                rescanView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(contactInfo.getNameInfo().getDisplayName());
                OrganizationInfo organizationInfo = contactInfo.getOrganizationInfo();
                // Without organization info, both the title and the company lines are hidden.
                if (organizationInfo != null) {
                    if (!TextUtils.isEmpty(organizationInfo.getTitle())) {
                        titleView.setText(organizationInfo.getTitle());
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(organizationInfo.getCompany())) {
                        corporationView.setText(organizationInfo.getCompany());
                        corporationView.setVisibility(View.VISIBLE);
                    } else {
                        corporationView.setVisibility(View.GONE);
                    }
                } else {
                    titleView.setVisibility(View.GONE);
                    corporationView.setVisibility(View.GONE);
                }
                List<PhoneInfo> phoneInfo = contactInfo.getPhoneInfo();
                // Only the first phone number is shown, and the phone icon is hidden together with
                // the number.
                if (phoneInfo != null && phoneInfo.size() > 0) {
                    phoneView.setText(phoneInfo.get(0).getNumber());
                    phoneView.setVisibility(View.VISIBLE);
                    phoneIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneView.setVisibility(View.GONE);
                    phoneIcon.setVisibility(View.GONE);
                }
            } else {
                nameView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                phoneIcon.setVisibility(View.GONE);
                corporationView.setVisibility(View.GONE);
                rescanView.setVisibility(View.VISIBLE);
                // A new listener is set on each bind so it captures this row's current position.
                rescanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = new Bundle();
                        extras.putInt("position", position);
                        // The context passed to the adapter must be an Activity for this cast to
                        // succeed. The row position travels in the extras under "position", with
                        // request code 3002.
                        CardScanActivity.startForResult((Activity) context, 3, extras, 3002);
                    }
                });
            }
        }
    }
}
