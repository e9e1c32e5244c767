/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Options for an offer or answer, as key/value pairs; the stand-in reads OfferToReceiveVideo. */
public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();

    boolean isTrue(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) {
                return "true".equals(pair.getValue());
            }
        }
        return false;
    }
}
