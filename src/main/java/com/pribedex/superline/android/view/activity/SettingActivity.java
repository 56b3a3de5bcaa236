/*
 * Settings screen. After BaseActivity sets up the layout and bindings, it fills the title bar,
 * links the scroll view to the toolbar back button, and fills view_lin with five inflated rows.
 * Each row is tagged with its index 0 to 4, and the shared clickListener maps that tag to a
 * destination, so the label switch in populateMenuItems and the target switch in clickListener
 * must keep the same order. The logout button clears stored user data and finishes with RESULT_OK.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.MyScrollView;
import com.pribedex.superline.android.util.SessionManager;

/*********************************
 * 设置界面
 *********************************/
public class SettingActivity extends BaseActivity {

    @BindView(R.id.scrollView)
    MyScrollView scrollView;
    @BindView(R.id.view_lin)
    LinearLayout view_lin;
    @BindView(R.id.btn_logut)
    TextView btn_logut;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        initListener();

        populateMenuItems();
    }

    /*********************************
     * 初始化标题栏
     *********************************/
    private void initView() {
        // initTitleBar has to run first because addToolbarScrollListener reads the height of
        // btnLeft, which it sets.
        initTitleBar(R.string.setting, R.string.setting_subtitle);
        addToolbarScrollListener(scrollView);
    }

    /*********************************
     * 退出登录按钮
     *********************************/
    private void initListener() {
        // clickListener is a field initializer, so it is already assigned when onCreate runs.
        btn_logut.setOnClickListener(clickListener);
    }

    /*********************************
     * 添加设置菜单项
     *********************************/
    private void populateMenuItems() {
        // The index i becomes the row's tag and picks its label below; the same numbers select the
        // row's destination in clickListener.
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_setting, null);
            view_lin.addView(view);
            view.setOnClickListener(clickListener);
            // Stored as a boxed Integer, which clickListener unboxes with its int cast.
            view.setTag(i);

            TextView tv_name = view.findViewById(R.id.tv_name);
            int resId = 0;
            switch (i) {
                case 0:
                    resId = R.string.setting_black;
                    break;
                case 1:
                    resId = R.string.setting_agreement;
                    break;
                case 2:
                    resId = R.string.setting_policy;
                    break;
                case 3:
                    resId = R.string.setting_about;
                    break;
                case 4:
                    resId = R.string.setting_msg;
                    break;
            }
            tv_name.setText(resId);
        }
    }

    /**
     * One listener serves the logout button and every menu row; the logout button is recognised by
     * its id, and the rows by their tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_logut) {
                // User data is cleared before RESULT_OK is set, so a caller that started this
                // screen for a result sees the logout already done.
                SessionManager.clearUserData(activity);
                setResult(RESULT_OK);
                finish();
            } else {
                // Views without a tag are ignored, so only the menu rows reach the switch below.
                if (view.getTag() == null) {
                    return;
                }
                int tag = (int) view.getTag();
                switch (tag) {
                    case 0:
                        startActivityOf(BlackListActivity.class);
                        break;
                    case 1:
                        // Rows 1 to 3 open web pages in MyWebViewActivity with a title from string
                        // resources; the about row uses the app name as its title.
                        MyWebViewActivity.start(activity, "http://www.vendor.example/app/registering/registering.html",
                                getString(R.string.setting_agreement));
                        break;
                    case 2:
                        MyWebViewActivity.start(activity, "http://www.vendor.example/app/privacy/privacy-policy.html",
                                getString(R.string.setting_policy));
                        break;
                    case 3:
                        MyWebViewActivity.start(activity, "http://www.vendor.example/app/about/about.html",
                                getString(R.string.app_name));
                        break;
                    case 4:
                        startActivityOf(SettingMsgActivity.class);
                        break;
                }
            }
        }
    };

}
