/*
 * Drives the self-checkout screen for one patron, passed in as Gson JSON under CHOSENACCOUNT, the
 * same key the account menu uses. Items reach the screen either by scan, through handleResult with
 * a CODE_128 result, or through the Enter Barcode dialog. row reads a cell's text once the
 * expected number of rows is listed. The tests cover a repeat scan that adds no row, a retry after
 * a failed checkout, and an item already out that is listed as not checked out and kept off the
 * emailed receipt.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSelfCheckoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckoutTest {

    private CTSelfCheckoutActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        TestSupport.chooseLibrary("Maple Grove Public Library");
        CTPatronAccount patron = new CTPatronAccount();
        patron.barcode = "21001000000037";
        patron.password = "river33";
        patron.name = "Teresa Quinlan";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTSelfCheckoutActivity.class)
                .putExtra("CHOSENACCOUNT", new Gson().toJson(patron));
        screen = Robolectric.buildActivity(CTSelfCheckoutActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.listView);
    }

    private void scan(String barcode) {
        screen.handleResult(new Result(barcode, null, null, BarcodeFormat.CODE_128));
    }

    /** Waits for the listed row count, then answers row i as "title / due date". */
    private String row(int count, int i) {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        // The wait accepts a count at or above the target, so this equality is what catches an
        // extra row, such as a repeated scan listed twice.
        assertEquals(count, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter inflate a fresh cell, so the texts come
        // from this row alone.
        View cell = list.getAdapter().getView(i, null, list);
        return ((TextView) cell.findViewById(R.id.lblTitle)).getText() + " / "
                + ((TextView) cell.findViewById(R.id.lblDueDate)).getText();
    }

    @Test
    public void aScannedItemIsCheckedOutOnceEvenIfScannedAgain() {
        // The due date is expected 21 days from today, in the ISO form LocalDate prints; the
        // failed-scan test builds the same text.
        String due = "Due Date: " + LocalDate.now().plusDays(21);
        scan("31000004400074");
        assertEquals("Lanterns Over the Quay / " + due, row(1, 0));
        // The repeat scan must add no row: after the next distinct item the list holds two rows,
        // with the new item at index 1.
        scan("31000004400074");
        scan("31000004400148");
        assertEquals("The Orchard Keepers / " + due, row(2, 1));
    }

    @Test
    public void aScanWhoseCheckoutFailedCanBeScannedAgain() {
        CTAccountManager accounts = CTAccountManager.sharedInstance(screen);
        // An unknown library code makes the first checkout fail and show a dialog titled Error.
        // The code is then restored on the one instance sharedInstance hands to every caller, and
        // the rescan of the same item must then succeed.
        accounts.setAPIVersion("v1", "NOWHERE");
        scan("31000004400259");
        TestSupport.waitFor(() -> "Error".equals(CatalogSearchTest.latestDialogTitle()));
        accounts.setAPIVersion("v1", "MAPLEGROVE");
        scan("31000004400259");
        assertEquals("The Quiet Garden / Due Date: " + LocalDate.now().plusDays(21), row(1, 0));
    }

    @Test
    public void aTypedItemAlreadyOutIsNotCheckedOutNorOnTheReceipt() {
        TestSupport.click(screen, "Enter Barcode");
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((android.view.ViewGroup) shadowOf(entry).getView()).getChildAt(0);
        input.setText("31000004400037");
        // The dialog's negative button is the one pressed here to submit the typed barcode.
        entry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An item already out yields an unsuccessful row, which the adapter shows as its barcode
        // with Not checked out.
        assertEquals("Item 31000004400037 / Not checked out", row(1, 0));

        scan("31000004400185");
        row(2, 1);
        TestSupport.click(screen, "Email Receipt");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String receipt = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(receipt.contains("Bridges of Iron and Stone: A History of Engineering"));
        // The receipt must name the successful checkout's title and leave out the refused item's.
        assertFalse(receipt.contains("The Salt Road"));
    }
}
