/*
 * Applies one of four video edits (speed up, slow down, resize or rotate) to the file passed in
 * the "videofilename" extra. The integer "position" extra picks the edit. onCreate reads both
 * extras, and setupViews fills the spinner with that edit's options and points the trimmer
 * timeline at the video. The spinner listener stores the chosen position in selectedIndex. A click
 * on the done button stamps the time, defaults the shared Utilities trim range when none is set,
 * and starts the matching AsyncTask. Each task turns selectedIndex into a filter string and output
 * path on the UI thread, runs the cmdClass command in the background, then opens
 * MyCreationActivity1, tries the interstitial loaded in onResume, and finishes.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;
import com.sysatia.videoeditor_1.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener {

    TextView labelText;
    Spinner speedSpinner;
    int displayHeight, displayWidth;
    ProgressDialog progressDialog;
    /**
     * Taken from the "position" extra with a default of 0. Only 2 (fast), 3 (slow), 12 (resize)
     * and 13 (rotate) are handled by setupViews and onClick.
     */
    int mode;
    Uri videoUri;
    /**
     * Spinner position written by the selection listener and read by whichever task runs. The same
     * index means different things per mode; for example, 1 is 2x in fast mode, 1/3x in slow mode,
     * 480x320 in resize mode and 180 in rotate mode.
     */
    int selectedIndex;
    /**
     * timeStamp is set on each done click and becomes part of the output file name. It has
     * one-second resolution, in the form HH-mm-ss_dd-MM-yyyy.
     */
    String videoFileName, timeStamp;
    /**
     * Filled in a task's onPreExecute from selectedIndex, then handed to the cmdClass call in
     * doInBackground of the same task.
     */
    String speedFilter, resizeFilter, rotateFilter;
    TextView titleText;
    /**
     * Set in onPreExecute under Utilities.rootpath + "/VEditor/Videos/", with a prefix per edit
     * and the timestamp, so it is ready before the background step reads it.
     */
    String outputPath;
    ImageView doneButton;
    private String[] spinnerarray;
    private K4LVideoTrimmer mVideoTrimmer;
    String premiumStatus;
    private InterstitialAd interstitialAdFB;
    /**
     * Copied from the EditorActivity static when the activity object is constructed. It serves as
     * the trimmer's maximum and as the default trim range.
     */
    float originalDuration = EditorActivity.origionalduration;

    SharedPreferences prefs;


    /**
     * Creates a fresh ad object on every call and starts loading it. The listener callbacks are
     * empty, so the only use of the load result is the isAdLoaded check in showFBInterstitial.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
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
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the call does nothing and the
     * flow continues.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();

        }
    }


    /**
     * Needs setContentView, mode and videoUri to be in place first, which onCreate guarantees by
     * its order. The option list picked here fixes the range of selectedIndex.
     */
    void setupViews() {
        speedSpinner = findViewById(R.id.spinnerfast);
        titleText = findViewById(R.id.textView1);
        labelText = findViewById(R.id.txtlable);


        if (mode == 2) {
            titleText.setText(R.string.title_fastmotion);
            labelText.setText(R.string.lable_fastmotion);
            spinnerarray = new String[]{"1.5x", "2x", "3x", "4x", "5x", "6x"};

        } else if (mode == 3) {
            titleText.setText(R.string.title_slowmotion);
            labelText.setText(R.string.lable_slowmotion);
            spinnerarray = new String[]{"1/2x", "1/3x", "1/4x", "1/5x", "1/6x"};

        } else if (mode == 12) {
            titleText.setText(R.string.title_resize_video);
            labelText.setText(R.string.lable_resize);
            spinnerarray = new String[]{"240x120", "480x320", "840x420", "1080x720", "120x240", "320x480", "420x840", "720x1080", "Display FIT"};
        } else if (mode == 13) {
            titleText.setText(R.string.title_rotate_video);
            labelText.setText(R.string.lable_rotate);
            spinnerarray = new String[]{"90", "180", "270", "MiR\u042foR"};
        }
        doneButton = findViewById(R.id.btnDone);


        // The float duration is cast to int, which truncates: 12.9 seconds becomes a maximum of
        // 12.
        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration((int) originalDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);

        // The display size in pixels is only used by the last resize option, "Display FIT", at
        // index 8.
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerarray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedSpinner.setAdapter(adapter);
        // Positions 0 to 8 are copied straight into selectedIndex. Nine branches cover the longest
        // list, which is the nine resize options.
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                if (pos == 0) {
                    selectedIndex = 0;
                } else if (pos == 1) {
                    selectedIndex = 1;
                } else if (pos == 2) {
                    selectedIndex = 2;
                } else if (pos == 3) {
                    selectedIndex = 3;
                } else if (pos == 4) {
                    selectedIndex = 4;
                } else if (pos == 5) {
                    selectedIndex = 5;
                } else if (pos == 6) {
                    selectedIndex = 6;
                } else if (pos == 7) {
                    selectedIndex = 7;
                } else if (pos == 8) {
                    selectedIndex = 8;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // In case there are no selection, set the default.
                selectedIndex = 0;
            }
        });


    }

    /**
     * onPreExecute runs on the UI thread and sets speedFilter, TotalFastTime and outputPath before
     * doInBackground reads them on the worker thread.
     */
    class VIDEOtoFAST extends AsyncTask<String, String, String> {


        /**
         * Runs on the worker thread. It always returns null, so whatever cmdClass.videoTOfast
         * produces is not checked here.
         */
        protected String encodeFastVideo(String... aurl) {

            cmdClass.videoTOfast(videoFileName, speedFilter, outputPath);

            return null;

        }

        /**
         * Called from onPostExecute on the UI thread. It dismisses the dialog, opens the creations
         * screen, tries the ad, and closes this screen so that back navigation skips it.
         */
        protected void onFastEncoded(String unused) {
            super.onPostExecute(unused);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent creationsIntent = new Intent(getApplicationContext(), MyCreationActivity1.class);
            startActivity(creationsIntent);
            showFBInterstitial();
            finish();

        }

        protected String doInBackground(String... urls) {
            return encodeFastVideo(urls);
        }

        protected void onPostExecute(String feed) {
            onFastEncoded(feed);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage("Speed Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


            // The setpts factor is the reciprocal of the chosen speed, so timestamps shrink. For
            // 1.5x, index 0 gives 0.667; a 10-second trimmed TotalTime then yields a TotalFastTime
            // of 6.67 seconds. Index 5 (6x) uses 0.1667.
            if (selectedIndex == 0) {
                speedFilter = "setpts=0.667*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.667);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=0.5*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.5);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=0.333*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.333);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=0.25*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.25);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=0.2*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.2);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=0.1667*PTS";
                Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.1667);
            }

            outputPath = Utilities.rootpath + "/VEditor/Videos/VidFast_" + timeStamp + ".mp4";
        }


    }

    class VIDEOtoSLOW extends AsyncTask<String, String, String> {


        /**
         * Same contract as the fast task: it runs in the background and always returns null.
         */
        protected String encodeSlowVideo(String... aurl) {

            cmdClass.videoTOslow(videoFileName, speedFilter, outputPath);

            return null;

        }

        /**
         * Same finishing sequence as the fast task, but it starts the creations screen without any
         * extra.
         */
        protected void onSlowEncoded(String unused) {
            super.onPostExecute(unused);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            startActivity(new Intent(getApplicationContext(), MyCreationActivity1.class));
            showFBInterstitial();
            finish();

        }

        protected String doInBackground(String... urls) {
            return encodeSlowVideo(urls);
        }

        protected void onPostExecute(String feed) {
            onSlowEncoded(feed);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage("Slowing Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();


            outputPath = Utilities.rootpath + "/VEditor/Videos/VidSlow_" + timeStamp + ".mp4";

            // The factor equals the denominator of the option, so timestamps stretch. For "1/2x"
            // at index 0 the factor is 2.0, and a 10-second TotalTime becomes a TotalSlowTime of
            // 20 seconds.
            if (selectedIndex == 0) {

                speedFilter = "setpts=2.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 2.0);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=3.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 3.0);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=4.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 4.0);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=5.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 5.0);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=6.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 6.0);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=4.0*PTS";
                Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 4.0);
            }
        }


    }

    class VIDEOtoRESIZE extends AsyncTask<String, String, String> {


        /**
         * Passes resizeFilter and outputPath, both prepared in onPreExecute, to
         * cmdClass.videoTOresize on the worker thread.
         */
        protected String encodeResizeVideo(String... aurl) {

            cmdClass.videoTOresize(videoFileName, resizeFilter, outputPath);
            return null;

        }

        protected void onResizeEncoded(String unused) {
            super.onPostExecute(unused);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            startActivity(new Intent(getApplicationContext(), MyCreationActivity1.class));
            showFBInterstitial();
            finish();

        }

        protected String doInBackground(String... urls) {
            return encodeResizeVideo(urls);
        }

        protected void onPostExecute(String feed) {
            onResizeEncoded(feed);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage("Resizing Video...Sit back and relax.This may take a while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Builds a "scale=W:H" filter straight from the option text; for example, index 3,
            // "1080x720", becomes "scale=1080:720".
            if (selectedIndex == 0) {
                resizeFilter = "scale=240:120";
            } else if (selectedIndex == 1) {
                resizeFilter = "scale=480:320";
            } else if (selectedIndex == 2) {
                resizeFilter = "scale=840:420";
            } else if (selectedIndex == 3) {
                resizeFilter = "scale=1080:720";
            } else if (selectedIndex == 4) {
                resizeFilter = "scale=120:240";
            } else if (selectedIndex == 5) {
                resizeFilter = "scale=320:480";
            } else if (selectedIndex == 6) {
                resizeFilter = "scale=420:840";
            } else if (selectedIndex == 7) {
                resizeFilter = "scale=720:1080";
            } else if (selectedIndex == 8) {
                // Uses the display pixel size read in setupViews; for example, a 1080 by 1920
                // screen gives "scale=1080:1920".
                resizeFilter = "scale=" + displayWidth + ":" + displayHeight;
            }

            outputPath = Utilities.rootpath + "/VEditor/Videos/VidResize_" + timeStamp + ".mp4";
        }


    }

    class VIDEOtoROTATE extends AsyncTask<String, String, String> {


        protected String encodeRotateVideo(String... aurl) {

            cmdClass.videoTOrotate(videoFileName, rotateFilter, outputPath);

            return null;

        }

        protected void onRotateEncoded(String unused) {
            super.onPostExecute(unused);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent creationsIntent = new Intent(getApplicationContext(), MyCreationActivity1.class);
            // Of the four tasks, only the rotate task passes the output path as the
            // "videofilename" extra to the creations screen.
            creationsIntent.putExtra("videofilename", outputPath);
            startActivity(creationsIntent);
            showFBInterstitial();
            finish();

        }

        protected String doInBackground(String... urls) {
            return encodeRotateVideo(urls);
        }

        protected void onPostExecute(String feed) {
            onRotateEncoded(feed);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage("Rotating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Maps the options to transpose filters. transpose=1 turns the frame 90 degrees
            // clockwise, two of them make 180, and transpose=2 turns it 90 degrees
            // counterclockwise, which equals 270 clockwise. The fourth option chains transpose=0
            // and transpose=1, which together mirror the frame left to right.
            if (selectedIndex == 0) {

                rotateFilter = "transpose=1";
            } else if (selectedIndex == 1) {
                rotateFilter = "transpose=1,transpose=1";

            } else if (selectedIndex == 2) {
                rotateFilter = "transpose=2";
            } else if (selectedIndex == 3) {
                rotateFilter = "transpose=0,transpose=1";
            }
            outputPath = Utilities.rootpath + "/VEditor/Videos/VidRotate_" + timeStamp + ".mp4";
        }


    }

    /**
     * Only installs a click listener on the back icon so that it behaves like the system back key.
     * onCreate calls it once, after setupViews.
     */
    public void onBackAeroPressed() {
        ImageView backIcon = findViewById(R.id.imgicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets EditorActivity.loadVideoOnPlay and reopens the editor with the same input file name, so
     * going back returns to the editor with the unedited video rather than to whatever screen is
     * below.
     */
    @Override
    public void onBackPressed() {
        EditorActivity.loadVideoOnPlay = true;
        Intent editorIntent = new Intent(FastMotionActivity.this, EditorActivity.class);
        editorIntent.putExtra("videofilename", videoFileName);
        startActivity(editorIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnDone) {

            // When both bounds are zero, no trim range has been set, so the full clip is used. For
            // example, with originalDuration at 30, MinTime is 0, MaxTime is 30 and TotalTime is
            // 30, and TotalTime then feeds the speed calculations.
            if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
                Utilities.MinTime = 0f;
                Utilities.MaxTime = originalDuration;
                Utilities.TotalTime = originalDuration;
            }
            timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The tasks are started with no arguments because they read everything from fields.
            // The timestamp has to be assigned above first, since each onPreExecute builds its
            // output path from it.
            if (mode == 2)
                new VIDEOtoFAST().execute();
            else if (mode == 3)
                new VIDEOtoSLOW().execute();
            else if (mode == 12)
                new VIDEOtoRESIZE().execute();
            else if (mode == 13)
                new VIDEOtoROTATE().execute();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fast_motion);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        premiumStatus = prefs.getString("AppPremiumAddremove", "");

        Intent mIntent = this.getIntent();
        // The file name is used both as the trimmer's URI and as the input given to cmdClass.
        // onBackPressed also hands it back to the editor.
        videoFileName = mIntent.getStringExtra("videofilename");
        mode = mIntent.getIntExtra("position", 0);
        videoUri = Uri.parse(videoFileName);

        setupViews();
        onBackAeroPressed();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new ad starts loading on every resume, so a loaded ad is usually ready by the time a
        // task finishes and calls showFBInterstitial.
        loadFBInterstitialAd();



    }

}
