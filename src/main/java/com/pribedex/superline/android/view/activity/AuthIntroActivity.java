/*
 * Opens the verification flow with a vertical slide-in from start(). The next button moves on to
 * AuthNumberActivity and the later button closes the screen. finish() is overridden so each exit,
 * including the later button, plays the slide-out. initView fills the title and subtitle from
 * resources, then recolours the subtitle, so it must run after super.onCreate has created the
 * title bar views.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.superline.android.R;

public class AuthIntroActivity extends BaseActivity {

    @BindView(R.id.btn_next)
    TextView btn_next;
    @BindView(R.id.btn_later)
    TextView btn_later;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AuthIntroActivity.class));
        activity.overridePendingTransition(R.anim.activity_vertical_open_enter, R.anim.activity_vertical_open_exit);
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_next:
                    // Next leaves this screen open under the number screen; finishAuthFlow in
                    // AuthSuccActivity later closes it by class.
                    startActivityOf(AuthNumberActivity.class);
                    break;
                case R.id.btn_later:
                    // Goes through the overridden finish(), so the slide-out animation plays.
                    finish();
                    break;
            }
        }
    };


    private void initView() {
        initTitleBar(R.string.auth_intro_title,R.string.auth_intro_subtitle);

        btnLeft.setImageResource(R.drawable.icon_close);
        tvSubtitle.setTextColor(getResources().getColor(R.color.color_4A4A4A));
    }

    private void initListener() {
        btn_next.setOnClickListener(clickListener);
        btn_later.setOnClickListener(clickListener);
    }

    private void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_intro;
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
