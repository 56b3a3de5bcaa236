/*
 * Lets the user pick one friend to chat with from an alphabetical list with a letter side bar.
 * loadFriends fetches the friends in a single request, assignLetters gives each an index letter,
 * and the list is sorted with PinyinComparator before it reaches the adapter. Touching a side-bar
 * letter scrolls to the row the adapter reports for that letter. Tapping a row fetches that user's
 * profile to get the id used to open ChatActivity, then closes this screen.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.ui.indextool.PinyinComparator;
import com.pribedex.superline.android.ui.indextool.PinyinUtil;
import com.pribedex.superline.android.ui.indextool.SideBar;
import com.pribedex.superline.android.view.adapter.FriendAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class SelectFriendActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    /**
     * The comparator is created in initAdapter before loadFriends starts, so it already exists
     * when the reply is sorted.
     */
    private PinyinComparator pinyinComparator;
    /**
     * No load-more listener is set up, so one request for page 1 with 500 rows is all that is
     * fetched.
     */
    private int page = 1;
    private int rows = 500;
    /**
     * The layout manager is kept in a field so the side bar can scroll a row to the top with
     * scrollToPositionWithOffset.
     */
    private LinearLayoutManager layoutManager;
    FriendAdapter2 adapter;
    ArrayList<Friend> friends = new ArrayList<>();
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The position indexes into friends, which loadFriends replaces with the sorted server
            // list.
            SelectFriendActivity.this.startChat(SelectFriendActivity.this.friends.get(position).getId());
        }
    };

    /**
     * Requests the profile of the chosen user with a loading dialog. If the reply holds user info,
     * it opens ChatActivity with that info's getYunxinId value and finishes this activity, so
     * going back from the chat skips the picker.
     */
    private void startChat(int userId) {
        Map<String, String> map = new HashMap<>();
        map.put("targetId", String.valueOf(userId));
        map.put("targetYxId", "");
        ServiceFactory.createService(ApiService.class).getUserInfo("https://api.service.example/superline-web/user/isLogin/profile", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseDataModel<UserInfo>>(this.activity, showLoading(this.activity, ""), "") {
            @Override
            public void onSuccess(Response<BaseDataModel<UserInfo>> response) {
                if (ResponseUtils.checkResponse(SelectFriendActivity.this.activity, response)) {
                    UserInfo info = response.body().getApiData().getData();
                    if (info != null) {
                        ChatActivity.start(SelectFriendActivity.this.activity, info.getYunxinId());
                        SelectFriendActivity.this.finish();
                    }
                }
            }
        });
    }

    // Sets each friend's index letter from the first pinyin letter of the name, "#" otherwise.
    public static void assignLetters(ArrayList<Friend> list) {
        for (int i = 0; i < list.size(); i++) {
            Friend user = list.get(i);
            String letters = "#";
            if (!StringUtil.isEmpty(user.getName())) {
                // Only the first character of the pinyin form is kept and upper-cased. For
                // example, pinyin starting with "zhang" gives "Z", while a first character outside
                // A to Z, such as a digit, fails the test and keeps "#".
                String first = PinyinUtil.convertToPinyin(user.getName()).substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    letters = first.toUpperCase();
                }
            }
            user.setLetters(letters);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initAdapter();
    }

    private void initView() {
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0f)));
        this.recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The side bar is sized to half the screen height; for example, a 1920 px screen gives 960
        // px.
        this.sideBar.getLayoutParams().height = ScreenUtil.getScreenHeight() / 2;
    }

    private void initListener() {
        this.recyclerView.addOnItemTouchListener(this.itemClickListener);
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                AppLog.info("onTouchingLetterChanged");
                // A scroll happens only when the adapter has rows, so touching the side bar before
                // or without data does nothing.
                if (SelectFriendActivity.this.adapter != null && SelectFriendActivity.this.adapter.getData() != null && SelectFriendActivity.this.adapter.getData().size() != 0) {
                    // One is added to the adapter's result. A result of -1 becomes 0 and is
                    // rejected by the next test, while a result of 0 becomes 1 and scrolls.
                    int position = SelectFriendActivity.this.adapter.getPositionForLetter(s.charAt(0)) + 1;
                    AppLog.info("position:" + position);
                    if (position != -1 && position != 0) {
                        // An offset of 0 places the target row at the very top of the list.
                        SelectFriendActivity.this.layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
    }

    /**
     * The title header is added before loadFriends, so it is already in place when the reply
     * reaches the adapter.
     */
    private void initAdapter() {
        this.pinyinComparator = new PinyinComparator();
        this.adapter = new FriendAdapter2(this.friends);
        this.recyclerView.setAdapter(this.adapter);
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.head_base, null);
        addTitleHeader(this.adapter, rootView, R.string.msg_select_title, "");
        loadFriends();
    }

    /**
     * Uses the shared empty layout but fills in this screen's tip text, with the icon placed above
     * the text.
     */
    private void showEmptyView() {
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.empty_view_base, null);
        this.adapter.setEmptyView(rootView);
        this.adapter.setHeaderFooterEmpty(true, true);
        TextView tvTip = rootView.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.select_fri__null_tip);
        tvTip.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_fri_tip), null, null);
    }

    private void loadFriends() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + this.page);
        map.put("rows", "" + this.rows);
        // There is no page counter update in the reply, since the whole list arrives in this
        // single call.
        ServiceFactory.createService(ApiService.class).getFriendList("https://api.service.example/superline-web/friend/isLogin/myFriends", SessionParams.buildSessionParams(), map).enqueue(new ApiCallback<BaseListDataModel<Friend>>(this.activity, null, "") {
            @Override
            public void onSuccess(Response<BaseListDataModel<Friend>> response) {
                if (ResponseUtils.checkResponse(SelectFriendActivity.this.activity, response)) {
                    SelectFriendActivity.this.friends = response.body().apiData.getData();
                    // If the reply carries no list, nothing is updated and no empty view is set.
                    if (SelectFriendActivity.this.friends != null) {
                        // Letters are assigned before sorting, so every friend has one when the
                        // comparator runs.
                        SelectFriendActivity.this.assignLetters(SelectFriendActivity.this.friends);
                        Collections.sort(SelectFriendActivity.this.friends, SelectFriendActivity.this.pinyinComparator);
                        if (SelectFriendActivity.this.adapter == null) {
                            SelectFriendActivity.this.adapter = new FriendAdapter2(SelectFriendActivity.this.friends);
                            SelectFriendActivity.this.recyclerView.setAdapter(SelectFriendActivity.this.adapter);
                        } else {
                            SelectFriendActivity.this.adapter.setNewData(SelectFriendActivity.this.friends);
                        }
                        // The empty view is set after the data, and the adapter shows it only when
                        // the list is empty.
                        SelectFriendActivity.this.showEmptyView();
                    }
                }
            }
        });
    }
}
