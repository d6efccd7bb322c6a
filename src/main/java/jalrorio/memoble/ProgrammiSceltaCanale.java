/*
 * Lets the user pick the channel for a new program on a memo device, from up to eight channel
 * rows. onCreate reads the memo, a per-channel program count and the full program list of each
 * channel from the launching intent. It then hides the rows the device cannot use and attaches a
 * click listener to each row. A click writes a zero-based channel index into the single shared
 * programma object and starts the next step. The device type chooses that step, and the click
 * forwards the memo, programma and all eight program lists. The back arrow and the system back
 * button both return the memo to the caller with RESULT_OK, while the logo reopens DettaglioMemo.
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

public class ProgrammiSceltaCanale extends AppCompatActivity {
    /**
     * Clickable rows for channels 1 to 8; row n stores channel index n-1 in programma, so row 1
     * gives 0 and row 8 gives 7.
     */
    LinearLayout llcanale1, llcanale2, llcanale3, llcanale4, llcanale5, llcanale6, llcanale7, llcanale8;
    View appBarLayout;
    TextView tvAppBar;
    private ImageView ivBack;
    DataBaseHelper db;
    ModelMemo memo;
    /**
     * One instance shared by all eight listeners and created once in onCreate, so a later click
     * overwrites the channel set by an earlier one, while fields a path does not touch, such as
     * orarioAstro on the BLE path, keep whatever an earlier click set.
     */
    ModelProgramma programma;
    /**
     * Program counts per channel, read with a default of 0 when the caller did not put the key; a
     * click forwards only the count of its own channel, under that channel's key.
     */
    int numero_programmi_c1, numero_programmi_c2, numero_programmi_c3, numero_programmi_c4,
            numero_programmi_c5, numero_programmi_c6, numero_programmi_c7, numero_programmi_c8;
    /**
     * Full program lists per channel, passed through unchanged to the next step under the same
     * keys they arrived with; a list is null when its extra was not put by the caller.
     */
    ArrayList<ModelProgramma> elenco_programmi_canale1, elenco_programmi_canale2, elenco_programmi_canale3, elenco_programmi_canale4, elenco_programmi_canale5;
    ArrayList<ModelProgramma> elenco_programmi_canale6, elenco_programmi_canale7, elenco_programmi_canale8;
    ArrayList<ModelProgramma> elenco_programmi;


    /**
     * Reads every input from the intent first, then looks up the rows, hides the unusable ones and
     * finally wires the listeners, which all read the fields filled here, so the fields must be
     * set before any listener runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_scelta_canale);

        appBarLayout = findViewById(R.id.appBar_layout);
        // The title view is looked up inside the app bar view rather than the whole activity, so
        // the id only has to be unique within that bar.
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_canale);

        // The memo must be in the intent: it is dereferenced a few lines below with no null check,
        // so a missing extra stops onCreate with an exception.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");

        // A missing count key yields 0 rather than failing, so a caller that sends no counts gives
        // every channel a count of zero.
        numero_programmi_c1 = getIntent().getIntExtra("PROGRAMMISUCANALI1", 0);
        numero_programmi_c2 = getIntent().getIntExtra("PROGRAMMISUCANALI2", 0);
        numero_programmi_c3 = getIntent().getIntExtra("PROGRAMMISUCANALI3", 0);
        numero_programmi_c4 = getIntent().getIntExtra("PROGRAMMISUCANALI4", 0);
        numero_programmi_c5 = getIntent().getIntExtra("PROGRAMMISUCANALI5", 0);
        numero_programmi_c6 = getIntent().getIntExtra("PROGRAMMISUCANALI6", 0);
        numero_programmi_c7 = getIntent().getIntExtra("PROGRAMMISUCANALI7", 0);
        numero_programmi_c8 = getIntent().getIntExtra("PROGRAMMISUCANALI8", 0);

        // Unchecked cast of the serialized extra; whatever object sits under the key is trusted to
        // be a list of ModelProgramma.
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // Rows are fetched before the visibility checks below, which need them to hide channels 2
        // to 8.
        llcanale1 = (LinearLayout) findViewById(R.id.llcanale1);
        llcanale2 = (LinearLayout) findViewById(R.id.llcanale2);
        llcanale3 = (LinearLayout) findViewById(R.id.llcanale3);
        llcanale4 = (LinearLayout) findViewById(R.id.llcanale4);
        llcanale5 = (LinearLayout) findViewById(R.id.llcanale5);
        llcanale6 = (LinearLayout) findViewById(R.id.llcanale6);
        llcanale7 = (LinearLayout) findViewById(R.id.llcanale7);
        llcanale8 = (LinearLayout) findViewById(R.id.llcanale8);

        // Con un dispositivo a un solo canale il secondo canale viene nascosto
        if (memo.getTipoDispositivo().getNumCanali() == 1) {
            // Only row 2 is hidden here; row 1 stays visible for every device, and rows 3 to 8
            // depend on the memo type check that follows.
            llcanale2.setVisibility(View.GONE);
        }

        // I canali dal 3 all'8 sono disponibili solo per i memo BT RF e BT RF virtuale
        if ((memo.getTipo() != ModelMemo.tipoMemoEnum.BT_RF) && (memo.getTipo() != ModelMemo.tipoMemoEnum.BT_RF_virtuale)) {
            // Hidden rows cannot be tapped, so the listeners set on rows 3 to 8 further down can
            // only fire for BT_RF and BT_RF_virtuale memos.
            llcanale3.setVisibility(View.GONE);
            llcanale4.setVisibility(View.GONE);
            llcanale5.setVisibility(View.GONE);
            llcanale6.setVisibility(View.GONE);
            llcanale7.setVisibility(View.GONE);
            llcanale8.setVisibility(View.GONE);
        }

        // The back arrow lives inside the app bar, so it is looked up from appBarLayout like the
        // title.
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result intent carries the memo back to the caller, the same data
                // onBackPressed returns.
                Intent intentIndietro = new Intent();
                intentIndietro.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, intentIndietro);
                // setResult is called before finish so the caller actually receives RESULT_OK and
                // the memo.
                finish();
            }
        });

        ImageView icona_puntocasa = appBarLayout.findViewById(R.id.ivlogo);
        icona_puntocasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built on the base context and carries the current memo so
                // DettaglioMemo can show it.
                Intent iPuntoCasa = new Intent(getBaseContext(), DettaglioMemo.class);
                // FLAG_ACTIVITY_CLEAR_TOP chiude le activity sopra DettaglioMemo se è già nello stack
                iPuntoCasa.putExtra("MEMO", memo);
                iPuntoCasa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // No result is set on this path, unlike the back arrow, so the caller gets no memo
                // from here.
                startActivity(iPuntoCasa);
            }
        });

        // A fresh program for this selection; channel and sometimes orarioAstro are filled in by
        // the row listeners below before it is sent on.
        programma = new ModelProgramma();
        // La priorità di un nuovo programma parte da zero.
        programma.setPriorita(0);

        // Channel 1 row: stores index 0, then routes by device type, testing isBLE first, then
        // isAST, then isDW or isY. For example, an AST device fails the BLE test and goes to
        // ProgrammiSceltaPeriodicitaAstro with orarioAstro set to 1. If no test matches, only the
        // channel is stored and nothing is started.
        llcanale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(0);
                // BLE devices go to the screen where the user chooses between a time and an
                // astronomical program, so orarioAstro is left for that step to set.
                if (memo.getTipoDispositivo().isBLE()) {
                    Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                    intentOrarioAstro.putExtra("PROGRAMMA", programma);
                    intentOrarioAstro.putExtra("MEMO", memo);
                    // Only channel 1's count is sent, under its own key, alongside the full lists
                    // of all eight channels.
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI1", numero_programmi_c1);
                    // All eight lists travel on every path, whichever channel was picked, so the
                    // later steps get all eight lists.
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentOrarioAstro);
                } else if (memo.getTipoDispositivo().isAST()) {
                    // AST devices skip the time-or-astro choice: orarioAstro is fixed to 1 here
                    // and the flow goes straight to the astronomical periodicity screen, without
                    // any count extra.
                    programma.setOrarioAstro(1);
                    Intent intentPeriodicita = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaPeriodicitaAstro.class);
                    intentPeriodicita.putExtra("MEMO", memo);
                    intentPeriodicita.putExtra("PROGRAMMA", programma);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentPeriodicita);
                } else if (memo.getTipoDispositivo().isDW() || memo.getTipoDispositivo().isY()) {
                    // DW and Y devices also skip that choice, with orarioAstro fixed to 0, and go
                    // to the plain periodicity screen, again without a count extra.
                    programma.setOrarioAstro(0);
                    Intent intentPeriodicita = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaPeriodicita.class);
                    intentPeriodicita.putExtra("MEMO", memo);
                    intentPeriodicita.putExtra("PROGRAMMA", programma);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentPeriodicita);
                }
            }
        });

        // Channel 2 row: stores index 1 and follows the same three-way routing as channel 1; it is
        // reachable only when the device has more than one channel, since row 2 is hidden
        // otherwise.
        llcanale2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(1);
                if (memo.getTipoDispositivo().isBLE()) {
                    Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                    intentOrarioAstro.putExtra("PROGRAMMA", programma);
                    intentOrarioAstro.putExtra("MEMO", memo);
                    // Only channel 2's count is forwarded, under the key PROGRAMMISUCANALI2.
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI2", numero_programmi_c2);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentOrarioAstro);
                } else if (memo.getTipoDispositivo().isAST()) {
                    // Same AST rule as channel 1: orarioAstro is forced to 1 before the
                    // astronomical periodicity screen.
                    programma.setOrarioAstro(1);
                    Intent intentPeriodicita = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaPeriodicitaAstro.class);
                    intentPeriodicita.putExtra("MEMO", memo);
                    intentPeriodicita.putExtra("PROGRAMMA", programma);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentPeriodicita);
                } else if (memo.getTipoDispositivo().isDW() || memo.getTipoDispositivo().isY()) {
                    // Same DW or Y rule as channel 1: orarioAstro is forced to 0 before the plain
                    // periodicity screen.
                    programma.setOrarioAstro(0);
                    Intent intentPeriodicita = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaPeriodicita.class);
                    intentPeriodicita.putExtra("MEMO", memo);
                    intentPeriodicita.putExtra("PROGRAMMA", programma);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                    intentPeriodicita.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                    startActivity(intentPeriodicita);
                }
            }
        });

        // Channel 3 row: stores index 2 and always opens ProgrammiSceltaOrarioAstro with no
        // device-type check, since the row is visible only for BT_RF and BT_RF_virtuale memos;
        // orarioAstro is not set here.
        llcanale3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(2);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Forwards channel 3's count under PROGRAMMISUCANALI3; the next screen sees no
                // count key for the other channels.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3", numero_programmi_c3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });

        // Channel 4 row: stores index 3 and takes the same single path as channel 3.
        llcanale4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(3);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Only the channel 4 count is sent, under PROGRAMMISUCANALI4.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4", numero_programmi_c4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });

        // Channel 5 row: stores index 4 and takes the same single path as channel 3.
        llcanale5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(4);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Only the channel 5 count is sent, under PROGRAMMISUCANALI5.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5", numero_programmi_c5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });

        // Channel 6 row: stores index 5 and takes the same single path as channel 3.
        llcanale6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(5);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Only the channel 6 count is sent, under PROGRAMMISUCANALI6.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6", numero_programmi_c6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });

        // Channel 7 row: stores index 6 and takes the same single path as channel 3.
        llcanale7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(6);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Only the channel 7 count is sent, under PROGRAMMISUCANALI7.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7", numero_programmi_c7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });

        // Channel 8 row: stores index 7, the highest index any row sets, and takes the same single
        // path as channel 3.
        llcanale8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programma.setCanale(7);
                Intent intentOrarioAstro = new Intent(ProgrammiSceltaCanale.this, ProgrammiSceltaOrarioAstro.class);
                intentOrarioAstro.putExtra("PROGRAMMA", programma);
                intentOrarioAstro.putExtra("MEMO", memo);
                // Only the channel 8 count is sent, under PROGRAMMISUCANALI8.
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8", numero_programmi_c8);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                intentOrarioAstro.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                startActivity(intentOrarioAstro);
            }
        });
    }

    /**
     * The system back button returns the same result as the app bar arrow, so the caller gets the
     * memo back either way.
     */
    @Override
    public void onBackPressed() {
        Intent intentIndietro = new Intent();
        intentIndietro.putExtra("MEMO", memo);
        // The result must be set before super.onBackPressed, which finishes the activity; setting
        // it afterwards would not reach the caller.
        setResult(Activity.RESULT_OK, intentIndietro);
        super.onBackPressed();
    }
}
