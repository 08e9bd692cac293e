/*
 * Holds two panels for choosing a location to share: a map panel (ShareLocationMainView) and a
 * search panel (ShareLocationSearchView), each in its own container and both sharing one
 * PoiSearchState. isSharing decides which container is visible: true shows the search panel and
 * disables the activity's actions, false shows the map panel and reselects its last POI.
 * newInstance must set locationItem before attachActivity, which builds the panels from it.
 * Resume, pause, destroy and save-state calls are forwarded only to the map panel.
 */
package com.norraVik.view.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.location.ShareLocationActivity;
import com.norraVik.serialization.location.SelectLocationItemBase;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.PoiSearchState;

public class ShareLocationView extends BaseView
{
    private ShareLocationActivity shareActivity = null;

    private RelativeLayout locationLayout = null;
    private RelativeLayout searchLayout = null;

    private ShareLocationMainView locationPanel = null;
    private ShareLocationSearchView searchPanel = null;

    /**
     * True while the search container is shown; onShow applies it again when the view becomes
     * visible.
     */
    private boolean isSharing = false;

    /**
     * A single instance is given to both panels; item_first checks its location before switching
     * to search.
     */
    private PoiSearchState locationData = null;
    private SelectLocationItemBase locationItem;

    public ShareLocationView()
    {
        this.setLayoutResId(R.layout.act_share_location);
    }

    public static ShareLocationView newInstance(BaseActivity activity, SelectLocationItemBase locationItem)
    {
        ShareLocationView tempAct = new ShareLocationView();
        // Set before attachActivity, which passes it to the map panel's constructor.
        tempAct.locationItem = locationItem;
        tempAct.attachActivity(activity);
        return tempAct;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        this.shareActivity = (ShareLocationActivity)activity;

        this.locationData = new PoiSearchState();
        this.locationPanel = new ShareLocationMainView(this.locationItem, this.locationData);
        this.searchPanel = new ShareLocationSearchView(this, this.locationData);

        // The panels are attached to the activity before BaseView's own attachActivity runs.
        this.locationPanel.attachActivity(this.shareActivity);
        this.searchPanel.attachActivity(this.shareActivity);

        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The panels build their views only after the root layout exists, then go into the two
        // containers, where the map panel fills its container.
        this.locationPanel.createView(inflater, savedInstanceState);
        this.searchPanel.createView(inflater);

        this.locationLayout = (RelativeLayout)this.rootView.findViewById(R.id.layout_main_root1);
        this.searchLayout = (RelativeLayout)this.rootView.findViewById(R.id.layout_main_root2);

        this.locationLayout.addView(this.locationPanel.getView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.searchLayout.addView(this.searchPanel.getView());

        // Menu item 1 gets the item's done label and starts hidden.
        this.shareActivity.getActionBarHelper().setMenuItem(1, false, this.locationItem.getDoneStringRes());
        this.shareActivity.getActionBarHelper().setItemVisible(1, false);

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.shareActivity.backAndRelease();
                break;

            case R.id.item_first:
                // Switching to search needs a known location; without one a toast is shown and the
                // current state is kept.
                if (this.locationData.getLocation() != null)
                {
                    this.setSharing(true);
                }
                else
                {
                    this.shareActivity.showToastRes(R.string.not_get_position);
                }
                break;

            case R.id.item_second:
                this.locationPanel.confirmSelection();
                break;
        }
        return true;
    }

    @Override
    public void onShow()
    {
        super.onShow();

        if (this.isVisibleState())
        {
            this.setSharing(this.isSharing);
        }
    }

    public void setSharing(boolean enabled)
    {
        this.isSharing = enabled;
        // setSharing(true) makes the map container INVISIBLE, so it keeps its layout, and resets
        // the search panel; setSharing(false) hides the keyboard and reselects the last POI.
        if (this.isSharing)
        {
            this.shareActivity.setActionsEnabled(false);
            this.locationLayout.setVisibility(View.INVISIBLE);
            this.searchLayout.setVisibility(View.VISIBLE);

            searchPanel.reset();
        }
        else
        {
            this.shareActivity.setActionsEnabled(true);
            this.locationLayout.setVisibility(View.VISIBLE);
            this.searchLayout.setVisibility(View.INVISIBLE);

            this.searchPanel.hideKeyboard();
            this.locationPanel.selectLastPoi();
        }
    }

    public boolean isSharing()
    {
        return this.isSharing;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.locationPanel.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.locationPanel.onPause();
    }

    @Override
    public void onDestroyState()
    {
        super.onDestroyState();
        // Only the map panel gets the destroy call, as with resume, pause and save-state.
        this.locationPanel.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.locationPanel.saveState(outState);
    }
}
