package com.sysatia.videoeditor_1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sysatia.videoeditor_1.Activity.EditorActivity;
import com.sysatia.videoeditor_1.util.Utilities;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: clips made with ffmpeg, the device's media framework, waiting for tasks. */
public final class TestSupport {

    /**
     * Where the editor copies its ffmpeg; openEditor waits until this file is executable.
     */
    public static final String FFMPEG = "/data/data/com.sysatia.videoeditor_1/ffmpeg";

    private TestSupport() {
    }

    /** Runs a command and returns its standard output (error output merged); fails on a non-zero exit. */
    public static String run(String... command) {
        try {
            // With error output merged there is one pipe to drain, and a failure message carries
            // ffmpeg's errors.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // All output is read before waitFor. Otherwise a full pipe could block the process and
            // the wait would never end.
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(Arrays.toString(command) + "\n" + out, process.waitFor() == 0);
            // Trimmed so that parseDouble and split("\n") get no trailing newline.
            return out.trim();
        } catch (IOException | InterruptedException e) {
            // Checked exceptions become test failures.
            throw new AssertionError(e);
        }
    }

    /** A fresh storage root, as the app sees it on a phone, with the app folders the editor makes. */
    public static File storage() {
        // Utilities.rootpath is static: every later file the app or these helpers touch lies under
        // this root.
        Utilities.rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(Utilities.rootpath, "VEditor/Videos").mkdirs();
        new File(Utilities.rootpath, "VEditor/temp").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that the app's runtime permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        return new File(Utilities.rootpath);
    }

    /** A 320x240 test clip with a 440 Hz tone and a keyframe every second (".avi": mpeg4 and mp3). */
    public static File clip(File dir, String name, int seconds) {
        File file = new File(dir, name);
        boolean avi = name.endsWith(".avi");
        // -g 25 at 25 frames a second puts a keyframe every second. -t cuts the output to the
        // given number of seconds.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "" + seconds, "-g", "25",
                "-c:v", avi ? "mpeg4" : "libx264", "-pix_fmt", "yuv420p", "-c:a", avi ? "mp3" : "aac",
                "-shortest", file.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return file;
    }

    /** Tells the device's media framework what the clip holds: its length and its frames. */
    public static void register(File clip) {
        String path = clip.getAbsolutePath();
        // The length in whole milliseconds, e.g. 2.0 s gives 2000.
        long millis = Math.round(seconds(clip) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        // The same first frame is registered for every lookup time below.
        Bitmap frame = frame(clip, 0);
        ShadowMediaMetadataRetriever.addFrame(path, -1, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        // Robolectric looks up the frame of getFrameAtTime() at 1 µs.
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) millis, 0));
    }

    /** The clip's frame at a position, decoded by ffmpeg. */
    public static Bitmap frame(File clip, long millis) {
        // Cached beside the clip as e.g. clip.mp4_1000.png. An existing file is reused without
        // looking at the clip again.
        File png = new File(clip.getParentFile(), clip.getName() + "_" + millis + ".png");
        if (!png.exists()) {
            // -ss before -i seeks the input; 1000 ms becomes "1.0".
            run("ffmpeg", "-v", "error", "-y", "-ss", millis / 1000.0 + "", "-i", clip.getAbsolutePath(),
                    "-frames:v", "1", png.getAbsolutePath());
        }
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    /** Length of a media file in seconds, from ffprobe. */
    public static double seconds(File file) {
        // csv=p=0 prints the bare number, e.g. "2.000000".
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()));
    }

    /** ffprobe's stream entries, one stream a line, e.g. streams(f, "codec_type,width,height"). */
    public static String streams(File file, String entries) {
        // One line per stream with comma-separated values, e.g. "video,320,240".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=" + entries, "-of", "csv=p=0",
                file.getAbsolutePath());
    }

    /** Runs the main looper until the condition holds, while background tasks and ffmpeg work. */
    public static void await(BooleanSupplier condition) {
        // Gives up after two minutes.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what was posted to the main thread; the sleep lets background tasks and ffmpeg
            // move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor on the clip as the gallery does and waits until it has copied and unlocked its ffmpeg. */
    public static EditorActivity openEditor(File clip) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", clip.getAbsolutePath())).setup().get();
        await(() -> new File(FFMPEG).canExecute());
        return editor;
    }

    /** A finger on a range bar from one value to another (thumbs of 12 px radius at density 1). */
    public static void drag(View bar, float from, float to, float max) {
        // The thumbs take 12 px at each end. E.g. width 324, max 6 and value 1 give x = 12 + 1/6 *
        // 300 = 62.
        float usable = bar.getWidth() - 24;
        float x0 = 12 + from / max * usable, x1 = 12 + to / max * usable;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, bar.getHeight() / 2f, 0));
        // One move halfway, then the finger lifts at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, bar.getHeight() / 2f, 0));
    }

    /** Mean difference per colour channel (0 to 255) between two pictures of one size. */
    public static double difference(Bitmap a, Bitmap b) {
        // Both pictures are read with a's size, so b must be at least that size.
        int n = a.getWidth() * a.getHeight();
        int[] pa = new int[n], pb = new int[n];
        a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(pb, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        long sum = 0;
        for (int i = 0; i < n; i++) {
            // Shifts 0, 8 and 16 take blue, green and red; alpha is skipped.
            for (int shift = 0; shift < 24; shift += 8) {
                sum += Math.abs((pa[i] >> shift & 255) - (pb[i] >> shift & 255));
            }
        }
        // Divided by three channels per pixel.
        return sum / (3.0 * n);
    }

    /**
     * Opens the editor on the clip as the gallery does, waits until it has copied and unlocked its
     * ffmpeg, and taps the tool at that grid position; returns the intent the editor started.
     */
    public static Intent openTool(File clip, int position) {
        EditorActivity editor = openEditor(clip);
        GridView grid = editor.findViewById(R.id.gvDrawable);
        // The editor's grid handler runs with a null view as well.
        grid.performItemClick(null, position, 0);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** The device's media store: a provider for "media" whose every query gives these rows. */
    public static class MediaRows extends ContentProvider {
        public Object[][] rows = {};
        public String[] columns = {"_id", "_data", "_display_name", "_size"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query returns all rows under
            // these columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Registers the media store with one row (_id, _data, _display_name, _size) for each file. */
    public static MediaRows mediaStore(File... files) {
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, "media");
        media.rows = new Object[files.length][];
        for (int i = 0; i < files.length; i++) {
            // _id counts from 1 in file order.
            media.rows[i] = new Object[]{i + 1, files[i].getAbsolutePath(), files[i].getName(), files[i].length()};
        }
        return media;
    }

    /** The files in the app's output folder whose names start with the prefix. */
    public static List<File> outputs(String prefix) {
        List<File> found = new ArrayList<>();
        File[] files = new File(Utilities.rootpath, "VEditor/Videos").listFiles();
        // A missing folder gives null, which ends up as an empty list.
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    found.add(f);
                }
            }
        }
        return found;
    }
}
