/*
 * Runs a one-to-one chat screen on the NetEase NIM SDK, keyed by the peer account taken from the
 * launch intent or from a NIM notification. The SDK pages history into a list that this activity
 * shares with ChatAdapter, and scrolling up loads older pages. Text, hold-to-record audio,
 * compressed images and videos are each added to the list before being sent. Three SDK observers,
 * registered in initListener and removed in onDestroy, append incoming messages and push status
 * changes back to rows by UUID. Media picked or recorded elsewhere comes back through onNewIntent.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.http.SoftKeyboardObserver;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.KeyboardUtils;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StorageUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.view.adapter.ChatAdapter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {

    @BindView(R.id.btn_photo)
    ImageView btn_photo;

    @BindView(R.id.btn_record)
    ImageView btn_record;

    @BindView(R.id.btn_send)
    ImageView btn_send;

    @BindView(R.id.ed_content)
    EditText ed_content;

    @BindView(R.id.view_ed_full)
    View view_ed_full;

    @BindView(R.id.view_edit)
    RelativeLayout view_edit;

    @BindView(R.id.view_record)
    RelativeLayout view_record;

    @BindView(R.id.recyclerView_chat)
    RecyclerView recyclerView_chat;

    @BindView(R.id.tv_record_duration)
    Chronometer tv_record_duration;

    @BindView(R.id.line_bottom)
    View line_bottom;
    /**
     * Shows the slide-to-cancel hint during recording; updateCancelHint and stopRecording switch
     * its text and arrow icon.
     */
    @BindView(R.id.tv_tip_cancle_record)
    TextView tv_tip_cancle_record;

    /**
     * Created lazily by initRecorder on the first granted record gesture, then reused; onPause
     * only cancels a recording when it exists.
     */
    AudioRecorder audioRecorder;

    /**
     * Every message built here uses this session type, and isCurrentSession compares incoming
     * messages against it and account.
     */
    SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    /**
     * Peer account for the conversation, set from the "account" extra or, failing that, from the
     * notification sender; it must be non-empty before any query or send.
     */
    String account = "";
    /**
     * Filled first from the SDK's local cache and then replaced by the server result in
     * fetchPeerUserInfo.
     */
    NimUserInfo peerUserInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    /**
     * ***************************** lifecycle ********************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        initListener();
        handleIntentAccount();
    }

    /**
     * pos is captured when the dialog opens, and the single "delete" item uses that same index to
     * remove the message from local SDK history and from the adapter.
     */
    private void showDeleteDialog(int pos) {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads from messages by the adapter position, which relies on the adapter being
                // built over this same list.
                NIMSDK.getMsgService().deleteChattingHistory(messages.get(pos));
                messageAdapter.remove(pos);

            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setItems(new String[]{getString(R.string.delete)}, itemListener)
                .create();
        alertDialog.show();
    }

    /**
     * The "account" extra written here is what handleIntentAccount reads in onCreate.
     */
    public static void start(Activity activity, String account) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("account", account);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three observers registered in initListener.
        registerObservers(false);
    }

    /**
     * A reused instance gets three kinds of intent, checked in order: a NIM notification, a list
     * of picked image paths, or a recorded video as cover and video path. Only the first one that
     * matches is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // True means the intent carried notification messages; those are handled there and nothing
        // else is read.
        if (handleNotifyIntent(true)) {
            return;
        }
        // A non-empty list of picked paths goes to Luban compression, and each result is sent as
        // an image message.
        ArrayList<String> images = getIntent().getStringArrayListExtra("extra_result_selection_path");
        if (images != null && images.size() > 0) {
            compressAndSendImages(images);
            return;
        }
        // Both extras must be present; MediaPlayer is used only to read the clip's duration and
        // size for the video message.
        String cover = getIntent().getStringExtra("extra_result_cover_path");
        String path = getIntent().getStringExtra("extra_result_video_path");
        if (cover != null && path != null) {
            MediaPlayer mp = null;

            // If create throws or returns null, duration, width and height all fall back to 0 and
            // the video is still sent.
            try {
                mp = MediaPlayer.create(activity, Uri.fromFile(new File(path)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long duration = mp == null ? 0 : mp.getDuration();

            int width = mp == null ? 0 : mp.getVideoWidth();

            int height = mp == null ? 0 : mp.getVideoHeight();
            if (mp != null)
                mp.release();
            sendVideo(path, duration, width, height);
        }
    }

    /**
     * Clears the SDK's chatting account while paused. Any recording in progress is cancelled
     * (true), so its audio is discarded rather than sent, and voice playback in the adapter stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        if (audioRecorder != null) {
            stopRecording(true);
        }
        if (messageAdapter != null) {
            messageAdapter.stopVoice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets this conversation back as the SDK's chatting account, undoing the NONE set in
        // onPause.
        NIMSDK.getMsgService().setChattingAccount(account, SessionTypeEnum.P2P);
    }

    /**
     * queryDirection is stored before the call because getQueryAnchorMessage reads it to pick the
     * anchor, and historyCallback handles the page with pageSize messages.
     */
    private void queryMessages(QueryDirectionEnum direction) {
        this.queryDirection = direction;
        NIMClient.getService(MsgService.class).queryMessageListEx(getQueryAnchorMessage(), direction, pageSize, true)
                .setCallback(historyCallback);
    }

    /**
     * The message is shown and scrolled to before sending; later status changes reach the same row
     * through messageStatusObserver, which matches by UUID.
     */
    private void sendAudio(File file, long duration) {
        IMMessage audioMessage = MessageBuilder.createAudioMessage(account, sessionType, file, duration);
        messageAdapter.addData(audioMessage);
        scrollToBottom();
        // send message to server and save to db
        NIMClient.getService(MsgService.class).sendMessage(audioMessage, false);
    }

    /**
     * Called only from the send button when the trimmed check passes; the input is cleared after
     * the message is shown and before the SDK send.
     */
    private void sendText(String text) {
        AppLog.info("account:" + account);
        IMMessage textMessage = MessageBuilder.createTextMessage(account, sessionType, text);
        messageAdapter.addData(textMessage);
        scrollToBottom();
        ed_content.setText("");
        NIMSDK.getMsgService().sendMessage(textMessage, false);
    }

    /**
     * index and size tell which image in a batch this is, so the list scrolls only once, after the
     * last one. For example, with 3 images, only index 2 matches (2 + 1 == 3).
     */
    private void sendImage(String path, int index, int size) {
        File file = new File(path);
        IMMessage message = MessageBuilder.createImageMessage(account, sessionType, file, file.getName());
        messageAdapter.addData(message);
        if ((index + 1) == size) {
            scrollToBottom();
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    /**
     * Width, height and duration come from the MediaPlayer probe in onNewIntent and may all be 0.
     */
    private void sendVideo(String path, long duration, int width, int height) {
        File file = new File(path);
        IMMessage message = MessageBuilder.createVideoMessage(account, sessionType, file, duration, width, height, null);
        messageAdapter.addData(message);
        scrollToBottom();
        // On success the source file is moved into the picture directory under the message UUID
        // with ".mp4"; the content_video click handler looks for outgoing videos under that same
        // name.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                AppLog.info("sendMessageVideo onSuccess");

                //move file
                String videoPath = StorageUtil.getPictureDirPath() + "/" + message.getUuid() + ".mp4";
                FileUtil.renameFile(path, videoPath);
            }

            @Override
            public void onFailed(int code) {
                AppLog.info("sendMessageVideo onFailed code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                AppLog.info("sendMessageVideo onException:" + exception.getMessage());
            }
        });
    }

    /**
     * Both the session type and the session id must match; a null session id never matches.
     */
    private boolean isCurrentSession(IMMessage message) {
        return message.getSessionType() == sessionType
                && message.getSessionId() != null
                && message.getSessionId().equals(account);
    }

    /**
     * Set once a history query returns no messages; the scroll listener then stops asking for
     * older pages.
     */
    boolean noMoreHistory;

    /**
     * Reads the message list that a NIM notification puts in the intent and uses only the first
     * entry's sender. From onNewIntent it refreshes unread counts and opens a new chat only if the
     * sender differs from the current account. From onCreate it adopts the sender as the account
     * and loads history. Returns whether a notification was found.
     */
    private boolean handleNotifyIntent(boolean onNewIntent) {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages != null && messages.size() > 0) {
            AppLog.info("getNotifySkip666");
            IMMessage message = messages.get(0);
            if (onNewIntent) {
                sendBroadcast(new Intent("superline_action_refresh_im_unread"));
                // For the same sender nothing more happens beyond the unread broadcast, and the
                // open chat stays as it is.
                if (account == null || !account.equals(message.getFromAccount())) {
                    ChatActivity.start(activity, message.getFromAccount());
                }
            } else {
                account = message.getFromAccount();
                loadInitialMessages();
            }
            return true;
        }
        return false;
    }

    /**
     * Adds or removes all three SDK observers together, so the pair of calls in initListener and
     * onDestroy stays balanced.
     */
    private void registerObservers(boolean register) {
        NIMSDK.getMsgServiceObserve().observeReceiveMessage(incomingMessageObserver, register);
        NIMSDK.getMsgServiceObserve().observeMsgStatus(messageStatusObserver, register);
        NIMSDK.getMsgServiceObserve().observeAttachmentProgress(attachmentProgressObserver, register);
    }

    /**
     * Finds the local row with the same UUID as the updated message and copies status and
     * attachment status onto it. Updates from other sessions, and UUIDs not in the list, are
     * ignored.
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {


            if (!isCurrentSession(message)) {
                return;
            }
            AppLog.info("MessageObserver messagestatus");

            int index = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (TextUtils.equals(message.getUuid(), messages.get(i).getUuid())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < messages.size()) {
                IMMessage item = messages.get(index);
                if (TextUtils.equals(message.getUuid(), item.getUuid())) {
                    item.setStatus(message.getStatus());
                    item.setAttachStatus(message.getAttachStatus());
                    // Only audio items take the new attachment object; other types keep their own
                    // and only get the status fields.
                    if (item.getAttachment() instanceof AudioAttachment) {
                        item.setAttachment(message.getAttachment());
                    }
                    messageAdapter.notifyItemChanged(index);
                }
            }
        }
    };


    /////////////////////////////////////////////////////////////////

    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {

        @Override
        public void onEvent(List<IMMessage> incomingMsgs) {
            AppLog.info("MessageObserver incoming");
            // Counts the messages that belong to this session so the list scrolls once per batch,
            // and only if at least one was added.
            int inSize = 0;
            for (IMMessage message : incomingMsgs) {
                if (isCurrentSession(message)) {
                    messageAdapter.addData(message);
                    inSize++;
                }
            }
            if (inSize > 0) {
                scrollToBottom();
            }
        }
    };


    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            float current = progress.getTransferred();
            float total = progress.getTotal();
        }
    };

    /**
     * Child-view clicks on a row resend a failed message, open a profile, preview an image or play
     * a video, depending on which child was tapped.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            IMMessage item = messages.get(position);
            switch (view.getId()) {
                // The row is marked sending and redrawn first, then sent with the resend flag
                // true; the final status comes back through messageStatusObserver.
                case R.id.btn_fail:
                    item.setStatus(MsgStatusEnum.sending);
                    messageAdapter.notifyItemChanged(position);
                    NIMSDK.getMsgService().sendMessage(item, true);
                    break;
                case R.id.img_usericon:
                    // Incoming avatars open the sender's profile; outgoing ones open the user's
                    // own profile by the stored user id with an empty account.
                    if (item.getDirect() == MsgDirectionEnum.In) {
                        ProfileActivity.start(activity, 0, 0, item.getFromAccount());
                    } else {
                        ProfileActivity.start(activity, 0, PreferenceStore.getUserId(), "");

                    }
                    break;
                case R.id.content_image:
                    if (item.getMsgType().getValue() == MsgTypeEnum.image.getValue()) {
                        ImagePreviewChatActivity.launch(activity, item);
                    }
                    break;
                // Incoming videos use the local path if it exists and the remote URL otherwise,
                // for both the thumbnail and the media; with neither, nothing opens.
                case R.id.content_video:
                    String mediaPath = null;
                    VideoAttachment attachment = (VideoAttachment) item.getAttachment();
                    if (item.getDirect() == MsgDirectionEnum.In) {
                        String thumnailPath = attachment.getThumbPath() != null ? attachment.getThumbPath() : attachment.getThumbUrl();
                        mediaPath = attachment.getPath() != null ? attachment.getPath() : attachment.getUrl();
                        if (StringUtil.isEmpty(mediaPath)) {
                            return;
                        }
                        PlayerActivity.startWithAttachment(activity, attachment, thumnailPath, mediaPath);
                    } else {
                        String thumbPath = attachment.getThumbPath();
                        // Outgoing videos prefer the copy moved after sending; otherwise the
                        // attachment path or URL is used only once the transfer is done, and
                        // mediaPath stays null before that, and no player opens.
                        String videoPath = StorageUtil.getPictureDirPath() + "/" + item.getUuid() + ".mp4";
                        File file = new File(videoPath);
                        if (file != null && file.exists()) {
                            mediaPath = videoPath;
                        } else {
                            if (item.getAttachStatus() == AttachStatusEnum.transferred) {
                                mediaPath = attachment.getPath() != null ? attachment.getPath() : attachment.getUrl();
                            }
                        }
                        if (StringUtil.isEmpty(mediaPath)) {
                            return;
                        }
                        PlayerActivity.start(activity, 0, thumbPath, mediaPath);
                    }
                    break;
            }

        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
            // Long-pressing any of the four content views opens the single-item delete dialog for
            // that position.
            switch (view.getId()) {
                case R.id.content_image:
                case R.id.content_text:
                case R.id.content_video:
                case R.id.content_voice:
                    showDeleteDialog(position);
                    break;
            }
        }
    };

    /**
     * Loads older history while the user scrolls toward the top (dy < 0); canLoadOlder stays false
     * until historyCallback runs, so only one query is in flight at a time.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy < 0) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Reaching the very first item always triggers a load while more history may
                // exist.
                if (firstVisibleItem == 0) {
                    if (canLoadOlder && !noMoreHistory) {
                        canLoadOlder = false;
                        queryMessages(QueryDirectionEnum.QUERY_OLD);
                    } else {
                        return;
                    }
                } else if (totalItemCount <= loadMoreThreshold) {
                    if (canLoadOlder && !noMoreHistory) {
                        canLoadOlder = false;
                        queryMessages(QueryDirectionEnum.QUERY_OLD);
                    }
                    return;
                } else if (firstVisibleItem == totalItemCount - loadMoreThreshold) {
                    if (canLoadOlder) {
                        if (!noMoreHistory) {
                            canLoadOlder = false;
                            queryMessages(QueryDirectionEnum.QUERY_OLD);
                            AppLog.info("hehe 滑倒还剩5条");
                        }
                    }
                }
            }
        }
    };
    /**
     * SDK recorder callbacks; the touch flags below decide whether the timer runs and whether
     * failures are reported.
     */
    IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {

        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
            // recording is set here even if the finger has been lifted, but the timer starts only
            // while the touch is still held.
            recording = true;
            if (!touchHeld) {
                return;
            }

            tv_record_duration.start();

        }

        @Override
        public void onRecordSuccess(File audioFile, long duration, RecordType recordType) {
            // Called after a completed recording that was not cancelled, and sends the file with
            // the duration the SDK reports.
            sendAudio(audioFile, duration);
        }

        @Override
        public void onRecordFail() {
            // A failure is reported only while recording is true; stopRecording clears it first,
            // so a stop the user asked for shows no error.
            if (recording) {
                SnackbarUtils.showSnackbar(tvTitle, R.string.recording_error);
            }
        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            // At the time limit the record panel closes and the SDK ends the recording itself; the
            // true and maxTime values are passed straight to handleEndRecord.
            showRecordView(false);
            audioRecorder.handleEndRecord(true, maxTime);
        }
    };

    /**
     * True from onRecordStart until stopRecording; updateCancelHint and onRecordFail both check
     * it.
     */
    private boolean recording = false;
    /**
     * Last cancel state shown in the hint, used by updateCancelHint to skip redundant redraws.
     */
    private boolean willCancelRecord = false;
    /**
     * True while the finger is down on btn_send; the async permission result and onRecordStart
     * check it so a quick tap doesn't start recording.
     */
    private boolean touchHeld = false;
    /**
     * Set only once permission is granted while the touch is held; up and move events act on the
     * recorder only when it is true.
     */
    private boolean recordStarted = false;

    /**
     * Turns btn_send into a hold-to-record button while the input is empty. When text is present
     * (button selected) it returns false so the normal click sends the text.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener(

    ) {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (btn_send.isSelected()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordStarted = false;
                recording = false;
                touchHeld = true;

                // The permission request is asynchronous, so the grant callback can arrive after
                // the finger is lifted; touchHeld is checked again there.
                new RxPermissions(ChatActivity.this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    AppLog.info("onTouchListener record");
                                    if (touchHeld) {
                                        recordStarted = true;
                                        showRecordView(true);
                                        initRecorder();
                                        startRecording();
                                    }

                                } else {
                                    SnackbarUtils.showSnackbar(v, R.string.no_permissions);
                                }
                            }
                        });

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing more than 150 pixels left of the button cancels the recording; any
                // other release completes and sends it.
                touchHeld = false;

                if (recordStarted) {
                    stopRecording(isSwipedOutsideLeft(v, event));
                }
                AppLog.info("onTouchListener ACTION_CANCEL | ACTION_UP");
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving updates the hint so the user sees whether releasing now would cancel.
                touchHeld = true;
                if (recordStarted) {
                    updateCancelHint(isSwipedOutsideLeft(v, event));
                    return true;
                }
            }
            return true;
        }
    };

    /**
     * 输入框监听
     */
    TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A selected send button means there is text to send, which both the click handler and
            // the touch listener check.
            if (s.length() > 0) {
                btn_send.setSelected(true);
            } else {
                btn_send.setSelected(false);
            }
        }
    };

    /**
     * Page size for each history query; loadMoreThreshold starts from it.
     */
    int pageSize = 20;

    /**
     * Shared with the adapter, which is built over this list; observers and click handlers index
     * it by adapter position.
     */
    List<IMMessage> messages = new ArrayList<>();
    ChatAdapter messageAdapter = new ChatAdapter(messages, null);
    /**
     * Used as the query start only when the list is empty.
     */
    IMMessage anchorMessage = null;
    /**
     * Set by queryMessages and read by getQueryAnchorMessage and historyCallback.
     */
    QueryDirectionEnum queryDirection = null;


    /**
     * btn_send sends only when it is selected and the text is not empty. btn_photo asks for
     * storage permission, then opens a Matisse picker for up to 9 items of any media type with
     * capture enabled; the results come back through onNewIntent.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    if (btn_send.isSelected() && !StringUtil.isEmpty(ed_content.getText() + "")) {
                        sendText(ed_content.getText() + "");
                    }
                    break;
                case R.id.btn_photo:
                    new RxPermissions(ChatActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        Matisse.from(activity)
                                                .choose(MimeType.ofAll(), false)
                                                .showSingleMediaType(false)
                                                .countable(true)
                                                .capture(true)
                                                .captureStrategy(new CaptureStrategy(true, "com.pribedex.superline.android.fileprovider"))
                                                .maxSelectable(9)
                                                .addFilter(new ImageSizeFilter(320, 320, 5242880))
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                                                .forResult(23, 3);
                                    } else {
                                        SnackbarUtils.showSnackbar(v, R.string.no_permissions);
                                    }
                                }
                            });
                    break;
            }
        }
    };


    /**
     * ***************************** 布局逻辑 ********************************
     */
    private void updateCancelHint(boolean cancel) {
        // The hint only changes while a recording is running, and only when the cancel state
        // actually flips, so repeated move events redraw nothing.
        if (!recording) {
            return;
        }
        if (willCancelRecord == cancel) {
            return;
        }
        willCancelRecord = cancel;

        // The cancel state shows the confirm text with no icon; the normal state restores the text
        // with a left arrow and 4dp padding.
        if (cancel) {
            tv_tip_cancle_record.setText(R.string.record_cancle_sure_tip);
            tv_tip_cancle_record.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tv_tip_cancle_record.setText(R.string.record_cancle_tip);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
            tv_tip_cancle_record.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tv_tip_cancle_record.setCompoundDrawablePadding(ScreenUtil.dpToPx(4.0F));
        }
    }

    /**
     * Compares the raw screen X of the touch with the view's left edge on screen. For example,
     * with the edge at 600, a touch at 440 is 160 pixels out and returns true, and a touch at 500
     * is only 100 out and returns false.
     */
    private static boolean isSwipedOutsideLeft(View v, MotionEvent event) {
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        return event.getRawX() < viewLocation[0] &&
                (viewLocation[0] - event.getRawX() > 150);
    }

    private void initKeyboardListener() {
        SoftKeyboardObserver.attach(activity,
                new SoftKeyboardObserver.KeyboardListener() {
                    @Override
                    public void onKeyboardShown(int keyboardHeight) {
                        // While the keyboard is up, a full overlay is shown and the list jumps to
                        // the last message; touching the overlay hides the keyboard (see
                        // initListener).
                        view_ed_full.setVisibility(View.VISIBLE);
                        recyclerView_chat.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onKeyboardHidden(int keyboardHeight) {
                        view_ed_full.setVisibility(View.GONE);
                    }
                });
    }

    private void initListener() {
        initKeyboardListener();
        // Must be matched by registerObservers(false) in onDestroy.
        registerObservers(true);

        recyclerView_chat.addOnItemTouchListener(itemClickListener);
        recyclerView_chat.addOnScrollListener(scrollListener);
        btn_photo.setOnClickListener(clickListener);
        btn_send.setOnClickListener(clickListener);
        btn_record.setOnClickListener(clickListener);

        btn_send.setOnTouchListener(touchListener);
        ed_content.addTextChangedListener(inputTextWatcher);

        // Consumes every touch on the overlay and closes the keyboard instead of letting the touch
        // reach the views below.
        view_ed_full.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(activity, ed_content);
                return true;
            }
        });
    }

    /**
     * An explicit "account" extra wins. Without one, the notification extra supplies the account
     * through handleNotifyIntent(false), which also loads history.
     */
    private void handleIntentAccount() {
        sendBroadcast(new Intent("superline_action_refresh_im_unread"));
        account = getIntent().getStringExtra("account");
        if (!StringUtil.isEmpty(account)) {
            loadInitialMessages();
        } else {
            handleNotifyIntent(false);
        }
    }

    /**
     * Deselects the send button in both cases. Hiding also stops the chronometer and resets it to
     * "0" so the next recording starts clean.
     */
    private void showRecordView(boolean show) {

        btn_send.setSelected(false);
        if (show) {
            view_record.setVisibility(View.VISIBLE);
            view_edit.setVisibility(View.GONE);
            line_bottom.setVisibility(View.GONE);
        } else {
            view_edit.setVisibility(View.VISIBLE);
            line_bottom.setVisibility(View.VISIBLE);
            view_record.setVisibility(View.GONE);
            tv_record_duration.stop();
            tv_record_duration.setBase(SystemClock.elapsedRealtime());
            tv_record_duration.setText("0");
        }
    }

    /**
     * One recorder is made with AAC, the value 60 and audioRecordCallback, and then reused for
     * later recordings.
     */
    private void initRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(activity,
                    RecordType.AAC,
                    60,
                    audioRecordCallback);
        }
    }

    /**
     * The chronometer base is set to now here but it only ticks once onRecordStart calls start, so
     * the shown time begins near zero.
     */
    private void startRecording() {
        audioRecorder.startRecord();
        willCancelRecord = false;
        tv_record_duration.setFormat("%s");
        tv_record_duration.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * isCancel true discards the audio and false lets the SDK complete it into onRecordSuccess.
     * recording is cleared before completeRecord so callbacks raised by the stop see it as false.
     */
    private void stopRecording(boolean isCancel) {
        recording = false;
        audioRecorder.completeRecord(isCancel);
        tv_tip_cancle_record.setText(R.string.record_cancle_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        tv_tip_cancle_record.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv_tip_cancle_record.setCompoundDrawablePadding(ScreenUtil.dpToPx(4.0F));
        showRecordView(false);
    }

    // false while a history query is in flight
    boolean canLoadOlder = true;

    /**
     * Loads the peer profile and the newest history page; this runs only after account is known.
     */
    private void loadInitialMessages() {
        loadUserInfo();
        queryMessages(QueryDirectionEnum.QUERY_OLD);

    }

    private void loadUserInfo() {
        // The cached profile fills the title at once; fetchPeerUserInfo then replaces it with fresh
        // data from the server.
        peerUserInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (peerUserInfo != null) {
            tvTitle.setText(peerUserInfo.getName());
        }
        fetchPeerUserInfo();
    }

    /**
     * Asks the server for the peer's profile; on success the adapter gets the partner info and
     * every row is redrawn so avatars and names update. Failures leave the cached profile in
     * place.
     */
    private void fetchPeerUserInfo() {
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        NIMSDK.getUserService()
                .fetchUserInfo(accounts)
                .setCallback(
                        new RequestCallback<List<NimUserInfo>>() {
                            @Override
                            public void onSuccess(List<NimUserInfo> users) {
                                if (users != null && users.size() > 0) {
                                    peerUserInfo = users.get(0);
                                    if (peerUserInfo != null) {
                                        messageAdapter.setPartnerInfo(peerUserInfo);
                                        tvTitle.setText(peerUserInfo.getName());
                                        messageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        }
                );
    }

    /**
     * Handles every history page. canLoadOlder is reset first so a failed query doesn't block
     * later scroll loads.
     */
    private RequestCallback<List<IMMessage>> historyCallback = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> messages, Throwable exception) {
            canLoadOlder = true;
            if (code == ResponseCode.RES_SUCCESS && exception == null) {


                if (messages != null && messages.size() > 0) {
                    // Older messages go in at position 0, above what is shown; only the first page
                    // scrolls the list to the bottom.
                    messageAdapter.addData(0, messages);
                    if (firstLoad){
                        firstLoad = false;
                        scrollToBottom();
                    }

                    // The threshold follows the list size minus 5, so each new page moves the
                    // preload point the scroll listener checks.
                    loadMoreThreshold = messageAdapter.getItemCount() - 5;
                } else {
                    // An empty successful page marks the start of history, and the scroll listener
                    // then stops querying.
                    noMoreHistory = true;

                }
                return;
            }
            if (queryDirection == QueryDirectionEnum.QUERY_OLD) {
                return;
            }

        }
    };

    private void scrollToBottom() {
        recyclerView_chat.scrollToPosition(messageAdapter.getItemCount() - 1);
    }


    /**
     * Starts at 20 - 5 = 15 before any page has loaded and is then recomputed by historyCallback.
     */
    int loadMoreThreshold = pageSize - 5;
    /**
     * Cleared after the first non-empty page so later pages don't jump the list to the bottom.
     */
    boolean firstLoad = true;

    /**
     * With no messages loaded, the anchor is anchorMessage if set, or else an empty message for
     * this session built with 0. Otherwise it is the oldest row (index 0) for QUERY_OLD and the
     * newest row for QUERY_NEW.
     */
    private IMMessage getQueryAnchorMessage() {
        if (messages.size() == 0) {
            if (anchorMessage == null) {
                return MessageBuilder.createEmptyMessage(account, sessionType, 0);
            } else {
                return anchorMessage;
            }
        }
        int idx = queryDirection == QueryDirectionEnum.QUERY_NEW ? messages.size() - 1 : 0;
        return messages.get(idx);
    }


    private void initView() {
        initTitleBar("", "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The scroll listener casts this manager back to LinearLayoutManager. Change animations
        // are turned off right after so status redraws from notifyItemChanged don't animate.
        recyclerView_chat.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView_chat.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView_chat.setAdapter(messageAdapter);

    }


    /**
     * Index of the image currently being compressed; reset to -1 for each batch and raised in
     * onStart.
     */
    int compressIndex = -1;

    /**
     * Compresses the picked images into the temp directory and sends each result as an image
     * message. onStart is expected to run before each image's onSuccess, so compressIndex matches
     * that image; with 3 images it runs 0, 1, 2, and sendImage scrolls on 2.
     */
    private void compressAndSendImages(List<String> images) {
        compressIndex = -1;
        Luban.with(this)
                .load(images)
                .ignoreBy(300)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Empty source paths get a null name; the others are named by the current
                        // time in milliseconds.
                        if (StringUtil.isEmpty(filePath)) {
                            return null;
                        }
                        return System.currentTimeMillis() + "";
                    }
                })
                .setTargetDir(StorageUtil.ensureTempDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        compressIndex++;
                        AppLog.info("compressImg onStart:");
                    }

                    @Override
                    public void onSuccess(File file) {
                        sendImage(file.getPath(), compressIndex, images.size());
                        AppLog.info("compressImg  onSuccess index：" + compressIndex + "--size：" + images.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("compressImg onError");
                    }
                }).launch();
    }

}
