// Stand-in for the QQ open SDK (com.tencent.tauth), which no repository serves. QQ is a host
// service: the stand-in records each share request in Tencent.lastShareParams, logs it and hands
// the listener the answer QQ gives when its app is missing; it sends nothing.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
