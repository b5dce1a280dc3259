package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryInformationTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static Activity open(String library) {
        TestSupport.chooseLibrary(library);
        return Robolectric.buildActivity(LibraryInformationActivity.class).setup().get();
    }

    private static String tapTile(Activity activity, int id, int image) {
        ViewGroup tile = activity.findViewById(id);
        assertEquals(image, shadowOf(((ImageView) tile.getChildAt(0)).getDrawable()).getCreatedFromResId());
        tile.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Taps the button; the site or the screen it opened. */
    private static String tap(Activity activity, String button) {
        TestSupport.click(activity, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void tilesAndButtonsOpenTheLibrarysPagesAndScreens() {
        Activity activity = open("Maple Grove Public Library");
        assertEquals("https://maplegrove.library.example/faq", tapTile(activity, R.id.libinfo1, R.drawable.handheld_btn_faq));
        assertEquals("https://maplegrove.library.example/policies",
                tapTile(activity, R.id.libinfo2, R.drawable.handheld_btn_policies));
        assertEquals("https://maplegrove.library.example/friends",
                tapTile(activity, R.id.libinfo3, R.drawable.handheld_btn_friends));
        assertNull(((ImageView) ((ViewGroup) activity.findViewById(R.id.libinfo4)).getChildAt(0)).getDrawable());
        assertEquals("https://maplegrove.library.example/hours", tap(activity, "Hours"));
        assertEquals(ConnectWithUsActivity.class.getName(), tap(activity, "Connect With Us"));
        assertEquals(BranchActivity.class.getName(), tap(activity, "Locations"));
    }

    @Test
    public void aLibraryWithoutThosePagesLeavesTheTilesUnset() {
        ViewGroup tile = open("Stone Harbor Library").findViewById(R.id.libinfo1);
        assertNull(((ImageView) tile.getChildAt(0)).getDrawable());
        assertFalse(tile.hasOnClickListeners());
    }
}
