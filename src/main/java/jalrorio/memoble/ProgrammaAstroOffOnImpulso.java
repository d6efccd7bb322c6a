/*
 * Collects the two pulse durations, one for OFF and one for ON, of an astronomical program, in
 * seconds from 1 to 59, through number-picker dialogs. It then either passes the program on to the
 * annual start/end screen or writes it into the MessaggiMemo table. The memo, the program being
 * edited and the per-channel program lists arrive as Intent extras in onCreate. They are kept in
 * fields and forwarded unchanged to the next screen, so the same key set must be supplied by
 * whoever starts this activity. The picker callback and the save handler share the two seconds
 * fields.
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

import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

/**
 * Implements the picker handler interface so that both pickers report back through
 * onDialogNumberSet, which tells them apart by their reference value.
 */
public class ProgrammaAstroOffOnImpulso extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2
{
    TextView tvAppBar, tvSalva;
    EditText etImpulsoOFF, etImpulsoON;
    private ImageView    ivBack;
    Calendar cal1, cal2;
    ModelProgramma programma;
    private ModelProgramma programmaPrecedente, programmaSovrapposto;
    ModelMemo memo;
    View appBarLayout;

    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * Valid only once a picker has returned or the edit preload has run; the save handler relies
     * on the text fields being non-empty as proof of that.
     */
    int numero_secondi_impulso_off,numero_secondi_impulso_on;
    /**
     * 0 means a new program stored in a free row, 1 means the existing row with the program's
     * IdMessaggio is overwritten.
     */
    private int modifica;
    private boolean presente_programma_su_almeno_una_notte;

    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    ArrayList<ModelProgramma> elenco_programmi_canale1, elenco_programmi_canale2, elenco_programmi_canale3,
            elenco_programmi_canale4, elenco_programmi_canale5, elenco_programmi_canale6, elenco_programmi_canale7,
            elenco_programmi_canale8;
    ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_on_off_impulso);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.off_on_impulso);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Back arrow and system back both return the memo with RESULT_OK, so the caller gets it
        // back even when nothing was saved.
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etImpulsoOFF = findViewById(R.id.etimpulsoOff);
        etImpulsoON = findViewById(R.id.etimpulsoOn);

        tvSalva = findViewById(R.id.tvSalva);
        memo = (ModelMemo)getIntent().getSerializableExtra("MEMO");

        programma = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA",0);
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");
        // Read under the PROGRAMMISUCANALIn_COMPLETI keys but forwarded under
        // ELENCOPROGRAMMICANALEn keys, so the two screens must keep these key names in step.
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        ImageView ivLogo = (ImageView)appBarLayout.findViewById(R.id.ivlogo);
        // The logo jumps straight to the memo detail screen, clearing the activities above it if
        // one is already on the back stack.
        ivLogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        etImpulsoOFF.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reference 0 marks the OFF picker. The 1–59 limits bound the value that reaches
                // onDialogNumberSet, and 8 is the value of View.GONE, which hides the decimal key
                // so only whole seconds are entered.
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setReference(0)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText(getString(R.string.durata))
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber(BigDecimal.valueOf(1))
                        .setDecimalVisibility(8);
                npb.show();
            }
        });

        etImpulsoON.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reference 1 marks the ON picker; any reference other than 0 is treated as ON in
                // the callback.
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setReference(1)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText(getString(R.string.durata))
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber(BigDecimal.valueOf(1))
                        .setDecimalVisibility(8);
                npb.show();
            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saving needs both durations; if either field is empty, the warning dialog below
                // is shown and the program is left untouched.
                if (!etImpulsoOFF.getText().toString().isEmpty() && !etImpulsoON.getText().toString().isEmpty())
                {
                    // The OFF duration is stored as the sunset pulse and the ON duration as the
                    // sunrise pulse.
                    programma.setOnImpulsoTramontoSecondi(numero_secondi_impulso_off);
                    programma.setOnImpulsoAlbaSecondi(numero_secondi_impulso_on);
                    // A type-0 program flagged as annual still needs its start and end dates, so
                    // it is handed to the next screen instead of being written here.
                    if (programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1)
                    {
                        Intent intent = new Intent(ProgrammaAstroOffOnImpulso.this, ProgrammaAstroAnnualeInizioFine.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        intent.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                        intent.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                        intent.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                        intent.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                        intent.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                        intent.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                        intent.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                        intent.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                        // ISINIZIO true tells the next screen to begin with the start date.
                        intent.putExtra("ISINIZIO", true);
                        startActivity(intent);
                    }
                    else
                    {
                        // The encoded message is built only after both pulse values have been set
                        // on the program, so it includes them.
                        String msg = programma.generaMessaggioScrittura();
                        DataBaseHelper db = DataBaseHelper.getInstance(ProgrammaAstroOffOnImpulso.this);
                        if (modifica == 0)
                        {
                            // new program: store it in the first free program slot
                            Cursor cursor = db.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // With no matching row there is nowhere to store the program, so the
                            // handler returns silently and the user stays on this screen with
                            // nothing saved.
                            if (!cursor.moveToFirst())
                            {
                                cursor.close();
                                return;
                            }
                            // Because the query is ordered by TipoMessaggio, this is the lowest
                            // matching message type of 100 or more, which selects the row to fill.
                            int tipo_messaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));
                            // Sincronizzato=0 and Stato=0 leave the row pending, and CreatoDaApp=1
                            // marks it as written by the app rather than read from the device.
                            db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(msg) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=" + tipo_messaggio);
                        }
                        else
                        {
                            // Editing targets the row by the program's IdMessaggio, still scoped
                            // to this memo's address.
                            db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + DatabaseUtils.sqlEscapeString(msg) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio());
                        }
                        // CLEAR_TOP returns to an existing program list and drops the intermediate
                        // editing screens from the stack.
                        Intent intent = new Intent(ProgrammaAstroOffOnImpulso.this, ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO", memo);
                        startActivity(intent);
                    }
                }
                else
                {
                    // Shown when at least one of the two durations has not been chosen.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAstroOffOnImpulso.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_impulsi_on_off_astro);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alertDialogCancella = builder.create();
                    alertDialogCancella.show();
                }
            }
        });
        // When editing a program whose previous version was program 0 with type 4, the stored
        // pulse seconds are loaded into both the fields and the text boxes, so saving without
        // touching the pickers keeps them.
        if (modifica == 1)
        {
            if (programmaPrecedente.getProgramma() == 0 && programmaPrecedente.getTipoProgramma() == 4)
            {
                numero_secondi_impulso_off = programma.getOnImpulsoTramontoSecondi();
                etImpulsoOFF.setText(numero_secondi_impulso_off + "");
                numero_secondi_impulso_on = programma.getOnImpulsoAlbaSecondi();
                etImpulsoON.setText(numero_secondi_impulso_on + "");
            }
        }
    }

    /**
     * Returns the memo to the caller the same way the back arrow does.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Rewrites each listed program's row to the fixed message string, choosing the update from the
     * row's flags. A row that is unsynchronised and was created by the app gets DatiSalvati
     * cleared, Stato=0 and Sincronizzato=1. In every other case only Stato is set to 1. For
     * example, Sincronizzato=0 with Creatodaapp=0 sets Stato=1. An empty list changes nothing.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elenco_programmi_sovrapposti)
    {
        for (int intCounter = 0; intCounter < elenco_programmi_sovrapposti.size(); intCounter++)
        {
            if (elenco_programmi_sovrapposti.get(intCounter).getSincronizzato() == 0)
            {
              if (elenco_programmi_sovrapposti.get(intCounter).getCreatodaapp() == 1)
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(intCounter).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(intCounter).getIdMessaggio());
            }
            else
            {
                if (elenco_programmi_sovrapposti.get(intCounter).getCreatodaapp() == 1)
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(intCounter).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elenco_programmi_sovrapposti.get(intCounter).getIdMessaggio());
            }
        }
    }

    /**
     * The picker limits keep number between 1 and 59, so intValue never truncates; reference 0
     * updates OFF, any other value updates ON.
     */
    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimalNumber, boolean isNegative, BigDecimal fullNumber)
    {
        if (reference == 0)
        {
            numero_secondi_impulso_off = number.intValue();
            etImpulsoOFF.setText(numero_secondi_impulso_off + "");
        }
        else
        {
            numero_secondi_impulso_on = number.intValue();
            etImpulsoON.setText(numero_secondi_impulso_on + "");
        }
    }
}
