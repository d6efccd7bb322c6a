/*
 * STAND-IN (test/run classpath only): custom Robolectric shadow of android.bluetooth.BluetoothAdapter,
 * used under Robolectric so that BluetoothAdapter.startLeScan reports the simulated Memos in range
 * (the stock shadow only records the callback).
 */
package memo.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * startLeScan: every simulated BLE memo in range advertises once, posted to the main looper;
 * getBondedDevices: also the paired simulated memos.
 */
@Implements(BluetoothAdapter.class)
public class ShadowMemoBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started && isEnabled()) {
            // Each memo is reported once per scan start. A real adapter keeps delivering
            // advertisements for as long as the scan runs.
            for (SimulatedMemoBle memo : MemoStandIns.bleMemos()) {
                advertise(this, memo, callback, serviceUuids);
            }
        }
        return started;
    }

    @Implementation
    @Override
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(null, callback);
    }

    /** The bonded devices include the simulated memos that are paired (BOND_BONDED). */
    @Implementation
    @Override
    protected Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bonded = new HashSet<>(super.getBondedDevices());
        for (SimulatedMemoBle memo : MemoStandIns.bleMemos()) {
            if (memo.bondState() == BluetoothDevice.BOND_BONDED) bonded.add(memo.device());
        }
        return bonded;
    }

    /** A memo that comes into range is seen by scans already running. */
    static void advertiseToActiveScans(SimulatedMemoBle memo) {
        ShadowBluetoothAdapter shadow = shadowOf(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadow.getLeScanCallbacks())) {
            advertise(shadow, memo, cb, null);
        }
    }

    private static void advertise(ShadowBluetoothAdapter shadow, SimulatedMemoBle memo,
                                  BluetoothAdapter.LeScanCallback cb, UUID[] filter) {
        if (filter != null && filter.length > 0) {
            boolean match = false;
            for (UUID u : filter) match |= SimulatedMemoBle.SERVICE.equals(u);
            if (!match) return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // still scanning, still in range, Bluetooth still on
            if (memo.inRange() && shadow.getLeScanCallbacks().contains(cb)
                    && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                cb.onLeScan(memo.device(), memo.rssi(), memo.advertisement());
            }
        });
    }
}
