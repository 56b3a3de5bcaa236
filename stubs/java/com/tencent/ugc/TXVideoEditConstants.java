// Stand-in for the Tencent LiteAV UGC SDK (not served: native, licence): editor result types.
package com.tencent.ugc;

public class TXVideoEditConstants {
  public static class TXGenerateResult {
    /** 0 on success. */
    public int retCode;
  }
}
