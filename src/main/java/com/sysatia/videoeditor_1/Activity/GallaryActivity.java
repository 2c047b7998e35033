/*
 * Lists the videos in the external MediaStore video table, showing each one's name, size and a
 * Glide thumbnail, and lets the user either pick one or record a new one with the camera. On API
 * 23 and above the storage read permission gates the query. Once it is granted, initialization
 * opens a cursor that the adapter and the click listener share, each moving it to a row before
 * reading. A pick goes back to the caller with result code 2 when
 * MergeVideoActivity.addingFromGallery is set; otherwise it opens EditorActivity and shows a
 * loaded interstitial. Recording needs camera and audio permission, then a capture intent writes
 * to a timestamped file under DCIM/MyVideo, and that path is passed to EditorActivity.
 */
package com.sysatia.videoeditor_1.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GallaryActivity extends Activity {
    /**
     * Content URI built by FileProvider for videoFile and handed to the camera app as
     * EXTRA_OUTPUT.
     */
    private Uri fileUri;
    /**
     * Target file of the capture started by this instance; onActivityResult reads it, so it stays
     * null if no capture was started here.
     */
    private File videoFile;
    SharedPreferences prefs;
    String premiumStatus;
    ImageView captureButton;
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 3;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; the two permission
     * codes must stay distinct for the branches there to work.
     */
    int storagePermissionRequest = 4;
    int videoCaptureRequest = 2;
    int cameraPermissionRequest = 101;
    final Handler handler = new Handler();
    ImageView thumbnailView;

    private View mLayout;
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    String[] projection = {MediaStore.Video.VideoColumns.DATA, "video_id"};

    /**
     * Cursor over the video table, shared by the adapter and the click listener; both reposition
     * it, so every read must follow a moveToPosition. It is null until initialization runs.
     */
    private Cursor videoCursor;

    /**
     * Scratch column index, reassigned before each column read in getView and onItemClick.
     */
    private int videoColumnIndex;
    private int count;

    String currentVideoPath;

    ListView videoListView;

    //checks for a camera and starts capturing if there is one
    private boolean checkCameraHardware(Context context) {
        // Returns false without any message when the device has no camera.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            dispatchTakeVideoIntent();
            return true;
        } else {
            return false;
        }
    }

    //camera intent
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no installed app handles video capture, nothing happens and no request is started.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);

            if (videoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                fileUri = FileProvider.getUriForFile(this,
                        "hayanapps.android.mobile.total.videoeditor.cutter.provider",
                        videoFile);

                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // setFlags replaces any flags already on the intent and grants the camera app read
                // access to fileUri.
                takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takeVideoIntent, videoCaptureRequest);
            }
        }
    }

    //camera
    private static  File getOutputMediaFile(int type){
        File mediaStorageDir = null;
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo");
        //Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
            mediaStorageDir.mkdirs();
        }
        // Names have one-second resolution, so two captures started within the same second map to
        // the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        File mediaFile = null;
        if (type == MEDIA_TYPE_VIDEO){
            mediaFile = new File(mediaStorageDir.getPath()+ File.separator +
                    "VID_"+ timeStamp+".mp4");
        }
        else{
            return null;
        }
        return mediaFile;
    }

    //finding all available videos on external storage
    private void initialization() {
        System.gc();
        String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.SIZE};
        // managedQuery ties the cursor to the activity lifecycle; with no selection it returns
        // every row of the table, in no requested order.
        videoCursor =managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        count=videoCursor.getCount();
        videoListView = (ListView) findViewById(R.id.PhoneVideoList);
        // The adapter inflates rows and loads thumbnails with the application context.
        videoListView.setAdapter(new VideoListAdapter(getApplicationContext()));
        videoListView.setOnItemClickListener(videogridlistener);
    }
    //video list adapter
    public class VideoListAdapter extends BaseAdapter {
        private Context vContext;

        public VideoListAdapter(Context c) {
            vContext = c;
        }

        public int getCount() {
            // Reads the row count from the cursor each time rather than from the count field.
            return videoCursor.getCount();
        }

        /**
         * Returns the position, not row data; the click listener reads the cursor itself for the
         * path.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView, then reads DATA,
         * DISPLAY_NAME and SIZE for the position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row=null;
            LayoutInflater vi = LayoutInflater.from(vContext);
            row = vi.inflate(R.layout.listitem, null);

            try {

                TextView title = (TextView)row.findViewById(R.id.txtTitle);
                TextView size = (TextView)row.findViewById(R.id.txtSize);
                // The shared field ends up holding the image view of whichever row was bound last.
                thumbnailView = (ImageView)row.findViewById(R.id.imgIcon);
                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videoCursor.moveToPosition(position);
                currentVideoPath=videoCursor.getString(videoColumnIndex);
                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                videoCursor.moveToPosition(position);
                String name=videoCursor.getString(videoColumnIndex);
                // A 30-character name shows as its first 25 characters plus "..."; a 26-character
                // name is shown whole.
                if(name.length()>26)
                    title.setText(name.substring(0, 25)+"...");
                else
                    title.setText(name);
                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                videoCursor.moveToPosition(position);
                // SIZE is parsed as a long and divided by 1024 with integer division, so the KB
                // figure is truncated before the float conversion; e.g. 5,000,000 bytes gives 4882
                // KB, shown as "4 MB".
                float sizeKb = (Long.parseLong(videoCursor.getString(videoColumnIndex))/1024);
                // Example: 1023 KB shows as "1023KB", while 1024 KB shows as "1MB".
                if(sizeKb<1024)
                {
                    size.setText((int)sizeKb+"KB");
                }
                else
                {
                    size.setText((int)(sizeKb/1024)+"MB");
                }

                // Glide is given the file path and shows the loading drawable until the frame is
                // ready.
                Glide.with(vContext)
                        .load(currentVideoPath).placeholder(R.drawable.loading_indicator)
                        .centerCrop()
                        .into(thumbnailView);

            }  catch (NumberFormatException e) {
            } catch (RuntimeException e) {
            }

            // The row is returned even if a read threw; fields set before the exception keep their
            // values and the rest keep the layout defaults.
            return row;
        }

    }
    //video list listener
    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id){
            System.gc();
            // List positions map one to one onto cursor rows, so the clicked position is used
            // directly as the row.
            videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoCursor.moveToPosition(position);
            String filename=videoCursor.getString(videoColumnIndex);

            File file= new File(filename);
            // A path whose file has since been deleted falls through to the error toast in both
            // modes.
            if(file.exists() && MergeVideoActivity.addingFromGallery){
                    // Result code 2 with the path as extra "videofilemerge"; onBackPressed uses
                    // the same code with the string "null" so the caller can tell a cancel.
                    setResult(2, new Intent().putExtra("videofilemerge", filename));
                    finish();
            }else if(file.exists()){

                    Intent i=new Intent(GallaryActivity.this,EditorActivity.class);
                    i.putExtra("videofilename",filename);
                    // NEW_TASK together with MULTIPLE_TASK starts the editor in a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // The ad is shown only if it has finished loading; otherwise the editor opens
                    // with no ad.
                    showAdmobInterstitial();
                    finish();
            }else {
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();

            }
        }

    };

    class CameraButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Below API 23, permissions are granted at install, so the camera check runs directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkCameraHardware(getApplicationContext());
            } else {
                showCamera();
            }
        }
    }

    //loading admob interstitial Ad
    private void loadAdmobAd(){
        AdRequest request = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(request);
    }
    //creating admob interstitial ad
    private InterstitialAd showAdmobFullAd(){
        // Builds the interstitial and its listener but neither loads nor shows it; onCreate calls
        // loadAdmobAd right after.
        final InterstitialAd mAdMobFullScreen = new InterstitialAd(this);
        mAdMobFullScreen.setAdUnitId(getString(R.string.interstitial_full_screen));
        mAdMobFullScreen.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Reloads after each close so that the next pick can show an ad again.
                loadAdmobAd();
            }
            @Override
            public void onAdOpened() {
            }
        });

        return mAdMobFullScreen;
    }
    private void showAdmobInterstitial(){
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    // result of camera capture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and a cancelled capture fall through with no action.
        if (requestCode == videoCaptureRequest && resultCode == RESULT_OK) {
            try {
                // videoFile is only set when a capture was started from this activity; if it is null
                // the NullPointerException is caught and the user gets the file-not-found message.
                String filename=videoFile.getAbsolutePath();
                    // Unlike a gallery pick, this start uses no task flags and shows no ad.
                    Intent i = new Intent(this, EditorActivity.class);
                    i.putExtra("videofilename",filename);
                    startActivity(i);
                    finish();
            }
             catch (NullPointerException e){
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // While adding a clip for a merge, back returns code 2 with the literal "null" as the
        // path.
        if(MergeVideoActivity.addingFromGallery){
            Intent b = new Intent();
            b.putExtra("videofilemerge","null");
            setResult(2,b);
            finish();
        }
        else{
            // Otherwise it explicitly starts MainActivity before finishing.
            Intent mainActivity = new Intent(GallaryActivity.this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
    }

    //gallery on create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);

        //getting the status of premium
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to an empty string when the key has never been stored.
        premiumStatus = prefs.getString("AppPremiumAddremove", "");

        captureButton = (ImageView) findViewById(R.id.cap_video);
        mLayout = findViewById(R.id.gallary_activity);

        // The ad object must exist before loadAdmobAd, which calls loadAd on it.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        captureButton.setOnClickListener(new GallaryActivity.CameraButtonListener());
        // Only READ_EXTERNAL_STORAGE is checked here, although the request asks for both storage
        // permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initialization();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestexternalPermission();
            } else {
                initialization();
            }
        }

        Utilities.forAct=false;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }


    //permissions----------------------------------------------------------------------
    //camera permission
    public void showCamera() {

        // If either camera or audio is missing, both are requested together.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                ) {
            requestCameraPermission();
        } else {
            checkCameraHardware(getApplicationContext());
        }
    }
    //camera permission
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                cameraPermissionRequest);
    }
    //external storage permission
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestexternalPermission() {
        // Asking for two permissions yields two grant results, which is the length the handler
        // checks for.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },
                storagePermissionRequest);
    }
    //permissions result
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == cameraPermissionRequest) {
            // Received permission result for camera permission.
            // Check that both results came back and the first one was granted
            if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Camera permission has been granted, start capturing
                checkCameraHardware(getApplicationContext());
            } else {
                // On denial, the capture is simply not started; the snackbar is anchored to the
                // root layout found in onCreate.
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == storagePermissionRequest) {
            // Received permission result for external storage permission.

            // Check that both results came back and the first one was granted
            if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // External Storage permission has been granted.
                initialization();
            } else {
                // On denial, initialization never runs, so the list has no adapter and stays
                // empty.
                Snackbar.make(mLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            // Unknown request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
