/*
 * Shows a bottom popup of share options laid out as pages of four-column grids, two rows per page,
 * and reports the title the user taps. The caller sets a ShareTargetListener and optionally a
 * DismissCallback, then calls show with a title-to-drawable map whose order sets the grid order.
 * The popup closes through the cancel button, a tap on the panel root, an outside touch or
 * dismiss(). Every one of these paths ends in onDismiss, which forwards to the callback.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SharePopup  implements View.OnClickListener, PopupWindow.OnDismissListener {

    public interface ItemClickListener{
        void onItemClick2(View view, int resId);
    }
    public interface DismissCallback {
        public void onDismissed();
    }

    public interface ShareTargetListener {
        public void onShareTargetSelected(String target);
    }

    /**
     * A new window is created on each show. It stays null until the first show, which is why
     * dismiss checks it.
     */
    private PopupWindow popupWindow;

    private boolean cancelable = true;
    /**
     * Chooses between a full-screen popup with a translucent dark backdrop and a content-height
     * popup with a transparent background.
     */
    private boolean fullScreen = false;

    private ShareTargetListener shareListener;

    private DismissCallback dismissCallback;

    public SharePopup() {
        this.cancelable = true;
        this.fullScreen = false;
    }

    public SharePopup(boolean cancelable, boolean fullScreen) {
        this.cancelable = cancelable;
        this.fullScreen = fullScreen;
    }

    public void show(Context context, View root, LinkedHashMap<String, Integer> itemList) {
        // An empty map shows nothing, which also keeps the paging loop from running with no
        // titles.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        Map<String, Integer> items = new LinkedHashMap<>();
        List<String> itemTitles = new ArrayList<>();
        items.putAll(itemList);
        // Titles are copied in map order, and the full map goes to every page's adapter so it can
        // look up icons.
        String[] array = (String[]) items.keySet().toArray(new String[items.keySet().size()]);
        Collections.addAll(itemTitles, array);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pw_share_options_panel, null, false);
        // A tap that reaches the root view, rather than a child that handles it, closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        ViewPager viewPager = contentView.findViewById(R.id.vp_operation);
        CirclePageIndicator indicator = contentView.findViewById(R.id.indicator);
        
        int col = 4;
        List<GridView> pageViews = new ArrayList<GridView>();
        
        // each page holds two rows of options
        for (int i = 1;; i++) {
            // Page i takes the titles from index (i-1)*8 up to i*8, or up to the end of the list.
            // With ten titles, page 1 gets 0..8 and page 2 gets 8..10. The loop stops once the
            // list size is at most i*8, so exactly eight titles make a single page.
            List<String> subItems = itemTitles.size() >= i * col * 2 ? itemTitles.subList((i - 1) * col * 2, i * col * 2) : itemTitles.subList((i - 1) * col * 2, itemTitles.size());
            GridView gridview = new GridView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridview.setLayoutParams(layoutParams);
            gridview.setNumColumns(col);
            gridview.setAdapter(new ShareOptionAdapter(context, subItems, items));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cast relies on the adapter's items being the title strings. The listener
                    // is read at click time, so it may be set after show.
                    String title = (String) adapterView.getItemAtPosition(i);
                    if (shareListener != null) {
                        shareListener.onShareTargetSelected(title);
                    }
                }
            });
            pageViews.add(gridview);
            if (itemTitles.size() <= i * col * 2) {
                break;
            }
        }

        viewPager.setAdapter(new ShareOptionPagerAdapter(pageViews));
        indicator.setViewPager(viewPager);
        // A single page needs no indicator, so it is hidden.
        if (pageViews.size() == 1) {
            indicator.setVisibility(View.GONE);
        }

        if (fullScreen) {
            popupWindow = new PopupWindow(
                    contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#66000000"));
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setAnimationStyle(R.style.popup_window);
        } else {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Both branches set a background drawable, since on older platform versions a
            // PopupWindow needs one before outside touches and the back key will dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);

        // The window is focusable and outside-touchable, so a touch outside it closes it.
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        PopupRegistry.getInstance().register(popupWindow);
    }

    public void dismiss() {
        // Does nothing before show or once the popup has closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            // Only the cancel button uses this listener, and it assumes show has already created
            // the window.
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal path. With no callback set, nothing happens.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    public void setShareListener(ShareTargetListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
