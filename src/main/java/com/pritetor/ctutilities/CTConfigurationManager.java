package com.pritetor.ctutilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.pritetor.ctsearchmanager.CTCatalogServices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps the app's JSON configuration files. A downloaded copy is stored in app-private files
 * under the same name; readers get that copy, or the bundled res/raw copy of the same name
 * (library.json is R.raw.library) when none is stored or it can't be parsed.
 */
public class CTConfigurationManager {

    private Context mContext;

    public CTConfigurationManager(Context context) {
        mContext = context;
    }

    /**
     * Fetches baseUrl + fileName and stores the body only when it parses as JSON, so a failed or
     * garbled download keeps the previous copy.
     */
    public void downloadConfigurationFromUrl(final String fileName, String baseUrl) {
        RequestQueue queue = CTCatalogServices.getRequestQueue(mContext);
        String url = baseUrl + fileName;
        Log.d("WSUrl", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject || json instanceof JSONArray) {
                            OutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                            out.write(response.getBytes("UTF-8"));
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e("downloadConfiguration", fileName + ": " + e);
                    }
                },
                error -> Log.e("downloadConfiguration", fileName + ": " + error));
        queue.add(stringRequest);
    }

    public JSONObject JSONConfigurationFileAsObject(String fileName) {
        Object json = readConfiguration(fileName);
        return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
    }

    public JSONArray JSONConfigurationFileAsArray(String fileName) {
        Object json = readConfiguration(fileName);
        return json instanceof JSONArray ? (JSONArray) json : new JSONArray();
    }

    private Object readConfiguration(String fileName) {
        try {
            Object stored = new JSONTokener(readStream(mContext.openFileInput(fileName))).nextValue();
            if (stored instanceof JSONObject || stored instanceof JSONArray) {
                return stored;
            }
        } catch (Exception e) {
            Log.e("readConfiguration", "No stored copy of " + fileName + ": " + e);
        }

        // Fall back to the bundled copy
        try {
            int rawId = mContext.getResources().getIdentifier(
                    fileName.replace(".json", ""), "raw", mContext.getPackageName());
            return new JSONTokener(readStream(mContext.getResources().openRawResource(rawId))).nextValue();
        } catch (Exception e) {
            Log.e("readConfiguration", "No bundled copy of " + fileName + ": " + e);
            return null;
        }
    }

    private static String readStream(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        inputStream.close();
        return builder.toString();
    }
}
