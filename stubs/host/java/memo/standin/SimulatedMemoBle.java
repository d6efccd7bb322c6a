/*
 * STAND-IN (test/run classpath only, used under Robolectric): the BLE side of a simulated Memo.
 * It shows up in BluetoothAdapter.startLeScan scans (ShadowMemoBluetoothAdapter), bonds with the
 * ACTION_BOND_STATE_CHANGED broadcasts (ShadowMemoBluetoothDevice), and acts as a GATT
 * peripheral: service 0000fff0-…, requests written to 0000fff2-…, replies notified on
 * 0000fff1-… (enabled through its 0x2902 descriptor), computed by the SimulatedMemo register
 * model. Robolectric's stock GATT shadow calls back synchronously inside the app's call; each
 * event the app triggers is re-posted to the main looper here, as the real stack delivers it
 * asynchronously.
 */
package memo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** A simulated Memo reachable over Bluetooth LE. Create and register it with MemoStandIns.addBle. */
public final class SimulatedMemoBle {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int DEFAULT_MTU = 23;
    /** A connection attempt to a memo out of range fails after this time (status 133), as on a phone. */
    public static final long CONNECT_TIMEOUT_MS = 30_000;
    /** GATT status of a failed connection attempt (GATT_ERROR). */
    public static final int GATT_ERROR = 133;

    private final SimulatedMemo memo;
    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private int rssi = -60;
    private volatile boolean inRange = true;
    private volatile boolean bondingAccepted = true;

    // GATT state of the current connection
    private BluetoothGatt gatt;
    private Link link;
    private boolean connected;
    private boolean notificationsOn;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    public SimulatedMemoBle(SimulatedMemo memo, String address) {
        this.memo = memo;
        this.address = address.toUpperCase();
    }

    /** Makes the memo known to the (shadow) Bluetooth stack of this test. Called by MemoStandIns. */
    void install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(memo.name());
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setCreatedBond(true); // createBond() starts bonding (ShadowMemoBluetoothDevice broadcasts)
        sd.setGattConnectionInterceptor(this::attach);
    }

    public SimulatedMemo memo() {
        return memo;
    }

    /** MAC address, e.g. "C0:FF:EE:00:00:01" (the app's ElencoMemo.MemoAddress). */
    public String address() {
        return address;
    }

    /** Advertised and system name, e.g. "GWD6788-SIM000001". */
    public String name() {
        return memo.name();
    }

    public BluetoothDevice device() {
        return device;
    }

    public int rssi() {
        return rssi;
    }

    public boolean inRange() {
        return inRange;
    }

    /** Out of range: not seen by scans, connections fail, a live connection drops. */
    public void setInRange(boolean inRange) {
        boolean was = this.inRange;
        this.inRange = inRange;
        if (was && !inRange) {
            dropConnection();
        } else if (!was && inRange) {
            ShadowMemoBluetoothAdapter.advertiseToActiveScans(this);
        }
    }

    /** false: pairing is refused (BOND_BONDING, then BOND_NONE). */
    public void setBondingAccepted(boolean accepted) {
        this.bondingAccepted = accepted;
    }

    boolean bondingAccepted() {
        return bondingAccepted;
    }

    /** Marks the memo as already paired (BOND_BONDED), so the app skips createBond(). */
    public void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    public int bondState() {
        return device.getBondState();
    }

    /** Advertising data: flags, the 16-bit service UUID 0xFFF0 and the complete local name. */
    public byte[] advertisement() {
        byte[] n = memo.name().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(0xF0);
        out.write(0xFF);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /** The memo drops the link (as when it goes out of range): the app gets STATE_DISCONNECTED. */
    public void dropConnection() {
        final BluetoothGatt g;
        final Link l;
        synchronized (this) {
            if (!connected) return;
            connected = false;
            notificationsOn = false;
            g = gatt;
            l = link;
        }
        main.post(() -> l.app.onConnectionStateChange(g, 8 /* GATT_CONN_TIMEOUT */, BluetoothProfile.STATE_DISCONNECTED));
    }

    // ---------------------------------------------------------------------------------------
    // GATT peripheral
    // ---------------------------------------------------------------------------------------

    /** Called by the stock shadow inside connectGatt(), after the app's callback is stored. */
    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt sg = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        Link l = new Link(sg.getGattCallback(), notify);
        // Link overrides only four callbacks. Any other callback (onMtuChanged,
        // onCharacteristicRead, onReadRemoteRssi and the rest) ends in BluetoothGattCallback's
        // empty default and never reaches the app. The Android framework delivers every one of
        // them to the app's callback.
        sg.setGattCallback(l);
        synchronized (this) {
            gatt = newGatt;
            link = l;
            connected = false;
            notificationsOn = false;
            rx.reset();
        }
        if (inRange) {
            main.post(() -> {
                synchronized (SimulatedMemoBle.this) {
                    if (gatt != newGatt || !inRange) return;
                }
                sg.notifyConnection(address); // -> Link.onConnectionStateChange(0, CONNECTED)
            });
        } else {
            main.postDelayed(() -> l.app.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED),
                    CONNECT_TIMEOUT_MS);
        }
    }

    /** Bytes written to fff2: reassembled into RTU frames, each answered by notifications. */
    private void received(BluetoothGatt g, byte[] chunk) {
        List<byte[]> replies = new ArrayList<>();
        int chunkSize;
        synchronized (this) {
            if (!connected) return;
            rx.write(chunk, 0, chunk.length);
            while (true) {
                byte[] buf = rx.toByteArray();
                int need = SimulatedMemo.expectedRequestLength(buf, buf.length);
                if (need < 0 || buf.length < need) break;
                byte[] frame = Arrays.copyOf(buf, need);
                rx.reset();
                rx.write(buf, need, buf.length - need);
                byte[] reply = memo.handleRequest(frame);
                if (reply == null) {
                    rx.reset(); // a frame the device did not take (e.g. bad CRC): resynchronise
                    break;
                }
                replies.add(reply);
            }
            // Notifications are always cut into 20-byte pieces (23 − 3), whatever MTU the app has
            // asked for. On a real link, a larger negotiated MTU lets one notification carry up to
            // MTU − 3 bytes.
            chunkSize = DEFAULT_MTU - 3;
        }
        for (byte[] reply : replies) {
            for (int off = 0; off < reply.length; off += chunkSize) {
                byte[] part = Arrays.copyOfRange(reply, off, Math.min(reply.length, off + chunkSize));
                main.post(() -> notifyApp(g, part));
            }
        }
    }

    private void notifyApp(BluetoothGatt g, byte[] value) {
        Link l;
        synchronized (this) {
            if (!connected || g != gatt || !notificationsOn) return; // a peripheral cannot notify then
            l = link;
        }
        l.notify.setValue(value); // the framework does this too, for getValue() and readCharacteristic
        l.app.onCharacteristicChanged(g, l.notify, value.clone());
    }

    /** Between the stock shadow and the app's callback: re-posts the events the app triggers, and answers writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (SimulatedMemoBle.this) {
                if (g != gatt) return;
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) notificationsOn = false;
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] request = c.getValue() == null ? new byte[0] : c.getValue().clone(); // copy now
            main.post(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (status == BluetoothGatt.GATT_SUCCESS && WRITE_CHARACTERISTIC.equals(c.getUuid())) {
                    received(g, request);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && NOTIFY_CHARACTERISTIC.equals(d.getCharacteristic().getUuid())) {
                byte[] v = d.getValue();
                synchronized (SimulatedMemoBle.this) {
                    notificationsOn = Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                            || Arrays.equals(v, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
            }
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }
    }
}
