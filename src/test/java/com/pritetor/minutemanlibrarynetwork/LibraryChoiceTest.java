/*
 * Tests library selection and CTLibrary parsing. On MainActivity, Next stores the spinner's choice
 * under LIBRARY_NAME in the default preferences and starts HomeActivity, while a name that is
 * already stored makes the screen start home and finish. websiteFor opens the search menu with a
 * stored name and reads the URL the Website button opens. Through it the tests show that names
 * match regardless of case and that an unknown name falls back to the first library. The parsing
 * test builds CTLibrary from minimal JSON to check the values absent fields produce.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.pritetor.minutemanlibrarynetwork.ctobjects.CTLibrary;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryChoiceTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void nextStoresTheChosenLibraryAndOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(activity, "My Library Is Not Listed");
        assertEquals("Missing Library", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ((Spinner) activity.findViewById(R.id.librarySpinner)).setSelection(1);
        // Idling the main looper lets any callback posted by the selection run before Next is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(activity, "Next");
        assertEquals("Riverside College Library",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("LIBRARY_NAME", ""));
        assertEquals(HomeActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void aStoredLibraryGoesStraightHome() {
        MainActivity activity = TestSupport.open(MainActivity.class, "Maple Grove Public Library");
        // A true isFinishing shows the choice screen closed itself after starting home.
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void aStoredNameMatchesIgnoringCaseAndAnUnknownOneGivesTheFirstLibrary() {
        assertEquals("https://maplegrove.library.example", websiteFor("maple GROVE public library"));
        // An unknown name gets the first library's configuration, so its website is the one
        // opened.
        assertEquals("https://stoneharbor.library.example", websiteFor("Lost Library"));
    }

    @Test
    public void libraryParsingAndItsFallbacks() throws Exception {
        // These are the object fields given in every case below, each as an empty object.
        String objects = "\"phones\":{},\"addresses\":{},\"emails\":{},\"libraryCardSettings\":{},\"customWebsites\":{}";
        CTLibrary bare = new CTLibrary(new JSONObject("{\"sms\":{},\"socialMedia\":{}," + objects + "}"));
        // Joining the five strings gives "" only when every one is empty; a null would add the
        // text null, so absent fields must parse to "".
        assertEquals("", bare.name + bare.code + bare.website + bare.smsNumber + bare.scope);
        assertFalse(bare.isAcademic || bare.hasCurbside || bare.hasSelfCheck || bare.hasCalendar || bare.mobilecardDisabled);
        // When absent, requiresPassword comes out true, while the other flags come out false.
        assertTrue(bare.requiresPassword);
        assertFalse(bare.SMSEnabled());

        CTLibrary set = new CTLibrary(new JSONObject("{\"sms\":{\"number\":\"5550102000\"},\"socialMedia\":{},"
                + objects + ",\"mobileCardFormDisabled\":true,\"requiresPassword\":false}"));
        // mobileCardFormDisabled sets mobilecardDisabled, and a number under sms makes SMSEnabled
        // true.
        assertTrue(set.mobilecardDisabled && set.requiresPassword && set.SMSEnabled());

        // Leaving out socialMedia makes the constructor throw JSONException, so that object is
        // required, unlike the absent strings above.
        assertThrows(JSONException.class, () -> new CTLibrary(new JSONObject("{\"sms\":{}," + objects + "}")));
    }

    private String websiteFor(String storedName) {
        SearchMenuActivity activity = TestSupport.open(SearchMenuActivity.class, storedName);
        TestSupport.click(activity, "Website");
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static String startedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
