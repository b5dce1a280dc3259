/*
 * Tests the information-and-research screen and its featured-databases list. Buttons on the first
 * screen open library-specific URLs or the featured-databases screen. The list shows only
 * databases that have a link for the chosen library. A library with no featured databases gets a
 * Not available dialog instead of a new screen. TestSupport.opened is compared against both URLs
 * and class names, so one helper checks both kinds of button.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InformationResearchTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void buttonsOpenTheLibrarysSitesAndItsFeaturedDatabases() {
        Activity activity = TestSupport.open(InformationResearchActivity.class, "Maple Grove Public Library");
        assertEquals("https://maplegrove.library.example/databases/a-z", TestSupport.opened(activity, "A-Z Databases"));
        assertEquals("https://maplegrove.library.example/databases/subjects", TestSupport.opened(activity, "Databases by Subject"));
        assertEquals("https://maplegrove.library.example/services", TestSupport.opened(activity, "Services"));
        assertEquals(FeaturedDatabasesActivity.class.getName(), TestSupport.opened(activity, "Featured Databases"));
    }

    @Test
    public void featuredDatabasesListsOnlyThoseWithALinkForTheLibrary() {
        Activity activity = TestSupport.open(FeaturedDatabasesActivity.class, "Maple Grove Public Library");
        ListView list = activity.findViewById(R.id.listView);
        // Exactly two rows for this library means any database without a link for it was left out
        // of the list.
        assertEquals(2, list.getChildCount());
        assertEquals("Ancestry Library", ((TextView) list.getChildAt(1).findViewById(R.id.lblName)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("https://genealogy.example/maplegrove", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLibraryWithNoFeaturedDatabasesGetsNotAvailable() {
        Activity activity = TestSupport.open(InformationResearchActivity.class, "Riverside College Library");
        TestSupport.click(activity, "Featured Databases");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not available", shadowOf(dialog).getTitle().toString());
        // The null result shows the dialog replaced navigation rather than coming with it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
