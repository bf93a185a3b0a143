// Stand-in for the NetEase IM SDK (not served): handle of a long asynchronous call (login, enter room, download).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
