package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.gson.Gson;

import java.util.List;

/**
 * Account actions shared by the account menu: self-checkout for a chosen patron, and the prompt
 * shown when no account is set up.
 */
public class CTAccountMenuActivity extends CTBaseActivity {

    /**
     * With no account the configuration message shows, with one the checkout opens for it, and
     * with several the patron is chosen first.
     */
    public void onSelfCheckout(View view) {
        final List<CTPatronAccount> storedAccounts = accountManager.getAllStoredAccounts();
        if (storedAccounts.size() == 0) {
            showAccountConfigurationMessage();
        } else if (storedAccounts.size() == 1) {
            startSelfCheckout(storedAccounts.get(0));
        } else {
            CharSequence[] list = new CharSequence[storedAccounts.size()];
            for (int cnt = 0; cnt < storedAccounts.size(); cnt++) {
                list[cnt] = storedAccounts.get(cnt).name;
            }
            new AlertDialog.Builder(this)
                    .setTitle("Choose Account")
                    .setItems(list, (dialog, which) -> startSelfCheckout(storedAccounts.get(which)))
                    .show();
        }
    }

    private void startSelfCheckout(CTPatronAccount chosenAccount) {
        Intent intent = new Intent(this, CTSelfCheckoutActivity.class);
        // The patron goes to the checkout screen as JSON under "CHOSENACCOUNT".
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        startActivity(intent);
    }

    public void showAccountConfigurationMessage() {
        new AlertDialog.Builder(this)
                .setTitle("No Accounts Configured")
                .setMessage("You need to set up a library account first. Would you like to set one up now?")
                .setCancelable(true)
                .setPositiveButton("Configure", (dialog, id) -> {
                    dialog.cancel();
                    startActivity(new Intent(this, CTAccountSetupActivity.class));
                })
                .setNegativeButton("Close", (dialog, id) -> dialog.cancel())
                .show();
    }
}
