package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/**
 * Hears a call's connection statistics while they are switched on.
 */
public interface RKCallStatisticalCallBack
{
    void onStatisticalDataReciver(StatsReport[] reports);
}
