package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    static File pickable;

    private static MergeVideoActivity openMerge(File root) {
        File clipA = TestSupport.clip(root, "a.mp4", 3);
        pickable = TestSupport.clip(root, "b.mp4", 2);
        TestSupport.register(clipA);
        TestSupport.register(pickable);
        TestSupport.mediaStore(pickable);
        return Robolectric.buildActivity(MergeVideoActivity.class, TestSupport.openTool(clipA, 11)).setup().get();
    }

    private static GallaryActivity openGallery(MergeVideoActivity merge, Intent[] request) {
        merge.findViewById(R.id.btnaddvideo).performClick();
        request[0] = shadowOf(merge).getNextStartedActivity();
        assertEquals(GallaryActivity.class.getName(), request[0].getComponent().getClassName());
        return Robolectric.buildActivity(GallaryActivity.class, request[0]).setup().get();
    }

    /** A second clip picked in the gallery's list; Done joins the whole of both into VidMerge_. */
    @Test
    public void mergesClipPickedInGalleryAfterEditorClip() {
        File root = TestSupport.storage();
        MergeVideoActivity merge = openMerge(root);
        Intent[] request = new Intent[1];
        GallaryActivity gallery = openGallery(merge, request);
        ListView list = gallery.findViewById(R.id.PhoneVideoList);
        list.performItemClick(null, 0, 0);
        assertTrue(gallery.isFinishing());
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
    }

    /** One clip is not enough to merge, and leaving the gallery without a pick adds nothing. */
    @Test
    public void oneClipOrNoPickMergesNothing() {
        MergeVideoActivity merge = openMerge(TestSupport.storage());
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());

        Intent[] request = new Intent[1];
        GallaryActivity gallery = openGallery(merge, request);
        gallery.onBackPressed();
        assertEquals(2, shadowOf(gallery).getResultCode());
        shadowOf(merge).receiveResult(request[0], 2, shadowOf(gallery).getResultIntent());
        assertTrue(!MergeVideoActivity.addingFromGallery);
        ShadowToast.reset();
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.outputs("VidMerge_").isEmpty());
        assertTrue(!merge.isFinishing());
    }
}
