/*
 * Holds process-wide static state: three parallel lists of app names, package names and icons
 * filled by FirstAdsPage, ad unit ids and an app id that FirstPAge's Downloadad can overwrite, and
 * the IronSource app key used when initializing that SDK.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class RequestApii {


    /**
     * Appname, Applink and Appicon stay index-aligned: both fillers add to all three for each
     * item, so entry i in each describes the same app, and Applink holds package names.
     */
    public static  ArrayList<String> Appname = new ArrayList<String>();
    public static ArrayList<String> Applink = new ArrayList<String>();
    public static ArrayList<String> Appicon = new ArrayList<String>();
    public static ArrayList<String> status = new ArrayList<String>();
    public static String appid = "";


    // AdMob ad unit ids
    public static String adbanner = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_inter = "ca-app-pub-3940256099942544/1033173712";
    public static String ad_native = "ca-app-pub-3940256099942544/2247696110";


//iron source key
    public static final String APP_KEYiron = "YOUR_IRONSOURCE_APP_KEY";

     /**
      * Returns true as soon as any network known to the ConnectivityManager is connected, and
      * false when the service or its network list is unavailable.
      */
     public boolean isNetworkAvailable(Context mcoContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mcoContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] netInfoAll = connectivityManager.getAllNetworkInfo();
            if (netInfoAll != null) {
                for (int i = 0; i < netInfoAll.length; i++) {
                    if (netInfoAll[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
