package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * An image bubble (a photo or a sticker), with a cover shown over a photo while it is not there.
 */
public class ImageMessageView extends FrameLayout {

    private static final int MAX_SIDE_DP = 120;

    public final ImageView imageView;
    public final View coverView;

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coverView = new View(context);
        coverView.setBackgroundColor(0x33000000);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the photo from its file on this device, else from its address, at most 120 dp a side;
     * false when neither can be had yet (the cover stays).
     */
    public boolean bindImage(EMMessage message, String thumbUrl, String thumbPath) {
        int max = DisplayUtils.dpToPx(getContext(), MAX_SIDE_DP);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = max;
        params.height = max;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(null); // a fetch for an earlier address no longer lands here
        Bitmap bitmap = null;
        if (thumbPath != null && new File(thumbPath).isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(thumbPath, options);
        } else if (thumbUrl != null && thumbUrl.startsWith("file:")) {
            bitmap = BitmapFactory.decodeFile(android.net.Uri.parse(thumbUrl).getPath());
        } else if (thumbUrl != null && thumbUrl.length() > 0) {
            ImageLoader2.load(getContext(), thumbUrl, imageView, R.drawable.ic_group_head_item);
            coverView.setVisibility(GONE);
            return true;
        }
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.ic_group_head_item);
            coverView.setVisibility(VISIBLE);
            return false;
        }
        imageView.setImageBitmap(bitmap);
        coverView.setVisibility(GONE);
        return true;
    }
}
