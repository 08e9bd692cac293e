package com.norraVik.exceptiondata;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;

/**
 * Report for a failed submission. It carries an enterprise id, network name, extra data and
 * position text, formatted through the submission_exception_detail resource. There is no
 * throttling: the base check always allows sending and the callback does nothing.
 */
public class SubmissionExceptionData extends BaseExceptionData {
    private int mEnterpriseId = 0;
    private String mNetName = "";
    private String mExtraData = "";
    private String mExceptionPosition = "";

    public SubmissionExceptionData() {
        super(BaseExceptionData.TYPE_LOCATION);
    }

    public void setEnterpriseId(int enterpriseId) {
        mEnterpriseId = enterpriseId;
    }

    public void setNetName(String netName) {
        mNetName = netName;
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }

    public void setExceptionPosition(String exceptionPosition) {
        mExceptionPosition = exceptionPosition;
    }

    @Override
    protected String getExceptionContent(CoService co) {
        // Argument order must match the submission_exception_detail placeholders; the enterprise
        // id is turned into a String first.
        return String.format(
                co.getStringResource(R.string.submission_exception_detail),
                String.valueOf(mEnterpriseId),
                mNetName,
                mExtraData,
                mExceptionPosition
        );
    }

    @Override
    protected void sendExceptionDataCallback() {

    }
}
