/*
 * Splash screen that waits six seconds on the main handler and then calls Next, which opens
 * FirstPAge and finishes. Next reads the signed_up flag that EmailLoginActivityAudio writes, logs
 * which case applied, and opens the same screen in both cases.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import brilemex.voicechatwith.frdfun.FirstPAge;
import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.TransparentProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    String responsestr;
    ImageView appIcon;
    TextView appText, appTagLine;
    TransparentProgressDialog pd;
    JSONObject jsonObject;
    JSONArray json_results;
int initialPostion = -1;
    /**
     * Created with the activity on the main thread, so it posts to the main looper; it is a field
     * so that onDestroy can clear what it has pending.
     */
    private final Handler handler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spash);
        this.appIcon = findViewById(R.id.appIcon);
        this.appText = findViewById(R.id.appText);
        this.appTagLine = findViewById(R.id.appTagLine);
        Log.e("Splash", "onCreate");

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Next();
            }
        }, 6000); // 6000 is the delayed time in milliseconds.
    }


    @Override
    public void onResume() {
        super.onResume();
        super.onResume();
    }

    /** Leaving the splash early, with back, cancels the pending Next(). */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void Next() {

        // The same file and mode EmailLoginActivityAudio writes with.
        if (getSharedPreferences("sign_up_pref", MODE_PRIVATE).getBoolean("signed_up", false)) {
            Log.e("Splash", "signed_up true");
            startActivity(new Intent(Splash.this, FirstPAge.class));
        } else {
            Log.e("Splash", "signed_up false");
            startActivity(new Intent(Splash.this, FirstPAge.class));
        }
        Log.e("Splash", "end resume");
        // Closing the splash means Back from FirstPAge does not return to it.
        finish();
    }

    public void log(String key) {
        Log.e("Splash", key);
    }
}
