// Stand-in for the IronSource mediation SDK (not served).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize LARGE = new ISBannerSize();
}
