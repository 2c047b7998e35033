/*
 * Shows one video with play and pause controls and a seek bar, and offers a grid of editing tools
 * that either pass the video path to another screen or run a format change, a split or a frame
 * capture here. On launch the path comes from the intent, after the storage permission request on
 * Android 6.0 and later. A MediaMetadataRetriever opened on that path supplies the duration used
 * by the split dialog and the frame used for snapshots. A background task copies the bundled
 * ffmpeg binary into the app's data folder and makes it executable. The format and split tasks
 * call cmdClass on a worker thread behind a spinner dialog, then open MyCreationActivity1 and
 * finish.
 */
package com.sysatia.videoeditor_1.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.adapter.ImageAdapter;
import com.sysatia.videoeditor_1.ffmpeg.FileMover;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves as its own listener for tool-grid clicks and seek-bar drags. Most of its state lives in
 * plain fields that one callback sets and a later one reads, so the order in which the dialogs and
 * tasks run matters.
 */
public class EditorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Clip length in seconds, written by videogetDuration and read by initOnjects and the split
     * dialog. Because it is static, it holds the last value read by any instance of this activity.
     */
    public static float origionalduration;
    public static boolean loadVideoOnPlay;
    ImageAdapter imageAdapter;
    ImageButton playButton;
    GridView toolGrid;
    ImageView thumbnailView;
    Uri videoUri;
    String videoPath;
    private VideoView vvVideo;
    private SeekBar sbVideo;
    private TextView txtTime, txtDuration;
    /**
     * Length of each split piece in whole seconds, set when the split dialog is confirmed and read
     * by VIDEOtoVIDEOS.
     */
    int splitDuration;

    // Odd counts start playback, even counts pause it
    int tapCount = 0;

    /**
     * Number of pieces chosen in the split spinner, from 2 to 10.
     */
    int splitCount;
    Spinner splitSpinner;
    /**
     * Playback position in milliseconds, captured just before snapShot reads a frame.
     */
    int currentPosition;

    /**
     * Includes the dot, for example ".mkv". It stays null until the format spinner reports a
     * choice.
     */
    String outputExtension;
    /**
     * Set in each task's onPreExecute on the UI thread and read by doInBackground, so it is always
     * filled before the worker uses it.
     */
    String outputPath;

    /**
     * Its first entry serves as the asset name to copy and as the file name inside the app's data
     * folder.
     */
    public String[] libraryAssets = {"ffmpeg"};

    MediaMetadataRetriever metadataRetriever;
    ProgressDialog progressDialog;
    View rootView;
    /**
     * The same code is checked in onRequestPermissionsResult, so a result carrying any other code
     * goes to the superclass.
     */
    int permissionRequestCode = 201;

    SharedPreferences preferences;
    String premiumStatus;
    private InterstitialAd mInterstitialAdMob;

    /**
     * Created while the activity is constructed on the main thread, so the posted update task runs
     * there and can touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable updateTimeTask = new Runnable() {
          @Override
          public void run() {
               // Progress and max are both in milliseconds, which lets onStopTrackingTouch pass
               // the progress straight to seekTo. The max is set again on every tick instead of
               // only once.
               sbVideo.setProgress(vvVideo.getCurrentPosition());
               sbVideo.setMax(vvVideo.getDuration());
               // This reposts itself every 100 ms until something removes it: the seek-bar touch
               // handlers and onDestroy call removeCallbacks, so the loop keeps running while the
               // video is paused.
               mHandler.postDelayed(this, 100);
               txtDuration.setText(Utilities.milliSecondsToTimer(vvVideo.getDuration()));
               txtTime.setText(Utilities.milliSecondsToTimer(vvVideo.getCurrentPosition()));
          }
     };

    /**
     * Makes the app folder and its temp subfolder, then asks the media scanner to scan a file path
     * inside the app folder.
     */
    private void createDirectory() {
        Utilities.createDirIfNotExists(Utilities.AppFolder);
        Utilities.createDirIfNotExists(Utilities.AppFolder + "/" + Utilities.TempFolder);
        Uri uri = Uri.parse("file://" + Utilities.AppFolder + "/tmp.x");
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Does nothing when no task has created a dialog or the dialog is already hidden, so onDestroy
     * can call it whatever state the tasks are in.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * videoPath must be set before this runs, because it parses the URI and reads the duration
     * from that path. It also starts the ffmpeg copy task as its last step.
     */
    private void initOnjects() {
        this.vvVideo = (VideoView) findViewById(R.id.ivPreview);
        this.playButton = (ImageButton) findViewById(R.id.btnPlay);
        this.sbVideo = (SeekBar) findViewById(R.id.seekBarVideo);
        this.txtTime = (TextView) findViewById(R.id.txtTime);
        this.txtDuration = (TextView) findViewById(R.id.txtDuration);
        this.toolGrid = (GridView) findViewById(R.id.gvDrawable);
        this.thumbnailView = (ImageView) findViewById(R.id.tempImage);
        this.videoUri = Uri.parse(this.videoPath);
        this.imageAdapter = new ImageAdapter(getApplicationContext());
        // The duration is read before the label is filled. The seconds value is multiplied back to
        // milliseconds for the timer text, so 12.5f gives 12500 ms.
        videogetDuration();
        this.txtDuration.setText(Utilities.milliSecondsToTimer((long) (origionalduration * 1000.0f)));
        this.sbVideo.setOnSeekBarChangeListener(this);
        this.vvVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditorActivity.this.tapCount++;
                // loadVideoOnPlay is static and is set true in setupFromIntent. The first tap or click
                // loads the URI and hides the thumbnail, and later taps skip this step.
                if (EditorActivity.loadVideoOnPlay) {
                    EditorActivity.this.thumbnailView.setVisibility(View.INVISIBLE);
                    EditorActivity.this.vvVideo.setVideoURI(EditorActivity.this.videoUri);
                    EditorActivity.loadVideoOnPlay = false;
                }
                // The first tap makes the count 1, which is odd, so playback starts. The second
                // tap makes it 2 and pauses the video, with the play icon shown again.
                if (EditorActivity.this.tapCount % 2 == 0) {
                    EditorActivity.this.vvVideo.pause();
                    EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                    EditorActivity.this.playButton.setBackgroundResource(R.drawable.playbtn);
                    return false;
                }
                EditorActivity.this.playVideo();
                EditorActivity.this.playButton.setVisibility(View.GONE);
                return false;
            }
        });
        // Runs the same steps as the touch listener and shares the same tapCount, so a tap on the
        // video followed by a button click counts as play and then pause.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorActivity.this.tapCount++;
                if (EditorActivity.loadVideoOnPlay) {
                    EditorActivity.this.thumbnailView.setVisibility(View.INVISIBLE);
                    EditorActivity.this.vvVideo.setVideoURI(EditorActivity.this.videoUri);
                    EditorActivity.loadVideoOnPlay = false;
                }
                if (EditorActivity.this.tapCount % 2 == 0) {
                    EditorActivity.this.vvVideo.pause();
                    EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                    EditorActivity.this.playButton.setBackgroundResource(R.drawable.playbtn);
                    return;
                }
                EditorActivity.this.playVideo();
                EditorActivity.this.playButton.setVisibility(View.GONE);
            }
        });
        this.toolGrid.setOnItemClickListener(this);
        // Resets the shared trim times, so values left by an earlier screen do not carry over to
        // this clip.
        Utilities.MinTime = 0.0f;
        Utilities.MaxTime = 0.0f;
        Utilities.TotalTime = 0.0f;
        // The ffmpeg copy runs off the UI thread. Nothing here waits for it to finish before a
        // tool that uses ffmpeg can be chosen.
        new libraryback().execute();
    }

    private void loadAdmobAd() {
        this.mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts playback and schedules the first seek-bar refresh, which then reposts itself.
     */
    private void playVideo() {
        this.vvVideo.start();
        updateProgressBar();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestexternalPermission() {
        // Both storage permissions are requested at once, so the result normally carries two grant
        // entries in this order.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, this.permissionRequestCode);
    }

    /**
     * Builds the interstitial and attaches its listener. When the ad is closed, a new load starts
     * so that a later showAdmobInterstitial call can find a loaded ad.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                EditorActivity.this.loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void showAdmobInterstitial() {
        // If the ad has not finished loading, the call does nothing and the tool still runs
        // without an ad.
        if (this.mInterstitialAdMob != null && this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.show();
        }
    }

    private void updateProgressBar() {
        // The first refresh runs 100 ms after playback starts. From then on, updateTimeTask
        // reposts itself.
        this.mHandler.postDelayed(this.updateTimeTask, 100);
    }

    /**
     * Opens the target-format dialog. Pressing Done either reports that the file already has that
     * format or starts VIDEOtoVIDEOFORMAT with outputExtension set.
     */
    public void Videoformat() {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_conver, null);
            // The spinner position indexes this array. Position 2, for example, gives
            // outputExtension ".mkv".
            String[] formats = {"avi", "mp4", "mkv", "vob"};
            Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerFormat);
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, formats);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    EditorActivity.this.outputExtension = "." + formats[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    EditorActivity.this.outputExtension = ".avi";
                }
            });
            ((Button) dialogView.findViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Covers the case where Done is pressed before the spinner listener has fired,
                    // so ".avi" is the default.
                    if (EditorActivity.this.outputExtension == null) {
                        EditorActivity.this.outputExtension = ".avi";
                    }
                    System.out.println(EditorActivity.this.outputExtension);
                    // A path that already ends in the chosen extension counts as already in that
                    // format, so no conversion starts.
                    if (EditorActivity.this.videoPath.endsWith(EditorActivity.this.outputExtension)) {
                        Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                    } else {
                        new VIDEOtoVIDEOFORMAT().execute();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();

    }

    /**
     * Runs from onCreate when access is already available, or from onRequestPermissionsResult once
     * access is granted. Every later step depends on the videoPath it sets.
     */
    void setupFromIntent() {
        Utilities.rootpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // For any action other than SEND, the path comes from the "videofilename" extra. For SEND,
        // it comes from the stream's _data column, or from the URI path when the query returns no
        // cursor, no row or no _data column.
        if (!Intent.ACTION_SEND.equals(intent.getAction())) {
            this.videoPath = intent.getStringExtra("videofilename");
        } else if (extras.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                String[] projection = {MediaStore.MediaColumns.DATA};
                // Asks the content provider for the file-system path column of the shared URI.
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    this.videoPath = uri.getPath();
                } else {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) != -1) {
                        this.videoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    } else {
                        this.videoPath = uri.getPath();
                    }
                    cursor.close();
                }
            }
        }
        // initOnjects has to come first: it finds the thumbnail and grid views used below and
        // reads the duration from videoPath.
        initOnjects();
        onBackAeroPressed();
        // Glide loads a still preview from the path into the thumbnail, which is hidden on the
        // first play.
        Glide.with(getApplicationContext()).load(this.videoPath).placeholder(R.drawable.tra).centerCrop().into(this.thumbnailView);
        loadVideoOnPlay = true;
        // The column count is the screen width divided by 80 dp in pixels, truncated. For example,
        // 1080 px at density 3 gives 1080 / 240 = 4.5, which becomes 4 columns.
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() / (getResources().getDisplayMetrics().density * 80.0f));
        // Only counts above 6 are reduced, and they become 5, so a 7-column result shows 5 columns
        // while 6 stays 6.
        if (width > 6) {
            width = 5;
        }
        this.toolGrid.setNumColumns(width);
        this.toolGrid.setAdapter(this.imageAdapter);
        // Clears the shared rotation value, so a previous clip's rotation is not applied to this
        // one.
        Utilities.newRotate = "";
    }

    // Copies the bundled ffmpeg binary into the app's data folder and makes it executable
    public void libraryAdd() {
        // Copies the binary only when it is absent, so after the first launch no copy is made.
        if (!new File("/data/data/com.sysatia.videoeditor_1/ffmpeg").exists()) {
            try {
                new FileMover(getAssets().open(this.libraryAssets[0]), "/data/data/com.sysatia.videoeditor_1/" + this.libraryAssets[0]).moveIt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // chmod runs on every call, even when the file already existed. waitFor blocks this
            // worker thread until the mode is set.
            Process start = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/com.sysatia.videoeditor_1/ffmpeg").start();
            try {
                start.waitFor();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            start.destroy();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Gives the toolbar icon the same behaviour as the system back key.
     */
    public void onBackAeroPressed() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Utilities.forAct decides whether back closes this screen or opens GallaryActivity on top
        // of it, leaving this screen in the back stack.
        if (Utilities.forAct) {
            finish();
        } else {
            startActivity(new Intent(this, GallaryActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.premiumStatus = this.preferences.getString("AppPremiumAddremove", "");
        this.rootView = findViewById(R.id.editor_activity);
        // The interstitial is created and starts loading before the permission check, so it can
        // load while the user answers the dialog.
        this.mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        // Before Android 6.0, permissions are granted at install time, so setup runs immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupFromIntent();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestexternalPermission();
        } else {
            setupFromIntent();
        }
        // Runs on every branch, including the one where the permission dialog is still pending.
        createDirectory();
    }

    @Override
    protected void onDestroy() {
        // Stops the dialog and the repeating seek-bar task before the retriever is released and
        // the superclass tears the activity down.
        dismissProgressDialog();
        this.mHandler.removeCallbacks(this.updateTimeTask);
        try {
            if (this.metadataRetriever != null) {
                this.metadataRetriever.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            Intent intent = new Intent(this, Mp3Activity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 1) {
            Intent intent = new Intent(this, Mp3Activity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 2) {
            Intent intent = new Intent(this, FastMotionActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 3) {
            Intent intent = new Intent(this, FastMotionActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 4) {
            Intent intent = new Intent(this, Mp3Activity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 5) {
            Videoformat();
            showAdmobInterstitial();
        }  else if (i == 6) {
            // The position is read before snapShot, which uses it as the frame time.
            this.currentPosition = this.vvVideo.getCurrentPosition();
            Log.e("currentPosition", this.currentPosition + "");
            // The snapshot dialog finishes the activity once it has closed.
            snapShot();
            showAdmobInterstitial();
        } else if (i == 7) {
            Intent intent = new Intent(this, Mp3Activity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 8) {
            // Only the split dialog opens here. No interstitial is shown for this tool.
            splitVideo();
        } else if (i == 9) {
            Intent intent = new Intent(this, TouchDragActivity.class);
            intent.putExtra("position", i);
            intent.putExtra("videofilename", this.videoPath);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 10) {
            Intent intent = new Intent(this, TouchDragActivity.class);
            intent.putExtra("position", i);
            intent.putExtra("videofilename", this.videoPath);
            startActivity(intent);
            showAdmobInterstitial();
        } else if (i == 11) {
            Intent intent = new Intent(this, MergeVideoActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 12) {
            Intent intent = new Intent(this, FastMotionActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 13) {
            Intent intent = new Intent(this, FastMotionActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 14) {
            Intent intent = new Intent(this, Mp3AddActivity.class);
            intent.putExtra("videofilename", this.videoPath);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        } else if (i == 15) {
            Intent intent = new Intent(this, Mp3Activity.class);
            intent.putExtra("videofilename", this.videoPath);
            intent.putExtra("position", i);
            startActivity(intent);
            showAdmobInterstitial();
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != this.permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // When access is refused, setup does not run, so the video, grid and player are never
            // set up on this screen.
            Snackbar.make(this.rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
        } else {
            setupFromIntent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic refresh so a tick does not move the thumb while the user drags it.
        this.mHandler.removeCallbacks(this.updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.mHandler.removeCallbacks(this.updateTimeTask);
        // The progress is already in milliseconds, matching VideoView.seekTo. The refresh loop is
        // started again after the seek.
        this.vvVideo.seekTo(this.sbVideo.getProgress());
        updateProgressBar();
    }


    /**
     * The retriever is assigned before setDataSource, so the field is non-null even when setting
     * the source throws. The exceptions are swallowed, and the duration read that follows then
     * fails instead.
     */
    public void setMediaRetriver() {
        try {
            this.metadataRetriever = new MediaMetadataRetriever();
            this.metadataRetriever.setDataSource(getApplicationContext(), Uri.parse(this.videoPath));
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e2) {
        } catch (RuntimeException e3) {
        }
    }

    public void snapShot() {
        // getFrameAtTime takes microseconds, so the millisecond position is multiplied by 1000.
        // For example, 2500 ms becomes 2,500,000 µs.
        final Bitmap bitmap = this.metadataRetriever.getFrameAtTime(this.currentPosition * 1000L);
        if (bitmap == null) {
            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        // Plays the shutter sound, and the player frees itself once the sound completes.
        MediaPlayer shutter = MediaPlayer.create(this, R.raw.screen);
        shutter.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        shutter.start();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_snapshot);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((ImageView) dialog.findViewById(R.id.imgSnapshot)).setImageBitmap(bitmap);
        dialog.show();
        // The frame is saved through Utilities while the preview dialog is showing.
        Utilities.SaveScreenShot(bitmap);
        Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();
        // The preview closes after 1 s, and then the activity finishes. The dialog is not
        // cancelable, so this delayed dismiss is the only way it closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finish();
            }
        }, 1000);
    }

    public void splitVideo() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_split, null);
        this.splitSpinner = (Spinner) dialogView.findViewById(R.id.spinnersplit);
        // The spinner position plus two gives the piece count, so "4" sits at position 2.
        String[] pieceCounts = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};
        Button button = (Button) dialogView.findViewById(R.id.btnokk2);
        ((TextView) dialogView.findViewById(R.id.txtTimetotal)).setText("Total Time in(s) : " + ((int) origionalduration));
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, pieceCounts);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.splitSpinner.setAdapter(arrayAdapter);
        this.splitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    EditorActivity.this.splitCount = 2;
                } else if (position == 1) {
                    EditorActivity.this.splitCount = 3;
                } else if (position == 2) {
                    EditorActivity.this.splitCount = 4;
                } else if (position == 3) {
                    EditorActivity.this.splitCount = 5;
                } else if (position == 4) {
                    EditorActivity.this.splitCount = 6;
                } else if (position == 5) {
                    EditorActivity.this.splitCount = 7;
                } else if (position == 6) {
                    EditorActivity.this.splitCount = 8;
                } else if (position == 7) {
                    EditorActivity.this.splitCount = 9;
                } else if (position == 8) {
                    EditorActivity.this.splitCount = 10;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to two pieces when the spinner reports no selection.
                EditorActivity.this.splitCount = 2;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration is truncated to whole seconds per piece. For example, 12.5 s into 3
                // pieces gives 4.17, which becomes 4.
                EditorActivity.this.splitDuration = (int) (EditorActivity.origionalduration / EditorActivity.this.splitCount);
                // A split starts only when the whole-second duration is longer than one piece. In
                // the other branch, the dialog stays open and only Utilities.SplitVideo is
                // updated.
                if (((int) EditorActivity.origionalduration) <= EditorActivity.this.splitDuration) {
                    Utilities.SplitVideo = (int) (EditorActivity.origionalduration / EditorActivity.this.splitDuration);
                } else {
                    new VIDEOtoVIDEOS().execute();
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    public void videogetDuration() {
        try {
            setMediaRetriver();
            // Metadata key 9 is read as milliseconds and stored as seconds, e.g. "12500" becomes
            // 12.5f. If it can't be read, the duration is 0 rather than a previous clip's.
            origionalduration = Long.parseLong(this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f;
        } catch (NumberFormatException e) {
            origionalduration = 0;
        } catch (Resources.NotFoundException e2) {
        }
    }

    class libraryback extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... voids) {
            EditorActivity.this.libraryAdd();
            return null;
        }
    }

    class VIDEOtoVIDEOFORMAT extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EditorActivity.this.progressDialog = new ProgressDialog(EditorActivity.this);
            EditorActivity.this.progressDialog.setMessage("Converting...");
            EditorActivity.this.progressDialog.setIndeterminate(true);
            EditorActivity.this.progressDialog.setCancelable(false);
            EditorActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            EditorActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EditorActivity.this.progressDialog.show();
            // The file name carries a timestamp in hour-minute-second_day-month-year form plus the
            // chosen extension, under VEditor/Videos in external storage.
            EditorActivity.this.outputPath = Utilities.rootpath + "/VEditor/Videos/VidFormat_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + EditorActivity.this.outputExtension;
        }

        @Override
        protected String doInBackground(String... args) {
            // onPostExecute runs only after this call returns.
            cmdClass.videoTOchangeformat(EditorActivity.this.videoPath, EditorActivity.this.outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // The progress dialog is dismissed before the activity finishes. The creations screen
            // opens with an application context.
            EditorActivity.this.dismissProgressDialog();
            EditorActivity.this.startActivity(new Intent(EditorActivity.this.getApplicationContext(), MyCreationActivity1.class));
            EditorActivity.this.finish();
            Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }
    }

    class VIDEOtoVIDEOS extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EditorActivity.this.progressDialog = new ProgressDialog(EditorActivity.this);
            EditorActivity.this.progressDialog.setMessage("Creating Videos...");
            EditorActivity.this.progressDialog.setIndeterminate(true);
            EditorActivity.this.progressDialog.setCancelable(false);
            EditorActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            EditorActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EditorActivity.this.progressDialog.show();
            // The %d is left in the string as written. It goes unchanged to cmdClass.videoTOsplit
            // together with the per-piece length.
            EditorActivity.this.outputPath = Utilities.rootpath + "/VEditor/Videos/VidSeries_%d_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp4";
        }

        @Override
        protected String doInBackground(String... strings) {
            // splitDuration is in whole seconds, for example 4 for a 12.5 s clip split into three
            // pieces.
            cmdClass.videoTOsplit(EditorActivity.this.videoPath, EditorActivity.this.splitDuration, EditorActivity.this.outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            EditorActivity.this.dismissProgressDialog();
            EditorActivity.this.startActivity(new Intent(EditorActivity.this.getApplicationContext(), MyCreationActivity1.class));
            EditorActivity.this.finish();
            Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }
    }
}
