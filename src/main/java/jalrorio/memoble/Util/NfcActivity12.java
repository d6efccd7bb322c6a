package jalrorio.memoble.Util;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the NFC screens: once enableBeam() is called, NfcV tags are delivered to this activity
 * (onNewIntent) through foreground dispatch while it is in the foreground. The PendingIntent is
 * mutable, as Android 12 requires for the tag extra to be filled in.
 */
public abstract class NfcActivity12 extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Kept so that onResume can turn dispatch on again after each pause.
     */
    private boolean dispatchRichiesto = false;
    /**
     * enableForegroundDispatch may only be called while the activity is resumed (Android throws
     * IllegalStateException otherwise); this flag tracks that.
     */
    private boolean inPrimoPiano = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on devices without NFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    public NfcAdapter getNfcAdapter() {
        return nfcAdapter;
    }

    /**
     * Turns on NFC-V foreground dispatch, now if the activity is resumed, otherwise at the next
     * onResume (it is usually called from onCreate). Dispatch is turned on again at every
     * onResume, since subclasses turn it off in onPause.
     */
    public void enableBeam() {
        dispatchRichiesto = true;
        if (pendingIntent == null) {
            // SINGLE_TOP makes the tag intent reach this instance through onNewIntent rather than
            // start a new one.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Built once and reused for every later enableBeam and onResume.
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        }
        if (inPrimoPiano) {
            abilitaDispatch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inPrimoPiano = true;
        if (dispatchRichiesto) {
            abilitaDispatch();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so an enableBeam made between now and the next onResume
        // only records the request.
        inPrimoPiano = false;
        super.onPause();
    }

    private void abilitaDispatch() {
        // Without NFC the request stays recorded, but dispatch never starts.
        if (nfcAdapter == null) {
            return;
        }
        IntentFilter[] filtri = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
        String[][] tecnologie = new String[][]{{NfcV.class.getName()}};
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filtri, tecnologie);
    }
}
