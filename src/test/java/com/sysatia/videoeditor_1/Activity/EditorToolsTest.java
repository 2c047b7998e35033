/*
 * Drives the editor's convert, snapshot and split dialogs under Robolectric and checks what they
 * write to storage. Each test opens the editor on a clip, taps one grid position to get that
 * tool's dialog, then sets a spinner and presses a button in it. The main looper is idled after
 * each step, so work posted by the click or the selection has run before the next step looks at
 * the screen. Finished runs are checked through assertDone; output files are found by name prefix
 * and measured with ffprobe and TestSupport helpers.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The editor's own dialogs: convert format (tool 5), snapshot (6) and split (8). */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * The clip is registered before the editor is opened on it, and this order holds in every test
     * of the file.
     */
    private static EditorActivity open(File clip) {
        TestSupport.register(clip);
        return TestSupport.openEditor(clip);
    }

    /**
     * The grid position is the tool number, so 5 is convert, 6 is snapshot and 8 is split. The
     * looper is idled so that the dialog opened by the click exists before the newest dialog is
     * fetched.
     */
    private static Dialog tap(EditorActivity editor, int tool) {
        ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, tool, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The spinner is set first and the looper idled, so the selection listener has run before the
     * button reads the choice. The same dialog is returned so a test can still check whether it is
     * showing.
     */
    private static Dialog pick(Dialog dialog, int spinner, int item, int button) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(item);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The work may end off the main thread, so the test waits until the editor is finishing before
     * it checks the started activity and the last toast.
     */
    private static void assertDone(EditorActivity editor) {
        TestSupport.await(editor::isFinishing);
        assertEquals(MyCreationActivity1.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(editor.getString(R.string.toast_done), ShadowToast.getTextOfLatestToast());
    }

    /** Convert to mkv writes VidFormat_<time>.mkv in a Matroska container and opens My Creations. */
    @Test
    public void convertWritesChosenContainer() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 2);
        EditorActivity editor = open(clip);
        // Spinner item 2 is the entry whose output the test expects to be .mkv.
        pick(tap(editor, 5), R.id.spinnerFormat, 2, R.id.btnDone);
        assertDone(editor);
        List<File> out = TestSupport.outputs("VidFormat_");
        assertEquals(1, out.size());
        assertTrue(out.get(0).getName().endsWith(".mkv"));
        // For a Matroska file ffprobe reports the format name "matroska,webm"; nw=1:nk=1 prints
        // only the value.
        assertEquals("matroska,webm", TestSupport.run("ffprobe", "-v", "error", "-show_entries",
                "format=format_name", "-of", "default=nw=1:nk=1", out.get(0).getAbsolutePath()));
        assertEquals(2.0, TestSupport.seconds(out.get(0)), 0.2);
    }

    /** Choosing the clip's own format says error_dia_format and converts nothing. */
    @Test
    public void convertToOwnFormatRefuses() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 2);
        EditorActivity editor = open(clip);
        // Item 1 is the clip's own format here; the dialog closes, yet no work starts and no
        // activity opens.
        assertFalse(pick(tap(editor, 5), R.id.spinnerFormat, 1, R.id.btnDone).isShowing());
        assertEquals(editor.getString(R.string.error_dia_format), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(TestSupport.outputs("VidFormat_").isEmpty());
    }

    /** Snapshot at the seek bar's position shows that frame for a second, saves it as a JPEG, then closes the editor. */
    @Test
    public void snapshotSavesFrameAtPosition() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 2);
        // The raw screen resource is given a 300 ms duration and no preparation delay, so a player
        // created for it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.sysatia.videoeditor_1/" + R.raw.screen), new ShadowMediaPlayer.MediaInfo(300, 0));
        // A one-slot array lets the lambda store the shadow of the player created later, because a
        // captured local must stay effectively final.
        ShadowMediaPlayer[] shutter = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter[0] = shadow);
        EditorActivity editor = open(clip);
        VideoView video = editor.findViewById(R.id.ivPreview);
        // A 2000 ms duration gives the seek bar a scale, so the middle of the bar maps to about
        // 1000 ms.
        shadowOf(video).setDuration(2000);
        editor.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = editor.findViewById(R.id.seekBarVideo);
        // This is the middle of the track between the paddings: with a width of 200 and paddings
        // of 10 each, x = 10 + 180 / 2 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, which moves the bar to that
        // point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        int position = video.getCurrentPosition();
        assertEquals(1000, position, 50);
        Bitmap frame = TestSupport.frame(clip, position);
        // The frame is stored under the clip's path at the position in microseconds, so 1000 ms
        // becomes 1,000,000.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), position * 1000L, frame);

        Dialog dialog = tap(editor, 6);
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        ImageView shown = dialog.findViewById(R.id.imgSnapshot);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(frame));
        // The player created during the test must be started when the snapshot dialog shows.
        assertEquals(ShadowMediaPlayer.State.STARTED, shutter[0].getState());
        assertEquals(editor.getString(R.string.toast_capture_snapshot), ShadowToast.getTextOfLatestToast());
        File[] snaps = new File(Utilities.rootpath, "VEditor/Snapshots").listFiles();
        assertEquals(1, snaps.length);
        assertTrue(snaps[0].getName().matches("Snap_.*\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(snaps[0].getAbsolutePath());
        double diff = TestSupport.difference(frame, saved);
        // A mean difference under 6 allows for the loss of JPEG encoding while still matching the
        // chosen frame.
        assertTrue("mean difference " + diff, diff < 6);
        // One more second lets the dialog's delayed close run, and that close also finishes the
        // editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
        assertTrue(editor.isFinishing());
    }

    /** Split of a 4 s clip into 2 parts writes VidSeries_0 and VidSeries_1 of about 2 s each. */
    @Test
    public void splitWritesEqualParts() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 4);
        EditorActivity editor = open(clip);
        Dialog dialog = tap(editor, 8);
        // For a 4 s clip the dialog shows whole seconds.
        assertEquals("Total Time in(s) : 4", ((TextView) dialog.findViewById(R.id.txtTimetotal)).getText().toString());
        // Spinner item 0 is the two-part choice, as the loop below expects parts 0 and 1 only.
        pick(dialog, R.id.spinnersplit, 0, R.id.btnokk2);
        assertDone(editor);
        for (int part = 0; part < 2; part++) {
            // The underscore after the part number makes the prefix match one part only, so
            // VidSeries_1_ cannot pick up a VidSeries_10_ file.
            List<File> out = TestSupport.outputs("VidSeries_" + part + "_");
            assertEquals(1, out.size());
            assertEquals(2.0, TestSupport.seconds(out.get(0)), 0.2);
        }
        assertEquals(2, TestSupport.outputs("VidSeries_").size());
    }

    /** A clip under a second long keeps the split dialog open on OK and writes nothing. */
    @Test
    public void splitOfSubSecondClipStaysOpen() {
        File clip = new File(TestSupport.storage(), "short.mp4");
        // A 0.5 s test pattern is made directly with ffmpeg, because this clip must be shorter
        // than a second.
        TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-t", "0.5", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getAbsolutePath());
        EditorActivity editor = open(clip);
        Dialog dialog = pick(tap(editor, 8), R.id.spinnersplit, 0, R.id.btnokk2);
        assertTrue(dialog.isShowing());
        // No second dialog was opened, so the split dialog is still the newest one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());
        assertTrue(TestSupport.outputs("VidSeries_").isEmpty());
    }
}
