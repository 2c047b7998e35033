/*
 * Tests the text tool (grid position 9) and the emoji tool (position 10) of TouchDragActivity,
 * opened through the editor like the other tools. Native graphics mode makes fonts measure and
 * bitmaps hold real pixels, which the colour and position checks need. Each export is checked by
 * decoding the overlay the activity saved as VEditor/temp/temp.png. The source and output frames
 * at 1 s are then compared pixel by pixel. The last two tests check that Done without a readable
 * frame or without an overlay, and OK with empty text, only warn.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.gestures.SandboxView;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Text (tool 9) and emoji (tool 10) watermarks: an overlay laid over the clip, dragged, burnt in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchDragActivityTest {

    /** Text typed on a keyboard, in a chosen font and colour, becomes the overlay; the add button plays/pauses; Done burns the red text in at the centre (VidWatermark_*.mp4). */
    @Test
    public void textWatermarkIsStyledAndExported() {
        File clip = clip();
        TouchDragActivity activity = open(clip, 9);
        Button add = activity.findViewById(R.id.btnadd);
        // The add button first opens the text dialog; idling lets it show before its views are
        // used.
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        TextView preview = dialog.findViewById(R.id.txtTextView);
        dialog.findViewById(R.id.edtAddText).requestFocus();
        // The virtual keyboard map turns each character into down and up key events, so the text
        // arrives as typed keys; the edit field must hold focus first.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Hi there".toCharArray())) {
            dialog.dispatchKeyEvent(key);
        }
        assertEquals("Hi there", ((EditText) dialog.findViewById(R.id.edtAddText)).getText().toString());
        dialog.findViewById(R.id.btnAddText).performClick();
        assertEquals("Hi there", preview.getText().toString());
        ((Spinner) dialog.findViewById(R.id.spinnerFont)).setSelection(4);
        idle();
        Paint kosova = new Paint(preview.getPaint());
        kosova.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/kosova.ttf"));
        // Widths of one string match within 0.01 px only if the preview's paint uses that typeface
        // at the same size.
        assertEquals(kosova.measureText("Hi there"), preview.getPaint().measureText("Hi there"), 0.01f);
        dialog.findViewById(R.id.imgbtnSelect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, preview.getCurrentTextColor());
        dialog.findViewById(R.id.btnokDone).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and adds the overlay as the last child of the surface.
        View overlay = overlay(activity);

        assertEquals(activity.getString(R.string.btn_play), add.getText().toString());
        // Once an overlay is set, the same button toggles playback and switches its label between
        // Play and Pause.
        add.performClick();
        assertEquals(activity.getString(R.string.btn_pause), add.getText().toString());
        add.performClick();
        assertEquals(activity.getString(R.string.btn_play), add.getText().toString());

        File out = export(activity, "VidWatermark_");
        assertTrue(TestSupport.streams(out, "codec_type,width,height").contains("video,320,240"));
        Bitmap mark = mark();
        int red = 0;
        // Counts pixels of exactly opaque red in the saved overlay; more than 300 shows the text
        // was drawn in that colour.
        for (int y = 0; y < mark.getHeight(); y++) {
            for (int x = 0; x < mark.getWidth(); x++) {
                red += mark.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue("red pixels: " + red, red > 300);
        // The overlay view and the 320x240 video differ in size, so the centred preview's box is
        // scaled. With a 640x480 overlay and a 200x50 preview, left 220 and top 215 give the box
        // (110, 107, 211, 133); the +1 makes up for the truncating casts.
        float sx = 320f / overlay.getWidth(), sy = 240f / overlay.getHeight();
        float left = (overlay.getWidth() - preview.getWidth()) / 2f, top = (overlay.getHeight() - preview.getHeight()) / 2f;
        burntIn(clip, out, new Rect((int) (left * sx), (int) (top * sy),
                (int) ((left + preview.getWidth()) * sx) + 1, (int) ((top + preview.getHeight()) * sy) + 1));
    }

    /** A grid emoji laid over the centre is dragged to the top left and Done burns it in there (VidEmoji_*.mp4). */
    @Test
    public void emojiWatermarkIsDraggedAndBurntIn() {
        File clip = clip();
        TouchDragActivity activity = open(clip, 10);
        activity.findViewById(R.id.btnadd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        GridView grid = dialog.findViewById(R.id.gridSmiley);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        View overlay = overlay(activity);
        int h = overlay.getHeight();
        // Drags the emoji from the overlay's centre to (32, 32) in view pixels.
        drag(overlay, overlay.getWidth() / 2f, h / 2f, 32, 32);
        // The allowed box is 64 video pixels wide, and 64 view rows converted to video rows high:
        // with a 480 px tall overlay, 64 * 240 / 480 + 1 = 33.
        burntIn(clip, export(activity, "VidEmoji_"), new Rect(0, 0, 64, 64 * 240 / h + 1));
    }

    /** A clip whose frame can't be read gives no overlay image: Done says so and writes nothing. */
    @Test
    public void exportWithoutFrameWarnsAndStays() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 2);
        // Only the length is registered and no frames, so the activity gets no frame to build its
        // overlay from.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        TouchDragActivity activity = open(clip, 10);
        activity.findViewById(R.id.btnadd).performClick();
        idle();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridSmiley)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.btnDone).performClick();
        idle();
        // Done reports an error, keeps the screen open and writes no Vid* file.
        assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(TestSupport.outputs("Vid").isEmpty());
    }

    /** Done before any overlay and OK on empty text only warn: no overlay, no file. */
    @Test
    public void doneWithoutOverlayAndEmptyTextOnlyWarn() {
        TouchDragActivity activity = open(clip(), 9);
        RelativeLayout surface = activity.findViewById(R.id.layout_surface_view);
        // Child count before anything is tapped, used later to show that no overlay view was
        // added.
        int views = surface.getChildCount();
        activity.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_first_add_emoji), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnadd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        dialog.findViewById(R.id.btnokDone).performClick();
        idle();
        // OK with empty text shows this toast and leaves the dialog open.
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(views, surface.getChildCount());
        assertTrue(TestSupport.outputs("Vid").isEmpty());
        // The overlay image is not written when there is nothing to draw.
        assertFalse(new File(Utilities.rootpath, "VEditor/temp/temp.png").exists());
    }

    private static File clip() {
        File clip = TestSupport.clip(TestSupport.storage(), "clip.mp4", 2);
        TestSupport.register(clip);
        return clip;
    }

    /**
     * Builds the activity from the intent the editor fires for the tool at this grid position.
     */
    private static TouchDragActivity open(File clip, int tool) {
        return Robolectric.buildActivity(TouchDragActivity.class, TestSupport.openTool(clip, tool)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View overlay(TouchDragActivity activity) {
        RelativeLayout surface = activity.findViewById(R.id.layout_surface_view);
        // The overlay must be the newest child of the surface and already laid out with a non-zero
        // size, because the scale and drag arithmetic depend on that size.
        View overlay = surface.getChildAt(surface.getChildCount() - 1);
        assertTrue(overlay instanceof SandboxView);
        assertTrue(overlay.getWidth() > 0 && overlay.getHeight() > 0);
        return overlay;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = System.currentTimeMillis();
        // The down event must be consumed, or the view would not get the move and up; the move
        // jumps straight to the target in one step.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Taps Done, waits for My Creations and returns the one output named with the prefix and a time. */
    private static File export(TouchDragActivity activity, String prefix) {
        activity.findViewById(R.id.btnDone).performClick();
        // Export finishes off the main thread, so the looper is spun until the activity is
        // finishing.
        TestSupport.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationActivity1.class.getName(), next.getComponent().getClassName());
        List<File> outputs = TestSupport.outputs(prefix);
        assertEquals(1, outputs.size());
        // The name is the prefix plus 19 characters of digits, underscores or hyphens, then .mp4.
        // The file's length must be the clip's 2 s within 0.2.
        assertTrue(outputs.get(0).getName().matches(prefix + "[\\d_-]{19}\\.mp4"));
        assertEquals(2.0, TestSupport.seconds(outputs.get(0)), 0.2);
        return outputs.get(0);
    }

    /** Output frame against source frame: temp.png's opaque pixels lie in the place and changed the frame there, and only there. */
    private static void burntIn(File clip, File out, Rect place) {
        // Frames at 1 s are decoded by ffmpeg. The saved overlay must be exactly the video's size
        // so that pixel (x, y) means the same place in all three images.
        Bitmap mark = mark(), source = TestSupport.frame(clip, 1000), output = TestSupport.frame(out, 1000);
        assertEquals(source.getWidth() + "x" + source.getHeight(), mark.getWidth() + "x" + mark.getHeight());
        // A 4 px margin around the box leaves out edge pixels that blending and compression can
        // touch.
        Rect near = new Rect(place.left - 4, place.top - 4, place.right + 4, place.bottom + 4);
        double under = 0, away = 0;
        int n = 0, m = 0;
        for (int y = 0; y < mark.getHeight(); y++) {
            for (int x = 0; x < mark.getWidth(); x++) {
                int alpha = Color.alpha(mark.getPixel(x, y)), a = source.getPixel(x, y), b = output.getPixel(x, y);
                // The difference is the largest channel gap: source (100, 50, 50) against output
                // (255, 0, 0) gives 155.
                int d = Math.max(Math.abs(Color.red(a) - Color.red(b)),
                        Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
                // Every pixel the overlay covers at all must fall inside the expected box.
                assertTrue(x + "," + y, alpha == 0 || place.contains(x, y));
                // Fully opaque overlay pixels feed the mean change under the mark. Partly
                // transparent pixels, and pixels in the margin, count toward neither mean.
                if (alpha == 255) {
                    under += d;
                    n++;
                } else if (!near.contains(x, y)) {
                    away += d;
                    m++;
                }
            }
        }
        System.out.println("Overlay in " + place + ": mean difference under it " + under / n + ", away from it " + away / m);
        // At least 500 opaque pixels must change by more than 40 on average, while the frame away
        // from the mark changes by under 4, which allows for re-encoding.
        assertTrue(n > 500 && under / n > 40);
        assertTrue(away / m < 4);
    }

    private static Bitmap mark() {
        // Reads the overlay the activity wrote under the app folder of the current storage root.
        return BitmapFactory.decodeFile(new File(Utilities.rootpath, "VEditor/temp/temp.png").getPath());
    }
}
