/*
 * Activity screen that collects the start settings of a program (date type, weekday set or day of
 * month, month, year and hour:minute), writes them into the ModelProgramma received in the intent
 * and then opens ProgrammiVacanzeFine with it. onCreate builds the option lists as RigaScelte
 * rows, and their selection flags are the shared state that every dialog edits in place. Each
 * dialog refreshes the visible labels, and CaricaGiorni runs again whenever a change of month,
 * year or date type changes the valid day range. Every row carries a binary string that the save
 * handler parses in base 2 into the program's numeric fields. When MODIFICA is 1 and the previous
 * program's getProgramma() is 4, the lists and labels start from the values already stored in the
 * program. Saving is refused with a warning until every part is chosen, and also when a fixed date
 * above 28 is combined with every month.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class ProgrammiVacanzeInizio extends AppCompatActivity {
    ImageView ivBack;
    /**
     * Each dialog builds its adapter anew every time it opens, over the same list, so the choices
     * live in the RigaScelte rows and carry over from one opening to the next.
     */
    AdapterDialogScelta adapterDialogSceltaTipoData;
    AdapterDialogScelta adapterDialogSceltaGiorno;
    AdapterDialogScelta adapterDialogSceltaGiornoDaData;
    AdapterDialogScelta adapterDialogSceltaMese;
    AdapterDialogScelta adapterDialogSceltaAnno;
    View appBarLayout;
    TextView tvAppBar;
    TextView tvmese;
    TextView tvgiorno;
    TextView tvtipodata;
    TextView tvoreminuti;
    TextView tvanno;
    LinearLayout llmese;
    LinearLayout llanno;
    LinearLayout llgiorno;
    LinearLayout lltipodata;
    LinearLayout lloreminuti;
    /**
     * The object being filled in; the save handler writes every start field into it and forwards
     * it, so its state when ProgrammiVacanzeFine opens is what matters.
     */
    ModelProgramma programma;
    /**
     * Read only when modifica is 1; only when its getProgramma() returns 4 are the stored start
     * values preloaded into the lists and labels.
     */
    ModelProgramma programmaPrecedente;
    /**
     * Formats only the hour and minute of cal1 for the time label.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    TextView tvSalva;
    ModelMemo memo;
    /**
     * Seven date types in fixed order; other code relies on index 5 being the "101" row and index
     * 6 the "110" row.
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;
    /**
     * Weekday rows from Monday to Sunday, multi-select; the save handler builds its weekday mask
     * from this order.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno;
    /**
     * Rows for days 1..N of the selected month, rebuilt by every CaricaGiorni call; single-select
     * and read at save only for date types "101" and "110".
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data;
    /**
     * Thirteen rows, January to December at indices 0 to 11 and the "0000" row for every month at
     * index 12; CaricaGiorni and the dialogs address rows by these indices.
     */
    ArrayList<RigaScelte> elenco_opzioni_mese;
    /**
     * Weekdays confirmed in the weekday dialog, or preloaded in edit mode; the save check reads
     * only whether it is empty, and the type, year and (in edit mode) month dialogs clear it.
     */
    ArrayList<RigaScelte> giorni_selezionati = new ArrayList<>();
    /**
     * Replaced by CaricaAnni; until then it holds the empty list created in onCreate.
     */
    private ArrayList<RigaScelte> elenco_opzioni_anni;
    /**
     * Only its hour and minute are used; the date part is ignored by the save handler.
     */
    Calendar cal1;
    /**
     * Must be true before saving; set by the time picker, or at startup in edit mode because the
     * stored time is already loaded into cal1.
     */
    boolean ore_minuti_scelto = false;
    /**
     * 1 means an existing program is edited; any other value, including the default 0 when the
     * extra is missing, is treated as a new one.
     */
    private int modifica;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_vacanze);
        // programma is dereferenced unconditionally below, so the PROGRAMMA extra must be present;
        // PROGRAMMAPRECEDENTE is read only when MODIFICA is 1.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        modifica = getIntent().getIntExtra("MODIFICA", 0);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.inizio_vacanze);
        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without forwarding programma, although a refused save attempt may already
                // have written fields into it.
                finish();
            }
        });

        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent main = new Intent(getBaseContext(), DettaglioMemo.class);
                main.putExtra("MEMO", memo);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing DettaglioMemo in the task is brought
                // forward and the activities above it, this one included, are finished.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
            }
        });


        tvmese = (TextView) findViewById(R.id.tvmese);
        tvgiorno = (TextView) findViewById(R.id.tvgiorno);
        tvtipodata = (TextView) findViewById(R.id.tvtipodata);
        tvoreminuti = (TextView) findViewById(R.id.tvoreminuti);
        tvanno = (TextView) findViewById(R.id.tvanno);

        llanno = (LinearLayout) findViewById(R.id.llanno);
        llmese = (LinearLayout) findViewById(R.id.llmese);
        llgiorno = (LinearLayout) findViewById(R.id.llgiorno);
        lltipodata = (LinearLayout) findViewById(R.id.lltipodata);
        lloreminuti = (LinearLayout) findViewById(R.id.lloreminuti);

        tvSalva = (TextView) findViewById(R.id.tvSalva);
        tvSalva.setText(getString(R.string.salva));
        // In a new program cal1 holds the current time but ore_minuti_scelto stays false, so the
        // user must pick a time; in edit mode the stored hour and minute are loaded and count as
        // chosen.
        cal1 = Calendar.getInstance();
        if (modifica == 1) {
            cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
            cal1.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());
            ore_minuti_scelto = true;
        }

        elenco_opzioni_tipo_data = new ArrayList<>();
        // Created here, before CaricaAnni fills it, because CaricaGiorni(0) below iterates this
        // list and would fail on null; at that moment it is empty, so February starts at 28 days.
        elenco_opzioni_anni = new ArrayList<>();
        //AGGIUNGO I TIPI DI SCELTA POSSIBILI
        RigaScelte prima_settimana = new RigaScelte();
        prima_settimana.setDescrizione(getString(R.string.prima_settimana));
        prima_settimana.setRappresentazioneBit("000");
        prima_settimana.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 0 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            prima_settimana.setSelezionato(1);
        }

        RigaScelte seconda_settimana = new RigaScelte();
        seconda_settimana.setDescrizione(getString(R.string.seconda_settimana));
        seconda_settimana.setRappresentazioneBit("001");
        seconda_settimana.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 1 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            seconda_settimana.setSelezionato(1);
        }

        RigaScelte terza_settimana = new RigaScelte();
        terza_settimana.setDescrizione(getString(R.string.terza_settimana));
        terza_settimana.setRappresentazioneBit("010");
        terza_settimana.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 2 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            terza_settimana.setSelezionato(1);
        }

        RigaScelte quarta_settimana = new RigaScelte();
        quarta_settimana.setDescrizione(getString(R.string.quarta_settimana));
        quarta_settimana.setRappresentazioneBit("011");
        quarta_settimana.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 3 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            quarta_settimana.setSelezionato(1);
        }

        RigaScelte ultima_settimana = new RigaScelte();
        ultima_settimana.setDescrizione(getString(R.string.ultima_settimana));
        ultima_settimana.setRappresentazioneBit("100");
        ultima_settimana.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 4 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            ultima_settimana.setSelezionato(1);
        }

        RigaScelte ultimo_mese = new RigaScelte();
        ultimo_mese.setDescrizione(getString(R.string.ultimo_mese));
        ultimo_mese.setRappresentazioneBit("101");
        ultimo_mese.setSelezionato(0);
        if (programma.getTipoDataINIZIO() == 5 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            ultimo_mese.setSelezionato(1);
        }

        RigaScelte data = new RigaScelte();
        data.setDescrizione(getString(R.string.data));
        data.setRappresentazioneBit("110");
        data.setSelezionato(0);
        // "110" parses to 6; this row switches the day picker to numeric days of the month.
        if (programma.getTipoDataINIZIO() == 6 && modifica == 1 && programmaPrecedente.getProgramma() == 4) {
            data.setSelezionato(1);
        }

        elenco_opzioni_tipo_data.add(prima_settimana);
        elenco_opzioni_tipo_data.add(seconda_settimana);
        elenco_opzioni_tipo_data.add(terza_settimana);
        elenco_opzioni_tipo_data.add(quarta_settimana);
        elenco_opzioni_tipo_data.add(ultima_settimana);
        elenco_opzioni_tipo_data.add(ultimo_mese);
        elenco_opzioni_tipo_data.add(data);

        //CARICO I VALORI NEL MENU A TENDINA TIPO DATA
        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeTipoDataDialog(0);


            }
        });

        //CARICO I GIORNI DELLA SETTIMANA
        elenco_opzioni_giorno = new ArrayList<>();
        // Stays null if decoding throws; because && short-circuits, the weekday checks below index
        // it only when modifica is 1, the type is week-based and the previous program is 4.
        char[] giorni = null;
        try {
            giorni = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }


        RigaScelte lunedi = new RigaScelte();
        lunedi.setDescrizione(getString(R.string.lunedi));
        lunedi.setRappresentazioneBit("000");
        lunedi.setSelezionato(0);
        // Weekdays are pre-selected only for the week-based date types, 0 to 4. Each selected day
        // is also added to giorni_selezionati, which the save check reads.
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[6] == '1') {
            lunedi.setSelezionato(1);
            giorni_selezionati.add(lunedi);
        }


        RigaScelte martedi = new RigaScelte();
        martedi.setDescrizione(getString(R.string.martedi));
        martedi.setRappresentazioneBit("001");
        martedi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[5] == '1') {
            martedi.setSelezionato(1);
            giorni_selezionati.add(martedi);
        }

        RigaScelte mercoledi = new RigaScelte();
        mercoledi.setDescrizione(getString(R.string.mercoledi));
        mercoledi.setRappresentazioneBit("010");
        mercoledi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[4] == '1') {
            mercoledi.setSelezionato(1);
            giorni_selezionati.add(mercoledi);
        }

        RigaScelte giovedi = new RigaScelte();
        giovedi.setDescrizione(getString(R.string.giovedi));
        giovedi.setRappresentazioneBit("011");
        giovedi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[3] == '1') {
            giovedi.setSelezionato(1);
            giorni_selezionati.add(giovedi);
        }

        RigaScelte venerdi = new RigaScelte();
        venerdi.setDescrizione(getString(R.string.venerdi));
        venerdi.setRappresentazioneBit("100");
        venerdi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[2] == '1') {
            venerdi.setSelezionato(1);
            giorni_selezionati.add(venerdi);
        }

        RigaScelte sabato = new RigaScelte();
        sabato.setDescrizione(getString(R.string.sabato));
        sabato.setRappresentazioneBit("101");
        sabato.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[1] == '1') {
            sabato.setSelezionato(1);
            giorni_selezionati.add(sabato);
        }

        RigaScelte domenica = new RigaScelte();
        domenica.setDescrizione(getString(R.string.domenica));
        domenica.setRappresentazioneBit("110");
        domenica.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 && programmaPrecedente.getProgramma() == 4 && giorni[0] == '1') {
            domenica.setSelezionato(1);
            giorni_selezionati.add(domenica);
        }

        // Monday first: the save handler walks this list in order and then reverses the result, so
        // changing the order changes the stored mask.
        elenco_opzioni_giorno.add(lunedi);
        elenco_opzioni_giorno.add(martedi);
        elenco_opzioni_giorno.add(mercoledi);
        elenco_opzioni_giorno.add(giovedi);
        elenco_opzioni_giorno.add(venerdi);
        elenco_opzioni_giorno.add(sabato);
        elenco_opzioni_giorno.add(domenica);


        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the "110" date type the day row opens the single-choice list of month days;
                // in every other case, including no type chosen yet, it opens the weekday
                // multi-select list.
                if (elenco_opzioni_tipo_data.get(6).getSelezionato() == 1) {
                    showChangeGiorno1DialogAlternativo(0);
                } else {
                    showChangeGiorno1Dialog(0);
                }
            }
        });

        elenco_opzioni_mese = new ArrayList<>();
        // Each month's string is its number in 4-bit binary, e.g. "0011" parses to 3 for March,
        // which is what the save handler stores with setOnOffINIZIOMese.
        RigaScelte gennaio = new RigaScelte();
        gennaio.setDescrizione(getString(R.string.gennaio));
        gennaio.setRappresentazioneBit("0001");
        gennaio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 1 && programmaPrecedente.getProgramma() == 4) {
            gennaio.setSelezionato(1);
        }
        RigaScelte febbraio = new RigaScelte();
        febbraio.setDescrizione(getString(R.string.febbraio));
        febbraio.setRappresentazioneBit("0010");
        febbraio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 2 && programmaPrecedente.getProgramma() == 4) {
            febbraio.setSelezionato(1);
        }
        RigaScelte marzo = new RigaScelte();
        marzo.setDescrizione(getString(R.string.marzo));
        marzo.setRappresentazioneBit("0011");
        marzo.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 3 && programmaPrecedente.getProgramma() == 4) {
            marzo.setSelezionato(1);
        }
        RigaScelte aprile = new RigaScelte();
        aprile.setDescrizione(getString(R.string.aprile));
        aprile.setRappresentazioneBit("0100");
        aprile.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 4 && programmaPrecedente.getProgramma() == 4) {
            aprile.setSelezionato(1);
        }
        RigaScelte maggio = new RigaScelte();
        maggio.setDescrizione(getString(R.string.maggio));
        maggio.setRappresentazioneBit("0101");
        maggio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 5 && programmaPrecedente.getProgramma() == 4) {
            maggio.setSelezionato(1);
        }
        RigaScelte giugno = new RigaScelte();
        giugno.setDescrizione(getString(R.string.giugno));
        giugno.setRappresentazioneBit("0110");
        giugno.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 6 && programmaPrecedente.getProgramma() == 4) {
            giugno.setSelezionato(1);
        }
        RigaScelte luglio = new RigaScelte();
        luglio.setDescrizione(getString(R.string.luglio));
        luglio.setRappresentazioneBit("0111");
        luglio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 7 && programmaPrecedente.getProgramma() == 4) {
            luglio.setSelezionato(1);
        }
        RigaScelte agosto = new RigaScelte();
        agosto.setDescrizione(getString(R.string.agosto));
        agosto.setRappresentazioneBit("1000");
        agosto.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 8 && programmaPrecedente.getProgramma() == 4) {
            agosto.setSelezionato(1);
        }
        RigaScelte settembre = new RigaScelte();
        settembre.setDescrizione(getString(R.string.settembre));
        settembre.setRappresentazioneBit("1001");
        settembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 9 && programmaPrecedente.getProgramma() == 4) {
            settembre.setSelezionato(1);
        }
        RigaScelte ottobre = new RigaScelte();
        ottobre.setDescrizione(getString(R.string.ottobre));
        ottobre.setRappresentazioneBit("1010");
        ottobre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 10 && programmaPrecedente.getProgramma() == 4) {
            ottobre.setSelezionato(1);
        }
        RigaScelte novembre = new RigaScelte();
        novembre.setDescrizione(getString(R.string.novembre));
        novembre.setRappresentazioneBit("1011");
        novembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 11 && programmaPrecedente.getProgramma() == 4) {
            novembre.setSelezionato(1);
        }
        RigaScelte dicembre = new RigaScelte();
        dicembre.setDescrizione(getString(R.string.dicembre));
        dicembre.setRappresentazioneBit("1100");
        dicembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 12 && programmaPrecedente.getProgramma() == 4) {
            dicembre.setSelezionato(1);
        }
        RigaScelte tutti = new RigaScelte();
        tutti.setDescrizione(getString(R.string.tutti));
        // "0000" parses to 0; it stands for every month and sits last in the list, at index 12.
        tutti.setRappresentazioneBit("0000");
        tutti.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 0 && programmaPrecedente.getProgramma() == 4) {
            tutti.setSelezionato(1);
        }

        elenco_opzioni_mese.add(gennaio);
        elenco_opzioni_mese.add(febbraio);
        elenco_opzioni_mese.add(marzo);
        elenco_opzioni_mese.add(aprile);
        elenco_opzioni_mese.add(maggio);
        elenco_opzioni_mese.add(giugno);
        elenco_opzioni_mese.add(luglio);
        elenco_opzioni_mese.add(agosto);
        elenco_opzioni_mese.add(settembre);
        elenco_opzioni_mese.add(ottobre);
        elenco_opzioni_mese.add(novembre);
        elenco_opzioni_mese.add(dicembre);
        elenco_opzioni_mese.add(tutti);

        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeMeseDialog(0);
            }
        });

        //ottieni il numero di giorni tra 1 e 31
        CaricaGiorni(0);
        CaricaAnni(0);

        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeAnnoDialog(0);
            }
        });

        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Confirming the picker writes only hour and minute into cal1, updates the label
                // and marks the time as chosen; cancelling leaves all three untouched.
                new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String orario = sdf_ora.format(cal1.getTime());
                                tvoreminuti.setText(orario);
                                ore_minuti_scelto = true;
                            }
                        })
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla))
                        .show(getSupportFragmentManager(), "");


            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the first selected date type; the dialog keeps at most one selected.
                RigaScelte tipodatainizio = null;

                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        tipodatainizio = elenco_opzioni_tipo_data.get(i);
                        break;

                    }
                }

                RigaScelte meseinizio = null;
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if (elenco_opzioni_mese.get(i).getSelezionato() == 1) {
                        meseinizio = elenco_opzioni_mese.get(i);
                        break;

                    }
                }

                RigaScelte annoinizio = null;
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                        annoinizio = elenco_opzioni_anni.get(i);
                        break;

                    }
                }

                // Read from cal1 now so the value is either the picked time or, in edit mode, the
                // stored one.
                int oreminutiOn = cal1.get(Calendar.HOUR_OF_DAY);
                int minutiOn = cal1.get(Calendar.MINUTE);

                RigaScelte giornoinizio = null;
                // A day of the month is read only for "110" (fixed date) and "101" (last day of
                // month); the week-based types rely on giorni_selezionati instead.
                if (tipodatainizio != null && (tipodatainizio.getRappresentazioneBit().equals("110") || tipodatainizio.getRappresentazioneBit().equals("101"))) {
                    // No break here, so the last selected row wins; the day dialogs keep at most
                    // one selected.
                    for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                        if (elenco_opzioni_giorno_da_data.get(i).getSelezionato() == 1) {
                            giornoinizio = elenco_opzioni_giorno_da_data.get(i);

                        }
                    }
                }


                // Needs a day of the month or at least one weekday, plus year, month, date type
                // and time; missing any of them shows warning_vacanze and changes nothing in
                // programma.
                if ((giornoinizio == null && giorni_selezionati.isEmpty()) || annoinizio == null || meseinizio == null || tipodatainizio == null || ore_minuti_scelto == false) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ProgrammiVacanzeInizio.this);
                    dialog.setTitle(R.string.info);
                    dialog.setMessage(R.string.warning_vacanze);
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });

                    dialog.create();
                    dialog.show();
                } else {

                    //nessun giorno da data: costruisco la maschera dei giorni della settimana
                    if (giornoinizio == null) {
                        String settimana_str = "";
                        for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                            if (elenco_opzioni_giorno.get(k).getSelezionato() == 1) {
                                settimana_str = settimana_str + "1";
                            } else {
                                settimana_str = settimana_str + "0";
                            }
                        }

                        StringBuffer reverse = new StringBuffer(settimana_str);
                        // Reversing puts Sunday first and Monday last, e.g. "1000100" becomes
                        // "0010001", matching the index layout read back through
                        // getOnOffINIZIOGiornoDecoded.
                        reverse.reverse();
                        settimana_str = reverse.toString();
                        String firstNumberToMove = settimana_str.substring(0, 1);
                        String settimana_ruotata = settimana_str.substring(1) + firstNumberToMove;

                        //modifico a seconda di quale è il primo giorno della settimana impostato nei settings
                        String giorno_encode = programma.encodeWeekForChosenDayOne(settimana_str, memo.getParametrizzazioneOrologio().getGiorno1());
                        programma.setOnOffINIZIOGiorno(giorno_encode);


                    } else {
                        // With a day of the month, that row's binary string is encoded with the
                        // same getGiorno1() setting and stored in the same field the weekday mask
                        // uses.
                        String settimana_str = programma.encodeWeekForChosenDayOne(giornoinizio.getRappresentazioneBit() , memo.getParametrizzazioneOrologio().getGiorno1());
                        programma.setOnOffINIZIOGiorno(settimana_str);
                    }

                    if(elenco_opzioni_mese.get(12).getSelezionato() == 1){
                        programma.setOnOffINIZIOMese(0);
                    }
                    programma.setOnOffINIZIOMinuti(minutiOn);
                    programma.setOnOffINIZIOOre(oreminutiOn);
                    // The base-2 parse turns each row's string into its stored number, e.g. "1001"
                    // gives 9 for September and "0000" gives 0 for every month; this assignment is
                    // what finally stands for the month.
                    programma.setOnOffINIZIOMese(Integer.parseInt(meseinizio.getRappresentazioneBit(), 2));
                    programma.setOnOffINIZIOAnno(Integer.parseInt(annoinizio.getRappresentazioneBit(), 2));
                    // Date type strings parse to 0..6, e.g. "101" gives 5.
                    programma.setTipoDataINIZIO(Integer.parseInt(tipodatainizio.getRappresentazioneBit(), 2));


                    boolean indicazione_grave_salvatagio_giorni = false;
                    // A fixed date ("110") combined with every month ("0000") is refused when the
                    // stored day is above 28, the shortest February that CaricaGiorni produces;
                    // this reads back the day just stored, so it must run after
                    // setOnOffINIZIOGiorno.
                    if (meseinizio.getRappresentazioneBit().equals("0000") && tipodatainizio.getRappresentazioneBit().equals("110") && Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) > 28 ){
                        indicazione_grave_salvatagio_giorni = true;
                    }


                    if (indicazione_grave_salvatagio_giorni == false) {
                        // The next screen receives the same memo, the updated programma,
                        // programmaPrecedente and the edit flag unchanged.
                        Intent intent = new Intent(ProgrammiVacanzeInizio.this, ProgrammiVacanzeFine.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);

                        startActivity(intent);
                    } else {
                        // By now programma already holds the new start fields; the user stays here
                        // and can change the day before saving again.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ProgrammiVacanzeInizio.this);
                        dialog.setTitle(R.string.info);
                        dialog.setMessage(R.string.warning_giorni_max_mese);
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                        dialog.create();
                        dialog.show();
                    }

                }
            }
        });


        // Preloads the labels only for an edit of a program whose previous kind is 4, matching the
        // preselection rules used for the lists.
        if (modifica == 1 && programmaPrecedente.getProgramma() == 4) {

            tvtipodata.setText(programma.getDescrizioneTipoDataInizio());
            tvmese.setText(programma.getDescrizoneOnOffINIZIOMese());
            // Years up to 17 show the "all" text, the same meaning the row for 17 has in
            // CaricaAnni.
            if (programma.getOnOffINIZIOAnno() <= 17) {
                tvanno.setText(getString(R.string.tutti));
            } else {


                tvanno.setText("" + programma.getOnOffINIZIOAnno());


            }

            // Types 0 to 4 store a weekday mask, shown as day names joined by " - "; types 5 and 6
            // store one day of the month, shown as its number.
            if (programma.getTipoDataINIZIO() <= 4) {

                String g = "";
                ArrayList<String> settimane = OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                for (int i = 0; i < settimane.size(); i++) {
                    if (i == settimane.size() - 1) {
                        g = g + settimane.get(i);
                    } else {
                        g = g + settimane.get(i) + " - ";
                    }
                }

                tvgiorno.setText(g);
            } else {
                ore_minuti_scelto = true;
                // Parses the decoded day in base 2, e.g. "0001111" gives 15.
                tvgiorno.setText("" + Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2));
            }
            // Hour and minute are padded to two digits, e.g. 7 and 5 show as 07:05.
            tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(), 2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(), 2));


        }


    }


    /**
     * Turns a 7-character mask into day names, Monday first; e.g. "0000011" adds Tuesday (index 5)
     * then Monday (index 6), and the reverse makes it Monday, Tuesday. The string must have at
     * least 7 characters.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String giorni) {
        char[] giorni_array = giorni.toCharArray();
        ArrayList<String> settimane = new ArrayList<>();
        if (giorni_array[0] == '1') {
            settimane.add(getString(R.string.domenica));
        }
        if (giorni_array[1] == '1') {
            settimane.add(getString(R.string.sabato));
        }
        if (giorni_array[2] == '1') {
            settimane.add(getString(R.string.venerdi));
        }
        if (giorni_array[3] == '1') {
            settimane.add(getString(R.string.giovedi));
        }
        if (giorni_array[4] == '1') {
            settimane.add(getString(R.string.mercoledi));
        }
        if (giorni_array[5] == '1') {
            settimane.add(getString(R.string.martedi));
        }
        if (giorni_array[6] == '1') {
            settimane.add(getString(R.string.lunedi));
        }
        // Characters are checked from Sunday to Monday, so reversing the list restores the
        // Monday-first order shown in the label.
        Collections.reverse(settimane);
        return settimane;
    }

    /**
     * Rebuilds the day-of-month list for the currently selected month and year; the caller must
     * re-apply any selection it needs afterwards, because every row starts unselected except for
     * the two preselection rules below. da_mese is 0 only for the first load in onCreate.
     */
    public void CaricaGiorni(int da_mese) {
        elenco_opzioni_giorno_da_data = new ArrayList<>();
        int giorni = 31;
        //mesi da 30 giorni
        if (elenco_opzioni_mese.get(3).getSelezionato() == 1 || elenco_opzioni_mese.get(5).getSelezionato() == 1 || elenco_opzioni_mese.get(8).getSelezionato() == 1 || elenco_opzioni_mese.get(10).getSelezionato() == 1) {
            giorni = 30;
        }

        // February is chosen at index 1; its length depends on the selected year row.
        if (elenco_opzioni_mese.get(1).getSelezionato() == 1) {
            //si può considerare biseto o no
            int anno = 2017;
            boolean anno_trovato = false;
            for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                    try {
                        // Year rows are described by two digits, e.g. "24" gives 2024; the "all"
                        // row's text does not parse, so the catch leaves anno_trovato false and
                        // February gets 28 days.
                        anno = 2000 + Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                        anno_trovato = true;

                    } catch (Exception e) {
                        //è stato selezionato tutti
                    }
                    break;
                }
            }

            // 29 days only when a numeric year is selected and Util.isLeapYear accepts it; no
            // year, or the "all" row, gives 28.
            if (anno_trovato == true && Util.isLeapYear(anno) == true) {
                giorni = 29;
            } else {
                giorni = 28;

            }
        }

        // Days run from 1 up to the computed length, so the last row is always the month's last
        // day, a fact the "101" handling relies on.
        for (int i = 1; i <= giorni; i++) {
            RigaScelte giorno = new RigaScelte();
            giorno.setDescrizione("" + i);
            // Stored as a 7-bit binary string, which the save handler hands to
            // encodeWeekForChosenDayOne.
            giorno.setRappresentazioneBit(Util.intToBin(i, 7));
            giorno.setSelezionato(0);

            //CONTROLLARE SE IN QUESTO GIORNO DEL MESE DEVO IMPOSTARE LA SELEZIONE
            if (da_mese == 0 && modifica == 0 && memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110") && memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno() == i) {
                giorno.setSelezionato(1);

            }
            // In edit mode this runs on every reload, so the stored day stays selected after month
            // or year changes unless the stored day no longer exists in the shorter month.
            if (modifica == 1 && programmaPrecedente.getProgramma() == 4 && Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) == i) {
                giorno.setSelezionato(1);
            }


            elenco_opzioni_giorno_da_data.add(giorno);
        }


    }


    /**
     * Rebuilds the year rows 17 to 99 (83 rows); da_mese is not read. In edit mode the row equal
     * to the stored year is preselected.
     */
    public void CaricaAnni(int da_mese) {
        elenco_opzioni_anni = new ArrayList<>();
        // Logs the stored year on every call, including for new programs.
        Log.i("PROGRAMMA_ANNO", programma.getOnOffINIZIOAnno() + "");
        for (int i = 17; i <= 99; i++) {
            RigaScelte anno = new RigaScelte();
            // The row for 17 stands for every year and is labelled with the "all" text; its
            // description is also what makes CaricaGiorni fall back to 28 days for February.
            if (i == 17) {
                anno.setDescrizione(getString(R.string.tutti));
            } else {
                anno.setDescrizione("" + i);
            }
            // The save handler parses this string back in base 2 with setOnOffINIZIOAnno, so it
            // must hold only 0 and 1 characters.
            anno.setRappresentazioneBit(Util.intToBin(i, 7));
            anno.setSelezionato(0);

            if (modifica == 1 && programmaPrecedente.getProgramma() == 4 && programma.getOnOffINIZIOAnno() == i) {
                anno.setSelezionato(1);
            }


            elenco_opzioni_anni.add(anno);
        }


    }


    /**
     * Single-choice dialog over the date types; on confirm it adapts the day row to the chosen
     * type and reloads the day list. da_mese is not read.
     */
    public void showChangeTipoDataDialog(final int da_mese) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or outside touches, so it closes only through the
        // close icon or the confirm button.
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog window takes 80% of the screen width and height.
        wmlp.width = (int) (width * 0.8f);
        wmlp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(wmlp);

        final ListView lvScelta;
        final TextView tvConferma;
        TextView tvTitolo;
        ImageView ivchiudi;

        lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ivchiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item clicks have already changed the shared rows, so closing goes through the
                // adapter's ripristinaSelezione before cancelling; only confirm updates the label.
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });

        // The adapter wraps the activity's own list, so clicks below edit the rows the save
        // handler reads.
        adapterDialogSceltaTipoData = new AdapterDialogScelta(this, elenco_opzioni_tipo_data);

        lvScelta.setAdapter(adapterDialogSceltaTipoData);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears every row before setting the clicked one, keeping at most one date type
                // selected.
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    elenco_opzioni_tipo_data.get(i).setSelezionato(0);
                }

                elenco_opzioni_tipo_data.get(position).setSelezionato(1);
                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        tvtipodata.setText(elenco_opzioni_tipo_data.get(i).getDescrizione());
                        // Any type other than "110" or "101" falls to the inner else, whose steps
                        // are the same as those for "110": re-enable day and month rows, reset the
                        // day label, reload days and drop every weekday choice.
                        if (!elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("110")) {
                            if (elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("101")) {
                                // "101" means last day of the month: the day row is disabled and
                                // greyed, and the last day is picked automatically.
                                llgiorno.setEnabled(false);
                                llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                CaricaGiorni(1);
                                // After the reload the last row is the month's last day, e.g. 30
                                // for April, 28 or 29 for February, 31 with no month or every
                                // month selected.
                                elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                                // With every month selected no single number fits, so a fixed text
                                // is shown instead of the day number.
                                if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                                    tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                                } else {
                                    tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                                }
                            } else {
                                llgiorno.setEnabled(true);
                                llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                                llmese.setEnabled(true);
                                llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                tvgiorno.setText(getString(R.string.seleziona_giorno));
                                CaricaGiorni(1);
                                for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                                    elenco_opzioni_giorno.get(k).setSelezionato(0);
                                }
                                // Clearing giorni_selezionati as well as the row flags keeps the
                                // save check from accepting weekdays chosen under the previous
                                // type.
                                giorni_selezionati.clear();
                            }

                        } else {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));
                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);
                            for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                                elenco_opzioni_giorno.get(k).setSelezionato(0);
                            }
                            giorni_selezionati.clear();
                        }
                    }
                }

                dialog.cancel();
            }
        });

        dialog.show();

    }


    /**
     * Multi-select dialog over the weekdays; confirm rebuilds giorni_selezionati and the label
     * from the row flags. da_mese is not read.
     */
    public void showChangeGiorno1Dialog(final int da_mese) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = (int) (width * 0.8f);
        wmlp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(wmlp);

        final ListView lvScelta;
        final TextView tvConferma;
        TextView tvTitolo;
        ImageView ivchiudi;

        lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ivchiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaGiorno.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaGiorno = new AdapterDialogScelta(this, elenco_opzioni_giorno);

        lvScelta.setAdapter(adapterDialogSceltaGiorno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Each click toggles the row, so any number of weekdays, including none, can be
                // selected.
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
            public void onClick(View view) {
                // Rebuilt from scratch on every confirm, so deselected days drop out and an empty
                // choice leaves the list empty, which the save check then refuses.
                giorni_selezionati.clear();
                for (int i = 0; i < elenco_opzioni_giorno.size(); i++) {
                    if (elenco_opzioni_giorno.get(i).getSelezionato() == 1) {
                        giorni_selezionati.add(elenco_opzioni_giorno.get(i));
                    }
                }

                // The label joins names with "-" in Monday-first order, e.g. Monday and Friday
                // show as their two names joined by a dash.
                String label = "";
                for (int i = 0; i < giorni_selezionati.size(); i++) {
                    if (i == 0) {
                        label = label + giorni_selezionati.get(i).getDescrizione();
                    } else {
                        label = label + "-" + giorni_selezionati.get(i).getDescrizione();
                    }
                }
                tvgiorno.setText(label);

                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Single-choice dialog over the days of the month, opened instead of the weekday dialog when
     * the "110" type is selected. da_mese is not read.
     */
    public void showChangeGiorno1DialogAlternativo(final int da_mese) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = (int) (width * 0.8f);
        wmlp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(wmlp);

        final ListView lvScelta;
        final TextView tvConferma;
        TextView tvTitolo;
        ImageView ivchiudi;

        lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ivchiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(this, elenco_opzioni_giorno_da_data);

        lvScelta.setAdapter(adapterDialogSceltaGiornoDaData);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears every day before setting the clicked one, so the save handler finds at
                // most one selected.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                }

                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the selected day's number; with nothing selected the label keeps its
                // previous text.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                    if (elenco_opzioni_giorno_da_data.get(i).getSelezionato() == 1) {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());
                    }
                }

                dialog.cancel();
            }
        });

        dialog.show();

    }


    /**
     * Single-choice dialog over the months; on confirm it reloads the day list for the new month
     * length and re-applies the date-type rules to the day row. da_mese is not read.
     */
    public void showChangeMeseDialog(final int da_mese) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = (int) (width * 0.8f);
        wmlp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(wmlp);

        final ListView lvScelta;
        final TextView tvConferma;
        TextView tvTitolo;
        ImageView ivchiudi;

        lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ivchiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaMese = new AdapterDialogScelta(this, elenco_opzioni_mese);

        lvScelta.setAdapter(adapterDialogSceltaMese);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    elenco_opzioni_mese.get(i).setSelezionato(0);
                }

                elenco_opzioni_mese.get(position).setSelezionato(1);
                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if (elenco_opzioni_mese.get(i).getSelezionato() == 1) {
                        // Without a break the last selected row sets the label; the click handler
                        // keeps at most one.
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }

                // In edit mode a new month drops the stored day and every day and weekday choice,
                // so the user has to pick the day again.
                if (modifica == 1) {
                    try {
                        programma.setOnOffINIZIOGiorno("0");
                        giorni_selezionati.clear();
                        for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                            elenco_opzioni_giorno.get(k).setSelezionato(0);
                        }
                        for (int k = 0; k < elenco_opzioni_giorno_da_data.size(); k++) {
                            elenco_opzioni_giorno_da_data.get(k).setSelezionato(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reloads days for the new month, e.g. switching to February gives 28 or 29 rows,
                // which also clears any day selection outside the edit-mode preselection.
                CaricaGiorni(1);
                if (elenco_opzioni_tipo_data.get(6).getSelezionato() == 1) {
                    // With a fixed date the day row shows the prompt text, since the earlier day
                    // may not exist in the new month.
                    tvgiorno.setText(getString(R.string.scelta_opzioni));
                } else {
                    if (elenco_opzioni_tipo_data.get(5).getSelezionato() == 1) {
                        CaricaGiorni(1);
                        // For "101" the new month's last day is reselected, e.g. switching from
                        // March to April moves it from 31 to 30.
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);
                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1) {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        } else {
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                        }
                    }
                }
                // With no date type chosen tipo_data stays null; the empty catch lets the handler
                // still reach dialog.cancel().
                try {
                    RigaScelte tipo_data = null;

                    for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                        if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                            tipo_data = elenco_opzioni_tipo_data.get(i);
                            break;
                        }
                    }


                    // Repeats the "101" handling so the day row is disabled and the last day
                    // reselected even when the block above did not run it.
                    if (tipo_data.getRappresentazioneBit().equals("101")) {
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
     * Single-choice dialog over the years; on confirm it resets the day choices and reloads the
     * day list, since the year decides February's length. da_anno is not read.
     */
    public void showChangeAnnoDialog(final int da_anno) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = (int) (width * 0.8f);
        wmlp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(wmlp);

        final ListView lvScelta;
        final TextView tvConferma;
        TextView tvTitolo;
        ImageView ivchiudi;

        lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ivchiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterDialogSceltaAnno.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaAnno = new AdapterDialogScelta(this, elenco_opzioni_anni);

        lvScelta.setAdapter(adapterDialogSceltaAnno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    elenco_opzioni_anni.get(i).setSelezionato(0);
                }

                elenco_opzioni_anni.get(position).setSelezionato(1);
                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                        tvanno.setText(elenco_opzioni_anni.get(i).getDescrizione());
                    }
                }

                // In edit mode the stored day is also reset, so the edit-mode preselection in
                // CaricaGiorni no longer matches a stored value.
                if (modifica == 1) {
                    try {
                        programma.setOnOffINIZIOGiorno("0");
                        for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                            elenco_opzioni_giorno.get(k).setSelezionato(0);
                        }
                        for (int k = 0; k < elenco_opzioni_giorno_da_data.size(); k++) {
                            elenco_opzioni_giorno_da_data.get(k).setSelezionato(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Every year change resets the day label and weekday choices, in both new and edit
                // mode.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                // A leap year can change February from 28 to 29 rows, which is why the list is
                // rebuilt here.
                CaricaGiorni(1);
                for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                    elenco_opzioni_giorno.get(k).setSelezionato(0);
                }
                // Emptying giorni_selezionati forces a new weekday choice before the save check
                // passes.
                giorni_selezionati.clear();
                RigaScelte tipo_data = null;

                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        tipo_data = elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }


                // As in the month dialog, the try lets the handler reach dialog.cancel() when
                // tipo_data is null; for "101" the last day of the rebuilt list is reselected.
                try {
                    if (tipo_data.getRappresentazioneBit().equals("101")) {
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
