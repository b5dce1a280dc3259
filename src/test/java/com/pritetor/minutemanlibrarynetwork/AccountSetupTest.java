/*
 * Drives the account-setup screen under Robolectric: each test opens it with a launch flag, types
 * a barcode and password, taps Validate and reads the dialog that validation produces. The account
 * manager fetched in setUp is the store the assertions check afterwards, so a count of 0 or 1
 * shows whether validation saved anything. The validate helper records the latest dialog before
 * tapping, because it waits for a different dialog object with the expected title.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

    private CTAccountManager accounts;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        // The assertions on numberOfAccounts and getAllStoredAccounts depend on this being the
        // manager the screen writes to when validation succeeds.
        accounts = CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A library is chosen before launch. The flag is a boolean extra that changes the screen: with
     * "AccountSetup" the Skip button is GONE, and with "FirstSetup" both Skip and Get a Library
     * Card are usable, as skipAndGetACard shows.
     */
    private static CTAccountSetupActivity open(String flag) {
        TestSupport.chooseLibrary("Maple Grove Public Library");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTAccountSetupActivity.class)
                .putExtra(flag, true);
        return Robolectric.buildActivity(CTAccountSetupActivity.class, intent).setup().get();
    }

    /** Types the credentials, taps Validate and waits for a new dialog with this title. */
    private static AlertDialog validate(CTAccountSetupActivity setup, String barcode, String password, String title) {
        ((EditText) setup.findViewById(R.id.txtBarcode)).setText(barcode);
        ((EditText) setup.findViewById(R.id.txtPassword)).setText(password);
        // The wait compares dialogs by identity. Without this capture, a dialog left from an
        // earlier call with the same title would satisfy it at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.click(setup, "Validate Account");
        // Both conditions are needed. Waiting on the title alone could match an older dialog, and
        // waiting on novelty alone could stop at some other dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void goodCredentialsStoreTheAccountButNoBarcodeSendsNothing() {
        CTAccountSetupActivity setup = open("AccountSetup");
        AlertDialog none = validate(setup, "", "4321", "No Barcode Provided");
        // The barcode is empty, so after "No Barcode Provided" appears the test waits two more
        // seconds of wall clock. It then checks that no later dialog replaced it and that nothing
        // was stored, which shows no validation request ran.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(none, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, accounts.numberOfAccounts());

        // With a barcode the same password succeeds: exactly one account is stored, holding the
        // typed barcode and the name the service returned.
        AlertDialog success = validate(setup, "21001000000029", "4321", "Success");
        List<CTPatronAccount> stored = accounts.getAllStoredAccounts();
        assertEquals(1, stored.size());
        assertEquals("21001000000029", stored.get(0).barcode);
        assertEquals("Priya Natarajan", stored.get(0).name);
        // Pressing the positive button of the Success dialog starts the account menu and finishes
        // setup.
        TestSupport.press(success, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AccountMenuActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void wrongCredentialsAndServiceErrorsGetTheirDialogs() {
        CTAccountSetupActivity setup = open("AccountSetup");
        // A wrong password gives "Invalid Information". Changing the API version and library code
        // then makes the same good credentials end in "Error", first with an unknown code and then
        // with an unknown version; none of the three attempts stores an account.
        validate(setup, "21001000000029", "1234", "Invalid Information");
        accounts.setAPIVersion("v1", "NOWHERE");
        validate(setup, "21001000000029", "4321", "Error");
        accounts.setAPIVersion("v9", "MAPLEGROVE");
        validate(setup, "21001000000029", "4321", "Error");
        assertEquals(0, accounts.numberOfAccounts());
    }

    @Test
    public void skipAndGetACard() {
        assertEquals(View.GONE, open("AccountSetup").findViewById(R.id.btnSetupSkip).getVisibility());

        CTAccountSetupActivity setup = open("FirstSetup");
        TestSupport.click(setup, "Get a Library Card");
        Intent card = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        // The card button opens the configured registration address as a plain ACTION_VIEW intent.
        assertEquals("https://registration.example/selfreg", card.getDataString());

        // Skipping records that first setup was skipped and closes the screen.
        TestSupport.click(setup, "Skip for Now");
        assertTrue(setup.didSkipFirstSetup());
        assertTrue(setup.isFinishing());
    }

}
