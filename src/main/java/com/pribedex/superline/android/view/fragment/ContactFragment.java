/*
 * Shows the user's friends as a paged list sorted by letter, with a header holding a horizontal
 * row of second-degree friends, an unread-request badge and an add-friend button, plus a letter
 * side bar for jumping. Views are bound in onCreateView, styled in onViewCreated, and
 * onActivityCreated then builds the adapter and header, turns on the spinner and loads page one.
 * Pull-to-refresh resets to page one and reloads both lists, while load-more continues from
 * currentPage, which each successful answer moves forward until totalPage. A host activity that
 * implements ContactListener is told when the unread count should be cleared.
 */
package com.pribedex.superline.android.view.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.ui.indextool.PinyinComparator;
import com.pribedex.superline.android.ui.indextool.SideBar;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.activity.FriSecondActivity;
import com.pribedex.superline.android.view.activity.ProfileActivity;
import com.pribedex.superline.android.view.activity.RequstActivity;
import com.pribedex.superline.android.view.activity.SelectFriendActivity;
import com.pribedex.superline.android.view.adapter.FriendAdapter2;
import com.pribedex.superline.android.view.adapter.FriendHorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Response;

public class ContactFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    ////以下变量是针对RecyclerView中的Header中的变量定义
    public TextView unreadRequestText;
    /**
     * Lives inside the inflated header, not the fragment layout, so it is null until initHeader
     * has run.
     */
    RecyclerView secondFriendRecyclerView;
    View coverView;
    public ContactListener listener;
    @BindView(R.id.recyclerView_contact)
    RecyclerView recyclerView_contact; // 联系人列表
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backs the contact adapter; a first-page answer replaces this reference with the newly
     * fetched list.
     */
    ArrayList<Friend> friends = new ArrayList<>();
    private FriendAdapter2 contactAdapter; // 联系人Adapter
    private FriendHorAdapter secondFriendAdapter; // 二度联系人
    /**
     * Page count reported by the server in the latest successful answer.
     */
    private int totalPage;
    /**
     * After each successful load this holds the next page to request, not the page already shown.
     */
    private int currentPage = 1; //初始化为第一页
    /**
     * Sent to the server as the "rows" parameter.
     */
    private int pageSize = 20;
    /**
     * Resolves the tapped position against the friends field and opens that friend's profile.
     */
    OnItemClickListener friendClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Friend friend = friends.get(position);
            ProfileActivity.start(activity, 0, friend.getId(), "");

        }
    };

    OnItemClickListener secondFriendClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Reads the horizontal adapter's own data, so the position matches the row that was
            // tapped.
            ArrayList<Friend> data = (ArrayList<Friend>) adapter.getData();
            Friend friend = data.get(position);
            ProfileActivity.start(activity, 0, friend.getId(), "");

        }
    };


    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after onCreateView has bound recyclerView_contact; the header and empty view are
     * attached to the adapter created here.
     */
    private void initContactList() {
        contactAdapter = new FriendAdapter2(friends);
        recyclerView_contact.setAdapter(contactAdapter);
        contactAdapter.setEnableLoadMore(true);
        contactAdapter.setOnLoadMoreListener(this, recyclerView_contact);
        initHeader();
        initEmptyView();


    }

    /**
     * Turns the spinner on at startup; it stays on until loadSecondFriends gets an answer.
     */
    private void initListeners() {

        recyclerView_contact.addOnItemTouchListener(friendClickListener);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Back to page one so the answer replaces the list instead of appending to it.
                currentPage = 1;
                loadFriends();
                loadSecondFriends();

            }
        });
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Always false, so the pull gesture can start refreshing even when the list is
                // scrolled down.
                return false;
            }
        });
    }

    private void initEmptyView() {

        View view = LayoutInflater.from(activity).inflate(R.layout.empty_view_friend, null);
        contactAdapter.setEmptyView(view);
        // Keeps the header and footer on screen when the friend list is empty, so the
        // second-degree row and add-friend button remain usable.
        contactAdapter.setHeaderFooterEmpty(true, true);
    }

    /**
     * The header is inflated without a parent and handed to the adapter, which adds it as row 0
     * above the friends.
     */
    private void initHeader() {


        View view = LayoutInflater.from(activity).inflate(R.layout.head_friend, null);
        contactAdapter.addHeaderView(view);
        unreadRequestText = view.findViewById(R.id.tv_unread_requst);
        ImageView addFriendButton = view.findViewById(R.id.btn_add_friend);
        addFriendButton.setOnClickListener(this);
        secondFriendRecyclerView = view.findViewById(R.id.recyclerView_fri_second_hor);
        secondFriendRecyclerView.addOnItemTouchListener(secondFriendClickListener);
        coverView = view.findViewById(R.id.view_cover);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondFriendRecyclerView.setLayoutManager(linearLayoutManager);
        // The first load of the second-degree row starts here, during header setup.
        loadSecondFriends();

    }

    private void addSecondFriendFooter() {

        // The footer leading to FriSecondActivity is added only above seven items. Old footers are
        // removed first, so repeated loads never stack them or keep one for fewer items.
        secondFriendAdapter.removeAllFooterView();
        // The seven placeholders shown when there is no data never exceed this limit, so they get
        // no footer.
        if (secondFriendAdapter.getData().size() > 7) {
            View view = LayoutInflater.from(activity).inflate(R.layout.footer_contact_hor, null);
            // Placed after the current items, laid out horizontally to fit the row.
            secondFriendAdapter.addFooterView(view, secondFriendAdapter.getItemCount(), LinearLayout.HORIZONTAL);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(FriSecondActivity.class);

                }
            });
        }
    }

    private void loadFriends() {
        // A refresh resets currentPage, so an answer for the page asked before it is dropped.
        final int page = currentPage;
        HashMap<String, String> parameters = new HashMap<>();
        // Asks for page currentPage with pageSize rows, e.g. page 2 of 20 rows covers the 21st to
        // 40th friends.
        parameters.put("page", "" + currentPage);
        parameters.put("rows", "" + pageSize);


        ApiService apiService = ServiceFactory.createService(ApiService.class);

        // No refresh layout is passed here, unlike loadSecondFriends.
        apiService.getFriendList("https://api.service.example/superline-web/friend/isLogin/myFriends", SessionParams.buildSessionParams(), parameters).enqueue(new ApiCallback<BaseListDataModel<Friend>>(activity, null, "") {
            @Override
            public void onResult(Response<BaseListDataModel<Friend>> response) {
                if (page != currentPage) {
                    return;
                }
                if (ResponseUtils.checkResponse(ContactFragment.this.getActivity(), response)) {
                    totalPage = response.body().apiData.getTotalPage();
                    ArrayList<Friend> data = response.body().apiData.getData();
                    // Letters are assigned and the page is sorted before display; each page is
                    // sorted on its own before it is appended.
                    SelectFriendActivity.assignLetters(data);
                    Collections.sort(data, new PinyinComparator());
                    // Pages after the first are appended and finish the load-more indicator; page
                    // one replaces the whole list.
                    if (currentPage > 1) {
                        contactAdapter.addData(data);
                        contactAdapter.loadMoreComplete();
                    } else {
                        friends = data;
                        if (contactAdapter == null) {
                            contactAdapter = new FriendAdapter2(friends);
                            recyclerView_contact.setAdapter(contactAdapter);

                        } else {
                            contactAdapter.setNewData(friends);


                        }
                    }
                    // With totalPage 3: after page 1 currentPage becomes 2, after page 2 it
                    // becomes 3, and after page 3 load-more is switched off because 3 >= 3.
                    if (currentPage >= totalPage) {
                        contactAdapter.setEnableLoadMore(false);

                    } else {
                        contactAdapter.setEnableLoadMore(true);
                        currentPage++;

                    }

                } else if (currentPage > 1) {
                    contactAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // Errors on page one are handled by the base callback alone.
                if (currentPage > 1) {
                    contactAdapter.loadMoreFail();
                }
            }
        });

    }

    /**
     * Sends no paging parameters; the whole row is replaced on every answer.
     */
    private void loadSecondFriends() {
        HashMap<String, String> parameters = new HashMap<>();
        ApiService apiService = ServiceFactory.createService(ApiService.class);

        // Passing swipeRefreshLayout to the callback ties the spinner to this request.
        apiService.getFriendList("https://api.service.example/superline-web/friend/isLogin/randomSecondFriendList", SessionParams.buildSessionParams(), parameters).enqueue(new ApiCallback<BaseListDataModel<Friend>>(activity, swipeRefreshLayout, "") {
            @Override
            public void onResult(Response<BaseListDataModel<Friend>> response) {
                if (ResponseUtils.checkResponse(ContactFragment.this.getActivity(), response)) {
                    ArrayList<Friend> data = response.body().apiData.getData();
                    if (data == null || data.size() == 0) {
                        // 没有二度联系人时用占位数据填充，并显示遮罩
                        data = new ArrayList<>();
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        data.add(new Friend(true));
                        // The cover view is shown over placeholder rows and hidden whenever real
                        // data arrives.
                        coverView.setVisibility(View.VISIBLE);
                    } else {
                        coverView.setVisibility(View.GONE);
                    }

                    // Only this call stops the spinner, whatever its answer. It covers both the
                    // startup spinner and the refresh, which reloads both lists.
                    swipeRefreshLayout.setRefreshing(false);

                    // The horizontal adapter is created on the first answer and reused afterwards.
                    if (secondFriendAdapter == null) {
                        secondFriendAdapter = new FriendHorAdapter(data);
                        secondFriendRecyclerView.setAdapter(secondFriendAdapter);


                    } else {
                        secondFriendAdapter.setNewData(data);
                    }
                    addSecondFriendFooter();
                }
            }
        });

    }

    /**
     * Only changes the badge once the header exists; e.g. 150 shows "99+", 5 shows "5", and 0 or
     * less hides it.
     */
    public void setUnreadCount(int unreadCount) {
        if (unreadRequestText != null) {
            if (unreadCount > 0) {
                unreadRequestText.setVisibility(View.VISIBLE);
                if (unreadCount > 99) {
                    unreadRequestText.setText("99+");
                } else {
                    unreadRequestText.setText(unreadCount + "");
                }

            } else {
                unreadRequestText.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns without loading unless both session checks pass; false is passed to each check.
     */
    public void refreshIfLoggedIn() {
        //判断是否已登录，已经登录就获取数据，刷新好友信息
        if (SessionManager.checkIdVerified(activity, false) == false) {
            return;
        }
        if (SessionManager.checkHeadVerified(activity, false) == false) {
            return;
        }

        // Reloads only the first page of friends; the second-degree row is not refreshed here.
        currentPage = 1;
        loadFriends();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before any answer arrives, so initContactList comes first and the
        // friend load comes last.
        initContactList();
        initListeners();
        refreshIfLoggedIn();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements ContactListener.
        if (context instanceof ContactListener) {
            listener = (ContactListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_friend://添加好友按钮

                openActivity(RequstActivity.class);
                // Opening the request screen tells the host to clear the unread count.
                listener.updateUnreadCount(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page held in currentPage, which the previous successful answer already
        // advanced.
        loadFriends();

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setProgressViewEndTarget(true, 400);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefresh_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipeRefresh_bg_color);
        recyclerView_contact.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        // The layout manager is set here, before onActivityCreated attaches the adapter.
        recyclerView_contact.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_contact.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_contact.getItemAnimator()).setSupportsChangeAnimations(false);
        // The side bar is given half the screen height.
        sideBar.getLayoutParams().height = ScreenUtil.getScreenHeight() / 2;
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // +1 steps past the head_friend header.
                int position = contactAdapter.getPositionForLetter(s.charAt(0)) + 1;
                // A letter index of -1 becomes 0 and is skipped; a letter at data index 4 scrolls
                // to adapter position 5 at the top.
                if (position > 0) {
                    ((LinearLayoutManager) recyclerView_contact.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
        });

    }


    /**
     * Implemented by the host activity to receive a new unread request count.
     */
    public interface ContactListener {

        void updateUnreadCount(int unreadCount);
    }
}
