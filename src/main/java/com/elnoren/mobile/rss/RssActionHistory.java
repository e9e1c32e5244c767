/*
 * A plain holder for one action record: a long id, int codes for the action and the type, and text
 * for the owner and the resource uuid. Every field has a getter and a setter that store or return
 * it without checks.
 */
package com.elnoren.mobile.rss;

/**
 * One action an owner took on an RSS resource (by its uuid), as ActionHistoryStore keeps it.
 */
public class RssActionHistory {

    /**
     * A long; the id column of RssTables.ActionHistoryTable is declared integer, which SQLite
     * stores as up to 64 bits, so any long value fits.
     */
    private long id;
    private int action;
    private String owner;
    private int type;
    private String uuid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
