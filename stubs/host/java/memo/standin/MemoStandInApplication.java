/*
 * STAND-IN (test/run classpath only): the test Application used under Robolectric
 * (src/test/resources/robolectric.properties: application=memo.standin.MemoStandInApplication).
 * It extends the app's ParseApplication and, before every test's first activity, sets the phone
 * up: Bluetooth and NFC present and on, permissions granted, location on with a last known
 * location, the simulated Memos (MemoStandIns) in place, and the time-zone setting pointed at the
 * loopback stand-in server. Statics that outlive a test are reset here.
 */
package memo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;

import com.karumi.dexter.Dexter;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import jalrorio.memoble.DataBaseHelper;
import jalrorio.memoble.MainActivity;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.ParseApplication;

/** Robolectric creates a new Application, and runs onCreate, before every test. */
public class MemoStandInApplication extends ParseApplication {

    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.NFC, Manifest.permission.ACTIVITY_RECOGNITION,
            // normal permissions, granted at install on a phone
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    @Override
    public void onCreate() {
        resetStatics();
        super.onCreate();

        shadowOf(this).grantPermissions(PERMISSIONS);

        ShadowPackageManager pm = shadowOf(getPackageManager());
        for (String feature : new String[]{PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_BLUETOOTH_LE,
                PackageManager.FEATURE_NFC, PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_LOCATION_GPS,
                PackageManager.FEATURE_LOCATION_NETWORK}) {
            pm.setSystemFeature(feature, true); // NFC: before the first NfcAdapter.getDefaultAdapter
        }

        BluetoothAdapter bt = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bt).setEnabled(true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null) {
            shadowOf(nfc).setEnabled(true);
        }

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MemoStandIns.setLastKnownLocation(MemoStandIns.DEFAULT_LATITUDE, MemoStandIns.DEFAULT_LONGITUDE);

        MemoStandIns.addBle(MemoStandIns.DEFAULT_BLE_FAMILY, MemoStandIns.DEFAULT_BLE_ADDRESS);
        MemoStandIns.addNfc(MemoStandIns.DEFAULT_NFC_FAMILY);

        MemoStandIns.setTimeZoneApiUrl(this, MemoStandIns.timeZoneServer().baseUrl());
    }

    /** Statics of the stand-ins, of Dexter and of the app, which outlive a test in the sandbox. */
    static void resetStatics() {
        MemoStandIns.reset();
        // A request left pending by a previous test would make every Dexter check fail (REQUEST_ONGOING).
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // The app's database singleton still holds the previous test's Application and file.
        try {
            DataBaseHelper old = ReflectionHelpers.getStaticField(DataBaseHelper.class, "istanza");
            if (old != null) old.close();
            ReflectionHelpers.setStaticField(DataBaseHelper.class, "istanza", null);
        } catch (RuntimeException ignored) {
            // field renamed: nothing cached to reset
        }
        try {
            ReflectionHelpers.setStaticField(MainActivity.class, "ultimoMemoAggiunto", "");
        } catch (RuntimeException ignored) {
        }
        ModelDatiParametrizzazioneOrologio.hasGiorno1BeenChanged = false;
    }
}
