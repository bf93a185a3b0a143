// Stand-in for the NetEase IM SDK (not served): result callback of asynchronous SDK calls (answered on the main looper).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
