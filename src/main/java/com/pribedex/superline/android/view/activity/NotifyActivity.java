/*
 * Lists the user's notices in a paged RecyclerView, fetching pages of 20 from the server and
 * appending each one as the adapter asks for more. onCreate builds the list and header and adds
 * the touch listener, then initData loads page one only when both SessionManager checks pass.
 * pageNo holds the next page to fetch and moves on only after a successful response, so a failed
 * page is asked for again on retry. After each page a background scan looks for the first notice
 * with status 1 and marks it on the UI thread. Tapping a notice fetches its post and opens the
 * detail screen; tapping its avatar opens the sender's profile.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.Notice;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ExecutorHolder;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.view.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class NotifyActivity extends BaseActivity implements
		BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView_notify)
    RecyclerView recyclerView_notify;

    NoticeAdapter adapter;
    ArrayList<Notice> notices = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it advances only after a page arrives and more pages
     * remain.
     */
    private int pageNo = 1;
    /**
     * Total page count from the latest response, compared with pageNo to turn load-more off.
     */
    private int totalPages;
    private int pageSize = 20;
    /**
     * List index of the notice marked by locateTimeTemp; -1 until a match is found, and once set,
     * later pages are not scanned.
     */
    int timeTempPosition = -1;

    OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            openNoticeTopic(position);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.img_usericon:
                    Notice notice = notices.get(position);
                    // Opens the sender's profile with fromType 0 and an empty id string.
                    ProfileActivity.start(activity, 0, notice.getFromUserId(), "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the full post behind the tapped notice by its postId and opens the
     * detail screen with it once the response passes ResponseUtils.checkResponse; a failed check
     * opens nothing.
     */
    private void openNoticeTopic(int position) {
        Notice notice = notices.get(position);
        HashMap options = new HashMap();
        options.put("postId", notice.getPostId());
        ApiService service = ServiceFactory.createService(ApiService.class);
        service.getTopicInfo("https://api.service.example/superline-web/userpost/isLogin/detail", SessionParams.buildSessionParams(), options).enqueue(
                new ApiCallback<BaseDataModel<TopicInfo>>(activity, showLoading(activity, ""), "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<TopicInfo>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            TopicInfo topicInfo = response.body().getApiData().getData();
                            DetailActivity.start(activity, 0, -1, topicInfo);
                        }
                    }
                });

	}

	/**
	 * Opens with a vertical slide; finish plays the matching close animation.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, NotifyActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_vertical_open_enter,
				R.anim.activity_vertical_open_exit);
	}

	/**
	 * Adds the title header to the adapter, swaps the inherited left button's icon to a close icon
	 * and ties the toolbar to the list's scrolling.
	 */
	private void initHeader(NoticeAdapter adapter) {
		View header = LayoutInflater.from(activity).inflate(
				R.layout.head_notify, null);
		addTitleHeader(adapter, header,R.string.notify_title,R.string.notify_subtitle);
        btnLeft.setImageResource(R.drawable.icon_close);
        addToolbarScrollListener(recyclerView_notify);
	}

	/**
	 * Finds, off the UI thread, the first notice in the new batch whose status is 1 and records
	 * its overall index as dataCount plus its index in the batch: a match at index 3 of page two,
	 * appended after 20 notices, gives 23. The marking itself runs on the UI thread, where the
	 * adapter may be touched.
	 */
	private void locateTimeTemp(final ArrayList<Notice> notices,
			final int dataCount) {
		if (timeTempPosition == -1 && notices != null && notices.size() > 0) {
			ExecutorHolder.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < notices.size(); i++) {
						if (notices.get(i).getStatus() == 1) {
							timeTempPosition = dataCount + i;
							AppLog.info("findTimeTempPosition dataCount:"
									+ dataCount + "--i:" + i);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Index 0 is recorded but left unmarked, and an index past the
									// current list is skipped, since the list can be replaced
									// between the scan and this run.
									if (timeTempPosition != 0
											&& timeTempPosition < NotifyActivity.this.notices
													.size()) {
										Notice ntemp = NotifyActivity.this.notices
												.get(timeTempPosition);
										ntemp.setShowTimeTemp(true);
										// setData replaces the item at that position so its row
										// redraws with the flag set.
										adapter.setData(timeTempPosition, ntemp);
									}
								}
							});
							// Only the first match in the batch counts.
							break;
						}
					}
				}
			});
		}
	}


	/**
	 * Sets up the list with a 28dp item gap and turns off change animations, so the single-row
	 * updates from locateTimeTemp redraw without a cross-fade. The adapter starts on the empty
	 * notices list, and load-more reports to onLoadMoreRequested.
	 */
	private void initView() {
        recyclerView_notify.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_notify.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(28.0F)));
        recyclerView_notify.setHasFixedSize(true);
        ((SimpleItemAnimator)recyclerView_notify.getItemAnimator()).setSupportsChangeAnimations(false);

		adapter = new NoticeAdapter(notices);
        recyclerView_notify.setAdapter(adapter);
        initHeader(adapter);
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(this,recyclerView_notify);
    }

	private void addTouchListener() {
        recyclerView_notify.addOnItemTouchListener(itemListener);
	}

	/**
	 * Gives the adapter an empty-state view with the no-notices tip and icon, keeping header and
	 * footer visible; it is set only after page one arrives, so nothing shows as empty while that
	 * first request is pending.
	 */
	private void initEmptyView() {
		View tipView = LayoutInflater.from(activity).inflate(
				R.layout.empty_view_base, null);
		adapter.setEmptyView(tipView);
		adapter.setHeaderFooterEmpty(true, true);
        TextView tv_tip = tipView.findViewById(R.id.tv_tip);
		tv_tip.setText(R.string.notify_null_tip);
		tv_tip.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.icon_notice_tip), null,
				null);
	}

	// load one page of notices
	private void loadNotices() {
        // Page number and page size are sent as strings.
        HashMap params = new HashMap();
        params.put("page", pageNo + "");
        params.put("rows", pageSize + "");
        ApiService service = ServiceFactory.createService(ApiService.class);
        service.getNotices("https://api.service.example/superline-web/sysMessage/isLogin/noticeList", SessionParams.buildSessionParams(), params).enqueue(new ApiCallback<BaseListDataModel<Notice>>(activity, null, "") {
            @Override
            public void onResponse(Response<BaseListDataModel<Notice>> response) {
                if (ResponseUtils.checkResponse(activity, response)) {
                    // Total pages is refreshed on every successful page.
                    totalPages = response.body().apiData.getTotalPage();
                    // Later pages are appended; dataCount is taken before addData so the scan
                    // offsets its matches by the notices already shown.
                    if (pageNo > 1) {
                        int dataCount = notices.size();
                        ArrayList<Notice> nt = response.body().apiData.getData();
                        adapter.addData(nt);
                        adapter.loadMoreComplete();
                        locateTimeTemp(nt, dataCount);
                    } else {
                        // Page one replaces the list reference and hands it to the adapter,
                        // creating the adapter if there is none yet.
                        notices = response.body().apiData.getData();
                        if (adapter == null) {
                            adapter = new NoticeAdapter(notices);
                            recyclerView_notify.setAdapter(adapter);
                        } else {
                            adapter.setNewData(notices);
                        }
                        locateTimeTemp(notices, 0);
                        initEmptyView();
                    }
                    // With totalPages 3: after page 1 pageNo becomes 2, after page 2 it becomes 3,
                    // and page 3 turns load-more off. A response with totalPages 0 turns it off at
                    // page 1.
                    if (pageNo >= totalPages) {
                        adapter.setEnableLoadMore(false);
                    } else {
                        adapter.setEnableLoadMore(true);
                        pageNo++;
                    }
                } else if (pageNo > 1) {
                    // A later page that fails ends load-more with a failure, whose row offers a
                    // retry.
                    adapter.loadMoreFail();
                }
            }

            // A network error on a later page shows the load-more failure row; a failure on page
            // one leaves the list as it was.
            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (pageNo > 1) {
                    adapter.loadMoreFail();
                }
            }
        });
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initView();
        addTouchListener();
		initData();
	}

	/**
	 * Loads nothing if either the id check or the head check in SessionManager fails; what happens
	 * on such a failure is decided inside those checks.
	 */
	public void initData() {
        if (!SessionManager.checkIdVerified(activity, false)) {
            return;
        }
        if (!SessionManager.checkHeadVerified(activity, false)) {
            return;
        }
		loadNotices();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_vertical_close_enter,
				R.anim.activity_vertical_close_exit);
	}

	/**
	 * Fetches pageNo, which the last success has already advanced to the next page.
	 */
	@Override
	public void onLoadMoreRequested() {
		loadNotices();
	}

}
