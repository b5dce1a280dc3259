package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectWithUsTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static Activity open(String library) {
        TestSupport.chooseLibrary(library);
        return Robolectric.buildActivity(ConnectWithUsActivity.class).setup().get();
    }

    /** Checks the tile's image, taps it and gives the site it opened. */
    private static String tapTile(Activity activity, int id, int image) {
        ViewGroup tile = activity.findViewById(id);
        assertEquals(image, shadowOf(((ImageView) tile.getChildAt(0)).getDrawable()).getCreatedFromResId());
        tile.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void aTileForEachConfiguredSiteInOrder() {
        Activity activity = open("Maple Grove Public Library");
        assertEquals("https://social.example/maplegrovelibrary",
                tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_facebook));
        assertEquals("https://photos.example/maplegrovelibrary",
                tapTile(activity, R.id.libinfo2, R.drawable.handheld_btn_instagram));
        assertEquals("https://video.example/maplegrovelibrary",
                tapTile(activity, R.id.libinfo3, R.drawable.handheld_btn_youtube));
        assertEquals("https://maplegrove.library.example/blog",
                tapTile(activity, R.id.libinfo4, R.drawable.handheld_btn_blog));
        ViewGroup unused = activity.findViewById(R.id.libinfo5);
        assertNull(((ImageView) unused.getChildAt(0)).getDrawable());
        assertFalse(unused.hasOnClickListeners());
    }

    @Test
    public void theTwitterTileOpensTheHandlesPage() {
        Activity activity = open("Stone Harbor Library");
        assertEquals("https://www.twitter.com/stoneharborlib",
                tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_twitter));
        assertFalse(((ViewGroup) activity.findViewById(R.id.libinfo2)).hasOnClickListeners());
    }
}
