/*
 * Feeds a RecyclerView with enterprise search results, read by position from
 * EnterpriseSearchManager, whose count sets the item count. Each row shows a rounded icon loaded
 * by Universal Image Loader, the name, a prefixed enterprise number and an operate button. The
 * button is disabled with a joined label when the app's enterprise data already contains the
 * enterprise id. Otherwise it offers to cancel or to apply, depending on the result's state.
 * Clicks go to the registered OnEnterpriseClickListener together with the bound result. Row views
 * come from the createItemView and newViewHolder overrides.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.objmgr.list.EnterpriseSearchManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;

public class SearchEnterpriseAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity = null;
    private EnterpriseSearchManager enterpriseMgr = null;
    private DisplayImageOptions imageOptions = null;
    private OnEnterpriseClickListener listener = null;

    public interface OnEnterpriseClickListener {
        void onEnterpriseClick(SearchedEnterprise enterprise);
    }
    public SearchEnterpriseAdapter(BaseActivity activity, EnterpriseSearchManager enterpriseMgr) {
        this.activity = activity;
        this.enterpriseMgr = enterpriseMgr;
        // Built once and reused for every row. Failed loads and empty icon URLs both fall back to
        // the default enterprise drawable. Results are cached in memory and on disk, decoding is
        // subsampled by powers of two, and corners are rounded with a 5 dp radius converted to
        // pixels for this screen.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_default_enterprise)
                .showImageForEmptyUri(R.drawable.ic_default_enterprise)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new NotFitRoundedBitmapDisplayer(ScreenInfo.dipToPx(5.0F, activity)))
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public int getItemCount() {
        return this.enterpriseMgr.getEnterpriseCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // newViewHolder only ever creates EnterpriseViewHolder, so every holder passed here can be
        // cast to it.
        EnterpriseViewHolder holder = (EnterpriseViewHolder) viewHolder;
        holder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // adds the view itself.
        return LayoutInflater.from(this.activity).inflate(R.layout.item_enterprise, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View createdView, int viewType) {
        return new EnterpriseViewHolder(createdView);
    }

    class EnterpriseViewHolder extends RecyclerView.ViewHolder{
        private ImageView headView;
        private TextView nameView;
        private TextView idView;
        private Button operateButton;
        private View lineView;

        EnterpriseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            idView = (TextView) itemView.findViewById(R.id.tv_group_id);
            operateButton = (Button) itemView.findViewById(R.id.btn_operate);
            headView = (ImageView) itemView.findViewById(R.id.iv_group_head);
            // The operate button is made visible once here; bind only changes its text and enabled
            // state.
            operateButton.setVisibility(View.VISIBLE);
            lineView = itemView.findViewById(R.id.v_line);
        }

        void bind(final int position) {
            final SearchedEnterprise enterprise = enterpriseMgr.getEnterprise(position);
            Logger2.wtf("debugTest", "XYZ SearchViewHolder(setSearchViewData) : url=" + enterprise.getIcon());
            ImageLoader.getInstance().displayImage(enterprise.getIcon(), headView, imageOptions);
            nameView.setText(enterprise.getName());
            // An id of -1 shows the number prefix with nothing after it; any other id, such as
            // 1024, is appended as its decimal text.
            String eID = (enterprise.getEnterpriseId() == -1) ? "" : String.valueOf(enterprise.getEnterpriseId());
            idView.setText(activity.getStringRes(R.string.enterprise_number_prefix) + eID);
            // A new listener is set on each bind so the click carries the result now shown at this
            // position, captured as final.
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEnterpriseClick(enterprise);
                    }
                }
            });

            // The null check comes first because the app's enterprise data may be absent; in that
            // case the row falls through to the apply or cancel branch.
            if(activity.getMainApp().getEnterpriseData() != null && activity.getMainApp().getEnterpriseData().containsDay(enterprise.getEnterpriseId())) {
                operateButton.setEnabled(false);
                operateButton.setText(R.string.has_been_in_enterprise);
            } else {
                operateButton.setEnabled(true);
                // State 1 shows the cancel-application label; any other state shows the apply
                // label.
                operateButton.setText(enterprise.getState() == 1 ? R.string.cancel_apply : R.string.apply_for_cogroup);
            }
            // The divider is hidden only on the last row; with 5 results, position 4 has no line.
            lineView.setVisibility(position == enterpriseMgr.getEnterpriseCount() -1 ? View.GONE : View.VISIBLE);
        }
    }

    public void setClickListener(OnEnterpriseClickListener listener) {
        this.listener = listener;
    }
}
