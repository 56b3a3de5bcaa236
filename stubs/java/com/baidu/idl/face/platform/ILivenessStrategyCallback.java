// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): the outcome.
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface ILivenessStrategyCallback {
  /** base64ImageMap holds base64 JPEGs of the best frames, keyed "bestImage0" and up. */
  void onLivenessCompletion(FaceStatusEnum status, String message,
      HashMap<String, String> base64ImageMap);
}
