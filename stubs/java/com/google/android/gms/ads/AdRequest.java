// Stand-in for the Google Mobile Ads SDK (AdMob), whose usable form no registry here serves: only
// what BaseActivity calls. Ads never fill.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
