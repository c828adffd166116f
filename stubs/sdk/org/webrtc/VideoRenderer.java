// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

public class VideoRenderer {
    /** Something frames can be drawn on; the stand-in draws none. */
    public interface Callbacks {
    }
}
