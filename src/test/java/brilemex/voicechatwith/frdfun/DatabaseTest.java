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
import java.util.Map;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallConnectAudioActivityy;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallDataaaCallWaitActivity;
import brilemex.voicechatwith.frdfun.models.UserDataMaodel;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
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
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            received.add(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private static CallDataaaCallWaitActivity pressStart(String uid) {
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
        new PreferenceHandler(application).insertAgreement(false);

        CallDataaaCallWaitActivity waiting = pressStart("user-a");
        CallDataaaCallWaitActivity caller = pressStart("user-b");
        Screens.idle();

        Intent callerCall = shadowOf(caller).getNextStartedActivity();
        Intent waitingCall = shadowOf(waiting).getNextStartedActivity();
        assertNotNull(callerCall);
        assertNotNull(waitingCall);
        assertEquals(CallConnectAudioActivityy.class.getName(), waitingCall.getComponent().getClassName());
        assertEquals(waiting.temp_uid, callerCall.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals(waiting.temp_uid, waitingCall.getStringExtra("org.appspot.apprtc.ROOMID"));
        Recorder waitingList = new Recorder();
        reference("audiowaitingusers/users").addValueEventListener(waitingList);
        Screens.idle();
        assertFalse(waitingList.received.get(0).exists());
    }

    @Test
    public void objectsAreStoredAsTheirBeanPropertiesAndBuiltBack() {
        reference("audiowaitingusers/users").child("u1").setValue(new UserDataMaodel("u1", "t1", "", true));
        Recorder recorder = new Recorder();
        reference("audiowaitingusers").addValueEventListener(recorder);
        Screens.idle();
        DataSnapshot users = recorder.received.get(0);
        assertEquals("{users={u1={otheruid=, uid_perm=u1, uid_temp=t1, waiting=true}}}", users.getValue(Map.class).toString());

        // Keys the class has no property for are passed over.
        reference("audiowaitingusers/users/u1/age").setValue(30);
        Screens.idle();
        UserDataMaodel user = recorder.received.get(1).getChildren().iterator().next().getChildren().iterator().next().getValue(UserDataMaodel.class);
        assertEquals("Perm value: u1 temp value: t1 other uid: ", user.toString());
        assertTrue(user.isWaiting());
    }

    @Test
    public void pathsMeetAndEmptyParentsVanish() {
        reference("waitingusers/users").child("u1/otheruid").setValue("u2");
        Recorder recorder = new Recorder();
        reference("waitingusers").child("users/u1").addValueEventListener(recorder);
        reference("waitingusers/users/u1/otheruid").removeValue();
        Recorder parent = new Recorder();
        reference("waitingusers").addValueEventListener(parent);
        Screens.idle();
        assertEquals("u2", recorder.received.get(0).getChildren().iterator().next().getValue(String.class));
        assertFalse(recorder.received.get(1).exists());
        assertFalse(parent.received.get(0).exists());
    }

    @Test
    public void childrenComeInKeyOrder() {
        for (String key : new String[]{"b", "10", "a", "9"}) {
            reference("order").child(key).setValue(key);
        }
        Recorder recorder = new Recorder();
        reference("order").addValueEventListener(recorder);
        Screens.idle();
        List<String> keys = new ArrayList<>();
        recorder.received.get(0).getChildren().forEach(child -> keys.add(child.getValue(String.class)));
        assertEquals(List.of("9", "10", "a", "b"), keys);
        assertEquals(4, recorder.received.get(0).getChildrenCount());
    }

    @Test
    public void listenersGetEachChangeLaterOnTheMainLooperUntilRemoved() {
        Recorder recorder = new Recorder();
        DatabaseReference node = reference("waitingusers/users/u1");
        node.addValueEventListener(recorder);
        assertTrue(recorder.received.isEmpty());
        node.child("waiting").setValue(true);
        node.child("waiting").setValue(false);
        Screens.idle();
        assertEquals(3, recorder.received.size());
        assertFalse(recorder.received.get(0).exists());
        assertEquals("{waiting=true}", recorder.received.get(1).getValue(Map.class).toString());
        assertEquals("{waiting=false}", recorder.received.get(2).getValue(Map.class).toString());

        // A change outside the path is not delivered; one already queued is dropped on removal.
        reference("waitingusers/users/u2").setValue("x");
        node.child("waiting").setValue(true);
        node.removeEventListener(recorder);
        Screens.idle();
        assertEquals(3, recorder.received.size());
    }

    @Test
    public void onlyTheAppsThatTheAppCreatesExist() {
        assertEquals("mobologicsother", FirebaseApp.getInstance("mobologicsother").getName());
        assertThrows(IllegalStateException.class, () -> FirebaseApp.getInstance("other"));
        assertThrows(IllegalStateException.class, FirebaseDatabase::getInstance);
    }
}
