package com.calvodor.multiVoice;

/**
 * The video quality a meeting sends: low (352x288), medium (640x480) or high (1280x720).
 */
public enum RKVMVideoQuality
{
    VIDEO_QUALITY_LOW, VIDEO_QUALITY_MEDIUM, VIDEO_QUALITY_HIGH
}
