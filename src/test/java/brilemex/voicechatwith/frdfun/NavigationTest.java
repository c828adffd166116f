/*
 * Robolectric tests of the path from launch to the entry page. The launcher intent must name the
 * splash screen, and six seconds of main-looper time must bring up the intro page. Next on the
 * intro page must open the entry page, and back on it must end the app. Each started screen is
 * created from the intent its predecessor fired, so the tests follow the same hand-offs the
 * running app makes.
 */
package brilemex.voicechatwith.frdfun;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.Splash;
import standin.AppsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void splashOpensIntroAfterSixSecondsAndNextOpensEntryPage() throws Exception {
        AppsService apps = new AppsService().pointAppAtIt();
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("brilemex.voicechatwith.frdfun");
        // The launch intent is checked and then reused to start the splash screen, so the test
        // starts it the way the launcher would.
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        Splash splash = Screens.start(Splash.class, launch);
        assertEquals("Voice Chat", ((TextView) splash.findViewById(R.id.appText)).getText().toString());

        // Splitting the wait into 5900 ms and then 100 ms pins the delay: nothing may start by 5.9
        // s, and the splash must be finishing by 6.0 s.
        Screens.idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Screens.idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        FirstPAge intro = Screens.follow(splash, FirstPAge.class);

        // No ad is ever shown, so Next goes straight on.
        intro.findViewById(R.id.txtnext).performClick();
        Screens.follow(intro, FirstAdsPage.class);
        // The service is closed only after the last screen has been reached.
        apps.close();
    }

    @Test
    public void backOnIntroPageEndsTheApp() {
        FirstPAge intro = Screens.start(FirstPAge.class, new Intent());
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        // The screen opened on back must itself be finishing straight after creation, so nothing
        // stays open.
        Activity exit = Screens.follow(intro, ExitApp.class);
        assertTrue(exit.isFinishing());
    }
}
