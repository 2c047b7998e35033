/*
 * Tests MergeVideoActivity, which opens on a clip from the editor and adds more clips through
 * GallaryActivity. openMerge writes two clips, lists only the second in the media store, and opens
 * the merge tool at grid position 11 on the first. openGallery presses the add button and builds
 * the gallery from the very intent the merge screen started. The tests then hand the gallery's
 * result back with receiveResult on that same request, so the merge screen sees it as the answer
 * to its own request.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Merging clips: the first from the editor, more picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MergeVideoActivityTest {

    /**
     * Set by openMerge and read by the tests, so each test expects the path of the clip it just
     * generated.
     */
    static File pickable;

    /**
     * The second clip is 640x480 with a 440 Hz aac tone and 2 s long; with the 3 s first clip a
     * full merge lasts 5 s.
     */
    private static MergeVideoActivity openMerge(File root) {
        File clipA = TestSupport.clip(root, "a.mp4", 3);
        pickable = new File(root, "b.mp4");
        TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", pickable.getPath());
        TestSupport.register(clipA);
        TestSupport.register(pickable);
        // Only the second clip is put in the media store, so it is the sole row in the gallery's
        // list.
        TestSupport.mediaStore(pickable);
        return Robolectric.buildActivity(MergeVideoActivity.class, TestSupport.openTool(clipA, 11)).setup().get();
    }

    /**
     * The request is returned through a one-slot array, because the tests need the same intent
     * later for receiveResult.
     */
    private static GallaryActivity openGallery(MergeVideoActivity merge, Intent[] request) {
        merge.findViewById(R.id.btnaddvideo).performClick();
        request[0] = shadowOf(merge).getNextStartedActivity();
        assertEquals(GallaryActivity.class.getName(), request[0].getComponent().getClassName());
        return Robolectric.buildActivity(GallaryActivity.class, request[0]).setup().get();
    }

    /** A second, 640x480 clip picked in the gallery's list; Done joins the whole of both into VidMerge_ at the smaller clip's 320x240. */
    @Test
    public void mergesClipPickedInGalleryAfterEditorClip() {
        File root = TestSupport.storage();
        MergeVideoActivity merge = openMerge(root);
        Intent[] request = new Intent[1];
        GallaryActivity gallery = openGallery(merge, request);
        ListView list = gallery.findViewById(R.id.PhoneVideoList);
        list.performItemClick(null, 0, 0);
        assertTrue(gallery.isFinishing());
        // A pick finishes the gallery with result code 2, and the path travels in the
        // "videofilemerge" extra.
        assertEquals(2, shadowOf(gallery).getResultCode());
        Intent data = shadowOf(gallery).getResultIntent();
        assertEquals(pickable.getAbsolutePath(), data.getStringExtra("videofilemerge"));

        shadowOf(merge).receiveResult(request[0], 2, data);
        merge.findViewById(R.id.btnDone).performClick();
        TestSupport.await(merge::isFinishing);
        assertEquals(MyCreationActivity1.class.getName(),
                shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        List<File> out = TestSupport.outputs("VidMerge_");
        assertEquals(1, out.size());
        assertEquals(5.0, TestSupport.seconds(out.get(0)), 0.25);
        assertEquals("320,240", TestSupport.streams(out.get(0), "width,height").split("\n")[0]);
        // At 4000 ms the merged file is 1 s into the second clip, so it is compared with that
        // clip's 1000 ms frame scaled to 320x240.
        Bitmap picked = Bitmap.createScaledBitmap(TestSupport.frame(pickable, 1000), 320, 240, true);
        Bitmap merged = TestSupport.frame(out.get(0), 4000);
        assertEquals(320, merged.getWidth());
        assertTrue(TestSupport.difference(picked, merged) < 10);
    }

    /** One clip is not enough to merge, and leaving the gallery without a pick, or with no result at all, adds nothing. */
    @Test
    public void oneClipOrNoPickMergesNothing() {
        MergeVideoActivity merge = openMerge(TestSupport.storage());
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());

        Intent[] request = new Intent[1];
        GallaryActivity gallery = openGallery(merge, request);
        // Back also ends with result code 2, but that result carries no picked path.
        gallery.onBackPressed();
        assertEquals(2, shadowOf(gallery).getResultCode());
        shadowOf(merge).receiveResult(request[0], 2, shadowOf(gallery).getResultIntent());
        assertTrue(!MergeVideoActivity.addingFromGallery);
        openGallery(merge, request);
        // A cancelled result with no data must leave the gallery flag cleared as well.
        shadowOf(merge).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        assertTrue(!MergeVideoActivity.addingFromGallery);
        // The toast is cleared so the next check cannot pass on the earlier warning.
        ShadowToast.reset();
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.outputs("VidMerge_").isEmpty());
        assertTrue(!merge.isFinishing());
    }
}
