/*
 * Collects two hour-and-minute offsets for an astronomical on/off program and either saves it or
 * passes it on to the next step of the editor. Each time field opens a radial time picker that
 * writes into one of two Calendar fields. The save handler copies those calendars into the
 * ModelProgramma that arrived in the launching Intent. An annual astronomical program goes on,
 * with every received extra, to the start/end screen. Any other program is written into the
 * MessaggiMemo table, either into a free slot row or into its existing row when editing, and then
 * the program list is shown.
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

/**
 * Screen state comes from the launching Intent in onCreate. cal1 holds the "off" offset and cal2
 * the "on" offset, and these two calendars, not the text fields, are the values that get saved.
 */
public class ProgrammaAstroOffOnRitardo extends AppCompatActivity {
    EditText etRitardoOn;
    EditText etRitardoOff;
    TextView tvSalva;

    ModelMemo memo;
    ModelProgramma programma;

    DataBaseHelper db;

    TextView tvAppBar;
    private ImageView ivBack;

    View appBarLayout;

    ArrayList<ModelProgramma> elenco_programmi;
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;

    private ModelProgramma programmaSovrapposto;
    private ModelProgramma programmaPrecedente;

    private boolean presente_programma_su_almeno_una_notte;

    private int modifica;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_off_on_ritardo);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.off_on_ritardo);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Hands the memo back to the caller as an OK result before closing, the same as
                // the system back button in onBackPressed.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO",memo);
                setResult(RESULT_OK,returnIntent);finish();
            }
        });

        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP returns to an existing DettaglioMemo in the task, if there is one, and
                // drops the activities above it instead of stacking a second copy.
                Intent intent=new Intent(getBaseContext(),DettaglioMemo.class);
                intent.putExtra("MEMO",memo);
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        etRitardoOff = (EditText) findViewById(R.id.etritardooff);
        etRitardoOn = (EditText) findViewById(R.id.etritardoon);
        tvSalva = (TextView) findViewById(R.id.tvSalva);

        // The save handler dereferences programma, so this screen needs a PROGRAMMA extra to work.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        // A missing MODIFICA extra reads as 0, which is new-program mode. When it is 1, an
        // existing row is edited by its IdMessaggio.
        modifica = getIntent().getIntExtra("MODIFICA", 0);

        // The overlap flag and program, the previous program and the overlap list are only carried
        // forward to the annual start/end screen.
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");

        // The per-channel lists arrive under PROGRAMMISUCANALIn_COMPLETI keys but are forwarded
        // under ELENCOPROGRAMMICANALEn keys, so the two screens must agree on the new names.
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // Both calendars start at the current date and time. Only HOUR_OF_DAY and MINUTE are read
        // later, so the date part does not matter.
        cal1=Calendar.getInstance();
        cal2=Calendar.getInstance();

        etRitardoOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The picker always opens at 00:00, whatever the field already shows. Choosing
                // 1:05 sets cal1 to hour 1 and minute 5, and sdf_ora then shows "01:05" in the
                // field.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                cal1.set(Calendar.MINUTE,minute);
                                String tempo = sdf_ora.format(cal1.getTime());
                                etRitardoOff.setText(tempo);

                            }
                        })
                        .setStartTime(0,0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(),"");
            }
        });

        etRitardoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Same flow as the off field, but it writes into cal2, which later fills the
                // OnPrimaAlba values.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal2.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                cal2.set(Calendar.MINUTE,minute);
                                String tempo = sdf_ora.format(cal2.getTime());
                                etRitardoOn.setText(tempo);

                            }
                        })
                        .setStartTime(0,0)
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                timePickerDialog.show(getSupportFragmentManager(),"");
            }
        });


        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only checks that both fields hold some text. The numbers saved still come from
                // cal1 and cal2.
                if(etRitardoOn.getText().toString().isEmpty() || etRitardoOff.getText().toString().isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAstroOffOnRitardo.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_on_off_orari);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else{
                    // Off offset: cal1 at 22:30 gives OffDopoTramontoOre 22 and
                    // OffDopoTramontoMinuti 30. The on offset is taken from cal2 in the same way.
                    programma.setOffDopoTramontoMinuti(cal1.get(Calendar.MINUTE));
                    programma.setOffDopoTramontoOre(cal1.get(Calendar.HOUR_OF_DAY));

                    programma.setOnPrimaAlbaMinuti(cal2.get(Calendar.MINUTE));
                    programma.setOnPrimaAlbaOre(cal2.get(Calendar.HOUR_OF_DAY));

                    // Annual astronomical programs are not written here. The edited program and
                    // all context go to the start/end screen, and ISINIZIO true marks the start
                    // step.
                    if (programma.getProgramma()==0 && programma.isAnnualeAstro()==1) {
                        Intent intent=new Intent(ProgrammaAstroOffOnRitardo.this,ProgrammaAstroAnnualeInizioFine.class);
                        intent.putExtra("MEMO",memo);
                        intent.putExtra("PROGRAMMA",programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        intent.putExtra("MODIFICA",modifica);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);
                        intent.putExtra("ELENCOPROGRAMMICANALE1",elenco_programmi_canale1);
                        intent.putExtra("ELENCOPROGRAMMICANALE2",elenco_programmi_canale2);
                        intent.putExtra("ELENCOPROGRAMMICANALE3",elenco_programmi_canale3);
                        intent.putExtra("ELENCOPROGRAMMICANALE4",elenco_programmi_canale4);
                        intent.putExtra("ELENCOPROGRAMMICANALE5",elenco_programmi_canale5);
                        intent.putExtra("ELENCOPROGRAMMICANALE6",elenco_programmi_canale6);
                        intent.putExtra("ELENCOPROGRAMMICANALE7",elenco_programmi_canale7);
                        intent.putExtra("ELENCOPROGRAMMICANALE8",elenco_programmi_canale8);
                        intent.putExtra("ISINIZIO", true);
                        startActivity(intent);
                    }
                    else{
                        // The message text is built only after the four offset setters above, so
                        // it includes the newly chosen times.
                        String messaggio = programma.generaMessaggioScrittura();

                        DataBaseHelper db = DataBaseHelper.getInstance(ProgrammaAstroOffOnRitardo.this);
                        if (modifica==0){
                            // Looks for a free slot for this memo: a row with TipoMessaggio of at
                            // least 100, the fixed Messaggio value and no saved data. Ordering by
                            // TipoMessaggio makes the lowest free type the one that is taken.
                            Cursor cr=db.queryDb("select * from MessaggiMemo where MemoAddress =" + sqlTesto(memo.getAddressMemo()) + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // With no free slot, the handler returns before navigating, so nothing
                            // is written and the user stays on this screen.
                            if (!cr.moveToFirst()) { cr.close(); return; }
                            int tipo_messaggio = cr.getInt(cr.getColumnIndex("TipoMessaggio"));
                            // Fills the chosen slot and marks it with Sincronizzato=0,
                            // CreatoDaApp=1 and Stato=0. The row is matched by memo address and
                            // the type read just above.
                            db.updateDb("Update MessaggiMemo set DatiSalvati="+ sqlTesto(messaggio) +",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + sqlTesto(memo.getAddressMemo()) + " and TipoMessaggio="+ tipo_messaggio);
                        }
                        else{
                            // Edit mode skips the slot search and overwrites the row identified by
                            // the program's own IdMessaggio.
                            db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + sqlTesto(messaggio) + " where MemoAddress=" + sqlTesto(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio());
                        }

                        // CLEAR_TOP lets the program list replace the editor screens stacked above
                        // it.
                        Intent intent = new Intent( ProgrammaAstroOffOnRitardo.this, ElencoProgrammi.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO", memo);
                        startActivity(intent);
                    }
                }
            }
        });

        // When editing a program whose previous version had getProgramma 0 and getTipoProgramma 3,
        // the fields are prefilled from the stored offsets. The calendars are set to match, so
        // saving without picking keeps the old values.
        if (modifica==1 && programmaPrecedente.getProgramma()==0 && programmaPrecedente.getTipoProgramma()==3 ) {
            etRitardoOff.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2));
            etRitardoOn.setText(Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2));
            cal2.set(Calendar.HOUR_OF_DAY,programma.getOnPrimaAlbaOre());
            cal2.set(Calendar.MINUTE,programma.getOnPrimaAlbaMinuti());
            cal1.set(Calendar.HOUR_OF_DAY,programma.getOffDopoTramontoOre());
            cal1.set(Calendar.MINUTE,programma.getOffDopoTramontoMinuti());
        }
    }

    /**
     * Resets each listed program's row to the fixed Messaggio value, keyed by IdMessaggio, and
     * does nothing for an empty list. Only an unsynchronized row created by the app also clears
     * DatiSalvati and gets Stato=0 and Sincronizzato=1. Every other combination gets only Stato=1.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> Elenco) {
        for (int i = 0; i < Elenco.size(); i++) {
            if (Elenco.get(i).getSincronizzato() == 0)
            {
                if (Elenco.get(i).getCreatodaapp() == 1) {
                    String sql = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + Elenco.get(i).getIdMessaggio();
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb(sql);
                }
                else {
                    String sql = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + Elenco.get(i).getIdMessaggio();
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb(sql);
                }
            }
            else {
                if (Elenco.get(i).getCreatodaapp()==1) {
                    String sql = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + Elenco.get(i).getIdMessaggio();
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb(sql);
                }
                else
                {
                    String sql = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + Elenco.get(i).getIdMessaggio();
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb(sql);
                }
            }
        }
    }

    /**
     * Turns any value into an SQL string literal that goes straight into the query text.
     * String.valueOf makes null into the text "null", and sqlEscapeString adds surrounding quotes
     * and doubles inner ones, so A'B becomes 'A''B'.
     */
    private static String sqlTesto(Object valore) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(valore));
    }

    Calendar cal1;
    Calendar cal2;
    /**
     * HH gives a zero-padded 24-hour clock, so 9:05 in the evening is shown as "21:05".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");

    @Override
    public void onBackPressed() {
        // Same OK result with the memo as the back icon, set before super.onBackPressed() so the
        // caller receives it.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO",memo);
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }

}
