// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): the entry point.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

/**
 * The stand-in has no face model and no licence verifier, so it refuses every licence: no
 * liveness check can run.
 */
public class FaceSDKManager {
  private static final FaceSDKManager INSTANCE = new FaceSDKManager();
  private FaceConfig faceConfig = new FaceConfig();

  public static FaceSDKManager getInstance() {
    return INSTANCE;
  }

  /** Always refuses the licence, whatever the id and file. */
  public void initialize(Context context, String licenseId, String licenseFileName) {
    Log.w("FaceSDKManager", "licence refused: " + licenseFileName);
  }

  public FaceConfig getFaceConfig() {
    return faceConfig;
  }

  public void setFaceConfig(FaceConfig faceConfig) {
    this.faceConfig = faceConfig;
  }

  /** null: no licence has been accepted. */
  public ILivenessStrategy getLivenessStrategyModule(ILivenessStrategyCallback callback) {
    return null;
  }
}
