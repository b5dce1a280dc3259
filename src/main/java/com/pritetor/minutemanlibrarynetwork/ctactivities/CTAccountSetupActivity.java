/*
 * Collects a library barcode and password, has the inherited account manager check them, and
 * reports the outcome in dialogs. onCreate, onResume and onValidate each install a fresh
 * validation listener on accountManager, so results always reach this activity's handlers.
 * Validation runs asynchronously: onValidate starts the request and shows a progress dialog, and
 * every listener callback cancels that dialog before reacting. On success the account is added
 * and, when the launching intent carries AccountSetup set to true, the account menu opens before
 * the activity finishes.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.AccountMenuActivity;
import com.pritetor.minutemanlibrarynetwork.R;

public class CTAccountSetupActivity extends CTBaseActivity {

    /**
     * Assigned in onCreate once the layout is set, and read by onValidate.
     */
    EditText txtBarcode, txtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_accountsetup);
        super.onCreate(savedInstanceState);
        startValidationListener();
        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        txtPassword = (EditText) findViewById(R.id.txtPassword);


        // The skip button is hidden only when the intent has extras whose FirstSetup is false or
        // absent; with no extras at all it stays visible.
        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (!extras.getBoolean("FirstSetup", false)) {
                Button btnSkip = (Button) findViewById(R.id.btnSetupSkip);
                btnSkip.setVisibility(View.GONE);
            }
        }

        // All three buttons are looked up again whatever the branch above did, and each gets the
        // base activity's button background and text colour.
        Button btnSkip = (Button)findViewById(R.id.btnSetupSkip);
        Button btnValidate = (Button) findViewById(R.id.btnSetupValidate);
        Button btnGetCard = (Button)findViewById(R.id.btnSetupLibraryCard);
        btnSkip.setBackground(getButtonBackground());
        btnSkip.setTextColor(getTextColor());
        btnValidate.setBackground(getButtonBackground());
        btnValidate.setTextColor(getTextColor());
        btnGetCard.setBackground(getButtonBackground());
        btnGetCard.setTextColor(getTextColor());


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startValidationListener();
        mFirebaseAnalytics.setCurrentScreen(this, getLibraryCode() + " - Account Setup", getLibraryCode() + " - Account Setup");
    }

    /**
     * Each call builds a new anonymous listener and overwrites accountManager.validationListener,
     * dropping whichever one was set before.
     */
    private void startValidationListener() {
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount patronAccount) {
                // pDialog is the progress dialog created in onValidate, so each callback assumes a
                // validation was started from this screen.
                pDialog.cancel();
                // The account is stored before the dialog appears, so it is kept however the
                // dialog is later dismissed.
                accountManager.addAccount(patronAccount);
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Success").setMessage("This account has been authenticated successfully and is now available for use.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Bundle extras = getIntent().getExtras();
                        // Without extras, or with AccountSetup false or missing, Close just
                        // finishes and returns to the previous screen.
                        if(extras != null && extras.getBoolean("AccountSetup",false)){
                            Intent intent = new Intent(CTAccountSetupActivity.this, AccountMenuActivity.class);
                            startActivity(intent);
                        }

                        finish();
                    }
                });
                builder.create().show();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
                builder.create().show();
            }

            @Override
            public void onAccountInvalidated(CTPatronAccount patronAccount) {
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String error, int code) {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
                builder.create().show();
            }
        };
    }

    /**
     * Layout click handler that logs an analytics event first, so an empty-barcode attempt is
     * still counted.
     */
    public void onValidate(View view) {
        //Create Firebase Event
        Bundle validateEvent = new Bundle();
        validateEvent.putString("name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", validateEvent);

        // An empty barcode stops here: no request is sent and no progress dialog is shown.
        if (txtBarcode.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
            builder.setTitle("No Barcode Provided").setMessage("You must provide a barcode.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
            return;
        }
        if(txtPassword.getText().toString().length() == 0 && currentLibrary.requiresPassword){
            txtPassword.setText("");
        }

        // Reinstalled right before the request so the reply goes to this activity's handlers, not
        // to a listener another screen may have set.
        startValidationListener();

        accountManager.validateCredentials(txtBarcode.getText().toString(),txtPassword.getText().toString());
        pDialog = new ProgressDialog(CTAccountSetupActivity.this);
        pDialog.setTitle("Checking...");
        pDialog.show();

    }

    /**
     * Opens the self-registration page through the inherited customTabsIntent rather than leaving
     * the app.
     */
    public void onGetCard(View view) {
        customTabsIntent.launchUrl(CTAccountSetupActivity.this, Uri.parse("https://registration.example/selfreg"));
    }

    /**
     * Records through the base class that first setup was skipped, then closes without validating
     * anything.
     */
    public void onSkip(View view) {
        skipFirstSetup();
        finish();
    }
}
