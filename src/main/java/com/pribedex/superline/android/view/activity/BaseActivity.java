/*
 * Base screen for the app's activities. onCreate fixes portrait orientation, sets the subclass
 * layout from getLayoutId, registers the activity in the shared ActivityStack (removed again in
 * onDestroy), turns on left-edge swipe-back and binds ButterKnife fields. Subclasses then call
 * initTitleBar, initBackButton or addTitleHeader, which find the back button and title views and
 * send their clicks to onClick, where both back buttons call onBackPressed. The two
 * addToolbarScrollListener overloads show the toolbar back button once content scrolls past the
 * title bar. They read btnLeft, so one of the title setup methods must run first. showLoading and
 * dismissLoading share one LoadingDialog per activity.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.dialog.LoadingDialog;
import com.pribedex.superline.android.util.ActivityStack;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SessionHolder;
import com.pribedex.superline.android.ui.widget.MyScrollView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/*********************************
 * 应用的基础类
 *********************************/
public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Taken from the helper in SwipeBackActivity, so it can only be read after super.onCreate has
     * run.
     */
    protected SwipeBackLayout swipeBackLayout;

    protected Activity activity;
    protected ActivityStack activityStack;
    protected SessionHolder sessionHolder;

    protected FrameLayout viewTop;
    protected FrameLayout toolBarLeft;

    protected ImageView btnLeft;
    protected ImageView btnLeftToolbar;
    protected ImageView btnRight;
    protected TextView tvTitle;
    protected TextView tvSubtitle;

    /**
     * When false, onKeyDown swallows the back key; onCreate resets it to true for every new
     * instance.
     */
    protected boolean keyBackEnabled = true;
    /**
     * Created on the first showLoading call, reused by later calls and dismissed in onDestroy.
     */
    private LoadingDialog loadingDialog;

    /**
     * Layout resource handed to setContentView in onCreate.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates the swipe helper, which initSwipeBack below needs in order to
        // reach the SwipeBackLayout.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScreenUtil.initWindow(this);
        // The layout must be set before initToolbarBack and ButterKnife.bind, because both look up
        // views in it.
        setContentView(getLayoutId());
        keyBackEnabled = true;
        activity = this;
        activityStack = ActivityStack.getInstance();
        // Paired with removeActivity in onDestroy.
        activityStack.addActivity(this);
        sessionHolder = new SessionHolder();

        initSwipeBack();

        initToolbarBack();

        // Bound last, after the layout is set, so @BindView fields are filled before a subclass
        // onCreate continues past its super call.
        ButterKnife.bind(this);
    }

    /*********************************
     * 开启左侧边缘滑动返回
     *********************************/
    private void initSwipeBack() {
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    /*********************************
     * 绑定工具栏返回按钮
     *********************************/
    private void initToolbarBack() {
        // If the layout has no toolBar_left view, nothing is bound and btnLeftToolbar stays null,
        // which both scroll listeners check for.
        toolBarLeft = (FrameLayout) findViewById(R.id.toolBar_left);
        if (toolBarLeft != null) {
            toolBarLeft.setOnClickListener(this);
            btnLeftToolbar = (ImageView) findViewById(R.id.btn_left_toolbar);
            btnLeftToolbar.setOnClickListener(this);
        }
    }

    /*********************************
     * 滚动超过标题栏时显示工具栏返回按钮
     *********************************/
    protected void addToolbarScrollListener(RecyclerView recyclerView) {
        // RecyclerView reports only deltas, not positions, so the listener keeps its own running
        // offset in scrolledY.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrolledY = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the list scrolls toward its end, so scrolledY goes negative;
                // the test below uses its absolute value.
                scrolledY -= dy;
                // Threshold is the toolbar_top dimension plus half the header back button's
                // height. With toolbar_top at 48px and a 40px button, minDist is 68: after 70px of
                // total scroll the toolbar button appears, and it hides again once the total drops
                // under 68.
                int minDist = getResources().getDimensionPixelSize(R.dimen.toolbar_top) + btnLeft.getHeight() / 2;
                if (Math.abs(scrolledY) >= minDist) {
                    // The isShown checks keep setVisibility from being called again on every
                    // scroll event when nothing changes.
                    if (btnLeftToolbar != null && !btnLeftToolbar.isShown())
                        btnLeftToolbar.setVisibility(View.VISIBLE);
                } else {
                    if (btnLeftToolbar != null && btnLeftToolbar.isShown())
                        btnLeftToolbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same setup as initTitleBar, but the title views come from a header view that is then added
     * to the adapter, so the title scrolls with the list.
     */
    protected void addTitleHeader(BaseQuickAdapter adapter, View header,
                                  Object tvTitleText, Object tvSubtitleText) {
        btnLeft = header.findViewById(R.id.btn_left);
        btnRight = header.findViewById(R.id.btn_right);
        tvTitle = header.findViewById(R.id.tv_title);
        tvSubtitle = header.findViewById(R.id.tv_subtitle);

        // An Integer is taken as a string resource id and a String as literal text; any other
        // value, including null, leaves the view's text unchanged.
        if (tvTitleText instanceof Integer) {
            tvTitle.setText((Integer) tvTitleText);
        } else if (tvTitleText instanceof String) {
            tvTitle.setText(tvTitleText + "");
        }

        if (tvSubtitleText instanceof Integer) {
            tvSubtitle.setText((Integer) tvSubtitleText);
        } else if (tvSubtitleText instanceof String) {
            tvSubtitle.setText(tvSubtitleText + "");
        }

        btnLeft.setImageResource(R.drawable.icon_back);
        btnLeft.setOnClickListener(this);
        // The header is added only after its views are filled in.
        adapter.addHeaderView(header);
    }


    /*********************************
     * 设置页面顶部监听
     *********************************/
    protected void addToolbarScrollListener(MyScrollView scrollView) {
        // MyScrollView passes an absolute scroll position, so unlike the RecyclerView overload no
        // running total is kept.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Same threshold as the RecyclerView overload, compared against the current
                // position.
                int minDist = getResources().getDimensionPixelSize(R.dimen.toolbar_top) + btnLeft.getHeight() / 2;
                if (Math.abs(scrollY) >= minDist) {
                    if (btnLeftToolbar != null && !btnLeftToolbar.isShown())
                        btnLeftToolbar.setVisibility(View.VISIBLE);
                } else {
                    if (btnLeftToolbar != null && btnLeftToolbar.isShown())
                        btnLeftToolbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /*********************************
     * 设置页面传值
     *********************************/
    public void startActivityOf(Class<? extends Activity> clazz) {
        // Starts the activity with no extras.
        startActivity(createIntent(clazz, null));
    }

    public void startActivityWithBundle(Class<? extends Activity> clazz, Bundle bundle) {
        startActivity(createIntent(clazz, bundle));
    }

    /**
     * Looks up the title bar views in the activity layout. All five ids must be present, since the
     * calls below use the views without null checks.
     */
    protected void initTitleBar(Object tvTitleText, Object tvSubtitleText) {
        viewTop = (FrameLayout) findViewById(R.id.view_top);
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnRight = (ImageView) findViewById(R.id.btn_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);

        // Same Integer-or-String rule as in addTitleHeader.
        if (tvTitleText instanceof Integer) {
            tvTitle.setText((Integer) tvTitleText);
        } else if (tvTitleText instanceof String) {
            tvTitle.setText(tvTitleText + "");
        }

        if (tvSubtitleText instanceof Integer) {
            tvSubtitle.setText((Integer) tvSubtitleText);
        } else if (tvSubtitleText instanceof String) {
            tvSubtitle.setText(tvSubtitleText + "");
        }

        btnLeft.setImageResource(R.drawable.icon_back);
        btnLeft.setOnClickListener(this);
    }

    /**
     * Builds an explicit intent from this activity to clazz; extras are added only when bundle is
     * non-null.
     */
    public Intent createIntent(Class<? extends Context> clazz, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Does nothing when the given activity is null or finishing, and then returns the current
     * dialog, which may still be null. message is used only when the dialog is first created;
     * later calls reshow the same dialog with its first message.
     */
    protected LoadingDialog showLoading(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog = new LoadingDialog(activity, message);
                loadingDialog.show();
            }
        }
        return loadingDialog;
    }

    /**
     * Sets up only the back arrow; the title and subtitle views are left unset.
     */
    protected void initBackButton() {
        viewTop = (FrameLayout) findViewById(R.id.view_top);
        btnLeft = (ImageView) findViewById(R.id.btn_left);

        btnLeft.setImageResource(R.drawable.icon_back);
        btnLeft.setOnClickListener(this);
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the title bar back button and the toolbar back button end up here; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_left:
            case R.id.btn_left_toolbar:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is blocked; returning true marks the event handled, so the default
        // back handling never runs.
        if (!keyBackEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
