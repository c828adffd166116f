// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IceCandidate && sdp.equals(((IceCandidate) other).sdp)
                && sdpMLineIndex == ((IceCandidate) other).sdpMLineIndex;
    }

    @Override
    public int hashCode() {
        return sdp.hashCode();
    }
}
