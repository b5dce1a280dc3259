package com.pritetor.ctformshelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pritetor.ctsearchmanager.CTCatalogServices;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a form to a web service as one JSON object and reports the HTTP outcome through
 * formsListener, which must be set before the call.
 */
public class CTFormHelper {

    public CTFormHelperListener formsListener;

    private Context mContext;
    private int mStatusCode;

    public CTFormHelper(Context context) {
        mContext = context;
    }

    /**
     * Nested maps in the payload become nested JSON objects. A 2xx answer reports success with its
     * status; anything else reports failure with the status, or 0 when no answer came.
     */
    public void submitFormAsJSON(String url, Map<String, ?> payload) {
        final String body = new JSONObject(payload).toString();

        RequestQueue queue = CTCatalogServices.getRequestQueue(mContext);
        Log.d("WSUrl", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> formsListener.onFormDidSubmit(true, mStatusCode),
                error -> formsListener.onFormDidSubmit(false,
                        error.networkResponse == null ? 0 : error.networkResponse.statusCode)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                mStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        // One try only, so a slow answer does not submit the form twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(stringRequest);
    }

    public interface CTFormHelperListener {
        void onFormDidSubmit(boolean success, int statusCode);
    }
}
