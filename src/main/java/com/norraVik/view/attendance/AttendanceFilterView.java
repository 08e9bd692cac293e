/*
 * Builds a filter dialog with two separate radio-style button groups, one for record status and
 * one for rule type, and tracks each group's choice by the resource id of its selected button.
 * initButtons finds every button in the inflated layout, marks the two "all" buttons selected and
 * stores all of them in one SparseArray keyed by id. Clicks reach onClick and go through
 * selectFilter, which moves the selection within the clicked button's group. Callers read the
 * choice through getStatusFilterCode and getTypeFilterCode, which turn the selected ids into
 * integer codes, and resetFilters puts both groups back on "all". The view has to be created
 * before any click or reset, because selectFilter reads the button map.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;

public class AttendanceFilterView extends BaseView implements View.OnClickListener {

    // 按规则查看
    private static final int FILTER_TYPE_ALL = R.id.typeAllBtn;
    /**
     * The type constants here and the status constants below are the layout's button ids, so a
     * clicked view's getId() can be matched directly in selectFilter's switch.
     */
    private static final int FILTER_TYPE_LATE = R.id.typeLateBtn;
    private static final int FILTER_TYPE_BACK_EARLY = R.id.typeBackEarlyBtn;
    private static final int FILTER_TYPE_START_NO_CARD = R.id.typeStartNoCardBtn;
    private static final int FILTER_TYPE_BACK_NO_CARD = R.id.typeBackNoCardBtn;
    private static final int FILTER_TYPE_ABSENTEEISM = R.id.typeAbsenteeismBtn;
    private static final int FILTER_TYPE_LOCATION_ERROR = R.id.typeLocationErrorBtn;

    /**
     * Each group's current selection as a button id. Both start on the "all" button, which matches
     * the buttons initButtons marks selected, and only selectFilter changes them.
     */
    private int selectedStatusId = FILTER_STATUS_ALL;
    private int selectedTypeId = FILTER_TYPE_ALL;
    // 按状态查看
    private static final int FILTER_STATUS_ALL = R.id.statusAllBtn;
    private static final int FILTER_STATUS_NOT_PROCESSED = R.id.statusNotProcessedBtn;
    private static final int FILTER_STATUS_PASS = R.id.statusPassBtn;
    private static final int FILTER_STATUS_OVERRULE = R.id.statusOverruleBtn;
    private static final int FILTER_STATUS_INVALID = R.id.statusInvalidBtn;

    /**
     * Holds every button of both groups, not only the status ones, keyed by view id. selectFilter
     * looks up both the new and the previous button here, and an id with no entry returns null,
     * which is skipped.
     */
    private SparseArray<Button> statusButtons;


    /**
     * Only sets the layout. The buttons exist only after onCreateView runs initButtons.
     */
    public AttendanceFilterView() {
        super();
        this.setLayoutResId(R.layout.dialog_attendance_filter);
    }

    /**
     * Attaches the activity before createView, so the returned view already has its buttons looked
     * up and wired to this listener.
     */
    public static AttendanceFilterView create(BaseActivity activity) {
        AttendanceFilterView view = new AttendanceFilterView();
        view.attachActivity(activity);
        view.createView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity a) {
        super.attachActivity(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must come after super.onCreateView, because initButtons searches rootView for the
        // buttons.
        initButtons();

        return rootView;
    }

    private void initButtons() {
        statusButtons = new SparseArray<>();

        // Only the two "all" buttons start selected, which mirrors the initial values of
        // selectedStatusId and selectedTypeId. If either default changes, this must change with
        // it.
        Button btn = (Button) rootView.findViewById(R.id.statusAllBtn);
        btn.setSelected(true);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.statusAllBtn, btn);

        btn = (Button) rootView.findViewById(R.id.statusNotProcessedBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.statusNotProcessedBtn, btn);

        btn = (Button) rootView.findViewById(R.id.statusOverruleBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.statusOverruleBtn, btn);

        btn = (Button) rootView.findViewById(R.id.statusPassBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.statusPassBtn, btn);

        btn = (Button) rootView.findViewById(R.id.statusInvalidBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.statusInvalidBtn, btn);

        btn = (Button) rootView.findViewById(R.id.typeAllBtn);
        btn.setSelected(true);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeAllBtn, btn);

        btn = (Button) rootView.findViewById(R.id.typeLateBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeLateBtn, btn);


        btn = (Button) rootView.findViewById(R.id.typeBackEarlyBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeBackEarlyBtn, btn);


        btn = (Button) rootView.findViewById(R.id.typeStartNoCardBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeStartNoCardBtn, btn);

        btn = (Button) rootView.findViewById(R.id.typeBackNoCardBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeBackNoCardBtn, btn);

        btn = (Button) rootView.findViewById(R.id.typeAbsenteeismBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeAbsenteeismBtn, btn);

        btn = (Button) rootView.findViewById(R.id.typeLocationErrorBtn);
        btn.setOnClickListener(this);
        statusButtons.put(R.id.typeLocationErrorBtn, btn);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        this.selectFilter(id);
    }

    /**
     * Finds the clicked button's group from its id. For a different choice it stores the old id in
     * deselect and keeps the new one. Example: with status on statusAllBtn, clicking statusPassBtn
     * sets deselect to statusAllBtn, selects Pass and unselects All. Clicking the button that is
     * already chosen, or any id outside both groups, returns with nothing changed.
     */
    private void selectFilter(int id) {
        int deselect = -1;

        switch (id) {
            case FILTER_STATUS_ALL:
            case FILTER_STATUS_NOT_PROCESSED:
            case FILTER_STATUS_PASS:
            case FILTER_STATUS_OVERRULE:
            case FILTER_STATUS_INVALID:
                if (id != selectedStatusId) {
                    deselect = selectedStatusId;
                    selectedStatusId = id;
                } else {
                    return;
                }
                break;
            case FILTER_TYPE_ALL:
            case FILTER_TYPE_LATE:
            case FILTER_TYPE_BACK_EARLY:
            case FILTER_TYPE_START_NO_CARD:
            case FILTER_TYPE_BACK_NO_CARD:
            case FILTER_TYPE_ABSENTEEISM:
            case FILTER_TYPE_LOCATION_ERROR:
                if (id != selectedTypeId) {
                    deselect = selectedTypeId;
                    selectedTypeId = id;
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        Button selected = statusButtons.get(id);
        if (selected != null) {
            selected.setSelected(true);
        }

        // Within one group the new and old ids always differ here, so deselecting after selecting
        // cannot undo the new selection.
        Button previous = statusButtons.get(deselect);
        if (previous != null) {
            previous.setSelected(false);
        }

    }

    /**
     * Goes through selectFilter so the buttons' look follows the fields. A group already on "all"
     * returns early and is left as it is.
     */
    public void resetFilters() {
        this.selectFilter(FILTER_STATUS_ALL);
        this.selectFilter(FILTER_TYPE_ALL);
    }

    /**
     * Maps the selected status button to a numeric code. Both "all" and an unknown id give -1. The
     * codes do not follow button order: Invalid is 2, Pass 3 and Overrule 4.
     */
    public int getStatusFilterCode() {
        int code;
        switch (selectedStatusId) {
            case FILTER_STATUS_ALL:
                code = -1;
                break;
            case FILTER_STATUS_NOT_PROCESSED:
                code = 1;
                break;
            case FILTER_STATUS_INVALID:
                code = 2;
                break;
            case FILTER_STATUS_PASS:
                code = 3;
                break;
            case FILTER_STATUS_OVERRULE:
                code = 4;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }

    /**
     * Applies the same kind of mapping to the type group. "All" gives -1, the start-without-card
     * button maps to 9, and the others take values from 1 to 5.
     */
    public int getTypeFilterCode() {
        int code;
        switch (selectedTypeId) {
            case FILTER_TYPE_ALL:
                code = -1;
                break;
            case FILTER_TYPE_LATE:
                code = 1;
                break;
            case FILTER_TYPE_BACK_EARLY:
                code = 2;
                break;
            case FILTER_TYPE_START_NO_CARD:
                code = 9;
                break;
            case FILTER_TYPE_BACK_NO_CARD:
                code = 3;
                break;
            case FILTER_TYPE_ABSENTEEISM:
                code = 4;
                break;
            case FILTER_TYPE_LOCATION_ERROR:
                code = 5;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }
}
