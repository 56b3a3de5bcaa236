/*
 * Shows a paged feed of topics in a pull-to-refresh list, topped by a header with the time, the
 * weather, a new-posts tip and a publish button. onActivityCreated wires the listeners and then
 * builds the adapter; the adapter adds the header and loads page 1. loadPosts replaces the list on
 * page 1 and appends on later pages, then either advances page or disables load-more, judged
 * against totalPages. Item clicks first require identity and avatar verification, then open
 * detail, preview, player or profile screens, or toggle a like on the server. The host, when it
 * implements HomeListener, receives tip resets and weather-refresh requests, and pushes weather
 * and time back through the public fields and update methods.
 */
package com.pribedex.superline.android.view.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SelectAnimator;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;
import com.pribedex.superline.android.view.adapter.HomeAdapter;
import com.pribedex.superline.android.view.activity.DetailActivity;
import com.pribedex.superline.android.view.activity.ImagePreviewActivity;
import com.pribedex.superline.android.view.activity.PlayerActivity;
import com.pribedex.superline.android.view.activity.ProfileActivity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the header and retry buttons, and as the adapter's load-more
 * listener, which simply requests the next page.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * These four views are bound in onCreateView and stay null until then.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView_home)
    RecyclerView recyclerView_home;
    @BindView(R.id.view_no_network)
    View view_no_network;
    @BindView(R.id.btn_refresh)
    View btn_refresh;

    /**
     * Holds the createTime of the first item from the latest page-1 load; it is left unchanged
     * when that load returns an empty or null list.
     */
    public String latestCreateTime;
    /**
     * cityName and weatherInfo are read only by updateWeatherText, so a caller sets them and then
     * calls that method.
     */
    public String cityName;
    public String weatherInfo;
    /**
     * Passed as the second argument to the media picker's forResult call in onClick.
     */
    public int requestCode;

    private View weatherRefreshView;
    /**
     * Remembers the requested visibility so initHeader can apply it to a refresh button that did
     * not exist yet.
     */
    private boolean weatherRefreshVisible;
    private TextView newsTipView;
    private TextView timeView;
    private TextView weatherView;
    /**
     * Spacer in the header that is shown whenever the new-topic tip is hidden.
     */
    View blankView;

    /**
     * Shared with the adapter; a page-1 load swaps it for the list from the response.
     */
    ArrayList<TopicInfo> topicList = new ArrayList<>();
    private HomeAdapter topicAdapter;
    /**
     * page is the next page to request; refresh resets it to 1, and each successful load raises it
     * while it is below totalPages.
     */
    private int page = 1;
    private int pageSize = 20;
    private int totalPages;

    /**
     * Stays null when the attached context does not implement HomeListener.
     */
    public HomeListener homeListener;

    public interface HomeListener{
        public void updateNewTopicCount(int count);
        public void refreshWeather();
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the request from the button's selected state: a selected button means the post is
     * liked, so it sends deleteResource with isLiked 0; otherwise it sends postFormData with
     * isLiked 1. Only a response that passes checkResponse updates the count and flips the button,
     * so a failed call leaves the row as it was.
     */
    private void toggleLike(final int position, final View btn_support) {
        TopicInfo bean = topicList.get(position);

        Call<BaseModel> call = null;

        int isLiked = 0;

        HashMap param = new HashMap<>();
        param.put("postId", bean.getId());
        if (btn_support.isSelected()) {
            call = ServiceFactory.createService(ApiService.class).deleteResource("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), param);
            isLiked = 0;
        } else {
            call = ServiceFactory.createService(ApiService.class).postFormData("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), param);
            isLiked = 1;
        }

        // Copied into a final local so the anonymous callback can read it.
        final int finalIsLiked = isLiked;
        call.enqueue(new ApiCallback<BaseModel>(activity, null, "") {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(activity, response)) {
                    updateLikeState(position, finalIsLiked, bean.getId());
                    SelectAnimator.toggleSelect(btn_support);
                }
            }
        });
    }

    /**
     * Shows the spinner at once because setupAdapter starts the first load right after. Returning
     * false from canChildScrollUp makes a pull-down start a refresh even when the list is scrolled
     * away from the top.
     */
    private void initListeners() {
        btn_refresh.setOnClickListener(this);
        recyclerView_home.addOnItemTouchListener(itemClickListener);

        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                return false;
            }
        });
    }

    /**
     * The adapter must exist before initHeader, which adds the header to it; the first page is
     * requested only after both are in place.
     */
    private void setupAdapter() {
        topicAdapter = new HomeAdapter(topicList, 0);
        recyclerView_home.setAdapter(topicAdapter);

        topicAdapter.setEnableLoadMore(true);
        topicAdapter.setOnLoadMoreListener(this, recyclerView_home);
        initHeader();

        loadPosts();
    }

    private void initHeader() {
        // Header views are kept in fields so the public update methods can reach them, and each of
        // those methods checks for null while the header is missing.
        View HeaderView = LayoutInflater.from(activity).inflate(R.layout.head_home, null);
        weatherRefreshView = HeaderView.findViewById(R.id.btn_weather_refresh);
        ImageView btn_publish = HeaderView.findViewById(R.id.btn_publish);
        blankView = HeaderView.findViewById(R.id.view_blank);
        timeView = HeaderView.findViewById(R.id.tv_time);
        weatherView = HeaderView.findViewById(R.id.tv_weather);
        newsTipView = HeaderView.findViewById(R.id.tv_news_tip);
        btn_publish.setOnClickListener(this);
        newsTipView.setOnClickListener(this);
        weatherRefreshView.setOnClickListener(this);
        updateTimeText();
        // A weather result handed over before the header existed shows now.
        updateWeatherText();
        // Reapplies any visibility set through setWeatherRefreshVisible before the header existed.
        setWeatherRefreshVisible(weatherRefreshVisible);

        topicAdapter.addHeaderView(HeaderView);
    }

    /**
     * Only page-1 loads pass swipeRefreshLayout to the callback, so only they are tied to the
     * pull-to-refresh indicator.
     */
    private void loadPosts() {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", page + "");
        param.put("rows", pageSize + "");

        ServiceFactory.createService(ApiService.class).getTopicList("https://api.service.example/superline-web/userpost/isLogin/home/postlist", SessionParams.buildSessionParams(), param)
                .enqueue(new ApiCallback<BaseListDataModel<TopicInfo>>(getActivity(), page == 1 ? swipeRefreshLayout : null, "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<TopicInfo>> response) {
                        if (ResponseUtils.checkResponse(getActivity(), response)) {
                            totalPages = response.body().apiData.getTotalPage();
                            if (page > 1) {
                                topicAdapter.addData(response.body().apiData.getData());
                                topicAdapter.loadMoreComplete();
                            } else {
                                // From here on the fragment and the adapter share the response
                                // list, so lookups by position in the click handlers and updates
                                // read the same data the rows show.
                                topicList = response.body().apiData.getData();
                                if (topicAdapter == null) {
                                    topicAdapter = new HomeAdapter(topicList, 0);
                                    recyclerView_home.setAdapter(topicAdapter);
                                } else {
                                    topicAdapter.setNewData(topicList);
                                }

                                // Guarded because the response list may be empty or null.
                                if(topicList != null && topicList.size() > 0) {
                                    latestCreateTime = topicList.get(0).getCreateTime();
                                }
                                view_no_network.setVisibility(View.GONE);
                            }


                            // Example with totalPages 3: page 1 succeeds and page becomes 2, then
                            // 3; after page 3 succeeds, 3 >= 3 turns load-more off and page stays
                            // 3. An empty result with totalPages 0 also stops at page 1.
                            if (page >= totalPages) {
                                //数据全部加载完毕
                                topicAdapter.setEnableLoadMore(false);
                            } else {
                                topicAdapter.setEnableLoadMore(true);
                                ++page;
                            }
                        } else if (page > 1) {
                            topicAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        view_no_network.setVisibility(View.VISIBLE);
                        SnackbarUtils.showSnackbar(getActivity().getWindow().getDecorView(),
                                MyApplication.getInstance().getString(R.string.no_network));
                    }
                });
    }

    /**
     * A count above zero shows the tip with that count and hides the spacer; zero or less does the
     * reverse. Requires the header, because newsTipView is not null-checked.
     */
    public void showNewTopicCount(int newTopicCount){
        if(newTopicCount > 0) {
            newsTipView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            newsTipView.setText("有" + newTopicCount +"条新动态，点击刷新");
        }else{
            newsTipView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the row only when the position is in range and still holds postId, so a stale
     * position cannot remove a different post.
     */
    public void  removeTopic(int position, int postId){
        if(topicList != null && position >= 0 && position < topicList.size()) {
            TopicInfo topicInfo = topicList.get(position);
            if(topicInfo != null && topicInfo.getId() == postId) {
                if(topicAdapter != null){
                    topicAdapter.remove(position);
                }
            }
        }
    }

    /**
     * Applies a like change only when the position still holds postId. Example: likeCount 5 with
     * isLiked 1 becomes 6, and with isLiked 0 becomes 4. The view-update flag is set before
     * setData hands the item back to the adapter.
     */
    public void updateLikeState(int position, int isLiked, int postId){
        if(topicList != null && position >= 0 && position < topicList.size()) {
            TopicInfo topicInfo = topicList.get(position);
            if(topicInfo != null && topicInfo.getId() == postId) {
                int oldLikeCount = topicInfo.getLikeCount();
                int newLikeCount = 0;
                if(isLiked == 0) {
                    newLikeCount = oldLikeCount - 1;
                }else{
                    newLikeCount = oldLikeCount + 1;
                }
                topicInfo.setUpdateView(true);
                topicInfo.setLikeCount(newLikeCount);
                topicInfo.setIsLiked(isLiked);
                if(topicAdapter != null) {
                    topicAdapter.setData(position, topicInfo);
                }
            }
        }
    }

    /**
     * Safe to call before the header exists: the flag is stored and applied later by initHeader.
     */
    public void setWeatherRefreshVisible(boolean visible) {
        weatherRefreshVisible = visible;
        if(weatherRefreshView != null) {
            weatherRefreshView.setVisibility(visible == true? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the tip both here and in the host, restarts at page 1, and scrolls to the top
     * immediately rather than after the load returns.
     */
    public void refresh(){
        showNewTopicCount(0);
        homeListener.updateNewTopicCount(0);
        page = 1;
        loadPosts();
        recyclerView_home.scrollToPosition(0);
    }

    /**
     * With an empty cityName only weatherInfo shows; otherwise the city and the weather are joined
     * by three spaces.
     */
    public void updateWeatherText(){
        if(weatherView != null) {
            if (StringUtil.isEmpty(cityName)) {
                weatherView.setText(weatherInfo);
            } else {
                weatherView.setText(cityName + "   " + weatherInfo);
            }
        }
    }

    public void updateTimeText(){
        if(timeView != null) {
            timeView.setText(DateUtil.formatCurrentTime(activity));
        }
    }

    /**
     * Both handlers stop unless checkIdVerified and checkHeadVerified pass, and both index
     * topicList with the position the adapter passes in.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            if(SessionManager.checkIdVerified(activity, true)) {
                if(!SessionManager.checkHeadVerified(activity, true)) {
                    return;
                }
                DetailActivity.start(activity, 0, position, topicList.get(position));
            }
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            if(SessionManager.checkIdVerified(activity, true)) {
                if(!SessionManager.checkHeadVerified(activity, true)) {
                    return;
                }
                TopicInfo bean = topicList.get(position);
                switch (view.getId()) {
                    case R.id.view_content_root:
                        // postType 0 opens the image preview; any other type opens the player with
                        // the cover and video URLs.
                        if(bean.getPostType() == 0) {
                            String imgUrl = bean.getImageUrl();
                            if(StringUtil.isEmpty(imgUrl)){
                                return;
                            }

                            // imageUrl holds comma-separated URLs, and each one becomes a preview
                            // page.
                            ArrayList<String> urlList = new ArrayList(Arrays.asList(imgUrl.split(",")));
                            //首张图片比例不为1时传2
                            int cropRatioType = 1;
                            if(urlList != null && urlList.size() > 0 && ImageSizeUtils.getScaleRatio(urlList.get(0)) != 1.0f){
                                cropRatioType = 2;
                            }
                            // The preview opens on the pager page currently shown in the row, or
                            // on page 0 when the row has no pager.
                            ViewPagerFixed viewPager = view.findViewById(R.id.viewPager);
                            int currentPosition = 0;
                            if(viewPager != null) {
                                currentPosition = viewPager.getCurrentItem();
                            }
                            ImagePreviewActivity.launch(activity, urlList, currentPosition, cropRatioType);
                        }else{
                            PlayerActivity.start(activity, 1, bean.getVideoCoverUrl(), bean.getVideoUrl() );
                        }


                        break;
                    case R.id.tv_comment:
                        DetailActivity.start(activity, 1, position, topicList.get(position));
                        break;
                    case R.id.img_usericon:
                        ProfileActivity.start(activity, 0, bean.getUserId(), "");
                        break;
                    case R.id.btn_support:
                        // The clicked view is the like button itself, and its selected state
                        // decides whether toggleLike likes or unlikes.
                        toggleLike(position, view);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onLoadMoreRequested() {
        loadPosts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sets up the list once the views are bound; change animations are then switched off so that
     * setData in updateLikeState redraws a row in place without a cross-fade.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setProgressViewEndTarget(true, 400);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefresh_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipeRefresh_bg_color);
        // Spacing between items is 40 dp converted to pixels.
        recyclerView_home.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(40.0f), true));
        recyclerView_home.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_home.setHasFixedSize(true);

        ((SimpleItemAnimator) recyclerView_home.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setupAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof HomeListener){
            homeListener = (HomeListener)context;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                if(SessionManager.checkIdVerified(activity, true)) {
                    if(!SessionManager.checkHeadVerified(activity, true)) {
                        return;
                    }

                    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if(aBoolean == true) {
                                        com.zhihu.matisse.Matisse.from(activity)
                                                .choose(com.zhihu.matisse.MimeType.ofAll(), false)
                                                .showSingleMediaType(false)
                                                .countable(true)
                                                .capture(true)
                                                .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true,
                                                        "com.pribedex.superline.android.fileprovider"))
                                                .maxSelectable(9)
                                                .addFilter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                                .forResult(23, requestCode);
                                    }else{
                                        // A denied permission only shows a snackbar anchored to
                                        // the clicked button.
                                        SnackbarUtils.showSnackbar(v, R.string.no_permissions);
                                    }
                                }
                            });
                }

                break;
            // The retry button and the new-topic tip both lead to a full refresh.
            case R.id.btn_refresh:
            case R.id.tv_news_tip:
                refresh();
                break;
            case R.id.btn_weather_refresh:
                homeListener.refreshWeather();
                break;
            default:
                break;
        }
    }
}
