/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of
 * com.google.android.gms.common.api.GoogleApi, used under Robolectric, where Google Play services
 * do not run. Its constructors would register the client with the Play services connection
 * manager, whose background thread then fails (no Play services, no manifest meta-data) or puts
 * up a "Google Play services missing" dialog. Here a client object is inert: the calls the app
 * makes are answered by their own shadows (ShadowMemoFusedLocationProviderClient).
 */
package memo.standin;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GoogleApi constructors the app reaches do nothing (no connection to Play services is set
 * up): LocationServices.getFusedLocationProviderClient(activity) builds a
 * FusedLocationProviderClient(Activity), which calls GoogleApi(Activity, Api, ApiOptions,
 * StatusExceptionMapper), which calls this(Activity, Api, ApiOptions, Settings).
 */
@Implements(value = GoogleApi.class, isInAndroidSdk = false)
public class ShadowMemoGoogleApi {

    /**
     * This body is empty, whereas Play services' GoogleApi sets up its client connection here.
     */
    @Implementation
    protected void __constructor__(Activity activity, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
    }

    @Implementation
    protected void __constructor__(Activity activity, Api<?> api, Api.ApiOptions options, StatusExceptionMapper mapper) {
    }
}
