package jalrorio.memoble;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: SplashScreen opens the memo list, empty at first, which offers to add a memo. */
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Test
    public void splashApreLElencoDeiMemo() {
        MainActivity main = Percorso.avviaApp();
        // The add-memo row shows only while the current tab has no memos, so this checks that the
        // list starts empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llaggiunginuovomemo).getVisibility());
    }
}
