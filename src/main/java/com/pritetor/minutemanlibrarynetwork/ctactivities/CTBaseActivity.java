/*
 * Shared base screen for the library app's activities. On creation it loads the library and
 * interface configuration JSON, picks the current library (the saved LIBRARY_NAME, otherwise the
 * first configured entry), styles the status bar, both bars and the title from that library's
 * settings, and binds a custom tabs service for opening web pages. Most of the remaining public
 * methods are button handlers wired from layouts; most of them log a user_interaction analytics
 * event and then act on currentLibrary's contacts, addresses or websites. ISBN lookup starts from
 * a camera scan (behind a permission request with code 1) or a manual entry dialog. Both paths
 * show pDialog and hand the code to CTCatalogServices, whose listener callbacks here dismiss it
 * and then open item details or an error. screenName and the content view must be in place before
 * onCreate runs, because layoutUI and the view lookups happen inside it.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.minutemanlibrarynetwork.HomeActivity;
import com.pritetor.minutemanlibrarynetwork.MainActivity;
import com.pritetor.minutemanlibrarynetwork.R;
import com.pritetor.minutemanlibrarynetwork.SearchFiltersActivity;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTLibrary;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ISBN lookup listener so catalog lookups started here report back to the same
 * screen.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener {

    /**
     * Package whose custom tabs service is bound in onCreate; if it is not installed,
     * bindCustomTabsService returns false and the connection callbacks never run.
     */
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * screenName becomes the top bar title in layoutUI, which runs inside onCreate, so it must be
     * assigned before onCreate reaches that call. libraryName holds the saved LIBRARY_NAME
     * preference and is empty when none is saved.
     */
    protected String screenName, libraryName;
    protected ImageView imgBanner, imgBackground;
    protected TextView lblTopTitle;
    protected View parentLayout;
    protected LinearLayout topNavBar, bottomToolbar;
    /**
     * Parsed library.json and androidinterface.json. Library data (libraries, apiVersion,
     * globalWebsites) comes from the first; styling (images, per-code libraries with barColors,
     * barFont) comes from the second.
     */
    protected JSONObject configInterface, configLibraryInformation;
    protected CTConfigurationManager configurationManager;
    /**
     * Bar color taken from the library's barColors; it stays 0 if that lookup fails, and it is
     * reused for the status bar, both bars and getButtonBackground.
     */
    protected int color;

    protected String mApiVersion;

    /**
     * Library whose contacts, addresses and websites the handlers use; it is first set to the
     * first configured library, then replaced by the one matching the saved name.
     */
    protected CTLibrary currentLibrary;
    protected CTAccountManager accountManager;
    /**
     * Each lookup assigns a fresh progress dialog before calling lookupISBN, and every lookup
     * callback dismisses it.
     */
    protected ProgressDialog pDialog;
    /**
     * Only ever set to true, by layoutUI when barColors.useDarkText is true; it drives the border
     * in getButtonBackground and the choice in getTextColor.
     */
    protected boolean useDarkText;
    protected FirebaseAnalytics mFirebaseAnalytics;

    // Web Browser Stuff
    protected CustomTabsIntent customTabsIntent;
    /**
     * These are filled by the service connection callback, which runs asynchronously after
     * bindCustomTabsService; mClient is cleared again on disconnect.
     */
    protected CustomTabsSession mCustomTabsSession;
    protected CustomTabsClient mClient;
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;

    protected Tracker gaTracker;

    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        configurationManager = new CTConfigurationManager(this);
        // Both files are read before any view work, because the library selection below and
        // layoutUI depend on them.
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        // Default choice is the first entry of libraries; apiVersion is kept for catalog lookups.
        try {
            mApiVersion = configLibraryInformation.getString("apiVersion");
            JSONArray libraries = configLibraryInformation.getJSONArray("libraries");
            currentLibrary = new CTLibrary(libraries.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        accountManager = CTAccountManager.sharedInstance(this);

        // These lookups need the content view already set when this runs; otherwise they return
        // null, and the styling steps in layoutUI end inside their catch blocks.
        imgBanner = (ImageView) findViewById(R.id.imgBanner);

        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);

        topNavBar = (LinearLayout) findViewById(R.id.topNavBar);
        bottomToolbar = (LinearLayout) findViewById(R.id.bottomToolbar);

        lblTopTitle = (TextView) findViewById(R.id.lblTopTitle);

        // Layouts without parentLayout fall back to contentView, which is cast as a LinearLayout.
        if (parentLayout == null) {
            Log.e("Null", "Parent Layout Null");
            parentLayout = (LinearLayout) findViewById(R.id.contentView);
        }

        // An empty string means no home library has been chosen, so the first configured library
        // stays current.
        libraryName = prefs.getString("LIBRARY_NAME", "");

        if (libraryName.length() > 0) {
            try {
                mApiVersion = configLibraryInformation.getString("apiVersion");
                JSONArray libraries = configLibraryInformation.getJSONArray("libraries");
                // The saved name is matched case-insensitively, and an unknown name maps to index
                // 0. Only this branch passes the API version and library code to the account
                // manager.
                currentLibrary = new CTLibrary(libraries.getJSONObject(getLibraryIndexByName(libraryName)));
                accountManager.setAPIVersion(mApiVersion, currentLibrary.code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs only after currentLibrary is settled, because the banner name and the colors are
        // keyed on currentLibrary.code.
        layoutUI();

        // The connection stores the client, pre-warms it and opens a session with a null callback.
        // A disconnect clears mClient only and leaves mCustomTabsSession as it was.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                //Pre-warming
                mClient = customTabsClient;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        // This binding is released by the unbindService call in onDestroy.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // The toolbar gets the app primary color and the page title is shown; openGlobalWebsite
        // and openCustomWebsite both reuse this built intent.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Get tracker.
        CTApplication application = (CTApplication) getApplication();
        // The application object is cast to CTApplication, so the app's Application class must be
        // that type or the cast throws.
        gaTracker = application.getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Clears the validation listener on the account manager obtained from sharedInstance, so
        // its callbacks stop reaching this screen once it is stopped.
        accountManager.validationListener = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the custom tabs connection bound in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    /**
     * Styles the screen in four independent try blocks, so a missing key or view in one step does
     * not stop the others.
     */
    protected void layoutUI() {
        try {
            JSONObject jPhotos = configInterface.getJSONObject("images").getJSONObject("tablet");

            if (libraryName.length() > 0) {
                // The banner drawable is looked up by a name built from the library code: code
                // "ABC" gives abc_header. getIdentifier returns 0 when no such drawable exists.
                int bannerId = getResources().getIdentifier(
                        currentLibrary.code.toLowerCase() + "_header", "drawable", getPackageName());
                imgBanner.setImageResource(bannerId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jLibrary = configInterface.getJSONObject("libraries").getJSONObject(currentLibrary.code);
            JSONObject jBarColors = jLibrary.getJSONObject("barColors");

            // For example, barColors red 0, green 51, blue 102 gives the opaque Color.rgb(0, 51,
            // 102). If any key is missing, color keeps its earlier value.
            color = Color.rgb(jBarColors.getInt("red"), jBarColors.getInt("green"), jBarColors.getInt("blue"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // setStatusBarColor exists only from API 21, so older devices tint only the two bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(color);
            }

            topNavBar.setBackgroundColor(color);
            bottomToolbar.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // barFont is read first, so if it is missing the title text is not set either. The empty
        // catch leaves useDarkText unchanged when its key is absent.
        try {
            JSONObject jFont = configInterface.getJSONObject("barFont");
            lblTopTitle.setText(screenName);
            lblTopTitle.setTextColor(Color.rgb(jFont.getInt("red"), jFont.getInt("green"), jFont.getInt("blue")));

            JSONObject jLibrary = configInterface.getJSONObject("libraries").getJSONObject(currentLibrary.code);
            JSONObject jBarColors = jLibrary.getJSONObject("barColors");

            if (jBarColors.getBoolean("useDarkText")) {
                useDarkText = true;
            }
        } catch (Exception e) {
        }
    }

    protected String getLibraryCode() {
        return currentLibrary.code;
    }

    /**
     * Returns every configured library name sorted alphabetically, so list positions differ from
     * configuration order; getLibraryIndexByName maps a chosen name back. On a parse error it logs
     * and returns the names gathered so far.
     */
    protected ArrayList<String> getLibraryNames() {
        ArrayList<String> librariesArray = new ArrayList<>();
        CTLibrary currLibrary;

        try {
            JSONArray librariesJSONArray = configLibraryInformation.getJSONArray("libraries");

            for (int i = 0; i < librariesJSONArray.length(); i++) {
                currLibrary = new CTLibrary(librariesJSONArray.getJSONObject(i));
                librariesArray.add(currLibrary.name);
            }

        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

        Collections.sort(librariesArray);
        Log.e("LibCount", Integer.toString(librariesArray.size()));
        return librariesArray;
    }

    /**
     * Linear scan returning the configuration index of the first library whose name matches
     * ignoring case, so "main library" matches "Main Library". No match and any error both return
     * 0.
     */
    protected int getLibraryIndexByName(String name) {
        CTLibrary currLibrary;
        try {
            JSONArray librariesJSONArray = configLibraryInformation.getJSONArray("libraries");

            for (int i = 0; i < librariesJSONArray.length(); i++) {
                currLibrary = new CTLibrary(librariesJSONArray.getJSONObject(i));
                if (name.equalsIgnoreCase(currLibrary.name)) {
                    return i;
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads key from the library's customWebsites and falls back to its main website when the key
     * is absent.
     */
    protected String getWebsiteByKey(String key) {
        String website = currentLibrary.website;
        try {
            website = currentLibrary.customWebsites.getString(key);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + key);
        }
        return website;
    }

    // Button Actions //
    // Get Directions to Library
    public void displayDirections(final View view) {

        // The name parameter tells apart which button produced this shared user_interaction event.
        Bundle params = new Bundle();
        params.putString("name", "Library Directions");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent directionsIntent = null;
        final JSONObject addresses = currentLibrary.addresses;

        // With more than one address, a dialog lists the address keys and the chosen one becomes
        // the maps destination. With exactly one, the address under key main is used. With none,
        // nothing happens. Uri.encode escapes spaces and commas so the address fits the daddr
        // parameter.
        if (addresses.length() > 1) {
            final ArrayList<String> addressKeys = returnStringKeys(addresses);

            CharSequence[] clickableAddresses = addressKeys.toArray(new CharSequence[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            // which is the clicked row index; it indexes addressKeys because the rows were built
            // from that same list in the same order.
            builder.setItems(clickableAddresses, (dialog, which) -> {
                String selectedAddress = addressKeys.get(which);

                Intent addressIntent = null;
                try {
                    addressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString(selectedAddress))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(addressIntent);
            });
            builder.show();
        } else if (addresses.length() == 1) {
            try {
                directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString("main"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(directionsIntent);
        }
    }

    /**
     * Collects the object's keys in the order its iterator yields them, logging each one.
     */
    public ArrayList<String> returnStringKeys(JSONObject jObject) {
        ArrayList<String> keysArray = new ArrayList<String>();

        Iterator<String> iter = jObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Log.e("key", key);
            keysArray.add(key);
        }

        return keysArray;
    }

    // Show Contact Options
    public void showContactOptions(final View ignored) {

        Bundle params = new Bundle();
        params.putString("name", "Show Contact Options");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Only the channels the library has are offered: a phone entry, an email entry, or SMS
        // enabled. With none, the dialog shows only its title.
        final ArrayList<String> contactOptions = new ArrayList<>();

        if (currentLibrary.phones.length() > 0) {
            contactOptions.add("Call Us");
        }
        if (currentLibrary.emails.length() > 0) {
            contactOptions.add("Email Us");
        }
        if (currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }

        CharSequence[] clickableContactOptions = contactOptions.toArray(new CharSequence[contactOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact the Library");

        builder.setItems(clickableContactOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String option = contactOptions.get(which);

                // Dispatch compares against the same literals added above, so renaming an option
                // means changing both places. Text Us opens a message to smsNumber prefilled with
                // smsTextCode.
                if (option.equalsIgnoreCase("Call Us")) {
                    onDial(null);
                }
                if (option.equalsIgnoreCase("Email Us")) {
                    onEmail(null);
                }
                if (option.equalsIgnoreCase("Text Us")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + currentLibrary.smsNumber))
                            .putExtra("sms_body", currentLibrary.smsTextCode));
                }

                dialog.dismiss();
            }
        });
        AlertDialog contactDialog = builder.create();
        contactDialog.show();
    }


    // Library Phone Dial
    public void onDial(final View view) {
        // Stays empty if phones has no Main entry.
        String tel = "";

        Bundle params = new Bundle();
        params.putString("name", "Dial");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        try {
            JSONObject phones = currentLibrary.phones;
            tel = "tel://" + phones.getString("Main").replace("-", "");
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        startActivity(callIntent);
    }

    // Library Email
    public void onEmail(final View view) {
        // The Main address serves as both the mailto recipient and the EXTRA_EMAIL entry.
        String src = "";

        Bundle params = new Bundle();
        params.putString("name", "Email");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        try {
            src = currentLibrary.emails.getString("Main");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The subject and body extras are fixed literal text; the chooser lets the user pick a
        // mail app each time.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", src, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{src});
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    /**
     * Uses the system display density and truncates: 10 dp at density 1.5 gives 15, while 3 dp at
     * density 2.625 gives 7.875, which becomes 7.
     */
    public static int densityPixelsToPixels(final int densityPixel) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (densityPixel * density);
    }

    // Launch Library Website
    public void onWebsite(final View view) {

        Bundle params = new Bundle();
        params.putString("name", "Home Website");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Opens the main website with a plain view intent rather than the custom tab used by the
        // open*Website methods.
        final Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentLibrary.website));
        startActivity(websiteIntent);
    }

    public void onSearch(final View view) {
        startActivity(new Intent(CTBaseActivity.this, SearchFiltersActivity.class));
    }

    /**
     * Zero accounts brings up a prompt to open account setup; exactly one account opens the
     * digital card screen directly.
     */
    public void onDigitalLibraryCard(final View view) {
        final int numAccounts = accountManager.numberOfAccounts();
        if (numAccounts == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CTBaseActivity.this);
            final AlertDialog alert = builder.setTitle("No Accounts Configured")
                    .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                    .setCancelable(true)
                    .setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivity(new Intent(CTBaseActivity.this, CTAccountSetupActivity.class));
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    })
                    .create();

            alert.show();
        } else if (numAccounts == 1) {
            startActivity(new Intent(CTBaseActivity.this, CTDigitalLibraryCardActivity.class));
        }
    }

    public void onHome(final View view) {

        Bundle params = new Bundle();
        params.putString("name", "Navigate Home");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(CTBaseActivity.this, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomeActivity in the back stack, so
        // home is brought forward instead of stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onReset(final View view) {

        Bundle params = new Bundle();
        params.putString("name", "Reset Library");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        AlertDialog.Builder builder = new AlertDialog.Builder(CTBaseActivity.this);
        builder.setTitle("Are you sure?");
        builder.setMessage("Resetting your settings will allow you to pick your home library and re-authenticate again. Are you sure you want to do this?");

        builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CTBaseActivity.this).edit();
                // Putting null removes the key, so libraryName reads as empty on the next onCreate
                // and the first library becomes the default again. Clearing the skip flag lets
                // first setup be offered again.
                editor.putString("LIBRARY_NAME", null);
                editor.putBoolean("Skipped First Setup", false);
                // commit writes synchronously, so MainActivity sees the cleared values when it
                // starts.
                editor.commit();

                Intent intent = new Intent(CTBaseActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish closes this screen too, since CLEAR_TOP only removes activities above an
                // existing MainActivity.
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    public void onScanISBN(View v) {
        // Devices without a camera go straight to manual entry; with a camera, the user picks
        // scanning or typing.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { // this device has a camera
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(CTBaseActivity.this);
            mBuilder.setTitle("Scan ISBN");
            mBuilder.setMessage("Would you like to scan an ISBN using your device camera, or enter it manually?");

            mBuilder.setPositiveButton("Use Camera", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Scans at once if camera permission is already granted. Otherwise it requests
                    // it with code 1, which onRequestPermissionsResult matches to start the scan
                    // once it is granted.
                    if (ActivityCompat.checkSelfPermission(CTBaseActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                        integrator.initiateScan();
                    } else {
                        ActivityCompat.requestPermissions(CTBaseActivity.this, new String[]{Manifest.permission.CAMERA},
                                1);
                    }
                }
            });

            mBuilder.setNegativeButton("Manually", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    enterManualISBN();
                }
            });

            mBuilder.show();
        } else {
            enterManualISBN();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial. A denial offers to open this app's details page in system settings,
                // where the permission can be granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                    integrator.initiateScan();

                } else {
                    // permission denied

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(CTBaseActivity.this);
                    mBuilder.setTitle("Permission needed");
                    mBuilder.setMessage("Please grant Camera permission to use this function");

                    mBuilder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myAppSettings = new Intent();
                            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(myAppSettings);
                        }
                    });

                    mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing.
                        }
                    });

                    AlertDialog mDialog = mBuilder.create();
                    mDialog.show();
                }
                return;
            }
        }
    }

    /**
     * The Search button looks up the typed text as is, with no format check, and the outcome
     * arrives in the listener callbacks below.
     */
    public void enterManualISBN() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enter ISBN");
        alert.setMessage("Enter the ISBN you want to search for below.");

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText ISBN = new EditText(this);
        ISBN.setHint("Enter ISBN Here");
        // Text, so a ten-digit ISBN's check digit X can be typed.
        ISBN.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(ISBN);
        alert.setView(layout);

        // Cancel sits on the positive button and Search on the negative one, which fixes their
        // positions in the dialog.
        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;
                // The progress dialog is created before lookupISBN, so the callbacks have one to
                // dismiss.
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                catalogServices.lookupISBN(ISBN.getText().toString());
            }
        });
        Dialog dialog = alert.show();
        // The message view exists only once the dialog has been shown, so centering it has to
        // follow alert.show().
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }

    @Override
    public void didFailWithError(String error, int id) {
        // This failure path only dismisses the progress dialog and shows no message.
        pDialog.dismiss();
    }

    @Override
    public void didReceiveISBNResult(CTSearchResult result) {
        pDialog.dismiss();
        try {
            final Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
            // The result travels as a Gson JSON string under the ITEM extra, and the details
            // screen reads it back from that string.
            intent.putExtra("ITEM", new Gson().toJson(result));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void lookupError(String error) {
        // The catalog service's error text is shown unchanged in a closable dialog.
        pDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(CTBaseActivity.this);
        builder.setTitle("Unable to Find ISBN");
        builder.setMessage(error);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that do not come from the scanner, and
        // those go to the default handling. A scanner result with no contents, as when a scan is
        // cancelled, starts no lookup.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                // Same sequence as the manual Search button: API version and library code first,
                // this activity as the listener, then the progress dialog before the request.
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = this;
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                catalogServices.lookupISBN(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void skipFirstSetup() {
        // onReset clears this flag again; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(CTBaseActivity.this).edit().putBoolean("Skipped First Setup", true).commit();
    }

    public boolean didSkipFirstSetup() {
        return PreferenceManager.getDefaultSharedPreferences(CTBaseActivity.this).getBoolean("Skipped First Setup", false);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; when none has focus, a new unattached
     * View supplies the window token.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rounded fill in the bar color with a 20 px corner radius and a 5 px border. With dark text
     * the border is black; otherwise it matches the fill and does not show.
     */
    public GradientDrawable getButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        Log.i("Jordan", "Color is " + color);
        drawable.setCornerRadius(20);

        if (useDarkText) {
            drawable.setStroke(5, Color.BLACK);
        } else {
            drawable.setStroke(5, color);
        }

        return drawable;
    }

    /**
     * Picks the dark or light text color resource to match useDarkText, so text contrasts with the
     * bar color.
     */
    public int getTextColor() {
        if (useDarkText) {
            return getResources().getColor(R.color.text_dark);
        } else {
            return getResources().getColor(R.color.text_light);
        }
    }

    /**
     * Like getWebsiteByKey, but it reads the top-level globalWebsites of library.json; a missing
     * section or key falls back to the library's main website.
     */
    protected String getGlobalWebsiteByKey(String key) {

        String website = currentLibrary.website;

        try {
            JSONObject globalDestinations = configLibraryInformation.getJSONObject("globalWebsites");
            website = globalDestinations.getString(key);
        } catch (JSONException e) {
            Log.e("getGlobalWebsiteByKey", "Website Not Found: " + key);
        }

        return website;
    }

    public void openGlobalWebsite(final String event_name, final String website_name) {
        // event_name is logged as button_name, and then the globalWebsites URL opens in the
        // prebuilt custom tab.
        Bundle params = new Bundle();
        params.putString("button_name", event_name);
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getGlobalWebsiteByKey(website_name)));
    }

    public void openCustomWebsite(final String event_name, final String website_name) {
        // Same flow as openGlobalWebsite, but website_name is resolved through the current
        // library's customWebsites.
        Bundle params = new Bundle();
        params.putString("button_name", event_name);
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey(website_name)));
    }
}
