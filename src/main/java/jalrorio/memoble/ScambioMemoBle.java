package jalrorio.memoble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jalrorio.memoble.Util.TransactionQueue;

import static jalrorio.memoble.DeviceControlActivityNewSincro.TIMEOUT_RICHIESTA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_CARATTERISTICA_NOTIFICA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_CARATTERISTICA_SCRITTURA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_DESCRITTORE_NOTIFICA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_SERVIZIO;

/**
 * One request sent at once to a memo over BLE, for the direct screens (UsciteRele,
 * ImpostazioneOraDiretta): it connects, enables the reply notifications, writes the frame and
 * hands back the reply, with the same GATT steps as the sync screens (each step through
 * TransactionQueue); then it disconnects. Every GATT event is handled on the main thread, and the
 * listener is called there exactly once, unless annulla() came first.
 */
public class ScambioMemoBle extends BluetoothGattCallback implements TransactionQueue.Esecutore<GattTransaction> {

    public interface Ascoltatore {
        /**
         * Reply to the frame, with the same Modbus function as the request.
         */
        void rispostaRicevuta(byte[] risposta);

        /**
         * Connection lost, a GATT step failed or timed out, or the memo answered with an error.
         */
        void erroreComunicazione();
    }

    private final byte[] richiesta;
    private final Ascoltatore ascoltatore;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TransactionQueue<GattTransaction> coda = new TransactionQueue<>(this);
    private BluetoothGatt mBluetoothGatt;
    private boolean terminato = false;

    @SuppressLint("MissingPermission")
    public ScambioMemoBle(Context context, String indirizzo, byte[] richiesta, Ascoltatore ascoltatore) {
        this.richiesta = richiesta;
        this.ascoltatore = ascoltatore;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothGatt = bluetoothManager.getAdapter().getRemoteDevice(indirizzo).connectGatt(context, false, this);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(() -> termina(null));
        }
    }

    /**
     * Closes the connection without calling the listener, e.g. from onDestroy.
     */
    public void annulla() {
        terminato = true;
        chiudiConnessione();
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        mHandler.post(() -> connessioneCambiata(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        mHandler.post(() -> serviziScoperti(gatt, status));
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
        mHandler.post(() -> notificheAbilitate(gatt, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        // The write ends with the reply notification; here only a failed write counts.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mHandler.post(() -> termina(null));
        }
    }

    // Before API 33 the value is only in the characteristic.
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (UUID_CARATTERISTICA_NOTIFICA.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
            final byte[] risposta = characteristic.getValue().clone();
            mHandler.post(() -> rispostaRicevuta(risposta));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (UUID_CARATTERISTICA_NOTIFICA.equals(characteristic.getUuid()) && value != null) {
            final byte[] risposta = value.clone();
            mHandler.post(() -> rispostaRicevuta(risposta));
        }
    }

    @SuppressLint("MissingPermission")
    private void connessioneCambiata(BluetoothGatt gatt, int status, int newState) {
        if (terminato) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!gatt.discoverServices()) {
                termina(null);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            termina(null);
        }
    }

    @SuppressLint("MissingPermission")
    private void serviziScoperti(BluetoothGatt gatt, int status) {
        if (terminato) {
            return;
        }
        BluetoothGattService servizio = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UUID_SERVIZIO) : null;
        if (servizio == null || servizio.getCharacteristic(UUID_CARATTERISTICA_SCRITTURA) == null || servizio.getCharacteristic(UUID_CARATTERISTICA_NOTIFICA) == null) {
            termina(null);
            return;
        }
        BluetoothGattCharacteristic caratteristicaNotifica = servizio.getCharacteristic(UUID_CARATTERISTICA_NOTIFICA);
        gatt.setCharacteristicNotification(caratteristicaNotifica, true);
        coda.add(new GattTransaction(caratteristicaNotifica.getDescriptor(UUID_DESCRITTORE_NOTIFICA), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, TIMEOUT_RICHIESTA));
    }

    private void notificheAbilitate(BluetoothGatt gatt, int status) {
        if (terminato) {
            return;
        }
        coda.transazioneCompletata();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            termina(null);
            return;
        }
        coda.add(new GattTransaction(gatt.getService(UUID_SERVIZIO).getCharacteristic(UUID_CARATTERISTICA_SCRITTURA), richiesta, TIMEOUT_RICHIESTA));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void eseguiTransazione(GattTransaction transazione) {
        if (mBluetoothGatt == null) {
            return;
        }
        if (transazione.isForDescriptor()) {
            transazione.desc.setValue(transazione.value);
            mBluetoothGatt.writeDescriptor(transazione.desc);
        } else {
            transazione.chr.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            transazione.chr.setValue(transazione.value);
            mBluetoothGatt.writeCharacteristic(transazione.chr);
        }
    }

    @Override
    public void transazioneScaduta(GattTransaction transazione) {
        termina(null);
    }

    private void rispostaRicevuta(byte[] risposta) {
        if (terminato) {
            return;
        }
        coda.transazioneCompletata();
        // A Modbus reply echoes the function of the request; an exception reply sets bit 7.
        if (risposta.length < 5 || risposta[1] != richiesta[1]) {
            termina(null);
        } else {
            termina(risposta);
        }
    }

    /**
     * Ends the exchange and tells the listener: risposta null means failure.
     */
    private void termina(byte[] risposta) {
        if (terminato) {
            return;
        }
        terminato = true;
        coda.clear();
        chiudiConnessione();
        if (risposta != null) {
            ascoltatore.rispostaRicevuta(risposta);
        } else {
            ascoltatore.erroreComunicazione();
        }
    }

    @SuppressLint("MissingPermission")
    private void chiudiConnessione() {
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            BluetoothGatt gatt = mBluetoothGatt;
            mBluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }
}
