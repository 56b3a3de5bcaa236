/*
 * Message settings screen with three switches: new-message notification, ringtone and vibration.
 * On create it reads each stored flag, defaulting to true, and sets its switch. Each click writes
 * the new state back under the same key and updates the NIM client, either switching notifications
 * on or off or applying the status bar config from MyApplication.notificationConfig again.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.BindView;

import com.netease.nimlib.sdk.NIMClient;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.util.PreferenceStore;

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
        initView();

        initListener();

        initSwitches();
    }

    /*********************************
     * 初始化标题栏
     *********************************/
    private void initView() {
        // The empty string sets an empty subtitle. No scroll listener is added on this screen.
        initTitleBar(R.string.setting_msg, "");
    }

    private void initListener() {
        switch_msg.setOnClickListener(clickListener);
        switch_ring.setOnClickListener(clickListener);
        switch_vibrate.setOnClickListener(clickListener);
    }

    /*********************************
     * 显示保存的设置
     *********************************/
    private void initSwitches() {
        // These keys must match the ones written in clickListener; true is used when a key has
        // never been stored.
        switch_msg.setChecked(PreferenceStore.getBoolean(activity, "msgNotify", true));
        switch_ring.setChecked(PreferenceStore.getBoolean(activity, "msgRing", true));
        switch_vibrate.setChecked(PreferenceStore.getBoolean(activity, "msgVibrate", true));
    }

    /**
     * A switch is already toggled when its click arrives. Each is stored and handed to the IM
     * client.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because only the three switches are given this listener.
            boolean checked = ((SwitchCompat) view).isChecked();
            switch (view.getId()) {
                case R.id.switch_msg:
                    // Only this switch turns notifications on or off directly.
                    PreferenceStore.putBoolean(activity, "msgNotify", checked);
                    NIMClient.toggleNotification(checked);
                    break;
                case R.id.switch_ring:
                    // The flag is stored first, then a fresh config from
                    // MyApplication.notificationConfig is sent to the client; the vibrate case
                    // follows the same order.
                    PreferenceStore.putBoolean(activity, "msgRing", checked);
                    NIMClient.updateStatusBarNotificationConfig(MyApplication.notificationConfig());
                    break;
                case R.id.switch_vibrate:
                    PreferenceStore.putBoolean(activity, "msgVibrate", checked);
                    NIMClient.updateStatusBarNotificationConfig(MyApplication.notificationConfig());
                    break;
            }
        }
    };

}
