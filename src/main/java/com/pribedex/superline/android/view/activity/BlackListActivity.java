/*
 * Shows the session user's blacklist as a paged RecyclerView list, where each row can be removed
 * or opened as a profile. onCreate sets up the list, attaches the click listener, then builds the
 * adapter, which adds a title header and requests the first page. Each loadBlacklist call asks for
 * page pageNum of 20 rows. Its callback replaces or appends the adapter data and advances pageNum,
 * and the adapter's load-more trigger comes back through onLoadMoreRequested for the next page.
 * Removing a row asks for confirmation and drops the row only after the delete reply passes the
 * check.
 */
package com.pribedex.superline.android.view.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.UserBase;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.view.adapter.BlacklistAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class BlackListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView_black)
    RecyclerView recyclerView_black;
    BlacklistAdapter adapter;
    /**
     * Backing list given to the adapter at creation. The first-page callback reassigns it to the
     * response list, and row taps read users from it by position.
     */
    ArrayList<UserBase> userList = new ArrayList<>();
    /**
     * 1-based page that the next request asks for. It rises only after a successful page when more
     * pages remain, so pageNum > 1 in the callback marks a load-more request rather than the first
     * load.
     */
    private int pageNum=1;
    private  int pageSize=20;
    /**
     * Refreshed from every successful response and compared with pageNum to decide whether
     * load-more stays on.
     */
    private int totalPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter runs last because it starts the first request, whose callback needs both the
        // layout manager and the adapter in place.
        initView();
        initTouchListener();
        initAdapter();
    }


    /**
     * One listener handles two kinds of tap: the row's remove button opens a confirmation, and a
     * tap on the row itself opens that user's profile.
     */
    OnItemClickListener itemClickListener=new OnItemClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_remove:
                    // Only the positive button removes the row; cancel just closes the dialog. The
                    // position is the one captured when the remove button was tapped.
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.black_dialog_tip)
                            .setNegativeButton(R.string.cancle, null)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeBlacklistUser(position);
                                }
                            })
                            .create()
                            .show();
                    break;
            }
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            UserBase userBase=userList.get(position);
            ProfileActivity.start(activity,0,userBase.getUserId(),"");
        }
    };

    /**
     * Sends a delete request with blacklistId set to the row's user id, plus the session params.
     * The row leaves the list only when ResponseUtils.checkResponse accepts the reply, so a failed
     * request leaves the list unchanged.
     */
    private void removeBlacklistUser(int position){
        UserBase userBase=userList.get(position);
        HashMap hashMap=new HashMap();
        hashMap.put("blacklistId",userBase.getUserId());
        ServiceFactory.createService(ApiService.class)
                .deleteResource("https://api.service.example/superline-web/userRelation/isLogin/blacklist", SessionParams.buildSessionParams(), hashMap)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            adapter.remove(position);
                        }
                    }
                });
    }

    private void initView() {
        recyclerView_black.setLayoutManager(new LinearLayoutManager(activity));
        // Rows are spaced 19dp apart, converted to pixels for the current screen.
        recyclerView_black.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        // A fixed size lets content changes skip re-measuring the RecyclerView. The next line
        // turns off change animations so that updated rows do not cross-fade.
        recyclerView_black.setHasFixedSize(true);
    ((SimpleItemAnimator) recyclerView_black.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Called after every successful first-page load. It installs an empty view showing the
     * blacklist tip with its icon above the text, and setHeaderFooterEmpty(true, true) keeps the
     * title header and footer visible while the list is empty.
     */
    private void showEmptyView() {
        View emptyView= LayoutInflater.from(activity).inflate(R.layout.empty_view_base,null);
        adapter.setEmptyView(emptyView);
        adapter.setHeaderFooterEmpty(true,true);
        TextView tv_tip=emptyView.findViewById(R.id.tv_tip);
        tv_tip.setText(R.string.black_null_tip);
        Drawable d=getResources().getDrawable(R.drawable.icon_black_tip);
        tv_tip.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
    }
    private void initTouchListener(){
        recyclerView_black.addOnItemTouchListener(itemClickListener);
    }

    private void initAdapter() {
        adapter = new BlacklistAdapter(userList);
        recyclerView_black.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView_black);

        // The header is inflated without a parent and handed to addTitleHeader, which puts the
        // blacklist title on it.
        View headView = LayoutInflater.from(activity).inflate(R.layout.head_base, null);
        addTitleHeader(adapter, headView, R.string.black_list, "");
        addToolbarScrollListener(recyclerView_black);
        // First request, for pageNum 1.
        loadBlacklist();
    }

    /**
     * The first page replaces the list and reinstalls the empty view. Later pages are appended,
     * and loadMoreComplete releases the footer; a later page that fails ends with loadMoreFail.
     * Example with totalPage 3: page 1 loads and pageNum becomes 2, then page 2 makes it 3, and
     * page 3 disables load-more.
     */
    private void loadBlacklist(){
        HashMap hashMap=new HashMap();
        // The server pages with keys "page" (1-based) and "rows" (page size).
        hashMap.put("page",pageNum);
        hashMap.put("rows",pageSize);
        ServiceFactory.createService(ApiService.class)
                .getUserBases("https://api.service.example/superline-web/userRelation/isLogin/userBlacklist", SessionParams.buildSessionParams(), hashMap)
                .enqueue(new ApiCallback<BaseListDataModel<UserBase>>(activity, null, "") {
                    @Override
                    public void onResult(Response<BaseListDataModel<UserBase>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            totalPage=response.body().apiData.getTotalPage();
                            if(pageNum>1){
                                adapter.addData(response.body().apiData.getData());
                                adapter.loadMoreComplete();
                            }else {
                                // By this point the adapter already exists, because initAdapter
                                // creates it before the first request, so setNewData swaps in the
                                // response list.
                                userList=response.body().apiData.getData();
                                if(adapter==null){
                                    adapter=new BlacklistAdapter(userList);
                                    recyclerView_black.setAdapter(adapter);
                                }else {
                                    adapter.setNewData(userList);
                                }
                                showEmptyView();
                            }
                            // When totalPage comes back as 0 or 1, page 1 turns load-more off and
                            // pageNum stays 1.
                            if(pageNum>=totalPage){
                                adapter.setEnableLoadMore(false);
                            }else {
                                adapter.setEnableLoadMore(true);
                                pageNum++;
                            }
                        } else if (pageNum > 1) {
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // As with a rejected reply, an error on the first page changes nothing in
                        // the list, and only a load-more error marks the footer as failed.
                        if (pageNum > 1) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        loadBlacklist();
    }
}
