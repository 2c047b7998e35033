/*
 * Lists the videos saved under Utilities.rootpath/AppFolder and shows an AdMob native content ad
 * in a placeholder. onCreate wires the back icon, then starts AsyncTaskRunner and the ad request
 * independently. AsyncTaskRunner clears the list and shows a spinner on the UI thread, then scans
 * the folder for videos in the background. When it finishes, it hides the list if nothing was
 * found or binds a VideoCreationAdapter otherwise. Back always leads on to MainActivity.
 */
package com.sysatia.videoeditor_1.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.adapter.VideoCreationAdapter;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCreationActivity1 extends AppCompatActivity {

    /**
     * Replaced wholesale by the background scan; the UI reads it only in onPostExecute.
     */
    ArrayList<String> videoFiles = new ArrayList<String>();
    private ListView lstfavouriteVideo;
    private TextView novideotxt;
    VideoCreationAdapter adapter;
    ImageView backButton;
    public static boolean clickCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);

        lstfavouriteVideo = (ListView) findViewById(R.id.lstfavouriteVideo);
        backButton = (ImageView)findViewById(R.id.ic_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setVideoList();
        showGOOGLEAdvance();
    }

    /**
     * Loads the file list off the UI thread. AsyncTask runs onPostExecute after doInBackground
     * completes, so the reassigned videoFiles is visible there.
     */
    private class AsyncTaskRunner extends AsyncTask<String,String,String>{

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progress = new ProgressDialog(MyCreationActivity1.this);
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cleared before the scan so a stale list is never shown while loading.
            videoFiles.clear();
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Collects the entries that Utilities.getfile accepts for "video" from the app's save
            // folder.
            videoFiles =Utilities.getfile(new File(Utilities.rootpath+"/"+Utilities.AppFolder+"/"),"video");
            try {
                // Adds a fixed 500 ms to every load, so the spinner stays up at least that long.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();
            // With no videos the list is made invisible and no adapter is created.
            if(videoFiles.size()==0){

                lstfavouriteVideo.setVisibility(View.INVISIBLE);
            }
            else {

                adapter = new VideoCreationAdapter(MyCreationActivity1.this, videoFiles);
                lstfavouriteVideo.setAdapter(adapter);
            }
        }
    }

    private final static int MY_REQUEST_CODE = 5;
    private LinearLayout native_ad_container;
    private void setVideoList() {
        new AsyncTaskRunner().execute();
    }

    /**
     * super finishes this screen first, then MainActivity is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(MyCreationActivity1.this,MainActivity.class));
    }

    /**
     * Binds the asset views from the ad_content layout to the ad view, then fills the text assets.
     * The first image is shown only if the ad has at least one. A missing logo is made INVISIBLE,
     * so it keeps its space. setNativeAd is called after all asset views are assigned.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        TextView headlineView = (TextView) adView.getHeadlineView();
        headlineView.setText(nativeContentAd.getHeadline());
        TextView bodyView = (TextView) adView.getBodyView();
        bodyView.setText(nativeContentAd.getBody());
        TextView callToActionView = (TextView) adView.getCallToActionView();
        callToActionView.setText(nativeContentAd.getCallToAction());
        TextView advertiserView = (TextView) adView.getAdvertiserView();
        advertiserView.setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }
     /**
      * Requests one native content ad with video sound not muted. A loaded ad replaces whatever is
      * in the placeholder, and a failed load does nothing, leaving the placeholder unchanged.
      */
     private void showGOOGLEAdvance() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
             @Override
             public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                 FrameLayout frameLayout =
                         (FrameLayout) findViewById(R.id.fl_adplaceholder);
                 NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                         .inflate(R.layout.ad_content, null);
                 populateContentAdView(nativeContentAd, adView);
                 // Clearing first ensures only one ad view is ever in the placeholder.
                 frameLayout.removeAllViews();
                 frameLayout.addView(adView);
             }
         });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


          AdLoader adLoader = builder.withAdListener(new AdListener() {
             @Override
             public void onAdFailedToLoad(int errorCode) {

             }
         }).build();

          adLoader.loadAd(new AdRequest.Builder().build());

     }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
