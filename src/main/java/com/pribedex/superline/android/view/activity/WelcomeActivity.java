/*
 * Welcome screen that plays a bundled video through its ExoPlayerActivity base. It finishes at
 * once unless it is the root of its task. It then turns off the swipe-back gesture, shows the tip
 * view above the navigation bar and starts the player on the asset file.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pribedex.superline.android.util.ScreenUtil;

/*********************************
 * 欢迎页（向导页）
 *********************************/
public class WelcomeActivity extends ExoPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched again on top of an existing task, it finishes and returns before any view
        // or player setup.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        initView();

        initListener();

        initData();
    }

    /*********************************
     * 关闭滑动返回，提示栏避开导航栏
     *********************************/
    private void initView() {
        // Swipe-back is turned off, so the welcome screen can't be swiped away.
        setGestureEnabled(false);

        tip_fir_pub.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tip_fir_pub.getLayoutParams();
        // The bottom margin matches the navigation bar height, so the tip is not hidden behind it.
        layoutParams.bottomMargin = ScreenUtil.getNavigationBarHeight();
    }

    private void initListener() {
    }

    private void initData() {
        loading_progress.setVisibility(View.GONE);
        // playMode and videoUrl are set before initializePlayer, which is called last.
        playMode = 1;
        videoUrl = "file:///android_asset/welcome.mp4";
        initializePlayer();
    }

}
