package brilemex.voicechatwith.frdfun;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the back key on the intro, entry and home pages: it closes every screen of the task,
 * which ends the app.
 */
public class ExitApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
