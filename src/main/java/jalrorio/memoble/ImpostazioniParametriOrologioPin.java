/*
 * Edits a memo's protection PIN. The memo arrives as the "MEMO" extra, and the field is pre-filled
 * only when the memo's PIN is enabled. Saving checks the entry, stores it with setPin, writes the
 * generated P3 text to the MessaggiMemo row with TipoMessaggio 22, marks the row unsynced and
 * returns the updated memo to the caller.
 */
package jalrorio.memoble;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;

public class ImpostazioniParametriOrologioPin extends AppCompatActivity {

    TextView tvAppBar,tvSalva;
    ImageView ivBack;
    View appBarLayout;

    ModelMemo memo;

    EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_pin);

        Intent i = getIntent();
        memo=(ModelMemo)i.getSerializableExtra("MEMO");

        appBarLayout=(View) findViewById(R.id.appBar_layout);
        tvAppBar=(TextView)appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.pin_di_protezione);

        ivBack=(ImageView)appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes without setResult, so the caller gets RESULT_CANCELED and the memo
                // stays unchanged.
                ImpostazioniParametriOrologioPin.this.finish();
            }
        });

        etPin = (EditText) findViewById(R.id.etpin);
        tvSalva=(TextView)appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);

        // When the PIN is disabled, the field starts empty. Saving it unchanged then stores 65535.
        if(memo.getParametrizzazioneOrologio().isPin_abilitato())
        {
            String testo=""+memo.getParametrizzazioneOrologio().getPin();
            etPin.setText(testo);
        }

        ImageView ivLogo=(ImageView) findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DettaglioMemo with the memo as it currently is. CLEAR_TOP closes the
                // activities above an existing instance.
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field saves 65535. Any other entry must parse as an integer of at most
                // 999. Non-numeric text shows the range message, and negative numbers pass
                // this check.
                String pinCompleto = "65535";

                if (!etPin.getText().toString().isEmpty())
                    pinCompleto = etPin.getText().toString();

                int pin;
                try {
                    pin = Integer.parseInt(pinCompleto);
                } catch (NumberFormatException e) {
                    Toast.makeText(ImpostazioniParametriOrologioPin.this, R.string.pin_compreso_0_999, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 65535 is allowed through as a special case even though it is above 999. For
                // example, "1000" is rejected, and an empty field, which becomes 65535, is
                // accepted.
                if (pin != 65535 && pin > 999) {

                    Toast.makeText(ImpostazioniParametriOrologioPin.this, R.string.pin_compreso_0_999, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ModelDatiParametrizzazioneOrologio parametrizzazioneOrologio = memo.getParametrizzazioneOrologio();
                    // Parsing again gives the same value as pin, because the text has not changed
                    // since the check.
                    parametrizzazioneOrologio.setPin(Integer.parseInt(pinCompleto));
                    String datiScrittura=parametrizzazioneOrologio.generaMessaggioScritturaP3();

                    DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniParametriOrologioPin.this);
                    // sqlEscapeString quotes both values for the SQL string. Sincronizzato=0 marks
                    // the row as changed.
                    db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(datiScrittura) + ",Sincronizzato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=22");

                    memo.setParametrizzazioneOrologio(parametrizzazioneOrologio);

                    Intent intent = new Intent();
                    intent.putExtra("MEMO", memo);
                    // A save is the only path that returns RESULT_OK with the updated memo.
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });



    }


}
