/*
 * Lets the user set a weekly on/off program tied to the sunset days of a memo, then stores it in
 * the MessaggiMemo table. Two radial time pickers fill cal1 (the FINE time) and cal2 (the INIZIO
 * time). The save handler sorts the pair by morning or evening hour, rejects reversed intervals,
 * derives both day strings from the program's sunset-day string and writes the encoded program. A
 * new program takes the memo's lowest free slot row, while an edit overwrites the row with the
 * program's IdMessaggio. CancellaProgrammi resets rows to the same fixed Messaggio value that the
 * free-slot query looks for.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

public class ProgrammaSettimanaleOnOffASTRO extends AppCompatActivity {

    View appBarLayout;
    TextView tvAppBar;
    ModelMemo memo;
    /**
     * Program being created or edited, read from the "PROGRAMMA" extra. The save handler calls
     * getGiornoSettimanaTramonto on it straight away, so it must be present.
     */
    ModelProgramma programma;

    DataBaseHelper db;

    EditText etOreMinutiFine, etOreMinutiInizio;
    TextView tvSalva;
    /**
     * Holds the FINE time picked in etOreMinutiFine. The field's text is only checked for
     * emptiness, and the hour and minute saved come from here.
     */
    Calendar cal1;
    /**
     * Holds the INIZIO time picked in etOreMinutiInizio, in the same way as cal1.
     */
    Calendar cal2;
    private ImageView ivBack;
    ArrayList<CheckBox> elenco_check_inizio, elenco_check_fine;
    private ModelProgramma programmaPrecedente;
    /**
     * Used only to display picked times. The text is never parsed back.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * 0 (the default when the extra is missing) inserts into a free slot row, and any other value
     * updates the row by IdMessaggio. Fields are prefilled only when it is 1.
     */
    private int modifica;
    private boolean presente_programma_su_almeno_una_notte;
    private ModelProgramma programmaSovrapposto;
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    ArrayList<ModelProgramma> elenco_programmi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_settimanale_impostazione_on_off_astro);

        appBarLayout = (View) findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.programma_on_off);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        // Same result as onBackPressed: the memo goes back to the caller with RESULT_OK.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ImageView ivLogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Jumps to DettaglioMemo, clearing activities above it, without setting a result.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        etOreMinutiFine = (EditText) findViewById(R.id.etOreMinutiFine);
        etOreMinutiInizio = (EditText) findViewById(R.id.etOreMinutiInizio);
        tvSalva = (TextView) findViewById(R.id.tvSalva);
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");

        // Both calendars start at the current date and time. Only hour and minute are replaced
        // later, so the date, seconds and milliseconds from creation stay in the timestamps
        // compared on save.
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        etOreMinutiFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each picker opens at 00:00 and writes both its own calendar and the field text.
                // A cancelled picker leaves both unchanged.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String time = sdf_ora.format(cal1.getTime());
                                etOreMinutiFine.setText(time);
                            }
                        })
                        .setStartTime(0, 0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String time = sdf_ora.format(cal2.getTime());
                                etOreMinutiInizio.setText(time);
                            }
                        })
                        .setStartTime(0, 0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(), "");

            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every hour pair falls into one of the four branches below, and the fourth always
                // rejects. So these initial values are replaced whenever the save goes ahead.
                String giornoSettimanaFine = programma.getGiornoSettimanaTramonto();
                String giornoSettimanaInizio = programma.getGiornoSettimanaAlba();
                boolean inizio_valido = true;

                // Both fields must have been set, by a picker or by the edit-mode prefill, before
                // any check on the times.
                if (!etOreMinutiFine.getText().toString().isEmpty() && !etOreMinutiInizio.getText().toString().isEmpty()) {

                    int ora1, min1, ora2, min2;

                    ora1 = cal1.get(Calendar.HOUR_OF_DAY);
                    min1 = cal1.get(Calendar.MINUTE);

                    ora2 = cal2.get(Calendar.HOUR_OF_DAY);
                    min2 = cal2.get(Calendar.MINUTE);

                    // Both times in the evening: both days use the sunset string unchanged, and
                    // FINE must not come before INIZIO. For example, INIZIO 19:00 with FINE 23:30
                    // passes, while INIZIO 20:00 with FINE 18:00 shows the warning.
                    if ((ora1 >= 12) && (ora1 <= 23) && (ora2 >= 12) && (ora2 <= 23)) {

                        giornoSettimanaFine = programma.getGiornoSettimanaTramonto();
                        giornoSettimanaInizio = programma.getGiornoSettimanaTramonto();

                        // Compares whole timestamps, so the shared creation date cancels out and
                        // only the picked times decide.
                        if (cal1.getTime().getTime() < cal2.getTime().getTime()){

                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaSettimanaleOnOffASTRO.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_intervallo_temporale);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            inizio_valido = false;

                        }


                    } else if ((ora1 >= 0) && (ora1 <= 11) && (ora2 >= 0) && (ora2 <= 11)) {


                        // Builds the string rotated by one place: the first character moves to the
                        // end. For example, "1000000" becomes "0000001", which shifts each flag to
                        // the previous position with wraparound.
                        giornoSettimanaFine = programma.getGiornoSettimanaTramonto().substring(0, 1);
                        giornoSettimanaInizio = programma.getGiornoSettimanaTramonto().substring(1) + giornoSettimanaFine;
                        // Both times fall on the same morning, so giornoSettimanaFine (reused as a
                        // temporary above) takes the same rotated, sunrise-day value.
                        giornoSettimanaFine = giornoSettimanaInizio;

                        // Both times in the morning: the same ordering rule applies as in the
                        // evening case.
                        if (cal1.getTime().getTime() < cal2.getTime().getTime()){

                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaSettimanaleOnOffASTRO.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_intervallo_temporale);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            inizio_valido = false;

                        }


                    } else if ((ora1 >= 0) && (ora1 <= 11) && (ora2 >= 12) && (ora2 <= 23)) {

                        // INIZIO in the evening and FINE the next morning. FINE, which receives
                        // giornoSettimanaInizio on save, gets the rotated string, and INIZIO keeps
                        // the sunset string. For example, INIZIO 21:00 with FINE 06:30 is accepted
                        // without an ordering check.
                        giornoSettimanaFine = programma.getGiornoSettimanaTramonto().substring(0, 1);
                        giornoSettimanaInizio = programma.getGiornoSettimanaTramonto().substring(1) + giornoSettimanaFine;
                        giornoSettimanaFine = programma.getGiornoSettimanaTramonto();

                    } else if ((ora1 >= 12) && (ora1 <= 23) && (ora2 >= 0) && (ora2 <= 12)) {

                        // FINE in the evening with INIZIO in the morning is always rejected. An
                        // ora2 of 12 never gets here, because the first branch already takes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaSettimanaleOnOffASTRO.this);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.warning_intervallo_temporale);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        inizio_valido = false;

                    }


                    // After any warning above, nothing is written and the screen stays open.
                    if (inizio_valido) {

                        // The FINE fields take cal1 together with the giornoSettimanaInizio
                        // string. The INIZIO fields below take cal2 with the giornoSettimanaFine
                        // string.
                        programma.setOnOffFINEMinuti(cal1.get(Calendar.MINUTE));
                        programma.setOnOffFINEOre(cal1.get(Calendar.HOUR_OF_DAY));
                        // The nights screen has already encoded the sunset days relative to the
                        // clock's configured first day of the week, so they are stored as they are.
                        programma.setOnOffFINEGiorno(giornoSettimanaInizio);
                        // Month and year are written as the same constants on every save. Only
                        // days, hours and minutes depend on the input.
                        programma.setOnOffFINEMese(0);
                        programma.setOnOffFINEAnno(17);
                        programma.setTipoDataFINE(7);//settimanale

                        programma.setOnOffINIZIOMinuti(cal2.get(Calendar.MINUTE));
                        programma.setOnOffINIZIOOre(cal2.get(Calendar.HOUR_OF_DAY));
                        programma.setOnOffINIZIOGiorno(giornoSettimanaFine);
                        programma.setOnOffINIZIOMese(0);
                        programma.setOnOffINIZIOAnno(17);
                        programma.setTipoDataINIZIO(7);//settimanale

                        // Called only after every setter above has run.
                        String messaggio_finale = programma.generaMessaggioScrittura();

                        DataBaseHelper database = DataBaseHelper.getInstance(ProgrammaSettimanaleOnOffASTRO.this);
                        if (modifica == 0) {

                            // A free slot is a row of this memo with TipoMessaggio of at least
                            // 100, the fixed Messaggio value and no saved data. The memo address
                            // is escaped before it goes into the SQL.
                            Cursor cursor = database.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) +
                                    " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // Without a free slot nothing is saved and the screen stays open.
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            // The order by makes this the free slot with the lowest TipoMessaggio.
                            int tipo_messaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));

                            // Sets Sincronizzato=0 and CreatoDaApp=1. These are the values that
                            // CancellaProgrammi tests to free a row outright.
                            database.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(messaggio_finale) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=" + tipo_messaggio);

                        } else {
                            // An edit keeps the row's Messaggio column and replaces only the saved
                            // data and the flags.
                            database.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati="
                                    + DatabaseUtils.sqlEscapeString(messaggio_finale) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio());
                        }

                        // Goes back to the program list with FLAG_ACTIVITY_CLEAR_TOP and does not
                        // call finish().
                        Intent intent = new Intent(ProgrammaSettimanaleOnOffASTRO.this, ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO", memo);

                        startActivity(intent);


                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaSettimanaleOnOffASTRO.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_on_off_orari);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // In edit mode the fields are filled only when the previous program has getProgramma()==2
        // and getTipoProgramma()==0. Otherwise both fields stay empty until the user picks times.
        if (modifica == 1) {

            if (programmaPrecedente.getProgramma() == 2 && programmaPrecedente.getTipoProgramma()==0) {

                // load the existing program's times into the fields
                etOreMinutiFine.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
                // Times are zero-padded to two digits, for example 7 and 5 become "07:05",
                // matching the HH:mm picker output.
                etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));

                // The calendars are loaded as well, so saving without picking again reuses the
                // stored times instead of the current time.
                cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
                cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());
                cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
                cal1.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());
            }
        }

    }

    /**
     * Resets each given program's row to the fixed Messaggio value that the free-slot query
     * matches. Rows are addressed by IdMessaggio alone, and an empty list writes nothing.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco_programmi_sovrapposti_settimana) {

        for (int i = 0; i < elenco_programmi_sovrapposti_settimana.size(); i++) {

            if (elenco_programmi_sovrapposti_settimana.get(i).getSincronizzato() == 0) {
                if (elenco_programmi_sovrapposti_settimana.get(i).getCreatodaapp() == 1) {
                    // Unsynced rows created by the app are cleared completely: DatiSalvati becomes
                    // null, Stato 0 and Sincronizzato 1. They then match the free-slot query again
                    // at once.
                    DataBaseHelper.getInstance(ProgrammaSettimanaleOnOffASTRO.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + elenco_programmi_sovrapposti_settimana.get(i).getIdMessaggio());
                } else {
                    // In the other three flag combinations DatiSalvati is kept and Stato is set to
                    // 1, so the row does not count as free yet.
                    DataBaseHelper.getInstance(ProgrammaSettimanaleOnOffASTRO.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti_settimana.get(i).getIdMessaggio());
                }
            } else {
                if (elenco_programmi_sovrapposti_settimana.get(i).getCreatodaapp() == 1) {
                    DataBaseHelper.getInstance(ProgrammaSettimanaleOnOffASTRO.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti_settimana.get(i).getIdMessaggio());
                } else {
                    DataBaseHelper.getInstance(ProgrammaSettimanaleOnOffASTRO.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti_settimana.get(i).getIdMessaggio());
                }
            }

        }
    }

    @Override
    public void onBackPressed() {

        // The memo goes back as the result before super.onBackPressed() finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
