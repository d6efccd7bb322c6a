/*
 * Scans for Bluetooth LE devices for five seconds and lists those whose system name, or the local
 * name parsed from the scan record, starts with GWD6788 or GWD6789. Tapping a row stops the scan.
 * If the device is already bonded, its address is added to the ElencoMemo table when missing and
 * DeviceControlActivityNewSincro opens with that address. Otherwise bonding starts, and mReceiver
 * finishes the same path once the bond state becomes bonded, or closes the screen if it falls back
 * to none. On Android 12 and later a missing scan permission diverts every scan start into a
 * permission request, and the scan restarts once it is granted.
 */
package jalrorio.memoble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jalrorio.memoble.Model.AdapterElencoDispositiviBluetooth;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/**
 * Lista dispositivi ble, solo per le connessioni iniziali
 */
public class ElencoMemoBluetooth extends AppCompatActivity {

  /**
   * Request code that onActivityResult matches to the enable-Bluetooth prompt started in onResume.
   */
  private static final int REQUEST_ENABLE_BT = 1;
  // Stops scanning after 5 seconds.
  private static final long SCAN_PERIOD = 5000;
  View appBarLayout;
  private TextView tv_appbar;
  private ImageView ivback;
  /**
   * Filled once in onCreate by loadElencoMemoConnessi, with one ModelMemo per ElencoMemo row.
   */
  ArrayList<ModelMemo> elenco_nomi_memo_db;
  private DataBaseHelper db;
  private Handler mHandler;
  private BluetoothAdapter mBluetoothAdapter;
  /**
   * True from startLeScan until a stop; the click listener reads it to end a running scan before
   * bonding or connecting.
   */
  private boolean mScanning;
  private ListView lista;
  private AdapterElencoDispositiviBluetooth adapter;
  /**
   * Backing list of the adapter, so a list position indexes the same device; only the scan
   * callback appends to it.
   */
  private ArrayList<BluetoothDevice> elenco_dispositivi;
  /**
   * Set on each tap so that mReceiver, which gets no device from the tap, knows which address to
   * store and open.
   */
  private BluetoothDevice dispositivo_scelto;
  private final BluetoothAdapter.LeScanCallback mLeScanCallback =
          new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
              // The work is posted to the UI thread because it changes the list that the ListView
              // adapter reads.
              runOnUiThread(() -> {
                BleAdvertisedData bleAdvertisedData = new BleUtil().parseAdertisedData(scanRecord);
                // When the system holds no name for the device, the Complete Local Name parsed
                // from the raw advertisement is used instead; a device with neither name is
                // ignored.
                String name = device.getName();
                if (name == null) {
                  name = bleAdvertisedData.getName();
                }
                if (name != null) {
                  adapter.notifyDataSetChanged();
                  // The match ignores case through toUpperCase; for example "gwd6789-A" becomes
                  // "GWD6789-A" and matches.
                  if (name.toUpperCase().startsWith("GWD6788")
                          || name.toUpperCase().startsWith("GWD6789")) {
                    // A device is reported many times during one scan, so the contains check keeps
                    // a single row for each address.
                    if (!elenco_dispositivi.contains(device)) {
                      elenco_dispositivi.add(device);
                    }
                    adapter.notifyDataSetChanged();
                  }
                }
              });
            }
          };
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Any bond change after registration is handled against dispositivo_scelto, the device from
      // the last tap.
      if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
        // ERROR is the fallback value when the extra is absent, and neither case below matches it.
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        switch (bondState) {
          case BluetoothDevice.BOND_BONDED:
            try {
              Intent intent2 = new Intent(ElencoMemoBluetooth.this, DeviceControlActivityNewSincro.class);
              intent2.putExtra("DEVICE_ADDRESS", dispositivo_scelto.getAddress());
              // Same lookup as the click path: a row is inserted only if this address is not
              // stored yet.
              Cursor cursor = db.queryDb("select * from ElencoMemo where " + "MemoAddress='" + escapeSql(dispositivo_scelto.getAddress()) + "'");
              cursor.moveToFirst();
              if (cursor.getCount() <= 0) {

                Date mydate = new Date();
                Log.i("QUERY_AGGIUNTA", "insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + dispositivo_scelto.getAddress() + "','" + dispositivo_scelto.getName() + "'," + mydate.getTime() + "," + mydate.getTime() + ")");

                db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + escapeSql(dispositivo_scelto.getAddress()) + "','" + escapeSql(dispositivo_scelto.getName()) + "'," + mydate.getTime() + "," + mydate.getTime() + ")");
                // The helper is closed here; the click listener reopens it when a later query
                // throws IllegalStateException.
                db.close();
              }
              // Navigation happens whether or not a row was inserted.
              startActivity(intent2);

            } catch (Exception e) {
              // Any failure in the lookup or insert is only printed, and the control screen is not
              // opened.
              e.printStackTrace();
            }
            break;
          // Reached when bonding fails or is refused; the dialog's OK button closes this screen.
          case BluetoothDevice.BOND_NONE:
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(ElencoMemoBluetooth.this);
            alertdialogbuilder.setTitle(R.string.info);
            alertdialogbuilder.setMessage(R.string.warning_associazione);
            alertdialogbuilder.setPositiveButton("Ok", (dialog, which) -> {
              finish();
              dialog.cancel();
            });

            AlertDialog alertDialog = alertdialogbuilder.create();
            alertDialog.show();

            break;
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aggiunta_memo_elenco_trovati);
    appBarLayout = findViewById(R.id.appBar_layout);
    tv_appbar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
    tv_appbar.setText(R.string.connessione_nuovo_memo);

    ivback = (ImageView) appBarLayout.findViewById(R.id.ivBack);
    ivback.setOnClickListener(v -> finish());
    // Created on the main thread; scanLeDevice uses it to post the timed scan stop.
    mHandler = new Handler();
    db = new DataBaseHelper(this);
    elenco_nomi_memo_db = new ArrayList<>();
    // Stored memos are loaded before any scan starts.
    loadElencoMemoConnessi();
    elenco_dispositivi = new ArrayList<>();
    lista = (ListView) findViewById(
            R.id.lvElencoDispositiviTrovati);
    // Use this check to determine whether BLE is supported on the device. Then
    // you can
    // selectively disable BLE-related features.
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Toast.makeText(this, R.string.ble_not_supported,
              Toast.LENGTH_SHORT).show();
      finish();
    }

    // Initializes a Bluetooth adapter through
    // BluetoothManager.
    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();

    // Checks if Bluetooth is supported on the device.
    if (mBluetoothAdapter == null) {
      Toast.makeText(this, R.string.error_bluetooth_not_supported,
              Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    adapter = new AdapterElencoDispositiviBluetooth(this, elenco_dispositivi);
    lista.setAdapter(adapter);

    // Scanning starts before the receiver is registered, so bond results of later taps are caught.
    scanLeDevice(true);
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    registerReceiver(mReceiver, filter);

    lista.setOnItemClickListener((parent, view, position, id) -> {
      BluetoothDevice device = elenco_dispositivi.get(position);
      dispositivo_scelto = device;
      if (device == null)
        return;
      // Stops the scan so it does not keep running while a bond or connection is made.
      if (mScanning) {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mScanning = false;
      }
      // Bonded devices go straight to the control screen. Others get createBond, whose result
      // arrives through mReceiver.
      if (dispositivo_scelto.getBondState() == BluetoothDevice.BOND_BONDED) {
        Cursor cursor = null;
        try {
          cursor = db.queryDb("select * from ElencoMemo where " + "MemoAddress='" + escapeSql(device.getAddress()) + "'");
          cursor.moveToFirst();
          if (cursor.getCount() <= 0) {

            Date mydate = new Date();
            Log.i("QUERY_AGGIUNTA", "insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + dispositivo_scelto.getAddress() + "','" + dispositivo_scelto.getName() + "'," + mydate.getTime() + "," + mydate.getTime() + ")");

            db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + escapeSql(device.getAddress()) + "','" + escapeSql(device.getName()) + "'," + mydate.getTime() + "," + mydate.getTime() + ")");

          }

        } catch (IllegalStateException e) {
          // Reopening leaves cursor null, so the finally block repeats the lookup and insert on
          // the reopened database.
          db.openDataBase();
        } finally {
          // cursor stays null only when the first query threw; after a normal run the finally
          // block skips straight to navigation.
          if (cursor == null) {
            cursor = db.queryDb("select * from ElencoMemo where " + "MemoAddress='" + escapeSql(device.getAddress()) + "'");
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {

              Date mydate = new Date();

              db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + escapeSql(device.getAddress()) + "','" + escapeSql(device.getName()) + "'," + mydate.getTime() + "," + mydate.getTime() + ")");

            }
          }

          // Sits in the finally block, so it runs after both the normal path and the reopen path.
          Intent intent = new Intent(ElencoMemoBluetooth.this, DeviceControlActivityNewSincro.class);
          intent.putExtra("DEVICE_ADDRESS", device.getAddress());
          // The uppercase name is kept for MainActivity. A device listed by its advertised name
          // may still have no system name; the read then sets it.
          if (device.getName() != null)
            MainActivity.ultimoMemoAggiunto = device.getName().toUpperCase();
          startActivity(intent);
        }
      } else {
        // Bonding is asynchronous; the outcome is delivered as ACTION_BOND_STATE_CHANGED to
        // mReceiver.
        device.createBond();

      }

    });

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume with Bluetooth off asks the system to turn it on, and onActivityResult handles
    // the answer.
    if (!mBluetoothAdapter.isEnabled()) {
      if (!mBluetoothAdapter.isEnabled()) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Refusing to turn Bluetooth on closes this screen, since nothing can be scanned; once it is
    // on, the scan that found nothing with Bluetooth off starts again.
    if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
      finish();
    } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
      scanLeDevice(true);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Scanning restarts only from onCreate, onActivityResult or the permission result, not when
    // the screen resumes.
    scanLeDevice(false);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Without an adapter onCreate returned before registering the receiver.
    if (mBluetoothAdapter != null)
      unregisterReceiver(mReceiver);
  }

  /**
   * Request code that links the permission request in scanLeDevice to onRequestPermissionsResult.
   */
  private static final int BT_PERMISSIONS = 20;

  @SuppressLint("MissingPermission")
  private void scanLeDevice(final boolean enable) {
    // The check applies only from Android 12 (API 31). BLUETOOTH_CONNECT is requested alongside
    // because reading names and bonding need it there. The method returns without scanning until
    // permission arrives.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
            != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, BT_PERMISSIONS);
      return;
    }
    if (enable) {
      // Stops scanning after a pre-defined scan period.
      mHandler.postDelayed(() -> {
        // Runs SCAN_PERIOD (5000 ms) after the start and clears mScanning, so a later tap does not
        // stop an already-ended scan.
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
      }, SCAN_PERIOD);

      mScanning = true;
      mBluetoothAdapter.startLeScan(mLeScanCallback);
    } else {
      mScanning = false;
      mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == BT_PERMISSIONS) {
      // Only the first result, BLUETOOTH_SCAN, decides whether the scan restarts.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        scanLeDevice(true);
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  // Doubles single quotes so the value can sit inside a quoted SQL literal
  private static String escapeSql(String value) {
    // For example O'Neil becomes O''Neil. String.valueOf turns a null value into the text "null",
    // so no exception is raised.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Reads the scan record as a series of AD structures, each made of a length byte, a type byte
   * and length-1 data bytes.
   */
  public final class BleUtil {

    public BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
      List<UUID> uuids = new ArrayList<UUID>();
      String name = null;
      if (advertisedData == null) {
        return new BleAdvertisedData(uuids, name);
      }
      ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
      // At least three bytes must remain to hold a length, a type and some data.
      while (buffer.remaining() > 2) {
        // The mask reads the length as unsigned, so 0xC8 is 200 rather than -56.
        int length = buffer.get() & 0xFF;
        // A zero length marks the padding after the last structure.
        if (length == 0)
          break;
        // The length counts the type byte plus the data, so a structure claiming more bytes than
        // remain ends parsing.
        if (length > buffer.remaining())
          break;

        byte type = buffer.get();
        switch (type) {
          case 0x02: // Partial list of 16-bit UUIDs
          case 0x03: // Complete list of 16-bit UUIDs
            // length still includes the type byte. For length 5 two UUIDs are read (5 to 3 to 1),
            // which consumes the 4 data bytes.
            while (length > 2) {
              try{
                // The 16-bit value is placed into the Bluetooth base UUID. Little-endian bytes 0D
                // 18 give 0x180D, which becomes 0000180d-0000-1000-8000-00805f9b34fb; Formatter
                // adds 2^16 to negative shorts.
                uuids.add(UUID.fromString(String.format(
                        "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                length -= 2;
              }catch (Exception e){
                e.printStackTrace();
                break;
              }
            }

            break;

          case 0x06: // Partial list of 128-bit UUIDs
          case 0x07: // Complete list of 128-bit UUIDs
            // Each 128-bit UUID is stored little-endian, so the low half comes first. For length
            // 17 exactly one UUID is read.
            while (length > 16) {
              long lsb = buffer.getLong();
              long msb = buffer.getLong();
              uuids.add(new UUID(msb, lsb));
              length -= 16;
            }
            break;

          case 0x09: // Complete local name
            // The name is all the data bytes after the type byte, decoded as UTF-8.
            byte[] nameBytes = new byte[length - 1];
            buffer.get(nameBytes);
            name = new String(nameBytes, StandardCharsets.UTF_8);

            break;

          default:
            // Skips the data of an unhandled type; the type byte is already consumed, hence length
            // - 1.
            buffer.position(buffer.position() + length - 1);
            break;
        }
      }
      return new BleAdvertisedData(uuids, name);
    }

  }

  /**
   * Holds the result of one scan-record parse: the service UUIDs in the order found and the local
   * name, or null.
   */
  public class BleAdvertisedData {
    private final List<UUID> mUuids;
    private final String mName;

    public BleAdvertisedData(List<UUID> uuids, String name) {
      mUuids = uuids;
      mName = name;
    }

    public List<UUID> getUuids() {
      return mUuids;
    }

    public String getName() {
      return mName;
    }

  }

  /**
   * Builds a ModelMemo for each ElencoMemo row, then scans that memo's MessaggiMemo rows to set
   * its firmware, device type and unsaved-data flags. Every memo receives the same empty program
   * list instance.
   */
  private void loadElencoMemoConnessi() {
    elenco_nomi_memo_db.clear();
    ModelMemo mem;
    ArrayList<ModelProgramma> prog = new ArrayList<>();
    DataBaseHelper db = DataBaseHelper.getInstance(this);
    Cursor cursor = db.queryDb("select * from ElencoMemo");
    cursor.moveToFirst();
    // An empty table leaves elenco_nomi_memo_db empty.
    if (cursor.getCount() != 0) {
      while (!cursor.isAfterLast()) {
        mem = new ModelMemo();
        mem.setNomeMemo(cursor.getString(cursor.getColumnIndex("NomeMemo")));
        mem.setAddressMemo(cursor.getString(cursor.getColumnIndex("MemoAddress")));
        long data_modifica = cursor.getLong(cursor.getColumnIndex("DataModifica"));
        Log.i("perride", cursor.getString(cursor.getColumnIndex("DataModifica")));
        long data_creazione = cursor.getLong(cursor.getColumnIndex("DataInserimento"));
        // If reading Tipo fails, the error is printed and the memo keeps the type ModelMemo
        // already had.
        try {
          mem.setTipoMemo(cursor.getInt(cursor.getColumnIndex("Tipo")));
        } catch (Exception e) {
          e.printStackTrace();
        }
        Date d = new Date(data_modifica);
        mem.setDataInserimento(new Date(data_creazione));
        mem.setDataModifica(d);
        mem.setAliasMemo(cursor.getString(cursor.getColumnIndex("Alias")));
        // Messages are matched to the memo by address.
        Cursor messaggi_memo = db.queryDb("Select * from MessaggiMemo where MemoAddress='" + escapeSql(mem.getAddressMemo()) + "'");
        messaggi_memo.moveToFirst();
        while (!messaggi_memo.isAfterLast()) {
          messaggi_memo.getString(messaggi_memo.getColumnIndex("MemoAddress"));
          String messaggio = messaggi_memo.getString(messaggi_memo.getColumnIndex("Messaggio"));
          int tipoMessaggio = messaggi_memo.getInt(messaggi_memo.getColumnIndex("TipoMessaggio"));
          int sincronizzato = messaggi_memo.getInt(messaggi_memo.getColumnIndex("Sincronizzato"));
          // Saved data replaces the message text unless the type is 70 or 71. For example,
          // DatiSalvati "12 34" becomes "00 00 00 12 34 00 00".
          if (messaggi_memo.getString(messaggi_memo.getColumnIndex("DatiSalvati")) != null && tipoMessaggio != 70 && tipoMessaggio != 71) {
            if (!messaggi_memo.getString(messaggi_memo.getColumnIndex("DatiSalvati")).isEmpty()) {
              messaggio = "00 00 00 " + messaggi_memo.getString(messaggi_memo.getColumnIndex("DatiSalvati")) + " 00 00";
              // Saved data that is not yet synchronised marks the memo as having data to save;
              // types 20 and 21 also flag position and dates.
              if (sincronizzato == 0) {
                mem.setDatiDaSalvare(1);
                if (tipoMessaggio == 20 || tipoMessaggio == 21)
                  mem.setDatiDaSalvarePosizioneEDate(1);
              }
            }

          }

          // Type 10 messages give the firmware and type 30 messages the device type; with several
          // such rows, the last row read wins.
          if (tipoMessaggio == 10)
            mem.setFirmware(Util.InterpretaMessaggioFirmware(messaggio, ElencoMemoBluetooth.this));
          else if (tipoMessaggio == 30) {
            mem.setTipoDispositivo(Util.InterpretaMessaggioTipoDispositivo(messaggio, ElencoMemoBluetooth.this));
          }
          messaggi_memo.moveToNext();
        }
        mem.setElenco_programmi(prog);
        elenco_nomi_memo_db.add(mem);
        cursor.moveToNext();
      }
    }
  }
}
