// Stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry here serves; QQ is a sharing/sign-in service, not rebuilt: result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
