/*
 * Lets the user pick a daily start time and end time for a program and stores the result as
 * message data for the memo in the local MessaggiMemo table. onCreate reads the memo, the program,
 * an edit flag and eight per-channel program lists from the launching Intent. It then wires two
 * time pickers: the start picker fills cal2 and etOreMinutiInizio, and the end picker fills cal1
 * and etOreMinutiFine. Saving requires both times to be set and different. It copies the hours and
 * minutes into the program with fixed date fields, builds the program's write message, and writes
 * it either into the first free slot (new program) or over the row with the program's IdMessaggio
 * (edit). It then reopens the program list. Both back paths hand the memo back as the activity
 * result.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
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

public class ProgrammaGiornalieroOnOff  extends AppCompatActivity {

    /**
     * App bar container; the title, back arrow and logo are looked up inside it rather than from
     * the activity root.
     */
    View appBarLayout;
    TextView tvAppBar, tvSalva;
    private ImageView ivBack;
    ModelProgramma programma;
    EditText etOreMinutiFine, etOreMinutiInizio;
    /**
     * cal1 holds the end time and cal2 the start time; only their hour and minute fields are set
     * by the pickers and read back when saving.
     */
    Calendar cal1, cal2;
    /**
     * 24-hour, two-digit format, e.g. hour 7 and minute 5 become 07:05, used for both time fields.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    ModelMemo memo;
    ArrayList<ModelProgramma> elenco_programmi;
    DataBaseHelper db;


    /**
     * Views and extras are set up first and the click listeners registered afterwards; the
     * listeners only read memo, programma and modifica when clicked, by which time those fields
     * have been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_impostazione_on_off);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.programma_on_off);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow returns the memo with RESULT_OK and closes the screen, matching
                // what onBackPressed does for the hardware back key.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        ImageView logo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo opens DettaglioMemo for the same memo; FLAG_ACTIVITY_CLEAR_TOP makes
                // Android finish the activities above an existing DettaglioMemo in the task
                // instead of stacking a new copy on top.
                Intent scanIntent = new Intent(getBaseContext(), DettaglioMemo.class);
                scanIntent.putExtra("MEMO", memo);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(scanIntent);
            }
        });

        etOreMinutiFine = (EditText) findViewById(R.id.etOreMinutiFine);
        etOreMinutiInizio = (EditText) findViewById(R.id.etOreMinutiInizio);

        tvSalva = findViewById(R.id.tvSalva);

        // MODIFICA defaults to 0 when absent, which the save logic treats as a new program;
        // PROGRAMMAPRECEDENTE is only dereferenced later when MODIFICA is 1.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        // One extra per channel, cast from a raw ArrayList; a missing extra yields null.
        elenco_programmi_canale1 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 =(ArrayList) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // Collected in channel order, so index 0 holds channel 1's list and index 7 channel 8's; a
        // null list is added as a null entry.
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);

        // Both calendars start at the current time, so for a new program each picker first opens
        // at the current hour and minute.
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        etOreMinutiFine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The end picker opens at cal1's current hour and minute. Confirming writes the
                // chosen time into cal1 and shows it formatted, e.g. 18:30, in the end field.
                // Cancelling changes neither.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String timeString = sdf_ora.format(cal1.getTime());
                                EditText edittext = (EditText) etOreMinutiFine;
                                edittext.setText(timeString);


                            }

                        })

                        .setStartTime(cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE))
                        .setDoneText("Ok")
                        .setCancelText(getApplicationContext().getString(R.string.annulla));

                rtpd.show(getSupportFragmentManager(), "");

            }
        });

        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirror of the end picker for the start time, using cal2 and etOreMinutiInizio.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String timeString = sdf_ora.format(cal2.getTime());
                                EditText edittext = (EditText) etOreMinutiInizio;
                                edittext.setText(timeString);
                            }

                        })
                        .setStartTime(cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE))
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");

            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Either field still empty shows an info dialog and saves nothing.
                if ((etOreMinutiFine.getText().toString().isEmpty()) || (etOreMinutiInizio.getText().toString().isEmpty()))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaGiornalieroOnOff.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_on_off_orari);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                else if ((etOreMinutiFine.getText().toString().equals(etOreMinutiInizio.getText().toString())))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaGiornalieroOnOff.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_on_off_orari_diversi);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {

                    // Only hour and minute come from the user: the end takes cal1's values and the
                    // start cal2's, while the day string, month, year and date type are the same
                    // fixed values on both ends.
                    programma.setOnOffFINEMinuti(cal1.get(Calendar.MINUTE));
                    programma.setOnOffFINEOre(cal1.get(Calendar.HOUR_OF_DAY));
                    programma.setOnOffFINEGiorno("0000000");
                    programma.setOnOffFINEMese((byte)0);
                    programma.setOnOffFINEAnno(17);
                    programma.setTipoDataFINE(7);

                    programma.setOnOffINIZIOMinuti(cal2.get(Calendar.MINUTE));
                    programma.setOnOffINIZIOOre(cal2.get(Calendar.HOUR_OF_DAY));
                    programma.setOnOffINIZIOGiorno("0000000");
                    programma.setOnOffINIZIOMese((byte)0);
                    programma.setOnOffINIZIOAnno(17);
                    programma.setTipoDataINIZIO(7);

                    // The generated message and the memo address go through sqlEscapeString, which
                    // wraps each in single quotes and doubles any embedded quote, before being
                    // spliced into the SQL text.
                    String messaggio_scrittura_programma = programma.generaMessaggioScrittura();
                    String messaggio_sql = DatabaseUtils.sqlEscapeString(messaggio_scrittura_programma);
                    String indirizzo_sql = DatabaseUtils.sqlEscapeString(memo.getAddressMemo());

                    DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammaGiornalieroOnOff.this);

                    // modifica 0 means a new program; any other value takes the edit branch.
                    if(modifica == 0){

                        // For a new program, the first free message slot is taken. It is the
                        // lowest TipoMessaggio at or above 100 for this memo whose Messaggio
                        // matches the fixed pattern and whose DatiSalvati is empty. If no such row
                        // exists, the cursor is empty and nothing is saved.
                        String sql = "select * from MessaggiMemo where MemoAddress ="
                                + indirizzo_sql + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='')" + " order by TipoMessaggio";
                        Cursor cursor = dataBaseHelper.queryDb(sql);
                        // Returning here leaves this screen open without a dialog.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }
                        int tipo_messaggio =cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));

                        // The chosen slot gets the new message plus the flag values
                        // Sincronizzato=0, CreatoDaApp=1, Stato=0, the same values the edit branch
                        // writes.
                        sql = "Update MessaggiMemo set DatiSalvati="+messaggio_sql+",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress="
                                + indirizzo_sql + " and TipoMessaggio=" + tipo_messaggio;

                        dataBaseHelper.updateDb(sql);

                    }
                    else {

                       // When editing, the row is found by the program's own IdMessaggio instead
                       // of by a free-slot search, so the existing slot is overwritten.
                       String sql = "Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati="+messaggio_sql+" where MemoAddress=" + indirizzo_sql + " and IdMessaggio="+programma.getIdMessaggio();
                        dataBaseHelper.updateDb(sql);
                    }

                    // After either write the program list is shown again for this memo;
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing list screen in the task and
                    // removes this screen above it.
                    Intent myIntent = new Intent(ProgrammaGiornalieroOnOff.this, ElencoProgrammi.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("MEMO",memo);
                    startActivity(myIntent);

                }
            }
        });

        // Pre-fill applies only in edit mode when the previous program has Programma 1 and
        // TipoProgramma 0; && short-circuits, so programmaPrecedente is read only when modifica is
        // 1. Stored times are padded to two digits (7 and 5 become 07:05), and the calendars are
        // synced so the pickers open there and an unchanged save writes the same values. Otherwise
        // both fields start empty and saving is blocked until both times are picked.
        if((modifica ==1) && (programmaPrecedente.getProgramma() == 1) && (programmaPrecedente.getTipoProgramma() == 0)   ){

            etOreMinutiFine.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) +":"+ Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
            etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) +":"+ Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));
            cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
            cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());
            cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
            cal1.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());
        }

    }

    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * Created at declaration so onCreate can add the eight channel lists straight away.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();
    private ModelProgramma programmaPrecedente;
    /**
     * Set from the MODIFICA extra; the save branch tests for 0, the pre-fill test for 1.
     */
    int modifica = 0;



    /**
     * The result is set before super.onBackPressed() finishes the activity, so the caller receives
     * the memo.
     */
    @Override
    public void onBackPressed() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();

    }
}
