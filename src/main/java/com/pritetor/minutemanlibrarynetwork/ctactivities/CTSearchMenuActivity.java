/*
 * Entry screen for catalog searches that forwards each search to CTSearchCatalogActivity. A typed
 * query is sent with an empty material, and the catalog screen runs it as soon as it opens. A
 * material button calls onStartSearch and sends only its tag as the material code, so the user
 * enters the query on the next screen. The screen view is reported to analytics on create and
 * again on each resume.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.SearchView;

import com.pritetor.minutemanlibrarynetwork.R;
import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {

    protected SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "Search the Catalog";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_searchmenu);
        ctmStub.inflate();

        super.onCreate(savedInstanceState);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                onSearch(query);
                // Returning false leaves the SearchView free to run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Send the screen view to Google Analytics
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onSearch(String query) {

        hideKeyboard(this);

        if(query == null)
            query = "";

        Intent newintent = new Intent(this, CTSearchCatalogActivity.class);
        // An empty material adds no material filter, because the catalog screen only puts
        // "material" into its parameters when the code is non-empty.
        newintent.putExtra("MATERIAL", "");
        newintent.putExtra("QUERY", query);

        startActivity(newintent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name carries the library code as a prefix, for example "XYZ - Search Menu"
        // for a library code of "XYZ".
        mFirebaseAnalytics.setCurrentScreen(CTSearchMenuActivity.this,
                getLibraryCode() + " - " + "Search Menu",
                getLibraryCode() + " - " + "Search Menu");
    }

    /**
     * Uses the tapped view's tag as the material code; a view without a tag makes toString throw,
     * which is caught and leaves the code empty, giving an unfiltered search.
     */
    public void onStartSearch(View v) {

        String materialCode = "";

        try {
            materialCode = v.getTag().toString();
        }
        catch (NullPointerException e) {
            // Do nothing - we just didn't define a tag
        }

        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Search Menu - Search " + materialCode)
                .build());

        Intent searchIntent = new Intent(this, CTSearchCatalogActivity.class);
        searchIntent.putExtra("MATERIAL", materialCode);
        // No "QUERY" extra is sent, so the catalog screen opens without a search and waits for the
        // user to submit one.
        startActivity(searchIntent);
    }
}
