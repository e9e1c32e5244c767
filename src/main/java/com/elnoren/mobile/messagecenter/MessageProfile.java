package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * A message as a list shows it: its id, its type (7 a link, 8 an HTML page) and its category.
 */
public class MessageProfile implements Serializable {
    private String id;
    private int typeid;
    private MessageCategory category;

    public MessageProfile(String id, int typeid, MessageCategory category) {
        this.id = id;
        this.typeid = typeid;
        this.category = category;
    }

    public String getId() { return id; }
    public int getTypeid() { return typeid; }
    public MessageCategory getCategory() { return category; }
}
