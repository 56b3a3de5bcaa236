// Stand-in for the NetEase IM SDK (IM cloud, not served): the pending result of a request.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
  /** The callback runs on the main thread, also when set after the work finished. */
  void setCallback(RequestCallback<T> callback);
}
