/*
 * Tests that the digital-services screen fills its tiles in order for the chosen library: first
 * the collection tile, then one tile for each site the library configures, each with its own
 * drawable and URL. The test checks ids libinfo1 through libinfo5 in turn, then expects libinfo6
 * to have no click listener because this library configures no further site.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigitalServicesTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void theCollectionTileThenATileForEachConfiguredSite() {
        Activity activity = TestSupport.open(DigitalServicesActivity.class, "Maple Grove Public Library");
        assertEquals("http://digital.library.example", TestSupport.tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_overdrive));
        assertEquals("https://social.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo2, R.drawable.handheld_btn_facebook));
        assertEquals("https://photos.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo3, R.drawable.handheld_btn_instagram));
        assertEquals("https://video.example/maplegrovelibrary",
                TestSupport.tapTile(activity, R.id.libinfo4, R.drawable.handheld_btn_youtube));
        assertEquals("https://maplegrove.library.example/blog",
                TestSupport.tapTile(activity, R.id.libinfo5, R.drawable.handheld_btn_blog));
        // No twitter, pinterest, suggestions or other site: the next tile stays unset.
        assertFalse(((ViewGroup) activity.findViewById(R.id.libinfo6)).hasOnClickListeners());
    }
}
