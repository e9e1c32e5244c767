package com.calvodor.multiVoice;

/**
 * The resolution asked of the meeting server for a video meeting (its rsltype value).
 */
public enum RKCloudVMRslType
{
    VIDEO_MEETING_RSL_720(720);

    private final int rslType;

    RKCloudVMRslType(int rslType)
    {
        this.rslType = rslType;
    }

    public int getRslType()
    {
        return rslType;
    }
}
