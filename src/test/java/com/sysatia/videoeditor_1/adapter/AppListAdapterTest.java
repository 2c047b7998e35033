/*
 * Builds the main activity and fills two ListViews, one per app-list adapter, from the same three
 * items, images and names, then reads each row's name text in order. The plain adapter's rows
 * carry no install label. Every row of the Back adapter has an install label running an endless,
 * reversing 500 ms alpha animation. The show helper attaches each list to the activity's layout
 * before setting the adapter and populating it, so both lists are checked the same way.
 */
package com.sysatia.videoeditor_1.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatia.videoeditor_1.Activity.MainActivity;
import com.sysatia.videoeditor_1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The app-list adapters in a ListView, as a caller would show them. */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    /** Both adapters show the names in order; the Back rows blink their install label. */
    @Test
    public void listsShowNamesInOrderAndBackRowsBlinkInstall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        ArrayList<String> images = new ArrayList<>(Arrays.asList("/no/one.png", "/no/two.png", "/no/three.png"));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Photo Lab", "Music Box", "Gif Maker"));

        ListView plain = show(main, new AppList_Adapter(main, items, images, names));
        ListView back = show(main, new AppList_AdapterBack(main, items, images, names));

        for (ListView list : Arrays.asList(plain, back)) {
            assertEquals(3, list.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(names.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.txtname)).getText().toString());
            }
        }
        // The null proves the plain adapter's row layout has no txtInstall view at all, not merely
        // a hidden one.
        assertEquals(null, plain.getChildAt(0).findViewById(R.id.txtInstall));
        for (int i = 0; i < 3; i++) {
            Animation blink = back.getChildAt(i).findViewById(R.id.txtInstall).getAnimation();
            assertTrue(blink instanceof AlphaAnimation);
            assertEquals(500, blink.getDuration());
            assertEquals(Animation.INFINITE, blink.getRepeatCount());
            assertEquals(Animation.REVERSE, blink.getRepeatMode());
        }
    }

    private static ListView show(MainActivity main, BaseAdapter adapter) {
        ListView list = new ListView(main);
        ((LinearLayout) main.findViewById(R.id.btnEditVideo).getParent()).addView(list);
        list.setAdapter(adapter);
        // Robolectric's populateItems adds one child per adapter item without a layout pass; the
        // child count of 3 checked above depends on it.
        shadowOf(list).populateItems();
        return list;
    }
}
