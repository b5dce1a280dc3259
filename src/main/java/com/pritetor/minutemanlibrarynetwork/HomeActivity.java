/*
 * Runs the welcome screen. It picks one of two home layouts depending on whether the current
 * library is academic, and sends each home button either to a configured web page in a custom tab
 * or to a native screen. On every resume it asks a web service for notices for each stored account
 * and shows the unseen ones as system notifications. It installs the account validation listener
 * on the shared account manager in onCreate and again in onResume, so validation results raise
 * dialogs on this activity. Notices are remembered across runs as boolean entries in the default
 * shared preferences, keyed by each notice's hash.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTAccountSetupActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTEventsActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends CTBaseActivity {

    /**
     * Permissions checked before first-run setup. hasPermissions returns true only if every one of
     * them is granted.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // screenName is set before the base onCreate runs, and it is reused below for the
        // Analytics screen view.
        screenName = "Welcome";
        super.onCreate(savedInstanceState);
        ViewStub viewStub = (ViewStub) findViewById(R.id.includeLayout);

        // Academic libraries get layout_home2 and all others get layout_home. The stub's layout
        // must be set before inflate, and a ViewStub can be inflated only once because inflating
        // replaces it in the view hierarchy.
        if (this.currentLibrary.isAcademic) {
            viewStub.setLayoutResource(R.layout.layout_home2);
        } else {
            viewStub.setLayoutResource(R.layout.layout_home);
        }
        viewStub.inflate();

        // Makes this activity's dialogs the account manager's validation callbacks. onResume
        // installs the same listener again each time the screen comes back to the front.
        startValidationListener();

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // First-run setup opens only when no account is stored and the user has not skipped the
        // first setup.
        if (this.accountManager.numberOfAccounts() == 0 && !this.didSkipFirstSetup()) {
            //check for WRITE_EXTERNAL_STORAGE and CAMERA permissions

            hasPermissions(this, PERMISSIONS);

            Intent intent = new Intent(this, CTAccountSetupActivity.class);
            // FirstSetup marks a launch from first run. onAccount opens the same setup screen with
            // the AccountSetup extra instead.
            intent.putExtra("FirstSetup", true);
            this.startActivity(intent);
        }

        mFirebaseAnalytics.setUserProperty("user_library", this.getLibraryCode());

        // Logs the library code and both configuration objects at error level on each create.
        Log.e("HOME CODE", this.currentLibrary.code);

        Log.e("SOME", this.configInterface.toString());
        Log.e("CONFIG", this.configLibraryInformation.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen name and screen class both carry the library code as a prefix, so a code ABC
        // gives "ABC - Welcome".
        mFirebaseAnalytics.setCurrentScreen(this, this.getLibraryCode() + " - " + "Welcome", this.getLibraryCode() + " - " + "Welcome");
        // Re-registers this device with the push server for the current library code on every
        // resume.
        FirebaseServerUtilities.sendRegistrationToServer(this, "", this.currentLibrary.code);
        // Queues one notice request per stored account each time the activity resumes, not only on
        // first create.
        onGetAccountNotices();
        startValidationListener();
    }

    private void startValidationListener() {
        // Each callback first cancels pDialog, so that progress dialog must already exist when a
        // validation result arrives.
        this.accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount account) {
                pDialog.cancel();
                // A validated account is stored before the success dialog appears. Pressing Close
                // then finishes this activity as well as the dialog.
                accountManager.addAccount(account);

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Success").setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onAccountInvalidated(CTPatronAccount account) {
                // Invalidation only dismisses the progress dialog and shows the user no message.
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorMessage, int errorCode) {
                // errorMessage and errorCode are not shown; the user always sees the same generic
                // connection message.
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        };
    }

    public void onDigitalCollections(View view) {
        // optString gives an empty string for a missing key, so the native
        // DigitalCollectionsActivity opens unless a non-empty digitalCollections URL is
        // configured.
        if (!this.currentLibrary.customWebsites.optString("digitalCollections").matches("")) {
            customTabsIntent.launchUrl(this, Uri.parse(this.currentLibrary.customWebsites.optString("digitalCollections")));
        } else {
            Intent intent = new Intent(this, DigitalCollectionsActivity.class);
            this.startActivity(intent);
        }
    }

    public void onConnectWithUs(View view) {
        Intent intent = new Intent(this, ConnectWithUsActivity.class);
        this.startActivity(intent);
    }

    public void onEvents(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Events");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // Makes the same choice as digital collections using libraryCalendar, but the URL that
        // opens comes from getWebsiteByKey rather than straight from customWebsites.
        if (this.currentLibrary.customWebsites.optString("libraryCalendar", "").length() > 0)
        {
            customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("libraryCalendar")));
        }else {
            Intent intent = new Intent(this, CTEventsActivity.class);
            this.startActivity(intent);
        }
    }

    public void onMuseumPasses(View view) {
        // Any exception from parsing or launching the museumPasses URL is swallowed, so the button
        // then does nothing.
        try {
            customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("museumPasses")));
        } catch (Exception ex) {
        }
    }

    public void onLibraryInformation(View view) {
        Intent intent = new Intent(this, LibraryInformationActivity.class);
        this.startActivity(intent);
    }

    public void onAccount(View view) {
        // With no stored accounts the button opens setup with the AccountSetup flag; otherwise it
        // opens the account menu.
        if (this.accountManager.getAllStoredAccounts().size() == 0) {
            Intent intent = new Intent(this, CTAccountSetupActivity.class);
            intent.putExtra("AccountSetup", true);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, AccountMenuActivity.class);
            this.startActivity(intent);
        }
    }

    public void onSearchCatalog(View view) {
        Intent intent = new Intent(this, SearchMenuActivity.class);
        this.startActivity(intent);
    }

    // Helpers for Android M permissions.
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission that is not granted. A null context, a null array
        // or an empty array skips the loop and returns true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends one POST per stored account and posts a notification for each notice not shown before.
     * The requests go through the app's one RequestQueue.
     */
    private void onGetAccountNotices() {
        // Fetch beacon notices for each stored account
        for (int i = 0; i < this.accountManager.numberOfAccounts(); i++) {
            // j copies the loop index for getParams, which runs later when the queue sends the
            // request. Each request therefore looks up the account at its own position.
            final int j = i;
            RequestQueue queue = CTCatalogServices.getRequestQueue(this);
            String url = "https://webservices.libraryapp.example/v1/beacons/";
            Log.d("WSUrl", url);
            // Form-encoded POST. Volley delivers the listener callbacks below on the main thread,
            // which is why they can post notifications directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("Beacon Response", response);
                            try {
                                JSONObject resp = new JSONObject(response);
                                // The body must be a JSON object whose messages array holds
                                // objects with hash, title and message. A missing key or malformed
                                // JSON falls into the catch below and is only logged.
                                JSONArray notices = resp.getJSONArray("messages");
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                for (int i = 0; i < notices.length(); i++) {
                                    JSONObject notice = notices.getJSONObject(i);
                                    // The first hash already recorded ends handling of the whole
                                    // response, so later notices in the array are not posted
                                    // either. For example, with A new, B seen and C new, only A is
                                    // posted.
                                    if (sp.getBoolean(notice.getString("hash"), false))
                                        return;

                                    // The hash is saved with a synchronous commit before the
                                    // notification is built. If building then fails, for example
                                    // because the message is missing, the notice is still marked
                                    // as seen.
                                    sp.edit().putBoolean(notice.getString("hash"), true).commit();
                                    Context context = getApplicationContext();
                                    // Tapping a notice reopens HomeActivity. Request code 0
                                    // together with FLAG_UPDATE_CURRENT makes every notice share
                                    // one PendingIntent.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                                    NotificationCompat.Builder mBuilder =
                                            new NotificationCompat.Builder(context);
                                    // On Android 8 and later, the channel id must name a channel
                                    // registered with the NotificationManager, or the notification
                                    // is not shown. CTApplication registers the package name.
                                    mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notice.getString("message"))) // makes it able to have multiline
                                            .setContentTitle(notice.getString("title"))
                                            .setContentText(notice.getString("message"))
                                            .setChannelId(getPackageName())
                                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                                            .setContentIntent(contentIntent);
                                    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // A random id keeps each notice as its own notification. Only
                                    // two identical random ids would make one notification replace
                                    // another.
                                    mNM.notify(new Random().nextInt(), mBuilder.build());
                                }
                            } catch (Exception ex) {
                                Log.e("Beacon Error", ex.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only tries to read the error body as UTF-8; nothing is shown to the
                            // user, and that account's notices are not fetched on this resume.
                            String jsonError = "";
                            try {
                                if (error.networkResponse.data != null) {
                                    jsonError = new String(error.networkResponse.data, "UTF-8");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    String barcode = "";
                    String password = "";
                    // The account is looked up again from the shared manager when the request is
                    // sent, using the captured index j.
                    CTAccountManager accountManager = CTAccountManager.sharedInstance(getApplicationContext());
                    if (accountManager.numberOfAccounts() > 0) {
                        CTPatronAccount selAccount = accountManager.getAllStoredAccounts().get(j);
                        barcode = selAccount.barcode;
                        password = selAccount.password;
                    }

                    // The body carries the library code, the account's credentials and fixed major
                    // and minor values.
                    params.put("code", currentLibrary.code);

                    // Barcode and password are Uri-encoded here, before Volley turns params into
                    // the form body.
                    params.put("barcode", Uri.encode(barcode));
                    params.put("password", Uri.encode(password));

                    params.put("major", Uri.encode("0"));
                    params.put("minor", Uri.encode("0"));

                    // Only the parameter names are logged, not their values.
                    Log.d("POST Params", params.keySet().toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Declares the form encoding that the server reads the params body as.
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            // 20 second timeout, one retry
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                    20 * 1000, 1, 1.0f);
            stringRequest.setRetryPolicy(retryPolicy);
            // Requests are queued in account order, but their responses, and so their
            // notifications, may arrive in any order.
            queue.add(stringRequest);
        }
    }

    public void onInformationResearch(View view) {
        Intent intent = new Intent(this, InformationResearchActivity.class);
        this.startActivity(intent);
    }

}
