/*
 * Matches this user with another for an audio call through a shared Firebase Realtime Database
 * list under waitingusers/users, where each child is keyed by a user's permanent uid. A search
 * attaches a one-shot listener to the list. If some other entry is waiting, this user rewrites it
 * as not waiting with its own uid as the other party, then joins the room named by that entry's
 * temp uid. Otherwise it adds its own waiting entry and starts a ten-second give-up timer. A
 * second listener on its own entry notices when someone flips it to not waiting, then joins the
 * room named by its own temp uid. Joining checks permissions, launches the call activity and
 * removes the own entry; lifecycle callbacks, a cancel tap and an incoming phone call also remove
 * it.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.UUID;

import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.TransparentProgressDialog;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.Certification;
import brilemex.voicechatwith.frdfun.models.UserDataMaodel;
import brilemex.voicechatwith.frdfun.utils.Connection;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ConnectionCallActivity extends AppCompatActivity {

    private static final int CONNECTION_REQUEST = 1;
    /**
     * Result code the call activity returns when a call connected; onActivityResult treats any
     * other code as not connected.
     */
    private final int CONNECTED_FLAG = 112;
    private final int ERROR_FLAG = -112;
    private static final int RC_CALL = 111;
    private static final int RC_CALL2 = 222;
    public String TAG = "ConnectionCallActivity";
    DatabaseReference currentRef;
    SpinKitView spinKitView;
    Button startCallButton;
    private FrameLayout mBannerParentLayout;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * Set when the call activity is launched and cleared when it returns; while it is set, onStop
     * leaves the own waiting entry alone.
     */
    private boolean _calling = false;
    private TelephonyManager telephonyManager;
    private int adposs = 0;
    private PreferenceHandler preferenceHandler;
    /**
     * Id for the current search; when this user is found by someone else, both sides use this
     * value as the call room id.
     */
    public String temp_uid;
    /**
     * Stable id of this user, kept across launches by PreferenceHandler; it is the key of the own
     * node in the waiting list.
     */
    public String perm_uid;
    /**
     * True from the start of a search until it is cancelled, given up or ended. It turns the call
     * button into cancel, and the own-node listener needs it to be true before it joins a call.
     */
    public boolean callButtonCancellable = false;
    TransparentProgressDialog pd;
    /**
     * When true, the next snapshot from the own-node listener is ignored, because Firebase
     * delivers the current value right after a listener is attached. onResume and connectToRoom
     * set it.
     */
    public boolean calledListenerInitial = true;
    /**
     * Room id handed to connect(): the own temp uid, or the callee's temp uid when this user found
     * the partner.
     */
    private String callTempUid;
    /**
     * True while a search is active; the give-up timer only acts while it is still true, so
     * connecting, cancelling or an incoming call defuse the timer by clearing it.
     */
    public boolean handlerBoolean = false;
    /**
     * Perm uid of the other party: read from the own node when this user is called, or this user's
     * own perm uid when it calls.
     */
    public String otherUid = "";

    /**
     * The waiting list; each child is keyed by a perm uid.
     */
    DatabaseReference rootRef = null;
    /**
     * Watches the own node; kept in a field so it can be detached in connectToRoom and onDestroy,
     * and before it is re-added in onResume.
     */
    private ValueEventListener currentUserValueEventListener;
    /**
     * One shared handler for the give-up timer, so a new wait can clear the previous timer.
     */
    private final Handler stopWaitingHandler = new Handler();
    private CallStateListener customPhoneListener;
    /**
     * True when this user claimed someone else's entry, false when its own entry was claimed.
     */
    public boolean weCalling = false;

    @Override
    public void onStop() {
        super.onStop();
        // Remove the current user from the waiting list unless a call is in progress
        if (!_calling) {
            if (currentRef != null) {
                currentRef.removeValue();
            }
        }
    }

    /**
     * Each call yields a fresh random UUID, used both for the first perm uid and for every temp
     * uid.
     */
    private String getUid() {
        Log.e(TAG, "getUid()");
        return UUID.randomUUID().toString();
    }

    /**
     * Deletes the waiting-list child with this key; with perm_uid it withdraws this user, and the
     * own-node listener then sees a missing value and does nothing.
     */
    public void removeNode(String uid) {
        Log.e(TAG, "removeNode()" + uid);
        rootRef.child(uid).removeValue();
    }


    private void log(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("VALUE", String.valueOf(resultCode));
        _calling = false;
        log("onActivityResult with request : "
                + requestCode);
        if (resultCode == CONNECTED_FLAG) {

            currentRef.removeValue();
            Log.e(TAG,"Connected");
            // A fresh temp uid so that the next wait is in a new room and does not reuse the
            // finished one.
            temp_uid=getUid();
            callTempUid = temp_uid;
            spinKitView.setVisibility(View.INVISIBLE);
            callButtonCancellable=false;

            Intent rat=new Intent(this,RateActivityy.class);
            startActivityForResult(rat,201);

        } else {

            currentRef.removeValue();
            // A call this user placed left the callee's room id here; the own room is the temp
            // uid again.
            callTempUid = temp_uid;
            spinKitView.setVisibility(View.INVISIBLE);
            callButtonCancellable=false;
            Log.e(TAG,"onActivityResult Not Connected "+resultCode+""+requestCode);
        }
    }



    /**
     * Schedules a new search eight seconds later with a fresh temp uid; handlerBoolean is set at
     * once, although the search itself starts only after the delay.
     */
    public void startNewCall() {
        Log.e(TAG, "startNewCall called");
        temp_uid = getUid();
        callTempUid = temp_uid;
        handlerBoolean = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNewCallVideoCallWaitActivity();
            }
        }, 8000);
    }

    /**
     * Body of the delayed restart: it marks the search as running and queries the list when the
     * device is online, and otherwise only hides the spinner.
     */
    public void startNewCallVideoCallWaitActivity() {

        Log.e(TAG, "inside handler");
        callButtonCancellable = true;


        if (Connection.isConnected(ConnectionCallActivity.this)) {
            spinKitView.setVisibility(View.VISIBLE);
            checkForOtherPerson();
        } else {
            spinKitView.setVisibility(View.INVISIBLE);
        }
    }

    public void startCallStopListener() {
        Log.e(TAG, "startCallStopListener()");
        // A new wait removes the timer of an earlier one, which would otherwise end it early.
        stopWaitingHandler.removeCallbacksAndMessages(null);
        // After 10 000 ms with no match, the wait is abandoned.
        stopWaitingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                stopWaiting();

            }
        }, 1000*10);
    }

    /**
     * Gives up a wait. Only if the search is still active does it tell the user, drop the own
     * entry and return the button to start.
     */
    public void stopWaiting() {
        Log.e(TAG, "stopWaiting()");
        if (handlerBoolean) {
            Log.e(TAG, "stopWaiting() _calling is false");
            Toast.makeText(ConnectionCallActivity.this, "All users are busy, try again after a moment", Toast.LENGTH_SHORT).show();
            removeNode(perm_uid);
            callButtonCancellable = false;
            spinKitView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


                finish();


    }

    /**
     * Creates a large IronSource banner and places it first in the ad container. Only a successful
     * load changes the container's visibility.
     */
    private void createAndloadBanner() {
        ISBannerSize size = ISBannerSize.LARGE;

        // init the banner
        IronSource.init(ConnectionCallActivity.this, ("YOUR_IRONSOURCE_APP_KEY"), IronSource.AD_UNIT.BANNER);

        mIronSourceBannerLayout = IronSource.createBanner(this, size);

        mBannerParentLayout = findViewById(R.id.ad_native);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mBannerParentLayout.addView(mIronSourceBannerLayout, 0, layoutParams);

        if (mIronSourceBannerLayout != null) {
            // set the banner listener
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // banner was loaded successfully
                    mBannerParentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // banner was not loaded
                }

                @Override
                public void onBannerAdClicked() {
                    // called when a Banner was clicked
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // called when BN screen is shown above the activity
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // called when BN screen was dismissed, and the user returns to the activity
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // called when user leaves the application (will go to background)
                }
            });
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocall_wait);

        createAndloadBanner();

        preferenceHandler = new PreferenceHandler(ConnectionCallActivity.this);

        // "default" marks that no id is stored yet; the first launch creates an id and saves it,
        // and later launches reuse it.
        if (preferenceHandler.getUID().equalsIgnoreCase("default")) {

            perm_uid = getUid();
            preferenceHandler.setUID(perm_uid);

        } else {

            perm_uid = preferenceHandler.getUID();
        }


        Log.e(TAG, "permanentUID = " + perm_uid);
        temp_uid = getUid();
        callTempUid = temp_uid;
        // perm_uid must be settled before this call, because setUpFirebase builds currentRef from
        // it, and onResume, which follows onCreate, attaches the own-node listener to currentRef.
        checkAppSource();
    }


    /**
     * Wires the views and the phone listener, then the database references, then the certificates;
     * a certificate failure is only logged, and the screen keeps going.
     */
    private void checkAppSource() {
        init();
        setUpFirebase();
        try {
            setCertificate();
        } catch (CertificateException e) {
            Log.e("Certificate", "Certification exception");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("Certificate", "NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.e("Certificate", "KeyStoreException");
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e("Certificate", "KeyManagementException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Certificate", "IOException");
            e.printStackTrace();
        }
    }

    private void setCertificate() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        Log.e("Certificate", "setCertificate");
        Certification.setCertificates(ConnectionCallActivity.this);
    }

    /**
     * Registers CallStateListener for call-state changes; onDestroy unregisters it with
     * LISTEN_NONE.
     */
    public void init() {
        startCallButton = findViewById(R.id.call_button);
        spinKitView = findViewById(R.id.spin_kit);
        customPhoneListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Both paths end with the same two references. The from_email path also marks the sign-up as
     * done, clears the flag and returns early.
     */
    private void setUpFirebase() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences prefs = getSharedPreferences("sign_up_pref", MODE_PRIVATE);
        boolean fromEmail = prefs.getBoolean("from_email", false);
        if (fromEmail) {
            Log.e(TAG, "from email true");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("signed_up", true);
            editor.putBoolean("from_email", false);
            editor.apply();

            FirebaseDatabase dbi = FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother"));
            rootRef = dbi.getReference("waitingusers").child("users");
            currentRef = rootRef.child(perm_uid);
            return;
        } else {
            Log.e(TAG, "from email false");
        }

        Log.e(TAG, "setUpFirebase: creating firebase instance");
        FirebaseDatabase dbi = FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother"));

        rootRef = dbi.getReference("waitingusers").child("users");
        currentRef = rootRef.child(perm_uid);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    /**
     * Removes the waiting-list entry and the listeners on teardown whether or not a call happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);

        if (currentRef != null) {
            currentRef.removeEventListener(currentUserValueEventListener);
            currentRef.removeValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        IronSource.onResume(this);

        calledListenerInitial = true;


        setCurrentFirebaseListeners();
    }

    /**
     * Writes to the "pref" file with commit, which blocks until the value is stored.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "0" when the key is absent.
     */
    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        String username = sharedPreferences.getString(key, "0");
        return username;
    }

    /**
     * With all three permissions present, it joins callTempUid at once. Otherwise it asks, and the
     * annotation makes EasyPermissions call connect again once request RC_CALL is fully granted,
     * through onRequestPermissionsResult.
     */
    @AfterPermissionGranted(RC_CALL)
    public void connect() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};


        if (EasyPermissions.hasPermissions(this, perms)) {


            connectToRoom(callTempUid);
        } else {
            EasyPermissions.requestPermissions(this, "Need some permissions",
                    RC_CALL, perms);
        }
    }

    /**
     * Marks the call as running, defuses the give-up timer and detaches the own-node listener
     * before launching. This way neither the node removal that follows nor the call itself can
     * trigger another connect; onResume re-attaches the listener later.
     */
    private void connectToRoom(String roomId) {
        Intent intent = new Intent(this, CallConnectAudioActivityy.class);
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        _calling = true;
        handlerBoolean = false;
        calledListenerInitial = true;
        currentRef.removeEventListener(currentUserValueEventListener);
        startActivityForResult(intent, CONNECTION_REQUEST);
        removeNode(perm_uid);
    }

    /**
     * Claims a waiting user: rewriting their node with waiting false and this user's perm uid as
     * the other party is what fires their own-node listener. For example, entry (B, tB, "", true)
     * becomes (B, tB, A, false), and A joins room tB, which is also B's own temp uid.
     */
    public void callThisPerson(UserDataMaodel userData) {
        Log.e(TAG, "call this person" + userData.getUid_perm() + " and is " + userData.isWaiting());
        DatabaseReference otherUserRef = rootRef.child(userData.getUid_perm());
        otherUid = perm_uid;
        weCalling = true;
        Log.e(TAG, "other person ref " + otherUserRef.toString());
        otherUserRef.setValue(new UserDataMaodel(userData.getUid_perm(), userData.getUid_temp(), otherUid, false));

        Log.e(TAG, "update other person");


        callTempUid = userData.getUid_temp();
        connect();
    }

    /**
     * While showAgreementDialog() is true, a tap shows the policy dialog, and agreeing runs the
     * same toggle as the else branch. In that toggle, callButtonCancellable false means the tap
     * starts a search; true means it cancels the search and withdraws the own entry.
     */
    public void startCallClicked(View view) {
        if (preferenceHandler.showAgreementDialog()) {

            new MaterialDialog.Builder(ConnectionCallActivity.this)
                    .title("POLICY AGREEMENT")
                    .content("Please Note that you cannot engage in any activity involving spam, nudity, sexual or abusive material on Live Chat app. Violations of this policy may result in immediate termination from using this app.\n\nIf you are under the age of 13, you may not download or use Live Chat.\n\nApplication does not store or share any of this information for any third party. We strongly advise our users not to share any personal information on video calls.\n\n" +
                            "This is a very secure application. It does not collect any information and allows you to be complete anonymous.\n\nHave fun!")
                    .positiveText("I AGREE")
                    .positiveColor(Color.parseColor("#07A9F9"))
                    .negativeText("DISAGREE")
                    .negativeColor(Color.parseColor("#CE0011"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startCallClickedVideoCallWaitActivity(dialog, which);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    onPolicyDisagreed(dialog, which);

                }
            }).show();
        } else {
            if (!callButtonCancellable) {
                Log.e(TAG, "start clicked");


                if (Connection.isConnected(ConnectionCallActivity.this)) {
                    callButtonCancellable = true;

                    spinKitView.setVisibility(View.VISIBLE);
                    checkForOtherPerson();
                    handlerBoolean = true;
                } else {
                    Toast.makeText(ConnectionCallActivity.this, "Check Your Internet Connectivitiy", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "cancel clicked");
                spinKitView.setVisibility(View.INVISIBLE);

                callButtonCancellable = false;
                removeNode(perm_uid);
                handlerBoolean = false;
            }
        }
    }

    /**
     * Records the agreement through insertAgreement(false), then toggles between start and cancel
     * exactly like the non-dialog branch of startCallClicked.
     */
    public void startCallClickedVideoCallWaitActivity(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        preferenceHandler.insertAgreement(false);
        if (!callButtonCancellable) {
            Log.e(TAG, "start clicked");


            if (Connection.isConnected(ConnectionCallActivity.this)) {
                callButtonCancellable = true;

                spinKitView.setVisibility(View.VISIBLE);
                checkForOtherPerson();
                handlerBoolean = true;
            } else {
                Toast.makeText(ConnectionCallActivity.this, "Check Your Internet Connectivitiy", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "cancle clicked");
            spinKitView.setVisibility(View.INVISIBLE);

            callButtonCancellable = false;
            removeNode(perm_uid);
            handlerBoolean = false;


        }
    }

    /**
     * Only informs the user; no search is started and no state changes.
     */
    public void onPolicyDisagreed(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

        Toast.makeText(ConnectionCallActivity.this, "You Cannot Make Calls Without Agreeing to Policy", Toast.LENGTH_SHORT).show();
    }


    /**
     * Only the ringing state is handled; idle and off-hook states are ignored.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Stop waiting for a partner when there is an incoming call
                removeNode(perm_uid);
                callButtonCancellable = false;
                spinKitView.setVisibility(View.INVISIBLE);
                handlerBoolean = false;
                Toast.makeText(ConnectionCallActivity.this, "Incoming: " + incomingNumber, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One-shot scan of the whole list. Every onDataChange path detaches the listener, either after
     * claiming the first other waiting user or after adding this user as waiting.
     */
    private void checkForOtherPerson() {
        Log.e(TAG, "check for other person");
        rootRef.addValueEventListener(new ValueEventListener() {
            @Override

            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e(TAG + "datachange", "checkForOtherPerson");
                long count = dataSnapshot.getChildrenCount();

                // An empty list means there is nobody to call, so this user becomes the waiting
                // one, with an empty other uid, and starts the give-up timer.
                if (!dataSnapshot.exists() || count < 1) {
                    Log.e(TAG, "not exist add to list");

                    rootRef.removeEventListener(this);

                    rootRef.child(perm_uid).setValue(new UserDataMaodel(perm_uid, temp_uid, "", true));
                    startCallStopListener();


                } else {
                    // calcount tracks the position so the last child can be recognised. With three
                    // children and none that fits, the third pass has calcount 3 == count 3 and
                    // writes the own waiting entry.
                    long calcount = 0;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        UserDataMaodel userData = snapshot.getValue(UserDataMaodel.class);
                        calcount = calcount + 1;
                        // A child that cannot be mapped yields null, and this user's own node can
                        // still be marked waiting after a crash. Neither is called; both are still
                        // counted, so the last-child check below can still fire.
                        if (userData != null && userData.isWaiting() && !perm_uid.equals(userData.getUid_perm())) {
                            callThisPerson(userData);
                            rootRef.removeEventListener(this);
                            break;
                        } else {


                            if (calcount == count) {
                                Log.e(TAG, "not exist add to list");

                                rootRef.removeEventListener(this);

                                rootRef.child(perm_uid).setValue(new UserDataMaodel(perm_uid, temp_uid, "", true));
                                startCallStopListener();
                            }

                        }
                    }
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Failed to read value.", error.toException());
            }
        });

    }

    private void setCurrentFirebaseListeners() {
        Log.e(TAG, "setCurrentFirebase");

        // Removing the previous listener first keeps a single listener on the own node across
        // repeated onResume calls.
        if (currentUserValueEventListener != null)
            currentRef.removeEventListener(currentUserValueEventListener);

        currentUserValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserDataMaodel data = dataSnapshot.getValue(UserDataMaodel.class);

                    Log.e(TAG + "setCurrentFirebase ", "datachange Value is: " + data.getUid_perm());
                    // Joins only when the snapshot is not the initial one, the node is no longer
                    // waiting and a search is running; the node then holds the caller's perm uid,
                    // and callTempUid is still the own temp uid that the caller joins. Any skipped
                    // snapshot clears calledListenerInitial, so that rule skips only the first
                    // one.
                    if (calledListenerInitial || data.isWaiting() || !callButtonCancellable) {

                        Log.e(TAG, "value is not waiting");
                        calledListenerInitial = false;

                    } else {

                        Log.e(TAG, "value is waiting");
                        weCalling = false;

                        otherUid = data.getOtheruid();
                        connect();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "setCurrentFirebase Failed to read value.", error.toException());
            }
        };
        currentRef.addValueEventListener(currentUserValueEventListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like back and finishes the screen; how_to_use opens the intro screen, and
        // other items go to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.how_to_use:
                startActivity(new Intent(this, IntroActivityyy.class ));
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result is what lets EasyPermissions call connect again through
        // @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


}
