/*
 * Rating screen with four option text views and cancel and submit buttons. A tap on an option
 * resets all four to the default look, highlights the tapped one in green, and replaces the cancel
 * button with submit. Both buttons only finish the activity; the chosen option lives only in how
 * the views look.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import brilemex.voicechatwith.frdfun.R;

public class RateActivityy extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "RATING_ACTIVITY";
    /**
     * Ids of the four options, in order from bad to very nice, the same order as textViews.
     */
    int[] views;
    /**
     * Filled in onCreate; indices 0 to 3 are bad, average, nice and very nice, and onClick and
     * resetViews rely on this order.
     */
    TextView[] textViews;
    Button cancelButton, submitButton;
    RelativeLayout rel;

    public RateActivityy() {
        views = new int[]{R.id.badRating, R.id.averageRating, R.id.niceRating, R.id.veryNiceRating};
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
    public void onResume() {
        super.onResume();
        Log.e(this.TAG, "onResume");
    }
    private void log(String message) {
        Log.e("Rating", message);
    }
    /**
     * Loops over exactly four entries, so textViews must hold four views, as onCreate builds it;
     * called before onCreate, the array is still null.
     */
    public void resetViews() {
        for (int i = 0; i < 4; i++) {
            this.textViews[i].setBackgroundResource(R.drawable.rate_option_background);
            this.textViews[i].setTextColor(Color.parseColor("#0000ff"));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate);
        TextView badRateTextView = findViewById(R.id.badRating);
        TextView avgRateTextView = findViewById(R.id.averageRating);
        TextView niceRateTextView = findViewById(R.id.niceRating);
        TextView veryNiceRateTextView = findViewById(R.id.veryNiceRating);
        badRateTextView.setOnClickListener(this);
        avgRateTextView.setOnClickListener(this);
        niceRateTextView.setOnClickListener(this);
        veryNiceRateTextView.setOnClickListener(this);
        this.textViews = new TextView[]{badRateTextView, avgRateTextView, niceRateTextView, veryNiceRateTextView};
        this.cancelButton = findViewById(R.id.cancelButton);
        this.submitButton = findViewById(R.id.submitButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();

            }
        });
    }

    /**
     * The reset comes first, so only one option stays highlighted. After the first choice, submit
     * is visible and cancel is gone, and later taps keep it that way.
     */
    @Override
    public void onClick(View v) {
        resetViews();
        log("view id is " + v.getId());
        this.submitButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        // Each id maps to a fixed array index rather than to its position in the switch; for
        // example, averageRating highlights index 1.
        switch (v.getId()) {
            case R.id.averageRating:
                this.textViews[1].setBackgroundResource(R.drawable.rate_option_background_active);
                this.textViews[1].setTextColor(Color.parseColor("#21c101"));
                return;
            case R.id.badRating:
                this.textViews[0].setBackgroundResource(R.drawable.rate_option_background_active);
                this.textViews[0].setTextColor(Color.parseColor("#21c101"));
                return;
            case R.id.niceRating:
                this.textViews[2].setBackgroundResource(R.drawable.rate_option_background_active);
                this.textViews[2].setTextColor(Color.parseColor("#21c101"));
                return;
            case R.id.veryNiceRating:
                this.textViews[3].setBackgroundResource(R.drawable.rate_option_background_active);
                this.textViews[3].setTextColor(Color.parseColor("#21c101"));
                return;
            default:
                return;
        }
    }

}
