/*
 * Lets the user create or edit one pulse program for a channel of a memo and stores the encoded
 * program in the MessaggiMemo table. The program has a date type, day, month, year, time and pulse
 * length in seconds. onCreate reads the memo, the program and the lists of existing programs from
 * the Intent, builds the option lists and wires each row to a selection dialog. The dialogs and
 * the save handler share those lists, and their selezionato flags are the only record of what the
 * user picked. CaricaGiorni and CaricaAnni rebuild the day and year lists when a choice they
 * depend on changes. Saving validates the picks, refuses a pulse kind that conflicts with the
 * channel's existing programs, writes the FINE fields into the program and returns to the program
 * list.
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
import android.widget.EditText;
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

public class ProgrammaAnnualeImpulsivoNew extends AppCompatActivity
{
    TextView tvtitolo,tvanno,tvmese,tvgiorno,tvtipodata,tvoreminuti,tvSalva;
    /**
     * Adapters for the five selection dialogs. Each is created anew every time its dialog opens,
     * over the list the dialog shows, so it always sees the list object current at that moment.
     */
    AdapterDialogScelta adapterDialogSceltaTipoData,adapterDialogSceltaGiorno,adapterDialogSceltaMese,adapterDialogSceltaAnno,adapterDialogSceltaGiornoDaData;
    /**
     * Seven date-type rows with 3-bit codes "000" to "110". Other code reads them by index, so
     * index 5 must stay "101" and index 6 must stay "110".
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;
    /**
     * Year rows from the program's start year up to 99, rebuilt by CaricaAnni.
     */
    private ArrayList<RigaScelte> elenco_opzioni_anni;
    /**
     * Weekday rows in Monday-to-Sunday order; saving relies on this order when it builds the
     * weekday bit string.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno;
    /**
     * Day-of-month rows, one per day of the chosen month. CaricaGiorni replaces this list with a
     * new object, so any reference to an older list goes stale.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data;
    /**
     * Thirteen month rows: January at index 0 through December at index 11, and the "tutti" row
     * with code "0000" at index 12, which several checks read by index.
     */
    ArrayList<RigaScelte> elenco_opzioni_mese;
    ImageView ivBack;
    /**
     * Holds the chosen hour and minute; its date part is never read.
     */
    Calendar cal1;

    /**
     * Clickable rows. setEnabled and a grey background mark the month and day rows that the
     * current choices lock.
     */
    LinearLayout llanno,llmese,llgiorno,lltipodata,lloreminuti;
    ModelProgramma programma;
    ModelMemo memo;
    /**
     * 1 when an existing program is being edited, 0 for a new one. It decides what is prefilled
     * and whether save updates by IdMessaggio or fills a free slot.
     */
    private int modifica;
    /**
     * Date choices are prefilled only when this program has programma 3 and tipoProgramma 0. It
     * must be non-null whenever modifica is 1, because that check dereferences it.
     */
    private ModelProgramma programmaPrecedente;
    /**
     * 0 writes the duration to SecondiImpulsoOn and 1 writes it to SecondiImpulsoOff. It also
     * picks which existing-program flag blocks the save.
     */
    private int tipoimpulso;


    View appBarLayout;

    private EditText etDurataImpulso;

    /**
     * Every program already on each channel, used here only to set the four flags below. canale 0
     * is checked against the first list and canale 1 against the second.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    /**
     * Starts true. The save handler sets it false when the channel already holds the other pulse
     * kind, which sends save to the warning dialog instead.
     */
    private boolean continua=true;
    /**
     * Formats the picked time in 24-hour "HH:mm" form, so 7:05 pm shows as "19:05".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    boolean errore_numero_giorni=false;
    /**
     * Rows of the weekday list that are selected. Save treats a non-empty list as a valid day
     * choice, so the list is filled during prefill and on weekday confirm, and cleared when the
     * date type or year changes.
     */
    ArrayList<RigaScelte> giorni_selezionati=new ArrayList<>();
    /**
     * Save refuses until a time is set, either by the picker or by the edit-mode prefill.
     */
    boolean ore_minuti_scelto=false;
    boolean errore_giorni_multipli=false;
    private boolean errore_max_giorni = false;
    /**
     * Pulse length in seconds. It keeps its last value if the duration field fails to parse on
     * save.
     */
    int numero_secondi_impulso;
    /**
     * Set in onCreate when the channel's list holds an entry with programma 3 and tipoProgramma 1
     * (the _on_ flags) or tipoProgramma 2 (the _off_ flags). Only the pair for the program's own
     * channel can become true.
     */
    boolean programma_impulso_on_canale1=false;
    boolean programma_impulso_on_canale2=false;
    boolean programma_impulso_off_canale1=false;
    boolean programma_impulso_off_canale2=false;

    /**
     * Builds the screen, the option lists and all click handlers in one pass. The order matters:
     * CaricaGiorni reads the month list, and the label prefill at the end reads the same program
     * fields the lists were built from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_annuale_impulso);

        // Keeps the soft keyboard hidden when the screen opens, even though the duration field is
        // editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo = appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.programma_impulsivo_annuale);

        // programma is read without a null check. MODIFICA defaults to 0, meaning a new program,
        // and PROGRAMMAPRECEDENTE is dereferenced only when MODIFICA is 1.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma=(ModelProgramma)getIntent().getSerializableExtra("PROGRAMMA");
        modifica=getIntent().getIntExtra("MODIFICA",0);
        programmaPrecedente=(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");




        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing returns to whatever activity started this one, and nothing is saved.
                ProgrammaAnnualeImpulsivoNew.this.finish();
            }
        });

        tvmese=(TextView)findViewById(R.id.tvmese);
        tvgiorno=(TextView)findViewById(R.id.tvgiorno);
        tvtipodata=(TextView)findViewById(R.id.tvtipodata);
        tvoreminuti=(TextView)findViewById(R.id.tvoreminuti);
        tvanno=(TextView)findViewById(R.id.tvanno);

        // Replaces the title set a few lines above, so the bar ends up showing annuale_off.
        tvtitolo.setText(R.string.annuale_off);

        llanno=(LinearLayout)findViewById(R.id.llanno);
        llmese=(LinearLayout)findViewById(R.id.llmese);

        llgiorno=(LinearLayout)findViewById(R.id.llgiorno);
        lltipodata=(LinearLayout)findViewById(R.id.lltipodata);
        lloreminuti=(LinearLayout)findViewById(R.id.lloreminuti);

        tvSalva=(TextView)findViewById(R.id.tvSalva);

        etDurataImpulso=(EditText)findViewById(R.id.etdurataimpulso);

        // A missing extra gives 0, which targets SecondiImpulsoOn.
        tipoimpulso=getIntent().getIntExtra("TIPOIMPULSO",0);

        // Unchecked casts of the serialized lists. A null list makes the scan below throw, and its
        // catch leaves both flags false.
        elenco_programmi_canale1=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");

        ImageView logo= appBarLayout.findViewById(R.id.ivlogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with the memo extra clears every activity above a DettaglioMemo
                // already on the back stack, including this one.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //verifico se ho già programmi impulsivi annuali
        if(programma.getCanale()==0)
        {
            // Two passes over the first channel's programs: the first stops at an entry with
            // programma 3 and tipoProgramma 1, the second at one with tipoProgramma 2. Any
            // exception, including a null list, leaves the flags as they are.
            try {
                for(int i=0;i<elenco_programmi_canale1.size();i++)
                {
                    if(elenco_programmi_canale1.get(i).getProgramma()==3 && elenco_programmi_canale1.get(i).getTipoProgramma()==1)
                    {
                        programma_impulso_on_canale1=true;
                        break;
                    }
                }
                for(int i=0;i<elenco_programmi_canale1.size();i++)
                {
                    if(elenco_programmi_canale1.get(i).getProgramma()==3 && elenco_programmi_canale1.get(i).getTipoProgramma()==2)
                    {
                        programma_impulso_off_canale1=true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(programma.getCanale()==1)
        {
            // Same scan for canale 1 against the second list. A canale other than 0 or 1 sets no
            // flag, so no conflict check applies to it.
            try {
                for(int i=0;i<elenco_programmi_canale2.size();i++)
                {
                    if(elenco_programmi_canale2.get(i).getProgramma()==3 && elenco_programmi_canale2.get(i).getTipoProgramma()==1)
                    {
                        programma_impulso_on_canale2=true;
                        break;
                    }
                }
                for(int i=0;i<elenco_programmi_canale2.size();i++)
                {
                    if(elenco_programmi_canale2.get(i).getProgramma()==3 && elenco_programmi_canale2.get(i).getTipoProgramma()==2)
                    {
                        programma_impulso_off_canale2=true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //se è una modifica

        cal1 = Calendar.getInstance();

        // Editing restores the stored end hour and minute and the duration for the chosen pulse
        // kind. ore_minuti_scelto is set so save does not demand a new time pick.
        if(modifica==1)
        {
            cal1.set(Calendar.HOUR_OF_DAY,programma.getOnOffFINEOre());
            cal1.set(Calendar.MINUTE,programma.getOnOffFINEMinuti());
            ore_minuti_scelto=true;
            if(tipoimpulso==0)
            {
               numero_secondi_impulso=programma.getSecondiImpulsoOn();
               // The field shows the stored seconds as plain digits, so 5 shows as "5".
               etDurataImpulso.setText(""+numero_secondi_impulso);
            }
            else if (tipoimpulso==1)
            {
                numero_secondi_impulso=programma.getSecondiImpulsoOff();
                etDurataImpulso.setText(""+numero_secondi_impulso);
            }


        }


        // A start year of 17 fixes the year: the row shows "tutti", turns grey, and its click
        // handler below opens nothing.
        if(programma.getOnOffINIZIOAnno()==17)
        {
            tvanno.setText(R.string.tutti);
            llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }
        // A start month of 0 fixes the month the same way, and the month row's click handler then
        // opens nothing.
        if(programma.getOnOffINIZIOMese()==0)
        {
            tvmese.setText(R.string.tutti);
            llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }

        elenco_opzioni_tipo_data=new ArrayList<>();
        elenco_opzioni_anni=new ArrayList<>();


        // Each row's code is its index in 3-bit binary, which save parses back with radix 2, so
        // "101" becomes TipoDataFINE 5. In edit mode, the row whose index equals the stored
        // TipoDataFINE starts selected, provided programmaPrecedente has programma 3 and
        // tipoProgramma 0.
        RigaScelte scelte1 = new RigaScelte();
        scelte1.setDescrizione(getString(R.string.prima_settimana));
        scelte1.setRappresentazioneBit("000");
        scelte1.setSelezionato(0);
        if(programma.getTipoDataFINE()==0 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte1.setSelezionato(1);

        RigaScelte scelte2 = new RigaScelte();
        scelte2.setDescrizione(getString(R.string.seconda_settimana));
        scelte2.setRappresentazioneBit("001");
        scelte2.setSelezionato(0);
        if(programma.getTipoDataFINE()==1 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte2.setSelezionato(1);

        RigaScelte scelte3 = new RigaScelte();
        scelte3.setDescrizione(getString(R.string.terza_settimana));
        scelte3.setRappresentazioneBit("010");
        scelte3.setSelezionato(0);
        if(programma.getTipoDataFINE()==2 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte3.setSelezionato(1);

        RigaScelte scelte4 = new RigaScelte();
        scelte4.setDescrizione(getString(R.string.quarta_settimana));
        scelte4.setRappresentazioneBit("011");
        scelte4.setSelezionato(0);
        if(programma.getTipoDataFINE()==3 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte4.setSelezionato(1);

        RigaScelte scelte5 = new RigaScelte();
        scelte5.setDescrizione(getString(R.string.ultima_settimana));
        scelte5.setRappresentazioneBit("100");
        scelte5.setSelezionato(0);
        if(programma.getTipoDataFINE()==4 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte5.setSelezionato(1);

        RigaScelte scelte6 = new RigaScelte();
        scelte6.setDescrizione(getString(R.string.ultimo_mese));
        scelte6.setRappresentazioneBit("101");
        scelte6.setSelezionato(0);
        if(programma.getTipoDataFINE()==5 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte6.setSelezionato(1);

        RigaScelte scelte7 = new RigaScelte();
        scelte7.setDescrizione(getString(R.string.data));
        scelte7.setRappresentazioneBit("110");
        scelte7.setSelezionato(0);
        if(programma.getTipoDataFINE()==6 && modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte7.setSelezionato(1);

        elenco_opzioni_tipo_data.add(scelte1);
        elenco_opzioni_tipo_data.add(scelte2);
        elenco_opzioni_tipo_data.add(scelte3);
        elenco_opzioni_tipo_data.add(scelte4);
        elenco_opzioni_tipo_data.add(scelte5);
        elenco_opzioni_tipo_data.add(scelte6);
        elenco_opzioni_tipo_data.add(scelte7);


        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not read its argument.
                showChangeTipoDataDialog(0);
            }
        });


        /**********************************************************************************************************************************/
        elenco_opzioni_giorno=new ArrayList<>();


        // Stays null if decoding the start day throws, and it is indexed only in edit mode. The
        // checks below map character 6 to Monday and character 0 to Sunday.
        char[] array = null;

        try {
            array = programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Weekday rows carry the same 3-bit index codes as the date types. In edit mode with a
        // TipoDataFINE of 4 or less, a row starts selected when its character in the decoded
        // pattern is '1'. It is also added to giorni_selezionati, so save passes validation
        // without the dialog being reopened.
        RigaScelte scelte_g1 = new RigaScelte();
        scelte_g1.setDescrizione(getString(R.string.lunedi));
        scelte_g1.setRappresentazioneBit("000");
        scelte_g1.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0 && array[6]=='1')
        {
            scelte_g1.setSelezionato(1);
            giorni_selezionati.add(scelte_g1);
        }


        RigaScelte scelte_g2 = new RigaScelte();
        scelte_g2.setDescrizione(getString(R.string.martedi));
        scelte_g2.setRappresentazioneBit("001");
        scelte_g2.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0   && array[5]=='1')
        {
            scelte_g2.setSelezionato(1);
            giorni_selezionati.add(scelte_g2);
        }

        RigaScelte scelte_g3 = new RigaScelte();
        scelte_g3.setDescrizione(getString(R.string.mercoledi));
        scelte_g3.setRappresentazioneBit("010");
        scelte_g3.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0  && array[4]=='1')
        {
            scelte_g3.setSelezionato(1);
            giorni_selezionati.add(scelte_g3);
        }

        RigaScelte scelte_g4 = new RigaScelte();
        scelte_g4.setDescrizione(getString(R.string.giovedi));
        scelte_g4.setRappresentazioneBit("011");
        scelte_g4.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0   && array[3]=='1')
        {
            scelte_g4.setSelezionato(1);
            giorni_selezionati.add(scelte_g4);
        }

        RigaScelte scelte_g5 = new RigaScelte();
        scelte_g5.setDescrizione(getString(R.string.venerdi));
        scelte_g5.setRappresentazioneBit("100");
        scelte_g5.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0   && array[2]=='1')
        {
            scelte_g5.setSelezionato(1);
            giorni_selezionati.add(scelte_g5);
        }

        RigaScelte scelte_g6 = new RigaScelte();
        scelte_g6.setDescrizione(getString(R.string.sabato));
        scelte_g6.setRappresentazioneBit("101");
        scelte_g6.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0   && array[1]=='1')
        {
            scelte_g6.setSelezionato(1);
            giorni_selezionati.add(scelte_g6);
        }

        RigaScelte scelte_g7 = new RigaScelte();
        scelte_g7.setDescrizione(getString(R.string.domenica));
        scelte_g7.setRappresentazioneBit("110");
        scelte_g7.setSelezionato(0);
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0 && array[0]=='1')
        {
            scelte_g7.setSelezionato(1);
            giorni_selezionati.add(scelte_g7);
        }

        elenco_opzioni_giorno.add(scelte_g1);
        elenco_opzioni_giorno.add(scelte_g2);
        elenco_opzioni_giorno.add(scelte_g3);
        elenco_opzioni_giorno.add(scelte_g4);
        elenco_opzioni_giorno.add(scelte_g5);
        elenco_opzioni_giorno.add(scelte_g6);
        elenco_opzioni_giorno.add(scelte_g7);


        // Date type index 6, code "110", means a single day of the month, so the single-choice day
        // list opens; any other type opens the weekday list.
        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1)
                    showChangeGiorno1DialogAlternativo(0);
                else
                    showChangeGiorno1Dialog(0);
            }
        });

        /****************************************************************************************************************************************/


        elenco_opzioni_mese=new ArrayList<>();



        // Month codes are the month number in 4-bit binary, "0001" for January through "1100" for
        // December, so saving "1001" stores 9. In edit mode the row matching the stored
        // OnOffFINEMese starts selected.
        RigaScelte scelte_m1 = new RigaScelte();
        scelte_m1.setDescrizione(getString(R.string.gennaio));
        scelte_m1.setRappresentazioneBit("0001");
        scelte_m1.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m1.setSelezionato(1);

        RigaScelte scelte_m2 = new RigaScelte();
        scelte_m2.setDescrizione(getString(R.string.febbraio));
        scelte_m2.setRappresentazioneBit("0010");
        scelte_m2.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==2 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m2.setSelezionato(1);

        RigaScelte scelte_m3 = new RigaScelte();
        scelte_m3.setDescrizione(getString(R.string.marzo));
        scelte_m3.setRappresentazioneBit("0011");
        scelte_m3.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==3 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m3.setSelezionato(1);

        RigaScelte scelte_m4 = new RigaScelte();
        scelte_m4.setDescrizione(getString(R.string.aprile));
        scelte_m4.setRappresentazioneBit("0100");
        scelte_m4.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==4 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m4.setSelezionato(1);

        RigaScelte scelte_m5 = new RigaScelte();
        scelte_m5.setDescrizione(getString(R.string.maggio));
        scelte_m5.setRappresentazioneBit("0101");
        scelte_m5.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==5 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m5.setSelezionato(1);

        RigaScelte scelte_m6 = new RigaScelte();
        scelte_m6.setDescrizione(getString(R.string.giugno));
        scelte_m6.setRappresentazioneBit("0110");
        scelte_m6.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==6 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m6.setSelezionato(1);

        RigaScelte scelte_m7 = new RigaScelte();
        scelte_m7.setDescrizione(getString(R.string.luglio));
        scelte_m7.setRappresentazioneBit("0111");
        scelte_m7.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==7 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m7.setSelezionato(1);

        RigaScelte scelte_m8 = new RigaScelte();
        scelte_m8.setDescrizione(getString(R.string.agosto));
        scelte_m8.setRappresentazioneBit("1000");
        scelte_m8.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==8 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m8.setSelezionato(1);

        RigaScelte scelte_m9 = new RigaScelte();
        scelte_m9.setDescrizione(getString(R.string.settembre));
        scelte_m9.setRappresentazioneBit("1001");
        scelte_m9.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==9 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m9.setSelezionato(1);

        RigaScelte scelte_m10 = new RigaScelte();
        scelte_m10.setDescrizione(getString(R.string.ottobre));
        scelte_m10.setRappresentazioneBit("1010");
        scelte_m10.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==10 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m10.setSelezionato(1);

        RigaScelte scelte_m11 = new RigaScelte();
        scelte_m11.setDescrizione(getString(R.string.novembre));
        scelte_m11.setRappresentazioneBit("1011");
        scelte_m11.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==11 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m11.setSelezionato(1);

        RigaScelte scelte_m12 = new RigaScelte();
        scelte_m12.setDescrizione(getString(R.string.dicembre));
        scelte_m12.setRappresentazioneBit("1100");
        scelte_m12.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==12 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m12.setSelezionato(1);

        // The "tutti" row's code "0000" stores month 0, and save then also forces the day field to
        // "0000000".
        RigaScelte scelte_m13 = new RigaScelte();
        scelte_m13.setDescrizione(getString(R.string.tutti));
        scelte_m13.setRappresentazioneBit("0000");
        scelte_m13.setSelezionato(0);
        if(modifica==1 && programma.getOnOffFINEMese()==0 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
            scelte_m13.setSelezionato(1);


        elenco_opzioni_mese.add(scelte_m1);
        elenco_opzioni_mese.add(scelte_m2);
        elenco_opzioni_mese.add(scelte_m3);
        elenco_opzioni_mese.add(scelte_m4);
        elenco_opzioni_mese.add(scelte_m5);
        elenco_opzioni_mese.add(scelte_m6);
        elenco_opzioni_mese.add(scelte_m7);
        elenco_opzioni_mese.add(scelte_m8);
        elenco_opzioni_mese.add(scelte_m9);
        elenco_opzioni_mese.add(scelte_m10);
        elenco_opzioni_mese.add(scelte_m11);
        elenco_opzioni_mese.add(scelte_m12);
        elenco_opzioni_mese.add(scelte_m13);

        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The month can change only when the start month is not 0.
                if(programma.getOnOffINIZIOMese()!=0)
                {
                    showChangeMeseDialog(0);
                }
            }
        });

        // A start month of 0 overrides any prefill and leaves the "tutti" row, index 12, as the
        // only selection.
        if(programma.getOnOffINIZIOMese()==0)
        {
            for(int i=0;i<elenco_opzioni_mese.size();i++)
                elenco_opzioni_mese.get(i).setSelezionato(0);
            elenco_opzioni_mese.get(12).setSelezionato(1);
        }

        //carico i giorni e anni

        CaricaGiorni(0);
        // The CaricaGiorni call just before must follow the month list it reads. It runs while the
        // year list created above is still empty, so a February selected at that point gets 28
        // days. CaricaAnni then fills the years.
        CaricaAnni(0);



        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A start year of 17 locks the year row.
                if(programma.getOnOffINIZIOAnno()!=17)
                {
                    showChangeAnnoDialog(0);
                }
            }
        });

        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // A new picker is made on each tap. Only the hour and minute of cal1 change, and
                // cancelling leaves the earlier time and ore_minuti_scelto untouched.
                RadialTimePickerDialogFragment timePickerDialogFragment =
                        new RadialTimePickerDialogFragment();



                timePickerDialogFragment.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialTimePickerDialogFragment fragment, int hourOfDay, int minute) {
                        cal1.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal1.set(Calendar.MINUTE,minute);
                        String s = sdf_ora.format(cal1.getTime());
                        tvoreminuti.setText(s);
                        ore_minuti_scelto=true;

                    }
                }).setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                // Shown through the support fragment manager with an empty tag.
                timePickerDialogFragment.show(getSupportFragmentManager(), "");

            }
        });


        // Save collects the selected row of each list, validates it, and checks the channel for a
        // conflict. It then writes the end fields, encodes and stores the program, and returns to
        // the program list.
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                RigaScelte opz_tipo_data_selezionato = null;

                // The first selected row wins; the single-choice dialogs keep at most one row
                // selected anyway.
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1)
                    {
                        opz_tipo_data_selezionato=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }


                RigaScelte opz_mese_selezionato = null;

                for(int i=0;i<elenco_opzioni_mese.size();i++)
                {
                    if(elenco_opzioni_mese.get(i).getSelezionato()==1)
                    {
                        opz_mese_selezionato=elenco_opzioni_mese.get(i);
                        break;
                    }
                }

                RigaScelte opz_anno_selezionato = null;

                for(int i=0;i<elenco_opzioni_anni.size();i++)
                {
                    if(elenco_opzioni_anni.get(i).getSelezionato()==1)
                    {
                        opz_anno_selezionato=elenco_opzioni_anni.get(i);
                        break;
                    }
                }


                // Read from cal1 even when no time was picked; validation below rejects that case
                // unless edit mode has set ore_minuti_scelto.
                int minuti=cal1.get(Calendar.MINUTE);
                int ore=cal1.get(Calendar.HOUR_OF_DAY);


                RigaScelte opz_giorno_selezionato = null;

                // The day-of-month list is consulted only for codes "110" and "101", and the loop
                // has no break, so the last selected row wins. For weekday types
                // opz_giorno_selezionato stays null and the weekday path is used.
                if(opz_tipo_data_selezionato!=null)
                {
                    if (opz_tipo_data_selezionato.getRappresentazioneBit().equals("110") || opz_tipo_data_selezionato.getRappresentazioneBit().equals("101"))
                    {
                        for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++)
                        {
                            if (elenco_opzioni_giorno_da_data.get(i).getSelezionato() == 1)
                            {
                                opz_giorno_selezionato = elenco_opzioni_giorno_da_data.get(i);
                            }
                        }
                    }
                }



                // Any missing piece aborts with an info dialog and leaves the program unchanged.
                // The checks are: a day (either a day of the month or at least one weekday), a
                // year, a month, a date type, a time, and a non-empty duration field.
                if(((opz_giorno_selezionato==null && giorni_selezionati.isEmpty()) || opz_anno_selezionato==null || opz_mese_selezionato==null || opz_tipo_data_selezionato==null || ore_minuti_scelto==false || etDurataImpulso.getText().toString().isEmpty()))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeImpulsivoNew.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_vacanze);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                else
                {
                    // A pulse of kind 0 is refused when the channel already has its _off_ flag
                    // set, and kind 1 when it has its _on_ flag set.
                    if(programma.getCanale()==0)
                    {
                        if(tipoimpulso==0 && programma_impulso_off_canale1==true)
                        {
                            continua=false;
                        }
                        if(tipoimpulso==1 && programma_impulso_on_canale1==true)
                        {
                            continua=false;
                        }
                    }
                    else if(programma.getCanale()==1)
                    {
                        if(tipoimpulso==0 && programma_impulso_off_canale2==true)
                        {
                            continua=false;
                        }
                        if(tipoimpulso==1 && programma_impulso_on_canale2==true)
                        {
                            continua=false;
                        }
                    }

                    if(continua)
                    {

                        //durata impulso inserita dall'utente
                        try {
                            // Surrounding spaces are trimmed. Text that is not an integer, such as
                            // "5s", is logged and the previous numero_secondi_impulso is kept.
                            numero_secondi_impulso=Integer.parseInt(etDurataImpulso.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        //nel caso in cui sono on
                        if(tipoimpulso==0)
                            programma.setSecondiImpulsoOn(numero_secondi_impulso);
                        //nel caso in cui off
                        else if(tipoimpulso==1)
                            programma.setSecondiImpulsoOff(numero_secondi_impulso);

                        // Time is stored as a separate hour and minute.
                        programma.setOnOffFINEMinuti(minuti);

                        programma.setOnOffFINEOre(ore);

                        // The bit codes are parsed in base 2, so month "1100" stores 12, and a
                        // year row built with Util.intToBin(i,7) stores its i again.
                        programma.setOnOffFINEMese(Integer.parseInt(opz_mese_selezionato.getRappresentazioneBit(),2));

                        programma.setOnOffFINEAnno(Integer.parseInt(opz_anno_selezionato.getRappresentazioneBit(),2));


                        programma.setTipoDataFINE(Integer.parseInt(opz_tipo_data_selezionato.getRappresentazioneBit(),2));


                        // Weekday path: s holds '1' or '0' per weekday from Monday to Sunday, and
                        // reversing it gives Sunday to Monday, the order
                        // OttieniDescrizioneGiorniSettimana reads. Monday plus Wednesday gives s
                        // "1010000" and s1 "0000101". s1 goes with the memo's giorno1 setting to
                        // encodeWeekForChosenDayOne, and that result is stored.
                        if(opz_giorno_selezionato==null)
                        {
                            String s="";
                            //scopro quali giorni sono selezionati
                            for(int i=0;i<elenco_opzioni_giorno.size();i++)
                            {
                                if(elenco_opzioni_giorno.get(i).getSelezionato()==1)
                                    s=s+"1";
                                else
                                    s=s+"0";
                            }

                            String s1=new StringBuffer(s).reverse().toString();

                            //inizialmente ho lun,mart,merc,giov,ven,sab,dom

                            String st1="";
                            st1=s1.substring(0,1);


                            String stringa_da_salvare=s1.substring(1)+st1;

                            String str2 =programma.encodeWeekForChosenDayOne(s1,memo.getParametrizzazioneOrologio().getGiorno1());


                            programma.setOnOffFINEGiorno(str2);
                        }
                        else
                        {
                            // Day-of-month path: the chosen row's 7-bit code goes through the same
                            // encoder with giorno1 before being stored.
                            String str2 =programma.encodeWeekForChosenDayOne(opz_giorno_selezionato.getRappresentazioneBit(),memo.getParametrizzazioneOrologio().getGiorno1());
                            programma.setOnOffFINEGiorno(str2);
                        }

                        // With the month set to "tutti", the day field is overwritten with seven
                        // zeros whichever day path ran above.
                        if(elenco_opzioni_mese.get(12).getSelezionato()==1)
                        {
                            programma.setOnOffFINEGiorno("0000000");
                        }


                        // The message is built from the fields just set, so this call must come
                        // after every setter above.
                        String messaggio_programma=programma.generaMessaggioScrittura();

                        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(ProgrammaAnnualeImpulsivoNew.this);

                        if(modifica==0)
                        {
                            // A new program goes into the first free slot. That is the lowest
                            // TipoMessaggio of 100 or more whose Messaggio equals this fixed value
                            // and whose DatiSalvati is empty. Without one, nothing is saved and the
                            // screen stays open.
                            Cursor rsMessaggi=dataBaseHelper.queryDb("select * from MessaggiMemo where MemoAddress ='"+memo.getAddressMemo()+"' and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            if (!rsMessaggi.moveToFirst()) {
                                rsMessaggi.close();
                                return;
                            }
                            // The free slot's TipoMessaggio identifies the row to fill. The update
                            // stores the message and sets Sincronizzato 0, CreatoDaApp 1 and Stato
                            // 0.
                            int tipoMessaggioSuccessivo=rsMessaggi.getInt(rsMessaggi.getColumnIndex("TipoMessaggio"));
                            dataBaseHelper.updateDb("Update MessaggiMemo set DatiSalvati='"+messaggio_programma+"',Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress='"+memo.getAddressMemo()+"' and TipoMessaggio="+tipoMessaggioSuccessivo);
                        }
                        else
                        {
                            //devo modificare
                            dataBaseHelper.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati='"+messaggio_programma+"' where MemoAddress='"+memo.getAddressMemo()+"' and IdMessaggio="+programma.getIdMessaggio());
                        }

                        // Opens ElencoProgrammi with CLEAR_TOP and the memo, which removes this
                        // screen when that list activity is below it on the back stack.
                        Intent intent=new Intent(ProgrammaAnnualeImpulsivoNew.this,ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO",memo);
                        startActivity(intent);


                    }
                    else
                    {
                        // Conflict dialog whose message depends on the pulse kind; nothing is
                        // saved.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeImpulsivoNew.this);
                        builder.setTitle(R.string.info);
                        if(tipoimpulso==0)
                        {
                            builder.setMessage(R.string.warning_impulsi_esistenti_off);
                        }
                        else if(tipoimpulso==1)
                        {
                            builder.setMessage(R.string.warning_impulsi_esistenti_on);
                        }
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });


       // The label prefill runs last, after the lists exist, and only for a previous program with
       // programma 3 and tipoProgramma 0.
       if(modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0)
       {
           tvtipodata.setText(programma.getDescrizioneTipoDataFine());
           tvmese.setText(programma.getDescrizoneOnOffFineMese());

           // Years of 17 or less show "tutti", matching the year list, which labels 17 that way;
           // later years print as the number.
           if(programma.getOnOffFINEAnno()<=17 )
           {
               tvanno.setText(R.string.tutti);
           }
           else
           {
               tvanno.setText("" + programma.getOnOffFINEAnno());
           }

           // Weekday types (0 to 4) list the stored day names joined by " - ". Other types show
           // the day number parsed from the stored binary string, so "0001111" shows 15.
           if(programma.getTipoDataFINE()<=4 )
           {
               ArrayList<String> Nomi_giorni=new ArrayList<String>();
               Nomi_giorni= OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiorno());

               String primoelemento="";

               for(int i=0;i<Nomi_giorni.size();i++)
               {
                   if(i==Nomi_giorni.size()-1)
                     primoelemento=primoelemento+Nomi_giorni.get(i);
                   else
                       primoelemento=primoelemento+Nomi_giorni.get(i)+" - ";

               }
               tvgiorno.setText(primoelemento);
           }
           else
           {
               ore_minuti_scelto=true;
               tvgiorno.setText(""+Integer.parseInt(programma.getOnOffFINEGiorno(),2));
           }
           // Hour and minute are padded to two digits, so 7 and 5 show as "07:05".
           tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2));
       }



    }

    /**
     * Reads a 7-character pattern where index 0 is Sunday and index 6 is Monday. It collects the
     * names at '1' positions from Sunday down to Monday, then reverses them into Monday-first
     * order. "0000101" collects mercoledi then lunedi and returns lunedi, mercoledi. A shorter
     * string throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String OnOffINIZIOGiorno)
    {
        char[] array2 = OnOffINIZIOGiorno.toCharArray();
        ArrayList<String> giorni_scelti=new ArrayList<>();

        if(array2[0]=='1')
            giorni_scelti.add(getString(R.string.domenica));
        if(array2[1]=='1')
            giorni_scelti.add(getString(R.string.sabato));
        if(array2[2]=='1')
            giorni_scelti.add(getString(R.string.venerdi));
        if(array2[3]=='1')
            giorni_scelti.add(getString(R.string.giovedi));
        if(array2[4]=='1')
            giorni_scelti.add(getString(R.string.mercoledi));
        if(array2[5]=='1')
            giorni_scelti.add(getString(R.string.martedi));
        if(array2[6]=='1')
            giorni_scelti.add(getString(R.string.lunedi));

        Collections.reverse(giorni_scelti);
        return giorni_scelti;

    }


    /**
     * Rebuilds the day-of-month list from scratch for the selected month and year, so earlier day
     * picks are lost except those restored by the rules below. coming_back is 0 only for the first
     * load in onCreate.
     */
    public void CaricaGiorni(int coming_back)
    {
        elenco_opzioni_giorno_da_data=new ArrayList<>();

        // 31 by default, which also covers month "tutti" and no month selected.
        int max=31;

        // Indexes 3, 5, 8 and 10 are April, June, September and November.
        if(elenco_opzioni_mese.get(3).getSelezionato()==1 || elenco_opzioni_mese.get(5).getSelezionato()==1 || elenco_opzioni_mese.get(8).getSelezionato()==1 || elenco_opzioni_mese.get(10).getSelezionato()==1)
        {
            max=30;
        }

        // February gets 28 days, or 29 when the selected year row's label parses and label+2000 is
        // a leap year: label "24" gives 2024 and 29 days. The "tutti" label fails to parse, so the
        // catch sets 2017 but leaves dataAmmessa false, which gives 28.
        if(elenco_opzioni_mese.get(1).getSelezionato()==1)
        {
            boolean dataAmmessa=false;
            int year=0;
            for(int i=0;i<elenco_opzioni_anni.size();i++)
            {
                if (elenco_opzioni_anni.get(i).getSelezionato() == 1)
                {
                    try
                    {
                        int anno=Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                        year=anno+2000;
                        dataAmmessa=true;
                        break;
                    } catch (Exception e) {

                        year=2017;
                        break;
                    }
                }
            }

            max=28;

            if(dataAmmessa && Util.isLeapYear(year))
                max=29;


        }

        // Each day's code is Util.intToBin(i,7), the value save parses back with radix 2.
        for(int i=1;i<=max;i++)
        {
            RigaScelte scelte22 = new RigaScelte();
            scelte22.setDescrizione(""+i);
            scelte22.setRappresentazioneBit(Util.intToBin(i,7));
            scelte22.setSelezionato(0);
            // For a new program on first load, the day equal to the clock parametrization's
            // InizioOraLegaleGiorno starts selected when its InizioOraLegaleTipo is "110".
            if(coming_back==0 && modifica==0 && memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110"))
            {
                if(memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==i)
                    scelte22.setSelezionato(1);

            }

            // In edit mode, the day equal to the stored end day read as binary starts selected.
            // After the month or year dialog has set that field to "0", no day matches.
            if(modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0 && Integer.parseInt(programma.getOnOffFINEGiorno(),2)==i)
                scelte22.setSelezionato(1);
            elenco_opzioni_giorno_da_data.add(scelte22);

        }
    }


    /**
     * Rebuilds the year list from the program's start year through 99, giving no rows if the start
     * year is above 99. The row for 17 is labelled "tutti", and each code is the year in 7-bit
     * form. In edit mode the row equal to OnOffFINEAnno starts selected.
     */
    public void CaricaAnni(int coming_back)
    {

        elenco_opzioni_anni = new ArrayList<>();

        for (int i=programma.getOnOffINIZIOAnno(); i<=99; i++)
        {
            RigaScelte scelte22 = new RigaScelte();
            if(i==17)
                scelte22.setDescrizione(getString(R.string.tutti));
            else
                scelte22.setDescrizione(""+i);
            scelte22.setRappresentazioneBit(Util.intToBin(i,7));
            scelte22.setSelezionato(0);
            if(modifica==1 && programmaPrecedente.getProgramma()==3 && programmaPrecedente.getTipoProgramma()==0 && programma.getOnOffFINEAnno()==i)
                scelte22.setSelezionato(1);
            elenco_opzioni_anni.add(scelte22);

        }


        // With start year 17, only the first row, which is 17 itself, stays selected.
        if(programma.getOnOffINIZIOAnno()==17)
        {
            for(int i=0;i<elenco_opzioni_anni.size();i++)
                elenco_opzioni_anni.get(i).setSelezionato(0);
            elenco_opzioni_anni.get(0).setSelezionato(1);
        }
    }





    /**
     * Single-choice date-type dialog sized to 80% of the screen in each direction. It is not
     * cancelable, so only the close icon or confirm dismisses it. Confirm updates the label and
     * resets the day choice to fit the new type.
     */
    public void showChangeTipoDataDialog(int codice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width*0.8f);
        layoutParams.height = (int) (height*0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma=(TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo=(TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivchiudi=(ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));


        // Close runs the adapter's ripristinaSelezione and then dismisses without touching any
        // label.
        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaTipoData=new AdapterDialogScelta(this,elenco_opzioni_tipo_data);
        lvScelta.setAdapter(adapterDialogSceltaTipoData);
        // A tap clears every flag and sets only the tapped row, so at most one type is selected.
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++)
                {
                    elenco_opzioni_tipo_data.get(i).setSelezionato(0);
                }

                elenco_opzioni_tipo_data.get(position).setSelezionato(1);

                // Redraws the rows so the new flags show at once.
                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each selected row is applied; with single choice there is at most one.
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1)
                    {

                        tvtipodata.setText(elenco_opzioni_tipo_data.get(i).getDescrizione());
                        // Code "110", a day of the month: the day row is enabled and the month row
                        // follows the start month. The day list is rebuilt and weekday choices are
                        // dropped, so save takes the day-of-month path.
                        if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("110"))
                        {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            // Both branches treat the month row alike: grey and disabled when the
                            // start month is 0, white and enabled otherwise.
                            if(modifica==0)
                            {
                                if(programma.getOnOffINIZIOMese()==0)
                                {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                }
                                else
                                {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }
                            else
                            {
                                if(programma.getOnOffINIZIOMese()==0)
                                {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                }
                                else
                                {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }

                            }
                            tvgiorno.setText(getString(R.string.seleziona_giorno));

                            // The rebuild clears any earlier day pick, though in edit mode the
                            // stored day can come back selected.
                            CaricaGiorni(1);
                            for(int is=0;is<elenco_opzioni_giorno.size();is++)
                            {
                                elenco_opzioni_giorno.get(is).setSelezionato(0);
                            }
                            giorni_selezionati.clear();



                        }
                        else if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("101"))
                        {
                            // Code "101": the day row is disabled and the last day of the rebuilt
                            // list is chosen for the user, e.g. day 30 when April is selected.
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                            CaricaGiorni(1);

                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                            // With month "tutti", the label shows the all-months last-day string
                            // instead of a number.
                            if(elenco_opzioni_mese.get(12).getSelezionato()==1)
                            {
                                tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                            }
                            else
                            {
                                tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                            }


                        }
                        else
                        {
                            // Weekday types "000" to "100" get the same handling as "110", and the
                            // weekday list is cleared, so weekdays must be picked again.
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            if(modifica==0)
                            {
                                if(programma.getOnOffINIZIOMese()==0)
                                {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                }
                                else
                                {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }
                            else
                            {
                                if(programma.getOnOffINIZIOMese()==0)
                                {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                }
                                else
                                {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }

                            }
                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);

                            for(int is=0;is<elenco_opzioni_giorno.size();is++)
                            {
                                elenco_opzioni_giorno.get(is).setSelezionato(0);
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
     * Multi-choice weekday dialog. Taps toggle flags in elenco_opzioni_giorno at once.
     * giorni_selezionati is rebuilt from them only on confirm, while closing puts back the flags
     * the dialog opened with.
     */
    public void showChangeGiorno1Dialog(int codice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width*0.8f);
        layoutParams.height = (int) (height*0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma=(TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo=(TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivchiudi=(ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));


        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiorno.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaGiorno=new AdapterDialogScelta(this,elenco_opzioni_giorno);
        lvScelta.setAdapter(adapterDialogSceltaGiorno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles the tapped row, so a second tap deselects it and several weekdays can be
                // chosen.
                if(elenco_opzioni_giorno.get(position).getSelezionato()==1)
                    elenco_opzioni_giorno.get(position).setSelezionato(0);
                else
                    elenco_opzioni_giorno.get(position).setSelezionato(1);
                adapterDialogSceltaGiorno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Rebuilt from the flags in list order, so the selection is always Monday-first
                // whatever the tap order.
                giorni_selezionati.clear();
                for(int i=0;i<elenco_opzioni_giorno.size();i++)
                {
                    if(elenco_opzioni_giorno.get(i).getSelezionato()==1)
                        giorni_selezionati.add(elenco_opzioni_giorno.get(i));
                }
                // The label joins the names with "-", unlike the " - " used by the edit prefill.
                String ret="";
                for(int i=0;i<giorni_selezionati.size();i++)
                {
                    if(i==0)
                        ret=ret+giorni_selezionati.get(i).getDescrizione();
                    else
                        ret=ret+"-"+giorni_selezionati.get(i).getDescrizione();
                }
                tvgiorno.setText(ret);
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Single-choice day-of-month dialog over the current elenco_opzioni_giorno_da_data. Confirm
     * only updates the label, since save reads the flags tapped here directly.
     */
    public void showChangeGiorno1DialogAlternativo(int codice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width*0.8f);
        layoutParams.height = (int) (height*0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma=(TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo=(TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivchiudi=(ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));


        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });


        // Bound to whatever list CaricaGiorni built last, so a rebuild made after this dialog
        // closes is picked up the next time it opens.
        adapterDialogSceltaGiornoDaData=new AdapterDialogScelta(this,elenco_opzioni_giorno_da_data);
        lvScelta.setAdapter(adapterDialogSceltaGiornoDaData);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++)
                {
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                }

                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The last selected row sets the label; with none selected the label keeps its old
                // text.
                for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++)
                {
                    if(elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1)
                    {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Single-choice month dialog. Confirming a month can change how many days exist, so it resets
     * or refreshes the day choice to match.
     */
    public void showChangeMeseDialog(int codice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width*0.8f);
        layoutParams.height = (int) (height*0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma=(TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo=(TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivchiudi=(ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));


        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaMese=new AdapterDialogScelta(this,elenco_opzioni_mese);
        lvScelta.setAdapter(adapterDialogSceltaMese);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap clears every month and selects only the tapped one.
                for(int i=0;i<elenco_opzioni_mese.size();i++)
                {
                    elenco_opzioni_mese.get(i).setSelezionato(0);
                }

                elenco_opzioni_mese.get(position).setSelezionato(1);
                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                for(int i=0;i<elenco_opzioni_mese.size();i++)
                {
                    if(elenco_opzioni_mese.get(i).getSelezionato()==1)
                    {
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }

                // Edit mode also sets the stored end day to "0" and clears every weekday and
                // day-of-month flag, so the prefilled day cannot survive a month change.
                if(modifica==1)
                {
                    try {
                        programma.setOnOffFINEGiorno("0");
                        for(int i=0;i<elenco_opzioni_giorno.size();i++)
                        {
                            elenco_opzioni_giorno.get(i).setSelezionato(0);
                        }
                        for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++)
                        {
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                        }
                        giorni_selezionati.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Rebuilds the days for the new month length. For a new program, earlier weekday
                // flags and giorni_selezionati are kept.
                CaricaGiorni(1);
                // Index 6 ("110") asks for a fresh day. Index 5 ("101") selects the new last day,
                // e.g. 29 for February with year label "24".
                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1)
                {
                    tvgiorno.setText(getString(R.string.seleziona_giorno));

                }
                else if(elenco_opzioni_tipo_data.get(5).getSelezionato()==1)
                {
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                    if(elenco_opzioni_mese.get(12).getSelezionato()==1)
                    {
                        tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    }
                    else
                    {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                    }

                }
                RigaScelte opz_tipo_data_selezionato = null;

                for(int i=0;i<elenco_opzioni_tipo_data.size();i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1)
                    {
                        opz_tipo_data_selezionato=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }

                // Repeats the "101" handling and also greys the day row. If no date type has been
                // chosen, opz_tipo_data_selezionato is null and the empty catch skips the block.
                try {

                    if (opz_tipo_data_selezionato.getRappresentazioneBit().equals("101"))
                    {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                        CaricaGiorni(1);

                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                        if(elenco_opzioni_mese.get(12).getSelezionato()==1)
                        {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        }
                        else
                        {
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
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
     * Single-choice year dialog. A new year can change February's length, so confirm always resets
     * the day choice.
     */
    public void showChangeAnnoDialog(int codice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width*0.8f);
        layoutParams.height = (int) (height*0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(layoutParams);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma=(TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo=(TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivchiudi=(ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(getString(R.string.scelta_opzioni));


        ivchiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaAnno.ripristinaSelezione();
                dialog.cancel();
            }
        });


        adapterDialogSceltaAnno=new AdapterDialogScelta(this,elenco_opzioni_anni);
        lvScelta.setAdapter(adapterDialogSceltaAnno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap clears every year and selects only the tapped one.
                for(int i=0;i<elenco_opzioni_anni.size();i++)
                {
                    elenco_opzioni_anni.get(i).setSelezionato(0);
                }

                elenco_opzioni_anni.get(position).setSelezionato(1);
                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                for(int i=0;i<elenco_opzioni_anni.size();i++)
                {
                    if(elenco_opzioni_anni.get(i).getSelezionato()==1)
                    {
                        tvanno.setText(elenco_opzioni_anni.get(i).getDescrizione());
                    }
                }

                // Edit mode also sets the stored end day to "0" and clears the day flags, so
                // CaricaGiorni cannot reselect the old day.
                if(modifica==1)
                {
                    try {
                        programma.setOnOffFINEGiorno("0");
                        for(int i=0;i<elenco_opzioni_giorno.size();i++)
                        {
                            elenco_opzioni_giorno.get(i).setSelezionato(0);
                        }
                        for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++)
                        {
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the month dialog, this clears the weekday flags and giorni_selezionati
                // for new and edited programs alike.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);


                for(int i=0;i<elenco_opzioni_giorno.size();i++)
                {
                    elenco_opzioni_giorno.get(i).setSelezionato(0);
                }
                giorni_selezionati.clear();

                RigaScelte opz_tipo_data_selezionato = null;

                for(int i=0;i<elenco_opzioni_tipo_data.size();i++)
                {
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1)
                    {
                        opz_tipo_data_selezionato=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }

                // Same "101" handling as the month dialog: the last day of the rebuilt list is
                // selected and the day row is disabled. A null date type is skipped by the empty
                // catch.
                try {

                    if (opz_tipo_data_selezionato.getRappresentazioneBit().equals("101"))
                    {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                        CaricaGiorni(1);

                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                        if(elenco_opzioni_mese.get(12).getSelezionato()==1)
                        {
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        }
                        else
                        {
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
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
