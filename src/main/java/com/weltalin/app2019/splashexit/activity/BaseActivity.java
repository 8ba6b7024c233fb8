package com.weltalin.app2019.splashexit.activity;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weltalin.app2019.musicplayer.R;

import java.util.List;

/**
 * Ads for the screens that show them: a big ad in a container and an interstitial, with the ad
 * unit ids from the string resources.
 */
public class BaseActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    /** Shows a big ad in the container; the container hides when no ad fills. */
    public void showAdmobAdvanceBig(final LinearLayout container) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getString(R.string.admob_native));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void initAdmobInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
            }
        });
    }

    public void loadAdmobInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial when one has loaded. */
    public void showAdmobIntrestitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Adds the permission to the list when it is not granted; true when it is granted. */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        }
        return true;
    }
}
