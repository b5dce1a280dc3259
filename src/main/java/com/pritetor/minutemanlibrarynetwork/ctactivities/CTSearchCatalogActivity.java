/*
 * Runs a catalog search and shows the results in a list that loads further pages as the user
 * scrolls near its end. onCreate reads the material, availability flag, query and extra parameters
 * from the launching intent and creates a CTCatalogServices instance as the result source. It
 * binds the list adapter to that instance's cached result list, so a reply callback only has to
 * notify the adapter. onSearch starts a fresh search from row zero, and the scroll listener calls
 * lazySearch for later pages. isSearchRunning is set before each request and cleared when a reply
 * or failure arrives, which keeps a second request from starting meanwhile.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.R;
import com.pritetor.minutemanlibrarynetwork.ctadapters.CTSearchResultsAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    protected SearchView searchView;
    protected EditText txtSearchTerms;
    protected ListView listView;
    protected Button btnSearch;

    protected CTCatalogServices catalogServicesManager;
    protected CTSearchResultsAdapter searchResultsAdapter;
    protected String materialCode;
    /**
     * Parameters sent with every request: "sort" is always set to the current library name,
     * "material" only when a material was chosen, and "start" is rewritten for each page.
     */
    HashMap<String,String> searchParamsMap;
    protected boolean limitToAvailable = false;
    /**
     * Set before each request and cleared by the reply callbacks; both onSearch and the scroll
     * listener refuse to start a request while it is true.
     */
    boolean isSearchRunning = false;
    private Snackbar snackbar;
    /**
     * Query of the last submitted search, including any availability prefix; it stays empty until
     * onSearch runs, which keeps the scroll listener from paging an empty list.
     */
    String searchQuery = "";
    /** Row count the last page request started from, so a page that added no rows is not asked for again. */
    private int lastPageStart = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "Search the Catalog";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_search);
        ctmStub.inflate();

        super.onCreate(savedInstanceState);

        searchView = (SearchView) findViewById(R.id.searchView);
        listView = (ListView) findViewById(R.id.listView);

        ScrollListener scrollListener = new ScrollListener();
        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                // The row index maps straight into the cached list because the adapter wraps that
                // same list; the chosen result goes to the details screen as JSON under "ITEM".
                CTSearchResult result = catalogServicesManager.getCachedSearchResults().get(index);

                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                intent.putExtra("ITEM", new Gson().toJson(result));
                CTSearchCatalogActivity.this.startActivity(intent);
            }
        });

        Bundle extras = getIntent().getExtras();
        searchParamsMap = new HashMap<>();

        if(extras != null) {
            materialCode = extras.getString("MATERIAL", "");
            Log.d("Material", "The chosen material is " + materialCode);

            limitToAvailable = extras.getBoolean("LIMITTOAVAILABLE", false);

            String searchTerms = extras.getString("QUERY", "");
            // A caller may pass its own parameter map; when "PARAMS" is absent this is null and is
            // replaced by an empty map below.
            searchParamsMap = (HashMap<String,String>)extras.getSerializable("PARAMS");

            if(searchParamsMap == null)
                searchParamsMap = new HashMap<>();

            if(materialCode.length() > 0) {
                lblTopTitle.setText("Find " + materialCode);
                searchParamsMap.put("material", materialCode);
            }

            searchParamsMap.put("sort", currentLibrary.name);
            // Passing true asks the SearchView to submit, but no query listener is attached yet at
            // this point, so the search itself is started further down.
            searchView.setQuery(searchTerms, true);
        }
        else {
            materialCode = "";
            searchParamsMap.put("sort", currentLibrary.name);
        }

        catalogServicesManager = new CTCatalogServices(this);
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;

        // The adapter holds the manager's cached list itself, so rows the manager adds appear once
        // notifyDataSetChanged is called.
        searchResultsAdapter = new CTSearchResultsAdapter(CTSearchCatalogActivity.this,
                R.layout.cell_item, catalogServicesManager.getCachedSearchResults());
        listView.setAdapter(searchResultsAdapter);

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

        // Starts the search for a query carried in by the intent, since the earlier setQuery ran
        // before the listener existed.
        if(searchView.getQuery().length() > 0)
            onSearch(searchView.getQuery().toString());


    }

    /**
     * An empty query only shows a dialog and returns without setting the running flag. Otherwise
     * the search is logged, a progress dialog is shown and the first page is requested; with
     * limitToAvailable true and the query "cats", the text sent is "LIMITAVAILcats".
     */
    public void onSearch(String query) {

        hideKeyboard(this);

        if(query.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert11 = builder.create();
            alert11.show();
            return;
        }

        // A second submit while a request is outstanding is dropped without any message.
        if(isSearchRunning)
            return;

        isSearchRunning = true;

        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        bundle.putString("search_material", materialCode);
        mFirebaseAnalytics.logEvent("catalog_search", bundle);

        pDialog = new ProgressDialog(CTSearchCatalogActivity.this);
        pDialog.setMessage("Searching");
        pDialog.show();

        searchQuery = query;

        if(limitToAvailable)
            searchQuery = "LIMITAVAIL" + searchQuery;

        // A new search starts at its first page, whatever page the last one had reached.
        searchParamsMap.put("start", "0");
        lastPageStart = 0;
        // A new query goes through executeWithNewSearchQuery, while later pages of the same query
        // use executeWithSearchQuery in lazySearch.
        catalogServicesManager.executeWithNewSearchQuery(searchQuery, searchParamsMap);
    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        pDialog.cancel();

        // Cleared so the user can submit, or scroll for the failed page, again after a failure.
        isSearchRunning = false;
        lastPageStart = 0;
        if(snackbar != null)
            snackbar.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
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

    // Essentially the same thing as above but with an easier message
    public void didFailWithoutResults() {
        pDialog.cancel();
        // lastPageStart is not reset here, so after an empty later page it equals the row count
        // and the scroll listener stops paging until a new search.
        isSearchRunning = false;
        if(snackbar != null)
            snackbar.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Results")
                .setMessage("Your search query returned no results")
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
    public void didReceiveResults(List<CTSearchResult> searchResults) {
        pDialog.cancel();
        isSearchRunning = false;

        if(snackbar != null)
            snackbar.dismiss();

        searchResultsAdapter.notifyDataSetChanged();

    }

    /**
     * Requests the page starting at startIndex for the current query. For example, with 50 rows
     * loaded, "start" becomes "50" and lastPageStart 50, so no further page is asked for unless
     * that reply adds rows.
     */
    private void lazySearch(int startIndex) {

        isSearchRunning = true;
        showSnackBar();

        searchParamsMap.put("start", String.valueOf(startIndex));
        lastPageStart = startIndex;
        catalogServicesManager.executeWithSearchQuery(searchQuery, searchParamsMap);
    }

    /**
     * The snackbar stays up until a reply callback dismisses it or the user taps Dismiss; each
     * call replaces the stored reference with a new snackbar.
     */
    private void showSnackBar() {
        // Create the Snackbar
        snackbar = Snackbar.make(parentLayout, "Loading additional results...", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.parseColor("#BF838383"));

        // Set an anchor view for the Snackbar
        snackbar.setAnchorView(R.id.snackBarAnchor);
        snackbar.setAction("Dismiss", view -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Fires once the last visible row is ten rows or fewer from the last loaded row. For
            // example, with 50 rows and 8 visible it fires from first visible 32 on. The flag stops
            // repeats while a page loads, and lastPageStart after a page that added no rows. A list
            // that onSearch did not fill has no searchQuery to page with.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 10 && totalItemCount > lastPageStart
                    && searchQuery.length() > 0 && !isSearchRunning) {
                lazySearch(totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
