/*
 * Lets the user set the time and the length in seconds of one weekly sunset-day pulse on one
 * channel of a memo device, either an on pulse or an off pulse as chosen by the TIPOIMPULSO extra,
 * and stores it as a message row in the local database. onCreate reads the memo, the program being
 * edited and eight per-channel program lists from the launching intent, records whether that
 * channel already holds a weekly on or off pulse, and wires the two pickers and the save button.
 * The time picker fills cal2 and the number picker reaches onDialogNumberSet, which fills
 * numero_secondi_impulso. The save handler reads both into programma, generates its message, and
 * either fills the first matching MessaggiMemo row or updates the edited one before returning to
 * ElencoProgrammi.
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
 * Implements the BetterPickers number picker handler so that the duration chosen in the picker
 * arrives in onDialogNumberSet.
 */
public class ProgrammaSettimanaleImpulsivoASTRO extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
    ModelMemo memo;
    ModelProgramma programma;
    private ModelProgramma programmaSovrapposto;
    private ModelProgramma programmaPrecedente;
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * 0 for a new program and 1 when editing; the save handler treats any nonzero value as an
     * edit, while the prefill at the end of onCreate runs only for exactly 1.
     */
    private int modifica;
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    DataBaseHelper db;
    View appBarLayout;
    TextView tvTitolo;
    private ImageView ivBack;
    TextView tvSalva;
    EditText etDurataImpulso;
    /**
     * Stays 0 until the picker or the edit prefill sets it; save only uses it when etDurataImpulso
     * holds text, and that text is written only together with this field.
     */
    int numero_secondi_impulso;
    EditText etOreMinutiInizio;
    ArrayList<CheckBox> elenco_check_inizio;
    ArrayList<CheckBox> elenco_check_fine;
    ArrayList<ModelProgramma> elenco_programmi;
    TextView tvOreInizio;
    int tipoimpulso; // 0 se impulso on, 1 se impulso off
    /**
     * cal2 holds the chosen time. Save reads HOUR_OF_DAY and MINUTE from cal2, not from the text
     * field, so the two must be kept in step.
     */
    Calendar cal1, cal2;
    /**
     * Two-digit 24-hour format, so 7:05 shows as "07:05" and 19:30 as "19:30".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * One flag per channel, with eight entries filled in onCreate. A flag is true when that
     * channel's list already holds a weekly on pulse; the next list does the same for off pulses.
     */
    private ArrayList<Boolean> programma_impulso_on_canale = new ArrayList<>();
    private ArrayList<Boolean> programma_impulso_off_canale = new ArrayList<Boolean>();
    private boolean continua = true;
    /**
     * Holds the eight channel lists in channel order so they can be reached by
     * programma.getCanale().
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali= new ArrayList<ArrayList<ModelProgramma>>();
    private boolean  presente_programma_su_almeno_una_notte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_settimanale_impulso_on_off_astro);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvTitolo = appBarLayout.findViewById(R.id.textView_appBar);
        tvTitolo.setText(R.string.programma_impulso_on);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Returns the memo as the result with RESULT_OK, the same as onBackPressed, so the caller
        // always gets the memo back.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go back to the previous activity
                Intent i = new Intent();
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        ImageView ivlogo = appBarLayout.findViewById(R.id.ivlogo);
        // Opens DettaglioMemo with FLAG_ACTIVITY_CLEAR_TOP; if that activity is already in the
        // task, everything above it is cleared, this screen included.
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to the memo detail activity
                Intent mainActivity = new Intent(getBaseContext(), DettaglioMemo.class);
                mainActivity.putExtra("MEMO", memo);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     //reset dell'activity cronologia
                startActivity(mainActivity);

            }
        });
        etDurataImpulso = findViewById(R.id.etdurataimpulso);
        etOreMinutiInizio = findViewById(R.id.etOreMinutiInizio);
        tvSalva = findViewById(R.id.tvSalva);
        tvOreInizio = findViewById(R.id.tvoreinizio);
        // programma must be present, because getCanale() is called on it below outside the try
        // block. The channel lists may be missing, which the try block absorbs.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        tipoimpulso = getIntent().getIntExtra("TIPOIMPULSO", 0); // 0 se impulso on, 1 se impulso off
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        presente_programma_su_almeno_una_notte= getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");
        // Index 0 receives the list from the ..._1 extra, so getCanale() is used as a zero-based
        // index: a value of 0 selects the first list.
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");

        // Pre-sizes both flag lists to eight false entries, because ArrayList.set on an index that
        // does not exist throws.
        for (int i = 0; i < 8; i++) {
            programma_impulso_on_canale.add(i, false);
            programma_impulso_off_canale.add(i, false);
        }

        // ricavo eventuale programma di impulso presente sullo stesso canale
        int canale = programma.getCanale();
        try {
            // Only the first weekly pulse (programma 2, type 1 on or 2 off) on this channel sets a
            // flag, and the scan stops there. A null channel list or a channel outside 0..7 throws
            // here and is caught, which leaves both flags false.
            for (int j = 0; j < elenco_programmi_tutti_canali.get(canale).size(); j++) {
                if (elenco_programmi_tutti_canali.get(canale).get(j).getProgramma() == 2 && elenco_programmi_tutti_canali.get(canale).get(j).getTipoProgramma() == 1) {
                    // programma on
                    programma_impulso_on_canale.set(canale, true);
                    break;
                } else if (elenco_programmi_tutti_canali.get(canale).get(j).getProgramma() == 2 && elenco_programmi_tutti_canali.get(canale).get(j).getTipoProgramma() == 2) {
                    // programma off
                    programma_impulso_off_canale.set(canale, true);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For an off pulse only the labels change; the same field and pickers are reused, and save
        // writes the value to the end fields instead.
        if (tipoimpulso == 1) {
            tvOreInizio.setText(R.string.ore_minuti_inizio);
            tvTitolo.setText(R.string.programma_impulso_off);
            etOreMinutiInizio.setHint(R.string.hint_ore_minuti_fine);
        }
        // Both calendars start at the current date and time. Only hour and minute of cal2 are ever
        // overwritten, so the other fields play no part in what is saved.
        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        // The picker always opens at 00:00, whatever is already shown. On confirm it updates cal2
        // first and then renders the text from cal2, which keeps the two consistent.
        etOreMinutiInizio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scelgo l'orario dell'impulso
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment();
                timePickerDialog
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String ora = sdf_ora.format(cal2.getTime());
                                etOreMinutiInizio.setText(ora);
                            }
                        })

                        .setStartTime(0, 0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        // Limits the duration to whole numbers from 1 to 59. The chosen value is delivered to
        // onDialogNumberSet, not to this listener.
        etDurataImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tramite dialog seleziono i secondi di durata dell'impulso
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

        // Checks run in order: first the conflicting pulse on the channel, then that both fields
        // are filled, then the database write and the return to the program list.
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controllo che sul canale non sia presente un altro programma di impulso

                int canale = programma.getCanale();
                // Saving an on pulse is refused when the channel already has an off pulse, and the
                // reverse for an off pulse; an existing pulse of the same type does not block
                // saving.
                if (tipoimpulso == 0 && programma_impulso_off_canale.get(canale)) {
                    continua = false;
                }
                if (tipoimpulso == 1 && programma_impulso_on_canale.get(canale)) {
                    continua = false;
                }
                if (continua) {
                    String giorno;
                    // The duration text is only set together with numero_secondi_impulso and the
                    // time text together with cal2. Both being non-empty therefore means both
                    // values were really chosen or prefilled.
                    if (!etDurataImpulso.getText().toString().isEmpty() && !etOreMinutiInizio.getText().toString().isEmpty()) {
                        // posso memorizzare il programma dell'impulso
                        int ore = cal2.get(Calendar.HOUR_OF_DAY);
                        int minuti = cal2.get(Calendar.MINUTE);

                        // For times from 00:00 to 11:59 the sunset day string is rotated left by
                        // one character, so "1000000" becomes "0000001" and "0100000" becomes
                        // "1000000". Times from 12:00 use the string unchanged. An empty sunset
                        // day string would throw at substring.
                        if (ore >= 0 && ore <= 11) {
                            // rimuovo il primo carattere dal giorno di tramonto e lo appendo dopo
                            String np = programma.getGiornoSettimanaTramonto().substring(0, 1);
                            giorno = programma.getGiornoSettimanaTramonto().substring(1) + np;
                        } else {
                            giorno = programma.getGiornoSettimanaTramonto();
                        }
                        // An off pulse fills the FINE fields and an on pulse the INIZIO fields,
                        // each side with its own seconds value. The fixed month, year and
                        // date-type constants are the same on both sides.
                        if (tipoimpulso == 1) {
                            // impulso off
                            programma.setSecondiImpulsoOff(numero_secondi_impulso);
                            programma.setOnOffFINEMinuti(cal2.get(Calendar.MINUTE));
                            programma.setOnOffFINEOre(cal2.get(Calendar.HOUR_OF_DAY));
                            // The sunset days come already encoded relative to the clock's first
                            // weekday from the nights screen, so only the morning rotation applies.
                            programma.setOnOffFINEGiorno(giorno);
                            programma.setOnOffFINEMese(0);
                            programma.setOnOffFINEAnno(17);
                            programma.setTipoDataFINE(7);

                        } else {
                            programma.setSecondiImpulsoOn(numero_secondi_impulso);
                            programma.setOnOffINIZIOMinuti(cal2.get(Calendar.MINUTE));
                            programma.setOnOffINIZIOOre(cal2.get(Calendar.HOUR_OF_DAY));
                            programma.setOnOffINIZIOGiorno(giorno);
                            programma.setOnOffINIZIOMese(0);
                            programma.setOnOffINIZIOAnno(17);
                            programma.setTipoDataINIZIO(7);
                        }
                        // Generated only after the fields are set, so the stored message carries
                        // the new time, day string and duration.
                        String messaggio_old = programma.generaMessaggioScrittura();

                        DataBaseHelper db = DataBaseHelper.getInstance(ProgrammaSettimanaleImpulsivoASTRO.this);
                        // For a new program, the row used is the lowest TipoMessaggio of at least
                        // 100 for this memo whose Messaggio equals the fixed string that
                        // CancellaProgrammi also writes and whose DatiSalvati is empty. If no such
                        // row exists, the handler returns with no alert and stays on this screen.
                        if (modifica == 0) {
                            // non ho modificato un programma già esistente
                            String sql = "select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio";
                            Cursor c = db.queryDb(sql);
                            if (!c.moveToFirst()) {
                                c.close();
                                return;
                            }
                            int tipoMessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
                            // Writes the generated message into DatiSalvati of that single row,
                            // matched by memo address and the TipoMessaggio just read. It also
                            // sets Sincronizzato and Stato to 0 and CreatoDaApp to 1.
                            db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio_old)) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio=" + tipoMessaggio);
                        } else {
                            // ho modificato un programma già esistente
                            db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio_old)) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and IdMessaggio=" + programma.getIdMessaggio());
                        }

                        // torno all'elenco dei programmi
                        Intent intent5 = new Intent(ProgrammaSettimanaleImpulsivoASTRO.this, ElencoProgrammi.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      //reset dell'activity elenco programmi
                        intent5.putExtra("MEMO", memo);
                        startActivity(intent5);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ProgrammaSettimanaleImpulsivoASTRO.this);
                        alert.setTitle(R.string.info);
                        alert.setMessage(R.string.warning_impulsi);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog alert1 = alert.create();
                        alert1.show();
                    }
                } else {
                    // The refusal text depends on the type being saved: saving an on pulse warns
                    // about the existing off pulse, and saving an off pulse about the existing on
                    // pulse.
                    AlertDialog.Builder alert = new AlertDialog.Builder(ProgrammaSettimanaleImpulsivoASTRO.this);
                    alert.setTitle(R.string.info);
                    if (tipoimpulso == 0) {
                        alert.setMessage(R.string.warning_impulsi_esistenti_off);
                    } else if (tipoimpulso == 1) {
                        alert.setMessage(R.string.warning_impulsi_esistenti_on);
                    }
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert1 = alert.create();
                    alert1.show();
                }
            }
        });

        // When editing, programmaPrecedente must be present. The fields are prefilled only if it
        // is a weekly pulse (programma 2, type 1 or 2).
        if (modifica == 1) {
            // provenienza: modifica programma esistente
            // controllo il tipo di programma

            if (programmaPrecedente.getProgramma() == 2 && (programmaPrecedente.getTipoProgramma() == 1 || programmaPrecedente.getTipoProgramma() == 2)) {
                if (tipoimpulso == 0) {
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));
                    // cal2 is set as well as the text. Without this, saving an edit without
                    // reopening the time picker would store the current time instead of the
                    // program's own.
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
                    cal2.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                    etDurataImpulso.setText("" + numero_secondi_impulso);
                } else if (tipoimpulso == 1) {
                    etOreMinutiInizio.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
                    cal2.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
                    cal2.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                    etDurataImpulso.setText("" + numero_secondi_impulso);
                }
            }
        }
    }

    /**
     * Sets the same RESULT_OK result carrying the memo as the back arrow before letting the system
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    /**
     * Overwrites the Messaggio of each program's row, found by IdMessaggio, with the fixed string
     * that the new-program lookup in save searches for. An empty list does nothing, and a null
     * list throws. Unsynchronized rows created by the app also get DatiSalvati cleared, Stato 0
     * and Sincronizzato 1. Every other row only gets Stato 1, and both branches for synchronized
     * rows issue the same update. The ids are concatenated directly into the SQL.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco_programmi_sovrapposti) {
        for (int i = 0; i < elenco_programmi_sovrapposti.size(); i++) {
            if (elenco_programmi_sovrapposti.get(i).getSincronizzato() == 0) {
                if (elenco_programmi_sovrapposti.get(i).getCreatodaapp() == 1) {
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(i).getIdMessaggio());
                } else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(i).getIdMessaggio());
            } else {
                if (elenco_programmi_sovrapposti.get(i).getCreatodaapp() == 1)
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(i).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(i).getIdMessaggio());
            }
        }
    }

    /**
     * The reference argument is not checked because the duration picker is the only number picker
     * built here. Its 1 to 59 bounds keep intValue well within range, for example 30 gives 30.
     */
    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        numero_secondi_impulso = number.intValue();
        etDurataImpulso.setText("" + numero_secondi_impulso);
    }
}
