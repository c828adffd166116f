/*
 * Holds this app's custom C2D_MESSAGE permission name as a string constant.
 */
package brilemex.voicechatwith.frdfun;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "brilemex.voicechatwith.frdfun.permission.C2D_MESSAGE";
    }
}
