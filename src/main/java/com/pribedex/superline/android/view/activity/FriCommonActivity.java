/*
 * Shows a paged list of friends for the user whose id arrives in the targetId extra, under a title
 * header. onCreate builds the list and adapter first, then reads the id and requests the first
 * page. Each later page comes from the adapter's load-more callback, which calls the same
 * loadFriends. currentPage is the page the next request asks for: the page-1 response replaces the
 * list, later pages are appended, and the counter advances only while more pages remain. Tapping a
 * row opens that friend's profile.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.view.adapter.FriendAdapter;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class FriCommonActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Total page count from the last checked response, compared with currentPage to decide whether
     * load-more stays on.
     */
    int totalPage ;
    @BindView(R.id.recyclerView_common)
    RecyclerView recyclerView_common;
    /**
     * Shared with the adapter and the click listener. The page-1 response replaces it and hands
     * the same list to the adapter.
     */
    ArrayList<Friend> friends = new ArrayList<>();
    FriendAdapter adapter;
    /**
     * 1-based page to request next. It advances only after a checked response that still has pages
     * left.
     */
    int currentPage = 1;
    int pageSize = 20;
    /**
     * Read from the intent, with 0 as the default when the extra is missing.
     */
    int targetId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_common;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        loadTargetId();
    }

    private void initView() {
        recyclerView_common.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_common.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        recyclerView_common.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_common.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new FriendAdapter(friends);
        recyclerView_common.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView_common);
        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_base, null);
        addTitleHeader(adapter, headerView, R.string.profile_friends_common, "");
        addToolbarScrollListener(recyclerView_common);
    }

    private void initListener() {
        recyclerView_common.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Order matters here: the id must be set before loadFriends puts it into the request params.
     */
    private void loadTargetId() {
        targetId = getIntent().getIntExtra("targetId", 0);
        loadFriends();
    }

    private void loadFriends() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(targetId)); // 用户id
        params.put("type", String.valueOf(0));
        params.put("page", String.valueOf(currentPage));
        params.put("rows", String.valueOf(pageSize));
        ServiceFactory.createService(ApiService.class)
                .getFriends("https://api.service.example/superline-web/friend/isLogin/profileFriendList", SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseListDataModel<Friend>>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<Friend>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            totalPage = response.body().apiData.getTotalPage();
                            // A currentPage above 1 means this was a load-more request, so the
                            // data is appended and the loading footer is closed. Page 1 replaces
                            // all the data.
                            if (currentPage > 1) { // 加载更多
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                friends = response.body().apiData.getData();
                                if (adapter == null) {
                                    adapter = new FriendAdapter(friends);
                                    recyclerView_common.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(friends);
                                }
                            }
                            // Example: with totalPage 3, after page 1 load-more stays on and
                            // currentPage becomes 2. After page 3, 3 >= 3 turns load-more off and
                            // the counter stays at 3. A totalPage of 0 also turns it off after
                            // page 1.
                            if (currentPage >= totalPage) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                currentPage++;
                            }
                        } else if (currentPage > 1) {
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // Same rule as a failed check: only a load-more request marks the footer
                        // as failed, and the page counter is left unchanged.
                        if (currentPage > 1) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Friend friend = friends.get(position);
            ProfileActivity.start(activity, 0, friend.getId(), "");
        }
    };


    @Override
    public void onLoadMoreRequested() {
        loadFriends();
    }
}
