/*
 * Builds QR-code result messages whose fields sit in the inherited Bundle under the short keys
 * "1/" to "7/". Each static factory picks a sub-command from 1 to 5 through createForSubCmd, which
 * always stamps the same command number, and then fills only the keys that kind of result needs.
 * Sub-command 1 carries the first text and, optionally, the second. Sub-commands 2 to 5 each have
 * one factory that carries third text and another that carries a success flag with an error text.
 * A reader built by fromBundle tells these apart by sub-command and by which keys are present.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;

public class QrCodeResultPM extends TypedPM {

    public static QrCodeResultPM createWithFirstText(String firstText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(1);
        qrCodeResultPM.setFirstText(firstText);

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createWithFirstAndSecondText(String firstText, String secondText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(1);
        qrCodeResultPM.setFirstText(firstText);
        qrCodeResultPM.setSecondText(secondText);

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createType2WithThirdText(String thirdText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(2);
        qrCodeResultPM.setThirdText(thirdText);

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createType3WithThirdText(String thirdText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(3);
        qrCodeResultPM.setThirdText(thirdText);

        return qrCodeResultPM;
    }

    /**
     * On failure the fifth text is always filled: a null or empty errorStr is replaced by the
     * qr_code_invalid string resource fetched through CoService. On success the fifth text stays
     * unset and reads back as null.
     */
    public static QrCodeResultPM createType2Result(boolean isSuccess, String errorStr) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(2);
        qrCodeResultPM.setSuccess(isSuccess);
        if (!isSuccess) {
            errorStr = TextUtils.isEmpty(errorStr) ? CoService.getInstance().getStringResource(R.string.qr_code_invalid) : errorStr;
            qrCodeResultPM.setFifthText(errorStr);
        }

        return qrCodeResultPM;
    }

    /**
     * Same pattern as createType2Result, but with sub-command 3; the type 4 and type 5 result
     * factories below repeat it with their own sub-commands.
     */
    public static QrCodeResultPM createType3Result(boolean isSuccess, String errorStr) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(3);
        qrCodeResultPM.setSuccess(isSuccess);
        if (!isSuccess) {
            errorStr = TextUtils.isEmpty(errorStr) ? CoService.getInstance().getStringResource(R.string.qr_code_invalid) : errorStr;
            qrCodeResultPM.setFifthText(errorStr);
        }

        return qrCodeResultPM;
    }


    public static QrCodeResultPM createType4WithThirdText(String thirdText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(4);
        qrCodeResultPM.setThirdText(thirdText);

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createType5WithThirdText(String thirdText) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(5);
        qrCodeResultPM.setThirdText(thirdText);

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createType4Result(boolean isSuccess, String errorStr) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(4);
        qrCodeResultPM.setSuccess(isSuccess);
        if (!isSuccess) {
            errorStr = TextUtils.isEmpty(errorStr) ? CoService.getInstance().getStringResource(R.string.qr_code_invalid) : errorStr;
            qrCodeResultPM.setFifthText(errorStr);
        }

        return qrCodeResultPM;
    }

    public static QrCodeResultPM createType5Result(boolean isSuccess, String errorStr) {
        QrCodeResultPM qrCodeResultPM = createForSubCmd(5);
        qrCodeResultPM.setSuccess(isSuccess);
        if (!isSuccess) {
            errorStr = TextUtils.isEmpty(errorStr) ? CoService.getInstance().getStringResource(R.string.qr_code_invalid) : errorStr;
            qrCodeResultPM.setFifthText(errorStr);
        }

        return qrCodeResultPM;
    }

    /**
     * Public, so callers can build a bare message for any sub-command and then fill it through the
     * public setters.
     */
    public static QrCodeResultPM createForSubCmd(int subCmd) {
        QrCodeResultPM qrCodeResultPM = new QrCodeResultPM(46);
        qrCodeResultPM.setSubCMD(subCmd);
        return qrCodeResultPM;
    }


    public static QrCodeResultPM fromBundle(Bundle bundle) {
        return new QrCodeResultPM(bundle);
    }

    private QrCodeResultPM(int global_CMD) {
        super(global_CMD);
    }

    private QrCodeResultPM(Bundle b) {
        super(b);
    }

    /**
     * The second text, the third text and the success flag have private setters, so only the
     * factories above write them.
     */
    private void setSecondText(String text) {
        m_bundle.putString("2/", text);
    }

    public String getSecondText() {
        return m_bundle.getString("2/");
    }

    public void setFirstText(String text) {
        m_bundle.putString("1/", text);
    }

    public String getFirstText() {
        return m_bundle.getString("1/");
    }


    private void setThirdText(String text) {
        m_bundle.putString("3/", text);
    }

    public String getThirdText() {
        return m_bundle.getString("3/");
    }

    public void setFourthByte(byte type) {
        m_bundle.putByte("4/", type);
    }

    public void setFifthText(String text) {
        m_bundle.putString("5/", text);
    }

    public String getFifthText() {
        return m_bundle.getString("5/");
    }

    private void setSuccess(boolean isSuccess) {
        m_bundle.putBoolean("6/", isSuccess);
    }

    /**
     * Bundle returns false for a missing key, so a message from a third-text factory, which never
     * sets "6/", reads as unsuccessful.
     */
    public boolean isSuccess() {
        return m_bundle.getBoolean("6/");
    }

    public void setSeventhText(String text) {
        m_bundle.putString("7/", text);
    }

    public String getSeventhText() {
        return m_bundle.getString("7/");
    }

}
