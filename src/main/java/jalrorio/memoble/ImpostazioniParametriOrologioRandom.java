/*
 * Edits the two times of the memo's clock random switching, each in HH:mm form, and saves them to
 * the local database. The memo arrives as the "MEMO" extra and fills both fields. A tap on a field
 * opens a radial time picker whose result goes into cal1 or cal2 and into that field's text. Save
 * checks the fields, writes the hours and minutes into the memo's clock parameters, and stores the
 * generated message in the memo's type-21 row. It then returns the updated memo as the activity
 * result.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;

public class ImpostazioniParametriOrologioRandom extends AppCompatActivity {
    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    EditText etOreRandom1, etOreRandom2;
    LinearLayout llrandom2;
    TextView tvSalva;
    /**
     * Times being edited; both take the date, seconds and milliseconds of the moment onCreate
     * runs, and only hour and minute change afterwards, so hour and minute decide the comparison
     * made on save.
     */
    Calendar cal1, cal2;
    /**
     * 24-hour, two digits each: hour 7 and minute 5 give "07:05"; the save check against the
     * literal "00:00" relies on this exact form.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    ModelMemo memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_random);
        // Everything shown and saved comes from this memo's clock parameters, and the same object
        // is sent back on save.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.commutazioni_casuali);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etOreRandom1 = (EditText) findViewById(R.id.etorerandom1);
        etOreRandom2 = (EditText) findViewById(R.id.etorerandom2);
        // The app bar's options text acts as the save button on this screen.
        tvSalva = (TextView) appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);
        llrandom2 = (LinearLayout) findViewById(R.id.llrandom2);

        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        ImageView ivlogo = (ImageView) findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                // With CLEAR_TOP, if a DettaglioMemo is already in the back stack, the activities
                // above it are closed and the memo detail is shown again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // If reading the stored values throws, the exception is swallowed and the field stays
        // empty, so a later save shows the generic warning instead of saving.
        try {
            cal1.set(Calendar.HOUR_OF_DAY, memo.getParametrizzazioneOrologio().getRandom1ore());
            cal1.set(Calendar.MINUTE, memo.getParametrizzazioneOrologio().getRandom1minuti());
            String ora_completa = sdf_ora.format(cal1.getTime());
            etOreRandom1.setText(ora_completa);
        } catch (Exception ex) {

        }

        try {
            cal2.set(Calendar.HOUR_OF_DAY, memo.getParametrizzazioneOrologio().getRandom2ore());
            cal2.set(Calendar.MINUTE, memo.getParametrizzazioneOrologio().getRandom2minuti());
            String ora_completa = sdf_ora.format(cal2.getTime());
            etOreRandom2.setText(ora_completa);
        } catch (Exception ex) {

        }

        etOreRandom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the value stored in the memo, not at a time picked
                // earlier on this screen; the chosen time updates cal1 and the field text.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String ora_completa = sdf_ora.format(cal1.getTime());
                                etOreRandom1.setText(ora_completa);
                            }
                        }).setStartTime(memo.getParametrizzazioneOrologio().getRandom1ore(), memo.getParametrizzazioneOrologio().getRandom1minuti())
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");
            }

        });

        etOreRandom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first picker, but on the second stored time, cal2 and the second
                // field.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String ora_completa = sdf_ora.format(cal2.getTime());
                                etOreRandom2.setText(ora_completa);
                            }
                        }).setStartTime(memo.getParametrizzazioneOrologio().getRandom2ore(), memo.getParametrizzazioneOrologio().getRandom2minuti())
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");
            }

        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both fields filled, second time not 00:00, first time
                // strictly later than the second; only when all pass is anything saved.
                if (!etOreRandom1.getText().toString().isEmpty() && !etOreRandom2.getText().toString().isEmpty()) {
                    // Compares the formatted text, so this matches only when cal2 has hour 0 and
                    // minute 0.
                    if (etOreRandom2.getText().toString().equals("00:00")) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(ImpostazioniParametriOrologioRandom.this);
                        dlg.setTitle(R.string.info);
                        dlg.setMessage(R.string.warning_must_be_greater_zero);
                        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dlg.create();
                        alert.show();
                    } else {
                        // Example: first 08:30 and second 00:15 pass and are saved; first 00:15
                        // and second 08:30 show the warning and nothing is stored.
                        if (cal1.getTimeInMillis() > cal2.getTimeInMillis()) {
                            int ore1 = cal1.get(Calendar.HOUR_OF_DAY);
                            int minuti1 = cal1.get(Calendar.MINUTE);
                            int ore2 = cal2.get(Calendar.HOUR_OF_DAY);
                            int minuti2 = cal2.get(Calendar.MINUTE);
                            // The four setters act on the object the memo returns, and they must
                            // all run before generaMessaggioScritturaP2 so the message is built
                            // from the new times.
                            ModelDatiParametrizzazioneOrologio newmodeldata = memo.getParametrizzazioneOrologio();
                            newmodeldata.setRandom1ore(ore1);
                            newmodeldata.setRandom2ore(ore2);
                            newmodeldata.setRandom1minuti(minuti1);
                            newmodeldata.setRandom2minuti(minuti2);
                            String new_message = newmodeldata.generaMessaggioScritturaP2();
                            DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniParametriOrologioRandom.this);
                            // Replaces the saved text of this memo's type-21 message and sets
                            // Sincronizzato to 0; both values are quoted with sqlEscapeString.
                            db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(new_message)) + ",Sincronizzato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio=21");
                            memo.setParametrizzazioneOrologio(newmodeldata);
                            Intent intent = new Intent();
                            intent.putExtra("MEMO", memo);
                            // The caller receives the updated memo under "MEMO" with RESULT_OK;
                            // the back arrow finishes without setting a result.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(ImpostazioniParametriOrologioRandom.this);
                            dlg.setTitle(R.string.info);
                            dlg.setMessage(R.string.warning_max_minore_di_min);
                            dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = dlg.create();
                            alert.show();
                        }
                    }
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(ImpostazioniParametriOrologioRandom.this);
                    dlg.setTitle(R.string.info);
                    dlg.setMessage(R.string.warning_generic);
                    dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = dlg.create();
                    alert.show();
                }
            }
        });
    }

}
