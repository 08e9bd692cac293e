/*
 * Feeds attendance punch records from an AttendanceRecordMgr into a ListView, reading the
 * manager's current records by row index. init must run before any row is drawn, because it
 * supplies the activity and inflater and builds a main-thread Handler. That handler takes a record
 * id in msg.obj, finds the record's row, and rebinds just that row if it is on screen in the
 * ListView given to setListView. A tap on a row's appeal text hands the record's day data to the
 * registered click listener.
 */
package com.norraVik.adapter.attendance;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.attendance.AttendanceRecordMgr;
import com.norraVik.viewData.AttendanceRecordViewData;

public class RecordAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    private AttendanceRecordMgr dataSource = null;
    private ListView listView = null;
    private Handler handler = null;
    private OnRecordClickListener listener = null;

    public RecordAdapter(AttendanceRecordMgr dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    public void init(BaseActivity activity) {
        //初始化
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Bound to the main looper, so refreshItem touches views on the UI thread whichever thread
        // posts the message.
        this.handler = new Handler(this.activity.getMainLooper()) {
            public void handleMessage(Message msg) {
                int id = (int) msg.obj;
                if (dataSource != null) {
                    HashList<Integer, AttendanceRecordViewData> records = dataSource.getCurrentRecords();
                    if (records != null) {
                        // Only an index within 0..size-1 leads to a refresh, so an id that no
                        // longer maps to a current row is ignored.
                        int position = records.indexOfKey(id);
                        if (position >= 0 && position < records.size()) {
                            refreshItem(position);
                        }
                    }
                }
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Returns 0 while the manager or its current records are null, so the list shows empty
        // instead of failing.
        return (this.dataSource != null && this.dataSource.getCurrentRecords() != null) ? this.dataSource.getCurrentRecords().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        HashList<Integer, AttendanceRecordViewData> records = this.dataSource.getCurrentRecords();
        return (records != null) ? records.getAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup arg2) {
        RecordViewHolder viewHolder = null;
        if (view == null) {
            // A row is inflated only when no recycled view is offered; its holder is stored in the
            // tag and reused on later calls.
            view = this.inflater.inflate(R.layout.item_attendance_record, null);
            viewHolder = new RecordViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) view.getTag();
        }

        viewHolder.bind((AttendanceRecordViewData) getItem(position));
        return view;
    }

    private void refreshItem(int position) {
        if (this.listView == null) {
            return;
        }
        // ListView children are only the visible rows, so the index is offset by the first visible
        // position: with row 5 at the top, position 7 is child 2. An off-screen row gives null and
        // is bound by getView when it scrolls in.
        View view = listView.getChildAt(position - this.listView.getFirstVisiblePosition());

        if (view != null) {
            AttendanceRecordViewData record = (AttendanceRecordViewData) this.getItem(position);
            RecordViewHolder viewHolder = (RecordViewHolder) view.getTag();
            if (record != null && viewHolder != null) {
                viewHolder.bind(record);
            }
        }
    }

    class RecordViewHolder implements View.OnClickListener {
        TextView punchCardView = null;
        ImageView recordIconView = null;
        TextView punchCardTimeView = null;
        TextView punchCardStatusView = null;
        TextView addressView = null;
        TextView detailAddressView = null;
        TextView appealsView = null;

        /**
         * Holds the record id from getRecordId, not a row index; onClick passes it to getDayData.
         */
        private int position = 0;

        RecordViewHolder(View view) {
            punchCardView = (TextView) view.findViewById(R.id.punch_card_tv);
            recordIconView = (ImageView) view.findViewById(R.id.record_iv);
            punchCardTimeView = (TextView) view.findViewById(R.id.punch_card_time_tv);
            punchCardStatusView = (TextView) view.findViewById(R.id.punch_card_status_tv);
            appealsView = (TextView) view.findViewById(R.id.appeals_tv);
            addressView = (TextView) view.findViewById(R.id.record_address_tv);
            detailAddressView = (TextView) view.findViewById(R.id.record_detail_address_tv);
            // Only the appeal text is clickable, and the holder is its listener, so a click uses
            // whatever record was bound last.
            appealsView.setOnClickListener(this);
        }

        void bind(AttendanceRecordViewData data) {
            if (data != null) {
                this.position = data.getRecordId();
                // The record fills the icon, punch, time, status and appeal views itself, given
                // the manager's current data version.
                data.bindView(activity, recordIconView, punchCardView, punchCardTimeView, punchCardStatusView, appealsView, dataSource.getDataVersion());

                // Note and address each show only when non-empty and are otherwise set GONE, so a
                // recycled row does not keep an earlier record's text visible.
                if (!TextUtils.isEmpty(data.getNote())) {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(data.getNote());
                } else {
                    addressView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(data.getAddress())) {
                    detailAddressView.setVisibility(View.VISIBLE);
                    detailAddressView.setText(data.getAddress());
                } else {
                    detailAddressView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRecordClick(dataSource.getDayData(position));
            }
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(@Nullable AttendanceRecordViewData data);
    }
}
