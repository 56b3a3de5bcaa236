// Stand-in for the NetEase IM SDK (IM cloud, not served): the outcome of a request, on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
  void onSuccess(T param);

  void onFailed(int code);

  void onException(Throwable exception);
}
