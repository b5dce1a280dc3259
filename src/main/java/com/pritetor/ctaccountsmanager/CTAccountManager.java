package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTCatalogServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the patron accounts stored on this device and talks to the account web service. Results
 * come back through the public listener fields, which must be set before a call.
 */
public class CTAccountManager {

    private static final String ACCOUNTS_KEY = "CTPatronAccounts";

    private static CTAccountManager accountManager;

    public CTAccountValidationListener validationListener;

    public CTItemCirculationListener itemCirculationListener;

    private Context mContext;
    private String mApiVersion = "";
    private String mLibraryCode = "";

    public enum CirculationAction {
        CHECKOUT
    }

    /**
     * One instance for the whole app. It keeps the application context of the latest caller.
     */
    public static CTAccountManager sharedInstance(Context context) {
        if (accountManager == null) {
            accountManager = new CTAccountManager();
        }
        accountManager.mContext = context.getApplicationContext();
        return accountManager;
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    /**
     * Accounts are kept in the app's default preferences as one Gson JSON array, in the order
     * they were added.
     */
    public List<CTPatronAccount> getAllStoredAccounts() {
        String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString(ACCOUNTS_KEY, "[]");
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, CTPatronAccount[].class)));
    }

    public int numberOfAccounts() {
        return getAllStoredAccounts().size();
    }

    public void addAccount(CTPatronAccount account) {
        List<CTPatronAccount> accounts = getAllStoredAccounts();
        accounts.add(account);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(ACCOUNTS_KEY, new Gson().toJson(accounts)).commit();
    }

    public void removeAllAccounts() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(ACCOUNTS_KEY).commit();
    }

    /**
     * Good credentials come back through onAccountValidated with the patron's name filled in,
     * wrong ones through validationFailed.
     */
    public void validateCredentials(final String barcode, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        params.put("password", password);

        performRequest("account/validate/", params, response -> {
            if (validationListener == null) {
                return;
            }
            if (response.optBoolean("valid")) {
                CTPatronAccount account = new CTPatronAccount();
                account.barcode = barcode;
                account.password = password;
                account.name = response.getString("name");
                validationListener.onAccountValidated(account);
            } else {
                validationListener.validationFailed();
            }
        }, (message, code) -> {
            if (validationListener != null) {
                validationListener.didFailWithError(message, code);
            }
        });
    }

    /**
     * A checkout the service refuses comes back with success false; only a failed request goes
     * to didFailWithError.
     */
    public void checkoutItem(final String itemBarcode, final CTPatronAccount patron) {
        Map<String, String> params = new HashMap<>();
        params.put("barcode", patron.barcode);
        params.put("password", patron.password);
        params.put("item", itemBarcode);

        performRequest("account/checkout/", params, response -> {
            if (itemCirculationListener != null) {
                itemCirculationListener.circulationRequestSuccessful(response.getBoolean("success"),
                        patron.barcode, CirculationAction.CHECKOUT, itemBarcode,
                        response.optString("title"), response.optString("dueDate"));
            }
        }, (message, code) -> {
            if (itemCirculationListener != null) {
                itemCirculationListener.didFailWithError(message, code);
            }
        });
    }

    /**
     * Posts params, with the library code, to the account service and hands the parsed answer to
     * onResult. Errors are reported as CTCatalogServices reports them: the body and HTTP status,
     * 200 for an unparseable body, or "Unknown Error" and 0 with no response.
     */
    private void performRequest(String path, final Map<String, String> params,
                                final ResultHandler onResult, final CTAccountListener onError) {
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }
        params.put("code", mLibraryCode);

        RequestQueue queue = CTCatalogServices.getRequestQueue(mContext);
        String WSUrl = "https://webservices.library-search.example/" + mApiVersion + "/" + path;
        Log.d("WSUrl", WSUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WSUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            onResult.onResult(new JSONObject(response));
                        } catch (Exception e) {
                            Log.e("CTAccountManager", e.toString());
                            onError.didFailWithError(e.toString(), 200);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CTCatalogServices.reportError(error, onError::didFailWithError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // One try only: a repeated checkout would be refused as already out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(stringRequest);
    }

    private interface ResultHandler {
        void onResult(JSONObject response) throws Exception;
    }

    public interface CTAccountListener {
        void didFailWithError(String errorMessage, int errorCode);
    }

    public interface CTAccountValidationListener extends CTAccountListener {
        void onAccountValidated(CTPatronAccount account);

        void validationFailed();

        void onAccountInvalidated(CTPatronAccount account);
    }

    public interface CTItemCirculationListener extends CTAccountListener {
        void circulationRequestSuccessful(boolean success, String patronCode, CirculationAction action,
                                          String barcode, String title, String dueDate);
    }
}
