package com.elnoren.mobile.note;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A note's content as items: texts (type 1) and images (type 2). The content is text in which
 * each image stands as its markup (see NoteImage.getString); a text stands before, between and
 * after the images, empty if need be, so that each can be typed in.
 */
public class ContentItems extends ArrayList<Object> {

    private static final Pattern IMAGE = Pattern.compile("<img src=\"([^\"]*)\" local=\"([^\"]*)\"/>");

    public ContentItems(Context context) {
    }

    public void setContentText(String content) {
        clear();
        String text = content == null ? "" : content;
        Matcher matcher = IMAGE.matcher(text);
        int start = 0;
        while (matcher.find()) {
            add(new NoteText(text.substring(start, matcher.start())));
            NoteImage image = new NoteImage();
            image.setImgUrl(matcher.group(1));
            image.setLocalPath(matcher.group(2));
            add(image);
            start = matcher.end();
        }
        add(new NoteText(text.substring(start)));
    }

    /** The content: the texts with each image's markup in its place. */
    public String getContentText() {
        StringBuilder sb = new StringBuilder();
        for (Object item : this) {
            sb.append(item instanceof NoteImage ? ((NoteImage) item).getString() : ((NoteText) item).getText());
        }
        return sb.toString();
    }

    /** The texts alone, without the images. */
    public String getTxtContentText() {
        StringBuilder sb = new StringBuilder();
        for (Object item : this) {
            if (item instanceof NoteText && !TextUtils.isEmpty(((NoteText) item).getText())) {
                sb.append(((NoteText) item).getText());
            }
        }
        return sb.toString();
    }

    /** 1 for a text, 2 for an image. */
    public int getContentType(int index) {
        return get(index) instanceof NoteImage ? 2 : 1;
    }

    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Object item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    /** Splits again after an edit: image markup typed into a text becomes an image, neighbouring texts join. */
    public void updateItems() {
        setContentText(getContentText());
    }
}
