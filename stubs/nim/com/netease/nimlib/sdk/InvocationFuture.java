// Stand-in for the NetEase IM SDK (not served): handle of an asynchronous call; the result is delivered once to the callback that is set.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
