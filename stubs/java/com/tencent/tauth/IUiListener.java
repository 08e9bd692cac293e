// Stand-in for the QQ open SDK (com.tencent.tauth), which no repository serves. QQ is a host
// service: the stand-in records each share request in Tencent.lastShareParams, logs it and hands
// the listener the answer QQ gives when its app is missing; it sends nothing.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
