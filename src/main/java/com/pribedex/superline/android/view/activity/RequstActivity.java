/*
 * Shows the user's incoming friend requests in a paged list, under a header that holds a search
 * entry and a toolbar button that opens the phone contacts screen. Both the adapter's load-more
 * callback and a refresh broadcast lead to loadRequests. loadRequests replaces the list on page 1
 * and appends on later pages, then advances page until totalPage is reached. Tapping a row opens
 * the requester's profile, the agree button accepts a request, and a long press offers deletion.
 * Each server call changes the adapter only after ResponseUtils.checkResponse accepts the reply.
 * The receiver is registered in initView and unregistered in onDestroy.
 */
package com.pribedex.superline.android.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.view.adapter.FriRequestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * The activity is its own load-more listener, so when the adapter reaches the end of the list it
 * calls onLoadMoreRequested.
 */
public class RequstActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView_request)
    RecyclerView recyclerView_request;
    /**
     * This is the search entry inside the inflated header, found in initAdapter rather than bound
     * by id annotation.
     */
    View searchView;
    /**
     * This is the list handed to the adapter. The item callbacks read the tapped request from it
     * by position, and a first-page load replaces the reference.
     */
    ArrayList<FriRequest> requests = new ArrayList<>();
    FriRequestAdapter requestAdapter;
    /**
     * page is the next page to ask for. It starts at 1 and only moves forward after a successful
     * page.
     */
    int page = 1;
    /**
     * rows is the page size sent with every list request.
     */
    int rows = 20;
    /**
     * totalPage is taken from the latest successful reply and decides when load-more is turned
     * off.
     */
    int totalPage;
    /**
     * Reloads from page 1 whenever the refresh-request broadcast arrives; other actions are
     * ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "superline_action_refresh_request":
                    RequstActivity.this.reloadFirstPage();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * The row touch listener is added to the RecyclerView in initListener, and every callback uses
     * the position as an index into requests.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            FriRequest data = RequstActivity.this.requests.get(position);
            ProfileActivity.startWithRequest(RequstActivity.this.activity, 2, data, data.getUserId(), "");
        }

        // Only the agree button inside a row is handled; taps on other child views are ignored.
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_agree:
                    RequstActivity.this.agreeRequest(position);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case 0:
                            RequstActivity.this.deleteRequest(position);
                            return;
                        default:
                            return;
                    }
                }
            };
            new AlertDialog.Builder(RequstActivity.this.activity).setItems(new String[]{RequstActivity.this.getString(R.string.requst_dialog_del_text)}, listener).create().show();
        }
    };
    /**
     * Shared by the toolbar's right button and the header's search view, and switches on the id of
     * the clicked view.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_right:
                    RequstActivity.this.startActivityOf(FriContactActivity.class);
                    return;
                case R.id.view_search:
                    RequstActivity.this.startActivityOf(SearchActivity.class);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Accepts one request by sending the requester's user id as invitee together with the request
     * id. On an accepted reply it updates the row in place and broadcasts
     * superline_action_refresh_friend. The position is the one captured at click time.
     */
    private void agreeRequest(final int postion) {
        final FriRequest request = this.requests.get(postion);
        Map<String, String> map = new HashMap<>();
        map.put("invitee", String.valueOf(request.getUserId()));
        map.put("id", String.valueOf(request.getId()));
        ServiceFactory.createService(ApiService.class).postAccept("https://api.service.example/superline-web/friend/isLogin/friend", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseModel>(this.activity, null, "") {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(RequstActivity.this.activity, response)) {
                    // The local object is changed and redrawn through setData instead of reloading
                    // the whole list.
                    request.setStatus(1);
                    RequstActivity.this.requestAdapter.setData(postion, request);
                    RequstActivity.this.sendBroadcast(new Intent("superline_action_refresh_friend"));
                }
            }
        });
    }

    /**
     * Deletes one request by its id. After an accepted reply only the row at the captured position
     * is removed from the adapter.
     */
    private void deleteRequest(final int postion) {
        FriRequest request = this.requests.get(postion);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(request.getId()));
        ServiceFactory.createService(ApiService.class).deleteFriendRequest("https://api.service.example/superline-web/friend/isLogin/friendRequest", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseModel>(this.activity, null, "") {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(RequstActivity.this.activity, response)) {
                    RequstActivity.this.requestAdapter.remove(postion);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_request;
    }

    /**
     * The steps run in this order: initView registers the receiver and prepares the list, and
     * initAdapter then attaches the adapter and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the receiver no longer fires after the
        // activity is gone.
        toggleRefreshReceiver(false);
    }

    /**
     * Passing true registers the receiver for the single refresh action, and false unregisters it.
     * Android rejects unregistering a receiver that is not registered, so calls must come in
     * pairs.
     */
    private void toggleRefreshReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("superline_action_refresh_request");
            registerReceiver(this.refreshReceiver, filter);
            return;
        }
        unregisterReceiver(this.refreshReceiver);
    }

    /**
     * Sets 19 dp spacing between rows and turns off change animations, so that setData row updates
     * redraw without a crossfade.
     */
    private void initView() {
        toggleRefreshReceiver(true);
        this.recyclerView_request.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView_request.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0f)));
        this.recyclerView_request.setHasFixedSize(true);
        ((SimpleItemAnimator) this.recyclerView_request.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initListener() {
        this.recyclerView_request.addOnItemTouchListener(this.itemClickListener);
    }

    /**
     * The adapter wraps requests, a header with the search view and title is added, and
     * BaseActivity's right button gets the phone icon and the header listener. The first page is
     * requested last, once all of this is in place.
     */
    private void initAdapter() {
        this.requestAdapter = new FriRequestAdapter(this.requests);
        this.recyclerView_request.setAdapter(this.requestAdapter);
        this.requestAdapter.setEnableLoadMore(true);
        this.requestAdapter.setOnLoadMoreListener(this, this.recyclerView_request);
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.head_request, null);
        this.searchView = rootView.findViewById(R.id.view_search);
        this.searchView.setOnClickListener(this.headerClickListener);
        addTitleHeader(this.requestAdapter, rootView, R.string.friend_request_title, "");
        this.btnRight.setImageResource(R.drawable.icon_phone);
        this.btnRight.setOnClickListener(this.headerClickListener);
        addToolbarScrollListener(this.recyclerView_request);
        loadRequests();
    }

    /**
     * The empty view is set again on each first-page load. The adapter shows it only while there
     * are no rows, and the header and footer stay visible with it.
     */
    private void showEmptyView() {
        this.requestAdapter.setEmptyView(LayoutInflater.from(this.activity).inflate(R.layout.empty_view_friend_request, null));
        this.requestAdapter.setHeaderFooterEmpty(true, true);
    }

    @Override
    public void onLoadMoreRequested() {
        loadRequests();
    }

    /**
     * Resetting page to 1 makes the reply replace the list instead of appending to it.
     */
    private void reloadFirstPage() {
        this.page = 1;
        loadRequests();
    }

    /**
     * Example with totalPage 3: page 1 replaces the list and page becomes 2, and page 2 appends
     * with page becoming 3. Page 3 then appends, page >= totalPage turns load-more off, and page
     * stays at 3.
     */
    private void loadRequests() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(this.page));
        map.put("rows", String.valueOf(this.rows));
        ServiceFactory.createService(ApiService.class).getFriendRequestList("https://api.service.example/superline-web/friend/isLogin/friendRequestList", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseListDataModel<FriRequest>>(this.activity, null, "") {
            @Override
            public void onSuccess(Response<BaseListDataModel<FriRequest>> response) {
                if (ResponseUtils.checkResponse(RequstActivity.this.activity, response)) {
                    // totalPage is refreshed on every successful reply, so a change on the server
                    // side is picked up on the next page.
                    RequstActivity.this.totalPage = response.body().apiData.getTotalPage();
                    if (RequstActivity.this.page > 1) {
                        RequstActivity.this.requestAdapter.addData(response.body().apiData.getData());
                        RequstActivity.this.requestAdapter.loadMoreComplete();
                    } else {
                        RequstActivity.this.requests = response.body().apiData.getData();
                        // The main screen counts only the pending requests newer than these.
                        int seenId = 0;
                        for (FriRequest request : RequstActivity.this.requests) {
                            seenId = Math.max(seenId, request.getId());
                        }
                        // The largest request id in the first page is stored, or 0 for an empty
                        // page. For example, ids 12, 40 and 7 store 40.
                        PreferenceStore.putInt(RequstActivity.this.activity, "seenRequestId", seenId);
                        // initAdapter creates the adapter before the first load, so setNewData is
                        // the usual path.
                        if (RequstActivity.this.requestAdapter == null) {
                            RequstActivity.this.requestAdapter = new FriRequestAdapter(RequstActivity.this.requests);
                            RequstActivity.this.recyclerView_request.setAdapter(RequstActivity.this.requestAdapter);
                        } else {
                            RequstActivity.this.requestAdapter.setNewData(RequstActivity.this.requests);
                        }
                        RequstActivity.this.showEmptyView();
                    }
                    // The last page stops loading more; otherwise the next page is prepared.
                    if (RequstActivity.this.page >= RequstActivity.this.totalPage) {
                        RequstActivity.this.requestAdapter.setEnableLoadMore(false);
                        return;
                    }
                    RequstActivity.this.requestAdapter.setEnableLoadMore(true);
                    // page is advanced only after a successful page, so a failed load-more asks
                    // for the same page again.
                    RequstActivity.this.page++;
                } else if (RequstActivity.this.page > 1) {
                    RequstActivity.this.requestAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // Network errors follow the same rule: the load-more state is reset only for pages
                // after the first.
                if (RequstActivity.this.page > 1) {
                    RequstActivity.this.requestAdapter.loadMoreFail();
                }
            }
        });
    }
}
