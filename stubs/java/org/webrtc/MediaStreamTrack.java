/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

/** An audio or video track a call sends; a disabled track sends nothing. */
public class MediaStreamTrack {

    private boolean enabled = true;

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
