/*
 * Builds a custom notification body as RemoteViews over notification_layout, created only through
 * the nested builder. Each builder setter pushes a value into one view of the layout and also
 * mirrors it in a field, so callers can read back the title, the content and the small icon
 * resource. The builder wraps a single instance, so build() returns that same object each time,
 * and later setter calls still change it. getIconBitmap turns the held drawable into a Bitmap.
 */
package com.norraVik.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;

public class CoNotification extends RemoteViews {

    /**
     * Holds the large icon resource id last passed to setIconRes.
     */
    private int styleFlag = 0;

    private String titleText = null;
    public String getTitle() {
        return this.titleText;
    }

    /**
     * Starts as notification_icon_new; setSmallIconRes overwrites it, so getIconRes reports the
     * small-logo resource rather than the large icon.
     */
    private int iconRes = R.drawable.notification_icon_new;
    public int getIconRes() {
        return this.iconRes;
    }

    private String contentText = null;
    public String getContent() {
        return this.contentText;
    }

    /**
     * Keeps the raw value given to setTime, before it is formatted for display.
     */
    private int timeMillis = 0;

    private Drawable iconDrawable = null;

    public static NotificationBuilder builder(CoService arg_service) {
        return new NotificationBuilder(arg_service);
    }

    private CoNotification(CoService arg_service) {
        super(arg_service.getPackageName(), R.layout.notification_layout);

        // Below API 14 the title color is set explicitly to the black color resource; on newer
        // levels the layout's own color stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setTextColor(R.id.tv_title, arg_service.getResources().getColor(R.color.black));
        }
    }

    public Bitmap getIconBitmap(){
        Bitmap bitmap = null;
        // With no drawable held, the result is null.
        if(this.iconDrawable == null){
            return bitmap;
        }

        // A BitmapDrawable's backing bitmap is returned as is, without drawing it again.
        if (this.iconDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.iconDrawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int width = this.iconDrawable.getIntrinsicWidth();
            // Drawables with no intrinsic size report -1, and createBitmap rejects sizes of zero
            // or less, so such a drawable is rendered into a 1x1 bitmap.
            width = width > 0 ? width : 1;
            int height = this.iconDrawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole bitmap so the drawable scales to fill it.
            this.iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            this.iconDrawable.draw(canvas);
        }

        return bitmap;
    }

    public static class  NotificationBuilder {

        private CoNotification notification = null;

        NotificationBuilder(CoService arg_service) {
            this.notification = new CoNotification(arg_service);
        }

        public CoNotification build() {
            return this.notification;
        }

        public NotificationBuilder setIconRes(int arg_iconRes) {
            this.notification.setImageViewResource(R.id.iv, arg_iconRes);
            this.notification.styleFlag = arg_iconRes;
            return this;
        }

        public NotificationBuilder setSmallIconRes(int arg_smallIconRes) {
            this.notification.setImageViewResource(R.id.iv_small_logo, arg_smallIconRes);
            this.notification.iconRes = arg_smallIconRes;
            return this;
        }

        public NotificationBuilder setTitle(String arg_title) {
            this.notification.setTextViewText(R.id.tv_title, arg_title);
            this.notification.titleText = arg_title;
            return this;
        }

        public NotificationBuilder setContent(String arg_content) {
            this.notification.setTextViewText(R.id.tv_content, arg_content);
            this.notification.contentText = arg_content;
            return this;
        }

        public NotificationBuilder setTime(int arg_time) {
            // The int value is formatted with the HH:mm pattern, so only hours and minutes appear
            // in tv_time.
            String time = TimeUtil.formatTime(arg_time,"HH:mm");
            this.notification.setTextViewText(R.id.tv_time, time);
            this.notification.timeMillis = arg_time;
            return this;
        }

    }

}
