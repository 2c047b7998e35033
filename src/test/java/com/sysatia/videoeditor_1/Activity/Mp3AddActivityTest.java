/*
 * Drives the add-audio tool end to end. A 3-second clip is opened through the editor's tool grid
 * at position 14. A generated 6-second MP3 is served by a fake media store and a shadowed
 * MediaPlayer, and the screen is worked by taps and drags. The first test picks the track, starts
 * playback, narrows the range bar to 1–3 s and checks the exported file's streams with ffprobe;
 * the second checks that Done with no track only warns. Both tests rely on TestSupport.storage()
 * setting Utilities.rootpath before any file is made.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.TestSupport;
import com.sysatia.videoeditor_1.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Adding a track from the media store to the editor's clip. */
@RunWith(RobolectricTestRunner.class)
public class Mp3AddActivityTest {

    /**
     * Path of the generated MP3, set by the first test before the media store and the MediaPlayer
     * shadow are told about it.
     */
    static File track;

    /**
     * Builds a registered 3-second clip, lets the editor open tool 14 on it and starts
     * Mp3AddActivity with the intent the editor fired; setup() runs it through resume.
     */
    private static Mp3AddActivity open(File root) {
        File clip = TestSupport.clip(root, "clip.mp4", 3);
        TestSupport.register(clip);
        return Robolectric.buildActivity(Mp3AddActivity.class, TestSupport.openTool(clip, 14)).setup().get();
    }

    /** Picks a track, plays it, sets its range to 1-3 s on the bar; Done writes the clip's video with 2 s of it. */
    @Test
    public void addsChosenRangeOfPickedTrackToClip() {
        File root = TestSupport.storage();
        track = new File(root, "track.mp3");
        TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660", "-t", "6",
                "-c:a", "libmp3lame", track.getAbsolutePath());
        // Gives the shadowed MediaPlayer a length for the track: 6000 ms matches the -t 6 above,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The fake provider answers every query with this one row, so the content Uri returned
        // below resolves to the track's path and name.
        TestSupport.mediaStore(track);
        Mp3AddActivity add = open(root);

        add.findViewById(R.id.btnAddAudioPlayer).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
        // Delivering the result only queues work on the main looper; idling runs that work before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("track.mp3", ((TextView) add.findViewById(R.id.txtAudioPath)).getText().toString());

        TextView time = add.findViewById(R.id.txtTimeSet);
        time.performClick();
        // One second of fake time lets playback tick, after which the label shows a remaining time
        // below ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("-0:0"));

        View bar = ((ViewGroup) add.findViewById(R.id.layoutRangeSeekbar)).getChildAt(0);
        // Drag maps a value to x as 12 + value / 6 * (width - 24). On a 324 px bar the left thumb
        // moves from x 12 to 62, and the next drag takes the right thumb from 312 to 162.
        TestSupport.drag(bar, 0, 1, 6);
        TestSupport.drag(bar, 6, 3, 6);
        assertEquals("0:01", ((TextView) add.findViewById(R.id.txtRangeStart)).getText().toString());
        assertEquals("0:03", ((TextView) add.findViewById(R.id.txtRangeEnd)).getText().toString());
        // The chosen length sits in the static Utilities.AudioTotalTime: 3 - 1 = 2 s.
        assertEquals(2.0, Utilities.AudioTotalTime, 0.05);

        add.findViewById(R.id.btnDone).performClick();
        // Export finishes off the main thread, so the looper is spun until an activity start is
        // queued.
        TestSupport.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(MyCreationActivity1.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        List<File> out = TestSupport.outputs("VidAddMp3_");
        assertEquals(1, out.size());
        String[] streams = TestSupport.streams(out.get(0), "codec_type,duration").split("\n");
        assertEquals(2, streams.length);
        assertTrue(streams[0], streams[0].startsWith("video,"));
        // The video stream keeps the clip's full 3 s, while the audio stream lasts only the 2 s
        // range.
        assertEquals(3.0, Double.parseDouble(streams[0].split(",")[1]), 0.1);
        assertTrue(streams[1], streams[1].startsWith("audio,"));
        assertEquals(2.0, Double.parseDouble(streams[1].split(",")[1]), 0.1);
    }

    /** Done before a track is picked only asks for one. */
    @Test
    public void doneWithoutTrackAsksForOne() {
        Mp3AddActivity add = open(TestSupport.storage());
        add.findViewById(R.id.btnDone).performClick();
        // Done with no track shows this toast and goes no further: no activity is started and no
        // output file is written.
        assertEquals(add.getString(R.string.toast_first_select_audio), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        assertTrue(TestSupport.outputs("VidAddMp3_").isEmpty());
    }
}
