/*
 * Lists the friends of the user given by the targetId intent extra, in pages of 20 with load-more,
 * and lets the viewer open a profile or send a friend request. onCreate builds the list and
 * adapter, attaches the row click listener, then reads targetId and fetches the first page. A
 * successful first page replaces the data and later pages are appended. page moves forward only
 * after a success while totalPage shows more pages remain, and onLoadMoreRequested fetches
 * whatever page currently holds.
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
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.view.adapter.OtherFriendAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class FriOtherActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView_other)
    RecyclerView recyclerView_other;

    OtherFriendAdapter adapter;

    /**
     * Set from the intent extra, and 0 when the extra is missing.
     */
    int targetId;
    /**
     * The next page to fetch, counting from 1; it is incremented only after a successful fetch
     * that leaves more pages.
     */
    int page = 1;
    /**
     * The page size sent with every request.
     */
    int rows = 20;
    /**
     * Taken from the most recent successful response and compared with page to decide whether
     * load-more stays on.
     */
    int totalPage;

    /**
     * Click positions index into this list. Page 1 replaces it with the server's list, which
     * setNewData gives to the adapter, so later pages added by addData land in the same list.
     */
    ArrayList<Friend> friends = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_other;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        initData();
    }

    /**
     * 列表初始化
     */
    private void initView() {

        recyclerView_other.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_other.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        recyclerView_other.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_other.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new OtherFriendAdapter(friends);
        recyclerView_other.setAdapter(adapter);

        // Turns load-more on from the start; loadFriends turns it off again once the last page is
        // reached.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView_other);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_base, null);
        addTitleHeader(adapter, headerView, R.string.profile_friends_other, "");
        // Ties the toolbar's behavior to this list's scrolling.
        addToolbarScrollListener(recyclerView_other);
    }

    private void initListener() {
        recyclerView_other.addOnItemTouchListener(itemClickListener);
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Friend friend = friends.get(position);
            ProfileActivity.start(activity, 0, friend.getId(), "");
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {

                case R.id.btn_add_fri:
                    Friend friend = friends.get(position);
                    sendFriendRequest(friend.getId());
                    break;
            }
        }

    };

    /**
     * Sends the user id as invitee. On success only a snackbar with the server's message is shown,
     * and the row itself is not changed.
     */
    private void sendFriendRequest(final int userId) {
        HashMap params = new HashMap<>();
        params.put("invitee", userId);

        ServiceFactory.createService(ApiService.class)
                .postApply("https://api.service.example/superline-web/friend/isLogin/friendRequest",
                        SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            String msg = response.body().getMsg();
                            SnackbarUtils.showSnackbar(btnLeft, msg);
                        }
                    }
                });
    }

    private void initData() {
        // The extra must be read before loadFriends, which sends it as userid.
        targetId = getIntent().getIntExtra("targetId", 0);
        loadFriends();
    }

    /**
     * Sends userid, type 1, page and rows, then either replaces or extends the list depending on
     * page.
     */
    private void loadFriends() {
        HashMap params = new HashMap<>();
        params.put("userid", targetId);
        params.put("type", 1);
        params.put("page", page);
        params.put("rows", rows);

        ServiceFactory.createService(ApiService.class)
                .getFriends("https://api.service.example/superline-web/friend/isLogin/profileFriendList",
                        SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseListDataModel<Friend>>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<Friend>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            totalPage = response.body().apiData.getTotalPage();

                            // A later page is appended, and the load-more footer is told the load
                            // is done.
                            if (page > 1) {
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            } else {
                                friends = response.body().apiData.getData();

                                if (adapter == null) {
                                    adapter = new OtherFriendAdapter(friends);
                                    recyclerView_other.setAdapter(adapter);
                                } else {
                                    adapter.setNewData(friends);
                                }
                            }

                            // For example, with totalPage 3, page 1 and page 2 each succeed and
                            // move page to 2 and then 3; page 3 succeeds, load-more is turned off
                            // and page stays at 3.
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

                    // A network error on a later page is treated the same way as a failed response
                    // check; a first-page error is left to the base callback.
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
     * Called by the adapter when the list scrolls to its end; it fetches the page value that the
     * last success left.
     */
    @Override
    public void onLoadMoreRequested() {
        loadFriends();
    }
}
