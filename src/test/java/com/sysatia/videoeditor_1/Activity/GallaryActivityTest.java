/*
 * Exercises GallaryActivity against media store rows seeded by the test, a camera set up through
 * the package manager shadow, and permission results fed in by hand. The list test checks how
 * titles and sizes are cut, and what a tap does on a missing file and on one that exists. The
 * capture tests press the record button, read the started intent, and feed a result back to the
 * same activity, so the click must come before receiveResult or onRequestPermissionsResult.
 * cameraReady builds the gallery only after the camera feature and a handler for video capture
 * exist, because the record button needs both.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The gallery: the media store's videos, a tap on one, Back, and the camera's capture. */
@RunWith(RobolectricTestRunner.class)
public class GallaryActivityTest {

    /** Lists both videos cut and sized; a tap on the missing one stays, on the other opens the editor; Back opens the main screen. */
    @Test
    public void listsVideosAndOpensTheEditorOnTheOneThatExists() {
        // The storage is set up before any clip is written under its root.
        File root = TestSupport.storage();
        File clip = TestSupport.clip(root, "clip.mp4", 2);
        // This path is never written to disk, so its row stands for a video the store lists but
        // the file system lacks.
        String gone = root + "/A_very_long_holiday_video_name.mp4";
        // Each row is id, path, display name and size in bytes.
        TestSupport.mediaStore().rows = new Object[][]{
                {1, gone, "A_very_long_holiday_video_name.mp4", 5_000_000},
                {2, clip.getAbsolutePath(), "clip.mp4", clip.length()}};

        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ListView list = gallery.findViewById(R.id.PhoneVideoList);
        assertEquals(2, list.getCount());
        // The first 25 characters are kept and "..." is added: "A_very_long_holiday_video" is 25
        // characters long.
        assertEquals("A_very_long_holiday_video...", text(list, 0, R.id.txtTitle));
        // 5,000,000 / 1024 / 1024 is 4.77, shown as 4MB, so the size is truncated, not rounded.
        assertEquals("4MB", text(list, 0, R.id.txtSize));
        assertEquals("clip.mp4", text(list, 1, R.id.txtTitle));
        // Sizes under a megabyte are shown as whole kilobytes, using the same integer division.
        assertEquals(clip.length() / 1024 + "KB", text(list, 1, R.id.txtSize));

        // A tap on the missing file only shows a toast, and the gallery neither starts anything
        // nor finishes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(gallery.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());

        // The path reaches the editor through the "videofilename" extra, and the gallery finishes
        // after starting it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), editor.getStringExtra("videofilename"));
        assertTrue(gallery.isFinishing());

        // A new instance is built because the first gallery is already finishing.
        GallaryActivity again = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** With the permissions and a camera app, the record button asks for a capture into DCIM/MyVideo; OK opens the editor on that file's path. */
    @Test
    public void recordButtonCapturesIntoMyVideoAndOpensTheEditor() {
        TestSupport.storage();
        GallaryActivity gallery = cameraReady();
        gallery.findViewById(R.id.cap_video).performClick();
        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The output is a content URI from the app's file provider, not a file URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(providerAuthority(), output.getAuthority());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo");
        assertTrue(dir.isDirectory());
        // The URI path keeps the folder layout, so its parent is the MyVideo folder itself.
        assertEquals(dir.getAbsolutePath(), new File(output.getPath()).getParent());
        assertTrue(output.getLastPathSegment(), output.getLastPathSegment().matches("VID_\\d{8}_\\d{6}\\.mp4"));

        // The recording is written under the name the capture intent chose, standing in for what a
        // camera app would save.
        File recorded = TestSupport.clip(dir, output.getLastPathSegment(), 1);
        // The result carries no data, so the editor path must come from the file the gallery chose
        // before the capture.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(recorded.getAbsolutePath(), editor.getStringExtra("videofilename"));
        assertTrue(gallery.isFinishing());
    }

    /** Without camera and microphone permission both are asked for; denied shows permissions_not_granted, granted starts the capture. */
    @Test
    public void recordButtonAsksForPermissionsAndReportsDenial() {
        TestSupport.storage();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GallaryActivity gallery = cameraReady();
        gallery.findViewById(R.id.cap_video).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[1]);
        // Reading the next started activity also takes it off the queue, which lets the assertNull
        // below see only what the denial started.
        assertFalse(MediaStore.ACTION_VIDEO_CAPTURE.equals(shadowOf(gallery).getNextStartedActivity().getAction()));

        int denied = PackageManager.PERMISSION_DENIED;
        gallery.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{denied, denied});
        assertEquals(gallery.getString(R.string.permissions_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Permissions are granted in the shadow before the callback, so any check the activity
        // makes at that point also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        gallery.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{granted, granted});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    /**
     * The camera feature and a resolvable handler for ACTION_VIDEO_CAPTURE are set before the
     * activity is built.
     */
    private static GallaryActivity cameraReady() {
        TestSupport.mediaStore();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        return Robolectric.buildActivity(GallaryActivity.class).setup().get();
    }

    /**
     * Takes the authority of the first provider the package declares; a missing package becomes a
     * test failure that keeps its cause.
     */
    private static String providerAuthority() {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    "com.sysatia.videoeditor_1", PackageManager.GET_PROVIDERS).providers[0].authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a row through getChildAt, which works only for rows the ListView has laid out.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
