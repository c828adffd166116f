/*
 * Runs the intro screen. onCreate initializes the StartApp SDK, shows its splash with the
 * user-defined spash layout, sets the intro layout and initializes the Mobile Ads SDK with
 * RequestApii.appid. Downloadad reads an ad configuration for this package on a worker thread and
 * copies its ad unit ids and app id into RequestApii's static fields, replacing the values held
 * there.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intro screen: shows the StartApp splash, then the Next button shows a StartApp ad and opens
 * FirstAdsPage whether or not the ad is displayed.
 */
public class FirstPAge extends AppCompatActivity {
    TextView txtnext;
    String responsestr;
    JSONObject jsonObject;
    JSONArray json_results;
    TransparentProgressDialog pd;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * super finishes this activity, then ExitApp opens with CLEAR_TOP so any activities above an
     * existing ExitApp are closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(FirstPAge.this, ExitApp.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized with the id from resources before the splash is requested and
        // before any StartAppAd is shown.
        StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(R.layout.spash));
        setContentView(R.layout.pageintro);
        // Reads RequestApii.appid at this moment, so a later change made by Downloadad does not
        // affect this call.
        MobileAds.initialize(this, RequestApii.appid);

        // Loading spinner dialog
        pd = new TransparentProgressDialog(this, R.drawable.spinner);

        txtnext = findViewById(R.id.txtnext);
        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both adHidden and adNotDisplayed navigate, so the user always reaches
                // FirstAdsPage.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent i = new Intent(FirstPAge.this, FirstAdsPage.class);
                        // CLEAR_TOP closes any activities above an existing FirstAdsPage instead
                        // of stacking another copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent i = new Intent(FirstPAge.this, FirstAdsPage.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });

            }
        });
    }

    /**
     * Downloads the ad configuration and stores it only in RequestApii's static fields; its "done"
     * or "error" result is not used by onPostExecute.
     */
    private class Downloadad extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            String packagename = getPackageName();

            // The request runs on this worker thread; a null response returns "error" and leaves
            // the static fields unchanged.
            responsestr = API
                    .callAPI(FirstPAge.this, "http://apps-service.example/api/ad_response.php", packagename);

            Log.i("response_login", "response_login:"
                    + responsestr);
            if (responsestr == null) {
                return "error";
            } else {
                try {

                    jsonObject = new JSONObject(responsestr);

                    // getJSONArray throws when "data" is missing or not an array, which ends in
                    // the catch and returns "error".
                    if (jsonObject.getJSONArray("data") != null) {
                        json_results = jsonObject.getJSONArray("data");

                        Log.e("Json", String.valueOf(json_results));
                        // Every item writes the same four fields, so with two items the second
                        // item's values remain. An item missing a key throws and leaves the fields
                        // set by earlier items.
                        for (int i = 0; i < json_results.length(); i++) {
                            jsonObject = (JSONObject) json_results
                                    .get(i);
                            RequestApii.adbanner = jsonObject.getString("ad_banner");
                            RequestApii.ad_inter = jsonObject.getString("ad_inter");
                            RequestApii.ad_native = jsonObject.getString("ad_native");
                            RequestApii.appid = jsonObject.getString("ad_appid");
                            Log.e("RequestApii.adbanner", RequestApii.adbanner);

                        }

                    }
                    return "done";
                } catch (final JSONException e) {
                    e.printStackTrace();
                    return "error";
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {


        }
    }
}
