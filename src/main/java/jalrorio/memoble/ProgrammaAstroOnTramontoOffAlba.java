/*
 * Lets the user set the one clock time that a program of type 5, 6, 8 or 9 needs, then either
 * passes the program on or saves it for the memo. The program, the memo and the overlap and
 * channel lists all arrive as intent extras. The time comes from a radial picker or, when editing,
 * from the program itself; either way it is held in cal2 and shown in etOrarioOff. On save the
 * time goes into the off-after-sunset fields for types 5 and 6, or the on-before-dawn fields for
 * types 8 and 9. An annual program then moves on to ProgrammaAstroAnnualeInizioFine; any other is
 * written as a generated message into a MessaggiMemo row, and the user returns to ElencoProgrammi.
 */
package jalrorio.memoble;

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

public class ProgrammaAstroOnTramontoOffAlba extends AppCompatActivity {

    DataBaseHelper db;
    ModelMemo memo;
    private int modifica; //se 1 è modifica di un programma, se 0 è l'inserimento di un nuovo programma
    ModelProgramma programma;
    ArrayList<ModelProgramma> elenco_programmi;
    private ModelProgramma programmaSovrapposto;
    private boolean presente_programma_su_almeno_una_notte;
    private ModelProgramma programmaPrecedente;
    EditText etOrarioOff;
    /**
     * Holds the chosen hour and minute. The picker and the edit prefill both write it and the save
     * handler reads it, so it stays in step with the text in etOrarioOff. Only HOUR_OF_DAY and
     * MINUTE are set and read; the date part is only formatted away as HH:mm.
     */
    Calendar cal2;
    /**
     * In this activity these fields are only read from the incoming intent and passed on unchanged
     * to the annual-program screen.
     */
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm"); //formato ora
    TextView tvSalva;
    TextView tvtitoloTipo;

    TextView tvtitolo;
    private ImageView ivBack;
    View appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_on_tramonto_off_orario);

        //personalizzo l'ActionBar
        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo = appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.tramonto_on_off_orario);

        //back
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Returns the memo to the caller as a RESULT_OK result before finishing, just as
        // onBackPressed does.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //clicco su ImageLogo -> torno all'activity dettaglio memo
        ImageView ivlogo = appBarLayout.findViewById(R.id.ivlogo);

        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens DettaglioMemo. If it is already in the task, CLEAR_TOP removes every
                // screen above it, this one included, instead of stacking a new copy.
                Intent intent = new Intent(ProgrammaAstroOnTramontoOffAlba.this.getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        tvtitoloTipo=findViewById(R.id.tvtitolotipo);
        etOrarioOff = findViewById(R.id.etofforario);
        tvSalva= findViewById(R.id.tvSalva);

        // The program extra is required, because the title, save and prefill code all call
        // getTipoProgramma() on it. MODIFICA defaults to 0, which means a new program, and the
        // overlap flag defaults to false.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA",0);
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE",false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");
        // All eight channel lists arrive under keys ending in _COMPLETI.
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        cal2 = Calendar.getInstance();



        // The type picks the title and the label of the time field. A type other than 5, 6, 8 or 9
        // keeps the default title set above.
        if(programma.getTipoProgramma()==5) {
            tvtitolo.setText(getString(R.string.on_tramonto_off_orario));
            tvtitoloTipo.setText(R.string.mOffOrario);
        }
        if (programma.getTipoProgramma() == 6) {
            tvtitolo.setText(getString(R.string.on_tramonto_off_ritardo));
            tvtitoloTipo.setText(R.string.moffritardo);
        }
        if(programma.getTipoProgramma()==8) {
            tvtitolo.setText(getString(R.string.on_orario_off_alba));
            tvtitoloTipo.setText(R.string.mOffAlba);
        }

        if(programma.getTipoProgramma()==9) {
            tvtitolo.setText(getString(R.string.on_anticipo_off_alba));
            tvtitoloTipo.setText(R.string.mAnticipoAlba);
        }

        etOrarioOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens at 00:00, even when a time was loaded for editing. On
                // confirm, the hour and minute go into cal2 and are shown as HH:mm, so 21 and 5
                // become 21:05.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                cal2.set(Calendar.MINUTE,minute);
                                String time = sdf_ora.format(cal2.getTime());
                                etOrarioOff.setText(time);
                            }
                        })
                        .setStartTime(0,0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(),"");

            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Verifico che tutti i campi siano compilati:
                if(etOrarioOff.getText().toString().isEmpty()) {

                    // Only the picker and the edit prefill fill this field, so empty text means no
                    // time was picked or loaded. The dialog just informs the user, and nothing is
                    // saved.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAstroOnTramontoOffAlba.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_orario);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                } else {
                    // The time must be copied into the program before either path below, because
                    // the forwarded program and generaMessaggioScrittura both use these fields.
                    // Types 5 and 6 fill the off-after-sunset pair and types 8 and 9 the
                    // on-before-dawn pair; any other type leaves both unchanged.
                    if(programma.getTipoProgramma() == 6 || programma.getTipoProgramma()==5) {
                        programma.setOffDopoTramontoMinuti(cal2.get(Calendar.MINUTE));
                        programma.setOffDopoTramontoOre(cal2.get(Calendar.HOUR_OF_DAY));
                    }
                    if(programma.getTipoProgramma()==8 || programma.getTipoProgramma()==9) {
                        programma.setOnPrimaAlbaMinuti(cal2.get(Calendar.MINUTE));
                        programma.setOnPrimaAlbaOre(cal2.get(Calendar.HOUR_OF_DAY));
                    }

                    // An annual program is not saved here. It goes to the next screen with every
                    // received extra and with ISINIZIO set to true. The channel lists are sent
                    // under ELENCOPROGRAMMICANALE keys, not the _COMPLETI keys they arrived under.
                    // This activity is not finished, so it stays on the back stack.
                    if(programma.getProgramma()==0 && programma.isAnnualeAstro()==1 ) {
                        Intent intent = new Intent(ProgrammaAstroOnTramontoOffAlba.this, ProgrammaAstroAnnualeInizioFine.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente); //null in caso inserimento di un nuovo programma
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        intent.putExtra("ELENCOPROGRAMMICANALE1",elenco_programmi_canale1);
                        intent.putExtra("ELENCOPROGRAMMICANALE2",elenco_programmi_canale2);
                        intent.putExtra("ELENCOPROGRAMMICANALE3",elenco_programmi_canale3);
                        intent.putExtra("ELENCOPROGRAMMICANALE4",elenco_programmi_canale4);
                        intent.putExtra("ELENCOPROGRAMMICANALE5",elenco_programmi_canale5);
                        intent.putExtra("ELENCOPROGRAMMICANALE6",elenco_programmi_canale6);
                        intent.putExtra("ELENCOPROGRAMMICANALE7",elenco_programmi_canale7);
                        intent.putExtra("ELENCOPROGRAMMICANALE8",elenco_programmi_canale8); //arraylist dei programmi
                        intent.putExtra("ISINIZIO",true);
                        startActivity(intent);

                    } else  {
                        // Built after the time fields are set, so the stored text includes the
                        // picked time.
                        String messaggio = programma.generaMessaggioScrittura(); //genero messaggio corretto

                        DataBaseHelper db= DataBaseHelper.getInstance(ProgrammaAstroOnTramontoOffAlba.this);
                        // A new program takes a free row. That row must match this memo address,
                        // have TipoMessaggio of at least 100, hold the fixed Messaggio value and
                        // have no DatiSalvati. Ordering by TipoMessaggio picks the lowest slot, so
                        // with free rows 103 and 101 the program goes into 101. An edit instead
                        // overwrites the row with the program's IdMessaggio. Both paths set
                        // Sincronizzato=0, CreatoDaApp=1 and Stato=0 and escape the texts with
                        // sqlEscapeString.
                        if(modifica == 0) {
                            //INSERIMENTO NUOVO PROGRAMMA
                            //prendo il primo messaggio memo disponibile nella tabella messaggi memo per il memo in esame
                            //che non ha dati salvati (che sia libero)

                            Cursor cursor = db.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio>=100 " +
                                    "and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // With no free row the click ends here silently: nothing is written
                            // and the screen stays open.
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            int numero_messaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio")); //id del primo messaggio programma disponibile

                            // The row is chosen by memo address and the slot number just read, not
                            // by IdMessaggio.
                            db.updateDb("Update MessaggiMemo set DatiSalvati="+ DatabaseUtils.sqlEscapeString(messaggio) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress="
                                    +DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and TipoMessaggio="+ numero_messaggio);
                        }
                        else
                        {
                            //MODIFICA UN PROGRAMMA GIà PRESENTE
                            //aggiorno l'intero programma usando l'id del programma già esistente

                            db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati="+ DatabaseUtils.sqlEscapeString(messaggio) + " where MemoAddress="
                                    +DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and IdMessaggio="+ programma.getIdMessaggio());




                        }

                        // If ElencoProgrammi is already in the task, CLEAR_TOP removes the screens
                        // opened above it, so this flow does not pile up on the back stack.
                        Intent intent = new Intent(ProgrammaAstroOnTramontoOffAlba.this, ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO",memo);
                        startActivity(intent);
                    }

                }

            }
        });

        //se modifica una programmazione off dopo tramonto, tipo tempo e ritardo già esistente, carico i dati relativi
        //alla programmazione selezionata nei vari campi
        if(modifica == 1 && programmaPrecedente.getProgramma() == 0 &&
                (programmaPrecedente.getTipoProgramma() == 5
                        || programmaPrecedente.getTipoProgramma() == 6
                        || programmaPrecedente.getTipoProgramma() == 8
                        || programmaPrecedente.getTipoProgramma() == 9)) {

            // Prefill runs only when editing, and only when the previous program has
            // getProgramma() 0 and type 5, 6, 8 or 9. The fields read come from programma and are
            // chosen by its own type. Values are zero-padded to two digits, so 7 and 5 show as
            // 07:05. cal2 is set too, so saving without reopening the picker keeps this time.
            if(programma.getTipoProgramma()==5 || programma.getTipoProgramma()==6)
            {
                String orario_OFFDT = Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2) + ":" +
                        Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2);
                etOrarioOff.setText(orario_OFFDT);
                cal2.set(Calendar.HOUR_OF_DAY,programma.getOffDopoTramontoOre());
                cal2.set(Calendar.MINUTE,programma.getOffDopoTramontoMinuti());
            }
            if ((programma.getTipoProgramma() == 8 || programma.getTipoProgramma() == 9))
            {
                etOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2) + ":" +
                        Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2));
                cal2.set(Calendar.HOUR_OF_DAY,programma.getOnPrimaAlbaOre());
                cal2.set(Calendar.MINUTE,programma.getOnPrimaAlbaMinuti());
            }
        }
    }
    /**
     * Resets each program in the list by setting its row's Messaggio to the same fixed value the
     * insert query searches for. Rows are matched by IdMessaggio alone. A row with Sincronizzato 0
     * that was created by the app also has its DatiSalvati cleared and gets Stato 0 and
     * Sincronizzato 1. Every other combination keeps its data and only gets Stato 1. An empty list
     * changes nothing.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco_programmi_sovrapposti) {
        for(int i = 0; i<elenco_programmi_sovrapposti.size();i++) {

            if(elenco_programmi_sovrapposti.get(i).getSincronizzato()== 0) {
                if(elenco_programmi_sovrapposti.get(i).getCreatodaapp()==1) {
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" +
                            elenco_programmi_sovrapposti.get(i).getIdMessaggio());
                } else {
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" +
                            elenco_programmi_sovrapposti.get(i).getIdMessaggio());

                }
            } else {
                if (elenco_programmi_sovrapposti.get(i).getCreatodaapp() == 1) {
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" +
                            elenco_programmi_sovrapposti.get(i).getIdMessaggio());
                } else {
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" +
                            elenco_programmi_sovrapposti.get(i).getIdMessaggio());
                }
            }
        }
    }

    /**
     * Like the toolbar arrow, this returns the memo as a RESULT_OK result. setResult must come
     * before super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);

        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }
}
