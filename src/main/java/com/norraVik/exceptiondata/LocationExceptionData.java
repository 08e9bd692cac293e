/*
 * Location error report that throttles repeats. A send is allowed when the error code differs from
 * the one set before it, or when more than five minutes have passed since the last send.
 * sendExceptionDataCallback stores the send time that this check reads.
 */
package com.norraVik.exceptiondata;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;

public class LocationExceptionData extends BaseExceptionData {
    /**
     * Five minutes in seconds, compared against TimeUtil.getElapsedSeconds values.
     */
    private static final int INTERVAL_TIME     = 5 * 60;
    private              int    mEnterpriseId  = 0;
    private              String mNetName       = "";
    private              String mExceptionPositionDetail = "";
    private              int mErrorCode           = 0;
    private              String mErrorInfo        = "";
    private              int    mIntervalTime     = 0;
    private              int    mLastErrorCode    = 0;

    public LocationExceptionData() {
        super(BaseExceptionData.TYPE_LOCATION);
    }

    public void setEnterpriseId(int enterpriseId) {
        mEnterpriseId = enterpriseId;
    }

    public void setExceptionPosition(String stackTrace) {
        mExceptionPositionDetail = Logger2.appendCallerStack(stackTrace);
    }

    public void setNetName(String netName) {
        mNetName = netName;
    }

    public void setErrorCodeInfo(int errorCode, String errorInfo) {
        // Shifts the previous code into mLastErrorCode. Setting the same code twice makes them
        // equal, so only the time window then allows a send.
        mLastErrorCode = mErrorCode;

        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    @Override
    public boolean isAbleSendData() {
        // Example: if the last send was at 1000 and the code is unchanged, this is true only after
        // 1300 (1000 + 300 < 1301). Before any send mIntervalTime is 0, and both codes start at 0.
        return mErrorCode != mLastErrorCode || mIntervalTime + INTERVAL_TIME < TimeUtil.getElapsedSeconds();
    }

    @Override
    protected String getExceptionContent(CoService co) {
        // The enterprise id is passed as a String, and the argument order must match the
        // location_exception_detail resource.
        return String.format(
                co.getStringResource(R.string.location_exception_detail),
                String.valueOf(mEnterpriseId),
                mNetName,
                mErrorCode,
                mErrorInfo,
                mExceptionPositionDetail
        );
    }

    @Override
    protected void sendExceptionDataCallback() {
        mIntervalTime = TimeUtil.getElapsedSeconds();
    }
}
