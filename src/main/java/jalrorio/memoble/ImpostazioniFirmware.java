/*
 * Shows the firmware date and code of the ModelMemo that the launching intent carries under
 * "MEMO", with a toolbar back arrow that just closes the screen and a logo that returns to
 * DettaglioMemo with the same memo.
 */
package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelMemo;

public class ImpostazioniFirmware extends AppCompatActivity {
    //Elemento della toolbar
    View appBarLayout;

    //Textview nella toolbar
    TextView tvAppBar,tvDataFirmware,tvCodiceFirmware;

    /**
     * Read from the intent in onCreate and dereferenced there without a null check, so callers
     * must always supply the MEMO extra.
     */
    ModelMemo memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //PRENDO MEMO DA PAGINA PRECEDENTE
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        setContentView(R.layout.impostazione_firmware);

        //Follow da xml
        appBarLayout=findViewById(R.id.appBar_layout);
        tvAppBar=appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.firmware);

        //Al tasto back della toolbar
        ImageView ivBack=appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDataFirmware=findViewById(R.id.tvdataFirmware);
        tvCodiceFirmware=findViewById(R.id.tvCodiceFirmware);

        // Day, month and year are joined with slashes as their getters return them, so giorno 5
        // and mese 3 give "5/3/" followed by the year, with no padding added here.
        tvDataFirmware.setText(memo.getFirmware().getGiorno()+"/"+memo.getFirmware().getMese()+"/"+memo.getFirmware().getAnno());
        tvCodiceFirmware.setText(memo.getFirmware().getCodice());

        //Nella action bar setto logo cliccabile che riporta al dettaglio del memo
        ImageView ivLogo=(ImageView) findViewById(R.id.ivlogo);

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                // Clear-top finishes any activities above an existing DettaglioMemo in the task
                // instead of stacking another copy on top of these settings screens.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }
}
