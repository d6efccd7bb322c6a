/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of
 * com.google.android.gms.location.FusedLocationProviderClient, used under Robolectric because
 * Google Play services do not run there. getLastLocation() answers from Robolectric's
 * LocationManager (ShadowLocationManager's last known locations), as the fused provider would.
 */
package memo.standin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** getLastLocation(): the newest last known location of the enabled providers, or null. */
@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class ShadowMemoFusedLocationProviderClient extends ShadowMemoGoogleApi {

    private static final String[] PROVIDERS = {
            LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    @Implementation
    protected Task<Location> getLastLocation() {
        Context context = RuntimeEnvironment.getApplication();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException(
                    "Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations."));
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isLocationEnabled()) {
            return Tasks.forResult(null);
        }
        Location best = null;
        // The result is the newest fix among these providers, whereas Play services' fused
        // provider computes its own estimate.
        for (String provider : PROVIDERS) {
            Location l;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (RuntimeException e) { // unknown provider or no permission for it
                continue;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return Tasks.forResult(best == null ? null : new Location(best));
    }
}
