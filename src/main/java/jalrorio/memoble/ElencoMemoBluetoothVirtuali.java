package jalrorio.memoble;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import jalrorio.memoble.Model.AdapterElencoMemo;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Util.Util;

/**
 * Lists the stored physical BLE memos (address with ':') with the same channel count as the memo
 * in the "MEMO" extra. The chosen one is used according to CALLING: 0 opens UsciteRele for it,
 * 1 writes the data of the passed memo to it (DeviceControlActivityWriteNewSincro), 2 opens
 * ImpostazioneOraDiretta for it. It returns no result.
 */
public class ElencoMemoBluetoothVirtuali extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    TextView tvAppBar;

    ListView lista;

    AdapterElencoMemo adapter;

    //Memo fisici compatibili letti dal DB
    ArrayList<ModelMemo> elenco_memo = new ArrayList<ModelMemo>();

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo;

    //Indirizzo del memo passato, salvato prima che memo venga modificato per la scrittura
    String indirizzo_sorgente;

    int calling, programmi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elenco_memo_bluetooth_virtuali);

        //Prendo MEMO e le opzioni da pagina precedente
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        calling = getIntent().getIntExtra("CALLING", 0);
        programmi = getIntent().getIntExtra("PROGRAMMI", 0);
        // MEMO is required. Its address is kept before any choice overwrites memo, so repeated
        // choices still use the original memo as the source.
        indirizzo_sorgente = memo.getAddressMemo();

        //Follow da xml
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_memo);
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
                // If DettaglioMemo is already in the task, the activities above it are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        caricaMemoCompatibili();

        lista = findViewById(R.id.lvElencoMemo);
        lista.setEmptyView(findViewById(R.id.tvNessunMemo));
        // The adapter copies the list when built, so it is built after the list is filled.
        adapter = new AdapterElencoMemo(this, elenco_memo);
        lista.setAdapter(adapter);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes elenco_memo directly. The list is not changed after the adapter
                // is built, so the order still matches.
                ModelMemo scelto = elenco_memo.get(position);
                if (calling == 0) {
                    Intent i = new Intent(ElencoMemoBluetoothVirtuali.this, UsciteRele.class);
                    i.putExtra("MEMO", scelto);
                    startActivity(i);
                } else if (calling == 1) {
                    // Il memo scelto riceve i dati del memo passato: indirizzo e nome sono quelli
                    // del dispositivo scelto, i dati restano quelli salvati all'indirizzo sorgente.
                    // Anche nella copia (VIRTUALE 1, come per un memo virtuale) quei dati non
                    // vengono segnati come sincronizzati: il memo sorgente non è stato scritto.
                    memo.setAddressMemo(scelto.getAddressMemo());
                    memo.setNomeMemo(scelto.getNomeMemo());
                    memo.setAddressVirtuale(indirizzo_sorgente);

                    Intent i = new Intent(ElencoMemoBluetoothVirtuali.this, DeviceControlActivityWriteNewSincro.class);
                    i.putExtra("DEVICE_NAME", scelto.getNomeMemo());
                    i.putExtra("DEVICE_ADDRESS", scelto.getAddressMemo());
                    i.putExtra("MEMO", memo);
                    i.putExtra("VIRTUALE", 1);
                    i.putExtra("PROGRAMMI", programmi);
                    startActivity(i);
                } else if (calling == 2) {
                    Intent i = new Intent(ElencoMemoBluetoothVirtuali.this, ImpostazioneOraDiretta.class);
                    i.putExtra("MEMO", scelto);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Fills elenco_memo with the physical BLE memos of the same channel count as memo, each loaded
     * from its stored messages as MainActivity does (programs excepted), so it can be passed on.
     */
    private void caricaMemoCompatibili() {
        SQLiteDatabase db = DataBaseHelper.getInstance(this).getReadableDatabase();
        // '%:%' also matches the NFC form ":uid:", so this filter alone does not select BLE memos;
        // the device-type check below completes it.
        Cursor c = db.rawQuery("select * from ElencoMemo where MemoAddress like ?", new String[]{"%:%"});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ModelMemo m = new ModelMemo();
            m.setNomeMemo(c.getString(c.getColumnIndex("NomeMemo")));
            m.setAddressMemo(c.getString(c.getColumnIndex("MemoAddress")));
            m.setDataInserimento(new Date(c.getLong(c.getColumnIndex("DataInserimento"))));
            m.setDataModifica(new Date(c.getLong(c.getColumnIndex("DataModifica"))));
            m.setAliasMemo(c.getString(c.getColumnIndex("Alias")));

            // There is no order by: the ascending TipoMessaggio order from the unique index puts
            // 20-23 in sequence and type 70 before 71.
            Cursor c2 = db.rawQuery("select * from MessaggiMemo where MemoAddress=? and TipoMessaggio<100", new String[]{m.getAddressMemo()});
            c2.moveToFirst();
            ArrayList<String> elenco_messaggi_orologio = new ArrayList<>();
            while (!c2.isAfterLast()) {
                String messaggio = c2.getString(c2.getColumnIndex("Messaggio"));
                int tipo = c2.getInt(c2.getColumnIndex("TipoMessaggio"));
                String datiSalvati = c2.getString(c2.getColumnIndex("DatiSalvati"));
                // Stessa regola di MainActivity: i dati salvati sostituiscono il messaggio, tranne
                // che per lo stato dei canali (70 e 71).
                if (datiSalvati != null && !datiSalvati.isEmpty() && tipo != 70 && tipo != 71) {
                    messaggio = "00 00 00 " + datiSalvati + " 00 00";
                    if (c2.getInt(c2.getColumnIndex("Sincronizzato")) == 0) {
                        m.setDatiDaSalvare(1);
                        if (tipo == 20 || tipo == 21)
                            m.setDatiDaSalvarePosizioneEDate(1);
                    }
                }
                switch (tipo) {
                    case 10:
                        m.setFirmware(Util.InterpretaMessaggioFirmware(messaggio, this));
                        break;
                    case 30:
                        m.setTipoDispositivo(Util.InterpretaMessaggioTipoDispositivo(messaggio, this));
                        break;
                    case 40:
                        m.setDataOraCorrente(Util.InterpretaMessaggioLetturaOraDataCorrente(messaggio, this));
                        break;
                    case 50:
                        m.setOrarioAlba(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(messaggio, this));
                        break;
                    case 60:
                        m.setOrarioTramonto(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(messaggio, this));
                        break;
                    case 70:
                        m.setConfigurazioneStatoCanale(Util.InterpretaMessaggioLetturaConfigurazioneStatoCanalePartePrima(messaggio, this));
                        break;
                    case 71:
                        // Type 71 merges into the result of type 70, so it needs type 70 stored
                        // for the same memo.
                        m.setConfigurazioneStatoCanale(m.getConfigurazioneStatoCanale().merge(Util.InterpretaMessaggioLetturaConfigurazioneStatoCanaleParteSeconda(messaggio, this)));
                        break;
                    case 80:
                        m.setOreFunzionamentoRele(Util.InterpretaMessaggioLetturaOreFunzionamentoRele(messaggio, this));
                        break;
                    case 90:
                        m.setBatteria(Util.InterpretaMessaggioBatteria(messaggio, this));
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        elenco_messaggi_orologio.add(messaggio);
                        break;
                }
                c2.moveToNext();
            }
            c2.close();
            // The first four clock parts (types 20-23 when all are present) are used; a memo with
            // fewer gets no clock parameters.
            if (elenco_messaggi_orologio.size() >= 4)
                m.setParametrizzazioneOrologio(Util.InterpretaMessaggioParametrizzazioneOrologio(elenco_messaggi_orologio.get(0), elenco_messaggi_orologio.get(1), elenco_messaggi_orologio.get(2), elenco_messaggi_orologio.get(3), "", this));

            //Tipo di memo BLE dal nome, come in MainActivity
            if (m.getNomeMemo().contains("GWD6789"))
                m.setTipoMemo(2);
            else if (m.getNomeMemo().contains("GWD6788"))
                m.setTipoMemo(1);

            // Solo memo BLE con lo stesso numero di canali del memo passato
            if (m.getTipoDispositivo() != null && m.getTipoDispositivo().isBLE()
                    && m.getTipoDispositivo().getNumCanali() == memo.getTipoDispositivo().getNumCanali())
                elenco_memo.add(m);

            c.moveToNext();
        }
        c.close();
    }
}
