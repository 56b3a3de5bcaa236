// Stand-in for the NetEase IM SDK (IM cloud, not served): makes outgoing messages from the signed-in
// account. Times are unique and rising, so paging by an anchor's time never skips a message.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
  private static long lastTime;

  private static synchronized long now() {
    return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
  }

  private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String text,
                                  FileAttachment attachment, long time) {
    return new IMMessage(sessionId, type, NIMSDK.getAuthService().getAccount(), msgType, text, attachment, time);
  }

  public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
    return create(sessionId, type, MsgTypeEnum.text, text, null, now());
  }

  /** Width and height come from the file's decoded bounds (0 if it can't be decoded). */
  public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), o);
    ImageAttachment a = new ImageAttachment(file.getPath(), Math.max(0, o.outWidth), Math.max(0, o.outHeight));
    return create(sessionId, type, MsgTypeEnum.image, null, a, now());
  }

  /** duration in ms. */
  public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
    return create(sessionId, type, MsgTypeEnum.audio, null, new AudioAttachment(file.getPath(), duration), now());
  }

  /** duration in ms. */
  public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum type, File file, long duration,
                                             int width, int height, String displayName) {
    VideoAttachment a = new VideoAttachment(file.getPath(), duration, width, height);
    return create(sessionId, type, MsgTypeEnum.video, null, a, now());
  }

  /** An anchor for queries: time 0 stands for "newest". */
  public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
    return create(sessionId, type, MsgTypeEnum.undef, null, null, time);
  }
}
