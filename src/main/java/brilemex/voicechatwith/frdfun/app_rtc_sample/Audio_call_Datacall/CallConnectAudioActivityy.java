/*
 * Runs one WebRTC audio call. onCreate reads a room id from the intent, builds a WebSocket
 * signaling client and a peer connection client, then startCall joins the room and starts the
 * audio manager. Most signaling and peer connection callbacks arrive off the UI thread, so each
 * one is reposted with runOnUiThread to a matching public *AudioCallActivity method, which passes
 * SDP and ICE between the two clients. When ICE connects, the connecting indicator is hidden and a
 * per-second timer starts. Hang-up, ICE loss, channel close, an incoming ring, errors or a
 * 20-second timeout without a connection all lead to disconnect, which deletes the room's Firebase
 * entry, tears down the clients and finishes with a result code that tells whether the call ever
 * connected.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.app_rtc_sample.view.LayoutFramePercent;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.AppRTCAudioManager;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.AppRTCClient;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.PeerConnectionClient;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.WebSocketRTCClient;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * The activity is itself the listener handed to WebSocketRTCClient and
 * createPeerConnectionFactory, so every signaling and peer event lands in this class.
 */
public class CallConnectAudioActivityy
        extends AppCompatActivity
        implements AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents,
        OnCallEvents {
    private static final String LOG_TAG = "CallConnectActivityVideo";
    /**
     * Result code that disconnect reports when callConnected got past its closed/error check and
     * set _connected.
     */
    private final int CONNECTED_FLAG = 112;
    /**
     * Result code that disconnect reports when the call never reached the connected state,
     * including the timeout and error exits.
     */
    private final int ERROR_FLAG = -112;
    private String TAG = "CallConnectAudioActivityy";
    /**
     * True only between onResume and onPause. disconnectWithErrorMessage shows its dialog only
     * while this is true and otherwise disconnects at once.
     */
    public boolean activityRunning;
    public ImageView buttonCallToggleMic;
    public LayoutFramePercent localVideoLayout;
    public LayoutFramePercent remoteVideoLayout;
    public ImageView buttonCallDisconnect;
    public SurfaceViewRenderer localVideoView;
    public SurfaceViewRenderer remoteVideoView;
    /**
     * Set only in callConnected. disconnect reads it to choose the result code, and the 20-second
     * timeout reads it to decide whether to hang up.
     */
    boolean _connected = false;
    TextView timerText;
    FirebaseDatabase database;
    /**
     * Points at audiowaitingusers/users. disconnect deletes the child keyed by roomId under it.
     */
    DatabaseReference rootRef;
    String roomId;
    DatabaseReference currentRef;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so timer ticks run on the UI thread.
     */
    Handler someHandler;
    StartAppAd startappback;
    private AppRTCClient appRtcClient;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private AppRTCAudioManager audioManager;
    /**
     * Changed only in onToggleMic, and only when a peer connection client exists.
     */
    private boolean micEnabled = true;
    private boolean iceConnected;
    /**
     * Latched by the first reported error, so later errors neither stack dialogs nor start
     * teardown again.
     */
    private boolean isError;
    private PeerConnectionClient peerConnectionClient;
    private EglBase rootEglBase;
    private Toast logToast;
    private PhoneStateListener callStateListener;
    /**
     * Set in onConnectedToRoomAudioCallActivity. Its initiator flag picks offer or answer in the
     * SDP handlers, so those handlers need the room connection to have arrived first.
     */
    private AppRTCClient.SignalingParameters signalingParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private final List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<>();
    private long callStartedTimeMs;
    private TextView connectingText;
    private AVLoadingIndicatorView avLoadingIndicatorView;


    /**
     * The StartAppAd holds this activity from construction and is used only in onBackPressed.
     */
    public CallConnectAudioActivityy() {
        someHandler = new Handler();
        startappback = new StartAppAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // `onResume()` sets the flag back. The call timer goes on meanwhile.
        this.activityRunning = false;
        // The client is null if onCreate returned early on a missing room id, or after disconnect.
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.stopVideoSource();
        }
    }

    /**
     * Reached on the UI thread from onIceConnectedAudioCallActivity. It hides the connecting views
     * that updateVideoView looked up.
     */
    private void callConnected() {
        Log.e(TAG, "CallConnected");

        avLoadingIndicatorView.setVisibility(View.INVISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
        // The elapsed counter lives inside the Runnable and gains 1000 ms per tick. The Runnable
        // reposts itself until the screen finishes, so a pause does not stop the count.
        someHandler.postDelayed(new Runnable() {
            long durationInMillis = 0;

            public void run() {
                try {
                    if (!isFinishing()) {

                        // Worked example: after 3725 ticks durationInMillis is 3725000. That gives
                        // 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1 hour, shown as
                        // 01:02:05.
                        durationInMillis += 1000;
                        long second = (durationInMillis / 1000) % 60;
                        long minute = (durationInMillis / (1000 * 60)) % 60;
                        // Hours wrap modulo 24, so a call of 25 hours reads 01:00:00.
                        long hour = (durationInMillis / (1000 * 60 * 60)) % 24;
                        timerText.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
                        if (someHandler != null) {
                            // The repost sits inside the isFinishing check, so the chain ends one
                            // tick after finish() runs.
                            someHandler.postDelayed(this, 1000);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 1000);
        Log.i(LOG_TAG, "Call connected: delay=" + (System.currentTimeMillis() - callStartedTimeMs)
                + "ms");
        // The timer is already posted before this check, so it counts even on a closed or errored
        // call, while _connected stays false.
        if (this.peerConnectionClient == null || this.isError) {
            Log.w(LOG_TAG, "Call is connected in closed or error state");
            return;
        }
        updateVideoView();
        _connected = true;
        // Requests stats every 1000 ms. Each report only posts a no-op to the UI thread.
        this.peerConnectionClient.enableStatsEvents(true, 1000);
    }

    /**
     * Only logs. Which device is used is left to AppRTCAudioManager.
     */
    public void onAudioManagerDevicesChanged(
            AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(LOG_TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);

    }

    @Override // AppRTCClient.SignalingEvents
    // Callback fired once the remote SDP is received.
    public void onRemoteDescription(SessionDescription sessionDescription) {
        runOnUiThread(() -> {onRemoteDescriptionAudioCallActivity(sessionDescription);});
    }

    /**
     * A non-initiator answers the received offer. The initiator only applies the remote answer.
     */
    public void onRemoteDescriptionAudioCallActivity(SessionDescription sessionDescription){
        if (this.peerConnectionClient == null) {
            Log.e(LOG_TAG, "Received remote SDP for non-initilized peer connection.");
            return;
        }
        this.peerConnectionClient.setRemoteDescription(sessionDescription);
        if (!this.signalingParameters.initiator) {
            this.peerConnectionClient.createAnswer();
        }
    }

    @Override // AppRTCClient.SignalingEvents
    // Callback fired once remote Ice candidate is received.
    public void onRemoteIceCandidate(final IceCandidate iceCandidate) {
        runOnUiThread(() -> {onRemoteIceCandidateAudioCallActivity(iceCandidate);});
    }

    /**
     * Candidates that arrive after disconnect are dropped because the client is null by then.
     */
    public void onRemoteIceCandidateAudioCallActivity(IceCandidate iceCandidate){
        if (this.peerConnectionClient == null) {
            Log.e(LOG_TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        this.peerConnectionClient.addRemoteIceCandidate(iceCandidate);
    }

    @Override // AppRTCClient.SignalingEvents
    // Callback fired once remote Ice candidate removals are received.
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(() -> {onRemoteIceCandidatesRemovedAudioCallActivity(candidates);});
    }

    public void onRemoteIceCandidatesRemovedAudioCallActivity(IceCandidate[] candidates){
        if (this.peerConnectionClient == null) {
            Log.e(LOG_TAG, "Received ICE candidate removals for a non-initialized peer connection.");
            return;
        }
        this.peerConnectionClient.removeRemoteIceCandidates(candidates);
    }

    @Override // AppRTCClient.SignalingEvents
    // Callback fired once channel is closed.
    public void onChannelClose() {
        runOnUiThread(() -> {onChannelCloseAudioCallActivity();});
    }

    /**
     * A closed channel skips the error dialog and the isError latch and goes straight to
     * disconnect.
     */
    public void onChannelCloseAudioCallActivity(){
        logAndToast("Call Disconnected");

        this.disconnect();
    }

    @Override // AppRTCClient.SignalingEvents
    // Callback fired once channel error happened.
    public void onChannelError(final String description) {
        // reportError itself moves to the UI thread, so no runOnUiThread is needed here.
        reportError(description);
    }

    @Override // PeerConnectionClient.PeerConnectionEvents.
    // Callback fired once local SDP is created and set.
    public void onLocalDescription(final SessionDescription sessionDescription) {
        runOnUiThread(() -> {onLocalDescriptionAudioCallActivity(sessionDescription);});
    }

    /**
     * Needs signalingParameters and peerConnectionParameters to be set already. The local SDP goes
     * out as an offer or an answer depending on role.
     */
    public void onLocalDescriptionAudioCallActivity(SessionDescription sessionDescription) {
        if (appRtcClient != null) {
            if (signalingParameters.initiator) {
                appRtcClient.sendOfferSdp(sessionDescription);
            } else {
                appRtcClient.sendAnswerSdp(sessionDescription);
            }
        }
        // A bitrate cap is applied only when the default parameters give a positive
        // videoMaxBitrate.
        if (peerConnectionParameters.videoMaxBitrate > 0) {
            Log.d(LOG_TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
            peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
        }
    }

    @Override // PeerConnectionClient.PeerConnectionEvents.
    // Callback fired once local Ice candidate is generated.
    public void onIceCandidate(final IceCandidate iceCandidate) {

        runOnUiThread(() -> {onIceCandidateAudioCallActivity(iceCandidate);});
    }

    /**
     * Steps in order: Firebase entry removal, leaving the room, closing the peer connection,
     * releasing the renderers, stopping audio, then the result and finish. It can run more than
     * once, for example on hang-up and again in onDestroy. The clients are nulled, so they close
     * once, while the Firebase removal and the view release repeat.
     */
    public void disconnect() {

        // The room id is missing when the activity finishes right after an invalid intent
        if (roomId != null && roomId.length() != 0) {
            rootRef.child(roomId).removeValue();
        }
        // Clearing this sends any later `disconnectWithErrorMessage()` down the no-dialog path.
        // The call timer stops rescheduling once `finish()` below has run.
        this.activityRunning = false;
        if (this.appRtcClient != null) {
            this.appRtcClient.disconnectFromRoom();
            this.appRtcClient = null;
        }
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.close();
            this.peerConnectionClient = null;
        }
        this.localVideoView.release();
        this.remoteVideoView.release();
        if (this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }
        // _connected is true only if callConnected passed its closed/error check, so ICE success
        // on a closed call still reports ERROR_FLAG.
        if (this._connected) {
            setResult(CONNECTED_FLAG);
        } else {
            setResult(ERROR_FLAG);
        }
        finish();
    }

    /**
     * In the background it disconnects at once. In the foreground it shows a fixed busy message,
     * and errorMessage is only logged, never shown.
     */
    private void disconnectWithErrorMessage(final String errorMessage) {
        if (!activityRunning) {
            Log.e(LOG_TAG, "Critical error: " + errorMessage);
            disconnect();
        }else {

            // With setCancelable(false), back press cannot dismiss the dialog, so the OK button,
            // which disconnects, is the only way out.
            new AlertDialog.Builder(this).setTitle("Users not available").setMessage(
                    "All users are busy now, try after some time.").setCancelable(false).setNeutralButton(
                    R.string.ok, (dialog, id) -> {disconnectWithErrorMessageAudioCallActivity(dialog, id);}).create().show();
        }
    }

    public void disconnectWithErrorMessageAudioCallActivity(DialogInterface dialog, int id){
        dialog.cancel();
        disconnect();
    }

    /**
     * Cancels the previous toast first, so rapid messages replace each other instead of queuing.
     */
    private void logAndToast(String msg) {
        Log.d(LOG_TAG, msg);

        if (this.logToast != null) {
            this.logToast.cancel();
        }
        this.logToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        this.logToast.show();
    }

    /**
     * May be called from signaling or peer connection threads. The isError latch is checked on the
     * UI thread, so only the first error leads to teardown.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        runOnUiThread(() -> {reportErrorAudioCallActivity(errorMessage);});
    }

    public void reportErrorAudioCallActivity(String errorMessage){
        if (!this.isError) {
            this.isError = true;
            disconnectWithErrorMessage(errorMessage);
        }
    }

    @Override // PeerConnectionClient.PeerConnectionEvents.
    public void onPeerConnectionClosed() {
    }

    @Override // PeerConnectionClient.PeerConnectionEvents.
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        // The reports are not passed on. Only a no-op is posted.
        this.runOnUiThread(PeerConnectionStatsRunnable.INSTANCE);
    }

    /**
     * Posted by onPeerConnectionStatsReady through PeerConnectionStatsRunnable. This screen shows no
     * stats, so there is nothing to update.
     */
    static void onPeerConnectionStatsReadyAudioCallActivity() {
    }

    @Override // PeerConnectionClient.PeerConnectionEvents.
    public void onPeerConnectionError(final String description) {
        reportError(description);
    }

    // Get Intent parameters.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase must be initialised before the FirebaseDatabase.getInstance call that follows.
        FirebaseApp.initializeApp(this);

        ///GET FIREBASE REFERENCE///
        this.database = FirebaseDatabase.getInstance();
        setUpFirebase();
        // Registered before the room id check. onDestroy unregisters it on every path, including
        // the early finish.
        setUpcallListener();
        ///END///

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Set window styles for fullscreen-window size. Needs to be done before
        // adding content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // IMMERSIVE_STICKY exists from KitKat on, so older devices get only the hide-navigation
        // and fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(R.layout.callaudio_activity);

        // Its context is handed to createPeerConnection and released last, in onDestroy.
        this.rootEglBase = EglBase.create();


        this.timerText = findViewById(R.id.timerText);
        this.localVideoView = findViewById(R.id.local_video_view);
        this.remoteVideoView = findViewById(R.id.remote_video_view);
        this.remoteVideoLayout = findViewById(R.id.remote_video_layout);
        this.localVideoLayout = findViewById(R.id.local_video_layout);
        this.buttonCallToggleMic = findViewById(R.id.button_call_toggle_mic);
        this.buttonCallDisconnect = findViewById(R.id.button_call_disconnect);

        // Only looks up the progress indicator and the connecting text. It must run before
        // callConnected hides them.
        updateVideoView();

        this.roomId = getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        Log.d(LOG_TAG, "Room ID: " + this.roomId);


        // On a missing id, finish() runs before any client exists. The later disconnect from
        // onDestroy then skips the Firebase removal and the client teardown.
        if (this.roomId == null || this.roomId.length() == 0) {
            logAndToast(getString(R.string.missing_url));
            Log.e(LOG_TAG, "Incorrect room ID in intent!");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Create peer connection client.
        this.peerConnectionParameters = PeerConnectionClient.PeerConnectionParameters.createDefault();
        this.appRtcClient = new WebSocketRTCClient(this);
        // The room server address is fixed here. Only the room id comes from the intent.
        roomConnectionParameters = new AppRTCClient.RoomConnectionParameters("https://appr.tc", this.roomId, false);


        // Needs the two buttons looked up above.
        setupListeners();

        this.peerConnectionClient = PeerConnectionClient.getInstance();
        // The factory must exist before onConnectedToRoomAudioCallActivity calls
        // createPeerConnection.
        this.peerConnectionClient.createPeerConnectionFactory(this, this.peerConnectionParameters, this);


        startCall();

        // Arms the 20-second no-connect timeout only after the call has started.
        cancelListener();
    }

    /**
     * Any incoming ring ends this call through CallStateListener.
     */
    private void setUpcallListener() {

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The posted timeout stays queued even after an earlier disconnect.
     */
    private void cancelListener() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {cancelListenerAudioCallActivity();}, 20000);
    }

    public void cancelListenerAudioCallActivity(){
        // Example: if ICE connects at 8 s, _connected is true and this does nothing. If nothing
        // connects by 20 s, the call ends with ERROR_FLAG.
        if (!_connected) {
            this.disconnect();
        }
    }

    private void setUpFirebase() {
        rootRef = database.getReference("audiowaitingusers/users");
    }


    /**
     * Only CALL_STATE_RINGING ends the call. Idle and off-hook changes are ignored.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                disconnect();
            }
        }
    }

    private void setupListeners() {
        this.buttonCallDisconnect.setOnClickListener((View view) -> onCallHangUp());
        // Alpha shows the mic state: 1.0 when enabled and 0.3 when muted. Without a peer client,
        // neither the state nor the alpha changes.
        this.buttonCallToggleMic.setOnClickListener((view) -> {buttonCallToggleMic.setAlpha(onToggleMic() ? 1.0f : 0.3f);});
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        Log.e(TAG, "onActivityResult");
        // Request code 1 restarts the call through startCall. Other codes are only logged.
        if (i == 1) {
            startCall();
        }

    }

    /**
     * Always true, so the camera1 enumerator captures to texture.
     */
    private boolean captureToTexture() {
        return true;
    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(this);
    }

    /**
     * Prefers the first front camera that yields a capturer, then the first other camera. Returns
     * null if none succeeds, including on a device with no cameras.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator cameraEnumerator) {
        String[] deviceNames = cameraEnumerator.getDeviceNames();
        Logging.d(LOG_TAG, "Looking for front facing cameras.");

        for (String deviceName : deviceNames) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                Logging.d(LOG_TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer frontFacingCameraVideoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (frontFacingCameraVideoCapturer != null) {
                    return frontFacingCameraVideoCapturer;
                }
            }
        }

        Logging.d(LOG_TAG, "Looking for other cameras.");
        for (String deviceName2 : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName2)) {
                Logging.d(LOG_TAG, "Creating other camera capturer.");
                CameraVideoCapturer otherCameraCapturer = cameraEnumerator.createCapturer(deviceName2, null);
                if (otherCameraCapturer != null) {
                    return otherCameraCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Reached only when videoCallEnabled is set. A null result also starts the error path through
     * reportError.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;
        if (useCamera2()) {
            Logging.d(LOG_TAG, "Creating capturer using camera2 API.");
            videoCapturer = this.createCameraCapturer(new Camera2Enumerator(this));
        } else {
            Logging.d(LOG_TAG, "Creating capturer using camera1 API.");
            videoCapturer = this.createCameraCapturer(new Camera1Enumerator(this.captureToTexture()));
        }
        if (videoCapturer != null) {
            return videoCapturer;
        }

        reportError("Failed to open camera");
        return null;
    }


    // Activity interfaces
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the video source stopped in onPause and re-enables the error dialog path.
        this.activityRunning = true;
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.startVideoSource();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String roomId = bundle.getString("org.appspot.apprtc.ROOMID");
        }

    }

    @Override
    public void onDestroy() {
        // disconnect closes the peer connection and releases the views before the shared EGL base
        // is released below.
        this.disconnect();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        if (this.logToast != null) {
            this.logToast.cancel();
        }
        this.activityRunning = false;
        this.rootEglBase.release();
        super.onDestroy();
    }
    // OnCallEvents interface implementation.

    @Override // OnCallEvents interface
    public void onCallHangUp() {
        this.disconnect();
    }

    @Override // OnCallEvents interface
    public void onCameraSwitch() {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.switchCamera();
        }
    }

    @Override // OnCallEvents interface
    public void onCaptureFormatChange(int width, int height, int framerate) {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override // OnCallEvents interface
    public boolean onToggleMic() {
        // Without a client, the unchanged state is returned.
        if (this.peerConnectionClient != null) {
            this.micEnabled = !this.micEnabled;
            this.peerConnectionClient.setAudioEnabled(this.micEnabled);
        }
        return this.micEnabled;
    }

    private void updateVideoView() {
        avLoadingIndicatorView = findViewById(R.id.connectingProgress);
        connectingText = findViewById(R.id.connectingText);
    }

    /**
     * Needs appRtcClient and roomConnectionParameters from onCreate, and is also reached from
     * onActivityResult.
     */
    private void startCall() {
        // Baseline for the delay logged in `callConnected()`.
        this.callStartedTimeMs = System.currentTimeMillis();
        logAndToast("Connecting..");
        // The outcome arrives later through onConnectedToRoom or onChannelError.
        appRtcClient.connectToRoom(roomConnectionParameters);
        audioManager = AppRTCAudioManager.create(this);
        Log.d(LOG_TAG, "Starting the audio manager...");
        audioManager.start((device, availableDevices) -> {onAudioManagerDevicesChanged(device, availableDevices);});
    }

    @Override
    public void onBackPressed() {
        // Lets the ad SDK handle the back press before the default finish.
        startappback.onBackPressed();
        super.onBackPressed();
    }

    @Override // AppRTCClient.SignalingEvents
    // Send local peer connection SDP and ICE candidates to remote party.
    // All callbacks are invoked from peer connection client looper thread and
    // are routed to UI thread.
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {

        runOnUiThread(() -> {onConnectedToRoomAudioCallActivity(params);});
    }

    public void onConnectedToRoomAudioCallActivity(AppRTCClient.SignalingParameters params) {
        // After disconnect the client is null, so a room join that arrives late is ignored.
        if (this.peerConnectionClient == null) {
            Log.e(LOG_TAG, "Connected to room after the call ended.");
            return;
        }
        signalingParameters = params;
        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), localVideoView,
                remoteRenderers,
                (peerConnectionParameters.videoCallEnabled ? createVideoCapturer() : null), signalingParameters);

        // The initiator creates an offer. A joiner applies the offer already stored in the room,
        // answers it, then adds the room's stored ICE candidates.
        if (signalingParameters.initiator) {

            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    // notification from PeerConnectionClient
    // Sends the local ICE candidate to the remote party
    public void onIceCandidateAudioCallActivity(IceCandidate iceCandidate) {
        // Local candidates made after disconnect are dropped because the signaling client is null.
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidate(iceCandidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

        runOnUiThread(() -> {onIceCandidatesRemovedAudioCallActivity(candidates);});
    }

    public void onIceCandidatesRemovedAudioCallActivity(IceCandidate[] candidates){
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidateRemovals(candidates);
        }
    }

    // notification from PeerConnectionClient
    // If connection complete
    @Override
    public void onIceConnected() {
        runOnUiThread(() -> {onIceConnectedAudioCallActivity();});
    }

    public void onIceConnectedAudioCallActivity(){
        // callConnected runs for every ICE connect, so a reconnect would post a second timer
        // chain.
        iceConnected = true;
        callConnected();
    }

    // notification from PeerConnectionClient
    // If connection broken - exit
    @Override
    public void onIceDisconnected() {
        runOnUiThread(() -> {onIceDisconnectedAudioCallActivity();});
    }

    public void onIceDisconnectedAudioCallActivity(){
        // Losing ICE ends the call at once, with no reconnect attempt. The result still reflects
        // whether it had connected.
        iceConnected = false;
        disconnect();
    }
}
