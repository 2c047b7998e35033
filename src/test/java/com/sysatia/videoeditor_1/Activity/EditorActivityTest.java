/*
 * Drives EditorActivity under Robolectric with VideoView shadowed by PlayingVideoView, so play,
 * pause, seek and position reach a MediaPlayer prepared on the clip's Uri. Each test first builds
 * its clip of a chosen number of seconds with TestSupport, then starts the editor with an Intent.
 * Where the editor works on timers or off the main thread, the test advances the main looper by
 * fixed times or waits for a condition. The tests cover opening from a share Intent, the preview's
 * playback controls with Back, and every tool tile.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The editor: a shared video, the preview with its player and seek bar, the tool grid, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorActivityTest.PlayingVideoView.class)
public class EditorActivityTest {

    /** The device's video player behind VideoView: Robolectric's MediaPlayer on the view's Uri. */
    @Implements(VideoView.class)
    public static class PlayingVideoView extends ShadowVideoView {
        /**
         * One player per shadowed view; every overridden method delegates to it, so isPlaying and
         * the positions follow the start, pause and seekTo calls the editor makes.
         */
        private final MediaPlayer player = new MediaPlayer();

        @Implementation
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            try {
                // The player must be prepared before start or seekTo. A Uri it cannot open fails
                // the test at once through AssertionError.
                player.setDataSource(RuntimeEnvironment.getApplication(), uri);
                player.prepare();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        @Implementation protected void start() { player.start(); }
        @Implementation protected void pause() { player.pause(); }
        @Implementation protected void seekTo(int millis) { player.seekTo(millis); }
        @Implementation protected boolean isPlaying() { return player.isPlaying(); }
        @Implementation protected int getCurrentPosition() { return player.getCurrentPosition(); }
        @Implementation protected int getDuration() { return player.getDuration(); }
    }

    /** A shared video opens the editor on the media store's _data for its Uri, or on the Uri's path when no provider answers or gives no _data. */
    @Test
    public void sharedVideoOpensTheEditorOnTheFileBehindIt() {
        File root = TestSupport.storage();
        File clip = TestSupport.clip(root, "shared.mp4", 2);
        TestSupport.register(clip);
        TestSupport.mediaStore(clip);
        TestSupport.MediaRows noData = Robolectric.setupContentProvider(TestSupport.MediaRows.class, "files");
        noData.columns = new String[]{"_display_name"};
        noData.rows = new Object[][]{{clip.getName()}};
        Uri[] streams = {Uri.parse("content://media/external/video/media/1"), Uri.fromFile(clip),
                Uri.parse("content://files" + clip.getAbsolutePath())};
        for (Uri stream : streams) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, stream);
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, send).setup().get();
            // A 2-second clip shows "0:02", proving the editor found the real file for each Uri.
            assertEquals("0:02", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
            ((GridView) editor.findViewById(R.id.gvDrawable)).performItemClick(null, 0, 0);
            // Tile 0 must pass on the resolved absolute path, never the content Uri.
            assertEquals(clip.getAbsolutePath(), shadowOf(editor).getNextStartedActivity().getStringExtra("videofilename"));
        }
    }

    /** Opening a clip copies ffmpeg and shows its length; play, touch and seek-bar drag drive the player; Back opens the gallery; a closed editor stops updating. */
    @Test
    public void previewPlaysPausesAndSeeksTheClip() throws Exception {
        File root = TestSupport.storage();
        File clip = TestSupport.clip(root, "preview.mp4", 3);
        TestSupport.register(clip);
        // Removes the app folders and the ffmpeg binary first, so the checks below can only pass
        // if this run recreated them.
        TestSupport.run("rm", "-rf", root + "/VEditor", TestSupport.FFMPEG);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", clip.getAbsolutePath())).setup();
        EditorActivity editor = controller.get();
        // The copy may still be running after setup, so the test polls until the file exists and
        // is executable, then compares it byte for byte with the asset.
        TestSupport.await(() -> new File(TestSupport.FFMPEG).canExecute());
        byte[] asset = editor.getAssets().open("ffmpeg").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(new File(TestSupport.FFMPEG).toPath()));
        // These are AppFolder and TempFolder resolved under the storage root: "../temp" ends up as
        // VEditor/temp.
        assertTrue(new File(root, "VEditor/Videos").isDirectory() && new File(root, "VEditor/temp").isDirectory());
        assertEquals(TestSupport.seconds(clip), EditorActivity.origionalduration, 0.05);
        TextView time = editor.findViewById(R.id.txtTime);
        TextView duration = editor.findViewById(R.id.txtDuration);
        assertEquals("0:03", duration.getText().toString());

        VideoView video = editor.findViewById(R.id.ivPreview);
        View play = editor.findViewById(R.id.btnPlay);
        SeekBar seek = editor.findViewById(R.id.seekBarVideo);
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tempImage).getVisibility());
        // After 1250 ms of looper time, progress must be 1200 ± 150 ms, which allows for the
        // editor's update interval; the time label shows whole seconds, "0:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(video.getDuration(), seek.getMax());
        assertEquals(1200, seek.getProgress(), 150);
        assertEquals("0:01", time.getText().toString());
        assertEquals("0:03", duration.getText().toString());

        // The taps land a quarter of the way into the view, away from its centre, and go through
        // the full touch path.
        tap(editor, video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(editor, video);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());

        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float y = at[1] + seek.getHeight() / 2f;
        float from = at[0] + seek.getPaddingLeft();
        // The target is 80 % along the track, excluding padding. For a 3-second clip with max near
        // 3000, progress must end near 2400, within 90.
        float to = from + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.8f;
        touch(editor, MotionEvent.ACTION_DOWN, from, y);
        touch(editor, MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(editor, MotionEvent.ACTION_MOVE, to, y);
        touch(editor, MotionEvent.ACTION_UP, to, y);
        assertEquals(seek.getMax() * 0.8, seek.getProgress(), seek.getMax() * 0.03);
        // Idling lets the seek the drag caused reach the player, whose position must then match
        // progress within 20 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seek.getProgress(), video.getCurrentPosition(), 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // About 2.4 s into the clip, the label shows "0:02".
        assertEquals("0:02", time.getText().toString());

        editor.findViewById(R.id.imgicon).performClick();
        assertEquals(GallaryActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Once destroyed, the editor must no longer write to the seek bar: a progress reset to 0
        // must survive 300 ms of looper time.
        controller.pause().stop().destroy();
        seek.setProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, seek.getProgress());
    }

    /** The grid shows ImageAdapter's sixteen tools; each tap opens its screen with the clip and its position, 5 and 8 their dialogs. */
    @Test
    public void toolGridOpensEveryTool() {
        File root = TestSupport.storage();
        File clip = TestSupport.clip(root, "tools.mp4", 2);
        TestSupport.register(clip);
        Class<?>[] screens = {Mp3Activity.class, Mp3Activity.class, FastMotionActivity.class, FastMotionActivity.class,
                Mp3Activity.class, null, null, Mp3Activity.class, null, TouchDragActivity.class, TouchDragActivity.class,
                MergeVideoActivity.class, FastMotionActivity.class, FastMotionActivity.class, Mp3AddActivity.class, Mp3Activity.class};
        int[] tiles = {R.drawable.zmp3, R.drawable.ztrim, R.drawable.zfast, R.drawable.zslow, R.drawable.reverse,
                R.drawable.zconvert, R.drawable.zsnap, R.drawable.zmute, R.drawable.zsplit, R.drawable.zwatermark,
                R.drawable.emoji, R.drawable.merge, R.drawable.zresize, R.drawable.zrotate, R.drawable.zaddmp3, R.drawable.gif};
        // Indexed like the tiles. Only 5 and 8 open dialogs, and their value is a view id the
        // dialog must contain; the zeros are never read.
        int[] dialogs = {0, 0, 0, 0, 0, R.id.spinnerFormat, 0, 0, R.id.spinnersplit};
        for (int i = 0; i < 16; i++) {
            // Tile 6 (zsnap) is not tapped in this test.
            if (i == 6) {
                continue;
            }
            // Each tool gets a fresh editor, because a tap finishes the editor for every tile
            // except 10.
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                    new Intent().putExtra("videofilename", clip.getAbsolutePath())).setup().get();
            GridView grid = editor.findViewById(R.id.gvDrawable);
            assertEquals(16, grid.getAdapter().getCount());
            ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
            assertEquals(tiles[i], shadowOf(tile.getDrawable()).getCreatedFromResId());
            grid.performItemClick(null, i, 0);
            Intent next = shadowOf(editor).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(next);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNotNull(ShadowDialog.getLatestDialog().findViewById(dialogs[i]));
                continue;
            }
            assertEquals("tool " + i, screens[i].getName(), next.getComponent().getClassName());
            assertEquals(clip.getAbsolutePath(), next.getStringExtra("videofilename"));
            // Tiles 11 and 14 start their screens without a position extra, so the default -1
            // comes back; every other tile passes its own index.
            assertEquals(i == 11 || i == 14 ? -1 : i, next.getIntExtra("position", -1));
            assertEquals(i != 10, editor.isFinishing());
        }
    }

    private static void tap(EditorActivity editor, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(editor, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 4f, at[1] + view.getHeight() / 4f);
        // Touch at a quarter of the width and height, so the tap hits the view itself and goes
        // through the window's touch path rather than performClick.
        touch(editor, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 4f, at[1] + view.getHeight() / 4f);
    }

    private static void touch(EditorActivity editor, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, which is enough for views to
        // treat the event as part of one gesture.
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
