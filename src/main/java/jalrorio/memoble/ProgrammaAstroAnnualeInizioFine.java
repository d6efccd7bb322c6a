/*
 * Lets the user pick the day, month and year at which an annual astro program starts and then
 * ends, each from a list dialog, and saves the result in the MessaggiMemo table. The screen runs
 * twice: the start pass writes the start fields into the program and relaunches this activity with
 * ISINIZIO false and every extra carried over. The end pass writes the end fields, checks the end
 * comes after the start, looks for overlapping annual astro programs on the same channel and
 * stores the encoded program. Month, year and day lists share selection flags with the dialogs and
 * the save handler, and the day list is rebuilt whenever month or year changes.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jalrorio.memoble.Model.AdapterDialogScelta;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Model.RigaScelte;
import jalrorio.memoble.Util.Util;

/**
 * Implements the number picker handler so a value chosen in a NumberPickerDialogFragment arrives
 * in onDialogNumberSet and becomes the impulse seconds written on save.
 */
public class ProgrammaAstroAnnualeInizioFine extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {

    /**
     * Read from the "MEMO" extra; its address keys every database row written here, and its clock
     * parameters give the first weekday used to encode and decode day values.
     */
    ModelMemo memo;
    View appBarLayout;
    TextView tvtitolo,tvmese,tvgiorno,tvanno;
    LinearLayout llgiorno,llmese,llanno;
    ImageView ivBack;
    /**
     * The program being built or edited; the save handler writes the chosen fields into this
     * object, then passes it on to the next pass or encodes it for the database.
     */
    ModelProgramma programma;
    /**
     * Its program type (1 or 2) picks which impulse seconds are loaded in edit mode, and
     * getProgramma()==0 is part of every edit-mode preselection condition in this class.
     */
    private ModelProgramma programmaPrecedente;
    /**
     * Only read from the intent and handed on unchanged to the end pass.
     */
    private ModelProgramma programmaSovrapposto;
    TextView tvSalva;
    /**
     * Starts true and is not changed in this class; the save button goes on to store data only
     * while it is true, otherwise it shows the existing-impulse warning.
     */
    private boolean continua=true;
    /**
     * Loaded from the program's on or off seconds in edit mode or set by the number picker, then
     * written back on save into the on field when tipoimpulso is 0 or the off field when it is 1.
     */
    int numero_secondi_impulso;
    /**
     * Read from the "TIPOIMPULSO" extra, default 0; 0 routes the impulse seconds to the on field
     * and 1 to the off field, and any other value writes neither.
     */
    int tipoimpulso;
    /**
     * 0 means a new program, saved into the first free MessaggiMemo slot; 1 means edit, updating
     * the row whose IdMessaggio matches the program.
     */
    private int modifica;
    /**
     * Holds the time of day saved with the date; for a new program it is the current time when
     * onCreate ran, in edit mode its hour and minute come from the stored end time.
     */
    Calendar cal1;
    /**
     * Only read by the save check, where an empty list together with no selected day blocks
     * saving.
     */
    ArrayList<RigaScelte> giorni_selezionati=new ArrayList<>();
    boolean ore_minuti_scelto=false;
    /**
     * Passed on unchanged to the end pass under "PROGRAMMASOVRAPPOSTOPRESENTE".
     */
    private boolean presente_programma_su_almeno_una_notte;

    /**
     * Eight per-channel program lists in channel order, so index 0 holds the
     * "ELENCOPROGRAMMICANALE1" list; program.getCanale() is used directly as the index.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali=new ArrayList<>();
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * Only carried between passes under "PROGRAMMISOVRAPPOSTI".
     */
    private ArrayList<ModelProgramma> elenco_programmi_sovrapposti;

    /**
     * The last overlapping annual astro program found by the save check; when the user confirms,
     * its row is reset before the new program is stored.
     */
    ModelProgramma programmaDaCancellare;
    /**
     * Indexed by channel; the onCreate scan sets an entry when the destination channel holds a
     * program of type 2 matching its condition.
     */
    ArrayList<Boolean> programma_impulso_off_canali;
    /**
     * Indexed by channel; the onCreate scan sets an entry when the destination channel holds a
     * program of type 1 matching its condition.
     */
    ArrayList<Boolean> programma_impulso_on_canali;
    /**
     * True on the start pass and false on the end pass; it decides the title, the button label,
     * which fields are read and written and how the year list is filtered.
     */
    private boolean isInizio=true;
    /**
     * Created empty in onCreate and only cleared by the year dialog.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno;
    ArrayList<RigaScelte> elenco_opzioni_mese;
    /**
     * Holds one "110" row, which onCreate always marks as selected; the month and year dialogs
     * search this list for the selected row.
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;
    /**
     * Day rows for the selected month, replaced as a whole by each CaricaGiorni call, so any
     * reference to the old list goes stale.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data;
    /**
     * Year rows 19 to 99 built by CaricaAnni; on the end pass rows below the start year are left
     * out.
     */
    private ArrayList<RigaScelte> elenco_opzioni_anni;


    /**
     * Kept in fields so each dialog's close button can call ripristinaSelezione on the adapter
     * that was opened last.
     */
    AdapterDialogScelta adapterDialogSceltaGiornoDaData;
    AdapterDialogScelta adapterDialogSceltaMese;
    AdapterDialogScelta adapterDialogSceltaAnno;
    /**
     * Plain charAt wrapper used in the weekday comparison; an index outside the string throws
     * StringIndexOutOfBoundsException.
     */
    public static char getCharFromString(String stringa, int indice){
        return stringa.charAt(indice);
    }
    /**
     * Turns any value into a quoted SQL string literal through String.valueOf and sqlEscapeString,
     * doubling inner quotes; for example a'b becomes 'a''b' and a null value becomes the quoted
     * text null.
     */
    private static String letteraleSql(Object valore){
        return DatabaseUtils.sqlEscapeString(String.valueOf(valore));
    }
    /**
     * Reads every extra, chooses start or end mode, loads impulse seconds and edit-mode styling,
     * builds month, day and year lists in that order and wires the row and save listeners. The
     * order matters: CaricaGiorni reads the month list and CaricaAnni reads the program, so both
     * lists must exist before the dialogs use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programma_astro_annuale_inizio_fine);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        appBarLayout=findViewById(R.id.appBar_layout);
        tvtitolo=appBarLayout.findViewById(R.id.textView_appBar);
        // Overwritten below by the start or end title once ISINIZIO is read.
        tvtitolo.setText(R.string.inizio_programma_astro);
        programma=((ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA"));
        modifica=getIntent().getIntExtra("MODIFICA",0);
        programmaPrecedente=((ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE"));
        ivBack=appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvmese=findViewById(R.id.tvmese);
        tvgiorno=findViewById(R.id.tvgiorno);
        tvanno=findViewById(R.id.tvanno);
        llanno=findViewById(R.id.llanno);
        llmese=findViewById(R.id.llmese);
        llgiorno=findViewById(R.id.llgiorno);
        tvSalva=appBarLayout.findViewById(R.id.tvOpzioni);
        // Cleared here and relabelled Next on the start pass or Save on the end pass.
        tvSalva.setText("");
        tvSalva.setVisibility(View.VISIBLE);
        tipoimpulso=getIntent().getIntExtra("TIPOIMPULSO",0);
        presente_programma_su_almeno_una_notte=getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE",false);
        programmaSovrapposto=(ModelProgramma)getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        programmaPrecedente=((ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE"));
        // Unchecked casts of Serializable extras; a missing extra gives null, which ends up as a
        // null entry in elenco_programmi_tutti_canali.
        elenco_programmi_sovrapposti = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISOVRAPPOSTI");
        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE1");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE2");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE3");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE4");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE5");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE6");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE7");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("ELENCOPROGRAMMICANALE8");
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);
        // The Boolean is unboxed, so callers must always put "ISINIZIO"; a missing extra makes
        // this line throw NullPointerException.
        isInizio = (Boolean)getIntent().getSerializableExtra("ISINIZIO");
        if(isInizio) {
            tvtitolo.setText(getString(R.string.inizio_programma_astro));
            tvSalva.setText(getString(R.string.Next));
        }else {
            tvtitolo.setText(getString(R.string.fine_programma_astro));
            tvSalva.setText(getString(R.string.salva));
            // On the end pass a start year of 19, the row labelled "tutti", forces the end year
            // display to "tutti" greyed out, and for a new program the year row is disabled so the
            // end cannot use another year.
            if (programma.getOnOffINIZIOAnno() == 19) {

                tvanno.setText(R.string.tutti);
                llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                if (modifica == 0) {
                    llanno.setEnabled(false);
                }
            }

        }
        // Looks in the destination channel's list for the first program with getProgramma()==0 and
        // type 1 or 2 while this program is annual astro, and raises the matching on or off flag
        // for that channel. Any exception here, such as a channel number outside 0 to 7, is
        // printed and onCreate carries on.
        try {
            int numero_canale_destinazione=programma.getCanale();
            ArrayList<ModelProgramma> elenco_programmi_destinazione=elenco_programmi_tutti_canali.get(numero_canale_destinazione);
            for (int i = 0; i < elenco_programmi_destinazione.size(); i++) {
                if(elenco_programmi_destinazione.get(i).getProgramma()==0 && programma.isAnnualeAstro()==1 && elenco_programmi_destinazione.get(i).getTipoProgramma()==1){
                    programma_impulso_on_canali.set(numero_canale_destinazione,true);
                    break;
                }else if(elenco_programmi_destinazione.get(i).getProgramma()==0 && programma.isAnnualeAstro()==1 && elenco_programmi_destinazione.get(i).getTipoProgramma()==2){
                    programma_impulso_off_canali.set(numero_canale_destinazione,true);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cal1 = Calendar.getInstance();
        // Edit mode restores the stored end hour and minute into cal1, so saving writes the same
        // time back unless changed.
        if(modifica==1) {
            cal1.set(Calendar.HOUR_OF_DAY,programma.getOnOffFINEOre());
            cal1.set(Calendar.MINUTE,programma.getOnOffFINEMinuti());
            ore_minuti_scelto = true;
            // Both tipoimpulso branches pick the seconds the same way, by the previous program's
            // type: 1 loads the on seconds, 2 the off seconds, any other type leaves the field at
            // 0.
            if (tipoimpulso == 0) {
                if (programmaPrecedente.getTipoProgramma() == 1) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                } else if (programmaPrecedente.getTipoProgramma() == 2) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                }
            } else if (tipoimpulso == 1) {
                if (programmaPrecedente.getTipoProgramma() == 1) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                } else if (programmaPrecedente.getTipoProgramma() == 2) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                }
            }
            // Greys the day row when the previous end date type is 5; the row is enabled and
            // turned white again further down, after the month preselection.
            if (programmaPrecedente.getTipoDataFINE() == 5) {
                llgiorno.setEnabled(false);
                llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }
            // An end year of 17 on the previous program is shown as "tutti" with a grey
            // background.
            if (programmaPrecedente.getOnOffFINEAnno() == 17) {
                tvanno.setText(R.string.tutti);
                llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }

            // A stored end month of 0 is shown as "tutti" with a grey background; the month list
            // itself only offers the twelve months.
            if (programma.getOnOffFINEMese() == 0) {
                tvmese.setText(R.string.tutti);
                llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }
        }
        // The single date-type row is described as a date with bit pattern "110".
        elenco_opzioni_tipo_data=new ArrayList<>();
        // Created empty here and filled only by CaricaAnni, so every CaricaGiorni call before that
        // finds no selected year and gives February 28 days.
        elenco_opzioni_anni=new ArrayList<>();
        RigaScelte rigaScelte=new RigaScelte();
        rigaScelte.setDescrizione(getString(R.string.data));
        rigaScelte.setRappresentazioneBit("110");
        rigaScelte.setSelezionato(0);
        // Edit-mode condition for an annual astro program whose end date type is 6; the row is
        // marked selected again unconditionally a few lines below.
        if(programma.getTipoDataFINE()==6 && modifica==1 && programmaPrecedente.getProgramma()==0 && programma.isAnnualeAstro()==1){
            rigaScelte.setSelezionato(1);
        }
        elenco_opzioni_tipo_data.add(rigaScelte);

        elenco_opzioni_giorno=new ArrayList<>();
        // Marks the only date-type row as selected whatever the check above decided.
        elenco_opzioni_tipo_data.get(0).setSelezionato(1);
        // The day row opens the day picker, which works on elenco_opzioni_giorno_da_data.
        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeGiorno1DialogAlternativo(0);
            }
        });
        elenco_opzioni_mese=new ArrayList<>();
        // Each month row carries its number as a 4-digit binary string; the save handler parses it
        // in base 2, so "1010" becomes 10 for October.
        RigaScelte rigaScelte1=new RigaScelte();
        rigaScelte1.setDescrizione(getString(R.string.gennaio));
        rigaScelte1.setRappresentazioneBit("0001");
        rigaScelte1.setSelezionato(0);
        RigaScelte rigaScelte2=new RigaScelte();
        rigaScelte2.setDescrizione(getString(R.string.febbraio));
        rigaScelte2.setRappresentazioneBit("0010");
        rigaScelte2.setSelezionato(0);

        RigaScelte rigaScelte3=new RigaScelte();
        rigaScelte3.setDescrizione(getString(R.string.marzo));
        rigaScelte3.setRappresentazioneBit("0011");
        rigaScelte3.setSelezionato(0);

        RigaScelte rigaScelte4=new RigaScelte();
        rigaScelte4.setDescrizione(getString(R.string.aprile));
        rigaScelte4.setRappresentazioneBit("0100");
        rigaScelte4.setSelezionato(0);

        RigaScelte rigaScelte5=new RigaScelte();
        rigaScelte5.setDescrizione(getString(R.string.maggio));
        rigaScelte5.setRappresentazioneBit("0101");
        rigaScelte5.setSelezionato(0);

        RigaScelte rigaScelte6=new RigaScelte();
        rigaScelte6.setDescrizione(getString(R.string.giugno));
        rigaScelte6.setRappresentazioneBit("0110");
        rigaScelte6.setSelezionato(0);

        RigaScelte rigaScelte7=new RigaScelte();
        rigaScelte7.setDescrizione(getString(R.string.luglio));
        rigaScelte7.setRappresentazioneBit("0111");
        rigaScelte7.setSelezionato(0);

        RigaScelte rigaScelte8=new RigaScelte();
        rigaScelte8.setDescrizione(getString(R.string.agosto));
        rigaScelte8.setRappresentazioneBit("1000");
        rigaScelte8.setSelezionato(0);


        RigaScelte rigaScelte9=new RigaScelte();
        rigaScelte9.setDescrizione(getString(R.string.settembre));
        rigaScelte9.setRappresentazioneBit("1001");
        rigaScelte9.setSelezionato(0);

        RigaScelte rigaScelte10=new RigaScelte();
        rigaScelte10.setDescrizione(getString(R.string.ottobre));
        rigaScelte10.setRappresentazioneBit("1010");
        rigaScelte10.setSelezionato(0);

        RigaScelte rigaScelte11=new RigaScelte();
        rigaScelte11.setDescrizione(getString(R.string.novembre));
        rigaScelte11.setRappresentazioneBit("1011");
        rigaScelte11.setSelezionato(0);

        RigaScelte rigaScelte12=new RigaScelte();
        rigaScelte12.setDescrizione(getString(R.string.dicembre));
        rigaScelte12.setRappresentazioneBit("1100");
        rigaScelte12.setSelezionato(0);

        // The "tutti" row with "0000" is built but not added, so a month of 0 cannot be chosen
        // from this list.
        RigaScelte rigaScelte13=new RigaScelte();
        rigaScelte13.setDescrizione(getString(R.string.tutti));
        rigaScelte13.setRappresentazioneBit("0000");
        rigaScelte13.setSelezionato(0);

        // January to December land at indices 0 to 11; selectMeseFromDescrizione and CaricaGiorni
        // address months by these positions.
        elenco_opzioni_mese.add(rigaScelte1);
        elenco_opzioni_mese.add(rigaScelte2);
        elenco_opzioni_mese.add(rigaScelte3);
        elenco_opzioni_mese.add(rigaScelte4);
        elenco_opzioni_mese.add(rigaScelte5);
        elenco_opzioni_mese.add(rigaScelte6);
        elenco_opzioni_mese.add(rigaScelte7);
        elenco_opzioni_mese.add(rigaScelte8);
        elenco_opzioni_mese.add(rigaScelte9);
        elenco_opzioni_mese.add(rigaScelte10);
        elenco_opzioni_mese.add(rigaScelte11);
        elenco_opzioni_mese.add(rigaScelte12);

        // Only an edit of an annual astro program on the start pass preselects the stored start
        // month; every other case, a new program's start pass included, matches the end month
        // description.
        if(modifica==1 && programmaPrecedente.getProgramma()==0 && programma.isAnnualeAstro()==1 && isInizio){
            selectMeseFromDescrizione(programma.getDescrizoneOnOffINIZIOMese());
        }else{
            selectMeseFromDescrizione(programma.getDescrizoneOnOffFineMese());
        }
        // Runs after the edit-mode styling above, so the day and month rows always leave onCreate
        // enabled and white, whatever greyed them earlier.
        llgiorno.setEnabled(true);
        llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
        llmese.setEnabled(true);
        llmese.setBackgroundColor(getResources().getColor(R.color.white));
        tvgiorno.setText(getString(R.string.seleziona_giorno));
        // This list is replaced by the CaricaGiorni(0) call below, which also applies the initial
        // preselection.
        CaricaGiorni(1);
        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeMeseDialog(0);
            }
        });
        // Built before CaricaAnni, so on first load the year list is still empty and a February
        // month gets 28 days until a year is confirmed in the year dialog.
        CaricaGiorni(0);
        CaricaAnni(0);
        // In edit mode the start pass can always change the year and the end pass only when the
        // start year is not 19; a new program can change it only when the start year is not 19.
        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(modifica==1) {
                    if (isInizio == true) {

                        showChangeAnnoDialog(0);
                    } else if (isInizio == false && programma.getOnOffINIZIOAnno() != 19) {
                        showChangeAnnoDialog(0);

                    }
                }else if(modifica==0 && programma.getOnOffINIZIOAnno()!=19){
                    showChangeAnnoDialog(0);
                }
            }
        });
        // Collects the selected month, year and day, validates them, then either writes the start
        // fields and opens the end pass or writes the end fields, checks dates and overlaps and
        // saves.
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first selected month row; with none selected it stays null and the
                // warning below is shown.
                RigaScelte rigaScelteMese=null;
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if(elenco_opzioni_mese.get(i).getSelezionato()==1) {
                        rigaScelteMese = elenco_opzioni_mese.get(i);
                        break;
                    }
                }
                RigaScelte rigaScelteAnni=null;
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if(elenco_opzioni_anni.get(i).getSelezionato()==1) {
                        rigaScelteAnni = elenco_opzioni_anni.get(i);
                        break;
                    }
                }
                // Hour and minute come from cal1, so a new program is saved with the time of day
                // at which onCreate ran.
                int valoreOre=cal1.get(Calendar.HOUR_OF_DAY);
                int valoreMinuti=cal1.get(Calendar.MINUTE);
                // No break here, so if more than one day row were selected the last one would win,
                // unlike month and year where the first wins.
                RigaScelte rigaScelteGiorno=null;
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                    if(elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1) {
                        rigaScelteGiorno = elenco_opzioni_giorno_da_data.get(i);
                    }
                }
                // A missing month, year or day (with no entries in giorni_selezionati) shows
                // warning_vacanze and nothing is written.
                if((rigaScelteGiorno==null && giorni_selezionati.isEmpty()) || rigaScelteAnni==null || rigaScelteMese==null){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgrammaAstroAnnualeInizioFine.this);
                    alertDialogBuilder.setTitle(R.string.info);
                    alertDialogBuilder.setMessage(R.string.warning_vacanze);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else  if (continua) {
                    // The impulse seconds are stored before the date fields so they travel with
                    // the program to the next pass or into the encoded message.
                    if (tipoimpulso == 0) {
                        programma.setSecondiImpulsoOn(numero_secondi_impulso);
                    } else if (tipoimpulso == 1) {
                        programma.setSecondiImpulsoOff(numero_secondi_impulso);
                    }
                    // Start pass: month and year bit strings are parsed in base 2, for example
                    // month "0011" gives 3, and the date type is fixed at 6.
                    if (isInizio == true) {
                        programma.setOnOffINIZIOMinuti(valoreMinuti);
                        programma.setOnOffINIZIOOre(valoreOre);
                        programma.setOnOffINIZIOMese(Integer.parseInt(rigaScelteMese.getRappresentazioneBit(),2));
                        programma.setOnOffINIZIOAnno(Integer.parseInt(rigaScelteAnni.getRappresentazioneBit(),2));
                        programma.setTipoDataINIZIO(6);
                        // The day label is decimal text; it is parsed, turned into a 5-digit
                        // binary string by Util.intToBin and encoded against the clock's first
                        // weekday before storage.
                        String onOffINIZIOGiorno = rigaScelteGiorno.getDescrizione();
                        String giornoSettimana = memo.getParametrizzazioneOrologio().getGiorno1();
                        onOffINIZIOGiorno = programma.encodeWeekForChosenDayOne(Util.intToBin(Integer.parseInt(onOffINIZIOGiorno), 5), giornoSettimana);
                        programma.setOnOffINIZIOGiorno(onOffINIZIOGiorno);
                        // Relaunches this screen for the end pass with the updated program and
                        // every list extra; this instance is not finished, so it stays below the
                        // new one.
                        Intent intent = new Intent(ProgrammaAstroAnnualeInizioFine.this, ProgrammaAstroAnnualeInizioFine.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMASOVRAPPOSTOPRESENTE", presente_programma_su_almeno_una_notte);
                        intent.putExtra("PROGRAMMASOVRAPPOSTO", programmaSovrapposto);
                        intent.putExtra("PROGRAMMISOVRAPPOSTI", elenco_programmi_sovrapposti);
                        intent.putExtra("ELENCOPROGRAMMICANALE1", elenco_programmi_canale1);

                        intent.putExtra("ELENCOPROGRAMMICANALE2", elenco_programmi_canale2);

                        intent.putExtra("ELENCOPROGRAMMICANALE3", elenco_programmi_canale3);

                        intent.putExtra("ELENCOPROGRAMMICANALE4", elenco_programmi_canale4);

                        intent.putExtra("ELENCOPROGRAMMICANALE5", elenco_programmi_canale5);

                        intent.putExtra("ELENCOPROGRAMMICANALE6", elenco_programmi_canale6);

                        intent.putExtra("ELENCOPROGRAMMICANALE7", elenco_programmi_canale7);

                        intent.putExtra("ELENCOPROGRAMMICANALE8", elenco_programmi_canale8);
                        intent.putExtra("ISINIZIO", false);
                        startActivity(intent);
                    } else {
                        // End pass: writes the end fields in the same way as the start pass, then
                        // validates them against the start fields.
                        programma.setOnOffFINEMinuti(valoreMinuti);
                        programma.setOnOffFINEOre(valoreOre);
                        programma.setOnOffFINEMese(Integer.parseInt(rigaScelteMese.getRappresentazioneBit(),2));
                        programma.setOnOffFINEAnno(Integer.parseInt(rigaScelteAnni.getRappresentazioneBit(),2));
                        programma.setTipoDataFINE(6);
                        String onOffFINEGiorno = rigaScelteGiorno.getDescrizione();
                        String giornoSettimana = memo.getParametrizzazioneOrologio().getGiorno1();
                        onOffFINEGiorno = programma.encodeWeekForChosenDayOne(Util.intToBin(Integer.parseInt(onOffFINEGiorno), 5), giornoSettimana);
                        programma.setOnOffFINEGiorno(onOffFINEGiorno);
                        Boolean isEsisteAltroProgrammaAstro=false;
                        // With both years not 19 and equal, the end must fall after the start: a
                        // later start month, or the same month with a start day not before the end
                        // day, shows warning_data_fine_annuale. Example: years 25 and 25, start
                        // month 6, end month 3 gives the warning.
                        if(isInizio==false && programma.getOnOffINIZIOAnno()!=19 && programma.getOnOffFINEAnno()!=19 &&
                                programma.getOnOffINIZIOAnno()==programma.getOnOffFINEAnno() && (programma.getOnOffINIZIOMese()>programma.getOnOffFINEMese() || (programma.getOnOffINIZIOMese()==programma.getOnOffFINEMese() && (Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1())))>=(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1())))))){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgrammaAstroAnnualeInizioFine.this);
                            alertDialogBuilder.setTitle(R.string.info);
                            alertDialogBuilder.setMessage(R.string.warning_data_fine_annuale);
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }else {
                                // Channel 0 is checked against the first channel list; every other
                                // channel is checked against its own channel list.
                                if(programma.getCanale()==0) {
                                    //controllo se esiste già un programma astro delle stesse date per lo stesso canale
                                    for (ModelProgramma programmaAstroTrovato : elenco_programmi_canale1) {
                                        // Skips programs that are not annual astro and the
                                        // program's own row, matched by IdMessaggio.
                                        if(programmaAstroTrovato.isAnnualeAstro()==1 && programmaAstroTrovato.getIdMessaggio()!=programma.getIdMessaggio()){
                                            Boolean esiste_un_giorno_uguale = false;
                                            // The sunset weekday strings are compared position by
                                            // position; any index holding '1' in both marks a
                                            // shared day. Example: "0100000" and "0110000" share
                                            // index 1. The loop runs over the current string's
                                            // length.
                                            String giornoSettimanaCorrente = programma.getGiornoSettimanaTramonto();
                                            String giornoSettimanaSuccessivo = programmaAstroTrovato.getGiornoSettimanaTramonto();
                                            for (int i = 0; i < giornoSettimanaCorrente.length(); i++) {
                                                char c1 = getCharFromString(giornoSettimanaCorrente, i);
                                                char c2 = getCharFromString(giornoSettimanaSuccessivo, i);
                                                if (Character.compare(c1, '1') == 0 && Character.compare(c2, '1') == 0) {
                                                    esiste_un_giorno_uguale = true;
                                                }
                                            }
                                            if (esiste_un_giorno_uguale) {
                                                // Day values here are decoded with the clock's first
                                                // weekday and read in base 2, as in the display
                                                // code.
                                                int onOffINIZIOAnno = programma.getOnOffINIZIOAnno();
                                                int onOffFINEAnno = programma.getOnOffFINEAnno();
                                                int onOffINIZIOMese = programma.getOnOffINIZIOMese();
                                                int onOffFINEMese = programma.getOnOffFINEMese();
                                                int onOffINIZIOGiorno = Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffFINEGiornoCorrente = Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffINIZIOAnnoSuccessivo = programmaAstroTrovato.getOnOffINIZIOAnno();
                                                int onOffFINEAnnoSuccessivo = programmaAstroTrovato.getOnOffFINEAnno();
                                                int onOffINIZIOMeseSuccessivo = programmaAstroTrovato.getOnOffINIZIOMese();
                                                int onOffFINEMeseSuccessivo = programmaAstroTrovato.getOnOffFINEMese();
                                                int onOffINIZIOGiornoSuccessivo = Integer.parseInt(programmaAstroTrovato.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffFINEGiornoSuccessivo = Integer.parseInt(programmaAstroTrovato.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                // Calendar.set takes a zero-based month, hence the
                                                // minus 1; the stored two-digit year is used as is,
                                                // which keeps the four dates comparable to each
                                                // other. The time of day stays at the moment
                                                // getInstance ran.
                                                Calendar gc1 = Calendar.getInstance();
                                                gc1.set(onOffINIZIOAnno, onOffINIZIOMese - 1, onOffINIZIOGiorno);
                                                Date data1 = gc1.getTime();

                                                Calendar gc2 = Calendar.getInstance();
                                                gc2.set(onOffFINEAnno, onOffFINEMese - 1, onOffFINEGiornoCorrente);
                                                Date data2 = gc2.getTime();

                                                Calendar gc3 = Calendar.getInstance();
                                                gc3.set(onOffINIZIOAnnoSuccessivo, onOffINIZIOMeseSuccessivo - 1, onOffINIZIOGiornoSuccessivo);
                                                Date data3 = gc3.getTime();

                                                Calendar gc4 = Calendar.getInstance();
                                                gc4.set(onOffFINEAnnoSuccessivo, onOffFINEMeseSuccessivo - 1, onOffFINEGiornoSuccessivo);
                                                Date data4 = gc4.getTime();

                                                // Closed-interval overlap test between current
                                                // [data1, data2] and found [data3, data4]. Example:
                                                // current 1 March to 31 May and found 15 May to 30
                                                // June: data2 is not before data3 and data4 is not
                                                // before data1, so they overlap.
                                                if (!data2.before(data3) && !data4.before(data1)) {
                                                    // Only the last overlapping program found in the
                                                    // loop is kept for cancellation.
                                                    isEsisteAltroProgrammaAstro = true;
                                                    programmaDaCancellare = programmaAstroTrovato;
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    //controllo se esiste già un programma astro delle stesse date per lo stesso canale
                                    for (ModelProgramma programmaAstroTrovato : elenco_programmi_tutti_canali.get(programma.getCanale())) {
                                        // Same weekday and date-range test as the channel 0
                                        // branch, run over this program's own channel list.
                                        if(programmaAstroTrovato.isAnnualeAstro()==1 && programmaAstroTrovato.getIdMessaggio()!=programma.getIdMessaggio()){
                                            Boolean esiste_un_giorno_uguale = false;
                                            String giornoSettimanaCorrente = programma.getGiornoSettimanaTramonto();
                                            String giornoSettimanaSuccessivo = programmaAstroTrovato.getGiornoSettimanaTramonto();
                                            for (int i = 0; i < giornoSettimanaCorrente.length(); i++) {
                                                char c1 = getCharFromString(giornoSettimanaCorrente, i);
                                                char c2 = getCharFromString(giornoSettimanaSuccessivo, i);
                                                if (Character.compare(c1, '1') == 0 && Character.compare(c2, '1') == 0) {
                                                    esiste_un_giorno_uguale = true;
                                                }
                                            }
                                            if (esiste_un_giorno_uguale) {
                                                int onOffINIZIOAnno = programma.getOnOffINIZIOAnno();
                                                int onOffFINEAnno = programma.getOnOffFINEAnno();
                                                int onOffINIZIOMese = programma.getOnOffINIZIOMese();
                                                int onOffFINEMese = programma.getOnOffFINEMese();
                                                int onOffINIZIOGiorno = Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffFINEGiornoCorrente = Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffINIZIOAnnoSuccessivo = programmaAstroTrovato.getOnOffINIZIOAnno();
                                                int onOffFINEAnnoSuccessivo = programmaAstroTrovato.getOnOffFINEAnno();
                                                int onOffINIZIOMeseSuccessivo = programmaAstroTrovato.getOnOffINIZIOMese();
                                                int onOffFINEMeseSuccessivo = programmaAstroTrovato.getOnOffFINEMese();
                                                int onOffINIZIOGiornoSuccessivo = Integer.parseInt(programmaAstroTrovato.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                int onOffFINEGiornoSuccessivo = Integer.parseInt(programmaAstroTrovato.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2);
                                                Calendar gc1 = Calendar.getInstance();
                                                gc1.set(onOffINIZIOAnno, onOffINIZIOMese - 1, onOffINIZIOGiorno);
                                                Date data1 = gc1.getTime();

                                                Calendar gc2 = Calendar.getInstance();
                                                gc2.set(onOffFINEAnno, onOffFINEMese - 1, onOffFINEGiornoCorrente);
                                                Date data2 = gc2.getTime();

                                                Calendar gc3 = Calendar.getInstance();
                                                gc3.set(onOffINIZIOAnnoSuccessivo, onOffINIZIOMeseSuccessivo - 1, onOffINIZIOGiornoSuccessivo);
                                                Date data3 = gc3.getTime();

                                                Calendar gc4 = Calendar.getInstance();
                                                gc4.set(onOffFINEAnnoSuccessivo, onOffFINEMeseSuccessivo - 1, onOffFINEGiornoSuccessivo);
                                                Date data4 = gc4.getTime();

                                                if (!data2.before(data3) && !data4.before(data1)) {
                                                    isEsisteAltroProgrammaAstro = true;
                                                    programmaDaCancellare = programmaAstroTrovato;
                                                }
                                            }
                                        }
                                    }
                                }
                            // An overlap asks for confirmation: Ok resets the found program's row
                            // and saves this one, No closes the dialog and nothing is written.
                            if(isEsisteAltroProgrammaAstro){
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgrammaAstroAnnualeInizioFine.this);
                                alertDialogBuilder.setTitle(R.string.info);
                                alertDialogBuilder.setMessage(R.string.alreadyAstroYearlyProgramWithSameDays);
                                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        DataBaseHelper dataBaseHelper= DataBaseHelper.getInstance(ProgrammaAstroAnnualeInizioFine.this);
                                        if(programmaDaCancellare!=null){
                                            // Returns the found program's row to the fixed
                                            // Messaggio text used below to recognise a free slot,
                                            // clears its DatiSalvati and sets Stato 0 and
                                            // Sincronizzato 1, so it can be reused by a later new
                                            // program.
                                            dataBaseHelper.updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 " +
                                                    "00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio="+programmaDaCancellare.getIdMessaggio());
                                        }
                                        // Encodes the program with all start and end fields set in
                                        // both passes.
                                        String messaggioProgramma = programma.generaMessaggioScrittura();
                                        if (modifica == 0) {
                                            // A new program takes the lowest TipoMessaggio of 100
                                            // or more whose Messaggio equals the fixed text and
                                            // whose DatiSalvati is empty. With no such row,
                                            // nothing is saved.
                                            Cursor result1 = dataBaseHelper.queryDb("select * from MessaggiMemo where " +
                                                    "MemoAddress =" + letteraleSql(memo.getAddressMemo()) + " and " +
                                                    "TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' " +
                                                    "and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                                            // With no free slot the handler returns without saving
                                            // or navigating; the found program's row has already
                                            // been reset above, so that change stays.
                                            if (!result1.moveToFirst()) {
                                                result1.close();
                                                return;
                                            }
                                            // The slot's TipoMessaggio, together with the memo
                                            // address, identifies the row the update writes to.
                                            int tipoMessaggio = result1.getInt(result1.getColumnIndex("TipoMessaggio"));
                                            // Stores the encoded program in the free slot and
                                            // marks it unsynchronised, created by the app and with
                                            // Stato 0.
                                            dataBaseHelper.updateDb("Update MessaggiMemo " +
                                                    "set DatiSalvati=" + letteraleSql(messaggioProgramma) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 " +
                                                    "where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and TipoMessaggio=" + tipoMessaggio);
                                        } else {
                                            // Edit mode rewrites the program's own row, matched by
                                            // memo address and IdMessaggio.
                                            dataBaseHelper.updateDb("Update MessaggiMemo " +
                                                    "set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + letteraleSql(messaggioProgramma) + " " +
                                                    "where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and IdMessaggio="+programma.getIdMessaggio());
                                        }
                                        // CLEAR_TOP with an ElencoProgrammi already in the task
                                        // removes everything above it, both passes of this screen
                                        // included.
                                        Intent intent1 = new Intent(ProgrammaAstroAnnualeInizioFine.this, ElencoProgrammi
                                                .class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtra("MEMO", memo);
                                        startActivity(intent1);
                                    }
                                });

                                // Cancelling keeps both this program and the overlapping one
                                // untouched.
                                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }else {
                                // No overlap found: saves at once with the same free-slot or edit
                                // update as the overlap dialog.
                                String messaggioProgramma = programma.generaMessaggioScrittura();
                                DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammaAstroAnnualeInizioFine.this);
                                if (modifica == 0) {
                                    // Same free-slot lookup as in the overlap dialog: the first
                                    // empty slot at TipoMessaggio 100 or above, in ascending
                                    // order. With no matching row, nothing is saved.
                                    Cursor result1 = dataBaseHelper.queryDb("select * from MessaggiMemo where " +
                                            "MemoAddress =" + letteraleSql(memo.getAddressMemo()) + " and " +
                                            "TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 " +
                                            "00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') " +
                                            "order by TipoMessaggio");
                                    if (!result1.moveToFirst()) {
                                        result1.close();
                                        return;
                                    }
                                    int tipoMessaggio = result1.getInt(result1.getColumnIndex("TipoMessaggio"));
                                    dataBaseHelper.updateDb("Update MessaggiMemo set DatiSalvati=" + letteraleSql(messaggioProgramma) + "," +
                                            "Sincronizzato=0,CreatoDaApp=1,Stato=0 " +
                                            "where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and TipoMessaggio=" + tipoMessaggio);
                                } else {
                                    dataBaseHelper.updateDb("Update MessaggiMemo " +
                                            "set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + letteraleSql(messaggioProgramma) + " " +
                                            "where MemoAddress=" + letteraleSql(memo.getAddressMemo()) + " and IdMessaggio="+programma.getIdMessaggio());
                                }
                                Intent intent1 = new Intent(ProgrammaAstroAnnualeInizioFine.this, ElencoProgrammi.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtra("MEMO", memo);
                                startActivity(intent1);
                            }
                        }
                    }
                } else {
                    // Shown when continua is false; the message depends on tipoimpulso, and any
                    // value other than 0 or 1 shows the dialog without a message.
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ProgrammaAstroAnnualeInizioFine.this);
                    alertDialogBuilder.setTitle(R.string.info);
                    if (tipoimpulso == 0) {
                        alertDialogBuilder.setMessage(R.string.warning_impulsi_esistenti_off);
                    } else if (tipoimpulso == 1) {
                        alertDialogBuilder.setMessage(R.string.warning_impulsi_esistenti_on);
                    }
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        // Edit mode fills the labels from the stored program so the screen shows the current
        // month, year and day of the pass being edited.
        if(modifica==1 && programmaPrecedente.getProgramma()==0 && programma.isAnnualeAstro()==1){
            if(isInizio==false) {
                tvmese.setText(programma.getDescrizoneOnOffFineMese());
            }else {
                tvmese.setText(programma.getDescrizoneOnOffINIZIOMese());
            }
            if(isInizio==true){
                // Start pass: 19 shows "tutti", 0 shows the "valore" placeholder, anything else
                // the year number.
                if (programma.getOnOffINIZIOAnno() == 19) {
                    tvanno.setText(getString(R.string.tutti));
                } else {
                    tvanno.setText(programma.getOnOffINIZIOAnno() + "");
                    if (programma.getOnOffINIZIOAnno() == 0) {
                        tvanno.setText(R.string.valore);
                    }
                }
            }else{
                // End pass: a start year of 19 shows "tutti"; an end year of 19 with a different
                // start year shows "valore"; otherwise the end year, with 0 again shown as
                // "valore".
                if (programma.getOnOffINIZIOAnno() == 19) {
                    tvanno.setText(getString(R.string.tutti));
                } else if (programma.getOnOffINIZIOAnno() != 19 && programma.getOnOffFINEAnno() == 19) {
                    tvanno.setText(getString(R.string.valore));
                } else {
                    tvanno.setText(programma.getOnOffFINEAnno() + "");
                    if (programma.getOnOffFINEAnno() == 0) {
                        tvanno.setText(R.string.valore);
                    }
                }
            }
            // The stored day, decoded with the first weekday, is read in base 2 to show its
            // decimal number.
            ore_minuti_scelto=true;
            if(isInizio){
                if(programma.getOnOffINIZIOGiorno()!=null){
                    tvgiorno.setText(Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)+"");
                }
            }else{
                if(programma.getOnOffFINEGiorno()!=null){
                    tvgiorno.setText(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)+"");
                }
            }
        }
    }

    /**
     * Marks one month row by its Italian or English name and does not clear other rows. Any other
     * text leaves the selection as it was, so the save check can refuse; a null argument throws
     * NullPointerException from the string switch.
     */
    public void selectMeseFromDescrizione(String descrizioneMese){
        switch (descrizioneMese){
            case "Gennaio":
            case "January":
                elenco_opzioni_mese.get(0).setSelezionato(1);
                break;
            case "Febbraio":
            case "February":
                elenco_opzioni_mese.get(1).setSelezionato(1);
                break;
            case "Marzo":
            case "March":
                elenco_opzioni_mese.get(2).setSelezionato(1);
                break;
            case "Aprile":
            case "April":
                elenco_opzioni_mese.get(3).setSelezionato(1);
                break;
            case "Maggio":
            case "May":
                elenco_opzioni_mese.get(4).setSelezionato(1);
                break;
            case "Giugno":
            case "June":
                elenco_opzioni_mese.get(5).setSelezionato(1);
                break;
            case "Luglio":
            case "July":
                elenco_opzioni_mese.get(6).setSelezionato(1);
                break;
            case "Agosto":
            case "August":
                elenco_opzioni_mese.get(7).setSelezionato(1);
                break;
            case "Settembre":
            case "September":
                elenco_opzioni_mese.get(8).setSelezionato(1);
                break;
            case "Ottobre":
            case "October":
                elenco_opzioni_mese.get(9).setSelezionato(1);
                break;
            case "Novembre":
            case "November":
                elenco_opzioni_mese.get(10).setSelezionato(1);
                break;
            case "Dicembre":
            case "December":
                elenco_opzioni_mese.get(11).setSelezionato(1);
                break;
        }
    }

    /**
     * Rebuilds the day rows for the selected month: indices 3, 5, 8 and 10 (April, June,
     * September, November) give 30, index 1 (February) gives 28 or 29, and anything else, no
     * selection included, gives 31. origine 0 is the first load and applies preselection; 1 leaves
     * every day unselected.
     */
    public void CaricaGiorni(int origine){
        elenco_opzioni_giorno_da_data=new ArrayList<>();
        int giorniDelMese=31;
        if(elenco_opzioni_mese.get(3).getSelezionato()==1 || elenco_opzioni_mese.get(5).getSelezionato()==1 || elenco_opzioni_mese.get(8).getSelezionato()==1 || elenco_opzioni_mese.get(10).getSelezionato()==1){
            giorniDelMese=30;
        }
        if(elenco_opzioni_mese.get(1).getSelezionato()==1){
            // 2019 is only a starting value; the leap check runs only after a selected year has
            // been parsed.
            int anno=2019;
            Boolean anno_selezionato=false;
            for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                if(elenco_opzioni_anni.get(i).getSelezionato()==1){
                    try {
                        // The first selected year row decides; its label is read as a two-digit
                        // year, so "24" becomes 2024 and February gets 29 days if
                        // Util.isLeapYear(2024) is true.
                        anno=2000+Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                        anno_selezionato=true;
                        break;
                    }catch(Exception e){
                        // the first selected year is not a number: no leap year check
                        break;
                    }
                }
            }
            // The "tutti" row or an empty label fails to parse, leaving anno_selezionato false and
            // February at 28 days.
            if(anno_selezionato==true && Util.isLeapYear(anno)){
                giorniDelMese=29;
            }else{
                giorniDelMese=28;
            }
        }
        for (int i = 1; i <=giorniDelMese ; i++) {
            RigaScelte rigaScelte=new RigaScelte();
            rigaScelte.setDescrizione(i+"");
            // Each day row carries its number as a 7-digit binary string; only the decimal label
            // is read when saving.
            rigaScelte.setRappresentazioneBit(Util.intToBin(i,7));
            rigaScelte.setSelezionato(0);
            // On the initial load of a new program, the daylight-saving start day is preselected
            // when the clock's start type is "110".
            if(origine==0 && modifica==0){
                // Preselects only when the clock's daylight-saving start type equals "110" and its
                // day number matches this row.
                if(memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110") && memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==i){
                    rigaScelte.setSelezionato(1);
                }
            }
            // When editing, the initial load preselects the stored start or end day according to
            // the page; the month and year dialogs reload with origine 1 and leave the day to the
            // user. A null day string is skipped.
            if(origine==0 && modifica==1 && programmaPrecedente.getProgramma()==0 && programma.isAnnualeAstro()==1){
                if(isInizio==true){
                    if(programma.getOnOffINIZIOGiorno()!=null) {
                        if (Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) == i) {
                            rigaScelte.setSelezionato(1);
                        }
                    }
                }else {
                    if(programma.getOnOffFINEGiorno()!=null) {
                        if (Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()), 2) == i) {
                            rigaScelte.setSelezionato(1);
                        }
                    }
                }
            }
            elenco_opzioni_giorno_da_data.add(rigaScelte);
        }
    }
    /**
     * Builds year rows 19 to 99 and selects the stored year when editing. Row 19 is the "tutti"
     * row. On the end pass rows below the start year are dropped, so a start of 25 leaves rows 25
     * to 99.
     */
    public void CaricaAnni(int origine){
        elenco_opzioni_anni=new ArrayList<>();
        // Logs the stored end year on each load under the PROGRAMMA_ANNO tag.
        Log.i("PROGRAMMA_ANNO",programma.getOnOffFINEAnno()+"");
        for (int i = 19; i <=99 ; i++) {
            RigaScelte rigaScelte=new RigaScelte();
            if(i==19){
                rigaScelte.setDescrizione(getString(R.string.tutti));
                // On the end pass with a real start year, row 19 gets an empty label; it only
                // survives the filter below when the start year is under 19.
                if(isInizio==false){
                   if(programma.getOnOffINIZIOAnno()!=19){
                       rigaScelte.setDescrizione("");
                   }
                }
            }else {
                rigaScelte.setDescrizione(i+"");
            }
            rigaScelte.setRappresentazioneBit(Util.intToBin(i,7));
            rigaScelte.setSelezionato(0);
            // Edit-mode preselection matches the stored start or end year of the current pass
            // against the row number.
            if(modifica==1 && programmaPrecedente.getProgramma()==0 && programma.isAnnualeAstro()==1){
                if(isInizio==true){
                    if(programma.getOnOffINIZIOAnno()==i) {
                        rigaScelte.setSelezionato(1);
                    }
                }else {
                    if (programma.getOnOffFINEAnno() == i) {
                        rigaScelte.setSelezionato(1);
                    }
                }
            }
            if(isInizio) {
                elenco_opzioni_anni.add(rigaScelte);
            }else{
               // A start year of 19 keeps every row, since each number from 19 up passes the
               // check.
               if(i>=programma.getOnOffINIZIOAnno()) {
                    elenco_opzioni_anni.add(rigaScelte);
                }
            }
        }
        // A start year of 19 clears any selection and picks the first row, which is row 19 on
        // either pass, so the end year follows a "tutti" start.
        if(programma.getOnOffINIZIOAnno()==19){
            for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                elenco_opzioni_anni.get(i).setSelezionato(0);
            }
            elenco_opzioni_anni.get(0).setSelezionato(1);
        }
    }

    /**
     * Day picker. Tapping moves the single selection; Confirm copies the selected label into
     * tvgiorno. Closing with X puts back the selection the list had on opening.
     */
    public void showChangeGiorno1DialogAlternativo(int origine) {
        // Not cancelable, so the only ways out are the close icon and Confirm.
        final Dialog dialog = new Dialog(ProgrammaAstroAnnualeInizioFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // The dialog takes 80% of the screen width and height.
        params.width = (int) (width * 0.8f);
        params.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(params);
        ListView lista_scelte = dialog.findViewById(R.id.lvScelta);
        TextView btnConferma = dialog.findViewById(R.id.tvConferma);
        TextView tvtitolodialog = dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = dialog.findViewById(R.id.ivchiudi);
        tvtitolodialog.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // A new adapter over the current day list each time, so it matches the list built by the
        // last CaricaGiorni.
        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(ProgrammaAstroAnnualeInizioFine.this, elenco_opzioni_giorno_da_data);
        lista_scelte.setAdapter(adapterDialogSceltaGiornoDaData);
        lista_scelte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clears every row before marking the tapped one, keeping at most one day
                // selected.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no day selected the label keeps its previous text.
                for (int i = 0; i < elenco_opzioni_giorno_da_data.size(); i++) {
                    if(elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1){
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());

                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Month picker on elenco_opzioni_mese. Confirm writes the month label, resets the day label,
     * rebuilds the day list without preselection and enables the day row; the close icon restores
     * the selection the adapter saw on opening.
     */
    public void showChangeMeseDialog(int origine) {
        final Dialog dialog = new Dialog(ProgrammaAstroAnnualeInizioFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = (int) (width * 0.8f);
        params.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(params);
        ListView lista_scelte = dialog.findViewById(R.id.lvScelta);
        TextView btnConferma = dialog.findViewById(R.id.tvConferma);
        TextView tvtitolodialog = dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = dialog.findViewById(R.id.ivchiudi);
        tvtitolodialog.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaMese = new AdapterDialogScelta(ProgrammaAstroAnnualeInizioFine.this, elenco_opzioni_mese);
        lista_scelte.setAdapter(adapterDialogSceltaMese);
        lista_scelte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clears every month before marking the tapped one, so CaricaGiorni and the save
                // check find a single month.
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    elenco_opzioni_mese.get(i).setSelezionato(0);
                }
                elenco_opzioni_mese.get(position).setSelezionato(1);
                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if(elenco_opzioni_mese.get(i).getSelezionato()==1){
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }
                // A month change can alter the month length, so the earlier day choice is dropped
                // and the user must pick again.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);
                llgiorno.setEnabled(true);
                llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                int i=0;
                for (i=0;i<elenco_opzioni_tipo_data.size();i++){
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        break;
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Year picker on elenco_opzioni_anni. Confirm writes the year label and rebuilds the day list
     * so February follows the new year; the close icon restores the opening selection.
     */
    public void showChangeAnnoDialog(int origine) {
        final Dialog dialog = new Dialog(ProgrammaAstroAnnualeInizioFine.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = (int) (width * 0.8f);
        params.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(params);
        ListView lista_scelte = dialog.findViewById(R.id.lvScelta);
        TextView btnConferma = dialog.findViewById(R.id.tvConferma);
        TextView tvtitolodialog = dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = dialog.findViewById(R.id.ivchiudi);
        tvtitolodialog.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaAnno.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaAnno = new AdapterDialogScelta(ProgrammaAstroAnnualeInizioFine.this, elenco_opzioni_anni);
        lista_scelte.setAdapter(adapterDialogSceltaAnno);
        lista_scelte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clears every year before marking the tapped one, so the leap check and the save
                // check read a single year.
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    elenco_opzioni_anni.get(i).setSelezionato(0);
                }
                elenco_opzioni_anni.get(position).setSelezionato(1);
                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if(elenco_opzioni_anni.get(i).getSelezionato()==1){
                        tvanno.setText(elenco_opzioni_anni.get(i).getDescrizione());
                    }
                }
                // The rebuild drops any chosen day, so the day label goes back to its prompt.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);
                for (int i = 0; i < elenco_opzioni_giorno.size(); i++) {
                    elenco_opzioni_giorno.get(i).setSelezionato(0);
                }
                int i=0;
                for (i=0;i<elenco_opzioni_tipo_data.size();i++){
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        break;
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Keeps only the integer part through BigInteger.intValue, which keeps the low 32 bits when
     * the number does not fit an int.
     */
    @Override
    public void onDialogNumberSet(int i, BigInteger bigInteger, double v, boolean b, BigDecimal bigDecimal) {
        numero_secondi_impulso = bigInteger.intValue();
    }


}
