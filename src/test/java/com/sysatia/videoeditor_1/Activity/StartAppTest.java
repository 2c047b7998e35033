/*
 * Starts the app as the launcher would. SplashActivity is built, and fake time is advanced to just
 * before and then just after its 5-second delay. The MainActivity it started is then built from
 * that same intent so its two buttons can be checked.
 */
package com.sysatia.videoeditor_1.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sysatia.videoeditor_1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start as the launcher does it: splash, its 5-second timer, then the main screen and its two buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensMainScreenWhoseButtonsOpenGalleryAndCreations() {
        // Measuring from the time before setup keeps the first wait at 4.9 s after the splash
        // starts, even if setup moved the clock.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4900 - SystemClock.uptimeMillis()));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Another 200 ms reaches 5.1 s, past the delay, so the main screen has been started and
        // the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen reached: " + main.getClass().getSimpleName());
        main.findViewById(R.id.btnEditVideo).performClick();
        assertEquals(GallaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnMyCreations).performClick();
        assertEquals(MyCreationActivity1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
