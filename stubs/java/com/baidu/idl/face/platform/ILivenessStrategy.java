// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): the check.
package com.baidu.idl.face.platform;

public interface ILivenessStrategy {
  /** Takes one camera preview frame. */
  void livenessStrategy(byte[] imageData);
}
