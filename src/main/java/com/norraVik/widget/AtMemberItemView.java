/*
 * Builds one list row from the at_cogroup_member_item layout that always reads as the all-members
 * entry. The avatar area is hidden and the label is set from a string resource. Callers place
 * getView() in a container and drive the row through pass-throughs to its image checkbox and its
 * clickable at_item layout.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

public class AtMemberItemView {

    private View rootView = null;
    private RelativeLayout itemLayout = null;
    private BaseImageCheckBox checkBox = null;

    public AtMemberItemView(LayoutInflater arg_inflater) {
        // Inflated with a null parent, so the row has no layout params until the caller adds it to
        // a container.
        this.rootView = arg_inflater.inflate(R.layout.at_cogroup_member_item, null);
        this.checkBox = (BaseImageCheckBox) this.rootView.findViewById(R.id.imageCheckBox);
        this.itemLayout = (RelativeLayout) this.rootView.findViewById(R.id.at_item);
        RelativeLayout headContainer = (RelativeLayout) this.rootView.findViewById(R.id.head_container);
        TextView nameLabel = (TextView) this.rootView.findViewById(R.id.name);

        // GONE rather than INVISIBLE, so the head container takes no space and the 16dp left
        // padding alone positions the name.
        headContainer.setVisibility(View.GONE);
        nameLabel.setText(arg_inflater.getContext().getString(R.string.all_members));
        nameLabel.setPadding(ScreenInfo.dipToPx(16.0F, arg_inflater.getContext()), 0, 0, 0);
    }

    public View getView() {
        return this.rootView;
    }


    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setChecked(boolean arg_checked) {
        this.checkBox.setChecked(arg_checked);
    }

    /**
     * The check listener sits on the checkbox view, while setItemClickListener targets the
     * surrounding at_item layout, so the two listeners belong to different views.
     */
    public void setCheckChangeListener(OnCheckChangeListener arg_listener) {
        this.checkBox.setOnCheckChangeListener(arg_listener);
    }

    public void setItemClickListener(View.OnClickListener arg_listener) {
        this.itemLayout.setOnClickListener(arg_listener);
    }
}
