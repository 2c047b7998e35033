/*
 * Lets the user gather up to five video clips, trim each one, and join them into a single file.
 * onCreate takes the first clip from the launching intent, and the add button brings in more clips
 * from GallaryActivity. videoInfo keeps each clip's path, trim range and frame size in lists
 * indexed by clip position, and the trim shown on screen is written back into videoInfo before
 * another clip is loaded. On done, VIDEOFIXMUX1, VIDEOFIXMUX2 and VIDEOMerge run as a chain, each
 * started from the previous task's onPostExecute, and they share currentIndex, outputPath and
 * resolution. The temp folder is emptied when the screen opens and after each merge.
 */
package com.sysatia.videoeditor_1.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;
import com.sysatia.videoeditor_1.trimvideo.view.VideoInfo;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private K4LVideoTrimmer mVideoTrimmer;
    ArrayList<String> pathList = new ArrayList<>();
    final Handler handler = new Handler();
    RelativeLayout rootLayout;
    View videoPath1View, videoPath2View, videoPath3View, videoPath4View, videoPath5View;
    ImageButton addVideoButton;
    ImageView doneButton, thumb1, thumb2, thumb3, thumb4, thumb5;
    ProgressDialog progressDialog;
    Uri videoUri;
    /**
     * selectedIndex is the clip now in the trimmer, and its trim is saved on the next switch.
     * currentIndex is the clip that the conversion chain is working on.
     */
    int selectedIndex, videoWidth, videoHeight, currentIndex;
    /**
     * minSeconds stays 0 in this class, so every clip starts with its trim beginning at zero.
     */
    float durationSeconds, minSeconds = 0;
    double aspectRatio;
    /**
     * outputPath is reused. During conversion it names the current temp clip, and from
     * VIDEOMerge.onPreExecute on it names the final merged file.
     */
    String videoPath, newVideoPath, resolution, outputPath;
    VideoInfo videoInfo = new VideoInfo();
    ArrayList<Integer> intList1 = new ArrayList<>();
    ArrayList<Integer> intList2 = new ArrayList<>();
    ArrayList<String> stringList = new ArrayList<>();
    ArrayList<Integer> intList3 = new ArrayList<>();
    ArrayList<Integer> intList4 = new ArrayList<>();
    /**
     * Static, so it outlives this instance. It is set just before the gallery opens and cleared
     * when a request-2 result comes back.
     */
    static boolean addingFromGallery = false;
    private InterstitialAd interstitialAdFB;
    SharedPreferences prefs;
    String premiumStatus;

    /**
     * Builds a new interstitial on each call (one per onResume) and starts loading it. The
     * listener methods are empty, so a load error is ignored and showFBInterstitial later finds no
     * loaded ad.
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
     * Shows the ad only if loading has finished. Otherwise it does nothing and the caller carries
     * on.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Points the trimmer at a clip and makes that clip the selected one. The maximum duration
     * comes from durationSeconds, which holds whichever clip videogetDuration measured last, not
     * necessarily clip id.
     */
    void loadTrimmerVideo(String outpath, int id) {
        selectedIndex = id;
        videoUri = Uri.parse(outpath);
        mVideoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration((int) durationSeconds);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    /**
     * Records one clip in videoInfo. The rest of the activity reads the path, min, max, width and
     * height lists by the same clip index, so these setters are called together for each clip.
     */
    public void addpathinarray(String outputpath) {
        videoInfo.setVideoinputpath(outputpath);
        // The float duration is truncated. For example, a 12.7 s clip is stored with min 0 and max
        // 12.
        videoInfo.setVideominvalue((int) minSeconds);
        videoInfo.setVideomaxvalue((int) durationSeconds);
        videoInfo.setVideoWidth(videoWidth);
        videoInfo.setVideoHeight(videoHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // A result with no data, as when the gallery closes without a pick, or with no extra
            // gives no path.
            newVideoPath = data != null ? data.getStringExtra("videofilemerge") : null;
            addingFromGallery = false;

            // No path, or one of six characters or fewer, is treated as no selection, and nothing
            // is added.
            if (newVideoPath != null && newVideoPath.length() > 6) {
                // Measuring has to come first, because addpathinarray copies the durationSeconds
                // and frame size that videogetDuration has just set.
                videogetDuration(newVideoPath);
                addpathinarray(newVideoPath);
                // The new clip is the last entry, so it becomes the selected clip in the trimmer.
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(videoInfo.getVideoinputpath().size() - 1), videoInfo.getVideoinputpath().size() - 1);
                // Each branch redraws every thumbnail up to the clip count. With three clips,
                // thumb1 to thumb3 are loaded and thumb4 and thumb5 keep their current images. The
                // count cannot pass five because the add button refuses at five.
                if (videoInfo.getVideoinputpath().size() == 1) {
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);
                } else if (videoInfo.getVideoinputpath().size() == 2) {
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);
                } else if (videoInfo.getVideoinputpath().size() == 3) {
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);
                } else if (videoInfo.getVideoinputpath().size() == 4) {
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(3))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb4);
                } else if (videoInfo.getVideoinputpath().size() == 5) {
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(0))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb1);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(1))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb2);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(2))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb3);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(3))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb4);
                    Glide.with(getApplicationContext())
                            .load(videoInfo.getVideoinputpath().get(4))
                            .placeholder(R.drawable.overlay)
                            .centerCrop()
                            .into(thumb5);
                }
            }
        }
    }

    /**
     * Wires the back arrow icon to the same path as the system back key.
     */
    public void onBackAeroPressed() {
        ImageView aeroback = (ImageView) findViewById(R.id.imgicon);
        aeroback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The static flag is set before EditorActivity starts. The intent carries the path that
        // arrived in onCreate, not any merged result.
        EditorActivity.loadVideoOnPlay = true;
        Intent editor = new Intent(MergeVideoActivity.this, EditorActivity.class);
        editor.putExtra("videofilename", videoPath);
        startActivity(editor);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // Saves the trim of the clip on screen. Without this, that clip would be converted
            // with the range it had when it was last left.
            updatepathinarray(selectedIndex);
            Log.e("video min value", "" + videoInfo.getVideominvalue());
            Log.e("video max value", "" + videoInfo.getVideomaxvalue());
            try {
                // The extremes of width and height are found separately, so maxWidth and maxHeight
                // may come from different clips.
                int minHeight, maxHeight, minWidth, maxWidth;
                minWidth = videoInfo.getVideoWidth().get(0);
                maxWidth = videoInfo.getVideoWidth().get(0);
                for (int x : videoInfo.getVideoWidth()) {
                    if (x < minWidth) {
                        minWidth = x;
                    }
                    if (x > maxWidth) {
                        maxWidth = x;
                    }
                }
                minHeight = videoInfo.getVideoHeight().get(0);
                maxHeight = videoInfo.getVideoHeight().get(0);
                for (int y : videoInfo.getVideoHeight()) {
                    if (y < minHeight) {
                        minHeight = y;
                    }
                    if (y > maxHeight) {
                        maxHeight = y;
                    }
                }
                // Output resolution scaled from the smallest dimension by the largest frame's aspect ratio
                aspectRatio = ((double) maxWidth / (double) maxHeight);
                int width, height;
                // Landscape case: the height is taken from minHeight and the width is scaled up
                // from it. With a min height of 1080 and a ratio of 1.5, the result is 1620x1080.
                if ((aspectRatio) > 1) {
                    height = minHeight;
                    width = (int) (minHeight * aspectRatio);
                } else if ((aspectRatio) < 1) {
                    // Portrait case: both sides are derived from minWidth. With a min width of 720
                    // and a ratio of 0.5625, width is 405 and height is 720, which the rounding
                    // below turns into 404x720.
                    height = minWidth;
                    width = (int) (minWidth * aspectRatio);
                } else {
                    // Square case: when the ratio is exactly 1, the smallest width and smallest
                    // height are used as found.
                    width = minWidth;
                    height = minHeight;
                }
                // h264 takes even sizes only, so each side is rounded down to an even number
                resolution = width / 2 * 2 + "x" + height / 2 * 2;
            } catch (ArithmeticException ae) {

            }
            // The resolution is computed even for a single clip, but conversion starts only with
            // two or more clips.
            if (videoInfo.getVideoinputpath().size() > 1) {
                new VIDEOFIXMUX1().execute();
            } else {
                Toast.makeText(getApplicationContext(), "At leaset two video selected..", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnaddvideo) {
            // Saves the current trim before the gallery opens, because the clip that comes back
            // becomes the selected one.
            updatepathinarray(selectedIndex);
            // onClickVideoPlayPause is called only while playing, so here it pauses playback
            // before the gallery opens.
            if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                mVideoTrimmer.onClickVideoPlayPause();
            }
            // At most five clips, one for each thumbnail slot.
            if (videoInfo.getVideoinputpath().size() < 5) {

                Intent gallery = new Intent(MergeVideoActivity.this, GallaryActivity.class);
                addingFromGallery = true;
                // Request code 2 is the code onActivityResult checks for.
                startActivityForResult(gallery, 2);
            } else {
                Toast.makeText(getApplicationContext(), "Maximum 5 video Merge..", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.mvideopath1) {
            // A click on an empty slot does nothing. Otherwise the trim is saved under the old
            // selectedIndex before loadTrimmerVideo changes it.
            if (videoInfo.getVideoinputpath().size() >= 1) {
                updatepathinarray(selectedIndex);
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(0), 0);
            }

        } else if (v.getId() == R.id.mvideopath2) {
            if (videoInfo.getVideoinputpath().size() >= 2) {
                updatepathinarray(selectedIndex);
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(1), 1);
            }
        } else if (v.getId() == R.id.mvideopath3) {
            if (videoInfo.getVideoinputpath().size() >= 3) {
                updatepathinarray(selectedIndex);
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(2), 2);
            }
        } else if (v.getId() == R.id.mvideopath4) {
            if (videoInfo.getVideoinputpath().size() >= 4) {
                updatepathinarray(selectedIndex);
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(3), 3);
            }
        } else if (v.getId() == R.id.mvideopath5) {
            // Here == 5 is the same test as >= 5, since no more than five clips can be added.
            if (videoInfo.getVideoinputpath().size() == 5) {
                updatepathinarray(selectedIndex);
                loadTrimmerVideo(videoInfo.getVideoinputpath().get(4), 4);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_video);

        // Keeps the screen on while this activity is shown, including during the merge.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");

        // The launching intent supplies the first clip, which becomes index 0 in every videoInfo
        // list.
        videoPath = getIntent().getStringExtra("videofilename");

        videoUri = Uri.parse(videoPath);
        // All per-clip lists are emptied so that the first clip lands at index 0 in each of them.
        videoInfo.clearVideoinputpath();
        videoInfo.clearVideominvalue();
        videoInfo.clearVideomaxvalue();
        videoInfo.clearCmdinputpath();
        videoInfo.clearVideoWidth();
        videoInfo.clearVideoHeight();
        // Measures the clip before recording it, for the same reason as in onActivityResult.
        videogetDuration(videoPath);
        addpathinarray(videoPath);

        //  Linking Views

        videoPath1View = findViewById(R.id.mvideopath1);
        videoPath2View = findViewById(R.id.mvideopath2);
        videoPath3View = findViewById(R.id.mvideopath3);
        videoPath4View = findViewById(R.id.mvideopath4);
        videoPath5View = findViewById(R.id.mvideopath5);
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        thumb1 = (ImageView) videoPath1View.findViewById(R.id.videopath);
        thumb2 = (ImageView) videoPath2View.findViewById(R.id.videopath);
        thumb3 = (ImageView) videoPath3View.findViewById(R.id.videopath);
        thumb4 = (ImageView) videoPath4View.findViewById(R.id.videopath);
        thumb5 = (ImageView) videoPath5View.findViewById(R.id.videopath);
        addVideoButton = (ImageButton) findViewById(R.id.btnaddvideo);
        doneButton = (ImageView) findViewById(R.id.btnDone);

        addVideoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        videoPath1View.setOnClickListener(this);
        videoPath2View.setOnClickListener(this);
        videoPath3View.setOnClickListener(this);
        videoPath4View.setOnClickListener(this);
        videoPath5View.setOnClickListener(this);

        // After the lists are cleared and the first clip is added, this draws its thumbnail into
        // the first slot.
        if (videoInfo.getVideoinputpath().size() == 1) {
            Glide.with(getApplicationContext())
                    .load(videoInfo.getVideoinputpath().get(0))
                    .placeholder(R.drawable.overlay)
                    .centerCrop()
                    .into(thumb1);
        }
        // The last entry here is the first clip, so it is loaded and selected as index 0.
        loadTrimmerVideo(videoInfo.getVideoinputpath().get(videoInfo.getVideoinputpath().size() - 1), videoInfo.getVideoinputpath().size() - 1);
        onBackAeroPressed();
        // Empties the temp folder left by an earlier merge; its onPostExecute then recreates the
        // folder.
        new delete().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh interstitial is requested on every resume, replacing the previous reference.
        loadFBInterstitialAd();
    }

    /**
     * Copies the trimmer's current range, read from Utilities.MinTime and Utilities.TotalTime,
     * into slot pos of the min and max lists. The old entry is removed and the new one inserted at
     * the same index, so other clips keep their positions. pos must still be the clip that was in
     * the trimmer.
     */
    public void updatepathinarray(int pos) {
        videoInfo.removeVideominvalue(pos);
        videoInfo.addVideominvalue(pos, (int) Utilities.MinTime);
        videoInfo.removeVideomaxvalue(pos);
        videoInfo.addVideomaxvalue(pos, (int) Utilities.TotalTime);
    }

    /**
     * Fills durationSeconds, videoWidth and videoHeight. If reading fails with one of the caught
     * exceptions, the fields are left at 0 rather than at the last clip's numbers.
     */
    public void videogetDuration(String mFinalPath) {
        if (mFinalPath != null) {
            durationSeconds = videoWidth = videoHeight = 0;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getApplicationContext(), Uri.parse(mFinalPath));
                // A missing duration makes Long.parseLong throw NumberFormatException, which is a
                // subclass of IllegalArgumentException. A null frame throws NullPointerException.
                // Both are caught below.
                long timeInMillisec = Long.parseLong(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoWidth = retriever.getFrameAtTime().getWidth();
                videoHeight = retriever.getFrameAtTime().getHeight();
                // Converts milliseconds to seconds; for example, 12700 ms gives 12.7 s.
                durationSeconds = ((float) timeInMillisec) / 1000;
                retriever.release();
            } catch (IllegalArgumentException e) {
            } catch (NullPointerException npe) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clears the temp folder used for converted clips. Deletion runs off the UI thread, and the
     * empty folder is recreated afterwards on the UI thread.
     */
    class delete extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            String externalRoot = Utilities.rootpath;
            File tmpFolder = new File(externalRoot + "/VEditor/temp/");
            Utilities.DeleteRecursive(tmpFolder);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            File videoFolder = new File(Utilities.rootpath + "/VEditor/temp/");
            if (!(videoFolder.exists())) {
                // mkdir creates only the last folder in the path, so this relies on VEditor
                // already existing under Utilities.rootpath.
                videoFolder.mkdir();
            }
        }
    }

    /**
     * Converts the first clip, with its trim range, to the shared resolution and writes it to
     * Vid_0.mp4. It then starts VIDEOFIXMUX2 for the next clip.
     */
    class VIDEOFIXMUX1 extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs after onPreExecute, so currentIndex is 0 and outputPath already names
            // Vid_0.mp4.
            cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex), String.valueOf(videoInfo.getVideominvalue().get(currentIndex)), String.valueOf(videoInfo.getVideomaxvalue().get(currentIndex)), resolution, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The index is advanced here, on the UI thread, before the next task's onPreExecute
            // builds its output path from it.
            currentIndex++;
            new VIDEOFIXMUX2().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            currentIndex = 0;
            progressDialog = new ProgressDialog(MergeVideoActivity.this);
            progressDialog.setTitle("Merge Video...");
            progressDialog.setMessage("Sit back and relax. This may take a while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The first converted clip is always Vid_0.mp4 in the temp folder. The list is emptied
            // of an earlier, failed merge's entries, setCmdinputpath is used for this first entry,
            // and later entries are appended in VIDEOFIXMUX2.
            outputPath = Utilities.rootpath + "/VEditor/temp/Vid_" + currentIndex + ".mp4";
            videoInfo.clearCmdinputpath();
            videoInfo.setCmdinputpath(outputPath);
        }
    }

    /**
     * Converts clips from index 1 up, one task per clip, each task starting the next until
     * currentIndex reaches the clip count. With three clips it runs for indexes 1 and 2, writing
     * Vid_1.mp4 and Vid_2.mp4, and then starts VIDEOMerge.
     */
    class VIDEOFIXMUX2 extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Uses the same resolution as the first clip, so every temp file has matching frame
            // size for the merge.
            cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex), String.valueOf(videoInfo.getVideominvalue().get(currentIndex)), String.valueOf(videoInfo.getVideomaxvalue().get(currentIndex)), resolution, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            currentIndex++;
            if (videoInfo.getVideoinputpath().size() > currentIndex) {
                new VIDEOFIXMUX2().execute();
            } else {
                new VIDEOMerge().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            outputPath = Utilities.rootpath + "/VEditor/temp/Vid_" + currentIndex + ".mp4";
            // Paths are appended in clip order, so the merge list follows the order of the
            // thumbnails.
            videoInfo.getCmdinputpath().add(outputPath);
        }
    }


    /**
     * Joins the temp files listed in cmdinputpath into one timestamped file under VEditor/Videos,
     * then hands off to MyCreationActivity1.
     */
    class VIDEOMerge extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Any failure here is printed; onPostExecute finds no merged file and says so.
                cmdClass.mergeVideo(videoInfo.getCmdinputpath(), outputPath);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog from VIDEOFIXMUX1 stays up through the whole chain and is dismissed only
            // here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The temp clips are discarded whether or not the merge produced a file.
            new delete().execute();
            // The presence of the output file is the only test of success.
            if (!new File(outputPath).exists()) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(getApplicationContext(), MyCreationActivity1.class);
            startActivity(i);
            // The ad is shown after the next screen has been started; if none has loaded, only the
            // screen changes.
            showFBInterstitial();
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The name carries the time to the second, so merges in different seconds get
            // different files, while two merges in the same second would get the same name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            String format = simpleDateFormat.format(new Date());
            outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidMerge_" + format + ".mp4";
        }
    }
}
