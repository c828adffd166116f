/*
 * Collects an email, a name and a gender, writes them to a Firebase Realtime Database node keyed
 * by a per-install id, and then moves on to the intro screen. onCreate sets up IronSource
 * interstitials, loads or creates the stored id, and binds the views. onResume records the sign-in
 * button's width once layout has run. A tap validates the input, checks the connection, writes a
 * CretiolnalDataa record, and waits for the first value event on that node. That event plays the
 * Lottie animation, and five seconds later it either shows a ready interstitial or calls
 * startCallActivity; when an ad is shown, the ad listener's close or show-failure callback does
 * the navigation instead.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.UUID;

import brilemex.voicechatwith.frdfun.MyEditText;
import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.TransparentProgressDialog;
import brilemex.voicechatwith.frdfun.models.CretiolnalDataa;
import brilemex.voicechatwith.frdfun.utils.Connection;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

public class EmailLoginActivityAudio extends AppCompatActivity {

    private final String TAG = "EmailLoginActivityAudio";
    /**
     * Width of the sign-in button as measured after layout; it stays 0 until the posted runnable
     * in onResume has run.
     */
    private int buttonDefaultWidth;
    public LottieAnimationView signInButton;
    private MyEditText emailTextField;
    private MyEditText nameTextField;
    public ProgressBar progressBar;
    /**
     * Gate for signInClicked: while false, a tap submits. A submission sets it to true, and
     * buttonClickDisable flips it.
     */
    private boolean buttonClicked = false;

    /**
     * Points at waitingusers/credentials in the named Firebase app; setUpFirebase rebuilds it on
     * each submission.
     */
    DatabaseReference rootRef;
    /**
     * Child of rootRef keyed by perm_uid; it is written and then watched during a submission.
     */
    DatabaseReference currentRef;

    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Stays empty until a radio button is clicked, and an empty value blocks submission.
     */
    private String gender = "";
    /**
     * Per-install id that onCreate loads or creates; it keys the database node, so a repeat
     * submission replaces the same record.
     */
    private String perm_uid;
    boolean initial = true;
    /**
     * Starts true and gates both the setup in onResume and submission.
     */
    private boolean isSourceValid = true;
    TransparentProgressDialog pd;

    /**
     * Sets signed_up and from_email in sign_up_pref, which Splash reads later, then opens
     * IntroActivityyy with FromEmail so that its checkLogin opens HomePage. finish() takes this
     * screen off the back stack. It is reached from the delayed step after a write and from two
     * interstitial callbacks.
     */
    public void startCallActivity() {
        SharedPreferences.Editor editor = getSharedPreferences("sign_up_pref", MODE_PRIVATE).edit();
        editor.putBoolean("signed_up", true);
        editor.putBoolean("from_email", true);

        editor.apply();
        Intent intent = new Intent(EmailLoginActivityAudio.this, IntroActivityyy.class);
        intent.putExtra("FromEmail", true);
        startActivity(intent);
        finish();
    }




    /**
     * Also hides the progress bar when the animation starts, and flips buttonClicked, so if it was
     * true the next signInClicked submits again.
     */
    private void buttonClickDisable(final Button button) {
        // Uses the width measured after layout in onResume. If that is still 0, the animation runs
        // from 0 to 0; for 240 it runs from 60 to 240.
        // Grows the button from a quarter of its default width back to the default width.
        final ValueAnimator expandAnimator = ValueAnimator.ofInt(buttonDefaultWidth / 4, buttonDefaultWidth);
        expandAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        setButtonWidth(button, valueAnimator);
                    }
                });

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
        });
        this.buttonClicked = !this.buttonClicked;
        expandAnimator.setDuration(300);
        expandAnimator.start();

    }

    /**
     * Must run after setContentView, since each view is looked up by id in the login layout.
     */
    public void init() {
        this.signInButton = findViewById(R.id.sign_in_button);
        this.emailTextField = findViewById(R.id.email_field);
        this.nameTextField = findViewById(R.id.name_field);
        this.progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException if no app with this name has been
     * initialized.
     */
    private void setUpFirebase() {
        FirebaseApp myApp = FirebaseApp.getInstance("mobologicsother");
        this.rootRef = FirebaseDatabase.getInstance(myApp).getReference("waitingusers/credentials");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.isSourceValid) {
            // Posting to the button defers the width read until after the pending layout pass;
            // read directly here, getMeasuredWidth could still return 0.
            this.signInButton.post(new Runnable() {
                @Override
                public final void run() {
                    onResumeEmailActivity();

                }
            });
            Drawable mDrawable = progressBar.getIndeterminateDrawable();
            if (mDrawable != null) {

                // mutate() gives this progress bar its own drawable state, so the white tint does
                // not spread to other views that share the drawable.
                Drawable mutableDrawable = mDrawable.mutate();
                DrawableCompat.setTint(mutableDrawable, Color.WHITE);
                progressBar.setProgressDrawable(mutableDrawable);
            }
        }
    }

    public void onResumeEmailActivity() {
        this.buttonDefaultWidth = signInButton.getMeasuredWidth();
    }

    /**
     * Submits only while buttonClicked is false; once a submission has set it, later taps only
     * log.
     */
    public void signInClicked(View view) {
        if (!this.buttonClicked) {
            Log.e("EmailLoginActivityAudio", "default size to small");
            buttonClickEnable();
        } else {
            Log.e("EmailLoginActivityAudio", "small to default size");
        }
    }
    /**
     * Checks run in order, and the first failure stops the method: for example, a valid email with
     * an empty name shows the toast and writes nothing. Without a connection, buttonClicked stays
     * false, so the user can tap again.
     */
    private void buttonClickEnable() {
        String email = this.emailTextField.getText().toString();
        String name = this.nameTextField.getText().toString();

        // The gender check means a radio button must have been clicked first.
        if (!isEmailValid(email) || name.equals("") || this.gender.equals("")) {
            Toast.makeText(EmailLoginActivityAudio.this,"Credentials Not Valid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!this.isSourceValid) {
            return;
        }
        if(Connection.isConnected(EmailLoginActivityAudio.this))
        {

            setUpFirebase();

            // perm_uid is set in onCreate before any click can arrive, so the child key is never
            // null here.
            currentRef = this.rootRef.child(perm_uid);
            CretiolnalDataa cretiolnalDataa = new CretiolnalDataa(email, name, gender);
            // The write is not awaited; the rest of the flow is driven by the listener added
            // below.
            currentRef.setValue(cretiolnalDataa);
            // Later taps submit nothing more.
            this.buttonClicked = true;
            // The listener removes itself on its first call, which plays the animation and
            // schedules the navigation 5 seconds later.
            currentRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    currentRef.removeEventListener(this);
                    signInButton.playAnimation();
                    Log.e(TAG, "initial");
                    Log.e(TAG, snapshot.toString());

                    // new Handler() binds to the calling thread's looper; Firebase delivers
                    // onDataChange on the main thread, so the delayed step runs there.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finaldataacall();
                        }
                    }, 5000); // 5000 is the delayed time in milliseconds.
                }

                // When an interstitial is ready, navigation waits for onInterstitialAdClosed, or
                // onInterstitialAdShowFailed, instead of happening here.
                public void finaldataacall(){
                    if (IronSource.isInterstitialReady()){
                        IronSource.showInterstitial();
                    }
                    else{
                        startCallActivity();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        else
        {

            Toast.makeText(EmailLoginActivityAudio.this,"Check Your Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the animator's current value into the layout width and asks for a new layout so the
     * width takes effect; the Integer cast holds because the animator is built with ofInt.
     */
    static void setButtonWidth(Button button, ValueAnimator expandAnimator) {
        button.getLayoutParams().width = ((Integer) expandAnimator.getAnimatedValue()).intValue();
        button.requestLayout();
    }

    /**
     * The gender is set on any click of either radio button, whether it ends up checked or not;
     * clicks from other views leave it unchanged.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.female_radio:
                if (checked) {
                    Log.e(this.TAG, "female radio clicked");
                }
                this.gender = "female";
                return;
            case R.id.male_radio:
                if (checked) {
                    Log.e(this.TAG, "male radio clicked");
                }
                this.gender = "male";
                return;
            default:
                return;
        }
    }

    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Returns a random version-4 UUID as a 36-character string; onCreate calls it only when no id
     * is stored.
     */
    private String getUid() {
        Log.e(this.TAG, "getUid()");
        return UUID.randomUUID().toString();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.e(this.TAG, "onPause");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(this.TAG, "onDestroy");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        pd = new TransparentProgressDialog(this, R.drawable.spinner);
        // Sets up IronSource for interstitials only, before the load call and the listener below.
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        // The integration check writes its results to the log.
        IntegrationHelper.validateIntegration(this);
        IronSource.loadInterstitial();
        // Only the close and show-failure callbacks act, and both navigate through
        // startCallActivity, which is why finaldataacall does not navigate after showing an ad.
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {

            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param error - will provide a reason for the load fail.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {

            }

            /**
             * Invoked when the Interstitial Ad Unit is opened
             */
            @Override
            public void onInterstitialAdOpened() {

            }

            /*
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {

                startCallActivity();
                // Starts loading the next interstitial once the shown one has closed.
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            /**
             * Invoked when the ad fails to show.
             *
             * @param error - will provide a reason for the show fail.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                startCallActivity();
            }

            /**
             * Invoked when the end user clicked on the interstitial ad, for supported networks only.
             */
            @Override
            public void onInterstitialAdClicked() {

            }
        });


        PreferenceHandler prefs = new PreferenceHandler(this);
        // A stored value of default, in any letter case, counts as having no id: a new one is
        // generated and saved so that later launches reuse it.
        if (prefs.getUID().equalsIgnoreCase("default")) {
            perm_uid = getUid();
            prefs.setUID(perm_uid);
        } else {
            perm_uid = prefs.getUID();
        }
        // Runs last, after the ad setup and the id, and before any onResume can reach signInButton
        // or progressBar.
        init();
    }
}
