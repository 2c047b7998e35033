/*
 * Lets the user run one of five operations on a single video, chosen by the integer "position"
 * extra that arrives with the "videofilename" extra: extract audio, trim, reverse, mute or convert
 * to GIF. onCreate reads both extras and sets up the title and the trimming timeline. The done
 * button stamps the current time and starts the AsyncTask that matches the position. Each task
 * shows a blocking spinner, builds its output paths under Utilities.rootpath in shared activity
 * fields and runs a cmdClass call in the background. It then opens MyCreationActivity1, tries to
 * show an interstitial ad and finishes; the reverse and GIF tasks also stage files in a temp
 * folder that a delete task removes afterwards.
 */
package com.sysatia.videoeditor_1.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Activity extends AppCompatActivity implements View.OnClickListener {
    Uri videoUri;
    SharedPreferences preferences;
    String premiumStatus;
    private K4LVideoTrimmer mVideoTrimmer;
    ProgressDialog progressDialog;
    TextView titleView;
    ImageView doneButton;
    String timeStamp;
    /**
     * Copied from EditorActivity's static duration once, when this activity instance is
     * constructed, so a later change there is not seen here; it caps the trimmer and is the
     * default end of the selected range.
     */
    float originalDuration = EditorActivity.origionalduration;
    String videoFileName, outputPath, gifPath, palettePath;
    int position;
    private InterstitialAd interstitialAdFB;


    /**
     * Creates a fresh interstitial for the ad unit id held in resources and starts loading it.
     * Every listener callback is empty, so a failed load makes no sound, and showFBInterstitial
     * just finds no loaded ad.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only once it has finished loading; otherwise the call does nothing, so
     * finishing the activity never waits on an ad.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    void initViews() {
        titleView = (TextView) findViewById(R.id.textView1);

        // Only positions 0, 1, 4, 7 and 15 get a title; any other value keeps the layout's default
        // text and, in onClick, starts no task.
        if (position == 0) {
            titleView.setText(R.string.title_extract_mp3);
        } else if (position == 1) {
            titleView.setText(R.string.title_trim_video);
        } else if (position == 4) {
            titleView.setText(R.string.title_reverse_video);
        } else if (position == 7) {
            titleView.setText(R.string.title_mute_video);
        } else if (position == 15) {
            titleView.setText(R.string.title_gif);
        }
        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);


        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The cast truncates the duration, so a 12.9 second clip caps the trimmer at 12; the null
        // check lets a layout without the timeline view still load.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration((int) originalDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }
    /**
     * Wires the toolbar home icon to the same behaviour as the system back key; it is called once
     * from onCreate, after setContentView has made the view available.
     */
    public void onBackAeroPressed() {
        ImageView home = (ImageView) findViewById(R.id.imgicon);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets the static flag before launching so EditorActivity sees it when it starts, and
        // hands back the same file name so the editor reopens the original video.
        EditorActivity.loadVideoOnPlay = true;
        Intent intent = new Intent(Mp3Activity.this, EditorActivity.class);
        intent.putExtra("videofilename", videoFileName);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            // The pattern gives hour-minute-second, an underscore, then day-month-year, all dash
            // separated, so the names hold no colons or slashes; every output path the tasks build
            // uses this one stamp.
            SimpleDateFormat s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            timeStamp = s.format(new Date());
            // Both bounds at zero counts as no selection, so the whole clip is used: for a 30
            // second video MinTime stays 0 while MaxTime and TotalTime become 30. These values are
            // not passed to the tasks; they stay in the static Utilities fields.
            if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {

                Utilities.MinTime = 0;
                Utilities.MaxTime = originalDuration;
                Utilities.TotalTime = originalDuration;
            }
            if (position == 0) {
                new VIDEOtoMP3().execute();
            } else if (position == 1) {
                new VIDEOtoTRIM().execute();
            } else if (position == 4) {
                new VIDEOtoREVERSE().execute();
            } else if (position == 7) {
                new VIDEOtoMUTE().execute();
            } else if (position == 15) {
                new VIDEOtoGIFI().execute();
            }
        }
    }

    /**
     * Extracts the audio track: it writes an .aac file named with timeStamp, then renames it to
     * .mp3 using a second stamp taken when the task ends.
     */
    class VIDEOtoMP3 extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage("Extracting Mp3...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The path is built here on the UI thread, after onClick has set timeStamp, so
            // doInBackground and onPostExecute read the same value through the shared field.
            outputPath = Utilities.rootpath + "/VEditor/Videos/Audio_" + timeStamp+".aac";
        }

        @Override
        protected String doInBackground(String... strings) {

            // Blocks this background thread until the conversion returns; no result of the call is
            // used, so onPostExecute goes on the same way whatever the outcome.
            cmdClass.videoTOmp3(videoFileName, outputPath);
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null)
                progressDialog.dismiss();

            File auPath = new File(outputPath);
            // Formatted after the conversion ends, so the final .mp3 name can carry a later time
            // than the .aac name it replaces; if both fall in the same second, the names differ
            // only in extension.
            String updatedTime = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            auPath.renameTo(new File(Utilities.rootpath + "/VEditor/Videos/" + "Audio_" +  updatedTime+".mp3"));

            Intent mp3Intent = new Intent(getApplicationContext(), MyCreationActivity1.class);
            startActivity(mp3Intent);
            showFBInterstitial();
            finish();
        }
    }

    /**
     * Cuts the video into VidTrim_ plus timeStamp .mp4; only the input and output paths are passed
     * to cmdClass here, with no start or end time.
     */
    class VIDEOtoTRIM extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage("Cutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            outputPath = Utilities.rootpath + "/VEditor/Videos/VidTrim_" + timeStamp+".mp4";
        }
        @Override
        protected String doInBackground(String... strings) {
            cmdClass.videoTOtrim(videoFileName, outputPath);
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog !=null)
                progressDialog.dismiss();


            Intent trimIntent = new Intent(Mp3Activity.this, MyCreationActivity1.class);
            startActivity(trimIntent);
            showFBInterstitial();
            finish();
        }
    }

    class VIDEOtoREVERSE extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setTitle("Reversing Video...");
            progressDialog.setMessage("Sit back and relax." + "This may take a while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // mkdir creates only the last path element, so the four folders are made parent first,
            // and reordering them would leave the deeper ones uncreated. Reverse/temp receives the
            // decoded frames and Reverse/temp2 the renumbered ones.
            File folder = new File(Utilities.rootpath + "/VEditor/temp/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            folder = new File(Utilities.rootpath + "/VEditor/temp/Reverse/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            folder = new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            folder = new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp2/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            outputPath = Utilities.rootpath + "/VEditor/Videos/VidReverse_" + timeStamp+".mp4";
        }

        /**
         * Works in four steps: read the frame rate, decode every frame to numbered JPEGs in temp,
         * let renameIMAGES renumber them into temp2, then encode temp2 back into a video at that
         * rate.
         */
        @Override
        protected String doInBackground(String... strings) {
            String framePattern = Utilities.rootpath + "/VEditor/temp/Reverse/temp/image_%d.jpg";
            // Runs before the frame rate is read from the static cmdClass.fpsfromvideo below, so
            // that value is taken only after this file has been examined.
            cmdClass.fpsfrominputvideo(videoFileName);
            cmdClass.decodeimageFROMvideo(videoFileName, framePattern);
            //Reverse images
            cmdClass.renameIMAGES("/VEditor/temp/Reverse/temp/image_%d.jpg", "/VEditor/temp/Reverse/temp2/image_%d.jpg");

            //Encode images
            String fps = "" + cmdClass.fpsfromvideo;
            String reversedFramePattern = Utilities.rootpath + "/VEditor/temp/Reverse/temp2/image_%d.jpg";
            cmdClass.encodeMuteREVERSEvideoSam(fps, reversedFramePattern, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog !=null)
                progressDialog.dismiss();
            // Cleanup runs on its own background task while this activity finishes, and it removes
            // the whole VEditor/temp tree, including anything the other tasks placed there.
            new delete().execute();

            Intent reverseIntent = new Intent(Mp3Activity.this, MyCreationActivity1.class);
            startActivity(reverseIntent);
            showFBInterstitial();
            finish();


        }
    }

    /**
     * Recursively deletes VEditor/temp; both the reverse flow and the GIF flow start it once their
     * output is written.
     */
    class delete extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... strings) {
            Utilities.DeleteRecursive(new File(Utilities.rootpath + "/VEditor/temp/"));
            return null;
        }
    }

    /**
     * Writes VidMute_ plus timeStamp .mp4 from the same input and otherwise follows the trim
     * task's pattern.
     */
    class VIDEOtoMUTE extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage("Mutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            outputPath = Utilities.rootpath + "/VEditor/Videos/VidMute_" + timeStamp + ".mp4";
        }

        @Override

        protected String doInBackground(String... strings) {
            cmdClass.videoTOmute(videoFileName, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();

            Intent muteIntent = new Intent(getApplicationContext(), MyCreationActivity1.class);
            startActivity(muteIntent);

            showFBInterstitial();
            finish();

        }
    }


    /**
     * First half of the GIF flow: it makes sure VEditor/temp exists, asks cmdClass to write
     * palette.png there, then chains VIDEOtoGIF. Its spinner stays open and is dismissed by the
     * second task through the shared progressDialog field.
     */
    class VIDEOtoGIFI extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage("Converting Gif...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


            File cachepath = new File(Utilities.rootpath + "/VEditor/temp/");
            if (!cachepath.exists()) {
                cachepath.mkdir();
            }
            // palettePath is a shared field, so the chained VIDEOtoGIF reads the same file this
            // task produced.
            palettePath = Utilities.rootpath + "/VEditor/temp/palette.png";
        }

        @Override
        protected String doInBackground(String... strings) {
            cmdClass.videoTOgifI(videoFileName, palettePath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Started from onPostExecute, so the second stage begins only after the palette step
            // has returned.
            new VIDEOtoGIF().execute();
        }
    }


    class VIDEOtoGIF extends AsyncTask<String, Float, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the timeStamp from onClick rather than a fresh time, so the GIF name matches
            // the moment done was pressed.
            gifPath = Utilities.rootpath + "/VEditor/Videos/" + "GIF_" + timeStamp + ".gif";
        }

        @Override
        protected String doInBackground(String... strings) {
            cmdClass.videoTOgif(videoFileName, palettePath, gifPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The palette lives under VEditor/temp, so cleanup starts only after the GIF step has
            // used it.
            new delete().execute();
            if (progressDialog != null)
                progressDialog.dismiss();

            Intent gifIntent = new Intent(getApplicationContext(), MyCreationActivity1.class);
            startActivity(gifIntent);

            showFBInterstitial();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);

        // premiumStatus falls back to an empty string when the key is missing.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");
        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        // A missing position defaults to 0, which selects audio extraction.
        position = intent.getIntExtra("position", 0);
        // The same file name string is parsed as a Uri for the trimmer preview and passed
        // unchanged as a path to every cmdClass call.
        videoUri = Uri.parse(videoFileName);
        // initViews needs position and videoUri, so the views are set up only after the extras are
        // read.
        initViews();
onBackAeroPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad is requested on every resume, replacing the previous instance, so coming back
        // from another screen refreshes the ad that showFBInterstitial may show.
        loadFBInterstitialAd();
    }
}
