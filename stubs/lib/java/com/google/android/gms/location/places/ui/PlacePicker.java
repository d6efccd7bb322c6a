// Stand-in replacement for the PlacePicker of the retired Google Places picker
// (com.google.android.gms.location.places.ui), which no package registry serves any more. It
// holds only what this app uses: reading the place back from the picker screen's result, which
// carries the position as the double extras "latitude" and "longitude".
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static Place getPlace(Intent data, Context context) {
        double latitudine = data.getDoubleExtra("latitude", 0);
        double longitudine = data.getDoubleExtra("longitude", 0);
        final LatLng latLng = new LatLng(latitudine, longitudine);
        return () -> latLng;
    }
}
