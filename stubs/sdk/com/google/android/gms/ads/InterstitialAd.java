// Stand-in for Google Mobile Ads (not served): declared by the home page, never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {
}
