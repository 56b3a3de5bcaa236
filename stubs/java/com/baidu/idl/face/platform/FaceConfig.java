// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): check settings.
package com.baidu.idl.face.platform;

import java.util.List;

/** The thresholds a liveness check would use. */
public class FaceConfig {
  /**
   * Every field starts at Java's defaults (null, false or 0) and has no getter, so nothing here
   * reads it, unlike the SDK's FaceConfig, which starts from preset thresholds that its liveness
   * checks use.
   */
  private List<LivenessTypeEnum> livenessTypeList;
  private boolean livenessRandom;
  private boolean sound;
  private int cropFaceValue;
  private int minFaceSize;
  private float blurnessValue;
  private float brightnessValue;
  private float occlusionValue;
  private float notFaceValue;
  private int headPitchValue;
  private int headYawValue;
  private int headRollValue;
  private boolean checkFaceQuality;

  public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
    this.livenessTypeList = livenessTypeList;
  }

  public void setLivenessRandom(boolean livenessRandom) {
    this.livenessRandom = livenessRandom;
  }

  public void setSound(boolean sound) {
    this.sound = sound;
  }

  public void setCropFaceValue(int cropFaceValue) {
    this.cropFaceValue = cropFaceValue;
  }

  public void setMinFaceSize(int minFaceSize) {
    this.minFaceSize = minFaceSize;
  }

  public void setBlurnessValue(float blurnessValue) {
    this.blurnessValue = blurnessValue;
  }

  public void setBrightnessValue(float brightnessValue) {
    this.brightnessValue = brightnessValue;
  }

  public void setOcclusionValue(float occlusionValue) {
    this.occlusionValue = occlusionValue;
  }

  public void setNotFaceValue(float notFaceValue) {
    this.notFaceValue = notFaceValue;
  }

  public void setHeadPitchValue(int headPitchValue) {
    this.headPitchValue = headPitchValue;
  }

  public void setHeadYawValue(int headYawValue) {
    this.headYawValue = headYawValue;
  }

  public void setHeadRollValue(int headRollValue) {
    this.headRollValue = headRollValue;
  }

  public void setCheckFaceQuality(boolean checkFaceQuality) {
    this.checkFaceQuality = checkFaceQuality;
  }
}
