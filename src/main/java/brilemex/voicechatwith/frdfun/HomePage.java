package brilemex.voicechatwith.frdfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.CallDataaaCallWaitActivity;
import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.ConnectionCallActivity;

/**
 * Home screen with audio and video call entries. The video path shows an IronSource interstitial
 * first when one is ready.
 */
public class HomePage extends Activity {
    MyTextView video_call, audio_call;
    ProgressDialog pd;
    LinearLayout adView, layout;
    private StartAppAd startAppAd = new StartAppAd(this);
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);

    private InterstitialAd mInterstitialAd1, mInterstitialAd2;// GOOGLE DECLARATIONS


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        video_call = findViewById(R.id.video_call);
        audio_call = findViewById(R.id.audio_call);

        // IronSource interstitial setup
        IronSource.init(this, RequestApii.APP_KEYiron, IronSource.AD_UNIT.INTERSTITIAL);

        IntegrationHelper.validateIntegration(this);

        IronSource.loadInterstitial();
        // The listener acts only on close or a failed show. The other callbacks leave navigation to
        // the video_call click handler.
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             Invoked when Interstitial Ad is ready to be shown after load function is called
             */
            @Override
            public void onInterstitialAdReady() {

            }
            /**
             invoked when there is no Interstitial Ad available after calling load function.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {

            }
            /**
             Invoked when the Interstitial Ad Unit is opened

             */
            @Override
            public void onInterstitialAdOpened() {
            }
            /*
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {
                // Closing the ad continues to the video call screen, then loads the next
                // interstitial so a later tap can show one.
                startActivity(new Intent(HomePage.this, ConnectionCallActivity.class));
                IronSource.loadInterstitial();
            }
            /**
             * Invoked when Interstitial ad failed to show.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                startActivity(new Intent(HomePage.this, ConnectionCallActivity.class));
            }
            /*
             Invoked when the end user clicked on the interstitial ad, for supported networks only.
             */
            @Override
            public void onInterstitialAdClicked() {
            }
            /**
             * Invoked when the Interstitial Ad was shown successfully.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
            }
        });


        initialPermission();

        audio_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(HomePage.this, CallDataaaCallWaitActivity.class);
                startActivity(i);

            }
        });
        video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no interstitial ready, the call screen opens directly, so the user reaches
                // it either way.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();

                } else {
                    Intent i = new Intent(HomePage.this, ConnectionCallActivity.class);
                    startActivity(i);
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; StartApp is then notified and ExitApp
        // started.
        startAppAd.onBackPressed();
        Intent i = new Intent(HomePage.this, ExitApp.class);
        startActivity(i);
    }

    /**
     * Asks for camera, phone state and microphone on every onCreate. 232 is the request code that
     * identifies this request's result.
     */
    private void initialPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO}, 232);

    }


}
