package jalrorio.memoble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in its host, Robolectric, as a user would open it: the stand-in application grants
 * the permissions asked on first launch, SplashScreen starts and its one second passes, then the
 * texts of the screen it shows are printed and the screen is drawn to target/avvio/MainActivity.png.
 * Not a test (surefire does not pick up this name): README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioApp {

    @Test
    public void avvia() throws Exception {
        MainActivity main = Percorso.avviaApp();
        View schermo = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        for (String testo : Percorso.testi(schermo)) System.out.println(testo);

        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // when avviaApp returns.
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels into the
        // bitmap.
        schermo.draw(new Canvas(immagine));
        File png = new File("target/avvio/MainActivity.png");
        // The path is relative to the working directory, and mkdirs lets the first run write it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png.getAbsolutePath());
    }
}
