/*
 * Shows a full-screen bottom popup offering three file sources and reports the choice to a
 * listener. Each showPopup call builds a new PopupWindow and registers it with PopupRegistry. The
 * listener is read when a choice is tapped, so setListener may come before or after showPopup.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;

public class CloudFileTypePopup {

    private OnFileTypeClickListener listener;

    public void showPopup(Context context,View parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView cloud = (TextView) contentView.findViewById(R.id.tv_cloud);
        TextView pcCloud = (TextView) contentView.findViewById(R.id.tv_pc_cloud);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView yunPanText = (TextView) contentView.findViewById(R.id.tv_phone_file);
        RelativeLayout rlPhoneFileContainer = (RelativeLayout) contentView.findViewById(R.id.rlPhoneFileContainer);
        View rlpop = contentView.findViewById(R.id.rlpop);
        cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping a source does nothing and the popup stays open; it
                // closes only after the listener has been called.
                if (listener!=null){
                    listener.onCloudClick();
                    popupWindow.dismiss();
                }
            }
        });
        pcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onPcCloudClick();
                    popupWindow.dismiss();
                }
            }
        });
        yunPanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onPhoneFileClick();
                    popupWindow.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the area behind the options, like cancel, closes the popup without
                // notifying the listener.
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // Setting a background, even an empty one, is what lets older Android releases dismiss a
        // focusable popup on an outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent,Gravity.BOTTOM,0,0);
        PopupRegistry.getInstance().register(popupWindow);
    }
    public interface OnFileTypeClickListener{
        void onCloudClick();
        void onPcCloudClick();
        void onPhoneFileClick();

    }
    public void setListener(OnFileTypeClickListener listener){

        this.listener = listener;
    }
}
