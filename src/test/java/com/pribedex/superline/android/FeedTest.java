/*
 * Drives the app's feed, post detail, notice and main screens under Robolectric against the test
 * server. Each test first seeds posts, likes, comments and friend requests through direct API
 * calls made with each user's session id. It then checks what the screens show and what the server
 * has stored. The helpers post and detail talk to the API. feed starts MainActivity into the
 * shared main field and waits for rows, and openFirstPost, posts and row build on it. Several
 * tests point the superline.server system property at an unreachable port to force a load failure,
 * then back at server.url() so a retry succeeds.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.util.LocationHelper;
import com.pribedex.superline.android.view.activity.DetailActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.NotifyActivity;
import com.pribedex.superline.android.view.activity.RequstActivity;
import com.pribedex.superline.android.view.fragment.ContactFragment;
import com.pribedex.superline.android.view.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

/** The feed tab, post detail, likes, comments, notices, the feed header's weather and the main screen's counts. */
public class FeedTest extends AppTestCase {
  /**
   * Set by feed each time it starts MainActivity. openFirstPost, the notice tests and the deletion
   * test read it afterwards, so feed must run before any of them uses main.
   */
  private MainActivity main;

  /**
   * Creates a post as the user and returns the id the server gave it. more is extra name/value
   * pairs copied after the content pair. For example, post(u, "x", "city", "A") sends content, x,
   * city, A, which is why params is sized more.length + 2.
   */
  private int post(UserInfo user, String content, String... more) throws Exception {
    String[] params = new String[more.length + 2];
    params[0] = "content";
    params[1] = content;
    System.arraycopy(more, 0, params, 2, more.length);
    // The id is read from apiData.data of the answer. A reply without that object ends in an
    // exception here, not in a returned value.
    return call("POST", "userpost/isLogin/post", user.getSessionId(), params)
        .getAsJsonObject("apiData").getAsJsonObject("data").get("id").getAsInt();
  }

  /**
   * Fetches a post's detail as the user, with the id sent as a string. Tests read
   * apiData.data.likeCount from it, or the top-level code once the post has been deleted.
   */
  private JsonObject detail(UserInfo user, int postId) throws Exception {
    return call("GET", "userpost/isLogin/detail", user.getSessionId(), "postId", "" + postId);
  }

  /** The main screen's feed list once it shows at least that many posts. */
  private RecyclerView feed(int rows) {
    // Every call starts a fresh MainActivity and replaces main, so earlier activity references go
    // stale.
    main = Robolectric.setupActivity(MainActivity.class);
    RecyclerView list = fragmentView(main, HomeFragment.class).findViewById(R.id.recyclerView_home);
    // With rows of 0 only the count matters, so an empty feed returns at once. Otherwise the wait
    // also needs the first post's row view to be bound, because callers reach into that view
    // straight away.
    waitFor(() -> posts(list) >= rows && (rows == 0 || row(list, 0) != null));
    return list;
  }

  /**
   * Counts the adapter's data items rather than views, so rows scrolled out of view count and
   * non-post rows such as load-more don't.
   */
  private static int posts(RecyclerView list) {
    return ((BaseQuickAdapter) list.getAdapter()).getData().size();
  }

  private static View row(RecyclerView list, int index) {
    // The adapter keeps one row ahead of the posts, so post index i sits at adapter position i +
    // 1. The method returns null while that row isn't laid out, and feed's wait relies on that
    // null.
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
    return holder == null ? null : holder.itemView;
  }

  /**
   * Opens the newest post's detail by tapping the date in its feed row, then waits until the
   * detail list shows more than two texts before returning it. It needs at least one post, because
   * feed(1) waits for one.
   */
  private DetailActivity openFirstPost() {
    RecyclerView list = feed(1);
    tap(row(list, 0).findViewById(R.id.tv_date));
    DetailActivity detail = startNext(main, DetailActivity.class);
    waitFor(() -> texts(detail.findViewById(R.id.recyclerview_detail)).size() > 2);
    return detail;
  }

  /**
   * Casts the view to TextView, so the id must name a TextView or the call throws
   * ClassCastException.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void feedShowsNewestFirstAndLoadsNextPage() throws Exception {
    UserInfo me = loginVerified("13900000001");
    UserInfo other = login("13900000002");
    // Posts 1 to 20 alternate authors: even-numbered ones come from me, odd-numbered from other.
    // Post 21 comes last with two images, so it must head the feed, while post 1 is pushed onto
    // the second page.
    for (int i = 1; i < 21; i++) {
      post(i % 2 == 0 ? me : other, "post " + i);
    }
    // The image name carries a 300X400 size. Joining the same URL twice with a comma in imageUrl
    // gives two images, which the asserts below check as two pager pages and two indicator dots.
    String img = server.url() + "/oss/superline/post/1/a_300X400.jpg";
    post(other, "post 21", "imageUrl", img + "," + img);
    // The first page holds 20 posts, so the 21st, oldest post isn't in the data until the list is
    // scrolled.
    RecyclerView list = feed(20);
    assertEquals(20, posts(list));
    View first = row(list, 0);
    // The newest row must show its content, its author's name, the just-posted time label and a
    // zero count.
    assertTrue(texts(first).containsAll(java.util.Arrays.asList("post 21", "用户0002", "刚刚", "0")));
    assertEquals(2, ((ViewPager) first.findViewById(R.id.viewPager)).getAdapter().getCount());
    assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.view_indicator)).getChildCount());

    // Scrolling to the last adapter item, the load-more row, fetches page two. Its single post,
    // post 1, lands at data index 20.
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> posts(list) == 21);
    assertEquals("post 1", ((com.pribedex.superline.android.model.TopicInfo)
        ((BaseQuickAdapter) list.getAdapter()).getData().get(20)).getContent());
  }

  @Test
  public void videoCoversWhoseNamesCarryNoSizeShowSquare() throws Exception {
    UserInfo me = loginVerified("13900000014");
    String video = server.url() + "/oss/superline/v.mp4";
    // Two cover names carry no size. One has no extension and the other has text where a size
    // would go. Both must give a cover whose width equals its height.
    post(me, "no extension", "videoUrl", video, "videoCoverUrl", server.url() + "/oss/superline/cover_1");
    post(me, "no number", "videoUrl", video, "videoCoverUrl", server.url() + "/oss/superline/party_Xmas.jpg");
    RecyclerView list = feed(2);
    for (int i = 0; i < 2; i++) {
      int index = i;
      // Scrolling to index + 1 brings that post's row into view, because views exist only for
      // laid-out positions and row() returns null otherwise.
      list.scrollToPosition(index + 1);
      waitFor(() -> row(list, index) != null);
      android.view.ViewGroup.LayoutParams cover = row(list, i).findViewById(R.id.img_video_cover).getLayoutParams();
      assertEquals(cover.width, cover.height);
    }
  }

  @Test
  public void responseModelsSurviveAParcel() {
    // Builds a single-item response and a list response with Gson, writes both through a Bundle
    // into a Parcel and reads them back. The test then checks that content, totalPage and list
    // size come through unchanged.
    com.google.gson.Gson gson = new com.google.gson.Gson();
    String topic = "{\"id\":7,\"content\":\"hi\"}";
    BaseDataModel<TopicInfo> one = gson.fromJson("{\"code\":\"0\",\"apiData\":{\"totalPage\":1,\"data\":" + topic + "}}",
        new com.google.gson.reflect.TypeToken<BaseDataModel<TopicInfo>>() {}.getType());
    BaseListDataModel<TopicInfo> list = gson.fromJson("{\"code\":\"0\",\"apiData\":{\"totalPage\":3,\"data\":[" + topic + "," + topic + "]}}",
        new com.google.gson.reflect.TypeToken<BaseListDataModel<TopicInfo>>() {}.getType());
    android.os.Bundle bundle = new android.os.Bundle();
    bundle.putParcelable("one", one);
    bundle.putParcelable("list", list);
    android.os.Parcel parcel = android.os.Parcel.obtain();
    bundle.writeToParcel(parcel, 0);
    // The read position must be rewound to 0 after writing; otherwise readBundle would start
    // reading at the end of the written data.
    parcel.setDataPosition(0);
    android.os.Bundle read = parcel.readBundle(getClass().getClassLoader());
    BaseDataModel<TopicInfo> oneRead = read.getParcelable("one");
    BaseListDataModel<TopicInfo> listRead = read.getParcelable("list");
    assertEquals("hi", oneRead.getApiData().getData().getContent());
    assertEquals(3, listRead.getApiData().getTotalPage());
    assertEquals(2, listRead.getApiData().getData().size());
    assertEquals("hi", listRead.getApiData().getData().get(1).getContent());
  }

  @Test
  public void failedLoadShowsNoNetworkAndRetryLoads() throws Exception {
    UserInfo me = loginVerified("13900000003");
    post(me, "mine");
    String url = server.url();
    // Port 1 on localhost is used as an address where loading fails, so the first feed load shows
    // the no-network view. feed(0) returns without waiting for any post.
    System.setProperty("superline.server", "http://127.0.0.1:1");
    RecyclerView list = feed(0);
    View noNetwork = main.findViewById(R.id.view_no_network);
    waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
    // The real server is restored before the retry click, so the reload succeeds: the one post
    // appears and the no-network view goes away.
    System.setProperty("superline.server", url);
    main.findViewById(R.id.btn_refresh).performClick();
    waitFor(() -> posts(list) == 1);
    assertEquals(View.GONE, noNetwork.getVisibility());
  }

  @Test
  public void likeAndUnlikeFromFeed() throws Exception {
    loginVerified("13900000004");
    UserInfo other = login("13900000005");
    // The post belongs to other, and the verified login likes it from the feed. The server's
    // likeCount must follow each tap, from 0 to 1 and back to 0.
    int id = post(other, "like me");
    RecyclerView list = feed(1);
    TextView count = row(list, 0).findViewById(R.id.tv_support);
    tap(row(list, 0).findViewById(R.id.btn_support));
    waitFor(() -> count.getText().toString().equals("1"));
    assertTrue(row(list, 0).findViewById(R.id.btn_support).isSelected());
    // Also checks the server side by reading likeCount as the author, not just the row's text.
    assertEquals(1, detail(other, id).getAsJsonObject("apiData").getAsJsonObject("data").get("likeCount").getAsInt());

    tap(row(list, 0).findViewById(R.id.btn_support));
    waitFor(() -> count.getText().toString().equals("0"));
    assertEquals(0, detail(other, id).getAsJsonObject("apiData").getAsJsonObject("data").get("likeCount").getAsInt());
  }

  @Test
  public void detailLikeShowsAvatarAndUpdatesFeedRow() throws Exception {
    loginVerified("13900000006");
    UserInfo other = login("13900000007");
    // city, temperature and weather go as extra post parameters. The detail subtitle joins them as
    // temperature with its unit, then weather, then city, separated by three spaces.
    post(other, "nice day", "city", "上海", "temperature", "28", "weather", "多云");
    DetailActivity detail = openFirstPost();
    assertEquals("28度   多云   上海", text(detail, R.id.tv_subtitle));
    assertTrue(texts(detail.findViewById(R.id.recyclerview_detail)).containsAll(java.util.Arrays.asList("nice day", "用户0007")));
    // The likes strip has no adapter until the first like, so the wait below checks for null
    // before counting items.
    RecyclerView likes = (RecyclerView) detail.findViewById(R.id.recyclerView_support);

    detail.findViewById(R.id.btn_support_detail).performClick();
    waitFor(() -> likes.getAdapter() != null && likes.getAdapter().getItemCount() == 1);
    assertTrue(detail.findViewById(R.id.btn_support_detail).isSelected());
    // The feed row behind the detail screen must also show 1 once the detail's like has gone
    // through.
    RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_home);
    waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.tv_support)).getText().toString().equals("1"));
  }

  @Test
  public void commentAndReplyShowInDetailAndAuthorsNotices() throws Exception {
    loginVerified("13900000008");
    UserInfo author = login("13900000009");
    int id = post(author, "talk");
    // commentId 0 makes a top-level comment. The author's own comment, first, exists before the
    // detail screen opens.
    call("POST", "userpost/isLogin/comment", author.getSessionId(), "postId", "" + id, "content", "first", "commentId", "0");
    DetailActivity detail = openFirstPost();
    View list = detail.findViewById(R.id.recyclerview_detail);
    EditText input = (EditText) detail.findViewById(R.id.ed_comment);
    input.setText("nice");
    detail.findViewById(R.id.btn_send).performClick();
    waitFor(() -> texts(list).contains("nice"));

    RecyclerView comments = (RecyclerView) list;
    // Tapping the first comment, at adapter position 1, fills the input with a reply prefix naming
    // its writer. The appended text is then sent as a reply and shown with that prefix.
    tap(comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content));
    assertEquals("回复用户0009：", input.getText().toString());
    input.append("thanks");
    detail.findViewById(R.id.btn_send).performClick();
    waitFor(() -> texts(list).contains("回复用户0009：thanks"));
    assertTrue(texts(list).containsAll(java.util.Arrays.asList("first", "nice")));

    // Both the plain comment and the reply must reach the post's author as notices. They are
    // matched by their msgContent fields in the raw JSON text.
    String notices = call("GET", "sysMessage/isLogin/noticeList", author.getSessionId()).toString();
    assertTrue(notices.contains("\"msgContent\":\"nice\"") && notices.contains("\"msgContent\":\"thanks\""));

    // Tapping the row at position 2 opens a dialog whose first item removes the comment nice.
    // After that, the author's notice list must mark the comment with isDeleted 1.
    tap(comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_content));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    waitFor(() -> !texts(list).contains("nice"));
    assertTrue(call("GET", "sysMessage/isLogin/noticeList", author.getSessionId()).toString().contains("\"isDeleted\":1"));
  }

  @Test
  public void commentsLoadByPageAndReloadFromFirstPageAfterSending() throws Exception {
    loginVerified("13900000018");
    UserInfo other = login("13900000019");
    int id = post(other, "busy");
    // 21 comments fill one page of 20 plus one more on page two. After scrolling loads the 21st,
    // sending c22 must reload from page one instead of appending. That gives 22 distinct contents
    // and 22 items in total, with no repeats.
    for (int i = 1; i <= 21; i++) {
      call("POST", "userpost/isLogin/comment", other.getSessionId(), "postId", "" + id, "content", "c" + i, "commentId", "0");
    }
    DetailActivity detail = openFirstPost();
    RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview_detail);
    assertEquals(20, posts(list));
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> posts(list) == 21);
    ((EditText) detail.findViewById(R.id.ed_comment)).setText("c22");
    detail.findViewById(R.id.btn_send).performClick();
    waitFor(() -> contents(list).contains("c22"));
    // A HashSet of 22 together with a data size of 22 shows that each comment appears exactly
    // once.
    assertEquals(22, new java.util.HashSet<>(contents(list)).size());
    assertEquals(22, posts(list));
  }

  /**
   * Scrolls the list to its load-more row while the server can't be reached, waits for the failure
   * to show, then taps that row with the server (at url) back.
   */
  static void failLoadMoreThenTapIt(String url, Activity screen, RecyclerView list) {
    // The property is changed before the scroll so that the load-more request fails. It is
    // restored before the tap so that the retry succeeds.
    System.setProperty("superline.server", "http://127.0.0.1:1");
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.no_network)));
    System.setProperty("superline.server", url);
    // A short idle lets the failure state settle. Then the last adapter item, the load-more row,
    // is tapped to retry.
    idleFor(100);
    tap(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView);
  }

  @Test
  public void failedLaterCommentPageCanBeTriedAgain() throws Exception {
    loginVerified("13900000025");
    UserInfo other = login("13900000026");
    int id = post(other, "busy");
    // With 21 comments, page two holds only c21, so reaching 21 items shows that the retried page
    // arrived.
    for (int i = 1; i <= 21; i++) {
      call("POST", "userpost/isLogin/comment", other.getSessionId(), "postId", "" + id, "content", "c" + i, "commentId", "0");
    }
    DetailActivity detail = openFirstPost();
    RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview_detail);
    failLoadMoreThenTapIt(server.url(), detail, list);
    waitFor(() -> posts(list) == 21);
  }

  @Test
  public void failedLaterNoticePageCanBeTriedAgain() throws Exception {
    UserInfo me = loginVerified("13900000027");
    UserInfo other = login("13900000028");
    int id = post(me, "busy");
    // Each of other's 21 comments on me's post gives me a notice. The notice list therefore shows
    // 20 on page one, and the retry must bring the 21st.
    for (int i = 1; i <= 21; i++) {
      call("POST", "userpost/isLogin/comment", other.getSessionId(), "postId", "" + id, "content", "c" + i, "commentId", "0");
    }
    // feed(1) is called only to start main, whose bell button opens the notices.
    feed(1);
    main.findViewById(R.id.btn_notify).performClick();
    NotifyActivity notify = startNext(main, NotifyActivity.class);
    RecyclerView list = (RecyclerView) notify.findViewById(R.id.recyclerView_notify);
    waitFor(() -> posts(list) == 20);
    failLoadMoreThenTapIt(server.url(), notify, list);
    waitFor(() -> posts(list) == 21);
  }

  /**
   * Reads comment texts from the adapter's data, so comments outside the laid-out rows count too.
   * Every data item must be a Comment or the cast throws.
   */
  private static java.util.List<String> contents(RecyclerView list) {
    java.util.List<String> out = new java.util.ArrayList<>();
    for (Object c : ((BaseQuickAdapter) list.getAdapter()).getData()) {
      out.add(((com.pribedex.superline.android.model.Comment) c).getContent());
    }
    return out;
  }

  @Test
  public void emptyCommentShowsSnackbarAndSendsNothing() throws Exception {
    loginVerified("13900000010");
    int id = post(login("13900000011"), "quiet");
    DetailActivity detail = openFirstPost();
    // Sending with an empty input must show the empty-comment message, and the server's comment
    // list for the post must stay empty.
    detail.findViewById(R.id.btn_send).performClick();
    idleFor(500);
    assertTrue(texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.ed_comment_null)));
    assertEquals(0, call("GET", "userpost/isLogin/commentlist", login("13900000011").getSessionId(), "postId", "" + id)
        .getAsJsonObject("apiData").getAsJsonArray("data").size());
  }

  @Test
  public void deletingOwnPostRemovesFeedRow() throws Exception {
    UserInfo me = loginVerified("13900000012");
    int id = post(me, "oops");
    DetailActivity detail = openFirstPost();
    // The profile tab's list also holds the post, so it must empty along with the feed.
    RecyclerView profile = fragmentView(main, com.pribedex.superline.android.view.fragment.ProfileFragment.class)
        .findViewById(R.id.recyclerView_profile);
    waitFor(() -> posts(profile) == 1);
    detail.findViewById(R.id.btn_right).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog's first item deletes the post. The detail screen then finishes, and the server
    // answers a detail query with code 2.
    dialog.getListView().performItemClick(null, 0, 0);
    waitFor(detail::isFinishing);
    assertEquals("2", detail(me, id).get("code").getAsString());
    // main is handed the detail's result code and intent by hand, matched to the request main
    // started it with. The two list asserts below run after main has received that result.
    shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent,
        shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    assertEquals(0, posts((RecyclerView) main.findViewById(R.id.recyclerView_home)));
    assertEquals(0, posts(profile));
  }

  @Test
  public void deletedPostDetailCloses() throws Exception {
    loginVerified("13900000013");
    UserInfo other = login("13900000014");
    int id = post(other, "gone soon");
    RecyclerView list = feed(1);
    // The post is deleted on the server after the feed already shows it. Opening it then finds it
    // gone, and the detail screen must finish itself.
    call("DELETE", "userpost/isLogin/post", other.getSessionId(), "id", "" + id);
    tap(row(list, 0).findViewById(R.id.tv_date));
    DetailActivity detail = startNext(main, DetailActivity.class);
    waitFor(() -> {
      // Idling inside the wait advances the main looper by 100 ms on every check, so the detail's
      // load gets time to complete.
      idleFor(100);
      return detail.isFinishing();
    });
  }

  @Test
  public void notificationsShowCommentsLikesAndOpenPost() throws Exception {
    UserInfo me = loginVerified("13900000015");
    UserInfo other = login("13900000016");
    int id = post(me, "look");
    // One like and two comments give three notices from other. The comment at index 1 of the
    // comment list is then deleted, so its notice shows the deleted-comment text.
    call("POST", "userpost/isLogin/like", other.getSessionId(), "postId", "" + id);
    call("POST", "userpost/isLogin/comment", other.getSessionId(), "postId", "" + id, "content", "wow", "commentId", "0");
    call("POST", "userpost/isLogin/comment", other.getSessionId(), "postId", "" + id, "content", "oops", "commentId", "0");
    String commentId = call("GET", "userpost/isLogin/commentlist", me.getSessionId(), "postId", "" + id)
        .getAsJsonObject("apiData").getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsString();
    call("DELETE", "userpost/isLogin/comment", other.getSessionId(), "id", commentId);
    feed(1);
    main.findViewById(R.id.btn_notify).performClick();
    NotifyActivity notify = startNext(main, NotifyActivity.class);
    RecyclerView list = (RecyclerView) notify.findViewById(R.id.recyclerView_notify);
    waitFor(() -> texts(list).contains("wow"));
    assertTrue(texts(list).contains("该评论已删除"));
    // Three notice rows carry other's name: one for the like and one for each comment.
    assertEquals(3, texts(list).stream().filter(t -> t.equals("用户0016")).count());

    // Tapping the content of the notice at position 1 opens that post's detail from the notice
    // screen.
    tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content));
    DetailActivity detail = startNext(notify, DetailActivity.class);
    waitFor(() -> texts(detail.findViewById(R.id.recyclerview_detail)).contains("wow"));
  }

  @Test
  public void weatherShowsFailureThenCityWeatherOnRefresh() throws Exception {
    loginVerified("13900000017");
    Context app = RuntimeEnvironment.getApplication();
    // Location permissions and a simulated GPS fix at 39.9, 116.4 let the location step succeed,
    // so the weather result depends only on the geocoded city.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(39.9);
    fix.setLongitude(116.4);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    // geocoder() resets the LocationHelper singleton and returns its Geocoder. city() then sets
    // what that geocoder's shadow answers.
    Geocoder geocoder = geocoder();
    // With the first city the weather step fails, showing the failure text and the refresh button.
    // After switching cities, a refresh shows city, temperature and weather separated by spaces,
    // and hides the button.
    city(geocoder, "拉萨市");
    feed(0);
    TextView weather = (TextView) main.findViewById(R.id.tv_weather);
    waitFor(() -> weather.getText().toString().equals(main.getString(R.string.lbs_weather_fail)));
    View refresh = main.findViewById(R.id.btn_weather_refresh);
    assertEquals(View.VISIBLE, refresh.getVisibility());

    city(geocoder, "北京市");
    refresh.performClick();
    waitFor(() -> weather.getText().toString().equals("北京市   25度  晴"));
    assertEquals(View.GONE, refresh.getVisibility());
  }

  @Test
  public void launchWithNoLocationFixShowsTheFailureAndItsRefresh() throws Exception {
    loginVerified("13900000018");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    // No fix is simulated here, so the location step itself fails. That shows a message different
    // from the weather failure, along with the refresh button. The call is made only so a new
    // helper is built for this test.
    geocoder();
    feed(0);
    assertEquals(main.getString(R.string.lbs_fail), text(main, R.id.tv_weather));
    assertEquals(View.VISIBLE, main.findViewById(R.id.btn_weather_refresh).getVisibility());
  }

  @Test
  public void newPostsAndFriendRequestsShowOnTheBadgesAtTheNextCheck() throws Exception {
    UserInfo me = loginVerified("13900000019");
    UserInfo other = login("13900000020");
    post(other, "old");
    feed(1);
    // A one-second gap separates loading the feed from creating the new post.
    Thread.sleep(1000);
    post(other, "new");
    call("POST", "friend/isLogin/friendRequest", other.getSessionId(), "invitee", "" + me.getId());
    TextView tip = (TextView) main.findViewById(R.id.tv_news_tip);
    View contactBadge = main.findViewById(R.id.tv_badge_contact);
    // Idling the main looper for a full minute lets the app's periodic check run and pick up both
    // the new post and the friend request.
    idleFor(60 * 1000);
    waitFor(() -> tip.isShown() && contactBadge.isShown());
    // One new post gives a tip with the count 1 and a home badge of 1.
    assertEquals("有1条新动态，点击刷新", tip.getText().toString());
    assertEquals("1", text(main, R.id.tv_badge_home));
    assertEquals("1", text(main, R.id.tv_badge_contact));

    main.findViewById(R.id.tab_contact).performClick();
    fragmentView(main, ContactFragment.class).findViewById(R.id.btn_add_friend).performClick();
    // Opening the requests screen clears the contact badge at once, before that screen has loaded.
    assertFalse(contactBadge.isShown());
    RequstActivity requests = startNext(main, RequstActivity.class);
    waitFor(() -> texts(requests.findViewById(R.id.recyclerView_request)).contains(other.getName()));
    // A request from a third user, sent after the badge was cleared, must raise the badge to 1
    // again at the next check.
    call("POST", "friend/isLogin/friendRequest", login("13900000021").getSessionId(), "invitee", "" + me.getId());
    idleFor(60 * 1000);
    waitFor(contactBadge::isShown);
    assertEquals("1", text(main, R.id.tv_badge_contact));
  }

  @Test
  public void bellShowsOnlyWithTheFeedSoTheAddFriendButtonTakesItsTap() throws Exception {
    loginVerified("13900000022");
    feed(0);
    // The contact tab and the requests screen are visited first. Switching back home must then
    // show the notify button again.
    main.findViewById(R.id.tab_contact).performClick();
    tap(fragmentView(main, ContactFragment.class).findViewById(R.id.btn_add_friend));
    startNext(main, RequstActivity.class);
    main.findViewById(R.id.tab_home).performClick();
    assertTrue(main.findViewById(R.id.btn_notify).isShown());
  }

  /** The geocoder of a new LocationHelper on this test's application. */
  private static Geocoder geocoder() throws Exception {
    // Clears LocationHelper's static instance by reflection, so getInstance builds a new helper.
    // It then reads that helper's client field and the client's geocoder field. It depends on
    // those private field names; renaming any of them fails here at run time with
    // NoSuchFieldException.
    java.lang.reflect.Field instance = LocationHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // instance is static, so set takes null as its target object.
    instance.set(null, null);
    java.lang.reflect.Field client = LocationHelper.class.getDeclaredField("client");
    client.setAccessible(true);
    Object amap = client.get(LocationHelper.getInstance());
    java.lang.reflect.Field geocoder = amap.getClass().getDeclaredField("geocoder");
    geocoder.setAccessible(true);
    return (Geocoder) geocoder.get(amap);
  }

  private static void city(Geocoder geocoder, String city) {
    Address address = new Address(Locale.CHINA);
    address.setLocality(city);
    // The shadow geocoder answers later fromLocation lookups with this one address, whose locality
    // is the given city.
    shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
  }
}
