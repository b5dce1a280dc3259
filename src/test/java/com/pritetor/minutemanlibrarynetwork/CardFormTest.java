/*
 * Exercises the library-card application form. form() fills in the name and email. photograph()
 * answers the camera request with an 8 by 8 bitmap using Robolectric's result delivery. submit()
 * taps Submit and returns the dialog shown once the request ends. Kept forms are fetched back as
 * JSON from FORMS. setUp chooses a library whose code, MAPLEGROVE, a kept form carries. The last
 * test rewrites that code in the stored configuration to one the service rejects.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CardFormTest {

    /**
     * This URL returns JSON with a "forms" array. Each entry holds "code", "formData" and
     * "formPhotos".
     */
    private static final String FORMS = "https://webservices.vendor.example/v1/cardform/";

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        TestSupport.chooseLibrary("Maple Grove Public Library");
    }

    private static CardFormActivity form(String first, String last, String email) {
        // Each call builds a new activity, so fields, choices and photos never carry over between
        // forms.
        CardFormActivity form = Robolectric.buildActivity(CardFormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtFirstName)).setText(first);
        ((EditText) form.findViewById(R.id.txtLastName)).setText(last);
        ((EditText) form.findViewById(R.id.txtEmailAddress)).setText(email);
        return form;
    }

    /** Taps the photo box and answers with a picture, as the camera app does. */
    private static void photograph(CardFormActivity form, int box) {
        form.findViewById(box).performClick();
        // The click must have started an activity for a result; that request intent is what
        // receiveResult matches the answer to.
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        // The bitmap goes under the "data" extra, the shape of a thumbnail returned by a capture
        // intent.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, picture);
    }

    private static CardFormActivity photographedForm(String first, String last, String email) {
        CardFormActivity form = form(first, last, email);
        photograph(form, R.id.ivPhotoID);
        photograph(form, R.id.ivUtility);
        return form;
    }

    /** Taps Submit and waits for a new dialog: answers its title, or its message when untitled. */
    private static String submit(CardFormActivity form) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.click(form, "Submit");
        // A new dialog alone isn't enough: while its message is "Submitting..." it is the progress
        // dialog, so the wait goes on until the outcome dialog replaces it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !"Submitting...".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence title = shadowOf(dialog).getTitle();
        // Validation alerts here have only a message, while outcomes such as "Form Submitted" or
        // "Error" have a title. An empty title is treated as no title.
        return title != null && title.length() > 0 ? title.toString() : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aMissingFieldOrChoiceStopsTheForm() {
        String refused = "You must fill out all fields including First Name, Last Name, Email and Library Card Number.";
        assertEquals(refused, submit(form("", "Quill", "a.quill@mail.example")));
        assertEquals(refused, submit(form("Avery", "", "a.quill@mail.example")));
        assertEquals(refused, submit(form("Avery", "Quill", "")));
        CardFormActivity noChoice = form("Avery", "Quill", "a.quill@mail.example");
        ((RadioGroup) noChoice.findViewById(R.id.renewOptions)).clearCheck();
        assertEquals(refused, submit(noChoice));

        String noPhotos = "You must provide both a Photo ID and a Utility Bill.";
        // With every field filled, no photos at all or only the ID photo both give the photo
        // message instead.
        assertEquals(noPhotos, submit(form("Avery", "Quill", "a.quill@mail.example")));
        CardFormActivity idOnly = form("Avery", "Quill", "a.quill@mail.example");
        photograph(idOnly, R.id.ivPhotoID);
        assertEquals(noPhotos, submit(idOnly));
    }

    @Test
    public void aCompleteFormIsSubmittedAndKept() throws Exception {
        CardFormActivity form = photographedForm("Rowan", "Ashby", "rowan.ashby@mail.example");
        ((EditText) form.findViewById(R.id.txtAddress)).setText("9 Birch Lane");
        assertEquals("Form Submitted", submit(form));

        JSONArray forms = new JSONObject(TestSupport.fetch(FORMS)).getJSONArray("forms");
        JSONObject kept = null;
        // The kept form is found by its email address. If several entries match, the last one is
        // used.
        for (int i = 0; i < forms.length(); i++) {
            if ("rowan.ashby@mail.example".equals(forms.getJSONObject(i).getJSONObject("formData").optString("Email Address"))) {
                kept = forms.getJSONObject(i);
            }
        }
        assertEquals("MAPLEGROVE", kept.getString("code"));
        JSONObject data = kept.getJSONObject("formData");
        assertEquals("Rowan", data.getString("First Name"));
        assertEquals("Ashby", data.getString("Last Name"));
        assertEquals("9 Birch Lane", data.getString("Address"));
        // The preselected radio choice is sent as "NEW APPLICATION".
        assertEquals("NEW APPLICATION", data.getString("Application Type"));
        JSONObject photos = kept.getJSONObject("formPhotos");
        // Each photo is sent as a PNG data URI under these keys.
        assertTrue(photos.getString("Photo ID").startsWith("data:image/png;base64,"));
        assertTrue(photos.getString("Recent Utility Bill").startsWith("data:image/png;base64,"));
    }

    @Test
    public void aFormTheServiceRefusesShowsAnError() throws Exception {
        // A stored configuration whose library code the card-form service does not know.
        Context app = RuntimeEnvironment.getApplication();
        File stored = new File(app.getFilesDir(), "library.json");
        // The startup copy must exist before it is read; reading it earlier would fail.
        TestSupport.waitFor(stored::exists);
        String config = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        try (OutputStream out = app.openFileOutput("library.json", Context.MODE_PRIVATE)) {
            // Only the quoted code token is swapped, so the rest of the configuration stays valid
            // and the service's refusal is the only cause of failure.
            out.write(config.replace("\"MAPLEGROVE\"", "\"ELMWOOD\"").getBytes(StandardCharsets.UTF_8));
        }
        // Counting forms before and after shows the refused submission added nothing to the
        // service's list.
        int before = new JSONObject(TestSupport.fetch(FORMS)).getJSONArray("forms").length();
        assertEquals("Error", submit(photographedForm("Rowan", "Ashby", "rowan.ashby@mail.example")));
        assertEquals(before, new JSONObject(TestSupport.fetch(FORMS)).getJSONArray("forms").length());
    }
}
