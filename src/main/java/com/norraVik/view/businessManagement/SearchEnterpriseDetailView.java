/*
 * Shows one searched enterprise inside SearchEnterpriseDetailActivity and lets the user apply to
 * join it or act on it from the head menu. setEnterprise must be called before onCreateView,
 * because fillView, the click handlers and the message handler all read that enterprise directly.
 * fillView chooses between the apply button and an already-applied tips panel based on the
 * enterprise state; in the tips case it also reveals both head-menu items. The first menu item
 * sends an enterprise request with sub-command 2 carrying the enterprise id. A reply on listener
 * 41 with sub-command 2 and the same id closes the screen.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchEnterpriseDetailView extends BaseView {
    private SearchEnterpriseDetailActivity activity = null;

    private ImageView iconView;
    private TextView nameView;
    private TextView idView;
    private TextView adminView;
    private Button applyButton;
    private RelativeLayout appliedTipsLayout;

    private SearchedEnterprise enterprise;
    private int requestId = -1;

    // ====================lifecycle====================
    public SearchEnterpriseDetailView() {
        super();

        setLayoutResId(R.layout.act_enterprise_detail);
    }

    public static SearchEnterpriseDetailView create(BaseActivity activity) {
        SearchEnterpriseDetailView view = new SearchEnterpriseDetailView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // Because of this cast, this view can only be attached to a
        // SearchEnterpriseDetailActivity.
        this.activity = (SearchEnterpriseDetailActivity) activity;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.iconView = (ImageView) this.rootView.findViewById(R.id.iv_head);
        this.nameView = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.idView = (TextView) this.rootView.findViewById(R.id.tv_id);
        this.adminView = (TextView) this.rootView.findViewById(R.id.tv_admin_name);
        this.applyButton = (Button) this.rootView.findViewById(R.id.btn_apply);
        this.appliedTipsLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_applyed_tips);

        // fillView must run after every findViewById above, because it writes to those widgets.
        this.fillView();
        this.bindApplyClick();

        return this.rootView;
    }

    // ====================business logic====================
    private void fillView() {
        // State 0 shows the apply button and hides the tips. Any other state hides the button,
        // shows the tips and makes head-menu items 0 and 1 visible.
        if (this.enterprise.getState() == 0) {
            this.applyButton.setVisibility(View.VISIBLE);
            this.appliedTipsLayout.setVisibility(View.GONE);
        } else {
            this.applyButton.setVisibility(View.GONE);
            this.appliedTipsLayout.setVisibility(View.VISIBLE);

            this.activity.getHeadMenu().setItemVisible(0, true);
            this.activity.getHeadMenu().setItemVisible(1, true);
        }

        // The icon is loaded through the shared ImageLoader singleton using the app-wide display
        // options.
        ImageLoader.getInstance().displayImage(this.enterprise.getIcon(), this.iconView, this.activity.getMainApp().getDisplayImageOptions());
        this.nameView.setText(this.enterprise.getName());
        // The prefix string and the numeric id are joined by string concatenation. For example, a
        // prefix "No. " and id 1024 give "No. 1024".
        this.idView.setText(this.activity.getStringRes(R.string.enterprise_number_prefix) + this.enterprise.getEnterpriseId());
        this.adminView.setText(this.activity.getStringRes(R.string.admin) + ": " + this.enterprise.getAdminName());
    }

    private void bindApplyClick() {
        // Both the apply button and the second menu item open the same verification screen for
        // this enterprise's id.
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openApplyEnterpriseVerify(SearchEnterpriseDetailView.this.activity, SearchEnterpriseDetailView.this.enterprise.getEnterpriseId());
            }
        });
    }

    public void setEnterprise(SearchedEnterprise enterprise) {
        this.enterprise = enterprise;
    }

    // ====================operation listener====================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;

            case R.id.item_first:
                // Builds a sub-command 2 request with the enterprise id in slot 1. The matching
                // reply handled in registerMessageHandler closes this screen.
                EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(2);
                request.setIntSlot1(this.enterprise.getEnterpriseId());
                this.activity.sendMessage(request);

                break;

            case R.id.item_second:
                ActivitySwitcher.openApplyEnterpriseVerify(this.activity, this.enterprise.getEnterpriseId());
                break;
        }
        return true;
    }

    // ====================BaseView override====================
    @Override
    protected void registerMessageHandler() {
        registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest message = EnterpriseInfoRequest.fromBundle(msg.getData());
                // Slot 1 of the reply is compared with this enterprise's id, so replies about
                // other enterprises are ignored.
                if (SearchEnterpriseDetailView.this.enterprise.getEnterpriseId() == message.getIntSlot1()) {
                    switch (message.getSubCMD()) {
                        case 2:
                            // Only sub-command 2 closes the screen; other sub-commands for the
                            // same id do nothing here.
                            SearchEnterpriseDetailView.this.activity.backAndRelease();
                            break;
                    }
                }
            }
        });
    }
}
