/*
 * Checks the search menu's Card button under Robolectric. With no stored account, the button
 * raises a setup dialog whose positive button starts the account-setup screen. With one account,
 * it starts the digital card screen. setUp opens a new SearchMenuActivity before each test, so
 * each test reads only the intent its own click started. The second test then builds the card
 * activity from that same intent, so the name, barcode and image it shows come from what the menu
 * passed along.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountSetupActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTDigitalLibraryCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DigitalCardTest {

    private SearchMenuActivity screen;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        // The screen field is rebuilt for every test, and each test reads the activities it
        // started from this screen's shadow.
        screen = TestSupport.open(SearchMenuActivity.class, "Maple Grove Public Library");
    }

    @Test
    public void withNoAccountTheCardButtonOffersSetup() {
        TestSupport.click(screen, "Card");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Accounts Configured", shadowOf(dialog).getTitle().toString());
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CTAccountSetupActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOneAccountTheCardShowsThatPatron() {
        TestSupport.addAccount("21001000000029", "4321", "Priya Natarajan");
        TestSupport.click(screen, "Card");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CTDigitalLibraryCardActivity.class.getName(), intent.getComponent().getClassName());

        // Passing the captured intent rather than a new one means the card can only show the
        // patron if the menu put the account data into that intent.
        CTDigitalLibraryCardActivity card = Robolectric.buildActivity(CTDigitalLibraryCardActivity.class, intent).setup().get();
        assertEquals("Priya Natarajan", ((TextView) card.findViewById(R.id.lblPatronName)).getText().toString());
        assertEquals("21001000000029", ((TextView) card.findViewById(R.id.lblBarcode)).getText().toString());
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable();
        // A width above zero only proves that a bitmap was drawn; it does not check what the
        // bitmap encodes.
        assertTrue(barcode.getBitmap().getWidth() > 0);
    }

}
