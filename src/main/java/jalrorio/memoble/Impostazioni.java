package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterImpostazioni;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaImpostazioni;

/**
 * Settings menu for one device; it receives the memo through the "MEMO" extra and always hands it
 * back as its result when leaving.
 */
public class Impostazioni extends AppCompatActivity {

    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    private ImageView ivBack;

    private ImageView ivLogo;

    //Elemento della lista di preferenze fatte con un Adapter
    AdapterImpostazioni adapter;

    //Elenco delle impostazioni (solo testo)
    ArrayList<RigaImpostazioni> elenco_impostazioni = new ArrayList<RigaImpostazioni>();

    //Lista di preferenze
    ListView lista;

    TextView tvorerele1, tvorerele2;

    LinearLayout llCanale2;

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo = new ModelMemo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni);

        //Follow da xml
        lista = (ListView) findViewById(R.id.lvimpostazioni);
        appBarLayout = findViewById(R.id.appBar_layout);
        ivBack=appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The result carries the memo, which may have been replaced by the device data
                // screen, so the caller sees a changed alias.
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK,i);
                finish();
            }
        });

        //Prendo MEMO da pagina precedente
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        RigaImpostazioni riga4=new RigaImpostazioni();
        riga4.setTitolo(getString(R.string.info_batteria));
        riga4.setDescrizione(getString(R.string.info_batteria_dett));

        RigaImpostazioni riga5=new RigaImpostazioni();
        riga5.setTitolo(getString(R.string.info_firmware));
        riga5.setDescrizione(getString(R.string.info_firmware_dett));

        RigaImpostazioni riga2=new RigaImpostazioni();
        riga2.setTitolo(getString(R.string.info_ora));
        riga2.setDescrizione(getString(R.string.info_ora_dett));


        RigaImpostazioni riga1=new RigaImpostazioni();
        riga1.setTitolo(getString(R.string.info_dati_dispositivo));
        riga1.setDescrizione(getString(R.string.info_dati_dispositivo_dett));

        RigaImpostazioni riga3=new RigaImpostazioni();
        riga3.setTitolo(getString(R.string.pin));
        riga3.setDescrizione(getString(R.string.pin_dett));

        RigaImpostazioni riga6=new RigaImpostazioni();
        riga6.setTitolo(getString(R.string.ore_funzionamento));
        riga6.setDescrizione(getString(R.string.ore_funzionamento_dett));

        // Three rows are listed: device data at position 0, battery at position 1 and relay
        // running hours at position 2; the other rows are built but never added.
        elenco_impostazioni.add(riga1);
        elenco_impostazioni.add(riga4);
        elenco_impostazioni.add(riga6);

        //Nella action bar setto logo cliccabile che riporta al dettaglio del memo
        ivLogo=(ImageView) findViewById(R.id.ivlogo);

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                // CLEAR_TOP returns to an existing detail screen in the back stack, removing the
                // settings screens above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        adapter = new AdapterImpostazioni(this,elenco_impostazioni);

        lista.setAdapter(adapter);

        tvorerele1=findViewById(R.id.tvorefunzionamentoRele1);
        tvorerele2=findViewById(R.id.tvorefunzionamentoRele2);
        llCanale2=findViewById(R.id.llcanale2);

        // If the relay hours object is missing or throws, the label falls back to "0" instead of
        // crashing the screen.
        try{
            tvorerele1.setText(""+memo.getOreFunzionamentoRele().getOre1());
        }catch (Exception e) {tvorerele1.setText("0");e.printStackTrace();}
        try{
            tvorerele2.setText(""+memo.getOreFunzionamentoRele().getOre2());
        }catch (Exception e) {tvorerele2.setText("0");e.printStackTrace();}

        //Se il dispositivo è di tipo ad 1 canale, non mostro la riga per le ore funzionamento
        if (memo.getTipoDispositivo().getNumCanali()==1) llCanale2.setVisibility(View.GONE);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions must follow the add order of elenco_impostazioni above; reordering the
                // list changes which screen each row opens.
                if (position==0) {
                    // prima preferenza dati dispositivo
                    Intent i = new Intent(Impostazioni.this, ImpostazioniDatiDispositivo.class);
                    i.putExtra("MEMO", memo);
                    // Request code 111 is matched in onActivityResult to take back the renamed
                    // memo.
                    startActivityForResult(i, 111);

                }else if(position==1){
                    //seconda preferenza batteria
                    Intent i = new Intent(Impostazioni.this, ImpostazioniBatteria.class);
                    i.putExtra("MEMO", memo);
                    startActivity(i);
                }
                else if(position==2){
                    //terza preferenza ore di funzionamento rele
                    Intent i = new Intent(Impostazioni.this, ImpostazioniRele.class);
                    i.putExtra("MEMO", memo);
                    startActivity(i);
                }
            }
        });
    }

    //Quando torno da un'altra activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        //Quando torno dalla modifica del nome del dispositivo
        if(requestCode==111 && resultCode==RESULT_OK) memo=(ModelMemo) data.getSerializableExtra("MEMO");
    }

    //Se premo tasto back del telefono
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK,i);
        super.onBackPressed();
    }
}
