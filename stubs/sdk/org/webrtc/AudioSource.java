// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

/** The microphone: the stand-in captures nothing. */
public class AudioSource {
    public void dispose() {
    }
}
