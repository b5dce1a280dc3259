/*
 * Shows the first stored patron account as a library card, with its name, its barcode number and
 * the barcode drawn as a CODE_128 image built pixel by pixel into a bitmap. onCreate swaps the
 * card layout into the shared activity_main stub, then runs super.onCreate, and then reads the
 * account from CTAccountManager. onResume reports the screen to analytics under the current
 * library code.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * The stored patron's library card: name, barcode number and the barcode drawn so it can be
 * scanned at the desk. It is opened only when exactly one account is stored.
 */
public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The card layout is inflated into the includeLayout stub before super.onCreate, so the
        // card views already exist when the base setup runs.
        setContentView(R.layout.activity_main);
        screenName = "Library Card";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_digitalcard);
        ctmStub.inflate();

        super.onCreate(savedInstanceState);

        // get(0) throws when no account is stored, and with several accounts only the first added
        // is shown.
        CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
        ((TextView) findViewById(R.id.lblPatronName)).setText(account.name);
        ((TextView) findViewById(R.id.lblBarcode)).setText(account.barcode);

        try {
            // The loops below use the matrix's own width and height, not 600 and 200, so the pixel
            // array always matches what the writer returned.
            BitMatrix matrix = new MultiFormatWriter().encode(account.barcode, BarcodeFormat.CODE_128, 600, 200);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major indexing: with a 600-wide matrix, module (5, 2) lands at 2 * 600 +
                    // 5 = 1205.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap barcode = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.imgBarcode)).setImageBitmap(barcode);
        } catch (Exception e) {
            // If encoding fails, the name and number stay on screen and only the barcode image is
            // left empty.
            Log.e("LibraryCard", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, getLibraryCode() + " - Library Card", getLibraryCode() + " - Library Card");
    }
}
