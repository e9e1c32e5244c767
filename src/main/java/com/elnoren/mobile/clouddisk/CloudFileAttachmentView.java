/*
 * Shows a cloud-disk file attached to a message as a row with a type icon, the formatted size and
 * the file name, and opens CloudDetailsActivity for it on tap. Both constructors inflate the
 * layout and bind the child views. bindAttachment then fills or hides the row for each attachment,
 * clearing listeners whenever it is not clickable, and applyTheme recolors it afterwards.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.ThemeResources;
import com.fanzhou.util.StringUtils;

public class CloudFileAttachmentView extends ViewAttachment{

    /**
     * Inner container from the layout; it takes the themed border background and is exposed
     * through getRlcontainer.
     */
    private View containerLayout;

    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView sizeView;
    private TextView contentView;
    private TextView timeView;
    private Context context;


    public CloudFileAttachmentView(Context context) {
        super(context);
        init(context);
    }

    public View getRlcontainer() {
        return containerLayout;
    }
    public CloudFileAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root parameters are dropped and the
        // full-width, wrap-height parameters are supplied when adding it.
        this.rootView = inflater.inflate(R.layout.view_attachment_cloud_file, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(this.rootView, layoutParams);
        bindViews(this.rootView);
    }

    private void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        sizeView = (TextView) view.findViewById(R.id.tvSize);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        containerLayout = view.findViewById(R.id.rlcontainer);
    }

    /**
     * Shows the row only for a non-null attachment of type 18 with cloud-disk data and hides it
     * otherwise. Listeners are removed in every non-clickable case, so a view bound again does not
     * keep a click or long-click handler from an earlier attachment.
     */
    @Override
    public void bindAttachment(final Attachment attachment, boolean canClick) {
        // attachment type 18: cloud disk file
        if (attachment != null && attachment.getAttachmentType() == 18 && attachment.getAtt_clouddisk() != null) {
            final AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
            rootView.setVisibility(VISIBLE);
            imageView.setVisibility(VISIBLE);
            int icon = CloudDiskFileUtil.getAttFileIcon(context, attCloudDiskFile);
            imageView.setImageResource(icon);
            if (StringUtils.isEmpty(attCloudDiskFile.getSize())){
                sizeView.setVisibility(GONE);
            }else {
                // The size string must parse as a number: a value such as "1024" is handed to
                // FileSizeFormatter, while non-numeric text throws NumberFormatException out of
                // this method.
                double size = Double.parseDouble(attCloudDiskFile.getSize());
                sizeView.setText(FileSizeFormatter.formatSize(size));
                sizeView.setVisibility(VISIBLE);
            }
            if (StringUtils.isEmpty(attCloudDiskFile.getName())){
                contentView.setVisibility(GONE);

            }else {
                contentView.setText(attCloudDiskFile.getName());
                contentView.setVisibility(VISIBLE);
                // Deferred until after layout because getLineCount reports 0 before the text has
                // been laid out. A name that fits on one line is enlarged to 16sp, and a wrapped
                // one is set to 14sp.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentView.getLineCount() == 1){
                            contentView.setTextSize(16);
                        }else{
                            contentView.setTextSize(14);
                        }
                    }
                });
            }
            // Only when canClick is true does a tap open CloudDetailsActivity and a long press
            // reach the listener.
            if (canClick){
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CloudDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The attachment is converted when tapped, not when bound, and passed as a
                        // parcelable under the key cloudFile.
                        bundle.putParcelable("cloudFile", CloudDiskFileUtils.fromAttachment(attachment));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        // Returning true consumes the long press, so no tap is delivered after it.
                        return true;
                    }
                });
            } else {
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }
        }
        else
        {
            rootView.setVisibility(GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }

    }

    public void applyTheme() {
        containerLayout.setBackgroundResource(ThemeResources.getResource(context, R.drawable.bg_circle_border_ff0099ff));
        contentView.setTextColor(ThemeResources.getColor(context, R.color.textcolor_black));
        sizeView.setTextColor(ThemeResources.getColor(context, R.color.CommentTextColor2));
    }

}
