// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

import android.content.Context;

/** This machine has no camera: no devices, no capturer. */
public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
