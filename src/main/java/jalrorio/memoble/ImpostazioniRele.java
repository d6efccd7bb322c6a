package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterImpostazioni;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelOreFunzionamentoRele;
import jalrorio.memoble.Model.RigaImpostazioni;

/**
 * Read only list of the relay running hours, one row per channel of the memo passed by the caller;
 * it returns no result.
 */
public class ImpostazioniRele extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo;

    TextView tvAppBar;

    ListView lista;

    /**
     * Filled once in onCreate; a recreated activity starts again from an empty list.
     */
    ArrayList<RigaImpostazioni> elenco_ore = new ArrayList<RigaImpostazioni>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazione_rele);

        //Prendo MEMO da pagina precedente
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        //Follow da xml
        appBarLayout=findViewById(R.id.appBar_layout);
        tvAppBar=appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.ore_funzionamento);
        ivBack=appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lista=findViewById(R.id.lvOreRele);

        ModelOreFunzionamentoRele ore=memo.getOreFunzionamentoRele();
        // Fixed at eight entries, so getNumCanali must not exceed 8 or oreCanali[canale-1] throws.
        int[] oreCanali={ore.getOre1(),ore.getOre2(),ore.getOre3(),ore.getOre4(),ore.getOre5(),ore.getOre6(),ore.getOre7(),ore.getOre8()};

        //Una riga per ogni canale del dispositivo
        for (int canale=1; canale<=memo.getTipoDispositivo().getNumCanali(); canale++) {
            RigaImpostazioni riga=new RigaImpostazioni();
            riga.setTitolo(getString(R.string.canale)+" "+canale);
            // The concatenation turns the hour count into the String the row expects.
            riga.setDescrizione(""+oreCanali[canale-1]);
            elenco_ore.add(riga);
        }

        lista.setAdapter(new AdapterImpostazioni(this,elenco_ore));

        //Nella action bar setto logo cliccabile che riporta al dettaglio del memo
        ImageView ivLogo=(ImageView) findViewById(R.id.ivlogo);

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP brings back DettaglioMemo and finishes the screens above it.
                Intent i=new Intent(getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }
}
