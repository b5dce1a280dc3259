/*
 * Shows a welcome screen where the user picks a library from a spinner, or skips straight to
 * HomeActivity when a library name is already saved. onCreate builds the layout, tints the bars
 * from the base activity's configInterface, checks the saved preference and fills the spinner from
 * getLibraryNames. Each spinner selection is held in selectedLibraryName until doNext writes it
 * under the "LIBRARY_NAME" preference key and opens HomeActivity, so a later launch skips the
 * picker.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends CTBaseActivity implements AdapterView.OnItemSelectedListener {
    private String selectedLibraryName;
    SharedPreferences prefs;
    private Spinner librarySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The content view is set and the stub inflated before super.onCreate, so the full layout
        // is in place when the base activity's setup runs.
        setContentView(R.layout.activity_nobottom);
        screenName = "WELCOME";
        // Inflate your custom layout
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_main);
        stub.inflate();

        super.onCreate(savedInstanceState);
        try {

            // barColors must hold integer "red", "green" and "blue" entries, and the same three
            // values tint both bars; a missing key or any other failure is only printed, and the
            // bars are left uncolored by this code.
            JSONObject jsonColors = configInterface.getJSONObject("barColors");

            topNavBar.setBackgroundColor(Color.rgb(jsonColors.getInt("red"), jsonColors.getInt("green"), jsonColors.getInt("blue")));
            bottomToolbar.setBackgroundColor(Color.rgb(jsonColors.getInt("red"), jsonColors.getInt("green"), jsonColors.getInt("blue")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedLibraryName = prefs.getString("LIBRARY_NAME", "");
        // An empty string, the default when the key was never written, keeps the user on this
        // screen. Any saved name opens HomeActivity and finishes this activity, so Back does not
        // return to the picker.
        if(selectedLibraryName.length() > 0) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        final Spinner librarySpinner = (Spinner) findViewById(R.id.librarySpinner);
        librarySpinner.setOnItemSelectedListener(this);

        ArrayList<String> libraries = getLibraryNames();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, libraries) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                view.setBackgroundColor(Color.WHITE);
                tv.setTextColor(Color.BLACK);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        librarySpinner.setAdapter(dataAdapter);
        lblTopTitle.setText("WELCOME");
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A spinner reports its first selection once the adapter is set, so this normally holds
        // the first entry even if the user never opens the list.
        this.selectedLibraryName = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void doNext(View view) {
        // commit writes synchronously, so the name is stored before HomeActivity starts. Unlike
        // the saved-name path in onCreate, this activity is not finished, so Back returns here.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LIBRARY_NAME", this.selectedLibraryName);
        ed.commit();

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog only informs: its button and a tap outside both just close it.
     */
    public void onMissingLibrary(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Missing Library")
                .setMessage("Not all Valley Consortium Libraries participate in this service. Please check your local library website for more information on digital services provided!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setCancelable(true)
                .show();
    }
}
