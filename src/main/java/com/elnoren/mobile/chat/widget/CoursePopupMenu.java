/*
 * createWindow builds a focusable, wrap-sized PopupWindow in code, with rows of up to columns
 * buttons labelled from a fixed array of nine strings. Each button dismisses the window and then
 * passes its index to onItem, which maps that index to one MenuListener call. The label array and
 * the switch cases must stay in the same order, since the index alone ties a button to its action.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/** The menu of a course's chat: a button for each of the course's places; a tap closes it. */
public class CoursePopupMenu {

    /**
     * One method per menu action; onNoop receives any index that has no case.
     */
    public interface MenuListener {
        void openCourseApp();

        void onOpenBbs();

        void openClassStats();

        void openClassRecords();

        void openCourseScore();

        void openChatFragment();

        void onNoop();

        void openNotices();

        void openCourseNotice();

        void openCourseInfo();
    }

    private MenuListener listener;

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /** The menu's window; columns is how many buttons stand in a row. */
    public PopupWindow createWindow(Context context, int columns) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // The final true makes the window focusable, so it takes input while shown.
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] labels = {R.string.course_menu_app, R.string.course_menu_bbs, R.string.course_menu_stats,
                R.string.course_menu_records, R.string.course_menu_score, R.string.course_menu_chat,
                R.string.course_menu_notices, R.string.course_menu_course_notice, R.string.course_info};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // With columns 4, indexes 0, 4 and 8 start new rows, giving rows of 4, 4 and 1.
            // columns must be positive, since a modulo by zero throws.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            // A final copy of the loop index for the click listener to capture.
            final int item = i;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first closes the menu even when no listener is set.
                    window.dismiss();
                    onItem(item);
                }
            });
            row.addView(button);
        }
        return window;
    }

    private void onItem(int item) {
        // Without a listener, a tap only closes the menu.
        if (listener == null) {
            return;
        }
        switch (item) {
            case 0: listener.openCourseApp(); break;
            case 1: listener.onOpenBbs(); break;
            case 2: listener.openClassStats(); break;
            case 3: listener.openClassRecords(); break;
            case 4: listener.openCourseScore(); break;
            case 5: listener.openChatFragment(); break;
            case 6: listener.openNotices(); break;
            case 7: listener.openCourseNotice(); break;
            case 8: listener.openCourseInfo(); break;
            default: listener.onNoop(); break;
        }
    }
}
