/*
 * Tests ISBN lookup from the search-filters screen, both for an ISBN typed into a dialog and for
 * one returned by the barcode scanner. setUp declares a camera feature on the package manager and
 * builds the activity. scanIsbn taps Scan ISBN and picks a choice; enter types into the dialog's
 * first child and presses Search. openedRecord waits for the item-details intent and reads the
 * record id from its Gson-encoded ITEM extra. Further cases cover a refused camera permission,
 * which must lead to a settings dialog, and a failed lookup, which must close its progress dialog.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTItemDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IsbnLookupTest {

    private SearchFiltersActivity activity;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        // The camera feature is declared present for every test; the Use Camera test relies on a
        // permission request being made afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity = Robolectric.buildActivity(SearchFiltersActivity.class).setup().get();
    }

    @Test
    public void aTypedIsbnOpensItsRecordOrGetsNotFound() {
        scanIsbn("Manually");
        enter("9781640001312");
        assertEquals("rec10007", openedRecord());

        scanIsbn("Manually");
        enter("9780000000000");
        // An ISBN the catalog does not hold must end in the Unable to Find ISBN dialog, which
        // arrives later, so its title is polled.
        TestSupport.waitFor(() -> "Unable to Find ISBN".equals(CatalogSearchTest.latestDialogTitle()));
    }

    @Test
    public void theScannersResultIsLookedUpAndARefusedCameraOffersSettings() {
        scanIsbn("Use Camera");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission result is fed back by hand, using the request's own code and permissions,
        // as if the user had denied it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission needed", CatalogSearchTest.latestDialogTitle());
        press("Open Settings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page through a package: URI built from
        // the package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Clearing the queue drops the settings intent, so openedRecord sees only the intent
        // started by the scan result.
        shadowOf(activity).clearNextStartedActivities();
        // The scanner's return is simulated by passing onActivityResult ZXing's request code and a
        // SCAN_RESULT extra.
        shadowOf(activity).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "9781640001312"));
        assertEquals("rec10007", openedRecord());
    }

    @Test
    public void aFailedLookupClosesItsProgressDialog() throws Exception {
        File stored = new File(activity.getFilesDir(), "library.json");
        // The test waits until library.json has been written, replaces STONEHARBOR with NOWHERE in
        // it, and rebuilds the activity so the lookup runs with a library code it fails on.
        TestSupport.waitFor(stored::exists);
        Files.writeString(stored.toPath(), Files.readString(stored.toPath()).replace("STONEHARBOR", "NOWHERE"));
        activity = Robolectric.buildActivity(SearchFiltersActivity.class).setup().get();
        scanIsbn("Manually");
        enter("9781640001312");
        // The test passes as soon as the latest dialog stops showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void scanIsbn(String choice) {
        TestSupport.click(activity, "Scan ISBN");
        assertEquals("Scan ISBN", CatalogSearchTest.latestDialogTitle());
        press(choice);
    }

    private void enter(String isbn) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(isbn);
        press("Search");
    }

    /** Taps the button of the latest dialog that says this. */
    private static void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both the positive and the negative button are compared with the text, and each one that
        // matches is clicked; idling afterwards runs any work the click posted.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (text.contentEquals(dialog.getButton(button).getText())) {
                dialog.getButton(button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String openedRecord() {
        // Peeking leaves the intent in the queue, so the get on the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CTItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        return new Gson().fromJson(details.getStringExtra("ITEM"), CTSearchResult.class).recordId;
    }
}
