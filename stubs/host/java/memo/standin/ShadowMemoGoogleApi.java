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
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Every GoogleApi constructor does nothing (no connection to Play services is set up). */
@Implements(value = GoogleApi.class, isInAndroidSdk = false)
public class ShadowMemoGoogleApi {

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Looper looper) {
    }

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, Looper looper, StatusExceptionMapper mapper) {
    }

    @Implementation
    protected void __constructor__(Activity activity, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
    }

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
    }

    @Implementation
    protected void __constructor__(Activity activity, Api<?> api, Api.ApiOptions options, StatusExceptionMapper mapper) {
    }

    @Implementation
    protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, StatusExceptionMapper mapper) {
    }
}
