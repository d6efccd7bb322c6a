package jalrorio.memoble;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelMemo;

/**
 * Lets the user set an alias for the device; the alias is saved in ElencoMemo and sent back in the
 * memo.
 */
public class ImpostazioniDatiDispositivo extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    //Textview nella toolbar
    TextView tvAppBar,tvSalva;

    //Nome dispositivo
    EditText etNomeDispositivo;

    //Numero seriale dispositivo
    TextView tvSerialNumber;

    LinearLayout llSerialNumber;

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazione_dati_dispositivo);

        //Prendo MEMO da pagina precedente
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        //Follow da xml
        appBarLayout=findViewById(R.id.appBar_layout);
        tvSalva=appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);
        tvAppBar=appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.dati_dispositivo);
        ivBack=appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK,i);
                finish();
            }
        });

        etNomeDispositivo=findViewById(R.id.etnomeDispositivo);

        tvSerialNumber=findViewById(R.id.tvserialnumber);
        llSerialNumber=findViewById(R.id.llserialnumber);

        tvSerialNumber.setText(memo.getParametrizzazioneOrologio().getSerialNumber());

        etNomeDispositivo.setHint(memo.getNomeMemo());

        //Se si entra in questa schermata da un dispositivo virtuale non mostro il seriale del dispositivo
        if(memo.getNomeMemo().contains("Virtuale"))
        {
            llSerialNumber.setVisibility(View.GONE);
        }

        DataBaseHelper db = DataBaseHelper.getInstance(this);

        //Se il dispositivo ha già un Alias settato, lo uso di default
        if(!memo.getAliasMemo().isEmpty()) etNomeDispositivo.setText(memo.getAliasMemo());

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Prendo nome inserito
                String nome=etNomeDispositivo.getText().toString();
                // Apostrophes are removed before saving, so the alias stored in the database never
                // contains one.
                if(nome.contains("'")) nome=nome.replace("'","");
                //Aggiorno sul db
                db.updateDb("Update ElencoMemo set Alias="+DatabaseUtils.sqlEscapeString(nome)+" where MemoAddress="+DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())));
                //Aggiorno anche nella variabile memo globale
                memo.setAliasMemo(nome);
                //Torno alla finestra Impostazioni e gli passo la variabile memo
                Intent i=new Intent();
                i.putExtra("MEMO",memo);
                // -1 is the value of RESULT_OK, which Impostazioni checks before taking the memo
                // back.
                setResult(-1,i);
                finish();
            }
        });

        //Nella action bar setto logo cliccabile che riporta al dettaglio del memo
        ImageView ivLogo=(ImageView) findViewById(R.id.ivlogo);

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    //Se premo tasto back del telefono
    @Override
    public void onBackPressed() {
        // Phone back also returns the memo, so the caller gets it even when the alias was not
        // saved.
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK,i);
        super.onBackPressed();
    }
}
