/*
 * Screen where the user picks one of three option rows (llOrario, llRitardo, llImpulso) for the
 * program being created or edited, then moves on to the matching editing screen. onCreate reads
 * every intent extra into fields, shows the drawing set that matches tipo_notte (0, 1 or 2), and
 * wires one click listener per row. Each tap first writes a type code into the shared programma
 * object, equal to 2, 3 or 4 plus three times tipo_notte, and then starts the next activity with
 * the same extras. The back arrow and the system back key both end the screen with RESULT_OK and
 * the MEMO extra. Opening the next screen does not finish this one, so returning lands here again,
 * and a later tap overwrites the type on the same programma.
 */
package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

/**
 * Holds no logic beyond onCreate and onBackPressed: all behaviour is set up once in onCreate, and
 * the listeners read the fields when tapped.
 */
public class ProgrammiSceltaTipoNotteOffOn extends AppCompatActivity
{
    /**
     * Read from the intent, forwarded to every next screen and returned to the caller as the MEMO
     * result extra; no code in this class modifies it.
     */
    ModelMemo memo;
    /**
     * The program being configured. Each option tap calls setTipoProgramma on this same object
     * before putting it into the outgoing intent, so the type code from the last tap is the one
     * sent.
     */
    ModelProgramma programma;
    /**
     * Chooses both the visible drawing set and which family of type codes the taps use; the taps
     * handle only 0, 1 and 2.
     */
    int tipo_notte;
    /**
     * Compared only with 1, to decide whether the current option is highlighted; otherwise it is
     * just passed on as the MODIFICA extra.
     */
    private int modifica;

    /**
     * This flag, programmaSovrapposto and programmaPrecedente are taken from the intent and
     * forwarded unchanged to whichever screen opens next; of the three, only programmaPrecedente
     * is read here, in the highlight check.
     */
    private boolean presente_programma_su_almeno_una_notte = false;
    ModelProgramma programmaSovrapposto;
    private ModelProgramma programmaPrecedente;

    DataBaseHelper db;
    ArrayList<ModelProgramma> elenco_programmi,elenco_programmi_sovrapposti;
    /**
     * Eight per-channel program lists. Nothing in this class reads or changes them; they only
     * travel from the incoming intent to the outgoing one.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1,elenco_programmi_canale2,elenco_programmi_canale3,elenco_programmi_canale4,elenco_programmi_canale5,elenco_programmi_canale6,elenco_programmi_canale7,elenco_programmi_canale8;

    private ImageView ivBack;

    TextView tvRitardoOn;

    LinearLayout layoutDisegno1_notte0,layoutDisegno1_notte1,layoutDisegno1_notte2;
    LinearLayout layoutDisegno2_notte0,layoutDisegno2_notte1,layoutDisegno2_notte2;
    LinearLayout layoutDisegno3_notte0,layoutDisegno3_notte1,layoutDisegno3_notte2;
    LinearLayout llOrario,llImpulso,llRitardo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time instead of through R.layout. If no layout
        // has that name, getIdentifier returns 0 and setContentView cannot inflate it.
        setContentView(getResources().getIdentifier("programma_astro_tipo_disegno_opzioni", "layout", getPackageName()));

        // getSerializableExtra yields null for an absent key, so a missing extra leaves its field
        // null. PROGRAMMA must always be sent, because every option tap calls a method on
        // programma.
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma=(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        // With the default of 0, an absent TIPONOTTE behaves like the first variant, both for the
        // drawings and for the type codes.
        tipo_notte =getIntent().getIntExtra("TIPONOTTE",0);
        modifica=getIntent().getIntExtra("MODIFICA",0);
        // Defaults to false when the caller does not send it; the value is only forwarded.
        presente_programma_su_almeno_una_notte =getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE",false);
        programmaSovrapposto =(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente =(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        // The lists are read from the keys with the _COMPLETI suffix. The casts are unchecked, so
        // the declared element type is not verified at this point.
        elenco_programmi_canale1=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");
        // Forwarded as-is under the same PROGRAMMISOVRAPPOSTI key by every branch below.
        elenco_programmi_sovrapposti=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");

        ivBack=(ImageView) findViewById(R.id.ivBack);
        // The back arrow ends the screen exactly as onBackPressed does, so the caller receives the
        // memo whichever way the user leaves.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh result intent carrying only MEMO. The changes made to programma by
                // earlier taps are not put in this result.
                Intent i=new Intent();
                i.putExtra("MEMO",memo);
                setResult(RESULT_OK,i);
                finish();
            }
        });

        llOrario =(LinearLayout) findViewById(R.id.llOrario);
        llImpulso =(LinearLayout) findViewById(R.id.llImpulso);
        llRitardo =(LinearLayout) findViewById(R.id.llRitardo);

        // The view with id tvNotteOff is held as tvRitardoOn. Its text is replaced only for
        // tipo_notte 2; the other variants keep the text set in the layout.
        tvRitardoOn=(TextView) findViewById(R.id.tvNotteOff);

        if(tipo_notte ==2)
        {
            tvRitardoOn.setText(R.string.anticipo);
        }

        layoutDisegno1_notte0 =(LinearLayout) findViewById(R.id.layoutDisegno1_notte0);
        layoutDisegno1_notte1 =(LinearLayout) findViewById(R.id.layoutDisegno1_notte1);
        layoutDisegno1_notte2 =(LinearLayout) findViewById(R.id.layoutDisegno1_notte2);

        layoutDisegno2_notte0 =(LinearLayout) findViewById(R.id.layoutDisegno2_notte0);
        layoutDisegno2_notte1 =(LinearLayout) findViewById(R.id.layoutDisegno2_notte1);
        layoutDisegno2_notte2 =(LinearLayout) findViewById(R.id.layoutDisegno2_notte2);

        layoutDisegno3_notte0 =(LinearLayout) findViewById(R.id.layoutDisegno3_notte0);
        layoutDisegno3_notte1 =(LinearLayout) findViewById(R.id.layoutDisegno3_notte1);
        layoutDisegno3_notte2 =(LinearLayout) findViewById(R.id.layoutDisegno3_notte2);

        // Exactly one of the three drawing sets is made visible. Any value other than 1 or 2,
        // including values outside 0..2, falls to the notte0 set.
        if(tipo_notte ==1)
        {
            layoutDisegno1_notte1.setVisibility(View.VISIBLE);
            layoutDisegno2_notte1.setVisibility(View.VISIBLE);
            layoutDisegno3_notte1.setVisibility(View.VISIBLE);
        }
        else
        if(tipo_notte ==2)
        {
            layoutDisegno1_notte2.setVisibility(View.VISIBLE);
            layoutDisegno2_notte2.setVisibility(View.VISIBLE);
            layoutDisegno3_notte2.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDisegno1_notte0.setVisibility(View.VISIBLE);
            layoutDisegno2_notte0.setVisibility(View.VISIBLE);
            layoutDisegno3_notte0.setVisibility(View.VISIBLE);
        }

        // Each listener reads tipo_notte at tap time and has no final else. With a tipo_notte
        // outside 0..2, a tap therefore neither sets a type nor opens a screen, even though the
        // notte0 drawings are shown.
        llOrario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tipo_notte ==0)
                {
                    // Type codes for this row are 2, 5 and 8 for tipo_notte 0, 1 and 2. The
                    // llRitardo row uses 3, 6 and 9, and the llImpulso row uses 4, 7 and 10. That
                    // is base plus 3 times tipo_notte; for example, this row with tipo_notte 1
                    // gives 2 + 3 = 5.
                    programma.setTipoProgramma(2);

                    // Started with startActivity, not for a result, and without finish(), so this
                    // screen stays beneath ProgrammaAstroOffOnOrario on the back stack.
                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOffOnOrario.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    // Only this branch puts the channel lists under keys without the _COMPLETI
                    // suffix; every other branch in this class uses the suffixed keys.
                    i.putExtra("PROGRAMMISUCANALI1",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==1)
                {
                    // tipo_notte 1 and 2 both open ProgrammaAstroOnTramontoOffAlba from this row.
                    // The type code set here (5 or 8) is the only extra that differs between the
                    // two intents, since TIPONOTTE is not forwarded.
                    programma.setTipoProgramma(5);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOnTramontoOffAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==2)
                {
                    // 8 = 2 + 3 × 2, the llOrario code for the third variant.
                    programma.setTipoProgramma(8);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOnTramontoOffAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    // The same suffixed keys under which this screen received the lists, so the
                    // lists keep their names from one screen to the next.
                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
            }
        });

        // Same structure as the llOrario listener, with codes 3, 6 and 9. Only tipo_notte 0 opens
        // ProgrammaAstroOffOnRitardo; 1 and 2 reuse ProgrammaAstroOnTramontoOffAlba.
        llRitardo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipo_notte ==0)
                {
                    programma.setTipoProgramma(3);

                    // As in every branch, the intent copies the current field values at tap time,
                    // after setTipoProgramma has run.
                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOffOnRitardo.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==1)
                {
                    // 6 = 3 + 3 × 1. The type code is again the only extra that separates this
                    // branch from the one for tipo_notte 2.
                    programma.setTipoProgramma(6);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOnTramontoOffAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==2)
                {
                    // 9 = 3 + 3 × 2, sent to the same screen as code 6.
                    programma.setTipoProgramma(9);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOnTramontoOffAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }

            }
        });

        // Same structure again, with codes 4, 7 and 10. tipo_notte 0 opens
        // ProgrammaAstroOffOnImpulso, while 1 and 2 share ProgrammaAstroImpulsoTramontoAlba.
        llImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tipo_notte ==0)
                {
                    // 4 = 4 + 3 × 0, the base code of this row.
                    programma.setTipoProgramma(4);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroOffOnImpulso.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==1)
                {
                    // 7 = 4 + 3 × 1. This branch and the next differ in their extras only by this
                    // code.
                    programma.setTipoProgramma(7);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroImpulsoTramontoAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
                else if(tipo_notte ==2)
                {
                    // 10 = 4 + 3 × 2, the highest type code this screen assigns.
                    programma.setTipoProgramma(10);

                    Intent i = new Intent(ProgrammiSceltaTipoNotteOffOn.this,ProgrammaAstroImpulsoTramontoAlba.class);
                    i.putExtra("MEMO",memo);
                    i.putExtra("PROGRAMMA",programma);
                    i.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    i.putExtra("MODIFICA",modifica);
                    i.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    i.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    i.putExtra("PROGRAMMISOVRAPPOSTI",elenco_programmi_sovrapposti);

                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                    i.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                    i.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                    i.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                    i.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                    i.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                    i.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                    startActivity(i);
                }
            }
        });

        // when editing, highlight the option matching the current program type
        if(modifica ==1 && programmaPrecedente.getProgramma()==0)
        {
            // The enclosing condition dereferences programmaPrecedente only when modifica is 1, so
            // an edit must always send PROGRAMMAPRECEDENTE. Each branch tests one row's three
            // codes across all tipo_notte values, so the highlight follows the stored code rather
            // than the current tipo_notte. Example: code 6 selects llRitardo even when tipo_notte
            // is 0. A type outside 2..10 highlights nothing.
            if(programma.getTipoProgramma()==2 || programma.getTipoProgramma()==5 || programma.getTipoProgramma()==8)
            {
                llOrario.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }
            else if(programma.getTipoProgramma()==3 || programma.getTipoProgramma()==6 || programma.getTipoProgramma()==9)
            {
                llRitardo.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }
            else if(programma.getTipoProgramma()==4 || programma.getTipoProgramma()==7 || programma.getTipoProgramma()==10)
            {
                llImpulso.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }
        }
    }

    /**
     * The system back key returns the same MEMO result as the back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent();
        i.putExtra("MEMO",memo);
        setResult(RESULT_OK,i);
        // setResult must run before super.onBackPressed(), because that call finishes the activity
        // and a result set afterwards would not reach the caller.
        super.onBackPressed();
    }
}
