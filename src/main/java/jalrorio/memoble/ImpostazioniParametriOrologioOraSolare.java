/*
 * Lets the user edit two clock rules stored in a memo's ModelDatiParametrizzazioneOrologio and
 * save them: the InizioOraSolare set and the InizioOraLegale set. Each rule has a type
 * (week-of-month, last day of month, or explicit date), a month, a day and an hour:minute.
 * onCreate reads the memo from the "MEMO" extra, fills the labels and builds RigaScelte option
 * lists that flag the saved values. Each row opens a dialog that changes those shared lists in
 * place, and the two Calendars hold the picked times. The save handler collects the flagged
 * entries, writes them into the memo and the MessaggiMemo table, and returns the memo as the
 * activity result.
 */
package jalrorio.memoble;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.AdapterDialogScelta;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaScelte;
import jalrorio.memoble.Util.Util;

public class ImpostazioniParametriOrologioOraSolare extends AppCompatActivity {
    /**
     * Container of the app bar; the title, back arrow, logo and the text view used as the save
     * button are all looked up inside it, not in the whole layout.
     */
    View appBarLayout;
    ImageView ivBack;
    TextView tvAppBar;

    /**
     * Labels and clickable rows of the solar-time rule; each row opens a selection dialog, and the
     * dialog writes its result into the matching label.
     */
    TextView tvgiorno,tvtipodata,tvoreminuti,tvmese,tvSalva;
    LinearLayout llmese,llgiorno,lltipodata,lloreminuti;

    /**
     * Same label and row set for the legal-time rule, wired to the *Legale dialogs and lists so
     * the two rules never share state.
     */
    TextView tvgiornolegale,tvtipodatalegale,tvoreminutilegale,tvmeselegale;
    LinearLayout llmeselegale,llgiornolegale,lltipodatalegale,lloreminutilegale;

    /**
     * Memo received from the caller. Its clock parametrization is only changed by the save
     * handler; until then all edits live in the option lists and Calendars below.
     */
    ModelMemo memo;

    /**
     * Formats a Calendar's hour and minute as two-digit 24-hour text, e.g. 7:05 becomes "07:05"
     * and 19:30 stays "19:30".
     */
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    /**
     * Type options in a fixed order; other code reaches entries by position, index 5 being "101"
     * (last day of month) and index 6 being "110" (date). Reordering the adds in onCreate would
     * break those lookups.
     */
    ArrayList<RigaScelte> elenco_opzioni_tipo_data;
    ArrayList<RigaScelte> elenco_opzioni_tipo_data_legale;
    /**
     * Weekday options for weekday-based types; position equals the saved day number 0..6, starting
     * from Monday.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno;
    /**
     * Day-of-month options, rebuilt as a new list by CaricaGiorni/CaricaGiorniLegale whenever the
     * month or type changes, so its length follows the selected month.
     */
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data;
    /**
     * Month options in calendar order; position = month number − 1, so index 1 is February and
     * indices 3, 5, 8, 10 are the 30-day months.
     */
    ArrayList<RigaScelte> elenco_opzioni_mese;
    ArrayList<RigaScelte> elenco_opzioni_giorno_legale;
    ArrayList<RigaScelte> elenco_opzioni_giorno_da_data_legale;
    ArrayList<RigaScelte> elenco_opzioni_mese_legale;

    /**
     * Adapters are created anew each time their dialog opens; the close-icon listeners read these
     * fields, so they always act on the adapter of the most recently opened dialog.
     */
    AdapterDialogScelta adapterDialogSceltaTipoData;
    AdapterDialogScelta adapterDialogSceltaTipoDataLegale;
    AdapterDialogScelta adapterDialogSceltaGiorno;
    AdapterDialogScelta adapterDialogSceltaGiornoDaData;
    AdapterDialogScelta adapterDialogSceltaMese;
    AdapterDialogScelta adapterDialogSceltaGiornoLegale;
    AdapterDialogScelta adapterDialogSceltaGiornoDaDataLegale;
    AdapterDialogScelta adapterDialogSceltaMeseLegale;

    /**
     * Only HOUR_OF_DAY and MINUTE of these Calendars are used; they start as "now" with the saved
     * hour and minute set, and the time pickers overwrite the same two fields.
     */
    Calendar cal1,cal1Legale;
    /**
     * Builds the whole screen in one pass: look up views, show the saved values, build every
     * option list with the saved choice flagged, and attach the listeners.
     * CaricaGiorni/CaricaGiorniLegale are called only after the month lists exist, because they
     * read which month is flagged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, otherwise every lookup below returns
        // null.
        setContentView(R.layout.parametri_orologio_ora_solare);
        // The caller must put a ModelMemo under "MEMO"; every later step reads its clock
        // parametrization through this reference.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        appBarLayout = (View)findViewById(R.id.appBar_layout);
        tvAppBar = (TextView)appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.ora_solare);
        ivBack = (ImageView)appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without calling setResult, so the caller gets no MEMO extra back and no
                // database row is touched.
                finish();
            }
        });

        tvmese = (TextView)findViewById(R.id.tvmese);
        tvgiorno = (TextView)findViewById(R.id.tvgiorno);
        tvtipodata = (TextView)findViewById(R.id.tvtipodata);
        tvoreminuti = (TextView)findViewById(R.id.tvoreminuti);

        llmese = (LinearLayout)findViewById(R.id.llmese);
        llgiorno = (LinearLayout)findViewById(R.id.llgiorno);
        lltipodata = (LinearLayout)findViewById(R.id.lltipodata);
        lloreminuti = (LinearLayout)findViewById(R.id.lloreminuti);
        // The generic app-bar options view serves as the save button here; it is made visible
        // because this screen needs it.
        tvSalva = (TextView)appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);

        tvmeselegale = (TextView)findViewById(R.id.tvmeselegale);
        tvgiornolegale = (TextView)findViewById(R.id.tvgiornolegale);
        tvtipodatalegale = (TextView)findViewById(R.id.tvtipodatalegale);
        tvoreminutilegale = (TextView)findViewById(R.id.tvoreminutilegale);

        llmeselegale = (LinearLayout)findViewById(R.id.llmeselegale);
        llgiornolegale = (LinearLayout)findViewById(R.id.llgiornolegale);
        lltipodatalegale = (LinearLayout)findViewById(R.id.lltipodatalegale);
        lloreminutilegale = (LinearLayout)findViewById(R.id.lloreminutilegale);

        ImageView logo = (ImageView)appBarLayout.findViewById(R.id.ivlogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to DettaglioMemo with CLEAR_TOP and the memo as it is now. Choices not yet
                // saved exist only in this activity's lists, so they are not part of that memo.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
            }
        });

        // Concatenating with "" turns the description into a String.
        tvmese.setText(""+memo.getParametrizzazioneOrologio().getInizioOraSolareMeseDescrizione());

        // Pads a single-digit value with a leading zero so the label reads like the picker output:
        // minutes 5 become "05", while 30 stays "30".
        String minuti = ""+memo.getParametrizzazioneOrologio().getInizioOraSolareMinuti();
        if (minuti.length()<2){
            minuti = "0"+minuti;
        }

        String ore = ""+memo.getParametrizzazioneOrologio().getInizioOraSolareOre();
        if (ore.length()<2){
            ore = "0"+ore;
        }
        // Starts from the current date and time and overwrites only hour and minute, so the save
        // handler reads back exactly the saved values if the picker is never used.
        cal1 = Calendar.getInstance();
        cal1.set(cal1.HOUR_OF_DAY, memo.getParametrizzazioneOrologio().getInizioOraSolareOre());
        cal1.set(cal1.MINUTE, memo.getParametrizzazioneOrologio().getInizioOraSolareMinuti());

        // E.g. saved hour 2 and minute 0 display as "02:00".
        tvoreminuti.setText(ore+":"+minuti);

        tvgiorno.setText(memo.getParametrizzazioneOrologio().getInizioOraSolareGiornoDescrizione());
        tvtipodata.setText(memo.getParametrizzazioneOrologio().getInizioOraSolareTipoDescrizione());

        // Legal-time labels are filled the same way as the solar-time ones above, with their own
        // padding and Calendar.
        tvmeselegale.setText(""+memo.getParametrizzazioneOrologio().getInizioOraLegaleMeseDescrizione());

        String minutiLegale = ""+memo.getParametrizzazioneOrologio().getInizioOraLegaleMinuti();
        if (minutiLegale.length()<2){
            minutiLegale = "0"+minutiLegale;
        }

        String ore_legale = ""+memo.getParametrizzazioneOrologio().getInizioOraLegaleOre();
        if (ore_legale.length()<2){
            ore_legale = "0"+ore_legale;
        }

        // Separate Calendar so picking one rule's time never changes the other's.
        cal1Legale = Calendar.getInstance();
        cal1Legale.set(cal1Legale.HOUR_OF_DAY, memo.getParametrizzazioneOrologio().getInizioOraLegaleOre());
        cal1Legale.set(cal1Legale.MINUTE, memo.getParametrizzazioneOrologio().getInizioOraLegaleMinuti());

        tvoreminutilegale.setText(ore_legale+":"+minutiLegale);
        tvgiornolegale.setText(memo.getParametrizzazioneOrologio().getInizioOraLegaleGiornoDescrizione());
        tvtipodatalegale.setText(memo.getParametrizzazioneOrologio().getInizioOraLegaleTipoDescrizione());

        // Each type entry stores a three-character binary string. The one equal to the saved
        // InizioOraSolareTipo string gets selezionato 1 and the rest 0, so after loading at most
        // one entry is flagged.
        elenco_opzioni_tipo_data = new ArrayList<RigaScelte>();

        RigaScelte primaSettimana = new RigaScelte();
        primaSettimana.setDescrizione(getString(R.string.prima_settimana));
        primaSettimana.setRappresentazioneBit("000");
        primaSettimana.setSelezionato(0);
        // String equality against the saved type: a saved "011" flags only quartaSettimana.
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(primaSettimana.getRappresentazioneBit())){
            primaSettimana.setSelezionato(1);
        }
        RigaScelte secondaSettimana = new RigaScelte();
        secondaSettimana.setDescrizione(getString(R.string.seconda_settimana));
        secondaSettimana.setRappresentazioneBit("001");
        secondaSettimana.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(secondaSettimana.getRappresentazioneBit())){
            secondaSettimana.setSelezionato(1);
        }
        RigaScelte terzaSettimana = new RigaScelte();
        terzaSettimana.setDescrizione(getString(R.string.terza_settimana));
        terzaSettimana.setRappresentazioneBit("010");
        terzaSettimana.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(terzaSettimana.getRappresentazioneBit())){
            terzaSettimana.setSelezionato(1);
        }
        RigaScelte quartaSettimana = new RigaScelte();
        quartaSettimana.setDescrizione(getString(R.string.quarta_settimana));
        quartaSettimana.setRappresentazioneBit("011");
        quartaSettimana.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(quartaSettimana.getRappresentazioneBit())){
            quartaSettimana.setSelezionato(1);
        }
        RigaScelte ultimaSettimana = new RigaScelte();
        ultimaSettimana.setDescrizione(getString(R.string.ultima_settimana));
        ultimaSettimana.setRappresentazioneBit("100");
        ultimaSettimana.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(ultimaSettimana.getRappresentazioneBit())){
            ultimaSettimana.setSelezionato(1);
        }
        RigaScelte ultimoGiornodelMese = new RigaScelte();
        ultimoGiornodelMese.setDescrizione(getString(R.string.ultimo_mese));
        ultimoGiornodelMese.setRappresentazioneBit("101");
        ultimoGiornodelMese.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(ultimoGiornodelMese.getRappresentazioneBit())){
            ultimoGiornodelMese.setSelezionato(1);
        }
        RigaScelte data = new RigaScelte();
        data.setDescrizione(getString(R.string.data));
        data.setRappresentazioneBit("110");
        data.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals(data.getRappresentazioneBit())){
            data.setSelezionato(1);
        }

        // The add order fixes the indices that other methods rely on (5 = "101", 6 = "110").
        elenco_opzioni_tipo_data.add(primaSettimana);
        elenco_opzioni_tipo_data.add(secondaSettimana);
        elenco_opzioni_tipo_data.add(terzaSettimana);
        elenco_opzioni_tipo_data.add(quartaSettimana);
        elenco_opzioni_tipo_data.add(ultimaSettimana);
        elenco_opzioni_tipo_data.add(ultimoGiornodelMese);
        elenco_opzioni_tipo_data.add(data);

        // Opens the type dialog, which edits elenco_opzioni_tipo_data in place and updates the day
        // and month rows on confirm.
        lltipodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTipoDataDialog(0);
            }
        });

        // Legal-time copy of the type list, with identical entries and order, matched against
        // InizioOraLegaleTipo.
        elenco_opzioni_tipo_data_legale = new ArrayList<RigaScelte>();

        RigaScelte primaSettimanaLegale = new RigaScelte();
        primaSettimanaLegale.setDescrizione(getString(R.string.prima_settimana));
        primaSettimanaLegale.setRappresentazioneBit("000");
        primaSettimanaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(primaSettimanaLegale.getRappresentazioneBit())){
            primaSettimanaLegale.setSelezionato(1);
        }
        RigaScelte secondaSettimanaLegale = new RigaScelte();
        secondaSettimanaLegale.setDescrizione(getString(R.string.seconda_settimana));
        secondaSettimanaLegale.setRappresentazioneBit("001");
        secondaSettimanaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(secondaSettimanaLegale.getRappresentazioneBit())){
            secondaSettimanaLegale.setSelezionato(1);
        }
        RigaScelte terzaSettimanaLegale = new RigaScelte();
        terzaSettimanaLegale.setDescrizione(getString(R.string.terza_settimana));
        terzaSettimanaLegale.setRappresentazioneBit("010");
        terzaSettimanaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(terzaSettimanaLegale.getRappresentazioneBit())){
            terzaSettimanaLegale.setSelezionato(1);
        }
        RigaScelte quartaSettimanaLegale = new RigaScelte();
        quartaSettimanaLegale.setDescrizione(getString(R.string.quarta_settimana));
        quartaSettimanaLegale.setRappresentazioneBit("011");
        quartaSettimanaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(quartaSettimanaLegale.getRappresentazioneBit())){
            quartaSettimanaLegale.setSelezionato(1);
        }
        RigaScelte ultimaSettimanaLegale = new RigaScelte();
        ultimaSettimanaLegale.setDescrizione(getString(R.string.ultima_settimana));
        ultimaSettimanaLegale.setRappresentazioneBit("100");
        ultimaSettimanaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(ultimaSettimanaLegale.getRappresentazioneBit())){
            ultimaSettimanaLegale.setSelezionato(1);
        }
        RigaScelte ultimoGiornodelMeseLegale = new RigaScelte();
        ultimoGiornodelMeseLegale.setDescrizione(getString(R.string.ultimo_mese));
        ultimoGiornodelMeseLegale.setRappresentazioneBit("101");
        ultimoGiornodelMeseLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(ultimoGiornodelMeseLegale.getRappresentazioneBit())){
            ultimoGiornodelMeseLegale.setSelezionato(1);
        }
        RigaScelte dataLegale = new RigaScelte();
        dataLegale.setDescrizione(getString(R.string.data));
        dataLegale.setRappresentazioneBit("110");
        dataLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals(dataLegale.getRappresentazioneBit())){
            dataLegale.setSelezionato(1);
        }

        elenco_opzioni_tipo_data_legale.add(primaSettimanaLegale);
        elenco_opzioni_tipo_data_legale.add(secondaSettimanaLegale);
        elenco_opzioni_tipo_data_legale.add(terzaSettimanaLegale);
        elenco_opzioni_tipo_data_legale.add(quartaSettimanaLegale);
        elenco_opzioni_tipo_data_legale.add(ultimaSettimanaLegale);
        elenco_opzioni_tipo_data_legale.add(ultimoGiornodelMeseLegale);
        elenco_opzioni_tipo_data_legale.add(dataLegale);

        lltipodatalegale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTipoDataDialogLegale(0);
            }
        });

        // Weekday list. The saved day is compared as an int with the position, and each bit string
        // is that position in binary, so on save parseInt("100", 2) = 4 maps back to venerdi.
        elenco_opzioni_giorno = new ArrayList<RigaScelte>();

        RigaScelte lunedi = new RigaScelte();
        lunedi.setDescrizione(getString(R.string.lunedi));
        lunedi.setRappresentazioneBit("000");
        lunedi.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==0){
            lunedi.setSelezionato(1);
        }
        RigaScelte martedi = new RigaScelte();
        martedi.setDescrizione(getString(R.string.martedi));
        martedi.setRappresentazioneBit("001");
        martedi.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==1){
            martedi.setSelezionato(1);
        }
        RigaScelte mercoledi = new RigaScelte();
        mercoledi.setDescrizione(getString(R.string.mercoledi));
        mercoledi.setRappresentazioneBit("010");
        mercoledi.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==2){
            mercoledi.setSelezionato(1);
        }
        RigaScelte giovedi = new RigaScelte();
        giovedi.setDescrizione(getString(R.string.giovedi));
        giovedi.setRappresentazioneBit("011");
        giovedi.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==3){
            giovedi.setSelezionato(1);
        }
        RigaScelte venerdi = new RigaScelte();
        venerdi.setDescrizione(getString(R.string.venerdi));
        venerdi.setRappresentazioneBit("100");
        venerdi.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==4){
            venerdi.setSelezionato(1);
        }
        RigaScelte sabato = new RigaScelte();
        sabato.setDescrizione(getString(R.string.sabato));
        sabato.setRappresentazioneBit("101");
        sabato.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==5){
            sabato.setSelezionato(1);
        }
        RigaScelte domenica = new RigaScelte();
        domenica.setDescrizione(getString(R.string.domenica));
        domenica.setRappresentazioneBit("110");
        domenica.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==6){
            domenica.setSelezionato(1);
        }

        // Order Monday→Sunday keeps position = saved number = binary value.
        elenco_opzioni_giorno.add(lunedi);
        elenco_opzioni_giorno.add(martedi);
        elenco_opzioni_giorno.add(mercoledi);
        elenco_opzioni_giorno.add(giovedi);
        elenco_opzioni_giorno.add(venerdi);
        elenco_opzioni_giorno.add(sabato);
        elenco_opzioni_giorno.add(domenica);


        // Chooses the dialog from the type currently flagged in the list, not the saved one. If
        // "110" (index 6) is flagged, the user picks a day of the month; otherwise they pick a
        // weekday.
        llgiorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elenco_opzioni_tipo_data.get(6).getSelezionato()==1){
                    showChangeGiorno1DialogAlternativo(0);
                }else {
                    showChangeGiorno1Dialog(0);
                }
            }
        });

        // For the last-day-of-month type the day is set by the month, so the day row is disabled
        // and greyed; the type dialog re-enables it when another type is confirmed.
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals("101")){
            llgiorno.setEnabled(false);
            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }

        // Legal-time weekday list built on the same position = number = binary rule, matched
        // against InizioOraLegaleGiorno.
        elenco_opzioni_giorno_legale = new ArrayList<RigaScelte>();

        RigaScelte lunediLegale = new RigaScelte();
        lunediLegale.setDescrizione(getString(R.string.lunedi));
        lunediLegale.setRappresentazioneBit("000");
        lunediLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==0){
            lunediLegale.setSelezionato(1);
        }
        RigaScelte martediLegale = new RigaScelte();
        martediLegale.setDescrizione(getString(R.string.martedi));
        martediLegale.setRappresentazioneBit("001");
        martediLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==1){
            martediLegale.setSelezionato(1);
        }
        RigaScelte mercolediLegale = new RigaScelte();
        mercolediLegale.setDescrizione(getString(R.string.mercoledi));
        mercolediLegale.setRappresentazioneBit("010");
        mercolediLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==2){
            mercolediLegale.setSelezionato(1);
        }
        RigaScelte giovediLegale = new RigaScelte();
        giovediLegale.setDescrizione(getString(R.string.giovedi));
        giovediLegale.setRappresentazioneBit("011");
        giovediLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==3){
            giovediLegale.setSelezionato(1);
        }
        RigaScelte venerdiLegale = new RigaScelte();
        venerdiLegale.setDescrizione(getString(R.string.venerdi));
        venerdiLegale.setRappresentazioneBit("100");
        venerdiLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==4){
            venerdiLegale.setSelezionato(1);
        }
        RigaScelte sabatoLegale = new RigaScelte();
        sabatoLegale.setDescrizione(getString(R.string.sabato));
        sabatoLegale.setRappresentazioneBit("101");
        sabatoLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==5){
            sabatoLegale.setSelezionato(1);
        }
        RigaScelte domenicaLegale = new RigaScelte();
        domenicaLegale.setDescrizione(getString(R.string.domenica));
        domenicaLegale.setRappresentazioneBit("110");
        domenicaLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==6){
            domenicaLegale.setSelezionato(1);
        }

        elenco_opzioni_giorno_legale.add(lunediLegale);
        elenco_opzioni_giorno_legale.add(martediLegale);
        elenco_opzioni_giorno_legale.add(mercolediLegale);
        elenco_opzioni_giorno_legale.add(giovediLegale);
        elenco_opzioni_giorno_legale.add(venerdiLegale);
        elenco_opzioni_giorno_legale.add(sabatoLegale);
        elenco_opzioni_giorno_legale.add(domenicaLegale);

        // Legal-time counterpart of the day-row listener, keyed on index 6 of the legal type list.
        llgiornolegale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elenco_opzioni_tipo_data_legale.get(6).getSelezionato()==1){
                    showChangeGiorno1DialogAlternativoLegale(0);
                }else {
                    showChangeGiorno1DialogLegale(0);
                }
            }
        });

        // Same locking of the legal day row when the saved legal type is "101".
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("101")){
            llgiornolegale.setEnabled(false);
            llgiornolegale.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }

        // Month list: the saved month is 1..12, and each bit string is that number in binary, so
        // "1100" parses back to 12 and "0011" to 3.
        elenco_opzioni_mese = new ArrayList<RigaScelte>();

        RigaScelte gennaio = new RigaScelte();
        gennaio.setDescrizione(getString(R.string.gennaio));
        gennaio.setRappresentazioneBit("0001");
        gennaio.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==1){
            gennaio.setSelezionato(1);
        }
        RigaScelte febbraio = new RigaScelte();
        febbraio.setDescrizione(getString(R.string.febbraio));
        febbraio.setRappresentazioneBit("0010");
        febbraio.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==2){
            febbraio.setSelezionato(1);
        }
        RigaScelte marzo = new RigaScelte();
        marzo.setDescrizione(getString(R.string.marzo));
        marzo.setRappresentazioneBit("0011");
        marzo.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==3){
            marzo.setSelezionato(1);
        }
        RigaScelte aprile = new RigaScelte();
        aprile.setDescrizione(getString(R.string.aprile));
        aprile.setRappresentazioneBit("0100");
        aprile.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==4){
            aprile.setSelezionato(1);
        }
        RigaScelte maggio = new RigaScelte();
        maggio.setDescrizione(getString(R.string.maggio));
        maggio.setRappresentazioneBit("0101");
        maggio.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==5){
            maggio.setSelezionato(1);
        }
        RigaScelte giugno = new RigaScelte();
        giugno.setDescrizione(getString(R.string.giugno));
        giugno.setRappresentazioneBit("0110");
        giugno.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==6){
            giugno.setSelezionato(1);
        }
        RigaScelte luglio = new RigaScelte();
        luglio.setDescrizione(getString(R.string.luglio));
        luglio.setRappresentazioneBit("0111");
        luglio.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==7){
            luglio.setSelezionato(1);
        }
        RigaScelte agosto = new RigaScelte();
        agosto.setDescrizione(getString(R.string.agosto));
        agosto.setRappresentazioneBit("1000");
        agosto.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==8){
            agosto.setSelezionato(1);
        }
        RigaScelte settembre = new RigaScelte();
        settembre.setDescrizione(getString(R.string.settembre));
        settembre.setRappresentazioneBit("1001");
        settembre.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==9){
            settembre.setSelezionato(1);
        }
        RigaScelte ottobre = new RigaScelte();
        ottobre.setDescrizione(getString(R.string.ottobre));
        ottobre.setRappresentazioneBit("1010");
        ottobre.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==10){
            ottobre.setSelezionato(1);
        }
        RigaScelte novembre = new RigaScelte();
        novembre.setDescrizione(getString(R.string.novembre));
        novembre.setRappresentazioneBit("1011");
        novembre.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==11){
            novembre.setSelezionato(1);
        }
        RigaScelte dicembre = new RigaScelte();
        dicembre.setDescrizione(getString(R.string.dicembre));
        dicembre.setRappresentazioneBit("1100");
        dicembre.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraSolareMese()==12){
            dicembre.setSelezionato(1);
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

        // Opens the month dialog; confirming it also rebuilds the day-of-month list, because the
        // number of days depends on the month.
        llmese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeMeseDialog(0);
            }
        });

        // Legal-time month list with the same encoding, matched against InizioOraLegaleMese.
        elenco_opzioni_mese_legale = new ArrayList<RigaScelte>();

        RigaScelte gennaioLegale = new RigaScelte();
        gennaioLegale.setDescrizione(getString(R.string.gennaio));
        gennaioLegale.setRappresentazioneBit("0001");
        gennaioLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==1){
            gennaioLegale.setSelezionato(1);
        }
        RigaScelte febbraioLegale = new RigaScelte();
        febbraioLegale.setDescrizione(getString(R.string.febbraio));
        febbraioLegale.setRappresentazioneBit("0010");
        febbraioLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==2){
            febbraioLegale.setSelezionato(1);
        }
        RigaScelte marzoLegale = new RigaScelte();
        marzoLegale.setDescrizione(getString(R.string.marzo));
        marzoLegale.setRappresentazioneBit("0011");
        marzoLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==3){
            marzoLegale.setSelezionato(1);
        }
        RigaScelte aprileLegale = new RigaScelte();
        aprileLegale.setDescrizione(getString(R.string.aprile));
        aprileLegale.setRappresentazioneBit("0100");
        aprileLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==4){
            aprileLegale.setSelezionato(1);
        }
        RigaScelte maggioLegale = new RigaScelte();
        maggioLegale.setDescrizione(getString(R.string.maggio));
        maggioLegale.setRappresentazioneBit("0101");
        maggioLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==5){
            maggioLegale.setSelezionato(1);
        }
        RigaScelte giugnoLegale = new RigaScelte();
        giugnoLegale.setDescrizione(getString(R.string.giugno));
        giugnoLegale.setRappresentazioneBit("0110");
        giugnoLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==6){
            giugnoLegale.setSelezionato(1);
        }
        RigaScelte luglioLegale = new RigaScelte();
        luglioLegale.setDescrizione(getString(R.string.luglio));
        luglioLegale.setRappresentazioneBit("0111");
        luglioLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==7){
            luglioLegale.setSelezionato(1);
        }
        RigaScelte agostoLegale = new RigaScelte();
        agostoLegale.setDescrizione(getString(R.string.agosto));
        agostoLegale.setRappresentazioneBit("1000");
        agostoLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==8){
            agostoLegale.setSelezionato(1);
        }
        RigaScelte settembreLegale = new RigaScelte();
        settembreLegale.setDescrizione(getString(R.string.settembre));
        settembreLegale.setRappresentazioneBit("1001");
        settembreLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==9){
            settembreLegale.setSelezionato(1);
        }
        RigaScelte ottobreLegale = new RigaScelte();
        ottobreLegale.setDescrizione(getString(R.string.ottobre));
        ottobreLegale.setRappresentazioneBit("1010");
        ottobreLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==10){
            ottobreLegale.setSelezionato(1);
        }
        RigaScelte novembreLegale = new RigaScelte();
        novembreLegale.setDescrizione(getString(R.string.novembre));
        novembreLegale.setRappresentazioneBit("1011");
        novembreLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==11){
            novembreLegale.setSelezionato(1);
        }
        RigaScelte dicembreLegale = new RigaScelte();
        dicembreLegale.setDescrizione(getString(R.string.dicembre));
        dicembreLegale.setRappresentazioneBit("1100");
        dicembreLegale.setSelezionato(0);
        if (memo.getParametrizzazioneOrologio().getInizioOraLegaleMese()==12){
            dicembreLegale.setSelezionato(1);
        }

        elenco_opzioni_mese_legale.add(gennaioLegale);
        elenco_opzioni_mese_legale.add(febbraioLegale);
        elenco_opzioni_mese_legale.add(marzoLegale);
        elenco_opzioni_mese_legale.add(aprileLegale);
        elenco_opzioni_mese_legale.add(maggioLegale);
        elenco_opzioni_mese_legale.add(giugnoLegale);
        elenco_opzioni_mese_legale.add(luglioLegale);
        elenco_opzioni_mese_legale.add(agostoLegale);
        elenco_opzioni_mese_legale.add(settembreLegale);
        elenco_opzioni_mese_legale.add(ottobreLegale);
        elenco_opzioni_mese_legale.add(novembreLegale);
        elenco_opzioni_mese_legale.add(dicembreLegale);

        llmeselegale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeMeseDialogLegale(0);
            }
        });

        // Builds both day-of-month lists for the flagged months. Argument 0 restores the saved
        // day, but only when the saved type is date-based.
        CaricaGiorni(0);
        CaricaGiorniLegale(0);


        // Opens a radial time picker preset to the saved hour and minute from the memo, not to
        // cal1. Reopening it after an unsaved pick therefore starts again from the saved time.
        lloreminuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadialTimePickerDialogFragment time = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                // Writes the pick into cal1, which the save handler reads.
                                // Cancelling the picker leaves cal1 and the label unchanged.
                                cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1.set(Calendar.MINUTE, minute);
                                // E.g. hour 3, minute 7 → "03:07".
                                String ora_scelta = sdf_ora.format(cal1.getTime());
                                tvoreminuti.setText(ora_scelta);
                            }
                        })
                        .setStartTime(memo.getParametrizzazioneOrologio().getInizioOraSolareOre(), memo.getParametrizzazioneOrologio().getInizioOraSolareMinuti())
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla))
                        ;
                // Shown through the support fragment manager with an empty tag; no other code
                // looks the fragment up by tag.
                time.show(getSupportFragmentManager(), "");

            }
        });

        // Legal-time picker: same behaviour, preset from InizioOraLegale and writing into
        // cal1Legale and its label.
        lloreminutilegale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadialTimePickerDialogFragment time = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                cal1Legale.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal1Legale.set(Calendar.MINUTE, minute);
                                String ora_scelta = sdf_ora.format(cal1Legale.getTime());
                                tvoreminutilegale.setText(ora_scelta);
                            }
                        })
                        .setStartTime(memo.getParametrizzazioneOrologio().getInizioOraLegaleOre(), memo.getParametrizzazioneOrologio().getInizioOraLegaleMinuti())
                        .setDoneText("Ok")
                        .setCancelText(getString(R.string.annulla))
                ;
                time.show(getSupportFragmentManager(), "");

            }
        });

        // Save: reads the flagged entry of each list and both Calendars, writes the values into
        // the parametrization, stores the generated message in the database and finishes with
        // RESULT_OK. If either rule has no day flagged, it shows a toast and stays.
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All picks start as null; a list with no flagged entry leaves its variable null.
                RigaScelte tipo_settimana=null, mese=null, giorno_settimana=null, ora_legale_mese=null, ora_legale_settimana=null, ora_legale_giorno_settimana=null;

                // Stops at the first flagged type; item clicks keep just one flagged, so this is
                // the chosen type.
                for (int i=0; i<elenco_opzioni_tipo_data.size();i++){
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        tipo_settimana=elenco_opzioni_tipo_data.get(i);
                        break;
                    }
                }
                for (int i=0; i<elenco_opzioni_mese.size();i++){
                    if (elenco_opzioni_mese.get(i).getSelezionato()==1){
                        mese=elenco_opzioni_mese.get(i);
                        break;
                    }
                }

                // Reads back what the time picker set, or the saved time if it was never opened.
                int ore=cal1.get(Calendar.HOUR_OF_DAY);
                int minuti=cal1.get(Calendar.MINUTE);

                // The two date-based types ("110" date, "101" last day) take their day from the
                // day-of-month list; weekday types use the weekday list. The loop has no break, so
                // if several were flagged the last one would win.
                if (tipo_settimana.getRappresentazioneBit().equals("110") || tipo_settimana.getRappresentazioneBit().equals("101")){
                    for (int i=0; i<elenco_opzioni_giorno_da_data.size();i++){
                        if (elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1){
                            giorno_settimana=elenco_opzioni_giorno_da_data.get(i);
                        }
                    }
                }else{
                    for (int i=0; i<elenco_opzioni_giorno.size();i++){
                        if (elenco_opzioni_giorno.get(i).getSelezionato()==1){
                            giorno_settimana=elenco_opzioni_giorno.get(i);
                        }
                    }
                }

                // Same collection for the legal rule, from the legal lists and cal1Legale.
                for (int i=0; i<elenco_opzioni_tipo_data_legale.size();i++){
                    if (elenco_opzioni_tipo_data_legale.get(i).getSelezionato()==1){
                        ora_legale_settimana=elenco_opzioni_tipo_data_legale.get(i);
                        break;
                    }
                }
                for (int i=0; i<elenco_opzioni_mese_legale.size();i++){
                    if (elenco_opzioni_mese_legale.get(i).getSelezionato()==1){
                        ora_legale_mese=elenco_opzioni_mese_legale.get(i);
                        break;
                    }
                }

                int ore_legale=cal1Legale.get(Calendar.HOUR_OF_DAY);
                int minuti_legale=cal1Legale.get(Calendar.MINUTE);

                // The legal day also comes from the date list for "110"/"101" and from the weekday
                // list otherwise.
                if (ora_legale_settimana.getRappresentazioneBit().equals("110") || ora_legale_settimana.getRappresentazioneBit().equals("101")){
                    for (int i=0; i<elenco_opzioni_giorno_da_data_legale.size();i++){
                        if (elenco_opzioni_giorno_da_data_legale.get(i).getSelezionato()==1){
                            ora_legale_giorno_settimana=elenco_opzioni_giorno_da_data_legale.get(i);
                        }
                    }
                }else{
                    for (int i=0; i<elenco_opzioni_giorno_legale.size();i++){
                        if (elenco_opzioni_giorno_legale.get(i).getSelezionato()==1){
                            ora_legale_giorno_settimana=elenco_opzioni_giorno_legale.get(i);
                        }
                    }
                }

                // Both days must be flagged. For example, confirming the "110" type rebuilds the
                // date list with no flag, so saving is refused until a day is chosen in the date
                // dialog.
                if (giorno_settimana!=null && ora_legale_giorno_settimana!=null){
                    ModelDatiParametrizzazioneOrologio dati_orologio = memo.getParametrizzazioneOrologio();
                    String nuovo_messaggio;
                    // Hour and minute are stored as plain ints taken from the Calendar (0..23,
                    // 0..59).
                    dati_orologio.setInizioOraSolareOre(ore);
                    dati_orologio.setInizioOraSolareMinuti(minuti);
                    // The type is stored as its binary string unchanged, e.g. "101".
                    dati_orologio.setInizioOraSolareTipo(tipo_settimana.getRappresentazioneBit());
                    // The month is stored as a number: "1010" parsed with radix 2 gives 10.
                    dati_orologio.setInizioOraSolareMese(Integer.parseInt(mese.getRappresentazioneBit(),2));
                    // The day is stored as a number. For weekdays "011" gives 3; for date types
                    // the string from Util.intToBin is parsed with radix 2.
                    dati_orologio.setInizioOraSolareGiorno(Integer.parseInt(giorno_settimana.getRappresentazioneBit(),2));

                    dati_orologio.setInizioOraLegaleOre(ore_legale);
                    dati_orologio.setInizioOraLegaleMinuti(minuti_legale);
                    dati_orologio.setInizioOraLegaleTipo(ora_legale_settimana.getRappresentazioneBit());
                    dati_orologio.setInizioOraLegaleMese(Integer.parseInt(ora_legale_mese.getRappresentazioneBit(),2));
                    dati_orologio.setInizioOraLegaleGiorno(Integer.parseInt(ora_legale_giorno_settimana.getRappresentazioneBit(),2));

                    // The message is built after all setters so it reflects the new values; it is
                    // then written as DatiSalvati.
                    nuovo_messaggio=dati_orologio.generaMessaggioScritturaP1();

                    //gli apici vengono raddoppiati per non spezzare la stringa SQL
                    DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniParametriOrologioOraSolare.this);
                    // Updates the row of this memo with TipoMessaggio 20 and sets Sincronizzato to
                    // 0, so the row reads as not yet synchronized.
                    db.updateDb("Update MessaggiMemo set DatiSalvati='"+String.valueOf(nuovo_messaggio).replace("'", "''")+"',Sincronizzato=0 " +
                            "where MemoAddress='"+ String.valueOf(memo.getAddressMemo()).replace("'", "''") + "' and TipoMessaggio=20");

                    // The edited parametrization is put back on the memo, and the memo goes to the
                    // caller under "MEMO" so the caller can replace its copy.
                    memo.setParametrizzazioneOrologio(dati_orologio);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MEMO", memo);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }else{
                    // Nothing is written; the activity stays open so the user can pick the missing
                    // day.
                    Toast.makeText(ImpostazioniParametriOrologioOraSolare.this, R.string.seleziona_il_giorno, Toast.LENGTH_SHORT).show();
                    return;
                }


            }
        });


    }

    //ricrea l'elenco dei giorni del mese selezionato; con cambiamento==0 seleziona il giorno salvato nel memo
    public void CaricaGiorni(int cambiamento){
        // A new list object each call; an adapter built on the old list is no longer linked to it,
        // and the date dialogs create a fresh adapter when opened.
        elenco_opzioni_giorno_da_data = new ArrayList<RigaScelte>();
        // 31 days unless a shorter month is flagged; if no month is flagged, the list also has 31
        // entries.
        int giorni_nel_mese = 31;
        // Indices 3, 5, 8, 10 are April, June, September and November, e.g. June flagged → 30
        // entries.
        if (elenco_opzioni_mese.get(3).getSelezionato()==1 || elenco_opzioni_mese.get(5).getSelezionato()==1 || elenco_opzioni_mese.get(8).getSelezionato()==1 ||
                elenco_opzioni_mese.get(10).getSelezionato()==1){
            giorni_nel_mese = 30;
        }
        // Index 1 is February, which gives 28 entries, so the last-day-of-month type then flags
        // "28".
        if (elenco_opzioni_mese.get(1).getSelezionato()==1){
            giorni_nel_mese = 28;
        }
        // Entries run from day 1 up to giorni_nel_mese, so the last entry is the month's last day,
        // which the "101" handling relies on.
        for (int i=1;i<=giorni_nel_mese;i++){
            RigaScelte nuovaData = new RigaScelte();
            nuovaData.setDescrizione(""+i);
            // The save handler parses this string with radix 2 to get the stored day.
            nuovaData.setRappresentazioneBit(Util.intToBin(i,5));
            nuovaData.setSelezionato(0);
            // The saved day is restored only on the initial load (cambiamento 0) and only for types
            // "110" and "101". For other types the stored day is a weekday index and must not be
            // read as a date.
            if (cambiamento==0 && (memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals("110") || memo.getParametrizzazioneOrologio().getInizioOraSolareTipo().equals("101"))
                    && memo.getParametrizzazioneOrologio().getInizioOraSolareGiorno()==i){
                nuovaData.setSelezionato(1);
            }
            elenco_opzioni_giorno_da_data.add(nuovaData);
        }
    }

    /**
     * Type selection dialog. The item click flags one type in elenco_opzioni_tipo_data at once;
     * confirm updates the type label and resets or locks the day row to suit the chosen type. The
     * contatore argument does not change what the dialog does.
     */
    public void showChangeTipoDataDialog(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog is not cancelable by back or outside touch, so it closes only through the
        // close icon or confirm. The close icon restores the selection the list had on opening.
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        // Reads the screen size so the dialog can be sized as a share of it.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // 80% of each side, e.g. a 1080×1920 screen gives a 864×1536 dialog.
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        // Applied after setContentView so the layout is in place before the window is resized.
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the flag changes made since opening, then closes; confirm's side effects
                // on the day and month rows do not run.
                adapterDialogSceltaTipoData.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // Assigned to the field before the dialog is shown, so the close-icon listener above,
        // which reads this field, finds this dialog's adapter.
        adapterDialogSceltaTipoData = new AdapterDialogScelta(this, elenco_opzioni_tipo_data);
        lista_scelta.setAdapter(adapterDialogSceltaTipoData);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag before setting the clicked one, so exactly one type is flagged
                // after a click.
                for (int i=0; i<elenco_opzioni_tipo_data.size();i++){
                    elenco_opzioni_tipo_data.get(i).setSelezionato(0);
                }
                elenco_opzioni_tipo_data.get(position).setSelezionato(1);
                adapterDialogSceltaTipoData.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the side effects for the one flagged type; with nothing flagged only the
                // dialog closes.
                for (int i=0; i<elenco_opzioni_tipo_data.size();i++){
                    if (elenco_opzioni_tipo_data.get(i).getSelezionato()==1){
                        tvtipodata.setText(elenco_opzioni_tipo_data.get(i).getDescrizione());

                        // Date type: day and month rows become active, the day label asks for a
                        // choice, the date list is rebuilt with no flag, and weekday flags are
                        // cleared, so save needs a new day.
                        if (elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("110")) {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));

                            tvgiorno.setText(R.string.seleziona_giorno);
                            CaricaGiorni(1);
                            for (int i1=0; i1<elenco_opzioni_giorno.size(); i1++){
                                elenco_opzioni_giorno.get(i1).setSelezionato(0);
                            }
                        }else if (elenco_opzioni_tipo_data.get(i).getRappresentazioneBit().equals("101")){
                            // Last-day type: the day row is locked and the last entry of the
                            // rebuilt date list is flagged and shown, e.g. November → "30".
                            llgiorno.setEnabled(false);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                            CaricaGiorni(1);
                            elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);

                            tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                        }else {
                            llgiorno.setEnabled(true);
                            llgiorno.setBackgroundColor(getResources().getColor(R.color.white));
                            llmese.setEnabled(true);
                            llmese.setBackgroundColor(getResources().getColor(R.color.white));
                            tvgiorno.setText(R.string.seleziona_giorno);
                            CaricaGiorni(1);
                            for (int i1=0; i1<elenco_opzioni_giorno.size(); i1++){
                                elenco_opzioni_giorno.get(i1).setSelezionato(0);
                            }
                        }
                    }
                }
                // Closes the dialog after the flag changes and row updates have been applied.
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Legal-time type dialog: same sizing, flagging and confirm rules as showChangeTipoDataDialog,
     * applied to the legal type list, labels and rows. Confirm rebuilds the legal date list
     * through CaricaGiorniLegale.
     */
    public void showChangeTipoDataDialogLegale(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);
        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the legal type flags held on opening, then closes without touching the
                // legal day or month rows.
                adapterDialogSceltaTipoDataLegale.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // Stored in its own field so the legal close icon never acts on the solar-time adapter.
        adapterDialogSceltaTipoDataLegale = new AdapterDialogScelta(this, elenco_opzioni_tipo_data_legale);
        lista_scelta.setAdapter(adapterDialogSceltaTipoDataLegale);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears then sets, keeping exactly one legal type flagged.
                for (int i=0; i<elenco_opzioni_tipo_data_legale.size();i++){
                    elenco_opzioni_tipo_data_legale.get(i).setSelezionato(0);
                }
                elenco_opzioni_tipo_data_legale.get(position).setSelezionato(1);
                adapterDialogSceltaTipoDataLegale.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0; i<elenco_opzioni_tipo_data_legale.size();i++){
                    if (elenco_opzioni_tipo_data_legale.get(i).getSelezionato()==1){
                        tvtipodatalegale.setText(elenco_opzioni_tipo_data_legale.get(i).getDescrizione());

                        // "110": legal day and month rows are enabled, and both legal day lists
                        // lose their selection.
                        if (elenco_opzioni_tipo_data_legale.get(i).getRappresentazioneBit().equals("110")) {
                            llgiornolegale.setEnabled(true);
                            llgiornolegale.setBackgroundColor(getResources().getColor(R.color.white));
                            llmeselegale.setEnabled(true);
                            llmeselegale.setBackgroundColor(getResources().getColor(R.color.white));

                            tvgiornolegale.setText(R.string.seleziona_giorno);
                            CaricaGiorniLegale(1);
                            for (int i1=0; i1<elenco_opzioni_giorno_legale.size(); i1++){
                                elenco_opzioni_giorno_legale.get(i1).setSelezionato(0);
                            }
                        }else if (elenco_opzioni_tipo_data_legale.get(i).getRappresentazioneBit().equals("101")){
                            // "101": locks the legal day row and flags the month's last day, e.g.
                            // February → "28".
                            llgiornolegale.setEnabled(false);
                            llgiornolegale.setBackgroundColor(getResources().getColor(R.color.lightGrey));

                            CaricaGiorniLegale(1);
                            elenco_opzioni_giorno_da_data_legale.get(elenco_opzioni_giorno_da_data_legale.size()-1).setSelezionato(1);

                            tvgiornolegale.setText(elenco_opzioni_giorno_da_data_legale.get(elenco_opzioni_giorno_da_data_legale.size()-1).getDescrizione());
                        }else {
                            llgiornolegale.setEnabled(true);
                            llgiornolegale.setBackgroundColor(getResources().getColor(R.color.white));
                            llmeselegale.setEnabled(true);
                            llmeselegale.setBackgroundColor(getResources().getColor(R.color.white));
                            tvgiornolegale.setText(R.string.seleziona_giorno);
                            CaricaGiorniLegale(1);
                            for (int i1=0; i1<elenco_opzioni_giorno_legale.size(); i1++){
                                elenco_opzioni_giorno_legale.get(i1).setSelezionato(0);
                            }
                        }
                    }
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Weekday dialog for the solar-time rule. A click flags the weekday in elenco_opzioni_giorno
     * at once, and confirm only copies its description to the day label. The close icon undoes the
     * clicks made since opening.
     */
    public void showChangeGiorno1Dialog(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the weekday flags held when the dialog opened.
                adapterDialogSceltaGiorno.ripristinaSelezione();
                dialog.cancel();
            }
        });

        // The adapter wraps the shared weekday list, so the item click below changes the same
        // entries that the save handler reads.
        adapterDialogSceltaGiorno = new AdapterDialogScelta(this, elenco_opzioni_giorno);
        lista_scelta.setAdapter(adapterDialogSceltaGiorno);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so one weekday stays flagged, which the save handler picks up.
                for (int i=0; i<elenco_opzioni_giorno.size();i++){
                    elenco_opzioni_giorno.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno.get(position).setSelezionato(1);
                adapterDialogSceltaGiorno.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the flagged weekday's text to the label; if nothing is flagged the label
                // is left as it was.
                for (int i=0; i<elenco_opzioni_giorno.size();i++){
                    if (elenco_opzioni_giorno.get(i).getSelezionato()==1){
                        tvgiorno.setText(elenco_opzioni_giorno.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Legal-time weekday dialog, with the same rules as showChangeGiorno1Dialog applied to
     * elenco_opzioni_giorno_legale and tvgiornolegale.
     */
    public void showChangeGiorno1DialogLegale(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the legal weekday flags held on opening before closing.
                adapterDialogSceltaGiornoLegale.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaGiornoLegale = new AdapterDialogScelta(this, elenco_opzioni_giorno_legale);
        lista_scelta.setAdapter(adapterDialogSceltaGiornoLegale);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so one legal weekday is flagged.
                for (int i=0; i<elenco_opzioni_giorno_legale.size();i++){
                    elenco_opzioni_giorno_legale.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno_legale.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoLegale.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the flagged legal weekday in the legal day label.
                for (int i=0; i<elenco_opzioni_giorno_legale.size();i++){
                    if (elenco_opzioni_giorno_legale.get(i).getSelezionato()==1){
                        tvgiornolegale.setText(elenco_opzioni_giorno_legale.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Day-of-month dialog for the date type. It wraps elenco_opzioni_giorno_da_data as it is when
     * opened, so its length matches the month flagged at that time. A click flags one day at once.
     */
    public void showChangeGiorno1DialogAlternativo(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the day-of-month flags held on opening.
                adapterDialogSceltaGiornoDaData.ripristinaSelezione();
                dialog.cancel();
            }
        });

        // Binds the list object current at opening; if a later month change replaces the list, the
        // next opening binds the new one.
        adapterDialogSceltaGiornoDaData = new AdapterDialogScelta(this, elenco_opzioni_giorno_da_data);
        lista_scelta.setAdapter(adapterDialogSceltaGiornoDaData);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so one day is flagged; the save handler reads this list for
                // types "110" and "101".
                for (int i=0; i<elenco_opzioni_giorno_da_data.size();i++){
                    elenco_opzioni_giorno_da_data.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno_da_data.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaData.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the chosen day number, e.g. "15", in the day label.
                for (int i=0; i<elenco_opzioni_giorno_da_data.size();i++){
                    if (elenco_opzioni_giorno_da_data.get(i).getSelezionato()==1){
                        tvgiorno.setText(elenco_opzioni_giorno_da_data.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Legal-time day-of-month dialog, with the same rules as showChangeGiorno1DialogAlternativo
     * applied to elenco_opzioni_giorno_da_data_legale.
     */
    public void showChangeGiorno1DialogAlternativoLegale(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the legal date flags held on opening.
                adapterDialogSceltaGiornoDaDataLegale.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaGiornoDaDataLegale = new AdapterDialogScelta(this, elenco_opzioni_giorno_da_data_legale);
        lista_scelta.setAdapter(adapterDialogSceltaGiornoDaDataLegale);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so one legal date day is flagged for the save handler.
                for (int i=0; i<elenco_opzioni_giorno_da_data_legale.size();i++){
                    elenco_opzioni_giorno_da_data_legale.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno_da_data_legale.get(position).setSelezionato(1);
                adapterDialogSceltaGiornoDaDataLegale.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the chosen legal day number into the legal day label.
                for (int i=0; i<elenco_opzioni_giorno_da_data_legale.size();i++){
                    if (elenco_opzioni_giorno_da_data_legale.get(i).getSelezionato()==1){
                        tvgiornolegale.setText(elenco_opzioni_giorno_da_data_legale.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Month dialog for the solar-time rule. Confirm rebuilds the day-of-month list for the new
     * month length, then updates the day according to the flagged type. A weekday selection is
     * left as it is.
     */
    public void showChangeMeseDialog(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the month flags held on opening; the day list is not rebuilt.
                adapterDialogSceltaMese.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaMese = new AdapterDialogScelta(this, elenco_opzioni_mese);
        lista_scelta.setAdapter(adapterDialogSceltaMese);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so CaricaGiorni finds exactly one month flagged.
                for (int i=0; i<elenco_opzioni_mese.size();i++){
                    elenco_opzioni_mese.get(i).setSelezionato(0);
                }
                elenco_opzioni_mese.get(position).setSelezionato(1);
                adapterDialogSceltaMese.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0; i<elenco_opzioni_mese.size();i++){
                    if (elenco_opzioni_mese.get(i).getSelezionato()==1){
                        tvmese.setText(elenco_opzioni_mese.get(i).getDescrizione());
                    }
                }
                // The rebuilt list has no day flagged, since the argument is 1, so any previously
                // chosen date is dropped.
                CaricaGiorni(1);
                // Date type (index 6): the day must be chosen again, so the label prompts for it.
                if (elenco_opzioni_tipo_data.get(6).getSelezionato()==1){
                    tvgiorno.setText(R.string.seleziona_giorno);
                }else if (elenco_opzioni_tipo_data.get(5).getSelezionato()==1){
                    CaricaGiorni(1);
                    elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).setSelezionato(1);
                    tvgiorno.setText(elenco_opzioni_giorno_da_data.get(elenco_opzioni_giorno_da_data.size()-1).getDescrizione());
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    /**
     * Legal-time month dialog, with the same rules as showChangeMeseDialog applied to the legal
     * month list; confirm rebuilds the legal date list through CaricaGiorniLegale.
     */
    public void showChangeMeseDialogLegale(int contatore) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int altezza=0;
        int larghezza=0;

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        larghezza = displaymetrics.widthPixels;
        altezza = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int)(larghezza * 0.8F);
        lp.height = (int)(altezza * 0.8F);
//lettura dimensioni schermo e impostazione dimensioni finestra
        dialog.setContentView(R.layout.schermata_selezione);
        dialog.getWindow().setAttributes(lp);
        ListView lista_scelta = (ListView)dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView)dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView)dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView)dialog.findViewById(R.id.ivchiudi);
        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the legal month flags held on opening.
                adapterDialogSceltaMeseLegale.ripristinaSelezione();
                dialog.cancel();
            }
        });

        adapterDialogSceltaMeseLegale = new AdapterDialogScelta(this, elenco_opzioni_mese_legale);
        lista_scelta.setAdapter(adapterDialogSceltaMeseLegale);
        lista_scelta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear then set, so CaricaGiorniLegale sees one legal month flagged.
                for (int i=0; i<elenco_opzioni_mese_legale.size();i++){
                    elenco_opzioni_mese_legale.get(i).setSelezionato(0);
                }
                elenco_opzioni_mese_legale.get(position).setSelezionato(1);
                adapterDialogSceltaMeseLegale.notifyDataSetChanged();
            }
        });
        tvConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0; i<elenco_opzioni_mese_legale.size();i++){
                    if (elenco_opzioni_mese_legale.get(i).getSelezionato()==1){
                        tvmeselegale.setText(elenco_opzioni_mese_legale.get(i).getDescrizione());
                    }
                }
                // Rebuilding with argument 1 drops any chosen legal date.
                CaricaGiorniLegale(1);

                // Legal date type: prompts for a new day, since the rebuilt list has none flagged.
                if (elenco_opzioni_tipo_data_legale.get(6).getSelezionato()==1){
                    tvgiornolegale.setText(R.string.seleziona_giorno);
                }else if (elenco_opzioni_tipo_data_legale.get(5).getSelezionato()==1){
                    CaricaGiorniLegale(1);

                    elenco_opzioni_giorno_da_data_legale.get(elenco_opzioni_giorno_da_data_legale.size()-1).setSelezionato(1);

                    tvgiornolegale.setText(elenco_opzioni_giorno_da_data_legale.get(elenco_opzioni_giorno_da_data_legale.size()-1).getDescrizione());
                }
                dialog.cancel();
            }

        });
        dialog.show();//mostro il dialog
    }

    //come CaricaGiorni, per l'ora legale
    public void CaricaGiorniLegale(int cambiamento){
        // A new list each call, replacing the old one; the legal date dialog builds a fresh
        // adapter on it when opened.
        elenco_opzioni_giorno_da_data_legale = new ArrayList<RigaScelte>();
        int giorni_nel_mese=31;
        // Legal April, June, September or November (indices 3, 5, 8, 10) give 30 entries.
        if (elenco_opzioni_mese_legale.get(3).getSelezionato()==1 || elenco_opzioni_mese_legale.get(5).getSelezionato()==1 || elenco_opzioni_mese_legale.get(8).getSelezionato()==1 ||
                elenco_opzioni_mese_legale.get(10).getSelezionato()==1){
            giorni_nel_mese=30;
        }
        // Legal February (index 1) gives 28 entries; with no month flagged the list keeps 31.
        if (elenco_opzioni_mese_legale.get(1).getSelezionato()==1){
            giorni_nel_mese=28;
        }
        // Days 1..giorni_nel_mese in order, so the last entry is the last day of the month.
        for (int i=1;i<=giorni_nel_mese;i++){
            RigaScelte nuovaData = new RigaScelte();
            nuovaData.setDescrizione(""+i);
            // The save handler parses this string with radix 2 to get the stored legal day.
            nuovaData.setRappresentazioneBit(Util.intToBin(i,5));
            nuovaData.setSelezionato(0);
            // Restores the saved daylight-time day only on the initial load and only for types
            // "110" and "101".
            if (cambiamento==0 && (memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("110") || memo.getParametrizzazioneOrologio().getInizioOraLegaleTipo().equals("101"))
                    && memo.getParametrizzazioneOrologio().getInizioOraLegaleGiorno()==i){
                nuovaData.setSelezionato(1);
            }
            elenco_opzioni_giorno_da_data_legale.add(nuovaData);
        }
    }

}
