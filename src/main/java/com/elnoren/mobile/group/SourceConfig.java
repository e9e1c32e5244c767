package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * Where a subject or web card comes from: its author.
 */
public class SourceConfig implements Serializable {

    private String author;

    public String getAuthor() {
        return author;
    }
}
