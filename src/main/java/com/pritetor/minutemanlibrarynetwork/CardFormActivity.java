/*
 * Runs the library card form for a new application or a renewal. It collects text fields and two
 * camera photos, checks them in onSubmit, and sends one nested map through CTFormHelper as JSON.
 * The outcome comes back asynchronously in onFormDidSubmit. iPhotoSelectionViewId links
 * onTakePhotograph to onActivityResult. The two photo flags record which images have been
 * captured, and submission is blocked until both are set.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritetor.ctformshelper.CTFormHelper;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener {

    /**
     * Endpoint that submitFormAsJSON posts the assembled payload to.
     */
    private static final String CARDFORM_URL = "https://webservices.vendor.example/v1/cardform/";

    EditText txtFirstName;
    EditText txtLastName;
    EditText txtEmail;
    EditText txtBarcode;
    EditText txtHomePhone;
    EditText txtMobilePhone;
    EditText txtAddress;

    ImageView ivPhotoID;
    ImageView ivUtility;

    /**
     * View id of the photo control last tapped, also passed as the request code. onActivityResult
     * reads it to decide which image view receives the captured bitmap.
     */
    int iPhotoSelectionViewId;
    /**
     * These flags are set only in onActivityResult after a successful capture, and validatePhotos
     * requires both to be true.
     */
    boolean blnIDPhotoSet = false;
    boolean blnUtilityPhotoSet = false;

    RadioButton radioSelected;
    RadioGroup rgpFormAction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared main layout is set and its stub replaced by the card form before
        // super.onCreate runs, so the form's views are already in the hierarchy by then.
        setContentView(R.layout.activity_main);

        screenName = "Card Sign Up";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_cardform);
        // inflate swaps the stub for layout_cardform; the findViewById calls below depend on it.
        stub.inflate();

        super.onCreate(savedInstanceState);

        ivPhotoID = findViewById(R.id.ivPhotoID);
        ivUtility = findViewById(R.id.ivUtility);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtEmail = findViewById(R.id.txtEmailAddress);
        txtBarcode = findViewById(R.id.txtBarcode);
        txtHomePhone = findViewById(R.id.txtHomePhone);
        txtMobilePhone = findViewById(R.id.txtMobilePhone);
        txtAddress = findViewById(R.id.txtAddress);

        rgpFormAction = (RadioGroup) findViewById(R.id.renewOptions);
        // Applying disables the barcode field and shows "Not Applicable". Any other choice
        // re-enables it with the card number hint.
        rgpFormAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selectedId = rgpFormAction.getCheckedRadioButtonId();

                if (selectedId == R.id.radioApply) {
                    txtBarcode.setHint("Not Applicable");
                    txtBarcode.setEnabled(false);
                } else {
                    txtBarcode.setEnabled(true);
                    txtBarcode.setHint("Library Card Number");
                }
            }
        });

        // Checking the apply button here fires the listener above, so the form opens with the
        // barcode field disabled. validateFields' radio check also passes from the start.
        rgpFormAction.check(R.id.radioApply);
        

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs as a two-stage gate: field check, then photo check. Either failure shows a dismissible
     * dialog and returns before anything is built or sent.
     */
    public void onSubmit(View v) {
        boolean blnFieldsValid = validateFields();

        if (!blnFieldsValid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must fill out all fields including First Name, Last Name, Email and " +
                    "Library Card Number.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

            return;
        }

        if (!validatePhotos()) {
            // You must provide both a Photo ID and a Utility Bill.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must provide both a Photo ID and a Utility Bill.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

            return;
        }

        // Make the request
        HashMap<String, Object> data = new HashMap<>();
        // Maps each photo label to a PNG data URI string produced by convertBitmapToBase64String.
        HashMap<String, String> photos = new HashMap<>();

        data.put("First Name", txtFirstName.getText().toString());
        data.put("Last Name", txtLastName.getText().toString());
        data.put("Address", txtAddress.getText().toString());
        data.put("Library Card Number", txtBarcode.getText().toString());
        data.put("Email Address", txtEmail.getText().toString());
        data.put("Home Phone", txtHomePhone.getText().toString());
        data.put("Mobile Phone", txtMobilePhone.getText().toString());

        // The apply button maps to NEW APPLICATION; any other checked button maps to RENEWAL.
        if (rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply) {
            data.put("Application Type", "NEW APPLICATION");
        } else {
            data.put("Application Type", "RENEWAL");
        }

        // The photos are sent as base64 data URIs under fixed key names.
        String encodedPhotoID = convertBitmapToBase64String(((BitmapDrawable)ivPhotoID.getDrawable()).getBitmap());
        // Both casts rely on the image views holding the BitmapDrawable that setImageBitmap
        // installs. The flags checked by validatePhotos are set only alongside those calls.
        String encodedUtility = convertBitmapToBase64String(((BitmapDrawable)ivUtility.getDrawable()).getBitmap());

        photos.put("Photo ID", encodedPhotoID);
        photos.put("Recent Utility Bill", encodedUtility);

        // Build the payload: library code, form fields and photos
        HashMap<String, Object> payload = new HashMap<>();
        // Resulting shape is {"code": library code, "formData": text fields and type,
        // "formPhotos": label to data URI}.
        payload.put("code", currentLibrary.code);

        payload.put("formData", data);
        payload.put("formPhotos", photos);

        // Now that the payload is complete, we can get the helper ready to make the request.
        CTFormHelper formHelper = new CTFormHelper(this);
        // Registers this activity so the helper reports the result through onFormDidSubmit.
        formHelper.formsListener = this;
        formHelper.submitFormAsJSON(CARDFORM_URL, payload);

        // pDialog is the inherited field that onFormDidSubmit dismisses when the request finishes.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Submitting...");
        pDialog.show();
    }

    /**
     * Returns true only when both the photo ID and the utility image have been captured in this
     * activity instance.
     */
    private boolean validatePhotos() {
        if (!blnIDPhotoSet) {
            return false;
        }

        if (!blnUtilityPhotoSet) {
            return false;
        }

        return true;
    }

    /**
     * Requires a checked action (-1 means none) and non-empty first name, last name and email.
     * Length counts whitespace, so " " passes. Address, phones and barcode are never checked.
     */
    private boolean validateFields() {
        if (rgpFormAction.getCheckedRadioButtonId() == -1) {
            return false;
        }

        int iValue;

        iValue = txtFirstName.getText().length();

        if (iValue == 0) {
            return false;
        }

        iValue = txtLastName.getText().length();

        if (iValue == 0) {
            return false;
        }

        iValue = txtEmail.getText().length();

        if (iValue == 0) {
            return false;
        }

        // The barcode is not required.
        return true;
    }

    /**
     * The tapped view's id is both remembered and used as the request code for the camera intent.
     */
    public void onTakePhotograph(View v) {
        iPhotoSelectionViewId = v.getId();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, iPhotoSelectionViewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the flags and images exactly as they were, so an
        // earlier photo is kept.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap in
            // the "data" extra.
            Bitmap imageBitmap = (Bitmap) extras.get("data");

            // Any id other than ivPhotoID, such as the utility control, fills the utility image.
            if (iPhotoSelectionViewId == R.id.ivPhotoID) {
                blnIDPhotoSet = true;
                this.ivPhotoID.setImageBitmap(imageBitmap);
            } else {
                blnUtilityPhotoSet = true;
                this.ivUtility.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * The quality argument of 100 has no effect for lossless PNG. Base64.DEFAULT inserts line
     * breaks into the encoded text.
     */
    public String convertBitmapToBase64String(Bitmap bitmap) {
        // The image is encoded as base64 and tagged with its format and image type,
        // such as data:image/png;base64,[REST OF IMAGE]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return "data:image/png;base64," + encodedImage;
    }

    @Override
    public void onFormDidSubmit(boolean blnSuccess, int iStatusCode) {
        // The progress dialog is closed before either result dialog is shown.
        pDialog.dismiss();
        if (blnSuccess) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Form Submitted");
            builder.setMessage("Your form has been submitted. The library will review and contact you " +
                    "within 5 days.");
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The screen finishes only after a successful submission; on error the
                            // filled form stays open for another try.
                            CardFormActivity.this.finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Unable to submit your form at this time. Please try again later or " +
                    "contact the library.");
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
