package brilemex.voicechatwith.frdfun;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Creates the Firebase app "mobologicsother" that sign-up and both matching screens fetch by
 * name.
 */
public class VoiceChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(getPackageName())
                .setDatabaseUrl("https://mobologicsother.firebaseio.com")
                .build();
        FirebaseApp.initializeApp(this, options, "mobologicsother");
    }
}
