/*
 * Collects a query and filter choices and launches CTSearchCatalogActivity with them. onCreate
 * inflates the filter layout into the base screen, styles the filter button from the base
 * activity, fills the material, location and index spinners from string-array resources, and
 * pre-fills the query from a "QUERY" extra. onFilterSearch, reached from the button or the
 * keyboard's Done action, turns spinner labels into catalog parameter values and sends them in the
 * intent with the query and the availability checkbox. The spinner listeners here only keep the
 * soft keyboard hidden.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchCatalogActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SearchFiltersActivity extends CTBaseActivity implements AdapterView.OnItemSelectedListener {

    SharedPreferences preferences;
    EditText txtSearchTerms;
    Button btnFilter;
    JSONArray jsonItems = null;
    WebView webView;
    CTSearchResult displayItem;
    Spinner spnrMaterial;
    Spinner spnrLocation;
    Spinner spnrAudience;
    Spinner spnrIndex;
    TextView txtTitle;
    CheckBox cbLimitAvailable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and stub must be in place before super.onCreate; the findViewById calls below
        // run after it, once the included layout exists.
        setContentView(R.layout.activity_main);
        screenName = "Search the Catalog";
        // Inflate your custom layout
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchfilter);
        stub.inflate();
        super.onCreate(savedInstanceState);
        spnrMaterial = (Spinner)  findViewById(R.id.spnrMaterial);
        spnrLocation = (Spinner)  findViewById(R.id.spnrLocation);
        spnrAudience = (Spinner)  findViewById(R.id.spnrAudience);
        spnrIndex = (Spinner)  findViewById(R.id.spnrIndex);
        btnFilter = (Button) findViewById(R.id.btnFilter);
        // getButtonBackground and getTextColor come from the base activity, so the button follows
        // its styling.
        btnFilter.setBackground(this.getButtonBackground());
        btnFilter.setTextColor(this.getTextColor());
        txtSearchTerms = (EditText)  findViewById(R.id.txtSearchTerms);

        cbLimitAvailable = (CheckBox) findViewById(R.id.cbLimitToAvailable);



        Bundle extras = getIntent().getExtras();
        // Each spinner shows the strings of one array resource in order; onFilterSearch later
        // reads these labels and translates them.
        String[] materialOptions = getResources().getStringArray(R.array.materials);
        List<String> materialsList = Arrays.asList(materialOptions);
        String[] indexOptions = getResources().getStringArray(R.array.indexes);
        List<String> indexList = Arrays.asList(indexOptions);
        String[] libraryOptions = getResources().getStringArray(R.array.libraries);
        List<String> libraryList = Arrays.asList(libraryOptions);

        ArrayAdapter<String> materialAdapter  = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item , materialsList);
        materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMaterial.setAdapter(materialAdapter);
        spnrMaterial.setOnItemSelectedListener( this);
        ArrayAdapter<String> libraryAdapter  = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item , libraryList);
        libraryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLocation.setAdapter(libraryAdapter);
        spnrLocation.setOnItemSelectedListener( this);
        ArrayAdapter<String> indexAdapter  = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item , indexList);
        indexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrIndex.setAdapter(indexAdapter);
        spnrIndex.setOnItemSelectedListener( this);

        if (extras != null) {

            // The query arrives under "QUERY", as sent by SearchCatalogActivity.onFilter; with no
            // extras or no such key the field starts empty.
            String searchTerms  = extras.getString("QUERY", "");
            txtSearchTerms.setText(searchTerms);
        }

        txtSearchTerms.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action is handled: the keyboard is hidden and the search
                        // starts as if the button were tapped. null is passed as the view because
                        // onFilterSearch never reads it. Other actions return false, so the
                        // system's default handling applies.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Log.e("Done", "Action Done");
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            onFilterSearch(null);
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Any selection, including the one a spinner reports when first laid out, hides the
        // keyboard and sets the window to keep it hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard(this);
    }

    public void onFilterSearch(View view) {

        hideKeyboard(this);

        // Only an empty string is refused; a query of spaces is sent as it is.
        if(txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchFiltersActivity.this);
            builder.setTitle("No Search Query")
                    .setMessage("You must enter a search query.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        // Matching is by case-sensitive substring: any material label containing "All" becomes an
        // empty value, meaning no material filter. So a label such as "All Formats" sends "",
        // while any other label is sent unchanged.
        String materialStr = spnrMaterial.getSelectedItem().toString();
        if(materialStr.contains("All")) {
            materialStr = "";
        }
        // Only labels containing "All Lib" clear the scope, so a location label that merely
        // contains "All" is still sent as the scope.
        String locationStr = spnrLocation.getSelectedItem().toString();
        if(locationStr.contains("All Lib")) {
            locationStr = "";
        }
        // A label containing "Keyword" maps to an empty index, the default; any other index label
        // is sent as the index value.
        String indexStr = spnrIndex.getSelectedItem().toString();
        if(indexStr.contains("Keyword")) {
            indexStr = "";
        }
        HashMap<String, String> catalogParameters = new HashMap<>();
        catalogParameters.put("material", materialStr);
        catalogParameters.put("scope", locationStr);
        // Audience is always sent empty because spnrAudience gets no adapter here. "sort" carries
        // currentLibrary.name from the base activity.
        catalogParameters.put("audience", "");
        catalogParameters.put("index", indexStr);
        catalogParameters.put("sort", currentLibrary.name);
        // The target is CTSearchCatalogActivity, read through the "QUERY", "PARAMS" and
        // "LIMITTOAVAILABLE" keys.
        Intent intent = new Intent(this, CTSearchCatalogActivity.class);
        intent.putExtra("QUERY", txtSearchTerms.getText().toString());
        intent.putExtra("PARAMS", catalogParameters);
        intent.putExtra("LIMITTOAVAILABLE", cbLimitAvailable.isChecked());
        startActivity(intent);
    }
}
