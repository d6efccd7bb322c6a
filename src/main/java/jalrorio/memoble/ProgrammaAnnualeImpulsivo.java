/*
 * Lets the user create or edit a yearly pulse program for one channel of a memo device, then
 * stores it as a message to be sent. onCreate reads the memo, the program, the edit flag, the
 * pulse type and eight per-channel program lists from the Intent. It builds option lists for date
 * type, weekday, month, day of month and year, and when editing it preselects rows from the stored
 * program. The selection dialogs change the selezionato flags on those shared lists. The save
 * handler reads whichever rows are flagged, encodes them into the program and writes the message
 * from generaMessaggioScrittura into the MessaggiMemo table.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.math.BigDecimal;
import java.math.BigInteger;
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
 * Implements the number-picker handler so that the duration chosen in the NumberPickerBuilder
 * dialog comes back through onDialogNumberSet.
 */
public class ProgrammaAnnualeImpulsivo extends AppCompatActivity implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {

    View appBarLayout;
    TextView tvtitolo;
    ModelMemo memo;
    ModelProgramma programma;
    ImageView ivBack;
    /**
     * Comes from the "TIPOIMPULSO" extra and defaults to 0. With 0, save stores the duration as
     * SecondiImpulsoOn and is blocked by an existing type-2 pulse program on the channel. With 1,
     * it stores SecondiImpulsoOff and is blocked by a type-1 program.
     */
    int tipoimpulso;

    /**
     * Set by the number picker, which is limited to 1..59, or prefilled from the stored program
     * when editing. On save it is copied into the program field that tipoimpulso selects.
     */
    int numero_secondi_impulso;

    /**
     * Formats only the picked hour and minute for the time label, for example 7:05 becomes
     * "07:05".
     */
    SimpleDateFormat sdf_ora= new SimpleDateFormat("HH:mm");

    /**
     * Starts true and is cleared by the channel-conflict checks in the save handler. The program
     * is written only while it is still true.
     */
    private boolean continua=true;

    LinearLayout llmese,llgiorno,llanno,lloreminuti,lltipodata;
    TextView tvmese,tvgiorno,tvanno,tvoreminuti,tvtipodata;

    EditText etDurataImpulso;

    /**
     * Only its hour and minute are used. The save handler reads them back as the program's end
     * time.
     */
    Calendar cal1;

    /**
     * Each adapter is created when its dialog opens. The dialog's close button uses the same
     * adapter to restore the selection.
     */
    AdapterDialogScelta adapterDialogSceltaMese,adapterDialogSceltaAnno,adapterDialogSceltaTipoData,adapterDialogSceltaGiorno,adapterDialogSceltaGiornoDaData;
    /**
     * Option lists whose RigaScelte rows carry a description, a bit string and a selezionato flag
     * of 0 or 1. elenco_opzioni_giorno_da_data is rebuilt by every CaricaGiorni call.
     */
    ArrayList<RigaScelte> elenco_opzioni_mese,elenco_opzioni_giorno_da_data,elenco_opzioni_giorno;

    /**
     * Filled by CaricaAnni with rows for the values 17 to 99. Row 17 is labelled "all".
     */
    private ArrayList<RigaScelte> elenco_opzioni_anni;
    /**
     * Seven date-type rows whose bit strings are 000 to 110. Index 5 ("101") and index 6 ("110")
     * are tested by position in several handlers.
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;

    /**
     * Read only for its type fields. Most preselections also require its getProgramma() to be 3.
     */
    private ModelProgramma programmaPrecedente;
    /**
     * 1 when editing an existing program, otherwise 0 (the default of the "MODIFICA" extra). It
     * decides whether save fills the first free message slot or updates the row with the program's
     * IdMessaggio.
     */
    private int modifica;

    TextView tvSalva;

    /**
     * Weekday rows chosen for date types 0..4. onCreate fills it when editing, and the weekday
     * dialog rebuilds it on confirm. Save accepts a weekday program only if it is not empty.
     */
    ArrayList<RigaScelte> giorni_selezionati=new ArrayList<>();

    /**
     * Save refuses to proceed until this is true. It is set by the time picker and also set
     * whenever an existing program is edited.
     */
    boolean ore_minuti_scelto=false;

    boolean errore_giorni_multipli =false;

    /**
     * One list per channel, read from the "PROGRAMMISUCANALIn_COMPLETI" extras. Any of them is
     * null if its extra is missing.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1,elenco_programmi_canale2,elenco_programmi_canale3,elenco_programmi_canale4,elenco_programmi_canale5,elenco_programmi_canale6,elenco_programmi_canale7,elenco_programmi_canale8;
    /**
     * Holds the eight channel lists in order, so index 0 is channel 1's list.
     * checkProgrammiPresenti looks one up using getCanale() as the index.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali =new ArrayList<>();

    /**
     * One flag per channel index, eight entries filled with false in onCreate.
     * checkProgrammiPresenti sets a flag to true when that channel already has a type-1 pulse
     * program (on) or a type-2 pulse program (off).
     */
    private ArrayList<Boolean> programma_impulso_on_canale =new ArrayList<>();
    private ArrayList<Boolean> programma_impulso_off_canale =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_annuale_impulso);
        // Keeps the soft keyboard hidden when the screen opens, so the duration field is filled
        // only through the number picker.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo=(TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.programma_impulsivo_annuale);

        // The memo is passed on to DettaglioMemo and ElencoProgrammi. Its address selects the
        // MessaggiMemo rows and its clock parameters drive the weekday encoding.
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");

        // This object is changed field by field on save and then serialised through
        // generaMessaggioScrittura.
        programma=(ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");

        modifica=getIntent().getIntExtra("MODIFICA",0);
        programmaPrecedente=(ModelProgramma)getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");

        ivBack=(ImageView) appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvmese=(TextView) findViewById(R.id.tvmese);
        tvgiorno=(TextView) findViewById(R.id.tvgiorno);
        tvtipodata=(TextView) findViewById(R.id.tvtipodata);

        tvoreminuti=(TextView) findViewById(R.id.tvoreminuti);
        tvanno=(TextView) findViewById(R.id.tvanno);

        llanno=(LinearLayout) findViewById(R.id.llanno);
        llmese=(LinearLayout) findViewById(R.id.llmese);
        llgiorno=(LinearLayout) findViewById(R.id.llgiorno);
        lltipodata=(LinearLayout) findViewById(R.id.lltipodata);
        lloreminuti=(LinearLayout) findViewById(R.id.lloreminuti);

        etDurataImpulso=(EditText) findViewById(R.id.etdurataimpulso);

        tvSalva=(TextView) findViewById(R.id.tvSalva);

        // Read before the duration is prefilled and before the save handler runs.
        tipoimpulso=getIntent().getIntExtra("TIPOIMPULSO",0);

        ImageView iv = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the memo detail screen. CLEAR_TOP removes the activities above an
                // existing DettaglioMemo in the task.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO",memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Unchecked casts of the serialised lists. A missing extra gives null, which
        // checkProgrammiPresenti tolerates through its catch.
        elenco_programmi_canale1=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8=(ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");

        // The order of these adds fixes the mapping from channel index to list, which
        // checkProgrammiPresenti depends on.
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);

        // The flags must exist before checkProgrammiPresenti runs, because it uses set(canale,
        // true), and set fails on an index that has not been added.
        for(int i=0;i<8;i++){
            programma_impulso_off_canale.add(false);
            programma_impulso_on_canale.add(false);
        }

        checkProgrammiPresenti();

        // Starts at the current time. The save handler still rejects the form until
        // ore_minuti_scelto is true.
        cal1=Calendar.getInstance();

        etDurataImpulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker allows whole numbers from 1 to 59 with no decimals. Its result
                // arrives in onDialogNumberSet, which fills this field.
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setLabelText(getString(R.string.durata))
                        .setMaxNumber(BigDecimal.valueOf(59))
                        .setMinNumber(BigDecimal.valueOf(1))
                        .setDecimalVisibility(View.GONE);
                npb.show();
            }
        });

        // Edit mode restores the stored end time into cal1, so saving without reopening the time
        // picker keeps it.
        if(modifica==1){

            cal1.set(Calendar.HOUR_OF_DAY,programma.getOnOffFINEOre());
            cal1.set(Calendar.MINUTE,programma.getOnOffFINEMinuti());
            ore_minuti_scelto=true;

            // Both tipoimpulso branches behave the same way. The duration comes from
            // SecondiImpulsoOn when the previous program's type is 1 and from SecondiImpulsoOff
            // when it is 2. Any other type leaves the field empty, so save then asks for it.
            if(tipoimpulso==0){
                if(programmaPrecedente.getTipoProgramma()==1) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                    etDurataImpulso.setText(numero_secondi_impulso+"");
                }
                else if(programmaPrecedente.getTipoProgramma()==2){
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                    etDurataImpulso.setText(numero_secondi_impulso+"");
                }

            }
            else if(tipoimpulso==1){
                if(programmaPrecedente.getTipoProgramma()==1) {
                    numero_secondi_impulso = programma.getSecondiImpulsoOn();
                    etDurataImpulso.setText(numero_secondi_impulso+"");
                }
                else if(programmaPrecedente.getTipoProgramma()==2){
                    numero_secondi_impulso = programma.getSecondiImpulsoOff();
                    etDurataImpulso.setText(numero_secondi_impulso+"");
                }
            }

            // Date type 5 selects the last day of the month automatically, so the day row is
            // disabled and greyed out.
            if(programmaPrecedente.getTipoDataFINE()==5){
                llgiorno.setEnabled(false);
                llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }

            // A stored year of 17 is the "all" row built by CaricaAnni.
            if(programmaPrecedente.getOnOffFINEAnno()==17){
                tvanno.setText(R.string.tutti);
                llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }

            // A stored month of 0 matches the "all" month row, whose bit string is 0000.
            if(programma.getOnOffFINEMese()==0){
                tvmese.setText(R.string.tutti);
                llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }
        }

        elenco_opzioni_tipo_data=new ArrayList<>();

        elenco_opzioni_anni=new ArrayList<>();

        // Each date-type row's bit string is its index written as three binary digits. Save parses
        // it with radix 2, so "101" becomes 5, and the row order must stay 0..6 to match the
        // stored TipoDataFINE. A row is preselected only when editing a program whose previous
        // getProgramma() is 3.
        RigaScelte rs=new RigaScelte();
        rs.setDescrizione(getString(R.string.prima_settimana));
        rs.setRappresentazioneBit("000");
        rs.setSelezionato(0);

        if(programma.getTipoDataFINE()==0 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs.setSelezionato(1);

        RigaScelte rs1=new RigaScelte();
        rs1.setDescrizione(getString(R.string.seconda_settimana));
        rs1.setRappresentazioneBit("001");
        rs1.setSelezionato(0);

        if(programma.getTipoDataFINE()==1 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs1.setSelezionato(1);

        RigaScelte rs2=new RigaScelte();
        rs2.setDescrizione(getString(R.string.terza_settimana));
        rs2.setRappresentazioneBit("010");
        rs2.setSelezionato(0);

        if(programma.getTipoDataFINE()==2 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs2.setSelezionato(1);

        RigaScelte rs3=new RigaScelte();
        rs3.setDescrizione(getString(R.string.quarta_settimana));
        rs3.setRappresentazioneBit("011");
        rs3.setSelezionato(0);

        if(programma.getTipoDataFINE()==3 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs3.setSelezionato(1);

        RigaScelte rs4=new RigaScelte();
        rs4.setDescrizione(getString(R.string.ultima_settimana));
        rs4.setRappresentazioneBit("100");
        rs4.setSelezionato(0);

        if(programma.getTipoDataFINE()==4 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs4.setSelezionato(1);

        RigaScelte rs5=new RigaScelte();
        rs5.setDescrizione(getString(R.string.ultimo_mese));
        rs5.setRappresentazioneBit("101");
        rs5.setSelezionato(0);

        if(programma.getTipoDataFINE()==5  && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs5.setSelezionato(1);

        RigaScelte rs6=new RigaScelte();
        rs6.setDescrizione(getString(R.string.data));
        rs6.setRappresentazioneBit("110");
        rs6.setSelezionato(0);

        if(programma.getTipoDataFINE()==6 && modifica==1 && programmaPrecedente.getProgramma()==3)
            rs6.setSelezionato(1);

        elenco_opzioni_tipo_data.add(rs);
        elenco_opzioni_tipo_data.add(rs1);
        elenco_opzioni_tipo_data.add(rs2);
        elenco_opzioni_tipo_data.add(rs3);
        elenco_opzioni_tipo_data.add(rs4);
        elenco_opzioni_tipo_data.add(rs5);
        elenco_opzioni_tipo_data.add(rs6);

        // Opens the single-choice date-type dialog. Confirming there also resets or reloads the
        // day choices.
        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTipoDataDialog(0);
            }
        });

        elenco_opzioni_giorno=new ArrayList<>();

        // Stays null if decoding throws. Each condition below tests modifica==1 first and stops
        // early for a new program, so a null array is only reached while editing.
        char[] giorni_settimana=null;

        try {
            // Decodes the stored day field relative to the clock's first-day parameter
            // (getGiorno1). Save uses the same parameter when encoding, so the two must agree.
            giorni_settimana=programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Weekday rows run Monday to Sunday with bit strings 000 to 110. Their list order fixes
        // the order of the string that save builds.
        RigaScelte rgio=new RigaScelte();
        rgio.setDescrizione(getString(R.string.lunedi));
        rgio.setRappresentazioneBit("000");

        rgio.setSelezionato(0);

        // Weekdays only apply to date types 0..4, the week-of-month rules. Monday reads position 6
        // of the stored string.
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[6]=='1') {
            rgio.setSelezionato(1);
            giorni_selezionati.add(rgio);
        }

        RigaScelte rgio1=new RigaScelte();
        rgio1.setDescrizione(getString(R.string.martedi));
        rgio1.setRappresentazioneBit("001");
        rgio1.setSelezionato(0);

        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[5]=='1') {
            rgio1.setSelezionato(1);
            giorni_selezionati.add(rgio1);
        }

        RigaScelte rgio2=new RigaScelte();
        rgio2.setDescrizione(getString(R.string.mercoledi));
        rgio2.setRappresentazioneBit("010");
        rgio2.setSelezionato(0);

        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[4]=='1') {
            rgio2.setSelezionato(1);
            giorni_selezionati.add(rgio2);
        }

        RigaScelte rgio3=new RigaScelte();
        rgio3.setDescrizione(getString(R.string.giovedi));
        rgio3.setRappresentazioneBit("011");
        rgio3.setSelezionato(0);

        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[3]=='1') {
            rgio3.setSelezionato(1);
            giorni_selezionati.add(rgio3);
        }

        RigaScelte rgio4=new RigaScelte();
        rgio4.setDescrizione(getString(R.string.venerdi));
        rgio4.setRappresentazioneBit("100");
        rgio4.setSelezionato(0);

        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[2]=='1') {
            rgio4.setSelezionato(1);
            giorni_selezionati.add(rgio4);
        }

        RigaScelte rgio5=new RigaScelte();
        rgio5.setDescrizione(getString(R.string.sabato));
        rgio5.setRappresentazioneBit("101");
        rgio5.setSelezionato(0);

        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[1]=='1'){
            rgio5.setSelezionato(1);
            giorni_selezionati.add(rgio5);
        }

        RigaScelte rgio6=new RigaScelte();
        rgio6.setDescrizione(getString(R.string.domenica));
        rgio6.setRappresentazioneBit("110");
        rgio6.setSelezionato(0);

        // Sunday reads position 0, so positions 0..6 of the decoded string run Sunday to Monday.
        // OttieniDescrizioneGiorniSettimana reads them in the same order.
        if(modifica==1 && programma.getTipoDataFINE()<=4 && programmaPrecedente.getProgramma()==3 && giorni_settimana[0]=='1') {
            rgio6.setSelezionato(1);
            giorni_selezionati.add(rgio6);
        }

        elenco_opzioni_giorno.add(rgio);
        elenco_opzioni_giorno.add(rgio1);
        elenco_opzioni_giorno.add(rgio2);
        elenco_opzioni_giorno.add(rgio3);
        elenco_opzioni_giorno.add(rgio4);
        elenco_opzioni_giorno.add(rgio5);
        elenco_opzioni_giorno.add(rgio6);

        // With date type row 6 ("110") selected, the day row offers a single day of the month.
        // Otherwise it offers the multi-select weekday list.
        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1) showChangeGiorno1DialogAlternativo(0);
                else showChangeGiorno1Dialog(0);
            }
        });

        elenco_opzioni_mese=new ArrayList<>();

        // Month rows 0..11 carry bit strings for the values 1 to 12. Save parses them with radix
        // 2, so "1010" becomes 10 (October).
        RigaScelte rm=new RigaScelte();
        rm.setDescrizione(getString(R.string.gennaio));
        rm.setRappresentazioneBit("0001");
        rm.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==1 && programmaPrecedente.getProgramma()==3)
            rm.setSelezionato(1);

        RigaScelte rm1=new RigaScelte();
        rm1.setDescrizione(getString(R.string.febbraio));
        rm1.setRappresentazioneBit("0010");
        rm1.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==2 && programmaPrecedente.getProgramma()==3)
            rm1.setSelezionato(1);

        RigaScelte rm2=new RigaScelte();
        rm2.setDescrizione(getString(R.string.marzo));
        rm2.setRappresentazioneBit("0011");
        rm2.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==3 && programmaPrecedente.getProgramma()==3)
            rm2.setSelezionato(1);

        RigaScelte rm3=new RigaScelte();
        rm3.setDescrizione(getString(R.string.aprile));
        rm3.setRappresentazioneBit("0100");
        rm3.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==4 && programmaPrecedente.getProgramma()==3)
            rm3.setSelezionato(1);

        RigaScelte rm4=new RigaScelte();
        rm4.setDescrizione(getString(R.string.maggio));
        rm4.setRappresentazioneBit("0101");
        rm4.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==5 && programmaPrecedente.getProgramma()==3)
            rm4.setSelezionato(1);

        RigaScelte rm5=new RigaScelte();
        rm5.setDescrizione(getString(R.string.giugno));
        rm5.setRappresentazioneBit("0110");
        rm5.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==6 && programmaPrecedente.getProgramma()==3)
            rm5.setSelezionato(1);

        RigaScelte rm6=new RigaScelte();
        rm6.setDescrizione(getString(R.string.luglio));
        rm6.setRappresentazioneBit("0111");
        rm6.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==7 && programmaPrecedente.getProgramma()==3)
            rm6.setSelezionato(1);

        RigaScelte rm7=new RigaScelte();
        rm7.setDescrizione(getString(R.string.agosto));
        rm7.setRappresentazioneBit("1000");
        rm7.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==8 && programmaPrecedente.getProgramma()==3)
            rm7.setSelezionato(1);

        RigaScelte rm8=new RigaScelte();
        rm8.setDescrizione(getString(R.string.settembre));
        rm8.setRappresentazioneBit("1001");
        rm8.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==9 && programmaPrecedente.getProgramma()==3)
            rm8.setSelezionato(1);

        RigaScelte rm9=new RigaScelte();
        rm9.setDescrizione(getString(R.string.ottobre));
        rm9.setRappresentazioneBit("1010");
        rm9.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==10 && programmaPrecedente.getProgramma()==3)
            rm9.setSelezionato(1);

        RigaScelte rm10=new RigaScelte();
        rm10.setDescrizione(getString(R.string.novembre));
        rm10.setRappresentazioneBit("1011");
        rm10.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==11 && programmaPrecedente.getProgramma()==3)
            rm10.setSelezionato(1);

        RigaScelte rm11=new RigaScelte();
        rm11.setDescrizione(getString(R.string.dicembre));
        rm11.setRappresentazioneBit("1100");
        rm11.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==12 && programmaPrecedente.getProgramma()==3)
            rm11.setSelezionato(1);

        // Row 12 is the "all" month with value 0. Several handlers test index 12 directly to
        // choose the last-day label for all months.
        RigaScelte rm12=new RigaScelte();
        rm12.setDescrizione(getString(R.string.tutti));
        rm12.setRappresentazioneBit("0000");
        rm12.setSelezionato(0);

        if(modifica==1 && programma.getOnOffFINEMese()==0 && programmaPrecedente.getProgramma()==3)
            rm12.setSelezionato(1);

        elenco_opzioni_mese.add(rm);
        elenco_opzioni_mese.add(rm1);
        elenco_opzioni_mese.add(rm2);
        elenco_opzioni_mese.add(rm3);
        elenco_opzioni_mese.add(rm4);
        elenco_opzioni_mese.add(rm5);
        elenco_opzioni_mese.add(rm6);
        elenco_opzioni_mese.add(rm7);
        elenco_opzioni_mese.add(rm8);
        elenco_opzioni_mese.add(rm9);
        elenco_opzioni_mese.add(rm10);
        elenco_opzioni_mese.add(rm11);
        elenco_opzioni_mese.add(rm12);

        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeMeseDialog(0);
            }
        });

        // Must come after the month list exists, since CaricaGiorni reads it. The year list is
        // still empty at this point, so a preselected February yields 28 day rows. Later calls see
        // the chosen year.
        CaricaGiorni(0);
        CaricaAnni(0);

        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeAnnoDialog(0);
            }
        });

        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen hour and minute go into cal1 and the label, and ore_minuti_scelto
                // unlocks saving. Cancelling the picker changes nothing.
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                cal1.set(Calendar.MINUTE,minute);

                                String dataFormattata1 = sdf_ora.format(cal1.getTime());

                                tvoreminuti.setText(dataFormattata1);

                                ore_minuti_scelto =true;
                            }
                        })
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");
            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice stays null unless a row in its list has selezionato 1. The
                // validation below relies on that.
                RigaScelte tipoData=null;
                RigaScelte scelta_mese=null;
                RigaScelte scelta_anno=null;
                RigaScelte scelta_giorno_da_data=null;

                // Takes the first flagged row. The single-choice dialogs keep at most one row
                // flagged in each list.
                for(int o=0;o<elenco_opzioni_tipo_data.size();o++){
                    if (elenco_opzioni_tipo_data.get(o).getSelezionato() == 1){
                        tipoData=elenco_opzioni_tipo_data.get(o);
                        break;
                    }
                }

                for(int j=0;j<elenco_opzioni_mese.size();j++){
                    if (elenco_opzioni_mese.get(j).getSelezionato() == 1){
                        scelta_mese=elenco_opzioni_mese.get(j);
                        break;
                    }
                }

                for(int k=0;k<elenco_opzioni_anni.size();k++){
                    if (elenco_opzioni_anni.get(k).getSelezionato() == 1){
                        scelta_anno=elenco_opzioni_anni.get(k);
                        break;
                    }
                }

                int ore=cal1.get(Calendar.HOUR_OF_DAY);
                int minuti=cal1.get(Calendar.MINUTE);

                // The day-of-month list is read only for date types "110" and "101". For every
                // other type the weekday list supplies the day, and scelta_giorno_da_data stays
                // null.
                if(tipoData!=null && (tipoData.getRappresentazioneBit().equals("110") || tipoData.getRappresentazioneBit().equals("101"))){
                    for(int z=0;z<elenco_opzioni_giorno_da_data.size();z++){
                        if (elenco_opzioni_giorno_da_data.get(z).getSelezionato() == 1){
                            scelta_giorno_da_data=elenco_opzioni_giorno_da_data.get(z);
                        }
                    }
                }

                // A program needs a day from either source, a year, a month, a date type, a time
                // and a duration. If any is missing, an info dialog is shown and nothing is saved.
                if(((scelta_giorno_da_data==null && giorni_selezionati.isEmpty()) || scelta_anno==null || scelta_mese==null || tipoData==null || !ore_minuti_scelto || etDurataImpulso.getText().toString().isEmpty())){
                    android.app.AlertDialog.Builder builder;

                    builder = new android.app.AlertDialog.Builder(ProgrammaAnnualeImpulsivo.this);

                    builder.setTitle(R.string.info);

                    builder.setMessage(R.string.warning_vacanze);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else {
                    // Used as an index into the flag lists, so it must be 0..7. Any other value
                    // makes get throw here.
                    int canale=programma.getCanale();

                    // Pulse type 0 cannot be saved when the channel already has a type-2 pulse
                    // program.
                    if(tipoimpulso==0 && programma_impulso_off_canale.get(canale)) continua=false;

                    // Pulse type 1 cannot be saved when the channel already has a type-1 pulse
                    // program.
                    if(tipoimpulso==1 && programma_impulso_on_canale.get(canale)) continua=false;

                    if(continua) {
                        if (tipoimpulso == 0) {
                            programma.setSecondiImpulsoOn(numero_secondi_impulso);
                        }
                        else if (tipoimpulso == 1) {
                            programma.setSecondiImpulsoOff(numero_secondi_impulso);
                        }

                        programma.setOnOffFINEMinuti(minuti);
                        programma.setOnOffFINEOre(ore);
                        // Month and year are stored as the integer value of the chosen row's bit
                        // string. For example, month "0011" becomes 3. The year string is the one
                        // CaricaAnni built with Util.intToBin.
                        programma.setOnOffFINEMese(Integer.parseInt(scelta_mese.getRappresentazioneBit(), 2));
                        programma.setOnOffFINEAnno(Integer.parseInt(scelta_anno.getRappresentazioneBit(), 2));

                        // For example, the last-day type "101" is stored as 5 and the date type
                        // "110" as 6.
                        programma.setTipoDataFINE(Integer.parseInt(tipoData.getRappresentazioneBit(), 2));

                        if (scelta_giorno_da_data == null) {

                            // Builds one character per weekday row, Monday first. For example,
                            // Monday and Friday selected give "1000100".
                            String sval = "";

                            for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                                if (elenco_opzioni_giorno.get(k).getSelezionato() == 1) {
                                    sval = sval + "1";
                                } else {
                                    sval = sval + "0";
                                }
                            }

                            // Reversing puts Sunday first, so "1000100" becomes "0010001". That
                            // matches the positions onCreate decodes, where position 6 is Monday.
                            String sval_reverse = new StringBuffer(sval).reverse().toString();
                            String ultimo_bit = sval_reverse.substring(0, 1);
                            String valore_vero = sval_reverse.substring(1);

                            valore_vero = valore_vero + ultimo_bit;

                            // The reversed string is encoded against the clock's first-day
                            // parameter and stored as the program's day field.
                            String settimanaCodificata = programma.encodeWeekForChosenDayOne(sval_reverse, memo.getParametrizzazioneOrologio().getGiorno1());
                            programma.setOnOffFINEGiorno(settimanaCodificata);

                        } else {
                            // For a date-based type, the chosen day's seven-digit bit string is
                            // encoded in place of the weekday string.
                            String settimanaCodificata = programma.encodeWeekForChosenDayOne(scelta_giorno_da_data.getRappresentazioneBit(), memo.getParametrizzazioneOrologio().getGiorno1());
                            programma.setOnOffFINEGiorno(settimanaCodificata);
                        }

                        elenco_opzioni_mese.get(12).getSelezionato();

                        // Built after every field above has been set, so it reflects the choices
                        // just saved.
                        String messaggio = programma.generaMessaggioScrittura();

                        DataBaseHelper dbh = DataBaseHelper.getInstance(ProgrammaAnnualeImpulsivo.this);

                        if (modifica == 0) {

                            // Finds candidate slots for a new program: rows for this memo with
                            // TipoMessaggio of at least 100, a fixed Messaggio text and no saved
                            // data. Ordering by TipoMessaggio puts the lowest slot first.
                            Cursor c = dbh.queryDb("select * from MessaggiMemo where MemoAddress ='" + memo.getAddressMemo() + "' and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                            // If no such row exists, nothing is saved and the screen stays open.
                            if (!c.moveToFirst()) {
                                c.close();
                                return;
                            }
                            // The slot number of the first free row. It alone identifies the row
                            // that the update below targets.
                            int tipoMessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));

                            // Fills that slot's DatiSalvati. Because the row is no longer empty,
                            // the next new program will match the following slot instead.
                            dbh.updateDb("Update MessaggiMemo set DatiSalvati='" + messaggio + "',Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress='" + memo.getAddressMemo() + "' and TipoMessaggio=" + tipoMessaggio);
                        } else {
                            // When editing, the row is found by the program's IdMessaggio rather
                            // than by looking for a free slot.
                            dbh.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati='" + messaggio + "' where MemoAddress='" + memo.getAddressMemo() + "' and IdMessaggio=" + programma.getIdMessaggio());
                        }

                        // CLEAR_TOP removes the activities above an existing ElencoProgrammi in
                        // the task, including this screen.
                        Intent i = new Intent(ProgrammaAnnualeImpulsivo.this, ElencoProgrammi.class);

                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("MEMO", memo);
                        startActivity(i);
                    }
                    else {
                        android.app.AlertDialog.Builder builder;

                        builder = new android.app.AlertDialog.Builder(ProgrammaAnnualeImpulsivo.this);

                        builder.setTitle(R.string.info);

                        // The warning names the kind of pulse program that already exists on the
                        // channel.
                        if(tipoimpulso==0) builder.setMessage(R.string.warning_impulsi_esistenti_off);
                        else if(tipoimpulso==1) builder.setMessage(R.string.warning_impulsi_esistenti_on);

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        android.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });

        // Fills the labels only when editing a program whose previous getProgramma() is 3.
        // Otherwise the labels keep their layout defaults.
        if(modifica==1 && programmaPrecedente.getProgramma()==3) {
            tvtipodata.setText(programma.getDescrizioneTipoDataFine());
            tvmese.setText(programma.getDescrizoneOnOffFineMese());

            // Any stored year up to 17 is shown as "all", matching row 17 of the year list.
            if(programma.getOnOffFINEAnno()<=17) tvanno.setText(R.string.tutti);
            else tvanno.setText(programma.getOnOffFINEAnno()+"");

            // Types 0..4 show the weekday names joined by " - ", Monday first. Types 5 and 6 show
            // the stored day as a number, so "0001111" is shown as 15.
            if(programma.getTipoDataFINE()<=4) {
                ArrayList<String> giorni = OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));

                String gg_testo = "";

                for (int i = 0; i < giorni.size(); i++) {
                    if (i == giorni.size() - 1) gg_testo = gg_testo + giorni.get(i);
                    else gg_testo = gg_testo + giorni.get(i) + " - ";
                }
                tvgiorno.setText(gg_testo);
            }
            else {
                ore_minuti_scelto=true;
                tvgiorno.setText(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)+"");
            }

            // Hour and minute are each passed through Util.intToStringWithZeroes with width 2 and
            // joined with a colon.
            tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2));
        }
    }

    /**
     * Scans only the current program's channel list for entries whose getProgramma() is 3,
     * flagging type 1 as on and type 2 as off. A null list or an out-of-range channel throws,
     * which is printed, and the flags stay false, so save is not blocked.
     */
    private void checkProgrammiPresenti(){
        int canale=programma.getCanale();

        try{

            ArrayList<ModelProgramma> programmi=elenco_programmi_tutti_canali.get(canale);

            for(int i=0;i<programmi.size();i++){
                if(programmi.get(i).getProgramma()==3 && programmi.get(i).getTipoProgramma()==1){
                    programma_impulso_on_canale.set(canale,true);
                    break;
                }
            }

            for(int i=0;i<programmi.size();i++){
                if(programmi.get(i).getProgramma()==3 && programmi.get(i).getTipoProgramma()==2){
                    programma_impulso_off_canale.set(canale,true);
                    break;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Expects at least seven characters, with positions 0..6 standing for Sunday to Monday. It
     * collects names from Sunday toward Monday and then reverses them, so "1000001" gives Monday
     * then Sunday.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String sval){
        char[] giorni=sval.toCharArray();
        ArrayList<String> out=new ArrayList<>();

        if(giorni[0]=='1') out.add(getString(R.string.domenica));

        if(giorni[1]=='1') out.add(getString(R.string.sabato));

        if(giorni[2]=='1') out.add(getString(R.string.venerdi));

        if(giorni[3]=='1') out.add(getString(R.string.giovedi));

        if(giorni[4]=='1') out.add(getString(R.string.mercoledi));

        if(giorni[5]=='1') out.add(getString(R.string.martedi));

        if(giorni[6]=='1') out.add(getString(R.string.lunedi));

        Collections.reverse(out);

        return out;
    }

    /**
     * Rebuilds the day-of-month list from scratch, so earlier selections are lost apart from the
     * preselections below. April, June, September and November (rows 3, 5, 8 and 10) get 30 days.
     * The "all" month and the other months get 31 days.
     */
    public void CaricaGiorni(int origine){
        elenco_opzioni_giorno_da_data=new ArrayList<>();

        int giorni_mese=31;

        if(elenco_opzioni_mese.get(3).getSelezionato()==1 || elenco_opzioni_mese.get(5).getSelezionato()==1 || elenco_opzioni_mese.get(8).getSelezionato()==1 || elenco_opzioni_mese.get(10).getSelezionato()==1) giorni_mese=30;

        boolean annobisestile=false;

        // For February the year row's description is parsed as a two-digit year plus 2000, for
        // example "24" gives 2024. The "all" row's text cannot be parsed, so it falls back to
        // 2017. With no year selected, February has 28 days.
        if(elenco_opzioni_mese.get(1).getSelezionato()==1){
            int anno=2017;

            for(int i=0;i<elenco_opzioni_anni.size();i++){
                if(elenco_opzioni_anni.get(i).getSelezionato()==1){
                    try {
                        anno = 2000 + Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                    } catch (Exception ex) {
                        anno = 2017;
                    }

                    annobisestile=true;
                    break;
                }
            }

            if(annobisestile && Util.isLeapYear(anno)) giorni_mese=29;
            else giorni_mese=28;
        }

        RigaScelte rgd;

        // Rows run from 1 to the month length. Each bit string is the day number passed to
        // Util.intToBin with width 7, which save later parses back with radix 2.
        for(int i=1;i<=giorni_mese;i++){

            rgd=new RigaScelte();
            rgd.setDescrizione(i+"");
            rgd.setRappresentazioneBit(Util.intToBin(i,7));
            rgd.setSelezionato(0);

            // Only on the first load (origine 0) of a new program: preselect the day matching the
            // clock's daylight-saving start day when that rule uses type "110".
            if(origine==0 && modifica==0 && memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110") && memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==i){
                rgd.setSelezionato(1);
            }

            // When editing, this runs on every reload, so the stored day stays selected after a
            // month or year change as long as it still fits the new length.
            if(modifica==1 && programmaPrecedente.getProgramma()==3 && Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)==i) rgd.setSelezionato(1);

            elenco_opzioni_giorno_da_data.add(rgd);
        }
    }

    /**
     * Rebuilds the 83 year rows for 17 to 99, and only the stored year is preselected. The origine
     * argument is not read here.
     */
    public void CaricaAnni(int origine){
        elenco_opzioni_anni=new ArrayList<>();

        Log.i("PROGRAMMA_ANNO",programma.getOnOffFINEAnno()+"");

        // Row 17 is labelled "all". Every row's bit string still encodes its number, so the "all"
        // choice is saved as 17.
        for(int i=17;i<=99;i++){

            RigaScelte rgd=new RigaScelte();
            if(i==17) rgd.setDescrizione(getString(R.string.tutti));
            else rgd.setDescrizione(i+"");

            rgd.setRappresentazioneBit(Util.intToBin(i,7));
            rgd.setSelezionato(0);

            if(modifica==1 && programmaPrecedente.getProgramma()==3 && programma.getOnOffFINEAnno()==i) rgd.setSelezionato(1);

            elenco_opzioni_anni.add(rgd);

        }
    }

    /**
     * Shows a single-choice list of date types in a dialog sized to 80% of the screen. The dialog
     * cannot be dismissed by back or an outside tap, so it ends only through the close icon or
     * confirm.
     */
    public void showChangeTipoDataDialog(int origine) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);

        final ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the adapter to restore the selection before closing, so rows clicked but
                // not confirmed do not reach the save handler.
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaTipoData=new AdapterDialogScelta(this,elenco_opzioni_tipo_data);
        lvScelta.setAdapter(adapterDialogSceltaTipoData);

        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears every flag before setting the clicked one, so at most one date type is
                // selected.
                for(int j=0;j<elenco_opzioni_tipo_data.size();j++){
                    elenco_opzioni_tipo_data.get(j).setSelezionato(0);
                }

                elenco_opzioni_tipo_data.get(position).setSelezionato(1);

                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int j=0;j<elenco_opzioni_tipo_data.size();j++){
                    if (elenco_opzioni_tipo_data.get(j).getSelezionato() == 1){

                        tvtipodata.setText(elenco_opzioni_tipo_data.get(j).getDescrizione());

                        // Type "110" uses a single day of the month. The day and month rows are
                        // enabled, the day list is reloaded and weekday flags are cleared so the
                        // two day sources do not mix.
                        if(elenco_opzioni_tipo_data.get(j).getRappresentazioneBit().equals("110")){
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));

                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));

                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);

                            for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                                elenco_opzioni_giorno.get(k).setSelezionato(0);
                            }
                        }
                        else if(elenco_opzioni_tipo_data.get(j).getRappresentazioneBit().equals("101")){
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                            CaricaGiorni(1);
                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);

                            if(elenco_opzioni_mese.get(12).getSelezionato()==1) tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                            else tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                        }
                        else{
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));

                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));

                            tvgiorno.setText(getString(R.string.seleziona_giorno));
                            CaricaGiorni(1);

                            for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                                elenco_opzioni_giorno.get(k).setSelezionato(0);
                            }
                        }
                    }
                }

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Multi-select weekday dialog. The selection is rebuilt on confirm, so closing without
     * confirming leaves giorni_selezionati empty while the list rows get back their marks.
     */
    public void showChangeGiorno1Dialog(int origine) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // Cleared on open. If the dialog is closed without confirming, save sees no weekdays even
        // though rows may still be marked.
        giorni_selezionati.clear();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);

        final ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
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

                // Toggles the clicked weekday, so any number of days can be chosen.
                if (elenco_opzioni_giorno.get(position).getSelezionato() == 1) {
                    elenco_opzioni_giorno.get(position).setSelezionato(0);
                }
                else {
                    elenco_opzioni_giorno.get(position).setSelezionato(1);
                }

                adapterDialogSceltaGiorno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collected in list order, so the label reads Monday first. Days are joined with
                // "-", for example "A-B" for two days.
                for(int j=0;j<elenco_opzioni_giorno.size();j++){
                    if (elenco_opzioni_giorno.get(j).getSelezionato() == 1)
                        giorni_selezionati.add(elenco_opzioni_giorno.get(j));
                }

                String txt="";

                for(int k=0;k<giorni_selezionati.size();k++){
                    if(k==0) txt=txt+giorni_selezionati.get(k).getDescrizione();
                    else txt=txt+"-"+giorni_selezionati.get(k).getDescrizione();
                }

                tvgiorno.setText(txt);

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Single-choice list of the days of the current month. It is used when date type "110" is
     * selected, and save picks up the flagged row directly.
     */
    public void showChangeGiorno1DialogAlternativo(int origine) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);

        final ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaGiornoDaData=new AdapterDialogScelta(this,elenco_opzioni_giorno_da_data);
        lvScelta.setAdapter(adapterDialogSceltaGiornoDaData);

        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears every day before flagging the clicked one, keeping at most one day
                // selected.
                for(int j=0;j<elenco_opzioni_giorno_da_data.size();j++){
                    elenco_opzioni_giorno_da_data.get(j).setSelezionato(0);
                }

                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);

                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int j=0;j<elenco_opzioni_giorno_da_data.size();j++){
                    if (elenco_opzioni_giorno_da_data.get(j).getSelezionato() == 1){
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(j).getDescrizione());
                    }
                }

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Single-choice month dialog. On confirm the day list is reloaded, because the month length
     * decides how many days exist.
     */
    public void showChangeMeseDialog(int origine) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);

        final ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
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

                for(int j=0;j<elenco_opzioni_mese.size();j++){
                    elenco_opzioni_mese.get(j).setSelezionato(0);
                }

                elenco_opzioni_mese.get(position).setSelezionato(1);

                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int j=0;j<elenco_opzioni_mese.size();j++){
                    if (elenco_opzioni_mese.get(j).getSelezionato() == 1)
                        tvmese.setText(elenco_opzioni_mese.get(j).getDescrizione());
                }

                // Reloading drops the previous day-of-month choice. Type "110" therefore asks for
                // a new day, and type "101" flags the new last day.
                CaricaGiorni(1);

                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1) {
                    tvgiorno.setText(getString(R.string.seleziona_giorno));
                }
                else if(elenco_opzioni_tipo_data.get(5).getSelezionato()==1){
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);

                    if(elenco_opzioni_mese.get(12).getSelezionato()==1) tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    else tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                }

                // The day row is enabled first and disabled again below only for type "101". With
                // no date type selected, scelta_tipo_data is null, the exception is swallowed and
                // the row stays enabled.
                llgiorno.setEnabled(true);
                llgiorno.setBackgroundColor(getResources().getColor(R.color.white));

                RigaScelte scelta_tipo_data=null;

                for(int o=0;o<elenco_opzioni_tipo_data.size();o++){
                    if (elenco_opzioni_tipo_data.get(o).getSelezionato() == 1){
                        scelta_tipo_data=elenco_opzioni_tipo_data.get(o);
                        break;
                    }
                }

                try {
                    if (scelta_tipo_data.getRappresentazioneBit().equals("101")) {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);

                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1)
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        else
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                    }
                }
                catch(Exception ex){

                }

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Single-choice year dialog. On confirm every day choice is reset, because February's length
     * depends on the year.
     */
    public void showChangeAnnoDialog(int origine) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);

        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);

        final ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(getString(R.string.scelta_opzioni));

        ivChiudi.setOnClickListener(new View.OnClickListener() {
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

                for(int j=0;j<elenco_opzioni_anni.size();j++){
                    elenco_opzioni_anni.get(j).setSelezionato(0);
                }

                elenco_opzioni_anni.get(position).setSelezionato(1);

                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int j=0;j<elenco_opzioni_anni.size();j++){
                    if (elenco_opzioni_anni.get(j).getSelezionato() == 1)
                        tvanno.setText(elenco_opzioni_anni.get(j).getDescrizione());
                }

                // Both day sources are cleared here, the weekday rows and giorni_selezionati as
                // well as the reloaded day-of-month list, so a day must be chosen again.
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);
                giorni_selezionati.clear();

                for (int k = 0; k < elenco_opzioni_giorno.size(); k++) {
                    elenco_opzioni_giorno.get(k).setSelezionato(0);
                }

                RigaScelte scelta_tipo_data=null;

                for(int o=0;o<elenco_opzioni_tipo_data.size();o++){
                    if (elenco_opzioni_tipo_data.get(o).getSelezionato() == 1){
                        scelta_tipo_data=elenco_opzioni_tipo_data.get(o);
                        break;
                    }
                }

                // For type "101" the last day is reselected using the new year. For example,
                // February with year "24" passes 2024 to Util.isLeapYear. With no date type
                // selected, the null exception is swallowed.
                try {
                    if (scelta_tipo_data.getRappresentazioneBit().equals("101")) {
                        llgiorno.setEnabled(false);
                        llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                        CaricaGiorni(1);
                        elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).setSelezionato(1);

                        if (elenco_opzioni_mese.get(12).getSelezionato() == 1)
                            tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                        else
                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size() - 1).getDescrizione());
                    }
                }
                catch(Exception ex){

                }

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Ignores the reference, decimal and sign values. Only the whole number, which lies within the
     * picker's 1..59 range, becomes the pulse duration shown in the field.
     */
    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        numero_secondi_impulso = number.intValue();
        etDurataImpulso.setText(numero_secondi_impulso+"");
    }
}
