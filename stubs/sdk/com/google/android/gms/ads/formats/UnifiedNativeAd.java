// Stand-in for Google Mobile Ads (not served): no native ad is ever loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract void destroy();
}
