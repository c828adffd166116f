/*
 * Matches this device with another user for an audio call through a shared database list of
 * waiting users, keyed by each user's permanent id. Pressing start scans the list. If another user
 * is waiting, it overwrites their entry with waiting=false and our id, then joins the room named
 * by their temporary id. Otherwise it adds its own waiting entry and arms a 10-second timeout. A
 * listener on its own entry sees when another device does the same to it, and then joins the room
 * named by its own temporary id. The flags callButtonCancellable, handlerBoolean and
 * calledListenerInitial carry the search state between these callbacks, the timeout and the
 * phone-state listener.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.UUID;

import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc.Certification;
import brilemex.voicechatwith.frdfun.models.UserDataMaodel;
import brilemex.voicechatwith.frdfun.utils.Connection;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CallDataaaCallWaitActivity extends AppCompatActivity  {

    /**
     * Result code from the call screen meaning the call connected; any other code is treated as
     * not connected.
     */
    private final int CONNECTED_FLAG = 112;
    private final int ERROR_FLAG = -112;
    /**
     * The waiting list at audiowaitingusers/users; each child is keyed by a permanent id and holds
     * a UserDataMaodel.
     */
    DatabaseReference rootRef=null;
    public String TAG = "CallDataaaCallWaitActivity";

    private static final int CONNECTION_REQUEST = 1;
    /**
     * Ties connect() to EasyPermissions: once a request made with this code is fully granted,
     * connect() runs again.
     */
    private static final int RC_CALL = 111;
    private static final int RC_CALL2 = 222;
    private boolean _calling = false;
    /**
     * True while a search or wait is running. The start button then cancels instead of starting,
     * and the own-node listener may connect.
     */
    public boolean callButtonCancellable = false;
    /**
     * Makes the own-node listener skip the next existing snapshot, such as one it receives right
     * after being attached.
     */
    public boolean calledListenerInitial = true;
    /**
     * Whether a pending 10 s timeout should still give up the wait; connecting, cancelling and an
     * incoming phone call all clear it.
     */
    public boolean handlerBoolean=false;
    public String otherUid = "";

    DatabaseReference currentRef;
    Button startCallButton;
    SpinKitView spinKitView;
    /**
     * A fresh random id on each screen creation and after each connected call; the waiter's temp
     * id serves as the room id for both sides.
     */
    public String temp_uid;
    /**
     * Room id that connect() passes on: our own temp_uid when another user calls us, or the
     * callee's temp id when we call them.
     */
    private String callTempUid;
    /**
     * Kept across launches through PreferenceHandler; it names this user's entry in the waiting
     * list.
     */
    public String perm_uid;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;

    private ValueEventListener currentUserValueEventListener;
    private final Handler stopWaitingHandler = new Handler();
    /**
     * True when this side placed the call, false when another side called us.
     */
    public boolean weCalling=false;
    private PreferenceHandler preferenceHandler;
    private TextView timerText;
    private UnifiedNativeAd nativeAd;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen means the call screen is no longer running, so onStop may delete
        // our entry again.
        _calling = false;
        log("onActivityResult");
        // 201 is the rating screen started below, and its result needs no handling.
        if (requestCode == 201) {
            return;
        }
        if(resultCode==CONNECTED_FLAG)
        {
            // Our entry is deleted whether or not the call connected, and the search state is
            // reset so the button starts a new search.
            currentRef.removeValue();
            Log.e(TAG, "otherUid = " + otherUid);
            // A connected call gets a new temp id, so the next search uses a new room rather than
            // the one just used.
            temp_uid = getUid();
            callTempUid = temp_uid;
            spinKitView.setVisibility(View.INVISIBLE);
            callButtonCancellable = false;
            Intent intent = new Intent(this, RateActivityy.class);
            startActivityForResult(intent, 201);
        }else {
            currentRef.removeValue();
            // A call we placed left the callee's room id here; our own room is temp_uid again.
            callTempUid = temp_uid;
            spinKitView.setVisibility(View.INVISIBLE);
            callButtonCancellable = false;
            Log.e(TAG,"onActivityResult not connected thus not adding to list"+resultCode+requestCode);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waitcall_activity);

        preferenceHandler = new PreferenceHandler(this);
        // "default" marks a permanent id not yet stored; one random UUID is created and saved,
        // then read back on later launches.
        if(preferenceHandler.getUID().equalsIgnoreCase("default"))
        {
            perm_uid = getUid();
            preferenceHandler.setUID(perm_uid);
        }else
        {
            perm_uid = preferenceHandler.getUID();
        }
        Log.e(TAG,"permanentUID = "+perm_uid);
        temp_uid = getUid();
        callTempUid = temp_uid;
        // perm_uid must already be set here, since setUpFirebase builds currentRef from it.
        checkAppSource();
    }

    private void checkAppSource() {


        init();
        setUpFirebase();
        initialPermission();
        // Each certificate setup failure is only logged, and the screen carries on.
        try {
            setCertificate();
        } catch (CertificateException e) {
            Log.e(TAG, "Certification exception");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.e(TAG, "KeyStoreException");
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.e(TAG, "KeyManagementException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            e.printStackTrace();
        }
    }

    private void setCertificate() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        Certification.setCertificates(this);
    }

    public void init() {
        startCallButton = findViewById(R.id.call_button);
        spinKitView = findViewById(R.id.spin_kit);
        timerText = findViewById(R.id.timerText);
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener receives call-state changes until onDestroy switches it to LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void setUpFirebase() {

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses a named secondary FirebaseApp; getInstance throws IllegalStateException if no app
        // with that name was initialised beforehand.
        FirebaseDatabase database = FirebaseDatabase.getInstance(FirebaseApp.getInstance("mobologicsother"));

        rootRef = database.getReference("audiowaitingusers/users");
        // currentRef is this user's own entry, the one other devices overwrite to call us.
        currentRef = rootRef.child(perm_uid);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

    }

    @Override
    public void onDestroy() {

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(currentRef!=null)
        {
            // Detaches the own-node listener and deletes our entry, so no one can be matched with
            // a closed screen.
            currentRef.removeEventListener(currentUserValueEventListener);
            currentRef.removeValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        Log.e(TAG, "onResume");
        // The listener fires at once with the node's current data; this flag makes it ignore the
        // first existing value, such as an entry left from earlier.
        calledListenerInitial = true;
        setCurrentFirebaseListeners();
    }

    private void setCurrentFirebaseListeners() {
        Log.e(TAG, "setCurrentFirebase");
        // The previous listener is removed first, so each onResume leaves exactly one on the node.
        if (currentUserValueEventListener != null)
            currentRef.removeEventListener(currentUserValueEventListener);
        currentUserValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserDataMaodel value = dataSnapshot.getValue(UserDataMaodel.class);
                    Log.e(TAG + "setCurrentFirebase ", "data change " + "Value is: " + value.getUid_perm());
                    // Example: we are waiting, so our node holds waiting=true, and the first
                    // snapshot clears calledListenerInitial. A caller then writes waiting=false
                    // with its id in otheruid while callButtonCancellable is still true. All three
                    // tests fail, so we connect to the room named by our temp_uid. A missing node
                    // gives a non-existing snapshot and is ignored.
                    if (calledListenerInitial || value.isWaiting() || !callButtonCancellable) {
                        Log.e(TAG, "value is not waiting");
                        calledListenerInitial = false;
                        return;
                    } else {
                        Log.e(TAG, "value is waiting");
                        weCalling= false;
                        // otheruid names the caller; it is stored but does not choose the room,
                        // which comes from callTempUid.
                        otherUid = value.getOtheruid();
                        connect();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
                Log.e(TAG, "setCurrentFirebase " + "Failed to read value.", error.toException());
            }
        };
        currentRef.addValueEventListener(currentUserValueEventListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.how_to_use:
                Intent intent = new Intent(this, IntroActivityyy.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_CALL)
    public void connect() {

        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        // All three permissions are needed. If any is missing, they are requested, and once
        // granted the RC_CALL annotation brings control back here.
        if (EasyPermissions.hasPermissions(this, perms)) {
            connectToRoom(callTempUid);
        } else {
            EasyPermissions.requestPermissions(this, "Need some permissions", RC_CALL, perms);
        }
    }

    private void initialPermission() {
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO};
        // These are asked for up front with code 232. No @AfterPermissionGranted method uses that
        // code, so the result triggers nothing further here.
        ActivityCompat.requestPermissions(this, perms, 232);
    }

    private void connectToRoom(String roomId) {
        Intent intent = new Intent(this, CallConnectAudioActivityy.class);
        // The call screen reads the room id from this extra, and both sides of a call pass the
        // same id.
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        // _calling stops onStop from deleting our entry while the call screen covers this one, and
        // clearing handlerBoolean disarms the wait timeout.
        _calling = true;
        handlerBoolean = false;

        calledListenerInitial = true;
        // Detached so that changes to our node during the call can't trigger another connect.
        // onResume attaches a fresh listener on return, with calledListenerInitial set again.
        currentRef.removeEventListener(currentUserValueEventListener);
        log("room id is : " + roomId);
        startActivityForResult(intent, CONNECTION_REQUEST);
        // Our waiting entry, if any, is deleted once the call screen has been launched.
        removeNode(perm_uid);
    }

    public void callThisPerson(UserDataMaodel userDataMaodel) {
        Log.e(TAG, "call this person" + userDataMaodel.getUid_perm() + " and is " + userDataMaodel.isWaiting());
        DatabaseReference otherUserRef = rootRef.child(userDataMaodel.getUid_perm());
        otherUid = perm_uid;
        weCalling = true;
        Log.e(TAG, "other person ref " + otherUserRef.toString());
        // Overwriting the callee's entry with waiting=false and our permanent id in otheruid fires
        // the callee's own-node listener, which makes the callee connect.
        UserDataMaodel dataToPush = new UserDataMaodel(userDataMaodel.getUid_perm(), userDataMaodel.getUid_temp(), otherUid, false);
        otherUserRef.setValue(dataToPush);
        Log.e(TAG, "update other person");
        // Example: the callee waits with temp id X. We join room X, and the callee, using its own
        // temp_uid, joins X too.
        callTempUid = userDataMaodel.getUid_temp();
        connect();
    }

    public void startCallClicked(View view) {



        // While the agreement is still needed, a search starts only from the dialog's I AGREE
        // button; DISAGREE just shows a toast.
        if (preferenceHandler.showAgreementDialog()) {


            new MaterialDialog.Builder(this)
                    .title("POLICY AGREEMENT")
                    .content("Please Note that you cannot engage in any activity involving spam, nudity, sexual or abusive material on Live Chat app. Violations of this policy may result in immediate termination from using this app.\n" +
                            "\n" +
                            "If you are under the age of 13, you may not download or use Live Chat.\n" +
                            "\n" +
                            "Application does not store or share any of this information for any third party. We strongly advise our users not to share any personal information on calls.\n" +
                            "\n" +
                            "This is a very secure application. It does not collect any information and allows you to be complete anonymous.\n" +
                            "\n" +
                            "Have fun!")
                    .positiveText("I AGREE")
                    .positiveColor(Color.parseColor("#07A9F9"))
                    .negativeText("DISAGREE")
                    .negativeColor(Color.parseColor("#CE0011"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            startCallClickedAudioCallWaitActivity(dialog,which);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            onPolicyDisagreed(dialog,which);
                        }
                    }).show();







        } else {




            // callButtonCancellable lets one button both start and cancel: false starts a search,
            // and true cancels it.
            if (!callButtonCancellable) {
                Log.e(TAG, "start clicked");
                if (Connection.isConnected(CallDataaaCallWaitActivity.this)) {
                    callButtonCancellable = true;
                    spinKitView.setVisibility(View.VISIBLE);
                    checkForOtherPerson();
                    handlerBoolean=true;
                } else {
                    Toast.makeText(this, "Check Your Internet Connectivitiy", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "cancel clicked");
                spinKitView.setVisibility(View.INVISIBLE);
                callButtonCancellable = !callButtonCancellable;
                // Cancelling deletes our waiting entry and disarms the pending timeout.
                removeNode(perm_uid);
                handlerBoolean = false;
            }

        }

    }

    public void startCallClickedAudioCallWaitActivity(MaterialDialog dialog, DialogAction which) {


        // Stores the agreement flag, then runs the same start/cancel toggle as the else branch of
        // startCallClicked.
        preferenceHandler.insertAgreement(false);

        if (!callButtonCancellable) {
            Log.e(TAG, "start clicked");
            if (Connection.isConnected(CallDataaaCallWaitActivity.this)) {
                callButtonCancellable = true;
                spinKitView.setVisibility(View.VISIBLE);
                checkForOtherPerson();
                handlerBoolean=true;
            } else {
                Toast.makeText(this, "Check Your Internet Connectivitiy", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "cancle clicked");
            spinKitView.setVisibility(View.INVISIBLE);
            callButtonCancellable = !callButtonCancellable;
            removeNode(perm_uid);
            handlerBoolean = false;
        }
    }


    @SuppressLint("WrongConstant")
    public void onPolicyDisagreed(MaterialDialog dialog, DialogAction which) {

        Toast.makeText(this, "You Cannot Make Calls Without Agreeing to Policy", Toast.LENGTH_SHORT).show();
    }

    private void checkForOtherPerson() {
        Log.e(TAG, "check for other person");
        // Listens on the whole list, so the current list arrives as the first snapshot. Every path
        // through onDataChange removes the listener, so one snapshot is handled.
        rootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Call the first waiting user; if none is waiting, add ourselves to the waiting list
                Log.e(TAG + "datachange", "checkForOtherPerson");

                long childrenCount = dataSnapshot.getChildrenCount();
                if (!dataSnapshot.exists() || childrenCount < 1) {
                    Log.e(TAG, "not exist add to list");
                    rootRef.removeEventListener(this);
                    // With no entries, this user becomes the first waiter (permanent id, temp id
                    // as room, empty otheruid, waiting=true), and the timeout starts.
                    rootRef.child(perm_uid).setValue(new UserDataMaodel(perm_uid, temp_uid, "", true));
                    startCallStopListener();
                    return;
                }
                long count = 0;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    UserDataMaodel userData = snapshot.getValue(UserDataMaodel.class);
                    count++;
                    if (userData != null) {
                        // Our own node can still be marked waiting after a crash; it is not called.
                        if (userData.isWaiting() && !perm_uid.equals(userData.getUid_perm())) {
                            callThisPerson(userData);
                            rootRef.removeEventListener(this);
                            break;
                        }
                    }
                    // Reached on the last child only if no earlier child matched, since a match
                    // breaks out first. Example: with 3 entries and none waiting, count reaches 3
                    // on the third, and we add ourselves as waiting.
                    if (count == childrenCount) {
                        Log.e(TAG, "not exist add to list");
                        rootRef.removeEventListener(this);
                        rootRef.child(perm_uid).setValue(new UserDataMaodel(perm_uid, temp_uid, "", true));
                        startCallStopListener();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "Failed to read value.", error.toException());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for anything but a call withdraws our waiting entry, and the entry is
        // not re-added on return.
        if (!_calling) {
            if (currentRef !=null)
                currentRef.removeValue();
        }
    }


    private String getUid() {
        Log.e(TAG, "getUid()");
        // Returns a new random UUID string on each call, used for both permanent and temporary
        // ids.
        return UUID.randomUUID().toString();
    }

    public void removeNode(String uuid) {
        Log.e(TAG, "removeNode()"+uuid);
        // Deletes the entry under the given id; an absent entry leaves the list unchanged.
        rootRef.child(uuid).removeValue();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }


    public void startNewCall() {
        Log.e(TAG, "startNewCall called");
        // A fresh temp id names a new room, and after 8000 ms the search starts again with the
        // timeout armed.
        temp_uid = getUid();
        callTempUid = temp_uid;
        handlerBoolean=true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                startNewCallAudioCallWaitActivity();
            }
        }, 8000);
    }

    public void startNewCallAudioCallWaitActivity() {
        Log.e(TAG, "inside handler");
        callButtonCancellable = true;
        // If offline, only the spinner is hidden. callButtonCancellable stays true, so the next
        // button press takes the cancel path.
        if (Connection.isConnected(CallDataaaCallWaitActivity.this)) {
            spinKitView.setVisibility(View.VISIBLE);
            checkForOtherPerson();
        } else {
            spinKitView.setVisibility(View.INVISIBLE);
        }
    }

    public void startCallStopListener() {
        Log.e(TAG,"startCallStopListener()");
        // After 10000 ms, stopWaiting gives up if the search is still armed. A new wait removes the
        // timer of an earlier one, which would otherwise end it early; handlerBoolean decides
        // whether the current one acts.
        stopWaitingHandler.removeCallbacksAndMessages(null);
        stopWaitingHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                stopWaiting();
            }
        }, 10000);
    }

    public void stopWaiting(){
        Log.e(TAG,"stopWaiting()");
        // Acts only if nothing has disarmed the wait since it began. It then drops our entry,
        // resets the button to start and hides the spinner.
        if(handlerBoolean)
        {
            Log.e(TAG,"stopWaiting() _calling is false");
            Toast.makeText(this, "All users are busy, try again after a moment", Toast.LENGTH_SHORT).show();
            removeNode(perm_uid);
            callButtonCancellable = false;
            spinKitView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // An incoming phone call ends the search at once: our entry is deleted and the
                // timeout disarmed. Other call states are ignored.
                case TelephonyManager.CALL_STATE_RINGING:
                    removeNode(perm_uid);
                    callButtonCancellable=false;
                    spinKitView.setVisibility(View.INVISIBLE);
                    handlerBoolean=false;
                    Toast.makeText(CallDataaaCallWaitActivity.this, "Incoming: " + incomingNumber, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }



}
