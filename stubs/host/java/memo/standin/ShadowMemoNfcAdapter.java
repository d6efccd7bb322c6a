/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of android.nfc.NfcAdapter, used
 * under Robolectric to know which activity currently has NFC foreground dispatch on (the stock
 * shadow records the last enable and the last disable but never clears them), so that
 * SimulatedMemoNfc.tap() can deliver a tag the way Android does.
 */
package memo.standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Tracks foreground dispatch for NfcV tags in MemoStandIns. */
@Implements(NfcAdapter.class)
public class ShadowMemoNfcAdapter extends ShadowNfcAdapter {

    @Implementation
    @Override
    protected void enableForegroundDispatch(Activity activity, PendingIntent intent, IntentFilter[] filters, String[][] techLists) {
        super.enableForegroundDispatch(activity, intent, filters, techLists);
        MemoStandIns.setNfcForegroundActivity(activity, acceptsNfcV(techLists));
    }

    @Implementation
    @Override
    protected void disableForegroundDispatch(Activity activity) {
        super.disableForegroundDispatch(activity);
        MemoStandIns.clearNfcForegroundActivity(activity);
    }

    private static boolean acceptsNfcV(String[][] techLists) {
        if (techLists == null) return true; // no filter: every tag
        for (String[] list : techLists) {
            // Only an NfcV-only list counts; Android accepts any list whose every tech the tag
            // has.
            if (list != null && list.length == 1 && "android.nfc.tech.NfcV".equals(list[0])) return true;
        }
        return false;
    }
}
