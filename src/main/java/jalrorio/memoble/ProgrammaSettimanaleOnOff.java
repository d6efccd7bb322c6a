/*
 * Lets the user set a weekly on/off program for a memo: one start time and one end time, each
 * applied to its own set of weekdays. Two time pickers fill the shared calendars cal2 (start) and
 * cal1 (end). The save handler turns the ticked boxes into dated calendars and day-flag strings
 * and checks that starts and ends pair up in a consistent order. It then encodes the days into the
 * ModelProgramma, writes its message into the MessaggiMemo table and opens ElencoProgrammi. In
 * edit mode, onCreate pre-fills the times and checkboxes from the program passed in the intent.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Every value comes from the intent, the two pickers and the checkboxes. Every save goes through
 * the tvSalva listener set up in onCreate.
 */
public class ProgrammaSettimanaleOnOff extends AppCompatActivity{
    private ImageView ivBack;
    View appBarLayout;
    TextView tvAppBar;
    DataBaseHelper db;
    EditText etOreMinutiFine;
    EditText etOreMinutiInizio;
    TextView tvSalva;

    ArrayList<ModelProgramma> elenco_programmi;
    ArrayList<CheckBox> elenco_check_fine;
    ArrayList<CheckBox> elenco_check_inizio;

    CheckBox checkBoxLunedi;
    CheckBox checkBoxMartedi;
    CheckBox checkBoxMercoledi;
    CheckBox checkBoxGiovedi;
    CheckBox checkBoxVenerdi;
    CheckBox checkBoxSabato;
    CheckBox checkBoxDomenica;

    CheckBox checkBoxLunediFine;
    CheckBox checkBoxMartediFine;
    CheckBox checkBoxMercolediFine;
    CheckBox checkBoxGiovediFine;
    CheckBox checkBoxVenerdiFine;
    CheckBox checkBoxSabatoFine;
    CheckBox checkBoxDomenicaFine;

    ModelMemo memo;
    ModelProgramma programma;

    /**
     * cal1 holds the chosen end time and cal2 the chosen start time. Only their hour and minute
     * fields are read when saving. Both start at the current time until a picker or edit-mode
     * pre-fill sets them.
     */
    Calendar cal1;
    Calendar cal2;

    /**
     * Read from the "MODIFICA" extra with a default of 0. 0 makes save claim a free message row
     * for this memo. Any other value updates the row by the program's IdMessaggio. 1 also triggers
     * pre-filling at the end of onCreate.
     */
    private int modifica;
    private ModelProgramma programmaPrecedente;
    private boolean presente_programma_su_almeno_una_notte;
    private ModelProgramma programmaSovrapposto;

    /**
     * Formats the picked time as 24-hour, zero-padded text, e.g. 7:05 PM becomes "19:05". This is
     * the same shape the edit-mode pre-fill builds with Util.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_settimanale_impostazione_on_off);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.programma_on_off);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Hands the memo back as the result, with RESULT_OK, before finishing, just as
        // onBackPressed does. The caller receives the memo whichever way the user leaves.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                ProgrammaSettimanaleOnOff.this.finish();
            }
        });

        ImageView ivlogo = appBarLayout.findViewById(R.id.ivlogo);
        // Jumps to the memo detail screen with CLEAR_TOP, so if DettaglioMemo is already in the
        // back stack, the activities above it, this one included, are cleared.
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dettaglio = new Intent(getBaseContext(), DettaglioMemo.class);
                dettaglio.putExtra("MEMO", memo);
                dettaglio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dettaglio);
            }
        });

        etOreMinutiFine = (EditText) findViewById(R.id.etOreMinutiFine);
        etOreMinutiInizio = (EditText) findViewById(R.id.etOreMinutiInizio);
        tvSalva = (TextView) findViewById(R.id.tvSalva);
        checkBoxLunedi = (CheckBox)findViewById(R.id.checkBoxLunedi);
        checkBoxMartedi = (CheckBox)findViewById(R.id.checkBoxMartedi);
        checkBoxMercoledi = (CheckBox)findViewById(R.id.checkBoxMercoledi);
        checkBoxGiovedi = (CheckBox)findViewById(R.id.checkBoxGiovedi);
        checkBoxVenerdi = (CheckBox)findViewById(R.id.checkBoxVenerdi);
        checkBoxSabato = (CheckBox)findViewById(R.id.checkBoxSabato);
        checkBoxDomenica = (CheckBox)findViewById(R.id.checkBoxDomenica);
        checkBoxLunediFine = (CheckBox)findViewById(R.id.checkBoxLunediFine);
        checkBoxMartediFine = (CheckBox)findViewById(R.id.checkBoxMartediFine);
        checkBoxMercolediFine = (CheckBox)findViewById(R.id.checkBoxMercolediFine);
        checkBoxGiovediFine = (CheckBox)findViewById(R.id.checkBoxGiovediFine);
        checkBoxVenerdiFine = (CheckBox)findViewById(R.id.checkBoxVenerdiFine);
        checkBoxSabatoFine = (CheckBox)findViewById(R.id.checkBoxSabatoFine);
        checkBoxDomenicaFine = (CheckBox)findViewById(R.id.checkBoxDomenicaFine);

        // The memo is needed later for its address and for
        // getParametrizzazioneOrologio().getGiorno1(), which the day encoding uses. The program
        // object is the one mutated and saved.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma =(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA",0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto =(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");

        // Both calendars begin at the current date and time, so in new mode each picker opens at
        // the current hour and minute.
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        etOreMinutiFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at cal1's current hour and minute. On confirm it writes the
                // chosen time back into cal1 and shows it in the end field. The field's text is
                // what save checks for non-emptiness.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();

                rtpd.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

                        // Only HOUR_OF_DAY and MINUTE change. The date part of cal1 is never used,
                        // because save copies just these two fields.
                        cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal1.set(Calendar.MINUTE, minute);

                        String ora= sdf_ora.format(cal1.getTime());
                        etOreMinutiFine.setText(ora);
                    }
                }).setStartTime(cal1.get(Calendar.HOUR_OF_DAY),cal1.get(Calendar.MINUTE)).setDoneText("Ok").setCancelText(getString(R.string.annulla)).show(getSupportFragmentManager(),"");
            }
        });

        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the end picker, but for the start time: it reads from and writes to cal2
                // and fills etOreMinutiInizio.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();

                rtpd.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

                        cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal2.set(Calendar.MINUTE, minute);

                        String ora= sdf_ora.format(cal2.getTime());
                        etOreMinutiInizio.setText(ora);
                    }
                }).setStartTime(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE)).setDoneText("Ok").setCancelText(getString(R.string.annulla)).show(getSupportFragmentManager(),"");
            }
        });

        // Save checks run in this order: both times filled, at least one day ticked on each side,
        // equal counts of start and end days, and a consistent start/end order. Only when all pass
        // is the program encoded, stored and the list screen opened. Each failure shows its own
        // warning and leaves the screen open.
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text fields are checked. Empty means the picker was never confirmed,
                // unless edit mode pre-filled them.
                if(!etOreMinutiFine.getText().toString().isEmpty() && !etOreMinutiInizio.getText().toString().isEmpty()) {

                    ArrayList<Calendar> dateInizioOn = new ArrayList<Calendar>();
                    ArrayList<Calendar> dateFineOn = new ArrayList<Calendar>();

                    // day and dayFine collect one character per weekday, Monday first, '1' if
                    // ticked. For example, ticking Monday and Wednesday as start days gives day =
                    // "1010000".
                    String day = "";
                    String dayFine = "";

                    if (checkBoxLunedi.isChecked()) {
                        // Each ticked weekday becomes a calendar on a fixed reference date. Monday
                        // to Sunday use day-of-month 5 to 11 of the same month, with the picked
                        // hour and minute. Comparing these timestamps orders both weekday and
                        // time, e.g. Monday 22:00 is earlier than Tuesday 06:00.
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 5);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        // Each of the seven day blocks appends exactly one character to each
                        // string. The strings are therefore always seven characters long, which
                        // the reversal and the edit-mode indexing rely on.
                        day = day + "1";
                    } else
                        day = day + "0";

                    // End-day blocks use cal1 (end time), while start-day blocks use cal2. Both
                    // lists are filled Monday to Sunday, so position i in each list is the i-th
                    // ticked day on that side.
                    if (checkBoxLunediFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 5);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxMartedi.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 6);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxMartediFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 6);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxMercoledi.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 7);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxMercolediFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 7);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxGiovedi.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 8);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxGiovediFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 8);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxVenerdi.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 9);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxVenerdiFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 9);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxSabato.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 10);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxSabatoFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 10);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    if (checkBoxDomenica.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 11);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                        dateInizioOn.add(calTmp);
                        day = day + "1";
                    } else
                        day = day + "0";

                    if (checkBoxDomenicaFine.isChecked()) {
                        Calendar calTmp = Calendar.getInstance();
                        calTmp.set(Calendar.YEAR, 2018);
                        calTmp.set(Calendar.DAY_OF_MONTH, 11);
                        calTmp.set(Calendar.MONTH, 1);
                        calTmp.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
                        calTmp.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
                        dateFineOn.add(calTmp);
                        dayFine = dayFine + "1";
                    } else
                        dayFine = dayFine + "0";

                    // Logs both flag strings, e.g. "1010000 - - - 0101000", to compare start and
                    // end days while debugging.
                    Log.i("GIORNI_INIZIO_FINE", day + " - - - " + dayFine);

                    // Both sides need at least one ticked day. If either list is empty, save shows
                    // warning_date_settimanale instead.
                    if (dateInizioOn.size() != 0 && dateFineOn.size() != 0) {
                    /*
                    Qui controllo che ogni inizio sia prima della rispettiva fine,
                     oppure che ogni inizio sia dopo la rispettiva fine
                    */
                        int min_lista = dateInizioOn.size();
                        // min_lista and max_lista are equal exactly when both sides ticked the
                        // same number of days. That is what the following test requires.
                        if (dateFineOn.size() < min_lista)
                            min_lista = dateFineOn.size();

                        int max_lista = dateInizioOn.size();
                        if (dateFineOn.size() > max_lista)
                            max_lista = dateFineOn.size();

                    /*
                    Controllo che le due liste abbiano la stessa lunghezza
                    */
                        if ((max_lista - min_lista) <= 0) {
                            // ordine1 stays true only if every start comes before the end at the
                            // same list position. Example: starts Monday and Wednesday at 22:00,
                            // ends Tuesday and Thursday at 06:00, pair up as (Mon 22:00, Tue
                            // 06:00) and (Wed 22:00, Thu 06:00), and both starts are earlier.
                            boolean ordine1 = true;
                            for (int i = 0; i < min_lista; i++) {
                                if (dateInizioOn.get(i).getTimeInMillis() < dateFineOn.get(i).getTimeInMillis()) {
                                    //lista inizio prima della fine
                                } else {
                                    ordine1 = false;
                                    break;
                                }
                            }

                            boolean ordine2 = true;
                            // ordine2 stays true only if every start comes after its paired end,
                            // e.g. start Tuesday 08:00 with end Monday 18:00. A mix, such as
                            // starts Monday and Thursday with ends Tuesday and Wednesday, leaves
                            // both flags false.
                            for (int i = 0; i < min_lista; i++) {
                                if (dateInizioOn.get(i).getTimeInMillis() > dateFineOn.get(i).getTimeInMillis()) {
                                    //lista fine prima della inizio
                                } else {
                                    ordine2 = false;
                                    break;
                                }
                            }

                            Log.i("CHECK__ORDERS", "ORDINE1=" + ordine1 + " ORDINE2=" + ordine2);

                            // Either consistent ordering is accepted. Only mixed pairings reach
                            // the warning in the else branch.
                            if (ordine1 || ordine2) {
                                StringBuffer dayFineInvertiti = new StringBuffer(dayFine).reverse();
                                String dayFineInvertito = dayFineInvertiti.substring(0, 1);
                                String dayFineInvertitoCalcolato = dayFineInvertiti.substring(1) + dayFineInvertito;

                                programma.setOnOffFINEMinuti(cal1.get(Calendar.MINUTE));
                                programma.setOnOffFINEOre(cal1.get(Calendar.HOUR_OF_DAY));

                                // Reversing turns the Monday-first string into Sunday-first, e.g.
                                // "0101000" becomes "0001010". This is the order that the
                                // edit-mode pre-fill reads back from the decoded day strings.
                                dayFineInvertiti = new StringBuffer(dayFine).reverse();
                                // The Sunday-first flags are encoded together with the clock's
                                // getGiorno1() setting. The result is stored as the end day field.
                                String giornoFine = programma.encodeWeekForChosenDayOne(dayFineInvertiti.toString(), memo.getParametrizzazioneOrologio().getGiorno1());
                                programma.setOnOffFINEGiorno(giornoFine);
                                // Month, year and date type are set to the fixed values 0, 17 and
                                // 7. The same values are used for the start fields below.
                                programma.setOnOffFINEMese(0);
                                programma.setOnOffFINEAnno(17);
                                programma.setTipoDataFINE(7);

                                // The start days get the same reversal and encoding as the end
                                // days, paired with cal2's hour and minute.
                                StringBuffer dayInizioInvertiti = new StringBuffer(day).reverse();
                                String dayInizioInvertito = dayInizioInvertiti.substring(0, 1);
                                String dayInizioInvertitoCalcolato = dayInizioInvertiti.substring(1) + dayInizioInvertito;

                                programma.setOnOffINIZIOMinuti(cal2.get(Calendar.MINUTE));
                                programma.setOnOffINIZIOOre(cal2.get(Calendar.HOUR_OF_DAY));
                                String giornoInizio = programma.encodeWeekForChosenDayOne(dayInizioInvertiti.toString(), memo.getParametrizzazioneOrologio().getGiorno1());
                                programma.setOnOffINIZIOGiorno(giornoInizio);
                                programma.setOnOffINIZIOMese(0);
                                programma.setOnOffINIZIOAnno(17);
                                programma.setTipoDataINIZIO(7);

                                // The program, now holding both times and encoded days, is turned
                                // into the message text stored as DatiSalvati.
                                String messaggio = programma.generaMessaggioScrittura();
                                DataBaseHelper db = DataBaseHelper.getInstance(ProgrammaSettimanaleOnOff.this);
                                // The memo address and the message are passed through
                                // sqlEscapeString. It quotes them and escapes any single quotes,
                                // so they can be concatenated into the SQL strings below.
                                String indirizzoMemo = DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo()));
                                String datiSalvati = DatabaseUtils.sqlEscapeString(String.valueOf(messaggio));
                                // A new program takes the lowest TipoMessaggio at or above 100
                                // whose row for this memo matches that message and has no saved
                                // data yet. Without one, nothing is saved.
                                if (modifica == 0) {
                                    String query = "select * from MessaggiMemo where MemoAddress =" + indirizzoMemo + " " +
                                            "and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' " +
                                            "and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio";
                                    Cursor c = db.queryDb(query);
                                    // If no matching empty row exists, the cursor is closed and
                                    // the handler returns. The user stays on this screen with no
                                    // message.
                                    if (!c.moveToFirst()) {
                                        c.close();
                                        return;
                                    }
                                    // Because the rows are sorted by TipoMessaggio, the first row
                                    // is the lowest free slot. Its TipoMessaggio then identifies
                                    // the row to update.
                                    int tipoProgramma = c.getInt(c.getColumnIndex("TipoMessaggio"));
                                    // Stores the new message and sets Sincronizzato=0,
                                    // CreatoDaApp=1 and Stato=0 on the claimed row.
                                    db.updateDb("Update MessaggiMemo set DatiSalvati=" + datiSalvati + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + indirizzoMemo + " and TipoMessaggio=" + tipoProgramma);
                                } else {
                                    // Edit mode updates the row that already holds this program,
                                    // found by its IdMessaggio. It writes the same three status
                                    // fields.
                                    db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + datiSalvati + " where MemoAddress=" + indirizzoMemo + " and IdMessaggio=" + programma.getIdMessaggio());
                                }

                                // After either write, the program list opens with CLEAR_TOP and
                                // the updated memo. An existing ElencoProgrammi in the stack is
                                // brought back and the screens above it, including this one, are
                                // cleared.
                                Intent elencoProgrammi = new Intent(ProgrammaSettimanaleOnOff.this, ElencoProgrammi.class);
                                elencoProgrammi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                elencoProgrammi.putExtra("MEMO", memo);
                                startActivity(elencoProgrammi);
                            } else {
                                // Shown when start/end pairs are mixed, with some starts before
                                // and some after their ends. The dialog only closes itself, and
                                // the user can change the days and save again.
                                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgrammaSettimanaleOnOff.this);
                                dlgAlert.setTitle(R.string.info);
                                String msg = getString(R.string.warning_date);
                                dlgAlert.setMessage(msg);
                                dlgAlert.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                dlgAlert.create().show();
                            }
                        } else {
                            // Shown when different numbers of start and end days are ticked, e.g.
                            // two start days and three end days. It uses the same warning_date
                            // text as the ordering failure.
                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgrammaSettimanaleOnOff.this);
                            dlgAlert.setTitle(R.string.info);
                            String msg = getString(R.string.warning_date);
                            dlgAlert.setMessage(msg);
                            dlgAlert.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //dismiss the dialog
                                            dialog.cancel();
                                        }
                                    });
                            dlgAlert.create().show();
                        }
                    }else{
                        // Shown when no day is ticked on the start side, the end side or both.
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgrammaSettimanaleOnOff.this);
                        dlgAlert.setTitle(R.string.info);
                        String msg = getString(R.string.warning_date_settimanale);
                        dlgAlert.setMessage(msg);
                        dlgAlert.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        dlgAlert.create().show();
                    }
                }else{
                    // Shown when either time field is still empty, before any day checks run.
                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgrammaSettimanaleOnOff.this);
                    dlgAlert.setTitle(R.string.info);
                    String msg = getString(R.string.warning_on_off_orari);
                    dlgAlert.setMessage(msg);
                    dlgAlert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //dismiss the dialog
                                    dialog.cancel();
                                }
                            });
                    dlgAlert.create().show();
                }
            }
        });

        // Pre-filling happens only in edit mode, and only when the previous program has
        // getProgramma() 2 and getTipoProgramma() 0. Otherwise the form stays empty.
        if(modifica == 1){ //vuol dire che sto modificando
            if(programmaPrecedente.getProgramma() == 2 && programmaPrecedente.getTipoProgramma() ==  0){

                // The fields get zero-padded "HH:mm" text, e.g. 7 and 5 become "07:05". This also
                // satisfies the non-empty check, so the user can save without reopening the
                // pickers.
                etOreMinutiFine.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2));
                etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2));

                // The calendars must match the pre-filled text, because save reads the hours and
                // minutes from cal1 and cal2, not from the fields.
                cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
                cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());

                cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
                cal1.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());

                // Both decoded strings are read Sunday first: index 0 is Sunday and index 6 is
                // Monday. This matches the reversed order written on save. Each decoded string is
                // expected to be at least seven characters long.
                char[] s1 = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
                char[] s2 = programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
                // Boxes are only ever set to checked here, never cleared. Any box whose flag is
                // not '1' keeps its layout default.
                if(s1[0] == '1'){
                    checkBoxDomenica.setChecked(true);
                }
                if(s1[1] == '1'){
                    checkBoxSabato.setChecked(true);
                }
                if(s1[2] == '1'){
                    checkBoxVenerdi.setChecked(true);
                }
                if(s1[3] == '1'){
                    checkBoxGiovedi.setChecked(true);
                }
                if(s1[4] == '1'){
                    checkBoxMercoledi.setChecked(true);
                }
                if(s1[5] == '1'){
                    checkBoxMartedi.setChecked(true);
                }
                if(s1[6] == '1'){
                    checkBoxLunedi.setChecked(true);
                }
                // The end-day boxes are filled the same way from the end string s2, again from
                // Sunday at index 0 to Monday at index 6.
                if(s2[0] == '1'){
                    checkBoxDomenicaFine.setChecked(true);
                }
                if(s2[1] == '1'){
                    checkBoxSabatoFine.setChecked(true);
                }
                if(s2[2] == '1'){
                    checkBoxVenerdiFine.setChecked(true);
                }
                if(s2[3] == '1'){
                    checkBoxGiovediFine.setChecked(true);
                }
                if(s2[4] == '1'){
                    checkBoxMercolediFine.setChecked(true);
                }
                if(s2[5] == '1'){
                    checkBoxMartediFine.setChecked(true);
                }
                if(s2[6] == '1'){
                    checkBoxLunediFine.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Like the toolbar back arrow, the system back key returns the memo with RESULT_OK before
        // the default back handling finishes the activity.
        Intent intent=new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
