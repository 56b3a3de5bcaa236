/*
 * Hosts four tab fragments in a ViewPager and keeps the bottom badges in step with data it polls
 * for or is told about. onCreate builds the pager, the tabs and the broadcast receiver, fills the
 * message badge, then starts the weather chain: a location permission request, one location fix,
 * then a live weather query whose text goes into the home fragment. While the screen is in front,
 * a handler reruns the post and friend-request checks every minute, and onPause stops that loop.
 * Broadcasts and activity results go to the fragments they affect, and the fragments call back
 * through the listener interfaces to update badges and the header.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.netease.nimlib.sdk.NIMSDK;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.LocationHelper;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.adapter.TabFragmentAdapter;
import com.pribedex.superline.android.view.fragment.ContactFragment;
import com.pribedex.superline.android.view.fragment.HomeFragment;
import com.pribedex.superline.android.view.fragment.MsgFragment;
import com.pribedex.superline.android.view.fragment.ProfileFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;
import retrofit2.Response;

/**
 * The main screen: the feed, the conversations, the friends and one's own profile as four tabs.
 * It shows the tab badges the fragments hand it and the counts of new posts and friend requests it
 * checks for, and passes the broadcasts and results of the other screens on to the tab they change.
 */
public class MainActivity extends BaseActivity implements HomeFragment.HomeListener,
        MsgFragment.OnContactsChangedListener, ContactFragment.ContactListener, ProfileFragment.ProfileCallback {

    private ViewPager viewPager;
    /**
     * The tab buttons in page order, so a clicked tab's index in this list is the page to show,
     * and onPageSelected marks the tab at the new position.
     */
    private List<TextView> tabs;
    private TextView badgeHome;
    private TextView badgeMsg;
    private TextView badgeContact;
    private HomeFragment homeFragment;
    private MsgFragment msgFragment;
    private ContactFragment contactFragment;
    private ProfileFragment profileFragment;
    /**
     * Created with the activity on the main thread, so its posted runnables run on the main
     * looper, where the views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Runs when the screen comes to the front, then each minute while it stays there.
     */
    private Runnable newsCheck = new Runnable() {
        @Override
        public void run() {
            checkNewTopics();
            checkFriendRequests();
            // Rescheduling from inside run keeps the one-minute loop going. removeCallbacks in
            // onPause drops the pending run, so polling stops when the screen leaves the front.
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * A fragment whose view is not made yet loads its data itself when it is, so it is skipped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each case matches an action added to the filter in onCreate. An action not listed
            // here does nothing.
            switch (intent.getAction()) {
                case "superline_action_publish_refresh_list":
                    if (homeFragment.getView() != null) homeFragment.refresh();
                    if (profileFragment.getView() != null) profileFragment.reloadPosts();
                    break;
                case "superline_action_refresh_friend":
                    if (contactFragment.getView() != null) contactFragment.refreshIfLoggedIn();
                    break;
                case "superline_action_refresh_im_unread":
                    notifyContactsChanged();
                    break;
                case "superline_action_auth_over":
                    if (homeFragment.getView() != null) homeFragment.refresh();
                    if (contactFragment.getView() != null) contactFragment.refreshIfLoggedIn();
                    if (profileFragment.getView() != null) profileFragment.loadProfileIfReady();
                    break;
                case "superline_action_detail_support":
                    // The same position and post ID go to both the feed and the profile list. A
                    // position of -1 means the sender gave none.
                    int position = intent.getIntExtra("position", -1);
                    int supportType = intent.getIntExtra("supportType", 0);
                    int postID = intent.getIntExtra("postID", 0);
                    homeFragment.updateLikeState(position, supportType, postID);
                    profileFragment.updateLike(position, supportType, postID);
                    break;
                case "superline_action_userinfo_change":
                    if (profileFragment.getView() != null) profileFragment.loadUserProfile();
                    break;
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bell is not in tabs, so it is told apart by its ID before indexOf, which would
            // give -1 for it.
            if (v.getId() == R.id.btn_notify) {
                NotifyActivity.start(activity);
            } else {
                // Passing false switches the page without the smooth-scroll animation.
                viewPager.setCurrentItem(tabs.indexOf(v), false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        homeFragment = HomeFragment.newInstance();
        msgFragment = MsgFragment.newInstance();
        contactFragment = ContactFragment.newInstance();
        profileFragment = ProfileFragment.newInstance(1, PreferenceStore.getUserId(), PreferenceStore.getYunxinAccid());
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(msgFragment);
        fragments.add(contactFragment);
        fragments.add(profileFragment);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of size minus one (3 here) lets the pager keep all four pages once they are
        // made, so the fragment fields keep their views while other tabs are shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), this, fragments));
        tabs = Arrays.asList((TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_msg),
                (TextView) findViewById(R.id.tab_contact), (TextView) findViewById(R.id.tab_profile));
        for (TextView tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }
        // ViewPager does not fire onPageSelected for the initial page, so the first tab is marked
        // by hand.
        tabs.get(0).setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setSelected(i == position);
                }
                // The bell would cover the title bar buttons of the other tabs.
                findViewById(R.id.btn_notify).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.btn_notify).setOnClickListener(tabClickListener);
        badgeHome = (TextView) findViewById(R.id.tv_badge_home);
        badgeMsg = (TextView) findViewById(R.id.tv_badge_msg);
        badgeContact = (TextView) findViewById(R.id.tv_badge_contact);

        IntentFilter filter = new IntentFilter();
        filter.addAction("superline_action_publish_refresh_list");
        filter.addAction("superline_action_refresh_friend");
        filter.addAction("superline_action_refresh_im_unread");
        filter.addAction("superline_action_auth_over");
        filter.addAction("superline_action_detail_support");
        filter.addAction("superline_action_userinfo_change");
        // Registered here and unregistered in onDestroy, so broadcasts still reach the fragments
        // while this screen is paused behind another one.
        registerReceiver(receiver, filter);
        // Fills the message badge from the IM unread total at once, without waiting for the first
        // unread broadcast.
        notifyContactsChanged();
        refreshWeather();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than called directly, so the first check also goes through the handler and
        // removeCallbacks can cancel it.
        handler.post(newsCheck);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(newsCheck);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Counts the posts of the feed's first page that are newer than the newest one the feed shows.
     * Nothing is checked before the feed's first page has loaded.
     */
    private void checkNewTopics() {
        // The return also keeps compareTo below from being handed a null time.
        if (homeFragment.latestCreateTime == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "1");
        param.put("rows", "20");
        ServiceFactory.createService(ApiService.class).getTopicList("https://api.service.example/superline-web/userpost/isLogin/home/postlist", SessionParams.buildSessionParams(), param)
                .enqueue(new ApiCallback<BaseListDataModel<TopicInfo>>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<TopicInfo>> response) {
                        if (ResponseUtils.checkResponseShowError(activity, response, false)) {
                            // Only the first page of 20 posts is looked at, so the count is at
                            // most 20. For example, if 3 of those 20 compare greater than
                            // latestCreateTime, both the feed and the home badge show 3.
                            int count = 0;
                            for (TopicInfo topic : response.body().apiData.getData()) {
                                if (topic.getCreateTime().compareTo(homeFragment.latestCreateTime) > 0) count++;
                            }
                            homeFragment.showNewTopicCount(count);
                            updateNewTopicCount(count);
                        }
                    }

                    // A failed call leaves the badge as it was, and the next minute's run tries
                    // again.
                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Counts the pending friend requests that came after the last one the requests screen showed.
     */
    private void checkFriendRequests() {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "1");
        param.put("rows", "20");
        ServiceFactory.createService(ApiService.class).getFriendRequestList("https://api.service.example/superline-web/friend/isLogin/friendRequestList", SessionParams.buildSessionParams(), param)
                .enqueue(new ApiCallback<BaseListDataModel<FriRequest>>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<FriRequest>> response) {
                        if (ResponseUtils.checkResponseShowError(activity, response, false)) {
                            // seenRequestId defaults to 0, so until the requests screen stores an
                            // ID, every request on the page with status 0 counts.
                            int seenId = PreferenceStore.getInt(activity, "seenRequestId", 0);
                            int count = 0;
                            for (FriRequest request : response.body().apiData.getData()) {
                                // Example: with seenId 12 and requests (id 15, status 0), (id 13,
                                // status 1) and (id 10, status 0), only id 15 counts, giving 1.
                                if (request.getStatus() == 0 && request.getId() > seenId) count++;
                            }
                            // updateUnreadCount sets both the contact tab badge and the contact
                            // fragment's own count.
                            updateUnreadCount(count);
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * A count of 0 or less hides the badge.
     */
    private void showBadge(TextView badge, int count) {
        // Example: 0 hides the badge, 7 shows "7" and 150 shows "99+". The text is set even when
        // the badge is hidden.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void updateNewTopicCount(int count) {
        showBadge(badgeHome, count);
    }

    @Override
    public void notifyContactsChanged() {
        // The total is read from the IM SDK on every call rather than kept here, so each call
        // shows the current number.
        showBadge(badgeMsg, NIMSDK.getMsgService().getTotalUnreadCount());
    }

    @Override
    public void updateUnreadCount(int unreadCount) {
        showBadge(badgeContact, unreadCount);
        contactFragment.setUnreadCount(unreadCount);
    }

    @Override
    public void onHeaderBound(RecyclerView recyclerView, ImageView btnLeft) {
        // The header's button replaces the inherited btnLeft before the list gets the toolbar
        // scroll listener, so whatever that listener does to btnLeft acts on this button.
        this.btnLeft = btnLeft;
        addToolbarScrollListener(recyclerView);
    }

    /**
     * Locates the phone, then asks the weather of its city for the feed header. A failure shows
     * its text there with the refresh button.
     */
    @Override
    public void refreshWeather() {
        // RxPermissions emits one Boolean, which is true only if both location permissions are
        // granted. A refusal shows the no-permission text in place of the weather.
        new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            LocationHelper.getInstance().startLocation(locationListener);
                        } else {
                            showWeatherFailure(R.string.no_permissions);
                        }
                    }
                });
    }

    private void showWeatherFailure(int textId) {
        // cityName is cleared so that the failure text does not appear beside a city left over
        // from an earlier fix. The refresh button is shown with it.
        homeFragment.cityName = "";
        homeFragment.weatherInfo = getString(textId);
        homeFragment.updateWeatherText();
        homeFragment.setWeatherRefreshVisible(true);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // LocationHelper stops the client before this runs, so each refreshWeather leads to
            // one call here. Error code 0 is a fix, and any other code shows as a location
            // failure.
            if (location.getErrorCode() == 0) {
                // The city is stored now but appears only when the weather answer calls
                // updateWeatherText.
                homeFragment.cityName = location.getCity();
                LocationHelper.getInstance().queryWeather(location.getCity(), weatherListener);
            } else {
                showWeatherFailure(R.string.lbs_fail);
            }
        }
    };

    private WeatherSearch.OnWeatherSearchListener weatherListener = new WeatherSearch.OnWeatherSearchListener() {
        @Override
        public void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode) {
            // Only rCode 1000 together with a non-null live result is taken as an answer. Anything
            // else, including a null result, shows the weather failure text.
            if (rCode == 1000 && result != null && result.getLiveResult() != null) {
                LocalWeatherLive live = result.getLiveResult();
                // Example: a temperature of "25" and weather "多云" give "25度  多云".
                homeFragment.weatherInfo = live.getTemperature() + "度  " + live.getWeather();
                homeFragment.updateWeatherText();
                homeFragment.setWeatherRefreshVisible(false);
            } else {
                showWeatherFailure(R.string.lbs_weather_fail);
            }
        }

        @Override
        public void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that did not return RESULT_OK changes nothing, and data is read only
        // after this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 40 hands back a post's list position and ID, and both the feed and the profile
        // list remove that post. The position is -1 when none was sent.
        if (requestCode == 40) {
            int position = data.getIntExtra("position", -1);
            int postId = data.getIntExtra("postID", 0);
            homeFragment.removeTopic(position, postId);
            profileFragment.removeTopic(position, postId);
        } else if (requestCode == 41) {
            // Request 41 leads to the phone login screen. finish keeps the main screen from
            // staying underneath it.
            SessionManager.goToRegPhone(this);
            finish();
        }
    }
}
