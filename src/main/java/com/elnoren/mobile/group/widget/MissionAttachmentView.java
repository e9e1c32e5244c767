/*
 * Renders a type 30 (mission) attachment as a card. bindViews caches the inflated layout's views,
 * plus the content text's original size and colours, once at construction. bindAttachment then
 * fills those views on each call. Every bind first resets the content text to the cached size and
 * colours, and only then may a notice-type (atype 34) mission enlarge or recolour it, so a reused
 * view does not carry over earlier styling. The header shows the notice icon, a default picture or
 * a remote logo loaded by ImageLoader2. A click opens the attachment through AttachmentOpener, and
 * a long click forwards to the inherited longClickListener.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.helper.AttachmentOpener;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;

/**
 * 任务类型的附件
 */

public class MissionAttachmentView extends ViewAttachment {

    /**
     * Kept from initLayout so the click handler and the image loader use the Context this view was
     * built with.
     */
    private Context context;

    private TextView titleView;
    private TextView contentView;
    private ImageView headerView;
    private RelativeLayout containerLayout;
    /**
     * Size in pixels as read from the layout. It is restored with COMPLEX_UNIT_PX on each bind
     * because setTextSize(14) below uses scaled units instead.
     */
    private float contentTextSize;
    private ColorStateList contentTextColors;

    public MissionAttachmentView(Context context) {
        super(context);
        initLayout(context);
    }

    public MissionAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * Returns the clickable container; bindAttachment replaces its click listener on every call.
     */
    public View getRlcontainer() {
        return containerLayout;
    }

    private void initLayout(Context context) {
        this.context = context;
        // Inflated with a null parent, so the root carries no layout params of its own; addView
        // below supplies full-width, wrap-content params.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_attachment_mission, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bindViews(rootView);
        addView(rootView, params);
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvMissionTitle);
        headerView = (ImageView) view.findViewById(R.id.ivMissionHeader);
        containerLayout = (RelativeLayout) view.findViewById(R.id.rlContainer);
        contentView = (TextView) view.findViewById(R.id.tvMissionContent);
        // Read before any bind changes the view, so these hold the layout's defaults that each
        // bind restores.
        contentTextSize = contentView.getTextSize();
        contentTextColors = contentView.getTextColors();
    }

    @Override
    public void bindAttachment(final Attachment attachment, boolean canClick) {
        // 30: 任务类型的附件
        if (attachment != null && attachment.getAtt_mission() != null && attachment.getAttachmentType() == 30) {

            AttMission att_mission = attachment.getAtt_mission();
            String title = att_mission.getTitle();
            String content = att_mission.getContent();
            // Content starts hidden on every bind. Only the atype 34 branch at the end can show
            // it, so for any other atype the content stays GONE.
            contentView.setVisibility(View.GONE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            contentView.setTextColor(contentTextColors);

            if (!StringUtils.isBlank(title)) {
                titleView.setText(title);
                titleView.setMaxLines(1);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            String alogo = att_mission.getAlogo();
            headerView.setVisibility(View.VISIBLE);
            // 34: 通知
            if (att_mission.getAtype() == 34) {
                headerView.setImageResource(R.drawable.icon_att_notice);
            } else {
                if (StringUtils.isBlank(alogo)) {
                    headerView.setImageResource(R.drawable.icon_att_default_pic);
                } else {
                    ImageLoader2.load(this.context, alogo, headerView,
                            R.drawable.icon_att_default_pic);
                }
            }

            // When canClick is false both listeners are cleared, so a reused view does not keep
            // handlers pointing at a previous attachment.
            if (canClick) {
                containerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentOpener.getInstance().open(context, attachment);
                    }
                });

                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        // Returns true even when no listener is set, so the long press is always
                        // consumed.
                        return true;
                    }
                });
            } else {
                containerLayout.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }

            if (att_mission.getAtype() == 34) { //内容实现部分
                if (StringUtils.isBlank(content)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(content);
                }
                // Line limits follow which views are visible. With title and content, each gets
                // one line. With content only, the content gets two lines at 14sp in a fixed
                // colour. With title only, the title gets two lines. For example, a notice with a
                // blank title and non-blank content takes the second case.
                if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
                    titleView.setMaxLines(1);
                    contentView.setMaxLines(1);
                } else if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                    contentView.setTextSize(14);
                    contentView.setTextColor(Color.parseColor("#333333"));
                    contentView.setMaxLines(2);
                } else if (contentView.getVisibility() == View.GONE && titleView.getVisibility() == View.VISIBLE) {
                    titleView.setMaxLines(2);
                }
            }
        } else {
            // An invalid or non-mission attachment only loses the click listener; the text, image
            // and long-click listener keep whatever the previous bind set.
            containerLayout.setOnClickListener(null);
        }
    }
}
