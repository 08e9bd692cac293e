/*
 * RemoteViews over notification_progressbar that shows a progress bar and a percent label. The
 * builder creates the one instance, and each setProgress call updates both views, replacing the
 * last value.
 */
package com.norraVik.widget;

import android.widget.RemoteViews;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;

public class ProgressNotification extends RemoteViews {

    public static ProgressNotificationBuilder builder(CoService arg_service) {
        return new ProgressNotificationBuilder(arg_service);
    }

    private ProgressNotification(CoService arg_service) {
        super(arg_service.getPackageName(), R.layout.notification_progressbar);
    }

    private void setProgress(int arg_progress) {
        // Clamped to the range 0 to 100 to match the bar's maximum: -5 shows 0% and 130 shows
        // 100%.
        arg_progress = arg_progress < 0 ? 0 : arg_progress;
        arg_progress = arg_progress > 100 ? 100 : arg_progress;
        // The false flag makes the bar determinate, so it shows the given value instead of
        // spinning.
        this.setProgressBar(R.id.notification_progressbar, 100, arg_progress, false);
        this.setTextViewText(R.id.notification_text, arg_progress + "%");
    }

    public static class  ProgressNotificationBuilder {

        private ProgressNotification notification = null;

        ProgressNotificationBuilder(CoService arg_service) {
            this.notification = new ProgressNotification(arg_service);
        }

        public ProgressNotification build() {
            return this.notification;
        }

        public ProgressNotificationBuilder setProgress(int arg_progress) {
            this.notification.setProgress(arg_progress);
            return this;
        }

    }

}
