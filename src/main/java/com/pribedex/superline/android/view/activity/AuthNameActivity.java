/*
 * Collects the user's name and passes it, together with the ID number handed over by the previous
 * screen, to FaceLivenessOfflineActivity. A text watcher shows the next button only once the name
 * has at least two characters. On click the handler checks that both name and number are
 * non-empty, hides the keyboard and starts the next screen. A keyboard observer scrolls the form
 * to the bottom each time the soft keyboard appears, so the field and the button stay in view.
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
import com.pribedex.superline.android.http.SoftKeyboardObserver;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.KeyboardUtils;
import com.pribedex.superline.android.util.StringUtil;

public class AuthNameActivity extends BaseActivity {


    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ed_name)
    EditText ed_name;
    @BindView(R.id.btn_next)
    ImageView btn_next;

    /**
     * Filled from the "number" extra that AuthNumberActivity puts in its bundle. It stays null if
     * the screen is opened without that extra, and then the next button does nothing.
     */
    private String number;

    private void initView() {
        initTitleBar(R.string.auth_name_title,R.string.auth_name_subtitle);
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
            // Example: "A" keeps the button hidden and "AB" shows it; deleting back to one
            // character hides it again.
            if(s.length()>=2){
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
                    String name=ed_name.getText()+"";
                    if(StringUtil.isEmpty(name))return;

                    // Guards against a launch without the number extra: the click is ignored
                    // rather than passing an empty number on.
                    if(StringUtil.isEmpty(AuthNameActivity.this.number))return;

                    KeyboardUtils.hideKeyboard(activity,ed_name);

                    FaceLivenessOfflineActivity.start(AuthNameActivity.this.activity,name,number);
                    break;
            }
        }
    };


    private void initListener() {
        ed_name.addTextChangedListener(textWatcher);
        btn_next.setOnClickListener(clickListener);
        listenKeyboard();
    }

    private void readNumber() {
        number=getIntent().getStringExtra("number");
    }

    private void listenKeyboard() {
        SoftKeyboardObserver.attach(activity, new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int selectionLine) {
                AppLog.info("keyBoardShow");
                // Posting runs the scroll on a later pass of the main message queue, after the
                // keyboard callback and the layout change it triggers have been handled.
                Handler handler = new Handler();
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
        return R.layout.activity_auth_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // readNumber runs after the listeners are attached, but no click can be delivered before
        // onCreate returns, so number is set before the click handler reads it.
        readNumber();
    }
}
