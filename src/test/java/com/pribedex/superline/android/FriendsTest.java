/*
 * Tests the contacts features under Robolectric: friend requests, search, the address book,
 * friends of friends, common friends, the blacklist and the letter comparator. Users are made
 * through user(), which logs in phone numbers counted up from a field, and are linked by API calls
 * such as befriend. The tests then start screens and check their RecyclerViews through adapter
 * data and the texts of shown rows. offline points the superline.server property at a loopback
 * port with nothing listening, so loads fail, and back at server.url() so they recover.
 */
package com.pribedex.superline.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.ui.indextool.PinyinComparator;
import com.pribedex.superline.android.view.activity.BlackListActivity;
import com.pribedex.superline.android.view.activity.FriCommonActivity;
import com.pribedex.superline.android.view.activity.FriContactActivity;
import com.pribedex.superline.android.view.activity.FriOtherActivity;
import com.pribedex.superline.android.view.activity.FriSecondActivity;
import com.pribedex.superline.android.view.activity.MainActivity;
import com.pribedex.superline.android.view.activity.ProfileActivity;
import com.pribedex.superline.android.view.activity.RequstActivity;
import com.pribedex.superline.android.view.activity.SearchActivity;
import com.pribedex.superline.android.view.activity.SettingActivity;
import com.pribedex.superline.android.view.fragment.ContactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The contacts tab, friend requests, search, the address book, second-degree friends and the blacklist. */
public class FriendsTest extends AppTestCase {
  /**
   * Suffix of the next number user() logs in. JUnit makes a new test instance for every test
   * method, so numbering restarts at 10 in each test.
   */
  private int phones = 10;

  private UserInfo user() throws Exception {
    // With phones at 10 the first user is 13900000010, then 13900000011. Tests rebuild the most
    // recent number as phones - 1.
    return login("139000000" + phones++);
  }

  /** x asks y, y agrees. */
  private void befriend(UserInfo x, UserInfo y) throws Exception {
    call("POST", "friend/isLogin/friendRequest", x.getSessionId(), "invitee", "" + y.getId());
    // y agrees to the request at index 0 of its received list. If several are pending, this is
    // whichever one the server lists first.
    String id = data(call("GET", "friend/isLogin/friendRequestList", y.getSessionId())).get(0).getAsJsonObject().get("id").getAsString();
    call("POST", "friend/isLogin/friend", y.getSessionId(), "id", id);
  }

  /** The pending requests the user has received. */
  private int requestsTo(UserInfo user) {
    try {
      int pending = 0;
      for (JsonElement request : data(call("GET", "friend/isLogin/friendRequestList", user.getSessionId()))) {
        pending += request.getAsJsonObject().get("status").getAsInt() == 0 ? 1 : 0;
      }
      return pending;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static JsonArray data(com.google.gson.JsonObject answer) {
    return answer.getAsJsonObject("apiData").getAsJsonArray("data");
  }

  /**
   * Returns adapter data, which includes items that aren't laid out.
   */
  private static List<?> rows(View list) {
    return ((BaseQuickAdapter) ((RecyclerView) list).getAdapter()).getData();
  }

  /** The shown row of the list that holds the text. */
  private static View row(View list, String text) {
    RecyclerView rv = (RecyclerView) list;
    for (int i = 0; i < rv.getChildCount(); i++) {
      if (rv.getChildViewHolder(rv.getChildAt(i)).getItemViewType() == 0 && texts(rv.getChildAt(i)).contains(text)) {
        return rv.getChildAt(i);
      }
    }
    throw new AssertionError("no row with " + text);
  }

  /** Offline, the app's requests reach an address where nothing listens; back online, the server again. */
  private void offline(boolean off) throws Exception {
    if (off) {
      // Binds a free loopback port and closes it when the try block ends. The property therefore
      // names a port where nothing listens.
      try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
        System.setProperty("superline.server", "http://127.0.0.1:" + closed.getLocalPort());
      }
    } else {
      System.setProperty("superline.server", server.url());
    }
  }

  /** The list's shown load-more row. */
  private static View loadMoreRow(RecyclerView list) {
    for (int i = 0; i < list.getChildCount(); i++) {
      // LOADING_VIEW marks the adapter's load-more row, which the tests tap after a page has
      // failed.
      if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == BaseQuickAdapter.LOADING_VIEW) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no load-more row");
  }

  /**
   * Resolves a string resource through the application, so no activity is needed.
   */
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void agreedRequestMakesBothFriends() throws Exception {
    UserInfo a = user();
    UserInfo b = loginVerified("13900000001");
    call("POST", "friend/isLogin/friendRequest", a.getSessionId(), "invitee", "" + b.getId());
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = fragmentView(main, ContactFragment.class);
    // The cover shows while b has no friends yet. The wait makes sure the tab's first load is
    // done.
    waitFor(() -> tab.findViewById(R.id.view_cover).isShown());
    // updateUnreadCount(3) sets an unread count. Opening the requests screen must then hide that
    // unread mark.
    main.updateUnreadCount(3);
    tab.findViewById(R.id.btn_add_friend).performClick();
    assertFalse(tab.findViewById(R.id.tv_unread_requst).isShown());

    RequstActivity requests = startNext(main, RequstActivity.class);
    View list = requests.findViewById(R.id.recyclerView_request);
    waitFor(() -> texts(list).contains(a.getName()));
    // Agreeing turns the button into the added text and makes a and b friends on the server,
    // checked here from a's friend list. The contacts tab must then list a.
    tap(row(list, a.getName()).findViewById(R.id.btn_agree));
    waitFor(() -> texts(row(list, a.getName())).contains(text(R.string.request_added)));
    assertEquals(b.getName(), data(call("GET", "friend/isLogin/myFriends", a.getSessionId())).get(0).getAsJsonObject().get("name").getAsString());
    waitFor(() -> texts(tab).contains(a.getName()));

    // Tapping the nickname starts ProfileActivity, with a's id passed as targetId.
    tap(row(list, a.getName()).findViewById(R.id.tv_nickname));
    Intent profile = shadowOf(requests).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals(a.getId(), profile.getIntExtra("targetId", 0));
  }

  @Test
  public void longPressDeletesRequest() throws Exception {
    UserInfo a = user();
    UserInfo b = loginVerified("13900000001");
    call("POST", "friend/isLogin/friendRequest", a.getSessionId(), "invitee", "" + b.getId());
    RequstActivity requests = Robolectric.setupActivity(RequstActivity.class);
    View list = requests.findViewById(R.id.recyclerView_request);
    waitFor(() -> texts(list).contains(text(R.string.request_agree)));
    View nickname = row(list, a.getName()).findViewById(R.id.tv_nickname);
    // The press is sent as a bare ACTION_DOWN one pixel inside the nickname's window position. The
    // looper then idles a second so the long-press fires with no up event. The dialog's first item
    // deletes the request, leaving none pending for b.
    int[] at = new int[2];
    nickname.getLocationInWindow(at);
    long now = SystemClock.uptimeMillis();
    list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
    idleFor(1000);
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    items.performItemClick(null, 0, 0);
    waitFor(() -> rows(list).isEmpty());
    assertEquals(0, requestsTo(b));
  }

  @Test
  public void friendsOfFriendsAreSecondDegree() throws Exception {
    UserInfo a = loginVerified("13900000001");
    UserInfo b = user();
    // a is b's friend and b has eight other friends. a therefore sees eight second-degree users in
    // the horizontal strip, and the cover stays hidden.
    befriend(a, b);
    List<UserInfo> others = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      others.add(user());
      befriend(b, others.get(i));
    }
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    View tab = fragmentView(main, ContactFragment.class);
    RecyclerView strip = tab.findViewById(R.id.recyclerView_fri_second_hor);
    waitFor(() -> strip.getAdapter() != null && rows(strip).size() == 8 && texts(tab).contains(b.getName()));
    assertFalse(tab.findViewById(R.id.view_cover).isShown());
    // Scrolls the strip to its end and clicks the first child of its last laid-out view, which
    // opens the full second-degree list.
    strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
    idleFor(10);
    ((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0).performClick();

    FriSecondActivity second = startNext(main, FriSecondActivity.class);
    View list = second.findViewById(R.id.recyclerView_second);
    waitFor(() -> rows(list).size() == 8);
    // Each row names the friend through whom the user is reached.
    assertTrue(texts(row(list, others.get(0).getName())).contains(b.getName() + "的好友"));
  }

  @Test
  public void profileFriendsAndCommonFriends() throws Exception {
    UserInfo a = loginVerified("13900000001");
    UserInfo b = user();
    UserInfo c = user();
    // a views b's friends. c is b's friend but not a's, so the add button on c's row sends c one
    // request. The common friends between a and c must then be b alone.
    befriend(a, b);
    befriend(b, c);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriOtherActivity.class).putExtra("targetId", b.getId());
    FriOtherActivity other = Robolectric.buildActivity(FriOtherActivity.class, intent).setup().get();
    View list = other.findViewById(R.id.recyclerView_other);
    waitFor(() -> texts(list).contains(c.getName()));
    tap(row(list, c.getName()).findViewById(R.id.btn_add_fri));
    waitFor(() -> requestsTo(c) == 1);

    // The same intent is reused: its class becomes FriCommonActivity and c's id replaces targetId.
    intent.setClass(RuntimeEnvironment.getApplication(), FriCommonActivity.class).putExtra("targetId", c.getId());
    FriCommonActivity common = Robolectric.buildActivity(FriCommonActivity.class, intent).setup().get();
    View commonList = common.findViewById(R.id.recyclerView_common);
    waitFor(() -> rows(commonList).size() == 1 && texts(commonList).contains(b.getName()));
  }

  @Test
  public void searchFindsByNameOrPhoneAndSendsRequest() throws Exception {
    loginVerified("13900000001");
    UserInfo c = user();
    RequstActivity requests = Robolectric.setupActivity(RequstActivity.class);
    requests.findViewById(R.id.view_search).performClick();
    SearchActivity search = startNext(requests, SearchActivity.class);
    View list = search.findViewById(R.id.recyclerView_search);
    // An empty search shows a tip without any request. A name search then finds c, and a search by
    // c's number, rebuilt as phones - 1, gives exactly one row.
    search.findViewById(R.id.btn_search).performClick();
    assertTrue(texts(search.getWindow().getDecorView()).contains(text(R.string.edit_search_tip)));

    ((EditText) search.findViewById(R.id.edit_search)).setText(c.getName());
    search.findViewById(R.id.btn_search).performClick();
    waitFor(() -> texts(list).contains(c.getName()));
    ((EditText) search.findViewById(R.id.edit_search)).setText("139000000" + (phones - 1));
    search.findViewById(R.id.btn_search).performClick();
    waitFor(() -> rows(list).size() == 1);
    tap(row(list, c.getName()).findViewById(R.id.btn_add_fri));
    waitFor(() -> requestsTo(c) == 1);
  }

  @Test
  public void searchResultsPageAndNewSearchStartsAgain() throws Exception {
    loginVerified("13900000001");
    // 21 users share the default name prefix, giving page one of 20 and one more on page two. A
    // new search must reload to 20 instead of adding to the list.
    for (int i = 0; i < 21; i++) {
      user();
    }
    SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
    RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView_search);
    View button = search.findViewById(R.id.btn_search);
    ((EditText) search.findViewById(R.id.edit_search)).setText("用户");
    button.performClick();
    waitFor(() -> rows(list).size() == 20);
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> rows(list).size() == 21);
    // Back at the top, so the load-more row of the new first page asks for nothing yet.
    list.scrollToPosition(0);
    button.performClick();
    waitFor(() -> rows(list).size() == 20);
  }

  @Test
  public void friendListPagesRefreshesFromPageOneAndSideBarJumps() throws Exception {
    UserInfo a = loginVerified("13900000001");
    // 21 friends give a first page of 20 and a second page of one. The refresh broadcast must
    // reload back to 20. A touch on the side bar must then jump the list so that position 1 is the
    // first visible item.
    for (int i = 0; i < 21; i++) {
      befriend(user(), a);
    }
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    RecyclerView list = fragmentView(main, ContactFragment.class).findViewById(R.id.recyclerView_contact);
    waitFor(() -> rows(list).size() == 20);
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> rows(list).size() == 21);
    // Back at the top, so the load-more row of the reloaded first page asks for nothing yet.
    list.scrollToPosition(0);
    main.sendBroadcast(new Intent("superline_action_refresh_friend"));
    idleFor(10);
    waitFor(() -> rows(list).size() == 20);

    list.scrollToPosition(0);
    idleFor(10);
    View bar = fragmentView(main, ContactFragment.class).findViewById(R.id.sideBar);
    // The bar is drawn once into an offscreen bitmap of its own size before it is touched.
    bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    // For a 540-pixel bar, y is 540 × 24.5 / 27 = 490.
    float y = bar.getHeight() * 24.5f / 27; // "Y", the letter of every default name
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
    idleFor(10);
    assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
  }

  /** The phone's address book: Robolectric has no contacts provider, so the test registers this one. */
  public static class Book extends ContentProvider {
    /**
     * One contact may appear in several rows, one per number, all sharing a contact id.
     */
    final List<String[]> rows = new ArrayList<>(); // {contact id, name, number}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
      // seen keeps only the first row for each contact id, so contact 1 with two numbers is listed
      // once.
      Set<String> seen = new HashSet<>();
      for (String[] r : rows) {
        if (phones && selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + r[0])) {
          // A selection in any other form matches no row, so that contact gets no numbers.
          cursor.addRow(new Object[] {r[2]});
        } else if (!phones && seen.add(r[0])) {
          cursor.addRow(new Object[] {Long.parseLong(r[0]), r[1]});
        }
      }
      return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void addressBookListsUsersAndSendsRequest() throws Exception {
    loginVerified("13900000001");
    UserInfo c = user();
    UserInfo d = user();
    Book book = Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
    // Contact 1 holds c's number written with spaces and d's number plain. Contact 2 holds a
    // number no user has. The list ends with two items, and tapping the add button in child 1
    // sends one request, to c or d.
    book.rows.add(new String[] {"1", "老同学", "139 0000 00" + (phones - 2)});
    book.rows.add(new String[] {"1", "老同学", "139000000" + (phones - 1)});
    book.rows.add(new String[] {"2", "路人", "13700000000"});
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    FriContactActivity contacts = Robolectric.setupActivity(FriContactActivity.class);
    View list = contacts.findViewById(R.id.recyclerView_contact);
    waitFor(() -> {
      idleFor(100);
      return rows(list).size() == 2;
    });
    assertTrue(contacts.findViewById(R.id.sideBar).isShown());
    tap(((RecyclerView) list).getChildAt(1).findViewById(R.id.btn_add_fri));
    waitFor(() -> texts(list).contains(text(R.string.request_waiting)));
    assertEquals(1, requestsTo(c) + requestsTo(d));
  }

  @Test
  public void addressBookWithoutPermissionShowsTipAndAsksAgain() {
    // The rationale flag plus a denied result show the permission tip and a retry button. Tapping
    // retry must request again, which yields a new last-requested permission object.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
    FriContactActivity contacts = Robolectric.setupActivity(FriContactActivity.class);
    contacts.onRequestPermissionsResult(shadowOf(contacts).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
    idleFor(10);
    List<String> shown = texts(contacts.getWindow().getDecorView());
    assertTrue(shown.contains(text(R.string.contact_permission_tip)));
    assertTrue(shown.contains(text(R.string.reg_btn_try)));
    Object asked = shadowOf(contacts).getLastRequestedPermission();
    contacts.findViewById(R.id.btn_next).performClick();
    assertNotSame(asked, shadowOf(contacts).getLastRequestedPermission());
  }

  @Test
  public void blacklistRemoveAsksThenTakesUserOff() throws Exception {
    UserInfo a = loginVerified("13900000001");
    UserInfo c = user();
    call("POST", "userRelation/isLogin/blacklist", a.getSessionId(), "blacklistId", "" + c.getId());
    SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
    // The settings row tagged 0 opens the blacklist screen.
    setting.findViewById(R.id.view_lin).findViewWithTag(0).performClick();
    BlackListActivity black = startNext(setting, BlackListActivity.class);
    View list = black.findViewById(R.id.recyclerView_black);
    waitFor(() -> texts(list).contains(c.getName()));
    // The remove button asks first. Only the dialog's positive button removes c, both from the
    // list and on the server.
    tap(row(list, c.getName()).findViewById(R.id.btn_remove));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> rows(list).isEmpty());
    assertEquals(0, data(call("GET", "userRelation/isLogin/userBlacklist", a.getSessionId())).size());
  }

  @Test
  public void equalLettersCompareEqual() {
    List<Friend> friends = new ArrayList<>();
    // Splitting "#@#A@#B#@" by "" gives nine one-letter friends.
    for (String letter : "#@#A@#B#@".split("")) {
      Friend friend = new Friend();
      friend.setLetters(letter);
      friends.add(friend);
    }
    PinyinComparator comparator = new PinyinComparator();
    // Equal letters must compare as 0. After sorting, @ must come first and # last of the nine.
    assertEquals(0, comparator.compare(friends.get(0), friends.get(2)));
    assertEquals(0, comparator.compare(friends.get(1), friends.get(4)));
    friends.sort(comparator);
    assertEquals("@", friends.get(0).getLetters());
    assertEquals("#", friends.get(8).getLetters());
  }

  @Test
  public void failedLaterPageLoadsOnTap() throws Exception {
    UserInfo a = loginVerified("13900000001");
    for (int i = 0; i < 21; i++) {
      // 21 blacklisted users give page one of 20. Going offline makes page two fail and show the
      // retry text. Back online, a tap on the load-more row must fetch the 21st.
      call("POST", "userRelation/isLogin/blacklist", a.getSessionId(), "blacklistId", "" + user().getId());
    }
    BlackListActivity black = Robolectric.setupActivity(BlackListActivity.class);
    RecyclerView list = (RecyclerView) black.findViewById(R.id.recyclerView_black);
    waitFor(() -> rows(list).size() == 20);
    offline(true);
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    waitFor(() -> texts(list).contains("加载失败，请点我重试"));
    offline(false);
    tap(loadMoreRow(list));
    waitFor(() -> rows(list).size() == 21);
  }

  @Test
  public void contactsTabOfflineStopsSpinner() throws Exception {
    loginVerified("13900000001");
    // Offline from the start, the contacts tab's load fails, and its refresh spinner must still
    // stop.
    offline(true);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    SwipeRefreshLayout refresh = fragmentView(main, ContactFragment.class).findViewById(R.id.swipeRefreshLayout);
    waitFor(() -> !refresh.isRefreshing());
  }
}
