/*
 * Holds the content of a custom notification as RemoteViews over notification_layout. It is
 * created through NotificationBuilder, since the constructor is package-private. Below Ice Cream
 * Sandwich the constructor forces the title to black. Title, content and icon resource are read
 * through getters, and getIconBitmap turns the stored drawable into a bitmap.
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

public class NotificationView extends RemoteViews
{
    private CoService coService = null;

    int count = 0;
    String title = null;
    int iconResId = R.drawable.notification_icon_new;
    String content = null;
    int number = 0;

    private Drawable iconDrawable = null;

    NotificationView(CoService service)
    {
        super(service.getPackageName(), R.layout.notification_layout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            setTextColor(R.id.tv_title,
                    service.getResources().getColor(R.color.black));
        }
    }

    public static NotificationBuilder createBuilder(CoService service)
    {
        return new NotificationBuilder(service);
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public Bitmap getIconBitmap()
    {
        if (iconDrawable == null)
        {
            return null;
        }

        Bitmap bitmap;
        if (iconDrawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
        }
        else
        {
            int width = iconDrawable.getIntrinsicWidth();
            // Sizes are clamped to at least 1 because createBitmap rejects zero or negative sizes.
            // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, becomes a
            // 1x1 bitmap.
            if (width <= 0)
            {
                width = 1;
            }
            int height = iconDrawable.getIntrinsicHeight();
            if (height <= 0)
            {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the full canvas so that draw fills the bitmap. This changes
            // the drawable's own bounds.
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            iconDrawable.draw(canvas);
        }
        return bitmap;
    }
}
