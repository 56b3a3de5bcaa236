package com.pribedex.superline.android;

import static com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.view.activity.ChatActivity;
import com.pribedex.superline.android.view.activity.ImagePreviewChatActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.PlayerActivity;
import com.pribedex.superline.android.view.activity.SelectFriendActivity;
import com.pribedex.superline.android.view.activity.SettingActivity;
import com.pribedex.superline.android.view.activity.SettingMsgActivity;
import com.pribedex.superline.android.view.fragment.MsgFragment;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Conversations and chats between the app's user and others, through the IM stand-in. */
public class ChatTest extends AppTestCase {
  private UserInfo me;

  /** The app's user, verified, signed in to the backend and the IM as the login screen does it. */
  private void signIn(String phone) throws Exception {
    me = loginVerified(phone);
    im(me);
  }

  private static void im(UserInfo u) {
    NIMSDK.getAuthService().login(new LoginInfo(u.getYunxinId(), u.getYunxinToken()));
  }

  /** from sends the app's user a message; the app's user is signed in again before the looper runs. */
  private IMMessage send(UserInfo from, Function<String, IMMessage> build) {
    im(from);
    IMMessage m = build.apply(me.getYunxinId());
    NIMSDK.getMsgService().sendMessage(m, false);
    im(me);
    waitFor(() -> m.getStatus() == MsgStatusEnum.success);
    return m;
  }

  private IMMessage sendText(UserInfo from, String text) {
    return send(from, to -> MessageBuilder.createTextMessage(to, P2P, text));
  }

  /** Holds the IM's background work (the sending of messages) until the latch is counted down. */
  private static CountDownLatch holdUploads() {
    CountDownLatch latch = new CountDownLatch(1);
    NIMClient.runInBackground(() -> {
      try {
        latch.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
    return latch;
  }

  private static File file(String name, int bytes) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Files.write(f.toPath(), new byte[bytes]);
    return f;
  }

  /** The row of the list that shows the text. */
  private static View row(RecyclerView list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(text)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row shows " + text + " in " + texts(list));
  }

  private static RecyclerView conversations(MainActivity main) {
    main.findViewById(R.id.tab_msg).performClick();
    return fragmentView(main, MsgFragment.class).findViewById(R.id.recyclerView_msg);
  }

  private static void longPress(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    idleFor(1000);
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Picks the one item ("delete") of the dialog the long press opened. */
  private static void chooseDelete() {
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    items.performItemClick(null, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ActivityController<ChatActivity> chat(UserInfo peer) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("account", peer.getYunxinId());
    return Robolectric.buildActivity(ChatActivity.class, intent).setup();
  }

  private static RecyclerView rows(ChatActivity chat) {
    return (RecyclerView) chat.findViewById(R.id.recyclerView_chat);
  }

  @SuppressWarnings("unchecked")
  private static List<IMMessage> messages(ChatActivity chat) {
    return ((BaseQuickAdapter<IMMessage, ?>) rows(chat).getAdapter()).getData();
  }

  private static View shown(ChatActivity chat, int position, int id) {
    RecyclerView rows = rows(chat);
    rows.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
  }

  @Test
  public void fourMessagesShowUnreadInListThenInOrderInChat() throws Exception {
    UserInfo a = login("13800002001");
    signIn("13800002002");
    File image = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"), 400, 300);
    File audio = file("a.aac", 2000);
    File video = file("a.mp4", 4000);
    sendText(a, "你好");
    send(a, to -> MessageBuilder.createImageMessage(to, P2P, image, image.getName()));
    send(a, to -> MessageBuilder.createAudioMessage(to, P2P, audio, 3000));
    send(a, to -> MessageBuilder.createVideoMessage(to, P2P, video, 5000, 320, 240, null));

    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    assertEquals("4", ((TextView) main.findViewById(R.id.tv_badge_msg)).getText().toString());
    RecyclerView list = conversations(main);
    idleFor(2000);
    waitFor(() -> texts(list).contains(a.getName()));
    assertTrue(texts(row(list, a.getName())).containsAll(Arrays.asList("[视频]", "4")));

    tap(row(list, a.getName()));
    ChatActivity chat = startNext(main, ChatActivity.class);
    waitFor(() -> texts(chat.getWindow().getDecorView()).contains(a.getName()));
    int[] contents = {R.id.content_text, R.id.content_image, R.id.content_voice, R.id.content_video};
    assertEquals(4, messages(chat).size());
    for (int i = 0; i < 4; i++) {
      assertEquals(View.VISIBLE, shown(chat, i, contents[i]).getVisibility());
    }
    assertEquals("你好", ((TextView) shown(chat, 0, R.id.tv_content)).getText().toString());
    waitFor(() -> !texts(list).contains("4"));
    assertEquals(View.GONE, main.findViewById(R.id.tv_badge_msg).getVisibility());
  }

  @Test
  public void newMessageMovesItsRowUp() throws Exception {
    UserInfo a = login("13800002011");
    UserInfo c = login("13800002012");
    signIn("13800002013");
    sendText(a, "早");
    sendText(c, "晚");
    RecyclerView list = conversations(Robolectric.setupActivity(MainActivity.class));
    idleFor(2000);
    waitFor(() -> texts(list).contains(a.getName()) && texts(list).contains(c.getName()));
    assertTrue(list.indexOfChild(row(list, c.getName())) < list.indexOfChild(row(list, a.getName())));
    sendText(a, "又来了");
    waitFor(() -> texts(row(list, a.getName())).contains("又来了"));
    assertTrue(list.indexOfChild(row(list, a.getName())) < list.indexOfChild(row(list, c.getName())));
  }

  @Test
  public void moreThan99UnreadShow99Plus() throws Exception {
    UserInfo a = login("13800002021");
    signIn("13800002022");
    for (int i = 0; i < 100; i++) {
      sendText(a, "m" + i);
    }
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    assertEquals("99+", ((TextView) main.findViewById(R.id.tv_badge_msg)).getText().toString());
    RecyclerView list = conversations(main);
    idleFor(2000);
    waitFor(() -> texts(list).contains("99+"));
  }

  @Test
  public void longPressDeletesConversation() throws Exception {
    UserInfo a = login("13800002031");
    signIn("13800002032");
    sendText(a, "你好");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    RecyclerView list = conversations(main);
    idleFor(2000);
    waitFor(() -> texts(list).contains(a.getName()));
    longPress(row(list, a.getName()));
    chooseDelete();
    assertFalse(texts(list).contains(a.getName()));
    assertEquals(View.GONE, main.findViewById(R.id.tv_badge_msg).getVisibility());
  }

  @Test
  public void deleteChosenAfterTheListReordersDeletesThePressedConversation() throws Exception {
    UserInfo a = login("13800002171");
    UserInfo c = login("13800002172");
    signIn("13800002173");
    sendText(a, "早");
    sendText(c, "晚");
    RecyclerView list = conversations(Robolectric.setupActivity(MainActivity.class));
    idleFor(2000);
    waitFor(() -> texts(list).contains(a.getName()) && texts(list).contains(c.getName()));
    longPress(row(list, c.getName()));
    sendText(a, "又来了");
    waitFor(() -> texts(row(list, a.getName())).contains("又来了"));
    chooseDelete();
    assertTrue(texts(list).contains(a.getName()));
    assertFalse(texts(list).contains(c.getName()));
  }

  @Test
  public void twoNewConversationsAtOnceBothGetNames() throws Exception {
    UserInfo a = login("13800002181");
    UserInfo c = login("13800002182");
    signIn("13800002183");
    RecyclerView list = conversations(Robolectric.setupActivity(MainActivity.class));
    idleFor(2000);
    sendText(a, "一");
    sendText(c, "二");
    idleFor(500);
    waitFor(() -> texts(list).contains(a.getName()) && texts(list).contains(c.getName()));
  }

  @Test
  public void messageBeforeTheFirstLoadLeavesOneRowForItsConversation() throws Exception {
    UserInfo a = login("13800002191");
    UserInfo c = login("13800002192");
    signIn("13800002193");
    sendText(c, "早");
    RecyclerView list = conversations(Robolectric.setupActivity(MainActivity.class));
    sendText(a, "先到");
    idleFor(2000);
    waitFor(() -> texts(list).contains(a.getName()) && texts(list).contains(c.getName()));
    idleFor(500);
    assertEquals(1, Collections.frequency(texts(list), a.getName()));
  }

  @Test
  public void moreThan150ConversationsGetNames() throws Exception {
    signIn("13800002200");
    SwitchCompat notify = (SwitchCompat) Robolectric.setupActivity(SettingMsgActivity.class).findViewById(R.id.switch_msg);
    notify.performClick();
    UserInfo newest = null;
    for (int i = 0; i < 151; i++) {
      newest = login("1380000" + (3000 + i));
      sendText(newest, "你好");
    }
    RecyclerView list = conversations(Robolectric.setupActivity(MainActivity.class));
    idleFor(2000);
    String name = newest.getName();
    waitFor(() -> texts(list).contains(name));
  }

  @Test
  public void pickingAFriendOpensAChatWithThem() throws Exception {
    UserInfo a = login("13800002041");
    signIn("13800002042");
    call("POST", "friend/isLogin/friendRequest", a.getSessionId(), "invitee", "" + me.getId());
    String id = call("GET", "friend/isLogin/friendRequestList", me.getSessionId()).getAsJsonObject("apiData")
        .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    call("POST", "friend/isLogin/friend", me.getSessionId(), "invitee", "" + a.getId(), "id", id);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    conversations(main);
    fragmentView(main, MsgFragment.class).findViewById(R.id.btn_left).performClick();
    SelectFriendActivity select = startNext(main, SelectFriendActivity.class);
    RecyclerView friends = (RecyclerView) select.findViewById(R.id.recyclerView);
    waitFor(() -> texts(friends).contains(a.getName()));
    tap(row(friends, a.getName()));
    waitFor(select::isFinishing);
    ChatActivity chat = startNext(select, ChatActivity.class);
    assertEquals(a.getYunxinId(), chat.getIntent().getStringExtra("account"));
    waitFor(() -> texts(chat.getWindow().getDecorView()).contains(a.getName()));
  }

  @Test
  public void olderHistoryLoadsOnScrollingUp() throws Exception {
    UserInfo a = login("13800002051");
    signIn("13800002052");
    for (int i = 1; i <= 25; i++) {
      sendText(a, "m" + i);
    }
    ChatActivity chat = chat(a).get();
    waitFor(() -> messages(chat).size() == 20);
    assertEquals("m6", messages(chat).get(0).getContent());
    rows(chat).scrollBy(0, -100000);
    waitFor(() -> messages(chat).size() == 25);
    assertEquals("m1", messages(chat).get(0).getContent());
    assertEquals("m25", messages(chat).get(24).getContent());
  }

  @Test
  public void textIsSentWithSpinnerAndReplyArrives() throws Exception {
    UserInfo a = login("13800002061");
    signIn("13800002062");
    ChatActivity chat = chat(a).get();
    EditText box = (EditText) chat.findViewById(R.id.ed_content);
    box.setText("在吗");
    assertTrue(chat.findViewById(R.id.btn_send).isSelected());
    CountDownLatch uploads = holdUploads();
    chat.findViewById(R.id.btn_send).performClick();
    assertEquals("", box.getText().toString());
    assertEquals(View.VISIBLE, shown(chat, 0, R.id.progress_sending).getVisibility());
    uploads.countDown();
    waitFor(() -> messages(chat).get(0).getStatus() == MsgStatusEnum.success);
    assertEquals(View.GONE, shown(chat, 0, R.id.progress_sending).getVisibility());
    sendText(a, "在");
    waitFor(() -> messages(chat).size() == 2);
    assertEquals("在", ((TextView) shown(chat, 1, R.id.tv_content)).getText().toString());
    assertEquals(a.getYunxinId(), messages(chat).get(1).getFromAccount());
  }

  @Test
  public void failedSendShowsRetryAndResendSucceeds() throws Exception {
    UserInfo a = login("13800002071");
    signIn("13800002072");
    File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nim/store");
    store.getParentFile().mkdirs();
    Files.write(store.toPath(), new byte[1]);
    ActivityController<ChatActivity> controller = chat(a);
    File video = file("v.mp4", 3000);
    controller.newIntent(new Intent().putExtra("extra_result_video_path", video.getPath())
        .putExtra("extra_result_cover_path", video.getPath() + "_cover.jpg"));
    ChatActivity chat = controller.get();
    waitFor(() -> messages(chat).get(0).getStatus() == MsgStatusEnum.fail);
    View retry = shown(chat, 0, R.id.btn_fail);
    assertEquals(View.VISIBLE, retry.getVisibility());
    store.delete();
    tap(retry);
    waitFor(() -> messages(chat).get(0).getStatus() == MsgStatusEnum.success);
    assertEquals(View.GONE, shown(chat, 0, R.id.btn_fail).getVisibility());
  }

  /** A touch on the button dx pixels right of its left edge (negative: left of it), straight to it. */
  private static void touch(View button, int action, float dx) {
    int[] at = new int[2];
    button.getLocationOnScreen(at);
    long now = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + dx, at[1] + 5, 0));
  }

  private static Object field(Object owner, Class<?> type, String name) throws Exception {
    java.lang.reflect.Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** Starts holding the send button; the test then plays the microphone, which Robolectric lacks. */
  private static View holdToRecord(ChatActivity chat) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    View send = chat.findViewById(R.id.btn_send);
    touch(send, MotionEvent.ACTION_DOWN, 5);
    assertEquals(View.VISIBLE, chat.findViewById(R.id.view_record).getVisibility());
    assertEquals(View.GONE, chat.findViewById(R.id.view_edit).getVisibility());
    Object recorder = field(chat, ChatActivity.class, "audioRecorder");
    Files.write(((File) field(recorder, recorder.getClass(), "file")).toPath(), new byte[3000]);
    idleFor(3000);
    return send;
  }

  @Test
  public void holdingSendRecordsVoiceAndReleaseSendsIt() throws Exception {
    UserInfo a = login("13800002081");
    signIn("13800002082");
    ChatActivity chat = chat(a).get();
    touch(holdToRecord(chat), MotionEvent.ACTION_UP, 5);
    assertEquals(View.GONE, chat.findViewById(R.id.view_record).getVisibility());
    waitFor(() -> messages(chat).size() == 1 && messages(chat).get(0).getStatus() == MsgStatusEnum.success);
    assertEquals("3''", ((TextView) shown(chat, 0, R.id.tv_voice_duration)).getText().toString());
  }

  @Test
  public void slidingLeftCancelsTheRecording() throws Exception {
    UserInfo a = login("13800002091");
    signIn("13800002092");
    ChatActivity chat = chat(a).get();
    View send = holdToRecord(chat);
    touch(send, MotionEvent.ACTION_MOVE, -200);
    assertEquals(chat.getString(R.string.record_cancle_sure_tip),
        ((TextView) chat.findViewById(R.id.tv_tip_cancle_record)).getText().toString());
    touch(send, MotionEvent.ACTION_UP, -200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, chat.findViewById(R.id.view_edit).getVisibility());
    assertEquals(0, messages(chat).size());
    assertEquals(0, chat.getCacheDir().listFiles((dir, name) -> name.startsWith("audio_")).length);
  }

  @Test
  public void tapPlaysVoiceAndClearsItsDotSecondTapStops() throws Exception {
    UserInfo a = login("13800002101");
    signIn("13800002102");
    File audio = file("v.aac", 2000);
    send(a, to -> MessageBuilder.createAudioMessage(to, P2P, audio, 3000));
    ChatActivity chat = chat(a).get();
    waitFor(() -> messages(chat).get(0).getAttachStatus() == AttachStatusEnum.transferred);
    String path = messages(chat).get(0).getAttachment().getPath();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    View voice = shown(chat, 0, R.id.content_voice);
    assertEquals(View.VISIBLE, voice.findViewById(R.id.view_unread_voice).getVisibility());
    voice.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ImageView anim = voice.findViewById(R.id.img_play_anim);
    assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
    assertEquals(View.INVISIBLE, voice.findViewById(R.id.view_unread_voice).getVisibility());
    voice.performClick();
    assertFalse(anim.getDrawable() instanceof AnimationDrawable);
    ChatActivity again = chat(a).get();
    waitFor(() -> messages(again).size() == 1);
    assertEquals(View.INVISIBLE, shown(again, 0, R.id.view_unread_voice).getVisibility());
  }

  @Test
  public void ownVoiceEndingAfterAVoiceReplyIsShownStopsOnItsOwnRowsStillIcon() throws Exception {
    UserInfo a = login("13800002201");
    signIn("13800002202");
    File mine = file("mine.aac", 2000);
    File reply = file("reply.aac", 2000);
    IMMessage sent = MessageBuilder.createAudioMessage(a.getYunxinId(), P2P, mine, 3000);
    NIMSDK.getMsgService().sendMessage(sent, false);
    waitFor(() -> sent.getStatus() == MsgStatusEnum.success);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    ChatActivity chat = chat(a).get();
    waitFor(() -> messages(chat).size() == 1 && texts(chat.getWindow().getDecorView()).contains(a.getName()));
    // The peer's profile fetch and what its answer starts redraw every row; they land before the
    // tap.
    for (int i = 0; i < 3; i++) {
      CountDownLatch fetched = new CountDownLatch(1);
      NIMClient.runInBackground(fetched::countDown);
      fetched.await(5, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
    }
    View voice = shown(chat, 0, R.id.content_voice);
    voice.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ImageView anim = voice.findViewById(R.id.img_play_anim);
    assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
    send(a, to -> MessageBuilder.createAudioMessage(to, P2P, reply, 2000));
    waitFor(() -> messages(chat).size() == 2);
    assertEquals(View.VISIBLE, shown(chat, 1, R.id.content_voice).getVisibility());
    idleFor(3500);
    assertEquals(R.drawable.play_right_3, shadowOf(anim.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void pickedImageIsSentAndPreviewedAmongTheChatsImages() throws Exception {
    UserInfo a = login("13800002111");
    signIn("13800002112");
    File cache = RuntimeEnvironment.getApplication().getCacheDir();
    File first = TestImages.writeJpeg(new File(cache, "first.jpg"), 400, 300);
    send(a, to -> MessageBuilder.createImageMessage(to, P2P, first, first.getName()));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ActivityController<ChatActivity> controller = chat(a);
    ChatActivity chat = controller.get();
    chat.findViewById(R.id.btn_photo).performClick();
    MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class,
        shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
    ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    File photo = TestImages.writeJpeg(new File(cache, "photo.jpg"), 800, 600);
    shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(photo)));
    controller.newIntent(shadowOf(picker).getNextStartedActivity());
    waitFor(() -> messages(chat).size() == 2 && messages(chat).get(1).getStatus() == MsgStatusEnum.success);
    assertEquals(MsgTypeEnum.image, messages(chat).get(1).getMsgType());

    tap(shown(chat, 1, R.id.content_image));
    ImagePreviewChatActivity preview = startNext(chat, ImagePreviewChatActivity.class);
    ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
    waitFor(() -> pager.getAdapter() != null);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void videoIsSentWithItsLengthAndPlaysOnlyOnceUploaded() throws Exception {
    UserInfo a = login("13800002121");
    signIn("13800002122");
    File video = file("clip.mp4", 5000);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
        new ShadowMediaPlayer.MediaInfo(5000, 0));
    ActivityController<ChatActivity> controller = chat(a);
    ChatActivity chat = controller.get();
    CountDownLatch uploads = holdUploads();
    List<ShadowMediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    controller.newIntent(new Intent().putExtra("extra_result_video_path", video.getPath())
        .putExtra("extra_result_cover_path", video.getPath() + "_cover.jpg"));
    assertFalse(players.isEmpty());
    assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    View content = shown(chat, 0, R.id.content_video);
    assertEquals("0:05", ((TextView) content.findViewById(R.id.tv_duration)).getText().toString());
    tap(content);
    assertNull(shadowOf(chat).getNextStartedActivity());
    uploads.countDown();
    waitFor(() -> messages(chat).get(0).getStatus() == MsgStatusEnum.success);
    tap(shown(chat, 0, R.id.content_video));
    Intent play = shadowOf(chat).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
    assertTrue(new File(play.getStringExtra("param_video_url")).exists());
  }

  @Test
  public void longPressDeletesAMessageAndAvatarsOpenProfiles() throws Exception {
    UserInfo a = login("13800002131");
    signIn("13800002132");
    sendText(a, "删我");
    sendText(a, "留着");
    ChatActivity chat = chat(a).get();
    waitFor(() -> messages(chat).size() == 2);
    longPress(shown(chat, 0, R.id.content_text));
    chooseDelete();
    assertEquals("留着", messages(chat).get(0).getContent());
    tap(shown(chat, 0, R.id.img_usericon));
    assertEquals(a.getYunxinId(), shadowOf(chat).getNextStartedActivity().getStringExtra("targetYxId"));
    ((EditText) chat.findViewById(R.id.ed_content)).setText("我的");
    chat.findViewById(R.id.btn_send).performClick();
    tap(shown(chat, 1, R.id.img_usericon));
    assertEquals(me.getId(), shadowOf(chat).getNextStartedActivity().getIntExtra("targetId", 0));
    ChatActivity again = chat(a).get();
    waitFor(() -> messages(again).size() == 2);
    assertEquals("留着", messages(again).get(0).getContent());
  }

  private static List<Notification> notifications() {
    return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private static String title(Notification n) {
    return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  @Test
  public void messageFromOutsideTheOpenChatPostsNotificationThatOpensItsChat() throws Exception {
    UserInfo a = login("13800002141");
    UserInfo b = login("13800002142");
    signIn("13800002143");
    ActivityController<ChatActivity> withA = chat(a);
    sendText(a, "在看");
    sendText(b, "你好");
    waitFor(() -> notifications().size() == 1);
    Notification n = notifications().get(0);
    assertEquals(b.getName(), title(n));
    assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    withA.newIntent(open);
    assertEquals(b.getYunxinId(), shadowOf(withA.get()).getNextStartedActivity().getStringExtra("account"));
    withA.pause();
    ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    waitFor(() -> texts(chat.getWindow().getDecorView()).contains(b.getName()));
    assertEquals("你好", messages(chat).get(0).getContent());
  }

  @Test
  public void notificationsTurnedOffInSettingsStayOffUntilTurnedOn() throws Exception {
    UserInfo a = login("13800002151");
    UserInfo b = login("13800002152");
    signIn("13800002153");
    SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
    ((ViewGroup) setting.findViewById(R.id.view_lin)).getChildAt(4).performClick();
    SettingMsgActivity settings = startNext(setting, SettingMsgActivity.class);
    assertEquals(settings.getString(R.string.setting_msg), ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
    SwitchCompat notify = (SwitchCompat) settings.findViewById(R.id.switch_msg);
    assertTrue(notify.isChecked());
    notify.performClick();
    sendText(a, "听不到");
    SwitchCompat again = (SwitchCompat) Robolectric.setupActivity(SettingMsgActivity.class).findViewById(R.id.switch_msg);
    assertFalse(again.isChecked());
    again.performClick();
    sendText(b, "听得到");
    waitFor(() -> notifications().size() > 0);
    idleFor(500);
    assertEquals(1, notifications().size());
    assertEquals(b.getName(), title(notifications().get(0)));
  }

  @Test
  public void badgeCountsAMessageArrivingWhileTheMainScreenIsOpen() throws Exception {
    UserInfo a = login("13800002161");
    signIn("13800002162");
    sendText(a, "一");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    TextView badge = (TextView) main.findViewById(R.id.tv_badge_msg);
    assertEquals("1", badge.getText().toString());
    sendText(a, "二");
    waitFor(() -> badge.getText().toString().equals("2"));
  }
}
