/*
 * Checks that two users of one process are matched through the audio waiting screen and the
 * Firebase app named mobologicsother. pressStart stores a uid, starts a waiting screen and presses
 * its call button. The first press leaves user-a waiting, and the second lets user-b claim that
 * entry. Both screens must then start the call screen in the room named by the waiting screen's
 * temp_uid, and the waiting list must end up empty.
 */
package brilemex.voicechatwith.frdfun;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallConnectAudioActivityy;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallDataaaCallWaitActivity;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static DatabaseReference reference(String path) {
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother")).getReference(path);
    }

    /** Records what a listener receives, and on which looper. */
    private static class Recorder implements ValueEventListener {
        final List<DataSnapshot> received = new ArrayList<>();

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Fails if a snapshot arrives off the main thread, because the test reads results
            // right after idling the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            received.add(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private static CallDataaaCallWaitActivity pressStart(String uid) {
        // Stored before the screen starts, so each of the two screens is created under its own
        // uid.
        new PreferenceHandler(ApplicationProvider.getApplicationContext()).setUID(uid);
        CallDataaaCallWaitActivity screen = Screens.start(CallDataaaCallWaitActivity.class, new Intent());
        screen.findViewById(R.id.call_button).performClick();
        Screens.idle();
        return screen;
    }

    @Test
    public void twoUsersOfOneProcessMeetInTheSameRoom() {
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        // This is the call MatchingTest's agreed() uses to record the policy agreement, so
        // pressing call raises no dialog.
        new PreferenceHandler(application).insertAgreement(false);

        CallDataaaCallWaitActivity waiting = pressStart("user-a");
        CallDataaaCallWaitActivity caller = pressStart("user-b");
        Screens.idle();

        Intent callerCall = shadowOf(caller).getNextStartedActivity();
        Intent waitingCall = shadowOf(waiting).getNextStartedActivity();
        assertNotNull(callerCall);
        assertNotNull(waitingCall);
        assertEquals(CallConnectAudioActivityy.class.getName(), waitingCall.getComponent().getClassName());
        // For the caller's intent only the room id is checked; both intents must carry the waiting
        // screen's temp_uid.
        assertEquals(waiting.temp_uid, callerCall.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals(waiting.temp_uid, waitingCall.getStringExtra("org.appspot.apprtc.ROOMID"));
        Recorder waitingList = new Recorder();
        reference("audiowaitingusers/users").addValueEventListener(waitingList);
        Screens.idle();
        // The first snapshot delivered must show that no node is left under the waiting list.
        assertFalse(waitingList.received.get(0).exists());
    }
}
