/*
 * Shows a list of clock settings for a memo, chosen by device type, and opens a settings screen
 * for the tapped row. The memo comes in as the MEMO extra and goes out to each settings screen,
 * most of them started with request code 111. An OK result from one of those screens replaces the
 * memo with the one it brings back. Leaving through the back arrow or the system back returns the
 * current memo to the caller as RESULT_OK.
 */
package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterImpostazioni;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaImpostazioni;

public class ImpostazioniParametriOrologio extends AppCompatActivity {

    /**
     * Rows shown in the list; the click handler indexes it by position, so it must match what the
     * adapter holds.
     */
    ArrayList<RigaImpostazioni> elenco_impostazioni = new ArrayList<>();
    ListView lista;
    AdapterImpostazioni adapter;

    TextView tvAppBar;
    private ImageView ivBack;
    View appBarLayout;
    /**
     * Starts as an empty memo and is replaced from the intent in onCreate, before any listener can
     * run.
     */
    ModelMemo memo = new ModelMemo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio);

        lista = (ListView) findViewById(R.id.lvparamorologio);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.impostazioni);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        // Reads memo at click time, so it returns any memo updated by a settings screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Intent intent = getIntent();
        memo = (ModelMemo) intent.getSerializableExtra("MEMO");

        RigaImpostazioni rigadatigenerali = new RigaImpostazioni();
        rigadatigenerali.setTitolo(getString(R.string.parametri_orologio_dati_generici));
        rigadatigenerali.setDescrizione(getString(R.string.parametri_orologio_dati_generici_dett));

        RigaImpostazioni rigacorrezioneTramontoAlba = new RigaImpostazioni();
        rigacorrezioneTramontoAlba.setTitolo(getString(R.string.correzione_alba_tramonto));
        rigacorrezioneTramontoAlba.setDescrizione(getString(R.string.correzione_alba_tramonto_dett));

        RigaImpostazioni rigaposizione = new RigaImpostazioni();
        rigaposizione.setTitolo(getString(R.string.posizione));
        rigaposizione.setDescrizione(getString(R.string.posizione_dett));

        RigaImpostazioni rigaoralegale = new RigaImpostazioni();
        rigaoralegale.setTitolo(getString(R.string.ora_legale));
        rigaoralegale.setDescrizione(getString(R.string.ora_legale_dett));

        RigaImpostazioni rigaorasolarelegale = new RigaImpostazioni();
        rigaorasolarelegale.setTitolo(getString(R.string.ora_solare_legale));
        rigaorasolarelegale.setDescrizione(getString(R.string.ora_solare_legale_dett));

        RigaImpostazioni rigarandom = new RigaImpostazioni();
        rigarandom.setTitolo(getString(R.string.random));
        rigarandom.setDescrizione(getString(R.string.random_dett));

        RigaImpostazioni rigatipocanale = new RigaImpostazioni();
        rigatipocanale.setTitolo(getString(R.string.tipo_canale));
        rigatipocanale.setDescrizione(getString(R.string.tipo_canale_dett));

        RigaImpostazioni rigapin = new RigaImpostazioni();
        rigapin.setTitolo(getString(R.string.pin));
        rigapin.setDescrizione(getString(R.string.pin_dett));

        RigaImpostazioni rigainfoora = new RigaImpostazioni();
        rigainfoora.setTitolo(getString(R.string.info_ora));
        rigainfoora.setDescrizione(getString(R.string.info_ora_dett));


        // BLE devices get up to five rows, AST devices up to two and other devices at most the
        // time row; that row appears only when the memo address contains a colon.
        if(memo.getTipoDispositivo().isBLE()){
            if(memo.getAddressMemo().contains(":")) {
                elenco_impostazioni.add(rigainfoora);
            }
            elenco_impostazioni.add(rigaposizione);
            elenco_impostazioni.add(rigaorasolarelegale);
            elenco_impostazioni.add(rigadatigenerali);
            elenco_impostazioni.add(rigarandom);
        }
        else if(memo.getTipoDispositivo().isAST()){
            if(memo.getAddressMemo().contains(":")) {
                elenco_impostazioni.add(rigainfoora);
            }
            elenco_impostazioni.add(rigaposizione);
        }
        else{
            if(memo.getAddressMemo().contains(":")) {
                elenco_impostazioni.add(rigainfoora);
            }
        }



        ImageView ivLogo = (ImageView) findViewById(R.id.ivlogo);
        // Jumps back to DettaglioMemo with the current memo, clearing the activities above an
        // existing instance.
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        adapter = new AdapterImpostazioni(this, elenco_impostazioni);
        lista.setAdapter(adapter);


        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                RigaImpostazioni rigaRichiesta = elenco_impostazioni.get(position);
                // Rows are told apart by title text compared with the same string resources, so
                // titles must stay distinct and identical between building the rows and handling
                // clicks.
                if(rigaRichiesta.getTitolo().equals(getString(R.string.info_ora))){

                    if(memo.getTipoDispositivo().isBLE()){
                        if(memo.getAddressMemo().contains(":")){
                            // Only a BLE memo whose address holds a colon uses direct time setting
                            // with a result.
                            Intent i = new Intent(ImpostazioniParametriOrologio.this, ImpostazioneOraDiretta.class);
                            i.putExtra("MEMO", memo);
                            startActivityForResult(i,111);
                        }
                        else{
                            // Started without a result, so nothing from that screen updates memo
                            // here.
                            Intent i = new Intent(ImpostazioniParametriOrologio.this, ElencoMemoBluetoothVirtuali.class);
                            i.putExtra("MEMO", memo);
                            i.putExtra("CALLING", 2);
                            startActivity(i);
                        }
                    }
                    else{
                        // Non-BLE memos use ImpostazioniOra, which never calls setResult, so
                        // returning from it leaves memo here unchanged.
                        Intent intent = new Intent(ImpostazioniParametriOrologio.this, ImpostazioniOra.class);
                        intent.putExtra("MEMO", memo);
                        startActivityForResult(intent,111);
                    }
                }

                else if(rigaRichiesta.getTitolo().equals(getString(R.string.posizione))){
                    // The position, daylight-saving, general-data and random screens all follow
                    // one pattern: pass memo and wait on code 111.
                    Intent intent = new Intent(ImpostazioniParametriOrologio.this, ImpostazioniParametriOrologioLatitudineLongitudine.class);
                    intent.putExtra("MEMO", memo);
                    startActivityForResult(intent, 111);
                }

                else if(rigaRichiesta.getTitolo().equals(getString(R.string.ora_solare_legale))){
                    Intent intent = new Intent(ImpostazioniParametriOrologio.this, ImpostazioniParametriOrologioOraSolare.class);
                    intent.putExtra("MEMO", memo);
                    startActivityForResult(intent, 111);
                }

                else if(rigaRichiesta.getTitolo().equals(getString(R.string.parametri_orologio_dati_generici))){
                    Intent intent = new Intent(ImpostazioniParametriOrologio.this, ImpostazioniParametriOrologioDatiGenerali.class);
                    intent.putExtra("MEMO", memo);
                    startActivityForResult(intent, 111);
                }

                else if (rigaRichiesta.getTitolo().equals(getString(R.string.random))){
                    Intent intent = new Intent(ImpostazioniParametriOrologio.this, ImpostazioniParametriOrologioRandom.class);
                    intent.putExtra("MEMO", memo);
                    startActivityForResult(intent, 111);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every screen started for a result uses code 111, so any OK result carrying a MEMO extra
        // replaces the memo.
        if (requestCode == 111 &&
                resultCode == RESULT_OK) {
            memo = (ModelMemo) data.getSerializableExtra("MEMO");
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
