/*
 * Shows an announcement in a dialog view. create attaches the activity and stores the announcement
 * data. onCreateView later fills the title and the scrollable content from that data and wires the
 * acknowledge button to an optional listener. The click handler reads the listener field at click
 * time, so setListener works whether it is called before or after the view is created.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.viewData.AnnouncementDataOfNs;

@ViewLayoutId(R.layout.dialog_announcement_of_ns)
public class AnnouncementOfNsView extends BaseView {
    /**
     * Null when create was given null; onCreateView then leaves the title and content text views
     * as the layout defines them.
     */
    private AnnouncementDataOfNs announcementData;
    private OnKnowListener listener;

    /**
     * The layout comes from the ViewLayoutId annotation in the constructor; the announcement is
     * read when the view is created.
     */
    public static AnnouncementOfNsView create(BaseActivity activity, AnnouncementDataOfNs announcement) {
        AnnouncementOfNsView announcementOfNsView = new AnnouncementOfNsView();
        announcementOfNsView.attachActivity(activity);
        announcementOfNsView.announcementData = announcement;
        return announcementOfNsView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        final TextView tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        Button btnIKnow = (Button) rootView.findViewById(R.id.btnIKnow);
        // Lets long announcement text scroll inside the content text view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (this.announcementData != null) {
            tvTitle.setText(this.announcementData.getTitle());
            tvContent.setText(this.announcementData.getContent());
        }
        btnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the button does nothing.
                if (AnnouncementOfNsView.this.listener != null) {
                    AnnouncementOfNsView.this.listener.onKnow();
                }
            }
        });
        return this.rootView;
    }

    public void setListener(OnKnowListener listener) {
        this.listener = listener;
    }

    public interface OnKnowListener {
        void onKnow();
    }
}
