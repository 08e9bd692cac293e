/*
 * Report whose content is a caller-supplied exception string returned unchanged. It keeps the
 * base's always-true send check and has an empty callback, so every send request goes out.
 */
package com.norraVik.exceptiondata;

import com.norraVik.core.CoService;

public class LogExceptionData extends BaseExceptionData {
    private String mException = "";

    public LogExceptionData() {
        super(BaseExceptionData.TYPE_LOCATION);
    }

    public void setException(String exception) {
        mException = exception;
    }

    @Override
    protected String getExceptionContent(CoService co) {
        return mException;
    }

    @Override
    protected void sendExceptionDataCallback() {

    }
}
