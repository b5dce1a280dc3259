/*
 * Tests the digital-collections entry. From the home screen, a library whose configuration names a
 * site opens that URL, and one without a site opens the app's own list screen. The list test reads
 * each row's name in order, waits for one row's icon to load, then taps rows: some rows raise a
 * dialog whose positive button opens a URL, and others open their URL directly. The choose helper
 * joins the row tap, the dialog title check and the button press, then idles the main looper
 * before it reads the started intent.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DigitalCollectionsTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void homeOpensTheConfiguredSiteElseTheListScreen() {
        assertEquals("https://stoneharbor.library.example/digital",
                shadowOf(TestSupport.homeTap("Stone Harbor Library", "Digital Collections")).getNextStartedActivity().getDataString());
        // Maple Grove configures no site: the app's own list opens.
        assertEquals(DigitalCollectionsActivity.class.getName(), shadowOf(TestSupport.homeTap("Maple Grove Public Library", "Digital Collections"))
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheServicesSortedWithIconsAndOpensEach() {
        Activity activity = TestSupport.open(DigitalCollectionsActivity.class, "Maple Grove Public Library");
        ListView list = activity.findViewById(R.id.listView);
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            names += ((TextView) list.getChildAt(i).findViewById(R.id.lblName)).getText() + ";";
        }
        // Names are joined with a semicolon after each one, including the last, so any change in
        // sort order or row count changes the whole string.
        assertEquals("Hoopla Digital;Kanopy;Libby;OverDrive;", names);
        FetchableImageView icon = list.getChildAt(1).findViewById(R.id.imgService);
        // The icon is loaded asynchronously, so the test polls until it becomes a BitmapDrawable
        // and only then checks that its width is 64 pixels.
        TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        assertEquals("https://digital.library.example/overdrive", choose(activity, list, 3, "Overdrive"));
        assertEquals("https://streaming.example/maplegrove", choose(activity, list, 0, "Hoopla App"));
        // Row 1 opens its site without a dialog, so its intent is read straight from the
        // activity's shadow.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("https://films.example/maplegrove", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Taps a row whose dialog has the title, then its positive (browse) button; the URL opened. */
    private static String choose(Activity activity, ListView list, int row, String title) {
        list.performItemClick(list.getChildAt(row), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work that the button click posted to the main looper before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
