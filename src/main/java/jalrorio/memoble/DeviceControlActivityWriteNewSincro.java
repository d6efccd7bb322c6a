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
import java.util.Date;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/**
 * BLE counterpart of the NFC write (ComunicazioneMemoNFC, AZIONE 2): after the firmware read and
 * the identity check it writes the clock parameters of MEMO, confirms them, writes the 120 programs
 * stored at the memo's address (its addressVirtuale when set) in six blocks and confirms them. Each
 * frame is the same GenericWrite / confirmation frame as over NFC, without the name prefix, sent
 * through ScambioMemoBle as one GATT write and answered by one notification. Used for the memo
 * itself (Sincronizza), for a virtual memo (VIRTUALE 1) and for a copy (ElencoMemoBluetoothVirtuali):
 * there MEMO carries the chosen device's address and name, and addressVirtuale is the source memo's
 * address.
 */
public class DeviceControlActivityWriteNewSincro extends AppCompatActivity implements ScambioMemoBle.Ascoltatore {

    DataBaseHelper db;
    ModelMemo memo;
    /**
     * 0 for the memo itself: its name and sync flags are updated. 1 for a virtual memo or a copy:
     * the stored rows are left as they are.
     */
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
    private int richiesta_corrente = 0;
    private ScambioMemoBle scambio;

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
            // If anything here fails (no MEMO, a null addressVirtuale), elenco_programmi ends up
            // short. preparaScrittura then throws on the first reply, and the write stops as a
            // communication error.
            String indirizzo_memo = memo.getAddressMemo();
            // The virtual address (virtual memo, real memo hooked to it, or copy source) takes
            // precedence over the device address.
            if (!memo.getAddressVirtuale().isEmpty()) {
                indirizzo_memo = memo.getAddressVirtuale();
            }
            // With the order by TipoMessaggio, list index k is slot k (type 100 + k) only when
            // every program type is stored; a missing type shifts all later programs.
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
                        // The edited bytes get three leading and two trailing 00 bytes, matching
                        // the layout of a stored reply. For example "AA BB" becomes "00 00 00 AA
                        // BB 00 00".
                        messaggio = "00 00 00 " + dati_salvati + " 00 00";
                        if (stato == 1) {
                            messaggio = Util.MESSAGGIO_PROGRAMMA_VUOTO;
                        }
                    }
                } else if (stato == 1) {
                    messaggio = Util.MESSAGGIO_PROGRAMMA_VUOTO;
                }
                ModelProgramma p = Util.InterpretaMessaggioProgrammi(messaggio, this);
                // Only an exact match with MESSAGGIO_PROGRAMMA_VUOTO marks the program as empty.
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

        // Only the firmware read at first; the write frames are added after the identity check, so
        // nothing is written to a device that fails it.
        elenco_richieste.add(new Richiesta(Util.MessaggioLetturaFirmware(1, ""), 0));
        tvStato.setText(R.string.ble_connessione_in_corso);
        // Without an address the exchange fails at once.
        if (indirizzo_dispositivo == null && memo != null) {
            indirizzo_dispositivo = memo.getAddressMemo();
        }
        scambio = new ScambioMemoBle(this, indirizzo_dispositivo, elenco_richieste.get(0).messaggio, this);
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
        // Only the first 16 hex digits, 8 bytes, of P3 are sent.
        param_p3 = param_p3.substring(0, 16);
        String param_p4 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP4().replace(" ", "");
        String param_p6 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP6().replace(" ", "");
        // 60 hex digits are 30 bytes (0x1E), written at 0x0100 as 0x000F registers of 2 bytes
        // each. Digits 60-71 are the next 6 bytes (3 registers) at 0x010F = 0x0100 + 15. Shorter
        // strings make substring throw, and the write is interrupted.
        String parametri_p1 = (param_p1 + param_p2 + param_p3 + param_p4 + param_p6).substring(0, 60);
        String parametri_p2 = (param_p1 + param_p2 + param_p3 + param_p4).substring(60, 72);
        elenco_richieste.add(new Richiesta(Util.GenericWrite("0100", "000F", "1E", parametri_p1, 1, ""), 40));
        elenco_richieste.add(new Richiesta(Util.GenericWrite("010F", "0003", "06", parametri_p2, 1, ""), 50));
        elenco_richieste.add(new Richiesta(Util.calcola_messaggio(Util.BytesToHex(Util.MessaggioConvalidaParametri()), 1, ""), 50));
        for (int posizione = 0; posizione < 6; posizione++) {
            String programmi_generati = "";
            // Block posizione holds programs 20 * posizione to 20 * posizione + 19. For example
            // block 2 holds programs 40-59 at 0x1000 + 200 = 0x10C8, with progress 80. 0x64
            // registers are 200 bytes (0xC8), so each program must give 10 bytes (20 hex digits).
            for (int i = posizione * 20; i < posizione * 20 + 20; i++) {
                programmi_generati = programmi_generati + elenco_programmi.get(i).generaMessaggioScrittura().replace(" ", "");
            }
            elenco_richieste.add(new Richiesta(Util.GenericWrite(String.format("%04X", 0x1000 + posizione * 100), "0064", "C8", programmi_generati, 1, ""), 70 + (posizione * 5)));
        }
        // Progress 0 leaves the bar at 95 until salvaDati sets 100.
        elenco_richieste.add(new Richiesta(Util.calcola_messaggio(Util.BytesToHex(Util.MessaggioConvalidaProgrammi()), 1, ""), 0));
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
     * After the firmware reply, the identity check and the frames to write; returns the next
     * frame, or saves once the program confirmation has been answered.
     */
    @Override
    public byte[] rispostaRicevuta(byte[] risposta) {
        Richiesta richiesta = elenco_richieste.get(richiesta_corrente);
        // The reply bytes are never inspected; each answer only moves on to the next frame. The
        // first answer also triggers the check and the building of the write frames.
        if (richiesta_corrente == 0) {
            if (!controllaDispositivo()) {
                return null;
            }
            try {
                // The new frames go after index 0, so the increment below returns the first
                // parameter write.
                preparaScrittura();
            } catch (Exception e) {
                e.printStackTrace();
                interrompiSincro(0);
                return null;
            }
        }
        if (richiesta.progresso > 0) {
            pbAvanzamento.setProgress(richiesta.progresso);
        }
        richiesta_corrente++;
        if (richiesta_corrente < elenco_richieste.size()) {
            return elenco_richieste.get(richiesta_corrente).messaggio;
        }
        salvaDati();
        return null;
    }

    /**
     * The checks the NFC write makes after the firmware reply, on the name the device advertises:
     * the BLE families GWD6788 and GWD6789 only; for a memo (VIRTUALE 0) the same name, for a
     * virtual memo (VIRTUALE 1) a device of the same family, i.e. the same channel count (a BLE
     * name carries no virtual product code). Nothing is deleted on a wrong family.
     */
    private boolean controllaDispositivo() {
        String nome_dispo = scambio.nomeDispositivo(nome_dispositivo);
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
                // A virtual memo's name is not compared, only its channel count against the
                // advertised family. A missing device type always fails.
                if (memo.getTipoDispositivo() == null || memo.getTipoDispositivo().getNumCanali() != canali_dispositivo) {
                    interrompiSincro(R.string.nfc_memo_virtuale_type_error);
                    return false;
                }
            }
        }
        // A name or type mismatch is reported before a wrong family.
        if (errore) {
            interrompiSincro(R.string.nfc_memo_flavor_error);
            return false;
        }
        Log.i("NOME_DISPOSITIVO", nome_dispo);
        // Only the memo itself is renamed; a virtual memo or a copy leaves ElencoMemo names
        // unchanged.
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
                // Only the deleted rows lose their edits. Other edited rows keep DatiSalvati but
                // are now marked synchronized, so the edited value stays the one shown.
                database.update("MessaggiMemo", dati, "IdMessaggio=? and MemoAddress=?", new String[]{String.valueOf(ind.get(j)), dati_indirizzi});
            }
        }
        pbAvanzamento.setProgress(100);
        scambio.annulla();
        ScambioMemoBle.apriElenco(this, programmi);
        // For a copy, getAddressMemo is the chosen device's address, so that device's row gets the
        // new DataModifica, not the source's.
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
        // Unlike the read, no row is removed here.
        scambio.annulla();
        ScambioMemoBle.mostraInterruzione(this, tvStato, avviso);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scambio.annulla();
    }
}
