/*
 * Shows a three-slide AppIntro walkthrough, and both Skip and Done end in checkLogin. checkLogin
 * marks the intro as seen and opens HomePage only when the launch intent carries FromEmail, as
 * startCallActivity sets it; in every case the intro then closes.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import brilemex.voicechatwith.frdfun.HomePage;
import brilemex.voicechatwith.frdfun.R;
import brilemex.voicechatwith.frdfun.utils.PreferenceHandler;

public class IntroActivityyy extends AppIntro {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(AppIntroFragment.newInstance("Welcome to Live Video Chat", "Best App to Make Friends Online.",R.drawable.icon128, Color.parseColor("#C74765")));
        addSlide(AppIntroFragment.newInstance("Call a Friend", "Click on Start Button to make call.",R.drawable.screen_2, Color.parseColor("#C74765")));
        addSlide(AppIntroFragment.newInstance("Call Screen", "End Call, Camera switch or turn on off Mic.",R.drawable.screen_1, Color.parseColor("#C74765")));
        showStatusBar(false);
        showSkipButton(true);
        setProgressButtonEnabled(true);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        checkLogin();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        checkLogin();
    }

    /**
     * The extra defaults to false, so a launch without it only closes the intro and does not set
     * the intro flag.
     */
    private void checkLogin()
    {
        if(getIntent().getBooleanExtra("FromEmail",false))
        {
            new PreferenceHandler(this).setIntro(true);
            Intent user=new Intent(this, HomePage.class);
            startActivity(user);
        }
        // finish() runs in both branches, so Back from HomePage does not return to the intro.
        finish();
    }

    public void showInterestitial()
    {
    }

}
