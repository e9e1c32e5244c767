/*
 * Keeps the list it was given by reference, not a copy, so later changes to that list show through
 * getFlowers.
 */
package com.elnoren.mobile.resource.flower;

import java.util.List;

/**
 * A user's flowers, by kind.
 */
public class UserFlowerData {

    private final List<UserFlower> flowers;

    public UserFlowerData(List<UserFlower> flowers) {
        this.flowers = flowers;
    }

    public List<UserFlower> getFlowers() {
        return flowers;
    }
}
