/*
 * Lets the user pick how an astronomical program repeats, from four options: llsemplificato,
 * llavanzato, llannuale and llvacanze. onCreate reads the memo, the program being edited and eight
 * per-channel program lists from the launching Intent, snapshots the program, and wires one click
 * handler per option. Each handler adjusts the shared programma where needed and starts the next
 * screen. It passes the memo, programma, the snapshot, the edit flag, the eight lists and an
 * ISANNUALE flag that is true only for llannuale. llannuale is shown only for four memo types, and
 * in edit mode the option matching the incoming program is highlighted.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammiSceltaPeriodicitaAstro extends AppCompatActivity {

    /**
     * Per-channel program lists received under PROGRAMMISUCANALI1_COMPLETI to
     * PROGRAMMISUCANALI8_COMPLETI; this screen never reads or changes them, it only forwards each
     * under the same key to whichever screen is opened next.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;

    ImageView ivGiornaliero;
    ImageView ivAnnuale;
    ImageView ivSettimanale;
    LinearLayout llsemplificato;
    LinearLayout llavanzato;
    LinearLayout llannuale;
    LinearLayout llvacanze;

    LinearLayout lldividerNotte;
    LinearLayout lldividerAnnuale;

    TextView tvAnnuale;
    View appBarLayout;
    TextView tvAppBar;
    private ImageView ivBack;
    ModelMemo memo;
    ModelProgramma programma;
    /**
     * Clone of programma taken in onCreate before any click handler changes it, forwarded as
     * PROGRAMMAPRECEDENTE; ProgrammiSceltaTipoVacanze checks it in edit mode.
     */
    ModelProgramma programmaPrecedente;
    DataBaseHelper db;
    ArrayList<ModelProgramma> elenco_programmi;

    int modifica = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_scegli_periodicita_astro);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_perodicita);

        // MEMO is required: memo.getTipo() is called unconditionally below, so a missing extra
        // ends onCreate with a NullPointerException.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");

        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // Cloned before any handler mutates programma, so the snapshot keeps the values on entry.
        // Any exception, including one from a missing PROGRAMMA extra, is only printed and leaves
        // programmaPrecedente null, and that null is forwarded as is.
        try{
            programmaPrecedente = (ModelProgramma) programma.clone();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Defaults to 0; only the value 1 is acted on here, to highlight the option matching the
        // incoming program.
        modifica = getIntent().getIntExtra("MODIFICA", 0);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns only the memo with RESULT_OK; changes made to programma on this screen
                // are not sent back.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        ivGiornaliero = findViewById(R.id.ivgiornaliero);
        ivSettimanale = findViewById(R.id.ivsettimanale);
        ivAnnuale = findViewById(R.id.ivannuale);
        llsemplificato = findViewById(R.id.llsemplificata);
        llavanzato = findViewById(R.id.llavanzata);
        llannuale = findViewById(R.id.llannuale);
        llvacanze = findViewById(R.id.llvacanza);
        lldividerNotte = findViewById(R.id.lldividernotte);
        lldividerAnnuale = findViewById(R.id.lldividerannuale);
        tvAnnuale = findViewById(R.id.tvAnnuale);
        // Hidden until the memo-type check below decides.
        llannuale.setVisibility(View.GONE);

        ImageView ivLogo = appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing DettaglioMemo in the task forward and
                // finishes the screens above it, instead of stacking a new one on this flow.
                Intent getIntent = new Intent(getBaseContext(), DettaglioMemo.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(getIntent);

            }
        });

        // The yearly option, its icon and its divider are shown only for BTY1GPS, BTY2GPS and
        // their _virtuale variants; every other type hides all three.
        if(memo.getTipo() == ModelMemo.tipoMemoEnum.BTY1GPS ||
                memo.getTipo() == ModelMemo.tipoMemoEnum.BTY2GPS||
                memo.getTipo() == ModelMemo.tipoMemoEnum.BTY1GPS_virtuale ||
                memo.getTipo() == ModelMemo.tipoMemoEnum.BTY2GPS_virtuale){
            llannuale.setVisibility(View.VISIBLE);
            ivAnnuale.setVisibility(View.VISIBLE);
            // getDisplayLanguage() names the language in the default locale's own language, so
            // this matches only a French default locale, where the label is rebuilt from the astro
            // and annuale strings joined by a space.
            if(Locale.getDefault().getDisplayLanguage().equals("français")){
                tvAnnuale.setText(getString(R.string.astro) + " " + getString(R.string.annuale));
            }
            lldividerAnnuale.setVisibility(View.VISIBLE);
        }else{
            llannuale.setVisibility(View.GONE);
            ivAnnuale.setVisibility(View.GONE);
            lldividerAnnuale.setVisibility(View.GONE);
        }


        llvacanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 4 is the one the edit-mode check below maps to llvacanze; it is set on
                // this screen's own programma field, so it stays set if the user returns here and
                // picks llavanzato, which does not overwrite it.
                programma.setProgramma(4);
                Intent getIntent = new Intent(ProgrammiSceltaPeriodicitaAstro.this, ProgrammiSceltaTipoVacanze.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);

                getIntent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                getIntent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                getIntent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                getIntent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                getIntent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                getIntent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                getIntent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                getIntent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                getIntent.putExtra("ISANNUALE", false);
                startActivity(getIntent);
            }
        });


        llsemplificato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both fields so the edit-mode check cannot map this program to llannuale
                // or llvacanze.
                programma.setProgramma(0);
                programma.setAnnualeAstro(0);

                // every day of the week active; sunrise days are the sunset days shifted by one
                String giornoPF_sett_alba= "111";
                // Seven characters, one per weekday, all '1'.
                giornoPF_sett_alba += "1";
                giornoPF_sett_alba += "1";
                giornoPF_sett_alba += "1";
                giornoPF_sett_alba += "1";
                StringBuffer sb = new StringBuffer(giornoPF_sett_alba);
                // Reversing gives the sunset string; the sunrise string is that one rotated left
                // by one place (substring(1) plus the first character). For example, "1000000"
                // would become "0000001" reversed, then "0000010"; with all seven days set, both
                // stay "1111111".
                String giornoPF_sett_tramonto = sb.reverse().toString();
                String temp_giornoPF_sett_tramonto = giornoPF_sett_tramonto.substring(0, 1);
                String giornoPF_sett_alba_text = giornoPF_sett_tramonto.substring(1);
                giornoPF_sett_alba_text += temp_giornoPF_sett_tramonto;

                // Both strings go through encodeWeekForChosenDayOne together with getGiorno1()
                // from the memo's clock parametrization, so the stored value depends on that
                // setting, not only on the seven-character string.
                String codificaGiornoSettimanaTramonto = programma.encodeWeekForChosenDayOne(giornoPF_sett_tramonto, memo.getParametrizzazioneOrologio().getGiorno1());
                programma.setGiornoSettimanaTramonto(codificaGiornoSettimanaTramonto);

                String codificaGiornoSettimanaAlba = programma.encodeWeekForChosenDayOne(giornoPF_sett_alba_text, memo.getParametrizzazioneOrologio().getGiorno1());
                programma.setGiornoSettimanaAlba(codificaGiornoSettimanaAlba);

                programma.setGiornoSettimanaTramonto(codificaGiornoSettimanaTramonto);
                programma.setGiornoSettimanaAlba(codificaGiornoSettimanaAlba);
                programma.setTipoProgramma(0);

                Intent getIntent = new Intent(ProgrammiSceltaPeriodicitaAstro.this, ProgrammiSemplificatoAstro.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);

                getIntent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                getIntent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                getIntent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                getIntent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                getIntent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                getIntent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                getIntent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                getIntent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                // ISANNUALE is false here and in the llvacanze and llavanzato handlers; only
                // llannuale sends true.
                getIntent.putExtra("ISANNUALE", false);
                startActivity(getIntent);
            }
        });


        llavanzato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other handlers, this one changes nothing on programma, so
                // ProgrammaSceltaNottiAstro receives programma and annualeAstro as they were on
                // entry or as an earlier tap on this screen left them.
                Intent getIntent = new Intent(ProgrammiSceltaPeriodicitaAstro.this, ProgrammaSceltaNottiAstro.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);

                getIntent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                getIntent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                getIntent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                getIntent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                getIntent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                getIntent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                getIntent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                getIntent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                getIntent.putExtra("ISANNUALE", false);
                startActivity(getIntent);
            }
        });


        llannuale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setProgramma(0);
                // programma 0 with annualeAstro 1 is the combination the edit-mode check maps to
                // llannuale. This opens the same ProgrammaSceltaNottiAstro screen as llavanzato,
                // told apart by this field and ISANNUALE true.
                programma.setAnnualeAstro(1);

                Intent getIntent = new Intent(ProgrammiSceltaPeriodicitaAstro.this, ProgrammaSceltaNottiAstro.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);

                getIntent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                getIntent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                getIntent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                getIntent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                getIntent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                getIntent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                getIntent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                getIntent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                getIntent.putExtra("ISANNUALE", true);
                startActivity(getIntent);
            }
        });

        // Runs once in onCreate against programma as received, so it shows the stored choice, not
        // later taps. The checks go in order: programma 2 selects llavanzato, 4 selects llvacanze,
        // and 0 with annualeAstro 1 selects llannuale. Anything else falls back to the sunset
        // days, where exactly "1111111" selects llsemplificato and any other string, e.g.
        // "1111100", selects llavanzato.
        if(modifica == 1) {

            if(programma.getProgramma() == 2){
                llavanzato.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else if(programma.getProgramma() == 4){
                llvacanze.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else if(programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1){
                llannuale.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else {
                if(programma.getGiornoSettimanaTramonto().equals("1111111")){
                    llsemplificato.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                }else {
                    llavanzato.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The memo is set as the RESULT_OK result before super.onBackPressed() finishes the
        // activity, matching what the back icon returns.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
