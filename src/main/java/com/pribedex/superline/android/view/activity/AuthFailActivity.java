/*
 * Shows the failure screen of the verification flow. start() opens it with a failure message and a
 * vertical slide-in, and initView shows that message as the title bar subtitle under a fixed
 * title. The retry button sends the user back to the ID number screen. finish() is overridden so
 * every exit plays the matching slide-out. onCreate calls super.onCreate first because initView
 * and initListener use the title bar views and the bound button, which exist only after that call.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.superline.android.R;

public class AuthFailActivity extends BaseActivity {

    @BindView(R.id.btn_try)
    TextView btn_try;

    public static void start(Activity activity, String failMessage) {
        Intent intent = new Intent(activity, AuthFailActivity.class);
        // The key "failMessage" must match the one read in initView. Launching this
        // class without it passes null to initTitleBar.
        intent.putExtra("failMessage", failMessage);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_vertical_open_enter, R.anim.activity_vertical_open_exit);
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // This screen is not finished here; finishAuthFlow in AuthSuccActivity lists its
                // class among the screens it closes, so it can still be open when that runs.
                case R.id.btn_try:
                    startActivityOf(AuthNumberActivity.class);
                    break;
            }
        }
    };


    private void initView() {
        String failMessage=getIntent().getStringExtra("failMessage");

        initTitleBar(R.string.auth_fail_title,failMessage);
        // Replaces the title bar's left icon with a close icon, which fits the vertical open and
        // close animations used for this screen.
        btnLeft.setImageResource(R.drawable.icon_close);
    }

    private void initListener() {
        btn_try.setOnClickListener(clickListener);
    }

    private void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_fail;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_vertical_close_enter, R.anim.activity_vertical_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        initView();
        initListener();
        initData();
    }
}
