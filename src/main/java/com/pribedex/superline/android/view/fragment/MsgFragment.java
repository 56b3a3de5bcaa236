/*
 * Shows the recent-conversation list from the NIM SDK and keeps it current. onActivityCreated
 * builds the adapter and header, registers SDK observers for recent-contact and user-info changes,
 * and schedules the first local load two seconds later. Changes to recentContacts run on the
 * handler's thread, while profiles are put into userInfoMap on executor threads and handed to the
 * adapter by handler message 1; message 0 hands over the contact list. The host is told through
 * OnContactsChangedListener when the list changes or an entry is deleted, and onDestroy
 * unregisters the observers and drops pending handler work.
 */
package com.pribedex.superline.android.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.decoration.SpaceItemDecoration;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ExecutorHolder;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.view.adapter.RecentContactAdapter;
import com.pribedex.superline.android.view.activity.ChatActivity;
import com.pribedex.superline.android.view.activity.SelectFriendActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgFragment extends BaseFragment {

    @BindView(R.id.recyclerView_msg)
    RecyclerView recyclerView_msg;
    /**
     * Shared with the adapter by reference and changed only on the main thread, through the
     * handler; the UI only picks up changes after a handler message.
     */
    List<RecentContact> recentContacts = new ArrayList<>();
    /**
     * Created in initRecyclerView; handler messages and click callbacks use it, so the observers
     * are registered only after it exists.
     */
    RecentContactAdapter adapter;
    /**
     * Set in onAttach only when the host implements OnContactsChangedListener; message 0 and the
     * delete action call it without a null check, so the host must implement it.
     */
    public OnContactsChangedListener listener;
    /**
     * Keyed by account id; the adapter gets this same map instance, so entries added here show on
     * the next refresh. Concurrent, because executor threads fill it while the adapter reads it.
     */
    Map<String, NimUserInfo> userInfoMap = new ConcurrentHashMap<>();

    /**
     * Orders newest first: the sign of the long difference is mapped to -1, 0 or 1, so no
     * long-to-int narrowing is needed. E.g. times 2000 and 1000 give a difference of 1000 > 0, so
     * -1 puts the 2000 contact first.
     */
    private static Comparator<RecentContact> timeComparator = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time > 0 ? -1 : 1);
        }
    };

    /**
     * Ids of contacts first seen in the latest recent-contact event; every event replaces it, so
     * the delayed fetch copies the reference first.
     */
    List<String> newContactIds = null;
    /**
     * Index of the batch last requested by fetchUserInfoInBatches; only written and logged there.
     */
    int fetchBatchIndex;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment, normally the main thread; its posts and messages run there in order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 swaps the whole contact list into the adapter and tells the host.
                case 0:
                    adapter.setNewData(recentContacts);
                    listener.notifyContactsChanged();
                    break;
                // 1 only re-renders rows with the current userInfoMap, after profiles arrive; the
                // contact list itself is unchanged.
                case 1:
                    adapter.setUserInfoMap(userInfoMap);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    // 会话列表最近联系人观察者
    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {

        @Override
        public void onEvent(List<RecentContact> contacts) {
            handleRecentContacts(contacts);
        }

        // Null or empty events are dropped before any work. The merge is posted to the handler so
        // that recentContacts is only changed on the handler's thread.
        public void handleRecentContacts(final List<RecentContact> contacts) {
            if (contacts == null) return;
            if (contacts.size() == 0) return;
            if (recentContacts == null)
                recentContacts = new ArrayList<>();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    newContactIds = new ArrayList<>();
                    // Each incoming contact replaces the entry with the same contact id and
                    // session type in its slot; a contact with no match is appended and its id
                    // queued for a profile fetch. E.g. an event [A, C] over a list [A, B] replaces
                    // A, appends C and fetches only C.
                    for (RecentContact contact : contacts) {
                        int index = -1;
                        for (int i = 0; i < recentContacts.size(); i++) {
                            RecentContact c = recentContacts.get(i);
                            if (c != null && contact.getContactId().equals(c.getContactId())
                                    && contact.getSessionType() == c.getSessionType()) {
                                recentContacts.set(i, contact);
                                index = i;
                                break;
                            }
                        }
                        AppLog.info("NimUserInfo index:" + index);
                        if (index == -1) {
                            newContactIds.add(contact.getContactId());
                            recentContacts.add(contact);
                        }
                    }
                    // Sorting before message 0 means the adapter always receives the merged list
                    // newest first.
                    sortRecentContacts(recentContacts);
                    handler.obtainMessage(0).sendToTarget();
                    if (newContactIds != null && newContactIds.size() > 0) {
                        // The fetch runs 500 ms later on the handler's thread, with this event's
                        // ids, even if a later event has replaced newContactIds by then.
                        final List<String> ids = newContactIds;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchUserInfo(ids);
                            }
                        }, 500);
                    }
                }
            });

        }
    };


    private Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(final List<NimUserInfo> userInfos) {
            handleUserInfos(userInfos);
        }

        public void handleUserInfos(final List<NimUserInfo> userInfos) {
            if (userInfos == null) return;
            if (userInfos.size() == 0) return;
            // Runs on an executor thread; only accounts already present in userInfoMap get the new
            // profile, so updates for users not in the list are ignored.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("NimUserInfo userInfoUpdateObserver:");
                    for (NimUserInfo n : userInfos) {
                        NimUserInfo localInfo = userInfoMap.get(n.getAccount());
                        if (localInfo != null) {
                            userInfoMap.remove(localInfo);
                            userInfoMap.put(n.getAccount(), n);
                        }
                    }
                    // Message 1 hands the updated map back to the handler's thread to refresh the
                    // rows.
                    handler.obtainMessage(1).sendToTarget();
                }
            });

        }
    };

    /**
     * Row taps open a chat with the contact's id and long presses offer deletion; child clicks do
     * nothing.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            RecentContact c = recentContacts.get(position);
            ChatActivity.start(activity, c.getContactId());
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {

            }
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            showDeleteDialog(position);
        }
    };

    /**
     * Attached to btn_left in initRecyclerView after its icon is swapped for the new-chat icon;
     * only that id is handled.
     */
    View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_left://聊天发起
                    openActivity(SelectFriendActivity.class);
                    break;

            }
        }
    };

    private void showDeleteDialog(final int position) {
        // The pressed contact is found again on delete, as new messages may re-sort the list while
        // the dialog is open.
        final RecentContact pressed = recentContacts.get(position);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Falls back to the original position when the pressed contact is no longer found
                // by id and type.
                int index = indexOf(pressed);
                if (index < 0)
                    index = position;
                RecentContact recent = recentContacts.get(index);
                // 删除最近联系人列表中的一项
                NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                // 删除界面上的一项
                adapter.remove(index);
                // Names the outer field explicitly, because the local variable called listener
                // shadows it inside this method.
                MsgFragment.this.listener.notifyContactsChanged();
            }
        };
        // The dialog offers one item, delete; choosing it runs listener with which equal to 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(new String[]{getString(R.string.delete)}, listener);
        builder.create().show();
    }

    /**
     * The index of the entry with the contact's id and session type, or -1.
     */
    private int indexOf(RecentContact contact) {
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact c = recentContacts.get(i);
            if (contact.getContactId().equals(c.getContactId()) && contact.getSessionType() == c.getSessionType())
                return i;
        }
        return -1;
    }

    /**
     * Asks the server for the profiles of ids; a non-empty result is stored under each account on
     * an executor thread, replacing older entries, and message 1 then refreshes the rows. Failures
     * and exceptions are dropped, so those rows keep whatever userInfoMap already holds.
     */
    private void fetchUserInfo(List<String> ids) {
        NIMClient.getService(UserService.class).fetchUserInfo(ids)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(final List<NimUserInfo> param) {
                        // 获取用户资料成功
                        if (param != null && param.size() > 0) {
                            ExecutorHolder.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (NimUserInfo n : param) {
                                        userInfoMap.put(n.getAccount(), n);
                                    }
                                    handler.obtainMessage(1).sendToTarget();

                                }
                            });

                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // 获取用户资料失败
                    }

                    @Override
                    public void onException(Throwable cause) {
                        // 获取用户资料错误
                    }
                });
    }

    /**
     * num is the batch count and size the batch length, as computed in loadRecentContacts. With
     * more than one batch, batch i covers [i*size, min((i+1)*size, ids.size())); e.g. 320 ids at
     * size 150 give [0,150), [150,300) and [300,320).
     */
    private void fetchUserInfoInBatches(List<String> ids, int num, int size) {
        if (num > 1) {
            for (int i = 0; i < num; i++) {
                fetchBatchIndex = i;
                int toIndex = (i + 1) * size;
                if (toIndex > ids.size())
                    toIndex = ids.size();
                AppLog.info("toFetchUserInfo index:" + fetchBatchIndex);
                List<String> subList = ids.subList(i * size, toIndex);
                if (subList == null) return;
                // Each batch adds its results to userInfoMap, as an event's new contacts do.
                fetchUserInfo(subList);
            }
        } else {
            // A single batch instead clears userInfoMap before storing the results, so the map
            // then holds only what this request returned, and the adapter is refreshed by a posted
            // runnable rather than message 1.
            NIMSDK.getUserService().fetchUserInfo(ids).setCallback(new RequestCallback<List<NimUserInfo>>() {
                @Override
                public void onSuccess(final List<NimUserInfo> param) {
                    // 获取用户资料成功
                    if (param != null && param.size() > 0) {
                        ExecutorHolder.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                userInfoMap.clear();
                                for (NimUserInfo n : param) {
                                    userInfoMap.put(n.getAccount(), n);
                                    AppLog.info("msgfragment remote:" + n.getName() + "--head:" + n.getAvatar());
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setUserInfoMap(userInfoMap);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                    }
                }

                @Override
                public void onFailed(int code) {
                    // 获取用户资料失败
                }

                @Override
                public void onException(Throwable cause) {
                    // 获取用户资料错误
                }
            });
        }
    }

    /**
     * true registers both observers with the SDK and false unregisters them; addListeners and
     * onDestroy call it as a pair.
     */
    private void observeChanges(boolean isResigter) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, isResigter);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, isResigter);

    }

    /**
     * The adapter gets the same list and map instances the fragment changes. bindHeaderView puts
     * the back icon on btn_left first, and the new-chat icon and click listener then replace it,
     * so this order must stay.
     */
    private void initRecyclerView() {
        adapter = new RecentContactAdapter(recentContacts, userInfoMap);
        recyclerView_msg.setAdapter(adapter);
        View head = LayoutInflater.from(activity).inflate(R.layout.head_msg, null);
        bindHeaderView(adapter, head, R.string.msg_title, R.string.msg_intro);
        initEmptyView();
        btnLeft.setImageResource(R.drawable.icon_msg_create);
        btnLeft.setOnClickListener(addButtonClickListener);

    }

    /**
     * Empty lists skip the sort; an exception during sorting is logged instead of thrown, and
     * callers go on with the list as it then stands.
     */
    private void sortRecentContacts(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        try {
            Collections.sort(list, timeComparator);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.info("sortRecentContacts sort Exception:" + e.getMessage());
        }
    }

    /**
     * setHeaderFooterEmpty(true, true) keeps the header shown together with the empty view when
     * there are no contacts.
     */
    private void initEmptyView() {
        View empty = LayoutInflater.from(activity).inflate(R.layout.empty_view_base, null);
        adapter.setEmptyView(empty);
        adapter.setHeaderFooterEmpty(true, true);
        TextView msg = empty.findViewById(R.id.tv_tip);
        msg.setText(R.string.msg_null_tip);
        msg.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_msg_tip), null, null);
    }

    private void addListeners() {
        //注册观察者
        observeChanges(true);
        // Row clicks come from this touch listener on the RecyclerView, not from the adapter.
        recyclerView_msg.addOnItemTouchListener(itemClickListener);
    }

    private void scheduleLoadRecentContacts() {

        // The first load waits 2000 ms on the handler. The observers are already registered, so
        // contacts from earlier events are merged with the load through indexOf.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecentContacts();
            }
        }, 2000);
    }

    private void loadRecentContacts() {

        // Local query for stored recent contacts; a failing code or a null or empty result ends
        // the load without touching the list.
        NIMSDK.getMsgService().queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, final List<RecentContact> contacts, Throwable exception) {
                if (code != ResponseCode.RES_SUCCESS || contacts == null|| contacts.size() == 0) {
                    AppLog.info("msgfragment local error:" + code);
                    return;
                }
                final List<String> ids = new ArrayList<>();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RecentContact m : contacts) {
                            // A contact an event added before this load (same id and type) stays
                            // once, and the merged list is sorted newest first again.
                            if (indexOf(m) < 0)
                                recentContacts.add(m);
                        }
                        sortRecentContacts(recentContacts);
                        // ids takes every contact in the query result, not only those newly added,
                        // so the profile lookups cover the whole loaded list.
                        for (RecentContact m : contacts) {
                            ids.add(m.getContactId());
                        }
                        // Profiles returned directly by getUserInfoList fill userInfoMap at once,
                        // before the server fetch below.
                        List<NimUserInfo> nimUserInfos = NIMClient.getService(UserService.class).getUserInfoList(ids);
                        if (nimUserInfos != null && nimUserInfos.size() > 0) {
                            for (NimUserInfo n : nimUserInfos) {
                                userInfoMap.put(n.getAccount(), n);
                                AppLog.info("msgfragment local:" + n.getName() + "--head:" + n.getAvatar());
                            }

                        }
                        // Posted again, so the adapter update runs after the current runnable has
                        // returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setNewData(recentContacts);
                                adapter.setUserInfoMap(userInfoMap);
                                if (ids == null) return;
                                if (ids.size() == 0) return;
                                // batchCount is ids.size() / 150 rounded up, at least 1: e.g. 151
                                // ids give 151/150 + 1 = 2, 300 ids give exactly 2, and 100 ids
                                // stay at 1, which takes the single-request path.
                                int batchCount = 1;
                                int batchSize = 150;
                                if (ids.size() > batchSize) {
                                    if ((ids.size() % batchSize) > 0)
                                        batchCount = (ids.size() / batchSize) + 1;
                                    else if (ids.size() % batchSize == 0)
                                        batchCount = (ids.size() / batchSize);

                                }
                                fetchUserInfoInBatches(ids, batchCount, batchSize);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * The order matters: the adapter exists before observers can post handler work that uses it,
     * and the first load is scheduled last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        addListeners();
        scheduleLoadRecentContacts();
    }

    //会话变化或被删除后通知宿主
    public interface OnContactsChangedListener {
        void notifyContactsChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves listener null.
        if (context instanceof OnContactsChangedListener) {
            listener = (OnContactsChangedListener) context;
        }

    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MsgFragment() {
        // Required empty public constructor
    }

    public static MsgFragment newInstance() {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills recyclerView_msg from the inflated view, which onViewCreated and
        // onActivityCreated then use.
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Pairs with the registration in onActivityCreated; removeCallbacksAndMessages(null) drops
     * pending posts, such as the delayed load or profile fetch, so none of them run after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        observeChanges(false);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the SDK's chatting account is cleared to its none constant; onResume sets
        // it to "all" with SessionTypeEnum.None again.
        NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMSDK.getMsgService().setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Change animations are turned off on the default item animator; the cast requires that
        // animator to be a SimpleItemAnimator.
        recyclerView_msg.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_msg.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(19.0F)));
        recyclerView_msg.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView_msg.getItemAnimator()).setSupportsChangeAnimations(false);
    }


}
