package jalrorio.memoble;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import jalrorio.memoble.Model.ModelConfigurazioneStatoCanale;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Util.Util;

/**
 * Output state of each channel of the physical BLE memo in the "MEMO" extra, one switch per
 * channel, read from its stored rows 70 (channels 1-2) and 71 (channels 3-8). Switching one writes
 * that channel's register to the memo at once and, once the memo has answered, updates the stored
 * row. The caller reloads from the database on return, so no result is set.
 */
public class UsciteRele extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    TextView tvAppBar;

    LinearLayout llUscite;

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo;

    //Modo e stato dei canali salvati nel DB
    ModelConfigurazioneStatoCanale configurazione;

    ProgressDialog progressDialog;

    /**
     * Null until the first switch is clicked; each click replaces it with a new exchange, and
     * onDestroy reaches only the latest one.
     */
    ScambioMemoBle scambio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uscite_rele);

        //Prendo MEMO da pagina precedente
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");

        //Follow da xml
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.uscite_rele);
        ivBack = appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Nella action bar setto logo cliccabile che riporta al dettaglio del memo
        ImageView ivLogo = (ImageView) findViewById(R.id.ivlogo);

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                // If DettaglioMemo is already in the task, the screens above it, this one
                // included, are closed and that instance gets the intent instead of a second copy
                // stacking up.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        llUscite = findViewById(R.id.llUscite);

        // Must run before the switches are built, since their initial state is read from
        // configurazione.
        caricaConfigurazione();

        //Una riga per ogni canale del dispositivo
        for (int canale = 1; canale <= memo.getTipoDispositivo().getNumCanali(); canale++) {
            // Channels are numbered from 1 up to the device's channel count; the final copy is
            // what the listener captures.
            final int numeroCanale = canale;
            final Switch swUscita = new Switch(this);
            swUscita.setText(getString(R.string.canale) + " " + canale);
            swUscita.setPadding(0, 16, 0, 16);
            // Only a stored state of 1 shows as on; any other value shows as off.
            swUscita.setChecked(configurazione.getStato(canale) == 1);
            // A click (not setChecked) starts the write, so restoring the switch on failure
            // sends nothing.
            swUscita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scriviUscita(numeroCanale, swUscita);
                }
            });
            llUscite.addView(swUscita);
        }
    }

    /**
     * Reads the channel rows stored for the memo: 70 first, then 71 merged into it, as MainActivity
     * does.
     */
    private void caricaConfigurazione() {
        configurazione = new ModelConfigurazioneStatoCanale();
        SQLiteDatabase db = DataBaseHelper.getInstance(this).getReadableDatabase();
        // Ordering by type keeps row 70 ahead of 71. A 70 row read second would replace the model
        // and drop what 71 added. With no rows the screen starts from an empty model.
        Cursor c = db.rawQuery("select TipoMessaggio, Messaggio from MessaggiMemo where MemoAddress=? and TipoMessaggio in (70,71) order by TipoMessaggio", new String[]{memo.getAddressMemo()});
        // On an empty cursor isAfterLast is true, so the loop is skipped.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String messaggio = c.getString(c.getColumnIndex("Messaggio"));
            if (c.getInt(c.getColumnIndex("TipoMessaggio")) == 70)
                configurazione = Util.InterpretaMessaggioLetturaConfigurazioneStatoCanalePartePrima(messaggio, this);
            else
                configurazione.merge(Util.InterpretaMessaggioLetturaConfigurazioneStatoCanaleParteSeconda(messaggio, this));
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Writes the channel's register (mode kept, new output state) and waits for the answer; on
     * failure the switch goes back to the previous state.
     */
    private void scriviUscita(final int canale, final Switch swUscita) {
        // By the time onClick runs the Switch has already toggled, so isChecked is the requested
        // new state.
        final int stato = swUscita.isChecked() ? 1 : 0;
        // One register per channel: channel 3 gives 0x0150 + 2, written "0152".
        String registro = String.format(Locale.ROOT, "%04X", Util.REG_CONFIGURAZIONE_STATO_CANALE + canale - 1);
        // High byte is the mode as stored, low byte the new state: mode 2 switched on gives
        // "0201".
        String valore = String.format(Locale.ROOT, "%02X%02X", configurazione.getModalita(canale), stato);

        progressDialog = ProgressDialog.show(this, null, getString(R.string.ble_connessione_in_corso), true, false);
        // One register ("0001"), two data bytes ("02"), slave 1 and no name prefix, as for BLE.
        // Channel 3 on with mode 2 sends 10 0152 0001 02 0201 plus slave and CRC.
        scambio = new ScambioMemoBle(this, memo.getAddressMemo(), Util.GenericWrite(registro, "0001", "02", valore, 1, ""), new ScambioMemoBle.Ascoltatore() {
            @Override
            public byte[] rispostaRicevuta(byte[] risposta) {
                progressDialog.dismiss();
                // The model and the stored row change only after the memo has answered, so a
                // failed write leaves both as they were.
                configurazione.setStato(canale, stato);
                salvaConfigurazione(canale);
                return null;
            }

            @Override
            public void erroreComunicazione() {
                progressDialog.dismiss();
                // Goes back to the state before the click: stato 0 means it was on. setChecked
                // fires no click, so nothing is sent again.
                swUscita.setChecked(stato == 0);
                Toast.makeText(UsciteRele.this, R.string.ble_errore_comunicazione, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the row holding the channel (70 for channels 1-2, 71 for 3-8) as the reply frame a
     * read of those registers would give.
     */
    private void salvaConfigurazione(int canale) {
        // Channels below PRIMO_CANALE_PARTE_SECONDA are in row 70, the others in row 71.
        int tipo = canale < ModelConfigurazioneStatoCanale.PRIMO_CANALE_PARTE_SECONDA ? 70 : 71;
        int primo = tipo == 70 ? 1 : ModelConfigurazioneStatoCanale.PRIMO_CANALE_PARTE_SECONDA;
        int numero = tipo == 70 ? Util.NUM_REG_CONFIGURAZIONE_STATO_CANALE : Util.NUM_REG_CONFIGURAZIONE_STATO_CANALE_PARTE_SECONDA;
        // Header as in a read reply: function 03 and the byte count, two bytes per register; row
        // 71 starts "03 0C" (6 registers). calcola_messaggio then puts slave 01 in front and the
        // CRC after, giving the 3-byte header and 2-byte tail the decoders skip.
        String dati = String.format(Locale.ROOT, "%02X%02X", Util.FUNZIONE_LETTURA, numero * 2);
        for (int c = primo; c < primo + numero; c++) {
            dati = dati + String.format(Locale.ROOT, "%02X%02X", configurazione.getModalita(c), configurazione.getStato(c));
        }
        // Inserts a space after every byte pair except the last: "0103" becomes "01 03", the
        // spaced form stored rows use.
        String messaggio = Util.BytesToHex(Util.calcola_messaggio(dati, 1, "")).replaceAll("(..)(?!$)", "$1 ");

        ContentValues valori = new ContentValues();
        valori.put("Messaggio", messaggio);
        // Updates only an existing row; if the memo has no row of that type, nothing is written.
        DataBaseHelper.getInstance(this).getWritableDatabase().update("MessaggiMemo", valori, "MemoAddress=? and TipoMessaggio=?", new String[]{memo.getAddressMemo(), String.valueOf(tipo)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only once a switch has been clicked.
        if (scambio != null) scambio.annulla();
    }
}
