/*
 * Holds one sign-up's email, name and gender, which are set by the three-argument constructor and
 * read through getters only.
 */
package brilemex.voicechatwith.frdfun.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Sign-up credentials stored under waitingusers/credentials/&lt;permanent uid&gt;.
 */
@IgnoreExtraProperties
public class CretiolnalDataa {

    private String email;
    private String name;
    private String gender;

    /**
     * Firebase needs this public no-argument constructor to build the object when it reads one
     * from the database.
     */
    public CretiolnalDataa() {
    }

    public CretiolnalDataa(String email, String name, String gender) {
        this.email = email;
        this.name = name;
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }
}
