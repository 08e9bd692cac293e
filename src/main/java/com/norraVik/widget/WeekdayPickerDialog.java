/*
 * Shows a multi-choice list of the seven weekdays in a dialog and reports the picked days as a
 * string. The constructor parses the initial string into selectedDays, builds the list view, whose
 * adapter starts from those flags, and creates the dialog. Confirming with at least one day picked
 * copies the adapter's flags back and turns them into day numbers 1 to 7. It then joins those
 * numbers with RemindItemData.joinDays and passes the result to the callback.
 */
package com.norraVik.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.RemindDayAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.RemindItemData;

public class WeekdayPickerDialog {

    /**
     * Indexes 0 to 6 map to day numbers 1 to 7.
     */
    private boolean[] selectedDays = {false, false, false, false, false, false, false};
    private AlertDialog dialog = null;

    private StringCallback listener = null;

    private int[] getSelectedDayNumbers()
    {
        ConcurrentObjectList<Integer> selectedDayNumbers = new ConcurrentObjectList<Integer>();
        for (int i = 0; i < this.selectedDays.length; i++) {

            if (this.selectedDays[i]) {
                // Flags true at indexes 0 and 2 give {1, 3}.
                selectedDayNumbers.add(i + 1);
            }
        }

        int[] selectedDayNumbersInt = new int[selectedDayNumbers.size()];
        for (int i = 0; i < selectedDayNumbers.size(); i++) {

            selectedDayNumbersInt[i] = selectedDayNumbers.get(i).intValue();
        }

        return selectedDayNumbersInt;
    }

    public WeekdayPickerDialog(BaseActivity activity, String days, StringCallback listener)
    {
        // Parsed before the null check and before the content view is built, because
        // WeekdayPickerView hands these flags to its adapter.
        this.parseDays(days);
        this.listener = listener;

        if (activity == null) {

            Logger2.error("DaysDialog, act is null.");
            // With no activity the dialog is never created, so show() would throw
            // NullPointerException.
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(this.createContentView(activity));

        this.dialog = builder.create();
    }

    /**
     * 从字符串解析出被选出的项
     */
    private void parseDays(String daysFilmString)
    {
        for (int i = 0; i < this.selectedDays.length; i++) {

            // Clears earlier picks so that a string with fewer days does not keep old ones.
            this.selectedDays[i] = false;
        }

        int[] selectedDays = RemindItemData.parseDays(daysFilmString);
        if (selectedDays != null) {

            for (int i = 0; i < selectedDays.length; i++) {

                // Each parsed day must be 1 to 7, or the index falls out of range.
                this.selectedDays[selectedDays[i] - 1] = true;
            }
        }
    }

    public void show()
    {
        this.dialog.show();
    }

    /**
     * 创建内容布局: 星期选择列表
     */
    private View createContentView(BaseActivity activity)
    {
        return new WeekdayPickerView(activity).getRoot();
    }

    /**
     * 星期选择列表
     */
    class WeekdayPickerView {

        private BaseActivity activity = null;
        private View root = null;

        private ListView listView = null;
        private Button yesButton = null;
        private Button noButton = null;

        private RemindDayAdapter adapter = null;

        /**
         * 构造函数
         */
        WeekdayPickerView(BaseActivity activity)
        {
            this.activity = activity;

            this.root = this.activity.getLayoutInflater().inflate(R.layout.weekday_multichoice, null);

            this.listView = (ListView) root.findViewById(R.id.listview);
            this.yesButton = (Button) root.findViewById(R.id.btn_yes);
            this.noButton = (Button) root.findViewById(R.id.btn_no);

            this.adapter = new RemindDayAdapter(this.activity);
            this.listView.setAdapter(this.adapter);
            // The adapter starts from the flags parsed in the outer constructor.
            this.adapter.setSelected(selectedDays);

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    WeekdayPickerView.this.adapter.toggleSelected(position);
                }
            });

            this.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // With nothing picked, the confirm button does nothing and the dialog stays
                    // open.
                    if (adapter.hasSelected()) {

                        // Replaces the outer flags with the adapter's, which getSelectedDayNumbers
                        // then reads.
                        selectedDays = WeekdayPickerView.this.adapter.getSelected();
                        if(listener != null ) {
                            listener.onResult(RemindItemData.joinDays(getSelectedDayNumbers()));
                        }

                        // dialog is read at click time; it is assigned right after this view is
                        // built, so it is set by the time a click arrives.
                        dialog.dismiss();
                    }
                }
            });

            this.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Cancel closes the dialog without changing the picks or calling the callback.
                    dialog.dismiss();
                }
            });
        }

        /** 获取内容视图的根视图 */
        View getRoot()
        {
            return this.root;
        }
    }
}
