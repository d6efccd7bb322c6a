package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelMemo;

/**
 * Read only view of the battery state held in the memo passed by the caller; it returns no result.
 */
public class ImpostazioniBatteria extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    //Variabile con dentro memo passato da pagina precedente
    ModelMemo memo;

    TextView tvAppBar,tvTensioneBatteria,tvProblemiBatteria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazione_batteria);

        //Prendo MEMO da pagina precedente
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        //Follow da xml
        appBarLayout=findViewById(R.id.appBar_layout);
        tvAppBar=appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.batteria);
        ivBack=appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTensioneBatteria=findViewById(R.id.tvTensioneBatteria);
        tvProblemiBatteria=findViewById(R.id.tvDescrizioneProblema);

        // The voltage is shown as stored in the memo with a " V" suffix and no reformatting.
        tvTensioneBatteria.setText(memo.getBatteria().getTensioneBatteria()+" V");

        /*
        Se tutto ok scrivo tutto ok in verde, altrimenti scrivo che la batteria è scarica
         */
        if(!memo.getBatteria().isBatteriaProblemi() && !memo.getBatteria().isBatteriaScarica()){
            tvProblemiBatteria.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvProblemiBatteria.setText(R.string.tutto_ok_batteria);
        }
        else{
            // Both branches show the same low battery message, so either flag alone produces the
            // same text.
            if(memo.getBatteria().isBatteriaProblemi()){
                tvProblemiBatteria.setText(R.string.batteria_scarica);
            }
            else{
                tvProblemiBatteria.setText(R.string.batteria_scarica);
            }
        }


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
}
