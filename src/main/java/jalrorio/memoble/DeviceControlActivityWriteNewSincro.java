package jalrorio.memoble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.TransactionQueue;
import jalrorio.memoble.Util.Util;

import static jalrorio.memoble.DeviceControlActivityNewSincro.TIMEOUT_RICHIESTA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_CARATTERISTICA_NOTIFICA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_CARATTERISTICA_SCRITTURA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_DESCRITTORE_NOTIFICA;
import static jalrorio.memoble.DeviceControlActivityNewSincro.UUID_SERVIZIO;

/**
 * BLE counterpart of the NFC write (ComunicazioneMemoNFC, AZIONE 2): after the firmware read and
 * the identity check it writes the clock parameters of MEMO, confirms them, writes the 120 programs
 * stored at the memo's address (its addressVirtuale when set) in six blocks and confirms them. Each
 * frame is the same GenericWrite / confirmation frame as over NFC, without the name prefix, sent
 * as one GATT write and answered by one notification. Used for the memo itself (Sincronizza), for
 * a virtual memo (VIRTUALE 1) and for a copy (ElencoMemoBluetoothVirtuali): there MEMO carries the
 * chosen device's address and name, and addressVirtuale is the source memo's address.
 */
public class DeviceControlActivityWriteNewSincro extends AppCompatActivity implements TransactionQueue.Esecutore<GattTransaction> {

    DataBaseHelper db;
    ModelMemo memo;
    int memo_virtuale = 0;
    private int programmi = 0;
    /**
     * MAC of the device written to.
     */
    String indirizzo_dispositivo = "";
    String nome_dispositivo = "";
    ArrayList<ModelProgramma> elenco_programmi = new ArrayList<ModelProgramma>();
    /**
     * Frames still to send, in order; the first is the firmware read, the others are added once
     * the identity check has passed.
     */
    private ArrayList<Richiesta> elenco_richieste = new ArrayList<>();
    private int richiesta_corrente = -1;
    private boolean terminata = false;

    private BluetoothDevice dispositivo;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic caratteristicaScrittura;
    private TransactionQueue<GattTransaction> coda;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    View appBarLayout;
    ImageView ivBack;
    TextView tvAzione, tvStato;
    ProgressBar pbAvanzamento;

    /**
     * One frame to send and the progress to show once it is answered (0 = unchanged).
     */
    private static class Richiesta {
        byte[] messaggio;
        int progresso;

        Richiesta(byte[] messaggio, int progresso) {
            this.messaggio = messaggio;
            this.progresso = progresso;
        }
    }

    /**
     * Every GATT event is posted to the main thread, so the queue never recurses when a callback
     * arrives inside the GATT call that caused it.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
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
            // The transaction ends with the reply notification; here only a failed write counts.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(() -> interrompiSincro(0));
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
    };

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_control_write_new_sincro);
        db = new DataBaseHelper(this);
        indirizzo_dispositivo = getIntent().getStringExtra("DEVICE_ADDRESS");
        nome_dispositivo = getIntent().getStringExtra("DEVICE_NAME");
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        memo_virtuale = getIntent().getIntExtra("VIRTUALE", 0);
        programmi = getIntent().getIntExtra("PROGRAMMI", 0);

        appBarLayout = findViewById(R.id.appBar_layout);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        tvAzione = appBarLayout.findViewById(R.id.textView_appBar);
        tvStato = findViewById(R.id.tvStato);
        pbAvanzamento = findViewById(R.id.pbAvanzamento);
        tvAzione.setText(R.string.scrivi_su_memo);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // Programmi da scrivere, letti dal db come nella scrittura NFC
        try {
            String indirizzo_memo = memo.getAddressMemo();
            // The virtual address (virtual memo, real memo hooked to it, or copy source) takes
            // precedence over the device address.
            if (!memo.getAddressVirtuale().isEmpty()) {
                indirizzo_memo = memo.getAddressVirtuale();
            }
            Cursor c = db.getWritableDatabase().rawQuery("select * from MessaggiMemo where MemoAddress=? and TipoMessaggio>=100 order by TipoMessaggio", new String[]{indirizzo_memo});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String messaggio = c.getString(c.getColumnIndex("Messaggio"));
                int stato = c.getInt(c.getColumnIndex("Stato"));
                String dati_salvati = c.getString(c.getColumnIndex("DatiSalvati"));
                // Locally edited data replaces the stored message; Stato 1 (deleted) sends the
                // empty program instead.
                if (dati_salvati != null) {
                    if (!dati_salvati.isEmpty()) {
                        messaggio = "00 00 00 " + dati_salvati + " 00 00";
                        if (stato == 1) {
                            messaggio = Util.MESSAGGIO_PROGRAMMA_VUOTO;
                        }
                    }
                } else if (stato == 1) {
                    messaggio = Util.MESSAGGIO_PROGRAMMA_VUOTO;
                }
                ModelProgramma p = Util.InterpretaMessaggioProgrammi(messaggio, this);
                if (messaggio.equals(Util.MESSAGGIO_PROGRAMMA_VUOTO)) {
                    p.setProgrammaVuoto(true);
                }
                elenco_programmi.add(p);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaFirmware(1, ""), 0));
        coda = new TransactionQueue<>(this);
        tvStato.setText(R.string.ble_connessione_in_corso);
        try {
            if (indirizzo_dispositivo == null) {
                indirizzo_dispositivo = memo.getAddressMemo();
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            dispositivo = bluetoothAdapter.getRemoteDevice(indirizzo_dispositivo);
            mBluetoothGatt = dispositivo.connectGatt(this, false, mGattCallback);
        } catch (Exception e) {
            e.printStackTrace();
            interrompiSincro(0);
        }
    }

    /**
     * The frames of the NFC write, in its order: parameters part 1 (30 bytes at 0x0100) and part 2
     * (6 bytes at 0x010F), the parameter confirmation, the six program blocks of 20 programs
     * (200 bytes at 0x1000 + 100 * block) and the program confirmation. The progress values follow
     * the NFC write.
     */
    private void preparaScrittura() {
        String param_p1 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP1().replace(" ", "");
        String param_p2 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP2().replace(" ", "");
        String param_p3 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP3().replace(" ", "");
        param_p3 = param_p3.substring(0, 16);
        String param_p4 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP4().replace(" ", "");
        String param_p6 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP6().replace(" ", "");
        String parametri_p1 = (param_p1 + param_p2 + param_p3 + param_p4 + param_p6).substring(0, 60);
        String parametri_p2 = (param_p1 + param_p2 + param_p3 + param_p4).substring(60, 72);
        elenco_richieste.add(new Richiesta(Util.GenericWrite("0100", "000F", "1E", parametri_p1, 1, ""), 40));
        elenco_richieste.add(new Richiesta(Util.GenericWrite("010F", "0003", "06", parametri_p2, 1, ""), 50));
        elenco_richieste.add(new Richiesta(Util.calcola_messaggio(Util.BytesToHex(Util.MessaggioConvalidaParametri()), 1, ""), 50));
        for (int posizione = 0; posizione < 6; posizione++) {
            String programmi_generati = "";
            for (int i = posizione * 20; i < posizione * 20 + 20; i++) {
                programmi_generati = programmi_generati + elenco_programmi.get(i).generaMessaggioScrittura().replace(" ", "");
            }
            elenco_richieste.add(new Richiesta(Util.GenericWrite(String.format("%04X", 0x1000 + posizione * 100), "0064", "C8", programmi_generati, 1, ""), 70 + (posizione * 5)));
        }
        elenco_richieste.add(new Richiesta(Util.calcola_messaggio(Util.BytesToHex(Util.MessaggioConvalidaProgrammi()), 1, ""), 0));
    }

    @SuppressLint("MissingPermission")
    private void connessioneCambiata(BluetoothGatt gatt, int status, int newState) {
        if (terminata) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            tvStato.setText(R.string.sincro_in_corso);
            if (!gatt.discoverServices()) {
                interrompiSincro(0);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            interrompiSincro(0);
        }
    }

    @SuppressLint("MissingPermission")
    private void serviziScoperti(BluetoothGatt gatt, int status) {
        if (terminata) {
            return;
        }
        BluetoothGattService servizio = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UUID_SERVIZIO) : null;
        if (servizio == null) {
            interrompiSincro(0);
            return;
        }
        caratteristicaScrittura = servizio.getCharacteristic(UUID_CARATTERISTICA_SCRITTURA);
        BluetoothGattCharacteristic caratteristicaNotifica = servizio.getCharacteristic(UUID_CARATTERISTICA_NOTIFICA);
        if (caratteristicaScrittura == null || caratteristicaNotifica == null) {
            interrompiSincro(0);
            return;
        }
        gatt.setCharacteristicNotification(caratteristicaNotifica, true);
        coda.add(new GattTransaction(caratteristicaNotifica.getDescriptor(UUID_DESCRITTORE_NOTIFICA), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, TIMEOUT_RICHIESTA));
    }

    private void notificheAbilitate(int status) {
        if (terminata) {
            return;
        }
        coda.transazioneCompletata();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            interrompiSincro(0);
            return;
        }
        prossimaRichiesta();
    }

    /**
     * Sends the next frame, or saves once the program confirmation has been answered.
     */
    private void prossimaRichiesta() {
        richiesta_corrente++;
        if (richiesta_corrente < elenco_richieste.size()) {
            coda.add(new GattTransaction(caratteristicaScrittura, elenco_richieste.get(richiesta_corrente).messaggio, TIMEOUT_RICHIESTA));
        } else {
            salvaDati();
        }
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
            // Write with response: a frame longer than one packet goes out as a long write.
            transazione.chr.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            transazione.chr.setValue(transazione.value);
            Log.i("COMANDO_INVIATO", Util.BytesToHex(transazione.value));
            mBluetoothGatt.writeCharacteristic(transazione.chr);
        }
    }

    @Override
    public void transazioneScaduta(GattTransaction transazione) {
        if (!terminata) {
            interrompiSincro(0);
        }
    }

    private void rispostaRicevuta(byte[] risposta) {
        if (terminata || richiesta_corrente < 0 || richiesta_corrente >= elenco_richieste.size()) {
            return;
        }
        Richiesta richiesta = elenco_richieste.get(richiesta_corrente);
        Log.i("RISPOSTA", Util.BytesToHex(risposta));
        coda.transazioneCompletata();
        // A Modbus reply echoes the function of the request; an exception reply sets bit 7.
        if (risposta.length < 5 || risposta[1] != richiesta.messaggio[1]) {
            interrompiSincro(0);
            return;
        }
        if (richiesta_corrente == 0) {
            if (!controllaDispositivo()) {
                return;
            }
            try {
                preparaScrittura();
            } catch (Exception e) {
                e.printStackTrace();
                interrompiSincro(0);
                return;
            }
        }
        if (richiesta.progresso > 0) {
            pbAvanzamento.setProgress(richiesta.progresso);
        }
        prossimaRichiesta();
    }

    /**
     * The checks the NFC write makes after the firmware reply, on the name the device advertises:
     * the BLE families GWD6788 and GWD6789 only; for a memo (VIRTUALE 0) the same name, for a
     * virtual memo (VIRTUALE 1) a device of the same family, i.e. the same channel count (a BLE
     * name carries no virtual product code). Nothing is deleted on a wrong family.
     */
    @SuppressLint("MissingPermission")
    private boolean controllaDispositivo() {
        String nome_dispo = dispositivo.getName();
        if (nome_dispo == null) {
            nome_dispo = nome_dispositivo == null ? "" : nome_dispositivo;
        }
        int canali_dispositivo = 0;
        if (nome_dispo.toUpperCase().startsWith("GWD6788")) {
            canali_dispositivo = 1;
        } else if (nome_dispo.toUpperCase().startsWith("GWD6789")) {
            canali_dispositivo = 2;
        }
        boolean errore = canali_dispositivo == 0;
        if (memo != null) {
            if (memo_virtuale == 0) {
                if (!nome_dispo.equals(memo.getNomeMemo())) {
                    interrompiSincro(R.string.nfc_memo_name_error);
                    return false;
                }
            } else if (memo_virtuale == 1) {
                if (memo.getTipoDispositivo() == null || memo.getTipoDispositivo().getNumCanali() != canali_dispositivo) {
                    interrompiSincro(R.string.nfc_memo_virtuale_type_error);
                    return false;
                }
            }
        }
        if (errore) {
            interrompiSincro(R.string.nfc_memo_flavor_error);
            return false;
        }
        Log.i("NOME_DISPOSITIVO", nome_dispo);
        if (memo_virtuale == 0) {
            ContentValues valori = new ContentValues();
            valori.put("NomeMemo", nome_dispo);
            db.getWritableDatabase().update("ElencoMemo", valori, "MemoAddress=?", new String[]{indirizzo_dispositivo});
        }
        return true;
    }

    /**
     * As the end of the NFC write: unless VIRTUALE is 1, the rows at the written address (the
     * device, or addressVirtuale when set) are marked synchronised and the deleted ones (Stato 1)
     * lose their edited data; then MainActivity opens as the root of a new task and the memo's
     * DataModifica is set to now.
     */
    private void salvaDati() {
        terminata = true;
        String dati_indirizzi = indirizzo_dispositivo;
        if (memo != null && !memo.getAddressVirtuale().isEmpty()) {
            dati_indirizzi = memo.getAddressVirtuale();
        }
        SQLiteDatabase database = db.getWritableDatabase();
        if (memo_virtuale == 0) {
            // The ids with Stato 1 are collected before the update below resets Stato.
            Cursor c = database.rawQuery("select IdMessaggio from MessaggiMemo where MemoAddress=? and Stato=1", new String[]{dati_indirizzi});
            c.moveToFirst();
            ArrayList<Integer> ind = new ArrayList<>();
            while (!c.isAfterLast()) {
                ind.add(c.getInt(c.getColumnIndex("IdMessaggio")));
                c.moveToNext();
            }
            c.close();
            ContentValues stato = new ContentValues();
            stato.put("Sincronizzato", 1);
            stato.put("Stato", 0);
            database.update("MessaggiMemo", stato, "MemoAddress=?", new String[]{dati_indirizzi});
            for (int j = 0; j < ind.size(); j++) {
                ContentValues dati = new ContentValues();
                dati.putNull("DatiSalvati");
                database.update("MessaggiMemo", dati, "IdMessaggio=? and MemoAddress=?", new String[]{String.valueOf(ind.get(j)), dati_indirizzi});
            }
        }
        pbAvanzamento.setProgress(100);
        chiudiConnessione();
        Intent in = new Intent(DeviceControlActivityWriteNewSincro.this, MainActivity.class);
        in.putExtra("PROGRAMMI", programmi);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        if (memo != null) {
            ContentValues modifica = new ContentValues();
            modifica.put("DataModifica", new Date().getTime());
            database.update("ElencoMemo", modifica, "MemoAddress=?", new String[]{memo.getAddressMemo()});
        }
    }

    /**
     * Stops the write, as a failed NFC step does; avviso is the message of the warning dialog, 0
     * for a communication error shown only in the status line.
     */
    private void interrompiSincro(int avviso) {
        if (terminata) {
            return;
        }
        terminata = true;
        coda.clear();
        chiudiConnessione();
        tvStato.setText(R.string.ble_errore_comunicazione);
        if (avviso != 0) {
            tvStato.setText(avviso);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(avviso)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
        }
    }

    @SuppressLint("MissingPermission")
    private void chiudiConnessione() {
        if (mBluetoothGatt != null) {
            BluetoothGatt gatt = mBluetoothGatt;
            mBluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        terminata = true;
        coda.clear();
        mHandler.removeCallbacksAndMessages(null);
        chiudiConnessione();
    }
}
