/*
 * Shows department names for a review activity, using a list that addDepartments fills and that
 * the adapter receives when the view is created.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ReviewDepartmentActivity;
import com.norraVik.adapter.DepartmentAdapter;

import java.util.ArrayList;

public class ReviewDepartmentView extends BaseView
{
    private ReviewDepartmentActivity activity = null;

    private ArrayList<String> departments = null;
    private ListView listView = null;
    private DepartmentAdapter adapter = null;

    public ReviewDepartmentView()
    {
        this.setLayoutResId(R.layout.review_department);
    }

    public static ReviewDepartmentView newInstance(ReviewDepartmentActivity activity)
    {
        ReviewDepartmentView instance = new ReviewDepartmentView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity is skipped; any other activity must be a
        // ReviewDepartmentActivity or the cast throws.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (ReviewDepartmentActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.listView = (ListView) rootView.findViewById(R.id.ll_departments);
        
        // If addDepartments has not run yet, the adapter is given null here.
        adapter = new DepartmentAdapter(activity, getDepartments());
        this.listView.setAdapter(adapter);

        setupAdapter();

        return this.rootView;
    }

    private void setupAdapter()
    {

    }
    
    public void addDepartments(String[] departmentStrings) {
    	// The list is created even when the array is null or empty.
    	if(this.departments == null){
    		this.departments = new ArrayList<String>();
    	}
    	if(departmentStrings != null && departmentStrings.length > 0){
			for (int i = 0; i < departmentStrings.length; i++) {
				// Inserting at index i puts each batch ahead of earlier entries while keeping its
				// own order: starting from [X], adding {A, B} gives [A, X] and then [A, B, X].
				this.departments.add(i, departmentStrings[i]);
			}
    	}
    }
    
    private ArrayList<String> getDepartments() {
    	return this.departments;
    }

}
