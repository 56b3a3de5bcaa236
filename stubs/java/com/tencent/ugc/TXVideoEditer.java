// Stand-in for the Tencent LiteAV UGC SDK (not served: native, licence): the video editor.
package com.tencent.ugc;

/** Generates nothing: the app never creates one. */
public class TXVideoEditer {
  public interface TXVideoGenerateListener {
    void onGenerateProgress(float progress);

    void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
  }

  public void setVideoGenerateListener(TXVideoGenerateListener listener) {
  }

  public void release() {
  }
}
