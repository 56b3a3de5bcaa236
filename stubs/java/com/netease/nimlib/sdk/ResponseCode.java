// Stand-in for the NetEase IM SDK (IM cloud, not served): result codes.
package com.netease.nimlib.sdk;

public class ResponseCode {
  public static final int RES_SUCCESS = 200;
  /** No account is signed in. */
  public static final int RES_FORBIDDEN = 403;
  /** No such account, or no user directory. */
  public static final int RES_ENONEXIST = 404;
  /** Given with an exception. */
  public static final int RES_EXCEPTION = 1000;
}
