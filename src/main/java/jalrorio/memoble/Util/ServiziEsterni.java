package jalrorio.memoble.Util;

import android.content.Context;

/**
 * Addresses of the web services the app calls, read from the app's settings so that they can be
 * pointed elsewhere (e.g. at a local stand-in under test); the defaults are the production ones.
 */
public final class ServiziEsterni {

    /** SharedPreferences file of these settings. */
    public static final String PREFERENZE = "servizi_esterni";
    /** Key of the time-zone API base address (without the query string). */
    public static final String CHIAVE_URL_FUSO_ORARIO = "url_fuso_orario";
    public static final String URL_FUSO_ORARIO_PREDEFINITO = "https://maps.googleapis.com/maps/api/timezone/json";

    private ServiziEsterni() {
    }

    /** Base address of the time-zone API; "?location=…&timestamp=…&key=…" is appended by the callers. */
    public static String urlFusoOrario(Context context) {
        // Read at every call, so a changed setting applies to the next request. With the key
        // unset, the default is returned.
        return context.getSharedPreferences(PREFERENZE, Context.MODE_PRIVATE)
                .getString(CHIAVE_URL_FUSO_ORARIO, URL_FUSO_ORARIO_PREDEFINITO);
    }
}
