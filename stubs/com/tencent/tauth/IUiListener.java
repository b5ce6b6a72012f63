// Stand-in for the QQ open SDK's IUiListener: the callback of a QQ call (login, user info).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
