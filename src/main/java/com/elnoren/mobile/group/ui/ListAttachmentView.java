/*
 * Compact list-row view that shows only the first attachment of a list through a ViewAttachment,
 * adds a count line when there are more, and hides itself when the list is empty. Before binding,
 * a live-course attachment gets its live status refreshed from a LiveDetailLauncher, when one is
 * given. Long presses on the attachment content are forwarded, with that first attachment, to the
 * listener set through setOnAttachmentLongClickListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.CourseChatClickListener;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LiveDetailLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.util.DisplayUtils;

import java.util.List;

public class ListAttachmentView extends FrameLayout {

    private TextView contentView;
    private ViewAttachment attachmentView;
    /**
     * Optional, and read only when a long press happens, so setting it after bindAttachments still
     * takes effect.
     */
    private AttachmentLongClickListener attachmentLongClickListener;

    private Context context;

    public interface AttachmentLongClickListener {
        void onAttachmentLongClick(Attachment attachment);
    }

    public ListAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and then added, so the layout's root layout_
        // attributes are not applied; addView gives it default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_list_attachmentview, null);
        attachmentView = (ViewAttachment) view.findViewById(R.id.attachment);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        addView(view);
    }

    public void bindAttachments(List<Attachment> attachments, LiveDetailLauncher liveDetailLauncher) {
        // A null or empty list hides the whole view; the non-empty branch sets VISIBLE again at
        // its end.
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(GONE);
        } else {
            ViewGroup.MarginLayoutParams attachmentParams = (ViewGroup.MarginLayoutParams) attachmentView.getLayoutParams();
            // With several attachments, the count line sits under the card, so the card's bottom
            // margin is dropped. For example, 3 attachments give "共有3个附件" and a margin of 0. A
            // single attachment hides the count and keeps a 10dp bottom margin instead.
            if (attachments.size() > 1) {
                attachmentParams.bottomMargin = 0;
                contentView.setText("共有" + attachments.size() + "个附件");
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
                attachmentParams.bottomMargin = DisplayUtils.dpToPx(context, 10.0F);
            }
            attachmentView.setLayoutParams(attachmentParams);

            final Attachment attachment = attachments.get(0);

            // 需要修正附件数据的情况
            if (liveDetailLauncher != null && attachment.getAttachmentType() == 15) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse.getType() == 4) {
                    LiveParams liveParams = chatCourse.getLiveParams();
                    if (liveParams != null) {
                        LiveStatus liveStatus = liveDetailLauncher.getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid());
                        chatCourse.setLiveStatus(liveStatus == null ? 0 : liveStatus.getLivestatus());
                    }
                }
            }

            attachmentView.bindAttachment(attachment, true);
            // When the bound view uses a CourseChatClickListener, its live status display is
            // hidden for every course type other than 4.
            if (attachmentView.clickListener instanceof CourseChatClickListener) {
                CourseChatClickListener courseChatClickListener = (CourseChatClickListener) attachmentView.clickListener;
                if (attachment.getAtt_chat_course().getType() != 4) {
                    courseChatClickListener.hideLiveStatus();
                }
            }
            // A new listener is set on each bind, so a long press always reports the attachment
            // from the latest bind.
            attachmentView.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
                @Override
                public void onContentLongClick() {
                    if (attachmentLongClickListener != null) {
                        attachmentLongClickListener.onAttachmentLongClick(attachment);
                    }
                }
            });
            setVisibility(VISIBLE);
        }
    }

    public void setOnAttachmentLongClickListener(AttachmentLongClickListener
                                                         attachmentLongClickListener) {
        this.attachmentLongClickListener = attachmentLongClickListener;
    }
}
