/*
 * Checks the curbside screen. It receives the chosen patron account as JSON under CHOSENACCOUNT
 * and shows that account's name. Each of its three buttons opens the web-view screen with a
 * logMethod value and the same account passed along.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurbsideTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void eachButtonOpensTheCurbsidePageWithItsLogMethod() {
        TestSupport.chooseLibrary("Maple Grove Public Library");
        CTPatronAccount patron = new CTPatronAccount();
        patron.barcode = "21001000000011";
        // The password has a space and an ampersand, so the JSON round trip shows such characters
        // arrive unchanged.
        patron.password = "tide pool&7";
        patron.name = "Jordan Ellis";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurbsideActivity.class)
                .putExtra("CHOSENACCOUNT", new Gson().toJson(patron));
        CurbsideActivity curbside = Robolectric.buildActivity(CurbsideActivity.class, intent).setup().get();
        assertEquals("Jordan Ellis", ((TextView) curbside.findViewById(R.id.lblPatronName)).getText().toString());

        String[] buttons = {"Book Pickup", "Manage Reservations", "Check In"};
        // logMethod is the button's position as a string: "0" for Book Pickup, "1" for Manage
        // Reservations, "2" for Check In.
        for (int i = 0; i < buttons.length; i++) {
            TestSupport.click(curbside, buttons[i]);
            Intent page = shadowOf(curbside).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(String.valueOf(i), page.getStringExtra("logMethod"));
            CTPatronAccount sent = new Gson().fromJson(page.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
            assertEquals(patron.barcode, sent.barcode);
            assertEquals(patron.password, sent.password);
            // Each page intent is also built into a WebViewActivity, to show the screen starts
            // from these extras without throwing.
            Robolectric.buildActivity(WebViewActivity.class, page).setup();
        }
    }
}
