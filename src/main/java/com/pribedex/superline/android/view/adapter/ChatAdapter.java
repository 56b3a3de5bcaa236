/*
 * Renders a one-to-one chat. Each message row is placed left or right by its direction, gets an
 * avatar and an optional time label, and then shows exactly one of text, image, voice or video
 * content. convert calls bindMessage, which calls bindAvatarLayout (it sets isIncoming and the
 * time label), then hideContentViews, then a type-specific binder; the type binders read
 * isIncoming, so bindAvatarLayout must run first. Voice rows share one lazily created AudioPlayer
 * and the fields playAnimView and playingMessage: clicks start or stop playback, and the
 * OnPlayListener starts and stops the animated icon. Image, video and incoming voice attachments
 * that are not yet local trigger a download through MsgService.
 */
package com.pribedex.superline.android.view.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面Adapter 仅支持文本、语音、图片、视频
 */

public class ChatAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {

    private final int defaultSize = 88;
    /**
     * One player is shared by all voice rows. playAnimView is the icon of the last clicked row, or
     * of the playing message's row once that is bound again; isIncoming is overwritten on every
     * bind and click, so it describes the last bound or clicked row.
     */
    AudioPlayer audioPlayer;
    //播放语音动画的控件
    ImageView playAnimView;
    //正在播放的语音消息
    IMMessage playingMessage;
    //最近一次显示时间标签的消息时间
    long lastMessageTime = 0;
    boolean isIncoming = false;

    //对方用户信息
    private NimUserInfo partnerInfo;

    /**
     * partner may be null; incoming avatars are then loaded with an empty URL. setPartnerInfo can
     * supply the partner later.
     */
    public ChatAdapter(@Nullable List<IMMessage> data, NimUserInfo partner) {
        super(R.layout.item_chat_base, data);
        partnerInfo = partner;
    }

    /**
     * 根据语音的时长（秒）计算语音控件宽度
     * @param seconds
     * @return
     */
    private int calcVoiceWidth(long seconds) {
        // The value passed in is whole seconds, from bindVoiceMessage. minuteWidth / 60 is integer
        // division, so the per-second width is truncated first. If 120dp is 360px, that is 6px per
        // second, and 10s gives 60px. No upper bound is applied.
        int minuteWidth = ScreenUtil.dpToPx(120f);

        int width = (int) (minuteWidth / 60 * seconds);
        AppLog.info("getVoiceViewWidth width:" + width);
        return width;
    }

    /**
     * 显示视频封面
     * @param imageView
     * @param container
     * @param message
     */
    private void showVideoThumb(ImageView imageView, RelativeLayout container, IMMessage message) {
        // The cast relies on the caller: only bindVideoMessage calls this, and bindMessage routes
        // only MsgTypeEnum.video messages there.
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        float ratio = 1;
        // A zero width or height leaves ratio at 1. Media of unknown size is therefore shown as a
        // square one third of the screen width across.
        if (videoAttachment.getWidth() != 0 && videoAttachment.getHeight() != 0) {
            ratio = (float) videoAttachment.getWidth() / (float) videoAttachment.getHeight();
        }
        // Portrait media (ratio below 1) gets a quarter of the screen width; landscape or square
        // media gets a third. The height follows the ratio and is capped at twice the width. On a
        // 1080px screen a 720x1280 video gives ratio 0.5625, width 270 and height 480, which stays
        // under the 540 cap; a 1:4 video would give 1080 and be cut to 540.
        int width = (int) (ScreenUtil.getScreenWidth() / 4f);
        if (ratio >= 1) {
            width = (int) (ScreenUtil.getScreenWidth() / 3f);
        }
        int height = (int) (width / ratio);
        int maxHeight = width * 2;
        if (height > maxHeight) {
            height = maxHeight;
        }

        // Unlike showImageThumb, the computed size is applied to the passed container rather than
        // to the image view itself.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);

        // Without a local thumbnail path, the grey colour resource is loaded as a placeholder.
        // Only that placeholder case can request the attachment download, and only when the status
        // is transferred or def.
        Object thumb = videoAttachment.getThumbPath() != null
                ? videoAttachment.getThumbPath() : R.color.color_C6C6C6;
        if (thumb != null) {
            // equals compares the boxed resource id, and a path string never equals an Integer, so
            // this branch runs only when getThumbPath was null.
            if (thumb.equals(R.color.color_C6C6C6)) {
                if (message.getAttachStatus() == AttachStatusEnum.transferred
                        || message.getAttachStatus() == AttachStatusEnum.def) {
                    downloadAttachmentIfNeeded(message);
                }
            }
            ImageLoader.with(MyApplication.getInstance()).asBitmap()
                    .load(thumb)
                    .centerCrop().into(imageView);
        }
    }

    /**
     * 加载图片(存在三种情况:本地缩略图、下载的缩略图和默认图)。
     * @param imageView
     * @param message
     */
    private void showImageThumb(ImageView imageView, IMMessage message) {

        // Uses the same sizing rule as showVideoThumb: a quarter or a third of the screen width,
        // and a height capped at twice the width. Here the size is set on the image view directly.
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        float ratio = 1;
        if (imageAttachment.getWidth() != 0 && imageAttachment.getHeight() != 0) {
            ratio = (float) imageAttachment.getWidth() / (float) imageAttachment.getHeight();
        }
        int width = (int) (ScreenUtil.getScreenWidth() / 4f);
        if (ratio >= 1) {
            width = (int) (ScreenUtil.getScreenWidth() / 3f);
        }
        int height = (int) (width / ratio);
        int maxHeight = width * 2;
        if (height > maxHeight) {
            height = maxHeight;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);

        // Fallback order: the thumbnail path, then the full local path, then the grey placeholder.
        // Only the placeholder case can request a download.
        Object thumb = imageAttachment.getThumbPath() != null ?
                imageAttachment.getThumbPath() :
                imageAttachment.getPath() != null ?
                        imageAttachment.getPath() :
                        R.color.color_C6C6C6;
        if (thumb != null) {
            if (thumb.equals(R.color.color_C6C6C6)
                    && (message.getAttachStatus() == AttachStatusEnum.transferred
                    || message.getAttachStatus() == AttachStatusEnum.def)) {
                downloadAttachmentIfNeeded(message);
            }
            // Unlike the video cover, no centerCrop is requested here.
            ImageLoader.with(MyApplication.getInstance()).asBitmap()
                    .load(thumb)
                    .into(imageView);
        }
    }

    /**
     * 隐藏消息内容
     * @param viewHolder
     */
    private void hideContentViews(BaseViewHolder viewHolder) {
        // In this adapter library, setGone(id, false) sets the view to GONE. All four views are
        // hidden because a recycled row may still show the previous message's type; each type
        // binder then makes only its own view visible again.
        viewHolder.setGone(R.id.content_text, false);
        viewHolder.setGone(R.id.content_image, false);
        viewHolder.setGone(R.id.content_voice, false);
        viewHolder.setGone(R.id.content_video, false);
    }

    /**
     * 更新消息发送状态，成功、失败、发送中
     * @param message
     */
    private void updateSendStatus(IMMessage message, ImageView btnFail, ProgressBar progressBar) {
        // Only fail and sending have their own indicator. Any other status hides both the progress
        // bar and the retry button.
        switch (message.getStatus()) {
            case fail:
                progressBar.setVisibility(View.GONE);
                btnFail.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                btnFail.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                btnFail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 标记语音消息已经被播放
     * @param message
     */
    private void markVoicePlayed(IMMessage message, boolean played) {
        // The local extension is replaced by a new map holding only this flag, so any other keys
        // stored there before are dropped. The updated message is then saved through MsgService.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isPlayedAudio", played);
        message.setLocalExtension(map);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * 与上一条消息的时间间隔>3，显示时间
     * @param holder
     * @param msg
     */
    private void bindTimeLabel(BaseViewHolder holder, IMMessage msg) {
        // The previous message is read from the adapter data at position minus one. For the first
        // row, or for a holder with no position (-1 gives index -2), lastTime stays 0, which
        // always shows the label.
        long lastTime = 0;
        int lastChatIndex = holder.getAdapterPosition() - 1;
        if (lastChatIndex >= 0) {
            IMMessage lastMessage = getData().get(lastChatIndex);
            lastTime = lastMessage.getTime();
        }

        long timeValue = msg.getTime();
        int timeInterval = DateUtil.getTimeInterval(timeValue, lastTime);

        int passingTimeInterval = DateUtil.getTimeInterval(lastMessageTime, timeValue);
        // The label is hidden only when a previous message exists and DateUtil.getTimeInterval
        // reports a gap of at most 3. Otherwise the formatted time is shown and recorded in
        // lastMessageTime.
        if (timeInterval <= 3 && lastTime != 0) {
            holder.setGone(R.id.tv_date, false);
        } else {
            // In this library setVisible switches between VISIBLE and INVISIBLE, while the hide
            // branch uses GONE, so a hidden label takes no space.
            holder.setVisible(R.id.tv_date, true);
            holder.setText(R.id.tv_date, DateUtil.formatTime(timeValue));
            lastMessageTime = timeValue;
        }
    }

    /**
     * 语音控件点击事件response
     */
    View.OnClickListener voiceClickListener = new View.OnClickListener() {
        // One listener instance serves every voice row. The row's message is read back from the
        // tag that bindVoiceMessage sets on the container, and the icon is looked up inside the
        // clicked container.
        @Override
        public void onClick(View view) {
            //如果有正在播放的语音动画先停止
            stopPlayAnimation();
            // playAnimView moves to the clicked row before the download check. A click that is
            // then ignored still retargets the animation to this row.
            playAnimView = view.findViewById(R.id.img_play_anim);
            IMMessage message = (IMMessage) view.getTag();
            if (message != null) {
                isIncoming = message.getDirect() == MsgDirectionEnum.In;
                //接收消息，未下载完成时不能点击播放
                if (isIncoming && message.getAttachStatus() != AttachStatusEnum.transferred) {
                    // An incoming voice whose attachment is not transferred yet is ignored. Its
                    // download is requested when the row is bound.
                    AppLog.info("message.getAttachStatus():" + message.getAttachStatus().getValue());
                    return;
                }
                //播放语音
                setVoiceAnimIcon();
                // setVoiceAnimIcon runs first, so the animated drawable is already in place when
                // onPrepared calls startPlayAnimation. If the same message is still playing,
                // playVoice stops it instead.
                playVoice(message);
                // The unread dot is hidden and the played flag is saved only on the first play of
                // an incoming voice; outgoing voices never get the flag.
                if (isIncoming && !isVoicePlayed(message)) {
                    //mark语音已经被播放
                    View view_unread_voice = view.findViewById(R.id.view_unread_voice);
                    view_unread_voice.setVisibility(View.INVISIBLE);
                    markVoicePlayed(message, true);
                }
            }
        }
    };

    /**
     * 开始语音播放动画
     */
    private void startPlayAnimation() {
        // Does nothing when no row has been clicked or rebound as playing, or when the icon
        // currently holds a non-animated image.
        AppLog.info("onClick 语音播放1");
        if (playAnimView == null) return;
        AppLog.info("onClick 语音播放2");
        if (playAnimView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) playAnimView.getDrawable()).start();
            AppLog.info("onClick 语音播放3");
        }
    }

    /**
     * A non-animated icon is left unchanged. Otherwise the animation is stopped and
     * setVoiceStaticIcon picks the static icon from playingMessage's direction.
     */
    private void stopPlayAnimation() {
        if (playAnimView == null) {
            AppLog.info("img_play_anim == null");
            return;
        }
        if (playAnimView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) playAnimView.getDrawable()).stop();
            setVoiceStaticIcon();
        }
    }

    /**
     * 播放语音消息，再次点击正在播放的语音则停止播放
     * @param msg
     */
    private void playVoice(IMMessage msg) {
        // The player is created on first use and reused afterwards: later calls swap its data
        // source and listener. If the player is still playing the message with the same UUID, the
        // call stops playback instead of restarting it. Playback goes to the music audio stream.
        AudioAttachment audioAttachment = (AudioAttachment) msg.getAttachment();
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(mContext, audioAttachment.getPath(), playListener);
        } else {
            //点击当前正在播放的语音，停止播放
            if (audioPlayer.isPlaying() && playingMessage != null && playingMessage.getUuid().equals(msg.getUuid())) {
                stopVoice();
                return;
            }
            audioPlayer.setDataSource(audioAttachment.getPath());
            audioPlayer.setOnPlayListener(playListener);
        }
        audioPlayer.start(AudioManager.STREAM_MUSIC);
        // playingMessage stays set after playback ends or is stopped. The isPlaying checks in
        // playVoice and refreshPlayingState decide whether it is still live.
        playingMessage = msg;
    }

    /**
     * 设置语音播放动画图标
     */
    private void setVoiceAnimIcon() {
        // Relies on isIncoming having just been set by onClick for the clicked message, so the
        // animation faces the right way.
        if (isIncoming) {
            playAnimView.setImageResource(R.drawable.play_anim_left);
        } else {
            playAnimView.setImageResource(R.drawable.play_anim_right);
        }
    }

    /**
     * Callable from outside the adapter. It does nothing until the first voice has been played,
     * because the player is only created then.
     */
    public void stopVoice() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * 语音播放的通知接口
     */
    OnPlayListener playListener = new OnPlayListener() {

        // The animation starts when the player reports it is prepared, not when the row is
        // clicked. Completion and interruption both restore the static icon; errors and progress
        // ticks are ignored.
        @Override
        public void onPrepared() {
            startPlayAnimation();
        }

        @Override
        public void onCompletion() {
            stopPlayAnimation();
        }

        @Override
        public void onInterrupt() {
            stopPlayAnimation();
        }

        @Override
        public void onError(String e) {
        }

        @Override
        public void onPlaying(long l) {
        }
    };

    /**
     * 设置语音播放停止后的静态图标
     */
    private void setVoiceStaticIcon() {
        // playAnimView shows the playing message, whose direction may differ from the last bound row.
        if (playingMessage.getDirect() == MsgDirectionEnum.In) {
            playAnimView.setImageResource(R.drawable.play_left_3);
        } else {
            playAnimView.setImageResource(R.drawable.play_right_3);
        }
    }

    /**
     * 语音消息已经播放过
     * @param message
     * @return
     */
    private boolean isVoicePlayed(IMMessage message) {
        // A missing extension map or a missing key counts as not played. The cast expects a
        // Boolean, which is what markVoicePlayed stores.
        boolean isPlayed = false;
        Map<String, Object> map = message.getLocalExtension();
        if (map != null
                && map.get("isPlayedAudio") != null
                && (boolean) map.get("isPlayedAudio")) {
            isPlayed = true;
        }
        return isPlayed;
    }

    /**
     * 下载消息附件
     * @param msg
     */
    protected void downloadAttachmentIfNeeded(IMMessage msg) {
        // Null and non-file attachments are skipped, so callers may pass any message type.
        if (msg.getAttachment() != null
                && msg.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(msg, true);
        }
    }

    /**
     * 刷新语音播放控件的动画
     * @param msg
     */
    private void refreshPlayingState(IMMessage msg, ImageView animView) {
        // A recycled row that shows the playing message becomes playAnimView, re-registers the
        // listener and resumes the animation. Every other voice row is reset to its static icon.
        if (playingMessage != null && audioPlayer != null
                && audioPlayer.isPlaying()
                && playingMessage.getUuid().equals(msg.getUuid())) {
            playAnimView = animView;
            audioPlayer.setOnPlayListener(playListener);
            startPlayAnimation();
        } else {
            // isIncoming was set by bindAvatarLayout earlier in this same bind, so the static icon
            // matches this row's direction.
            animView.setImageResource(isIncoming ? R.drawable.play_left_3 : R.drawable.play_right_3);
        }
    }

    /**
     * 绑定头像布局，时间等
     * @param viewHolder
     * @param msg
     */
    private void bindAvatarLayout(BaseViewHolder viewHolder, IMMessage msg) {
        // Taps on the avatar and on the retry button go to the adapter's child-click callback.
        viewHolder.addOnClickListener(R.id.img_usericon);
        viewHolder.addOnClickListener(R.id.btn_fail);

        final ImageView imgAvatar = viewHolder.getView(R.id.img_usericon);
        final LinearLayout llContainer = viewHolder.getView(R.id.view_content);
        RelativeLayout.LayoutParams paramsAvatar = (RelativeLayout.LayoutParams) imgAvatar.getLayoutParams();
        // Passing 0 removes alignment rules left on a recycled row before the direction-specific
        // rules are added. Without this, both left and right alignment could stay in effect.
        paramsAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        paramsAvatar.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

        RelativeLayout.LayoutParams paramsContent = (RelativeLayout.LayoutParams) llContainer.getLayoutParams();
        paramsContent.addRule(RelativeLayout.RIGHT_OF, 0);
        paramsContent.addRule(RelativeLayout.LEFT_OF, 0);

        //根据消息方向调整布局和头像
        String url = "";
        // Incoming rows hide the sending progress and retry button outright; send status is only
        // tracked for messages sent from this side.
        if (msg.getDirect() == MsgDirectionEnum.In) {//收到的消息
            isIncoming = true;
            viewHolder.setVisible(R.id.btn_fail, false);
            viewHolder.setVisible(R.id.progress_sending, false);
            paramsAvatar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsContent.leftMargin = ScreenUtil.dpToPx(10f);
            paramsContent.rightMargin = 0;
            paramsContent.addRule(RelativeLayout.RIGHT_OF, R.id.img_usericon);
            // Without partner info the URL stays empty.
            if (partnerInfo != null)
                url = partnerInfo.getAvatar();
        } else {//发送的消息
            isIncoming = false;
            ProgressBar progressBar = viewHolder.getView(R.id.progress_sending);
            ImageView fail = viewHolder.getView(R.id.btn_fail);
            updateSendStatus(msg, fail, progressBar);
            paramsAvatar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsContent.rightMargin = ScreenUtil.dpToPx(10f);
            paramsContent.leftMargin = 0;
            paramsContent.addRule(RelativeLayout.LEFT_OF, R.id.img_usericon);
            // The own avatar comes from the stored "portrait" preference and is empty when unset.
            url = PreferenceStore.getStringOrDefault(mContext, "portrait", "");
        }
        ImageLoader.with(MyApplication.getInstance()).load(ImageSizeUtils.getResizedUrl(url, 40f))
                .load(url)
                .into(imgAvatar);
        bindTimeLabel(viewHolder, msg);
    }

    /**
     *   绑定文本消息类型的消息（需求：文字消息-长按操作）
     * @param viewHolder 消息样式的ViewHolder
     * @param msg   数据源--消息
     */
    private void bindTextMessage(BaseViewHolder viewHolder, IMMessage msg) {
        // Text registers only a long click, which is delivered through the adapter's long-click
        // child callback.
        viewHolder.setVisible(R.id.content_text, true);
        viewHolder.addOnLongClickListener(R.id.content_text);//添加控件长按事件
        viewHolder.setText(R.id.tv_content, msg.getContent());
        boolean incoming = isIncoming;
    }

    /**
     * 绑定图片消息类型的消息（需求：图片-点击和长按操作）
     * @param viewHolder 消息样式的ViewHolder
     * @param msg   数据源--消息
     */
    private void bindImageMessage(BaseViewHolder viewHolder, IMMessage msg) {
        viewHolder.setVisible(R.id.content_image, true);
        viewHolder.addOnClickListener(R.id.content_image);//添加控件点击事件
        viewHolder.addOnLongClickListener(R.id.content_image);//添加控件长按事件
        // The corner next to the avatar stays square: top-left for incoming and top-right for
        // outgoing, in RoundedImageView's top-left, top-right, bottom-left, bottom-right order.
        RoundedImageView imgChat = viewHolder.getView(R.id.img_chat);
        int rad = ScreenUtil.dpToPx(8f);
        if (isIncoming) {
            imgChat.setCornerRadius(0, rad, rad, rad);
        } else {
            imgChat.setCornerRadius(rad, 0, rad, rad);
        }
        showImageThumb(imgChat, msg);
    }

    /**
     *  绑定语音消息类型的消息（需求：语音-点击和长按操作）
     * @param viewHolder 消息样式的ViewHolder
     * @param msg   数据源--消息
     */
    private void bindVoiceMessage(BaseViewHolder viewHolder, IMMessage msg) {
        // A click needs the message tag set on the container here, which the shared
        // voiceClickListener reads back. A long click goes through the adapter's callback instead.
        viewHolder.setVisible(R.id.content_voice, true);
        viewHolder.addOnLongClickListener(R.id.content_voice);//添加控件长按事件
        View voiceContainerView = viewHolder.getView(R.id.content_voice);
        voiceContainerView.setTag(msg);
        voiceContainerView.setOnClickListener(voiceClickListener);
        // This row's icon; the field playAnimView changes only for the playing message's row.
        ImageView playAnimView = viewHolder.getView(R.id.img_play_anim);
        TextView tv = viewHolder.getView(R.id.tv_voice_duration);
        AudioAttachment audioAttachment = (AudioAttachment) msg.getAttachment();
        // The attachment duration is divided by 1000 and truncated. A value of 4500 shows 4'' and
        // passes 4 to calcVoiceWidth.
        long duration = audioAttachment.getDuration() / 1000;
        int width = calcVoiceWidth(duration);//计算语音消息的控件宽度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playAnimView.getLayoutParams();
        // Rules and margins are reset for recycled rows before the direction-specific layout
        // below.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.rightMargin = ScreenUtil.dpToPx(18f);
        RelativeLayout.LayoutParams tv_params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tv_params.addRule(RelativeLayout.RIGHT_OF, 0);
        tv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        tv_params.rightMargin = 0;
        // For incoming voices the computed width becomes the icon's right margin, which pushes the
        // duration label further right. For outgoing voices it is the label's right margin. Either
        // way, a longer clip makes a wider bubble.
        if (isIncoming) {//收到的音频消息
            //下载未下载的音频文件
            if (msg.getAttachStatus() == AttachStatusEnum.transferred || msg.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachmentIfNeeded(msg);
            }
            //语音背景
            voiceContainerView.setBackgroundResource(R.drawable.chat_item_voice_left_bg);
            //语音时长
            tv.setText(duration + "''");
            //语音播放样式
            playAnimView.setImageResource(R.drawable.play_anim_left);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.rightMargin = width;
            tv_params.addRule(RelativeLayout.RIGHT_OF, R.id.img_play_anim);
            //未读状态
            TextView view_unread_voice = viewHolder.getView(R.id.view_unread_voice);
            RelativeLayout.LayoutParams params_unread = (RelativeLayout.LayoutParams) view_unread_voice.getLayoutParams();
            params_unread.addRule(RelativeLayout.RIGHT_OF, R.id.tv_voice_duration);
            // The unread dot follows the stored played flag, so it stays hidden after the first
            // play even when the row is rebound.
            if (!isVoicePlayed(msg)) {
                view_unread_voice.setVisibility(View.VISIBLE);
            } else {
                view_unread_voice.setVisibility(View.INVISIBLE);
            }
        } else {//发送的音频消息
            // Outgoing voices never show the unread dot.
            viewHolder.setVisible(R.id.view_unread_voice, false);
            //语音背景
            voiceContainerView.setBackgroundResource(R.drawable.chat_item_voice_right_bg);
            //语音时长
            tv.setText(duration + "''");
            //语音播放样式
            playAnimView.setImageResource(R.drawable.play_anim_right);
            tv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_params.rightMargin = width;
            params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_voice_duration);
        }
        // Must run after this row's icon and its animated drawable are set, because it animates or
        // resets that view.
        refreshPlayingState(msg, playAnimView);
    }

    /**
     * 绑定视频消息类型的消息（需求：视频-点击和长按操作）
     * @param viewHolder 消息样式的ViewHolder
     * @param msg   数据源--消息
     */
    private void bindVideoMessage(BaseViewHolder viewHolder, IMMessage msg) {
        viewHolder.setVisible(R.id.content_video, true);
        viewHolder.addOnClickListener(R.id.content_video);//添加控件点击事件
        viewHolder.addOnLongClickListener(R.id.content_video);//添加控件长按事件
        RelativeLayout video = viewHolder.getView(R.id.content_video);
        TextView tv_duration = viewHolder.getView(R.id.tv_duration);
        RoundedImageView video_cover = viewHolder.getView(R.id.video_cover_chat);
        VideoAttachment videoAttachment = (VideoAttachment) msg.getAttachment();
        long duration = videoAttachment.getDuration();
        String text = DateUtil.format(duration, "m:ss");
        tv_duration.setText(text);
        // Video covers use a 12dp radius against 8dp for images, with the same square corner
        // beside the avatar.
        int rad = ScreenUtil.dpToPx(12f);
        if (isIncoming) {
            video_cover.setCornerRadius(0, rad, rad, rad);
        } else {
            video_cover.setCornerRadius(rad, 0, rad, rad);
        }
        // showVideoThumb resizes the whole video container, not only the cover.
        showVideoThumb(video_cover, video, msg);
    }

    /**
     * 绑定消息
     * @param viewHolder
     * @param item
     */
    protected void bindMessage(BaseViewHolder viewHolder, IMMessage item) {
        //头像布局，时间等
        bindAvatarLayout(viewHolder, item);
        //隐藏消息内容
        hideContentViews(viewHolder);
        //判断消息类型，绑定响应的消息布局
        if (item.getMsgType().getValue() == MsgTypeEnum.text.getValue()) {
            // Types are compared by their int values. Any other type leaves all four content views
            // gone, so the row shows only the avatar and the time label.
            bindTextMessage(viewHolder, item);
        } else if (item.getMsgType().getValue() == MsgTypeEnum.image.getValue()) {
            bindImageMessage(viewHolder, item);
        } else if (item.getMsgType().getValue() == MsgTypeEnum.audio.getValue()) {
            bindVoiceMessage(viewHolder, item);
        } else if (item.getMsgType().getValue() == MsgTypeEnum.video.getValue()) {
            bindVideoMessage(viewHolder, item);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, IMMessage item) {
        bindMessage(helper, item);
    }

    /**
     * 设置对方用户信息
     * @param partnerInfo
     */
    public void setPartnerInfo(NimUserInfo partnerInfo) {
        // Only rows bound after this call use the new partner. No refresh is triggered here, so
        // visible incoming avatars keep their old image until they are rebound.
        this.partnerInfo = partnerInfo;
    }
}
