// Stand-in for the Estimote beacon SDK's BeaconManager, a device SDK that is not served.
// CTApplication only creates and keeps one.
package com.estimote.sdk;

import android.content.Context;

public class BeaconManager {

    public BeaconManager(Context context) {
    }
}
