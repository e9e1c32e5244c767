package com.elnoren.mobile.resource.flower;

import java.util.List;

/**
 * The flowers one user (by puid) got, per kind.
 */
public class FriendFlowerData {

    private String puid;
    private List<UserFlower> flowers;

    public String getPuid() {
        return puid;
    }

    public List<UserFlower> getFlowers() {
        return flowers;
    }
}
