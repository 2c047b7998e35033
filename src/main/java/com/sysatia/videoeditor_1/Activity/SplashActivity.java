/*
 * Shows a splash screen whose text blinks in a font loaded from the assets, and meanwhile starts
 * loading an AdMob interstitial. After SPLASH_TIME_OUT ms a runnable on the main-thread Handler
 * opens MainActivity, shows the interstitial if it has loaded by then, and finishes the splash.
 * The ad object is built by showAdmobFullAd and then loaded by loadAdmobAd, in that order, because
 * loading uses the field. onDestroy clears the pending runnable.
 */
package com.sysatia.videoeditor_1.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sysatia.videoeditor_1.R;

public class SplashActivity extends AppCompatActivity {

    // This is the timeout for the splash screen.
    private static int SPLASH_TIME_OUT = 5000;
    private InterstitialAd mInterstitialAdMob;
    private final Handler handler = new Handler();
    TextView blinkText;

    /**
     * Requests a new ad into the existing field, so showAdmobFullAd must have filled it first;
     * onCreate does so, and the close listener calls this again to prepare the next ad.
     */
    private void loadAdmobAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }
    /**
     * Only creates and configures the ad object; it neither loads nor shows it. Its close listener
     * reloads, so the same object can be shown again later.
     */
    private InterstitialAd showAdmobFullAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        return interstitialAd;
    }
    /**
     * If the ad has not finished loading, nothing is shown and the timer path goes on without it.
     */
    private void showAdmobInterstitial() {

        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
        // Setting a listener replaces the one from showAdmobFullAd, so after this call closing the
        // ad no longer triggers loadAdmobAd.
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        blinkText = (TextView) findViewById(R.id.text);
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkText.startAnimation(startAnimation);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font5.ttf");
        blinkText.setTypeface(tf);

        // The Handler is bound to the main looper, so run executes on the UI thread about 5000 ms
        // later, unless the user has left the screen and onDestroy has removed it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                // MainActivity is started first, then the interstitial is shown over it, then the
                // splash finishes.
                startActivity(i);
                showAdmobInterstitial();
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
