// Stand-in for the NetEase IM SDK (not served): observer interface of the SDK's observe* registrations (one method, usable as a Kotlin SAM lambda).
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
