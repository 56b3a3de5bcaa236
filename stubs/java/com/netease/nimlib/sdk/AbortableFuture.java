// Stand-in for the NetEase IM SDK (IM cloud, not served): the future every service returns.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> implements InvocationFuture<T> {
  private RequestCallback<T> callback;
  private boolean done;
  private volatile boolean aborted;
  private int code;
  private T result;
  private Throwable error;

  @Override
  public synchronized void setCallback(RequestCallback<T> callback) {
    this.callback = callback;
    deliver();
  }

  /** The callback, if not yet run, will not run. */
  public synchronized boolean abort() {
    aborted = true;
    return true;
  }

  /** Sets the outcome once, from any thread: RES_SUCCESS with result, another code, or an error. */
  public synchronized AbortableFuture<T> setResult(int code, T result, Throwable error) {
    if (!done) {
      done = true;
      this.code = code;
      this.result = result;
      this.error = error;
      deliver();
    }
    return this;
  }

  private void deliver() {
    RequestCallback<T> c = callback;
    if (!done || c == null) {
      return;
    }
    callback = null;
    NIMClient.runOnMain(() -> {
      if (aborted) {
        return;
      }
      if (error != null) {
        c.onException(error);
      } else if (code == ResponseCode.RES_SUCCESS) {
        c.onSuccess(result);
      } else {
        c.onFailed(code);
      }
    });
  }
}
