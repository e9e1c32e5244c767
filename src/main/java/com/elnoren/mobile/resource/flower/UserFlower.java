package com.elnoren.mobile.resource.flower;

/**
 * One kind of flower a user got (for notes, topics, ...) and how many.
 */
public class UserFlower {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
