package com.elnoren.mobile.note;

/**
 * A text of a note's content.
 */
public class NoteText {

    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
