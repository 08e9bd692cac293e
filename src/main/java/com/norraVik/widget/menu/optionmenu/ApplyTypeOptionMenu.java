/*
 * Shows a single-choice dialog for the group's join rule: anyone may join, ID verification is
 * needed, or no one may join. The entry keyed by the current type is preselected. The chosen
 * position is mapped back to its key, which is then passed to the listener. The dialog is built
 * entirely in the constructor, so the base class's items and its two hooks go unused.
 */
package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.widget.newDialog.CommonDialog;

public class ApplyTypeOptionMenu extends BaseOptionMenu {

    private ApplyTypeOptionMenu(BaseActivity activity, int type, final OnApplyTypeSelectedListener listener) {
        super(activity);

        final HashList<Integer, String> items = buildTypeItems();
        // Turns the type value into its position in the list so the dialog can preselect it.
        int index = items.indexOfKeyValue(type);
        new CommonDialog.CommonDialogBuilder(activity)
                .setMessageRes(R.string.apply_norgroup_type)
                .setSingleChoice(index, items.values().toArray(new String[0]))
                .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                    @Override
                    public void onMultiChoice(int[] indices) {
                        // The dialog reports positions, so keyAt turns the first chosen position
                        // back into the type key.
                        listener.onTypeSelected(items.keyAt(indices[0]));
                    }
                })
                .show();
    }

    public static ApplyTypeOptionMenu show(BaseActivity activity, int type, OnApplyTypeSelectedListener listener) {
        return new ApplyTypeOptionMenu(activity, type, listener);
    }

    @Override
    protected void onItemSelected(int index) {

    }

    @Override
    protected void buildItems() {

    }

    /**
     * The keys are the type values returned to the listener, and the order of appending sets the
     * order in the dialog.
     */
    private HashList<Integer, String> buildTypeItems() {
        HashList<Integer, String> list = new HashList<>();
        list.append(0, activity.getStringRes(R.string.allow_anyone));
        list.append(1, activity.getStringRes(R.string.need_id_verify_to_enter));
        list.append(2, activity.getStringRes(R.string.not_allow_anyone));
        return list;
    }

    public interface OnApplyTypeSelectedListener {
        void onTypeSelected(int type);
    }
}
