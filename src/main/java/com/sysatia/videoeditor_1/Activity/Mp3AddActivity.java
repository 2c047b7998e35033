/*
 * Lets the user pick an audio track for the video passed in the "videofilename" extra, preview and
 * trim it, then hands the video path, the audio path and a timestamped output path to
 * cmdClass.videoTOaddaudio on a background task. onCreate parses the extra and bindViews sets up
 * the timeline. The Add button launches a picker, and onActivityResult resolves the result with
 * getRealPathFromURI and calls setupAudioPlayer, which rebuilds mediaPlayer and the range bar and
 * starts a one-second progress loop. The range bar writes into static Utilities fields, which the
 * Done handler reads before running VIDEOtoMP3. That task opens MyCreationActivity1 when it
 * finishes and shows the interstitial loaded in onResume.
 */
package com.sysatia.videoeditor_1.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.ffmpeg.RangeSeekBarAudio;
import com.sysatia.videoeditor_1.ffmpeg.cmdClass;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3AddActivity extends AppCompatActivity implements View.OnClickListener
{
    SharedPreferences preferences;
    String premiumStatus;

    LinearLayout audioPlayPart,rangeSeekbarContainer,rangeSeekbarLayout;
    ImageView doneButton;
    TextView txtRangeStart,txtRangeEnd,txtAudioPath,txtTimeSet;
    Button addAudioButton;
    ImageButton removeAudioButton,playButton;
    /**
     * Request code sent with the audio picker intent and matched in onActivityResult.
     */
    final public int LOAD_AUDIO_GALLARY = 1;
    /**
     * videoDuration is copied from EditorActivity.origionalduration when the activity object is
     * constructed, so later changes to that static are not seen here. audioDuration holds whole
     * seconds because setupAudioPlayer divides the millisecond duration using integer division
     * before storing it, so 125400 ms becomes 125.0.
     */
    float rangeMin = 0,audioDuration, videoDuration = EditorActivity.origionalduration;
    /**
     * Both counters work by parity. Playback starts as soon as a track is set up, so an odd
     * playClickCount means paused and an even one means playing. An odd timeSetClickCount means
     * the time label shows remaining time.
     */
    int playClickCount = 0, timeSetClickCount = 0;
    boolean showRemainingTime;

    Uri videoUri;
    String videoFileName,outputPath,audioFileName;
    ProgressDialog progressDialog;

    /**
     * Holds the path string returned by getRealPathFromURI, or null when nothing is picked, the
     * lookup failed or the track was removed; a null value makes the Done button show a toast
     * instead of starting the merge.
     */
    private String musicuri;
    private long finalTime = 0,startTime;
    private K4LVideoTrimmer mVideoTrimmer;
    private SeekBar seekAudioBar;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread; it
     * carries the progress loop's runnables and is cleared in onDestroy.
     */
    private final Handler handlerAudio = new Handler();
    /**
     * Starts as an empty player so that the isPlaying checks in onBackPressed and the Done handler
     * have an object before any track is picked; setupAudioPlayer replaces it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String remainTime;

    private InterstitialAd interstitialAdFB;

    /**
     * Runs on every onResume and creates a fresh InterstitialAd each time. The listener callbacks
     * do nothing, so readiness is only checked later through isAdLoaded in showFBInterstitial.
     */
    private void loadFBInterstitialAd() {

        interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));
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
     * Only seeks while playback is running. The bar's progress is in milliseconds because its max
     * is set to the player's duration.
     */
    private void seekChange(View v)
    {
        if (mediaPlayer.isPlaying())
        {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }
     /**
      * Shows nothing if the ad is missing or has not finished loading.
      */
     private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }
    /**
     * Must run after setContentView and after onCreate sets videoUri, because the timeline
     * receives that Uri and a maximum of videoDuration truncated to an int. Only Done and Add are
     * wired here; the player controls are wired in setupAudioPlayer once a track exists.
     */
    void bindViews()
     {
        audioPlayPart = (LinearLayout) findViewById(R.id.llAudioPlayPart);
        rangeSeekbarContainer = (LinearLayout) findViewById(R.id.llrangeSeekbar);
        addAudioButton = (Button) findViewById(R.id.btnAddAudioPlayer);
        txtTimeSet = (TextView)findViewById(R.id.txtTimeSet);
        playButton = (ImageButton) findViewById(R.id.btnAudioPlay);
        txtAudioPath = (TextView) findViewById(R.id.txtAudioPath);
        removeAudioButton = (ImageButton) findViewById(R.id.btnRemoveAudio);
        seekAudioBar = (SeekBar) findViewById(R.id.seekAudioBar);
        txtRangeStart = (TextView) findViewById(R.id.txtRangeStart);
        txtRangeEnd = (TextView) findViewById(R.id.txtRangeEnd);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        mVideoTrimmer = (K4LVideoTrimmer)findViewById(R.id.timeLine);

        if (mVideoTrimmer != null)
        {
            mVideoTrimmer.setMaxDuration((int)videoDuration);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

        doneButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
    }

    /**
     * Called after each successful pick. It switches the screen from the Add button to the player,
     * loads the track and its display name, adds a new range bar spanning 0 to audioDuration
     * seconds, starts playback and wires the player controls. The remove button clears the range
     * bar container before Add becomes visible again, so only one bar is present at a time.
     */
    void setupAudioPlayer()
    {
        addAudioButton.setVisibility(View.GONE);
        audioPlayPart.setVisibility(View.VISIBLE);
        rangeSeekbarContainer.setVisibility(View.VISIBLE);

        try
        {
            if (musicuri != null)
            {
                // The previous track's player is released before the new track gets its own.
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(Mp3AddActivity.this, Uri.parse(musicuri));
                // Display name is the text after the last '/'.
                String tmpAudioName = musicuri.substring(musicuri.lastIndexOf("/") + 1);

                // Names longer than 20 characters are cut to 20 and given an "...mp3" suffix, so
                // "my_favourite_song_remix.mp3" (27 characters) shows as
                // "my_favourite_song_re...mp3". Names of 1 to 20 characters reach the second
                // branch and are shown whole, and an empty name shows blank.
                if(tmpAudioName.length() > 20)
                {
                    txtAudioPath.setText(tmpAudioName.substring(0, 20)+"...mp3");
                }
                else if(tmpAudioName.length() > 0 && tmpAudioName.length() <= 30)
                {
                    txtAudioPath.setText(tmpAudioName);
                }
                else
                {
                    txtAudioPath.setText("");
                }

                // Integer division drops the sub-second part before the value is stored as a
                // float.
                audioDuration = (mediaPlayer.getDuration())/1000;
                // Converts back to milliseconds for the formatter, so the end label shows the
                // truncated whole-second duration.
                txtRangeEnd.setText(Utilities.milliSecondsToTimer((long)(audioDuration*1000)));
            }

        }
        catch(StringIndexOutOfBoundsException e)
        {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
        catch (NumberFormatException e)
        {
        }
        catch(NullPointerException nulExc)
        {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }

        RangeSeekBarAudio audioBar = new RangeSeekBarAudio<>(rangeMin, audioDuration,this);
        audioBar.setOnRangeSeekBarChangeListener(new RangeSeekBarAudio.OnRangeSeekBarChangeListener2<Float>()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarAudio<?> bar, Float minValue, Float maxValue)
            {
                // Values are in seconds. Moving the thumbs to 10 and 40 stores a start of 10 and a
                // total of 30, and the labels get 10000 and 40000 ms.
                Utilities.AudioStartTime = minValue;
                Utilities.AudioTotalTime = maxValue - minValue;

                txtRangeStart.setText(Utilities.milliSecondsToTimer((long) (minValue *1000)));
                txtRangeEnd.setText(Utilities.milliSecondsToTimer((long) (maxValue*1000)));
            }
        });

        rangeSeekbarLayout = (LinearLayout) findViewById(R.id.layoutRangeSeekbar);
        rangeSeekbarLayout.addView(audioBar);

        try
        {
            // The seek bar works in milliseconds. Playback starts right away, which is why the
            // first play-button press pauses.
            seekAudioBar.setMax(mediaPlayer.getDuration());
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.start();
            playButton.setBackgroundResource(R.drawable.pause);
            startPlayProgressUpdater();


            seekAudioBar.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    seekChange(v);
                    return false;
                }
            });

            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playClickCount++;

                    // For example, the first press makes the count 1 (odd) and pauses; the second
                    // makes it 2 and resumes and restarts the progress loop.
                    if(playClickCount % 2 != 0)
                    {
                        mediaPlayer.pause();
                        seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
                        playButton.setBackgroundResource(R.drawable.playbtn);
                    }
                    else
                    {
                        mediaPlayer.start();
                        startPlayProgressUpdater();
                        playButton.setBackgroundResource(R.drawable.pause);
                    }
                }
            });

            removeAudioButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Pauses but keeps the player. Resetting playClickCount keeps the parity rule
                    // correct for the next track, and clearing musicuri makes Done refuse to start
                    // until a new track is picked.
                    if(mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                    }
                    musicuri = null;
                    playClickCount = 0;
                    rangeSeekbarLayout.removeAllViews();
                    audioPlayPart.setVisibility(View.GONE);
                    rangeSeekbarContainer.setVisibility(View.GONE);
                    addAudioButton.setVisibility(View.VISIBLE);
                }
            });


            txtTimeSet.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    timeSetClickCount++;

                    // Odd presses switch the label to remaining time and even presses switch it
                    // back to elapsed time; the progress loop applies the choice on its next tick.
                    if(timeSetClickCount % 2 != 0)
                    {
                        showRemainingTime = true;
                    }
                    else
                    {
                        showRemainingTime = false;
                    }
                }
            });

        }
        catch (NumberFormatException ex)
        {
        }
        catch(NullPointerException nulExc)
        {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the MediaStore DATA path for a picked audio Uri. If the resolver gives no row and
     * the Uri path exists as a file, it registers that file as a new MediaStore entry and returns
     * its path; otherwise it returns null.
     */
    public String getRealPathFromURI(Context context, Uri contentUri)
    {
        String result=null;

        Cursor cursor=null;

        try
        {
            CursorLoader loader = new CursorLoader(getApplicationContext(),contentUri
                    , new String[]{MediaStore.Audio.Media.DATA}, null, null, null);

            // loadInBackground runs the query synchronously on the calling thread, which here is
            // the UI thread.
            cursor=loader.loadInBackground();

            if(cursor!=null && cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();
                result=cursor.getString(column_index);
            }
            else
            {
                // Fallback for Uris that the resolver cannot answer: the Uri's path is treated as
                // a file path.
                File f= new File(contentUri.getPath());

                if(f.exists())
                {
                    // Register the file in the media store and use the new entry's path
                    ContentValues content=new ContentValues();
                    content.put(MediaStore.Audio.Media.DATA,f.getAbsolutePath());

                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,content);

                    if(cursor!=null)
                        cursor.close();

                    return f.getAbsolutePath();
                }

                if(cursor!=null)
                    cursor.close();

                return null;
            }

        }
        catch(NullPointerException ne)
        {
            if(cursor!=null)
                cursor.close();
        }
        finally
        {
            // Runs on every exit from the try block, including the early returns in the else
            // branch.
            if(cursor!=null)
                cursor.close();
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks are ignored. A null resolved path leaves musicuri null, and
        // setupAudioPlayer then skips creating the player.
        if (requestCode == LOAD_AUDIO_GALLARY && resultCode == RESULT_OK)
        {
            musicuri = getRealPathFromURI(getApplicationContext(),data.getData());
            setupAudioPlayer();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the toolbar back icon through the same onBackPressed flow as the system back key.
     */
    public void onBackAeroPressed()
    {
        ImageView backAeroPress = (ImageView) findViewById(R.id.imgicon);

        backAeroPress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Pauses preview audio, sets EditorActivity.loadVideoOnPlay, reopens EditorActivity with the
     * same video name and finishes this screen.
     */
    @Override
    public void onBackPressed() {

        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }

        EditorActivity.loadVideoOnPlay=true;
        Intent intent = new Intent(Mp3AddActivity.this, EditorActivity.class);
        intent.putExtra("videofilename",videoFileName);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.btnAddAudioPlayer)
        {
            try
            {
                Intent mIntent = new Intent(Intent.ACTION_PICK , MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(mIntent, LOAD_AUDIO_GALLARY);
            } catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        else if(view.getId() == R.id.btnDone)
        {

            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }

            // Output name uses hour-minute-second followed by day-month-year.
            DateFormat dateforrow = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            String date = dateforrow.format(new Date());

            outputPath = Utilities.rootpath +"/VEditor/Videos/VidAddMp3_"+date+".mp4";

            // A video range of zero to zero is treated as untouched and replaced by the whole
            // video. With a videoDuration of 60, MinTime becomes 0 and MaxTime and TotalTime
            // become 60.
            if(Utilities.MinTime == 0 && Utilities.MaxTime == 0)
            {
                Utilities.MinTime = 0;
                Utilities.MaxTime = videoDuration;
                Utilities.TotalTime = videoDuration;
            }

            // The same default applies to the audio: an untouched selection becomes the whole
            // track, expressed in whole seconds.
            if(Utilities.AudioStartTime == 0 && Utilities.AudioTotalTime == 0)
            {
                Utilities.AudioStartTime = 0;
                Utilities.AudioTotalTime = audioDuration;
            }

            if(musicuri != null)
            {
                // The task only runs when a track is picked.
                new VIDEOtoMP3().execute();
            }
            else
            {
                Toast.makeText(getApplicationContext(),R.string.toast_first_select_audio,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_add);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        videoFileName = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(videoFileName);

        bindViews();
        onBackAeroPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        // The progress updater reads the player, so it stops before the player is released.
        handlerAudio.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * onPreExecute shows a non-cancelable spinner on the UI thread. doInBackground runs the merge
     * off the UI thread using the current videoFileName, musicuri and outputPath fields.
     * onPostExecute dismisses the spinner, opens MyCreationActivity1 and then shows the
     * interstitial if it has loaded. The result is always null and is not inspected.
     */
    class VIDEOtoMP3 extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            cmdClass.videoTOaddaudio(videoFileName,musicuri, outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (final IllegalArgumentException e) {
                    progressDialog.dismiss();
                }
            }
            startActivity(new Intent(getApplicationContext(), MyCreationActivity1.class));
            showFBInterstitial();
      }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(Mp3AddActivity.this);
            progressDialog.setMessage("Adding Mp3...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

    }

    /**
     * Each call posts one runnable, one second later, that calls this method again first, so the
     * loop re-arms every second while audio plays. When the player is not playing, the method
     * instead pauses, resets the bar to 0 and posts nothing, which ends the loop. The runnable
     * shows either the elapsed position or the remaining time. For example, at 30000 ms of a
     * 125000 ms track, millis is -95000; it is formatted by milliSecondsToTimerReverse, stripped
     * of minus signs and shown with one leading "-".
     */
    public void startPlayProgressUpdater() {
        try{
            seekAudioBar.setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                Runnable updater = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();

                        startTime = mediaPlayer.getCurrentPosition();
                        long millis = mediaPlayer.getCurrentPosition() - mediaPlayer.getDuration();

                        remainTime = Utilities.milliSecondsToTimerReverse(millis);
                        String remainText = remainTime.replaceAll("-","");

                        if(showRemainingTime)
                        {
                            txtTimeSet.setText("-"+remainText);
                        }
                        else
                        {
                            txtTimeSet.setText(Utilities.milliSecondsToTimer(startTime));
                        }
                        if(!mediaPlayer.isPlaying())
                        {
                            playButton.setBackgroundResource(R.drawable.playbtn);
                        }
                    }
                };
                handlerAudio.postDelayed(updater, 1000);
            } else {
                mediaPlayer.pause();
                seekAudioBar.setProgress(0);
            }
        }
        catch (NumberFormatException ex)
        {
        }
        catch(NullPointerException nulExc)
        {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
