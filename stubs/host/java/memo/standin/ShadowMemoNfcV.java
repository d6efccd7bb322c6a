/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of android.nfc.tech.NfcV, used
 * under Robolectric so that NfcV.transceive reaches the simulated Memo tag (the stock framework
 * code throws "Call connect() first!" and Robolectric has no NfcV shadow).
 */
package memo.standin;

import android.nfc.TagLostException;
import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/** connect/transceive/getMaxTransceiveLength of an NfcV answered by the SimulatedMemoNfc with the tag's UID. */
@Implements(NfcV.class)
public class ShadowMemoNfcV extends ShadowBasicTagTechnology {

    @RealObject
    private NfcV realNfcV;

    private SimulatedMemoNfc memo() {
        return MemoStandIns.nfcFor(realNfcV.getTag().getId());
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        SimulatedMemoNfc memo = memo();
        if (memo != null && !memo.inField()) {
            throw new TagLostException("Tag was lost.");
        }
        super.connect();
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        SimulatedMemoNfc memo = memo();
        if (memo == null) {
            throw new TagLostException("Tag was lost.");
        }
        return memo.transceive(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        // Fixed at 253 here; the real NfcV gets this limit from the device's NFC service.
        return 253;
    }
}
