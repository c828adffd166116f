// Stand-in for the StartApp ad SDK (not served).
package com.startapp.android.publish.adsCommon;

public interface Ad {
}
