/*
 * Sends catalog requests to a library web service through one shared Volley queue and turns the
 * JSON replies into CTSearchResult objects or an HTML string for the registered listeners. A
 * caller gets the instance from sharedInstance, calls setAPIVersion before any request, assigns
 * the matching public listener field, then starts a search, an ISBN lookup or an item-details
 * fetch. Searches build their URL from parametersMap, which keeps every key put by earlier calls,
 * and append parsed rows to searchResults, which only executeWithNewSearchQuery and each ISBN
 * response clear. Network failures of all three requests go through reportError, while parse
 * failures are reported to the listener with code 200.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTCatalogServices {

    private static CTCatalogServices catalogServices;
    /** One queue for every request the app makes, so its worker threads are started once. */
    private static RequestQueue requestQueue;

    /**
     * Receives search rows or failures. It must be assigned before a search response arrives,
     * because the callbacks call it directly.
     */
    public CTCatalogServicesSearchListener catalogServicesSearchListener;

    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;

    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    /**
     * Rows gathered across searches. getCachedSearchResults returns this same list object, so
     * later searches change what callers already hold.
     */
    private List<CTSearchResult> searchResults;

    /**
     * Query parameters sent with every search. Entries are only added or overwritten, never
     * removed, so a material or scope from one search is sent again with the next unless it is
     * replaced.
     */
    private Map<String, String> parametersMap;

    private Context mContext;
    private String mApiVersion;
    /**
     * Both start null and are set only by setAPIVersion, so that call must come before any
     * request.
     */
    private String mLibraryCode;

    // Constructor
    public CTCatalogServices(Context context) {
        mContext = context;
        searchResults = new ArrayList<>();
        parametersMap = new HashMap<>();
    }

    /**
     * Creates the instance on first use and keeps the application context of that first call.
     * Contexts passed later are ignored.
     */
    public static CTCatalogServices sharedInstance(Context context) {
        if (catalogServices == null) {
            // The application context is kept so the long-lived singleton holds no activity.
            catalogServices = new CTCatalogServices(context.getApplicationContext());
        }
        return catalogServices;
    }

    /**
     * Each request method throws IllegalArgumentException when either value is an empty string.
     */
    public void setAPIVersion(String apiVersion, String libraryCode) {
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    /**
     * Starts search request
     *
     * @param searchQuery String
     */
    public void executeWithSearchQuery(String searchQuery) {
        // Nothing clears searchResults here, so new rows are appended after the rows of earlier
        // searches.
        parametersMap.put("query", searchQuery);

        this.performRequest();
    }

    /**
     * A null map is treated as empty. putAll runs after the query is stored, so a "query" key in
     * parameters replaces searchQuery.
     */
    public void executeWithSearchQuery(String searchQuery, HashMap<String, String> parameters) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        parametersMap.put("query", searchQuery);
        parametersMap.putAll(parameters);

        this.performRequest();
    }

    public void executeWithNewSearchQuery(String searchQuery, HashMap<String, String> parameters) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        parametersMap.put("query", searchQuery);
        parametersMap.putAll(parameters);

        // Clearing before the request means the listener receives only this search's rows, unless
        // another search is still in flight and appends its own rows too.
        searchResults.clear();

        this.performRequest();
    }

    /**
     * These values persist in parametersMap and are sent with later searches until they are
     * overwritten.
     */
    public void executeWithSearchQuery(String searchQuery, String material, String scope) {

        parametersMap.put("query", searchQuery);
        parametersMap.put("material", material);
        parametersMap.put("scope", scope);

        this.performRequest();
    }

    /**
     * The app's one Volley queue, made on first use from the application context, so it keeps no
     * activity alive.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Return array of cached results
     *
     * @return list of searchResults
     */
    public List<CTSearchResult> getCachedSearchResults() {
        // This is the live list, not a copy, so it grows or empties as later responses arrive.
        return searchResults;
    }

    /**
     * Fetches the HTML details of one record. Only the id is encoded, and the parameter map and
     * the apostrophe rewriting used by searches are not involved.
     */
    public void retrieveItemDetails(String code) {

        /*
         * Throw an error because we can't do anything w/o these
         */
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        // The shared RequestQueue.
        RequestQueue queue = getRequestQueue(mContext);
        String WSUrl = "https://webservices.library-search.example/" + mApiVersion + "/search/details/?code=" + mLibraryCode + "&id=" + Uri.encode(code);
        Log.d("WSUrl", WSUrl);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WSUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("retrieveItemDetails", response);
                        try {
                            // A reply that is not a JSON object, or one without an "html" string,
                            // throws and goes to didFailWithError with code 200, because the HTTP
                            // request itself succeeded.
                            JSONObject itemResponse = new JSONObject(response);

                            /*
                             * Return the results
                             */
                            catalogServicesItemDetailsListener.didReceiveItemDetails(itemResponse.getString("html"));
                        } catch (Exception e) {
                            Log.e("retrieveItemDetails", e.toString());
                            catalogServicesItemDetailsListener.didFailWithError(e.toString(), 200);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error, catalogServicesItemDetailsListener);
            }
        });

        // The first attempt waits 30000 ms. With one retry and a multiplier of 1, Volley adds
        // 30000 × 1 to the timeout, so the retry waits 60000 ms before the error listener is
        // called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1f));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Does request using current parameters
     */
    private void performRequest() {
        /*
         * Throw an error because we can't do anything w/o these
         */

        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        // The shared RequestQueue.
        RequestQueue queue = getRequestQueue(mContext);

        // The library code goes in unencoded, and each map entry is appended after it as
        // "&key=value".
        String WSUrl = "https://webservices.library-search.example/" + mApiVersion + "/search/?code=" + mLibraryCode;

        /*
         * Append all key values to url string
         */
        for (String key : parametersMap.keySet()) {

            // HashMap iteration order is unspecified, so the parameter order in the URL can vary
            // between runs. Values are encoded; keys are appended as they are.
            String value = parametersMap.get(key);

            WSUrl = WSUrl + "&" + key + "=" + Uri.encode(value);
        }

        /*
         * Encode the apostrophes in the Url before submitting them
         */
        WSUrl = WSUrl.replace("\\'", "%E2%80%99");
        // Android's Uri.encode leaves apostrophes unencoded, so they are rewritten here. The
        // two-character backslash-apostrophe form is replaced first, so its backslash is not left
        // behind when the second replace turns plain apostrophes into the same percent-encoded
        // sequence.
        WSUrl = WSUrl.replace("'", "%E2%80%99");

        Log.d("WSUrl", WSUrl);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WSUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("performRequestSearch", response);
                        try {

                            /*
                             * Create a response object
                             */
                            JSONObject searchResponse = new JSONObject(response);

                            /*
                             * Retrieve the results JSON array
                             */
                            JSONArray searchJsonArray = searchResponse.getJSONArray("results");

                            // Rows are added one at a time. If a later row lacks a field, the
                            // exception skips didReceiveResults, but the rows already added stay
                            // in searchResults.
                            for (int i = 0; i < searchJsonArray.length(); i++) {

                                /*
                                 * Cycle through the results and create a result object
                                 */
                                JSONObject object = searchJsonArray.getJSONObject(i);
                                CTSearchResult searchResult = new CTSearchResult();

                                searchResult.title = object.getString("title");
                                searchResult.recordId = object.getString("recordId");
                                searchResult.author = object.getString("author");
                                searchResult.material = object.getString("material");
                                searchResult.publisher = object.getString("publisher");
                                searchResult.location = object.getString("location");
                                searchResult.callNumber = object.getString("callNumber");
                                searchResult.coverImage = object.getString("coverImage");
                                searchResult.reserveId = object.getString("reserveId");
                                searchResult.link = object.getString("link");
                                searchResult.isbn = object.getString("isbn");
                                searchResult.upc = object.getString("upc");
                                searchResult.edition = object.getString("edition");

                                // org.json's getJSONArray throws when "volumes" is absent or not
                                // an array, so a row without volumes fails the whole response
                                // through the catch below.
                                if (object.getJSONArray("volumes") != null) {
                                    for (int volume = 0; volume < object.getJSONArray("volumes").length(); volume++) {
                                        searchResult.volumes.add(object.getJSONArray("volumes").getJSONObject(volume));
                                    }
                                }

                                searchResult.isDigital = object.getBoolean("isDigital");
                                searchResult.isRequestable = object.getBoolean("isRequestable");

                                searchResults.add(searchResult);
                            }

                            /*
                             * Return the results
                             */
                            catalogServicesSearchListener.didReceiveResults(searchResults);
                        } catch (Exception e) {
                            // The code passed is 200 because the server answered. The failure lies
                            // in reading the body.
                            Log.e("performRequestEvents", e.toString());
                            catalogServicesSearchListener.didFailWithError(e.toString(), 200);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error, catalogServicesSearchListener);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Looks up one item by ISBN. Its result goes to the ISBN listener and is never added to
     * searchResults.
     */
    public void lookupISBN(String isbn) {
        /*
         * Throw an error because we can't do anything w/o these
         */
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        // The shared RequestQueue.
        RequestQueue queue = getRequestQueue(mContext);

        String WSUrl = "https://webservices.library-search.example/" + mApiVersion + "/search/isbn/?code=" + mLibraryCode + "&isbn=" + Uri.encode(isbn);

        Log.d("WSUrl", WSUrl);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WSUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("performRequestSearch", response);
                        try {

                            /*
                             * Start from scratch
                             */
                            searchResults.clear();

                            /*
                             * Create a response object
                             */
                            JSONObject lookupResponse = new JSONObject(response);
                            // A false "result" is a normal outcome and goes to lookupError.
                            // Malformed replies and network errors go to didFailWithError instead.
                            boolean result = lookupResponse.getBoolean("result");

                            if (result) {
                                /*
                                 * Retrieve the item JSON object
                                 */
                                JSONObject object = lookupResponse.getJSONObject("item");
                                CTSearchResult searchResult = new CTSearchResult();

                                searchResult.title = object.getString("title");
                                searchResult.recordId = object.getString("recordId");
                                searchResult.author = object.getString("author");
                                searchResult.material = object.getString("material");
                                searchResult.publisher = object.getString("publisher");
                                searchResult.location = object.getString("location");
                                searchResult.callNumber = object.getString("callNumber");
                                searchResult.coverImage = object.getString("coverImage");
                                searchResult.reserveId = object.getString("reserveId");
                                searchResult.link = object.getString("link");
                                searchResult.isbn = object.getString("isbn");
                                searchResult.upc = object.getString("upc");
                                searchResult.edition = object.getString("edition");
                                // Unlike the search path, getVolumes skips entries that are not
                                // objects instead of failing the whole row.
                                searchResult.volumes = getVolumes(object.getJSONArray("volumes"));
                                searchResult.isDigital = object.getBoolean("isDigital");
                                searchResult.isRequestable = object.getBoolean("isRequestable");

                                catalogServicesISBNLookupListener.didReceiveISBNResult(searchResult);
                            } else {
                                catalogServicesISBNLookupListener.lookupError("This ISBN could not be found in our catalog.");
                            }
                        } catch (Exception e) {
                            Log.e("performRequestEvents", e.toString());
                            // Parse failures and HTTP errors from an ISBN lookup go to
                            // the ISBN lookup listener's didFailWithError.
                            catalogServicesISBNLookupListener.didFailWithError(e.toString(), 200);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error, catalogServicesISBNLookupListener);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Return the error from the REST API calling the did Fail method. When Volley has no HTTP
     * response, such as on a timeout, networkResponse is null. Reading it throws, and the catch
     * reports "Unknown Error" with code 0. When a response has null data, no listener is called.
     */
    public static void reportError(VolleyError error, CTCatalogServicesListener listener) {
        try {
            if (error.networkResponse.data != null) {
                // The body is decoded as UTF-8 whatever charset the server declared, and it
                // becomes the message shown to the listener, with the HTTP status as the code.
                String message = new String(error.networkResponse.data, "UTF-8");

                listener.didFailWithError(message, error.networkResponse.statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            listener.didFailWithError("Unknown Error", 0);
        }
    }

    /**
     * Copies each object entry. An entry that is not an object is logged and left out, so the list
     * can be shorter than the array; an empty array gives an empty list.
     */
    private List<JSONObject> getVolumes(JSONArray jsonVolumes) {
        List<JSONObject> volumes = new ArrayList<>();
        for (int i=0; i<jsonVolumes.length(); i++)
            try {
                volumes.add(jsonVolumes.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return volumes;
    }

    /**
     * The shared failure callback lets reportError serve all three listener types.
     */
    public interface CTCatalogServicesListener {
        public void didFailWithError(String errorMessage, int errorCode);
    }

    public interface CTCatalogServicesSearchListener extends CTCatalogServicesListener {
        public void didReceiveResults(List<CTSearchResult> results);
    }

    /**
     * An ISBN caller handles two failure paths: lookupError for an ISBN the catalog does not have,
     * and didFailWithError for transport or parse failures.
     */
    public interface CTCatalogServicesISBNLookupListener extends CTCatalogServicesListener {
        public void didReceiveISBNResult(CTSearchResult searchResult);
        public void lookupError(String message);
    }

    public interface CTCatalogServicesItemDetailsListener extends CTCatalogServicesListener {
        /**
         * Receives the "html" string from the details reply as sent, without further parsing.
         */
        public void didReceiveItemDetails(String itemDetailsHtml);
    }

}
