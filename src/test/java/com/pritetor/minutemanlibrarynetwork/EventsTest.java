/*
 * Tests the events feature. From home, a library with a calendar site opens that site, and
 * otherwise the events screen opens. On the events screen the list loads asynchronously while a
 * progress dialog shows, and a failed request ends in an error dialog. The events helper opens
 * CTEventsActivity for a library and returns its list view. Each wait polls either the list's
 * contents or the latest dialog, because the results arrive after the screen is set up.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTEventsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static ListView events(String library) {
        return TestSupport.open(CTEventsActivity.class, library).findViewById(R.id.listView);
    }

    @Test
    public void homeOpensTheCalendarSiteElseTheEventsScreen() {
        assertEquals("https://stoneharbor.library.example/calendar",
                shadowOf(TestSupport.homeTap("Stone Harbor Library", "Events")).getNextStartedActivity().getDataString());
        assertEquals(CTEventsActivity.class.getName(), shadowOf(TestSupport.homeTap("Maple Grove Public Library", "Events"))
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheLibrarysEventsAndNoneForALibraryWithout() {
        ListView list = events("Maple Grove Public Library");
        // The test waits for three rows before reading row 1, since an earlier read could find the
        // list still empty.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Book Group: The Orchard Keepers",
                ((TextView) list.getChildAt(1).findViewById(R.id.lblTitle)).getText().toString());
        // This string fixes the display format: weekday, full month name, day, year, then 12-hour
        // time with AM or PM.
        assertEquals("Wednesday, January 20, 2027, 7:00 PM",
                ((TextView) list.getChildAt(1).findViewById(R.id.lblDate)).getText().toString());

        ListView none = events("Riverside College Library");
        // The wait ends once the latest dialog is either not a progress dialog or no longer
        // showing. The next line then requires it to still be the progress dialog, so for this
        // library loading ends by hiding that dialog without raising another, and the adapter
        // holds zero events.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void aFailedRequestShowsTheError() throws Exception {
        // A stored configuration whose API version the events service does not serve.
        String library;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.library)) {
            // The bundled raw configuration is read with every "v1" replaced by "v0". The altered
            // copy is then written as library.json before the screen opens, and the test relies on
            // the request being made with it.
            library = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"v1\"", "\"v0\"");
        }
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("library.json", 0)) {
            out.write(library.getBytes(StandardCharsets.UTF_8));
        }
        events("Maple Grove Public Library");
        // Here the test waits only until the progress dialog has been replaced by a newer dialog;
        // that latest alert dialog must then carry the error message.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("There was an error retrieving events. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
