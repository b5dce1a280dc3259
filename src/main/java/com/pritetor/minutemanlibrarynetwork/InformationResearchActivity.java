/*
 * Shows the Information & Research menu. Each button logs a user_interaction event with the
 * library code and opens a link from the library's configured websites in a custom tab. Featured
 * databases works differently: when its configured URL is empty or equals the library's main
 * website, the screen opens the native list if a featured-databases JSON holds at least one entry
 * linked for this library, and otherwise shows a not-available dialog. That JSON is read from app
 * storage first, with a bundled raw resource as the fallback.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTDigitalService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationResearchActivity extends CTBaseActivity {
    protected LinearLayout contentView;
    private Spinner librarySpinner;
    ArrayList<LinearLayout> listOfViews;
    protected LinearLayout libinfo1;
    protected LinearLayout libinfo2;
    protected LinearLayout libinfo3;
    protected LinearLayout libinfo4;
    protected LinearLayout libinfo5;
    protected LinearLayout libinfo6;
    protected LinearLayout libinfo7;
    protected LinearLayout libinfo8;
    protected LinearLayout libinfo9;
    protected LinearLayout libinfo10;

    protected void onCreate(Bundle savedInstanceState) {
        // The stub layout is inflated before the base onCreate runs, and lblTopTitle is set only
        // after that call returns.
        setContentView(R.layout.activity_main);
        this.screenName = "Information & Research";
        ViewStub viewStub = (ViewStub) findViewById(R.id.includeLayout);
        viewStub.setLayoutResource(R.layout.layout_informationresearch);
        viewStub.inflate();
        super.onCreate(savedInstanceState);
        this.lblTopTitle.setText("Information & Research");
    }

    public void showAZDatabases(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library A-Z Databases");
        bundle.putString("selected_library", getLibraryCode());
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The azDatabases URL is read straight from customWebsites, with no fallback screen.
        customTabsIntent.launchUrl(this, Uri.parse(this.currentLibrary.customWebsites.optString("azDatabases")));
    }

    public void showSubjectDatabases(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Subject Databases");
        bundle.putString("selected_library", getLibraryCode());
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(this.currentLibrary.customWebsites.optString("subjects")));
    }

    public void showServices(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Services");
        bundle.putString("selected_library", getLibraryCode());
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(this.currentLibrary.customWebsites.optString("services")));
    }

    public void showFeaturedDatabases(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Featured Databases Website");
        bundle.putString("selected_library", getLibraryCode());
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The featured databases link comes from getWebsiteByKey, unlike the other buttons here,
        // which read customWebsites directly.
        String featuredDatabases = getWebsiteByKey("featuredDatabases");

        // The built-in list is used when the configured URL is empty or matches the library's main
        // website.
        if (featuredDatabases.equals(this.currentLibrary.website) || featuredDatabases.matches("")) {
            // hasDatabases parses the whole JSON on every tap to decide between the native list
            // and the empty dialog.
            if (this.hasDatabases()) {
                Intent intent = new Intent(this, FeaturedDatabasesActivity.class);
                this.startActivity(intent);
            } else {
                showEmptyDialog("Featured Databases");
            }
        } else {
            customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("featuredDatabases")));
        }
    }

    private void showEmptyDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // title is placed into the message, so "Featured Databases" gives "Currently there are no
        // Featured Databases available".
        builder.setTitle("Not available").setMessage("Currently there are no " + title + " available")
                .setCancelable(true)
                .setPositiveButton("Okay", (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds CTDigitalService objects only to count them. An entry counts when its Links object
     * holds a non-empty URL under this library's code.
     */
    private Boolean hasDatabases() {
        JSONArray results = this.getFeaturedDatabases();
        ArrayList<CTDigitalService> listedDatabases = new ArrayList<>();
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                // optJSONObject gives null for an element that is not an object. The call below
                // then throws inside the try, and that entry is skipped.
                JSONObject item = results.optJSONObject(i);

                CTDigitalService service = new CTDigitalService();
                String serviceUrl = "";

                try {
                    // An entry with no Links object, or no key for this library, throws here. The
                    // trace is printed, serviceUrl stays empty and the entry is skipped.
                    serviceUrl = item.getJSONObject("Links").getString(this.getLibraryCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (serviceUrl.length() != 0) {
                    service.serviceName = item.optString("Name");
                    service.serviceImage = item.optString("Icon");
                    service.serviceDescription = item.optString("Description");
                    service.serviceURL = serviceUrl;

                    listedDatabases.add(service);
                }
            }
        }

        return listedDatabases.size() > 0;
    }

    /**
     * Tries the copy stored in the app's private files first. openFileInput throws when the file
     * is absent, and control then moves to the bundled raw resource.
     */
    protected JSONArray getFeaturedDatabases() {
        JSONArray databases = new JSONArray();
        try {
            InputStream in = openFileInput("featureddatabases.json");
            if (in != null) {
                InputStreamReader input = new InputStreamReader(in);
                BufferedReader buffreader = new BufferedReader(input);
                StringBuilder everything = new StringBuilder();
                String line;
                // Lines are joined without separators, which JSON parsing tolerates because
                // newlines are only whitespace between tokens.
                while ((line = buffreader.readLine()) != null)
                    everything.append(line);
                in.close();

                // A stored file that is not a valid JSON array also throws, so it falls back to
                // the raw copy too.
                databases = new JSONArray(everything.toString());
                return databases;
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
            try {
                InputStream stream = getResources().openRawResource(R.raw.featureddatabases);

                // The whole raw resource is read into one buffer sized by available().
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                stream.close();

                String json = new String(buffer);
                databases = new JSONArray(json);
            } catch (Exception ex) {
                Log.e("Error", ex.toString());
            }
        }

        // An empty array is returned when both sources fail, and hasDatabases then reports no
        // databases.
        return databases;
    }
}
