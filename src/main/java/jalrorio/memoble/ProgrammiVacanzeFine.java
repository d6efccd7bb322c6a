/*
 * Lets the user choose when a holiday programme ends (date type, weekday or day of month, month,
 * year and hour:minute) and stores it in the memo's message table. onCreate builds lists of
 * RigaScelte rows from the ModelProgramma in the Intent, marks its stored end values when editing,
 * and links each screen row to a selection dialog. The dialogs mark rows in these shared lists,
 * and their confirm buttons copy the marked text to the screen; changing type, month or year
 * rebuilds the day-of-month list through CaricaGiorni. The save button reads the marks back,
 * writes them into the programme, checks the end against the start, then either warns or writes
 * the database and opens ElencoProgrammi.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jalrorio.memoble.Model.AdapterDialogScelta;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Model.RigaScelte;
import jalrorio.memoble.Util.Util;

/**
 * Every list, flag and view below lives as long as the activity and is read again by the save
 * button. No dialog writes to the database; only a save that passes every check does.
 */
public class ProgrammiVacanzeFine extends AppCompatActivity {
    View appBarLayout;
    TextView tvtitolo, tvmese, tvgiorno, tvtipodata, tvoreminuti, tvanno, tvSalva;
    ImageView ivBack;
    LinearLayout llmese, llgiorno, lltipodata, lloreminuti, llanno;
    /**
     * Formats cal1 as a 24-hour HH:mm label, so hour 7 and minute 5 show as 07:05.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * The programme being created or edited. Its start fields come from the Intent and limit what
     * can be chosen here (the first year offered, the month lock, the checks at save). Save writes
     * the end fields into this same object.
     */
    ModelProgramma programma;
    /**
     * Only its getProgramma() value is read, and only while editing; a value of 4 lets the stored
     * end values of programma be marked again in the lists.
     */
    private ModelProgramma programmaPrecedente;
    ModelMemo memo;
    /**
     * 1 when an existing programme is edited, 0 for a new one and also when the extra is absent.
     * It decides which rows are marked at start and whether save fills a free row or updates an
     * existing one.
     */
    private int modifica;
    /**
     * Only the hour and minute fields of this calendar are read, at save and by the time label;
     * its date part plays no role.
     */
    Calendar cal1;

    /**
     * Each adapter is created again whenever its dialog opens and wraps the matching option list,
     * so taps in a dialog change the marks in that list directly.
     */
    AdapterDialogScelta adapterDialogSceltaTipoData;
    AdapterDialogScelta adapterDialogSceltaGiornoDaData;
    AdapterDialogScelta adapterDialogSceltaGiorno;
    AdapterDialogScelta adapterDialogSceltaMese;
    AdapterDialogScelta adapterDialogSceltaAnno;


    /**
     * Option lists behind the dialogs. A row counts as chosen when getSelezionato() returns 1, and
     * its bit string is what save converts with Integer.parseInt(..., 2) or passes to
     * encodeWeekForChosenDayOne.
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data;
    ArrayList<RigaScelte> elenco_opzioni_giorno;
    ArrayList<RigaScelte> elenco_opzioni_mese;
    private ArrayList<RigaScelte> elenco_opzioni_anni;


    /**
     * The marked weekday rows in Monday-to-Sunday order. Save treats an empty list as a missing
     * day unless a day of month was found.
     */
    ArrayList<RigaScelte> giorni_selezionati = new ArrayList<>();

    /**
     * Turns true when the time picker returns a value or when an existing end time is loaded; save
     * refuses while it is false, so the default time in cal1 is never written unless one of these
     * happened.
     */
    boolean ore_minuti_scelto = false;
    /**
     * These flags are cleared at the start of each save attempt and set by its checks, so a
     * refused save shows the message of its own mistake.
     */
    boolean errore_giorni_multipli = false, errore_numero_giorni = false;
    /**
     * errore_max_giorni marks a date end above day 28 under all months;
     * errore_giorni_multipli_fine marks a start with several weekdays paired with an end of type 5
     * or 6.
     */
    private boolean errore_max_giorni = false, errore_giorni_multipli_fine = false;

    /**
     * Programme lists for channels 1 to 8, taken from the Intent extras and gathered in channel
     * order into elenco_programmi_tutti_canali; an absent extra leaves null in its slot.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1, elenco_programmi_canale2, elenco_programmi_canale3, elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5, elenco_programmi_canale6, elenco_programmi_canale7, elenco_programmi_canale8;
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();


    /**
     * Order matters in this method: the month list must exist before CaricaGiorni(0), which reads
     * it to size the day list, and CaricaAnni must run before any tap, since save and the year
     * dialog read the year list. Listeners read the lists only when tapped, after this method has
     * returned.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_vacanze);

        // PROGRAMMA must be present, as its fields are read below with no null check.
        // PROGRAMMAPRECEDENTE is dereferenced only when MODIFICA is 1, because each test puts the
        // modifica check before it.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.inizio_vacanze);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Going back drops every choice made here: programma may already hold changed fields, but
        // nothing reaches the database unless save succeeds.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvmese = (TextView) findViewById(R.id.tvmese);
        tvgiorno = (TextView) findViewById(R.id.tvgiorno);
        tvtipodata = (TextView) findViewById(R.id.tvtipodata);
        tvoreminuti = (TextView) findViewById(R.id.tvoreminuti);
        tvanno = (TextView) findViewById(R.id.tvanno);
        // This replaces the title set a few lines above, so the bar finally shows the vacanze_fine
        // string.
        tvtitolo.setText(R.string.vacanze_fine);

        llanno = (LinearLayout) findViewById(R.id.llanno);
        llmese = (LinearLayout) findViewById(R.id.llmese);
        llgiorno = (LinearLayout) findViewById(R.id.llgiorno);

        lltipodata = (LinearLayout) findViewById(R.id.lltipodata);
        lloreminuti = (LinearLayout) findViewById(R.id.lloreminuti);
        tvSalva = (TextView) findViewById(R.id.tvSalva);
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);

        ImageView logo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logo jumps to DettaglioMemo with the memo; FLAG_ACTIVITY_CLEAR_TOP closes
                // the screens above an instance already in the task, this one included, without
                // saving.
                Intent dettaglio_memo = new Intent(getBaseContext(), DettaglioMemo.class);
                dettaglio_memo.putExtra("MEMO", memo);
                dettaglio_memo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dettaglio_memo);
            }
        });


        //impostazione dell'ora e minuti esistenti
        cal1 = Calendar.getInstance();

        // When editing, the stored end time goes into cal1 and counts as chosen, so the user can
        // save without opening the time picker again.
        if (modifica == 1) {
            cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffFINEOre());
            cal1.set(Calendar.MINUTE, programma.getOnOffFINEMinuti());
            ore_minuti_scelto = true;
        }

        // A start year of 17 shows "tutti" and greys the year row; CaricaAnni then fixes the end
        // year to the same row and the year row ignores taps.
        if (programma.getOnOffINIZIOAnno() == 17) {
            tvanno.setText(R.string.tutti);
            llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

        }

        // A start month of 0 shows "tutti" and greys the month row; further down the end month is
        // forced to the "tutti" row and month taps are ignored.
        if (programma.getOnOffINIZIOMese() == 0) {
            tvmese.setText(R.string.tutti);
            llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));

        }

        // Seven date types sit at indexes 0 to 6, each bit string being its index in binary ("000"
        // is 0, "110" is 6), so parsing the marked row at save yields the stored type. When
        // editing a programme whose predecessor is type 4, the row equal to getTipoDataFINE() is
        // marked, so a stored 5 marks the ultimo_mese row.
        elenco_opzioni_tipo_data = new ArrayList<>();
        elenco_opzioni_anni = new ArrayList<>();

        RigaScelte val1 = new RigaScelte();
        val1.setDescrizione(getString(R.string.prima_settimana));
        val1.setRappresentazioneBit("000");
        val1.setSelezionato(0);
        if (programma.getTipoDataFINE() == 0 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val1.setSelezionato(1);
        }

        RigaScelte val2 = new RigaScelte();
        val2.setDescrizione(getString(R.string.seconda_settimana));
        val2.setRappresentazioneBit("001");
        val2.setSelezionato(0);
        if (programma.getTipoDataFINE() == 1 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val2.setSelezionato(1);
        }

        RigaScelte val3 = new RigaScelte();
        val3.setDescrizione(getString(R.string.terza_settimana));
        val3.setRappresentazioneBit("010");
        val3.setSelezionato(0);
        if (programma.getTipoDataFINE() == 2 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val3.setSelezionato(1);
        }

        RigaScelte val4 = new RigaScelte();
        val4.setDescrizione(getString(R.string.quarta_settimana));
        val4.setRappresentazioneBit("011");
        val4.setSelezionato(0);
        if (programma.getTipoDataFINE() == 3 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val4.setSelezionato(1);

        }

        RigaScelte val5 = new RigaScelte();
        val5.setDescrizione(getString(R.string.ultima_settimana));
        val5.setRappresentazioneBit("100");
        val5.setSelezionato(0);
        if (programma.getTipoDataFINE() == 4 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val5.setSelezionato(1);
        }

        RigaScelte val6 = new RigaScelte();
        val6.setDescrizione(getString(R.string.ultimo_mese));
        val6.setRappresentazioneBit("101");
        val6.setSelezionato(0);
        if (programma.getTipoDataFINE() == 5 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val6.setSelezionato(1);
        }

        RigaScelte val7 = new RigaScelte();
        val7.setDescrizione(getString(R.string.data));
        val7.setRappresentazioneBit("110");
        val7.setSelezionato(0);
        if (programma.getTipoDataFINE() == 6 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            val7.setSelezionato(1);
        }


        elenco_opzioni_tipo_data.add(val1);
        elenco_opzioni_tipo_data.add(val2);
        elenco_opzioni_tipo_data.add(val3);
        elenco_opzioni_tipo_data.add(val4);
        elenco_opzioni_tipo_data.add(val5);
        elenco_opzioni_tipo_data.add(val6);
        elenco_opzioni_tipo_data.add(val7);

        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTipoDataDialog(0);
            }
        });

        elenco_opzioni_giorno = new ArrayList<>();

        // If the end weekday string is null, the array stays null. The checks below only index
        // it when editing a type 4 programme.
        char[] giorni_caratteri_modali = null;
        // The decoded string is read Sunday first: index 0 is Sunday and index 6 Monday, which is
        // why Monday tests character 6 below. An exception during decoding is only printed.
        try {
            giorni_caratteri_modali = programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //lunedi
        RigaScelte val1_giorni = new RigaScelte();
        val1_giorni.setDescrizione(getString(R.string.lunedi));
        val1_giorni.setRappresentazioneBit("000");
        val1_giorni.setSelezionato(0);
        // Example: a decoded end of "0000011" marks Tuesday (character 5) and Monday (character
        // 6). Each marked row also goes into giorni_selezionati, so save sees the stored days even
        // if the weekday dialog is never opened. Only types 0 to 4, the week-based ones, are
        // tested here.
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[6] == '1') {
            val1_giorni.setSelezionato(1);
            giorni_selezionati.add(val1_giorni);
        }

        //martedì
        RigaScelte val2_giorni = new RigaScelte();
        val2_giorni.setDescrizione(getString(R.string.martedi));
        val2_giorni.setRappresentazioneBit("001");
        val2_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[5] == '1') {
            val2_giorni.setSelezionato(1);
            giorni_selezionati.add(val2_giorni);
        }

        //mercoledì
        RigaScelte val3_giorni = new RigaScelte();
        val3_giorni.setDescrizione(getString(R.string.mercoledi));
        val3_giorni.setRappresentazioneBit("010");
        val3_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[4] == '1') {
            val3_giorni.setSelezionato(1);
            giorni_selezionati.add(val3_giorni);
        }

        //giovedì
        RigaScelte val4_giorni = new RigaScelte();
        val4_giorni.setDescrizione(getString(R.string.giovedi));
        val4_giorni.setRappresentazioneBit("011");
        val4_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[3] == '1') {
            val4_giorni.setSelezionato(1);
            giorni_selezionati.add(val4_giorni);
        }

        //venerdì
        RigaScelte val5_giorni = new RigaScelte();
        val5_giorni.setDescrizione(getString(R.string.venerdi));
        val5_giorni.setRappresentazioneBit("100");
        val5_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[2] == '1') {
            val5_giorni.setSelezionato(1);
            giorni_selezionati.add(val5_giorni);
        }

        //sabato
        RigaScelte val6_giorni = new RigaScelte();
        val6_giorni.setDescrizione(getString(R.string.sabato));
        val6_giorni.setRappresentazioneBit("101");
        val6_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[1] == '1') {
            val6_giorni.setSelezionato(1);
            giorni_selezionati.add(val6_giorni);
        }

        //domenica
        RigaScelte val7_giorni = new RigaScelte();
        val7_giorni.setDescrizione(getString(R.string.domenica));
        val7_giorni.setRappresentazioneBit("110");
        val7_giorni.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataFINE() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni_caratteri_modali[0] == '1') {
            val7_giorni.setSelezionato(1);
            giorni_selezionati.add(val7_giorni);
        }

        // Rows stay in Monday-to-Sunday order; save builds its seven-character string by walking
        // this list, so reordering it would change which days are stored.
        elenco_opzioni_giorno.add(val1_giorni);
        elenco_opzioni_giorno.add(val2_giorni);
        elenco_opzioni_giorno.add(val3_giorni);
        elenco_opzioni_giorno.add(val4_giorni);
        elenco_opzioni_giorno.add(val5_giorni);
        elenco_opzioni_giorno.add(val6_giorni);
        elenco_opzioni_giorno.add(val7_giorni);

        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 6 is the "110" data type: a specific date uses the single-choice
                // day-of-month dialog, every other type uses the multi-choice weekday dialog.
                if (elenco_opzioni_tipo_data.get(6).getSelezionato() == 1) {
                    showChangeGiorno1DialogAlternativo(0);
                } else {
                    showChangeGiorno1Dialog(0);
                }
            }
        });

        // Rows 0 to 11 are the months with their number in 4-bit binary ("0001" for January up to
        // "1100" for December); row 12, "0000", is "tutti" and parses to 0. Indexes are used
        // directly elsewhere: CaricaGiorni reads rows 1, 3, 5, 8 and 10, and several places test
        // row 12.
        elenco_opzioni_mese = new ArrayList<>();

        RigaScelte val1_mesi = new RigaScelte();
        val1_mesi.setDescrizione(getString(R.string.gennaio));
        val1_mesi.setRappresentazioneBit("0001");
        val1_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 1 && programmaPrecedente.getProgramma() == 4) {
            val1_mesi.setSelezionato(1);
        }

        RigaScelte val2_mesi = new RigaScelte();
        val2_mesi.setDescrizione(getString(R.string.febbraio));
        val2_mesi.setRappresentazioneBit("0010");
        val2_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 2 && programmaPrecedente.getProgramma() == 4) {
            val2_mesi.setSelezionato(1);
        }

        RigaScelte val3_mesi = new RigaScelte();
        val3_mesi.setDescrizione(getString(R.string.marzo));
        val3_mesi.setRappresentazioneBit("0011");
        val3_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 3 && programmaPrecedente.getProgramma() == 4) {
            val3_mesi.setSelezionato(1);
        }

        RigaScelte val4_mesi = new RigaScelte();
        val4_mesi.setDescrizione(getString(R.string.aprile));
        val4_mesi.setRappresentazioneBit("0100");
        val4_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 4 && programmaPrecedente.getProgramma() == 4) {
            val4_mesi.setSelezionato(1);
        }

        RigaScelte val5_mesi = new RigaScelte();
        val5_mesi.setDescrizione(getString(R.string.maggio));
        val5_mesi.setRappresentazioneBit("0101");
        val5_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 5 && programmaPrecedente.getProgramma() == 4) {
            val5_mesi.setSelezionato(1);
        }

        RigaScelte val6_mesi = new RigaScelte();
        val6_mesi.setDescrizione(getString(R.string.giugno));
        val6_mesi.setRappresentazioneBit("0110");
        val6_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 6 && programmaPrecedente.getProgramma() == 4) {
            val6_mesi.setSelezionato(1);
        }

        RigaScelte val7_mesi = new RigaScelte();
        val7_mesi.setDescrizione(getString(R.string.luglio));
        val7_mesi.setRappresentazioneBit("0111");
        val7_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 7 && programmaPrecedente.getProgramma() == 4) {
            val7_mesi.setSelezionato(1);
        }

        RigaScelte val8_mesi = new RigaScelte();
        val8_mesi.setDescrizione(getString(R.string.agosto));
        val8_mesi.setRappresentazioneBit("1000");
        val8_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 8 && programmaPrecedente.getProgramma() == 4) {
            val8_mesi.setSelezionato(1);
        }

        RigaScelte val9_mesi = new RigaScelte();
        val9_mesi.setDescrizione(getString(R.string.settembre));
        val9_mesi.setRappresentazioneBit("1001");
        val9_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 9 && programmaPrecedente.getProgramma() == 4) {
            val9_mesi.setSelezionato(1);
        }

        RigaScelte val10_mesi = new RigaScelte();
        val10_mesi.setDescrizione(getString(R.string.ottobre));
        val10_mesi.setRappresentazioneBit("1010");
        val10_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 10 && programmaPrecedente.getProgramma() == 4) {
            val10_mesi.setSelezionato(1);
        }

        RigaScelte val11_mesi = new RigaScelte();
        val11_mesi.setDescrizione(getString(R.string.novembre));
        val11_mesi.setRappresentazioneBit("1011");
        val11_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 11 && programmaPrecedente.getProgramma() == 4) {
            val11_mesi.setSelezionato(1);
        }

        RigaScelte val12_mesi = new RigaScelte();
        val12_mesi.setDescrizione(getString(R.string.dicembre));
        val12_mesi.setRappresentazioneBit("1100");
        val12_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 12 && programmaPrecedente.getProgramma() == 4) {
            val12_mesi.setSelezionato(1);
        }

        //tutti i mesi
        RigaScelte val13_mesi = new RigaScelte();
        val13_mesi.setDescrizione(getString(R.string.tutti));
        val13_mesi.setRappresentazioneBit("0000");
        val13_mesi.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffFINEMese() == 0 && programmaPrecedente.getProgramma() == 4) {
            val13_mesi.setSelezionato(1);
        }

        elenco_opzioni_mese.add(val1_mesi);
        elenco_opzioni_mese.add(val2_mesi);
        elenco_opzioni_mese.add(val3_mesi);
        elenco_opzioni_mese.add(val4_mesi);
        elenco_opzioni_mese.add(val5_mesi);
        elenco_opzioni_mese.add(val6_mesi);
        elenco_opzioni_mese.add(val7_mesi);
        elenco_opzioni_mese.add(val8_mesi);
        elenco_opzioni_mese.add(val9_mesi);
        elenco_opzioni_mese.add(val10_mesi);
        elenco_opzioni_mese.add(val11_mesi);
        elenco_opzioni_mese.add(val12_mesi);
        elenco_opzioni_mese.add(val13_mesi);


        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a start over all months the end may only cover all months too, so the
                // dialog is not offered.
                if (programma.getOnOffINIZIOMese() != 0) {
                    showChangeMeseDialog(0);
                }
            }
        });

        // Runs after the marking above, so for a start month of 0 it overrides any stored end
        // month and leaves only the "tutti" row marked, matching the locked month row.
        if (programma.getOnOffINIZIOMese() == 0) {
            //annullo la selezione precedente
            for (int k = 0; k < elenco_opzioni_mese.size(); k++) {
                elenco_opzioni_mese.get(k).setSelezionato(0);
            }

            elenco_opzioni_mese.get(12).setSelezionato(1);

        }


        // Needs the month list, which exists by now. The year list at this point is still the
        // empty one created earlier, so a February end gets 28 days here; later CaricaGiorni
        // calls, after CaricaAnni, take the marked year into account.
        CaricaGiorni(0);


        // Fills the year list from the start year; the year dialog and the save handler read the
        // list this call builds.
        CaricaAnni(0);

        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start year of 17 fixes the end year to the same row, so no year dialog is
                // offered.
                if (programma.getOnOffINIZIOAnno() != 17) {
                    showChangeAnnoDialog(0);
                }
            }
        });


        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onTimeSet changes cal1 and the flag; the chosen 24-hour values stay in cal1
                // for save and the label shows them through sdf_ora, so 21 and 0 give 21:00.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String ora_selezionata = sdf_ora.format(cal1.getTime());
                                tvoreminuti.setText(ora_selezionata);
                                ore_minuti_scelto = true;
                            }
                        })
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");
            }
        });


        //salva
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save first finds the first marked row in each single-choice list; a list with no
                // mark leaves its variable null, which the check below reports as missing input.
                RigaScelte rigascelta_tipodata = null;
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        rigascelta_tipodata = elenco_opzioni_tipo_data.get(i);
                        break;
                    }

                }
                RigaScelte rigascelta_mesi = null;
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if (elenco_opzioni_mese.get(i).getSelezionato() == 1) {
                        rigascelta_mesi = elenco_opzioni_mese.get(i);
                        break;
                    }
                }

                RigaScelte rigascelta_anni = null;
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                        rigascelta_anni = elenco_opzioni_anni.get(i);
                        break;
                    }

                }

                // The hour and minute are the picker's values, the stored end time when editing,
                // or the clock time at creation; the flag tested below tells whether they may be
                // used.
                int ore = cal1.get(Calendar.HOUR_OF_DAY);
                int minuti = cal1.get(Calendar.MINUTE);

                // A day of month is looked for only with the "110" date type or the "101" type;
                // for the weekday types it stays null, which later sends save down the weekday
                // branch.
                RigaScelte rigascelta_giorno_da_data = null;
                if (rigascelta_tipodata != null) {
                    if (rigascelta_tipodata.getRappresentazioneBit().equals("110") || rigascelta_tipodata.getRappresentazioneBit().equals("101")) {
                        for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                            if (elenco_opzioni_giorno_da_data.get(i).getSelezionato() == 1) {
                                rigascelta_giorno_da_data = elenco_opzioni_giorno_da_data.get(i);
                            }

                        }
                    }
                }

                // Input is missing when there is neither a day of month nor any weekday, or no
                // year, month or type is marked, or no time was set; any of these shows
                // warning_vacanze and programma is not touched.
                if (((rigascelta_giorno_da_data == null) && (giorni_selezionati.isEmpty())) || (rigascelta_anni == null) || (rigascelta_mesi == null) || (rigascelta_tipodata == null) || (!ore_minuti_scelto)) {
                    new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                            .setTitle(R.string.info)
                            .setMessage(R.string.warning_vacanze)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // The end fields are written into programma before the checks, so a refused
                    // save still leaves them in the object. Each bit string is parsed as binary:
                    // month "1010" gives 10 and type "101" gives 5.
                    programma.setOnOffFINEMinuti(minuti);
                    programma.setOnOffFINEOre(ore);
                    programma.setOnOffFINEMese(Integer.parseInt(rigascelta_mesi.getRappresentazioneBit(), 2));
                    programma.setOnOffFINEAnno(Integer.parseInt(rigascelta_anni.getRappresentazioneBit(), 2));
                    programma.setTipoDataFINE(Integer.parseInt(rigascelta_tipodata.getRappresentazioneBit(), 2));

                    boolean uscita = true;
                    errore_giorni_multipli = errore_giorni_multipli_fine = errore_numero_giorni = errore_max_giorni = false;

                    // Builds one character per weekday row, Monday first: Monday and Wednesday
                    // marked give "1010000". Reversing gives "0000101", the Sunday-first order of
                    // the decoded strings read in onCreate.
                    if (rigascelta_giorno_da_data == null) {
                        String giorni = "";
                        for (int i = 0; i < elenco_opzioni_giorno.size(); i++) {
                            if (elenco_opzioni_giorno.get(i).getSelezionato() == 1) {
                                giorni += "1";
                            } else {
                                giorni += "0";
                            }
                        }

                        //adesso effetto scambio/rotazione a seconda di quello scelto
                        StringBuffer buffer = new StringBuffer(giorni);
                        String newString = buffer.reverse().toString();
                        String ultimo_carattere = newString.substring(0, 1);
                        String prima_parte = newString.substring(1);
                        String giorno_aggiornato = prima_parte + ultimo_carattere;

                        // The Sunday-first string and the clock's giorno1 setting go to
                        // encodeWeekForChosenDayOne, and its result is what programma stores as
                        // end days; the checks below count the '1' characters of that stored
                        // string.
                        String giorni_rotati = programma.encodeWeekForChosenDayOne(newString, memo.getParametrizzazioneOrologio().getGiorno1());

                        programma.setOnOffFINEGiorno(giorni_rotati);

                        // An end sharing start type, year and month is accepted here only when its
                        // stored days equal the start's. For example, start and end both type 0 in
                        // month 3 of the same year, with Monday at the start and Friday at the
                        // end, clear uscita; a different month keeps it true.
                        if ((programma.getTipoDataINIZIO() != programma.getTipoDataFINE()) || (programma.getOnOffINIZIOAnno() != programma.getOnOffFINEAnno()) || (programma.getOnOffINIZIOMese() != programma.getOnOffFINEMese()) || (programma.getOnOffINIZIOGiorno().equals(giorni_rotati))) {
                            uscita = true;
                        } else {
                            uscita = false;
                        }
                    } else {
                        // For a date, the day row's own bit string is encoded the same way; uscita
                        // stays true here, so only the checks below can refuse a date end.
                        String giorni_rotati = programma.encodeWeekForChosenDayOne(rigascelta_giorno_da_data.getRappresentazioneBit(), memo.getParametrizzazioneOrologio().getGiorno1());
                        programma.setOnOffFINEGiorno(giorni_rotati);
                    }

                    // Row 12 is "tutti", so the stored end month is set to 0 whenever that row is
                    // marked.
                    if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                        programma.setOnOffFINEMese(0);
                    }


                    // A start on a fixed date (type 6) with a weekday end may name only one end
                    // day; for example, end days Monday and Friday give num 2 and set
                    // errore_giorni_multipli.
                    if (programma.getTipoDataINIZIO() == 6 && programma.getTipoDataFINE() <= 4) {
                        char[] giorni_caratteri = programma.getOnOffFINEGiorno().toCharArray();
                        int num = 0;
                        for (int i = 0; i < giorni_caratteri.length; i++) {
                            if (giorni_caratteri[i] == '1') num++;
                        }
                        if (num > 1) {
                            uscita = false;
                            errore_giorni_multipli = true;
                        }
                    }

                    // The opposite pairing: a weekday start (types 0 to 4) with an end of type 5
                    // or 6 must have a single start day, so two start days set
                    // errore_giorni_multipli_fine.
                    if ((programma.getTipoDataINIZIO() <= 4) && (programma.getTipoDataFINE() >= 5)) {
                        char[] giorni_caratteri = programma.getOnOffINIZIOGiorno().toCharArray();
                        int num = 0;
                        for (int i = 0; i < giorni_caratteri.length; i++) {
                            if (giorni_caratteri[i] == '1') num++;
                        }
                        if (num > 1) {
                            uscita = false;
                            errore_giorni_multipli_fine = true;
                        }
                    }

                    // With weekdays at both ends, the end must name as many days as the start. For
                    // example, a start of Mon+Tue and an end of Fri alone is rejected.
                    if ((rigascelta_giorno_da_data == null) && (programma.getTipoDataINIZIO() <= 4)) {
                        char[] giorni_caratteri1 = programma.getOnOffINIZIOGiorno().toCharArray();
                        int num1 = 0;
                        for (int i = 0; i < giorni_caratteri1.length; i++) {
                            if (giorni_caratteri1[i] == '1') num1++;
                        }

                        char[] giorni_caratteri2 = programma.getOnOffFINEGiorno().toCharArray();
                        int num2 = 0;
                        for (int i = 0; i < giorni_caratteri2.length; i++) {
                            if (giorni_caratteri2[i] == '1') num2++;
                        }
                        if (num1 != num2) {
                            uscita = false;
                            errore_numero_giorni = true;
                        }
                    }

                    // A date end under all months may not pass day 28, the length of the shortest
                    // month: day 30 sets errore_max_giorni while day 28 passes. The decoded end
                    // day is parsed as binary for the comparison.
                    if ((rigascelta_mesi.getRappresentazioneBit().equals("0000")) && (rigascelta_tipodata.getRappresentazioneBit().equals("110"))) {
                        if (Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) > 28) {
                            uscita = false;
                            errore_max_giorni = true;
                        }
                    }


                    if (uscita) {
                        // The message string is built from programma after every setter above has
                        // run, so it carries the new end values.
                        String chiave_compressa = programma.generaMessaggioScrittura();
                        //salvo il programma nel database e apro l'elenco dei programmi
                        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammiVacanzeFine.this);
                        // A new programme takes a free row: this memo's rows with TipoMessaggio at
                        // least 100, the fixed Messaggio value and no saved data, sorted so the
                        // lowest TipoMessaggio comes first.
                        if (modifica == 0) {
                            //scrivo sul database e aggiungo il programma, prendo il valore per fare l'update di Tipo
                            Cursor cursor = dataBaseHelper.queryDb("select * from MessaggiMemo where MemoAddress ='" + memo.getAddressMemo() + "' and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // With no free row the handler returns without any message; the screen
                            // stays open and nothing is written.
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            int TipoMessaggio = cursor.getInt(cursor.getColumnIndex("TipoMessaggio"));
                            // The chosen row receives the message and the flags Sincronizzato=0,
                            // CreatoDaApp=1 and Stato=0, the same values the edit path writes.
                            dataBaseHelper.updateDb("Update MessaggiMemo set DatiSalvati='" + chiave_compressa + "',Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress='" + memo.getAddressMemo() + "' and TipoMessaggio=" + TipoMessaggio);
                        } else {
                            String chiave_da_sostituire = chiave_compressa;
                            // Editing rewrites the existing row of this memo identified by the
                            // programme's IdMessaggio, setting the same flags.
                            dataBaseHelper.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati='" + chiave_da_sostituire + "' where MemoAddress='" + memo.getAddressMemo() + "' and IdMessaggio=" + programma.getIdMessaggio());
                        }
                        // After the write, ElencoProgrammi opens with the memo; CLEAR_TOP closes
                        // the screens above an instance already in the task, this one included.
                        Intent intent = new Intent(ProgrammiVacanzeFine.this, ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO", memo);
                        startActivity(intent);
                    } else {
                        // Only the first matching error message is shown, in this priority order.
                        // The plain warning covers an end in the same period on other days.
                        if (errore_giorni_multipli) {
                            new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.warning_vacanze_fine_giorni)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (errore_giorni_multipli_fine) {
                            new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.warning_vacanze_fine_giorni_fine)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (errore_numero_giorni) {
                            new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.warning_numero_giorni)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (errore_max_giorni) {
                            new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.warning_giorni_max_mese)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            new AlertDialog.Builder(ProgrammiVacanzeFine.this)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.warning_vacanze_fine)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                }

            }
        });

        //in caso di modifica devono essere caricati questi parametri
        if (modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            // Placed at the end of onCreate so every list above is already built; the labels are
            // filled from the stored end values only when editing a programme whose predecessor is
            // type 4.
            tvtipodata.setText(programma.getDescrizioneTipoDataFine());
            tvmese.setText(programma.getDescrizoneOnOffFineMese());
            // Years up to 17 show "tutti", matching the label CaricaAnni gives row 17; higher
            // years show their number.
            if (programma.getOnOffFINEAnno() <= 17) {
                tvanno.setText(R.string.tutti);
            } else {
                tvanno.setText("" + programma.getOnOffFINEAnno());
            }
            // Weekday types list the stored days Monday to Sunday, joined with " - " and no
            // separator after the last name.
            if (programma.getTipoDataFINE() <= 4) {
                ArrayList<String> giorni = OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                String giornistr = "";
                for (int i = 0; i < giorni.size(); i++) {
                    if (i == giorni.size() - 1) {
                        giornistr += giorni.get(i);
                    } else {
                        giornistr += giorni.get(i) + " - ";
                    }
                }
                tvgiorno.setText(giornistr);
            } else {
                ore_minuti_scelto = true;
                // Date types show the day number, taken by parsing the decoded end day as binary.
                tvgiorno.setText(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) + "");
            }
            // The time label is rebuilt from the stored end hour and minute, each passed through
            // Util.intToStringWithZeroes with width 2 and joined by ":".
            tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));
        }


    }


    /**
     * Turns a Sunday-first day string into names in Monday-to-Sunday order: the tests collect
     * names from index 0 (Sunday) to index 6 (Monday) and the reverse flips them. For "1000001",
     * Sunday then Monday are collected and Monday, Sunday is returned. The string needs at least
     * seven characters; any character other than '1' means the day is absent.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String giorni) {
        char[] presenzagiorni = giorni.toCharArray();
        ArrayList<String> elenco_giorni = new ArrayList<>();

        //inverso

        if (presenzagiorni[0] == '1')
            elenco_giorni.add(getString(R.string.domenica));
        if (presenzagiorni[1] == '1')
            elenco_giorni.add(getString(R.string.sabato));
        if (presenzagiorni[2] == '1')
            elenco_giorni.add(getString(R.string.venerdi));
        if (presenzagiorni[3] == '1')
            elenco_giorni.add(getString(R.string.giovedi));
        if (presenzagiorni[4] == '1')
            elenco_giorni.add(getString(R.string.mercoledi));
        if (presenzagiorni[5] == '1')
            elenco_giorni.add(getString(R.string.martedi));
        if (presenzagiorni[6] == '1')
            elenco_giorni.add(getString(R.string.lunedi));


        Collections.reverse(elenco_giorni);

        return elenco_giorni;
    }


    /**
     * Replaces elenco_opzioni_giorno_da_data with a new list on every call, so marks in the old
     * list are lost and any adapter made earlier still points to it; the day-of-month dialog
     * creates its adapter afresh each time it opens. accoda is 0 only for the first load from
     * onCreate.
     */
    public void CaricaGiorni(int accoda) {
        elenco_opzioni_giorno_da_data = new ArrayList<>();
        int numero_giorni = 31;

        // Rows 3, 5, 8 and 10 are April, June, September and November, which get 30 days; every
        // other month, and "tutti", keeps 31.
        if (elenco_opzioni_mese.get(3).getSelezionato() == 1 || elenco_opzioni_mese.get(5).getSelezionato() == 1 || elenco_opzioni_mese.get(8).getSelezionato() == 1 || elenco_opzioni_mese.get(10).getSelezionato() == 1) {
            numero_giorni = 30;
        }

        // For February (row 1) the marked year's description plus 2000 is passed to
        // Util.isLeapYear, so row "24" is tested as 2024; true gives 29 days. No marked year, or
        // the "tutti" row whose label does not parse, gives 28.
        if (elenco_opzioni_mese.get(1).getSelezionato() == 1) {
            //ottiene l'anno
            int anno = 2017;
            boolean presente_anno = false;
            for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                    try {
                        anno = 2000 + Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                        presente_anno = true;
                        break;
                    } catch (Exception e) {
                        anno = 2017;
                        break;
                    }
                }
            }
            if (presente_anno && Util.isLeapYear(anno)) {
                numero_giorni = 29;
            } else {
                numero_giorni = 28;
            }
        }


        // Each row shows its day number and carries Util.intToBin(i, 7) as its bit string, which
        // save encodes directly for date ends.
        for (int i = 1; i <= numero_giorni; i++) {
            RigaScelte val = new RigaScelte();
            val.setDescrizione(i + "");
            val.setRappresentazioneBit(Util.intToBin(i, 7));
            val.setSelezionato(0);

            // When accoda is 0 (first load) for a new programme, the day matching the clock's
            // daylight-saving start day is preselected if that start uses the "110" type.
            if ((accoda == 0) && (modifica == 0) && (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110")) && (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno() == i)) {
                val.setSelezionato(1);
            }

            // When editing a programme whose predecessor is type 4, the row equal to the decoded
            // stored end day, read as binary, is marked again, so a rebuild keeps the stored day.
            if (modifica == 1 && programmaPrecedente.getProgramma() == 4 && (Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) == i)) {
                val.setSelezionato(1);
            }

            elenco_opzioni_giorno_da_data.add(val);
        }

    }


    /**
     * Rows run from the start year up to 99, so the end can never fall in an earlier year: a start
     * year of 24 gives 76 rows, 24 to 99. A start year above 99 leaves the list empty, which save
     * reports as missing input. Row 17 is labelled "tutti" instead of its number.
     */
    public void CaricaAnni(int accoda) {
        elenco_opzioni_anni = new ArrayList<>();

        for (int p = programma.getOnOffINIZIOAnno(); p <= 99; p++) {
            RigaScelte val = new RigaScelte();
            if (p == 17) {
                val.setDescrizione(getString(R.string.tutti));

            } else {
                val.setDescrizione(p + "");
            }
            val.setRappresentazioneBit(Util.intToBin(p, 7));
            val.setSelezionato(0);
            if (modifica == 1 && programmaPrecedente.getProgramma() == 4 && (programma.getOnOffFINEAnno() == p)) {
                val.setSelezionato(1);
            }
            elenco_opzioni_anni.add(val);
        }

        // With start year 17 the loop began at 17, so row 0 is that same "tutti" row; every other
        // mark, including a stored one, is cleared so only it is chosen.
        if (programma.getOnOffINIZIOAnno() == 17) {
            //annullo la selezione precedente
            for (int k = 0; k < elenco_opzioni_anni.size(); k++) {
                elenco_opzioni_anni.get(k).setSelezionato(0);
            }

            elenco_opzioni_anni.get(0).setSelezionato(1);

        }

    }


    /**
     * Single-choice dialog over the seven date types, sized to 80% of the screen width and height;
     * the four dialogs below use the same layout and sizing.
     */
    public void showChangeTipoDataDialog(int accoda) {
        final Dialog dialog = new Dialog(ProgrammiVacanzeFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes only through the confirm or close controls. Closing without confirming
        // puts back the marks the list had on opening.
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8f);
        layoutParams.height = (int) (height * 0.8f);


        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);

        final ListView lvInfoInviate = (ListView) dialog.findViewById(R.id.lvScelta);
        final TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        final ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaTipoData = new AdapterDialogScelta(ProgrammiVacanzeFine.this, elenco_opzioni_tipo_data);

        lvInfoInviate.setAdapter(adapterDialogSceltaTipoData);

        // A tap clears every mark and marks the tapped row, so at most one type is chosen; the
        // screen label changes only on confirm.
        lvInfoInviate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int k = 0; k < elenco_opzioni_tipo_data.size(); k++) {
                    elenco_opzioni_tipo_data.get(k).setSelezionato(0);
                }
                elenco_opzioni_tipo_data.get(position).setSelezionato(1);

                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm applies the marked type and resets what depends on it: "110" enables the
                // day row and empties the day text, "101" greys it and picks the last day, the
                // weekday types enable it. Both "110" and the weekday types clear the weekday
                // marks and giorni_selezionati, so no days chosen under another type are kept.
                for (int k = 0; k < elenco_opzioni_tipo_data.size(); k++) {
                    if (elenco_opzioni_tipo_data.get(k).getSelezionato() == 1) {
                        tvtipodata.setText(elenco_opzioni_tipo_data.get(k).getDescrizione());
                        if (elenco_opzioni_tipo_data.get(k).getRappresentazioneBit().equals("110")) {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));

                            // Whether editing or not, the month row is disabled and grey when the
                            // start month is 0, otherwise enabled and white.
                            if (modifica == 1) {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }

                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);
                            for (int i1 = 0; i1 < elenco_opzioni_giorno.size(); i1++) {
                                elenco_opzioni_giorno.get(i1).setSelezionato(0);
                            }

                            giorni_selezionati.clear();

                        } else if (elenco_opzioni_tipo_data.get(k).getRappresentazioneBit().equals("101")) {
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                            // For "101" the day is fixed to the last row of the rebuilt list, such
                            // as 30 for April or 28 for February when no leap year is found, and
                            // the day row cannot be tapped.
                            CaricaGiorni(1);
                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                            // Under all months the label names the last day of every month instead
                            // of a number.
                            if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                                tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                            } else {
                                tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                            }

                        } else {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));

                            if (modifica == 1) {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));

                                }
                            } else {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }

                            tvgiorno.setText(getString(R.string.seleziona_giorno));

                            CaricaGiorni(1);
                            giorni_selezionati.clear();
                            for (int l = 0; l < elenco_opzioni_giorno.size(); l++) {
                                elenco_opzioni_giorno.get(l).setSelezionato(0);
                            }
                        }

                    }
                }
                // If no row is marked, confirm changes nothing and just closes the dialog.
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Multi-choice dialog over the seven weekday rows; it opens for every type except the "110"
     * date type.
     */
    public void showChangeGiorno1Dialog(int accoda) {
        final Dialog dialog = new Dialog(ProgrammiVacanzeFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8f);
        layoutParams.height = (int) (height * 0.8f);


        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);

        final ListView lvInfoInviate = (ListView) dialog.findViewById(R.id.lvScelta);
        final TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        final ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing calls ripristinaSelezione and leaves giorni_selezionati alone, since
                // only confirm rebuilds it.
                adapterDialogSceltaGiorno.ripristinaSelezione();
                dialog.cancel();

            }
        });


        adapterDialogSceltaGiorno = new AdapterDialogScelta(ProgrammiVacanzeFine.this, elenco_opzioni_giorno);

        lvInfoInviate.setAdapter(adapterDialogSceltaGiorno);

        lvInfoInviate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the tapped row, so any number of weekdays can be marked, none
                // included.
                if (elenco_opzioni_giorno.get(position).getSelezionato() == 1) {
                    elenco_opzioni_giorno.get(position).setSelezionato(0);
                } else {
                    elenco_opzioni_giorno.get(position).setSelezionato(1);
                }

                adapterDialogSceltaGiorno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm rebuilds giorni_selezionati from the marks in Monday-to-Sunday order and
                // shows the names joined by "-"; with no marks the label is empty and save will
                // report a missing day.
                giorni_selezionati.clear();

                for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                    if (elenco_opzioni_giorno.get(k).getSelezionato() == 1) {
                        giorni_selezionati.add(elenco_opzioni_giorno.get(k));
                    }
                }


                String testo = "";
                for (int l = 0; l < giorni_selezionati.size(); l++) {
                    if (l == 0) {
                        testo += giorni_selezionati.get(l).getDescrizione();
                    } else {
                        testo += "-" + giorni_selezionati.get(l).getDescrizione();
                    }
                }

                tvgiorno.setText(testo);

                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Single-choice dialog over the day-of-month list, used only while the "110" date type is
     * marked.
     */
    public void showChangeGiorno1DialogAlternativo(int accoda) {

        final Dialog dialog = new Dialog(ProgrammiVacanzeFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8f);
        layoutParams.height = (int) (height * 0.8f);


        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);

        final ListView lvInfoInviate = (ListView) dialog.findViewById(R.id.lvScelta);
        final TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        final ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });


        // A fresh adapter each time means the dialog always wraps the list CaricaGiorni built
        // last, not one replaced by a later rebuild.
        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(ProgrammiVacanzeFine.this, elenco_opzioni_giorno_da_data);

        lvInfoInviate.setAdapter(adapterDialogSceltaGiornoDaData);

        lvInfoInviate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int k = 0; k < elenco_opzioni_giorno_da_data.size(); k++) {
                    elenco_opzioni_giorno_da_data.get(k).setSelezionato(0);
                }
                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);

                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only updates the label; the mark set by the tap is what save reads.
                for (int k = 0; k < elenco_opzioni_giorno_da_data.size(); k++) {
                    if (elenco_opzioni_giorno_da_data.get(k).getSelezionato() == 1) {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(k).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Single-choice dialog over the thirteen month rows; confirming also resets the day choice,
     * because the new month can change how many days there are.
     */
    public void showChangeMeseDialog(int accoda) {

        final Dialog dialog = new Dialog(ProgrammiVacanzeFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8f);
        layoutParams.height = (int) (height * 0.8f);


        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);

        final ListView lvInfoInviate = (ListView) dialog.findViewById(R.id.lvScelta);
        final TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        final ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaMese = new AdapterDialogScelta(ProgrammiVacanzeFine.this, elenco_opzioni_mese);

        lvInfoInviate.setAdapter(adapterDialogSceltaMese);

        lvInfoInviate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int k = 0; k < elenco_opzioni_mese.size(); k++) {
                    elenco_opzioni_mese.get(k).setSelezionato(0);
                }
                elenco_opzioni_mese.get(position).setSelezionato(1);

                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int k = 0; k < elenco_opzioni_mese.size(); k++) {
                    if (elenco_opzioni_mese.get(k).getSelezionato() == 1) {
                        tvmese.setText(elenco_opzioni_mese.get(k).getDescrizione());
                    }
                }

                // In edit mode the stored end days become "0" and every weekday and day-of-month
                // mark is cleared, along with giorni_selezionati; any exception is only printed.
                if (modifica == 1) {
                    try {
                        programma.setOnOffFINEGiorno("0");
                        for (int l = 0; l < elenco_opzioni_giorno.size(); l++) {
                            elenco_opzioni_giorno.get(l).setSelezionato(0);
                        }
                        giorni_selezionati.clear();
                        for (int l = 0; l < elenco_opzioni_giorno_da_data.size(); l++) {
                            elenco_opzioni_giorno_da_data.get(l).setSelezionato(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The day list is rebuilt for the new month length, so choosing April leaves 30
                // rows.
                CaricaGiorni(1);

                // With the date type (row 6) the label asks for a new day; with the "101" type
                // (row 5) the last day of the rebuilt list is marked again and shown.
                if (elenco_opzioni_tipo_data.get(6).getSelezionato() == 1) {
                    tvgiorno.setText(getString(R.string.seleziona_giorno));
                } else if (elenco_opzioni_tipo_data.get(5).getSelezionato() == 1) {
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                    if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                        tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    } else {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                    }
                }

                RigaScelte rigascelta_tipodata = null;
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        rigascelta_tipodata = elenco_opzioni_tipo_data.get(i);
                        break;
                    }

                }


                // The "101" handling runs once more here and also greys the day row. When no type
                // is marked the lookup is null, the call throws and the empty catch skips the
                // block, leaving the day row as it was.
                try {
                    if (rigascelta_tipodata.getRappresentazioneBit().equals("101")) {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        } else {
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                        }
                    }
                } catch (Exception e) {
                }
                dialog.cancel();
            }

        });

        dialog.show();
    }


    /**
     * Single-choice dialog over the year rows; confirming a year always resets the day choice,
     * since February's length depends on the year.
     */
    public void showChangeAnnoDialog(int accoda) {

        final Dialog dialog = new Dialog(ProgrammiVacanzeFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8f);
        layoutParams.height = (int) (height * 0.8f);


        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);

        final ListView lvInfoInviate = (ListView) dialog.findViewById(R.id.lvScelta);
        final TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        final ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaAnno.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaAnno = new AdapterDialogScelta(ProgrammiVacanzeFine.this, elenco_opzioni_anni);

        lvInfoInviate.setAdapter(adapterDialogSceltaAnno);

        lvInfoInviate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int k = 0; k < elenco_opzioni_anni.size(); k++) {
                    elenco_opzioni_anni.get(k).setSelezionato(0);
                }
                elenco_opzioni_anni.get(position).setSelezionato(1);

                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int k = 0; k < elenco_opzioni_anni.size(); k++) {
                    if (elenco_opzioni_anni.get(k).getSelezionato() == 1) {
                        tvanno.setText(elenco_opzioni_anni.get(k).getDescrizione());
                    }
                }

                // In edit mode the stored end days become "0" and the weekday and day-of-month
                // marks are cleared; in both modes the lines after this clear the weekday marks
                // and giorni_selezionati again.
                if (modifica == 1) {
                    try {
                        programma.setOnOffFINEGiorno("0");
                        for (int l = 0; l < elenco_opzioni_giorno.size(); l++) {
                            elenco_opzioni_giorno.get(l).setSelezionato(0);
                        }

                        for (int l = 0; l < elenco_opzioni_giorno_da_data.size(); l++) {
                            elenco_opzioni_giorno_da_data.get(l).setSelezionato(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                tvgiorno.setText(getString(R.string.seleziona_giorno));

                // Rebuilding here uses the newly marked year, so a February end grows to 29 days
                // when Util.isLeapYear accepts that year.
                CaricaGiorni(1);

                for (int i1 = 0; i1 < elenco_opzioni_giorno.size(); i1++) {
                    elenco_opzioni_giorno.get(i1).setSelezionato(0);
                }

                giorni_selezionati.clear();

                RigaScelte rigascelta_tipodata = null;
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        rigascelta_tipodata = elenco_opzioni_tipo_data.get(i);
                        break;
                    }

                }

                // Same "101" handling as in the month dialog: the last day is marked and the day
                // row greyed, while a null type is skipped through the empty catch.
                try {
                    if (rigascelta_tipodata.getRappresentazioneBit().equals("101")) {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        } else {
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                        }
                    }
                } catch (Exception e) {

                }
                dialog.cancel();
            }

        });

        dialog.show();
    }


}
