/*
 * Shows one post in full: a header with the author, text, date, weather and city, an image pager
 * or a video cover, and a grid of users who liked the post, followed by a paged list of comments
 * with an input bar for new comments and replies. onCreate builds the views from the TopicInfo
 * passed in the Intent, then loadDetail, loadSupports and loadComments refresh them from the
 * server. The fields page and totalPage track comment paging, and isReplying, replyPrefixLength
 * and replyPosition hold reply mode across the click handlers, the text and selection watchers and
 * the send button. Deleting the post, or a detail response with code "2", sets an activity result,
 * and a like change sends a broadcast, so the caller can update its own list.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.http.SoftKeyboardObserver;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.KeyboardUtils;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.Comment;
import com.pribedex.superline.android.model.Support;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.ui.widget.EditTextCursorWatcher;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;
import com.pribedex.superline.android.view.adapter.CommentAdapter;
import com.pribedex.superline.android.view.adapter.SupportAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the adapter's load-more callback; the adapter calls onLoadMoreRequested when the list
 * is scrolled to its end while load-more is enabled.
 */
public class DetailActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener{

    //进入方式（1：定位到评论并弹出键盘）
    private int type;
    //帖子数据位置
    private int position = -1;
    private View headView;
    private TextView contentText;
    private TextView nicknameText;
    private TextView dateText;
    private ImageView avatarView;
    private ImageView supportButton;
    private ImageView commentIcon;
    @BindView(R.id.img_usericon_own)
    ImageView img_usericon_own;

    @BindView(R.id.btn_send)
    ImageView btn_send;
    @BindView(R.id.ed_comment)
    EditTextCursorWatcher ed_comment;

    private TopicInfo topicInfo;
    //轮播容器
    private ViewPagerFixed imagePager;
    //多图指引容器
    private LinearLayout indicatorLayout;
    //视频预览图片
    private ImageView videoCoverView;
    //点赞列表RecyclerView
    private RecyclerView supportRecycler;
    //评论列表Adapter
    private CommentAdapter commentAdapter;
    //评论列表数据
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * page is the 1-based comment page to request next, advanced only after a successful load;
     * totalPage comes from the last response; pageSize goes out as the "rows" parameter.
     */
    private int page = 1, totalPage, pageSize = 20;
    /**
     * True while the input holds a reply prefix; the send button, the text watcher, the selection
     * listener and closeCommentInput all branch on it.
     */
    private boolean isReplying;
    /**
     * Length of the grey reply prefix at the start of the input; sending strips this many
     * characters, and the selection listener keeps the cursor from entering them.
     */
    private int replyPrefixLength;
    /**
     * Index into comments of the comment being replied to; its id goes out as the reply target.
     */
    private int replyPosition;


    //评论输入监听，回复前缀被删除时退出回复状态
    TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leaves reply mode when the text is exactly one character shorter than the prefix,
            // which is what deleting the last prefix character produces. For a prefix of 6,
            // deleting the colon leaves 5, so the field is cleared.
            AppLog.info("setListeners afterTextChanged33333 :" + s.length());
            if (isReplying && s.length() > 0 && s.length() == replyPrefixLength - 1) {
                // clear() calls this watcher again with length 0, and the s.length() > 0 check
                // stops that call from looping, even though isReplying is still true at that
                // point.
                s.clear();
                isReplying = false;
            }
        }
    };


    //评论栏点击事件
    OnItemClickListener commentItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            // position indexes the comments field directly, so the adapter's positions must line
            // up with that list.
            final Comment comment = comments.get(position);
            switch (view.getId()) {
                case R.id.img_usericon:
                    ProfileActivity.start(activity, 0, comment.getUserId(), "");
                    break;
                case R.id.view_comment:
                    // The user's own comment opens a one-item dialog whose only entry deletes it;
                    // anyone else's comment starts a reply to it.
                    if (comment.getUserId() == PreferenceStore.getUserId()) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    deleteComment(comment.getId(), position);
                                }
                            }
                        };
                        AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[] {getString(R.string.detail_dialog_comment_del_text)}, listener).create();
                        dialog.show();
                    } else {
                        // Reply state and replyPrefixLength must be set before setText below,
                        // because setText fires both the text watcher and the selection listener,
                        // and both read these fields.
                        replyPosition = position;
                        isReplying = true;
                        String replyToText = comment.getFromName() + "：";
                        // The prefix is "回复" (2 chars) plus the name and the full-width colon,
                        // e.g. "Tom" gives "Tom：" (4) and a prefix of 6. The font tags below add
                        // no characters and the name goes in escaped, so this matches the text put
                        // in the field.
                        replyPrefixLength = 2 + replyToText.length();
                        KeyboardUtils.showKeyboard(activity,ed_comment);
                        Spanned replyPrefix = Html.fromHtml("<font color=#c6c6c6>回复" + Html.escapeHtml(replyToText) + "</font><font color=#181818></font>");
                        ed_comment.setText(replyPrefix);
                        // Puts the cursor after the prefix so that typed text follows it rather
                        // than going inside it.
                        ed_comment.setSelection(replyPrefix.length());
                    }
                    break;
            }
        }
    };
    //赞
    OnItemClickListener supportItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The support grid's adapter holds Support items, so its data list is cast to read the
            // clicked user's id.
            Support support = ((ArrayList<Support>)adapter.getData()).get(position);
            ProfileActivity.start(activity, 0, support.getUserId(), "");
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The toolbar's left button only closes the comment input; it does not finish the
                // activity.
                case R.id.toolBar_left:
                    closeCommentInput();
                    break;

                case R.id.img_usericon:
                    ProfileActivity.start(activity, 0, topicInfo.getUserId(), "");
                    break;
                case R.id.btn_right:
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                deletePost();
                            }
                        }
                    };
                    // Only reachable for the user's own posts, since fillHeadData attaches this
                    // listener to btnRight only then; the single item (which == 0) deletes the
                    // post.
                    AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[] {getString(R.string.detail_dialog_del_text)}, listener).create();
                    dialog.show();
                    break;
                case R.id.btn_support_detail:
                    toggleLike();
                    break;
                case R.id.img_video_cover:
                    // Opens the player with both the cover image URL and the video URL of the
                    // post.
                    PlayerActivity.start(activity, 1, topicInfo.getVideoCoverUrl(), topicInfo.getVideoUrl());
                    break;
                case R.id.img_usericon_own:
                    ProfileActivity.start(activity, 0, PreferenceStore.getUserId(), "");
                    break;
                case R.id.ed_comment:
                    KeyboardUtils.showKeyboard(activity,ed_comment);
                    break;
                case R.id.btn_send:
                    // Concatenating with "" turns the Editable, prefix included, into a String.
                    String comment = ed_comment.getText() + "";
                    int replyId = 0;
                    if (!StringUtil.isEmpty(comment)) {
                        // A plain comment goes out with replyId 0, which is sent as commentId "0".
                        if (!isReplying) {
                            ed_comment.setText("");
                            sendComment(comment, replyId);
                            closeCommentInput();
                        } else {
                            // Reply path: the target id is read before the prefix is cut off.
                            replyId = comments.get(replyPosition).getId();
                            // Drops the prefix and keeps the typed reply, so "回复Tom：hi" with a
                            // prefix of 6 sends "hi". A reply with nothing after the prefix is
                            // refused with the snackbar below.
                            comment = comment.substring(replyPrefixLength, comment.length());
                            if (!StringUtil.isEmpty(comment)) {
                                ed_comment.setText("");
                                sendComment(comment, replyId);
                                closeCommentInput();
                            } else {
                                SnackbarUtils.showSnackbar(btn_send, R.string.ed_comment_null);
                            }
                        }
                    } else {
                        SnackbarUtils.showSnackbar(btn_send, R.string.ed_comment_null);
                    }
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @BindView(R.id.recyclerview_detail)
    RecyclerView recyclerview_detail;

    @BindView(R.id.view_ed_full)
    View view_ed_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initView sets up the RecyclerView, initListener registers the handlers,
        // and initData reads the Intent, attaches the adapter and fires the first requests.
        initView();
        initListener();
        initData();
    }

    //Init logic
    private void initView() {
        recyclerview_detail.setLayoutManager(new LinearLayoutManager(activity));
        // Change animations are switched off, so items updated in place redraw without a fade.
        recyclerview_detail.setHasFixedSize(true);
        ((SimpleItemAnimator)recyclerview_detail.getItemAnimator()).setSupportsChangeAnimations(false);

        // The input starts out not focusable; the keyboard listener makes it focusable only while
        // the soft keyboard is shown.
        ed_comment.setFocusable(false);
        ed_comment.clearFocus();
    }

    //Listen logic
    private void initListener() {
        registerKeyboardListener();

        ed_comment.setSelectionChangedListener(new EditTextCursorWatcher.SelectionChangedListener(){

            @Override
            public void onSelectionChanged(int selectionStart, int selectionEnd) {
                // Snaps the cursor to the end whenever it lands inside the prefix. The length
                // check skips this once the text is shorter than the prefix, which is the moment
                // the text watcher clears it.
                if (isReplying && selectionStart < replyPrefixLength && replyPrefixLength <= ed_comment.length()) {
                    ed_comment.setSelection(ed_comment.length());
                }
            }
        });
        ed_comment.addTextChangedListener(commentTextWatcher);
        recyclerview_detail.addOnItemTouchListener(commentItemClickListener);

        ed_comment.setOnClickListener(clickListener);
        toolBarLeft.setOnClickListener(clickListener);

        img_usericon_own.setOnClickListener(clickListener);
        btn_send.setOnClickListener(clickListener);

        // The full-screen overlay is visible only while the keyboard is up; any touch on it closes
        // the input, and returning true consumes the touch so the views below it do not receive
        // it.
        view_ed_full.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeCommentInput();
                return true;
            }
        });
    }

    //Init data
    private void initData() {
        // type 1 means scroll to the comments and open the keyboard after the first load; position
        // is the post's index in the caller's list, or -1 when no position was given.
        type = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("position", -1);
        topicInfo = getIntent().getParcelableExtra("topicInfo");

        // The adapter must exist before initHeadView, which adds the header to it, and before
        // loadComments fills it.
        commentAdapter = new CommentAdapter(comments);
        recyclerview_detail.setAdapter(commentAdapter);

        commentAdapter.setEnableLoadMore(true);
        commentAdapter.setOnLoadMoreListener(this,recyclerview_detail);

        // The header is built from the Intent's TopicInfo first, and the server data then replaces
        // the text parts when loadDetail returns.
        initHeadView();
        loadComments(false);
    }

    //Init detail page
    private void initHeadView() {
        headView = LayoutInflater.from(activity).inflate(R.layout.head_detail, null);

        //标题
        addTitleHeader(commentAdapter, headView, "", "");

        //详情绑定
        bindHeadViews();

        //多媒体内容
        initContentView();

        //点赞列表
        initSupportView();
    }

    //View bind
    private void bindHeadViews() {
        // Attaches the toolbar scroll listener to the comment list, which also holds the header.
        addToolbarScrollListener(recyclerview_detail);
        contentText = headView.findViewById(R.id.tv_content);
        avatarView = headView.findViewById(R.id.img_usericon);
        avatarView.setOnClickListener(clickListener);
        nicknameText = headView.findViewById(R.id.tv_nickname);
        dateText = headView.findViewById(R.id.tv_date);
        supportButton = headView.findViewById(R.id.btn_support_detail);
        commentIcon = headView.findViewById(R.id.icon_comment_detail);
        supportButton.setOnClickListener(clickListener);
        // Header text is shown from the Intent data at once, then loadDetail refreshes it with the
        // server's copy of the post.
        fillHeadData();
        loadDetail();
    }

    //图片和视频
    private void initContentView() {
        View contentView;
        LinearLayout contentRoot = headView.findViewById(R.id.view_content_root);
        // postType 0 is treated as an image post and every other value as a video post; each
        // inflates its own layout into the header's content root.
        if (topicInfo.getPostType() == 0) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.view_image_detail, null);
            imagePager = contentView.findViewById(R.id.viewPager);
            indicatorLayout = contentView.findViewById(R.id.view_indicator);
            setupImages();
        } else {
            contentView = LayoutInflater.from(activity).inflate(R.layout.view_video_detail, null);
            videoCoverView = contentView.findViewById(R.id.img_video_cover);
            videoCoverView.setOnClickListener(clickListener);
            setupVideo();
        }
        contentRoot.addView(contentView);
    }

    private void initSupportView() {
        //计算最大头像加载数量
        int listLeftMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_left);
        int itemWidth = ScreenUtil.dpToPx(46);
        // Number of avatar columns that fit on one row. For example, a 1080 px screen with a 48 px
        // left margin and 46 dp = 138 px gives (1080 - 48) / 138 = 7. GridLayoutManager needs a
        // span count of at least 1.
        int count = (ScreenUtil.getScreenWidth() - listLeftMargin) / itemWidth;
        AppLog.info("initSuppprtView count:" + count);

        supportRecycler = headView.findViewById(R.id.recyclerView_support);
        supportRecycler.addOnItemTouchListener(supportItemClickListener);
        // Vertical scrolling is turned off so that the grid lays out fully inside the header and
        // the outer comment list does all the scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, count) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        supportRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)supportRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Keeping the grid unfocusable stops it from taking focus and scrolling the outer list to
        // itself when its data arrives.
        supportRecycler.setFocusable(false);
        supportRecycler.setFocusableInTouchMode(false);

        loadSupports();
    }

    //Fill detail data
    private void fillHeadData() {
        // Runs once with the Intent data and again after loadDetail succeeds, so every view it
        // sets must be safe to set twice.
        tvTitle.setText(DateUtil.formatTitleDate(topicInfo.getCreateTime()));
        nicknameText.setText(topicInfo.getName());
        dateText.setText(DateUtil.formatDate(topicInfo.getCreateTime()));
        // Any non-zero isLiked value shows the button as selected; toggleLike reads this selected
        // state to choose between liking and unliking.
        supportButton.setSelected(topicInfo.getIsLiked() != 0);
        // The subtitle shows just the city, or "temperature度   weather   city" when both weather
        // parts are present, e.g. "20度   Sunny   Paris"; with no city it is not set at all.
        if (!StringUtil.isEmpty(topicInfo.getCity())) {
            tvSubtitle.setText(topicInfo.getCity());
            if (!StringUtil.isEmpty(topicInfo.getTemperature()) && !StringUtil.isEmpty(topicInfo.getWeather())) {
                tvSubtitle.setText(topicInfo.getTemperature() + "度" + "   " + topicInfo.getWeather() + "   " + topicInfo.getCity());
            }
        }
        if (!StringUtil.isEmpty(topicInfo.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(topicInfo.getContent());
        } else {

            contentText.setVisibility(View.GONE);

        }
        // Only the post's author gets the menu button that leads to the delete dialog.
        if (topicInfo.getUserId() == PreferenceStore.getUserId()) {
            btnRight.setImageResource(R.drawable.icon_menu_more);
            btnRight.setOnClickListener(clickListener);
        }
        // Both avatars are requested resized to 40 dp, the author's from the post and the current
        // user's from PreferenceStore.
        ImageLoader.with(MyApplication.getContext()).load(ImageSizeUtils.getResizedUrl(topicInfo.getPortrait(), ScreenUtil.dpToPx(40))).into(avatarView);
        ImageLoader.with(MyApplication.getContext()).load(ImageSizeUtils.getResizedUrl(PreferenceStore.getPortrait(), ScreenUtil.dpToPx(40))).into(img_usericon_own);
    }


    //Get detail data
    private void loadDetail() {
        HashMap<String,String> map = new HashMap<>();
        map.put("postId", String.valueOf(topicInfo.getId()));
        // Fetches the post by id; the response only refreshes the header text, not the image or
        // video content built from the Intent data.
        ServiceFactory.createService(ApiService.class).getTopicInfo("https://api.service.example/superline-web/userpost/isLogin/detail", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseDataModel<TopicInfo>>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<TopicInfo>> response) {
                        // A response with code "2" waits one second, then sets the activity result
                        // and leaves the screen, in the same way as deleting the post.
                        if (ResponseUtils.checkResponse(activity, response)) {
                            topicInfo = response.body().getApiData().getData();
                            fillHeadData();
                        } else if (response.body().getCode().equals("2")) {
                            //delay 1s
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    setPostResult();
                                    onBackPressed();
                                }
                            }, 1000);
                        }
                    }
                });
    }

    /**
     * Loads the current page of comments. scroll asks for a jump to the end of the list after a
     * page-1 reload, which is what sendComment uses after posting.
     */
    private void loadComments(final boolean scroll) {
        HashMap<String,String> map = new HashMap<>();
        map.put("postId", String.valueOf(topicInfo.getId()));
        // Sends the page number and page size as strings in the form map.
        map.put("page", page + "");
        map.put("rows", pageSize + "");
        ServiceFactory.createService(ApiService.class).getCommentList("https://api.service.example/superline-web/userpost/isLogin/commentlist", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseListDataModel<Comment>>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<Comment>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            totalPage = response.body().apiData.getTotalPage();
                            // Later pages are appended to the adapter; page 1 replaces the
                            // comments field and the adapter data.
                            if(page>1){
                                commentAdapter.addData(response.body().apiData.getData());
                                commentAdapter.loadMoreComplete();
                            }else {
                                // The field is reassigned here, so the click handlers that index
                                // comments see this list after the first load.
                                comments = response.body().apiData.getData();
                                if (commentAdapter == null) {
                                    commentAdapter = new CommentAdapter(comments);
                                    recyclerview_detail.setAdapter(commentAdapter);
                                } else {
                                    commentAdapter.setNewData(comments);
                                }
                                //取消RecyclerView焦点
                                recyclerview_detail.setFocusableInTouchMode(false);
                                recyclerview_detail.setFocusable(false);
                                // Reset to 0 so that the scroll-and-keyboard step runs only after
                                // the first successful load, not on every reload.
                                if(type==1){
                                    type=0;

                                    // Posting to the icon delays the scroll until after layout,
                                    // when getY() holds the icon's real offset within the header.
                                    commentIcon.post(new Runnable() {

                                        @Override

                                        public void run() {

                                           // Scrolls the list by the comment icon's Y position so
                                           // that the comment area comes into view, then opens the
                                           // keyboard.
                                           recyclerview_detail. smoothScrollBy(0, (int) commentIcon.getY());

                                            KeyboardUtils.showKeyboard(activity, ed_comment);

                                        }
                                    });
                                }
                            }

                            // Load-more stays on only while pages remain. With totalPage 3,
                            // success on page 1 moves to 2, page 2 moves to 3, and success on page
                            // 3 turns load-more off and leaves page at 3.
                            if(page>= totalPage){
                                commentAdapter.setEnableLoadMore(false);
                            }else{
                                commentAdapter.setEnableLoadMore(true);
                                page++;
                            }

                            // Scrolls to index comments.size() of the adapter.
                            if (scroll) {
                                recyclerview_detail.scrollToPosition(comments.size());
                            }
                        } else if (page > 1) {
                            // A refused later page ends load-more with a failure; a refused first
                            // page only goes through checkResponse.
                            commentAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // A failed later page, like a refused one, ends load-more with a failure,
                        // whose row offers a retry.
                        if (page > 1) {
                            commentAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Reloads the list of users who liked the post; it runs when the header is built and again
     * after each successful like toggle.
     */
    private void loadSupports() {
        HashMap<String,String> map = new HashMap<>();
        map.put("postId", String.valueOf(topicInfo.getId()));
        ServiceFactory.createService(ApiService.class).getSupportList("https://api.service.example/superline-web/userpost/isLogin/likeList", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseListDataModel<Support>>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseListDataModel<Support>> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            ArrayList<Support> data = response.body().apiData.getData();
                            // The first response creates the adapter, and later ones replace its
                            // data.
                            if (supportRecycler.getAdapter() == null) {
                                supportRecycler.setAdapter(new SupportAdapter(data));
                            } else {
                                ((SupportAdapter)supportRecycler.getAdapter()).setNewData(data);
                            }
                        }
                    }
                });
    }

    /**
     * Posts a new comment, or a reply when replyId is a comment id; on success it resets page to 1
     * and reloads with scroll so that the new comment shows.
     */
    private void sendComment(String comment, final int replyId) {
        HashMap<String,String> map = new HashMap<>();
        map.put("postId", String.valueOf(topicInfo.getId()));
        map.put("content", comment);
        // The reply target goes out as "commentId", and 0 stands for a plain comment.
        map.put("commentId", String.valueOf(replyId));

        ServiceFactory.createService(ApiService.class).postForm("https://api.service.example/superline-web/userpost/isLogin/comment", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            //refresh comment
                            page = 1;
                            // page must be reset before this call, because loadComments sends the
                            // current page and only page 1 replaces the whole list.
                            loadComments(true);
                        }
                    }
                });
    }

    /**
     * Deletes a comment by id and, on success, removes it from the adapter at the position
     * captured when the dialog opened.
     */
    private void deleteComment(int commentId, final int position) {
        HashMap<String,String> map = new HashMap<>();
        map.put("id", String.valueOf(commentId));

        ServiceFactory.createService(ApiService.class).deleteComment("https://api.service.example/superline-web/userpost/isLogin/comment", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseModel>(activity, null, "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            commentAdapter.remove(position);
                        }
                    }
                });
    }

    /**
     * Likes or unlikes based on the button's selected state: a selected button sends a delete
     * request and an unselected one a post request to the same endpoint.
     */
    private void toggleLike() {
        Call<BaseModel> call;
        // Final so that the callback can apply the requested state after the server confirms it.
        final int isLiked;
        HashMap<String,String> map = new HashMap<>();
        map.put("postId", String.valueOf(topicInfo.getId()));
        if (supportButton.isSelected()) {
            isLiked = 0;
            call = ServiceFactory.createService(ApiService.class).deleteResource("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), map);
        } else {
            isLiked = 1;
            call = ServiceFactory.createService(ApiService.class).postFormData("https://api.service.example/superline-web/userpost/isLogin/like", SessionParams.buildSessionParams(), map);
        }
        call.enqueue(new ApiCallback<BaseModel>(activity, null, "") {
            @Override
            public void onResponse(Response<BaseModel> response) {
                if (ResponseUtils.checkResponse(activity, response)) {
                    topicInfo.setIsLiked(isLiked);
                    // The button takes the confirmed state only on success; a failed request leaves
                    // it as it was.
                    supportButton.setSelected(isLiked == 1);
                    // Refreshes the liker avatars so that the current user appears in or leaves
                    // the grid.
                    loadSupports();

                    //发送点赞状态广播
                    sendSupportBroadcast();
                }
            }
        });
    }

    /**
     * Deletes the post behind a loading dialog; on success it sets the result for the caller and
     * closes the screen.
     */
    private void deletePost() {
        HashMap<String,String> map = new HashMap<>();
        map.put("id", String.valueOf(topicInfo.getId()));
        ServiceFactory.createService(ApiService.class).deleteTopic("https://api.service.example/superline-web/userpost/isLogin/post", SessionParams.buildSessionParams(), map).enqueue(
                new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseUtils.checkResponse(activity, response)) {
                            setPostResult();
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Sizes a view from its image URL; getPreviewSize returns the width at index 0 and the height
     * at index 1.
     */
    private void setViewSize(View view, String imageUrl) {
        int[] size = ImageSizeUtils.getPreviewSize(imageUrl, true);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view that has no layout params yet gets fresh wrap-content ones, which are overwritten
        // with the computed size just below.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = size[0];
        lp.height = size[1];
        view.setLayoutParams(lp);
    }

    /**
     * Builds the image pager from the post's comma-separated URL list and adds page dots when
     * there is more than one image.
     */
    private void setupImages() {
        String imagesUrl = topicInfo.getImageUrl();
        if (StringUtil.isEmpty(imagesUrl)) {
            return;
        }
        // split drops trailing empty strings, so a value of only commas such as "," yields an
        // empty list, which is handled just below.
        ArrayList<String> urlList = new ArrayList<>(Arrays.asList(imagesUrl.split(",")));
        if (urlList == null || urlList.size() <= 0) {
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        // The pager takes the size of the first image for all of its pages.
        setViewSize(imagePager, urlList.get(0));
        ImagePagerAdapter adapter = new ImagePagerAdapter(urlList);
        imagePager.setAdapter(adapter);
        final List<ImageView> indicators = new ArrayList<>();
        // Dots are built only for two or more images; with one image the list stays empty and the
        // page listener does nothing.
        if (urlList.size() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            buildIndicator(urlList, indicatorLayout, indicators);
        }
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicators != null && indicators.size() > 0) {
                    updateIndicator(indicators,position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates one page per image URL; each page opens the full-screen preview when clicked.
     */
    class ImagePagerAdapter extends PagerAdapter {
        final ArrayList<String> urls;

        public ImagePagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added, so each view is added and removed
            // exactly once.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imageUrl = urls.get(position);
            // Each page is inflated fresh and added to the container before it is returned.
            View itemRoot = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_viewpage_img, null);
            final ImageView imageView = itemRoot.findViewById(R.id.image_view);
            ImageLoader.with(MyApplication.getContext()).load(imageUrl).into(imageView);
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //图片比例
                    int ratioType = 1;
                    if (urls != null && urls.size() > 0) {
                        float ratio = ImageSizeUtils.getScaleRatio(urls.get(0));
                        // The ratio type depends only on the first image: an exact ratio of 1.0
                        // gives 1, and anything else gives 2.
                        ratioType = (ratio == 1.0f) ? 1 : 2;
                    }
                    //图片当前位置
                    int current = (imagePager != null) ? imagePager.getCurrentItem() : 0;
                    // Opens the preview at the pager's current page, which is the page that was
                    // clicked.
                    ImagePreviewActivity.launch(activity, urls, current, ratioType);
                }
            });
            container.addView(itemRoot);
            return itemRoot;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    /**
     * Sizes the cover from its URL and then loads it; clicking the cover starts the player.
     */
    private void setupVideo() {
        setViewSize(videoCoverView, topicInfo.getVideoCoverUrl());
        ImageLoader.with(MyApplication.getContext()).load(topicInfo.getVideoCoverUrl()).into(videoCoverView);
    }

    /**
     * 关闭底部评论输入栏
     */
    private void closeCommentInput() {
        // Leaving reply mode clears the text and the prefix length, so that a later plain comment
        // is not cut short when sent.
        if (isReplying) {
            isReplying = false;
            ed_comment.setText("");
            replyPrefixLength = 0;
        }
        // The keyboard is hidden in every case, and the keyboard listener then hides the overlay
        // and removes focus.
        KeyboardUtils.hideKeyboard(activity, ed_comment);
    }

    private void registerKeyboardListener() {
        SoftKeyboardObserver.attach(activity, new SoftKeyboardObserver.KeyboardListener(){

            @Override
            public void onKeyboardShown(int height) {
                AppLog.info("keyBoardShow");
                // Shows the touch overlay so that a tap outside the input bar closes it.
                view_ed_full.setVisibility(View.VISIBLE);

                // The input is focusable only while the keyboard is up, which keeps a tap on it
                // from focusing it without the keyboard.
                ed_comment.setFocusable(true);
                ed_comment.requestFocus();
            }

            @Override
            public void onKeyboardHidden(int height) {
                AppLog.info("keyBoardHide");
                view_ed_full.setVisibility(View.GONE);

                ed_comment.setFocusable(false);
                ed_comment.clearFocus();
            }
        });
    }

    /**
     * Marks the dot at select as current and all the others as normal.
     */
    private void updateIndicator(List<ImageView> indicators, int select) {
        for (int i = 0; i < indicators.size(); i++) {
            ImageView imageView = indicators.get(i);
            if (i == select) {
                imageView.setImageResource(R.drawable.point_viewpage_pre);
            } else {
                imageView.setImageResource(R.drawable.point_viewpage_nor);
            }
        }
    }

    /**
     * Rebuilds the dots from scratch, one per URL, with the first marked current to match the
     * pager's first page.
     */
    private void buildIndicator(List<String> urlList, LinearLayout indicatorLayout, List<ImageView> indicators) {
        indicators.clear();
        indicatorLayout.removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            ImageView imageView = new ImageView(MyApplication.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a 3 dp right margin.
            int sideSpace = ScreenUtil.dpToPx(3);
            lp.rightMargin = sideSpace;
            indicatorLayout.addView(imageView, lp);
            if (i == 0) {
                imageView.setImageResource(R.drawable.point_viewpage_pre);
            } else {
                imageView.setImageResource(R.drawable.point_viewpage_nor);
            }
            indicators.add(imageView);
        }
    }

    /**
     * Tells listeners which list item changed its like state; nothing is sent when the screen was
     * opened without a list position.
     */
    private void sendSupportBroadcast() {
        if (position == -1) {
            return;
        }
        // Extras: the list position, the new isLiked value and the post id.
        Intent intent = new Intent("superline_action_detail_support");
        intent.putExtra("position", position);
        intent.putExtra("supportType", topicInfo.getIsLiked());
        intent.putExtra("postID", topicInfo.getId());
        sendBroadcast(intent);
    }

    /**
     * Returns RESULT_OK with the list position and post id, so the caller can drop the post; it is
     * skipped when position is -1.
     */
    private void setPostResult() {
        if (position == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("postID", topicInfo.getId());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Opens the detail screen for a post. type 1 jumps to the comments with the keyboard open, and
     * position is the post's index in the caller's list, or -1.
     */
    public static void start(Activity context, int type, int position, TopicInfo topicInfo) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.putExtra("topicInfo", topicInfo);
        // Started for a result with request code 40, which is what setPostResult answers.
        context.startActivityForResult(intent,40);
    }

    @Override
    public void onLoadMoreRequested() {
        // Loads the page that the previous successful load advanced to.
        loadComments(false);
    }
}
