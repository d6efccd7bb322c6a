/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of android.bluetooth.BluetoothDevice,
 * used under Robolectric so that createBond() on a simulated Memo sends the
 * ACTION_BOND_STATE_CHANGED broadcasts the app waits for (the stock shadow sends none).
 */
package memo.standin;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** createBond(): BOND_BONDING, then BOND_BONDED (or BOND_NONE if the memo refuses), each broadcast. */
@Implements(BluetoothDevice.class)
public class ShadowMemoBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected boolean createBond() {
        SimulatedMemoBle memo = MemoStandIns.bleFor(realDevice.getAddress());
        if (memo == null) {
            return super.createBond();
        }
        if (getBondState() != BluetoothDevice.BOND_NONE || !memo.inRange()) {
            return false;
        }
        setBondState(BluetoothDevice.BOND_BONDING);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> broadcast(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE));
        // Bonding resolves on the main looper's next idle, with no pairing delay or dialog, unlike
        // a real Android bond.
        main.post(() -> {
            int result = memo.bondingAccepted() && memo.inRange() ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
            setBondState(result);
            broadcast(result, BluetoothDevice.BOND_BONDING);
        });
        return true;
    }

    private void broadcast(int state, int previous) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }
}
