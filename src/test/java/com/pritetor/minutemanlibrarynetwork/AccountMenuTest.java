/*
 * Robolectric tests of the account menu: which screen or dialog each menu slot opens for three
 * configured libraries, how self-checkout handles zero or several stored accounts, and what logout
 * and card sign-up do. Each test opens the menu through TestSupport, drives slots through the tap
 * helper, and checks started intents, dialog titles and stored preferences. Accounts are added
 * through TestSupport and counted through CTAccountManager.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountSetupActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSelfCheckoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    private static AccountMenuActivity menu(String library) {
        return TestSupport.open(AccountMenuActivity.class, library);
    }

    /** Taps the slot; answers the screen it opened, or the title of the dialog it showed. */
    private static String tap(AccountMenuActivity menu, int slot) {
        // The dialog shown before the click is kept so that tap can tell a newly shown dialog from
        // an older one still latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(slot).performClick();
        // A started screen takes precedence and is consumed here, so each tap sees only what it
        // started itself.
        Intent started = shadowOf(menu).getNextStartedActivity();
        if (started != null) {
            // The short class name is relative to the package, for example
            // ".ctactivities.CTSelfCheckoutActivity".
            return started.getComponent().getShortClassName();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // If the latest dialog is unchanged and nothing started, the slot did nothing.
        return dialog == before ? "nothing" : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void slotsFollowTheLibrarysFlags() {
        // With exactly one stored account, the self-checkout slot opens checkout directly, not the
        // setup prompt or the chooser.
        TestSupport.addAccount("21001000000029", "4321", "Priya Natarajan");
        AccountMenuActivity maple = menu("Maple Grove Public Library");
        // First library: curbside at slot 7, self-checkout at slot 8, and a visible slot 9 that
        // asks for confirmation.
        assertEquals(".CurbsideActivity", tap(maple, R.id.libaccount7));
        assertEquals(".ctactivities.CTSelfCheckoutActivity", tap(maple, R.id.libaccount8));
        assertEquals(View.VISIBLE, maple.findViewById(R.id.libaccount9).getVisibility());
        assertEquals("Are you sure?", tap(maple, R.id.libaccount9));

        // Second library: with no curbside, self-checkout moves up to slot 7, the confirmation to
        // slot 8, and slot 9 is hidden.
        AccountMenuActivity riverside = menu("Riverside College Library");
        assertEquals(".ctactivities.CTSelfCheckoutActivity", tap(riverside, R.id.libaccount7));
        assertEquals("Are you sure?", tap(riverside, R.id.libaccount8));
        assertEquals(View.GONE, riverside.findViewById(R.id.libaccount9).getVisibility());

        AccountMenuActivity stone = menu("Stone Harbor Library");
        // Third library: the confirmation sits at slot 7 and slot 8 neither starts a screen nor
        // shows a dialog.
        assertEquals("Are you sure?", tap(stone, R.id.libaccount7));
        assertEquals("nothing", tap(stone, R.id.libaccount8));
    }

    @Test
    public void selfCheckAsksForSetupOrAChoiceOfAccount() {
        AccountMenuActivity menu = menu("Riverside College Library");
        // With no stored account, self-checkout shows the setup prompt, and its positive button
        // opens the setup screen.
        assertEquals("No Accounts Configured", tap(menu, R.id.libaccount7));
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CTAccountSetupActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        TestSupport.addAccount("21001000000029", "4321", "Priya Natarajan");
        TestSupport.addAccount("21001000000037", "river33", "Teresa Quinlan");
        // With two accounts, a chooser appears; its items follow stored order, so index 1 is the
        // second account added.
        assertEquals("Choose Account", tap(menu, R.id.libaccount7));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Teresa Quinlan", shadowOf(chooser).getItems()[1].toString());
        shadowOf(chooser).clickOnItem(1);
        Intent checkout = shadowOf(menu).getNextStartedActivity();
        assertEquals(CTSelfCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // The chosen patron travels as JSON, so its barcode appears inside the extra.
        assertTrue(checkout.getStringExtra("CHOSENACCOUNT").contains("21001000000037"));
    }

    @Test
    public void logoutClearsTheLibraryAndAccountsAndCardSignUpOpensTheForm() {
        TestSupport.addAccount("21001000000029", "4321", "Priya Natarajan");
        AccountMenuActivity menu = menu("Stone Harbor Library");
        TestSupport.click(menu, "Library Card Sign Up");
        assertEquals(CardFormActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        tap(menu, R.id.libaccount7);
        // Cancelling the confirmation leaves the menu open and the stored account in place.
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        assertEquals(1, CTAccountManager.sharedInstance(menu).numberOfAccounts());

        tap(menu, R.id.libaccount7);
        // Confirming clears LIBRARY_NAME and every stored account, restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes the menu.
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(menu).getString("LIBRARY_NAME", ""));
        assertEquals(0, CTAccountManager.sharedInstance(menu).numberOfAccounts());
        Intent main = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested as a bit because other flags may be set on the same intent.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(menu.isFinishing());
    }

}
