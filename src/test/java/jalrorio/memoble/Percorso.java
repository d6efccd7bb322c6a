package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the app's own screens the way the system would: starts the activity another one asked
 * for, and hands results back to the caller.
 */
public final class Percorso {

    private Percorso() {
    }

    /** Starts SplashScreen, lets its one second pass and opens the screen it starts. */
    public static MainActivity avviaApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return prossima(splash, MainActivity.class);
    }

    /** Opens the activity that {@code da} started last, checking that it is of the given class. */
    public static <T extends Activity> T prossima(Activity da, Class<T> attesa) {
        ShadowActivity shadow = shadowOf(da);
        Intent intent = shadow.getNextStartedActivity();
        while (shadow.getNextStartedActivityForResult() != null) ;
        shadow.clearNextStartedActivities();
        assertNotNull("no activity started by " + da.getClass().getSimpleName(), intent);
        assertEquals(attesa.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(attesa, copia(intent)).setup().get();
        attendi();
        return activity;
    }

    /** The intent as the system hands it on: its extras are copied, not shared with the caller. */
    private static Intent copia(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Delivers what {@code figlia} set as its result to {@code chiamante}, as finishing it would. */
    public static void restituisci(Activity figlia, Activity chiamante, Intent richiesta) {
        ShadowActivity shadow = shadowOf(figlia);
        Intent risultato = shadow.getResultIntent();
        shadowOf(chiamante).receiveResult(richiesta, shadow.getResultCode(), risultato == null ? null : copia(risultato));
        attendi();
    }

    /** Runs what is due on the main looper now. */
    public static void attendi() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text of a view tree, in order. */
    public static List<String> testi(View vista) {
        List<String> testi = new ArrayList<>();
        raccogli(vista, testi);
        return testi;
    }

    private static void raccogli(View vista, List<String> testi) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView) {
            CharSequence t = ((TextView) vista).getText();
            if (t != null && t.length() > 0) testi.add(t.toString());
        }
        if (vista instanceof ViewGroup) {
            ViewGroup gruppo = (ViewGroup) vista;
            for (int i = 0; i < gruppo.getChildCount(); i++) raccogli(gruppo.getChildAt(i), testi);
        }
    }
}
