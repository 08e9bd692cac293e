/*
 * Defines the common shape of the app's exception reports. Each report records its type byte and
 * an elapsed-seconds timestamp when it is built. The caller sets the user name and digit id.
 * getExceptionDetail fills a string-resource template with these values, device and app-version
 * facts, and the subclass's own content. sendBGExceptionData first asks the isAbleSendData hook,
 * then wraps the report in a LoginCmd and sends it through the activity, and only then runs the
 * subclass callback.
 */
package com.norraVik.exceptiondata;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.VersionUtils;
import com.norraVik.processPM.LoginCmd;

import java.io.Serializable;

public abstract class BaseExceptionData implements Serializable {
    final static byte  TYPE_LOCATION = 1;
    private final byte mExceptionType;
    private       String mUserName;
    private       String mDigitId;
    private final int    mExceptionTime;

    BaseExceptionData(int exceptionType) {
        mExceptionType = (byte) exceptionType;
        // Taken once here and never updated, so the reported time is when the object was built,
        // not when it is sent.
        mExceptionTime = TimeUtil.getElapsedSeconds();
    }

    public byte getExceptionType() {
        return mExceptionType;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setDigitId(String digitId) {
        mDigitId = digitId;
    }

    public String getExceptionDetail() {
        CoService co = CoService.getInstance();
        // The argument order must match the placeholders in the exception_detail resource; the
        // subclass content always goes last.
        return String.format(
                co.getStringResource(R.string.exception_detail),
                mUserName,
                mDigitId,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE,
                VersionUtils.getVersionName(co),
                TimeUtil.formatTime(mExceptionTime, "yyyy-MM-dd HH:mm:ss"),
                getExceptionContent(co));
    }

    /**
     * Hook for subclasses to suppress sending; the base version always allows it.
     */
    boolean isAbleSendData() {
        return true;
    }

    public void sendBGExceptionData(BaseActivity bActivity) {
        if(isAbleSendData()) {
            LoginCmd lCmd = LoginCmd.create(33);
            lCmd.setExceptionData(this);
            bActivity.sendMessage(lCmd);
            // Called only after the message is handed to the activity, so a subclass can record
            // when a send actually happened.
            sendExceptionDataCallback();
        }
    }

    protected abstract String getExceptionContent(CoService co);

    protected abstract void sendExceptionDataCallback();
}
