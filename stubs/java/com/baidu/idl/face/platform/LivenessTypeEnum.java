// Stand-in for the Baidu face liveness SDK (not served: native, camera, licence): liveness actions.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
  Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
