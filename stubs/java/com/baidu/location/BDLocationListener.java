package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: hears each fix (or failed fix).
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
