/*
 * Lets the user choose between the llvacanzeon and llvacanzeoff variants of a vacation program.
 * onCreate reads the memo, programma, the programmaPrecedente snapshot and the edit flag from the
 * Intent. Each option sets programma's tipoProgramma to 0 or 3 and opens ProgrammiVacanzeInizio
 * with those same four extras. In edit mode, when the snapshot was already program 4, the option
 * matching the current tipoProgramma is highlighted. Back, by key or icon, returns only the memo
 * with RESULT_OK.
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

public class ProgrammiSceltaTipoVacanze extends AppCompatActivity {

    LinearLayout llvacanzeon;
    LinearLayout llvacanzeoff;
    View appBarLayout;
    TextView tvAppBar;
    private ImageView ivBack;
    ModelMemo memo;
    ModelProgramma programma;
    ModelProgramma programmaPrecedente;

    private int modifica;
    DataBaseHelper db;
    ArrayList<ModelProgramma> elenco_programmi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_vacanze_scegli_tipo);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_vacanza);

        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        // May be null if the clone on the previous screen failed; it is dereferenced only in the
        // edit-mode check, and only once modifica == 1 has held.
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        // Defaults to 0; only 1 turns on the highlight below.
        modifica = getIntent().getIntExtra("MODIFICA", 0);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        ImageView ivLogo = appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CLEAR_TOP returns to an existing DettaglioMemo and finishes the screens above
                // it.
                Intent getIntent = new Intent(getBaseContext(), DettaglioMemo.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(getIntent);

            }
        });

        llvacanzeon = findViewById(R.id.llvacanzeon);
        llvacanzeoff = findViewById(R.id.llvacanzeoff);

        llvacanzeon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 and 3 are the two values the edit-mode check below maps back to llvacanzeon
                // and llvacanzeoff.
                programma.setTipoProgramma(0);

                Intent getIntent = new Intent(ProgrammiSceltaTipoVacanze.this, ProgrammiVacanzeInizio.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);
                startActivity(getIntent);
            }
        });



        llvacanzeoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setTipoProgramma(3);

                Intent getIntent = new Intent(ProgrammiSceltaTipoVacanze.this, ProgrammiVacanzeInizio.class);
                getIntent.putExtra("MEMO", memo);
                getIntent.putExtra("PROGRAMMA", programma);
                getIntent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                getIntent.putExtra("MODIFICA", modifica);
                startActivity(getIntent);
            }
        });


        // Checks the snapshot rather than programma because ProgrammiSceltaPeriodicitaAstro sets
        // programma's program to 4 before opening this screen. So only a program that was already
        // a vacation one before editing gets a type highlighted, and a tipoProgramma other than 0
        // or 3 highlights nothing.
        if(modifica == 1 && programmaPrecedente.getProgramma() == 4){

            if(programma.getTipoProgramma() == 0){
                llvacanzeon.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }else if(programma.getTipoProgramma() == 3){
                llvacanzeoff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
            }
        }

    }
    @Override
    public void onBackPressed() {
        // Sets the memo result before super.onBackPressed() finishes the activity; programma is
        // not returned.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

}
