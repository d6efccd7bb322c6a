package jalrorio.memoble;

import android.app.Application;
import android.content.res.Resources;

/**
 * Application class: keeps the app resources in a static field for the model classes, which have
 * no Context of their own.
 */
public class ParseApplication extends Application {
    /**
     * Null until Application.onCreate runs, which Android does before any activity starts.
     */
    public static Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        resources = getResources();
    }
}
