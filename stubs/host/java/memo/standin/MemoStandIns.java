/*
 * STAND-IN registry (test/run classpath only, used under Robolectric): the simulated Memo devices
 * of the current test (BLE and NFC-V), the time-zone stand-in server and the device setup a test
 * starts with. MemoStandInApplication resets and fills it before every test; the custom shadows
 * (ShadowMemo*) look the devices up here.
 */
package memo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import jalrorio.memoble.Util.ServiziEsterni;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What a test uses. Before each test (MemoStandInApplication) there is one BLE memo in range,
 * {@link #ble()} (family BT1, "GWD6788-SIM000001", address {@link #DEFAULT_BLE_ADDRESS}, not
 * bonded), and one NFC memo, {@link #nfc()} (family DW2, "GWD6783-SIM000002"), delivered to the
 * app with {@code MemoStandIns.nfc().tap()}. Each one's register model is {@code .memo()}.
 */
public final class MemoStandIns {

    public static final String DEFAULT_BLE_ADDRESS = "C0:FF:EE:00:00:01";
    public static final SimulatedMemo.Family DEFAULT_BLE_FAMILY = SimulatedMemo.Family.BT1;
    public static final SimulatedMemo.Family DEFAULT_NFC_FAMILY = SimulatedMemo.Family.DW2;
    /** The phone's last known location at the start of a test (Milan). */
    public static final double DEFAULT_LATITUDE = 45.4642;
    public static final double DEFAULT_LONGITUDE = 9.1900;

    private static final Map<String, SimulatedMemoBle> BLE = new LinkedHashMap<>();
    private static final Map<String, SimulatedMemoNfc> NFC = new LinkedHashMap<>();
    private static WeakReference<Activity> nfcForeground = new WeakReference<>(null);
    private static int serials;

    private MemoStandIns() {
    }

    /** Forgets every simulated device (statics outlive a test). */
    public static synchronized void reset() {
        BLE.clear();
        NFC.clear();
        nfcForeground = new WeakReference<>(null);
        serials = 0;
    }

    // ---------------------------------------------------------------------------------------
    // BLE
    // ---------------------------------------------------------------------------------------

    /** The BLE memo installed before the test. */
    public static synchronized SimulatedMemoBle ble() {
        return BLE.isEmpty() ? null : BLE.values().iterator().next();
    }

    /** Adds a BLE memo of the family at the address (name "<prefix>-SIM<serial>"), in range, not bonded. */
    public static SimulatedMemoBle addBle(SimulatedMemo.Family family, String address) {
        return addBle(new SimulatedMemo(family, SimulatedMemo.defaultName(family, nextSerial())), address);
    }

    /** Adds a BLE memo around a register model of the test's own making. */
    public static SimulatedMemoBle addBle(SimulatedMemo memo, String address) {
        SimulatedMemoBle ble = new SimulatedMemoBle(memo, address);
        ble.install(RuntimeEnvironment.getApplication());
        synchronized (MemoStandIns.class) {
            BLE.put(ble.address(), ble);
        }
        ShadowMemoBluetoothAdapter.advertiseToActiveScans(ble);
        return ble;
    }

    /** Removes a BLE memo altogether (it no longer advertises or answers). */
    public static void removeBle(SimulatedMemoBle ble) {
        ble.setInRange(false);
        synchronized (MemoStandIns.class) {
            BLE.remove(ble.address());
        }
    }

    public static synchronized List<SimulatedMemoBle> bleMemos() {
        return new ArrayList<>(BLE.values());
    }

    public static synchronized SimulatedMemoBle bleFor(String address) {
        return address == null ? null : BLE.get(address.toUpperCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------------------------------
    // NFC
    // ---------------------------------------------------------------------------------------

    /** The NFC memo made before the test. */
    public static synchronized SimulatedMemoNfc nfc() {
        return NFC.isEmpty() ? null : NFC.values().iterator().next();
    }

    /** Adds an NFC memo of the family (name "<prefix>-SIM<serial>", UID from the serial). */
    public static SimulatedMemoNfc addNfc(SimulatedMemo.Family family) {
        int serial = nextSerial();
        return addNfc(new SimulatedMemo(family, SimulatedMemo.defaultName(family, serial)), SimulatedMemoNfc.defaultUid(serial));
    }

    /** Adds an NFC memo around a register model of the test's own making. */
    public static synchronized SimulatedMemoNfc addNfc(SimulatedMemo memo, byte[] uid) {
        SimulatedMemoNfc nfc = new SimulatedMemoNfc(memo, uid);
        NFC.put(Hex.plain(uid), nfc);
        return nfc;
    }

    /** The NFC memo whose tag has this id (Tag.getId()). */
    public static synchronized SimulatedMemoNfc nfcFor(byte[] tagId) {
        return tagId == null ? null : NFC.get(Hex.plain(tagId));
    }

    /** The activity that has NFC foreground dispatch for NfcV on, or null. */
    public static synchronized Activity nfcForegroundActivity() {
        return nfcForeground.get();
    }

    static synchronized void setNfcForegroundActivity(Activity activity, boolean acceptsNfcV) {
        nfcForeground = new WeakReference<>(acceptsNfcV ? activity : null);
    }

    static synchronized void clearNfcForegroundActivity(Activity activity) {
        if (nfcForeground.get() == activity) {
            nfcForeground = new WeakReference<>(null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Time-zone service, location
    // ---------------------------------------------------------------------------------------

    /** The loopback time-zone server (the app's setting points at it in every test). */
    public static TimeZoneStandInServer timeZoneServer() {
        return TimeZoneStandInServer.get();
    }

    /** Sets the app's time-zone API setting (Util.ServiziEsterni) to url. */
    public static void setTimeZoneApiUrl(Context context, String url) {
        context.getSharedPreferences(ServiziEsterni.PREFERENZE, Context.MODE_PRIVATE).edit()
                .putString(ServiziEsterni.CHIAVE_URL_FUSO_ORARIO, url).commit();
    }

    /** The phone's last known location (GPS and network providers), seen by the fused client too. */
    public static void setLastKnownLocation(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 5f : 30f);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Waiting for the app
    // ---------------------------------------------------------------------------------------

    /**
     * Runs the main looper's due tasks until condition holds or timeoutMs of real time pass (for
     * work on the app's background threads: NFC AsyncTasks, OkHttp callbacks). Fake-clock delays
     * (postDelayed) are not advanced: use shadowOf(getMainLooper()).idleFor(...) for those.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static synchronized int nextSerial() {
        return ++serials;
    }
}
