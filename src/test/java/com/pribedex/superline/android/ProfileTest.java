/*
 * Tests cover the own-profile tab of MainActivity, ProfileActivity for other users,
 * EditUserInfoActivity, SettingActivity and the web page screen, run against the shared test
 * server. Each test creates users straight on the server with login and call, then makes one of
 * them the app's user through verified or loginVerified, so screens load as that user. The helpers
 * open a profile the way a list screen does, choose the own tab, pick a photo through the Matisse
 * picker, open a profile's overflow menu and count server lists. Two tests hold the server's
 * monitor while tapping, so that, as their comments say, the taps come before the answers.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.activity.ChatActivity;
import com.pribedex.superline.android.view.activity.DetailActivity;
import com.pribedex.superline.android.view.activity.EditUserInfoActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.MyWebViewActivity;
import com.pribedex.superline.android.view.activity.ProfileActivity;
import com.pribedex.superline.android.view.activity.SettingActivity;
import com.pribedex.superline.android.view.fragment.ProfileFragment;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Own and other profiles, friends and subscriptions from a profile, editing one's info, settings. */
@Config(qualifiers = "h2000dp")
public class ProfileTest extends AppTestCase {
  /**
   * Application context used to grant permissions and to save which user the app runs as.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void allowDevice() {
    // Granted before every test, so screens that check storage or location find the permissions
    // already held.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /** Logs the app in as a user whose ID (this number) and head photo are verified. */
  UserInfo verified(String phone, String idCardNo) throws Exception {
    // The first login returns info from before verification, so the identity and face checks are
    // sent with its session and the same test JPEG.
    UserInfo info = login(phone);
    call("POST", "user/isLogin/personverify", info.getSessionId(), "idCardNo", idCardNo, "name", "李四",
        "image", TestImages.jpegBase64());
    call("POST", "user/isLogin/faceMatch", info.getSessionId(), "image", TestImages.jpegBase64());
    // Logs in again so the returned info carries the verified state. Saving it makes this user the
    // one the screens run as.
    info = login(phone);
    SessionManager.saveUserInfo(app, info);
    return info;
  }

  /** Opens a profile through ProfileActivity's own start methods, as a list screen does. */
  private ProfileActivity profile(int targetId, FriRequest request) {
    // A bare host activity lets ProfileActivity's own start methods run with a real context.
    // startNext then turns the intent they queue into the profile screen.
    Activity host = Robolectric.setupActivity(Activity.class);
    if (request == null) {
      ProfileActivity.start(host, 0, targetId, "");
    } else {
      // Passing the FriRequest lets the screen offer agree and refuse, which the request tests
      // wait for on its buttons.
      ProfileActivity.startWithRequest(host, 2, request, targetId, "");
    }
    return startNext(host, ProfileActivity.class);
  }

  /** The fourth tab, chosen as the user does. */
  private static View ownTab(MainActivity main) {
    // Clicks the tab as a user would instead of setting the pager, so the tab's own click handling
    // runs before the fragment view is read.
    main.findViewById(R.id.tab_profile).performClick();
    return fragmentView(main, ProfileFragment.class);
  }

  private static String label(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** Picks a real JPEG through the picker the screen opened; the picker hands it to the target. */
  static void pick(Activity screen, ActivityController<?> target) throws Exception {
    // The screen opened the picker for a result. The picker is built from that intent, and the
    // first view in its root group is clicked, which makes the picker start its own request for a
    // result.
    Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
    MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, open).setup().get();
    ViewGroup buttons = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    buttons.getChildAt(0).performClick();
    Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
    // A 400 by 400 JPEG written to the picker's cache is returned as RESULT_OK with its file Uri,
    // as a camera or gallery would return it.
    File photo = TestImages.writeJpeg(new File(picker.getCacheDir(), "photo.jpg"), 400, 400);
    shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    // Whatever the picker starts next is delivered to the target as a new intent, which is how the
    // chosen photo reaches the editing screen.
    target.newIntent(shadowOf(picker).getNextStartedActivity());
  }

  @Test
  public void ownTabShowsNameIntroductionAndPosts() throws Exception {
    // The introduction and a post go to the server before the main screen opens, so the tab gets
    // both on its first load.
    UserInfo me = loginVerified("13900000001");
    call("PUT", "user/info/isLogin/userDetail", me.getSessionId(), "introduction", "爱跑步");
    call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "第一条动态");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    waitFor(() -> texts(tab).contains("第一条动态"));
    assertTrue(texts(tab).contains(me.getName()));
    assertTrue(texts(tab).contains("爱跑步"));
    assertTrue(texts(tab).contains(main.getString(R.string.btn_edit)));
    // Tapping the post's content must open DetailActivity.
    tap(tab.findViewById(R.id.tv_content));
    assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void friendRequestAgreedOnProfileShowsMessageButtonAndFriends() throws Exception {
    UserInfo b = login("13900000012");
    UserInfo c = login("13900000013");
    // c asks b and b accepts, so b's profile later lists c among b's friends.
    call("POST", "friend/isLogin/friendRequest", c.getSessionId(), "invitee", "" + b.getId());
    call("POST", "friend/isLogin/friend", b.getSessionId(), "invitee", "" + c.getId(), "id", "1");
    // a becomes the app's user and sees b with nothing pending, so the first button reads add
    // friend.
    UserInfo a = verified("13900000011", "110105198001010016");
    ProfileActivity onB = profile(b.getId(), null);
    waitFor(() -> label(onB, R.id.btn_one).equals(onB.getString(R.string.btn_add_fri)));
    onB.findViewById(R.id.btn_one).performClick();
    waitFor(() -> texts(onB.getWindow().getDecorView()).contains("好友请求已发送"));

    // Verifying b switches the app to b. The request list is then read with b's session, and its
    // first entry feeds the profile of a.
    verified("13900000012", "110105199002020034");
    JsonObject list = call("GET", "friend/isLogin/friendRequestList", b.getSessionId());
    FriRequest request = new Gson().fromJson(list.getAsJsonObject("apiData").getAsJsonArray("data").get(0), FriRequest.class);
    // Opened with a's request, a's profile must offer agree on the first button; after the tap it
    // must offer send message.
    ProfileActivity onA = profile(a.getId(), request);
    waitFor(() -> label(onA, R.id.btn_one).equals(onA.getString(R.string.btn_agree_fri)));
    onA.findViewById(R.id.btn_one).performClick();
    waitFor(() -> label(onA, R.id.btn_one).equals(onA.getString(R.string.btn_send_msg)));

    // Switches the app back to a by saving a's earlier info instead of logging in again.
    SessionManager.saveUserInfo(app, a);
    ProfileActivity onB2 = profile(b.getId(), null);
    waitFor(() -> texts(onB2.getWindow().getDecorView()).contains(c.getName()));
    assertEquals(onB2.getString(R.string.btn_send_msg), label(onB2, R.id.btn_one));
    onB2.findViewById(R.id.btn_one).performClick();
    assertEquals(ChatActivity.class.getName(), shadowOf(onB2).getNextStartedActivity().getComponent().getClassName());

    // After a reload one tap on a friend still opens one profile.
    onB2.sendBroadcast(new Intent("superline_action_userinfo_change"));
    // Gives the broadcast's reload time to start, so the wait below sees the reloaded friend
    // strip.
    idleFor(100);
    waitFor(() -> texts(onB2.getWindow().getDecorView()).contains(c.getName()));
    RecyclerView strip = (RecyclerView) onB2.findViewById(R.id.recyclerView_friends_hor);
    // Taps every strip child showing c's name. The two assertions below demand exactly one started
    // activity, targeting c, so a duplicated row after the reload would fail them.
    for (int i = 0; i < strip.getChildCount(); i++) {
      if (texts(strip.getChildAt(i)).contains(c.getName())) tap(strip.getChildAt(i));
    }
    assertEquals(c.getId(), shadowOf(onB2).getNextStartedActivity().getIntExtra("targetId", 0));
    assertNull(shadowOf(onB2).getNextStartedActivity());
  }

  @Test
  public void refusedRequestLeavesAddFriend() throws Exception {
    UserInfo b = login("13900000092");
    UserInfo a = verified("13900000091", "110105198001010016");
    // b asks a, and a's profile of b is opened with that request, so refuse appears on the second
    // button.
    call("POST", "friend/isLogin/friendRequest", b.getSessionId(), "invitee", "" + a.getId());
    JsonObject list = call("GET", "friend/isLogin/friendRequestList", a.getSessionId());
    ProfileActivity onB = profile(b.getId(), new Gson().fromJson(list.getAsJsonObject("apiData").getAsJsonArray("data").get(0), FriRequest.class));
    waitFor(() -> label(onB, R.id.btn_two).equals(onB.getString(R.string.btn_refuse_fri)));
    onB.findViewById(R.id.btn_two).performClick();
    waitFor(() -> label(onB, R.id.btn_one).equals(onB.getString(R.string.btn_add_fri)));
    // After the refusal, add friend returns on b's profile and a's pending request list is empty.
    assertEquals(0, count("friend/isLogin/friendRequestList", a));
  }

  @Test
  public void avatarTappedBeforeTheProfileArrivesOpensNothing() throws Exception {
    UserInfo b = login("13900000112");
    verified("13900000111", "110105198001010016");
    ProfileActivity onB;
    synchronized (server) { // the tap comes before the profile's answer
      onB = profile(b.getId(), null);
      onB.findViewById(R.id.img_usericon).performClick();
    }
    // The avatar tap came before the profile answer, so it must start nothing. Once the answer
    // lands, the screen must still settle on add friend.
    assertNull(shadowOf(onB).getNextStartedActivity());
    waitFor(() -> label(onB, R.id.btn_one).equals(onB.getString(R.string.btn_add_fri)));
  }

  @Test
  public void recreatedProfileKeepsOneProfile() throws Exception {
    UserInfo b = login("13900000122");
    verified("13900000121", "110105198001010016");
    Activity host = Robolectric.setupActivity(Activity.class);
    // The queued intent is built into a controller, not passed to startNext, so that the activity
    // can be recreated at once.
    ProfileActivity.start(host, 0, b.getId(), "");
    ActivityController<ProfileActivity> controller =
        Robolectric.buildActivity(ProfileActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    // Recreated while its profile, friends and posts still load: the old fragment's answers land
    // after it is detached.
    ProfileActivity again = controller.recreate().get();
    waitFor(() -> label(again, R.id.btn_one).equals(again.getString(R.string.btn_add_fri)));
    // A single child in the container shows that the detached fragment's late answers did not
    // leave a second profile.
    assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragment_container)).getChildCount());
  }

  /** The size of the list the server answers for the user. */
  private int count(String path, UserInfo user) {
    // Wraps checked exceptions so count can run inside the conditions passed to waitFor.
    try {
      return call("GET", path, user.getSessionId()).getAsJsonObject("apiData").getAsJsonArray("data").size();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static void menu(ProfileActivity screen, int item) {
    // The right button opens a list dialog. Its row at the given index is then clicked, with that
    // index used as both position and ID.
    screen.findViewById(R.id.btn_right).performClick();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    items.performItemClick(items.getChildAt(item), item, item);
  }

  @Test
  public void menuDeletesFriendThenBlacklists() throws Exception {
    UserInfo b = login("13900000102");
    UserInfo a = verified("13900000101", "110105198001010016");
    call("POST", "friend/isLogin/friendRequest", a.getSessionId(), "invitee", "" + b.getId());
    call("POST", "friend/isLogin/friend", b.getSessionId(), "invitee", "" + a.getId(), "id", "1");
    ProfileActivity onB = profile(b.getId(), null);
    waitFor(() -> label(onB, R.id.btn_one).equals(onB.getString(R.string.btn_send_msg)));
    // While they are friends, the first menu item removes the friend, so the first button returns
    // to add friend.
    menu(onB, 0);
    waitFor(() -> label(onB, R.id.btn_one).equals(onB.getString(R.string.btn_add_fri)));
    // Once they are not friends, the first item blacklists, which the wait confirms through a's
    // blacklist holding one entry.
    menu(onB, 0);
    waitFor(() -> count("userRelation/isLogin/userBlacklist", a) == 1);
  }

  @Test
  public void subscribeRaisesCountAndUnsubscribeLowersIt() throws Exception {
    UserInfo b = login("13900000022");
    verified("13900000021", "110105198001010016");
    ProfileActivity onB = profile(b.getId(), null);
    // Before subscribing, the bubble shows and the subscriber count is hidden.
    waitFor(() -> onB.findViewById(R.id.bubble_sub).getVisibility() == View.VISIBLE);
    assertEquals(onB.getString(R.string.btn_sub_fri), label(onB, R.id.btn_two));
    assertEquals(View.GONE, onB.findViewById(R.id.tv_count_sub).getVisibility());
    onB.findViewById(R.id.btn_two).performClick();
    waitFor(() -> onB.findViewById(R.id.tv_count_sub).isShown());
    // One subscription shows a count of one, hides the bubble and turns the button into cancel.
    // Tapping it again hides the count and restores subscribe.
    assertEquals("1人", label(onB, R.id.tv_count_sub));
    assertEquals(View.GONE, onB.findViewById(R.id.bubble_sub).getVisibility());
    assertEquals(onB.getString(R.string.btn_sub_cancle_fri), label(onB, R.id.btn_two));
    onB.findViewById(R.id.btn_two).performClick();
    waitFor(() -> !onB.findViewById(R.id.tv_count_sub).isShown());
    assertEquals(onB.getString(R.string.btn_sub_fri), label(onB, R.id.btn_two));
  }

  private static ActivityController<EditUserInfoActivity> edit(MainActivity main, View tab) {
    // The own tab's first button opens EditUserInfoActivity as a plain start. It is rebuilt
    // through a controller so that pick can deliver the chosen photo with newIntent.
    waitFor(() -> tab.findViewById(R.id.btn_one).isShown());
    tab.findViewById(R.id.btn_one).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(EditUserInfoActivity.class, next).setup();
  }

  @Test
  public void editedIntroductionShowsOnProfile() throws Exception {
    loginVerified("13900000031");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    // Waits for the publish button, so the tab has loaded before editing starts.
    waitFor(() -> tab.findViewById(R.id.btn_publish_pro).isShown());
    EditUserInfoActivity edit = edit(main, tab).get();
    ((EditText) edit.findViewById(R.id.ed_intro)).setText(" 新的介绍 ");
    // The right button saves. The edit screen must finish, and the new introduction must then
    // appear on the tab.
    edit.findViewById(R.id.btn_right).performClick();
    waitFor(edit::isFinishing);
    waitFor(() -> texts(tab).contains("新的介绍"));
  }

  @Test
  public void pickedPortraitBecomesThePortrait() throws Exception {
    UserInfo me = loginVerified("13900000041");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    ActivityController<EditUserInfoActivity> edit = edit(main, tab);
    edit.get().findViewById(R.id.img_usericon).performClick();
    pick(edit.get(), edit);
    // The locally stored portrait must leave the login value and end up equal to the portrait the
    // server's profile now returns.
    waitFor(() -> !PreferenceStore.getPortrait().equals(me.getPortrait()));
    assertEquals(call("GET", "user/isLogin/profile", me.getSessionId(), "targetId", "" + me.getId())
        .getAsJsonObject("apiData").getAsJsonObject("data").get("portrait").getAsString(), PreferenceStore.getPortrait());
  }

  @Test
  public void introductionFilterCutsOverlongText() {
    // Ninety characters go in as the intro extra. Appending one more must leave the text
    // unchanged, so the field takes no more than ninety.
    String longIntro = new String(new char[90]).replace('\0', 'a');
    EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
        new Intent(app, EditUserInfoActivity.class).putExtra("name", "n").putExtra("intro", longIntro)).setup().get();
    EditText intro = (EditText) edit.findViewById(R.id.ed_intro);
    intro.getText().append("b");
    assertEquals(longIntro, intro.getText().toString());
  }

  @Test
  public void reloadAfterPagingStartsAtFirstPage() throws Exception {
    UserInfo me = loginVerified("13900000051");
    // Twenty-one posts are one more than the twenty that the first page shows.
    for (int i = 0; i < 21; i++) {
      call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "动态" + i);
    }
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    BaseQuickAdapter<?, ?> posts = (BaseQuickAdapter<?, ?>) ((RecyclerView) tab.findViewById(R.id.recyclerView_profile)).getAdapter();
    waitFor(() -> posts.getData().size() == 20);
    call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "最新动态");
    // A reload after a further post must show the newest post and still hold twenty items.
    // Appending the reload to the earlier page would push the count past twenty.
    main.sendBroadcast(new Intent("superline_action_userinfo_change"));
    waitFor(() -> texts(tab).contains("最新动态"));
    assertEquals(20, posts.getData().size());
  }

  @Test
  public void failedLaterPostPageCanBeTriedAgain() throws Exception {
    UserInfo me = loginVerified("13900000081");
    for (int i = 0; i < 21; i++) {
      call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "动态" + i);
    }
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    RecyclerView list = tab.findViewById(R.id.recyclerView_profile);
    BaseQuickAdapter<?, ?> posts = (BaseQuickAdapter<?, ?>) list.getAdapter();
    waitFor(() -> posts.getData().size() == 20);
    // FeedTest's helper makes the next page fail and then taps to load it again. The twenty-first
    // post must then arrive.
    FeedTest.failLoadMoreThenTapIt(server.url(), main, list);
    waitFor(() -> posts.getData().size() == 21);
  }

  @Test
  public void twoQuickLikesKeepTheirOwnStatus() throws Exception {
    UserInfo me = loginVerified("13900000061");
    call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "旧动态");
    call("POST", "userpost/isLogin/post", me.getSessionId(), "content", "新动态");
    // One of the two posts starts out liked, so the two taps below move their counts in opposite
    // directions.
    call("POST", "userpost/isLogin/like", me.getSessionId(), "postId", "2");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    RecyclerView list = tab.findViewById(R.id.recyclerView_profile);
    waitFor(() -> texts(tab).contains("旧动态"));
    // Both like taps happen before either answer. The third child must end at one and the second
    // at zero, so neither row takes the other's answer.
    synchronized (server) { // both taps come before either answer
      tap(list.getChildAt(1).findViewById(R.id.btn_support));
      tap(list.getChildAt(2).findViewById(R.id.btn_support));
    }
    TextView liked = list.getChildAt(2).findViewById(R.id.tv_support);
    waitFor(() -> liked.getText().toString().equals("1"));
    assertEquals("0", ((TextView) list.getChildAt(1).findViewById(R.id.tv_support)).getText().toString());
  }

  @Test
  public void settingsRowOpensWebPage() throws Exception {
    loginVerified("13900000071");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = ownTab(main);
    waitFor(() -> tab.findViewById(R.id.btn_left).isShown());
    tab.findViewById(R.id.btn_left).performClick();
    SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
        shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    ((ViewGroup) setting.findViewById(R.id.view_lin)).getChildAt(1).performClick();
    // The second settings row must open the web page screen showing the agreement page and title.
    MyWebViewActivity web = startNext(setting, MyWebViewActivity.class);
    WebView page = (WebView) web.findViewById(R.id.webView);
    assertEquals("http://www.vendor.example/app/registering/registering.html", shadowOf(page).getLastLoadedUrl());
    assertEquals(web.getString(R.string.setting_agreement), label(web, R.id.tv_title));
    // Progress fed through the page's chrome client must move the progress bar. At 100 the bar
    // must be hidden.
    shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
    assertEquals(40, ((android.widget.ProgressBar) web.findViewById(R.id.progressbar)).getProgress());
    shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    assertEquals(View.GONE, web.findViewById(R.id.progressbar).getVisibility());
  }
}
