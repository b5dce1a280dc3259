/*
 * Runs catalog searches on top of CTSearchCatalogActivity. onCreate takes a search term and a
 * parameter map from the launching intent, onSearch starts a query through catalogServicesManager,
 * and the three did... callbacks close the progress dialog and report the outcome. customParams,
 * materialCode and locationCode carry the filters from the intent into each search. pDialog is
 * created in onSearch and closed in whichever callback answers, so those callbacks expect a search
 * to have been started.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchCatalogActivity;

import java.util.HashMap;
import java.util.List;

public class SearchCatalogActivity extends CTSearchCatalogActivity {

    protected String locationCode = "";
    protected HashMap<String, String> customParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        lblTopTitle.setText("Search Catalog");
        if (extras != null) {
            Intent intent = getIntent();
            // A missing "params" extra, or a map without "material" or "scope", makes get return
            // null and toString throw. The catch only prints the error, so fields set before the
            // failure keep their values and the search term never reaches searchView. For example,
            // a map holding only "material" sets materialCode but leaves locationCode empty and
            // the query box blank.
            try{
                String searchTerms = extras.getString("searchterm", "");
                HashMap<String, String> catalogParameters = (HashMap<String, String>) intent.getSerializableExtra("params");
                customParams= catalogParameters;
                materialCode = catalogParameters.get("material").toString();
                locationCode = catalogParameters.get("scope").toString();
                searchView.setQuery(searchTerms, false);

            }catch(Exception e )
            {
                e.printStackTrace();
            }
        } else {
            // With no extras at all, searches run with an empty material code and customParams
            // stays null.
            materialCode = "";
        }
    }

    public void onFilter(View view) {
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        // The current text is forwarded as "QUERY" only when it is non-empty; otherwise the
        // filters screen starts with an empty field.
        if(txtSearchTerms.getText().length() > 0) {
            intent.putExtra("QUERY", txtSearchTerms.getText().toString());
        }
        startActivity(intent);
    }

    @Override
    public void onSearch(String query)
    {
        hideKeyboard(this);

        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        bundle.putString("search_material", materialCode);
        mFirebaseAnalytics.logEvent("catalog_search", bundle);
        pDialog = new ProgressDialog(SearchCatalogActivity.this);
        pDialog.setMessage("Searching");
        pDialog.show();
        // Each search starts a new result list rather than adding to the last one.
        if(limitToAvailable) {
            // The query is read from searchView rather than from the query argument, and both
            // branches make the same call with customParams.
            catalogServicesManager.executeWithNewSearchQuery(searchView.getQuery().toString(),customParams);
        } else {
            catalogServicesManager.executeWithNewSearchQuery(searchView.getQuery().toString(),customParams);
        }

    }


    public void didFailWithError(String error, int catalogStatusCode)
    {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchCatalogActivity.this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void didReceiveResults(List<CTSearchResult> results)
    {

        // Only the size of results is read here; the rows shown come from whatever
        // searchResultsAdapter holds. An empty result also shows a No Results alert after the
        // refresh.
        pDialog.cancel();
        if(pDialog.isShowing())
            pDialog.dismiss();
        searchResultsAdapter.notifyDataSetChanged();
        if(results.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchCatalogActivity.this);
            builder.setTitle("No Results")
                    .setMessage("Your search query returned no results.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    public void didFailWithoutResults()
    {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchCatalogActivity.this);
        builder.setTitle("No Results")
                .setMessage("Your search query returned no results")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
