// Stand-in replacement for the Place type of the retired Google Places picker
// (com.google.android.gms.location.places), which no package registry serves any more. It holds
// only what this app uses: the picked position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
