package jalrorio.memoble;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelMessaggioRicevuto;
import jalrorio.memoble.Util.Util;

/**
 * BLE counterpart of the NFC read (ComunicazioneMemoNFC, AZIONE 0/1). Without a MEMO extra it adds
 * a new memo, with MEMO it reads that memo again. Through ScambioMemoBle it sends the requests to
 * DEVICE_ADDRESS one at a time; each reply is one stored chunk, kept as spaced uppercase hex. The
 * rows are saved only after every request has been answered, then MainActivity opens as the root
 * of a new task, as after the NFC read.
 */
public class DeviceControlActivityNewSincro extends AppCompatActivity implements ScambioMemoBle.Ascoltatore {

    DataBaseHelper db;
    ModelMemo memo;
    /**
     * Passed on unchanged to ScambioMemoBle.apriElenco when the read ends.
     */
    private int programmi = 0;
    /**
     * MAC of the device; it is also its MemoAddress in ElencoMemo.
     */
    String indirizzo_dispositivo = "";
    String nome_dispositivo = "";
    private ArrayList<ModelMessaggioRicevuto> elenco_messaggi_ricevuti = new ArrayList<>();
    private ArrayList<Richiesta> elenco_richieste = new ArrayList<>();
    /**
     * Index in elenco_richieste of the request waiting for its reply.
     */
    private int richiesta_corrente = 0;
    private ScambioMemoBle scambio;

    View appBarLayout;
    ImageView ivBack;
    TextView tvAzione, tvStato;
    ProgressBar pbAvanzamento;

    /**
     * One request of the read: the frame to send, the TipoMessaggio its reply is stored as, the
     * indice of the stored message and the progress to show once it is answered (0 = unchanged).
     */
    private static class Richiesta {
        byte[] messaggio;
        int tipo;
        int indice;
        int progresso;

        Richiesta(byte[] messaggio, int tipo, int indice, int progresso) {
            this.messaggio = messaggio;
            this.tipo = tipo;
            this.indice = indice;
            this.progresso = progresso;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_control_new_sincro);
        db = new DataBaseHelper(this);
        indirizzo_dispositivo = getIntent().getStringExtra("DEVICE_ADDRESS");
        nome_dispositivo = getIntent().getStringExtra("DEVICE_NAME");
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programmi = getIntent().getIntExtra("PROGRAMMI", 0);

        appBarLayout = findViewById(R.id.appBar_layout);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        tvAzione = appBarLayout.findViewById(R.id.textView_appBar);
        tvStato = findViewById(R.id.tvStato);
        pbAvanzamento = findViewById(R.id.pbAvanzamento);
        // Without a MEMO the device is a new memo (NFC action 0), otherwise it is read again (1).
        if (memo == null) {
            tvAzione.setText(R.string.aggiungi_nuovo_memo);
        } else {
            tvAzione.setText(R.string.leggi_da_memo);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // Must run before ScambioMemoBle is built, which sends element 0 (the firmware read) as
        // the first frame.
        preparaRichieste();
        tvStato.setText(R.string.ble_connessione_in_corso);
        scambio = new ScambioMemoBle(this, indirizzo_dispositivo, elenco_richieste.get(0).messaggio, this);
    }

    /**
     * The same steps as the NFC read, one stored chunk per request: firmware, clock parameters
     * P1-P4, device type, date and time, sunrise, sunset, channel state, relay hours, battery, then
     * the 120 program slots one at a time. The indici 1-12 and the progress values follow the NFC
     * read.
     */
    private void preparaRichieste() {
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaFirmware(1, ""), 10, 1, 0));
        int registro = Util.REG_PARAMETRI_OROLOGIO;
        for (int i = 0; i < Util.NUM_REG_PARTI_PARAMETRI_OROLOGIO.length; i++) {
            // The parts are read back to back: each starts where the previous one ended, at
            // REG_PARAMETRI_OROLOGIO plus the sizes of the earlier parts. Types are 20 + i and
            // indici 2 + i; only the last part moves the bar, to 10.
            elenco_richieste.add(new Richiesta(Util.messaggioLettura(registro, Util.NUM_REG_PARTI_PARAMETRI_OROLOGIO[i], 1, ""), 20 + i, 2 + i, i == Util.NUM_REG_PARTI_PARAMETRI_OROLOGIO.length - 1 ? 10 : 0));
            registro += Util.NUM_REG_PARTI_PARAMETRI_OROLOGIO[i];
        }
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaDispositivo(1, ""), 30, 6, 20));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaOraDataCorrente(1, ""), 40, 7, 25));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaOraAlba(1, ""), 50, 8, 30));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaOraTramonto(1, ""), 60, 9, 40));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaConfigurazioneStatoCanale(1, ""), 70, 10, 50));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaOreFunzionamentoRele(1, ""), 80, 11, 60));
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaStatoBatteria(1, ""), 90, 12, 70));
        // Slot k is at 0x1000 + 5 * k (block b = k / 20 from 0x1000 + 100 * b) and is stored as
        // type 100 + k, like the NFC block read (100 + 20 * b + slot).
        for (int k = 0; k < Util.NUMERO_SLOT_PROGRAMMI; k++) {
            // Integer division gives the block of the slot. For example k = 45 gives 5 * 45 / 100
            // = 2 and progress 80; k = 119 gives block 5 and progress 95. All 20 slots of a block
            // set the same value.
            int blocco = Util.REG_PER_PROGRAMMA * k / Util.REG_PER_BLOCCO_PROGRAMMI;
            elenco_richieste.add(new Richiesta(Util.messaggioLettura(Util.REG_PROGRAMMI + Util.REG_PER_PROGRAMMA * k, Util.REG_PER_PROGRAMMA, 1, ""), 100 + k, 100 + k, 70 + (blocco * 5)));
        }
    }

    @Override
    public void connesso() {
        tvStato.setText(R.string.sincro_in_corso);
    }

    @Override
    public void erroreComunicazione() {
        interrompiSincro(0);
    }

    /**
     * Stores the reply as the chunk of its request and returns the next request, or saves
     * everything once the last one has been answered.
     */
    @Override
    public byte[] rispostaRicevuta(byte[] risposta) {
        Richiesta richiesta = elenco_richieste.get(richiesta_corrente);
        // Only the first request has type 10, so the identity check runs once, on the first reply,
        // before anything is stored. Returning null sends no further frame.
        if (richiesta.tipo == 10 && !controllaDispositivo()) {
            return null;
        }
        ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
        modelMessaggioRicevuto.setIndice(richiesta.indice);
        modelMessaggioRicevuto.setTipo(richiesta.tipo);
        // A space goes after every pair of hex digits except the last, e.g. "01AB0F" becomes "01
        // AB 0F", with no trailing space.
        modelMessaggioRicevuto.setMessaggio(Util.BytesToHex(risposta).replaceAll("..(?!$)", "$0 "));
        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);
        if (richiesta.progresso > 0) {
            pbAvanzamento.setProgress(richiesta.progresso);
        }
        // Replies are matched to requests by order alone: the index advances only after the reply
        // has been stored.
        richiesta_corrente++;
        if (richiesta_corrente < elenco_richieste.size()) {
            return elenco_richieste.get(richiesta_corrente).messaggio;
        }
        // Nothing reaches the database before this point, so an interrupted read leaves the stored
        // rows as they were.
        salvaDati();
        return null;
    }

    /**
     * The checks the NFC read makes after the firmware reply, on the name the device advertises
     * (BLE frames carry no name): the BLE families GWD6788 and GWD6789 only, and for a MEMO the
     * same name. A wrong family also removes the ElencoMemo row.
     */
    private boolean controllaDispositivo() {
        String nome_dispo = scambio.nomeDispositivo(nome_dispositivo);
        boolean errore = true;
        if (nome_dispo.toUpperCase().startsWith("GWD6788") || nome_dispo.toUpperCase().startsWith("GWD6789")) {
            errore = false;
        }
        if (memo != null) {
            // The name must match exactly, case included, while the family test ignores case. For
            // a MEMO, a wrong name is reported before a wrong family.
            if (!nome_dispo.equals(memo.getNomeMemo())) {
                interrompiSincro(R.string.nfc_memo_name_error);
                return false;
            }
        }
        if (errore) {
            interrompiSincro(R.string.nfc_memo_flavor_error);
            // Unlike eliminaMemoSenzaDati, this removes the row even when messages are stored
            // under the address. Those MessaggiMemo rows are left in place.
            db.getWritableDatabase().delete("ElencoMemo", "MemoAddress=?", new String[]{indirizzo_dispositivo});
            return false;
        }
        Log.i("NOME_DISPOSITIVO", nome_dispo);
        // Set on both a new memo and a repeated read.
        MainActivity.ultimoMemoAggiunto = nome_dispo;
        ContentValues valori = new ContentValues();
        valori.put("NomeMemo", nome_dispo);
        // Only updates: if no ElencoMemo row exists for the address, no name is stored.
        db.getWritableDatabase().update("ElencoMemo", valori, "MemoAddress=?", new String[]{indirizzo_dispositivo});
        return true;
    }

    /**
     * As the end of the NFC read: upsert one row per received type under the device address (or
     * the memo's virtual address), drop local edits and mark every row synchronised, then open
     * MainActivity as the root of a new task.
     */
    private void salvaDati() {
        // For a MEMO, a non-empty addressVirtuale replaces the device address, and a virtual type
        // replaces both with the memo's own address. getAddressVirtuale must not return null here.
        String dati_indirizzi = indirizzo_dispositivo;
        if (memo != null) {
            if (!memo.getAddressVirtuale().isEmpty()) {
                dati_indirizzi = memo.getAddressVirtuale();
            }
            if (memo.getTipo() != null && memo.getTipo().toString().contains("virtuale")) {
                dati_indirizzi = memo.getAddressMemo();
            }
        }
        SQLiteDatabase database = db.getWritableDatabase();
        for (int i = 0; i < elenco_messaggi_ricevuti.size(); i++) {
            ModelMessaggioRicevuto messaggio = elenco_messaggi_ricevuti.get(i);
            String tipo = String.valueOf(messaggio.getTipo());
            // Select first, then insert or update: the unique (MemoAddress, TipoMessaggio) index
            // does not allow a second row for the same type.
            Cursor c = database.rawQuery("select IdMessaggio from MessaggiMemo where TipoMessaggio=? and MemoAddress=?", new String[]{tipo, dati_indirizzi});
            int righe = c.getCount();
            c.close();
            ContentValues valori = new ContentValues();
            valori.put("Messaggio", messaggio.getMessaggio());
            if (righe == 0) {
                valori.put("TipoMessaggio", messaggio.getTipo());
                valori.put("MemoAddress", dati_indirizzi);
                database.insert("MessaggiMemo", null, valori);
            } else {
                database.update("MessaggiMemo", valori, "MemoAddress=? and TipoMessaggio=?", new String[]{dati_indirizzi, tipo});
            }
        }
        ContentValues stato = new ContentValues();
        stato.putNull("DatiSalvati");
        stato.put("Stato", 0);
        stato.put("Sincronizzato", 1);
        stato.put("CreatoDaApp", 0);
        // Applies to every row at the address, including types this read did not return.
        database.update("MessaggiMemo", stato, "MemoAddress=?", new String[]{dati_indirizzi});
        pbAvanzamento.setProgress(100);
        scambio.annulla();
        ScambioMemoBle.apriElenco(this, programmi);
    }

    /**
     * Stops the read without saving anything, as a failed NFC step does; avviso is the message of
     * the warning dialog, 0 for a communication error shown only in the status line. A new memo
     * that has no data yet loses its ElencoMemo row, so the list shows no memo without data.
     */
    private void interrompiSincro(int avviso) {
        scambio.annulla();
        // An existing memo keeps its row even when the read fails.
        if (memo == null) {
            db.eliminaMemoSenzaDati(indirizzo_dispositivo);
        }
        ScambioMemoBle.mostraInterruzione(this, tvStato, avviso);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the activity during the read ends the exchange, and nothing is saved.
        scambio.annulla();
    }
}
