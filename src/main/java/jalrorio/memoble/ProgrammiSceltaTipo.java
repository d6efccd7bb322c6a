/*
 * Lets the user choose how an existing schedule entry should switch: on/off, impulse on or impulse
 * off. It then opens the matching editor screen. onCreate copies every input from the launching
 * intent into fields: the memo, the entry, edit flags, eight per-channel lists and overlap data.
 * Each row's click handler writes a type code (0, 1 or 2) into the shared `programma` object. It
 * then picks the editor class from `programma.getProgramma()` (2, 1 or 3) and, for code 2, from
 * `personalizzato`, and forwards the fields as extras. In edit mode the row matching the entry's
 * current type is highlighted, and both back paths return the memo to the caller.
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
 * Editors are opened with startActivity rather than startActivityForResult, so nothing they do
 * comes back to this screen. This activity stays on the back stack under them.
 */
public class ProgrammiSceltaTipo extends AppCompatActivity{


    private ImageView ivBack;
    View appBarLayout;
    TextView tvAppBar;
    LinearLayout llImpulsoOn;
    LinearLayout llImpulsoOff;
    LinearLayout llOnOff;
    ModelMemo memo;
    ModelProgramma programma;
    /**
     * 1 means an existing entry is being edited; only then does the row highlighting at the end of
     * onCreate run. The value is forwarded unchanged to every editor under the "MODIFICA" key.
     */
    int modifica=0;
    /**
     * Picks between the standard weekly editors (0) and the ASTRO weekly editors. The on/off
     * handler opens ASTRO only for exactly 1, while both impulse handlers open ASTRO for any value
     * other than 0.
     */
    int personalizzato=0;
    /**
     * Read only by the highlight logic, which highlights in the ASTRO case only when this equals
     * 2; it is never forwarded.
     */
    int personalizzatovalore=0;
    /**
     * The eight channel lists are never read here; each is passed on under the same
     * "PROGRAMMISUCANALIn_COMPLETI" key it arrived with, for every entry kind.
     */
    private ArrayList<ModelProgramma>  elenco_programmi_canale1;
    private ArrayList<ModelProgramma>  elenco_programmi_canale2;
    private ArrayList<ModelProgramma>  elenco_programmi_canale3;
    private ArrayList<ModelProgramma>  elenco_programmi_canale4;
    private ArrayList<ModelProgramma>  elenco_programmi_canale5;
    private ArrayList<ModelProgramma>  elenco_programmi_canale6;
    private ArrayList<ModelProgramma>  elenco_programmi_canale7;
    private ArrayList<ModelProgramma>  elenco_programmi_canale8;
    /**
     * Forwarded only to the ASTRO editors and to the standard weekly on/off editor; the other
     * editors never receive it.
     */
    private boolean presente_programma_su_almeno_una_notte;
    private ModelProgramma  programmaSovrapposto;
    /**
     * Besides being forwarded to every editor, it is compared with `programma` in non-ASTRO edit
     * mode to decide whether any row is highlighted.
     */
    private ModelProgramma programmaPrecedente;
    /**
     * Sent only to the ASTRO weekly editors (on/off, impulse on and impulse off).
     */
    ArrayList<ModelProgramma> elenco_programmi_sovrapposti;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_scegli_tipo);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar= (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_programma);
        // getIntExtra falls back to 0 when a key is absent, so a caller that omits MODIFICA or
        // PERSONALIZZATO gets plain create mode with the standard editors.
        memo = (ModelMemo)getIntent().getSerializableExtra("MEMO");
        // The click handlers and the highlight block call methods on this object, so the launching
        // intent must supply PROGRAMMA.
        programma = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMA");
        modifica=getIntent().getIntExtra("MODIFICA", 0);
        personalizzato=getIntent().getIntExtra("PERSONALIZZATO",0);
        personalizzatovalore=getIntent().getIntExtra("PERSONALIZZATOVALORE",0);
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2= ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");
        // Defaults to false when absent; it is only passed on, never tested here.
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente = (ModelProgramma)getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_sovrapposti = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");


        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        // Sends the memo back as the result with RESULT_OK and closes, the same outcome as the
        // system back button in onBackPressed. The changed `programma` is not part of the result.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent= new Intent();
                intent.putExtra("MEMO", memo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP means that, if DettaglioMemo is already on the back
                // stack, the activities above it, this one included, are closed and it comes to
                // the front. The memo extra is passed with it.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        llImpulsoOn=(LinearLayout)findViewById(R.id.llImpulsoON);
        llOnOff=(LinearLayout)findViewById(R.id.llOnOff);
        llImpulsoOff=(LinearLayout)findViewById(R.id.llImpulsoOFF);





        // On/off choice: type code 0. For a weekly entry (2) the editor depends on
        // `personalizzato`; daily (1) and annual (3) entries each have a single editor. With any
        // other entry kind no screen opens, but the type code has already been written.
        llOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Written before any intent is built, so the editor receives the entry already
                // carrying the chosen type. Because `programma` is a field, returning here and
                // choosing again overwrites the code.
                programma.setTipoProgramma(0);
                if(programma.getProgramma()==2){   //settimanale
                    if(personalizzato==0) {   // CARICO COME PROGRAMMA SETTIMANALE ON OFF CLASSICO

                        // Standard weekly on/off editor; it receives the overlap flag and the
                        // overlapped entry but not the overlap list.
                        Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleOnOff.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                        startActivity(intent);

                    }else{  if(personalizzato==1){   // CARICO COME PROGRAMMA PERSONALIZZATO ASTRO

                        // The ASTRO weekly on/off editor, the only on/off editor that also
                        // receives the overlap list. If `personalizzato` is neither 0 nor 1,
                        // neither weekly branch runs.
                        Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleOnOffASTRO.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        startActivity(intent);
                    }
                    }

                } else if(programma.getProgramma()==1){  //giornaliero
                   // The daily editor receives only the memo, the entry, the previous entry, the
                   // edit flag and the channel lists, with no overlap data.
                   Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaGiornalieroOnOff.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);

                    startActivity(intent);
                }else{
                    if(programma.getProgramma()==3){  //annuale
                        // The annual on/off editor receives the same reduced set of extras as the
                        // daily one.
                        Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaAnnualeOn.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE",programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);
                    }
                }
            }
        });
























        // Impulse-on choice: type code 1, and every editor opened here gets TIPOIMPULSO 0.
        // Dispatch follows the same entry-kind codes as the on/off handler, except that any
        // nonzero `personalizzato` selects ASTRO.
        llImpulsoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before dispatch for the same reason as in the on/off handler.
                programma.setTipoProgramma(1);

                if(programma.getProgramma()==2){                                                                                            // settimanale
                if(personalizzato==0) {                                                                                                     // settimanale normale
                   // The standard weekly impulse editor is shared with the impulse-off handler.
                   // TIPOIMPULSO is what tells the two choices apart: 0 here, 1 there.
                   Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleImpulsivo.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intent.putExtra("TIPOIMPULSO", 0);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intent);

                }else{
                    // ASTRO weekly impulse editor; the only impulse editor that receives the
                    // overlap flag, the overlapped entry and the overlap list. Extra order does
                    // not matter because each is stored by key.
                    Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleImpulsivoASTRO.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intent.putExtra("TIPOIMPULSO", 0);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                    intent.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                    intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intent);
                }
                        }else{  if(programma.getProgramma()==1){                                                                            //giornaliero
                   // The daily impulse editor is also shared with impulse off, with TIPOIMPULSO
                   // again the only distinguishing extra.
                   Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaGiornalieroImpulsivo.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intent.putExtra("TIPOIMPULSO", 0);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);

                    startActivity(intent);}else{
                    if(programma.getProgramma()==3){                                                                                           //annuale
                        // The annual impulse editor gets no overlap data, only the common extras
                        // plus TIPOIMPULSO 0.
                        Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaAnnualeImpulsivo.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("TIPOIMPULSO", 0);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);
                    }
                }}

            }
        });





        // Impulse-off choice: type code 2 and TIPOIMPULSO 1, sent to the same editor classes as
        // impulse on. So picking impulse off on a daily entry opens ProgrammaGiornalieroImpulsivo
        // with TIPOIMPULSO 1.
        llImpulsoOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                programma.setTipoProgramma(2);

                if(programma.getProgramma()==2){                                                                                                    //settimanale
                    if(personalizzato==0) {
                     // Same editor and extras as the impulse-on weekly branch except for
                     // TIPOIMPULSO 1.
                     Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleImpulsivo.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("TIPOIMPULSO", 1);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);

                    }else{

                    // ASTRO weekly impulse editor with the full overlap data, opened whenever
                    // `personalizzato` is not 0.
                    Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaSettimanaleImpulsivoASTRO.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intent.putExtra("TIPOIMPULSO", 1);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE",presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO",programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                    startActivity(intent);


                    }

                }else{  if(programma.getProgramma()==1){                                                                                            //giornaliero
                     // Daily impulse editor, reached the same way as from impulse on but with
                     // TIPOIMPULSO 1.
                     Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaGiornalieroImpulsivo.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMA", programma);
                    intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intent.putExtra("TIPOIMPULSO", 1);
                    intent.putExtra("MODIFICA", modifica);
                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intent);}else{
                    if(programma.getProgramma()==3){                                                                                           //annuale
                        // Annual impulse editor, with TIPOIMPULSO 1 marking the impulse-off
                        // variant.
                        Intent intent = new Intent(ProgrammiSceltaTipo.this, ProgrammaAnnualeImpulsivo.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("TIPOIMPULSO", 1);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);
                    }
                }}





            }
        });








        // In edit mode, shows the entry's current type by colouring one row. Nothing is
        // highlighted when the type code is outside 0 to 2, and no row is ever cleared, since this
        // runs once in onCreate.
        if(modifica==1){
           // ASTRO entries are highlighted only when `personalizzatovalore` is 2; the previous
           // entry is not consulted on this path.
           if(personalizzato==1){
               if(personalizzatovalore==2){
                   // The type-to-row mapping matches the click handlers: 0 is on/off, 1 is impulse
                   // on, 2 is impulse off.
                   if(programma.getTipoProgramma()==0)
                   llOnOff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                   else{
                       if(programma.getTipoProgramma()==1)
                           llImpulsoOn.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                       else{
                           if(programma.getTipoProgramma()==2)
                               llImpulsoOff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                       }
                   }
                   }
           }else {  // se non è astro
            // Non-ASTRO entries are highlighted only if their kind is unchanged from the previous
            // entry. For example, previous weekly (2) and current weekly (2) with type 1
            // highlights impulse on; switching to daily (1) highlights nothing, because the old
            // type belonged to a different editor. This path calls `programmaPrecedente`, so the
            // previous entry must be supplied in edit mode.
            if ((programma.getProgramma()== programmaPrecedente.getProgramma())) {
                if(programma.getTipoProgramma()==0)
                    llOnOff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                else{
                    if(programma.getTipoProgramma()==1)
                        llImpulsoOn.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    else{
                        if(programma.getTipoProgramma()==2)
                            llImpulsoOff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    }
                }

            }
        }
    }

           }

    /**
     * Gives the system back button the same result as the app-bar back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent  intent= new Intent();
               intent.putExtra("MEMO", memo);
       // setResult has to come before super.onBackPressed(), which finishes the activity; a result
       // set afterwards would not reach the caller.
       setResult(RESULT_OK, intent);
        super.onBackPressed();


    }
}
