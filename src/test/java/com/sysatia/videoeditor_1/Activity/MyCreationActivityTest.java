/*
 * Exercises the My Creations screen over a VEditor/Videos folder that holds a real 2-second clip
 * and an .avi file containing only text. The class-wide shadow replaces MediaScannerConnection, so
 * sharing gets a fixed content Uri at once. One test walks the whole flow: listing with names and
 * lengths, Play and Share on the second row through choosers, Delete with No and Yes, and the
 * toast once the folder is empty. It ends with a fresh screen on the empty folder whose Back goes
 * to MainActivity. The helpers check a row, unwrap a chooser and answer the delete dialog.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** My Creations as a user uses it: the list of the app folder, Play, Share, Delete and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationActivityTest.DeviceScanner.class)
public class MyCreationActivityTest {

    /** The device's media scanner: it gives the scanned file a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        /**
         * Answers synchronously with paths[0] and media id 7 without scanning anything, so the
         * Share intent carries a Uri the test can predict; any further paths are ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7));
        }
    }

    /** Two videos listed with their lengths; Play and Share hand on the second; Delete empties the list; an empty folder hides it. */
    @Test
    public void listsPlaysSharesDeletesAndGoesBack() throws IOException {
        File videos = new File(TestSupport.storage(), "VEditor/Videos");
        File clip = TestSupport.clip(videos, "clip.mp4", 2);
        TestSupport.register(clip);
        // Written but never registered with the shadowed retriever, so its row shows "unknown" as
        // its length.
        File junk = new File(videos, "junk.avi");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a video".getBytes());
        }
        MyCreationActivity1 screen = Robolectric.buildActivity(MyCreationActivity1.class).setup().get();
        ListView list = screen.findViewById(R.id.lstfavouriteVideo);
        // The adapter is not there right after setup, so the main looper is run until it appears.
        TestSupport.await(() -> list.getAdapter() != null);
        // Under Robolectric a ListView has no child rows until populateItems builds them from the
        // adapter; it is called again after each change.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "clip.mp4", "0:02");
        assertRow(list.getChildAt(1), "junk.avi", "unknown");

        list.getChildAt(1).findViewById(R.id.btnPlay).performClick();
        Intent play = chooser(screen);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(junk.getAbsolutePath()), play.getData());
        assertEquals("video/*", play.getType());

        list.getChildAt(1).findViewById(R.id.btnShare).performClick();
        Intent send = chooser(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // This is the Uri the scanner shadow hands back, so the shared stream comes from the scan
        // callback.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        // No closes the dialog and keeps the file; the same button is then tapped again to answer
        // Yes.
        answer(R.id.delete_no);
        assertTrue(junk.exists());
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        answer(R.id.delete_yes);
        assertFalse(junk.exists());
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertRow(list.getChildAt(0), "clip.mp4", "0:02");
        // No toast has shown yet, so deleting while a row remains is silent.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        answer(R.id.delete_yes);
        assertFalse(clip.exists());
        // Removing the last video leaves an empty folder and shows this toast.
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());

        MyCreationActivity1 empty = Robolectric.buildActivity(MyCreationActivity1.class).setup().get();
        ListView none = empty.findViewById(R.id.lstfavouriteVideo);
        // A fresh screen on the empty folder hides the list instead of showing an empty one.
        TestSupport.await(() -> none.getVisibility() == View.INVISIBLE);
        empty.findViewById(R.id.ic_back).performClick();
        // Back both finishes this screen and starts MainActivity.
        assertTrue(empty.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The title must carry exactly one UnderlineSpan covering the whole name. The length text is
     * compared as shown, e.g. 0:02 for the 2-second clip.
     */
    private static void assertRow(View row, String name, String length) {
        CharSequence title = ((TextView) row.findViewById(R.id.txttitle)).getText();
        assertEquals(name, title.toString());
        UnderlineSpan[] spans = ((Spanned) title).getSpans(0, name.length(), UnderlineSpan.class);
        assertEquals(1, spans.length);
        assertEquals(name.length(), ((Spanned) title).getSpanEnd(spans[0]) - ((Spanned) title).getSpanStart(spans[0]));
        assertEquals(length, ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
    }

    private static Intent chooser(MyCreationActivity1 screen) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // start in order.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that inner intent is what the
        // test inspects.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Requires the latest dialog to be open, taps the given button, and requires the tap to
     * dismiss the dialog.
     */
    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }
}
