/*
 * Callback pair that delivers either a new Location or an error message.
 */
package com.elmelix.dolo650.interfaces;

import android.location.Location;

public interface OnLocationUpdateListener {
    void onLocationChange(Location location);
    void onError(String errorMessage);
}
