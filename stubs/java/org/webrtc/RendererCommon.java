/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

public class RendererCommon {

    /** Hears a renderer's frames. */
    public interface RendererEvents {
    }
}
