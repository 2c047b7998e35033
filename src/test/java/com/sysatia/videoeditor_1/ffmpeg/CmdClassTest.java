package com.sysatia.videoeditor_1.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** cmdClass's crop and image series as a caller runs them, through the ffmpeg the editor installs. */
@RunWith(RobolectricTestRunner.class)
public class CmdClassTest {

    /** Crop writes the chosen 160x120 rectangle of the chosen range. */
    @Test
    public void cropWritesTheRectangleOverTheRange() {
        File clip = editorReady(3);
        File out = new File(Utilities.rootpath, "VEditor/Videos/crop.mp4");
        // MinTime is the start and TotalTime the length, in seconds: 1 and 1 cut the clip from 1 s
        // to 2 s.
        Utilities.MinTime = 1f;
        Utilities.TotalTime = 1f;
        // 160 by 120 taken at x 80, y 60, the same rectangle the expected bitmap is cut from
        // below.
        cmdClass.videoTOcrop(clip.getAbsolutePath(), 160, 120, 80, 60, out.getAbsolutePath());

        assertEquals("video,160,120\naudio", TestSupport.streams(out, "codec_type,width,height"));
        assertEquals(1.0, TestSupport.seconds(out), 0.1);
        // The output's first frame should match the clip at 1000 ms, the start set in MinTime.
        Bitmap expected = Bitmap.createBitmap(TestSupport.frame(clip, 1000), 80, 60, 160, 120);
        Bitmap actual = TestSupport.frame(out, 0);
        double diff = TestSupport.difference(expected, actual);
        // Re-encoding is lossy, so frames are compared by mean difference, not for equality.
        assertTrue("mean difference " + diff, diff < 10);
    }

    /** Image series at rate 2 writes one numbered image per half second: four for a 2 s clip. */
    @Test
    public void imageSeriesWritesOneImagePerPeriod() {
        File clip = editorReady(2);
        File dir = new File(Utilities.rootpath, "VEditor/temp");
        // Rate 2 means two images a second, numbered from 001: 2 s gives img001 to img004.
        cmdClass.videoTOimageseries(clip.getAbsolutePath(), "2", dir + "/img%03d.jpg");

        String[] names = dir.list((d, n) -> n.startsWith("img"));
        Arrays.sort(names);
        assertArrayEquals(new String[] {"img001.jpg", "img002.jpg", "img003.jpg", "img004.jpg"}, names);
        // The images keep the clip's size of 320 by 240.
        assertEquals("320,240", TestSupport.streams(new File(dir, "img004.jpg"), "width,height"));
    }

    /** With no frame count, as when decoding found no frames, the reverse renaming moves nothing and ends. */
    @Test
    public void renameWithNoFrameCountEnds() throws Exception {
        File frame = new File(TestSupport.storage(), "VEditor/temp/image_1.jpg");
        assertTrue(frame.createNewFile());
        // Zero frames is the case under test.
        cmdClass.totalFrames = 0;
        Thread rename = new Thread(() -> cmdClass.renameIMAGES("/VEditor/temp/image_%d.jpg", "/VEditor/temp/r_%d.jpg"));
        // A daemon thread with a 20 s join makes a rename loop that never ends fail the test
        // instead of hanging the run.
        rename.setDaemon(true);
        rename.start();
        rename.join(20000);
        assertFalse(rename.isAlive());
        assertArrayEquals(new String[] {"image_1.jpg"}, frame.getParentFile().list());
    }

    /**
     * cmdClass runs through the ffmpeg the editor installs, so the editor must be opened on the
     * clip first.
     */
    private static File editorReady(int seconds) {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", seconds);
        TestSupport.register(clip);
        TestSupport.openEditor(clip);
        return clip;
    }
}
