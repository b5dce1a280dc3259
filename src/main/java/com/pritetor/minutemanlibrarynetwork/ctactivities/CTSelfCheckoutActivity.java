/*
 * Self-checkout screen: a camera scanner reads item barcodes, and each new barcode is sent to the
 * account manager as a checkout for the patron passed in the intent. Every reply is appended to a
 * list that is shown on screen and can be emailed as a receipt. The scanner is started on resume
 * and stopped on pause, and the flash, autofocus, format and camera settings survive recreation
 * through the saved instance state. scannedBarcodes and pendingScan track which scans are
 * outstanding or done, so repeats are ignored and a failed scan can be tried again. Manual entry
 * sends its barcode straight to the account manager without touching either of them.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.R;
import com.pritetor.minutemanlibrarynetwork.ctadapters.CTSelfCheckoutAdapter;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CTSelfCheckoutActivity extends CTBaseActivity
        implements ZXingScannerView.ResultHandler, CTAccountManager.CTItemCirculationListener {
    /**
     * Keys under which the scanner settings are saved and restored across recreation.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    CTPatronAccount chosenPatron;
    private ZXingScannerView mScannerView;

    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Indices into ZXingScannerView.ALL_FORMATS; null or empty means that setupFormats fills in
     * every index.
     */
    private ArrayList<Integer> mSelectedIndices;
    private int mCameraId = -1;

    /**
     * Every barcode sent through the camera path whose request has not failed. A repeat scan of one
     * of these on this screen is ignored.
     */
    private ArrayList<String> scannedBarcodes;
    /** The scanned barcode whose checkout reply is still awaited; a failed request releases it. */
    private String pendingScan;

    Button btnManualEntry;
    Button btnReceipt;
    ListView listView;

    /**
     * One Bundle per checkout reply, whether it succeeded or not; the adapter shows this list and
     * the receipt reads it.
     */
    List<Bundle> patronCheckouts;
    CTSelfCheckoutAdapter checkoutsAdapter;


    @Override
    public void onCreate(Bundle state) {

        setContentView(R.layout.activity_main);
        screenName = "Self Checkout";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_selfcheck);
        ctmStub.inflate();

        super.onCreate(state);

        patronCheckouts = new ArrayList<>();
        btnManualEntry = (Button) findViewById(R.id.btnManualEntry);
        btnReceipt = (Button) findViewById(R.id.btnReceipt);
        listView = (ListView) findViewById(R.id.listView);

        scannedBarcodes = new ArrayList<>();

        // Set button appearances
        btnManualEntry.setTextColor(getTextColor());
        btnManualEntry.setBackground(getButtonBackground());

        btnReceipt.setTextColor(getTextColor());
        btnReceipt.setBackground(getButtonBackground());

        if(state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            // Autofocus defaults to on when no saved value exists, matching the fresh-start branch
            // below.
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = state.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.cameraPreview);
        mScannerView = new ZXingScannerView(this);
        // Runs after the scanner view exists, since setupFormats only applies formats when
        // mScannerView is non-null.
        setupFormats();
        contentFrame.addView(mScannerView);

        // Routes checkout replies and failures to this activity's callbacks.
        accountManager.itemCirculationListener = this;

        String strPatron = getIntent().getStringExtra("CHOSENACCOUNT");
        chosenPatron = new Gson().fromJson(strPatron, CTPatronAccount.class);
        // The adapter is built here but only attached to the list when the first reply arrives.
        checkoutsAdapter = new CTSelfCheckoutAdapter(CTSelfCheckoutActivity.this, R.layout.cell_selfcheck, patronCheckouts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is started on every resume because onPause stops it.
        restartScanner();
    }

    private void restartScanner() {
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void handleResult(Result rawResult) {

        if(scannedBarcodes.contains(rawResult.getText())) {
            Log.e("Exists", "This exists");
            // Already scanned: restart the scanner and ignore this result
            restartScanner();
            // Reapplies the selected formats after the restart.
            setupFormats();

            return;
        }

        scannedBarcodes.add(rawResult.getText());
        // Only one scan is tracked as pending; a newer scan overwrites it.
        pendingScan = rawResult.getText();

        Log.e("RESULT", rawResult.getText()); // Prints scan results

        pDialog = new ProgressDialog(CTSelfCheckoutActivity.this);
        pDialog.setMessage("Checking Out...");
        pDialog.show();

        // The scanner is restarted in circulationRequestSuccessful once the reply arrives, or in
        // didFailWithError.
        accountManager.checkoutItem(rawResult.getText(), chosenPatron);
    }

    /**
     * Turns the selected indices into barcode formats; for example, restored indices [0, 2] select
     * the formats at positions 0 and 2 of ALL_FORMATS, while null or empty selects all of them and
     * stores the full index list.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {

        pDialog.cancel();

        // The failed scan was not checked out, so it may be scanned again, and the scanner
        // restarts for it as it does after a reply.
        scannedBarcodes.remove(pendingScan);
        pendingScan = null;
        restartScanner();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void circulationRequestSuccessful(boolean success, String patronCode,
                                             CTAccountManager.CirculationAction action, String barcode, String title, String dueDate) {

        // The next scan only becomes possible once the reply for the last one is in, or it fails.
        pDialog.cancel();
        pendingScan = null;

        // Restart the scanner for the next item
        restartScanner();

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("success", success);
        resultBundle.putString("barcode", barcode);
        resultBundle.putString("title", title);
        resultBundle.putString("dueDate", dueDate);

        patronCheckouts.add(resultBundle);

        checkoutsAdapter.notifyDataSetChanged();
        // Setting the adapter on each reply makes sure it is attached the first time a reply
        // arrives.
        listView.setAdapter(checkoutsAdapter);

        checkoutsAdapter.notifyDataSetChanged();

    }

    /**
     * Asks for a barcode typed on a numeric keyboard; here the positive button is Cancel and the
     * negative button runs the checkout. A manual barcode is not added to scannedBarcodes, so the
     * same code can be entered again.
     */
    public void onManualEntry(View v) {

        final EditText barcodeInput;

        AlertDialog.Builder alert = new AlertDialog.Builder(CTSelfCheckoutActivity.this);
        alert.setTitle("Enter Barcode");

        LinearLayout linearLayout = new LinearLayout(CTSelfCheckoutActivity.this);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        barcodeInput = new EditText(CTSelfCheckoutActivity.this);
        barcodeInput.setHint("Barcode Here");
        barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearLayout.addView(barcodeInput);

        alert.setView(linearLayout);
        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Checkout", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

                pDialog = new ProgressDialog(CTSelfCheckoutActivity.this);
                pDialog.setMessage("Checking Out...");
                pDialog.show();

                // The reply reaches circulationRequestSuccessful or didFailWithError like a
                // scanned checkout, and pendingScan is left untouched.
                accountManager.checkoutItem(barcodeInput.getText().toString(), chosenPatron);
            }
        });

        // create and show the alert dialog
        Dialog alertDialog = alert.show();

        TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        alertMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        alertDialog.show();
    }

    /**
     * Sends the receipt as plain text through the system chooser; if no app can handle the intent,
     * a toast is shown instead.
     */
    public void onReceipt(View v) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout Receipt");
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildCheckoutReceipt());

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(CTSelfCheckoutActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an HTML receipt from successful checkouts only; for example, with two replies where
     * one failed, the body has a single paragraph giving that title and its due date.
     */
    private Spanned buildCheckoutReceipt() {

        String body = "<h><b><u>LIBRARY CHECKOUT RECEIPT</u></b></h><body>";

        for(Bundle checkout : patronCheckouts) {

            if(checkout.getBoolean("success")) {
                body+= "<p><b>" + checkout.getString("title") + "</b><br><i>Due Date:" + checkout.getString("dueDate") + "</i></p>";
            }
        }

        body += "</body>";
        return Html.fromHtml(body);
    }
}
