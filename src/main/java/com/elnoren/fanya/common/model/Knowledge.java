package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A node of a course's knowledge tree: a chapter (layer 1) or a unit under it (layer 2, with its
 * chapter as parentnodeid); label is its number ("1", "1.2"), indexorder its place among its
 * siblings.
 */
public class Knowledge implements Serializable {

    public String id;
    public String name;
    public String label;
    public int layer;
    public int indexorder;
    public String parentnodeid;
}
