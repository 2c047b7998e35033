/*
 * Checks behaviour the editing tools depend on, each test standing alone under Robolectric: a
 * generic range bar over 0 to 10 driven by synthetic touches, the video trimmer writing its chosen
 * range into the static times in Utilities, the millisecond-to-text formatters, and the folder
 * video listing. Both bar tests idle the main looper after setContentView so the bars have a
 * width, then turn bar values into x positions with a 12 dp inset before calling drag. Static
 * fields in Utilities carry results from the widgets to the checks, so each test seeds or reads
 * them itself.
 */
package com.sysatia.videoeditor_1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.ffmpeg.RangeSeekBarAudio;
import com.sysatia.videoeditor_1.trimvideo.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** The rules the tools rest on: the range bar's values, the trimmer's times, the timer texts, the video listing. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** A finger drags the nearest thumb; thumbs cannot cross or leave the bar; the listener gets Float values. */
    @Test
    public void rangeBarDragsNearestThumbWithinBounds() {
        TestSupport.storage();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RangeSeekBarAudio<Float> bar = new RangeSeekBarAudio<>(0f, 10f, activity);
        // An Object array rather than a Float array, so the equality checks also prove the
        // listener's values are boxed Float, not Double or Integer.
        Object[] last = new Object[2];
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
            last[0] = min;
            last[1] = max;
        });
        activity.setContentView(bar);
        // Idling runs the pending layout pass; without it getWidth is 0 and every computed x would
        // be wrong.
        shadowOf(Looper.getMainLooper()).idle();
        // The test treats r as the thumb inset: value 0 sits at x = r and value 10 at x = r +
        // span, so x = r + f × span stands for 10f.
        float r = 12 * activity.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * r;

        // Down at value 0 grabs the min thumb; the move passes 3 and the release at 5 sets min to
        // 5, so the up position is the one kept; max stays 10.
        drag(bar, r, r + 0.3f * span, r + 0.5f * span);
        assertEquals(Arrays.asList(5f, 10f), Arrays.asList(last));
        // Down at 10 grabs the max thumb; dragging toward 1 stops at the min thumb's 5, so the
        // thumbs meet but do not cross.
        drag(bar, r + span, r + 0.2f * span, r + 0.1f * span);
        assertEquals(Arrays.asList(5f, 5f), Arrays.asList(last));
        // Both thumbs sit at 5; a touch just to their right moves the max thumb, and x = r + 2 ×
        // span (value 20) clamps to 10.
        drag(bar, r + 0.6f * span, r + 2 * span, r + 2 * span);
        assertEquals(Arrays.asList(5f, 10f), Arrays.asList(last));
        // Down at value 0 is nearest the min thumb at 5; x = -r lies left of the bar and clamps to
        // 0.
        drag(bar, r, -r, -r);
        assertEquals(Arrays.asList(0f, 10f), Arrays.asList(last));
    }

    /** setVideoURI selects the whole clip; dragging the trimmer's bar writes MinTime, MaxTime and TotalTime. */
    @Test
    public void trimmerBarWritesChosenRange() {
        File root = TestSupport.storage();
        // Seeding all three with 7 shows that setVideoURI overwrites each of them rather than
        // leaving old values.
        Utilities.MinTime = Utilities.MaxTime = Utilities.TotalTime = 7;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        K4LVideoTrimmer trimmer = new K4LVideoTrimmer(activity, null);
        activity.setContentView(trimmer);
        trimmer.setMaxDuration(8);
        trimmer.setVideoURI(Uri.parse(new File(root, "clip.mp4").getAbsolutePath()));
        assertEquals(Arrays.asList(0f, 8f, 8f), Arrays.asList(Utilities.MinTime, Utilities.MaxTime, Utilities.TotalTime));
        shadowOf(Looper.getMainLooper()).idle();

        // Child 1 of the trimmer is taken as its range bar, with the same 12 dp inset as the audio
        // bar.
        View bar = trimmer.getChildAt(1);
        float r = 12 * activity.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * r;
        // The min thumb moves from 0 and is released at a quarter of the span: 0.25 × 8 = 2 s.
        drag(bar, r, r + 0.1f * span, r + 0.25f * span);
        // The max thumb moves from 8 and is released at three quarters: 0.75 × 8 = 6 s, so
        // TotalTime becomes 6 − 2 = 4.
        drag(bar, r + span, r + 0.9f * span, r + 0.75f * span);
        assertEquals(Arrays.asList(2f, 6f, 4f), Arrays.asList(Utilities.MinTime, Utilities.MaxTime, Utilities.TotalTime));
    }

    /** m:ss below an hour, h:mm:ss from one; the remaining time reads right once Mp3AddActivity strips its '-' signs. */
    @Test
    public void timerTexts() {
        // 5,400 ms reads 0:05: the leftover 400 ms is dropped, minutes are not padded, seconds
        // always take two digits.
        assertEquals("0:05", Utilities.milliSecondsToTimer(5_400));
        assertEquals("12:05", Utilities.milliSecondsToTimer(725_000));
        // 3,665,000 ms is 1 h 1 min 5 s; from one hour the hours field appears and minutes get two
        // digits.
        assertEquals("1:01:05", Utilities.milliSecondsToTimer(3_665_000));
        // 30,000 − 200,000 = −170,000 ms, that is 2 min 50 s left; only the text after removing
        // every '-' is pinned down here.
        String remaining = Utilities.milliSecondsToTimerReverse(30_000 - 200_000);
        assertTrue(remaining.startsWith("-"));
        assertEquals("2:50", remaining.replaceAll("-", ""));
        // A negative value of an hour or more keeps the h:mm:ss form once its signs are removed.
        assertEquals("1:01:05", Utilities.milliSecondsToTimerReverse(-3_665_000).replaceAll("-", ""));
    }

    /** getfile lists only the folder's mp4/avi/mkv/vob files, not folders, in the same order as listAllVideos. */
    @Test
    public void getfileListsVideoFilesLikeListAllVideos() throws IOException {
        File videos = new File(TestSupport.storage(), Utilities.AppFolder);
        // Names are created out of order and mix videos with audio, text and a gif, so the
        // expected list checks both the extension filter and the sorting by name.
        for (String name : new String[]{"c.mkv", "e.mp3", "a.mp4", "f.txt", "d.avi", "b.vob", "gif.gif"}) {
            assertTrue(new File(videos, name).createNewFile());
        }
        // A directory with a video extension must still be left out.
        assertTrue(new File(videos, "folder.mp4").mkdir());
        String dir = videos.getAbsolutePath() + "/";
        // File drops the trailing '/', so entries come out as folder + '/' + name; this matches
        // only while Utilities.rootpath is the storage folder that TestSupport prepared.
        assertEquals(Arrays.asList(dir + "a.mp4", dir + "b.vob", dir + "c.mkv", dir + "d.avi"),
                Utilities.getfile(new File(Utilities.rootpath + "/" + Utilities.AppFolder + "/"), "video"));
        // listAllVideos takes the folder name relative to rootpath and must give the same list in
        // the same order.
        assertEquals(Utilities.getfile(videos, "video"), Utilities.listAllVideos(Utilities.AppFolder));
    }

    /**
     * Sends down, one move and up at the view's vertical middle, 10 ms apart, through
     * dispatchTouchEvent, so the view's own touch handling runs as it would for a finger.
     */
    private static void drag(View view, float down, float move, float up) {
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, move, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, up, y, 0));
    }
}
