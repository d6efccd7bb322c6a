/*
 * Lets the user set a daily pulse program for one channel of a memo: a time of day and a pulse of
 * 1 to 59 seconds, as the start ("on") or the end ("off") pulse chosen by the TIPOIMPULSO extra.
 * onCreate reads the memo, the program and the eight per-channel program lists from the intent,
 * marks whether the program's channel already holds a pulse program, wires the pickers and, when
 * editing, prefills the fields. The time picker fills cal2 and the number picker fills
 * numero_secondi_impulso; on save both go into the program, whose generated message is written to
 * the MessaggiMemo table.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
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

//Attività per gestire la schermata del programma impulso
public class ProgrammaGiornalieroImpulsivo extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
    /**
     * Shows the time picked for the pulse; for an off pulse (tipoimpulso 1) this time is saved as
     * the program's end time rather than its start time.
     */
    EditText etOreMinutiInizio;
    /**
     * Only the emptiness of this text is checked on save; the duration actually written is
     * numero_secondi_impulso.
     */
    EditText etDurataImpulso;
    TextView tvSalva;
    TextView tvOreInizio;

    /**
     * Pulse length in seconds, 1 to 59 when set by the number picker, and 0 until the picker or
     * the edit prefill sets it. On save it becomes the on-seconds or the off-seconds of the
     * program, depending on tipoimpulso.
     */
    int numero_secondi_impulso;
    //View del titolo con il logo
    View appBarLayout;
    TextView tvTitolo;
    private ImageView ivBack;
    //Programma
    ModelProgramma programma;
    //Programma precedente
    private ModelProgramma programmaPrecedente;
    //Lista completa di tutti i programmi dello slave
    ArrayList<ModelProgramma> elenco_programmi;
    //Liste dei programmi suddivisi per canale
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    //Modello del memo
    ModelMemo memo;
    //Database
    DataBaseHelper db;
    //Intero per capire se l'Attività deve gestire un impulso on o un impulso off: 0-->impulso on 1-->impulso off
    int tipoimpulso;
    //Intero per gestire il caso in cui si debba modificare il programma: 0-->programma nuovo  1-->modifica programma
    private int modifica;
    //Calendari
    Calendar cal1;
    /**
     * Holds the chosen hour and minute; only HOUR_OF_DAY and MINUTE are ever read from it, both on
     * save and as the time picker's starting point, so its date part has no effect.
     */
    Calendar cal2;
    //Date Format per l'ora
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");


    //Liste per capire lo stato dei canali
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();
    /**
     * One flag per channel, at indexes 0 to 7, set when an on-pulse program (type 1) is the first
     * pulse program in that channel's list; only the entry of the edited program's channel is ever
     * computed.
     */
    private ArrayList<Boolean> programma_impulso_on_canale = new ArrayList<>();
    /**
     * Same as the list above, for an off-pulse program (type 2).
     */
    private ArrayList<Boolean> programma_impulso_off_canale = new ArrayList<>();


    /**
     * Cleared by the save listener when the channel already has a pulse program of the opposite
     * kind; while it is false, pressing save shows a warning instead of writing anything.
     */
    private boolean continua = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_impostazione_impulso_on_off);   //Visualizzazione della schermata
        //Inizializzazione del titolo
        appBarLayout = findViewById(R.id.appBar_layout);
        tvTitolo = appBarLayout.findViewById(R.id.textView_appBar);
        // The title starts as the on-pulse title and is replaced further down when tipoimpulso is
        // 1.
        tvTitolo.setText(R.string.programma_impulso_on);
        //Pulsante per tornare alle schermate precedenti
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the memo back to the caller with RESULT_OK, as onBackPressed does, so the
                // previous screen gets the memo whichever way the user leaves.
                Intent result_intent = new Intent();
                result_intent.putExtra("MEMO", memo);
                ProgrammaGiornalieroImpulsivo.this.setResult(Activity.RESULT_OK, result_intent);
                finish();
            }
        });
        ImageView ivvai = appBarLayout.findViewById(R.id.ivlogo);
        ivvai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing DettaglioMemo in the task is brought
                // forward and the activities above it, this one included, are closed.
                Intent dett = new Intent(getBaseContext(), DettaglioMemo.class);
                dett.putExtra("MEMO", memo);
                dett.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dett);
            }
        });

        //Inizializzazione dei componenti della schermata
        etDurataImpulso = (EditText) findViewById(R.id.etdurataimpulso);
        etOreMinutiInizio = (EditText) findViewById(R.id.etOreMinutiInizio);
        tvSalva = (TextView) findViewById(R.id.tvSalva);
        tvOreInizio = (TextView) findViewById(R.id.tvoreinizio);


        //Recupero dei dati dall'intent: ModelMemo e programma
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");

        //Tipo di impulso da gestire
        tipoimpulso = getIntent().getIntExtra("TIPOIMPULSO", 0);
        //Modifica del programma
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        // Only read when MODIFICA is 1, so in that case this extra must be supplied.
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        //Riempimento della lista di liste
        elenco_programmi_tutti_canali.add(0, elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(1, elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(2, elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(3, elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(4, elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(5, elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(6, elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(7, elenco_programmi_canale8);


        // Both flag lists get one false entry per channel so that the set and get calls with p_pos
        // have an element to address.
        for (int i = 0; i < 8; i++) {
            programma_impulso_off_canale.add(false);
            programma_impulso_on_canale.add(false);
        }
        //Posizione nella lista totale del programma
        int p_pos = programma.getCanale();
        // If the channel's list is null or p_pos falls outside the eight entries, the exception is
        // only logged and both flags stay false, so the later save is not blocked by the
        // opposite-kind check.
        try {

            // The loop stops at the first program of type 1 or 2, so at most one of the two flags
            // is set for this channel and any later programs in the list are not examined.
            for (int i = 0; i < elenco_programmi_tutti_canali.get(p_pos).size(); i++) {
                //Controllo Programma Impulso on
                if (elenco_programmi_tutti_canali.get(p_pos).get(i).getTipoProgramma() == 1) {
                    programma_impulso_on_canale.set(p_pos, true);
                    break;
                }
                //Controllo Progamma Impulso Off
                else if (elenco_programmi_tutti_canali.get(p_pos).get(i).getTipoProgramma() == 2) {
                    programma_impulso_off_canale.set(p_pos, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For an off pulse the time label, the title and the hint are switched to their end-time
        // versions; the saving branch below differs in the same way.
        if (tipoimpulso == 1) {
            tvOreInizio.setText(R.string.ore_minuti_inizio);
            tvTitolo.setText(R.string.programma_impulso_off);
            etOreMinutiInizio.setHint(R.string.hint_ore_minuti_fine);
        }

        //Inizializzazione dei calendari
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        //Listener per la durata dell'impulso
        etDurataImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whole numbers from 1 to 59 can be chosen; the picked value arrives through
                // onDialogNumberSet, which this activity implements.
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText(getString(R.string.durata))
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber(BigDecimal.valueOf(1))
                        .setDecimalVisibility(View.GONE);
                npb.show();
            }
        });
        //Listener per l'ora di inizio impulso
        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at cal2's hour and minute: the current time for a new program,
                // the saved time after the edit prefill, or the last value picked.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                // For example, hourOfDay 9 and minute 5 set cal2 to 9:05, and the
                                // "HH:mm" format turns that into "09:05" for the field.
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String formattedHour = sdf_ora.format(cal2.getTime());
                                etOreMinutiInizio.setText(formattedHour);

                            }
                        })
                        .setStartTime(cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE))
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        //Listener del pulsante "Salva"
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Controllo se sono stati inseriti tutti i campi
                if (etDurataImpulso.getText().toString().isEmpty() || etOreMinutiInizio.getText().toString().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaGiornalieroImpulsivo.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_impulsi);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    //Visualizzazione dell'alert
                    builder.create().show();
                }
                //Inserimento completo
                else {
                    // An on pulse is refused when the channel already has an off-pulse program,
                    // and an off pulse is refused when it has an on-pulse program; for example,
                    // tipoimpulso 0 with the off flag true for this channel clears continua.
                    int p_pos = programma.getCanale();
                    //Controllo se siano già presenti programmi che gestiscano i secondi d'impulso
                    if (tipoimpulso == 0 && programma_impulso_off_canale.get(p_pos)) {
                        continua = false;
                    }
                    if (tipoimpulso == 1 && programma_impulso_on_canale.get(p_pos)) {
                        continua = false;
                    }

                    if (continua) {
                        //Impulso ON
                        if (tipoimpulso == 0) {
                            //Inserimento dei secondi dell'impulso
                            programma.setSecondiImpulsoOn(numero_secondi_impulso);
                            // Only the hour and minute come from the picker; the day string,
                            // month, year and date-type values written here are fixed and are the
                            // same for every on pulse.
                            programma.setOnOffINIZIOMinuti(cal2.get(Calendar.MINUTE));
                            programma.setOnOffINIZIOOre(cal2.get(Calendar.HOUR_OF_DAY));
                            programma.setOnOffINIZIOGiorno("0000000");
                            programma.setOnOffINIZIOMese(0);
                            programma.setOnOffINIZIOAnno(17);
                            programma.setTipoDataINIZIO(7);
                        }
                        //Impulso OFF
                        else if (tipoimpulso == 1) {
                            //Inserimento dei secondi dell'impulso
                            programma.setSecondiImpulsoOff(numero_secondi_impulso);
                            // Mirrors the on branch but fills the end (FINE) fields and the off
                            // seconds, leaving the program's start fields as they already were.
                            programma.setOnOffFINEMinuti(cal2.get(Calendar.MINUTE));
                            programma.setOnOffFINEOre(cal2.get(Calendar.HOUR_OF_DAY));
                            programma.setOnOffFINEGiorno("0000000");
                            programma.setOnOffFINEMese(0);
                            programma.setOnOffFINEAnno(17);
                            programma.setTipoDataFINE(7);
                        }

                        //Generazione del messaggio in formato esadecimale
                        String messaggio = programma.generaMessaggioScrittura();
                        //Scrittura del messaggio nei dati da scrivere
                        DataBaseHelper database = DataBaseHelper.getInstance(ProgrammaGiornalieroImpulsivo.this);

                        //Si sta creando un nuovo programma
                        if (modifica == 0) {
                            // For a new program, chooses the row with the lowest TipoMessaggio
                            // (100 or above) for this memo whose Messaggio equals the fixed string
                            // in the query and whose DatiSalvati is null or empty.
                            Cursor c = database.queryDb("select * from MessaggiMemo where MemoAddress ='" + memo.getAddressMemo() + "' and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // With no free slot nothing is saved and the screen stays open.
                            if (!c.moveToFirst()) {
                                c.close();
                                return;
                            }
                            // The chosen row receives the new message with Sincronizzato=0,
                            // CreatoDaApp=1 and Stato=0; the update is matched by memo address and
                            // that TipoMessaggio.
                            int tipoMessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
                            database.updateDb("Update MessaggiMemo set DatiSalvati='" + messaggio + "',Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress='" + memo.getAddressMemo() + "' and TipoMessaggio=" + tipoMessaggio);
                        }
                        //Si sta salvando un programma modificato
                        else {
                            // When editing, the row is found by the program's IdMessaggio instead
                            // of by searching for a free row, and it gets the same three flag
                            // values as a new program.
                            database.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati='" + messaggio + "' where MemoAddress='" + memo.getAddressMemo() + "' and IdMessaggio=" + programma.getIdMessaggio());
                        }
                        //Si torna alla schermata precedente
                        Intent programmi = new Intent(ProgrammaGiornalieroImpulsivo.this, ElencoProgrammi.class);
                        programmi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        programmi.putExtra("MEMO", memo);
                        startActivity(programmi);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaGiornalieroImpulsivo.this);
                        builder.setTitle(R.string.info);
                        // The message names the conflicting kind that is already on the channel:
                        // an on-pulse request is refused because of an existing off pulse, and an
                        // off-pulse request because of an existing on pulse.
                        if (tipoimpulso == 0) {
                            builder.setMessage(R.string.warning_impulsi_esistenti_off);
                        } else if (tipoimpulso == 1) {
                            builder.setMessage(R.string.warning_impulsi_esistenti_on);
                        }
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        //Visualizzazione dell'alert
                        builder.create().show();
                    }
                }
            }
        });

        //Riempimento dei campi
        //Si sta modificando un programma
        if (modifica == 1) {
            //Programma giornaliero
            if (programmaPrecedente.getProgramma() == 1) {
                // Prefill happens only when the previous program is daily (getProgramma() is 1)
                // and is already a pulse program (type 1 or 2); the values themselves are read
                // from programma, not from programmaPrecedente.
                if (programmaPrecedente.getTipoProgramma() == 1 || programmaPrecedente.getTipoProgramma() == 2) {
                    //Tipo di programma on
                    if (tipoimpulso == 0) {
                        // The start time is written both to the field, with each part padded by
                        // Util.intToStringWithZeroes to width 2, and to cal2, so saving without
                        // reopening the picker keeps the stored time.
                        etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));
                        cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
                        cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());

                        // The stored seconds also go into numero_secondi_impulso, because save
                        // reads that field and not the text in the duration box.
                        numero_secondi_impulso = programma.getSecondiImpulsoOn();
                        etDurataImpulso.setText("" + numero_secondi_impulso);
                    }
                    //Tipo di programma off
                    else if (tipoimpulso == 1) {
                        // An off pulse is edited through the end (FINE) time and the off seconds,
                        // matching the fields the save branch writes for tipoimpulso 1.
                        etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
                        cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
                        cal2.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());
                        numero_secondi_impulso = programma.getSecondiImpulsoOff();
                        etDurataImpulso.setText("" + numero_secondi_impulso);
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Like the back arrow in the title bar, returns the memo to the caller with RESULT_OK
        // before the default back handling closes the screen.
        Intent result_intent = new Intent();
        result_intent.putExtra("MEMO", memo);
        ProgrammaGiornalieroImpulsivo.this.setResult(Activity.RESULT_OK, result_intent);
        super.onBackPressed();
    }

    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        // The reference argument is not checked, and only the integer part is kept; the decimal
        // part is hidden in the picker. For example, picking 30 stores 30 and shows "30".
        numero_secondi_impulso = number.intValue();
        etDurataImpulso.setText("" + numero_secondi_impulso);
    }
}
