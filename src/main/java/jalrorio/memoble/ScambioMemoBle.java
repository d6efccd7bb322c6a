package jalrorio.memoble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.util.UUID;

import jalrorio.memoble.Util.TransactionQueue;
import jalrorio.memoble.Util.Util;

/**
 * Modbus RTU requests sent one at a time to a memo over BLE (bare frames, no device name prefix),
 * for the sync screens (DeviceControlActivityNewSincro, DeviceControlActivityWriteNewSincro) and
 * the direct ones (UsciteRele, ImpostazioneOraDiretta): it connects, enables the reply
 * notifications, writes the first frame and hands each reply to the listener, which returns the
 * next frame or null when the exchange is over; then it disconnects. Every GATT step goes through
 * TransactionQueue and every GATT event is handled on the main thread. After the constructor the
 * listener is called only from there; erroreComunicazione at most once, and nothing after it, after
 * a null frame or after annulla().
 */
public class ScambioMemoBle extends BluetoothGattCallback implements TransactionQueue.Esecutore<GattTransaction> {

    // Servizio GATT del memo: le richieste si scrivono su fff2, le risposte arrivano come notifiche
    // su fff1 (abilitate dal descrittore 0x2902).
    public static final UUID UUID_SERVIZIO = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CARATTERISTICA_NOTIFICA = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CARATTERISTICA_SCRITTURA = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_DESCRITTORE_NOTIFICA = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Time allowed to each request (descriptor write, or request write plus its reply); the -999
     * sentinel means the queue's default, TransactionQueue.TIMEOUT_PREDEFINITO.
     */
    public static final long TIMEOUT_RICHIESTA = TransactionQueue.TIMEOUT_NON_IMPOSTATO;

    public interface Ascoltatore {
        /**
         * Connected: the services are being discovered.
         */
        default void connesso() {
        }

        /**
         * Reply to the last frame, with the same Modbus function. Returns the next frame to send,
         * or null to end the exchange and close the connection.
         */
        byte[] rispostaRicevuta(byte[] risposta);

        /**
         * Connection lost, a GATT step failed or timed out, or the memo answered with an error;
         * the connection is already closed.
         */
        void erroreComunicazione();
    }

    private final Ascoltatore ascoltatore;
    /**
     * Every GATT event and every listener call runs on this main-thread handler, so the fields
     * below are touched from one thread only.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps one GATT operation outstanding at a time. Android rejects a new write while another is
     * still pending.
     */
    private final TransactionQueue<GattTransaction> coda = new TransactionQueue<>(this);
    private BluetoothDevice dispositivo;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic caratteristicaScrittura;
    /**
     * Sent only after the notification descriptor is written, so the first reply cannot arrive
     * before notifications are on.
     */
    private final byte[] primaRichiesta;
    /**
     * Frame waiting for its reply; null while the notifications are being enabled.
     */
    private byte[] richiesta;
    /**
     * Set once by annulla and never reset, so an instance serves a single exchange and a retry
     * needs a new ScambioMemoBle.
     */
    private boolean terminato = false;

    @SuppressLint("MissingPermission")
    public ScambioMemoBle(Context context, String indirizzo, byte[] primaRichiesta, Ascoltatore ascoltatore) {
        this.primaRichiesta = primaRichiesta;
        this.ascoltatore = ascoltatore;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            dispositivo = bluetoothManager.getAdapter().getRemoteDevice(indirizzo);
            // autoConnect false makes a direct connection attempt instead of waiting in the
            // background for the device to appear.
            mBluetoothGatt = dispositivo.connectGatt(context, false, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Posted rather than called, so erroreComunicazione runs after the constructor has
            // returned and the caller has stored the instance.
            mHandler.post(this::fallito);
        }
    }

    /**
     * The device connected to, null if the address was not valid.
     */
    public BluetoothDevice getDispositivo() {
        return dispositivo;
    }

    /**
     * The name the device advertises, else nomeNoto, the name the caller was given ("" if none).
     */
    @SuppressLint("MissingPermission")
    public String nomeDispositivo(String nomeNoto) {
        // dispositivo is null when the constructor failed, so call this only when getDispositivo
        // is not null.
        String nome = dispositivo.getName();
        return nome != null ? nome : nomeNoto == null ? "" : nomeNoto;
    }

    /**
     * For the sync screens: shows in stato that the exchange stopped; avviso, when not 0, is shown
     * there instead and as the message of a warning dialog.
     */
    public static void mostraInterruzione(Activity activity, TextView stato, int avviso) {
        // avviso is a string resource id, and 0 means no specific warning.
        stato.setText(avviso != 0 ? avviso : R.string.ble_errore_comunicazione);
        if (avviso != 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warning)
                    .setMessage(avviso)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
        }
    }

    /**
     * For the sync screens, at their end: opens MainActivity as the root of a new task, as the
     * end of an NFC read or write does.
     */
    public static void apriElenco(Activity activity, int programmi) {
        Intent in = new Intent(activity, MainActivity.class);
        in.putExtra("PROGRAMMI", programmi);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);
    }

    /**
     * Closes the connection without calling the listener any more, e.g. from onDestroy.
     */
    @SuppressLint("MissingPermission")
    public void annulla() {
        // Set first so that events already posted to the handler return at once.
        terminato = true;
        coda.clear();
        // Also drops a posted fallito, so after annulla the listener is not called even for an
        // earlier error.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            BluetoothGatt gatt = mBluetoothGatt;
            // Cleared before disconnecting so that a transaction the queue still runs finds no
            // connection and does nothing. A second annulla then skips this block.
            mBluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    // GATT events can arrive on a binder thread, or synchronously inside the GATT call that caused
    // them: each one is posted to the main thread, so the queue never recurses.
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        mHandler.post(() -> connessioneCambiata(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        mHandler.post(() -> serviziScoperti(gatt, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
        mHandler.post(() -> notificheAbilitate(status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        // The write ends with the reply notification; here only a failed write counts.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mHandler.post(this::fallito);
        }
    }

    // Before API 33 the value is only in the characteristic.
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Notifications from other characteristics are ignored.
        if (UUID_CARATTERISTICA_NOTIFICA.equals(characteristic.getUuid()) && value != null) {
            // Copied so the posted handler keeps these bytes whatever later happens to the array.
            final byte[] risposta = value.clone();
            mHandler.post(() -> rispostaRicevuta(risposta));
        }
    }

    @SuppressLint("MissingPermission")
    private void connessioneCambiata(BluetoothGatt gatt, int status, int newState) {
        if (terminato) {
            return;
        }
        // Any disconnect seen before terminato is set counts as a failure, including one during
        // the exchange.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            ascoltatore.connesso();
            // A false return means discovery never started, so no onServicesDiscovered will
            // follow.
            if (!gatt.discoverServices()) {
                fallito();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            fallito();
        }
    }

    @SuppressLint("MissingPermission")
    private void serviziScoperti(BluetoothGatt gatt, int status) {
        if (terminato) {
            return;
        }
        // The service is looked up only after a successful discovery; otherwise both
        // characteristics stay null and the exchange fails.
        BluetoothGattService servizio = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UUID_SERVIZIO) : null;
        caratteristicaScrittura = servizio == null ? null : servizio.getCharacteristic(UUID_CARATTERISTICA_SCRITTURA);
        BluetoothGattCharacteristic caratteristicaNotifica = servizio == null ? null : servizio.getCharacteristic(UUID_CARATTERISTICA_NOTIFICA);
        if (caratteristicaScrittura == null || caratteristicaNotifica == null) {
            fallito();
            return;
        }
        // Enables delivery on the phone side; the descriptor write queued next enables sending on
        // the memo side. Both are needed.
        gatt.setCharacteristicNotification(caratteristicaNotifica, true);
        coda.add(new GattTransaction(caratteristicaNotifica.getDescriptor(UUID_DESCRITTORE_NOTIFICA), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, TIMEOUT_RICHIESTA));
    }

    private void notificheAbilitate(int status) {
        if (terminato) {
            return;
        }
        // Frees the queue before the status is checked, so it never waits on a finished descriptor
        // write.
        coda.transazioneCompletata();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fallito();
            return;
        }
        // The first frame goes out only once notifications are confirmed.
        invia(primaRichiesta);
    }

    private void invia(byte[] frame) {
        // Stored before queueing so the reply can be matched against the function byte of this
        // frame.
        richiesta = frame;
        coda.add(new GattTransaction(caratteristicaScrittura, frame, TIMEOUT_RICHIESTA));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void eseguiTransazione(GattTransaction transazione) {
        // Null after annulla; a transaction the queue still starts is dropped.
        if (mBluetoothGatt == null) {
            return;
        }
        if (transazione.isForDescriptor()) {
            transazione.desc.setValue(transazione.value);
            mBluetoothGatt.writeDescriptor(transazione.desc);
        } else {
            // Write with response: a frame longer than one packet goes out as a long write.
            transazione.chr.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            transazione.chr.setValue(transazione.value);
            Log.i("COMANDO_INVIATO", Util.BytesToHex(transazione.value));
            mBluetoothGatt.writeCharacteristic(transazione.chr);
        }
    }

    @Override
    public void transazioneScaduta(GattTransaction transazione) {
        // No reply or write confirmation arrived within TIMEOUT_RICHIESTA.
        fallito();
    }

    private void rispostaRicevuta(byte[] risposta) {
        // With no frame pending, e.g. during the descriptor write or after a reply was taken, a
        // notification is ignored.
        if (terminato || richiesta == null) {
            return;
        }
        Log.i("RISPOSTA", Util.BytesToHex(risposta));
        coda.transazioneCompletata();
        // A Modbus reply echoes the function of the request; an exception reply sets bit 7.
        if (risposta.length < 5 || risposta[1] != richiesta[1]) {
            fallito();
            return;
        }
        // Cleared before the listener runs, so a duplicate notification is not taken as the reply
        // to the next frame.
        richiesta = null;
        byte[] prossima = ascoltatore.rispostaRicevuta(risposta);
        // The listener may have called annulla, e.g. by closing its screen; then nothing more is
        // sent.
        if (terminato) {
            return;
        }
        if (prossima != null) {
            invia(prossima);
        } else {
            // Normal end: closes the connection without calling the listener again.
            annulla();
        }
    }

    private void fallito() {
        if (terminato) {
            return;
        }
        // Closes first so terminato is set: a second failure is ignored, and the listener may
        // start a new exchange from erroreComunicazione.
        annulla();
        ascoltatore.erroreComunicazione();
    }
}
