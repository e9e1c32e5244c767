/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

/** An EGL rendering context; here only a token shared by the renderers of one call. */
public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
