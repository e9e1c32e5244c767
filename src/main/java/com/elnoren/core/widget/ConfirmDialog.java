/*
 * AlertDialog whose setters return the dialog, so calls can be chained. The overloads that take
 * resource ids look the string up through the dialog's context and then behave like the String
 * forms. Set the buttons before the dialog is first shown.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog asking the user to confirm: a title, a text and two buttons.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setContentText(CharSequence text) {
        // Takes the CharSequence overload of AlertDialog.setMessage, not the String overload
        // below.
        setMessage(text);
    }

    public ConfirmDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public ConfirmDialog setMessage(int messageRes) {
        // The id must name a string resource; otherwise getString throws
        // Resources.NotFoundException.
        return setMessage(getContext().getString(messageRes));
    }

    public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        // Setting a button again replaces its text and listener; with a null listener the button
        // still dismisses the dialog.
        setButton(BUTTON_POSITIVE, getContext().getString(textRes), listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textRes), listener);
        return this;
    }

    public ConfirmDialog setTitleText(CharSequence text) {
        setTitle(text);
        return this;
    }

    public ConfirmDialog setMessageText(CharSequence text) {
        setMessage(text);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
