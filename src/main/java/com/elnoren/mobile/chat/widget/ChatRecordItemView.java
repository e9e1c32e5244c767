/*
 * Renders one chat row from a ChatMessageItem. bind first resets the shared time and tip views,
 * then either renders a JSON tip carried on the message or picks the received or sent subtree and
 * hands off to refreshMessage. refreshMessage dispatches by message type to text, expression,
 * call, temporary video, attachment, image, file or voice rendering. The child view fields are
 * reassigned by bindViews on every bind, and findView hides each view it finds, so every render
 * path must show the views it uses. Attachment JSON is parsed off the UI thread, and the row's tag
 * is used to drop results meant for an earlier binding.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fanzhou.util.DisplayUtils;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PlaceText;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.event.VoiceChatEvent;
import com.elnoren.mobile.chat.manager.ChatVideoManager;
import com.elnoren.mobile.chat.manager.ExpressionManager;
import com.elnoren.mobile.chat.manager.VoicePlayManager;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.AtSpanHelper;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.chat.util.ChatImagePathUtil;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatter;
import com.elnoren.mobile.chat.util.TipSpanBuilder;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.tools.ClickChecker;
import com.elnoren.mobile.tools.LinkTextHelper;
import com.elnoren.mobile.tools.UrlOpener;
import com.elnoren.util.AppConstants;
import com.fanzhou.cache.ImageCacheUtils;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天窗口Item控件
 */

public class ChatRecordItemView extends LinearLayout {

    /**
     * Static, so every row shares this one pool and attachment parsing for all visible rows queues
     * on the same executor.
     */
    private static Executor executor = ExecutorProvider.createExecutor(5, 8, 10);

    /**
     * Kept from the constructor and used for string resources, the expression manager and the
     * big-text intent.
     */
    private Context context;

    private TextView timeView;
    private TextView tipView;
    private TextView tipView2;

    /**
     * Public but reassigned by bindViews to the avatar inside whichever subtree was chosen; it
     * stays null until the first bind with a non-null message.
     */
    public ImageView avatarView;
    private View fromView;
    private View toView;
    private ViewGroup messageContainer;
    private ImageView statusIcon;
    private TextView statusView;
    private ProgressBar progressBar;
    private VoiceMessageView voiceMessageView;
    private ImageMessageView imageMessageView;
    private VideoMessageView videoMessageView;
    private AttachmentMessageView attachmentMessageView;

    private TextView userNameView;
    private TextMessageView textMessageView;

    /**
     * Non-null only when the hosting context is a ChattingActivity. Menus, resend, address and id
     * links, and adapter refreshes all check it and do nothing when it is null.
     */
    private ChattingActivity chattingActivity;

    /**
     * The listeners created in refreshMessage read this field when they fire, not when they are
     * created. A recycled row therefore acts on the message it was last bound to.
     */
    private EMMessage message;
    private ChatMessageItem item;


    public ChatRecordItemView(Context context) {
        this(context, null);
    }

    /**
     * Inflation calls this constructor; the shared child views are looked up later, in
     * onFinishInflate.
     */
    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Looks up the views shared by both directions. findView hides each of them, so both bubble
     * subtrees start hidden until bind shows one.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = findView(this, R.id.tv_time);
        tipView = findView(this, R.id.tv_tip);
        tipView2 = findView(this, R.id.tv_tip2);
        fromView = findView(this, R.id.view_item_from);
        toView = findView(this, R.id.view_item_to);
        if (getContext() instanceof ChattingActivity) {
            chattingActivity = (ChattingActivity) getContext();
        }
    }

    /**
     * Returns true when the row needs nothing more (no message, or the message is rendered as a
     * tip), and false once a normal bubble has been bound. The tip strings from the item are
     * applied before the null check, so an item without a message still shows its tip lines.
     */
    public boolean bind(ChatMessageItem item) {
        this.item = item;
        this.message = item.message;
        boolean processed = true;
        // A recycled row may still show the other direction or a time label, so all three are
        // reset before anything is chosen.
        fromView.setVisibility(GONE);
        toView.setVisibility(GONE);
        timeView.setVisibility(GONE);
        setTipMsg(item.tip);
        setTipMsg2(item.tip2);
        if (message == null) {
            return processed;
        }
        // 处理消息提示
        String chatMessageTip = message.getStringAttribute("chatMessageTip", null);
        // The tip path needs a ChattingActivity host; in any other context a message that carries
        // the attribute falls through and is drawn as an ordinary bubble.
        if (!TextUtils.isEmpty(chatMessageTip) && chattingActivity != null) {
            ChatMessageTip messageTip = JsonHelper.getInstance().fromJson(chatMessageTip, ChatMessageTip.class);
            // Replaces the text set from item.tip a few lines earlier with the tip parsed from the
            // message.
            setTipMsg(messageTip);
            showTime();
            return processed;
        } else {
            processed = false;
        }
        // 处理消息类型
        View messageItem = message.direct() == EMMessage.Direct.RECEIVE ? fromView : toView;
        bindViews(messageItem);
        refreshMessage();
        return processed;
    }

    /**
     * Three outcomes. If the tip has its own msg, type 1 builds clickable spans and any other type
     * renders it as HTML. If msg is empty, the tip is asked to compose its text. If that text is
     * also empty, the tip line is hidden.
     */
    public void setTipMsg(ChatMessageTip tip) {
        String tipString = tip.getMsg();
        if (!TextUtils.isEmpty(tipString)) {
            tipView.setVisibility(View.VISIBLE);
            if (tip.getType() == 1) {
                Spannable span = TipSpanBuilder.build(getContext(), tip);
                tipView.setText(span);
                // ClickableSpan only receives taps when the TextView has LinkMovementMethod
                // installed.
                tipView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tipView.setText(Html.fromHtml(tipString));
            }
            return;
        }

        // This point is reached only when getMsg() was empty, so composed text is the fallback.
        CharSequence tipText = tip.createMsg(context);
        if (!TextUtils.isEmpty(tipText)) {
            tipView.setText(tipText);
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    public void setTipMsg(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(tips);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    /**
     * Same rule as the single-line setTipMsg, but for the second tip line.
     */
    public void setTipMsg2(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipView2.setVisibility(VISIBLE);
            tipView2.setText(tips);
        } else {
            tipView2.setVisibility(GONE);
        }
    }

    /**
     * An empty or null URL shows the group head placeholder instead of starting a load. avatarView
     * must already be set by bindViews.
     */
    public void setPicUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.load(getContext(), url, avatarView, R.drawable.ic_group_head_item);
        } else {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        }
    }

    /**
     * bindViews hides the name view through findView; this shows it again. The null check covers
     * layouts where the subtree has no name view.
     */
    public void setUserName(String userName) {
        if (userNameView != null) {
            userNameView.setVisibility(VISIBLE);
            userNameView.setText(userName);
        }
    }

    /**
     * Every view looked up here is hidden by findView. Only the container, the avatar and the
     * subtree itself are shown again, and the type-specific show methods reveal the rest.
     */
    private void bindViews(View messageItem) {
        if (messageItem == null) {
            return;
        }
        statusIcon = findView(messageItem, R.id.iv_status);
        statusView = findView(messageItem, R.id.tv_status);
        textMessageView = findView(messageItem, R.id.v_text_message);
        imageMessageView = findView(messageItem, R.id.v_image_message);
        attachmentMessageView = findView(messageItem, R.id.v_attachment_message);
        videoMessageView = findView(messageItem, R.id.v_video_message);
        avatarView = findView(messageItem, R.id.iv_icon_avatar);
        messageContainer = findView(messageItem, R.id.vg_message);
        // Shown right after findView hid it, so whatever the type, the bubble frame is always
        // visible.
        messageContainer.setVisibility(View.VISIBLE);
        voiceMessageView = findView(messageItem, R.id.v_voice_message);
        progressBar = findView(messageItem, R.id.pb_status);
        avatarView.setVisibility(View.VISIBLE);
        userNameView = findView(messageItem, R.id.tv_user_name);
        messageItem.setVisibility(View.VISIBLE);
    }


    private void refreshMessage() {
        // Clears any attachment JSON tag from the previous binding. A parse still running for that
        // binding then fails its tag check in showLoaded and is discarded.
        setTag(null);
        if (message == null) {
            return;
        }
        showTime();
        // A text message that carries an "attachment" attribute is drawn as an attachment or
        // video, not as text.
        String attachment = message.getStringAttribute("attachment", null);
        switch (message.getType()) {
            case TXT:
                if (TextUtils.isEmpty(attachment)) {
                    showTextMessage();
                } else {
                    loadAttachment(message.getMsgId(), attachment);
                }
                break;
            case IMAGE:
                showImage(message);
                break;
            case FILE:
                showFileMessage();
                break;
            case VOICE:
                showVoiceMessage();
                break;
            // Other types get only the frame, avatar and status handling below.
            default:
                break;
        }

        if (message.direct() == Direct.RECEIVE) {
            // Received messages open the sender's profile, except those from "course_user_id",
            // which open nothing.
            avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 来自课程的消息不打开个人信息
                    if (!"course_user_id".equals(message.getFrom())) {
                        Intent intent = new Intent(AppConstants.PACKAGE_NAME + ".LoginInfoActivity");
                        intent.putExtra("uid", message.getFrom());
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppConstants.PACKAGE_NAME + ".LoginInfoActivity");
                    intent.putExtra("uid", message.getFrom());
                    getContext().startActivity(intent);
                }
            });
            // An outgoing message stuck in progress longer than the window is marked FAIL locally.
            // For example, with msgTime 90 000 ms ago, 90000 < 60000 is false, so the status
            // becomes FAIL and the FAIL block below turns it into a resend prompt in this same
            // pass.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                long inTimeInt = System.currentTimeMillis() - message.getMsgTime();
                boolean isInTime = inTimeInt < 60000;

                if (isInTime) {
                    // set message timeout to 60 seconds
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                }
            } else if (message.status() == EMMessage.Status.SUCCESS) {
                // For success, group chats show no status. One-to-one chats show a read or unread
                // label, chosen by isAcked, in one of two fixed colors.
                if (message.getChatType() == ChatType.GroupChat) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(VISIBLE);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusView.setTextSize(14F);
                    if (message.getChatType() != ChatType.GroupChat
                                && message.status() != EMMessage.Status.CREATE) {
                        if (message.isAcked()) {
                            statusView.setText(context.getString(R.string.groupchat_read));
                            statusView.setTextColor(0xFF999999);
                        } else {
                            statusView.setText(context.getString(R.string.groupchat_unread));
                            statusView.setTextColor(0xFF0099FF);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
            // This is a separate if, not an else-if, so a message just switched to FAIL on the
            // timeout path also gets the resend label here.
            if (message.status() == EMMessage.Status.FAIL) { // current user
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
                statusView.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 2F));
                statusView.setTextColor(0xFF666666);
                statusView.setTextSize(12F);
                statusView.setText(context.getString(R.string.groupchat_Resend));
                // Resend stamps the message with the current time, so the 60-second in-progress
                // window starts again. It then passes the message to the activity's loader; with
                // no ChattingActivity, only the spinner appears.
                statusView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        if (chattingActivity != null) {
                            message.setMsgTime(System.currentTimeMillis());
                            chattingActivity.messageLoader.sendMessage(message, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs item to be set, so it may only run from bind. The time format comes from
     * item.timeStyle.
     */
    private void showTime() {
        if (item.showTime) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(TimeFormatter.format(message.getMsgTime(), item.timeStyle));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    /**
     * Generic lookup with an unchecked cast to whatever type the caller assigns. The found view is
     * hidden as a side effect, and null is returned when the id is absent.
     */
    public <T extends View> T findView(View view, int id) {
        T v = (T) ViewUtils.findViewById(view, id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * The special renderings are tried in order (expression, call, temporary video); the first one
     * that returns true replaces plain text entirely.
     */
    private void showTextMessage() {
        if (tryShowExpression() || showCallMessage() || tryShowTempVideo()) {
            return;
        } else {
            textMessageView.setVisibility(View.VISIBLE);
        }
        // 文本消息
        EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
        String text = textBody.getMessage();
        // Smiley images are applied first, and the @ marks are then laid over that same spannable.
        Spannable span = SmileUtils.getSmiledText(getContext(), text);
        // 尝试应用@人标记
        try {
            // The one-argument getter declares HyphenateException. If it throws, the catch below
            // leaves the text without @ marks.
            String atToInfo = message.getStringAttribute("atToInfo");
            if (!TextUtils.isEmpty(atToInfo)) {
                Direct direct = message.direct();
                boolean dircrReceive = direct == Direct.RECEIVE;
                // @ marks use a dark color on received bubbles and white on sent ones, matching
                // each bubble's text color.
                int color = dircrReceive ? 0xFF333333 : 0xFFFFFFFF;
                span = AtSpanHelper.applyAtInfo(span, atToInfo, color);
            }
        } catch (HyphenateException e1) {
        }
        // 应用样式
        final LinkTextHelper.Callback callback = new LinkTextHelper.Callback() {
            @Override
            public void onUrlOpened(String url) {
            }

            @Override
            public void onAddressClick(String address) {
                if (chattingActivity != null) {
                    chattingActivity.openAddress(address);
                }
            }

            @Override
            public void onIdClick(String id) {
                if (chattingActivity != null) {
                    chattingActivity.openById(id);
                }
            }

            // Tells UrlOpener to open links inside the app.
            @Override
            public boolean openInApp() {
                return true;
            }
        };
        LinkTextHelper.setLinkText(getContext(), textMessageView.textView, span, callback);
        textMessageView.textView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    callback.longClicked = true;
                    chattingActivity.showMessageMenu(textMessageView, message, null);
                    return true;
                }
                return false;
            }
        });
        textMessageView.textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ClickChecker gates repeated taps. The full text is read back from the view at
                // tap time, so it includes an appended place line.
                if (ClickChecker.check(v)) {
                    String messageText = textMessageView.textView.getText().toString();
                    showBigText(messageText);
                }
            }
        });
        // 定位消息，需显示定位场所在底部
        String placeText = message.getStringAttribute("placeText", "");
        // The place line is appended after setLinkText has run, so LinkTextHelper never scans it.
        // It gets its own blue, underlined span that opens placeInfo's URL.
        if (!TextUtils.isEmpty(placeText)) {
            final PlaceText placeInfo = JsonHelper.getInstance().fromJson(placeText, PlaceText.class);
            if (placeInfo != null) {
                textMessageView.textView.append("\n");
                SpannableString ss = new SpannableString(placeInfo.getText());
                ss.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        widget.setBackgroundColor(getContext().getResources().getColor(
                                android.R.color.transparent));
                        // A long press sets the flag. The next tap on the place link only clears
                        // it, so releasing the long press does not also open the URL.
                        if (callback.longClicked) {
                            callback.longClicked = false;
                        } else {
                            UrlOpener.open(getContext(), placeInfo.getUrl(), callback.openInApp());
                        }
                        // Called whether or not the URL was opened; the callback's own body is
                        // empty.
                        callback.onUrlOpened(placeInfo.getUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(true);
                    }
                }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textMessageView.textView.append(ss);
            }
        }
    }

    private void showBigText(String messageText) {
        Intent intent = new Intent(context, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", messageText);
        getContext().startActivity(intent);
    }

    /**
     * A call record is shown as its text, two spaces, then a placeholder replaced by the call
     * icon. For example, a 10-character text becomes 12 characters; the placeholder "[语音聊天]" is 6
     * characters, so the ImageSpan covers 12 to 18. Returns false for any other message, so the
     * caller continues.
     */
    private boolean showCallMessage() {
        if (message.getBooleanAttribute("attChatCall", false)) {
            textMessageView.textView.setOnLongClickListener(null);
            textMessageView.setVisibility(View.VISIBLE);
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            text += "  ";
            SpannableString ss = new SpannableString(text + "[语音聊天]");
            ss.setSpan(new ImageSpan(getContext(), R.drawable.icon_message_call), text.length(), ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textMessageView.textView.setText(ss);
            textMessageView.textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a call record posts a VoiceChatEvent on the default EventBus instead
                    // of opening the big-text screen.
                    EventBus.getDefault().post(new VoiceChatEvent(getContext()));
                }
            });
            textMessageView.textView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (chattingActivity != null) {
                        chattingActivity.showMessageMenu(textMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * An expression id that ExpressionManager does not know returns false, so the message falls
     * back to its text body.
     */
    private boolean tryShowExpression() {
        String expressionId = message.getStringAttribute("expression_id", null);
        if (!TextUtils.isEmpty(expressionId)) {
            ExpressionInfo info = ExpressionManager.getInstance(context).getExpression(expressionId);
            if (info != null) {
                showExpression(info);
                return true;
            }
        }
        return false;
    }

    /**
     * The view's tag is set to the expression's resource name. No click listener is set here; a
     * long press opens the menu.
     */
    private void showExpression(ExpressionInfo expressionInfo) {
        imageMessageView.setVisibility(View.VISIBLE);
        imageMessageView.setTag(expressionInfo.getResName());
        imageMessageView.setOnClickListener(null);
        imageMessageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    chattingActivity.showMessageMenu(v, message, null);
                    return true;
                }
                return false;
            }
        });
        // The shared layout params are changed in place to wrap content, so the local drawable's
        // own size sets the bubble size. The cover overlay used by other image paths is hidden.
        ViewGroup.LayoutParams params = imageMessageView.imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageMessageView.imageView.setLayoutParams(params);
        imageMessageView.imageView.setImageResource(expressionInfo.getResId());
        imageMessageView.coverView.setVisibility(View.GONE);
    }

    /**
     * A message with a local temporary video path is drawn as a video bubble. Cached info is used
     * first. With no cached info, the row shows a resend prompt and tries loading the info from
     * the file; if that also yields null, it returns false and the caller shows the text body.
     */
    private boolean tryShowTempVideo() {
        final String tempFilePath = message.getStringAttribute("temp_video_path", null);
        if (TextUtils.isEmpty(tempFilePath)) return false;
        videoMessageView.setVisibility(View.VISIBLE);
        videoMessageView.videoView.overlayView.setVisibility(View.GONE);
        ChatVideoManager.VideoInfo info = ChatVideoManager.getInstance(getContext()).getVideoInfo(tempFilePath);
        // The right-hand style is always used here, whatever the message direction.
        videoMessageView.videoView.setType(AutoVideoView.TYPE.TYPE_CHAT_RIGHT);
        ViewGroup.LayoutParams params = videoMessageView.videoView.getLayoutParams();
        // 没有视频信息时显示重发
        if (info == null) {
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(VISIBLE);
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0,
                    0, 0);
            statusView.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 2F));
            statusView.setTextColor(0xFF666666);
            statusView.setTextSize(12F);
            statusView.setText(context.getString(R.string.groupchat_Resend));
            statusView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusView.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    // Resend hands the local file URI and message id to ChatVideoManager, which
                    // then owns the upload.
                    ChatVideoManager.getInstance(getContext()).resendVideo(Uri.parse(tempFilePath), message.getMsgId());
                }
            });
            info = ChatVideoManager.getInstance(getContext()).loadVideoInfo(tempFilePath);
            if (info == null) return false;
        }
        // Portrait videos get an 88×148 dp box, and all others, square ones included, get 148×88
        // dp. For example, 720×1280 is portrait, so the box is 88 dp wide and 148 dp tall.
        if (info.getWidth() < info.getHeight()) {
            params.width = DisplayUtils.dpToPx(getContext(), 88F);
            params.height = DisplayUtils.dpToPx(getContext(), 148F);
        } else {
            params.width = DisplayUtils.dpToPx(getContext(), 148F);
            params.height = DisplayUtils.dpToPx(getContext(), 88F);
        }
        videoMessageView.videoView.setVideoInfo(info);
        videoMessageView.videoView.setLayoutParams(params);
        return true;
    }

    /**
     * A cache hit renders at once. On a miss, the JSON is parsed on the shared executor, with the
     * attachment view shown as a placeholder while the parse runs.
     */
    private void loadAttachment(final String messageId, final String attachmentJson) {
        AttachmentCache attLoader = AttachmentCache.getInstance();
        final Attachment attachment = attLoader.get(messageId);
        if (attachment != null) {
            showAttachment(attachment);
        } else {
            // This tag links the background result to this binding. refreshMessage clears it and a
            // later attachment binding replaces it, so after a rebind to message B the result for
            // message A fails the equals check and is dropped.
            setTag(attachmentJson);
            new AsyncTask<Void, Void, Attachment>() {

                @Override
                protected void onPreExecute() {
                    attachmentMessageView.setVisibility(View.VISIBLE);
                }

                @Override
                protected Attachment doInBackground(Void... params) {
                    return parseAttachment(params);
                }

                @Override
                protected void onPostExecute(Attachment result) {
                    showLoaded(result);
                }

                protected Attachment parseAttachment(Void... params) {
                    return Attachment.getAttachmentFromJson(attachmentJson);
                }

                protected void showLoaded(Attachment result) {
                    // Nothing is touched once the hosting context is finishing. The placeholder is
                    // hidden only if the row still shows this attachment.
                    if (!ImageLoader2.isContextFinishing(getContext()) && attachmentJson.equals(getTag())) {
                        attachmentMessageView.setVisibility(View.GONE);
                        if (result != null && !ImageLoader2.isContextFinishing(getContext())
                                    && attachmentJson.equals(getTag())) {
                            showAttachment(result);
                            // Cached by message id so the next bind of this message skips parsing.
                            // A null result is never cached, so a failed parse is retried on the
                            // next bind.
                            AttachmentCache.getInstance().put(messageId, result);
                        }
                    }
                }


            }.executeOnExecutor(executor);
        }
    }

    /**
     * Attachments with video info go to the video bubble. All others use the generic attachment
     * view, laid out for the message direction.
     */
    private void showAttachment(final Attachment attachment) {
        if (attachment.getAtt_video() != null) {
            showVideo(message, attachment);
        } else {
            attachmentMessageView.setVisibility(View.VISIBLE);
            attachmentMessageView.bindAttachment(attachment, message.direct());
            setOnAttachmentClick(attachment, attachmentMessageView);
        }
    }

    /**
     * Registers only a long-press handler, which opens the message menu with this attachment.
     */
    private void setOnAttachmentClick(final Attachment attachment, View v) {
        v.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    chattingActivity.showMessageMenu(v, message, attachment);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Tapping plays the message through VoicePlayManager. The icon shows a running animation only
     * if this message id is the one VoicePlayManager reports as playing; otherwise it shows a
     * still frame for the direction.
     */
    private void showVoiceMessage() {
        voiceMessageView.setEmMessage(message);
        voiceMessageView.setVisibility(View.VISIBLE);
        voiceMessageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VoicePlayManager.play(getContext(), message);
            }
        });
        voiceMessageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    chattingActivity.showMessageMenu(v, message, null);
                    return true;
                }
                return false;
            }
        });
        // 如果是语音在播放中，更改语音显示图标为播放动画状态
        if (VoicePlayManager.playingMsgId != null
                    && VoicePlayManager.playingMsgId.equals(message.getMsgId())) {
            if (message.direct() == Direct.RECEIVE) {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            // The cast assumes the voice_from_icon and voice_to_icon resources are animation
            // lists.
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceMessageView.voiceIcon
                        .getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // 录音读取状态
            if (message.isListened()) {
                // 隐藏自己未播放这条语音消息的标志
                statusIcon.setVisibility(View.INVISIBLE);
                if (!message.isAcked()) {
                    try {
                        EMClient.getInstance().chatManager()
                                    .ackMessageRead(message.getFrom(), message.getMsgId());
                        message.setAcked(true);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }
            // While a received voice message is in progress, a VoiceSendCallback is attached so
            // the list refreshes when it completes.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new VoiceSendCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Sent voice messages show the spinner only while in progress. Other statuses keep the
            // hidden state bindViews left.
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parameter shadows the field, so the long-press listener names the outer field explicitly
     * and reads it at press time.
     */
    private void showImage(EMMessage message) {
        imageMessageView.setVisibility(View.VISIBLE);
        imageMessageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    chattingActivity.showMessageMenu(v, ChatRecordItemView.this.message, null);
                    return true;
                }
                return false;
            }
        });

        EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
        String thumbUrl = imageBody.getThumbnailUrl();
        // A status callback is attached for every image message, in both directions, every time
        // the row binds.
        message.setMessageStatusCallback(new ImageSendCallback(message, thumbUrl));
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
            String thumbPath = imageBody.thumbnailLocalPath();
            // With no local thumbnail path, the path is derived from the thumbnail URL.
            if (TextUtils.isEmpty(thumbPath)) {
                thumbPath = ChatImagePathUtil.getThumbnailPath(thumbUrl);
            }
            // 加载图片
            if (!thumbPath.equals(imageMessageView.getTag())) {
                showImageMessage(imageMessageView, imageBody.getThumbnailUrl(), thumbPath);
            }
        } else {// 发送
            String bodyLocalUrl = imageBody.getLocalUrl();
            // The sent original is preferred only if it still exists as a file. Otherwise the
            // local thumbnail is used, and after that the cache path derived from the thumbnail
            // URL.
            if (!TextUtils.isEmpty(bodyLocalUrl) && !new File(bodyLocalUrl).isFile()) {
                bodyLocalUrl = null;
            }
            String path = !TextUtils.isEmpty(bodyLocalUrl) ? bodyLocalUrl : imageBody
                        .thumbnailLocalPath();
            if (TextUtils.isEmpty(path)) {
                path = ImageCacheUtils.getCacheFilePath(thumbUrl);
            }
            // 加载图片
            if (!path.equals(imageMessageView.getTag())) {
                showImageMessage(imageMessageView, thumbUrl, path);
            }
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The video bubble is bound with the attachment's cover URL. Received videos never show a
     * spinner; for sent ones the spinner follows the status in the same way as for images.
     */
    private void showVideo(EMMessage message, final Attachment attachment) {
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo == null) return;

        videoMessageView.setVisibility(View.VISIBLE);
        videoMessageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (chattingActivity != null) {
                    chattingActivity.showMessageMenu(v, ChatRecordItemView.this.message, attachment);
                    return true;
                }
                return false;
            }
        });

        String videoUrl = attVideo.getCoverUrl();
        showVideoMessage(videoMessageView, videoUrl, attVideo);
        if (message.direct() == Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
        } else {
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a fixed label with the sender's id is shown; the file body is not read.
     */
    private void showFileMessage() {
        textMessageView.setVisibility(View.VISIBLE);
        String fileName = "日志文件：" + message.getFrom();
        textMessageView.textView.setText(fileName);
    }

    private boolean showImageMessage(ImageMessageView imageView, String thumbUrl, String thumbPath) {
        // The tag is set before binding so the equals check in showImage sees this path on the
        // next bind. Any click listener from earlier use is cleared.
        imageView.setTag(thumbPath);
        imageMessageView.setOnClickListener(null);
        return imageView.bindImage(message, thumbUrl, thumbPath);
    }

    private boolean showVideoMessage(VideoMessageView imageView, String coverUrl, AttVideo attVideo) {
        // Tags the view with the cover URL, clears old click listeners and shows the cover overlay
        // before handing binding to the video view.
        imageView.setTag(coverUrl);
        videoMessageView.setOnClickListener(null);
        videoMessageView.coverView.setVisibility(View.VISIBLE);
        return imageView.bindMessage(message, coverUrl, attVideo);
    }

    /**
     * Glide is given the application context, so the load is not tied to the activity's lifecycle.
     * The bitmap is written to file as JPEG at quality 80.
     */
    public void downloadImage(final File file, final String thumbnailUrl) {
        Glide.with(context.getApplicationContext()).asBitmap().load(thumbnailUrl).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // An existing file is left as it is, so repeated calls never rewrite a cached
                // thumbnail.
                if (!file.isFile()) {
                    FileOutputStream fileOut;
                    try {
                        fileOut = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOut);
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * Sets the message status from the result, then switches to the UI thread to hide the spinner
     * and refresh the whole adapter. Nothing happens on the UI side without a ChattingActivity
     * host.
     */
    private class ImageSendCallback implements EMCallBack {

        private EMMessage message;
        private String thumbnailUrl;

        public ImageSendCallback(EMMessage message, String thumbnailUrl) {
            this.message = message;
            this.thumbnailUrl = thumbnailUrl;
        }

        @Override
        public void onSuccess() {
            message.setStatus(EMMessage.Status.SUCCESS);
            if (chattingActivity != null) {
                chattingActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chattingActivity.adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onError(final int code, String error) {
            message.setStatus(EMMessage.Status.FAIL);
            if (chattingActivity != null) {
                chattingActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Error code 403 skips the refresh and instead fetches the thumbnail into
                        // the cache path, which showImage checks for sent images that have no
                        // local path.
                        if (code != 403) {
                            chattingActivity.adapter.notifyDataSetChanged();
                        } else {
                            // 下载失败图片
                            File file = new File(ImageCacheUtils.getCacheFilePath(thumbnailUrl));
                            downloadImage(file, thumbnailUrl);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike ImageSendCallback, it leaves the message status unchanged. Success and error both
     * just hide the spinner and refresh the adapter on the UI thread.
     */
    private class VoiceSendCallback implements EMCallBack {

        private EMMessage message;

        public VoiceSendCallback(EMMessage message) {
            this.message = message;
        }

        @Override
        public void onSuccess() {
            if (chattingActivity != null) {
                chattingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chattingActivity.adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onError(int code, String error) {
            if (chattingActivity != null) {
                chattingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chattingActivity.adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
