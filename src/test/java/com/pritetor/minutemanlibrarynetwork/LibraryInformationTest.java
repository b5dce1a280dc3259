/*
 * Tests the library-information screen. The first tiles get a drawable and open a library page,
 * and buttons open either pages or in-app screens. A tile with no configured page is left without
 * a drawable, and for a library without those pages the first tile has neither a drawable nor a
 * click listener.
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
public class LibraryInformationTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void tilesAndButtonsOpenTheLibrarysPagesAndScreens() {
        Activity activity = TestSupport.open(LibraryInformationActivity.class, "Maple Grove Public Library");
        assertEquals("https://maplegrove.library.example/faq", TestSupport.tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_faq));
        assertEquals("https://maplegrove.library.example/policies",
                TestSupport.tapTile(activity, R.id.libinfo2, R.drawable.handheld_btn_policies));
        assertEquals("https://maplegrove.library.example/friends",
                TestSupport.tapTile(activity, R.id.libinfo3, R.drawable.handheld_btn_friends));
        // This library configures three tile pages, so the fourth tile's image keeps a null
        // drawable.
        assertNull(((ImageView) ((ViewGroup) activity.findViewById(R.id.libinfo4)).getChildAt(0)).getDrawable());
        // TestSupport.opened returns a URL for web pages and a class name for in-app screens, as
        // the next two checks show.
        assertEquals("https://maplegrove.library.example/hours", TestSupport.opened(activity, "Hours"));
        assertEquals(ConnectWithUsActivity.class.getName(), TestSupport.opened(activity, "Connect With Us"));
        assertEquals(BranchActivity.class.getName(), TestSupport.opened(activity, "Locations"));
    }

    @Test
    public void aLibraryWithoutThosePagesLeavesTheTilesUnset() {
        ViewGroup tile = TestSupport.open(LibraryInformationActivity.class, "Stone Harbor Library").findViewById(R.id.libinfo1);
        assertNull(((ImageView) tile.getChildAt(0)).getDrawable());
        // With no listener set, tapping an unset tile does nothing.
        assertFalse(tile.hasOnClickListeners());
    }
}
