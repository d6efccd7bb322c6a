/*
 * Lets the user choose how often a program repeats, records that choice as a numeric code on the
 * program received in the launching intent, and forwards it to the next setup screen. onCreate
 * reads a memo, a program, an edit flag and eight per-channel program lists from the intent. It
 * keeps a snapshot of the program before any change, then wires one clickable row per periodicity.
 * Each row writes its code into the shared program and starts the matching screen with the same
 * set of extras. Leaving through the back arrow or the system back key returns only the memo, with
 * RESULT_OK.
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

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammiSceltaPeriodicita extends AppCompatActivity {

    ImageView ivGiornaliero, ivSettimanale,ivannuale;
    LinearLayout llgiornaliero, llsettimanale,llvacanze,llnotte,lldividerNotte,llannuale,dividerAnnuale;
    DataBaseHelper db;
    ArrayList<ModelProgramma> elenco_programmi;
    /**
     * Edit flag read from the MODIFICA extra, 0 when the extra is absent; when it is 1, onCreate
     * highlights the row matching the program's current code. It is forwarded unchanged to
     * whichever screen comes next.
     */
    int modifica = 0;
    View appBarLayout;
    TextView tvAppBar;
    private ImageView ivBack;
    ModelMemo memo;
    ModelProgramma programma;
    /**
     * Eight lists read from the intent and passed on under the same keys by every row handler;
     * this activity never reads their contents.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1,elenco_programmi_canale2,elenco_programmi_canale3,elenco_programmi_canale4,elenco_programmi_canale5,elenco_programmi_canale6,elenco_programmi_canale7,elenco_programmi_canale8;
    /**
     * Copy of the program taken before any handler calls setProgramma, so the next screen receives
     * both the edited program and its values as received.
     */
    private ModelProgramma programmaPrecedente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_scegli_periodicita);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_perodicita );

        // MEMO and PROGRAMMA are dereferenced below without null checks, so the caller must supply
        // both; MODIFICA falls back to 0.
        memo  = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA",0);
        elenco_programmi_canale1 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = ( ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // The clone has to come first because the row handlers change programma in place. If clone
        // throws, the trace is printed and programmaPrecedente stays null, and that null is what
        // gets forwarded.
        try {
            programmaPrecedente = (ModelProgramma)programma.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        // Same result as onBackPressed: only the memo is returned, not the program, and this
        // screen closes.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        ImageView logo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        // Jumps straight to DettaglioMemo with CLEAR_TOP, so if that activity is already in the
        // task, the screens above it, this one included, are removed; no result is set on this
        // path.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        ivGiornaliero = (ImageView)findViewById(R.id.ivgiornaliero);
        ivSettimanale = (ImageView)findViewById(R.id.ivsettimanale);
        llnotte  = (LinearLayout)findViewById(R.id.llnotte);
        llgiornaliero = (LinearLayout)findViewById(R.id.llgiornaliero);
        llsettimanale = (LinearLayout)findViewById(R.id.llsettimanale);
        llvacanze = (LinearLayout)findViewById(R.id.llvacanza);
        lldividerNotte = (LinearLayout)findViewById(R.id.lldividernotte);
        llannuale = (LinearLayout)findViewById(R.id.llannuale);
        dividerAnnuale = (LinearLayout)findViewById(R.id.dividerannuale);
        ivannuale = (ImageView)findViewById(R.id.ivannuale);
        // The yearly row and its divider start hidden and are shown again further down only when
        // the memo's device type reports isY().
        llannuale.setVisibility(View.GONE);
        dividerAnnuale.setVisibility(View.GONE);

        // An orario-astro value of 0 hides the night row and its divider and switches the daily,
        // weekly and yearly icons to icone_memo_orario; any other value keeps the icons from the
        // layout.
        if(programma.getOrarioAstro()==0){
            llnotte.setVisibility(View.GONE);
            lldividerNotte.setVisibility(View.GONE);
            ivGiornaliero.setImageResource(R.drawable.icone_memo_orario);
            ivSettimanale.setImageResource(R.drawable.icone_memo_orario);
            ivannuale.setImageResource(R.drawable.icone_memo_orario);
        }
        if (memo.getTipoDispositivo().isY()) {
            llannuale.setVisibility(View.VISIBLE);
            // The image inside the yearly row is made visible as well, so the whole row appears
            // and not just an empty container.
            ivannuale.setVisibility(View.VISIBLE);
            dividerAnnuale.setVisibility(View.VISIBLE);
        }
        // Row handlers share one pattern: set a code, then forward every extra. The codes are
        // llnotte 0, llgiornaliero 1, llsettimanale 2, llannuale 3 and llvacanze 4. This activity
        // is not finished, so backing out of the next screen returns here with programma still
        // holding the last code chosen; picking another row overwrites it.
        llgiornaliero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma.setProgramma(1);
                Intent intent = new Intent(ProgrammiSceltaPeriodicita.this, ProgrammiSceltaTipo.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                intent.putExtra("MODIFICA", modifica );

                // The per-channel lists go out under the same keys they were read from, so the
                // next screen can read them the same way.
                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1 );
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2 );
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3 );
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4 );
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5 );
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6 );
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7 );
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8 );

                startActivity(intent);

            }
        });
        // Code 2 goes to the same type-selection screen as the daily row; only the stored code
        // differs.
        llsettimanale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma.setProgramma(2);
                Intent intent = new Intent(ProgrammiSceltaPeriodicita.this, ProgrammiSceltaTipo.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                intent.putExtra("MODIFICA", modifica );

                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1 );
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2 );
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3 );
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4 );
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5 );
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6 );
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7 );
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8 );

                startActivity(intent);
            }
        });
        // Code 3 goes to the same screen as daily and weekly. This row is reachable only when
        // isY() made it visible.
        llannuale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma.setProgramma(3);
                Intent intent = new Intent(ProgrammiSceltaPeriodicita.this, ProgrammiSceltaTipo.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                intent.putExtra("MODIFICA", modifica );

                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1 );
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2 );
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3 );
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4 );
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5 );
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6 );
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7 );
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8 );

                startActivity(intent);
            }
        });
        // Code 4 is the only periodicity sent to ProgrammiSceltaTipoVacanze instead of
        // ProgrammiSceltaTipo.
        llvacanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma.setProgramma(4);
                Intent intent = new Intent(ProgrammiSceltaPeriodicita.this, ProgrammiSceltaTipoVacanze.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                intent.putExtra("MODIFICA", modifica );

                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1 );
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2 );
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3 );
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4 );
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5 );
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6 );
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7 );
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8 );

                startActivity(intent);
            }
        });
        // Code 0 opens ProgrammaSceltaNottiAstro. The listener is attached even when the row was
        // hidden above, but a GONE row cannot be tapped.
        llnotte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma.setProgramma(0);
                Intent intent = new Intent(ProgrammiSceltaPeriodicita.this, ProgrammaSceltaNottiAstro.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                intent.putExtra("MODIFICA", modifica );

                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1 );
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2 );
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3 );
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4 );
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5 );
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6 );
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7 );
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8 );

                startActivity(intent);
            }
        });
        // In edit mode, the if/else chain stops at the first match. Code 0 therefore always
        // highlights llnotte, and the yearly branch, where && binds tighter than ||, is reached
        // only for codes 3 and up. That means llannuale is highlighted only for code 3. A code
        // outside 0–4 highlights nothing.
        if(modifica==1){
            if(programma.getProgramma() == 0 ){
                llnotte.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else
            if(programma.getProgramma() == 1 ){
                llgiornaliero.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else
            if(programma.getProgramma() == 2 ){
                llsettimanale.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else
            if(programma.getProgramma() == 4 ){
                llvacanze.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else
            if(programma.getProgramma() == 3 || programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1){
                llannuale.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not receive the memo.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
