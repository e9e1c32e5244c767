package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * A message's category: its id and the name a message's screen shows as its title.
 */
public class MessageCategory implements Serializable {
    private int id;
    private String name;

    public MessageCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
}
