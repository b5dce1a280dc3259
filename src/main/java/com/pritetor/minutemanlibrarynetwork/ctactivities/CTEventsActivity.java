/*
 * Fetches the current library's events with one GET and lists them through a SimpleAdapter bound
 * to the shared events list. onCreate installs the adapter first, then retrieveEvents shows a
 * progress dialog, parses the response into maps and notifies the adapter. Network and parsing
 * failures both end in the same error dialog.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.minutemanlibrarynetwork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the current library's events (title, date, description) from the events service.
 */
public class CTEventsActivity extends CTBaseActivity {

    protected ListView listView;
    /**
     * This list is the adapter's backing data, so rows are appended to it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    protected List<Map<String, String>> events = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "Events";

        final ViewStub ctmStub = (ViewStub) findViewById(R.id.includeLayout);
        ctmStub.setLayoutResource(R.layout.layout_list);
        ctmStub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        // The keys map in order onto the row views: title to lblTitle, date to lblDate,
        // description to lblDescription.
        listView.setAdapter(new SimpleAdapter(this, events, R.layout.cell_event,
                new String[]{"title", "date", "description"},
                new int[]{R.id.lblTitle, R.id.lblDate, R.id.lblDescription}));

        retrieveEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, getLibraryCode() + " - Events", getLibraryCode() + " - Events");
    }

    private void retrieveEvents() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Events");
        pDialog.show();

        RequestQueue queue = CTCatalogServices.getRequestQueue(this);
        // The library code goes into the query string as it is, without URL encoding.
        String WSUrl = "https://webservices.library-search.example/" + mApiVersion + "/events/?code=" + currentLibrary.code;
        Log.d("WSUrl", WSUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, WSUrl,
                response -> {
                    // The dialog is closed before parsing, so it goes away on both the success and
                    // the parse-failure paths.
                    pDialog.cancel();
                    try {
                        // getString throws on a missing field, which stops the loop; events added
                        // before it stay in the list, but notifyDataSetChanged is skipped and the
                        // error dialog shows.
                        JSONArray jsonEvents = new JSONObject(response).getJSONArray("events");
                        for (int i = 0; i < jsonEvents.length(); i++) {
                            JSONObject jsonEvent = jsonEvents.getJSONObject(i);
                            Map<String, String> event = new HashMap<>();
                            event.put("title", jsonEvent.getString("title"));
                            event.put("date", jsonEvent.getString("date"));
                            event.put("description", jsonEvent.getString("description"));
                            events.add(event);
                        }
                        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("retrieveEvents", e.toString());
                        showError();
                    }
                },
                error -> {
                    pDialog.cancel();
                    showError();
                });
        // A timeout of 30 s with one retry; with multiplier 1 Volley doubles the timeout, so the
        // retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(stringRequest);
    }

    private void showError() {
        // One message covers both network errors and unreadable responses.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", (dialog, id) -> dialog.cancel())
                .show();
    }
}
