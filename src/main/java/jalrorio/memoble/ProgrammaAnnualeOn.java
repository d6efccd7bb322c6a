/*
 * Builds the screen where the user chooses when a yearly program switches on: a type of date, a
 * month, a year, either weekdays or a day of the month, and an hour and minute. onCreate reads the
 * memo, the program being built and the previous program from the intent. It then builds the
 * option lists of RigaScelte rows, preselects rows from stored values when editing, and binds each
 * form row to a dialog. The dialogs change the shared selection flags in those lists and rewrite
 * the labels; confirming a type, month or year rebuilds the day-of-month list through
 * CaricaGiorni. Next reads the flags, checks them, writes the start fields into the program and
 * hands it to ProgrammaAnnualeOff.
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

public class ProgrammaAnnualeOn extends AppCompatActivity
{
    View appBarLayout;
    ImageView ivBack;
    /**
     * Passed through unchanged to the next screen and to the detail screen, and read for its clock
     * settings (first weekday, daylight-saving start) when days are encoded, decoded or
     * preselected.
     */
    ModelMemo memo;
    TextView tvtitolo, tvSalva, tvmese, tvgiorno,tvanno,tvtipodata,tvoreminuti;
    /**
     * programma receives the start fields on Next and travels on to the off screen.
     * programmaPrecedente is only read, to decide whether stored values may be preselected.
     */
    ModelProgramma programma,programmaPrecedente;
    /**
     * Set to 1 when an existing program is being edited, read from the MODIFICA extra with default
     * 0. Every preselection from stored values requires it to be 1.
     */
    private int  modifica;
    LinearLayout lltipodata,llmese,llgiorno,lloreminuti,llanno;
    /**
     * Holds the chosen hour and minute. It starts at the current time and, in edit mode, takes the
     * stored hour and minute, so Next reads its fields instead of a separate pair of ints.
     */
    Calendar cal1;
    /**
     * Formats the picked time with two-digit fields; for example, hour 9 and minute 5 give
     * "09:05".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * Weekday rows confirmed in the weekday dialog or preselected in edit mode. Next only checks
     * whether it is empty; the bitmap it stores is rebuilt from the flags in
     * elenco_opzioni_giorno.
     */
    ArrayList<RigaScelte> giorni_selezionati = new ArrayList<>();
    /**
     * Blocks Next until a time exists. The time picker sets it, and so does edit mode, so a new
     * program cannot go on with the current time that cal1 starts with.
     */
    boolean ore_minuti_scelto = false;

    /**
     * Option lists shared by onCreate, the dialogs and Next. Each row's selezionato flag, 0 or 1,
     * is the whole selection state. Row positions matter, because the code reads rows by index: 5
     * and 6 in the type list, 12 for all months.
     */
    ArrayList<RigaScelte>  elenco_opzioni_tipo_data,elenco_opzioni_mese,elenco_opzioni_giorno_da_data;
    ArrayList<RigaScelte>  elenco_opzioni_giorno;
    private ArrayList<RigaScelte>  elenco_opzioni_anni;
    /**
     * Each adapter is created again whenever its dialog opens and wraps the same list, so flags
     * changed in a dialog persist after it closes.
     */
    AdapterDialogScelta adapterDialogSceltaTipoData,adapterDialogSceltaGiorno,adapterDialogSceltaMese,adapterDialogSceltaGiornoDaData, adapterDialogSceltaAnno;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_vacanze);

        // The three objects arrive as Serializable extras; programma and memo are dereferenced
        // without checks below, so callers must always supply them.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        // MODIFICA 1 marks an edit; when the extra is absent the default 0 makes this a new
        // program with nothing preselected.
        modifica = getIntent().getIntExtra("MODIFICA", 0);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.inizio_vacanze);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);

        // Back closes the screen without writing anything into programma.
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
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
        // The action button reads Next, because this screen fills in only the start half before
        // the off screen.
        tvSalva.setText(R.string.Next);

        tvtitolo.setText(R.string.annuale_on);
        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The logo jumps back to the memo detail; FLAG_ACTIVITY_CLEAR_TOP removes the
                // activities above an existing DettaglioMemo instance in the task instead of
                // stacking a new one.
                Intent myIntent = new Intent(getBaseContext(), DettaglioMemo.class);
                myIntent.putExtra("MEMO", memo);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Starts at the current time. In edit mode the stored hour and minute overwrite it and
        // ore_minuti_scelto is set, so Next can run without opening the picker.
        cal1 = Calendar.getInstance();
        if (modifica == 1)
        {
            cal1.set(Calendar.HOUR_OF_DAY, programma.getOnOffINIZIOOre());
            cal1.set(Calendar.MINUTE, programma.getOnOffINIZIOMinuti());
            ore_minuti_scelto = true;
        }

        elenco_opzioni_tipo_data = new ArrayList<>();
        elenco_opzioni_anni = new ArrayList<>();

        // Each type row sits at the index its bit string has in base 2: "000" is 0 and so on up to
        // "110" at 6. Next stores that number, and this check on getTipoDataINIZIO reselects the
        // same row. Stored values are reused only when editing and when the previous program has
        // getProgramma() 3 and getTipoProgramma() 0; the same guard recurs on every list below.
        RigaScelte z0 = new RigaScelte();    // prima settimana del mese
        z0.setDescrizione(getString(R.string.prima_settimana));
        z0.setRappresentazioneBit("000");
        z0.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 0 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z0.setSelezionato(1);

        RigaScelte z1 = new RigaScelte();    // seconda settimana del mese
        z1.setDescrizione(getString(R.string.seconda_settimana));
        z1.setRappresentazioneBit("001");
        z1.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 1 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z1.setSelezionato(1);

        RigaScelte z2 = new RigaScelte();    // terza settimana del mese
        z2.setDescrizione(getString(R.string.terza_settimana));
        z2.setRappresentazioneBit("010");
        z2.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 2 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z2.setSelezionato(1);

        RigaScelte z3 = new RigaScelte();    // quarta settimana del mese
        z3.setDescrizione(getString(R.string.quarta_settimana));
        z3.setRappresentazioneBit("011");
        z3.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 3 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z3.setSelezionato(1);

        RigaScelte z4 = new RigaScelte();    // ultima settimana del mese
        z4.setDescrizione(getString(R.string.ultima_settimana));
        z4.setRappresentazioneBit("100");
        z4.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 4 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z4.setSelezionato(1);

        RigaScelte z5 = new RigaScelte();    // ultimo giorno del mese
        z5.setDescrizione(getString(R.string.ultimo_mese));
        z5.setRappresentazioneBit("101");
        z5.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 5 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z5.setSelezionato(1);

        RigaScelte z6 = new RigaScelte();    // data specifica del mese
        z6.setDescrizione(getString(R.string.data));
        z6.setRappresentazioneBit("110");
        z6.setSelezionato(0);
        if(programma.getTipoDataINIZIO() == 6 && modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            z6.setSelezionato(1);

        elenco_opzioni_tipo_data.add(z0);
        elenco_opzioni_tipo_data.add(z1);
        elenco_opzioni_tipo_data.add(z2);
        elenco_opzioni_tipo_data.add(z3);
        elenco_opzioni_tipo_data.add(z4);
        elenco_opzioni_tipo_data.add(z5);
        elenco_opzioni_tipo_data.add(z6);

        // The type row opens a single-choice dialog whose confirm also resets the day controls to
        // fit the chosen type.
        lltipodata.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showChangeTipoDataDialog(0);
            }
        });

        // Weekday rows are built in display order, Monday to Sunday, and that index order is what
        // Next turns into a bitmap.
        elenco_opzioni_giorno = new ArrayList<>();
        char [] giorni_del_programma = null;
        try {
             // The stored start day is decoded with the clock's first weekday into a string of
             // characters. If that throws, the stack trace is printed and the array stays null.
             giorni_del_programma = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The stored weekday string is ordered from Sunday at index 0 to Monday at index 6. Monday
        // therefore reads index 6 and Sunday reads index 0, the reverse of the display order.
        // Weekdays are preselected only when the stored type of date is 4 or below, that is, one
        // of the week types. Preselected rows are also added to giorni_selezionati, so Next
        // accepts them without reopening the dialog.
        RigaScelte lunedi = new RigaScelte();    // Lunedi
        lunedi.setDescrizione(getString(R.string.lunedi));
        lunedi.setRappresentazioneBit("000");
        lunedi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[6] == '1')
        {
            lunedi.setSelezionato(1);
            giorni_selezionati.add(lunedi);
        }

        RigaScelte martedi = new RigaScelte();    // Martedi
        martedi.setDescrizione(getString(R.string.martedi));
        martedi.setRappresentazioneBit("001");
        martedi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[5] == '1')
        {
            martedi.setSelezionato(1);
            giorni_selezionati.add(martedi);
        }

        RigaScelte mercoledi = new RigaScelte();    // Mercoledi
        mercoledi.setDescrizione(getString(R.string.mercoledi));
        mercoledi.setRappresentazioneBit("010");
        mercoledi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[4] == '1')
        {
            mercoledi.setSelezionato(1);
            giorni_selezionati.add(mercoledi);
        }

        RigaScelte giovedi = new RigaScelte();    // Giovedi
        giovedi.setDescrizione(getString(R.string.giovedi));
        giovedi.setRappresentazioneBit("011");
        giovedi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[3] == '1')
        {
            giovedi.setSelezionato(1);
            giorni_selezionati.add(giovedi);
        }

        RigaScelte venerdi = new RigaScelte();    // Venerdi
        venerdi.setDescrizione(getString(R.string.venerdi));
        venerdi.setRappresentazioneBit("100");
        venerdi.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[2] == '1')
        {
            venerdi.setSelezionato(1);
            giorni_selezionati.add(venerdi);
        }

        RigaScelte sabato = new RigaScelte();    // Sabato
        sabato.setDescrizione(getString(R.string.sabato));
        sabato.setRappresentazioneBit("101");
        sabato.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[1] == '1')
        {
            sabato.setSelezionato(1);
            giorni_selezionati.add(sabato);
        }

        RigaScelte domenica = new RigaScelte();    // Domenica
        domenica.setDescrizione(getString(R.string.domenica));
        domenica.setRappresentazioneBit("110");
        domenica.setSelezionato(0);
        if (modifica == 1 && programma.getTipoDataINIZIO() <= 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0 && giorni_del_programma[0] == '1')
        {
            domenica.setSelezionato(1);
            giorni_selezionati.add(domenica);
        }

        // The list holds seven rows, Monday first, so index j here matches position j in the
        // string Next builds before reversing it.
        elenco_opzioni_giorno.add(lunedi);
        elenco_opzioni_giorno.add(martedi);
        elenco_opzioni_giorno.add(mercoledi);
        elenco_opzioni_giorno.add(giovedi);
        elenco_opzioni_giorno.add(venerdi);
        elenco_opzioni_giorno.add(sabato);
        elenco_opzioni_giorno.add(domenica);

        llgiorno.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Row 6 of the type list is the specific-date type "110", which picks one day of
                // the month from elenco_opzioni_giorno_da_data; any other type opens the weekday
                // multi-choice. With the last-day type the type dialog disables this row, so taps
                // do not reach it.
                if(elenco_opzioni_tipo_data.get(6).getSelezionato() == 1)   // riga con data in formato GG
                    showChangeGiorno1DialogAlternativo(0);
                else
                    showChangeGiorno1Dialog(0);
            }
        });

        // Month rows hold their month number in four bits.
        elenco_opzioni_mese = new ArrayList<>();

        // For example, January "0001" parses to 1 and December "1100" to 12; Next stores that
        // number, and the check against getOnOffINIZIOMese reselects the row when editing.
        RigaScelte gennaio = new RigaScelte();    // Gennaio
        gennaio.setDescrizione(getString(R.string.gennaio));
        gennaio.setRappresentazioneBit("0001");
        gennaio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 1 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            gennaio.setSelezionato(1);
        }

        RigaScelte febbraio = new RigaScelte();    // Febbraio
        febbraio.setDescrizione(getString(R.string.febbraio));
        febbraio.setRappresentazioneBit("0010");
        febbraio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 2 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            febbraio.setSelezionato(1);
        }

        RigaScelte marzo = new RigaScelte();    // Marzo
        marzo.setDescrizione(getString(R.string.marzo));
        marzo.setRappresentazioneBit("0011");
        marzo.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 3 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            marzo.setSelezionato(1);
        }

        RigaScelte aprile = new RigaScelte();    // Aprile
        aprile.setDescrizione(getString(R.string.aprile));
        aprile.setRappresentazioneBit("0100");
        aprile.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 4 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            aprile.setSelezionato(1);
        }

        RigaScelte maggio = new RigaScelte();    // Maggio
        maggio.setDescrizione(getString(R.string.maggio));
        maggio.setRappresentazioneBit("0101");
        maggio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 5 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            maggio.setSelezionato(1);
        }

        RigaScelte giugno = new RigaScelte();    // Giugno
        giugno.setDescrizione(getString(R.string.giugno));
        giugno.setRappresentazioneBit("0110");
        giugno.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 6 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            giugno.setSelezionato(1);
        }

        RigaScelte luglio = new RigaScelte();    // Luglio
        luglio.setDescrizione(getString(R.string.luglio));
        luglio.setRappresentazioneBit("0111");
        luglio.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 7 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            luglio.setSelezionato(1);
        }

        RigaScelte agosto = new RigaScelte();    // Agosto
        agosto.setDescrizione(getString(R.string.agosto));
        agosto.setRappresentazioneBit("1000");
        agosto.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 8 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            agosto.setSelezionato(1);
        }

        RigaScelte settembre = new RigaScelte();    // Settembre
        settembre.setDescrizione(getString(R.string.settembre));
        settembre.setRappresentazioneBit("1001");
        settembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 9 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            settembre.setSelezionato(1);
        }

        RigaScelte ottobre = new RigaScelte();    // Ottobre
        ottobre.setDescrizione(getString(R.string.ottobre));
        ottobre.setRappresentazioneBit("1010");
        ottobre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 10 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            ottobre.setSelezionato(1);
        }

        RigaScelte novembre = new RigaScelte();    // Novembre
        novembre.setDescrizione(getString(R.string.novembre));
        novembre.setRappresentazioneBit("1011");
        novembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 11 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            novembre.setSelezionato(1);
        }

        RigaScelte dicembre = new RigaScelte();    // Dicembre
        dicembre.setDescrizione(getString(R.string.dicembre));
        dicembre.setRappresentazioneBit("1100");
        dicembre.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 12 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            dicembre.setSelezionato(1);
        }

        // The all-months row is placed last, at index 12, with "0000", so it is stored as month 0.
        // CaricaGiorni and the dialogs test index 12 to detect it.
        RigaScelte tutti = new RigaScelte();    // Tutti
        tutti.setDescrizione(getString(R.string.tutti));
        tutti.setRappresentazioneBit("0000");
        tutti.setSelezionato(0);
        if (modifica == 1 && programma.getOnOffINIZIOMese() == 0 &&  programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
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

        // The month row opens a single-choice dialog; its confirm rebuilds the day list, because
        // the month sets how many days exist.
        llmese.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showChangeMeseDialog(0);
            }
        });

        // CaricaGiorni runs before CaricaAnni, so at this point elenco_opzioni_anni is still the
        // empty list made above and a February load lists 28 days. The month list must already be
        // filled, because CaricaGiorni reads rows 1, 3, 5, 8 and 10.
        CaricaGiorni(0);
        CaricaAnni(0);

        // The year row opens a single-choice dialog over the 83 rows made by CaricaAnni.
        llanno.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showChangeAnnoDialog(0);
            }
        });

        lloreminuti.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker callback writes the hour and minute into cal1, shows them as HH:mm
                // and enables Next. Cancelling the picker leaves cal1 and the flag as they were.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute)
                            {
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                String ora = sdf_ora.format(cal1.getTime());
                                tvoreminuti.setText(ora);
                                ore_minuti_scelto = true;
                            }
                        })
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));      // PERSONALIZZARE COLORI
                // An empty tag is passed to show, so the fragment cannot be found again by tag;
                // nothing here looks it up.
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        // Next takes the first flagged row of type, month and year, then for the two date types
        // the flagged day-of-month row. It runs three checks that each show the same warning and
        // return, encodes the day, writes every start field into programma, and opens the off
        // screen if the 28-day rule passes.
        tvSalva.setOnClickListener(new View.OnClickListener() {	// NEXT BUTTON
            @Override
            public void onClick(View v)
            {
                // Each of these stays null when its list has no flagged row; the checks below turn
                // that into a warning instead of a crash.
                RigaScelte riga_tipo_data = null,riga_data=null,riga_mese=null,riga_anno=null;

                // **********************************************************************************
                //                                       TIPO DATA                                               *
                // **********************************************************************************
                for (int j = 0; j < elenco_opzioni_tipo_data.size(); j++) {
                    if(elenco_opzioni_tipo_data.get(j).getSelezionato()  == 1)
                    {
                        riga_tipo_data = elenco_opzioni_tipo_data.get(j);
                        break;
                    }
                }

                // **********************************************************************************
                //                                       MESE                                                *
                // **********************************************************************************

                for (int j = 0; j < elenco_opzioni_mese.size(); j++)
                {
                    if(elenco_opzioni_mese.get(j).getSelezionato()  == 1)
                    {
                        riga_mese = elenco_opzioni_mese.get(j);
                        break;
                    }
                }

                // **********************************************************************************
                //                                       ANNO                                                  *
                // **********************************************************************************
                for (int j = 0; j < elenco_opzioni_anni.size(); j++)
                {
                    if(elenco_opzioni_anni.get(j).getSelezionato()  == 1)
                    {
                        riga_anno = elenco_opzioni_anni.get(j);
                        break;
                    }
                }

                // **********************************************************************************
                //                                       ORA                                                  *
                // **********************************************************************************
                int ore = cal1.get(Calendar.HOUR_OF_DAY);
                int minuti = cal1.get(Calendar.MINUTE);

                // For "110" (specific date) and "101" (last day) the day comes from the
                // day-of-month list. The loop has no break and keeps the last flagged row,
                // although the single-choice dialog leaves at most one. For week types riga_data
                // stays null.
                if(riga_tipo_data != null)
                {
                    if (riga_tipo_data.getRappresentazioneBit().equals("110") || riga_tipo_data.getRappresentazioneBit().equals("101"))
                    {
                        // **********************************************************************************
                        //                                    DATA  -  GIORNO DEL MESE                         *
                        // **********************************************************************************
                        for (int j = 0; j < elenco_opzioni_giorno_da_data.size(); j++)
                        {
                            if(elenco_opzioni_giorno_da_data.get(j).getSelezionato()  == 1)
                            {
                                riga_data = elenco_opzioni_giorno_da_data.get(j);
                            }
                        }
                    }
                }

                // A day is required: a day-of-month row for the date types, or at least one
                // weekday for the others. The "110" and week-type branches of the type dialog
                // clear giorni_selezionati, so weekdays left from an earlier type do not pass this
                // check after switching to a specific date.
                if(riga_data != null || (!giorni_selezionati.isEmpty()))
                    ;
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOn.this);
                    // Each of the three failure paths builds the same Info dialog with the same
                    // warning_vacanze text; Ok only closes it and the user stays on this screen to
                    // correct the choice.
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_vacanze);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert= builder.create();
                    alert.show();
                    return;
                }

                // Month, year and type must each have a flagged row; the parses below rely on all
                // three being non-null.
                if(riga_anno == null || riga_mese == null || riga_tipo_data == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOn.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_vacanze);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert= builder.create();
                    alert.show();
                    return;
                }

                // The time must have been picked, or loaded in edit mode, before anything is
                // written into programma.
                if(!ore_minuti_scelto)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOn.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_vacanze);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert= builder.create();
                    alert.show();
                    return;
                }

                // Weekday path: the flags are written Monday to Sunday, e.g. Monday and Wednesday
                // give "1010000". Reversing gives "0000101", with Sunday at index 0 and Monday at
                // index 6, the stored order. That string goes with the clock's first weekday to
                // encodeWeekForChosenDayOne, and the result is stored.
                if(riga_data == null)         // Elenco Giorni
                {
                    String giorni = "";
                    for (int j = 0; j < elenco_opzioni_giorno.size(); j++)
                    {
                        if(elenco_opzioni_giorno.get(j).getSelezionato() == 1)
                            giorni +=  "1";
                        else
                            giorni +=  "0";
                    }
                    String elenco_giorni_flippato= new StringBuffer(giorni).reverse().toString();
                    String ultimo_carattere_msb = elenco_giorni_flippato.substring(0,1);
                    String elenco_giorni_superpoletto = elenco_giorni_flippato.substring(1) + ultimo_carattere_msb;
                    String elenco_giorni_superpoletto_string = programma.encodeWeekForChosenDayOne(elenco_giorni_flippato,memo.getParametrizzazioneOrologio().getGiorno1());

                    programma.setOnOffINIZIOGiorno(elenco_giorni_superpoletto_string);
                }
                else
                {
                    // Date path: the day row's seven-digit bit string goes through the same
                    // encoder. Reading it back, the code decodes with the first weekday and parses
                    // base 2 to recover the day number, as the 28-day check and CaricaGiorni do.
                    String elenco_giorni_superpoletto_string = programma.encodeWeekForChosenDayOne(riga_data.getRappresentazioneBit(),memo.getParametrizzazioneOrologio().getGiorno1());

                    programma.setOnOffINIZIOGiorno(elenco_giorni_superpoletto_string);
                }

                if(elenco_opzioni_mese.get(12).getSelezionato() == 1)
                    programma.setOnOffINIZIOMese(0);    // tutti i mesi

                // Hour and minute come from cal1, whether the picker or the edit-mode load set
                // them.
                programma.setOnOffINIZIOMinuti(minuti);
                programma.setOnOffINIZIOOre(ore);

                // Each bit string is parsed base 2: October "1010" gives 10, all months "0000"
                // gives 0, type "101" gives 5. The year row's bits give the value that CaricaAnni
                // compares with getOnOffINIZIOAnno when editing.
                int programma_mese = Integer.parseInt(riga_mese.getRappresentazioneBit(),2);
                programma.setOnOffINIZIOMese(programma_mese);
                int programma_anno = Integer.parseInt(riga_anno.getRappresentazioneBit(),2);
                programma.setOnOffINIZIOAnno(programma_anno);
                int programma_tipoData = Integer.parseInt(riga_tipo_data.getRappresentazioneBit(),2);
                programma.setTipoDataINIZIO(programma_tipoData);

                // verifica data: con tutti i mesi selezionati il giorno non può superare il 28

                boolean valido = true;
                // With every month chosen, a date-type program may not go past day 28, because
                // that day must exist in every month; the last-day type fits every month. The
                // stored day, decoded with the first weekday, is parsed base 2 for the check. When
                // the check fails, nothing happens and the screen stays open with no message.
                if(riga_mese.getRappresentazioneBit().equals("0000") && riga_tipo_data.getRappresentazioneBit().equals("110"))
                {
                    if (Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) > 28)
                        valido = false;
                }

                if(valido)
                {
                    // The same memo, the updated program, the previous program and the edit flag
                    // go to ProgrammaAnnualeOff. finish is not called, so this screen stays on the
                    // back stack beneath it.
                    Intent intentProgramma = new Intent(ProgrammaAnnualeOn.this, ProgrammaAnnualeOff.class);
                    intentProgramma.putExtra("MEMO", memo);
                    intentProgramma.putExtra("PROGRAMMA", programma);
                    intentProgramma.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                    intentProgramma.putExtra("MODIFICA", modifica);
                    startActivity(intentProgramma);
                }
            }
        });

        // When editing a matching program, labels are filled from stored values, because the flags
        // set above do not write any label. A year of 17 or below shows the all label, matching
        // row 17 in CaricaAnni.
        if(modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
        {
            tvtipodata.setText(programma.getDescrizioneTipoDataInizio());
            tvmese.setText(programma.getDescrizoneOnOffINIZIOMese());
            if(programma.getOnOffINIZIOAnno() <= 17)
                tvanno.setText(getString(R.string.tutti));
            else
                tvanno.setText(programma.getOnOffINIZIOAnno() + "");
            if(programma.getTipoDataINIZIO() <= 4)
            {
                // Week types show the stored weekdays Monday first, joined with " - "; for
                // example, "0000101" shows Monday - Wednesday.
                ArrayList<String> giorni = OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                   String descrizione = "";
                   for(int j = 0;  j < giorni.size(); j++)
                   {
                       if (j == giorni.size() - 1)
                       {
                           descrizione += giorni.get(j);
                       }
                       else
                           descrizione += giorni.get(j) + " - ";
                   }
                   tvgiorno.setText(descrizione);
            }
            else
            {
                 // Date types show the stored day as a number, decoded with the first weekday and
                 // parsed base 2.
                 ore_minuti_scelto = true;
                 tvgiorno.setText(Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)+ "");
            }
            // The time label joins hours and minutes with a colon, each passed through
            // Util.intToStringWithZeroes with width 2.
            tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2) + ":" + Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2));
        }
    }

    /**
     * Reads a seven-character string with Sunday at index 0 and Monday at index 6, and collects
     * the name for each '1' from Sunday to Monday. Reversing then returns the names Monday first.
     * Example: "0000101" collects Wednesday, then Monday, and returns Monday, Wednesday. The
     * string must hold at least seven characters or indexing throws.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String valore_giorni)
    {
        ArrayList<String> giorni_del_programma = new ArrayList<>();
        char [] abilitazione_giorni = valore_giorni.toCharArray();
        if (abilitazione_giorni[0] == '1')giorni_del_programma.add(getString(R.string.domenica));
        if (abilitazione_giorni[1] == '1')giorni_del_programma.add(getString(R.string.sabato));
        if (abilitazione_giorni[2] == '1')giorni_del_programma.add(getString(R.string.venerdi));
        if (abilitazione_giorni[3] == '1')giorni_del_programma.add(getString(R.string.giovedi));
        if (abilitazione_giorni[4] == '1')giorni_del_programma.add(getString(R.string.mercoledi));
        if (abilitazione_giorni[5] == '1')giorni_del_programma.add(getString(R.string.martedi));
        if (abilitazione_giorni[6] == '1')giorni_del_programma.add(getString(R.string.lunedi));
        // The reverse turns the Sunday-first collection order into the Monday-first order used on
        // screen.
        Collections.reverse(giorni_del_programma);
        return giorni_del_programma;
    }

    /**
     * Rebuilds elenco_opzioni_giorno_da_data from scratch, so earlier day flags are lost and
     * callers flag the row they want afterwards. The length follows the flagged month. indice_mese
     * is 0 only for the first load from onCreate, where it allows the daylight-saving
     * preselection.
     */
    public void CaricaGiorni(int indice_mese)
    {
        elenco_opzioni_giorno_da_data = new ArrayList<>();
        int fine_mese ;
        // Indices 3, 5, 8 and 10 are April, June, September and November, which get 30 days. All
        // months, or no flagged month, falls through to 31, which is why Next limits all-months
        // dates to 28.
        if(elenco_opzioni_mese.get(3).getSelezionato() == 1 || elenco_opzioni_mese.get(5).getSelezionato() == 1 || elenco_opzioni_mese.get(8).getSelezionato() == 1 || elenco_opzioni_mese.get(10).getSelezionato() == 1)
            fine_mese = 30;    //  aprile/giugno/settembre/novembre
        else
            fine_mese = 31;

        boolean anno_selezionato = false;

        // February takes the year from the flagged year row's label plus 2000; for example, "24"
        // gives 2024. The all row's label fails to parse, so the catch keeps 2017 and
        // anno_selezionato stays false.
        if(elenco_opzioni_mese.get(1).getSelezionato() == 1)     // FEBBRAIO
        {
            int anno = 2017;
            for (int j = 0; j < elenco_opzioni_anni.size(); j++)
            {
                if(elenco_opzioni_anni.get(j).getSelezionato() == 1)
                {
                    try
                    {
                        anno = 2000 + Integer.parseInt(elenco_opzioni_anni.get(j).getDescrizione());
                        anno_selezionato = true;
                    }
                    catch (Exception ex)
                    {
                        anno = 2017;
                    }
                    break;
                }
            }
            // The list has 29 days only when a year label parsed and Util.isLeapYear accepts it;
            // otherwise 28, including when no year is flagged.
            fine_mese = 28;
            if(anno_selezionato  &&  Util.isLeapYear(anno))
                fine_mese = 29;
        }

        // Rows run from 1 to fine_mese. Each is labelled with its number and carries that number
        // as seven bits from Util.intToBin, so row j sits at index j - 1.
        for(int j = 1;  j <= fine_mese;  j++)
        {
            RigaScelte c = new RigaScelte();
            c.setDescrizione(j + "");
            c.setRappresentazioneBit(Util.intToBin(j, 7));
            c.setSelezionato(0);
            if(indice_mese == 0 && modifica == 0)
            {
                // On the first load of a new program, a day is preselected when the clock's
                // daylight-saving start is of the specific-date type and falls on that day.
                if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110") && memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno() == j)
                {
                    c.setSelezionato(1);
                }
            }
            // When editing a matching program, the row equal to the stored day is flagged. This
            // runs on every rebuild, not just the first, and depends on what
            // getOnOffINIZIOGiornoDecoded returns for the current stored day.
            if(modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            {
                if (Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2) == j)
                {
                    c.setSelezionato(1);
                }
            }
            elenco_opzioni_giorno_da_data.add(c);
        }
    }

    /**
     * Builds 83 year rows for j from 17 to 99. Row 17 is labelled all and the others with their
     * number, which CaricaGiorni adds to 2000. In matching edit mode the row equal to the stored
     * year is flagged.
     */
    public void CaricaAnni(int indice_mese)
    {
        elenco_opzioni_anni = new ArrayList<>();
        Log.i("PROGRAMMA_ANNO", programma.getOnOffINIZIOAnno() + "");

        for(int j = 17;  j <= 99;  j++)
        {
            RigaScelte c = new RigaScelte();
            if (j == 17)c.setDescrizione(getString(R.string.tutti));
            else         c.setDescrizione(j+"");
            // The seven-bit string is what Next parses base 2 and stores as the year value.
            c.setRappresentazioneBit(Util.intToBin(j,7));
            c.setSelezionato(0);

            if(modifica == 1 && programmaPrecedente.getProgramma() == 3 && programmaPrecedente.getTipoProgramma() == 0)
            {
                if (programma.getOnOffINIZIOAnno() == j)
                {
                    c.setSelezionato(1);
                }
            }
            elenco_opzioni_anni.add(c);
        }
    }

    /**
     * Single-choice dialog for the type of date. It cannot be dismissed by back or by touching
     * outside, only by the close icon, which puts back the flags it opened with, or by confirm,
     * which applies them.
     */
    public void showChangeTipoDataDialog(int indice_mese)
    {
        // Each dialog is sized to 80 percent of the screen in both directions; for example, 1080
        // by 1920 pixels gives 864 by 1536. The parameters copy the window's defaults first, and
        // are applied after setContentView.
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        DisplayMetrics display = new DisplayMetrics();					// input un oggetto DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(display);			// qualcosa scrive
        int width = display.widthPixels ;			// dal valore della ampiezza
        int heigth = display.heightPixels;		// dal valore della altezza

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());		// crea il riquadro grezzo
        layoutParams.width = (int) (width* 0.8F);		// definisce la ampiezza del riquadro
        layoutParams.height = (int) (heigth*0.8F);		// definisce la altezza del riquadro

        d.setContentView(R.layout.schermata_selezione);		// dice che deve disegnare il riquadro
        d.getWindow().setAttributes(layoutParams);			// crea il riquadro

        final ListView lvOpzioni = (ListView)d.findViewById(R.id.lvScelta);		//   definisce la white area
        TextView tvConferma =  (TextView)d.findViewById(R.id.tvConferma);		// definisce il Salva
        TextView tvTitolo =  (TextView)d.findViewById(R.id.tvTitolo);			// definisce il testo del riquadro
        ImageView ivchiudi =  (ImageView)d.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivchiudi.setOnClickListener(new View.OnClickListener()							// chiude il riquadro
        {
            @Override
            public void onClick(View v)
            {
                // The close icon calls ripristinaSelezione on this dialog's adapter before
                // cancelling, so this list's flags are handed back to the adapter rather than kept
                // as tapped.
                adapterDialogSceltaTipoData.ripristinaSelezione();
                d.cancel();
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////////

        adapterDialogSceltaTipoData = new AdapterDialogScelta(this, elenco_opzioni_tipo_data);		// adapta il riquadro
        lvOpzioni.setAdapter(adapterDialogSceltaTipoData);		// per adattare la lista
        lvOpzioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap clears every flag and sets the tapped one, keeping the type list
                // single-choice; notifyDataSetChanged redraws the marks.
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++)
                    elenco_opzioni_tipo_data.get(i).setSelezionato(0);

                elenco_opzioni_tipo_data.get(position).setSelezionato(1);

                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////

        tvConferma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // On confirm the flagged row's label is shown and the day controls are set up for
                // its type. With no flagged row the loop does nothing and the dialog just closes.
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato() == 1)
                    {
                        tvtipodata.setText(elenco_opzioni_tipo_data.get(i).getDescrizione());
                        // The specific-date type enables the day and month rows again, rebuilds
                        // the days, and clears the weekday flags and giorni_selezionati, so Next
                        // cannot pass on weekdays left from a week type.
                        if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("110"))  // scelta la data: Mese Giorno abilitatio
                        {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));
                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);
                            // cancello le eventuali scelte fatte in precedenza per la settimana di Lunedi
                            for (int j = 0; j < elenco_opzioni_giorno.size(); j++)
                                elenco_opzioni_giorno.get(j).setSelezionato(0);

                            giorni_selezionati.clear();
                        }
                        else if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("101"))    // giorno è settato all'ultimo giorno del mese e disabilitato
                        {
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                            CaricaGiorni(1);
                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);	// seleziona I'ULTIMO GIORNO DEL MESE

                            if(elenco_opzioni_mese.get(12).getSelezionato() == 1)   // utente ha scelto tutti i mesi
                            {
                                tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                            }
                            else
                                tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                        }
                        else
                        {
                            // Week types enable the rows again, which undoes the grey state left
                            // by the last-day type, and clear earlier weekday choices so the user
                            // picks them again.
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));
                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);
                            // cancello le eventuali scelte fatte in precedenza per la settimana di Lunedi
                            for (int j = 0; j < elenco_opzioni_giorno.size(); j++)
                                elenco_opzioni_giorno.get(j).setSelezionato(0);

                            giorni_selezionati.clear();
                        }
                    }                }

                // The dialog closes after confirm whether or not a row was flagged.
                d.cancel();

            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////
        d.show();
    }

    /**
     * Multi-choice dialog of weekdays. Tapping toggles a flag. Only confirm copies the flagged
     * rows into giorni_selezionati and writes the label; the close icon puts back the flags it
     * opened with, so both stay as before.
     */
    public void showChangeGiorno1Dialog(int indice_mese)
    {
        // Opens over elenco_opzioni_giorno, sized and built like the type dialog.
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        DisplayMetrics display = new DisplayMetrics();					// input un oggetto DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(display);			// qualcosa scrive
        int width = display.widthPixels ;			// dal valore della ampiezza
        int heigth = display.heightPixels;		// dal valore della altezza

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());		// crea il riquadro grezzo
        layoutParams.width = (int) (width* 0.8F);		// definisce la ampiezza del riquadro
        layoutParams.height = (int) (heigth*0.8F);		// definisce la altezza del riquadro

        d.setContentView(R.layout.schermata_selezione);		// dice che deve disegnare il riquadro
        d.getWindow().setAttributes(layoutParams);			// crea il riquadro

        final ListView lvOpzioni = (ListView) d.findViewById(R.id.lvScelta);		//   definisce la white area
        TextView tvConferma = (TextView)d.findViewById(R.id.tvConferma);		// definisce il Salva
        TextView tvTitolo = (TextView)d.findViewById(R.id.tvTitolo);			// definisce il testo del riquadro
        ImageView ivchiudi = (ImageView) d.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivchiudi.setOnClickListener(new View.OnClickListener()							// chiude il riquadro
        {
            @Override
            public void onClick(View v)
            {
                adapterDialogSceltaGiorno.ripristinaSelezione();
                d.cancel();
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////
        adapterDialogSceltaGiorno = new AdapterDialogScelta(this, elenco_opzioni_giorno);		// adapta il riquadro
        lvOpzioni.setAdapter(adapterDialogSceltaGiorno);		// per adattare la lista
        lvOpzioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap toggles only the tapped row, so any number of weekdays, including none,
                // can be flagged.
                if (elenco_opzioni_giorno.get(position).getSelezionato() == 1)
                {
                    elenco_opzioni_giorno.get(position).setSelezionato(0);
                }
                else
                {
                    elenco_opzioni_giorno.get(position).setSelezionato(1);
                }
                adapterDialogSceltaGiorno.notifyDataSetChanged();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////

        tvConferma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Confirm rebuilds giorni_selezionati from the flags in Monday-first order, so its
                // content always mirrors the list at the time of confirm.
                giorni_selezionati.clear();

                for (int i = 0; i < elenco_opzioni_giorno.size(); i++)
                {
                    if(elenco_opzioni_giorno.get(i).getSelezionato() == 1)
                    {
                        giorni_selezionati.add(elenco_opzioni_giorno.get(i));
                    }
                }

                String output_descrizione_giorni = "";

                // The label joins the names with "-", e.g. Monday-Wednesday; the edit-mode label
                // in onCreate uses " - ".
                for (int i= 0;  i < giorni_selezionati.size();  i++)
                {
                    if(i==0)
                        output_descrizione_giorni += giorni_selezionati.get(i).getDescrizione();
                    else
                        output_descrizione_giorni += "-" + giorni_selezionati.get(i).getDescrizione();
                }

                tvgiorno.setText(output_descrizione_giorni);
                d.cancel();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////
        d.show();
    }

    /**
     * Single-choice dialog over the day-of-month list built by CaricaGiorni, used for the
     * specific-date type. Taps move the single flag; confirm copies the flagged day's number to
     * the label; the close icon calls ripristinaSelezione on its adapter before cancelling. Next
     * reads the flags, not the label.
     */
    public void showChangeGiorno1DialogAlternativo(int indice_mese)
    {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        DisplayMetrics display = new DisplayMetrics();					// input un oggetto DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(display);			// qualcosa scrive
        int width = display.widthPixels ;			// dal valore della ampiezza
        int heigth = display.heightPixels;		// dal valore della altezza

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());		// crea il riquadro grezzo
        layoutParams.width = (int) (width* 0.8F);		// definisce la ampiezza del riquadro
        layoutParams.height = (int) (heigth*0.8F);		// definisce la altezza del riquadro

        d.setContentView(R.layout.schermata_selezione);		// dice che deve disegnare il riquadro
        d.getWindow().setAttributes(layoutParams);			// crea il riquadro

        final ListView lvOpzioni = (ListView) d.findViewById(R.id.lvScelta);		//   definisce la white area
        TextView tvConferma = (TextView)d.findViewById(R.id.tvConferma);		// definisce il Salva
        TextView tvTitolo = (TextView)d.findViewById(R.id.tvTitolo);			// definisce il testo del riquadro
        ImageView ivchiudi = (ImageView) d.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivchiudi.setOnClickListener(new View.OnClickListener()							// chiude il riquadro
        {
            @Override
            public void onClick(View v)
            {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                d.cancel();
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////
        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(this, elenco_opzioni_giorno_da_data);		// adapta il riquadro
        lvOpzioni.setAdapter(adapterDialogSceltaGiornoDaData);		// per adattare la lista
        lvOpzioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clearing every flag before setting the tapped one keeps at most one day flagged,
                // which the Next loop over this list relies on.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++)
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);

                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);

                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no day flagged the label keeps its previous text, and Next then reports a
                // missing day.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++)
                {
                    if(elenco_opzioni_giorno_da_data.get(i).getSelezionato() == 1)
                    {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());
                    }
                }
                d.cancel();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////
        d.show();
    }

    /**
     * Single-choice month dialog. Because the month sets how many days exist, confirm rebuilds the
     * day list and applies the type's day rules again.
     */
    public void showChangeMeseDialog(int indice_mese)
    {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        DisplayMetrics display = new DisplayMetrics();					// input un oggetto DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(display);			// qualcosa scrive
        int width = display.widthPixels ;			// dal valore della ampiezza
        int heigth = display.heightPixels;		// dal valore della altezza

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());		// crea il riquadro grezzo
        layoutParams.width = (int) (width* 0.8F);		// definisce la ampiezza del riquadro
        layoutParams.height = (int) (heigth*0.8F);		// definisce la altezza del riquadro

        d.setContentView(R.layout.schermata_selezione);		// dice che deve disegnare il riquadro
        d.getWindow().setAttributes(layoutParams);			// crea il riquadro

        final ListView lvOpzioni = (ListView)d.findViewById(R.id.lvScelta);		//   definisce la white area
        TextView tvConferma =  (TextView)d.findViewById(R.id.tvConferma);		// definisce il Salva
        TextView tvTitolo =  (TextView)d.findViewById(R.id.tvTitolo);			// definisce il testo del riquadro
        ImageView ivchiudi =  (ImageView)d.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivchiudi.setOnClickListener(new View.OnClickListener()							// chiude il riquadro
        {
            @Override
            public void onClick(View v)
            {
                adapterDialogSceltaMese.ripristinaSelezione();
                d.cancel();
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////

        adapterDialogSceltaMese = new AdapterDialogScelta(this, elenco_opzioni_mese);		// adapta il riquadro
        lvOpzioni.setAdapter(adapterDialogSceltaMese);		// per adattare la lista
        lvOpzioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap leaves only the tapped month flagged, all-months row included.
                for (int i = 0; i < elenco_opzioni_mese.size(); i++)
                    elenco_opzioni_mese.get(i).setSelezionato(0);

                elenco_opzioni_mese.get(position).setSelezionato(1);

                adapterDialogSceltaMese.notifyDataSetChanged();

            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////

        tvConferma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++)
                {
                    if(elenco_opzioni_mese.get(i).getSelezionato() == 1)
                    {
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }

                // In edit mode the stored day is set to "0" and every weekday flag, day flag and
                // giorni_selezionati is cleared, so a day chosen for the old month cannot carry
                // over. Outside edit mode, weekday choices stay.
                if(modifica == 1)
                {
                    try
                    {
                        programma.setOnOffINIZIOGiorno("0");  // inizializzo la scelta del programma per poi ripescare solo quello selezionato
                        for (int i = 0; i < elenco_opzioni_giorno.size(); i++)
                            elenco_opzioni_giorno.get(i).setSelezionato(0);     // devallineati rispetto alle scelte fatte
                        for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++)
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);  // devallineati rispetto alle scelte fatte
                        giorni_selezionati.clear();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // The rebuild follows the new month; for example, switching to February gives 28
                // or 29 rows, so a flag on day 31 disappears.
                CaricaGiorni(1);

                // For the specific-date type the label asks for a new choice. For the last-day
                // type at row 5 the new last row is flagged, e.g. "30" after picking June.
                if (elenco_opzioni_tipo_data.get(6).getSelezionato() == 1)    // riga con data in formato GG
                    tvgiorno.setText(getString(R.string.scelta_opzioni));
                else
                {
                    if(elenco_opzioni_tipo_data.get(5).getSelezionato() == 1) // giorno è settato all'ultimo giorno del mese
                    {
                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);	// seleziona I'ULTIMO GIORNO DEL MESE

                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1)   // utente ha scelto tutti i mesi
                        {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        }
                        else
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                    }
                }

                // The first flagged type row is looked up again for the last-day step below.
                RigaScelte scelta_tipo_data = null;
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato() == 1)
                    {
                        scelta_tipo_data = elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }

                // The "101" step repeats the last-day handling and also disables the day row. If
                // no type is flagged, scelta_tipo_data is null and the call throws; the empty
                // catch lets the dialog close normally.
                try
                {
                    if(scelta_tipo_data.getRappresentazioneBit().equals("101"))    // giorno è settato all'ultimo giorno del mese e disabilitato
                    {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);	// seleziona I'ULTIMO GIORNO DEL MESE

                        if(elenco_opzioni_mese.get(12).getSelezionato() == 1)   // utente ha scelto tutti i mesi
                        {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        }
                        else
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                    }
                }
                catch (Exception ex)
                {
                    ;
                }
                d.cancel();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////
        d.show();
    }

    /**
     * Single-choice year dialog. A new year can change February's length, so confirm clears day
     * choices, rebuilds the day list and applies the last-day rule again.
     */
    public void showChangeAnnoDialog(int indice_mese)
    {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        DisplayMetrics display = new DisplayMetrics();					// input un oggetto DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(display);			// qualcosa scrive
        int width = display.widthPixels ;			// dal valore della ampiezza
        int heigth = display.heightPixels;		// dal valore della altezza

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());		// crea il riquadro grezzo
        layoutParams.width = (int) (width* 0.8F);		// definisce la ampiezza del riquadro
        layoutParams.height = (int) (heigth*0.8F);		// definisce la altezza del riquadro

        d.setContentView(R.layout.schermata_selezione);		// dice che deve disegnare il riquadro
        d.getWindow().setAttributes(layoutParams);			// crea il riquadro

        final ListView lvOpzioni = (ListView)d.findViewById(R.id.lvScelta);		//   definisce la white area
        TextView tvConferma =  (TextView)d.findViewById(R.id.tvConferma);		// definisce il Salva
        TextView tvTitolo =  (TextView)d.findViewById(R.id.tvTitolo);			// definisce il testo del riquadro
        ImageView ivchiudi =  (ImageView)d.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivchiudi.setOnClickListener(new View.OnClickListener()							// chiude il riquadro
        {
            @Override
            public void onClick(View v)
            {
                adapterDialogSceltaAnno.ripristinaSelezione();
                d.cancel();
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////

        adapterDialogSceltaAnno = new AdapterDialogScelta(this, elenco_opzioni_anni);		// adapta il riquadro
        lvOpzioni.setAdapter(adapterDialogSceltaAnno);		// per adattare la lista
        lvOpzioni.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap leaves only the tapped year flagged, including row 17, labelled all.
                for (int i = 0; i < elenco_opzioni_anni.size(); i++)
                    elenco_opzioni_anni.get(i).setSelezionato(0);

                elenco_opzioni_anni.get(position).setSelezionato(1);

                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////

        tvConferma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++)
                {
                    if(elenco_opzioni_anni.get(i).getSelezionato() == 1)
                    {
                        tvanno.setText(elenco_opzioni_anni.get(i).getDescrizione());
                    }
                }

                if (modifica == 1)
                {
                    try
                    {
                        // In edit mode the stored day is reset to "0" and both day lists are
                        // unflagged, as in the month dialog.
                        programma.setOnOffINIZIOGiorno("0");  // inizializzo la scelta del programma per poi ripescare solo quello selezionato
                        for (int i = 0; i < elenco_opzioni_giorno.size(); i++)
                            elenco_opzioni_giorno.get(i).setSelezionato(0);     // devallineati rispetto alle scelte fatte
                        for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++)
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);  // devallineati rispetto alle scelte fatte
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                // Unlike the month dialog, weekday flags and giorni_selezionati are cleared here
                // in every mode, and the day label returns to the prompt, so any year change means
                // picking weekdays again.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);
                // cancello le eventuali scelte fatte in precedenza per la settimana di Lunedi
                for (int i = 0; i < elenco_opzioni_giorno.size(); i++)
                    elenco_opzioni_giorno.get(i).setSelezionato(0);
                giorni_selezionati.clear();

                RigaScelte riga_tipo_data = null;

                // The first flagged type row decides whether the last-day rule applies after the
                // rebuild.
                for (int j = 0; j < elenco_opzioni_tipo_data.size(); j++)
                {
                    if(elenco_opzioni_tipo_data.get(j).getSelezionato()  == 1)
                    {
                        riga_tipo_data = elenco_opzioni_tipo_data.get(j);
                        break;
                    }
                }

                // Same last-day handling as the month dialog: the last rebuilt row is flagged, so
                // a leap-year February shows 29. A null type throws into the empty catch and the
                // dialog still closes.
                try
                {
                    if (riga_tipo_data.getRappresentazioneBit().equals("101"))    // giorno è settato all'ultimo giorno del mese e disabilitato
                    {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);	// seleziona I'ULTIMO GIORNO DEL MESE

                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1)   // utente ha scelto tutti i mesi
                        {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        }
                        else
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                    }
                }
                catch (Exception ex)
                {
                    ;
                }
                d.cancel();
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////
        d.show();
    }
}
