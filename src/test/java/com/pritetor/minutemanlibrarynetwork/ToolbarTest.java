package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The items of the list dialog the button opened; item `pick` is then tapped. */
    private static String choose(Activity activity, String button, int pick) {
        TestSupport.click(activity, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String items = Arrays.toString(shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(pick);
        shadowOf(Looper.getMainLooper()).idle();
        return items;
    }

    @Test
    public void aClosedScreenReleasesItsBrowserConnection() {
        TestSupport.chooseLibrary("Maple Grove Public Library");
        int released = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        Robolectric.buildActivity(SearchMenuActivity.class).setup().destroy();
        assertEquals(released + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void homeReturnsToHomeAndSearchOpensAdvancedSearch() {
        Activity activity = TestSupport.open(SearchMenuActivity.class, "Maple Grove Public Library");
        TestSupport.click(activity, "Home");
        Intent home = next(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TestSupport.click(activity, "Search");
        assertEquals(SearchFiltersActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void contactCallsOrEmailsTheLibrary() {
        Activity activity = TestSupport.open(SearchMenuActivity.class, "Maple Grove Public Library");
        assertEquals("[Call Us, Email Us, Text Us]", choose(activity, "Contact", 0));
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://5550102000", dial.getDataString());
        choose(activity, "Contact", 1);
        Intent email = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("help@maplegrove.library.example", email.getData().getSchemeSpecificPart());
        assertEquals("help@maplegrove.library.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Stone Harbor has no SMS number.
        assertEquals("[Call Us, Email Us]", choose(TestSupport.open(SearchMenuActivity.class, "Stone Harbor Library"), "Contact", 0));
    }

    @Test
    public void directionsGoToTheOnlyAddressOrTheChosenOne() {
        Activity maple = TestSupport.open(SearchMenuActivity.class, "Maple Grove Public Library");
        TestSupport.click(maple, "Directions");
        assertEquals("http://maps.google.com/maps?daddr=40%20Elm%20Avenue%2C%20Maple%20Grove%2C%20MA%2001701",
                next(maple).getDataString());
        Activity stone = TestSupport.open(SearchMenuActivity.class, "Stone Harbor Library");
        assertEquals("[Main Library, Harbor Branch]", choose(stone, "Directions", 1));
        assertEquals("http://maps.google.com/maps?daddr=3%20Lighthouse%20Road%2C%20Stone%20Harbor%2C%20MA%2001990",
                next(stone).getDataString());
    }

    @Test
    public void websiteOpensTheLibrarySiteAndResetForgetsTheLibrary() {
        Activity activity = TestSupport.open(SearchMenuActivity.class, "Maple Grove Public Library");
        TestSupport.click(activity, "Website");
        assertEquals("https://maplegrove.library.example", next(activity).getDataString());

        TestSupport.click(activity, "Reset");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("LIBRARY_NAME"));
        assertNull(next(activity));

        TestSupport.click(activity, "Reset");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("LIBRARY_NAME"));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
