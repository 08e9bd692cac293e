/*
 * Public calls funnel into showToast, which checks ToastConfig.isNotificationEnabled and either
 * reuses the single lazily made Toast, changing only its text, or asks MainApp for a Snackbar. The
 * Toast sits in a static field, so it keeps the context of the first caller. On API 25 its
 * internal handler is wrapped in SafeToastHandler before first use.
 */
package com.norraVik.misc.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ToastConfig;

import java.lang.reflect.Field;

/**
 * Shows app messages through one shared Toast. When toasts are not allowed and the caller is a
 * MainApp, it falls back to a bar on the top screen instead.
 */
public class CustomToast {

    /**
     * Never reset, so each later message reuses it and new text replaces text still on screen.
     */
    private static Toast toast = null;


    @SuppressLint("ShowToast")
    private static Toast getToast(Context context)
    {
        if(toast != null)return toast;
        else{

            toast = Toast.makeText(context,"", Toast.LENGTH_SHORT);

            //兼容 Android 7.1 Toast 的 bug
            try {
                // Reflection failures are ignored; the toast still works, only without the
                // wrapper.
                restoreToastHandle(toast);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }

            // Looks up the framework id of the toast's message view; if the layout lacks it, tv is
            // null and gravity stays unchanged.
            int msgTextId = Resources.getSystem().getIdentifier("message", "id", "android");
            TextView tv = (TextView) (toast.getView().findViewById(msgTextId));
            if(tv != null) {
                tv.setGravity(Gravity.CENTER);
            }

            return toast;
        }
    }


    private static void restoreToastHandle(Toast toast)
            throws NoSuchFieldException, IllegalAccessException
    {
        // Only API 25, Android 7.1, where the toast window can already be gone when its handler
        // tries to show it.
        if(Build.VERSION.SDK_INT == 25) {

            Logger2.info("debugTest", "CCToast,restoreToastHandle");
            //get TN
            Field mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Object mTN = mTNField.get(toast);

            //get H
            Field mHandlerField = mTN.getClass().getDeclaredField("mHandler");
            mHandlerField.setAccessible(true);
            // The original handler is kept so SafeToastHandler can pass each message back to it.
            Handler mHandler = (Handler)mHandlerField.get(mTN);

            //replace
            mHandlerField.set(mTN, new SafeToastHandler(mHandler));

        }
    }

    private static void showToast(final Context cc, String tag, String str)
    {
        boolean flag = ToastConfig.isNotificationEnabled(cc);

        Logger2.info("CCToast show: tag: " + tag + ",flag: " + flag + ",str: " + str);
        if(flag){

            Toast ll = getToast(cc);

            ll.setText(str);
            ll.show();

        }else{
            // Only the mainApp tag, used by showMessage, gets the fallback, which makes the
            // MainApp cast below hold.
            if("mainApp".equals(tag)){
                Snackbar bar = ((MainApp) cc).createDownloadTask(str, 0);
                // A null bar means nothing is shown for this message.
                if (bar != null) {
                    bar.show();
                }
            }
        }
    }

    public static void showMessage(MainApp app, String str){
        showToast(app, "mainApp", str);
    }

    public static void showMessageById(MainApp app, int id)
    {
        showMessage(app, app.getString(id));
    }

}
