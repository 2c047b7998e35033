package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Fast, slow, resize and rotate/mirror, each opened from the editor's grid and run with Done. */
@RunWith(RobolectricTestRunner.class)
public class FastMotionActivityTest {

    /** Fast motion "2x" halves the clip and drops its sound; the screen shows its title, label and six speeds. */
    @Test
    public void fastTwiceHalvesClipWithoutAudio() {
        File clip = TestSupport.clip(TestSupport.storage(), "fast.mp4", 4);
        // Grid positions: 2 opens fast, 3 slow, 12 resize, 13 rotate.
        FastMotionActivity tool = open(clip, 2);
        assertEquals("Fast Motion", ((TextView) tool.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Speed", ((TextView) tool.findViewById(R.id.txtlable)).getText().toString());
        Spinner spinner = tool.findViewById(R.id.spinnerfast);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.append(spinner.getItemAtPosition(i)).append(' ');
        }
        // The trailing space comes from the loop above.
        assertEquals("1.5x 2x 3x 4x 5x 6x ", entries.toString());
        File out = done(tool, 1, "2x", "VidFast_");
        assertEquals(2.0, TestSupport.seconds(out), 0.2);
        // A single "video" line means the output has no audio stream.
        assertEquals("video", TestSupport.streams(out, "codec_type"));
    }

    /** Slow motion "1/2x" of the range 1..3 s of a 4 s clip plays those 2 s at half speed, 4 s without sound. */
    @Test
    public void slowHalfStretchesChosenRangeWithoutAudio() {
        File clip = TestSupport.clip(TestSupport.storage(), "slow.mp4", 4);
        FastMotionActivity tool = open(clip, 3);
        // Child 1 of the timeline is the bar that is dragged.
        View bar = ((ViewGroup) tool.findViewById(R.id.timeLine)).getChildAt(1);
        // On a 4 s scale, the start handle moves 0 → 1 and the end handle 4 → 3, leaving a 2 s
        // range.
        TestSupport.drag(bar, 0, 1, 4);
        TestSupport.drag(bar, 4, 3, 4);
        assertEquals(2.0, Utilities.TotalTime, 0.01);
        File out = done(tool, 0, "1/2x", "VidSlow_");
        // 2 s played at half speed gives 4 s.
        assertEquals(4.0, TestSupport.seconds(out), 0.15);
        assertEquals("video", TestSupport.streams(out, "codec_type"));
    }

    /** Resize "240x120" writes a 240x120 clip. */
    @Test
    public void resizeWritesChosenSize() {
        File clip = TestSupport.clip(TestSupport.storage(), "resize.mp4", 2);
        File out = done(open(clip, 12), 0, "240x120", "VidResize_");
        // Only the first stream line is compared.
        assertEquals("240,120", TestSupport.streams(out, "width,height").split("\n")[0]);
    }

    /** Rotate "90" turns 320x240 into 240x320; the mirror entry keeps the size and flips the picture left to right. */
    @Test
    public void rotateTurnsAndMirrorFlips() {
        File clip = TestSupport.clip(TestSupport.storage(), "rotate.mp4", 2);
        File turned = done(open(clip, 13), 0, "90", "VidRotate_");
        assertEquals("240,320", TestSupport.streams(turned, "width,height").split("\n")[0]);
        // Removed so the mirror run's outputs("VidRotate_") finds exactly the one file that done()
        // expects.
        assertTrue(turned.delete());

        File mirrored = done(open(clip, 13), 3, "MiR\u042foR", "VidRotate_");
        assertEquals("320,240", TestSupport.streams(mirrored, "width,height").split("\n")[0]);
        Bitmap source = TestSupport.frame(clip, 0), result = TestSupport.frame(mirrored, 0);
        // The picture matches its left-right mirror and differs from the unflipped source, so this
        // is a flip and not an unchanged copy.
        assertTrue(difference(source, result, true) < 12);
        assertTrue(difference(source, result, false) > 40);
    }

    private static FastMotionActivity open(File clip, int position) {
        TestSupport.register(clip);
        return Robolectric.buildActivity(FastMotionActivity.class, TestSupport.openTool(clip, position)).setup().get();
    }

    /** Picks the spinner entry, taps Done, waits for My Creations and returns the one file written. */
    private static File done(FastMotionActivity tool, int choice, String entry, String prefix) {
        Spinner spinner = tool.findViewById(R.id.spinnerfast);
        spinner.setSelection(choice);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the index points at the expected label, so a reordered list fails here and not
        // at the output.
        assertEquals(entry, ((TextView) spinner.getSelectedView()).getText().toString());
        tool.findViewById(R.id.btnDone).performClick();
        TestSupport.await(tool::isFinishing);
        assertEquals(MyCreationActivity1.class.getName(),
                shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        List<File> outputs = TestSupport.outputs(prefix);
        assertEquals(1, outputs.size());
        return outputs.get(0);
    }

    /** Mean difference per channel over a grid of pixels, comparing b with a or with a flipped left to right. */
    private static double difference(Bitmap a, Bitmap b, boolean flipped) {
        // Samples the centre of each 8x8 cell. At 320x240 that is 40 × 30 = 1200 pixels, or 3600
        // channel values. Shifts 0, 8 and 16 read blue, green and red; alpha is ignored. b must be
        // at least as large as a. If a is under 5 pixels in either side, n stays 0 and the result
        // is NaN, which fails both comparisons.
        long sum = 0;
        int n = 0, w = a.getWidth();
        for (int y = 4; y < a.getHeight(); y += 8) {
            for (int x = 4; x < w; x += 8) {
                int p = a.getPixel(flipped ? w - 1 - x : x, y), q = b.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs(((p >> shift) & 255) - ((q >> shift) & 255));
                    n++;
                }
            }
        }
        return (double) sum / n;
    }
}
