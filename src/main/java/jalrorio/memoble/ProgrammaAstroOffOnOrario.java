/*
 * An Android screen that collects two clock times for a program: an off time after sunset and an
 * on time before dawn. Each time is picked with a radial time picker, which writes the hour and
 * minute into its own Calendar and shows them as text. Saving needs both fields filled and copies
 * the two Calendars into the received program. If getProgramma() is 0 and isAnnualeAstro() is 1,
 * every received extra is forwarded to ProgrammaAstroAnnualeInizioFine. Otherwise the program's
 * write message is stored in MessaggiMemo and the program list is reopened.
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

//in questa schermata:
// -posso impostare ora off dopo tramonto
// -posso impostare ora on prima alba

public class ProgrammaAstroOffOnOrario extends AppCompatActivity {
    /**
     * Container for the app bar; the title text and the back icon are looked up inside it, not in
     * the whole layout.
     */
    View appBarLayout;
    TextView tvAppBar,tvSalva;
    private ImageView ivBack;
    /**
     * Shows the off time as HH:mm; the value actually saved comes from cal1, not from this text.
     */
    EditText etOrarioOff;
    /**
     * Shows the on time as HH:mm; the value actually saved comes from cal2, not from this text.
     */
    EditText etOrarioOn;
    DataBaseHelper db;
    ModelMemo memo;
    ArrayList<ModelProgramma> elenco_programmi;
    ModelProgramma programma;

    /**
     * Eight per-channel lists are read under PROGRAMMISUCANALI1..8 but forwarded under
     * ELENCOPROGRAMMICANALE1..8, so the next screen must read the second set of keys.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    ArrayList<ModelProgramma> elenco_programmi_sovrapposti;

    private ModelProgramma programmaSovrapposto;
    private ModelProgramma programmaPrecedente;
    /**
     * 0 means a new program that takes a free slot; any other value updates the row matching the
     * program's IdMessaggio. Only the value 1 triggers the prefill at the end of onCreate.
     */
    private int modifica;
    /**
     * Not used on this screen; it is only passed on unchanged to the next screen.
     */
    private boolean presente_programma_su_almeno_una_notte;

    /**
     * 24-hour pattern with zero padding, so hour 7 and minute 5 become "07:05".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * cal1 holds the off time and cal2 the on time; only HOUR_OF_DAY and MINUTE are ever set or
     * read, so the date part has no effect.
     */
    Calendar cal1,cal2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_off_on_orario);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView)appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.off_on_orario); //testo appbar.

        ivBack = (ImageView)appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed: the memo goes back to the caller with RESULT_OK.
                Intent intentItem = new Intent();
                intentItem.putExtra("MEMO",memo);
                setResult(Activity.RESULT_OK, intentItem);
                finish();
            }
        });

        // A missing boolean defaults to false. Missing serializable extras come back as null and
        // are forwarded as null.
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE",false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");

        elenco_programmi_canale1 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI1");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI2");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI3");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI4");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI5");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI6");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI7");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI8");

        etOrarioOff = (EditText) findViewById(R.id.etofforario);
        etOrarioOn = (EditText) findViewById(R.id.etonorario);
        tvSalva = (TextView)findViewById(R.id.tvSalva);
        // The memo is returned on back and sent to every screen opened from here; its address
        // selects the rows in MessaggiMemo.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA",0);
        // Both start at the current time; the pickers and the edit prefill overwrite only the hour
        // and minute.
        cal1=Calendar.getInstance();
        cal2=Calendar.getInstance();

        ImageView ivLogo = (ImageView) findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP, if DettaglioMemo is already in the back stack, the activities
                // above it, this one included, are finished.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        etOrarioOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new instance of TimePickerDialog
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                // The picker always opens at 00:00, whatever was chosen before.
                                // For example, hour 21 and minute 5 set cal1 and show "21:05".
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String o1 = sdf_ora.format(cal1.getTime());
                                etOrarioOff.setText(o1);
                            }
                        })
                        .setStartTime(0, 0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));

                // Finally, show the dialog
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        etOrarioOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new instance of TimePickerDialog
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                // Mirrors the off picker, but for cal2 and the on field.
                                cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal2.set(Calendar.MINUTE, minute);
                                String o1 = sdf_ora.format(cal2.getTime());
                                etOrarioOn.setText(o1);
                            }
                        })
                        .setStartTime(0, 0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));

                // Finally, show the dialog
                timePickerDialog.show(getSupportFragmentManager(), "");


            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text fields must be non-empty. Otherwise the alert below is shown and
                // nothing is saved or forwarded.
                if (etOrarioOn.getText().toString().isEmpty()==false && etOrarioOff.getText().toString().isEmpty() == false){
                    // The hours and minutes come from the Calendars, so the text is never parsed
                    // here.
                    programma.setOffDopoTramontoMinuti(cal1.get(Calendar.MINUTE));
                    programma.setOffDopoTramontoOre(cal1.get(Calendar.HOUR_OF_DAY));
                    programma.setOnPrimaAlbaMinuti(cal2.get(Calendar.MINUTE));
                    programma.setOnPrimaAlbaOre(cal2.get(Calendar.HOUR_OF_DAY));

                    // Only programs with getProgramma() 0 and isAnnualeAstro() 1 go on to another
                    // step; every other program is saved right here.
                    if (programma.getProgramma()==0 && programma.isAnnualeAstro()==1){
                        Intent intent = new Intent(ProgrammaAstroOffOnOrario.this, ProgrammaAstroAnnualeInizioFine.class);
                        intent.putExtra("MEMO",memo);
                        intent.putExtra("PROGRAMMA",programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        intent.putExtra("MODIFICA",modifica);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                        intent.putExtra("ELENCOPROGRAMMICANALE1",elenco_programmi_canale1);
                        intent.putExtra("ELENCOPROGRAMMICANALE2",elenco_programmi_canale2);
                        intent.putExtra("ELENCOPROGRAMMICANALE3",elenco_programmi_canale3);
                        intent.putExtra("ELENCOPROGRAMMICANALE4",elenco_programmi_canale4);
                        intent.putExtra("ELENCOPROGRAMMICANALE5",elenco_programmi_canale5);
                        intent.putExtra("ELENCOPROGRAMMICANALE6",elenco_programmi_canale6);
                        intent.putExtra("ELENCOPROGRAMMICANALE7",elenco_programmi_canale7);
                        intent.putExtra("ELENCOPROGRAMMICANALE8",elenco_programmi_canale8);

                        // Always sent as true from this screen.
                        intent.putExtra("ISINIZIO",true);

                        // finish() is not called, so this screen stays in the back stack under the
                        // next one.
                        startActivity(intent);
                    }
                    else{
                        // The string built here is what gets stored in DatiSalvati, for both the
                        // insert path and the edit path.
                        String messaggioProgramma = programma.generaMessaggioScrittura();

                        // This local variable hides the db field, which is never assigned in this
                        // class.
                        DataBaseHelper db = DataBaseHelper.getInstance(ProgrammaAstroOffOnOrario.this);
                        // If modifica is 0, a free slot is filled. Otherwise the existing row is
                        // overwritten, matched by memo address and the program's IdMessaggio.
                        if (modifica==0){
                            // For a new program, take the free slot with the lowest TipoMessaggio
                            // of at least 100. A free slot holds the same Messaggio literal that
                            // CancellaProgrammi writes and has no saved data. Without one, nothing
                            // is saved and the screen stays open.
                            Cursor res = db.queryDb("select * from MessaggiMemo where MemoAddress ="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // When no free slot exists, the method returns without any message,
                            // and the screen stays open.
                            if (!res.moveToFirst()) {
                                res.close();
                                return;
                            }
                            // The query is ordered by TipoMessaggio, so the first row is the
                            // lowest free one. For example, if 102 and 105 are free, 102 is used.
                            int tipoMessaggio = res.getInt(res.getColumnIndex("TipoMessaggio"));
                            // Setting Sincronizzato to 0 and Stato to 0 marks the row as saved by
                            // the app but not yet synchronized. The text values are escaped with
                            // sqlEscapeString, and tipoMessaggio is an int.
                            db.updateDb("Update MessaggiMemo set DatiSalvati="+DatabaseUtils.sqlEscapeString(messaggioProgramma)+",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and TipoMessaggio="+String.valueOf(tipoMessaggio));
                        }
                        else
                            db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati="+DatabaseUtils.sqlEscapeString(messaggioProgramma)+" where MemoAddress="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and IdMessaggio="+String.valueOf(programma.getIdMessaggio()));

                        // CLEAR_TOP brings back an existing ElencoProgrammi and finishes the
                        // screens above it, this one included.
                        Intent i = new Intent(ProgrammaAstroOffOnOrario.this,ElencoProgrammi.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("MEMO",memo);
                        startActivity(i);
                    }
                }
                else{
                    // The dialog has one Ok button, which only closes it; the fields keep whatever
                    // they held.
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(ProgrammaAstroOffOnOrario.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_on_off_orari);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });

        // Prefill happens only when editing and the previous program has getProgramma() 0 and
        // getTipoProgramma() 2. The Calendars are set too, so saving without touching the pickers
        // keeps the stored times. For example, off 6 and 3 shows "06:03".
        if (modifica==1 && programmaPrecedente.getProgramma()==0 && programmaPrecedente.getTipoProgramma()==2){
            etOrarioOff.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2));
            etOrarioOn.setText(Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2));
            cal2.set(Calendar.HOUR_OF_DAY, programma.getOnPrimaAlbaOre());
            cal2.set(Calendar.MINUTE, programma.getOnPrimaAlbaMinuti());
            cal1.set(Calendar.HOUR_OF_DAY, programma.getOffDopoTramontoOre());
            cal1.set(Calendar.MINUTE, programma.getOffDopoTramontoMinuti());
        }
    }

    /**
     * Rewrites the Messaggio of each listed program to the same literal that the free-slot query
     * looks for. An empty list changes nothing, and a null list throws NullPointerException.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco_canale){
        for (int x=0; x<elenco_canale.size();x++) { //imposto tutti i programmi dell'elenco a programma disabilitato.
            // An unsynchronized row created by the app is reset fully: DatiSalvati becomes null,
            // Stato 0 and Sincronizzato 1. If its TipoMessaggio is at least 100, the free-slot
            // query can then select it. Other unsynchronized rows only get Stato set to 1.
            if (elenco_canale.get(x).getSincronizzato() == 0) {
                if (elenco_canale.get(x).getCreatodaapp()==1)
                    DataBaseHelper.getInstance(ProgrammaAstroOffOnOrario.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + elenco_canale.get(x).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(ProgrammaAstroOffOnOrario.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_canale.get(x).getIdMessaggio());
            }
            else {
                // For synchronized rows, both branches run the same update: DatiSalvati is kept,
                // and only the literal and Stato 1 are written, whatever getCreatodaapp returns.
                if (elenco_canale.get(x).getCreatodaapp()==1)
                    DataBaseHelper.getInstance(ProgrammaAstroOffOnOrario.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_canale.get(x).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(ProgrammaAstroOffOnOrario.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_canale.get(x).getIdMessaggio());
            }
        }
    }

    /**
     * The system back button returns the memo with RESULT_OK, the same as the app-bar back icon.
     */
    @Override
    public void onBackPressed() {
        Intent intentItem = new Intent();
        intentItem.putExtra("MEMO",memo);
        setResult(Activity.RESULT_OK, intentItem);
        super.onBackPressed();
    }
}
