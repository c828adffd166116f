/*
 * Tests the entry page FirstAdsPage, whose grid of app cells comes from AppsService and is cached
 * for a day in the pref preferences. setUp clears RequestApii's static lists and points the app at
 * a fresh AppsService, which counts grid requests and install reports per package; tearDown closes
 * it. The tests cover the daily cache, a failed download, and where each button leads.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.EmailLoginActivityAudio;
import standin.AppsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryPageTest {
    private static final String PACKAGE = "brilemex.voicechatwith.frdfun";
    private AppsService apps;

    @Before
    public void setUp() throws Exception {
        // A new process starts with empty lists.
        RequestApii.Appname.clear();
        RequestApii.Appicon.clear();
        RequestApii.Applink.clear();
        apps = new AppsService().pointAppAtIt();
    }

    @After
    public void tearDown() {
        apps.close();
    }

    private static RecyclerView grid(FirstAdsPage page) {
        return page.findViewById(R.id.recycle_view_exit);
    }

    private static String cellName(RecyclerView grid, int position) {
        // Reads a cell's app_name text. The view holder is null until the grid has laid out that
        // position, which is why the tests wait for layout before calling this.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void gridIsDownloadedOncePerDayAndInstallCountedOnce() {
        FirstAdsPage page = Screens.start(FirstAdsPage.class, new Intent());
        // AppsService's grid yields four cells; the names at positions 0 and 3 are checked once
        // layout is done.
        Screens.waitUntil("grid", () -> grid(page).getAdapter().getItemCount() == 4);
        Screens.waitUntil("layout", () -> grid(page).findViewHolderForAdapterPosition(3) != null);
        assertEquals("Photo Frames", cellName(grid(page), 0));
        assertEquals("QR Scanner", cellName(grid(page), 3));
        ImageView icon = grid(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon);
        Screens.waitUntil("icon", () -> icon.getDrawable() != null);
        // The first start of the day reports this app's install once, after a single grid request.
        Screens.waitUntil("install count", () -> apps.installCount(PACKAGE) == 1);
        assertEquals(1, apps.gridRequests());

        // The same day: from the cache, no request, and no second install count.
        RequestApii.Appname.clear();
        RequestApii.Appicon.clear();
        RequestApii.Applink.clear();
        FirstAdsPage again = Screens.start(FirstAdsPage.class, new Intent());
        assertEquals(4, grid(again).getAdapter().getItemCount());
        assertEquals(1, apps.gridRequests());

        // A new day downloads again.
        Context context = ApplicationProvider.getApplicationContext();
        // Overwriting curr_date with an older day makes the page download again, while the install
        // count stays at one.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("curr_date", "2000-01-01").commit();
        Screens.start(FirstAdsPage.class, new Intent());
        Screens.waitUntil("second download", () -> apps.gridRequests() == 2);
        assertEquals(1, apps.installCount(PACKAGE));
    }

    @Test
    public void failedDownloadLeavesGridEmpty() {
        // Closing the service before the page starts makes the download fail. The page then logs
        // response_login:null, shows no cells and leaves jsonObject at its default "0", so nothing
        // is cached.
        apps.close();
        FirstAdsPage page = Screens.start(FirstAdsPage.class, new Intent());
        Screens.waitUntil("failed download", () -> ShadowLog.getLogsForTag("response_login").stream()
                .anyMatch(log -> log.msg.equals("response_login:null")));
        assertEquals(0, grid(page).getAdapter().getItemCount());
        assertEquals("0", page.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("jsonObject", "0"));
    }

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        FirstAdsPage page = Screens.start(FirstAdsPage.class, new Intent());
        Screens.waitUntil("layout", () -> grid(page).findViewHolderForAdapterPosition(1) != null);

        // The cell at position 1 opens that app's store page; the more and rate buttons open
        // Const.MoreApp and this package's store page.
        grid(page).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.musicplayer"),
                shadowOf(page).getNextStartedActivity().getData());
        page.findViewById(R.id.getMoreButton).performClick();
        assertEquals(Uri.parse(Const.MoreApp), shadowOf(page).getNextStartedActivity().getData());
        page.findViewById(R.id.getRateButton).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE),
                shadowOf(page).getNextStartedActivity().getData());

        // Get started leads to email login until sign_up_pref holds signed_up true, and to
        // HomePage after that.
        page.findViewById(R.id.getStrtedButton).performClick();
        Screens.follow(page, EmailLoginActivityAudio.class);
        page.getSharedPreferences("sign_up_pref", Context.MODE_PRIVATE).edit().putBoolean("signed_up", true).commit();
        page.findViewById(R.id.getStrtedButton).performClick();
        Screens.follow(page, HomePage.class);

        page.findViewById(R.id.txt_start_privacy).performClick();
        Policy policy = Screens.follow(page, Policy.class);
        WebView webView = policy.findViewById(R.id.webview);
        // The privacy page loads a bundled asset, which must exist, and its back arrow finishes
        // the page.
        assertEquals("file:///android_asset/photofunways.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(policy.getAssets().open("photofunways.html"));
        policy.findViewById(R.id.backarrow).performClick();
        assertTrue(policy.isFinishing());

        // Pressing back on the entry page leads to ExitApp.
        page.onBackPressed();
        Screens.follow(page, ExitApp.class);
    }
}
