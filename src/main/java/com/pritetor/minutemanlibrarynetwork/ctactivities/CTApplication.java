/*
 * Sets up app-wide services when the process starts. These are a Google Analytics tracker, a
 * configuration manager asked to fetch four JSON configuration files from one base location, and,
 * on Android O and later, a default notification channel. Any exception while registering the
 * channel is logged instead of thrown, so startup goes on. A BeaconManager is built lazily on
 * first request and can be swapped through its setter.
 */
package com.pritetor.minutemanlibrarynetwork.ctactivities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.pritetor.ctutilities.CTConfigurationManager;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CTApplication extends Application {

    protected SharedPreferences prefs;
    Tracker tracker;
    GoogleAnalytics analytics;
    private static final String PROPERTY_ID = "UA-";

    CTConfigurationManager configurationManager;

    /**
     * Returns the tracker made in onCreate; it is null until onCreate has run.
     */
    public synchronized Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.analytics = GoogleAnalytics.getInstance(this);
        this.tracker = this.analytics.newTracker(PROPERTY_ID);
        configurationManager = new CTConfigurationManager(this);
        // Each call names a file and the base location it is fetched from; all four share the same
        // base.
        configurationManager.downloadConfigurationFromUrl("library.json","https://config.example/configurations/sample/");
        configurationManager.downloadConfigurationFromUrl("androidinterface.json","https://config.example/configurations/sample/");
        configurationManager.downloadConfigurationFromUrl("featureddatabases.json","https://config.example/configurations/sample/");
        configurationManager.downloadConfigurationFromUrl("locations.json","https://config.example/configurations/sample/");

        // Any exception from channel setup is caught and logged, so a failure here cannot stop the
        // application from starting.
        try{
            registerChannel();
        } catch(Exception e){
            Log.e("RegisterChannel",e.getLocalizedMessage());
        }
    }

    private void registerChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, so notifications posted on this channel must use
            // getPackageName() as their channel id.
            NotificationChannel chan = new NotificationChannel(getPackageName(),
                    "Standard", NotificationManager.IMPORTANCE_DEFAULT);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            chan.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chan);
            Log.e("CreateChannel", "createNotifChannel: created=" + getPackageName());
        }
    }

    private BeaconManager beaconManager = null;

    public BeaconManager getBeaconManager() {
        // Built on the first call and reused afterwards.
        if (this.beaconManager == null) {
            this.beaconManager = new BeaconManager(this);
        }
        return this.beaconManager;
    }

    /**
     * Passing null makes the next getBeaconManager call build a new instance.
     */
    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }
}
