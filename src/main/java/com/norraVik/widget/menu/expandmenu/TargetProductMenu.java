/*
 * Two-entry popup without icons or hints whose entries open the CRM target list and the product
 * list screens; create builds it and shows it at once under the given root view.
 */
package com.norraVik.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;

public class TargetProductMenu extends BaseExpandMenu {

    private static final int[] titleIds = new int[] {
            R.string.target_setting,
            R.string.product_setting,
    };

    /**
     * 展示指标与产品设置菜单
     */
    public static TargetProductMenu create(BaseActivity activity,
                                       View root) {
        TargetProductMenu menu = new TargetProductMenu(activity);
        menu.showAtLocation(root);
        return menu;
    }

    private TargetProductMenu(BaseActivity activity) {
        super(activity);
    }

    @Override
    public boolean onItemClick(int position) {
        // Positions match titleIds, so a new entry needs both an array element and a case here;
        // any other position does nothing and still returns true.
        switch (position) {
            case 0://指标设置
                ActivitySwitcher.openCRMAllTarget(activity);
                break;
            case 1://产品设置
                ActivitySwitcher.openCRMProductList(activity);
                break;
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return titleIds.length;
    }

    @Override
    public boolean hasIcon(int position) {
        return false;
    }

    @Override
    public int getIconRes(int position) {
        return 0;
    }

    @Override
    public void bindLabel(TextView labelView, int position) {
        labelView.setText(titleIds[position]);
    }

    @Override
    public boolean hasRedHint(int position) {
     return false;
    }

}
