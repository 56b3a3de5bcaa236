// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): check outcomes.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
  OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout,
  /** The licence was not accepted, so no check ran. */
  Error_LicenseRefused
}
