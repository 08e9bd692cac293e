/*
 * RemoteViews for a notification progress bar with a percent label, created through
 * NotifyProgressBuilder.
 */
package com.norraVik.widget;

import android.widget.RemoteViews;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;

public class NotifyProgressView extends RemoteViews
{

    public static NotifyProgressBuilder createBuilder(CoService service)
    {
        return new NotifyProgressBuilder(service);
    }

    NotifyProgressView(CoService service)
    {
        super(service.getPackageName(), R.layout.notification_progressbar);
    }

    public void setProgress(int progress)
    {
        // Progress is clamped to 0..100 to match the bar's max. For example, 150 shows a full bar
        // and "100%", and -5 shows "0%".
        if (progress < 0)
        {
            progress = 0;
        }
        if (progress > 100)
        {
            progress = 100;
        }
        setProgressBar(R.id.notification_progressbar, 100, progress, false);
        setTextViewText(R.id.notification_text, progress + "%");
    }
}
