/*
 * Small helpers: a synchronized request-id generator driven by a wrapping counter, and a
 * camera-feature check through the SDK context.
 */
package com.calvodor.multiVoice.util;

import android.content.pm.PackageManager;

import com.calvodor.sdkbase.RKCloud;

import java.util.Locale;

public final class MiscUtil
{
    private static int counter = 0;
    public synchronized static String nextRequestId()
    {
        ++counter;
        // Starting from 0, successive calls see 1 through 99, and the hundredth call wraps to 0,
        // giving 99, 0, 1 and so on.
        if (counter >= 100)
        {
            counter = 0;
        }

        if (counter < 10)
        {
            return String.format(Locale.US, "", 20180208, System.currentTimeMillis(), counter);
        }
        else
        {
            return String.format(Locale.US, "", 20180208, System.currentTimeMillis(), counter);
        }
    }

    /**
     * Checks if the device is able to take photos.
     * 
     * @return true if the device can take photos.
     */
    public static boolean hasCamera()
    {
        // Returns false when no context is set, without asking the package manager.
        return (RKCloud.getContext() != null) && RKCloud.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
