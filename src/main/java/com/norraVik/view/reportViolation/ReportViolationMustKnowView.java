/*
 * Shows the reporting guidelines by adding one black TextView per string in knowTextIds to the
 * llRoot layout, in array order. Each line is full width with a top margin equal to the activity's
 * vertical margin dimension.
 */
package com.norraVik.view.reportViolation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.view.BaseView;

@ViewLayoutId(R.layout.act_report_violation_must_know)
public class ReportViolationMustKnowView extends BaseView {
    public static ReportViolationMustKnowView create(BaseActivity activity) {
        ReportViolationMustKnowView myView = new ReportViolationMustKnowView();
        myView.attachActivity(activity);
        return myView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout rootLayout = (LinearLayout) this.rootView.findViewById(R.id.llRoot);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance is shared by every line, so changing it later would affect all
        // of them.
        params.setMargins(0, this.activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, 0);
        for (int id : knowTextIds) {
            rootLayout.addView(createKnowItem(id, params, rootLayout));
        }
        return this.rootView;
    }
    
    private TextView createKnowItem(int resId, LayoutParams params, LinearLayout linearLayout) {
        // The TextView is built from the layout's context so it matches the screen it is added to.
        TextView textView = new TextView(linearLayout.getContext());
        textView.setText(resId);
        textView.setLayoutParams(params);
        textView.setTextColor(this.activity.getColorRes(R.color.text_black));
        return textView;
    }
    
    // ---------------------data ----------------------------
    private final int[] knowTextIds = new int[] {//
                                                R.string.report_know_1, //
                                                R.string.report_know_2, //
                                                R.string.report_know_3
    };
    
}
