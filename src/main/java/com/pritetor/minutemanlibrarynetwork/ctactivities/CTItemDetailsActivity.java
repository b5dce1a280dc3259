/*
 * The activity registers itself as CTCatalogServices' item-details listener, opens a progress
 * dialog and asks for the details page by the record's recordId. Exactly one of the two callbacks
 * then closes the dialog and either loads the HTML into the WebView or shows an error alert. The
 * title label is filled straight from the passed record, before any request.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.R;
import com.google.gson.Gson;

/**
 * Shows one catalog record, passed as Gson JSON under "ITEM", with the details page the catalog
 * service builds for it.
 */
public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {

    protected WebView webView;
    protected CTSearchResult item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "Item Details";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_itemdetails);
        ctmStub.inflate();

        super.onCreate(savedInstanceState);

        // Gson returns null for a missing extra, so item.title would then throw; the caller must
        // always pass "ITEM".
        item = new Gson().fromJson(getIntent().getStringExtra("ITEM"), CTSearchResult.class);
        ((TextView) findViewById(R.id.lblTitle)).setText(item.title);
        webView = (WebView) findViewById(R.id.webView);

        CTCatalogServices catalogServices = new CTCatalogServices(this);
        // The version and current library code are set before retrieveItemDetails is called.
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        // The listener is set before the request starts, so the answer has a receiver.
        catalogServices.catalogServicesItemDetailsListener = this;

        // The dialog is shown before the request; didReceiveItemDetails and didFailWithError both
        // cancel it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        catalogServices.retrieveItemDetails(item.recordId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, getLibraryCode() + " - Item Details", getLibraryCode() + " - Item Details");
    }

    @Override
    public void didReceiveItemDetails(String itemDetailsHtml) {
        pDialog.cancel();
        // With a null base URL, relative links in the page don't resolve against any site.
        webView.loadDataWithBaseURL(null, itemDetailsHtml, "text/html", "UTF-8", null);
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        // The error message and code are not shown; every failure gets the same alert.
        pDialog.cancel();
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("There was an error retrieving item details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", (dialog, id) -> dialog.cancel())
                .show();
    }
}
