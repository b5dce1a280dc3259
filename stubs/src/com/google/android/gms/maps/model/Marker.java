// Stand-in for the Maps SDK's Marker (Google Play services).
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
