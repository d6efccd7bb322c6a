/*
 * Lets the user create or edit a weekly pulse program for one channel of a memo device: a time, a
 * pulse length from 1 to 59 seconds, and a set of weekdays. onCreate reads the memo, the program,
 * the pulse kind, the edit flag and eight per-channel program lists from the launching intent. It
 * records whether the program's channel already holds an on or an off pulse, wires the two pickers
 * and the save action, and in edit mode prefills the form from the stored program. The time picker
 * writes into cal2 and onDialogNumberSet writes numero_secondi_impulso. The save action reads
 * both, fills either the start or the end half of the program, serializes it into a MessaggiMemo
 * row and returns to ElencoProgrammi, while back navigation hands the memo back as the activity
 * result.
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

import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/**
 * Implements the number picker handler so that the duration dialog opened from etDurataImpulso
 * reports its value back through onDialogNumberSet on this activity.
 */
public class ProgrammaSettimanaleImpulsivo extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
    /**
     * etOreMinutiInizio shows the chosen time as HH:mm and etDurataImpulso shows the pulse length
     * in seconds; save refuses to go on while either text is empty.
     */
    EditText etDurataImpulso, etOreMinutiInizio;
    TextView tvOreInizio; //text view che riporta le ore... Minuti di inizio o fine
    TextView tvTitolo;
    TextView tvAppBar, tvSalva;
    /**
     * 0 means a new program is being created and a free MessaggiMemo slot is looked up on save; 1
     * means an existing row is updated by its IdMessaggio and the form may be prefilled.
     */
    private int modifica;
    View appBarLayout;
    /**
     * cal2 carries the selected hour and minute between the time picker, the edit prefill and the
     * save action; it starts at the time the screen was created.
     */
    Calendar cal1, cal2;
    /**
     * Pulse length in seconds, set by the number picker (1 to 59) or by the edit prefill; if
     * neither ran, the duration field is still empty and save is refused.
     */
    int numero_secondi_impulso;
    /**
     * It also decides which half of the program save writes, start (INIZIO) or end (FINE), and
     * which existing pulse kind on the channel blocks the save.
     */
    int tipoimpulso; //se 0 sto creando un impulso on, se 1 un impulso off
    ArrayList<ModelProgramma> elenco_programmi;
    ModelMemo memo;
    ModelProgramma programma;
    CheckBox checkBoxLunedi, checkBoxMartedi, checkBoxMercoledi, checkBoxGiovedi, checkBoxVenerdi, checkBoxSabato, checkBoxDomenica;
    /**
     * Same HH:mm shape that the edit prefill builds by hand with zero padding, so the time field
     * looks the same in both modes.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm"); //formato stringa ora
    /**
     * One flag per channel index 0 to 7, all false at first; only the entry for the edited
     * program's channel is ever set, by the scan in onCreate.
     */
    ArrayList<Boolean> programma_impulso_on_canale = new ArrayList<>();
    ArrayList<Boolean> programma_impulso_off_canale = new ArrayList<>();
    ArrayList<CheckBox> elenco_check_inizio, elenco_check_fine;
    private ArrayList<ModelProgramma> elenco_programmi_canale1, elenco_programmi_canale2, elenco_programmi_canale3, elenco_programmi_canale4, elenco_programmi_canale5, elenco_programmi_canale6, elenco_programmi_canale7, elenco_programmi_canale8;
    DataBaseHelper db;
    private ModelProgramma programmaPrecedente; //programma precedente passato dall'intent
    /**
     * Nothing sets it back to true, so once a save has been blocked, later taps on save in the
     * same activity instance are blocked as well.
     */
    private boolean continua = true; //se falso non deve continuare perche o ho trovato un impulso on o off di cui non posso fare il successivo
    /**
     * Indexed by channel number: position i holds the list passed as
     * PROGRAMMISUCANALI(i+1)_COMPLETI, so getCanale values are expected in 0 to 7. An entry is
     * null when its extra was absent from the intent.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();
    private ImageView ivBack;

    /**
     * Order matters here: the extras must be read before the channel scan, and the edit prefill
     * runs last, after cal2 exists, so its hour and minute replace the current time cal2 starts
     * with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_settimanale_impulso_on_off);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvTitolo = appBarLayout.findViewById(R.id.textView_appBar);
        tvTitolo.setText(R.string.programma_impulso_on);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Returns to the caller with the memo as the result, exactly as onBackPressed does.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        ImageView ivLogo = appBarLayout.findViewById(R.id.ivlogo);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing DettaglioMemo in the back stack to the front
        // and clears the activities above it, this one included.
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        etDurataImpulso = findViewById(R.id.etdurataimpulso);
        etOreMinutiInizio = findViewById(R.id.etOreMinutiInizio);
        tvSalva = findViewById(R.id.tvSalva);
        tvOreInizio = findViewById(R.id.tvoreinizio);
        checkBoxLunedi = (CheckBox) findViewById(R.id.checkBoxLunedi);
        checkBoxMartedi = (CheckBox) findViewById(R.id.checkBoxMartedi);
        checkBoxMercoledi = (CheckBox) findViewById(R.id.checkBoxMercoledi);
        checkBoxGiovedi = (CheckBox) findViewById(R.id.checkBoxGiovedi);
        checkBoxVenerdi = (CheckBox) findViewById(R.id.checkBoxVenerdi);
        checkBoxSabato = (CheckBox) findViewById(R.id.checkBoxSabato);
        checkBoxDomenica = (CheckBox) findViewById(R.id.checkBoxDomenica);


        // MEMO and PROGRAMMA are required, because programma.getCanale() is called below without a
        // null check. TIPOIMPULSO and MODIFICA default to 0, meaning an on pulse in create mode.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO"); //questo modo di passare il key utilizza la SERIALIZZAZIONE
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        tipoimpulso = getIntent().getIntExtra("TIPOIMPULSO", 0);
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        // Each extra is cast unchecked to a list; a missing extra yields null, which the scan
        // below survives only through its catch block.
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);

        // Both flag lists get exactly eight entries so that set(canale, ...) below works for any
        // channel from 0 to 7; a larger channel number throws inside the try and is swallowed.
        for (int i = 0; i < 8; i++) {
            programma_impulso_on_canale.add(false);
            programma_impulso_off_canale.add(false);
        }
        /**
         * Cerco se il canale associato al programma che sto cliccando ha già qualche impulso on o off  creato
         */
        int canale = programma.getCanale();
        // Any exception here, for example a null list for the channel or an index outside 0 to 7,
        // is printed and leaves both flags false, so the scan then blocks no save.
        try {
            for (int j = 0; j < elenco_programmi_tutti_canali.get(canale).size(); j++) {
                // The scan stops at the first program of type 1 or type 2, so at most one flag is
                // set. For example, if the channel list holds types 0, 2, 1 in that order, only
                // programma_impulso_off_canale becomes true.
                if (elenco_programmi_tutti_canali.get(canale).get(j).getTipoProgramma() == 1) {
                    programma_impulso_on_canale.set(canale, true);
                    break;
                } else {
                    if (elenco_programmi_tutti_canali.get(canale).get(j).getTipoProgramma() == 2) {
                        programma_impulso_off_canale.set(canale, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For an off pulse the labels switch to the end-time wording; the same etOreMinutiInizio
        // field then holds the end time.
        if (tipoimpulso == 1) { //significa che sto creando un impulso off
            tvOreInizio.setText(R.string.ore_minuti_inizio);
            tvTitolo.setText(R.string.programma_impulso_off);
            etOreMinutiInizio.setHint(R.string.hint_ore_minuti_fine);
        }
        cal1 = Calendar.getInstance(); //cal1 indica la data e l'ora attuale
        cal2 = Calendar.getInstance();
        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial opens at cal2's hour and minute, which is the stored time in edit mode
                // or the time the screen opened otherwise.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                // Only the hour and minute of cal2 change. The formatted text also
                                // fills the field that the save check requires; for example, 7 and
                                // 5 display as 07:05.
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String ora = sdf_ora.format(cal2.getTime());
                                etOreMinutiInizio.setText(ora);
                            }
                        })
                        .setStartTime(cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE))
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));

                timePickerDialog.show(getSupportFragmentManager(), "");

            }
        });


        // listener che gestisce il comportamento quando si effettura un click sull'edit text per inserire il tempo di attivazione del singolo impulso
        etDurataImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No listener is attached here: the picker reports through onDialogNumberSet,
                // which this activity implements. The limits 1 to 59 and hidden decimals keep the
                // duration a whole number of seconds in that range.
                new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText(getString(R.string.durata))
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber(BigDecimal.valueOf(1))
                        .setDecimalVisibility(View.GONE)
                        .show();
            }
        });
        //listener che gestisce il comportamento del tasto salva (che ha la funzione di creare un nuovo impulso)
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order: empty fields show warning_on_off_impulso, then a conflicting
                // pulse already on the channel shows the existing-pulse warning, then no checked
                // weekday shows warning_date_settimanale_impulsivo. Only past all three is
                // anything written.
                Cursor cursor;
                // Both fields must be non-empty.
                if (!etDurataImpulso.getText().toString().isEmpty() && !etOreMinutiInizio.getText().toString().isEmpty()) {
                    // The channel comes from the program again and indexes the flags built in
                    // onCreate.
                    int canale = programma.getCanale();

                    if (tipoimpulso == 0 && programma_impulso_off_canale.get(canale)) { //se possiede già un impulso off (di tipo 2) controllo la checkBox Fine, se possiede già un impulso on (di tipo 1) controllo la checkbox inizio
                        continua = false;
                    }

                    // Together with the check above: an off pulse is refused when the channel
                    // already has an on pulse (type 1), and an on pulse is refused when it already
                    // has an off pulse (type 2).
                    if (tipoimpulso == 1 && programma_impulso_on_canale.get(canale)) {
                        continua = false;
                    }

                    if (continua) {
                        // Only the count of these Calendar objects is read afterwards. Their dates
                        // are never used, so the day, month and year values below do not reach the
                        // saved program.
                        ArrayList<Calendar> calendari = new ArrayList<>();
                        String week;
                        int giorno = 5; //corrisponde al primo giorno della settimana (lunedi)
                        int mese = 1;
                        int anno = 2018;
                        // Hour and minute come from cal2, that is the picked or prefilled time,
                        // not from parsing the text field.
                        int minuti = cal2.get(Calendar.MINUTE);
                        int ore = cal2.get(Calendar.HOUR_OF_DAY);
                        //costruisco una stringa di 7 caratteri che indica la settimana dell'onoff tipo nella seguente modalita: Lunedi Martedi Mercoledi Giovedi Venerdi Sabato Domenica
                        if (checkBoxLunedi.isChecked()) {
                            // week grows by one character per weekday, '1' for checked and '0'
                            // otherwise; for example, Monday and Friday checked give "1000100".
                            week = "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week = "0";
                        }
                        // giorno only moves the day of month for the Calendar objects; which days
                        // were picked is carried by the week string alone.
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 6 per martedi

                        if (checkBoxMartedi.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 7 per mercoledi

                        if (checkBoxMercoledi.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 8 per giovedi

                        if (checkBoxGiovedi.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 9 per venerdi

                        if (checkBoxVenerdi.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 10 per sabato

                        if (checkBoxSabato.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }
                        giorno++; //da adesso in poi giorno vale un giorno successivo a quello attuale, quindi 11 per domenica

                        if (checkBoxDomenica.isChecked()) {
                            week += "1";
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, anno);
                            c.set(Calendar.DAY_OF_MONTH, giorno);
                            c.set(Calendar.MONTH, mese);
                            c.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                            c.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                            calendari.add(c);
                        } else {
                            week += "0";
                        }

                        // An empty list means no weekday box was checked; the dialog is shown and
                        // nothing is saved.
                        if (calendari.size() == 0) {
                            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ProgrammaSettimanaleImpulsivo.this);
                            myAlertDialog.setTitle(R.string.info);
                            myAlertDialog.setMessage(R.string.warning_date_settimanale_impulsivo);
                            myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()

                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = myAlertDialog.create();
                            alert.show();
                        } else {
                            // The week string is built Monday to Sunday. Reversing it gives the
                            // order Sunday, Saturday, ..., Monday that the edit prefill below and
                            // the program detail read. For example, with Monday and Wednesday
                            // checked, "1010000" reverses to "0000101".
                            week = new StringBuffer(week).reverse().toString();
                            if (tipoimpulso == 1) { //sto creando un impulso off
                                // An off pulse fills the end (FINE) half and the off-pulse
                                // seconds; the else branch fills the start (INIZIO) half with the
                                // same time, days and seconds instead.
                                programma.setSecondiImpulsoOff(numero_secondi_impulso);
                                programma.setOnOffFINEMinuti(minuti);
                                programma.setOnOffFINEOre(ore);
                                // The reversed week string is encoded relative to the memo clock's
                                // configured first day (getGiorno1), the same value the edit
                                // prefill passes to decode it, so both sides must keep using it.
                                String days = programma.encodeWeekForChosenDayOne(week, memo.getParametrizzazioneOrologio().getGiorno1());
                                programma.setOnOffFINEGiorno(days);
                                programma.setOnOffFINEMese(0); //non ci interessa qui
                                programma.setOnOffFINEAnno(17);
                                programma.setTipoDataFINE(7); //7 è il tipo di programma onoff settimanale
                            } else { //l'impulso che sto creando è un impulso on
                                programma.setSecondiImpulsoOn(numero_secondi_impulso);
                                programma.setOnOffINIZIOMinuti(minuti);
                                programma.setOnOffINIZIOOre(ore);
                                String days = programma.encodeWeekForChosenDayOne(week, memo.getParametrizzazioneOrologio().getGiorno1());
                                programma.setOnOffINIZIOGiorno(days);
                                programma.setOnOffINIZIOMese(0); //non ci interessa questo dato qui
                                programma.setOnOffINIZIOAnno(17); //non ci interessa questo dato qui
                                programma.setTipoDataINIZIO(7); //7 è il tipo di programma onoff settimanale
                            }


                            // The message is generated from the whole program, so the half not
                            // written above keeps whatever values the program arrived with in the
                            // intent.
                            String messaggio = programma.generaMessaggioScrittura();
                            DataBaseHelper dbase = DataBaseHelper.getInstance(ProgrammaSettimanaleImpulsivo.this);
                            // sqlEscapeString wraps each value in single quotes and doubles any
                            // quote inside it, so the values can be placed directly into the SQL
                            // text below.
                            String indirizzoMemo = DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo()));
                            String datiSalvati = DatabaseUtils.sqlEscapeString(String.valueOf(messaggio));
                            if (modifica == 0) {
                                // This picks the free slot with the lowest TipoMessaggio at or
                                // above 100 whose stored message matches the given text and whose
                                // DatiSalvati is null or empty. When no such row exists, nothing is
                                // saved and the screen stays open.
                                cursor = dbase.queryDb("select * from MessaggiMemo where MemoAddress =" + indirizzoMemo + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                                if (!cursor.moveToFirst()) {
                                    cursor.close();
                                    return;
                                }
                                // TipoMessaggio identifies the slot; the update below selects the
                                // row by memo address plus this value.
                                int tipo_messaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio")); //prelevo il primo valore forse libero per cui metto il programma di cui sono alla creazione
                                // The program text goes into DatiSalvati, Sincronizzato and Stato
                                // are reset to 0 and CreatoDaApp is set to 1. Once DatiSalvati is
                                // filled, this row no longer matches the free-slot query.
                                dbase.updateDb("Update MessaggiMemo set DatiSalvati=" + datiSalvati + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + indirizzoMemo + " and TipoMessaggio=" + tipo_messaggio);
                            } else {//sto modificando un programma
                                // In edit mode the row is found by the program's IdMessaggio
                                // instead of a free slot, and the same status columns are reset.
                                dbase.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + datiSalvati + " where MemoAddress=" + indirizzoMemo + " and IdMessaggio=" + programma.getIdMessaggio());
                            }

                            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ElencoProgrammi in
                            // the back stack and removes this screen, and the memo is handed over
                            // again.
                            Intent elenco_programmi = new Intent(ProgrammaSettimanaleImpulsivo.this, ElencoProgrammi.class);
                            elenco_programmi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            elenco_programmi.putExtra("MEMO", memo);
                            startActivity(elenco_programmi);

                        }
                    } else { //entro qui se continua è false quindi c'è gia un impulso on di tipo 1 o off di tipo 2
                        // The message names the opposite pulse kind: creating an on pulse warns
                        // about an existing off pulse, and creating an off pulse warns about an
                        // existing on pulse.
                        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ProgrammaSettimanaleImpulsivo.this);
                        myAlertDialog.setTitle(R.string.info);
                        if (tipoimpulso == 0) {
                            myAlertDialog.setMessage(R.string.warning_impulsi_esistenti_off);
                        } else if (tipoimpulso == 1) {
                            myAlertDialog.setMessage(R.string.warning_impulsi_esistenti_on);
                        }
                        myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()

                        {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = myAlertDialog.create();
                        alert.show();
                    }
                } else {
                    // Reached when either the time or the duration field is still empty.
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ProgrammaSettimanaleImpulsivo.this);
                    myAlertDialog.setTitle(R.string.info);
                    myAlertDialog.setMessage(R.string.warning_on_off_impulso);
                    myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()

                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = myAlertDialog.create();
                    alert.show();
                }
            }
        });
        // Prefill runs only when MODIFICA is 1 and the previous program has getProgramma() equal
        // to 2 and a type of 1 or 2. In every other case the form starts empty, with cal2 at the
        // current time.
        if (modifica == 1 && programmaPrecedente.getProgramma() == 2 && (programmaPrecedente.getTipoProgramma() == 1 || programmaPrecedente.getTipoProgramma() == 2)) {
            // Which stored half is shown depends on programmaPrecedente's type, not on
            // tipoimpulso. Type 1 reads the start (INIZIO) fields and on-pulse seconds, type 2
            // reads the end (FINE) fields and off-pulse seconds, for either value of tipoimpulso.
            if (tipoimpulso == 0) {
                if (programmaPrecedente.getTipoProgramma() == 1) {
                    // Hour and minute are zero-padded to two digits, matching the HH:mm text the
                    // time picker writes; for example, 9 and 5 become 09:05.
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));
                    // cal2 must match the shown text, because save reads the time from cal2 and
                    // not from the field.
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre()); //memorizzo nel calendario l'ora settata
                    cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti()); //memorizzo nel calendario l'ora settata
                    // Setting the field and the number directly keeps the stored duration when the
                    // user saves without opening the number picker.
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                    etDurataImpulso.setText(numero_secondi_impulso + "");
                    // The decoded string runs Sunday first and Monday last, the reverse of the box
                    // order, so index 0 checks Sunday and index 6 checks Monday. For example,
                    // "1000001" checks Sunday and Monday. The string must have at least seven
                    // characters.
                    char[] giorni = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
                    if (giorni[0] == '1') {
                        checkBoxDomenica.setChecked(true);
                    }
                    if (giorni[1] == '1') {
                        checkBoxSabato.setChecked(true);
                    }
                    if (giorni[2] == '1') {
                        checkBoxVenerdi.setChecked(true);
                    }
                    if (giorni[3] == '1') {
                        checkBoxGiovedi.setChecked(true);
                    }
                    if (giorni[4] == '1') {
                        checkBoxMercoledi.setChecked(true);
                    }
                    if (giorni[5] == '1') {
                        checkBoxMartedi.setChecked(true);
                    }
                    if (giorni[6] == '1') {
                        checkBoxLunedi.setChecked(true);
                    }
                } else {
                    // Same prefill as the branch above, but from the end-time fields and the
                    // off-pulse seconds.
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre()); //memorizzo nel calendario l'ora settata
                    cal2.set(Calendar.MINUTE, programma.getOnOffFINEMinuti()); //memorizzo nel calendario l'ora settata
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                    etDurataImpulso.setText(numero_secondi_impulso + "");
                    char[] giorni = programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray(); //valore corretto perche sono in questo caso dentro il valore OnOffFINE
                    if (giorni[0] == '1') {
                        checkBoxDomenica.setChecked(true);
                    }
                    if (giorni[1] == '1') {
                        checkBoxSabato.setChecked(true);
                    }
                    if (giorni[2] == '1') {
                        checkBoxVenerdi.setChecked(true);
                    }
                    if (giorni[3] == '1') {
                        checkBoxGiovedi.setChecked(true);
                    }
                    if (giorni[4] == '1') {
                        checkBoxMercoledi.setChecked(true);
                    }
                    if (giorni[5] == '1') {
                        checkBoxMartedi.setChecked(true);
                    }
                    if (giorni[6] == '1') {
                        checkBoxLunedi.setChecked(true);
                    }
                }
            } else if (tipoimpulso == 1) {
                // Mirrors the tipoimpulso 0 branch case for case, because the prefill depends only
                // on programmaPrecedente's type.
                if (programmaPrecedente.getTipoProgramma() == 1) {
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre()); //memorizzo nel calendario l'ora settata
                    cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti()); //memorizzo nel calendario l'ora settata
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                    etDurataImpulso.setText(numero_secondi_impulso + "");
                    char[] giorni = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray(); //valore corretto perche sono in questo caso dentro il valore OnOffINIZIO
                    if (giorni[0] == '1') {
                        checkBoxDomenica.setChecked(true);
                    }
                    if (giorni[1] == '1') {
                        checkBoxSabato.setChecked(true);
                    }
                    if (giorni[2] == '1') {
                        checkBoxVenerdi.setChecked(true);
                    }
                    if (giorni[3] == '1') {
                        checkBoxGiovedi.setChecked(true);
                    }
                    if (giorni[4] == '1') {
                        checkBoxMercoledi.setChecked(true);
                    }
                    if (giorni[5] == '1') {
                        checkBoxMartedi.setChecked(true);
                    }
                    if (giorni[6] == '1') {
                        checkBoxLunedi.setChecked(true);
                    }
                } else {//significa che programmaPrecedente.getTipoProgramma()=2 cioè che sto modificando un impulso off
                    // Reads the end-time fields and off-pulse seconds, as in the matching branch
                    // for tipoimpulso 0.
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre()); //memorizzo nel calendario l'ora settata
                    cal2.set(Calendar.MINUTE, programma.getOnOffFINEMinuti()); //memorizzo nel calendario l'ora settata
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                    etDurataImpulso.setText(numero_secondi_impulso + "");
                    char[] giorni = programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray(); //valore corretto perche sono in questo caso dentro il valore OnOffFINE
                    if (giorni[0] == '1') {
                        checkBoxDomenica.setChecked(true);
                    }
                    if (giorni[1] == '1') {
                        checkBoxSabato.setChecked(true);
                    }
                    if (giorni[2] == '1') {
                        checkBoxVenerdi.setChecked(true);
                    }
                    if (giorni[3] == '1') {
                        checkBoxGiovedi.setChecked(true);
                    }
                    if (giorni[4] == '1') {
                        checkBoxMercoledi.setChecked(true);
                    }
                    if (giorni[5] == '1') {
                        checkBoxMartedi.setChecked(true);
                    }
                    if (giorni[6] == '1') {
                        checkBoxLunedi.setChecked(true);
                    }
                }


            }
        }

    }

    /**
     * Sets RESULT_OK with the memo before the default back handling finishes the activity, so the
     * caller gets the memo through its activity result.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }



    /**
     * implementazione dei metodi dell'interfaccia NumberPickerDialog
     */


    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        // number holds the whole value picked; reference and the decimal parts are not read, since
        // there is a single picker and decimals are hidden. The value is kept for save and echoed
        // into the field so that the empty-field check passes.
        numero_secondi_impulso = number.intValue();
        etDurataImpulso.setText(numero_secondi_impulso + "");

    }
}
