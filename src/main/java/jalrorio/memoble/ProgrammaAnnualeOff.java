/*
 * Android screen that edits the end half of an on/off program: its date type, its day or weekdays,
 * its month, its year and its time. It works on the memo, program, edit flag and previous program
 * passed in the intent. onCreate builds option lists of RigaScelte rows and preselects them from
 * the stored end fields when editing. The dialog methods flip the rows' selezionato flags, and
 * CaricaGiorni and CaricaAnni rebuild the day and year lists as those choices change. The save
 * button reads each list's selected row, parses its bit code in base 2 into the program's end
 * fields and checks them against the start fields. If the checks pass it writes the generated
 * message into the MessaggiMemo table and returns to ElencoProgrammi.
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
 * State lives in the option lists and flags below, which onCreate, the dialogs and the save
 * listener all read and write on the UI thread. The lists are rebuilt only by onCreate,
 * CaricaGiorni and CaricaAnni.
 */
public class ProgrammaAnnualeOff extends AppCompatActivity {
    //ELEMENTI APP BAR
    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    /**
     * Formats cal1 as a 24-hour hours:minutes label for tvoreminuti after the time picker returns.
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
/**
 * Holds the rows of elenco_opzioni_giorno whose flag was set at the last confirm, sharing the same
 * RigaScelte objects, so clearing a row's flag elsewhere does not remove it from here. Save treats
 * a non-empty list as a valid weekday choice.
 */
ArrayList<RigaScelte>giorni_selezionati;
    /**
     * Received through the intent and changed in place by save; its end fields feed
     * generaMessaggioScrittura.
     */
    ModelProgramma programma;
/**
 * Read only in conditions that first check modifica==1. Its program value 3 with type 0 is the
 * case in which the stored end fields are trusted for preselection.
 */
ModelProgramma programmaPrecedente;
    LinearLayout llmese,llgiorno,lltipodata,lloreminuti,llanno;
    TextView tvmese,tvgiorno,tvtipodata,tvoreminuti,tvanno;
    /**
     * ore_minuti_scelto becomes true when the picker sets a time or when an edit preloads one, and
     * save refuses to run without it. The error flags are cleared at each save attempt and decide
     * which warning is shown.
     */
    boolean errore_numero_giorni=false,ore_minuti_scelto=false,errore_giorni_multipli=false,errore_giorni_multipli_fine=false;
    private boolean errore_max_giorni=false;
    TextView tvSalva;
    //elementi appbar
    TextView tvtitolo;
    /**
     * Each adapter is recreated whenever its dialog opens. The close icon calls
     * ripristinaSelezione on it to undo changes made in that dialog.
     */
    AdapterDialogScelta adapterDialogSceltaMese,adapterDialogSceltaGiorno,adapterDialogSceltaTipoData,adapterDialogSceltaAnno,adapterDialogSceltaGiornoDaData;
    /**
     * Only the hour and minute fields of this calendar are read back by save; its date part stays
     * at the moment of creation.
     */
    Calendar cal1;
    /**
     * 1 means an existing MessaggiMemo row is updated by IdMessaggio; 0 means save fills the first
     * free template row for the memo.
     */
    private int modifica;

ModelMemo memo;
    /**
     * One row per selectable end year, built by CaricaAnni; row 0 is the program's start year.
     */
    private ArrayList<RigaScelte>elenco_opzioni_anni;
    /**
     * Index positions matter: tipo_data row 5 has code 101 and row 6 has code 110. Month row 12
     * ("tutti") exists only when the start month is 0, which is why later code checks size()>12
     * before reading it.
     */
    ArrayList<RigaScelte>elenco_opzioni_tipo_data, elenco_opzioni_mese, elenco_opzioni_giorno, elenco_opzioni_giorno_da_data;
    /**
     * Order matters: the month list must exist before CaricaGiorni reads its indices 1, 3, 5, 8
     * and 10. The prefill of the labels at the end runs after all lists and listeners are in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmi_orologio_vacanze);
        // All four extras are read with fixed keys. MODIFICA defaults to 0 when absent, which
        // selects the insert path on save.
        memo= (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma= (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica=getIntent().getIntExtra("MODIFICA",0);
        programmaPrecedente= (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        appBarLayout = findViewById(R.id.appBar_layout);
        tvtitolo = appBarLayout.findViewById(R.id.textView_appBar);
        tvtitolo.setText(R.string.inizio_vacanze);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
tvmese=(TextView)findViewById(R.id.tvmese);
        tvgiorno=(TextView)findViewById(R.id.tvgiorno);
        tvtipodata=(TextView)findViewById(R.id.tvtipodata);
        tvoreminuti=(TextView)findViewById(R.id.tvoreminuti);
        tvanno=(TextView)findViewById(R.id.tvanno);
        // Replaces the title set a few lines above; the later text is the one shown.
        tvtitolo.setText(R.string.annuale_off);
        llanno=(LinearLayout)findViewById(R.id.llanno);
        llmese=(LinearLayout)findViewById(R.id.llmese);
        llgiorno=(LinearLayout)findViewById(R.id.llgiorno);
        lltipodata=(LinearLayout)findViewById(R.id.lltipodata);
        lloreminuti=(LinearLayout)findViewById(R.id.lloreminuti);
        tvSalva=(TextView)findViewById(R.id.tvSalva);
        ImageView ivlogo = appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo jumps back to the memo detail screen. CLEAR_TOP removes the screens
                // stacked above it, and the memo is passed along again.
                Intent intent=new Intent(getBaseContext(),DettaglioMemo.class);
                intent.putExtra("MEMO",memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        cal1=Calendar.getInstance();

// When editing, the stored end time is loaded into cal1 and counted as chosen, so the user can
// save without opening the picker.
if(modifica==1){
    cal1.set(Calendar.HOUR_OF_DAY,programma.getOnOffFINEOre());
    cal1.set(Calendar.MINUTE,programma.getOnOffFINEMinuti());
    ore_minuti_scelto=true;
}

        // A start year of 17 fixes the end year to the "tutti" row: the field is greyed here, the
        // year click listener ignores it, and CaricaAnni selects its first row.
        if(programma.getOnOffINIZIOAnno()==17){
            tvanno.setText(R.string.tutti);
            llanno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }
        // A start month of 0 likewise locks the end month to the "tutti" row forced further down.
        if(programma.getOnOffINIZIOMese()==0){
            tvmese.setText(R.string.tutti);
            llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }
        elenco_opzioni_tipo_data=new ArrayList<>();
        elenco_opzioni_anni=new ArrayList<>();

        // The seven date-type rows carry 3-bit codes 000 to 110, so the row at index i parses to i
        // when save stores TipoDataFINE, e.g. row 5 "101" gives 5. Each row is preselected only
        // when editing a type-3/0 program whose stored end type equals that index.
        RigaScelte riga = new RigaScelte();
        riga.setDescrizione(getString(R.string.prima_settimana));
        riga.setRappresentazioneBit("000");
        riga.setSelezionato(0);
        if(programma.getTipoDataFINE()==0&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga.setSelezionato(1);
        }

        RigaScelte riga2 = new RigaScelte();
        riga2.setDescrizione(getString(R.string.seconda_settimana));
        riga2.setRappresentazioneBit("001");
        riga2.setSelezionato(0);
        if(programma.getTipoDataFINE()==1&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga2.setSelezionato(1);
        }

        RigaScelte riga3 = new RigaScelte();
        riga3.setDescrizione(getString(R.string.terza_settimana));
        riga3.setRappresentazioneBit("010");
        riga3.setSelezionato(0);
        if(programma.getTipoDataFINE()==2&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga3.setSelezionato(1);
        }

        RigaScelte riga4 = new RigaScelte();
        riga4.setDescrizione(getString(R.string.quarta_settimana));
        riga4.setRappresentazioneBit("011");
        riga4.setSelezionato(0);
        if(programma.getTipoDataFINE()==3&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga4.setSelezionato(1);
        }

        RigaScelte riga5 = new RigaScelte();
        riga5.setDescrizione(getString(R.string.ultima_settimana));
        riga5.setRappresentazioneBit("100");
        riga5.setSelezionato(0);
        if(programma.getTipoDataFINE()==4&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga5.setSelezionato(1);
        }

        RigaScelte riga6 = new RigaScelte();
        riga6.setDescrizione(getString(R.string.ultimo_mese));
        riga6.setRappresentazioneBit("101");
        riga6.setSelezionato(0);
        if(programma.getTipoDataFINE()==5&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga6.setSelezionato(1);
        }

        RigaScelte riga7 = new RigaScelte();
        riga7.setDescrizione(getString(R.string.data));
        riga7.setRappresentazioneBit("110");
        riga7.setSelezionato(0);
        if(programma.getTipoDataFINE()==6&&modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga7.setSelezionato(1);
        }


        // Insertion order must stay equal to the code value, because other code addresses rows 5
        // and 6 directly.
        elenco_opzioni_tipo_data.add(riga);
        elenco_opzioni_tipo_data.add(riga2);
        elenco_opzioni_tipo_data.add(riga3);
        elenco_opzioni_tipo_data.add(riga4);
        elenco_opzioni_tipo_data.add(riga5);
        elenco_opzioni_tipo_data.add(riga6);
        elenco_opzioni_tipo_data.add(riga7);
        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeTipoDataDialog(0);
            }
        });
// The decoded end-day string is relative to the memo's chosen first weekday. If decoding throws,
// giorni_char stays null; the weekday rows below index it only after their other conditions have
// all passed.
elenco_opzioni_giorno=new ArrayList<>();
        char[]giorni_char=null;
        try{
giorni_char=programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

giorni_selezionati=new ArrayList<>();
        // The decoded string puts Sunday at index 0 and Monday at index 6, so Monday reads
        // giorni_char[6]. For example "0000011" preselects Monday and Tuesday. The bit codes on
        // these rows are never parsed by save, which rebuilds the day string from the selection
        // flags instead.
        RigaScelte riga8 = new RigaScelte();
        riga8.setDescrizione(getString(R.string.lunedi));
        riga8.setRappresentazioneBit("000");
        riga8.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[6]=='1'){
            riga8.setSelezionato(1);
            giorni_selezionati.add(riga8);
        }

        RigaScelte riga9 = new RigaScelte();
        riga9.setDescrizione(getString(R.string.martedi));
        riga9.setRappresentazioneBit("001");
        riga9.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[5]=='1'){
            riga9.setSelezionato(1);
            giorni_selezionati.add(riga9);
        }

        RigaScelte riga10 = new RigaScelte();
        riga10.setDescrizione(getString(R.string.mercoledi));
        riga10.setRappresentazioneBit("010");
        riga10.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[4]=='1'){
            riga10.setSelezionato(1);
            giorni_selezionati.add(riga10);
        }

        RigaScelte riga11 = new RigaScelte();
        riga11.setDescrizione(getString(R.string.giovedi));
        riga11.setRappresentazioneBit("011");
        riga11.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[3]=='1'){
            riga11.setSelezionato(1);
            giorni_selezionati.add(riga11);
        }

        RigaScelte riga12 = new RigaScelte();
        riga12.setDescrizione(getString(R.string.venerdi));
        riga12.setRappresentazioneBit("100");
        riga12.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[2]=='1'){
            riga12.setSelezionato(1);
            giorni_selezionati.add(riga12);
        }

        RigaScelte riga13 = new RigaScelte();
        riga13.setDescrizione(getString(R.string.sabato));
        riga13.setRappresentazioneBit("101");
        riga13.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[1]=='1'){
            riga13.setSelezionato(1);
            giorni_selezionati.add(riga13);
        }

        RigaScelte riga14 = new RigaScelte();
        riga14.setDescrizione(getString(R.string.domenica));
        riga14.setRappresentazioneBit("110");
        riga14.setSelezionato(0);
        if(modifica==1&&programma.getTipoDataFINE()<=4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0&&giorni_char[0]=='1'){
            riga14.setSelezionato(1);
            giorni_selezionati.add(riga14);
        }

        // Order Monday to Sunday is relied on by save, which reverses the flags into the
        // Sunday-first layout read above.
        elenco_opzioni_giorno.add(riga8);
        elenco_opzioni_giorno.add(riga9);
        elenco_opzioni_giorno.add(riga10);
        elenco_opzioni_giorno.add(riga11);
        elenco_opzioni_giorno.add(riga12);
        elenco_opzioni_giorno.add(riga13);
        elenco_opzioni_giorno.add(riga14);
        // Date type row 6 (code 110) picks one day of the month; all other types use the weekday
        // multi-select. Row 5 (code 101) never reaches here because its confirm disables llgiorno,
        // and a disabled view does not deliver clicks.
        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1){
                    showChangeGiorno1DialogAlternativo(0);
                }else{
                    showChangeGiorno1Dialog(0);
                }

            }
        });


        elenco_opzioni_mese=new ArrayList<>();
        // The twelve month rows carry 4-bit codes 0001 to 1100, which parse to 1 to 12. The
        // "tutti" row's 0000 parses to 0, and a row is preselected when editing and the stored end
        // month matches.
        RigaScelte riga15 = new RigaScelte();
        riga15.setDescrizione(getString(R.string.gennaio));
        riga15.setRappresentazioneBit("0001");
        riga15.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga15.setSelezionato(1);
        }

        RigaScelte riga16 = new RigaScelte();
        riga16.setDescrizione(getString(R.string.febbraio));
        riga16.setRappresentazioneBit("0010");
        riga16.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==2&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga16.setSelezionato(1);
        }

        RigaScelte riga17 = new RigaScelte();
        riga17.setDescrizione(getString(R.string.marzo));
        riga17.setRappresentazioneBit("0011");
        riga17.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==3&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga17.setSelezionato(1);
        }

        RigaScelte riga18 = new RigaScelte();
        riga18.setDescrizione(getString(R.string.aprile));
        riga18.setRappresentazioneBit("0100");
        riga18.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==4&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga18.setSelezionato(1);
        }

        RigaScelte riga19 = new RigaScelte();
        riga19.setDescrizione(getString(R.string.maggio));
        riga19.setRappresentazioneBit("0101");
        riga19.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==5&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga19.setSelezionato(1);
        }

        RigaScelte riga20 = new RigaScelte();
        riga20.setDescrizione(getString(R.string.giugno));
        riga20.setRappresentazioneBit("0110");
        riga20.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==6&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga20.setSelezionato(1);
        }

        RigaScelte riga21 = new RigaScelte();
        riga21.setDescrizione(getString(R.string.luglio));
        riga21.setRappresentazioneBit("0111");
        riga21.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==7&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga21.setSelezionato(1);
        }

        RigaScelte riga22 = new RigaScelte();
        riga22.setDescrizione(getString(R.string.agosto));
        riga22.setRappresentazioneBit("1000");
        riga22.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==8&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga22.setSelezionato(1);
        }

        RigaScelte riga23 = new RigaScelte();
        riga23.setDescrizione(getString(R.string.settembre));
        riga23.setRappresentazioneBit("1001");
        riga23.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==9&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga23.setSelezionato(1);
        }

        RigaScelte riga24 = new RigaScelte();
        riga24.setDescrizione(getString(R.string.ottobre));
        riga24.setRappresentazioneBit("1010");
        riga24.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==10&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga24.setSelezionato(1);
        }

        RigaScelte riga25 = new RigaScelte();
        riga25.setDescrizione(getString(R.string.novembre));
        riga25.setRappresentazioneBit("1011");
        riga25.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==11&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga25.setSelezionato(1);
        }

        RigaScelte riga26 = new RigaScelte();
        riga26.setDescrizione(getString(R.string.dicembre));
        riga26.setRappresentazioneBit("1100");
        riga26.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==12&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga26.setSelezionato(1);
        }

        RigaScelte riga27 = new RigaScelte();
        riga27.setDescrizione(getString(R.string.tutti));
        riga27.setRappresentazioneBit("0000");
        riga27.setSelezionato(0);
        if(modifica==1&&programma.getOnOffFINEMese()==0&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
            riga27.setSelezionato(1);
        }

        elenco_opzioni_mese.add(riga15);
        elenco_opzioni_mese.add(riga16);
        elenco_opzioni_mese.add(riga17);
        elenco_opzioni_mese.add(riga18);
        elenco_opzioni_mese.add(riga19);
        elenco_opzioni_mese.add(riga20);
        elenco_opzioni_mese.add(riga21);
        elenco_opzioni_mese.add(riga22);
        elenco_opzioni_mese.add(riga23);
        elenco_opzioni_mese.add(riga24);
        elenco_opzioni_mese.add(riga25);
        elenco_opzioni_mese.add(riga26);
        // The "tutti" month row is offered only when the start month is 0, giving 13 rows;
        // otherwise the list has 12.
        if(programma.getOnOffINIZIOMese()==0){
            elenco_opzioni_mese.add(riga27);
        }
        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a start month of 0 the month choice is locked, so the click does nothing.
                if(programma.getOnOffINIZIOMese()!=0){
                    showChangeMeseDialog(0);
                }
            }
        });
// Forces the "tutti" row as the only selection, overriding any edit preselection of a numbered
// month.
if(programma.getOnOffINIZIOMese()==0){
    for(int i=0;i<elenco_opzioni_mese.size();i++){
        elenco_opzioni_mese.get(i).setSelezionato(0);
    }
    elenco_opzioni_mese.get(12).setSelezionato(1);
}

        // CaricaGiorni runs before CaricaAnni, so at this point the year list is the empty one
        // created above. If February is preselected the day list therefore gets 28 rows until a
        // later rebuild.
        CaricaGiorni(0);
        CaricaAnni(0);
        llanno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(programma.getOnOffINIZIOAnno()!=17){
                    showChangeAnnoDialog(0);
                }
            }
        });
        // The time picker writes the chosen hour and minute into cal1 and marks the time as
        // chosen. Cancelling leaves cal1 and the flag unchanged.
        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                cal1.set(Calendar.MINUTE,minute);
                                String time=sdf_ora.format(cal1.getTime());
                                tvoreminuti.setText(time);
                                ore_minuti_scelto=true;
                            }
                        })
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla));
                rtpd.show(getSupportFragmentManager(), "");

            }
        });
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each search below takes the first row with its flag set, or null when nothing is
                // selected in that list.
                RigaScelte riga_tipo_data=null;
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++){
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        riga_tipo_data=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }
                RigaScelte riga_mese=null;
                for(int i=0;i<elenco_opzioni_mese.size();i++){
                    if(elenco_opzioni_mese.get(i).getSelezionato()==1){
                        riga_mese=elenco_opzioni_mese.get(i);
                        break;
                    }
                }
                RigaScelte riga_anno=null;
                for(int i=0;i<elenco_opzioni_anni.size();i++){
                    if(elenco_opzioni_anni.get(i).getSelezionato()==1){
                        riga_anno=elenco_opzioni_anni.get(i);
                        break;
                    }
                }
                // Without a pick these are the current clock values, but ore_minuti_scelto then
                // still blocks the save.
                int ore=cal1.get(Calendar.HOUR_OF_DAY);
                int minuti=cal1.get(Calendar.MINUTE);
                // The day-of-month row is looked up only for date types 110 and 101. There is no
                // break, so the last flagged row wins, though the dialogs keep at most one
                // flagged.
                RigaScelte riga_da_data=null;
                if(riga_tipo_data!=null){
                    if(riga_tipo_data.getRappresentazioneBit().equals("110")||riga_tipo_data.getRappresentazioneBit().equals("101")){
                        for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++){
                            if(elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1){
                                riga_da_data=elenco_opzioni_giorno_da_data.get(i);
                            }
                        }
                    }
                }

                // Saving requires a day (a date row or at least one weekday), a year, a month, a
                // type and a time. Otherwise only the generic warning_vacanze alert appears and
                // nothing changes.
                if((riga_da_data!=null||!giorni_selezionati.isEmpty())&&riga_anno!=null&&riga_mese!=null&&riga_tipo_data!=null&&ore_minuti_scelto){
                    programma.setOnOffFINEMinuti(minuti);
                    programma.setOnOffFINEOre(ore);
                    // Each row's code is parsed in base 2, e.g. month "1010" gives 10 and type
                    // "110" gives 6. The year code is the one CaricaAnni built from the year
                    // number.
                    programma.setOnOffFINEMese(Integer.parseInt(riga_mese.getRappresentazioneBit(),2));
                    programma.setOnOffFINEAnno(Integer.parseInt(riga_anno.getRappresentazioneBit(),2));
                    programma.setTipoDataFINE(Integer.parseInt(riga_tipo_data.getRappresentazioneBit(),2));
                    boolean salva = true;
                    // Reset here so an error from an earlier failed attempt cannot select the
                    // wrong alert this time.
                    errore_giorni_multipli=errore_giorni_multipli_fine=errore_numero_giorni=errore_max_giorni=false;
                    if(riga_da_data==null){
                        String stringa_giorni="";
                        // Builds one character per weekday row in Monday-to-Sunday order, '1' when
                        // selected. Reversing puts Sunday first, e.g. Monday and Wednesday give
                        // "1010000", reversed "0000101". This matches the layout read at load
                        // time.
                        for(int i=0;i<elenco_opzioni_giorno.size();i++){
                            if(elenco_opzioni_giorno.get(i).getSelezionato()==1){
                                stringa_giorni+="1";
                            }else{
                                stringa_giorni+="0";
                            }
                        }
                        stringa_giorni=new StringBuffer(stringa_giorni).reverse().toString();
                        String x=stringa_giorni.substring(0,1);
                        String stringa_ruotata=stringa_giorni.substring(1)+x;
                        // The Sunday-first string is converted relative to the memo's configured
                        // first weekday before it is stored as the end day.
                        String stringa_codificata=programma.encodeWeekForChosenDayOne(stringa_giorni, memo.getParametrizzazioneOrologio().getGiorno1());
                        programma.setOnOffFINEGiorno(stringa_codificata);

                    // With the same type, year and month at start and end, the encoded end days
                    // must equal the start days. Otherwise salva becomes false with no error flag,
                    // which leads to the generic warning_vacanze_fine alert.
                    if(programma.getTipoDataINIZIO()==programma.getTipoDataFINE()&&programma.getOnOffINIZIOAnno()==programma.getOnOffFINEAnno()&&programma.getOnOffINIZIOMese()==programma.getOnOffFINEMese()){
                        if(!programma.getOnOffINIZIOGiorno().equals(stringa_codificata)){
                            salva=false;
                        }
                    }
                    }else{
                        // Date path: the day row's 7-bit code is encoded the same way and stored
                        // as the end day.
                        String stringa_giorni=programma.encodeWeekForChosenDayOne(riga_da_data.getRappresentazioneBit(), memo.getParametrizzazioneOrologio().getGiorno1());
                        programma.setOnOffFINEGiorno(stringa_giorni);
                    }
                    // Stores month 0 whenever the "tutti" row is chosen; its code 0000 also parses
                    // to 0.
                    if(elenco_opzioni_mese.size()>12&&elenco_opzioni_mese.get(12).getSelezionato()==1){
                        programma.setOnOffFINEMese(0);
                    }
                    // A date-based start (type 6) paired with a weekday-based end (type 0 to 4)
                    // allows at most one '1' in the stored end-day string. For example "0100000"
                    // passes, while two '1's set errore_giorni_multipli.
                    if(programma.getTipoDataINIZIO()==6&&programma.getTipoDataFINE()<=4){
                        char[]giorni=programma.getOnOffFINEGiorno().toCharArray();
                        int count=0;
                        for(int i=0;i<giorni.length;i++){
                            if(giorni[i]=='1'){
                                count++;
                            }
                        }
                        if(count>1){
                            salva=false;
                            errore_giorni_multipli=true;
                        }
                    }
                    // The reverse pairing, a weekday-based start with an end of type 5 or 6,
                    // limits the start-day string to a single '1'.
                    if(programma.getTipoDataINIZIO()<=4&&programma.getTipoDataFINE()>=5){
                        char[]giorni=programma.getOnOffINIZIOGiorno().toCharArray();
                        int count=0;
                        for(int i=0;i<giorni.length;i++){
                            if(giorni[i]=='1'){
                                count++;
                            }
                        }
                        if(count>1){
                            salva=false;
                            errore_giorni_multipli_fine=true;
                        }
                    }
                    // When both start and end are weekday-based, they must name the same number of
                    // days. For example two start days against three end days sets
                    // errore_numero_giorni.
                    if(riga_da_data==null&&programma.getTipoDataINIZIO()<=4){
                        char[]giorni_inizio=programma.getOnOffINIZIOGiorno().toCharArray();
                        int count_inizio=0;
                        for(int i=0;i<giorni_inizio.length;i++){
                            if(giorni_inizio[i]=='1'){
                                count_inizio++;
                            }
                        }
                        char[]giorni_fine=programma.getOnOffFINEGiorno().toCharArray();
                        int count_fine=0;
                        for(int i=0;i<giorni_fine.length;i++){
                            if(giorni_fine[i]=='1'){
                                count_fine++;
                            }
                        }
                        if(count_inizio!=count_fine){
                            salva=false;
                            errore_numero_giorni=true;

                        }
                    }
                    // A date-type end with month "tutti" rejects any decoded day above 28, so days
                    // 29 to 31 stop the save with warning_giorni_max_mese.
                    if(riga_mese.getRappresentazioneBit().equals("0000")&&riga_tipo_data.getRappresentazioneBit().equals("110")){
                        if(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)>28){
                            errore_max_giorni=true;
                            salva=false;
                        }
                    }
                    if (salva) {
                        String messaggio = "";
                        //generazione del codice esadecimale in automatico
                        messaggio = programma.generaMessaggioScrittura();
                        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProgrammaAnnualeOff.this);
                        // For a new program, the lowest-TipoMessaggio row for this memo with
                        // TipoMessaggio of at least 100, the fixed template Messaggio and empty
                        // DatiSalvati is claimed. If none exists the handler returns and the
                        // screen stays open with no alert.
                        if(modifica==0){
                            String query="select * from MessaggiMemo where MemoAddress ="+DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo()))+" and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio";
                            Cursor cursor_messaggio=dataBaseHelper.queryDb(query);
                            if (!cursor_messaggio.moveToFirst()) {
                                cursor_messaggio.close();
                                return;
                            }
                            int tipo_messaggio=cursor_messaggio.getInt(cursor_messaggio.getColumnIndex("TipoMessaggio"));
                            // String values go through sqlEscapeString; tipo_messaggio is an int
                            // read from the cursor. Sincronizzato=0, CreatoDaApp=1 and Stato=0 are
                            // written together with the data.
                            String sql_update = "Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio)) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio="+tipo_messaggio+"";
                            dataBaseHelper.updateDb(sql_update);
                        }else{
                            // When editing, the row is addressed by the program's IdMessaggio
                            // within the same memo; the same three status columns are reset.
                            String sql_update = "Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio)) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and IdMessaggio=" + programma.getIdMessaggio();
                            dataBaseHelper.updateDb(sql_update);
                        }
                        // After a write the program list is shown; CLEAR_TOP drops this screen and
                        // the ones above that list from the stack.
                        Intent intent=new Intent(ProgrammaAnnualeOff.this,ElencoProgrammi.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MEMO",memo);
                        startActivity(intent);
                    } else {
                        // Only one alert is shown, in this order of precedence: multiple end days,
                        // multiple start days, unequal day counts, day above 28. If none of these
                        // flags is set, the mismatch found at the same-month check is the cause.
                        if(errore_giorni_multipli){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_vacanze_fine_giorni);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else if(errore_giorni_multipli_fine){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_vacanze_fine_giorni_fine);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else if(errore_numero_giorni){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_numero_giorni);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else if(errore_max_giorni){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_giorni_max_mese);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                            builder.setTitle(R.string.info);
                            builder.setMessage(R.string.warning_vacanze_fine);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaAnnualeOff.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_vacanze);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Prefill runs only for a type-3/0 previous program, matching the conditions used to
        // preselect rows above.
        if(modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0) {
            tvtipodata.setText(programma.getDescrizioneTipoDataFine());
            tvmese.setText(programma.getDescrizoneOnOffFineMese());
            // Year values up to 17 are shown as "tutti"; larger ones are shown as the raw number.
            if (programma.getOnOffFINEAnno() <= 17) {
                tvanno.setText(R.string.tutti);
            } else {
                tvanno.setText("" + programma.getOnOffFINEAnno());
            }
            // Weekday-based end types show the day names joined with " - ". Date types show the
            // decoded day parsed in base 2, e.g. "0011110" shows 30.
            if(programma.getTipoDataFINE()<=4){
ArrayList<String>giorni_val=OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                String stringa_giorni="";
                for(int i=0;i<giorni_val.size();i++){
                    if(i==giorni_val.size()-1){
                        stringa_giorni+=giorni_val.get(i);
                    }else{
                        stringa_giorni+=giorni_val.get(i)+" - ";
                    }
                }
                tvgiorno.setText(stringa_giorni);
            }else{
                ore_minuti_scelto=true;
                tvgiorno.setText(""+Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2));
            }
           // Hours and minutes are each passed through Util.intToStringWithZeroes with width 2 and
           // joined by a colon.
           tvoreminuti.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(), 2)+":"+Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(), 2));

        }
    }
    /**
     * Expects at least seven characters, index 0 being Sunday and index 6 Monday. Names are
     * collected Sunday-first and then reversed to Monday-first order. For example "1000001" first
     * gives [domenica, lunedi] and returns [lunedi, domenica].
     */
    public ArrayList<String>OttieniDescrizioneGiorniSettimana(String id_giorno){
        char[]id_null=id_giorno.toCharArray();
        ArrayList<String>listaGiorni=new ArrayList<>();
        if(id_null[0]=='1'){
            listaGiorni.add(getString(R.string.domenica));
        }
        if(id_null[1]=='1'){
            listaGiorni.add(getString(R.string.sabato));
        }
        if(id_null[2]=='1'){
            listaGiorni.add(getString(R.string.venerdi));
        }
        if(id_null[3]=='1'){
            listaGiorni.add(getString(R.string.giovedi));
        }
        if(id_null[4]=='1'){
            listaGiorni.add(getString(R.string.mercoledi));
        }
        if(id_null[5]=='1'){
            listaGiorni.add(getString(R.string.martedi));
        }
        if(id_null[6]=='1'){
            listaGiorni.add(getString(R.string.lunedi));
        }
        Collections.reverse(listaGiorni);
        return listaGiorni;

    }
    /**
     * Rebuilds the day-of-month list from scratch on every call, so earlier day flags are lost
     * unless re-derived below. Rows 3, 5, 8 and 10 of the month list give 30 days, February gives
     * 28 or 29, and any other choice, including "tutti" or no month, gives 31.
     */
    public void CaricaGiorni(int param){
        elenco_opzioni_giorno_da_data=new ArrayList<>();
        int x = 30;
        if(elenco_opzioni_mese.get(3).getSelezionato()==1||elenco_opzioni_mese.get(5).getSelezionato()==1||elenco_opzioni_mese.get(8).getSelezionato()==1||elenco_opzioni_mese.get(10).getSelezionato()==1){
            x=30;
        }else{
            x=31;
        }
        // The year comes from the selected year row's description. "tutti" fails to parse and
        // leaves anno_trovato false, so February gets 28 days; description "24" gives 2024, which
        // is passed to Util.isLeapYear.
        if(elenco_opzioni_mese.get(1).getSelezionato()==1){
        int anno_selezionato=2000;
        // Febbraio ha 29 giorni solo se l'anno selezionato è valido e bisestile
        boolean anno_trovato=false;
        for(int i=0;i<elenco_opzioni_anni.size();i++){
            if(elenco_opzioni_anni.get(i).getSelezionato()==1){
                try{
                    anno_selezionato=2000+Integer.parseInt(elenco_opzioni_anni.get(i).getDescrizione());
                    anno_trovato=true;
                } catch (Exception e) {
                    anno_selezionato=2017;

                }
                break;
            }
        }
            if(anno_trovato&&Util.isLeapYear(anno_selezionato)){
                x=29;
            }else{
                x=28;
            }}
        for(int i=1;i<=x;i++){
            RigaScelte riga = new RigaScelte();
            riga.setDescrizione("" + i);
            riga.setRappresentazioneBit(Util.intToBin(i, 7));
            riga.setSelezionato(0);
            // On the first load of a new program, the day matching the memo's daylight-saving
            // start day is preselected, but only when that setting's type is "110".
            if (param == 0 && modifica == 0) {
                if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110")) {
                    if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno() == i) {
                        riga.setSelezionato(1);
                    }
                }
            }
            // When editing a type-3/0 program, the row equal to the stored end day, decoded and
            // parsed in base 2, is flagged.
            if(modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
                if(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)==i){
                    riga.setSelezionato(1);
                }
            }

            elenco_opzioni_giorno_da_data.add(riga);
        }
    }
    /**
     * Offers every year number from the program's start year up to 99, e.g. start 24 gives 76 rows
     * (24 to 99); a start above 99 gives none. Row values use 7-bit codes, and 17 is labelled
     * "tutti".
     */
    public void CaricaAnni(int param){
        elenco_opzioni_anni=new ArrayList<>();
        for(int i=programma.getOnOffINIZIOAnno();i<=99;i++){
            RigaScelte riga = new RigaScelte();
            if(i==17){
                riga.setDescrizione(getString(R.string.tutti));
            }else{
                riga.setDescrizione("" + i);
            }
            riga.setRappresentazioneBit(Util.intToBin(i, 7));
            riga.setSelezionato(0);
            if(modifica==1&&programmaPrecedente.getProgramma()==3&&programmaPrecedente.getTipoProgramma()==0){
if(programma.getOnOffFINEAnno()==i){
    riga.setSelezionato(1);
}
            }
            elenco_opzioni_anni.add(riga);
        }
        // When the start year is 17, only the first row (17) stays selected, matching the locked
        // year field.
        if(programma.getOnOffINIZIOAnno()==17){
            for(int i=0;i<elenco_opzioni_anni.size();i++){
                elenco_opzioni_anni.get(i).setSelezionato(0);
            }
            elenco_opzioni_anni.get(0).setSelezionato(1);
        }
    }

    /**
     * All selection dialogs share this pattern: a title-less, non-cancelable dialog sized to 80%
     * of the screen. Row taps change the shared list directly, the close icon undoes them through
     * the adapter, and confirm applies them. Here confirm also resets the day state to suit the
     * chosen type.
     */
    public void showChangeTipoDataDialog(int param) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitoloSchermo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitoloSchermo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaTipoData = new AdapterDialogScelta(ProgrammaAnnualeOff.this, elenco_opzioni_tipo_data);
        lvScelta.setAdapter(adapterDialogSceltaTipoData);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: every other row is cleared before the tapped one is flagged.
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    elenco_opzioni_tipo_data.get(i).setSelezionato(0);
                }
                elenco_opzioni_tipo_data.get(position).setSelezionato(1);
                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < elenco_opzioni_tipo_data.size(); i++) {
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato() == 1) {
                        tvtipodata.setText(elenco_opzioni_tipo_data.get(i).getDescrizione());
                        // Type 110 re-enables the day field and leaves the month field enabled
                        // only when the start month is not 0. It then rebuilds the day list and
                        // clears every weekday choice, so a day must be picked again.
                        if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("110")) {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            if(modifica==1) {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }else {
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
                            for(int j=0;j<elenco_opzioni_giorno.size();j++){
                                elenco_opzioni_giorno.get(j).setSelezionato(0);
                            }
                            giorni_selezionati.clear();


                        }else if(elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("101")){
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                            CaricaGiorni(1);
                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                            if(elenco_opzioni_mese.size()>12&&elenco_opzioni_mese.get(12).getSelezionato()==1){
                                tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                            }else{
                                tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                            }




                        }else{
                            // Weekday-based types get the same reset as type 110, so a switch
                            // between kinds never keeps a stale day.
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            if(modifica==1) {
                                if (programma.getOnOffINIZIOMese() == 0) {
                                    llmese.setEnabled(false);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                                } else {
                                    llmese.setEnabled(true);
                                    llmese.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                            }else {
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
                            for(int j=0;j<elenco_opzioni_giorno.size();j++){
                                elenco_opzioni_giorno.get(j).setSelezionato(0);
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
     * Weekday picker: taps toggle rows independently, allowing several days. Confirm rebuilds
     * giorni_selezionati from the flags in list order and shows the names joined with "-".
     */
    public void showChangeGiorno1Dialog(int param){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitoloSchermo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitoloSchermo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiorno.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaGiorno = new AdapterDialogScelta(ProgrammaAnnualeOff.this, elenco_opzioni_giorno);
        lvScelta.setAdapter(adapterDialogSceltaGiorno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Toggle rather than single choice; an empty result makes save fall back to the
                // warning_vacanze alert.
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
                giorni_selezionati.clear();
                for(int i=0;i<elenco_opzioni_giorno.size();i++){
                    if(elenco_opzioni_giorno.get(i).getSelezionato()==1) {
                        giorni_selezionati.add(elenco_opzioni_giorno.get(i));
                    }
                }
String stringa_descrizione_giorni="";
                for(int i=0;i<giorni_selezionati.size();i++){
                    if(i==0){
                        stringa_descrizione_giorni+=giorni_selezionati.get(i).getDescrizione();
                    }else{
                        stringa_descrizione_giorni+="-"+giorni_selezionati.get(i).getDescrizione();
                    }
                }
                tvgiorno.setText(stringa_descrizione_giorni);
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Day-of-month picker for type 110; it edits elenco_opzioni_giorno_da_data, which save reads
     * directly, so confirm only updates the label.
     */
    public void showChangeGiorno1DialogAlternativo(int param){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitoloSchermo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitoloSchermo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(ProgrammaAnnualeOff.this, elenco_opzioni_giorno_da_data);
        lvScelta.setAdapter(adapterDialogSceltaGiornoDaData);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++){
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++){
                    if(elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1) {
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Month picker: confirm shows the month, then rebuilds the day list for the new month length.
     * When editing, it also drops the stored end day and every day flag, so a day that fit the old
     * month cannot remain.
     */
    public void showChangeMeseDialog(int param) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitoloSchermo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitoloSchermo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaMese = new AdapterDialogScelta(ProgrammaAnnualeOff.this, elenco_opzioni_mese);
        lvScelta.setAdapter(adapterDialogSceltaMese);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    elenco_opzioni_mese.get(i).setSelezionato(0);
                }
                elenco_opzioni_mese.get(position).setSelezionato(1);
                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < elenco_opzioni_mese.size(); i++) {
                    if (elenco_opzioni_mese.get(i).getSelezionato() == 1) {
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }
                if(modifica==1){
                    try{
                        programma.setOnOffFINEGiorno("0");
                        for(int i=0;i<elenco_opzioni_giorno.size();i++){
                            elenco_opzioni_giorno.get(i).setSelezionato(0);
                        }
                        for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++){
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                        }
                        giorni_selezionati.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CaricaGiorni(1);
                // For type 110 the user must pick a day again; for type 101 the new month's last
                // day is flagged at once.
                if(elenco_opzioni_tipo_data.get(6).getSelezionato()==1){
                    tvgiorno.setText(getString(R.string.seleziona_giorno));
                }else if(elenco_opzioni_tipo_data.get(5).getSelezionato()==1){
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                    if(elenco_opzioni_mese.size()>12&&elenco_opzioni_mese.get(12).getSelezionato()==1){
                        tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    }else{
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                    }
                }
                // When no type row is selected, riga_tipo_data is null; the exception raised by
                // the call below is caught and ignored, so the dialog still closes.
                RigaScelte riga_tipo_data=null;
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++){
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        riga_tipo_data=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }
            try{
                if(riga_tipo_data.getRappresentazioneBit().equals("101")){
                    llgiorno.setEnabled(false);
                    llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                    if(elenco_opzioni_mese.size()>12&&elenco_opzioni_mese.get(12).getSelezionato()==1){
                        tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    }else{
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
     * Year picker: a new year can change February's length, so confirm always clears the day label
     * and weekday choices and rebuilds the day list. When editing, it also clears the stored end
     * day and its flags.
     */
    public void showChangeAnnoDialog(int param) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.8f);
        lp.height = (int) (height * 0.8f);
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lvScelta = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitoloSchermo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);
        tvTitoloSchermo.setText(getString(R.string.scelta_opzioni));
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterDialogSceltaAnno.ripristinaSelezione();
                dialog.cancel();
            }
        });
        adapterDialogSceltaAnno = new AdapterDialogScelta(ProgrammaAnnualeOff.this, elenco_opzioni_anni);
        lvScelta.setAdapter(adapterDialogSceltaAnno);
        lvScelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    elenco_opzioni_anni.get(i).setSelezionato(0);
                }
                elenco_opzioni_anni.get(position).setSelezionato(1);
                adapterDialogSceltaAnno.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < elenco_opzioni_anni.size(); i++) {
                    if (elenco_opzioni_anni.get(i).getSelezionato() == 1) {
                        tvanno.setText(elenco_opzioni_anni.get(i).getDescrizione());
                    }
                }
                if(modifica==1){
                    try{
                        programma.setOnOffFINEGiorno("0");
                        for(int i=0;i<elenco_opzioni_giorno.size();i++){
                            elenco_opzioni_giorno.get(i).setSelezionato(0);
                        }
                        for(int i=0;i<elenco_opzioni_giorno_da_data.size();i++){
                            elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvgiorno.setText(getString(R.string.seleziona_giorno));
                CaricaGiorni(1);
                for(int j=0;j<elenco_opzioni_giorno.size();j++){
                    elenco_opzioni_giorno.get(j).setSelezionato(0);
                }
                giorni_selezionati.clear();
                RigaScelte riga_tipo_data=null;
                for(int i=0;i<elenco_opzioni_tipo_data.size();i++){
                    if(elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        riga_tipo_data=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }
                try{
                // Type 101 again gets its last-day row flagged and the day field disabled. As in
                // the month dialog, a missing type row is absorbed by the empty catch.
                if(riga_tipo_data.getRappresentazioneBit().equals("101")){
                    llgiorno.setEnabled(false);
                    llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                    if(elenco_opzioni_mese.size()>12&&elenco_opzioni_mese.get(12).getSelezionato()==1){
                        tvgiorno.setText(R.string.ultimo_giorno_tutti_i_mesi);
                    }else{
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
