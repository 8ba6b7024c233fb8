// Stand-in for the Google Mobile Ads SDK's ad sizes (see AdRequest.java).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
