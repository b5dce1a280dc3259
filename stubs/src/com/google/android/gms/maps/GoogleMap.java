// Stand-in for the Maps SDK's GoogleMap (Google Play services): keeps its markers as labelled
// rows of its MapView and the last camera update; a tap on a row goes to the marker listener.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private OnMarkerClickListener markerClickListener;
    CameraUpdate camera;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getTitle());
        TextView label = new TextView(mapView.getContext());
        label.setText(marker.getTitle());
        label.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        mapView.addView(label);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
