/*
 * Wraps one process-wide LocationClient and registers this object as its only listener. start()
 * begins requests, and every result arrives in onReceiveLocation. A GPS or network fix stops the
 * client and goes to onLocation. Any other result, null included, goes to onLocationFailed. If
 * shouldRetry then returns true, a new request is posted after RETRY_DELAY_MS; otherwise the
 * client stops. stop() drops any queued retry before stopping the client.
 */
package com.elnoren.mobile.sign.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Gets the device's position once through the location SDK and hands it to the callback; a failed fix is told,
 * and asked for again a few seconds later while the callback wants retries.
 */
public class LocationHelper implements BDLocationListener {

    private static final long RETRY_DELAY_MS = 3000L;
    private static LocationHelper instance;

    private final LocationClient client;
    /**
     * Tied to the main looper, so a retry always runs on the main thread, whichever thread
     * reported the failure.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single slot: each set replaces the previous callback. When it is null, a failure only
     * stops the client.
     */
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocation(BDLocation location);

        void onLocationFailed(BDLocation location);

        boolean shouldRetry();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the long-lived singleton holds no activity.
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LocationHelper(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(this);
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        // Clears pending retries first, so no queued requestLocation runs after stop.
        handler.removeCallbacksAndMessages(null);
        client.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Read once into a local, so all calls below see the same callback even if it is replaced
        // meanwhile.
        LocationCallback listener = callback;
        // A null location is mapped to TypeCriteriaException and so takes the failure path.
        int type = location == null ? BDLocation.TypeCriteriaException : location.getLocType();
        if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
            client.stop();
            if (listener != null) {
                listener.onLocation(location);
            }
            return;
        }
        if (listener != null) {
            listener.onLocationFailed(location);
            if (listener.shouldRetry()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        client.requestLocation();
                    }
                }, RETRY_DELAY_MS);
                return;
            }
        }
        // Reached with no callback, or when the callback wants no retry.
        client.stop();
    }
}
