/*
 * Builds a new list dialog on each show() with two options and passes the tapped one to the
 * listener. The listener is read at tap time, so it can be set after show().
 */
package com.elnoren.fanya.aphone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * How a teacher ends a lesson with a live: the two options (end and tell the class, or end
 * alone), shown by show().
 */
public class ScreenOptionDialog {

    public interface OptionListener {
        void onOptionOne();

        void onOptionTwo();
    }

    private final Context context;
    private View anchorView;
    private OptionListener optionListener;

    public ScreenOptionDialog(Context context) {
        this.context = context;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void show() {
        // Index 0 calls onOptionOne and any other index calls onOptionTwo. The dialog closes on a
        // tap, as list dialogs do.
        new AlertDialog.Builder(context).setItems(new String[] {"结束并通知班级", "结束"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener a tap only closes the dialog.
                        if (optionListener == null) {
                            return;
                        }
                        if (which == 0) {
                            optionListener.onOptionOne();
                        } else {
                            optionListener.onOptionTwo();
                        }
                    }
                }).show();
    }
}
