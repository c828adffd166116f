/*
 * Runs one audio call's WebRTC peer connection behind a process-wide singleton. Each public method
 * queues its work on a single-thread executor, so work takes effect in call order and fields are
 * used from that thread, apart from the WebRTC observer callbacks. The expected order is
 * createPeerConnectionFactory, then createPeerConnection, then createOffer or createAnswer
 * alongside setRemoteDescription and remote candidates, and finally close, which disposes
 * everything so the instance can be reused. Once reportError sets isError, most operations do
 * nothing until a new factory is created.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The call's peer connection and its local audio track. All work runs on one thread of its own,
 * and every event reaches the PeerConnectionEvents from that thread.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    /**
     * There is one instance per process, so its fields outlive a call; close nulls them so the
     * next call starts fresh.
     */
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    /**
     * With one thread, each task sees the effects of every task queued before it, without locking.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LocalSdpObserver localSdpObserver = new LocalSdpObserver();
    private final RemoteSdpObserver remoteSdpObserver = new RemoteSdpObserver();
    private final PeerConnectionObserver pcObserver = new PeerConnectionObserver();

    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private MediaConstraints sdpConstraints;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoCapturer videoCapturer;
    /**
     * Starts true so that stopCapture does nothing before any capture has begun.
     */
    private boolean videoCapturerStopped = true;
    private boolean enableAudio = true;
    private boolean isError;
    /**
     * Holds the offer or answer between its creation and the set-success callback, which passes
     * this same object on.
     */
    private SessionDescription localSdp;
    // Remote candidates wait here until the remote description is set.
    private List<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;

        public PeerConnectionParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
        }

        /**
         * The audio call: audio on, video off, so no video bitrate is set.
         */
        public static PeerConnectionParameters createDefault() {
            // With video off, the 1280 by 720 at 30 fps values are used only if a video capturer
            // is passed to createPeerConnection.
            return new PeerConnectionParameters(false, 1280, 720, 30, 0);
        }
    }

    /**
     * Peer connection events, sent from the client's own thread.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        executor.execute(() -> {
            // Resetting isError here lets a client that failed earlier be used for a new call.
            isError = false;
            enableAudio = true;
            factory = new PeerConnectionFactory();
        });
    }

    public void createPeerConnection(EglBase.Context renderEglContext, VideoRenderer.Callbacks localRender,
                                     List<VideoRenderer.Callbacks> remoteRenders, VideoCapturer videoCapturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(() -> {
            // Also stops a create that was queued after an error, or after close nulled the
            // factory.
            if (factory == null || isError) {
                Log.e(TAG, "Peer connection factory is not created");
                return;
            }
            sdpConstraints = new MediaConstraints();
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            // With videoCallEnabled false, this becomes OfferToReceiveVideo=false, so only audio
            // is requested from the remote side.
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    String.valueOf(parameters.videoCallEnabled)));
            // From here on, remote candidates wait in this list until the remote description is
            // set and RemoteSdpObserver drains them.
            queuedRemoteCandidates = new ArrayList<>();
            peerConnection = factory.createPeerConnection(new MediaConstraints(), pcObserver);
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            // enableAudio carries any mute set by setAudioEnabled after the factory was made but
            // before the track existed.
            localAudioTrack.setEnabled(enableAudio);
            peerConnection.addTrack(localAudioTrack);
            this.videoCapturer = videoCapturer;
            if (videoCapturer != null) {
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
                videoCapturerStopped = false;
            }
            Log.d(TAG, "Peer connection created.");
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // The offer goes to localSdpObserver, which sets it as the local description
                // before reporting it.
                peerConnection.createOffer(localSdpObserver, sdpConstraints);
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.createAnswer(localSdpObserver, sdpConstraints);
            }
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(remoteSdpObserver, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // A non-null queue means the remote description is not set yet; after the drain it
                // is null and candidates go straight in.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Candidates still queued would be added after their removal: add them first.
                drainCandidates();
                peerConnection.removeIceCandidates(candidates);
            }
        });
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            // Null marks the drain as done, so later candidates are added directly and a second
            // drain does nothing.
            queuedRemoteCandidates = null;
        }
    }

    /**
     * While enabled, reports the connection's stats every periodMs.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        // Cancelling any running timer first keeps repeated calls from stacking timers.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            // A daemon thread does not keep the process alive; Timer.schedule rejects a period of
            // zero or less, so enabling needs a positive periodMs.
            statsTimer = new Timer("PeerConnectionStats", true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick is handed to the executor so that getStats runs in order with the
                    // other work.
                    executor.execute(() -> {
                        if (peerConnection != null && !isError) {
                            peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports), null);
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    public void setAudioEnabled(boolean enable) {
        executor.execute(() -> {
            // Stored as well as applied, so a track created later gets the same setting.
            enableAudio = enable;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enableAudio);
            }
        });
    }

    /**
     * Only a video sender has a bitrate to cap; this audio connection sends none.
     */
    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        executor.execute(() -> {
            if (!parameters.videoCallEnabled) {
                Log.w(TAG, "No video sender to set a maximum bitrate of " + maxBitrateKbps + " kbps on.");
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            // Restarts only a capturer that stopCapture has stopped; a start while it is already
            // running is ignored.
            if (videoCapturer != null && videoCapturerStopped) {
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(this::stopCapture);
    }

    private void stopCapture() {
        if (videoCapturer != null && !videoCapturerStopped) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the capturer is still marked as stopped.
                Thread.currentThread().interrupt();
            }
            videoCapturerStopped = true;
        }
    }

    public void switchCamera() {
        executor.execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer && !isError) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        executor.execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer && !isError) {
                ((CameraVideoCapturer) videoCapturer).changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public void close() {
        // The timer is cancelled at once on the caller's thread, so no new stats task is queued
        // behind the teardown.
        enableStatsEvents(false, 0);
        executor.execute(() -> {
            if (peerConnection != null) {
                // The connection is closed before the source, capturer and factory it uses are
                // disposed.
                peerConnection.close();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            localAudioTrack = null;
            stopCapture();
            if (videoCapturer != null) {
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            localSdp = null;
            queuedRemoteCandidates = null;
            // Listeners hear of the close only after every resource has been released.
            events.onPeerConnectionClosed();
        });
    }

    private void reportError(String description) {
        Log.e(TAG, "Peer connection error: " + description);
        // Only the first error reaches onPeerConnectionError; later ones are just logged.
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(description);
        }
    }

    private class PeerConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            Log.d(TAG, "IceConnectionState: " + state);
            // Only CONNECTED, DISCONNECTED and FAILED are acted on; other states are just logged.
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                // FAILED goes through reportError, so it also sets isError and stops later
                // operations.
                reportError("ICE connection failed.");
            }
        }
    }

    /**
     * Reports a failure to make or set a session description as a peer connection error.
     */
    private abstract class ReportingSdpObserver implements SdpObserver {
        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    /**
     * Sets each offer or answer made here as the local description, then hands it on.
     */
    private class LocalSdpObserver extends ReportingSdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            localSdp = sdp;
            // Passing this as the observer means onSetSuccess fires once the description is
            // applied, and only then is localSdp reported.
            peerConnection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            events.onLocalDescription(localSdp);
        }
    }

    private class RemoteSdpObserver extends ReportingSdpObserver {
        /**
         * Never called, since this observer is only used to set a remote description, not to
         * create one.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            // The remote description is now in place, so the queued remote candidates can be
            // applied.
            drainCandidates();
        }
    }
}
