// Stand-in for the NetEase IM SDK (IM cloud, not served): what AudioRecorder reports.
package com.netease.nimlib.sdk.media.record;

import java.io.File;

public interface IAudioRecordCallback {
  void onRecordReady();

  void onRecordStart(File audioFile, RecordType recordType);

  /** duration in ms. */
  void onRecordSuccess(File audioFile, long duration, RecordType recordType);

  void onRecordFail();

  /** The file was deleted. */
  void onRecordCancel();

  /** maxTime in seconds; the caller ends the recording with handleEndRecord. */
  void onRecordReachedMaxTime(int maxTime);
}
