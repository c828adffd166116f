/*
 * Saves and reads a few app settings and user details in a private SharedPreferences file named
 * callsPref. Each writer opens its own editor and calls apply, so the new value is readable at
 * once from memory while the disk write happens later. Each reader returns a fixed default when
 * its key was never written.
 */
package brilemex.voicechatwith.frdfun.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHandler {

    private SharedPreferences sharedPreferences;

    public PreferenceHandler(Context context) {
        sharedPreferences = context.getSharedPreferences("callsPref", Context.MODE_PRIVATE);
    }

    public void setUID(String uid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UID", uid);
        editor.apply();
    }

    public String getUID() {
        // Until setUID runs, this returns the literal "default" rather than null.
        return sharedPreferences.getString("UID", "default");
    }

    public boolean getIntro() {
        return sharedPreferences.getBoolean("intro_pref", false);
    }

    public void setIntro(boolean intro) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("intro_pref", intro);
        editor.apply();
    }

    /**
     * This defaults to true, so the dialog counts as due until insertAgreement stores false;
     * storing true keeps it due.
     */
    public boolean showAgreementDialog() {
        return sharedPreferences.getBoolean("agreement_dialog", true);
    }

    public void insertAgreement(boolean agreed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreement_dialog", agreed);
        editor.apply();
    }

    /**
     * All three values go through one editor, so a single apply stores them together.
     */
    public void insertCredentials(String name, String email, String gender) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("gender", gender);
        editor.apply();
    }

    /**
     * Each of these three getters returns "none" until insertCredentials has stored a value.
     */
    public String getEmail() {
        return sharedPreferences.getString("email", "none");
    }
    public String getName() {
        return sharedPreferences.getString("name", "none");
    }
    public String getGender() {
        return sharedPreferences.getString("gender", "none");
    }
}
