/*
 * Shows the list from the secondFriendList endpoint in pages of 20 with load-more, and a tap on a
 * row opens that person's profile. onCreate sets the layout, attaches the row listener, then
 * initAdapter builds the adapter, header and toolbar scrolling and fetches page 1. Paging follows
 * one rule: the first page replaces the data, later pages are appended, and page moves forward
 * only after a success while totalPage shows more pages remain.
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
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.FriendSec;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.view.adapter.FriendAdapter3;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class FriSecondActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.recyclerView_second)
    RecyclerView recyclerView_second;

    private LinearLayoutManager layoutManager;
    private FriendAdapter3 adapter;

    /**
     * Click positions index into this list; page 1 replaces it with the server's list, and later
     * pages are added through the adapter.
     */
    ArrayList<FriendSec> friends = new ArrayList<>();

    /**
     * The next page to fetch, counting from 1; it stays the same after a failure so that load-more
     * retries it.
     */
    int page = 1;
    int rows = 20;
    /**
     * Taken from the latest successful response.
     */
    int totalPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_second;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        initAdapter();
    }

    /**
     * Added as an item touch listener on the list; the position is used directly as an index into
     * friends.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            FriendSec sec = friends.get(position);
            ProfileActivity.start(activity, 0, sec.getId(), "");
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.btn_left) {
                return;
            }
            onBackPressed();
        }
    };


    /**
     * 列表初始化
     */
    private void initView() {

        layoutManager = new LinearLayoutManager(activity);
        // Adds a 19 dp gap between rows.
        recyclerView_second.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        recyclerView_second.setLayoutManager(layoutManager);
        recyclerView_second.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_second.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initListener() {
        recyclerView_second.addOnItemTouchListener(itemClickListener);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {

        adapter = new FriendAdapter3(friends);

        recyclerView_second.setAdapter(adapter);

        // Load-more is on from the start, and loadFriends turns it off after the last page.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView_second);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_second, null);
        addTitleHeader(adapter, headerView, R.string.friend_second_title, "");
        addToolbarScrollListener(recyclerView_second);

        // Fetches page 1 only after the adapter, header and load-more listener are in place.
        loadFriends();
    }

    /**
     * Sends only page and rows; the session parameters identify the user.
     */
    private void loadFriends() {
        HashMap params = new HashMap<>();
        params.put("page", page);
        params.put("rows", rows);

        ServiceFactory.createService(ApiService.class)
                .getSecondFriendList("https://api.service.example/superline-web/friend/isLogin/secondFriendList",
                        SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseListDataModel<FriendSec>>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<FriendSec>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            totalPage = response.body().apiData.getTotalPage();

                            // A later page is appended, and the load-more footer is marked
                            // complete.
                            if (page > 1) {
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                friends = response.body().apiData.getData();

                                if (adapter == null) {
                                    adapter = new FriendAdapter3(friends);
                                    recyclerView_second.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(friends);
                                }
                            }

                            // For example, with totalPage 2, page 1 succeeds and page becomes 2;
                            // page 2 succeeds, load-more turns off and page stays at 2.
                            if (page >= totalPage) {
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                                page++;
                            }
                        } else if (page > 1) {
                            adapter.loadMoreFail();
                        }
                    }

                    // A network error on a later page is handled the same way; a first-page error
                    // is left to the base callback.
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (page > 1) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Triggered when the list reaches its end; it fetches the current page value again.
     */
    @Override
    public void onLoadMoreRequested() {
        loadFriends();
    }
}
