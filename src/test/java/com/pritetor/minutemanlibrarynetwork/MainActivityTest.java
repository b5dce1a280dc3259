/*
 * Checks that the package's launch intent resolves to MainActivity, and that the library spinner
 * of the activity built from that intent holds exactly three names in alphabetical order.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void launcherListsTheLibrariesSorted() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Building from the package's own launch intent, rather than naming the class, tests the
        // same path a launcher takes.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Spinner spinner = activity.findViewById(R.id.librarySpinner);

        // The count pins the list to three names, so adding a library means changing both this
        // count and the expected order below.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Maple Grove Public Library", spinner.getAdapter().getItem(0));
        assertEquals("Riverside College Library", spinner.getAdapter().getItem(1));
        assertEquals("Stone Harbor Library", spinner.getAdapter().getItem(2));
    }
}
