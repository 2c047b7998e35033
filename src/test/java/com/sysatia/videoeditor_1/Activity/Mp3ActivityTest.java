package com.sysatia.videoeditor_1.Activity;

import static com.sysatia.videoeditor_1.TestSupport.frame;
import static com.sysatia.videoeditor_1.TestSupport.outputs;
import static com.sysatia.videoeditor_1.TestSupport.seconds;
import static com.sysatia.videoeditor_1.TestSupport.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The five tools of Mp3Activity, each opened from the editor's grid and run through its trimmer. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {

    /** Extract audio (0) over 1..3 s: Audio_<time>.mp3 holds only audio, two seconds long. */
    @Test
    public void extractAudioWritesTheChosenRangeAsAudioOnly() {
        File root = TestSupport.storage();
        // runTool takes the clip, grid position, range start and end in seconds, and the output
        // prefix; an end of 0 keeps the whole clip.
        File out = runTool(TestSupport.clip(root, "a.mp4", 4), 0, 1, 3, "Audio_");
        assertTrue(out.getName(), out.getName().endsWith(".mp3"));
        assertEquals("audio", streams(out, "codec_type"));
        // The range 3 − 1 gives 2 s.
        assertEquals(2, seconds(out), 0.15);
    }

    /** Trim (1) over 1..3 s: VidTrim_<time>.mp4 is as long as the chosen range. */
    @Test
    public void trimWritesTheChosenRange() {
        File root = TestSupport.storage();
        File out = runTool(TestSupport.clip(root, "t.mp4", 4), 1, 1, 3, "VidTrim_");
        String[] video = streams(out, "codec_type,duration").split("\n")[0].split(",");
        assertEquals("video", video[0]);
        assertEquals(2, Double.parseDouble(video[1]), 0.1);
    }

    /** Reverse (4) of a whole MP4 clip (ffmpeg names its stream "#0:0[0x1](und)"): the frames run backwards and VEditor/temp is removed. */
    @Test
    public void reverseWritesTheFramesBackwardsAndRemovesTheTempFolder() {
        File root = TestSupport.storage();
        File clip = TestSupport.clip(root, "x.mp4", 3);
        File out = runTool(clip, 4, 0, 0, "VidReverse_");
        File temp = new File(root, "VEditor/temp");
        // The temp folder may outlive the finish, so the test waits for it to go.
        TestSupport.await(() -> !temp.exists());
        assertEquals(3, seconds(out), 0.15);
        Bitmap first = frame(out, 0), last = frame(out, 2960);
        Bitmap srcFirst = frame(clip, 0), srcLast = frame(clip, 2960);
        // The source's first and last frames must differ, or the reversal checks below would prove
        // nothing.
        assertTrue(TestSupport.difference(srcFirst, srcLast) > 20);
        assertTrue(TestSupport.difference(first, srcLast) < 8);
        assertTrue(TestSupport.difference(last, srcFirst) < 8);
    }

    /** Reverse of an MKV whose stream line gives its 30 fps with no bitrate before it: 2 s written at that rate. */
    @Test
    public void reverseReadsTheRateOfAnMkvWithNoBitrate() {
        File clip = new File(TestSupport.storage(), "r.mkv");
        // A 30 fps video-only clip in an MKV container.
        TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30",
                "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getPath());
        File out = runTool(clip, 4, 0, 0, "VidReverse_");
        assertEquals(2.0, seconds(out), 0.15);
        assertEquals("30/1", streams(out, "r_frame_rate"));
    }

    /** Mute (7) of the whole clip: VidMute_<time>.mp4 keeps the video and has no audio. */
    @Test
    public void muteDropsTheAudio() {
        File root = TestSupport.storage();
        File out = runTool(TestSupport.clip(root, "m.mp4", 2), 7, 0, 0, "VidMute_");
        assertEquals("video", streams(out, "codec_type"));
        assertEquals(2, seconds(out), 0.15);
    }

    /** GIF (15) of the whole clip: GIF_<time>.gif is a gif and the palette is removed. */
    @Test
    public void gifWritesAGifAndRemovesThePalette() {
        File root = TestSupport.storage();
        File out = runTool(TestSupport.clip(root, "g.mp4", 2), 15, 0, 0, "GIF_");
        File palette = new File(root, "VEditor/temp/palette.png");
        TestSupport.await(() -> !palette.exists());
        assertTrue(out.getName(), out.getName().endsWith(".gif"));
        assertEquals("gif", streams(out, "codec_name"));
    }

    private static File runTool(File clip, int position, float from, float to, String prefix) {
        TestSupport.register(clip);
        Mp3Activity activity = Robolectric.buildActivity(Mp3Activity.class,
                TestSupport.openTool(clip, position)).setup().get();
        // Runs posted work before drag reads Utilities.MaxTime.
        shadowOf(Looper.getMainLooper()).idle();
        if (to > 0) {
            drag(activity, from, to);
        }
        activity.findViewById(R.id.btnDone).performClick();
        TestSupport.await(activity::isFinishing);
        assertEquals(MyCreationActivity1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<File> found = outputs(prefix);
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    private static void drag(Mp3Activity activity, float from, float to) {
        View bar = ((ViewGroup) activity.findViewById(R.id.timeLine)).getChildAt(1);
        // Read before dragging, because the second drag sets MaxTime to the end of the range.
        float max = Utilities.MaxTime;
        TestSupport.drag(bar, 0, from, max);
        TestSupport.drag(bar, max, to, max);
        // The Utilities statics hold the chosen range. For example, 1..3 gives MinTime 1, MaxTime
        // 3 and TotalTime 2.
        assertEquals(from, Utilities.MinTime, 0.01);
        assertEquals(to, Utilities.MaxTime, 0.01);
        assertEquals(to - from, Utilities.TotalTime, 0.01);
    }
}
