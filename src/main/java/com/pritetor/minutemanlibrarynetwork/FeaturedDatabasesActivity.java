/*
 * Shows the featured databases that have a link for the current library and opens the chosen one's
 * link in a custom tab. onCreate inflates the list layout and loads the database array through
 * getFeaturedDatabases. That method prefers a copy in app storage and falls back to a bundled raw
 * resource. onCreate then keeps only entries with a link under this library's code. The filtered
 * mServices list is both the adapter's data and what the click handler indexes, so row positions
 * and list indices match.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTDigitalService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

        public class FeaturedDatabasesActivity extends CTBaseActivity {

            ListView mServicesListView;
            ArrayList <CTDigitalService> mServices = null;
            JSONArray mServicesArray;
            FeaturedDatabasesAdapter mArrayAdapter;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                setContentView(R.layout.activity_main);
                screenName = "Featured Databases";

                ViewStub stub = (ViewStub) this.findViewById(R.id.includeLayout);
                stub.setLayoutResource(R.layout.layout_list);
                stub.inflate();

                super.onCreate(savedInstanceState);

                mServicesListView = findViewById(R.id.listView);
                mServices = new ArrayList<>();

                // position indexes mServices directly, because the adapter shows that same list in
                // the same order.
                mServicesListView.setOnItemClickListener((parent, view, position, id) -> {
                    CTDigitalService service = mServices.get(position);
                    customTabsIntent.launchUrl(this, Uri.parse(service.serviceURL));
                });
                mServicesListView.requestFocus();

                try {
                    mServicesArray = getFeaturedDatabases();
                    if (mServicesArray != null) {
                        for (int i = 0; i < mServicesArray.length(); i++) {
                            JSONObject serviceObject = mServicesArray.getJSONObject(i);

                            CTDigitalService newService = new CTDigitalService();
                            String serviceURL = "";
                            try {
                                // Links maps library codes to addresses. A missing Links object,
                                // or no entry for getLibraryCode(), leaves serviceURL empty and
                                // the entry is dropped.
                                serviceURL = serviceObject.getJSONObject("Links").getString(getLibraryCode());
                            } catch (Exception e) {
                            }
                            // Only databases with a link for this library are listed
                            if (serviceURL.length() != 0) {
                                // getString throws if Name, Icon or Description is missing, which
                                // ends the loop through the outer catch. Entries added before it
                                // stay, and the adapter is still set.
                                newService.serviceName = serviceObject.getString("Name");
                                newService.serviceImage = serviceObject.getString("Icon");
                                newService.serviceDescription = serviceObject.getString("Description");
                                newService.serviceURL = serviceURL;
                                mServices.add(newService);
                            }

                        }
                    }
                } catch (JSONException e) {
                    Log.e("Featured Databases", e.toString());
                }

                // The adapter is built after mServices is filled, so the first display already
                // holds every kept entry.
                mArrayAdapter = new FeaturedDatabasesAdapter(this, R.layout.cell_digitalservice, mServices);

                mServicesListView.setAdapter(mArrayAdapter);
            }

            /**
             * Returns the parsed array from featureddatabases.json in app storage. If opening,
             * reading or parsing that file throws, it parses the bundled raw copy instead. If that
             * also fails, it returns an empty array rather than null.
             */
            protected JSONArray getFeaturedDatabases() {

                JSONArray serviceArray = new JSONArray();
                String strJSON;

                try {

                    InputStream inputStream = openFileInput("featureddatabases.json");

                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // readLine drops line breaks, so the lines are joined with nothing between
                        // them.
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString);
                        }
                        inputStream.close();
                        // Convert to JSONArray
                        strJSON = stringBuilder.toString();
                        return new JSONArray(strJSON);
                    }

                } catch (Exception e) {
                    Log.e("Error", e.toString());

                    // Fall back to the bundled copy
                    try {
                        InputStream is = getResources().openRawResource(R.raw.featureddatabases);
                        // The raw resource is sized with available(), read in one call, and then
                        // decoded with the platform default charset.
                        byte[] buffer = new byte[is.available()];
                        is.read(buffer);
                        is.close();
                        String jsonString = new String(buffer);
                        serviceArray = new JSONArray(jsonString);
                    } catch (Exception e2) {
                        Log.e("Error", e2.toString());
                    }
                }

                return serviceArray;
            }

        }
