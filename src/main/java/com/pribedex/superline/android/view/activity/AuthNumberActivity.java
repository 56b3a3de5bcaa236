/*
 * Asks for the user's ID number, checks it with the server and moves on to the name screen. The
 * text watcher shows the next button only when the input is exactly 18 characters long. A click
 * sends the value to verifyIdCard, which posts it under the "idCardNo" key while a loading
 * indicator is shown. If the server reports an identification flag of 0, the number goes on in a
 * bundle to AuthNameActivity and this screen finishes; otherwise the server's message appears in a
 * snackbar. The keyboard observer keeps the form scrolled to the bottom while the keyboard is
 * open.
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

import butterknife.BindView;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.http.SoftKeyboardObserver;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.VerifyCard;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;

import java.util.HashMap;

import retrofit2.Response;

public class AuthNumberActivity extends BaseActivity {

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.ed_number)
    EditText ed_number;
    @BindView(R.id.btn_next)
    ImageView btn_next;

    private void verifyIdCard(String idCard){
        HashMap<String, String> params = new HashMap<>();
        params.put("idCardNo",idCard);
        ApiService apiService = ServiceFactory.createService(ApiService.class);
        String url="https://api.service.example/superline-web/user/isIdentification";

        apiService.getVerifyCard(url,params).enqueue(new ApiCallback<BaseDataModel<VerifyCard>>(activity, showLoading(activity, ""), "") {
            @Override
            public void onSuccess(Response<BaseDataModel<VerifyCard>> response) {
                // Only responses that ResponseUtils.checkResponse accepts reach the flag check;
                // for any other response this callback does nothing further.
                if (ResponseUtils.checkResponse(AuthNumberActivity.this.activity, response)) {
                    VerifyCard card=response.body().getApiData().getData();
                    int isIdentification=card.getIsIdentification();
                    // Only 0 continues the flow; any other value, such as 1, keeps the user on
                    // this screen and shows the server's msg.
                    if(isIdentification==0){
                        Bundle bundle=new Bundle();
                        // The key "number" must match the extra that AuthNameActivity reads in
                        // readNumber.
                        bundle.putString("number",idCard);
                        startActivityWithBundle(AuthNameActivity.class,bundle);
                        // Finishing takes this screen off the back stack, so going back from the
                        // name screen skips it.
                        finish();
                    }else {
                        String msg =response.body().getMsg();
                        SnackbarUtils.showSnackbar(getWindow().getDecorView(), msg);
                    }
                }
            }
        });
    }

    private void initView() {
        initTitleBar(R.string.auth_num_title,R.string.auth_num_subtitle);
    }


    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 17 characters hide the button, the 18th shows it and a 19th hides it again.
            // Only the length is checked here; the content is left to the server.
            if(s.length()==18){
                btn_next.setVisibility(View.VISIBLE);
            }else {
                btn_next.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_next:
                    String number=ed_number.getText()+"";
                    // A visible button already means 18 characters, so this is a plain guard
                    // against an empty field.
                    if(StringUtil.isEmpty(number))return;

                    verifyIdCard(number);
                    break;
            }
        }
    };


    private void initListener() {
        ed_number.addTextChangedListener(textWatcher);
        btn_next.setOnClickListener(clickListener);
        listenKeyboard();
    }

    private void initData() {

    }

    private void listenKeyboard() {
        SoftKeyboardObserver.attach(activity, new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int selectionLine) {
                AppLog.info("keyBoardShow");
                Handler handler = new Handler();
                // Defers the scroll to a later pass of the main message queue, after the layout
                // has handled the keyboard change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onKeyboardHidden(int lastSelectionLine) {
                AppLog.info("keyBoardHide");
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }
}
