/*
 * Runs the screen that follows the intro. It shows a large IronSource banner, a three-column grid
 * of other apps, and buttons to start, see more apps, rate the app and read the policy. The app
 * list comes from a server response that is cached as raw JSON in the "pref" preferences next to
 * the day it was stored, and the cache is reset when the day changes. onCreate either parses that
 * cache or starts DownloadJSON1, and both paths refill the three static lists in RequestApii in
 * step before refreshing the grid's adapter. The Start button shows a StartApp ad and then routes
 * by a stored sign-up flag, while AppDownloadCounter reports to the server on the first run only.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.EmailLoginActivityAudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstAdsPage extends AppCompatActivity {
    /**
     * Created with this activity as its context. The Start button uses it and navigates only from
     * its adHidden or adNotDisplayed callbacks, so the user moves on whether or not an ad appears.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Key of the boolean kept in the preferences file named after the package; checkNewInstall
     * sets it to true on the first run.
     */
    private static String INSTALL_PREF = "new_install";
    ListView lv_data;
    private TextView privacyPolicy;
    private ImageView Ratebtn;
    /**
     * Reused both for the whole response and for each list item while parsing, by onCreate on the
     * main thread and by DownloadJSON1 on its worker thread.
     */
    JSONObject jsonObject;
    JSONArray json_results;
    String responsestr;
    RecyclerView recyclerView;

    //IronSourceBannerLayout Banner
    private IronSourceBannerLayout mIronSourceBannerLayout;
    private FrameLayout mBannerParentLayout;

    /**
     * Initializes IronSource for banners with the key in RequestApii, creates a large banner,
     * inserts it into the adnative frame at full width, attaches a listener and only then requests
     * the ad.
     */
    private void createAndloadBanner() {
        //To create a banner call createBanner method with an instance of the activity
        ISBannerSize size = ISBannerSize.LARGE;
        IronSource.init(this, RequestApii.APP_KEYiron, IronSource.AD_UNIT.BANNER);
        mIronSourceBannerLayout = IronSource.createBanner(this, size);
        mBannerParentLayout = findViewById(R.id.adnative);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Index 0 places the banner before any children already in the frame.
        mBannerParentLayout.addView(mIronSourceBannerLayout, 0, layoutParams);
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                // Only a successful load changes the container's visibility; the other callbacks
                // take no action.
                @Override
                public void onBannerAdLoaded() {
                    // called after a banner ad has been successfully loaded
                    //When the banner is ready, add it to the screen.
                    mBannerParentLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // called after a banner has attempted to load an ad but failed.
                }

                @Override
                public void onBannerAdClicked() {
                    // called after a banner has been clicked.
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // called when a banner is about to present a full screen content.
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // called after a full screen content has been dismissed
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // called when a user would be taken out of the application context.
                }
            });

            // The listener is attached before this request, so a load result can reach it.
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firstpage);
        OneSignal.startInit(this)
                .init();

        FrameLayout addNativeUI = findViewById(R.id.adnative);
        createAndloadBanner();
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The day is a year-month-day string, so two launches on the same day produce equal
        // strings and the comparison below treats them as one day.
        String currdate = format.format(date);

        // The cached app list is dropped once a day
        String cd = getpreferences("curr_date");
        // getpreferences returns "0" for a missing key, so this branch runs when no day has been
        // stored yet and only records today.
        if (cd.equalsIgnoreCase("0"))
            SavePreferences("curr_date", currdate);
        else {
            // Example: the stored day is the previous day and differs from today, so today is
            // stored and the cache is reset to "0", which forces the download below; a second
            // launch on the same day skips this and reuses the cache.
            if (!getpreferences("curr_date").equalsIgnoreCase(currdate)) {
                SavePreferences("curr_date", currdate);
                SavePreferences("jsonObject", "0");
            }
        }


        // "0" means there is no cached response, either because none was ever saved or because the
        // day check reset it.
        if (getpreferences("jsonObject").equalsIgnoreCase("0"))
            new DownloadJSON1().execute();
        else {
            try {
                // The static lists are emptied before refilling, so creating this activity again
                // does not append the same apps twice.
                RequestApii.Appname.clear();
                RequestApii.Applink.clear();
                RequestApii.Appicon.clear();
                jsonObject = new JSONObject(getpreferences("jsonObject"));
                // getJSONArray throws a JSONException when "data" is missing or not an array, so
                // that case reaches the catch below and starts a download instead of returning
                // null.
                if (jsonObject.getJSONArray("data") != null) {
                    json_results = jsonObject.getJSONArray("data");

                    // The download starts in the background while the loop below runs zero times
                    // on the empty array.
                    if (json_results.length() == 0)
                        new DownloadJSON1().execute();
                    // Each item needs string values for appName, appIcon and appPackageName, and
                    // the three lists grow together so index i in each refers to the same app. A
                    // missing key throws, which keeps the items read so far and starts a download.
                    for (int i = 0; i < json_results.length(); i++) {
                        jsonObject = (JSONObject) json_results
                                .get(i);

                        String appName = jsonObject.getString("appName");
                        String appIcon = jsonObject.getString("appIcon");
                        String appPackageName = jsonObject.getString("appPackageName");

                        RequestApii.Appname.add(appName);
                        RequestApii.Appicon.add(appIcon);
                        RequestApii.Applink.add(appPackageName);

                    }
                    // On a fresh instance adapterStart is still null here because it is created
                    // further down, so this refresh is skipped and the new adapter is built over
                    // the lists already filled.
                    if (adapterStart != null)
                        adapterStart.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable cached list is downloaded again, as an empty one is.
                new DownloadJSON1().execute();
            }
        }


        recyclerView = findViewById(R.id.recycle_view_exit);

        // checkNewInstall returns false only when its flag was not yet stored, and then stores it,
        // so the counter request goes out on the first run only.
        if (!checkNewInstall(this)) {
            AppDownloadCounter downloadCounter = new AppDownloadCounter();
            downloadCounter.execute();
        }
        privacyPolicy = findViewById(R.id.txt_start_privacy);
        startAct = findViewById(R.id.getStrtedButton);
        moreact = findViewById(R.id.getMoreButton);
        Ratebtn = findViewById(R.id.getRateButton);


        // The three-column adapter is attached after the cached lists are filled; a download
        // started above refreshes it from DownloadJSON1.onPostExecute when it completes.
        adapterStart = new AdsLoadAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterStart);

        startAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View byt) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        // signed_up defaults to false, so a device with no stored sign-up goes to
                        // the email login and only a stored true goes to HomePage.
                        SharedPreferences prefs = getSharedPreferences("sign_up_pref", MODE_PRIVATE);
                        boolean restoredAccess = prefs.getBoolean("signed_up", false);
                        if (restoredAccess == true) {
                            Log.e("Splash", "signed_up true");
                            Intent i = new Intent(FirstAdsPage.this, HomePage.class);
                            startActivity(i);
                        } else {
                            Log.e("Splash", "signed_up false");
                            Intent i = new Intent(FirstAdsPage.this, EmailLoginActivityAudio.class);
                            startActivity(i);

                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        // Uses the same routing as adHidden, so an ad that fails to show does not
                        // stop the user.
                        SharedPreferences prefs = getSharedPreferences("sign_up_pref", MODE_PRIVATE);
                        boolean restoredAccess = prefs.getBoolean("signed_up", false);
                        if (restoredAccess == true) {
                            Log.e("Splash", "signed_up true");
                            Intent i = new Intent(FirstAdsPage.this, HomePage.class);
                            startActivity(i);
                        } else {
                            Log.e("Splash", "signed_up false");
                            Intent i = new Intent(FirstAdsPage.this, EmailLoginActivityAudio.class);
                            startActivity(i);

                        }
                    }
                });

            }
        });
        moreact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Const.MoreApp address in any app that can view it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.MoreApp)));
            }
        });

        Ratebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens this app's own store listing, built from the package name at run time.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Policy.class);

                // CLEAR_TOP finishes any activities above an existing Policy instance instead of
                // stacking another copy on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
            }
        });
    }

    private ImageView startAct, moreact;


    /**
     * Returns whether the first-run flag was already stored, and stores it as a side effect. The
     * first call returns false and every later call returns true while the preference remains.
     */
    public static boolean checkNewInstall(Context context) {
        SharedPreferences registered = context.getSharedPreferences(context.getPackageName(),
                MODE_PRIVATE);
        boolean haveRegistered = registered.getBoolean(INSTALL_PREF, false);

        if (haveRegistered) {
            // Already been here before.
            return true;
        } else {
            // First run: remember it.
            SharedPreferences.Editor edit = registered.edit();
            edit.putBoolean(INSTALL_PREF, true);
            // commit writes synchronously, so the flag is saved before false is returned.
            edit.commit();
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity by default, and ExitApp is opened after it.
        super.onBackPressed();
        Intent i = new Intent(FirstAdsPage.this, ExitApp.class);
        startActivity(i);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume lifecycle event to IronSource.
        IronSource.onResume(this);
    }

    /**
     * Writes one string to the "pref" file with a synchronous commit; getpreferences reads the
     * same file, so the next read sees the value at once.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getpreferences(String key) {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // "0" is the default for a missing key and serves as the not-set marker for both curr_date
        // and jsonObject.
        String restoredText = prefs.getString(key, "0");
        return restoredText;
    }

    /**
     * Assigned in onCreate after the cache is read; both refresh points check it for null.
     */
    private AdsLoadAdapter adapterStart;

    /**
     * Fetches the app list for this package on a worker thread, caches the raw response, refills
     * the shared lists and refreshes the grid on the main thread.
     */
    private class DownloadJSON1 extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Context context = getApplicationContext();
            String packagename = context.getPackageName();
            responsestr = API
                    .startSynchronousGetRequest(FirstAdsPage.this, "http://apps-service.example/api/GetAppGrid.php", packagename);

            Log.i("response_login", "response_login:"
                    + responsestr);
            // On a null response nothing is cached or cleared, so the lists and the stored value
            // stay as they were.
            if (responsestr == null) {
                return "error";
            } else {
                try {

                    jsonObject = new JSONObject(responsestr);
                    Log.e("Json", String.valueOf(jsonObject));

                    // The raw response is cached before "data" is read, so a response without a
                    // valid "data" array is still stored; the next launch of the day fails to
                    // parse it and downloads again.
                    SavePreferences("jsonObject", "" + jsonObject);

                    // The lists are cleared only after the response parsed as JSON; if a later
                    // item fails, the lists keep the items read before it.
                    RequestApii.Appname.clear();
                    RequestApii.Applink.clear();
                    RequestApii.Appicon.clear();

                    if (jsonObject.getJSONArray("data") != null) {
                        json_results = jsonObject.getJSONArray("data");

                        for (int i = 0; i < json_results.length(); i++) {
                            jsonObject = (JSONObject) json_results
                                    .get(i);

                            String appName = jsonObject.getString("appName");
                            String appIcon = jsonObject.getString("appIcon");
                            String appPackageName = jsonObject.getString("appPackageName");

                            RequestApii.Appname.add(appName);
                            RequestApii.Appicon.add(appIcon);
                            RequestApii.Applink.add(appPackageName);


                        }
                    }
                    // onPostExecute does not inspect "done" or "error" and refreshes the grid in
                    // both cases.
                    return "done";
                } catch (final JSONException e) {
                    e.printStackTrace();
                    return "error";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where the adapter can be notified.
            if (adapterStart != null)
                adapterStart.notifyDataSetChanged();

        }
    }

    /**
     * Sends one request with this package name to the app-count endpoint and only logs the
     * response.
     */
    private class AppDownloadCounter extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's responsestr, so this request never overwrites the field that
         * DownloadJSON1 uses.
         */
        String responsestr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Context context = getApplicationContext();
            String packagename = context.getPackageName();
            responsestr = API
                    .startSynchronousGetRequest(FirstAdsPage.this,
                            "http://apps-service.example/api/SaveAppCount.php",
                            packagename);

            Log.i("response_login", "response_login:"
                    + this.responsestr);
            // The result is null; onPostExecute logs the field stored above instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_que", "res_que : " + this.responsestr);
        }

    }

}
