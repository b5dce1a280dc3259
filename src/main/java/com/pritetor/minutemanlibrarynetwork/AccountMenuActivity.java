/*
 * Shows the account menu screen with up to three tappable slots and wires each to curbside pickup,
 * self-checkout or logout. Each time the screen resumes, setupAccountButtons rebuilds the slot
 * list and fills the slots in order. The curbside slot comes first if currentLibrary has curbside,
 * then the self-checkout slot if it has self-check, and the logout slot takes the next free one.
 * The shared counter idx is the cursor that moves through the slots. Curbside and logout then work
 * through the stored patron accounts in accountManager.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountMenuActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountMenuActivity extends CTAccountMenuActivity {

    HashMap<String, String> curbsideLibs;
    HashMap<String, String> selfcheckLibs;
    /**
     * The three slot layouts, in display order; addButton fills the one at index idx.
     */
    ArrayList<LinearLayout> listOfViews;
    /**
     * Cursor into listOfViews: it counts the feature buttons placed so far and is the slot index
     * the next addButton call fills.
     */
    int idx;
    private static final int PERMISSION_REQUEST_CAMERA = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = "My Account";
        // The base layout and the account stub are inflated before super.onCreate, so the base
        // setup runs against a view tree that already holds the account layout.
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        //Continue setup
        super.onCreate(savedInstanceState);
        lblTopTitle.setText("My Account");
        Log.i("Morgan", "Checking library = " + currentLibrary.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be reset before every rebuild because setupAccountButtons only increments it.
        // Without the reset, a second resume with both features would start at 2, and the third
        // button would ask listOfViews for index 3.
        idx = 0;
        setupAccountButtons();
    }

    private void setupMaps() {
        curbsideLibs = new HashMap<>();
        curbsideLibs.put("minlibmarobbins", "");
        curbsideLibs.put("minlibmacambridge", "");
        curbsideLibs.put("minlibmadover", "");
        curbsideLibs.put("minlibmaframingham", "");
        curbsideLibs.put("minlibmacary", "");
        curbsideLibs.put("minlibmanatick", "");
        curbsideLibs.put("minlibmabedford", "");
        curbsideLibs.put("minlibmaconcord", "");
        curbsideLibs.put("minlibmamedway", "");
        curbsideLibs.put("minlibmaweston", "");
        curbsideLibs.put("minlibmawinchester", "");
        curbsideLibs.put("minlibmawatertown", "");
        curbsideLibs.put("minlibmawayland", "");
        curbsideLibs.put("minlibmawestwood", "");

        selfcheckLibs = new HashMap<>();
        selfcheckLibs.put("minlibmaacton", "");
        selfcheckLibs.put("minlibmarobbins", "");
        selfcheckLibs.put("minlibmaashland", "");
        selfcheckLibs.put("minlibmabedford", "");
        selfcheckLibs.put("minlibmabelmont", "");
        selfcheckLibs.put("minlibmadover", "");
        selfcheckLibs.put("minlibmafranklin", "");
        selfcheckLibs.put("minlibmaframingham", "");
        selfcheckLibs.put("minlibmacary", "");
        selfcheckLibs.put("minlibmalincoln", "");
        selfcheckLibs.put("minlibmamedfield", "");
        selfcheckLibs.put("minlibmamedway", "");
        selfcheckLibs.put("minlibmanatick", "");
        selfcheckLibs.put("minlibmawaltham", "");
        selfcheckLibs.put("minlibmawellesley", "");
        selfcheckLibs.put("minlibmawestwood", "");
        selfcheckLibs.put("minlibmawinchester", "");
    }

    private void setupAccountButtons() {

        // Looked up again on each resume, so the list always has exactly three entries, indices 0
        // to 2.
        listOfViews = new ArrayList<>();
        listOfViews.add((LinearLayout)findViewById(R.id.libaccount7));
        listOfViews.add((LinearLayout)findViewById(R.id.libaccount8));
        listOfViews.add((LinearLayout)findViewById(R.id.libaccount9));

        // Each feature button takes the current slot and then advances idx, so curbside always
        // comes before self-checkout when both are present.
        if (currentLibrary.hasCurbside) {
            addButton(R.drawable.handheld_curbside, "onCurbside");
            idx++;
        }
        if (currentLibrary.hasSelfCheck) {
            addButton(R.drawable.handheld_checkout, "onSelfCheckout");
            idx++;
        }

        // Both features placed means slots 0 and 1 are taken, so logout goes to the third slot.
        // That slot is made visible and the taller background is used. For example, with curbside
        // only, idx is 1 and logout lands in the second slot through the else branch.
        if (idx == 2) {
            ImageView background = (ImageView)findViewById(R.id.imgBackground);
            background.setImageResource(R.drawable.handheld_myaccount_extended);
            listOfViews.get(2).setVisibility(View.VISIBLE);

            addButton(R.drawable.handheld_logout_extended, "onLogout");
        }
        else {
            // Here idx is 0 or 1, so logout fills the first or second slot.
            addButton(R.drawable.handheld_logout, "onLogout");
        }
    }

    private boolean hasFeature(HashMap<String, String> lookUp, String code) {
        return lookUp.containsKey(code);
    }

    private void addButton(int resourceID, String function) {
        // Overwrites the image and click handler of the slot at idx. It does not move idx, so the
        // caller decides when to advance.
        LinearLayout layout = listOfViews.get(idx);
        ImageView img = (ImageView) layout.getChildAt(0);
        img.setImageResource(resourceID);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The lambda captures the function name, and selectFunction turns it into the matching
        // call when the slot is tapped.
        layout.setOnClickListener(v -> selectFunction(function));
    }

    private void selectFunction(String function) {
        // Names that match no case are ignored.
        switch (function) {
            case "onCurbside": onCurbside(); break;
            // No view is passed because the call comes from a slot listener rather than a layout
            // onClick.
            case "onSelfCheckout": onSelfCheckout(null); break;
            case "onLogout": onLogout(); break;
        }
    }

    public void onLibraryCardSignUp(View v) {
        Intent signUp = new Intent(this, CardFormActivity.class);
        startActivity(signUp);
    }

    public void onCurbside() {
        // The three count checks are separate ifs, and each one re-reads numberOfAccounts. With
        // zero accounts, only the configuration message is shown.
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }
        // A single account skips the chooser and opens CurbsideActivity directly, passing the
        // account as JSON in the CHOSENACCOUNT extra.
        if (accountManager.numberOfAccounts() == 1) {
            Log.e("viewrecord", "More accounts");
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Intent showDetails = new Intent(this, CurbsideActivity.class);
            showDetails.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            this.startActivity(showDetails);
        }
        if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> storedAccounts = accountManager.getAllStoredAccounts();
            // The dialog shows account names in the order getAllStoredAccounts returns them.
            CharSequence[] list = new CharSequence[storedAccounts.size()];
            for (int cnt = 0; cnt < storedAccounts.size(); cnt++) {
                list[cnt] = storedAccounts.get(cnt).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose Account");
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("viewrecord", "More accounts");
                    // The account is fetched again by the tapped index, so it matches the name
                    // shown only if the stored list keeps the same order.
                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Intent showDetails = new Intent(getApplicationContext(), CurbsideActivity.class);
                    showDetails.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                    startActivity(showDetails);
                }
            });
            builder.show();
        }
    }

    public void onLogout() {
        // The tap is recorded in analytics before the confirmation dialog appears, so a cancelled
        // logout is still logged.
        Bundle bundle = new Bundle();
        bundle.putString("name", "Reset Library");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder.setMessage("You will need to select a library and re-authenticate again. Are you sure you want to do this?");
        alertDialogBuilder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Confirming clears the saved library and the first-setup skip flag. Passing null
                // to putString removes the key, and apply writes asynchronously.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AccountMenuActivity.this);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("LIBRARY_NAME", null);
                editor.putBoolean("Skipped First Setup", false);
                editor.apply();

                // Removes every stored patron account, so a later curbside tap finds zero
                // accounts.
                accountManager.removeAllAccounts();
                arg0.cancel();

                // Opens MainActivity with CLEAR_TOP and finishes this screen, so Back does not
                // return to the logged-out account menu.
                Intent intent = new Intent(AccountMenuActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
}
