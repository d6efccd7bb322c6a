/*
 * Lets the user set a memo's clock and write it to the memo over BLE. The date and time come
 * either from the phone clock or from two pickers, and are kept in the ModelDataOraCorrente read
 * from the memo. Salva encodes that value, sends it to the memo's address in one write frame
 * through ScambioMemoBle, and stores the same text in the database once the memo replies. A failed
 * exchange only shows a toast and leaves the screen open.
 */
package jalrorio.memoble;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

import jalrorio.memoble.Model.ModelDataOraCorrente;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Util.Util;

/**
 * Sets the clock of the physical BLE memo in the "MEMO" extra, as ImpostazioniOra does, but writes
 * registers 0x0140-0x0142 to the memo at once. After the memo has answered, the value goes to the
 * MessaggiMemo row with TipoMessaggio=40 and the memo is returned with RESULT_OK.
 */
public class ImpostazioneOraDiretta extends AppCompatActivity {

    /**
     * Read from the "MEMO" extra in onCreate; its address is the BLE target and it is passed to
     * DettaglioMemo and back to the caller.
     */
    ModelMemo memo;

    TextView tvSalva;
    TextView tvAppBar;
    ImageView ivBack;
    View appBarLayout;

    LinearLayout lldataoracorrenti;
    LinearLayout lldataoraimpostati;

    /**
     * The memo's date and time, edited in place: month 1-12, year minus 2000.
     */
    ModelDataOraCorrente dataOraCorrente;

    TextView tvDataOra;

    /**
     * Shown as not cancelable, so the user cannot dismiss it while the exchange runs; each
     * listener callback dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Null until Salva is first pressed; each press builds a new exchange and replaces this
     * reference, so onDestroy cancels only the latest one.
     */
    ScambioMemoBle scambio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazione_ora_diretta);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvSalva = (TextView) appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setText(getString(R.string.salva));
        tvSalva.setVisibility(View.VISIBLE);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.data_ora);

        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                // If DettaglioMemo is already in the back stack, the activities above it, this one
                // included, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The logo listener above reads memo, which works because clicks cannot arrive before
        // onCreate returns.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        dataOraCorrente = memo.getDataOraCorrente();

        lldataoracorrenti = (LinearLayout) findViewById(R.id.lldataoracorrenti);
        lldataoraimpostati = (LinearLayout) findViewById(R.id.lldataoraImpostati);
        tvDataOra = (TextView) findViewById(R.id.tvDataAttuale);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lldataoracorrenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ora del telefono, nella codifica del memo: mese +1, anno -2000
                Calendar cal = Calendar.getInstance();
                dataOraCorrente.setGiorno(cal.get(Calendar.DAY_OF_MONTH));
                dataOraCorrente.setMese(cal.get(Calendar.MONTH) + 1);
                dataOraCorrente.setAnno(cal.get(Calendar.YEAR) - 2000);
                dataOraCorrente.setOre(cal.get(Calendar.HOUR_OF_DAY));
                dataOraCorrente.setMinuti(cal.get(Calendar.MINUTE));
                // Seconds are set only here; the picker path keeps whatever value was there
                // before.
                dataOraCorrente.setSecondi(cal.get(Calendar.SECOND));
                mostraDataOra();
            }
        });

        lldataoraimpostati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date picker, then time picker (24 h); seconds stay as they were.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ImpostazioneOraDiretta.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int anno, int mese, int giorno) {
                                dataOraCorrente.setGiorno(giorno);
                                // DatePicker months are 0-based like Calendar's, so the same +1
                                // and -2000 conversion applies.
                                dataOraCorrente.setMese(mese + 1);
                                dataOraCorrente.setAnno(anno - 2000);
                                mostraDataOra();
                                // The time picker opens only from the date callback, so cancelling
                                // the date dialog changes nothing. Cancelling the time picker
                                // keeps the new date with the old hours and minutes.
                                TimePickerDialog timePickerDialog = new TimePickerDialog(
                                        ImpostazioneOraDiretta.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int ora, int minuto) {
                                        dataOraCorrente.setOre(ora);
                                        dataOraCorrente.setMinuti(minuto);
                                        mostraDataOra();
                                    }
                                }, dataOraCorrente.getOre(), dataOraCorrente.getMinuti(), true);
                                timePickerDialog.setTitle(getString(R.string.scegli_ora));
                                timePickerDialog.show();
                            }
                        }, dataOraCorrente.getAnno() + 2000, dataOraCorrente.getMese() - 1, dataOraCorrente.getGiorno());
                datePickerDialog.setTitle(getString(R.string.scegli_data));
                datePickerDialog.show();
            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Computed once and final, so the frame sent and the DatiSalvati text stored after
                // the reply are the same string.
                final String comando = dataOraCorrente.generaMessaggioScrittura();
                progressDialog = ProgressDialog.show(ImpostazioneOraDiretta.this, null, getString(R.string.ble_connessione_in_corso), true, false);
                scambio = new ScambioMemoBle(ImpostazioneOraDiretta.this, memo.getAddressMemo(),
                        Util.GenericWrite(String.format(Locale.ROOT, "%04X", Util.REG_DATA_ORA), "0003", "06", comando, 1, ""),
                        new ScambioMemoBle.Ascoltatore() {
                            @Override
                            public byte[] rispostaRicevuta(byte[] risposta) {
                                // Called only after ScambioMemoBle has checked that the reply is
                                // at least 5 bytes and echoes the request's function. An exception
                                // reply sets bit 7, fails that check and goes to
                                // erroreComunicazione, so reaching here means the memo accepted
                                // the write.
                                progressDialog.dismiss();
                                // salvataggio data e ora nel DB, come ImpostazioniOra
                                ContentValues valori = new ContentValues();
                                valori.put("DatiSalvati", comando);
                                // Only an update: if no row with this address and TipoMessaggio 40
                                // exists, nothing is stored.
                                DataBaseHelper.getInstance(ImpostazioneOraDiretta.this).getWritableDatabase().update("MessaggiMemo", valori, "MemoAddress=? and TipoMessaggio=40", new String[]{memo.getAddressMemo()});

                                Intent i = new Intent();
                                i.putExtra("MEMO", memo);
                                setResult(RESULT_OK, i);
                                finish();
                                // Returning null ends the exchange, and ScambioMemoBle closes the
                                // connection. onDestroy may then call annulla again, which does
                                // nothing further once the connection reference is null.
                                return null;
                            }

                            @Override
                            public void erroreComunicazione() {
                                // The connection is already closed here; pressing Salva again
                                // starts a fresh exchange.
                                progressDialog.dismiss();
                                Toast.makeText(ImpostazioneOraDiretta.this, R.string.ble_errore_comunicazione, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        // Shows the memo's stored values before the user edits anything.
        mostraDataOra();
    }

    /**
     * Shows the date and time as dd/MM/yy HH:mm:ss.
     */
    private void mostraDataOra() {
        // Locale.ROOT keeps ASCII digits whatever the phone locale. The year printed is the
        // encoded two-digit value, so a stored 5 shows as "05".
        tvDataOra.setText(String.format(Locale.ROOT, "%02d/%02d/%02d %02d:%02d:%02d",
                dataOraCorrente.getGiorno(), dataOraCorrente.getMese(), dataOraCorrente.getAnno(),
                dataOraCorrente.getOre(), dataOraCorrente.getMinuti(), dataOraCorrente.getSecondi()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // annulla stops all later listener calls, so nothing touches this finished activity or its
        // dismissed dialog.
        if (scambio != null) scambio.annulla();
    }
}
