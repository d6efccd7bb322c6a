/*
 * Lets the user set the pulse length, in seconds, of an on-pulse program linked to sunset or
 * sunrise, then saves it. The memo, the program, the edit flag, any overlapping programs and eight
 * per-channel program lists all arrive as extras on the launching Intent. A number picker sets the
 * length and copies it into the text field. On save, the length goes into the sunset or sunrise
 * field of the program. The program is then either passed to ProgrammaAstroAnnualeInizioFine or
 * written into a MessaggiMemo row, after which the program list reopens.
 */
package jalrorio.memoble;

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

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammaAstroImpulsoTramontoAlba extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2{
    View appBarLayout;
    TextView tvTitolo;
    int tipoimpulso;
    EditText etImpulso;
    /**
     * Pulse length in seconds, set only by the picker callback or by the edit preload below; it
     * stays 0 until one of them runs.
     */
    int numero_secondi_impulso;
    ModelProgramma programma;
    private ModelProgramma programmaSovrapposto,programmaPrecedente;
    TextView tvSalva,tvTitoloTipo;
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    ArrayList<ModelProgramma> elenco_programmi_canale1,elenco_programmi_canale2,elenco_programmi_canale3,
            elenco_programmi_canale4,elenco_programmi_canale5,elenco_programmi_canale6,
            elenco_programmi_canale7,elenco_programmi_canale8;
    ArrayList<ModelProgramma> elenco_programmi;

    DataBaseHelper db;
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    Calendar cal1, cal2;
    ModelMemo memo;
    /**
     * 0 means a new program stored in a free slot; any other value updates the existing row by
     * IdMessaggio, though the duration preload runs only when it is 1.
     */
    private int modifica;
    private boolean presente_programma_su_almeno_una_notte;
    private  ImageView ivBack;
    TextView tvAppBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_impulso_tramonto_alba);
        appBarLayout=findViewById(R.id.appBar_layout);
        tvTitolo=appBarLayout.findViewById(R.id.textView_appBar);
        tvTitolo.setText(R.string.programma_impulso_on);
        ivBack=appBarLayout.findViewById(R.id.ivBack);
        // Returns the memo as the result, the same way onBackPressed does, so the caller gets it
        // back whichever way the user leaves.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etImpulso=findViewById(R.id.etdurataimpulso);
        tvSalva=findViewById(R.id.tvSalva);
        // getSerializableExtra returns null for a missing key, but programma is used unchecked at
        // the title selection below, so the PROGRAMMA extra must be present.
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma=(ModelProgramma) getIntent().getSerializableExtra(("PROGRAMMA"));
        modifica=getIntent().getIntExtra("MODIFICA",0);
        presente_programma_su_almeno_una_notte=getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE",false);
        programmaSovrapposto=(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente=(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");
        elenco_programmi_canale1=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI1_COMPLETI"));
        elenco_programmi_canale2=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI2_COMPLETI"));
        elenco_programmi_canale3=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI3_COMPLETI"));
        elenco_programmi_canale4=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI4_COMPLETI"));
        elenco_programmi_canale5=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI5_COMPLETI"));
        elenco_programmi_canale6=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI6_COMPLETI"));
        elenco_programmi_canale7=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI7_COMPLETI"));
        elenco_programmi_canale8=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra(("PROGRAMMISUCANALI8_COMPLETI"));

        tvTitoloTipo=findViewById(R.id.tvtitolotipo);
        ImageView ivLogo=appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                // If DettaglioMemo is already on the back stack, the activities above it are
                // removed rather than a new copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        // The first match among getProgramma 7, getProgramma 9 and getTipoProgramma 10 picks the
        // title; with none of them, the title stays programma_impulso_on.
        if(programma.getProgramma()==7)
            tvTitolo.setText(getString(R.string.impulso_tramonto));
        else if (programma.getProgramma()==9)
            tvTitolo.setText(getString(R.string.impulso_alba));
        else if (programma.getTipoProgramma()==10)
            tvTitolo.setText(getString(R.string.on_impulso_off_alba));
        cal1= Calendar.getInstance();
        cal2= Calendar.getInstance();
        etImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker accepts 1 to 59. Reference 0 is the value onDialogNumberSet checks
                // before taking the number.
                NumberPickerBuilder numberPickerBuilder=((NumberPickerBuilder) new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setReference(0)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText("Durata")
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber( BigDecimal.valueOf(1))
                        .setDecimalVisibility(8));

                numberPickerBuilder.show();
            }
        });
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the picker or the preload fills the field, so an empty field means no
                // length was chosen and the user just gets a warning.
                if(etImpulso.getText().toString().isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAstroImpulsoTramontoAlba.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_impulsi_on_off_astro);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    // Type 7 stores the length as the sunset pulse. Every other type, for example
                    // 10, stores it as the sunrise pulse, the same rule the preload uses when
                    // reading.
                    if(programma.getTipoProgramma()==7)
                        programma.setOnImpulsoTramontoSecondi(numero_secondi_impulso);
                    else
                        programma.setOnImpulsoAlbaSecondi(numero_secondi_impulso);
                    // This branch writes nothing to the database. It forwards the program with
                    // ISINIZIO true, and the channel lists go under ELENCOPROGRAMMICANALE keys
                    // instead of the PROGRAMMISUCANALI keys read in onCreate.
                    if(programma.getProgramma()==0 && programma.isAnnualeAstro()==1){
                        Intent i = new Intent(ProgrammaAstroImpulsoTramontoAlba.this, ProgrammaAstroAnnualeInizioFine.class);
                        i.putExtra("MEMO",memo);
                        i.putExtra("PROGRAMMA",programma);
                        i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        i.putExtra("MODIFICA",modifica);
                        i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                        i.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                        i.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                        i.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                        i.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                        i.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                        i.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                        i.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                        i.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                        i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);
                        i.putExtra("ISINIZIO",true);
                        startActivity(i);
                    }
                    else{
                        // The program is serialized once so that the new-slot and edit paths store
                        // identical text.
                        String datiSalvati = programma.generaMessaggioScrittura();
                        DataBaseHelper db=DataBaseHelper.getInstance(ProgrammaAstroImpulsoTramontoAlba.this);
                        if(modifica==0) {
                            // New program: store it in the first empty program slot of this memo
                            String querysql="select * from MessaggiMemo where MemoAddress =" + letteraleSql(memo.getAddressMemo()) + " and TipoMessaggio>=100" + " and Messaggio =" + "'" + "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86" + "'" + " and (DatiSalvati is null or DatiSalvati='')" + " order by TipoMessaggio";
                            // The query matches rows with TipoMessaggio 100 or higher, the fixed
                            // empty-slot Messaggio and no saved data, ordered so the lowest
                            // TipoMessaggio is taken first.
                            Cursor cursor = db.queryDb(querysql);
                            // With no free slot the handler closes the cursor and returns: nothing
                            // is saved and the screen stays open with no message.
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            int tipomesssaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));
                            // Sincronizzato=0 flags the row as not yet synchronized, and
                            // CreatoDaApp=1 records that the app filled it. CancellaProgrammi
                            // branches on both flags.
                            String strSQL = "Update MessaggiMemo set DatiSalvati=" + letteraleSql(datiSalvati) + ", Sincronizzato=0,CreatoDaApp=1,Stato=0  where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and TipoMessaggio=" + tipomesssaggio;
                            db.updateDb(strSQL);
                        }
                        else{

                            // The edit matches on the program's own IdMessaggio, so the program
                            // keeps its slot.
                            String strSQL = "Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + letteraleSql(datiSalvati) + " where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio();
                            db.updateDb(strSQL);
                        }

                        Intent i = new Intent(ProgrammaAstroImpulsoTramontoAlba.this, ElencoProgrammi.class);
                        // Brings back an existing ElencoProgrammi and removes this screen and any
                        // others above it.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("MEMO",memo);
                        startActivity(i);
                    }
                }
            }
        });

        // When editing an existing pulse program, show its current pulse duration
        if((modifica==1) && programmaPrecedente.getProgramma()==0 && (programmaPrecedente.getTipoProgramma()==7 | programmaPrecedente.getTipoProgramma()==10) ) {
            // The field read depends on the current program's type, mirroring the save step. For
            // example, a previous program with type 7 and a current type 10 loads the sunrise
            // value.
            if (programma.getTipoProgramma() == 7) {
                numero_secondi_impulso = programma.getOnImpulsoTramontoSecondi();
                etImpulso.setText(numero_secondi_impulso+"");
            }
            else{
                numero_secondi_impulso = programma.getOnImpulsoAlbaSecondi();
                etImpulso.setText(numero_secondi_impulso+"");
            }
        }
    }


    /**
     * Wraps a value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'. A
     * null value becomes the text 'null' through String.valueOf.
     */
    private static String letteraleSql(String valore) {
        return "'" + String.valueOf(valore).replace("'", "''") + "'";
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Each program's row gets the fixed empty-slot Messaggio, and the other columns depend on two
     * flags. If the row is unsynchronized (0) and was created by the app (1), DatiSalvati is
     * cleared, Stato becomes 0 and Sincronizzato becomes 1. Only rows reset this way match the
     * free-slot query used on save. In every other case only Stato is set to 1 and the saved data
     * stays.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco){
        for(int i=0; i<elenco.size(); i++) {
            ModelProgramma programma_da_copiare = elenco.get(i);
            // Sincronizzato 0 is the value the save step writes, so this branch covers rows
            // changed locally but not yet synchronized.
            if(programma_da_copiare.getSincronizzato()==0){
                if(programma_da_copiare.getCreatodaapp()==1) {
                    String strSQL = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio="+programma_da_copiare.getIdMessaggio();
                    DataBaseHelper.getInstance(this).updateDb(strSQL);
                }
                else{
                    String strSQL = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma_da_copiare.getIdMessaggio();
                    DataBaseHelper.getInstance(this).updateDb(strSQL);
                }
            }
            else {
                if (programma_da_copiare.getCreatodaapp() == 1)
                {
                    String strSQL = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma_da_copiare.getIdMessaggio();
                    DataBaseHelper.getInstance(this).updateDb(strSQL);
                }
                else {
                    String strSQL = "update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma_da_copiare.getIdMessaggio();
                    DataBaseHelper.getInstance(this).updateDb(strSQL);
                }
            }
        }
    }

    /**
     * Only the integer part of the picked number is used; decimal, sign and fullNumber are
     * ignored. Picking 30 sets the length to 30 and shows "30".
     */
    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal,
                                  boolean isNegative, BigDecimal fullNumber) {

        // Accepts only the picker opened with reference 0, the one built in the field's click
        // listener.
        if(reference==0){
            numero_secondi_impulso=number.intValue();
            etImpulso.setText(numero_secondi_impulso+"");
        }

    }
}
