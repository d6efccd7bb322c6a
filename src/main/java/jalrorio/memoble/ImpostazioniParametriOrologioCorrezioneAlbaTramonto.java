/*
 * Lets the user edit the dawn and dusk minute corrections of a memo's clock settings, next to the
 * memo's current sunrise and sunset times. The memo arrives serialized in the "MEMO" intent extra
 * and fills the fields in onCreate. The save action checks both corrections, writes them into the
 * memo's clock parametrization, stores the freshly generated P1 message in the MessaggiMemo table
 * and returns the updated memo to the caller. The back arrow closes without a result, and the logo
 * jumps to DettaglioMemo.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;

public class ImpostazioniParametriOrologioCorrezioneAlbaTramonto extends AppCompatActivity {

    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    TextView tvSalva;
    ModelMemo memo;

    EditText etOraAlba;
    EditText etOraTramonto;
    EditText etminutialba;
    EditText etminutitramonto;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_correzione_alba_tramonto);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.correzione_alba_e_tramonto);
        // set up listener for logo
        ImageView myLogo = appBarLayout.findViewById(R.id.ivlogo);
        // The listener reads memo only when tapped, so the assignment a few lines below has
        // already run by then.
        myLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getBaseContext(), DettaglioMemo.class);
                myIntent.putExtra("MEMO", memo);
                //fa il flag
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvSalva = appBarLayout.findViewById(R.id.tvOpzioni);
        // The shared app bar's options text is made visible and serves as the save button here.
        tvSalva.setVisibility(View.VISIBLE);


        etminutialba = findViewById(R.id.etminutialba);
        etminutitramonto = findViewById(R.id.etminutitramonto);
        // Concatenating with "" turns the stored integer into text, so 15 is shown as "15".
        etminutialba.setText("" + memo.getParametrizzazioneOrologio().getCorrezioneAlbaMinuti());
        etminutitramonto.setText("" + memo.getParametrizzazioneOrologio().getCorrezioneAlbaTramonto());
        etOraAlba = findViewById(R.id.etoraalba);
        etOraTramonto = findViewById(R.id.etoratramonto);
        try {
            // Hours and minutes are zero-padded to two digits, so 6 and 5 appear as "06:05"; if
            // reading the time throws, the field keeps its layout text.
            etOraAlba.setText(String.format("%02d", memo.getOrarioAlba().getOre()) + ":" + String.format("%02d",memo.getOrarioAlba().getMinuti()));
        }catch (Exception e){

        }
        try {
            etOraTramonto.setText(String.format("%02d",memo.getOrarioTramonto().getOre()) + ":"+String.format("%02d",memo.getOrarioTramonto().getMinuti()));
        }catch (Exception e){

        }
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correzioni ammesse tra -120 e 120 minuti; un valore non numerico non è valido
                boolean valoriValidi;
                try {
                    // Each field is parsed once per bound, and && stops at the first failed bound;
                    // for example "90" and "-121" fail only on the last check, and an empty field
                    // throws before any comparison.
                    valoriValidi = Integer.parseInt(etminutialba.getText().toString()) <= 120 &&
                            Integer.parseInt(etminutialba.getText().toString()) >= -120 &&
                            Integer.parseInt(etminutitramonto.getText().toString()) <= 120 &&
                            Integer.parseInt(etminutitramonto.getText().toString()) >= -120;
                } catch (NumberFormatException e) {
                    valoriValidi = false;
                }
                if (valoriValidi) {
                    ModelDatiParametrizzazioneOrologio mdpo = memo.getParametrizzazioneOrologio();
                    // The corrections must be set before the P1 message is generated, because the
                    // message is built from the parametrization's current values.
                    mdpo.setCorrezioneAlbaMinuti(Integer.parseInt(etminutialba.getText().toString()));
                    mdpo.setCorrezioneAlbaTramonto(Integer.parseInt(etminutitramonto.getText().toString()));
                    // genera il msgp1
                    String msgp1=mdpo.generaMessaggioScritturaP1();


                    //registra sul DB dei messaggi da inviare
                    if (memo.getTipo()==ModelMemo.tipoMemoEnum.BT2GPS || memo.getTipo()==ModelMemo.tipoMemoEnum.BTY2GPS
                            || memo.getTipo()== ModelMemo.tipoMemoEnum.BT2GPS_virtuale)
                    {
                    } else if (memo.getTipo()==ModelMemo.tipoMemoEnum.BTY2GPS_virtuale)
                    {
                    }

                    //registra il nuovo messaggio da inviare nel DB
                    DataBaseHelper database = DataBaseHelper.getInstance(ImpostazioniParametriOrologioCorrezioneAlbaTramonto.this);
                    // Only the existing row for this memo's address with TipoMessaggio 20 is
                    // overwritten, and Sincronizzato is reset to 0; if no row matches, nothing is
                    // written.
                    String sql = "Update MessaggiMemo set DatiSalvati='" + msgp1 + "',Sincronizzato=0 where MemoAddress='" + memo.getAddressMemo()
                            + "' and TipoMessaggio=20";
                    database.updateDb(sql);

                    // The updated parametrization is put back on the memo before the memo is
                    // serialized into the result intent.
                    memo.setParametrizzazioneOrologio(mdpo);

                    //torna indietro
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MEMO", memo);
                    // The caller gets RESULT_OK with the modified memo, while the back arrow's
                    // plain finish leaves the result unset.
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();

                }else{
                    // On invalid input nothing is saved and the screen stays open so the values
                    // can be corrected.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniParametriOrologioCorrezioneAlbaTramonto.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_parametri);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling only closes the dialog; the entered values are left in
                            // place.
                            dialog.cancel();


                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    }


                }

        });

    }
}
