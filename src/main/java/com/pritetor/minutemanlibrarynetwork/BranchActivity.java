/*
 * Shows the network's branches as an expandable list and as markers on a map. loadBranchData reads
 * the branch records from locations.json into the branches list. The BranchAdapter reads from that
 * same list, and it also records which row matches the current library. The MapView gets each
 * lifecycle call from this activity, as MapView requires. When the map is ready, onMapReady puts a
 * marker on every loaded branch. The onBranch handlers use the row index that the adapter stored
 * as each view's tag to pick the branch.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTLibraryBranch;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchActivity extends CTBaseActivity implements OnMapReadyCallback {

    // region Members
    protected static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Must get every lifecycle call from this activity, including the saved-state bundle, or the
     * embedded map will not show or save properly.
     */
    protected MapView mMapView;

    protected int		lastSelectedRow = 0;					//  Last selected row

    protected List<Marker> listOfMarkers;

    protected ListView		    lstBranches;
    protected BranchAdapter	    arrayAdapter;
    /**
     * The same list object is given to arrayAdapter, so branches added to it appear once the
     * adapter is notified.
     */
    protected ArrayList<CTLibraryBranch> branches = null;

    /**
     * Row of the branch whose name matches currentLibrary.name, or 0 if none matches; onResume
     * scrolls the list to it.
     */
    int libraryPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The branch map layout is inflated into the stub before super.onCreate, in the same order
        // the other screens use.
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_branchmap);
        stub.inflate();
        screenName = "Library Information";

        //Continue setup
        super.onCreate(savedInstanceState);

        lstBranches = findViewById(R.id.listView);
        branches = new ArrayList<>();
        arrayAdapter =
                new BranchAdapter(this,
                        R.layout.cell_library,
                        branches);

        lstBranches.setAdapter(arrayAdapter);

        lstBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout    layoutBranchData;
                ImageView imgArrow;

                layoutBranchData = (RelativeLayout)view.findViewById(R.id.layoutBranchData);
                imgArrow = (ImageView) view.findViewById(R.id.imgArrow);

                // Tapping a row toggles its detail panel between shown and hidden.
                if (layoutBranchData.getVisibility() == View.GONE) {
                    layoutBranchData.setVisibility(View.VISIBLE);
                } else {
                    layoutBranchData.setVisibility(View.GONE);
                }
                // When the last row is expanded, the list is forced to scroll to its end so the
                // details below it stay visible. For example, with 10 branches, tapping position 9
                // selects row 9.
                if (branches.size() == position+1) { // We are at the bottom so we need to scroll
                    lstBranches.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    lstBranches.setSelection(arrayAdapter.getCount() - 1);
                }
            }
        });

        // Loads the branches before the map is requested, so onMapReady finds the full list when
        // it adds markers.
        loadBranchData();

        // *** IMPORTANT ***
        // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
        // objects or sub-Bundles.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        mMapView = findViewById(R.id.mapView);
        // Only the MapView sub-bundle is passed in, never the whole saved state, as the note above
        // requires.
        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(this);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses an existing map sub-bundle if there is one, otherwise creates one, so the map
        // state is always saved under MAPVIEW_BUNDLE_KEY.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();

        try {
            // Any exception from the scroll is only logged.
            lstBranches.smoothScrollToPosition(libraryPosition);
            Log.e("Branches", Integer.toString(libraryPosition));
        } catch (Exception e) {
            Log.e("Branches", e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Adds one marker per branch, titled with its name. The camera then moves to a fixed point
        // at zoom 7, whatever branches were loaded.
        double latitude, longitude;
        float zoom_level = 7f;

        //adding markers
        for (int i = 0; i < branches.size(); i++) {
            CTLibraryBranch branch = branches.get(i);
            // Undoes the "lat, lon" format built in loadBranchData. For example, "42.46, -71.3"
            // splits into "42.46" and "-71.3".
            String[] positions = branch.position.split(", ");
            latitude = Double.parseDouble(positions[0]);
            longitude = Double.parseDouble(positions[1]);

            googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                            .title(branch.name));
        }
        //moving camera to the starting position
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.464912, -71.302446), zoom_level));

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < branches.size(); i++) {
                    CTLibraryBranch branch = branches.get(i);
                    if (branch.name.equalsIgnoreCase(marker.getTitle())) {
                    }
                }

                //returning true consumes the click, so the default info window and camera move are skipped
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity and destroyed before the activity, the reverse of
        // the start-up order.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private void loadBranchData() {
        JSONArray branchData;

        try {
            // Each element of the array must have the string fields Name, Website, Address and
            // Phone and the numeric fields Latitude and Longitude. If any are missing, getString
            // or getDouble throws, and the loop stops at that record.
            branchData =  configurationManager.JSONConfigurationFileAsArray("locations.json");
            ArrayList<CTLibraryBranch> listOfLibraries = new ArrayList<>();
            for (int i = 0; i < branchData.length(); i++) {
                CTLibraryBranch newLibrary = new CTLibraryBranch();
                JSONObject jsonLibrary =  branchData.getJSONObject(i);
                newLibrary.name = jsonLibrary.getString("Name");
                newLibrary.website = jsonLibrary.getString("Website");
                newLibrary.address = jsonLibrary.getString("Address");
                newLibrary.phone = jsonLibrary.getString("Phone");
                // Coordinates are stored as one string joined by ", ", which onMapReady splits on
                // the same separator.
                newLibrary.position = String.valueOf(jsonLibrary.getDouble("Latitude")) + ", " +
                        String.valueOf(jsonLibrary.getDouble("Longitude"));
                // optString gives an empty string for a missing day, so that day's line shows a
                // label with nothing after it.
                newLibrary.hours = "Monday: " + jsonLibrary.optString("Monday") +
                        "\nTuesday: " + jsonLibrary.optString("Tuesday") +
                        "\nWednesday: " + jsonLibrary.optString("Wednesday") +
                        "\nThursday: " + jsonLibrary.optString("Thursday") +
                        "\nFriday: " + jsonLibrary.optString("Friday") +
                        "\nSaturday: " + jsonLibrary.optString("Saturday") +
                        "\nSunday: " + jsonLibrary.optString("Sunday");
                branches.add(newLibrary);
                // If several names match, the last one wins.
                if (newLibrary.name.equals(currentLibrary.name)){
                    libraryPosition = i;
                }
            }
            // Notifies the adapter after the loop, so the list redraws once with every branch.
            lstBranches.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
            }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onBranchDirections(View v)
    {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Branch Directions");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        CTLibraryBranch    branch;

        int				nRow;

        //	Get table row that was clicked
        nRow = (int)v.getTag();
        // The tag is the row index that BranchAdapter.getView set on this view. The address
        // becomes the destination with spaces turned into plus signs, so "12 Main St" becomes
        // "12+Main+St".
        branch = branches.get(nRow);

        //	Launch maps program with address specified

        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/?saddr&daddr=" + branch.address.replace(" ", "+") + "&directionsmode=driving")));
    }

    public void onBranchPhone(View v)
    {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Branch Phone");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        CTLibraryBranch    branch;

        int				nRow;

        //	Get table row that was clicked
        nRow = (int)v.getTag();
        // Hyphens are removed from the phone number before it is used as a tel: URI, so "555-0100"
        // becomes "5550100". ACTION_VIEW on that URI opens the dialer.
        branch = branches.get(nRow);

        //	Call the library
        Intent 				intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + branch.phone.replace("-", "")));
        startActivity(intent);
    }

    public void onBranchWebsite(View v)
    {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Branch Website");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        CTLibraryBranch    branch;

        int				nRow;

        //	Get table row that was clicked
        nRow = (int)v.getTag();
        // The branch's website is opened in the activity's custom tab.
        branch = branches.get(nRow);

        //	Show website for specified library
        customTabsIntent.launchUrl(this, Uri.parse(branch.website));
    }
}
