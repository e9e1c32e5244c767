/*
 * Renders one row of a live chat: an optional timestamp line above a text line of the form
 * "sender：message", with emoji codes turned into images by SmileUtils. setMessage first shows the
 * sender's uid, then asks ContactInfoManager for that contact. If the lookup returns a non-empty
 * name, it rebuilds the line with the name in place of the uid, as a colored span that opens
 * LoginInfoActivity for that person when tapped. The boundMessage field links the asynchronous
 * callback to whatever message the row shows at that moment. setTimeTag and setMessage are
 * independent and read the same ChatMessageItem.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.TimeFormatter;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.manager.ContactInfoManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

public class LiveChatItemView extends LinearLayout {

    /**
     * Kept from construction for SmileUtils, for resource lookups and for starting the profile
     * activity from the clickable span.
     */
    private Context context;

    private View rootView;

    private TextView timeView;

    private TextView wordView;

    /**
     * Set on every setMessage call, even to null, so that a contact lookup still pending for an
     * earlier message finds a different reference and is dropped.
     */
    private CXIMMessage boundMessage;

    public LiveChatItemView(Context context) {
        super(context);
        init(context);
    }

    public LiveChatItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveChatItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here. The layout is inflated with this view as its parent, so
     * its views become children of this LinearLayout.
     */
    private void init(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.item_live_cxim_view,
                this);
        timeView = (TextView) rootView.findViewById(R.id.live_cxim_time);
        wordView = (TextView) rootView.findViewById(R.id.live_cxim_word);
    }

    /**
     * When the item asks for a time, the message timestamp is shown using the item's own format,
     * so the item's message must be non-null in that case. Otherwise the line is set to GONE, so
     * it takes no space in the row.
     */
    public void setTimeTag(ChatMessageItem use) {
        if (use.isShowTime()) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(TimeFormatter.format(use.getMessage().getMessageTimestamp(), use.getTimeFormat()));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    /**
     * A null message, or a message that is not a chat message, leaves both the text and the
     * pending lookup state untouched apart from boundMessage. A text chat message is drawn twice:
     * at once with the uid, and again with the contact name once the lookup returns.
     */
    public void setMessage(ChatMessageItem use) {
        final CXIMMessage msg = use.getMessage();
        boundMessage = msg;
        if (msg != null) {
            if (msg.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
                CXIMMessageBody[] bodys = msg.getMessageBodys();
                if (bodys != null && bodys.length > 0 && bodys[0] instanceof CXIMTextMessageBody) {
                    // Only the first body is read; a chat message with an empty body array or a
                    // non-text first body takes the clearing branch below.
                    final CXIMTextMessageBody textMessageBody = (CXIMTextMessageBody) bodys[0];
                    // Emoji codes in the text become image spans; the result is appended after the
                    // sender and the colon.
                    Spannable spanStr = SmileUtils.getSmiledText(context, textMessageBody.getTextContent());
                    // The raw uid is shown until the name arrives; its length bounds the color
                    // span, so the uid is assumed to be non-null.
                    Spannable vString = Spannable.Factory.getInstance().newSpannable(msg.getSendUid());
                    vString.setSpan(
                            new ForegroundColorSpan(0xFF80B2F0),
                            0,
                            msg.getSendUid().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    // A full-width colon separates the sender from the message text.
                    Spannable cString = Spannable.Factory.getInstance().newSpannable("：");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(vString).append(cString).append(spanStr);
                    wordView.setText(builder);
                    // If the row is reused for another message before the lookup finishes, the
                    // callback sees a different bound message and leaves the newer row's text.
                    ContactInfoManager.getInstance(context).loadContact(msg.getSendUid(),
                            new ContactInfoManager.OnContactLoadedListener() {
                        @Override
                        public void onContactLoaded(ContactPersonInfo info) {
                            // Compared by reference: a row reused for another message must not be
                            // overwritten by the older lookup.
                            if (boundMessage != msg) {
                                return;
                            }
                            String name = info.getName();
                            if (!TextUtils.isEmpty(name)) {
                                // The line is rebuilt from the message text instead of editing the
                                // first builder, which was local to the outer method.
                                Spannable spanStr = SmileUtils.getSmiledText(context, textMessageBody.getTextContent());
                                Spannable vString = Spannable.Factory.getInstance().newSpannable(name);
                                vString.setSpan(
                                        new ForegroundColorSpan(0xFF80B2F0),
                                        0,
                                        name.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                // The color span and the click span cover the same range, so only
                                // the name is tappable; the colon and the message text are not.
                                vString.setSpan(
                                        new PersonClickableSpan(info), 0,
                                        name.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                Spannable cString = Spannable.Factory.getInstance().newSpannable("：");
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                // LinkMovementMethod paints the pressed span in the highlight
                                // color; a transparent color keeps a tapped name from showing a
                                // highlight box.
                                wordView.setHighlightColor(
                                        context.getResources().getColor(android.R.color.transparent)
                                );
                                builder.append(vString).append(cString).append(spanStr);
                                wordView.setText(builder);
                                // Without this movement method, a ClickableSpan in a TextView
                                // receives no taps.
                                wordView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    });
                } else {
                    wordView.setText("");
                }

            }
        }
    }

    /**
     * Span over the contact name that opens that person's profile; it holds the loaded contact so
     * that the ids are available at tap time.
     */
    private class PersonClickableSpan extends ClickableSpan {

        private ContactPersonInfo info;

        public PersonClickableSpan(ContactPersonInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View widget) {
            // The contact's puid and uid go as extras to LoginInfoActivity, started from the
            // view's context.
            Intent intent1 = new Intent(context, LoginInfoActivity.class);
            intent1.putExtra("puid", info.getPuid());
            intent1.putExtra("uid", info.getUid());
            intent1.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
            context.startActivity(intent1);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super keeps only this color, so the name is drawn without
            // the underline a plain ClickableSpan adds.
            ds.setColor(0xFF80B2F0);
        }
    }
}
