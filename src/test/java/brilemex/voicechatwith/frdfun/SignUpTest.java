/*
 * Robolectric tests of sign-up and the steps after it. A valid email, name and gender are written
 * under waitingusers/credentials/<uid> in the "mobologicsother" app's database. After five seconds
 * the screen must finish, set the signed_up preference and open the slides, which lead through
 * Done to the home page. Other tests cover a repeated tap, invalid input, a lost connection and
 * slides opened on their own. Each started screen is taken with Screens.follow, which consumes the
 * started intent, so a later null check proves nothing else was launched.
 */
package brilemex.voicechatwith.frdfun;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallDataaaCallWaitActivity;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.ConnectionCallActivity;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.EmailLoginActivityAudio;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.IntroActivityyy;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Starts a fresh sign-up screen, fills both fields and clicks the given gender radio, skipping
     * it when genderRadio is 0. It then taps sign in and runs only the tasks already due. Any
     * delayed step is left for the caller to advance with idleFor.
     */
    private static EmailLoginActivityAudio fill(String email, String name, int genderRadio) {
        EmailLoginActivityAudio signUp = Screens.start(EmailLoginActivityAudio.class, new Intent());
        ((EditText) signUp.findViewById(R.id.email_field)).setText(email);
        ((EditText) signUp.findViewById(R.id.name_field)).setText(name);
        if (genderRadio != 0) {
            signUp.findViewById(genderRadio).performClick();
        }
        signUp.findViewById(R.id.sign_in_button).performClick();
        Screens.idle();
        return signUp;
    }

    /**
     * Depth-first search for the first Button whose text equals the given label exactly; it
     * returns null when none matches. The instanceof test in the loop condition guards the cast,
     * so a plain view simply ends with no children to visit.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The slide buttons are built in code without ids, so they are found by their label within the
     * whole window.
     */
    private static Button button(IntroActivityyy intro, String text) {
        return button(intro.getWindow().getDecorView(), text);
    }

    @Test
    public void goodInputIsStoredAndLeadsThroughTheSlidesToHome() {
        EmailLoginActivityAudio signUp = fill("ann@example.com", "Ann", R.id.female_radio);
        String uid = new PreferenceHandler(signUp).getUID();
        List<String> stored = new ArrayList<>();
        // The listener collects every child value of the stored record. It is read after the
        // following idle so that any queued delivery has run.
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother")).getReference("waitingusers/credentials/" + uid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        snapshot.getChildren().forEach(child -> stored.add(child.getValue(String.class)));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        Screens.idle();
        // The values are compared as an ordered list, so the order in which the snapshot yields
        // its children is part of the check.
        assertEquals(List.of("ann@example.com", "female", "Ann"), stored);

        // Five seconds of looper time is the wait after which the screen must be finishing and the
        // signed_up flag must be true.
        Screens.idleFor(Duration.ofSeconds(5));
        assertTrue(signUp.isFinishing());
        assertTrue(signUp.getSharedPreferences("sign_up_pref", Context.MODE_PRIVATE).getBoolean("signed_up", false));
        IntroActivityyy intro = Screens.follow(signUp, IntroActivityyy.class);

        // Slides start at index 0 and Done starts hidden. Two Next clicks reach index 2, and Next
        // hiding there while Done shows means exactly three slides were added.
        Button next = button(intro, "NEXT");
        Button done = button(intro, "DONE");
        assertEquals(View.GONE, done.getVisibility());
        next.performClick();
        next.performClick();
        // Runs the committed fragment replacements before the button states are checked.
        Screens.idle();
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // The intro flag must already be set when Done is pressed, before the home page is
        // followed.
        assertTrue(new PreferenceHandler(intro).getIntro());
        HomePage home = Screens.follow(intro, HomePage.class);

        // All three permissions must be requested together, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        home.findViewById(R.id.audio_call).performClick();
        // Each click starts one screen, and follow removes its intent, so the next follow sees
        // only the screen started by the following click.
        Screens.follow(home, CallDataaaCallWaitActivity.class);
        home.findViewById(R.id.video_call).performClick();
        Screens.follow(home, ConnectionCallActivity.class);
        home.onBackPressed();
        // Back on the home page must open the exit screen.
        Screens.follow(home, ExitApp.class);
    }

    @Test
    public void aSecondTapWhileSigningUpSubmitsNothingMore() {
        EmailLoginActivityAudio signUp = fill("ann@example.com", "Ann", R.id.female_radio);
        // A second tap after the first valid submit; the only started screen must be the single
        // slides screen.
        signUp.findViewById(R.id.sign_in_button).performClick();
        Screens.idleFor(Duration.ofSeconds(5));
        Screens.follow(signUp, IntroActivityyy.class);
        // Null here means the second tap started nothing more.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void badInputOrNoConnectionIsRefused() {
        // A malformed email and an empty name; each must be refused with the same toast.
        String[][] bad = {{"not-an-email", "Ann"}, {"ann@example.com", ""}};
        for (String[] input : bad) {
            fill(input[0], input[1], R.id.male_radio);
            assertEquals("Credentials Not Valid", ShadowToast.getTextOfLatestToast());
        }
        EmailLoginActivityAudio noGender = fill("ann@example.com", "Ann", 0);
        assertEquals("Credentials Not Valid", ShadowToast.getTextOfLatestToast());
        // Six seconds is longer than the five-second delay of the valid path, so a null next
        // intent shows the refused input never starts the slides.
        Screens.idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(noGender).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active Wi-Fi network as disconnected, so otherwise valid input must be refused
        // with the connection toast instead.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        EmailLoginActivityAudio offline = fill("ann@example.com", "Ann", R.id.male_radio);
        assertEquals("Check Your Connection", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void slidesOpenedFromAMatchingScreenJustClose() {
        // Started directly with an empty intent rather than from sign-up.
        IntroActivityyy intro = Screens.start(IntroActivityyy.class, new Intent());
        button(intro, "SKIP").performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Skip must finish the slides without opening anything and must leave the intro flag
        // false.
        assertFalse(new PreferenceHandler(intro).getIntro());
    }
}
