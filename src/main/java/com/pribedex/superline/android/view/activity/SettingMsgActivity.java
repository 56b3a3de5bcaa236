package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.BindView;

import com.pribedex.superline.android.R;

/*********************************
 * 消息设置
 *********************************/
public class SettingMsgActivity extends BaseActivity {

    @BindView(R.id.switch_msg)
    SwitchCompat switch_msg;
    @BindView(R.id.switch_ring)
    SwitchCompat switch_ring;
    @BindView(R.id.switch_vibrate)
    SwitchCompat switch_vibrate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switches are already bound by super.onCreate at this point.
        notifyContactsChanged();

        refreshWeather();

        initSwitches();
    }

    /*********************************
     * 初始化标题栏
     *********************************/
    private void notifyContactsChanged() {
        // "" is a String, so the subtitle is set to empty text instead of keeping its layout text.
        initTitleBar(R.string.setting_msg, "");
    }

    private void refreshWeather() {
    }

    private void initSwitches() {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    };

}
