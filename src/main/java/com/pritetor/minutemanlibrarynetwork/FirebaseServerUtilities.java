/*
 * Registers this device's messaging token with a remote web service. sendRegistrationToServer
 * starts a RegisterTask. Off the main thread, its doInBackground gathers the stored token, the
 * Android id, the given barcode and home library, and OS details, then calls post. post writes the
 * map as a form-encoded body and checks the response status. It logs network and status failures
 * instead of throwing them to the task.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.pritetor.minutemanlibrarynetwork.ctobjects.CTLibrary;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

        public class FirebaseServerUtilities {

            private static CTLibrary currentLibrary;

            public static void sendRegistrationToServer(Context context, String barcode, String homeLibrary) {
                // Always passes exactly two arguments, which doInBackground reads as params[0] and
                // params[1].
                new RegisterTask(context).execute(barcode, homeLibrary);

            }

            /**
             * A malformed endpoint raises IllegalArgumentException before any connection is made.
             * Everything after that, including the status check, is caught and logged within this
             * method.
             */
            private static void post(String endpoint, Map<String, String> params) throws IOException {
                URL url = null;
                try {
                    url = new URL(endpoint);
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("invalid url: " + endpoint);
                }
                StringBuilder bodyBuilder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                // constructs the POST body using the parameters
                while (iterator.hasNext()) {
                    Map.Entry<String, String> param = iterator.next();
                    bodyBuilder.append(param.getKey()).append('=')
                            .append(param.getValue());
                    if (iterator.hasNext()) {
                        bodyBuilder.append('&');
                    }
                }
                String body = bodyBuilder.toString();
                Log.v("FirebaseServerUtilities", "Posting to " + url);
                // getBytes uses the platform default charset. The fixed streaming length below is
                // this byte count, not the character count, and exactly these bytes are written.
                byte[] bytes = body.getBytes();
                HttpURLConnection conn = null;

                try {
                    Log.e("URL", "> " + url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setFixedLengthStreamingMode(bytes.length);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    // post the request
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                    // handle the response
                    Log.d("Response from Server:", conn.getResponseMessage());
                    int status = conn.getResponseCode();
                    if (status != 200) {
                        // This IOException is caught by the catch below, so a non-200 response is
                        // only logged.
                        throw new IOException("Post failed with error code " + status);
                    }

                } catch (Exception e) {
                    Log.d("Error", e.toString());
                } finally {
                    // Runs whether the post succeeded or failed, so the connection is released
                    // either way.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }


            private static class RegisterTask
                    extends AsyncTask<String, Void, Void> {

                private Context mContext;

                public RegisterTask(Context context) {
                    mContext = context;
                }

                @Override
                protected Void doInBackground(String... params) {
                    try {
                        String barcode = params[0];
                        String homeLibrary = params[1];
                        // Register on our server
                        Map<String, String> data = new HashMap<String, String>();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                        // "0" is sent as the token when none has been saved yet.
                        data.put("token",  prefs.getString("Token", "0"));
                        data.put("name", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                        data.put("barcode", URLEncoder.encode(barcode, "utf-8"));
                        data.put("code", "minlib");
                        data.put("homelibrary", URLEncoder.encode(homeLibrary, "utf-8"));
                        data.put("version", Build.VERSION.RELEASE);
                        // The barcode, home library and model are URL-encoded, since they can
                        // contain spaces, '&' or '='. The other values are sent as they are.
                        data.put("os", URLEncoder.encode(Build.MODEL, "utf-8"));

                        FirebaseServerUtilities.post("https://webservices.example/v1/register/", data);
                    } catch (Exception e) {
                    }
                    // Any failure above, including an exception from post, is dropped by the
                    // catch, so the task always ends with null.
                    return null;
                }

                protected void onPostExecute() {

                }
            }
        }
