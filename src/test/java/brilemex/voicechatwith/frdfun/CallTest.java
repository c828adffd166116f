/*
 * Drives the audio call screen against RoomServer, with Peer acting as the other device over the
 * room's WebSocket join endpoint. In some tests the app joins a room first, so its offer is kept
 * and replayed to a later Peer. In others a Peer joins first and leaves an offer for the app to
 * answer. Each screen's end is judged by its finishing and its result code: 112 after a connected
 * call, -112 where no connection formed. setUp points the app at a fresh RoomServer, tearDown
 * closes every Peer before stopping it, and the last test checks audio routing on
 * AppRTCAudioManager alone.
 */
package brilemex.voicechatwith.frdfun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallConnectAudioActivityy;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.AppRTCAudioManager;
import standin.RoomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * A minimal session description with a single audio line, accepted by the app as either offer
     * or answer. The tests check only that the app's own replies contain m=audio.
     */
    private static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n";
    private RoomServer rooms;
    /**
     * Every Peer adds itself here as it is constructed, so tearDown can close each one, including
     * a Peer whose join never completed.
     */
    private final List<Peer> peers = new ArrayList<>();

    /** The other side of the call: a device in the room, answering as one would. */
    private class Peer extends WebSocketClient {
        /**
         * Filled from the WebSocket thread and drained by expect in arrival order; a blocking
         * queue lets the two threads share it.
         */
        final LinkedBlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
        /**
         * Holds the server's reply to join, which carries the initiator flag; it stays null until
         * that reply arrives.
         */
        JSONObject joined;

        Peer(String room) throws Exception {
            super(URI.create(rooms.url() + "/join"));
            // Registered before connecting, so a failed connect still leaves the Peer for tearDown
            // to close.
            peers.add(this);
            connectBlocking();
            send(new JSONObject().put("cmd", "join").put("room", room).toString());
            // The constructor returns only after the join reply, so any messages the room had kept
            // are already queued.
            Screens.waitUntil("join", () -> joined != null);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            try {
                JSONObject message = new JSONObject(text);
                // A msg command is a message passed on from another member of the room; anything
                // else is taken as the reply to join.
                if (message.getString("cmd").equals("msg")) {
                    messages.add(message.getJSONObject("msg"));
                } else {
                    // Messages sent before this Peer joined arrive as an array in the join reply.
                    // They are queued before joined is set, so the constructor's wait ends only
                    // after they are in the queue.
                    JSONArray kept = message.optJSONArray("messages");
                    for (int i = 0; kept != null && i < kept.length(); i++) {
                        messages.add(kept.getJSONObject(i));
                    }
                    joined = message;
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** The next message from the app, which must be of this type. */
        JSONObject expect(String type) throws JSONException {
            // Takes the oldest queued message, so messages must be expected in the order the app
            // sent them. A message of a different type fails the assertion.
            Screens.waitUntil(type, () -> !messages.isEmpty());
            JSONObject message = messages.poll();
            assertEquals(type, message.getString("type"));
            return message;
        }

        void sendToApp(JSONObject message) throws JSONException {
            // Wrapped in a send command so that the room server passes it on to the app's side of
            // the room.
            send(new JSONObject().put("cmd", "send").put("msg", message).toString());
        }

        /**
         * A host candidate on loopback with label 0 and id "0". The same object is what
         * remove-candidates names when a test withdraws it.
         */
        JSONObject candidate() throws JSONException {
            return new JSONObject().put("type", "candidate").put("label", 0).put("id", "0")
                    .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 5000 typ host");
        }
    }

    @Before
    public void setUp() throws Exception {
        rooms = new RoomServer().pointAppAtIt();
    }

    @After
    public void tearDown() throws Exception {
        for (Peer peer : peers) {
            peer.closeBlocking();
        }
        rooms.stop(1000);
    }

    private static CallConnectAudioActivityy call(String room) {
        // Opens the call screen with only the room id extra; without that extra the screen closes,
        // as withoutARoomIdTheScreenCloses shows.
        return Screens.start(CallConnectAudioActivityy.class, new Intent().putExtra("org.appspot.apprtc.ROOMID", room));
    }

    private static void waitForConnection(CallConnectAudioActivityy call) {
        // The tests treat both connecting indicators going INVISIBLE as the sign that the
        // connection is established.
        Screens.waitUntil("connection", () -> call.findViewById(R.id.connectingText).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, call.findViewById(R.id.connectingProgress).getVisibility());
    }

    private static void assertEnded(CallConnectAudioActivityy call, int result) {
        // The result code is read only once the screen is finishing, so it is the code the screen
        // ends with.
        Screens.waitUntil("end", call::isFinishing);
        assertEquals(result, shadowOf(call).getResultCode());
    }

    @Test
    public void firstInRoomOffersConnectsCountsTogglesMicAndHangsUp() throws Exception {
        // Built with a controller rather than through call(), so the test can pause and resume the
        // screen later.
        ActivityController<CallConnectAudioActivityy> screen = Robolectric.buildActivity(CallConnectAudioActivityy.class,
                new Intent().putExtra("org.appspot.apprtc.ROOMID", "room-a")).setup();
        CallConnectAudioActivityy call = screen.get();
        // Waiting for the kept offer proves the app joined first, so the Peer that follows is not
        // the initiator and gets that offer replayed.
        Screens.waitUntil("app's offer kept in the room", () -> rooms.kept("room-a") > 0);
        Peer peer = new Peer("room-a");
        assertFalse(peer.joined.getBoolean("initiator"));
        assertTrue(peer.expect("offer").getString("sdp").contains("m=audio"));
        peer.expect("candidate");
        peer.sendToApp(new JSONObject().put("type", "answer").put("sdp", SDP));
        peer.sendToApp(peer.candidate());
        waitForConnection(call);

        TextView timer = call.findViewById(R.id.timerText);
        Screens.idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", timer.getText().toString());
        Screens.idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:02", timer.getText().toString());
        // The call goes on while the screen is paused, say with the display off, and so does its count.
        screen.pause();
        Screens.idleFor(Duration.ofSeconds(2));
        screen.resume();
        // Half a second more, as the ticks of a paused screen drift a little on this clock.
        Screens.idleFor(Duration.ofMillis(1500));
        // Worked through: 1 s + 1 s + 2 s paused + 1.5 s gives 5.5 s of looper time since the
        // connection, and the timer shows 00:00:05.
        assertEquals("00:00:05", timer.getText().toString());

        View mic = call.findViewById(R.id.button_call_toggle_mic);
        mic.performClick();
        // Muting dims the button to alpha 0.3; a second click restores full opacity.
        assertEquals(0.3f, mic.getAlpha(), 0.001);
        mic.performClick();
        assertEquals(1.0f, mic.getAlpha(), 0.001);

        call.findViewById(R.id.button_call_disconnect).performClick();
        // Hanging up a connected call finishes the screen with 112, and the room then receives a
        // bye from the app.
        assertEnded(call, 112);
        peer.expect("bye");
    }

    @Test
    public void secondInRoomAnswersTheKeptOfferAndEndsOnBye() throws Exception {
        // Joining first makes the Peer the initiator. Its offer and candidate are sent before the
        // app exists, so the room keeps them until the app joins.
        Peer peer = new Peer("room-b");
        assertTrue(peer.joined.getBoolean("initiator"));
        peer.sendToApp(new JSONObject().put("type", "offer").put("sdp", SDP));
        peer.sendToApp(peer.candidate());
        CallConnectAudioActivityy call = call("room-b");
        assertTrue(peer.expect("answer").getString("sdp").contains("m=audio"));
        peer.expect("candidate");
        waitForConnection(call);

        peer.sendToApp(new JSONObject().put("type", "bye"));
        assertEnded(call, 112);
        // A bye from the other side ends the connected call with 112 and shows this toast.
        assertEquals("Call Disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losingTheOtherSidesCandidatesEndsTheCall() throws Exception {
        Peer peer = new Peer("room-c");
        peer.sendToApp(new JSONObject().put("type", "offer").put("sdp", SDP));
        CallConnectAudioActivityy call = call("room-c");
        peer.expect("answer");
        peer.sendToApp(peer.candidate());
        waitForConnection(call);
        // Withdrawing the only remote candidate after connecting ends the call, still with the
        // connected result 112.
        peer.sendToApp(new JSONObject().put("type", "remove-candidates").put("candidates", new JSONArray().put(peer.candidate())));
        assertEnded(call, 112);
    }

    @Test
    public void hangingUpBeforeTheRoomsAnswerRunsEndsTheCall() throws Exception {
        CallConnectAudioActivityy call;
        // The room server waits for its own lock, so it answers the join only once the screen is up.
        synchronized (rooms) {
            call = call("room-g");
        }
        // The answer is posted to the main thread; the hang-up comes before it runs.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls on the real clock until the main looper has work queued, which is the posted
        // answer to the join. The assertion fails once 10 s have passed.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting for the room", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        call.findViewById(R.id.button_call_disconnect).performClick();
        // The queued answer runs only now, which checks that it leaves a screen already hung up
        // alone; that screen ends with -112.
        Screens.idle();
        assertEnded(call, -112);
    }

    @Test
    public void nobodyJoiningEndsTheCallAfterTwentySeconds() {
        CallConnectAudioActivityy call = call("room-d");
        Screens.waitUntil("app's offer kept in the room", () -> rooms.kept("room-d") > 0);
        // At 19.9 s the screen is still open; the next 100 ms reach exactly 20 s, where the screen
        // gives up.
        Screens.idleFor(Duration.ofMillis(19900));
        assertFalse(call.isFinishing());
        Screens.idleFor(Duration.ofMillis(100));
        assertEnded(call, -112);
    }

    @Test
    public void aFullRoomRefusesTheThirdMember() throws Exception {
        // Two Peers fill the room, so the app's join is refused with a dialog titled Users not
        // available; its neutral button closes the screen with -112.
        new Peer("room-e");
        new Peer("room-e");
        CallConnectAudioActivityy call = call("room-e");
        Screens.waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Users not available", shadowOf(dialog).getTitle());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEnded(call, -112);
    }

    @Test
    public void aRingingPhoneEndsTheCall() {
        CallConnectAudioActivityy call = call("room-f");
        TelephonyManager telephony = (TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state set through the telephony shadow is enough to end the call, even before
        // anyone else has joined.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertEnded(call, -112);
    }

    @Test
    public void withoutARoomIdTheScreenCloses() {
        // Without a room id the screen finishes at once and toasts the missing_url string.
        CallConnectAudioActivityy call = Screens.start(CallConnectAudioActivityy.class, new Intent());
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.missing_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioGoesToHeadsetElseEarpieceElseSpeakerAndIsRestored() {
        Context context = ApplicationProvider.getApplicationContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<AppRTCAudioManager.AudioDevice> chosen = new ArrayList<>();
        // Records each device chosen and asserts that it was among the available devices reported
        // with it.
        AppRTCAudioManager.AudioManagerEvents events = (device, available) -> {
            assertTrue(available.contains(device));
            chosen.add(device);
        };

        AppRTCAudioManager manager = AppRTCAudioManager.create(context);
        manager.start(events);
        // With no telephony feature and no headset, start picks the speakerphone and sets
        // communication mode; stop restores normal mode and turns the speaker off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        manager.stop();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        // Declaring telephony makes the earpiece the choice. A wired headset then outranks it and
        // keeps the speaker off, which gives the order asserted at the end.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        manager.start(events);
        manager.stop();
        audio.setWiredHeadsetOn(true);
        manager.start(events);
        assertFalse(audio.isSpeakerphoneOn());
        manager.stop();
        assertEquals(List.of(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE, AppRTCAudioManager.AudioDevice.EARPIECE,
                AppRTCAudioManager.AudioDevice.WIRED_HEADSET), chosen);
    }
}
