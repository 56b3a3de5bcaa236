/*
 * Shows the user's phone contacts as an alphabetically indexed list, where each row can open a
 * profile or send a friend request. onCreate sets up the list, the listeners and the adapter, and
 * initAdapter ends by asking for READ_CONTACTS. When the permission is granted, the device
 * contacts are read and uploaded as a JSON array, and the server's contact list is fetched 500 ms
 * after that call finishes; with no local contacts it is fetched at once. The fetched list gets
 * index letters, is sorted with the pinyin comparator and goes to the adapter, and only then is
 * the side bar shown for jumping to a letter. When the permission is denied, permissionState is
 * recorded, the empty view is shown, and btn_next becomes a retry or settings button.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ContactsReader;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.Contact;
import com.pribedex.superline.android.model.LocalContact;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.ui.indextool.PinyinComparator;
import com.pribedex.superline.android.ui.indextool.PinyinUtil;
import com.pribedex.superline.android.ui.indextool.SideBar;
import com.pribedex.superline.android.view.adapter.ContactAdapter;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Holds the contact list, the letter side bar and the permission button; everything it shows
 * depends on the READ_CONTACTS outcome.
 */
public class FriContactActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.recyclerView_contact)
    RecyclerView recyclerView_contact;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.btn_next)
    TextView btn_next;

    /**
     * Created in initAdapter over the contacts list; loadContactList normally keeps this instance
     * and swaps its data with setNewData.
     */
    ContactAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Inflated once by initEmptyView and kept hidden until a denied permission calls
     * showEmptyView.
     */
    View emptyView;
    // 0: 已授权, 1: 被拒绝但可再次请求, 2: 不再询问
    int permissionState;

    /**
     * Replaced as a whole by ContactsReader.readContacts when permission is granted;
     * uploadContacts is the only reader.
     */
    ArrayList<LocalContact> localContacts = new ArrayList<>();

    /**
     * Click handlers index into this list by position, and loadContactList reassigns it to the
     * server's list before handing it to the adapter.
     */
    ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * 拼音比较器
     */
    private PinyinComparator letterComparator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fri_contact;
    }

    /**
     * initView must run first because it creates the layoutManager that side-bar scrolling uses;
     * initAdapter runs last because it starts the permission request that leads to loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        initAdapter();
    }

    /**
     * Added as an item touch listener on the list; the position it receives is used directly as an
     * index into contacts.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Contact contact = contacts.get(position);
            // A row only opens a profile when its user id is positive; a zero or negative id
            // ignores the tap.
            if (contact.getUserId()>0) {
                ProfileActivity.start(activity, 0, contact.getUserId(), "");
            }
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {

                // Only the add-friend button inside a row is handled; other child views do
                // nothing.
                case R.id.btn_add_fri:
                    sendFriendRequest(position);
                    break;
            }
        }

    };

    /**
     * Sends the contact's phone number as a friend request. After a passing response check it
     * shows the server's message, sets the contact's status to 0 and rewrites that row in the
     * adapter so the change appears.
     */
    private void sendFriendRequest(final int position) {
        final Contact contact = contacts.get(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", contact.getPhone());

        ServiceFactory.createService(ApiService.class)
                .postApply("https://api.service.example/superline-web/friend/isLogin/bookFriendRequest",
                        SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            String msg = response.body().getMsg();
                            SnackbarUtils.showSnackbar(btnLeft, msg);
                            contact.setStatus(0);
                            adapter.setData(position, contact);
                        }
                    }
                });
    }

    /**
     * 设置字母
     *
     * @param friends 好友列表
     */
    private void assignLetters(ArrayList<Contact> friends) {
        // Updates each contact in place. For example, a name whose pinyin starts with "z" gets
        // "Z", while an empty name, or pinyin starting with a digit or symbol, gets "#".
        for (int i = 0; i < friends.size(); i++) {
            Contact contact = friends.get(i);
            String letters;
            //判断是否为空
            if (StringUtil.isEmpty(contact.getName())) {
                letters = "#";
            } else {
                //取字符串第一个字符大写
                letters = PinyinUtil.convertToPinyin(contact.getName()).substring(0, 1).toUpperCase();
                //判断第一个字符是否为字母
                if (letters.matches("[A-Z]")) {
                    letters = letters.toUpperCase();
                } else {
                    //其他符号、数字为#
                    letters = "#";
                }
            }
            // The letter is stored on the contact, so the same list now carries its index letters
            // when it is sorted and shown.
            contact.setLetters(letters);
        }
    }


    /**
     * 通讯录列表初始化
     */
    private void initView() {

        layoutManager = new LinearLayoutManager(activity);
        recyclerView_contact.setLayoutManager(layoutManager);
        // Adds a 19 dp gap between rows.
        recyclerView_contact.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        recyclerView_contact.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_contact.getItemAnimator()).setSupportsChangeAnimations(false);

        // Sets the side bar to half the screen height by changing its layout params before the
        // first layout pass.
        sideBar.getLayoutParams().height = ScreenUtil.getScreenHeight() / 2;
    }

    private void initListener() {
        btn_next.setOnClickListener(buttonClickListener);
        recyclerView_contact.addOnItemTouchListener(itemClickListener);
        // A side-bar touch scrolls the list so that the first contact under the touched letter
        // sits at the top.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                AppLog.info("onTouchingLetterChanged");
                // A touch can come before any contacts are loaded, so a missing adapter or an
                // empty list ends the handler early.
                if (adapter == null) {
                    return;
                }

                if (adapter.getData() == null) {
                    return;
                }

                if (adapter.getData().size() == 0)
                    return;
                //该字母首次出现的位置
                int position = adapter.getPositionForLetter(s.charAt(0));
                // Moves past the title header added in initAdapter; for example, a first match at
                // data index 3 scrolls to adapter position 4.
                position++;
                AppLog.info("position:" + position);

                // After the shift, a lookup result of -1 becomes 0, and neither value causes a
                // scroll.
                if (position != -1 && position != 0) {
                    // An offset of 0 places the target row flush with the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }


    /**
     * 初始化adapter
     */
    private void initAdapter() {

        //初始化拼音比较器
        letterComparator = new PinyinComparator();

        // Built on the still-empty contacts list, so the header and empty view can be attached
        // before any data arrives.
        adapter = new ContactAdapter(contacts);

        recyclerView_contact.setAdapter(adapter);

        // Inflated with no parent; addTitleHeader attaches it to the adapter.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_base, null);
        addTitleHeader(adapter, headerView, R.string.friend_contact_title, "");

        // The empty view has to exist before the permission result comes in, because a denial only
        // changes its visibility.
        initEmptyView();

        // This request is the step that starts reading, uploading and fetching contacts.
        requestContactPermission();
    }


    /**
     * Asks for READ_CONTACTS through RxPermissions. requestEach emits one Permission per requested
     * name, here just one, and onNext maps it to one of the three permissionState values. btn_next
     * calls this again when the state is 1.
     */
    private void requestContactPermission() {


        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Observer<com.tbruyelle.rxpermissions2.Permission>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        AppLog.info("requestEach onSubscribe");
                    }

                    @Override
                    public void onNext(@NonNull com.tbruyelle.rxpermissions2.Permission permission) {
                        AppLog.info("requestEach onNext");
                        if (permission.granted) {
                            // 已授权
                            permissionState = 0;
                            // Reads the device contacts right in this callback, so uploadContacts
                            // sees the fresh list.
                            localContacts = ContactsReader.readContacts(activity);
                            uploadContacts();
                            // The button is hidden because with access granted there is nothing to
                            // retry.
                            btn_next.setVisibility(View.GONE);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 被拒绝，但还可以再次请求
                            permissionState = 1;
                            btn_next.setText(R.string.reg_btn_try);
                            btn_next.setVisibility(View.VISIBLE);
                            // With no contacts to show, the permission tip takes the list's place.
                            showEmptyView();
                        } else {
                            // The user denied with "don't ask again", so the button now opens the
                            // system settings instead of asking again.
                            permissionState = 2;
                            btn_next.setText(R.string.reg_btn_never_permission);
                            btn_next.setVisibility(View.VISIBLE);
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLog.info("requestEach onError");
                    }

                    @Override
                    public void onComplete() {
                        AppLog.info("requestEach onComplete");
                    }
                });
    }

    private void initEmptyView() {
        // If the adapter already has an empty view, this returns early, so calling it again never
        // stacks a second one.
        if (adapter.getEmptyViewCount() > 0) return;

        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view_base, null);
        adapter.setEmptyView(emptyView);
        // Keeps the header and footer visible along with the empty view, so the title stays on
        // screen when there are no rows.
        adapter.setHeaderFooterEmpty(true, true);

        TextView textView = emptyView.findViewById(R.id.tv_tip);
        textView.setText(R.string.contact_permission_tip);
        // Places the contact icon above the tip text.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_contact_tip), null, null);

        // Starts hidden so that a user who granted access never sees the permission tip while data
        // loads.
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uploads every local contact as an object with friend_name and friend_phone, then loads the
     * server's list. A null or empty local list skips the upload and loads at once.
     */
    private void uploadContacts() {

        if (localContacts == null || localContacts.size() == 0) {
            loadContactList();

        } else {

            // Builds one JSON object per contact, in the same order as localContacts.
            JsonArray contactArray = new JsonArray();
            try {

                JsonObject jsonObject;
                for (LocalContact contact : localContacts) {
                    jsonObject = new JsonObject();
                    jsonObject.addProperty("friend_name", contact.getNickname());
                    jsonObject.addProperty("friend_phone", contact.getPhone());
                    contactArray.add(jsonObject);
                }
            } catch (Exception e) {
            }

            // Shows a loading indicator while the upload is in flight.
            ServiceFactory.createService(ApiService.class)
                    .postJsonBody("https://api.service.example/superline-web/friend/isLogin/bookFriend",
                            SessionParams.buildSessionParams(), contactArray)
                    .enqueue(new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {
                        @Override
                        public void onSuccess(Response<BaseModel> response) {
                            ResponseUtils.checkResponse(activity, response);
                        }

                        // onFinish schedules the fetch once, whatever checkResponse returned.
                        @Override
                        public void onFinish() {
                            //延迟加载
                            new Handler().postDelayed(new Runnable() {
                                // Runs 500 ms later on the thread that created this Handler, here
                                // the main thread that delivers the callback.
                                public void run() {
                                    loadContactList();
                                }
                            }, 500);
                        }
                    });
        }

    }

    /**
     * Fetches the server's contact list with no extra parameters, then labels, sorts and shows it.
     */
    private void loadContactList() {
        HashMap<String, String> params = new HashMap<>();
        ServiceFactory.createService(ApiService.class)
                .getContacts("https://api.service.example/superline-web/friend/isLogin/bookFriendList",
                        SessionParams.buildSessionParams(), params)
                .enqueue(new ApiCallback<BaseListDataModel<Contact>>(activity, showLoading(activity, ""), "") {
                    @Override
                    public void onSuccess(Response<BaseListDataModel<Contact>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            // Replaces the list the click handlers index into; the adapter keeps
                            // the old list until setNewData below.
                            contacts = response.body().apiData.getData();

                            //设置联系人字母属性
                            if (contacts == null || contacts.size() <= 0) {
                                // A null or empty result returns before the adapter is touched, so
                                // the rows already shown stay and the side bar is not revealed.
                                return;
                            }
                            assignLetters(contacts);

                            //排序
                            Collections.sort(contacts, letterComparator);

                            // Reuses the existing adapter when there is one, which keeps the
                            // header and empty view already attached to it.
                            if (adapter == null) {
                                adapter = new ContactAdapter(contacts);
                                recyclerView_contact.setAdapter(adapter);
                            } else {
                                adapter.setNewData(contacts);
                            }

                            // The side bar becomes visible only once there is sorted data it can
                            // jump through.
                            sideBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * btn_next asks again for the permission while it can still be requested (state 1), and opens
     * the system app-management settings once it cannot (state 2). In state 0 the button is
     * hidden.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    if (permissionState == 1) {
                        requestContactPermission();
                    } else if (permissionState == 2) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };


}
