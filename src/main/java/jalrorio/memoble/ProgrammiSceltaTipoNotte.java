/*
 * A screen for choosing how a night program on a memo channel behaves. On creation it reads the
 * memo, the program being built or edited, the previous program and eight per-channel program
 * lists from the launching Intent. It then scans the program's own channel for stored programs of
 * kind 0 whose day strings overlap this one, and keeps them for later screens. Each option either
 * writes the program straight into the MessaggiMemo table and returns to ElencoProgrammi, or hands
 * the whole state to the next screen. When editing, the option matching the current program type
 * is highlighted.
 */
package jalrorio.memoble;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
 * Every option handler mutates the same programma field before serializing it. If the user comes
 * back to this screen, the in-memory object keeps whatever Programma and TipoProgramma the last
 * tapped option set.
 */
public class ProgrammiSceltaTipoNotte extends AppCompatActivity {

    TextView tvAppBar;
    private ImageView ivBack;
    View appBarLayout;
    /**
     * The program being configured. Handlers change its Programma and TipoProgramma and then
     * either encode it into a database row or pass it on as the PROGRAMMA extra.
     */
    ModelProgramma programma;
    ArrayList<ModelProgramma> elenco_programmi;
    ModelMemo memo;
    LinearLayout llNotteOn;
    LinearLayout llNotteOff;
    LinearLayout llNotteOffOn;
    LinearLayout llOnTramonto;
    LinearLayout llOffAlba;
    LinearLayout llPersonalizzato;
    LinearLayout llDividerFieldPersonalizzato;
    /**
     * Zero, which is also the default when the MODIFICA extra is absent, takes the insert path
     * that claims a free row. Any other value updates the existing row found by the program's
     * IdMessaggio.
     */
    private int modifica;
    DataBaseHelper db;
    /**
     * Read from the Intent and forwarded unchanged. At the end of onCreate it also decides whether
     * the current option is highlighted.
     */
    private ModelProgramma programmaPrecedente;
    /**
     * The eight channel lists arrive under the PROGRAMMISUCANALIn_COMPLETI keys. They are
     * forwarded either under the same keys or, to ProgrammaAstroAnnualeInizioFine, under
     * ELENCOPROGRAMMICANALEn keys.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * Holds the eight channel lists in order, so index 0 is channel list 1 and index 7 is channel
     * list 8. The program's canale value is used directly as an index into it.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();
    /**
     * Every stored program on the same channel found to overlap in both day checks. It stays empty
     * when none match.
     */
    ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    /**
     * Set to true as soon as one overlapping program is found. It is forwarded as
     * PROGRAMMASOVRAPPOSTOPRESENTE.
     */
    boolean presente_programma_su_almeno_una_notte = false;
    /**
     * Starts as a fresh ModelProgramma and is replaced by each overlapping match in turn. It
     * therefore ends up holding the last match, or the empty default when there is none.
     */
    ModelProgramma programmaSovrapposto = new ModelProgramma();


    /**
     * Reads the Intent state, runs the overlap scan, wires the app bar and the six option rows,
     * and finally highlights the current choice. The scan has to finish before any click can
     * happen, because every handler forwards its results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_tipo_disegno);


        // The memo travels with every outgoing Intent and result, so later screens and the list
        // screen know which device address to work with.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");


        appBarLayout = findViewById(R.id.appBar_layout);


        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_programma);

        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        // MODIFICA decides insert versus edit in the Notte On and Notte Off handlers, and it is
        // forwarded to every next screen.
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // The add order fixes the index mapping that the scan relies on. Reordering these lines
        // would compare the program against the wrong channel.
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);

        // Created before the scan, so an empty list, never null, is forwarded even when the scan
        // stops early.
        elenco_programmi_sovrapposti = new ArrayList<>();


        ImageView ivLogo = appBarLayout.findViewById(R.id.ivlogo);
        // Tapping the logo opens DettaglioMemo with FLAG_ACTIVITY_CLEAR_TOP. If that screen is
        // already in the task, everything above it, this screen included, is removed.
        ivLogo.setOnClickListener(new View.OnClickListener() {
            //GoTo Dettaglio Memo
            @Override
            public void onClick(View v) {
                Intent dettaglioMemo = new Intent(getBaseContext(), DettaglioMemo.class);
                dettaglioMemo.putExtra("MEMO", memo);
                dettaglioMemo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dettaglioMemo);
            }
        });


        // Used as a zero-based index: a canale of 0 selects channel list 1.
        int canale = programma.getCanale();
        // Any exception inside the scan, such as a canale outside 0 to 7, a channel list that was
        // not supplied, or a day string shorter than the one it is compared against, is caught
        // silently. The scan stops there and keeps whatever overlaps it had already found.
        try {
            for (int j = 0; j < elenco_programmi_tutti_canali.get(canale).size(); j++) {

                // Only stored programs whose Programma is 0 are checked for overlap. Every other
                // kind on the channel is ignored.
                if (elenco_programmi_tutti_canali.get(canale).get(j).getProgramma() == 0) {

                    String strGiorniNellaNotteProgrammaSalvato = elenco_programmi_tutti_canali.get(canale).get(j).getGiornoSettimanaTramonto();

                    String strGiorniNellaNotteProgrammaCorrente;
                    // For an annual astro program, the tramonto day string is rotated left by one
                    // position. For example "1000001" becomes "0000011". Otherwise the stored
                    // program's alba string is used unchanged.
                    if ((elenco_programmi_tutti_canali.get(canale).get(j).getProgramma() == 0 && elenco_programmi_tutti_canali.get(canale).get(j).isAnnualeAstro() == 1)) {
                        strGiorniNellaNotteProgrammaCorrente = elenco_programmi_tutti_canali.get(canale).get(j).getGiornoSettimanaTramonto();
                        // Only a leading '1' or '0' is moved to the end. A string starting with
                        // any other character is used as is.
                        if (strGiorniNellaNotteProgrammaCorrente.startsWith("1")) {
                            strGiorniNellaNotteProgrammaCorrente = strGiorniNellaNotteProgrammaCorrente.substring(1) + "1";
                        } else if (strGiorniNellaNotteProgrammaCorrente.startsWith("0")) {
                            strGiorniNellaNotteProgrammaCorrente = strGiorniNellaNotteProgrammaCorrente.substring(1) + "0";
                        }

                    } else {
                        strGiorniNellaNotteProgrammaCorrente = elenco_programmi_tutti_canali.get(canale).get(j).getGiornoSettimanaAlba();
                    }

                    // The program being configured provides the two strings that the stored
                    // program's strings are compared against, position by position.
                    String strGiorniInizioNotteProgrammaSalvato = programma.getGiornoSettimanaAlba();
                    String strGiorniFineNotteProgrammaSalvato = programma.getGiornoSettimanaTramonto();


                    // Despite its name, this list holds the characters of
                    // strGiorniNellaNotteProgrammaCorrente, meaning the stored program's rotated
                    // tramonto or its alba string.
                    ArrayList<Character> listaGiorniInizioNotteProgrammaSalvato = new ArrayList<>();
                    for (Character c : strGiorniNellaNotteProgrammaCorrente.toCharArray()) {
                        listaGiorniInizioNotteProgrammaSalvato.add(c);
                    }

                    ArrayList<Character> listaGiorniFineNotteProgrammaSalvato = new ArrayList<>();
                    for (Character c : strGiorniNellaNotteProgrammaSalvato.toCharArray()) {
                        listaGiorniFineNotteProgrammaSalvato.add(c);
                    }

                    ArrayList<Character> listaGiorniInizioNotteProgramma = new ArrayList<>();
                    for (Character c : strGiorniInizioNotteProgrammaSalvato.toCharArray()) {
                        listaGiorniInizioNotteProgramma.add(c);
                    }

                    ArrayList<Character> listaGiorniFineNotteProgramma = new ArrayList<>();
                    for (Character c : strGiorniFineNotteProgrammaSalvato.toCharArray()) {
                        listaGiorniFineNotteProgramma.add(c);
                    }


                    boolean sovrapposizioneInizio = false;
                    // The loop runs over the stored string's length. It is true at the first index
                    // where the stored character is '1' and the current program's alba character
                    // is also '1'. For example, stored "0010000" against alba "0011000" matches at
                    // index 2.
                    for (int i = 0; i < listaGiorniInizioNotteProgrammaSalvato.size(); i++) {
                        if (listaGiorniInizioNotteProgrammaSalvato.get(i).toString().equals("1") && (listaGiorniInizioNotteProgrammaSalvato.get(i).toString().equals(listaGiorniInizioNotteProgramma.get(i).toString()))) {
                            // Sovrapposizione di condizioni
                            sovrapposizioneInizio = true;
                            break;

                        }
                    }

                    boolean sovrapposizioneFine = false;
                    // Same test for the tramonto strings. For example, stored "1100000" against
                    // current "0100000" matches at index 1. A position that is '1' only in the
                    // current program never counts.
                    for (int i = 0; i < listaGiorniFineNotteProgrammaSalvato.size(); i++) {
                        if (listaGiorniFineNotteProgrammaSalvato.get(i).toString().equals("1") && (listaGiorniFineNotteProgrammaSalvato.get(i).toString().equals(listaGiorniFineNotteProgramma.get(i).toString()))) {
                            // Sovrapposizione di condizioni
                            sovrapposizioneFine = true;
                            break;
                        }
                    }

                    // A stored program counts as overlapping only when both the alba-side and the
                    // tramonto-side checks found a shared '1'. One match alone is not enough.
                    if (sovrapposizioneInizio && sovrapposizioneFine) {
                        programmaSovrapposto = elenco_programmi_tutti_canali.get(canale).get(j);
                        presente_programma_su_almeno_una_notte = true;
                        elenco_programmi_sovrapposti.add(programmaSovrapposto);

                    }


                }


            }
        } catch (Exception e) {

        }


        // The back arrow ends this screen with RESULT_OK and the memo, the same result that
        // onBackPressed returns.
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO", memo);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        llNotteOn = findViewById(R.id.llNotteOn);
        llNotteOff = findViewById(R.id.llNotteOff);
        llNotteOffOn = findViewById(R.id.llNotteOffOn);
        llOnTramonto = findViewById(R.id.llOnTramonto);
        // The llOffAlba field is bound to the view with id llOnAlba. Its handler sends TIPONOTTE
        // 2.
        llOffAlba = findViewById(R.id.llOnAlba);
        llPersonalizzato = findViewById(R.id.llPersonalizzato);
        llDividerFieldPersonalizzato = findViewById(R.id.dividerFieldPersonalizzato);

        // Notte On sets TipoProgramma 0. An annual astro program goes on to
        // ProgrammaAstroAnnualeInizioFine with all the state and nothing is saved here. Any other
        // program becomes kind 0, type 0, and is saved directly.
        llNotteOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This path stops at the next screen, so the database is not touched. ISINIZIO is
                // true on every launch of ProgrammaAstroAnnualeInizioFine in this class.
                if (programma.isAnnualeAstro() == 1) {
                    //deve andare alla prossima activity
                    programma.setTipoProgramma(0);
                    Intent programmaAstroInizioFineAnnuale = new Intent(ProgrammiSceltaTipoNotte.this, ProgrammaAstroAnnualeInizioFine.class);
                    programmaAstroInizioFineAnnuale.putExtra("MEMO", memo);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMA", programma);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    programmaAstroInizioFineAnnuale.putExtra("MODIFICA", modifica);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    // When no overlap was found, this is the empty default ModelProgramma rather
                    // than null.
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                    // The receiving screen gets the channel lists under ELENCOPROGRAMMICANALEn
                    // keys, not the PROGRAMMISUCANALIn_COMPLETI keys this screen reads.
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                    programmaAstroInizioFineAnnuale.putExtra("ISINIZIO", true);
                    startActivity(programmaAstroInizioFineAnnuale);

                } else {
                    if (programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1) {
                        Intent programmaAstroInizioFineAnnuale = new Intent(ProgrammiSceltaTipoNotte.this, ProgrammaAstroAnnualeInizioFine.class);
                        programmaAstroInizioFineAnnuale.putExtra("MEMO", memo);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMA", programma);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        programmaAstroInizioFineAnnuale.putExtra("MODIFICA", modifica);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                        programmaAstroInizioFineAnnuale.putExtra("ISINIZIO", true);
                        startActivity(programmaAstroInizioFineAnnuale);
                    } else {
                        // Both setters run before generaMessaggioScrittura, so the encoded string
                        // is built from Programma 0 and TipoProgramma 0.
                        programma.setProgramma(0);
                        programma.setTipoProgramma(0);

                        String parametriCmdScrittura = programma.generaMessaggioScrittura();
                        //scrivo i dati sul database

                        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammiSceltaTipoNotte.this);

                        // For a new program, the free slot taken is the lowest TipoMessaggio at
                        // 100 or above whose Messaggio holds the fixed empty pattern and whose
                        // DatiSalvati is empty. If no such row exists, nothing is saved and the
                        // screen stays open.
                        if (modifica == 0) {//sto inserendo il programma nel primo memoria libera. Memoria libera fissata a 100
                            // The memo address is quoted with sqlEscapeString. The ordering by
                            // TipoMessaggio makes moveToFirst land on the lowest qualifying slot.
                            // For example, with free rows at 103 and 101, row 101 is taken.
                            Cursor c = dataBaseHelper.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            if (!c.moveToFirst()) {
                                c.close();
                                return;
                            }
                            int tipoMessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
                            c.close();
                            // Claims the slot by filling DatiSalvati, which also stops the query
                            // above from picking this row again. The update also sets
                            // Sincronizzato to 0, CreatoDaApp to 1 and Stato to 0. The WHERE
                            // clause scopes the row by both address and slot number.
                            dataBaseHelper.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(parametriCmdScrittura) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=" + tipoMessaggio);
                        } else {//sto modificando il programma selezionato
                            // The edit path targets the row by IdMessaggio within the memo
                            // address, so it needs programma to carry the id of its stored row. It
                            // sets the same flags as the insert path.
                            dataBaseHelper.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + DatabaseUtils.sqlEscapeString(parametriCmdScrittura) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio());

                        }
                        Intent elencoProgrammi = new Intent(ProgrammiSceltaTipoNotte.this, ElencoProgrammi.class);
                        elencoProgrammi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//mi evita che il bottone back mi riporti nel programma precedente
                        elencoProgrammi.putExtra("MEMO", memo);
                        startActivity(elencoProgrammi);

                    }
                }

            }
        });

        // Notte Off mirrors Notte On with TipoProgramma 1. Annual astro programs go to
        // ProgrammaAstroAnnualeInizioFine, and all others are saved directly as kind 0, type 1.
        llNotteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (programma.isAnnualeAstro() == 1) {

                    programma.setTipoProgramma(1);
                    Intent programmaAstroInizioFineAnnuale = new Intent(ProgrammiSceltaTipoNotte.this, ProgrammaAstroAnnualeInizioFine.class);
                    programmaAstroInizioFineAnnuale.putExtra("MEMO", memo);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMA", programma);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    programmaAstroInizioFineAnnuale.putExtra("MODIFICA", modifica);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                    programmaAstroInizioFineAnnuale.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                    programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                    programmaAstroInizioFineAnnuale.putExtra("ISINIZIO", true);
                    startActivity(programmaAstroInizioFineAnnuale);
                } else {
                    // These setters run before the branch below and are repeated inside its else,
                    // so the encoded string reflects kind 0, type 1 either way.
                    programma.setProgramma(0);
                    programma.setTipoProgramma(1);
                    if (programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1) {
                        Intent programmaAstroInizioFineAnnuale = new Intent(ProgrammiSceltaTipoNotte.this, ProgrammaAstroAnnualeInizioFine.class);
                        programmaAstroInizioFineAnnuale.putExtra("MEMO", memo);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMA", programma);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        programmaAstroInizioFineAnnuale.putExtra("MODIFICA", modifica);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        programmaAstroInizioFineAnnuale.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);
                        programmaAstroInizioFineAnnuale.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                        programmaAstroInizioFineAnnuale.putExtra("ISINIZIO", true);
                        startActivity(programmaAstroInizioFineAnnuale);
                    } else {
                        programma.setProgramma(0);
                        programma.setTipoProgramma(1);

                        String parametriCmdScrittura = programma.generaMessaggioScrittura();
                        //scrivo i dati sul database

                        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammiSceltaTipoNotte.this);

                        // Free-slot selection works as in the Notte On handler: the lowest
                        // TipoMessaggio from 100 up that still holds the fixed empty pattern and
                        // has empty DatiSalvati. If no slot is found, nothing is saved and the
                        // screen stays open.
                        if (modifica == 0) {//sto inserendo il programma nel primo memoria libera. Memoria libera fissata a 100
                            Cursor c = dataBaseHelper.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            if (!c.moveToFirst()) {
                                c.close();
                                return;
                            }
                            int tipoMessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
                            c.close();
                            dataBaseHelper.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(parametriCmdScrittura) + ",Sincronizzato=0,CreatoDaApp=1 where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=" + tipoMessaggio);//non ho bisogno di modificare lo stato perchè il programma che sto inserendo è appena stato creato in database
                        } else {//sto modificando il programma selezionato
                            // Unlike the Notte On edit path, this update leaves Stato unchanged.
                            // Only Sincronizzato, CreatoDaApp and DatiSalvati are rewritten.
                            dataBaseHelper.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1, DatiSalvati=" + DatabaseUtils.sqlEscapeString(parametriCmdScrittura) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and IdMessaggio=" + programma.getIdMessaggio());

                        }

                        Intent elencoProgrammi = new Intent(ProgrammiSceltaTipoNotte.this, ElencoProgrammi.class);
                        elencoProgrammi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//mi evita che il bottone back mi riporti nel programma precedente
                        elencoProgrammi.putExtra("MEMO", memo);
                        startActivity(elencoProgrammi);

                    }
                }

            }
        });


        // The three off/on-style options all open ProgrammiSceltaTipoNotteOffOn and differ only in
        // TIPONOTTE: 0 here, 1 for llOnTramonto, 2 for llOffAlba. None of them writes to the
        // database.
        llNotteOffOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A Programma of 5 is kept. Any other value is reset to 0 before the program is
                // forwarded.
                if (programma.getProgramma() != 5)
                    programma.setProgramma(0);

                Intent programmaSceltaTipoNotteOffOn=new Intent(ProgrammiSceltaTipoNotte.this,ProgrammiSceltaTipoNotteOffOn.class);
                programmaSceltaTipoNotteOffOn.putExtra("MEMO", memo);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMA", programma);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                programmaSceltaTipoNotteOffOn.putExtra("TIPONOTTE",0);
                programmaSceltaTipoNotteOffOn.putExtra("MODIFICA",modifica);
                // Unlike the astro-annual launches, these extras reuse the
                // PROGRAMMISUCANALIn_COMPLETI keys, and the overlap results travel under the same
                // three keys used elsewhere.
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                startActivity(programmaSceltaTipoNotteOffOn);

            }
        });

        // Same as the previous handler, but sends TIPONOTTE 1.
        llOnTramonto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (programma.getProgramma() != 5)
                    programma.setProgramma(0);

                Intent programmaSceltaTipoNotteOffOn=new Intent(ProgrammiSceltaTipoNotte.this,ProgrammiSceltaTipoNotteOffOn.class);
                programmaSceltaTipoNotteOffOn.putExtra("MEMO", memo);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMA", programma);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                programmaSceltaTipoNotteOffOn.putExtra("TIPONOTTE",1);
                programmaSceltaTipoNotteOffOn.putExtra("MODIFICA",modifica);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                startActivity(programmaSceltaTipoNotteOffOn);

            }
        });

        // Same as the previous handler, but sends TIPONOTTE 2.
        llOffAlba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (programma.getProgramma() != 5)
                    programma.setProgramma(0);

                Intent programmaSceltaTipoNotteOffOn=new Intent(ProgrammiSceltaTipoNotte.this,ProgrammiSceltaTipoNotteOffOn.class);
                programmaSceltaTipoNotteOffOn.putExtra("MEMO", memo);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMA", programma);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                programmaSceltaTipoNotteOffOn.putExtra("TIPONOTTE",2);
                programmaSceltaTipoNotteOffOn.putExtra("MODIFICA",modifica);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                programmaSceltaTipoNotteOffOn.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                startActivity(programmaSceltaTipoNotteOffOn);

            }
        });

        // For an annual astro program of kind 0, the personalised option and its divider are
        // hidden, so that handler cannot be reached.
        if (programma.getProgramma() == 0 && programma.isAnnualeAstro() == 1) {
            llPersonalizzato.setVisibility(View.GONE);
            llDividerFieldPersonalizzato.setVisibility(View.GONE);
        }

        // Opens ProgrammiSceltaTipo in personalised mode, passing PERSONALIZZATO 1 and a
        // PERSONALIZZATOVALORE that records the program's kind before the change.
        llPersonalizzato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int personalizzatoValore;

                // The old Programma must be read before it is overwritten with 2 below. A program
                // of kind 0 sends 1, and any other kind, such as 5, sends 2.
                if (programma.getProgramma() == 0)
                    personalizzatoValore = 1;
                else
                    personalizzatoValore = 2;

                programma.setProgramma(2);


                Intent programmaScegliTipoPersonalizzato = new Intent(ProgrammiSceltaTipoNotte.this, ProgrammiSceltaTipo.class);
                programmaScegliTipoPersonalizzato.putExtra("MEMO", memo);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMA", programma);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                programmaScegliTipoPersonalizzato.putExtra("MODIFICA", modifica);
                programmaScegliTipoPersonalizzato.putExtra("PERSONALIZZATO", 1);
                programmaScegliTipoPersonalizzato.putExtra("PERSONALIZZATOVALORE", personalizzatoValore);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                programmaScegliTipoPersonalizzato.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                startActivity(programmaScegliTipoPersonalizzato);
            }
        });


        // && binds tighter than ||, so this runs either when modifica is 1 and the previous
        // program has kind 0, or whenever the previous program has kind 2, whatever modifica is.
        // programmaPrecedente is dereferenced in both cases.
        if (modifica == 1 && programmaPrecedente.getProgramma() == 0 || programmaPrecedente.getProgramma() == 2)
            if (!programma.getGiornoSettimanaTramonto().equals("1111111")) {

                // A kind 2 program highlights the personalised row. Otherwise TipoProgramma picks
                // the row: 0 for Notte On, 1 for Notte Off, 2 to 4 for the off/on row, 5 to 7 for
                // the tramonto row, and 8 to 10 for the alba row. Any other value highlights
                // nothing.
                if (programma.getProgramma() == 2)
                    llPersonalizzato.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                else {
                    if (programma.getTipoProgramma() == 0)
                        llNotteOn.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    else if (programma.getTipoProgramma() == 1)
                        llNotteOff.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    else if (programma.getTipoProgramma() == 2 || programma.getTipoProgramma() == 3 || programma.getTipoProgramma() == 4)
                        llNotteOffOn.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    else if (programma.getTipoProgramma() == 5 || programma.getTipoProgramma() == 6 || programma.getTipoProgramma() == 7)
                        llOnTramonto.setBackgroundColor(getResources().getColor(R.color.selectionBackground));
                    else if (programma.getTipoProgramma() == 8 || programma.getTipoProgramma() == 9 || programma.getTipoProgramma() == 10)
                        llOffAlba.setBackgroundColor(getResources().getColor(R.color.selectionBackground));

                }


            }


    }


    /**
     * Resets each given program's row, matched by IdMessaggio only, to the fixed empty pattern. An
     * empty list makes no change. Only a row with Sincronizzato 0 and CreatoDaApp 1 also has
     * DatiSalvati cleared, Stato set to 0 and Sincronizzato set to 1. Every other combination just
     * gets Stato 1.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> elencoprogrammisovrapposti) {

        for (int i = 0; i < elencoprogrammisovrapposti.size(); i++) {

            if (elencoprogrammisovrapposti.get(i).getSincronizzato() == 0) {
                if (elencoprogrammisovrapposti.get(i).getCreatodaapp() == 1)
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + elencoprogrammisovrapposti.get(i).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elencoprogrammisovrapposti.get(i).getIdMessaggio());

            } else {
                // Both branches of this inner test run the same update, so for rows with
                // Sincronizzato not 0 the CreatoDaApp value makes no difference.
                if (elencoprogrammisovrapposti.get(i).getCreatodaapp() == 1)
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elencoprogrammisovrapposti.get(i).getIdMessaggio());
                else
                    DataBaseHelper.getInstance(this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + elencoprogrammisovrapposti.get(i).getIdMessaggio());

            }

        }
    }


    /**
     * The result must be set before super.onBackPressed finishes the activity. Otherwise the
     * caller would not receive the memo. It matches the result sent by the app-bar back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();

    }


}
