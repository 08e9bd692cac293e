/*
 * Drives the memo search screen. On attach it takes the memo manager from the activity, creates a
 * MemoSearchAdapter and registers SearchResultHandler with the manager under the key "2/".
 * onCreateView binds the result list to that adapter and hands this view to listener objects for
 * back, item click, list touch, text changes and the clear button. The search field's filters come
 * from InputFilters.maxLength(50). onShow asks the adapter to redraw its rows.
 */
package com.norraVik.view.memorandum;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.memorandum.MemorandumSearchActivity;
import com.norraVik.misc.InputFilters;
import com.norraVik.objmgr.manager.MemorandumManager;
import com.norraVik.adapter.memorandum.MemoSearchAdapter;
import com.norraVik.view.BaseView;

public class MemorandumSearchView extends BaseView {

    MemorandumSearchActivity activity = null;
    /**
     * The manager that SearchResultHandler is registered with.
     */
    MemorandumManager dataManager = null;

    MemoSearchAdapter adapter = null;

    private ImageView backButton = null;
    EditText searchEdit = null;
    ImageButton deleteButton = null;

    private ListView resultList = null;
    TextView noMatchText = null;

    public MemorandumSearchView() {
        this.setLayout(R.layout.memo_search_view);
    }

    public static MemorandumSearchView create(BaseActivity activity) {
        MemorandumSearchView view = new MemorandumSearchView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // There is no same-activity check here, unlike the create and detail views, so every call
        // builds a new adapter and registers the handler again.
        this.activity = (MemorandumSearchActivity) activity;
        this.dataManager = this.activity.getObjMgr().getMemorandumManager();
        this.adapter = new MemoSearchAdapter(this.activity);
        this.dataManager.registerHandler("2/", new SearchResultHandler(this));
        // The superclass attach runs only after the manager, adapter and handler are in place.
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new SearchBackClickListener(this));
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        deleteButton = (ImageButton) rootView.findViewById(R.id.search_delete);
        noMatchText = (TextView) rootView.findViewById(R.id.no_match_result);
        resultList = (ListView) rootView.findViewById(R.id.memo_search_result);
        // The adapter comes from attachActivity, so attach must happen before the view is created,
        // as create() does.
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new SearchItemClickListener(this));
        resultList.setOnTouchListener(new SearchTouchListener(this));

        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        InputFilter[] filters = InputFilters.maxLength(50);
        searchEdit.setFilters(filters);
        deleteButton.setOnClickListener(new SearchDeleteClickListener(this));
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The null check covers onShow being called before any activity was attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
