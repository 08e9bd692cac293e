/*
 * Offers a choice of which group a new group belongs to. The first entry is the personal option
 * with key 2. Each day item for which the enterprise data reports a create limit of TRUE follows,
 * keyed by its day index. A parallel color list gives each entry black, or gray when the activity
 * reports that index's feature as on. The current groupId is preselected, and the listener
 * receives the chosen key and label.
 */
package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class GroupBelongOptionMenu extends BaseOptionMenu {

    private GroupBelongOptionMenu(BaseActivity activity, final int groupId, final OnGroupSelectedListener listener) {
        super(activity);

        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
        if (userViewData == null) {
            // Without enterprise data no dialog is shown, so the listener is never called.
            return;
        }

        final HashList<Integer, String> items = new HashList<>();
        // colors must stay index-aligned with items, one color per appended entry.
        final List<ColorType> colors = new LinkedList<>();
        items.append(2, activity.getStringRes(R.string.personal));
        colors.add(ColorType.COLOR_BLACK);

        for (AttendanceDayItem dayItem : userViewData.getDayItems()) {
            if (userViewData.getCreateNorGroupLimit(activity, dayItem.getDayIndex()) == BooleanExtended.TRUE) {
                int dayIndex = dayItem.getDayIndex();
                items.append(dayIndex, dayItem.getDetailName());
                colors.add(activity.isFeatureOn(dayIndex) ? ColorType.COLOR_GRAY : ColorType.COLOR_BLACK);
            }
        }

        // Converts the current group key into its position for the preselection.
        int index = items.indexOfKeyValue(groupId);
        new CommonDialog.CommonDialogBuilder(activity)
                .setMessageRes(R.string.group_belong)
                .setGravity(2)
                .setSingleChoice(index, items.values().toArray(new String[0]), colors.toArray(new ColorType[0]))
                .setChoiceIndex(1)
                .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                    @Override
                    public void onMultiChoice(int[] indices) {
                        // The chosen position is turned back into both the key and the label
                        // stored at that position.
                        listener.onGroupSelected(items.keyAt(indices[0]), items.getAt(indices[0]));
                    }
                })
                .show();
    }

    public static GroupBelongOptionMenu show(BaseActivity activity, int groupId, OnGroupSelectedListener listener) {
        return new GroupBelongOptionMenu(activity, groupId, listener);
    }

    @Override
    protected void onItemSelected(int index) {

    }

    @Override
    protected void buildItems() {

    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(int groupId, String groupName);
    }
}
