/*
 * Lists report reasons as clickable rows under a header showing the reported account's name and
 * title. Each row is tagged with its index in reasonTextIds. A row tap opens the edit screen with
 * the report's hash key and that index as the reason. setReportData should run before onCreateView
 * so the header is filled; if the data is still null at click time, a toast asks the user to go
 * back and refresh.
 */
package com.norraVik.view.reportViolation;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.reportViolation.ReportViolationActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.serialization.ReportData;
import com.norraVik.view.BaseView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.divider.DividerLinearLayout;

@ViewLayoutId(R.layout.act_report_violation)
public class ReportViolationView extends BaseView implements View.OnClickListener {
    public static ReportViolationView create(ReportViolationActivity activity) {
        ReportViolationView myView = new ReportViolationView();
        myView.attachActivity(activity);
        return myView;
    }
    
    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        CommonViewRL account = (CommonViewRL) rootView.findViewById(R.id.crlAccountForReport);
        TextView knowMust = (TextView) rootView.findViewById(R.id.tvReportKnow);
        
        reasonList = (DividerLinearLayout) rootView.findViewById(R.id.dllReportList);
        
        // With no report data the header rows keep their layout defaults; the reason rows are
        // still built.
        if (reportData != null) {
            account.setRightContentText(reportData.getShowName());
            account.setTitleText(reportData.getReportTitle());
        }
        
        for (int i = 0; i < reasonTextIds.length; i++) {
            addReasonItem(reasonTextIds[i], i);
        }
        
        knowMust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openReportViolationMustKnow(activity);
            }
        });
        
        return rootView;
    }
    
    /**
     * The row's tag holds its index, which onClick reads back as an Integer. Example: the gambling
     * row is tagged 2.
     */
    private void addReasonItem(@StringRes int titleId, int index) {
        CommonViewRL itemView = new CommonViewRL(activity.getBaseContext());
        reasonList.addView(itemView);
        itemView.setTag(index);
        itemView.setTitleText(titleId);
        itemView.setRightArrowVisible(true);
        itemView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // The null check comes first, so no row opens the edit screen without data; views other
        // than CommonViewRL are ignored.
        if (reportData == null) {
            activity.showToastRes(R.string.data_error_back_and_refresh);
        } else if (v instanceof CommonViewRL) {
            ActivitySwitcher.openReportViolationEdit(activity, reportData.getHashKey(),
                    ((Integer) v.getTag()).intValue());
        }
    }
    
    // -----------------------data --------------------------------
    private final int[] reasonTextIds = new int[] {//
                                                  R.string.fraud, // 诈骗
                                                  R.string.sex, // 色情
                                                  R.string.gambling, // 赌博
                                                  R.string.spread_bad_information, // 传播不良信息
                                                  R.string.others// 其他
    };
    
    // ---------------------data-------------------------
    private ReportData reportData;
    
    // ---------------------ui object-------------------------
    private DividerLinearLayout reasonList;
}
