// Stand-in for the Tencent LiteAV UGC SDK (not served: native, camera, licence): recorded parts.
package com.tencent.ugc;

public class TXUGCPartsManager {
  /** The stand-in records in one piece and keeps no part files, so there is nothing to delete. */
  public void deleteAllParts() {
  }
}
