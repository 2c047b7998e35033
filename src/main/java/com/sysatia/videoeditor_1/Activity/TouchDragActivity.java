/*
 * Lets the user place a draggable text or emoji image over a video and burn it into a new file.
 * The intent gives the video path and a position, where 9 means text and 10 means emoji; this
 * choice sets the titles and the output file prefix. Until an overlay bitmap exists in Smiley, Add
 * opens the matching dialog; the dialog stores the bitmap and wraps it in a SandboxView on the
 * surface layout, and from then on Add toggles the trimmer's play and pause. Done renders that
 * view and scales it to the size of a video frame, then saves it as temp.png. VIDEOtoWATERMARK
 * then runs the ffmpeg helper in the background, opens MyCreationActivity1 and shows a Facebook
 * interstitial. Shared statics in EditorActivity, Utilities and K4LVideoTrimmer carry the
 * duration, the trim range and the player.
 */
package com.sysatia.videoeditor_1.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.adapter.SmileyAdapter;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.gestures.SandboxView;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TouchDragActivity extends AppCompatActivity implements View.OnClickListener {

    String videoPath;
    Uri videoUri;
    int position;
    ImageView doneButton;
    RelativeLayout surfaceLayout;
    Button addButton;
    private K4LVideoTrimmer mVideoTrimmer;
    TextView titleText;
    private InterstitialAd interstitialAdFB;
    SandboxView sandboxView;
    /**
     * The overlay image; null means nothing has been added yet, and this switches what both Add
     * and Done do.
     */
    Bitmap Smiley;
    String outputPath, timeStamp;
    /**
     * The SandboxView added last; onPreExecute snapshots it to build the overlay file.
     */
    View dragview;
    Dialog dialog;
    /**
     * The text preview inside the text dialog, shared with ShowColorDialog, which recolours it.
     */
    TextView tv;
    ProgressDialog progressDialog;
    /**
     * Read from the EditorActivity static when this object is constructed, so that value must be
     * set before the activity starts; it is cast to int for the trimmer.
     */
    float totalduration = EditorActivity.origionalduration;
    SmileyAdapter smileyadapter;
    String premiumStatus;
    SharedPreferences preferences;

    // Save the bitmap as temp.png in the temp folder
    public static void SaveSmiley(Bitmap finalBitmap) throws IOException {

        String root = Environment.getExternalStorageDirectory().toString();
        // The directory is created if needed and temp.png is deleted first, so only the newest
        // overlay is ever on disk.
        File myDir = new File(root + "/VEditor/temp/");
        if (!myDir.exists())
            myDir.mkdirs();
        String fname = "temp.png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        // The stream is closed on every path, and a failure goes to the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel, so the transparent parts of the overlay stay clear over
            // the video; PNG is lossless, so the quality argument has no effect.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
        }
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw
     * IllegalArgumentException, which onPreExecute catches. ARGB_8888 keeps transparency around
     * the dragged image.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw a transparent background on the canvas
            canvas.drawColor(Color.TRANSPARENT);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * A new ad object is created and loaded on every onResume; load errors are only logged.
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

                Log.e("abc", "abc" + adError.getErrorMessage());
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
     * If loading has not finished or has failed, the ad is skipped silently.
     */
    private void showFBInterstitial() {

        if (interstitialAdFB != null) {
            if (interstitialAdFB.isAdLoaded()) {
                interstitialAdFB.show();
            }
        }
    }

    //Drag object
    public void Dragview(Bitmap bitmap) {

        // Each call adds one more SandboxView. Add only reaches the dialogs while Smiley is null,
        // and both dialogs set Smiley before calling this, so normally one overlay is added.
        surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
        sandboxView = new SandboxView(this, bitmap);
        dragview = sandboxView;
        dragview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        surfaceLayout.addView(dragview);
    }

    //Show color picker dialog
    public void ShowColorDialog() {

        // The picker opens on red; onOk recolours tv, so it relies on setTextLayout having set tv,
        // and cancelling leaves the colour as it was.
        AmbilWarnaDialog d = new AmbilWarnaDialog(this, Color.RED, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {

                tv.setTextColor(color);
            }
        });
        d.show();
    }

    void setupViews() {

        titleText = (TextView) findViewById(R.id.title_text_watermark);
        addButton = (Button) findViewById(R.id.btnadd);
        doneButton = (ImageView) findViewById(R.id.btnDone);

        // Any position other than 9 or 10 keeps the layout's own labels.
        if (position == 9) {
            titleText.setText(R.string.title_text_watermark);
            addButton.setText(R.string.btn_add_text);
        } else if (position == 10) {
            titleText.setText(R.string.title_emoji_watermark);
            addButton.setText(R.string.btn_add_emoji);
        }

        addButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The timeline may be absent from the layout, so it is configured only when found; it
        // takes the full duration as its maximum and plays the video.
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setMaxDuration((int) totalduration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }


    //on back button press on aero icon
    public void onBackAeroPressed() {

        ImageView imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    // on back pressed
    @Override
    public void onBackPressed() {

        // Sets EditorActivity's static flag and relaunches it with the same video path before this
        // screen closes.
        EditorActivity.loadVideoOnPlay = true;
        Intent intent = new Intent(TouchDragActivity.this, EditorActivity.class);
        intent.putExtra("videofilename", videoPath);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {

        // Done needs an overlay; without one it only shows a toast.
        if (v.getId() == R.id.btnDone) {

            if (Smiley != null) {

                // Hour-minute-second then day-month-year, written with hyphens and an underscore,
                // so it can sit in a file name without colons or slashes.
                SimpleDateFormat sdfDate = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy"); // Date format
                timeStamp = sdfDate.format(new Date());

                // Both bounds at 0 mean no trim range was chosen, so the whole video is used: for
                // totalduration 12000 this gives MinTime 0, MaxTime 12000 and TotalTime 12000.
                if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
                    Utilities.MinTime = 0f;
                    Utilities.MaxTime = totalduration;
                    Utilities.TotalTime = totalduration;
                }
                // Only positions 9 and 10 set outputPath; any other value keeps the previous path.
                if (position == 9) {

                    outputPath = Utilities.rootpath + "/VEditor/Videos/VidWatermark_" + timeStamp + ".mp4";

                } else if (position == 10) {

                    outputPath = Utilities.rootpath + "/VEditor/Videos/VidEmoji_" + timeStamp + ".mp4";
                }
                new VIDEOtoWATERMARK().execute();
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_first_add_emoji, 1000).show();
            }


        } else if (v.getId() == R.id.btnadd) {

            // Once an overlay exists, Add works as play and pause, and its label follows the
            // player state after the toggle.
            if (Smiley != null) {

                mVideoTrimmer.onClickVideoPlayPause();
                if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }

            } else if (position == 9) {

                setTextLayout();
            } else if (position == 10) {

                setSmileyLayout();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_make);

        // Keeps the screen awake during long playback or encoding and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);
        // The path string is parsed directly into a Uri for the trimmer's player.
        videoUri = Uri.parse(videoPath);
        setupViews();
        onBackAeroPressed();

        smileyadapter = new SmileyAdapter(getApplicationContext());

        if (Smiley != null) {
            Smiley.recycle();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here gives a fresh ad each time the screen comes back to the foreground.
        loadFBInterstitialAd();

    }

    //Dialog Smiley/emoji
    public void setSmileyLayout() {

        Display display = getWindowManager().getDefaultDisplay();

        int vwidth = display.getWidth();
        int vheight = display.getHeight();

        // In portrait the dialog takes two thirds of the screen height, and in landscape
        // width/2.1: 1080x1920 gives 1280, and 1920x1080 gives 914.
        int layoutHeight = (int) (vheight / 1.5);
        if (vwidth > vheight) {
            layoutHeight = (int) (vwidth / 2.1);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_smiley);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // This size replaces the MATCH_PARENT set just above; 10 px are left free across the
        // width.
        dialog.getWindow().setLayout((vwidth - 10), layoutHeight);
        GridView gridView = (GridView) dialog.findViewById(R.id.gridSmiley);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        float densityDpi = getResources().getDisplayMetrics().density * 100;
        // One column per roughly 100 dp: a 1080 px width at density 3 gives 1080/300 = 3 columns.
        int calculateColumn = (int) (width / densityDpi);

        // Counts above 5 drop to 4, while exactly 5 is kept.
        if (calculateColumn > 5) {
            calculateColumn = 4;
        }
        gridView.setNumColumns(calculateColumn);
        gridView.setAdapter(smileyadapter);

        dialog.show();

        // Back only dismisses the dialog; every other key reaches the dialog's views.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped grid index picks the matching drawable in SmileyAdapter.mThumbIds,
                // and the decoded bitmap becomes the overlay.
                Smiley = BitmapFactory.decodeResource(getResources(), SmileyAdapter.mThumbIds[i]);
                Dragview(Smiley);

                if (K4LVideoTrimmer.mVideoView.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }
                dialog.dismiss();
            }
        });
    }

    //Dialog Text input
    public void setTextLayout() {

        Display display = getWindowManager().getDefaultDisplay();
        int vwidth = display.getWidth();
        int vheight = display.getHeight();

        int height = (int) (vheight / 1.5);
        if (vwidth > vheight) {
            height = (int) (vwidth / 2.1);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text);
        dialog.setCancelable(false);

        dialog.getWindow().setLayout((vwidth - 10), height);

        tv = (TextView) dialog.findViewById(R.id.txtTextView); // TextView with view
        tv.setBackgroundColor(Color.TRANSPARENT);
        ImageButton imgbtnSelect = (ImageButton) dialog.findViewById(R.id.imgbtnSelect); // color picker click
        final EditText edttext = (EditText) dialog.findViewById(R.id.edtAddText); // New edit text
        Button btnAddText = (Button) dialog.findViewById(R.id.btnAddText); // Add button click for add text
        Button btnokDone = (Button) dialog.findViewById(R.id.btnokDone); // TextView to Image
        final Spinner spinnerFont = (Spinner) dialog.findViewById(R.id.spinnerFont); // font type

        // Index 0 is a placeholder that maps to the default typeface; indices 1 to 7 map to the
        // seven asset fonts in the order they are loaded below.
        String[] font = {"Select Font Type", "Type 1", "Type 2", "Type 3", "Type 4", "Type 5", "Type 6", "Type 7"};
        final ArrayAdapter<String> fontArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, font);

        final Typeface anthro = Typeface.createFromAsset(getAssets(), "fonts/anthro.ttf");
        final Typeface gbshinto = Typeface.createFromAsset(getAssets(), "fonts/gbshinto.otf");
        final Typeface hiruko = Typeface.createFromAsset(getAssets(), "fonts/hiruko.ttf");
        final Typeface kosova = Typeface.createFromAsset(getAssets(), "fonts/kosova.ttf");
        final Typeface prida = Typeface.createFromAsset(getAssets(), "fonts/prida.otf");
        final Typeface questrial = Typeface.createFromAsset(getAssets(), "fonts/questrial.ttf");
        final Typeface whatrg = Typeface.createFromAsset(getAssets(), "fonts/whatrg.ttf");


        // Both overrides apply the same index-to-font mapping, so the closed spinner and each
        // dropdown row show the name in its own face.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinne_rtext, font) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(anthro);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(gbshinto);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(hiruko);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(kosova);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(prida);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(questrial);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(whatrg);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                if (position == 0) {

                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {

                    ((TextView) view).setTypeface(anthro);
                }
                if (position == 2) {

                    ((TextView) view).setTypeface(gbshinto);
                }
                if (position == 3) {

                    ((TextView) view).setTypeface(hiruko);
                }
                if (position == 4) {

                    ((TextView) view).setTypeface(kosova);
                }
                if (position == 5) {

                    ((TextView) view).setTypeface(prida);
                }
                if (position == 6) {

                    ((TextView) view).setTypeface(questrial);
                }
                if (position == 7) {

                    ((TextView) view).setTypeface(whatrg);
                }

                return view;
            }
        };
        fontArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerFont.setAdapter(spinnerArrayAdapter);
        spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting an item restyles the preview at once; the final bitmap captures
                // whatever font is active.
                if (position == 0) {

                    tv.setTypeface(null);
                } else if (position == 1) {

                    tv.setTypeface(anthro);
                } else if (position == 2) {

                    tv.setTypeface(gbshinto);
                } else if (position == 3) {

                    tv.setTypeface(hiruko);
                } else if (position == 4) {

                    tv.setTypeface(kosova);
                } else if (position == 5) {

                    tv.setTypeface(prida);
                } else if (position == 6) {

                    tv.setTypeface(questrial);
                } else if (position == 7) {

                    tv.setTypeface(whatrg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        edttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the field clears it, so earlier input is lost on each tap.
                edttext.setText("");
            }
        });
        btnAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Add only updates the preview; no overlay exists until OK is pressed.
                tv.setText(edttext.getText().toString());
            }
        });
        imgbtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowColorDialog();
            }
        });
        btnokDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // matches("") is true only for an empty string, so text made only of spaces still
                // passes.
                if (edttext.getText().toString().matches("")) {

                    Toast.makeText(getApplicationContext(), "Enter Text", 1000).show();
                } else if (tv.getWidth() > 0 && tv.getHeight() > 0) {

                    Smiley = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(Smiley);

                    // The typed text is copied into the preview before drawing, so pressing Add
                    // first is not required.
                    tv.setText(edttext.getText().toString());
                    tv.draw(canvas);

                    Dragview(Smiley);
                    if (K4LVideoTrimmer.mVideoView.isPlaying()) {

                        addButton.setText(R.string.btn_pause);
                    } else {

                        addButton.setText(R.string.btn_play);
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        // Back only dismisses the dialog; every other key reaches the text field.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    // Renders the saved overlay image onto the video
    class VIDEOtoWATERMARK extends AsyncTask<String, Void, String> {

        /**
         * Runs cmdClass.videoTOwatermark with the source video, the overlay PNG and outputPath,
         * then returns null, which onPostExecute ignores.
         */
        @Override
        protected String doInBackground(String... params) {

            String temppath = Utilities.rootpath + "/VEditor/temp/temp.png";
            cmdClass.videoTOwatermark(videoPath, temppath, outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(TouchDragActivity.this);
            progressDialog.setMessage("Creating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            try
            {
                // A frame is decoded only to learn the video's pixel size.
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(videoPath);
                Bitmap bitmap = metadataRetriever.getFrameAtTime();
                metadataRetriever.release();
                // The overlay snapshot is stretched, without filtering, to exactly the frame size
                // so that it covers the whole frame: a 1080x600 view on a 1280x720 video becomes
                // 1280x720.
                Bitmap myResizedBitmap = Bitmap.createScaledBitmap(getBitmapFromView(dragview), bitmap.getWidth(), bitmap.getHeight(), false);
                SaveSmiley(myResizedBitmap);
            }
            catch (IllegalArgumentException | NullPointerException | IOException e) {
                // With no overlay image there is nothing to burn in: say so and stay on this screen.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                // Cancelling here, before doInBackground starts, means onPostExecute never runs,
                // so no video is encoded.
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread once encoding returns.
            onWatermarkDone(s);
        }

        protected void onWatermarkDone(String s) {
            super.onPostExecute(s);

            // Dismisses the progress dialog, opens MyCreationActivity1, shows the interstitial if
            // it has loaded, then closes this screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            startActivity(new Intent(getApplicationContext(), MyCreationActivity1.class));
            showFBInterstitial();
            finish();
        }
    }
}
