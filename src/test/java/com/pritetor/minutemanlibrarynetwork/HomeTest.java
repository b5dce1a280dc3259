/*
 * Tests the home screen across three library configurations. It covers the layout an academic
 * library gets, the first-run setup launch and the preference that stops it, the section buttons,
 * the museum-pass link, registration with a web service, and a due-soon notification. The home
 * helper opens HomeActivity for a named library, shows searches the window's view tree for text,
 * and next pops the next started intent from the activity's shadow. Several tests store an account
 * first so the first-run setup does not take the next-started slot. Registration and notifications
 * arrive asynchronously, so the tests wait for them by polling.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountSetupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static HomeActivity home(String library) {
        return TestSupport.open(HomeActivity.class, library);
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a longer label that includes the words also counts.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void academicLibraryGetsTheSecondLayout() {
        assertTrue(shows(home("Maple Grove Public Library"), "Museum Passes"));
        HomeActivity academic = home("Riverside College Library");
        assertTrue(shows(academic, "Events"));
        assertFalse(shows(academic, "Museum Passes"));
    }

    @Test
    public void firstRunOpensSetupUntilSkippedOrAnAccountIsStored() {
        Intent setup = next(home("Stone Harbor Library"));
        assertEquals(CTAccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The FirstSetup extra marks this launch as the first-run one, as distinct from the
        // AccountSetup extra that My Account sends.
        assertTrue(setup.getBooleanExtra("FirstSetup", false));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("Skipped First Setup", true).commit();
        // Once the skip flag is stored, opening home again starts nothing.
        assertNull(next(home("Stone Harbor Library")));
    }

    @Test
    public void sectionButtonsOpenTheirScreens() {
        HomeActivity home = home("Maple Grove Public Library");
        // On a fresh install, home first starts the setup screen, so that intent is popped here to
        // leave only the intents from the clicks that follow.
        next(home); // first-run setup
        TestSupport.click(home, "My Account");
        Intent setup = next(home);
        assertEquals(CTAccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("AccountSetup", false));

        // Once an account is stored, My Account opens the account menu instead of setup.
        TestSupport.addAccount("21001000000037", "river33", "Teresa Quinlan");
        TestSupport.click(home, "My Account");
        assertEquals(AccountMenuActivity.class.getName(), next(home).getComponent().getClassName());
        TestSupport.click(home, "Search Catalog");
        assertEquals(SearchMenuActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void museumPassesOpensTheConfiguredSiteElseTheWebsite() {
        TestSupport.addAccount("21001000000037", "river33", "Teresa Quinlan"); // no first-run setup
        HomeActivity maple = home("Maple Grove Public Library");
        TestSupport.click(maple, "Museum Passes");
        assertEquals("https://maplegrove.library.example/museum-passes", next(maple).getDataString());

        HomeActivity stone = home("Stone Harbor Library");
        TestSupport.click(stone, "Museum Passes");
        // Stone Harbor gives no museum-pass site, so the button falls back to the library's main
        // website.
        assertEquals("https://stoneharbor.library.example", next(stone).getDataString());
    }

    @Test
    public void resumeRegistersWithTheLibraryCode() {
        // System.nanoTime makes the token unique, so a registration left on the service by an
        // earlier run cannot match it.
        String token = "home-token-" + System.nanoTime();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Token", token).commit();
        home("Riverside College Library");
        JSONObject[] found = new JSONObject[1];
        // The one-element array is a holder the lambda can assign to, since locals captured by a
        // lambda must be effectively final; polling continues until the service lists this token.
        TestSupport.waitFor(() -> (found[0] = registration(token)) != null);
        // The homelibrary field carries the library's code, here RIVERSIDE, not its display name.
        assertEquals("RIVERSIDE", found[0].optString("homelibrary"));
    }

    /**
     * Fetches the service's registrations and returns the first entry whose token field equals the
     * given token, or null when none does. Any fetch or JSON failure is rethrown unchecked, so the
     * method can be called from inside the polling lambda.
     */
    static JSONObject registration(String token) {
        try {
            JSONArray all = new JSONObject(TestSupport.fetch("https://webservices.example/v1/register/"))
                    .getJSONArray("registrations");
            for (int i = 0; i < all.length(); i++) {
                if (token.equals(all.getJSONObject(i).optString("token"))) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aDueSoonNoticeIsPostedOnceOnThePackageChannel() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        TestSupport.addAccount("21001000000037", "river33", "Teresa Quinlan");
        TestSupport.chooseLibrary("Maple Grove Public Library");
        // The controller is kept so that the same activity instance can be paused and resumed
        // later; the test expects the due-soon check to run again on each resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        // With only the first account stored, nothing is posted even after the full settle wait.
        assertEquals(0, shadowOf(manager).size());

        // After a second account is added, a pause and resume must post a notice whose text names
        // a title on that account.
        TestSupport.addAccount("21001000000011", "tide pool&7", "Jordan Ellis");
        controller.pause().resume();
        TestSupport.waitFor(() -> shadowOf(manager).size() > 0);
        android.app.Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // The notice's channel id is the package name, and a channel with that id must also exist
        // on the manager.
        assertEquals(app.getPackageName(), notice.getChannelId());
        assertNotNull(manager.getNotificationChannel(app.getPackageName()));
        assertTrue(shadowOf(notice).getContentText().toString().contains("The Salt Road"));

        // A further resume with the same accounts must not post again, so the count stays at 1.
        controller.pause().resume();
        settle();
        assertEquals(1, shadowOf(manager).size());
    }

    /** Gives answers that would change nothing the time to arrive. */
    private static void settle() {
        // Proving that something did not happen needs a fixed delay, so the wait ends 2500 ms
        // after the call.
        long end = System.currentTimeMillis() + 2500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }
}
