/*
 * Checks the social-media tiles. tapTile is given a tile id and the drawable it should show, and
 * it returns the address that tile opens. Configured sites fill the tiles in order starting at
 * libinfo1, and a tile left over gets no image and no click listener.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectWithUsTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void aTileForEachConfiguredSiteInOrder() {
        Activity activity = TestSupport.open(ConnectWithUsActivity.class, "Maple Grove Public Library");
        assertEquals("https://social.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_facebook));
        assertEquals("https://photos.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo2, R.drawable.handheld_btn_instagram));
        assertEquals("https://video.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo3, R.drawable.handheld_btn_youtube));
        assertEquals("https://maplegrove.library.example/blog",
                TestSupport.tapTile(activity, R.id.libinfo4, R.drawable.handheld_btn_blog));
        // This library has four sites, so the fifth tile stays empty: its first child has no
        // drawable and the tile has no listener.
        ViewGroup unused = activity.findViewById(R.id.libinfo5);
        assertNull(((ImageView) unused.getChildAt(0)).getDrawable());
        assertFalse(unused.hasOnClickListeners());
    }

    @Test
    public void theTwitterTileOpensTheHandlesPage() {
        Activity activity = TestSupport.open(ConnectWithUsActivity.class, "Stone Harbor Library");
        // For a library with one configured site, only the first tile is active, and it opens the
        // handle's page at the full address.
        assertEquals("https://www.twitter.com/stoneharborlib",
                TestSupport.tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_twitter));
        assertFalse(((ViewGroup) activity.findViewById(R.id.libinfo2)).hasOnClickListeners());
    }
}
