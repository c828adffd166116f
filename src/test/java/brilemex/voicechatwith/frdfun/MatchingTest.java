/*
 * Runs the same matching scenarios on the audio and the video matching screens, each paired with
 * its waiting-list path in the mobologicsother database. setUp signs in as me, builds the screen
 * and discards any activities it started. Tests then press call, write entries for other users or
 * for me directly, and read entries back with read. A waiting entry is claimed by rewriting it
 * with waiting false and the claimer's uid, and the screen then starts the call screen in the
 * claimed room. A ten-second timer gives up a search that finds nobody.
 */
package brilemex.voicechatwith.frdfun;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallConnectAudioActivityy;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallDataaaCallWaitActivity;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.ConnectionCallActivity;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.IntroActivityyy;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.RateActivityy;
import brilemex.voicechatwith.frdfun.models.UserDataMaodel;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both partner-matching screens, the audio one and the video one, with their waiting lists. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MatchingTest {
    /**
     * The toast shown when a search ends after ten seconds without a partner.
     */
    private static final String BUSY = "All users are busy, try again after a moment";

    /**
     * The first column names each run, the second is the screen under test and the third is its
     * waiting list.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"audio", CallDataaaCallWaitActivity.class, "audiowaitingusers/users"},
                {"video", ConnectionCallActivity.class, "waitingusers/users"}});
    }

    private final Class<? extends Activity> screenClass;
    private final String path;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public MatchingTest(String name, Class<? extends Activity> screenClass, String path) {
        this.screenClass = screenClass;
        this.path = path;
    }

    @Before
    public void setUp() {
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        // Every test acts as uid me, whose entry sits at path/me.
        new PreferenceHandler(application).setUID("me");
        controller = Robolectric.buildActivity(screenClass, new Intent()).setup();
        screen = controller.get();
        // Idled before the drain below, so intents the screen starts while settling are queued and
        // then discarded; getNextStartedActivity then shows only calls the tests cause.
        Screens.idle();
        // The audio screen asks for its permissions as it opens.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    private DatabaseReference users() {
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother")).getReference(path);
    }

    /**
     * Attaches a listener, idles so the first snapshot is delivered, then detaches it. A null
     * result means there is no entry under that uid, since getValue yields null for a missing
     * node.
     */
    private UserDataMaodel read(String uid) {
        UserDataMaodel[] value = new UserDataMaodel[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(UserDataMaodel.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        users().child(uid).addValueEventListener(listener);
        Screens.idle();
        users().child(uid).removeEventListener(listener);
        return value[0];
    }

    private void press() {
        screen.findViewById(R.id.call_button).performClick();
        Screens.idle();
    }

    private void agreed() {
        // Records the agreement, so a press starts the search with no policy dialog.
        new PreferenceHandler(screen).insertAgreement(false);
    }

    private String roomOfCallStarted() {
        // Takes the next started activity, which must be the call screen, and returns its room id.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallConnectAudioActivityy.class.getName(), call.getComponent().getClassName());
        return call.getStringExtra("org.appspot.apprtc.ROOMID");
    }

    /** The call screen covers this one, then returns with the given result. */
    private void callEnds(int result) {
        // Pausing and stopping before the result is delivered, then restarting after it, matches
        // the call screen covering this one and then closing.
        controller.pause().stop();
        shadowOf(screen).receiveResult(new Intent(screen, CallConnectAudioActivityy.class), result, null);
        controller.restart().resume();
        Screens.idle();
    }

    private void ring() {
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the ringing state through the telephony shadow, then idles so the screen can react.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Screens.idle();
    }

    @Test
    public void agreementIsAskedUntilAgreed() {
        press();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals("You Cannot Make Calls Without Agreeing to Policy", ShadowToast.getTextOfLatestToast());
        assertNull(read("me"));

        press();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(read("me").isWaiting());

        // Agreed once: the next press cancels the search with no dialog.
        press();
        // The latest dialog is still the accepted one, so this press raised no new dialog.
        assertEquals(again, ShadowDialog.getLatestDialog());
        assertNull(read("me"));
    }

    @Test
    public void aWaitingUserIsClaimedAndCalled() {
        agreed();
        // Another user already waiting in room-1. The constructor order is uid, temp uid used as
        // the room, otheruid and waiting, as the getters read back.
        users().child("other").setValue(new UserDataMaodel("other", "room-1", "", true));
        press();
        UserDataMaodel other = read("other");
        // The press claims other: its entry is rewritten with waiting false and otheruid me, and
        // the call opens in other's room.
        assertFalse(other.isWaiting());
        assertEquals("me", other.getOtheruid());
        assertEquals("room-1", roomOfCallStarted());

        // A call that ended connected opens the rating screen.
        shadowOf(screen).receiveResult(new Intent(screen, CallConnectAudioActivityy.class), 112, null);
        Screens.follow(screen, RateActivityy.class);
    }

    @Test
    public void withNobodyWaitingTheSearchGivesUpAfterTenSeconds() {
        agreed();
        // An entry with waiting false cannot be claimed, so me is left waiting with the spinner
        // shown.
        users().child("other").setValue(new UserDataMaodel("other", "room-1", "x", false));
        press();
        assertTrue(read("me").isWaiting());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spin_kit).getVisibility());
        // 9.9 s gives no toast yet. The next 100 ms reach the ten-second limit, which shows BUSY,
        // removes me, hides the spinner and starts no call.
        Screens.idleFor(Duration.ofMillis(9900));
        assertNull(ShadowToast.getTextOfLatestToast());
        Screens.idleFor(Duration.ofMillis(100));
        assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
        assertNull(read("me"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.spin_kit).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aUserClaimedBySomeoneElseJoinsTheirOwnRoom() {
        agreed();
        press();
        UserDataMaodel me = read("me");
        // Rewriting my own entry as claimed by other acts as another device's claim; the screen
        // answers by calling in my temp room and removing my entry.
        users().child("me").setValue(new UserDataMaodel("me", me.getUid_temp(), "other", false));
        Screens.idle();
        assertEquals(me.getUid_temp(), roomOfCallStarted());
        assertNull(read("me"));
        // Ten more seconds without a toast show that the claim stopped the search timer.
        Screens.idleFor(Duration.ofSeconds(10));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondPressOrARingingPhoneStopsTheSearch() {
        agreed();
        press();
        // The second press cancels the search and removes the waiting entry.
        press();
        assertNull(read("me"));

        press();
        assertTrue(read("me").isWaiting());
        ring();
        assertNull(read("me"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.spin_kit).getVisibility());
        Screens.idleFor(Duration.ofSeconds(10));
        // After a ring has stopped the search, its timer must not show BUSY later.
        assertNotEquals(BUSY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterACallThatDidNotConnectAClaimJoinsTheOwnRoom() {
        agreed();
        users().child("other").setValue(new UserDataMaodel("other", "room-1", "", true));
        press();
        assertEquals("room-1", roomOfCallStarted());
        // The screen comes back from a call that ended with -112 and must still start a new search
        // and react to a claim.
        callEnds(-112);

        press();
        UserDataMaodel me = read("me");
        assertTrue(me.isWaiting());
        users().child("me").setValue(new UserDataMaodel("me", me.getUid_temp(), "other", false));
        Screens.idle();
        assertEquals(me.getUid_temp(), roomOfCallStarted());
    }

    @Test
    public void aSearchStartedAgainAfterACancelGetsItsOwnTenSeconds() {
        agreed();
        press();
        // Worked through: the first search starts at 0 s, and it is cancelled and restarted at 5
        // s. At 11 s the old deadline has passed without a toast, and at 15 s, ten seconds after
        // the restart, BUSY appears.
        Screens.idleFor(Duration.ofSeconds(5));
        press();
        press();
        Screens.idleFor(Duration.ofSeconds(6));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(read("me").isWaiting());
        Screens.idleFor(Duration.ofSeconds(4));
        assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenThatWasLeftHearsNeitherAClaimNorThePhone() {
        agreed();
        // Back from the permission prompt, or any screen that only paused this one.
        controller.pause().resume();
        press();
        String temp = read("me").getUid_temp();
        // Destroying the screen while its entry is still waiting checks that neither the database
        // change nor the phone state acts on it afterwards.
        controller.pause().stop().destroy();
        // A claim that was on its way when the user left.
        users().child("me").setValue(new UserDataMaodel("me", temp, "other", false));
        Screens.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        ring();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineThePressOnlyToasts() {
        agreed();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network; the press then only shows a toast and writes no entry.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        press();
        assertEquals("Check Your Internet Connectivitiy", ShadowToast.getTextOfLatestToast());
        assertNull(read("me"));
    }

    @Test
    public void menuOpensTheSlidesWithoutSignUp() {
        // The how_to_use item opens the intro slides with FromEmail false, without any sign-up
        // step.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.how_to_use));
        Intent intro = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntroActivityyy.class.getName(), intro.getComponent().getClassName());
        assertFalse(intro.getBooleanExtra("FromEmail", false));
    }
}
