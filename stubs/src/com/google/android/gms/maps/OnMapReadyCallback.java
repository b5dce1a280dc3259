// Stand-in for the Maps SDK's OnMapReadyCallback (Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
