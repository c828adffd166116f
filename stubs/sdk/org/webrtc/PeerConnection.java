// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here). It writes an SDP for offers and answers, gathers one host candidate once a local
// description is set, reports ICE connected once both descriptions are set and a remote
// candidate is known, disconnected when every remote candidate is removed, and closed on close.
// Callbacks run on the calling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {
    public enum IceConnectionState { NEW, CONNECTED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private static final Random random = new Random();

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void addTrack(MediaStreamTrack track) {
        tracks.add(track);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(constraints)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(constraints)));
    }

    /**
     * The SDP holds at most one audio section, with no ICE credentials and no DTLS fingerprint.
     * Video tracks and a video-receive constraint add nothing, unlike the offers and answers
     * WebRTC writes.
     */
    private String sdp(MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(random.nextInt(Integer.MAX_VALUE))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean sendAudio = false;
        for (MediaStreamTrack track : tracks) {
            sendAudio |= track.kind().equals("audio");
        }
        if (sendAudio || constraints.isTrue("OfferToReceiveAudio")) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n")
                    .append(sendAudio ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n");
        }
        return sdp.toString();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (10000 + random.nextInt(50000)) + " typ host"));
        updateState();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        updateState();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        updateState();
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate candidate : candidates) {
            remoteCandidates.remove(candidate);
        }
        updateState();
        return true;
    }

    private void updateState() {
        if (state == IceConnectionState.CLOSED) {
            return;
        }
        boolean reachable = localDescription != null && remoteDescription != null && !remoteCandidates.isEmpty();
        // The state goes straight from NEW to CONNECTED, with no CHECKING or COMPLETED step
        // between, unlike WebRTC's ICE states.
        if (reachable && state != IceConnectionState.CONNECTED) {
            setState(IceConnectionState.CONNECTED);
        } else if (!reachable && state == IceConnectionState.CONNECTED) {
            setState(IceConnectionState.DISCONNECTED);
        }
    }

    private void setState(IceConnectionState newState) {
        state = newState;
        observer.onIceConnectionChange(newState);
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (state == IceConnectionState.CLOSED) {
            return false;
        }
        // This always reports an empty set, whereas WebRTC fills the reports with transport and
        // track statistics.
        statsObserver.onComplete(new StatsReport[0]);
        return true;
    }

    public void close() {
        setState(IceConnectionState.CLOSED);
    }
}
