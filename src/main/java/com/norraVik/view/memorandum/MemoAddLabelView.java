/*
 * Drives a dialog for picking labels for a memo: a flow layout shows the chosen labels as
 * clickable text views followed by an input field, and a list below shows every known label with
 * its selection state. The caller hands in a map of selected labels and a temp-id counter through
 * create, and reads both back afterwards. Edits go straight into that map. Known labels arrive
 * asynchronously: inflation sends a list request, and the registered message handler answers it.
 * Typed labels that match no known label get decreasing temporary ids.
 */
package com.norraVik.view.memorandum;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.photolabel.PhotoLabelAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.label.FlowLayout;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Must be built through create so the collections exist before inflateView runs; the
 * selected-labels map is the caller's own object, kept by reference.
 */
public class MemoAddLabelView extends BaseView implements View.OnClickListener {

    /**
     * Shared wrap-content params with label_margin on all sides, reused for the input field and
     * every label view.
     */
    private LinearLayout.LayoutParams layoutParams;
    private FlowLayout labelFlow = null;
    private PhotoLabelAdapter adapter = null;
    private EditText editText;
    /**
     * Next temporary id to hand out; it counts down, and the value left after editing is exposed
     * through getTempIdCounter so numbering can continue.
     */
    private int tempIdCounter = UNDIFINE_TEMP_ID;
    /**
     * Zero or below means no limit on how many labels can be selected.
     */
    private int maxLabelCount = 0;

    /**
     * Same map the caller passed in; keys are label ids, values are label text.
     */
    private HashList<Integer, String> selectedLabels = null;
    /**
     * Every known label as received from the list request; the adapter shows this data too.
     */
    private HashList<Integer, String> allLabels = null;
    /**
     * Maps each selected label id to the text view shown for it in the flow layout.
     */
    private HashList<Integer, TextView> labelViews = null;
    /**
     * Label views taken out of the flow, reused by createLabelView before new ones are built.
     */
    private Queue<TextView> recycledViews = null;
    /**
     * Ids of labels clicked once and waiting for a second click to be removed.
     */
    private HashSet<Integer> markedIds = null;

    private RecyclerView recyclerView = null;

    public MemoAddLabelView() {
        setLayoutResId(R.layout.dialog_add_label);
    }

    /**
     * initData must run before inflateView, which reads the collections it builds.
     */
    public static MemoAddLabelView create(BaseActivity activity, int tempIdCounter, @NonNull HashList<Integer, String> selectedLabels) {
        MemoAddLabelView view = new MemoAddLabelView();
        view.attachActivity(activity);
        view.initData(tempIdCounter, selectedLabels);
        return view;
    }

    @NonNull
    public HashList<Integer, String> getSelectedLabels() {
        return selectedLabels;
    }

    /**
     * Reflects every temp id consumed so far, so a caller can pass it to the next create and avoid
     * reusing ids.
     */
    public int getTempIdCounter() {
        return tempIdCounter;
    }

    private void initData(int tempIdCounter, @NonNull HashList<Integer, String> selectedLabels) {
        this.tempIdCounter = tempIdCounter;
        this.selectedLabels = selectedLabels;
        allLabels = new HashList<>();
        labelViews = new HashList<>();
        recycledViews = new LinkedList<>();
        markedIds = new HashSet<>();
    }

    // Hands out decreasing temporary ids for labels that are not known yet
    private int allocTempId() {
        // Post-decrement: with the counter at -1 this returns -1 and leaves -2 for the next call.
        return tempIdCounter--;
    }

    public View inflateView() {
        rootView = View.inflate(activity,
                R.layout.dialog_add_label, null);

        labelFlow = (FlowLayout) rootView.findViewById(R.id.fl_edit_label);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_label_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.label_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        // The adapter reads allLabels and selectedLabels directly, so it has to be notified after
        // either changes.
        adapter = new PhotoLabelAdapter(allLabels, selectedLabels,
                new PhotoLabelAdapter.LayoutInflaterProvider() {
                    @Override
                    public LayoutInflater getInflater() {
                        return activity.getLayoutInflater();
                    }
                });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Order matters: selected label views are added first and setupInputField appends the
        // input afterwards, so the field sits after the existing labels; setupListeners needs the
        // editText that setupInputField creates.
        loadLabels();
        setupInputField();
        setupListeners();
        return rootView;
    }

    private void setupListeners() {
        labelFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the flow clears pending delete marks when nothing is typed; otherwise it
                // commits the typed text using the temp id stored in the field's tag.
                String text = editText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    clearMarks();
                } else {
                    if (canAddLabel()) {
                        int labelId = (int) editText.getTag();
                        addLabel(labelId, text);
                    }
                }
            }
        });

        adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A list row toggles: a selected label is removed, an unselected one is added
                // under its real id without consuming the input's temp id.
                int id = adapter.getLabelId(position);
                if (selectedLabels.containsKey(id)) {
                    removeLabel(id);
                } else if (canAddLabel()) {
                    String label = allLabels.get(id);
                    if (addLabelView(id, label)) {
                        selectedLabels.append(id, label);
                        adapter.notifyDataSetChanged();
                        // Moves the input field to the end of the flow's children so new labels
                        // appear before it.
                        editText.bringToFront();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    // The first click marks a label for deletion, a second click removes it
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            int id = labelViews.keyOf(textView);
            if (markedIds.contains(id)) {
                removeLabel(id);
            } else {
                // A label is marked by appending " ×" and switching to the delete background;
                // clearMarks strips exactly this suffix, so both must stay in sync.
                textView.setText(textView.getText() + " ×");
                textView.setBackgroundResource(R.drawable.label_delete);
                textView.setTextColor(Color.parseColor("#ffffff"));
                markedIds.add(id);
            }
        }
    }

    private boolean canAddLabel() {
        // Example: with maxLabelCount 3 and three selected labels this shows the toast and returns
        // false; a count of 0 allows any number.
        if (maxLabelCount < 1 || selectedLabels.size() < maxLabelCount) {
            return true;
        }
        activity.showFormattedToast(R.string.max_add_n_label, maxLabelCount);
        return false;
    }

    private void removeLabel(int id) {
        TextView textView = labelViews.get(id);
        if (textView != null) {
            labelFlow.removeView(textView);
            // The removed view goes to the recycle queue so the next added label can reuse it.
            recycledViews.offer(textView);
        }
        // The id is dropped from every map even when no view was found for it.
        labelViews.remove(id);
        markedIds.remove(id);
        selectedLabels.remove(id);
        // Only known labels appear in the list, so a label that exists only under a temp id needs
        // no refresh.
        if (allLabels.containsKey(id)) {
            adapter.notifyDataSetChanged();
        }
    }


    private void loadLabels() {
        // The reply is handled asynchronously in registerMessageHandler, which fills allLabels;
        // until then the list is empty.
        final MemorandumPM memoPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LABEL_LIST);
        activity.sendMessage(memoPM);
        // Already selected labels are drawn right away from the caller's map.
        final int size = selectedLabels.size();
        for (int i = 0; i < size; i++) {
            addLabelView(selectedLabels.keyAt(i), selectedLabels.getAt(i));
        }
    }

    private static final int UNDIFINE_TEMP_ID = -1;

    private void setupInputField() {
        if (editText == null) {
            editText = new EditText(activity.getMainApp());
        }
        // The tag holds the id the typed text will get if it matches no known label.
        editText.setTag(allocTempId());
        editText.setHint(R.string.add_label);
        editText.setMinEms(4);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.memo_edit_label_text_size));
        editText.setBackgroundResource(R.drawable.label_edit);
        editText.setHintTextColor(Color.parseColor("#b4b4b4"));
        editText.setTextColor(Color.parseColor("#000000"));
        editText.setLayoutParams(layoutParams);

        // The first filter's callback, tied to the newline pattern, commits the current text as a
        // label; the second filter caps the input at 20 bytes.
        InputFilter[] filters = {
                TextFilters.regexFilter("\n", new TextFilters.OnLimitListener() {
                    @Override
                    public void onLimitReached() {
                        if (canAddLabel()) {
                            int id = (int) editText.getTag();
                            addLabel(id, editText.getText().toString());
                        }
                    }
                }),
                TextFilters.maxByteLengthFilter(20, null),
        };
        editText.setFilters(filters);

        // Added after loadLabels has placed the selected labels, so it ends up last in the flow.
        labelFlow.addView(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including the reset to empty text in addLabel, drops all delete marks.
                clearMarks();
            }
        });
    }

    private void clearMarks() {
        // Restores each marked view by stripping the " ×" suffix and resetting the normal
        // background and text color.
        for (int id : markedIds) {
            TextView textView = labelViews.get(id);
            textView.setText(textView.getText().toString().replace(" ×", ""));
            textView.setBackgroundResource(R.drawable.label_normal);
            textView.setTextColor(activity.getColorRes(R.color.label_text_color));
        }
        markedIds.clear();
    }

    public void setMaxLabelCount(int count) {
        this.maxLabelCount = count;
    }

    /**
     * Commits whatever is typed, trimmed, as a label; it returns true whether or not anything was
     * added.
     */
    public boolean submitInput() {
        String inputText = editText.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            inputText = inputText.trim();
            if (!"".equals(inputText) && canAddLabel()) {
                int labelId = (int) editText.getTag();
                addLabel(labelId, inputText);
            }
        }
        return true;
    }

    private void addLabel(int labelId, @NonNull String content) {
        // The field is cleared before any check, so empty or duplicate text is discarded as well.
        editText.setText("");
        editText.requestFocus();
        content = content.trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Text already selected is ignored, compared as an exact string after trimming.
        boolean isExist = false;
        for (Object label : selectedLabels.values()) {
            if (content.equals(label)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return;
        }
        // Reuse the id of a known label with the same text
        boolean includeNewId = true;
        // Example: with the tag at -1 and allLabels {5:"work"}, typing "work" selects id 5 and
        // leaves the tag at -1; typing "home" uses -1 and the tag moves to -2.
        for (int i = 0, size = allLabels.size(); i < size; i++) {
            if (content.equals(allLabels.getAt(i))) {
                labelId = allLabels.keyAt(i);
                includeNewId = false;
                break;
            }
        }
        if (addLabelView(labelId, content)) {
            selectedLabels.append(labelId, content);
            // A label that exists only under a temp id is not in the list, so there is nothing to
            // refresh.
            if (allLabels.containsKey(labelId)) {
                adapter.notifyDataSetChanged();
            }

            if (includeNewId) {
                editText.setTag(allocTempId());
            }
            editText.bringToFront();
        }
    }

    /**
     * Fails only for empty text; otherwise the view is registered under the id, wired to onClick
     * and appended to the flow.
     */
    private boolean addLabelView(int id, String text) {
        boolean result = true;
        if (TextUtils.isEmpty(text)) {
            result = false;
        } else {
            TextView textView = createLabelView(text);
            labelViews.append(id, textView);
            textView.setOnClickListener(this);
            labelFlow.addView(textView);
        }
        return result;
    }

    @NonNull
    private TextView createLabelView(String text) {
        // Recycled views keep their old look, so every property is set again here before reuse.
        TextView textView = recycledViews.poll();
        if (textView == null) {
            textView = new TextView(activity.getApplicationContext());
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.memo_edit_label_text_size));
        textView.setBackgroundResource(R.drawable.label_normal);
        textView.setTextColor(activity.getColorRes(R.color.label_text_color));
        textView.setText(text);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // Releases references; allLabels being null afterwards makes a late list reply a no-op in
        // the handler.
        if (allLabels != null) {
            allLabels = null;
        }
        if (selectedLabels != null) {
            selectedLabels = null;
        }
        if (markedIds != null) {
            markedIds = null;
        }
        if (recycledViews != null) {
            recycledViews.clear();
            recycledViews = null;
        }
        if (labelViews != null) {
            labelViews = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        // Resets the counter, so after destruction getTempIdCounter no longer reflects the edit.
        tempIdCounter = UNDIFINE_TEMP_ID;
        labelFlow = null;
        layoutParams = null;
        editText = null;
        recyclerView = null;
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(22, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                switch (pm.getSubCMD()) {
                    case MemorandumPM.SUB_GET_MEMO_LABEL_LIST: {
                        // Replaces the whole known-label list with the labels at index 0 of the
                        // reply, in order, then refreshes the list.
                        if (allLabels != null) {
                            allLabels.clear();
                            int size = pm.getLabelSize(0);
                            Logger2.wtf("memorandum~", "MemoAddLabelView(onBackGroundMsg) : " + size);
                            for (int i = 0; i < size; i++) {
                                allLabels.append(pm.getLabelId(0, i), pm.getLabelContent(0, i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
