package jalrorio.memoble;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: SplashScreen opens the memo list, and a memo added from it lands under its tab. */
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Test
    public void splashOpensListAndVirtualMemoAppearsUnderItsTab() {
        MainActivity main = Percorso.avviaApp();
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        View aggiungi = main.findViewById(R.id.llaggiunginuovomemo);
        assertEquals(View.VISIBLE, aggiungi.getVisibility());

        Percorso.aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(1, lista.getAdapter().getCount());
        main.findViewById(R.id.llTab3).performClick();      // BLE, two channels
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(View.GONE, aggiungi.getVisibility());
        main.findViewById(R.id.llTab2).performClick();      // BLE, one channel
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, aggiungi.getVisibility());
    }
}
