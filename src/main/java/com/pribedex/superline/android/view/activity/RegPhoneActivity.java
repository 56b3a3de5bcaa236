/*
 * A phone-number login screen. The next button appears only while the field holds 11 digits
 * starting with 1, and a tap posts that number to the login endpoint. On a checked success it
 * stores the returned user, signs the IM client in with the account ID and token from that user,
 * opens the main screen and closes itself. The agreement link opens a web page, and a keyboard
 * observer scrolls the form to its bottom when the keyboard shows.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.http.SoftKeyboardObserver;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.StringUtil;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Login by phone. A new number is registered by the server. On success the session is stored,
 * the IM client signs in and the main screen opens.
 */
public class RegPhoneActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields from the layout. onCreate first uses them after
     * super.onCreate, so the binding must have run by then.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ed_phone)
    EditText ed_phone;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;
    @BindView(R.id.btn_next)
    ImageView btn_next;

    private void login(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ServiceFactory.createService(ApiService.class)
                .loginUser("https://api.service.example/superline-web/user/login", params)
                .enqueue(new ApiCallback<BaseDataModel<UserInfo>>(activity, showLoading(activity, ""), "") {
                    @Override
                    public void onSuccess(Response<BaseDataModel<UserInfo>> response) {
                        // checkResponse decides success. On failure nothing below runs and the
                        // user stays on this screen.
                        if (ResponseUtils.checkResponse(activity, response)) {
                            UserInfo info = response.body().getApiData().getData();
                            // The session is saved before MainActivity starts so that the main
                            // screen's requests can read it. finish then drops this screen from
                            // the back stack.
                            SessionManager.saveUserInfo(activity, info);
                            NIMClient.getService(AuthService.class).login(new LoginInfo(info.getYunxinId(), info.getYunxinToken()));
                            startActivityOf(MainActivity.class);
                            finish();
                        }
                    }
                });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit. "13812345678" shows the button, while "+8613812345678", a
            // number with spaces or a 10-digit number hides it.
            btn_next.setVisibility(StringUtil.isPhoneNumber(s) ? View.VISIBLE : View.GONE);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    // Appending "" turns the Editable into a String. The button is visible only
                    // for a matching number, so that number is what the server gets.
                    login(ed_phone.getText() + "");
                    break;
                case R.id.tv_agreement:
                    MyWebViewActivity.start(activity, "http://www.vendor.example/app/registering/registering.html", getString(R.string.setting_agreement));
                    break;
            }
        }
    };

    /**
     * As on the number step, the form scrolls up when the keyboard shows.
     */
    private void listenKeyboard() {
        SoftKeyboardObserver.attach(activity, new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int selectionLine) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting defers the scroll to a later turn of the main looper instead of
                        // running it inside the keyboard callback.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onKeyboardHidden(int lastSelectionLine) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureEnabled(false);
        initTitleBar(R.string.reg_phone_title, R.string.reg_phone_subtitle);
        // The left title-bar button is hidden, so this screen offers no back button.
        btnLeft.setVisibility(View.GONE);
        ed_phone.addTextChangedListener(textWatcher);
        btn_next.setOnClickListener(clickListener);
        tv_agreement.setOnClickListener(clickListener);
        listenKeyboard();
    }
}
