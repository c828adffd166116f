/*
 * Holds one user's record for mapping to and from the Firebase Realtime Database: two uid strings,
 * another user's uid and a waiting flag. Firebase reads and writes each field through the matching
 * bean getter or setter.
 */
package brilemex.voicechatwith.frdfun.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Keys in a stored record that have no matching property are ignored during mapping instead of
 * failing it.
 */
@IgnoreExtraProperties
public class UserDataMaodel {

    private String uid_perm;
    private String uid_temp;

    private String otheruid;
    private boolean waiting;


    /**
     * Firebase needs this no-argument constructor to create the object before filling it through
     * the setters.
     */
    public UserDataMaodel() {

    }

    public UserDataMaodel(String uid_perm, String uid_temp, String otheruid, boolean waiting) {
        this.uid_perm = uid_perm;
        this.uid_temp = uid_temp;
        this.otheruid = otheruid;
        this.waiting = waiting;
    }

    public void setUid_temp(String uid_temp) {
        this.uid_temp = uid_temp;
    }

    public String getOtheruid() {
        return otheruid;
    }

    public void setOtheruid(String otheruid) {
        this.otheruid = otheruid;
    }


    public String getUid_perm() {
        return uid_perm;
    }


    public String getUid_temp() {
        return uid_temp;
    }

    public void setUid_perm(String uid_perm) {
        this.uid_perm = uid_perm;
    }


    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public String toString() {
        // The waiting flag is left out of this text.
        return "Perm value: "+uid_perm+" temp value: "+uid_temp+" other uid: "+otheruid;
    }
}
