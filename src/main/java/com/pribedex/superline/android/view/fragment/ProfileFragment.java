/*
 * Shows one user's profile: a header with portrait, name, introduction, subscriber count, two
 * action buttons and, for other users, a horizontal friend strip, above a paged list of that
 * user's posts. onCreate reads the arguments and decides isSelf, and onActivityCreated builds the
 * adapter and header, wires the listeners and calls loadProfileIfReady. loadUserProfile fetches
 * the user, and bindUserInfo fills the header. For the own profile it then loads posts directly;
 * for others it loads the friend strip first and then the posts. page and totalPage are shared by
 * pull-to-refresh, load-more and loadPosts. Button taps act on the button's current label, and
 * most server actions end by reloading the profile.
 */
package com.pribedex.superline.android.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SelectAnimator;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.view.activity.ChatActivity;
import com.pribedex.superline.android.view.activity.DetailActivity;
import com.pribedex.superline.android.view.activity.EditUserInfoActivity;
import com.pribedex.superline.android.view.activity.FriCommonActivity;
import com.pribedex.superline.android.view.activity.FriOtherActivity;
import com.pribedex.superline.android.view.activity.ImagePreviewActivity;
import com.pribedex.superline.android.view.activity.PlayerActivity;
import com.pribedex.superline.android.view.activity.ProfileActivity;
import com.pribedex.superline.android.view.activity.SettingActivity;
import com.pribedex.superline.android.view.adapter.FriendHorAdapter;
import com.pribedex.superline.android.view.adapter.HomeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Backing list for the post adapter, replaced by the server list on each first-page load. The
     * click handlers index it with adapter positions, so it has to match the adapter's data.
     */
    private ArrayList<TopicInfo> topics = new ArrayList<>();
    private HomeAdapter topicAdapter;
    /**
     * Compared with 1, which gives the settings icon and opens settings from the left button, and
     * with 2, which offers agree and refuse for friRequest. It is reset to 0 after blacklisting or
     * refusing, so the next bind shows the ordinary buttons.
     */
    private int fromType;

    private ImageView userIcon;

    private TextView firstButton;
    private TextView secondButton;
    private ImageView publishButton;
    private ImageView subBubble;
    private View bottomView;
    private TextView subTip;
    private TextView listTitle;
    private TextView listSubTitle;
    private TextView subscribeCount;

    private TextView friendsTip;
    private RecyclerView friendsRecyclerView;

    @BindView(R.id.recyclerView_profile)
    RecyclerView recyclerView_profile;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True when the target id or target account id matches the stored current user; chosen once in
     * onCreate.
     */
    private boolean isSelf;
    private UserInfo userInfo;
    /**
     * Read only when fromType is 2, by bindUserInfo and the agree and refuse actions, so it must
     * be set before the profile binds in that case.
     */
    public FriRequest friRequest;
    private int targetId;
    private String targetYxId;
    /**
     * Next page to request. It is reset to 1 by refresh paths and advanced by loadPosts only after
     * a successful page that is not the last.
     */
    private int page = 1;
    private int totalPage;
    /**
     * Page size sent with every post-list request.
     */
    private int rows = 20;
    public int likeStatus;

    /**
     * Set in onAttach only when the host implements ProfileCallback. bindUserInfo calls it without
     * a null check for other users' profiles, so such hosts must implement it.
     */
    public ProfileCallback callback;

    /**
     * Packs the three values into the arguments bundle that onCreate reads back.
     */
    public static ProfileFragment newInstance(int fromType, int targetId, String targetYxId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("fromType", fromType);
        args.putInt("targetId", targetId);
        args.putString("targetYxId", targetYxId);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
        // Keeps targetYxId non-null until onCreate replaces it from the arguments.
        targetYxId = "";
    }

    /**
     * Item touch listener for the post list. Positions from its callbacks index topics directly.
     */
    OnItemClickListener topicClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The second argument is 0 here and 1 from the comment button; otherwise the two
            // launches are the same.
            DetailActivity.start(activity, 0, position, topics.get(position));
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.tv_comment: {
                    DetailActivity.start(activity, 1, position, topics.get(position));
                    break;
                }

                case R.id.btn_support: {
                    likeTopic(position, view);
                    break;
                }

                // For postType 0 the content area opens an image preview. Any other type plays the
                // video with its cover.
                case R.id.view_content_root: {
                    TopicInfo topicInfo = topics.get(position);
                    if (topicInfo.getPostType() == 0) {
                        String imageString = topicInfo.getImageUrl();
                        if (StringUtil.isEmpty(imageString)) {
                            return;
                        }
                        // imageUrl holds comma-separated addresses, so "a.jpg,b.jpg" gives two
                        // entries. The emptiness check above keeps a blank string from becoming a
                        // one-entry list.
                        ArrayList<String> images = new ArrayList<>(Arrays.asList(imageString.split(",")));
                        // cropRatioType becomes 2 when the first image's scale ratio is not exactly
                        // 1.0.
                        int cropRatioType = 1;
                        if (images != null && images.size() > 0) {
                            float scaleRatio = ImageSizeUtils.getScaleRatio(images.get(0));
                            if (scaleRatio != 1.0f) {
                                cropRatioType = 2;
                            }
                        }
                        // The preview starts at the image the row's pager currently shows, or at 0
                        // when the row has no pager.
                        ViewPagerFixed viewPager = view.findViewById(R.id.viewPager);
                        int currentPosition = 0;
                        if (viewPager != null) {
                            currentPosition = viewPager.getCurrentItem();
                        }
                        ImagePreviewActivity.launch(activity, images, currentPosition, cropRatioType);
                    } else {
                        PlayerActivity.start(activity, 1, topicInfo.getVideoCoverUrl(), topicInfo.getVideoUrl());
                    }
                    break;
                }
            }
        }
    };

    /**
     * Opens the tapped friend's own profile with fromType 0 and no account id, reading the friend
     * from the strip adapter's data.
     */
    OnItemClickListener friendClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Friend friend = (Friend) adapter.getData().get(position);
            ProfileActivity.start(activity, 0, friend.getId(), "");
        }
    };

    /**
     * The button's selected state is read as "already liked". A selected button sends a delete to
     * unlike, otherwise a post to like. The chosen status is kept per request in likeStatus and
     * applied, together with the selection toggle, only after the server accepts.
     */
    private void likeTopic(final int position, final View v) {
        final TopicInfo topicInfo = topics.get(position);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("postId", String.valueOf(topicInfo.getId()));
        Call<BaseModel> request;
        // Final local so the callback reads the status chosen for this request, not a later tap's.
        final int likeStatus;
        if (v.isSelected()) {
            likeStatus = 0;
            request = ServiceFactory.createService(ApiService.class).deleteResource("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), paramMap);
        } else {
            likeStatus = 1;
            request = ServiceFactory.createService(ApiService.class).postFormData("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), paramMap);
        }
        request.enqueue(new ApiCallback<BaseModel>(activity, null, "") {
            @Override
            public void onResult(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(activity, response)) {
                    // updateLike checks that the post at this index still has the same id, so a
                    // list that changed while the request was pending is left alone.
                    updateLike(position, likeStatus, topicInfo.getId());
                    SelectAnimator.toggleSelect(v);
                }
            }
        });
    }

    /**
     * Looks up the header widgets in the inflated header and routes all their clicks to onClick.
     * It must run on the same view that was passed to bindHeaderView.
     */
    private void initViews(View headerView) {
        // The right button stays hidden until bindUserInfo shows it for other users' profiles.
        btnRight.setImageResource(R.drawable.icon_menu_more);
        btnRight.setVisibility(View.GONE);

        bottomView = headerView.findViewById(R.id.view_bottom);
        userIcon = headerView.findViewById(R.id.img_usericon);
        firstButton = headerView.findViewById(R.id.btn_one);
        secondButton = headerView.findViewById(R.id.btn_two);
        subscribeCount = headerView.findViewById(R.id.tv_count_sub);
        subTip = headerView.findViewById(R.id.tv_sub_tip);
        listTitle = headerView.findViewById(R.id.tv_list_title);
        listSubTitle = headerView.findViewById(R.id.tv_list_subTitle);
        subBubble = headerView.findViewById(R.id.bubble_sub);
        publishButton = headerView.findViewById(R.id.btn_publish_pro);

        friendsTip = headerView.findViewById(R.id.tv_friends_tip);
        friendsRecyclerView = headerView.findViewById(R.id.recyclerView_friends_hor);

        subBubble.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    /**
     * Adds a "more" footer only when the strip has more than 7 items. With 8 friends a footer
     * appears; with 7 it does not. Existing footers are removed first, so repeated binds do not
     * stack them.
     */
    private void addMoreFooter(FriendHorAdapter friendAdapter) {
        int itemCount = friendAdapter.getItemCount();
        if (itemCount > 7) {
            friendAdapter.removeAllFooterView();
            View footerView = LayoutInflater.from(activity).inflate(R.layout.footer_contact_hor, null);
            // The footer is inserted after the last current item.
            friendAdapter.addFooterView(footerView, friendAdapter.getItemCount(), 0);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // userInfo is read at tap time, so the footer follows the latest loaded
                    // profile. For a friend it opens that user's friend list; otherwise it opens
                    // the other screen.
                    bundle.putInt("targetId", userInfo.getId());
                    if (userInfo.getIsFriend() == 1) {
                        openActivity(FriOtherActivity.class, bundle);
                    } else { //共同好友
                        openActivity(FriCommonActivity.class, bundle);
                    }
                }
            });
        }
    }

    private void showFriends(ArrayList<Friend> data) {
        // Removing before adding keeps repeated profile reloads from registering the same listener
        // twice.
        friendsRecyclerView.removeOnItemTouchListener(friendClickListener);
        friendsRecyclerView.addOnItemTouchListener(friendClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        friendsRecyclerView.setLayoutManager(linearLayoutManager);
        // A new layout manager and adapter are set on every bind, and the footer is decided after
        // the data is in the adapter.
        FriendHorAdapter friendAdapter = new FriendHorAdapter(data);
        friendsRecyclerView.setAdapter(friendAdapter);

        addMoreFooter(friendAdapter);
    }

    /**
     * The adapter is created over the still-empty list so the header can be attached before any
     * data arrives. Load-more calls back into onLoadMoreRequested on this fragment.
     */
    private void setupTopicList() {
        topicAdapter = new HomeAdapter(topics, 1);
        recyclerView_profile.setAdapter(topicAdapter);
        topicAdapter.setEnableLoadMore(true);
        topicAdapter.setOnLoadMoreListener(this, recyclerView_profile);

        addProfileHeader();
    }

    private void setupListeners() {
        recyclerView_profile.addOnItemTouchListener(topicClickListener);

        // Shows the spinner for the first load. Only a successful profile response with a user
        // clears it.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging and reloads the whole profile, which reloads the posts
                // in turn.
                page = 1;
                loadUserProfile();
            }
        });

        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Returning false tells the layout the list can never scroll up, so a downward
                // drag starts a refresh at any scroll position.
                return false;
            }
        });
    }

    private void addProfileHeader() {
        // Inflated without a parent; bindHeaderView attaches it to the adapter, and initViews then
        // finds the widgets inside it.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.head_profile, null);
        bindHeaderView(topicAdapter, convertView, "", "");
        initViews(convertView);
    }

    /**
     * Called after each first-page load on another user's profile. setHeaderFooterEmpty(true,
     * true) keeps the header visible above the empty view when there are no posts.
     */
    private void showEmptyView() {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.empty_view_base, null);
        topicAdapter.setEmptyView(convertView);
        topicAdapter.setHeaderFooterEmpty(true, true);
        TextView textView = convertView.findViewById(R.id.tv_tip);
        textView.setText(R.string.profile_null_tip);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.icon_topic_tip), null, null);
    }

    /**
     * Requires a non-null userInfo and a header already set up by initViews. It also starts the
     * next loads, so each successful profile response reloads posts and, for others, the friend
     * strip.
     */
    private void bindUserInfo() {
        tvTitle.setText(userInfo.getName());
        tvSubtitle.setText(userInfo.getIntroduction());
        String portrait = userInfo.getPortrait();
        Context appContext = MyApplication.getAppContext();
        // The portrait address is resized for a 60dp square before loading.
        ImageLoader.with(appContext).load(ImageSizeUtils.getResizedUrl(portrait, ScreenUtil.dpToPx(60.0F))).into(userIcon);

        firstButton.setVisibility(View.VISIBLE);

        // A count of zero hides both the count and its tip. A count of 12 shows "12" followed by a
        // fixed suffix.
        if (userInfo.getTotalSubscribe() == 0) {
            subscribeCount.setVisibility(View.GONE);
            subTip.setVisibility(View.GONE);
        } else {
            subscribeCount.setText(userInfo.getTotalSubscribe() + "人");
            subscribeCount.setVisibility(View.VISIBLE);
            subTip.setVisibility(View.VISIBLE);
        }

        // The own profile hides the friend strip and the second button, and goes straight to the
        // posts.
        if (isSelf) {
            btnRight.setVisibility(View.GONE);

            friendsTip.setVisibility(View.GONE);
            friendsRecyclerView.setVisibility(View.GONE);

            secondButton.setVisibility(View.INVISIBLE);
            firstButton.setText(R.string.btn_edit);
            subTip.setText(R.string.sub_tip);
            listTitle.setText(R.string.list_title_mine);
            if (fromType == 1) {
                btnLeft.setImageResource(R.drawable.icon_setting);
            }
            loadPosts();
        } else {
            // The host gets the list and the left button only for other users' profiles.
            callback.onHeaderBound(recyclerView_profile, btnLeft);

            btnRight.setVisibility(View.VISIBLE);

            subTip.setText(R.string.sub_tip_other);
            listTitle.setText(R.string.list_title_other);
            btnLeft.setImageResource(R.drawable.icon_back);
            if (userInfo.getIsFriend() == 1) {
                friendsTip.setText(R.string.profile_friends_other);
                secondButton.setVisibility(View.INVISIBLE);
                firstButton.setText(R.string.btn_send_msg);
            } else {
                friendsTip.setText(R.string.profile_friends_common);
                secondButton.setVisibility(View.VISIBLE);
                // Agree and refuse are offered only when opened with fromType 2 and the request's
                // status is 0. Every other non-friend gets add friend and subscribe.
                if (fromType == 2 && friRequest.getStatus() == 0) {
                    firstButton.setText(R.string.btn_agree_fri);
                    secondButton.setText(R.string.btn_refuse_fri);
                } else {
                    firstButton.setText(R.string.btn_add_fri);
                    // isSuscribe 0 shows the subscribe label unselected; any other value shows the
                    // cancel label selected.
                    secondButton.setText(userInfo.getIsSuscribe() == 0 ? R.string.btn_sub_fri : R.string.btn_sub_cancle_fri);
                    secondButton.setSelected(userInfo.getIsSuscribe() != 0);
                }
            }
            // Posts load after the friend list, whether that request succeeds or fails.
            loadFriendList();
        }
    }

    /**
     * Shows the subscribe bubble once per install, and only when the second button carries the
     * subscribe label. If the label differs, the flag stays true, so a later profile can still
     * show the bubble.
     */
    private void showFirstSubTip() {
        if (PreferenceStore.getBoolean(activity, "firstTipSub", true)) {
            if (secondButton == null) return;
            if (!secondButton.getText().equals(activity.getString(R.string.btn_sub_fri))) return;
            PreferenceStore.putBoolean(activity, "firstTipSub", false);
            subBubble.setVisibility(View.VISIBLE);
        }
    }

    private void loadFriendList() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userid", String.valueOf(userInfo.getId()));
        // Type 1 asks for the user's friends and 0 for common friends, matching the footer's
        // choice of screen; only the first 10 are fetched.
        paramMap.put("type", String.valueOf(userInfo.getIsFriend() == 1 ? 1 : 0));
        paramMap.put("page", String.valueOf(1));
        paramMap.put("rows", String.valueOf(10));
        ServiceFactory
                .createService(ApiService.class)
                .getFriends("https://api.service.example/superline-web/friend/isLogin/profileFriendList", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseListDataModel<Friend>>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseListDataModel<Friend>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            ArrayList<Friend> data = response.body().getApiData().getData();
                            // An empty or missing list leaves the strip's visibility as it was.
                            if (data != null && data.size() > 0) {
                                friendsTip.setVisibility(View.VISIBLE);
                                friendsRecyclerView.setVisibility(View.VISIBLE);
                                showFriends(data);
                            }
                        }
                        // Posts are requested here and in onError, so a failing friend list never
                        // blocks the post list.
                        loadPosts();
                    }

                    @Override
                    public void onError() {
                        loadPosts();
                    }
                });
    }


    /**
     * On success the profile is reloaded so isFriend, the buttons and the menu rebind.
     */
    private void deleteFriend() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("friendId", String.valueOf(userInfo.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .deleteComment("https://api.service.example/superline-web/friend/isLogin/friend", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                        }
                    }
                });
    }

    /**
     * Used for both the non-friend menu item and the friend's second item.
     */
    private void addToBlacklist() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("blacklistId", String.valueOf(userInfo.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .postAccept("https://api.service.example/superline-web/userRelation/isLogin/blacklist", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                            // The rebind happens later, in the profile response callback, which
                            // reads fromType then, so resetting it after enqueueing takes effect.
                            fromType = 0;
                        }
                    }
                });
    }

    /**
     * subscribe and unsubscribe send the same key through a post and a delete. The reload flips
     * the second button's label and selection.
     */
    private void subscribe() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("subscribeId", String.valueOf(userInfo.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .postSubscribe("https://api.service.example/superline-web/userRelation/isLogin/subscribe", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                        }
                    }
                });
    }

    private void unsubscribe() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("subscribeId", String.valueOf(userInfo.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .deleteSubscribe("https://api.service.example/superline-web/userRelation/isLogin/subscribe", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                        }
                    }
                });
    }


    /**
     * Shows the server's message in a snackbar and does not reload, so the buttons keep their
     * labels.
     */
    private void sendFriendRequest() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("invitee", String.valueOf(userInfo.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .postVerify("https://api.service.example/superline-web/friend/isLogin/friendRequest", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            String msg = response.body().getMsg();
                            SnackbarUtils.showSnackbar(btnLeft, msg);
                        }
                    }
                });
    }

    /**
     * Sends both the other user's id and the pending request's id. On success it reloads the
     * profile and broadcasts an action so registered receivers can refresh.
     */
    private void agreeFriendRequest() {
        AppLog.info("friRequest:" + friRequest);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("invitee", String.valueOf(userInfo.getId()));
        paramMap.put("id", String.valueOf(friRequest.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .postAcceptFriend("https://api.service.example/superline-web/friend/isLogin/friend", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                            activity.sendBroadcast(new Intent("superline_action_refresh_friend"));
                        }
                    }
                });
    }

    /**
     * Needs only the request id. On success it reloads, drops fromType to 0 and broadcasts a
     * request-refresh action.
     */
    private void refuseFriendRequest() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("id", String.valueOf(friRequest.getId()));
        ServiceFactory
                .createService(ApiService.class)
                .deleteFriendRequest("https://api.service.example/superline-web/friend/isLogin/friendRequest", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            loadUserProfile();
                            fromType = 0;
                            activity.sendBroadcast(new Intent("superline_action_refresh_request"));
                        }
                    }
                });
    }

    /**
     * Loads only when both session checks pass. Otherwise nothing is requested and the refresh
     * spinner turned on in setupListeners stays on.
     */
    public void loadProfileIfReady() {
        if (SessionManager.checkIdVerified(activity, false) &&
                SessionManager.checkHeadVerified(activity, false)) {
            loadUserProfile();
        }
    }

    /**
     * Removes a post only if the index is in range and the post there still has the given id, so a
     * stale index does nothing.
     */
    public void removeTopic(int index, int topicId) {
        if (topics != null && index >= 0 && index < topics.size()) {
            TopicInfo topicInfo = topics.get(index);
            if (topicInfo != null && topicInfo.getId() == topicId) {
                if (topicAdapter != null) {
                    topicAdapter.remove(index);
                }
            }
        }
    }

    /**
     * Adjusts the count by one: with 5 likes, status 0 gives 4 and status 1 gives 6. The row is
     * then redrawn through the adapter; the same index and id check as removeTopic guards it.
     */
    public void updateLike(int index, int likeStatus, int topicId) {
        if (topics != null && index >= 0 && index < topics.size()) {
            TopicInfo topicInfo = topics.get(index);
            if (topicInfo != null && topicInfo.getId() == topicId) {
                int count = topicInfo.getLikeCount();
                if (likeStatus == 0) {
                    count--;
                } else {
                    count++;
                }
                topicInfo.setUpdateView(true);
                topicInfo.setLikeCount(count);
                topicInfo.setIsLiked(likeStatus);

                if (topicAdapter != null) {
                    topicAdapter.setData(index, topicInfo);
                }
            }
        }
    }

    /**
     * Restarts the post list from page 1 without refetching the header.
     */
    public void reloadPosts() {
        page = 1;
        loadPosts();
    }

    /**
     * On success this rebinds the whole header, and bindUserInfo then reloads the posts from the
     * first page and, for other users, the friend strip.
     */
    public void loadUserProfile() {
        // Reset here as well, because bindUserInfo ends by loading posts from the current page.
        page = 1;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("targetId", String.valueOf(targetId));
        paramMap.put("targetYxId", targetYxId);
        ServiceFactory
                .createService(ApiService.class)
                .getUserInfo("https://api.service.example/superline-web/user/isLogin/profile", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseDataModel<UserInfo>>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseDataModel<UserInfo>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            userInfo = response.body().getApiData().getData();
                            if (userInfo != null) {
                                bindUserInfo();
                                // Stores the portrait when the profile is the current user's, so
                                // stored copies stay current after an edit.
                                if (targetId == PreferenceStore.getUserId()) {
                                    PreferenceStore.putString(activity, "portrait", userInfo.getPortrait());
                                }
                                // The spinner stops only on success with a user; a failed or empty
                                // response leaves it running.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
    }

    /**
     * Reveals the list section and may show the subscribe bubble; this runs after bindUserInfo has
     * set the button labels. The null checks cover calls made before the header exists.
     */
    public void loadPosts() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            showFirstSubTip();
        }

        if (listTitle != null) {
            listTitle.setVisibility(View.VISIBLE);
        }

        if (listSubTitle != null) {
            listSubTitle.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("targetId", String.valueOf(targetId));
        paramMap.put("targetYxId", targetYxId);
        paramMap.put("page", page + "");
        paramMap.put("rows", rows + "");

        ServiceFactory
                .createService(ApiService.class)
                .getTopicList("https://api.service.example/superline-web/userpost/isLogin/profile/postlist", SessionParams.buildSessionParams(), paramMap)
                .enqueue(new ApiCallback<BaseListDataModel<TopicInfo>>(getActivity(), null, "") {
                    @Override
                    public void onResult(Response<BaseListDataModel<TopicInfo>> response) {
                        if (ResponseUtils.checkResponse(getActivity(), response)) {
                            totalPage = response.body().apiData.getTotalPage();
                            // Later pages are appended and finish the load-more row. Page 1
                            // replaces the list, creating the adapter only if none exists yet.
                            if (page > 1) {
                                topicAdapter.addData(response.body().apiData.getData());
                                topicAdapter.loadMoreComplete();
                            } else {
                                topics = response.body().apiData.getData();
                                if (topicAdapter == null) {
                                    topicAdapter = new HomeAdapter(topics, 1);
                                    recyclerView_profile.setAdapter(topicAdapter);
                                } else {
                                    topicAdapter.setNewData(topics);
                                }

                                //展示发布
                                if (isSelf) {
                                    if (topics != null && topics.size() > 0) {
                                        publishButton.setVisibility(View.GONE);
                                    } else {
                                        publishButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showEmptyView();
                                }
                            }
                            // With totalPage 3, page 1 succeeds and page becomes 2; load-more
                            // fetches 2 and page becomes 3; page 3 then disables load-more. A
                            // totalPage of 0 disables it after page 1.
                            if (page >= totalPage) {
                                topicAdapter.setEnableLoadMore(false);
                            } else {
                                topicAdapter.setEnableLoadMore(true);
                                page++;
                            }
                        } else if (page > 1) {
                            topicAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        // A failed later page, like a refused one, ends load-more with a failure,
                        // whose row offers a retry.
                        if (page > 1) {
                            topicAdapter.loadMoreFail();
                        }
                    }
                });
    }


    /**
     * The adapter and header must exist before the listeners and the first load, so this order is
     * required.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTopicList();
        setupListeners();
        loadProfileIfReady();
    }

    /**
     * Keeps the host as callback only if it implements ProfileCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileCallback) {
            callback = (ProfileCallback) context;
        }
    }

    /**
     * Both action buttons act on their current label, compared with the localized strings, so the
     * labels set in bindUserInfo decide each action.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_one: {
                if (firstButton.getText().equals(getString(R.string.btn_edit))) {
                    // The editor receives the profile's current name, portrait and introduction.
                    Intent intent = new Intent(activity, EditUserInfoActivity.class);
                    intent.putExtra("name", userInfo.getName());
                    intent.putExtra("portrait", userInfo.getPortrait());
                    intent.putExtra("intro", userInfo.getIntroduction());
                    startActivity(intent);
                } else if (firstButton.getText().equals(getString(R.string.btn_send_msg))) {
                    ChatActivity.start(activity, userInfo.getYunxinId());
                } else if (firstButton.getText().equals(getString(R.string.btn_agree_fri))) {
                    agreeFriendRequest();
                } else if (firstButton.getText().equals(getString(R.string.btn_add_fri))) {
                    sendFriendRequest();
                }
                break;
            }
            case R.id.btn_two: {
                if (secondButton.getText().equals(getString(R.string.btn_refuse_fri))) {
                    refuseFriendRequest();
                } else if (secondButton.getText().equals(getString(R.string.btn_sub_fri))) {
                    subBubble.setVisibility(View.GONE);
                    subscribe();
                } else if (secondButton.getText().equals(getString(R.string.btn_sub_cancle_fri))) {
                    unsubscribe();
                }
                break;
            }
            case R.id.btn_left:
                // With fromType 1 the left button opens settings with request code 41; otherwise
                // it closes the host.
                if (fromType == 1) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivityForResult(intent, 41);
                } else {
                    activity.finish();
                }
                break;

            case R.id.bubble_sub:
                subBubble.setVisibility(View.GONE);
                break;

            case R.id.btn_right:
                String[] items;
                // A friend gets two items and others get one. Index 0 for a friend deletes the
                // friend. Index 1 for a friend, and index 0 for a non-friend, both reach
                // addToBlacklist.
                if (userInfo.getIsFriend() == 1) {
                    items = new String[]{getString(R.string.delete_friend), getString(R.string.delete_and_black)};
                } else {
                    items = new String[]{getString(R.string.black)};
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 && userInfo.getIsFriend() == 1) {
                            deleteFriend();
                        } else {
                            addToBlacklist();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog dialog = builder.setItems(items, listener).create();
                dialog.show();
                break;

            case R.id.btn_publish_pro: {
                // Asks for storage permission first and opens the media picker only if it is
                // granted. The picker allows up to 9 items and capture, and its result comes back
                // with code 23.
                com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    com.zhihu.matisse.Matisse.from(activity)
                                            .choose(com.zhihu.matisse.MimeType.ofAll(), false)
                                            .showSingleMediaType(false)
                                            .countable(true)
                                            .capture(true)
                                            .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.pribedex.superline.android.fileprovider"))
                                            .maxSelectable(9)
                                            .addFilter(new ImageSizeFilter(320, 320, 5242880))
                                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                            .thumbnailScale(0.85f)
                                            .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                            .forResult(23, 0);
                                } else {
                                    // A denied permission only shows a snackbar.
                                    SnackbarUtils.showSnackbar(v, R.string.no_permissions);
                                }
                            }
                        });
                break;
            }
            // Previews the portrait on its own at index 0 with scale 1, once the profile has
            // loaded.
            case R.id.img_usericon:
                if (userInfo == null) return;
                ArrayList<String> images = new ArrayList<>();
                images.add(userInfo.getPortrait());
                ImagePreviewActivity.launch(activity, images, 0, 1);
                break;
        }
    }

    /**
     * Missing arguments fall back to 0 and an empty account id. isSelf is true when either id
     * matches the stored current user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getArguments() != null ? getArguments().getInt("fromType") : 0;
        targetId = getArguments() != null ? getArguments().getInt("targetId") : 0;
        targetYxId = getArguments() != null ? getArguments().getString("targetYxId") : "";
        if (targetId == PreferenceStore.getUserId() || (targetYxId != null && targetYxId.equals(PreferenceStore.getYunxinAccid()))) {
            isSelf = true;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binds the annotated recycler view and refresh layout to the inflated view.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * page already points to the next page, advanced by the previous successful load.
     */
    @Override
    public void onLoadMoreRequested() {
        loadPosts();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the spinner's end position and colours, 40dp item spacing and a vertical layout.
        swipeRefreshLayout.setProgressViewEndTarget(true, 400);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefresh_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipeRefresh_bg_color);

        recyclerView_profile.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(40.0F)));
        recyclerView_profile.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_profile.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_profile.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Implemented by the host to receive the post list and left button after an other-user header
     * is bound.
     */
    public interface ProfileCallback {
        void onHeaderBound(RecyclerView recyclerView_profile, ImageView btn_left);
    }

}
