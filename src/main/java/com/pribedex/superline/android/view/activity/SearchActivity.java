/*
 * Searches users by a typed keyword and lists the results in pages, with an add button on each
 * row. The header's search button resets page to 1 and calls search, and the adapter's load-more
 * callback calls search again for the current page. search reads the keyword from the header's
 * input, replaces the list on page 1 and appends on later pages. Tapping a row opens that user's
 * profile. The add button sends a friend application and shows the server's message in a snackbar.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.KeyboardUtils;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.view.adapter.OtherFriendAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class SearchActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView_search)
    RecyclerView recyclerView_search;
    /**
     * searchInput and searchButton live in the inflated header and are found in initAdapter, not
     * bound by id annotation.
     */
    EditText searchInput;
    ImageView searchButton;
    /**
     * This is the list handed to the adapter, and the item callbacks index into it by position. A
     * first-page search replaces the reference.
     */
    ArrayList<Friend> friends = new ArrayList<>();
    OtherFriendAdapter searchAdapter;
    /**
     * page is the next page to request. It is reset to 1 by the search button and advanced only
     * after a successful page.
     */
    int page = 1;
    int rows = 20;
    int totalPage;
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Friend bean = SearchActivity.this.friends.get(position);
            ProfileActivity.start(SearchActivity.this.activity, 0, bean.getId(), "");
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_add_fri:
                    // The tapped button is passed along so the reply's snackbar is anchored to it.
                    SearchActivity.this.addFriend(SearchActivity.this.friends.get(position).getId(), view);
                    return;
                default:
                    return;
            }
        }
    };
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_search:
                    // Starting from page 1 makes the new keyword's results replace the old list
                    // instead of being appended to it.
                    SearchActivity.this.page = 1;
                    SearchActivity.this.search();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Sends the chosen user's id as invitee. An accepted reply only shows its msg text in a
     * snackbar, and the row itself is not changed.
     */
    private void addFriend(int friendId, final View view) {
        Map<String, String> map = new HashMap<>();
        map.put("invitee", String.valueOf(friendId));
        ServiceFactory.createService(ApiService.class).postApply("https://api.service.example/superline-web/friend/isLogin/friendRequest", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseModel>(this.activity, null, "") {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(SearchActivity.this.activity, response)) {
                    SnackbarUtils.showSnackbar(view, response.body().getMsg());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initAdapter();
    }

    /**
     * Sets the same 19 dp row spacing and turns off change animations, as in the request list.
     */
    private void initView() {
        this.recyclerView_search.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView_search.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0f)));
        this.recyclerView_search.setHasFixedSize(true);
        ((SimpleItemAnimator) this.recyclerView_search.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initListener() {
        this.recyclerView_search.addOnItemTouchListener(this.itemClickListener);
    }

    /**
     * Unlike the request list, nothing is loaded here. Rows appear only after the first search,
     * and the keyboard is raised on the input last, once the header views are found.
     */
    private void initAdapter() {
        this.searchAdapter = new OtherFriendAdapter(this.friends);
        this.recyclerView_search.setAdapter(this.searchAdapter);
        this.searchAdapter.setEnableLoadMore(true);
        this.searchAdapter.setOnLoadMoreListener(this, this.recyclerView_search);
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.head_search, null);
        this.searchInput = rootView.findViewById(R.id.edit_search);
        this.searchButton = rootView.findViewById(R.id.btn_search);
        this.searchButton.setOnClickListener(this.searchClickListener);
        addTitleHeader(this.searchAdapter, rootView, R.string.friend_search_title, "");
        addToolbarScrollListener(this.recyclerView_search);
        KeyboardUtils.showKeyboard(this.activity, this.searchInput);
    }

    private void showEmptyView() {
        this.searchAdapter.setEmptyView(LayoutInflater.from(this.activity).inflate(R.layout.empty_view_friend_search, null));
        this.searchAdapter.setHeaderFooterEmpty(true, true);
    }

    @Override
    public void onLoadMoreRequested() {
        search();
    }

    private void search() {
        // Appending "" turns the input's text into a String.
        String keyWord = this.searchInput.getText() + "";
        // An empty keyword only shows a tip anchored on BaseActivity's left button. No request is
        // sent and page keeps its value.
        if (StringUtil.isEmpty(keyWord)) {
            SnackbarUtils.showSnackbar(this.btnLeft, R.string.edit_search_tip);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("condition", keyWord);
        map.put("page", String.valueOf(this.page));
        map.put("rows", String.valueOf(this.rows));
        // A loading dialog is shown only for the first page.
        ServiceFactory.createService(ApiService.class).getFriendList("https://api.service.example/superline-web/friend/isLogin/friendSearchList", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseListDataModel<Friend>>(this.activity, this.page == 1 ? showLoading(this.activity, "") : null, "") {
            @Override
            public void onSuccess(Response<BaseListDataModel<Friend>> response) {
                if (ResponseUtils.checkResponse(SearchActivity.this.activity, response)) {
                    SearchActivity.this.totalPage = response.body().apiData.getTotalPage();
                    // Pages after the first append to the adapter and close the load-more footer.
                    if (SearchActivity.this.page > 1) {
                        SearchActivity.this.searchAdapter.addData(response.body().apiData.getData());
                        SearchActivity.this.searchAdapter.loadMoreComplete();
                    } else {
                        SearchActivity.this.friends = response.body().apiData.getData();
                        if (SearchActivity.this.searchAdapter == null) {
                            SearchActivity.this.searchAdapter = new OtherFriendAdapter(SearchActivity.this.friends);
                            SearchActivity.this.recyclerView_search.setAdapter(SearchActivity.this.searchAdapter);
                        } else {
                            SearchActivity.this.searchAdapter.setNewData(SearchActivity.this.friends);
                        }
                        // The empty view is set after each first page. The adapter shows it with
                        // its header and footer while there are no results.
                        SearchActivity.this.showEmptyView();
                    }
                    // The last page stops loading more; otherwise the next page is prepared.
                    if (SearchActivity.this.page >= SearchActivity.this.totalPage) {
                        SearchActivity.this.searchAdapter.setEnableLoadMore(false);
                        return;
                    }
                    SearchActivity.this.searchAdapter.setEnableLoadMore(true);
                    // A rejected reply skips all of this, so page and the load-more state stay as
                    // they were.
                    SearchActivity.this.page++;
                }
            }
        });
    }
}
