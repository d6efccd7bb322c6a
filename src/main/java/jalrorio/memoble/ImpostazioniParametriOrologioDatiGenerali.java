/*
 * Lets the user edit a memo's general clock settings (nation, twilight mode, first weekday, date
 * order, language and the daylight-saving switch) and save them to the database. onCreate fills
 * the labels from the memo's clock parameters. It then builds five option lists whose rows carry a
 * label, a binary code string and a 0/1 mark, and marks the row that matches each stored code.
 * Tapping a setting row opens a dialog that moves the mark inside that same list, and confirming
 * copies the marked label to the screen. Salva scans every list, writes the marked codes and the
 * switch into the parameters, and stores the generated message in the memo's type-20 row of
 * MessaggiMemo. It then returns the memo as the activity result. The lists must be built in
 * onCreate before any dialog or save can run, because all three share them through fields.
 */
package jalrorio.memoble;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

import jalrorio.memoble.Model.AdapterDialogScelta;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaScelte;

/**
 * All screen state lives in fields. The option lists are read and changed by onCreate, by the five
 * dialogs and by the save listener, so a mark moved in a dialog is exactly what Salva later
 * stores.
 */
public class ImpostazioniParametriOrologioDatiGenerali extends AppCompatActivity
{
    /**
     * Memo received in the "MEMO" extra and sent back as the result after a save. Every setup step
     * reads its clock parameters, so both the extra and that parameter object must be present when
     * onCreate runs.
     */
    ModelMemo memo;
    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    /**
     * Labels showing the chosen description for each setting. They change only when a dialog is
     * confirmed; the save reads the lists, not these texts.
     */
    TextView tvNomeNazione;
    TextView tvAlba;
    TextView tvGiorno1;
    TextView tvOrdineData;
    /**
     * Read only at save time, so toggling it changes nothing stored until Salva is tapped.
     */
    Switch switchOraLegale;
    TextView tvLingua;
    /**
     * The app bar's options text view, made visible in onCreate and used as the save button.
     */
    TextView tvSalva;

    /*************/
    /* Selezioni */
    /*************/
    LinearLayout llnazione;
    /**
     * These rows, together with llnazione, open the choice dialog of their setting when tapped.
     */
    LinearLayout llcrepuscolo;
    LinearLayout llgiorno1;
    LinearLayout llordinedata;
    LinearLayout lllingua;


    /**
     * One list per setting. Each row's selezionato is 0 or 1, and a tap in a dialog leaves exactly
     * one row at 1. At save time the first row at 1 wins, and a list with no marked row leaves its
     * field unchanged.
     */
    ArrayList<RigaScelte> elenco_opzioni_nazione;
    ArrayList<RigaScelte> elenco_opzioni_crepuscolo;
    ArrayList<RigaScelte> elenco_opzioni_giorno1;
    ArrayList<RigaScelte> elenco_opzioni_ordinedata;
    ArrayList<RigaScelte> elenco_opzioni_lingua;


    /**
     * A new adapter is built over the matching list each time a dialog opens. Keeping it in a
     * field lets the close listener, which is created before the adapter, reach the current
     * adapter when it finally runs.
     */
    AdapterDialogScelta adapterDialogSceltaNazione;
    AdapterDialogScelta adapterDialogSceltaCrepuscolo;
    AdapterDialogScelta adapterDialogSceltaGiorno1;
    AdapterDialogScelta adapterDialogSceltaOrdineData;
    AdapterDialogScelta adapterDialogSceltaLingua;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.parametri_orologio_dati_generici);
        // getSerializableExtra returns null when the extra is missing, and the first dereference
        // of memo a few lines below would then fail.
        memo=(ModelMemo)getIntent().getSerializableExtra("MEMO");
        appBarLayout=(View)findViewById(R.id.appBar_layout);
        tvAppBar=(TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.dati_generici);
        ivBack=(ImageView)appBarLayout.findViewById(R.id.ivBack);
        // Back ends the screen without setResult, so the caller gets RESULT_CANCELED and nothing
        // is written to the database.
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        tvNomeNazione=findViewById(R.id.tvnomenazione);
        tvAlba=findViewById(R.id.tvalba);
        tvGiorno1=findViewById(R.id.tvgiorno);
        tvOrdineData=findViewById(R.id.tvordinedata);
        switchOraLegale=findViewById(R.id.switchoralegale);
        tvLingua=findViewById(R.id.tvlingua);
        llnazione=findViewById(R.id.llnazione);
        llcrepuscolo=findViewById(R.id.llcrepuscolo);
        llgiorno1=findViewById(R.id.llgiorno);
        llordinedata=findViewById(R.id.llordinedata);
        lllingua=findViewById(R.id.lllingua);
        // The save button lives inside the app bar, so it is looked up on appBarLayout rather than
        // on the activity.
        tvSalva=(TextView) appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);
        // The labels start from the descriptions the model gives for the stored codes. Confirming
        // a dialog later replaces them with the row labels from the string resources.
        tvNomeNazione.setText(memo.getParametrizzazioneOrologio().getDescrizioneNazione());
        tvAlba.setText(memo.getParametrizzazioneOrologio().getDescCrepuscolo());
        tvGiorno1.setText(memo.getParametrizzazioneOrologio().getDescGiorno());
        tvOrdineData.setText(memo.getParametrizzazioneOrologio().getDescOrdineData());
        tvLingua.setText(memo.getParametrizzazioneOrologio().getDescLingua());
        switchOraLegale.setChecked(memo.getParametrizzazioneOrologio().isPassaggioOraLegaleAbilitato());
        ImageView iv=(ImageView) appBarLayout.findViewById(R.id.ivlogo);
        // The logo jumps to DettaglioMemo with the memo as currently held. This path writes
        // nothing to the database.
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i=new Intent(getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                // With CLEAR_TOP, if a DettaglioMemo is already in the task, the activities above
                // it, this one included, are finished instead of a new copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        /***********/
        /* Nazione */
        /***********/
        elenco_opzioni_nazione=new ArrayList<RigaScelte>();
        // Nation rows use three-character binary codes "000" to "100". Each row starts unmarked
        // and becomes marked only when the stored nation equals its code. A stored value matching
        // no row therefore leaves all five unmarked.
        RigaScelte rigaScelte_N_ita=new RigaScelte();
        rigaScelte_N_ita.setDescrizione((String)getString(R.string.italia));
        rigaScelte_N_ita.setRappresentazioneBit("000");
        rigaScelte_N_ita.setSelezionato(0);
        // equals is called on the stored value, so the stored nation must not be null. The same
        // holds for every setting below.
        if(memo.getParametrizzazioneOrologio().getNazione().equals(rigaScelte_N_ita.getRappresentazioneBit()))
            rigaScelte_N_ita.setSelezionato(1);

        RigaScelte rigaScelte_N_uk=new RigaScelte();
        rigaScelte_N_uk.setDescrizione((String)getString(R.string.uk));
        rigaScelte_N_uk.setRappresentazioneBit("001");
        rigaScelte_N_uk.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getNazione().equals(rigaScelte_N_uk.getRappresentazioneBit()))
            rigaScelte_N_uk.setSelezionato(1);

        RigaScelte rigaScelte_N_spa=new RigaScelte();
        rigaScelte_N_spa.setDescrizione((String)getString(R.string.spagna));
        rigaScelte_N_spa.setRappresentazioneBit("010");
        rigaScelte_N_spa.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getNazione().equals(rigaScelte_N_spa.getRappresentazioneBit()))
            rigaScelte_N_spa.setSelezionato(1);

        RigaScelte rigaScelte_N_fra=new RigaScelte();
        rigaScelte_N_fra.setDescrizione((String)getString(R.string.francia));
        rigaScelte_N_fra.setRappresentazioneBit("011");
        rigaScelte_N_fra.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getNazione().equals(rigaScelte_N_fra.getRappresentazioneBit()))
            rigaScelte_N_fra.setSelezionato(1);

        RigaScelte rigaScelte_N_ger=new RigaScelte();
        rigaScelte_N_ger.setDescrizione((String)getString(R.string.germania));
        rigaScelte_N_ger.setRappresentazioneBit("100");
        rigaScelte_N_ger.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getNazione().equals(rigaScelte_N_ger.getRappresentazioneBit()))
            rigaScelte_N_ger.setSelezionato(1);

        // Insertion order is both the order shown in the dialog and the order in which Salva scans
        // for the marked row.
        elenco_opzioni_nazione.add(rigaScelte_N_ita);
        elenco_opzioni_nazione.add(rigaScelte_N_uk);
        elenco_opzioni_nazione.add(rigaScelte_N_spa);
        elenco_opzioni_nazione.add(rigaScelte_N_fra);
        elenco_opzioni_nazione.add(rigaScelte_N_ger);
        llnazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showChangeNazioneDialog(0);
            }
        });
        // The nation row is hidden, so its dialog cannot be opened from this screen. The list
        // keeps the mark set from the stored code, and Salva writes that same code back.
        llnazione.setVisibility(View.GONE);

        /****************/
        /* Crepuscolo */
        /****************/
        elenco_opzioni_crepuscolo=new ArrayList<RigaScelte>();

        // Twilight has two rows coded "00" and "01". Any other stored code leaves both unmarked,
        // and Salva then keeps the stored value.
        RigaScelte rigaScelte_C_aet=new RigaScelte();
        rigaScelte_C_aet.setDescrizione((String)getString(R.string.alba_tramonto));
        rigaScelte_C_aet.setRappresentazioneBit("00");
        rigaScelte_C_aet.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getCrepuscolo().equals(rigaScelte_C_aet.getRappresentazioneBit()))
            rigaScelte_C_aet.setSelezionato(1);

        RigaScelte rigaScelte_C_cratp=new RigaScelte();
        rigaScelte_C_cratp.setDescrizione((String)getString(R.string.crepuscolo_civile));
        rigaScelte_C_cratp.setRappresentazioneBit("01");
        rigaScelte_C_cratp.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getCrepuscolo().equals(rigaScelte_C_cratp.getRappresentazioneBit()))
            rigaScelte_C_cratp.setSelezionato(1);

        elenco_opzioni_crepuscolo.add(rigaScelte_C_aet);
        elenco_opzioni_crepuscolo.add(rigaScelte_C_cratp);
        llcrepuscolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showChangeCrepuscoloDialog(0);
            }
        });

        /****************/
        /* Primo giorno */
        /****************/
        elenco_opzioni_giorno1=new ArrayList<RigaScelte>();

        // Seven weekday rows, Monday through Sunday, coded "000" to "110" in counting order. No
        // row carries "111", so a stored "111" marks nothing.
        RigaScelte rigaScelte_G_lun=new RigaScelte();
        rigaScelte_G_lun.setDescrizione((String)getString(R.string.lunedi));
        rigaScelte_G_lun.setRappresentazioneBit("000");
        rigaScelte_G_lun.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_lun.getRappresentazioneBit()))
            rigaScelte_G_lun.setSelezionato(1);

        RigaScelte rigaScelte_G_mar=new RigaScelte();
        rigaScelte_G_mar.setDescrizione((String)getString(R.string.martedi));
        rigaScelte_G_mar.setRappresentazioneBit("001");
        rigaScelte_G_mar.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_mar.getRappresentazioneBit()))
            rigaScelte_G_mar.setSelezionato(1);

        RigaScelte rigaScelte_G_mer=new RigaScelte();
        rigaScelte_G_mer.setDescrizione((String)getString(R.string.mercoledi));
        rigaScelte_G_mer.setRappresentazioneBit("010");
        rigaScelte_G_mer.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_mer.getRappresentazioneBit()))
            rigaScelte_G_mer.setSelezionato(1);

        RigaScelte rigaScelte_G_gio=new RigaScelte();
        rigaScelte_G_gio.setDescrizione((String)getString(R.string.giovedi));
        rigaScelte_G_gio.setRappresentazioneBit("011");
        rigaScelte_G_gio.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_gio.getRappresentazioneBit()))
            rigaScelte_G_gio.setSelezionato(1);

        RigaScelte rigaScelte_G_ven=new RigaScelte();
        rigaScelte_G_ven.setDescrizione((String)getString(R.string.venerdi));
        rigaScelte_G_ven.setRappresentazioneBit("100");
        rigaScelte_G_ven.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_ven.getRappresentazioneBit()))
            rigaScelte_G_ven.setSelezionato(1);

        RigaScelte rigaScelte_G_sab=new RigaScelte();
        rigaScelte_G_sab.setDescrizione((String)getString(R.string.sabato));
        rigaScelte_G_sab.setRappresentazioneBit("101");
        rigaScelte_G_sab.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_sab.getRappresentazioneBit()))
            rigaScelte_G_sab.setSelezionato(1);

        RigaScelte rigaScelte_G_dom=new RigaScelte();
        rigaScelte_G_dom.setDescrizione((String)getString(R.string.domenica));
        rigaScelte_G_dom.setRappresentazioneBit("110");
        rigaScelte_G_dom.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getGiorno1().equals(rigaScelte_G_dom.getRappresentazioneBit()))
            rigaScelte_G_dom.setSelezionato(1);

        // List position equals the numeric value of the code; for example, position 4 (Friday)
        // holds "100".
        elenco_opzioni_giorno1.add(rigaScelte_G_lun);
        elenco_opzioni_giorno1.add(rigaScelte_G_mar);
        elenco_opzioni_giorno1.add(rigaScelte_G_mer);
        elenco_opzioni_giorno1.add(rigaScelte_G_gio);
        elenco_opzioni_giorno1.add(rigaScelte_G_ven);
        elenco_opzioni_giorno1.add(rigaScelte_G_sab);
        elenco_opzioni_giorno1.add(rigaScelte_G_dom);

        llgiorno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showChangeGiorno1Dialog(0);
            }
        });

        /******************/
        /* Ordine Intestazione Data */
        /******************/
        elenco_opzioni_ordinedata=new ArrayList<RigaScelte>();
        // Date-order rows are coded "00", "01" and "10", in the order day-month-year,
        // year-month-day, month-day-year given by their labels.
        RigaScelte rigaScelte_OD_ddmmyyy=new RigaScelte();
        rigaScelte_OD_ddmmyyy.setDescrizione((String)getString(R.string.ddmmyyy));
        rigaScelte_OD_ddmmyyy.setRappresentazioneBit("00");
        rigaScelte_OD_ddmmyyy.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getOrdineData().equals(rigaScelte_OD_ddmmyyy.getRappresentazioneBit()))
            rigaScelte_OD_ddmmyyy.setSelezionato(1);

        RigaScelte rigaScelte_OD_yyyymmdd=new RigaScelte();
        rigaScelte_OD_yyyymmdd.setDescrizione((String)getString(R.string.yyyymmdd));
        rigaScelte_OD_yyyymmdd.setRappresentazioneBit("01");
        rigaScelte_OD_yyyymmdd.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getOrdineData().equals(rigaScelte_OD_yyyymmdd.getRappresentazioneBit()))
            rigaScelte_OD_yyyymmdd.setSelezionato(1);

        RigaScelte rigaScelte_OD_mmddyyyy=new RigaScelte();
        rigaScelte_OD_mmddyyyy.setDescrizione((String)getString(R.string.mmddyyyy));
        rigaScelte_OD_mmddyyyy.setRappresentazioneBit("10");
        rigaScelte_OD_mmddyyyy.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getOrdineData().equals(rigaScelte_OD_mmddyyyy.getRappresentazioneBit()))
            rigaScelte_OD_mmddyyyy.setSelezionato(1);

        elenco_opzioni_ordinedata.add(rigaScelte_OD_ddmmyyy);
        elenco_opzioni_ordinedata.add(rigaScelte_OD_yyyymmdd);
        elenco_opzioni_ordinedata.add(rigaScelte_OD_mmddyyyy);
        llordinedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showChangeOrdineDataDialog(0);
            }
        });

        /******************/
        /* Lingua */
        /******************/
        elenco_opzioni_lingua=new ArrayList<RigaScelte>();
        // Language rows use three-character codes "000" to "100", the same code set as the nation
        // rows but kept in a separate list with separate marks.
        RigaScelte rigaScelte_L_ita=new RigaScelte();
        rigaScelte_L_ita.setDescrizione((String)getString(R.string.italiano));
        rigaScelte_L_ita.setRappresentazioneBit("000");
        rigaScelte_L_ita.setSelezionato(0);
        // The preselection compares with the stored language code.
        if(memo.getParametrizzazioneOrologio().getLingua().equals(rigaScelte_L_ita.getRappresentazioneBit()))
            rigaScelte_L_ita.setSelezionato(1);

        RigaScelte rigaScelte_L_ang=new RigaScelte();
        rigaScelte_L_ang.setDescrizione((String)getString(R.string.inglese));
        rigaScelte_L_ang.setRappresentazioneBit("001");
        rigaScelte_L_ang.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getLingua().equals(rigaScelte_L_ang.getRappresentazioneBit()))
            rigaScelte_L_ang.setSelezionato(1);

        RigaScelte rigaScelte_L_esp=new RigaScelte();
        rigaScelte_L_esp.setDescrizione((String)getString(R.string.spagnolo));
        rigaScelte_L_esp.setRappresentazioneBit("010");
        rigaScelte_L_esp.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getLingua().equals(rigaScelte_L_esp.getRappresentazioneBit()))
            rigaScelte_L_esp.setSelezionato(1);

        RigaScelte rigaScelte_L_fra=new RigaScelte();
        rigaScelte_L_fra.setDescrizione((String)getString(R.string.francese));
        rigaScelte_L_fra.setRappresentazioneBit("011");
        rigaScelte_L_fra.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getLingua().equals(rigaScelte_L_fra.getRappresentazioneBit()))
            rigaScelte_L_fra.setSelezionato(1);

        RigaScelte rigaScelte_L_ted=new RigaScelte();
        rigaScelte_L_ted.setDescrizione((String)getString(R.string.tedesco));
        rigaScelte_L_ted.setRappresentazioneBit("100");
        rigaScelte_L_ted.setSelezionato(0);
        if(memo.getParametrizzazioneOrologio().getLingua().equals(rigaScelte_L_ted.getRappresentazioneBit()))
            rigaScelte_L_ted.setSelezionato(1);

        elenco_opzioni_lingua.add(rigaScelte_L_ita);
        elenco_opzioni_lingua.add(rigaScelte_L_ang);
        elenco_opzioni_lingua.add(rigaScelte_L_esp);
        elenco_opzioni_lingua.add(rigaScelte_L_fra);
        elenco_opzioni_lingua.add(rigaScelte_L_ted);
        // Unlike the other rows, this one calls a dialog method that takes no argument.
        lllingua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showChangeLinguaDialog();
            }
        });

        /******************/
        /* Salva */
        /******************/
        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The parameters are filled field by field and set back on the memo at the end.
                // The message is generated only after all five scans and the switch are written.
                ModelDatiParametrizzazioneOrologio pisa = memo.getParametrizzazioneOrologio();
                pisa.setPassaggioOraLegaleAbilitato(switchOraLegale.isChecked());
                // Each scan stops at the first row marked 1. When no row is marked, the setter is
                // skipped and the previous code remains.
                for (int i=0; i<elenco_opzioni_nazione.size();i++)
                {
                    if(elenco_opzioni_nazione.get(i).getSelezionato()==1)
                    {
                        pisa.setNazione(elenco_opzioni_nazione.get(i).getRappresentazioneBit());
                        break;
                    }
                }
                for (int i=0; i<elenco_opzioni_crepuscolo.size();i++)
                {
                    if(elenco_opzioni_crepuscolo.get(i).getSelezionato()==1)
                    {
                        pisa.setCrepuscolo(elenco_opzioni_crepuscolo.get(i).getRappresentazioneBit());
                        break;
                    }
                }
                for (int i=0; i<elenco_opzioni_giorno1.size();i++)
                {
                    if(elenco_opzioni_giorno1.get(i).getSelezionato()==1)
                    {
                        // The change flag is checked before the setter overwrites the old code,
                        // because the comparison needs the stored value. For example, stored "000"
                        // and chosen "110" raise the flag, while choosing "000" again leaves it as
                        // it was. This code only ever sets it to true.
                        if(!Objects.equals(elenco_opzioni_giorno1.get(i).getRappresentazioneBit(), pisa.getGiorno1()))
                            ModelDatiParametrizzazioneOrologio.hasGiorno1BeenChanged=true;

                        // Written even when the code is unchanged, so the comparison above is the
                        // only place that tells the two cases apart.
                        pisa.setGiorno1(elenco_opzioni_giorno1.get(i).getRappresentazioneBit());
                        break;
                    }
                }
                for (int i=0; i<elenco_opzioni_ordinedata.size();i++)
                {
                    if(elenco_opzioni_ordinedata.get(i).getSelezionato()==1)
                    {
                        pisa.setOrdineData(elenco_opzioni_ordinedata.get(i).getRappresentazioneBit());
                        break;
                    }
                }
                // The language rows were marked from the stored language, so the code written back
                // here is that language unless another row was chosen.
                for (int i=0; i<elenco_opzioni_lingua.size();i++)
                {
                    if(elenco_opzioni_lingua.get(i).getSelezionato()==1)
                    {
                        pisa.setLingua(elenco_opzioni_lingua.get(i).getRappresentazioneBit());
                        break;
                    }
                }
                // Builds the text stored in DatiSalvati from the fields just written. Calling it
                // before the scans would store the old settings.
                String datiSalvati=pisa.generaMessaggioScritturaP1();
                DataBaseHelper db=DataBaseHelper.getInstance(ImpostazioniParametriOrologioDatiGenerali.this);
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside
                // it, so the values cannot break out of their literals. Setting Sincronizzato to 0
                // marks the row as not yet synchronized. Only the type-20 row of this memo address
                // is changed.
                db.updateDb("Update MessaggiMemo set DatiSalvati="+DatabaseUtils.sqlEscapeString(String.valueOf(datiSalvati))+",Sincronizzato=0 where " +
                        "MemoAddress="+DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo()))+
                        " and TipoMessaggio=20");
                // Stores the updated parameters on the memo that is handed back below.
                memo.setParametrizzazioneOrologio(pisa);

                Intent data = new Intent();
                // The updated memo goes back under the same "MEMO" key it arrived with, together
                // with RESULT_OK, so the caller can replace its own copy.
                data.putExtra("MEMO", memo);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Opens the nation choice dialog over elenco_opzioni_nazione. A tap moves the mark in the
     * shared list, Conferma copies the marked label to tvNomeNazione, and the close icon calls
     * ripristinaSelezione on the adapter before dismissing.
     */
    public void showChangeNazioneDialog(int id)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set to false, neither the back key nor a touch outside dismisses the
        // dialog. It ends only through ivChiudi or tvConferma.
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The dialog takes 80% of each screen dimension, truncated to an int. For example,
        // 1080×2340 pixels gives 864×1872.
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.8f);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes first means only width and height differ from
        // the default.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;

        dialog.setContentView(R.layout.schermata_selezione);

        // Applied after setContentView, so the size set here is the one the dialog window uses.
        dialog.getWindow().setAttributes(layoutParams);

        final ListView listaScelte = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Works on the adapter built for this opening, since the field is read when the
                // click happens and not when the listener is made.
                adapterDialogSceltaNazione.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // The adapter wraps the same list object that onCreate filled and Salva reads, so marks
        // changed here stay in that list after the dialog closes.
        adapterDialogSceltaNazione= new AdapterDialogScelta(this,elenco_opzioni_nazione);
        listaScelte.setAdapter(adapterDialogSceltaNazione);

        listaScelte.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
            {
                // Taps only move the mark inside the shared list. Closing with ivChiudi puts back
                // the mark the list had on opening, so Salva stores only confirmed rows.
                for(int i=0;i<elenco_opzioni_nazione.size();i++)
                    elenco_opzioni_nazione.get(i).setSelezionato(0);
                elenco_opzioni_nazione.get(position).setSelezionato(1);
                adapterDialogSceltaNazione.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Every marked row writes its label, and after a tap there is just one. When no
                // row is marked, tvNomeNazione keeps its text.
                for(int i=0;i<elenco_opzioni_nazione.size();i++)
                {
                    if(elenco_opzioni_nazione.get(i).getSelezionato()==1)
                    {
                        tvNomeNazione.setText(elenco_opzioni_nazione.get(i).getDescrizione());
                    }
                }
                // Conferma leaves the marks as they are, so Salva later stores the row chosen
                // here.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern as the nation one, working on elenco_opzioni_crepuscolo and showing the
     * confirmed label in tvAlba.
     */
    public void showChangeCrepuscoloDialog(int id)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 80% of the screen in each direction, truncated the same way as in the nation dialog.
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.8f);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;

        dialog.setContentView(R.layout.schermata_selezione);

        dialog.getWindow().setAttributes(layoutParams);

        final ListView listaScelte = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The close icon goes through the adapter's ripristinaSelezione before the dialog
                // is dismissed.
                adapterDialogSceltaCrepuscolo.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // A new adapter is made on each opening over the twilight list that Salva later scans.
        adapterDialogSceltaCrepuscolo= new AdapterDialogScelta(this,elenco_opzioni_crepuscolo);
        listaScelte.setAdapter(adapterDialogSceltaCrepuscolo);
        listaScelte.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
            {
                // All marks are cleared first and then only the tapped position is marked, so with
                // two rows exactly one is at 1 afterwards.
                for(int i=0;i<elenco_opzioni_crepuscolo.size();i++)
                    elenco_opzioni_crepuscolo.get(i).setSelezionato(0);
                elenco_opzioni_crepuscolo.get(position).setSelezionato(1);
                adapterDialogSceltaCrepuscolo.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Copies the marked twilight label to tvAlba. With no marked row, the label does
                // not change.
                for(int i=0;i<elenco_opzioni_crepuscolo.size();i++)
                {
                    if(elenco_opzioni_crepuscolo.get(i).getSelezionato()==1)
                    {
                        tvAlba.setText(elenco_opzioni_crepuscolo.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern for the first weekday, over elenco_opzioni_giorno1, showing the result
     * in tvGiorno1.
     */
    public void showChangeGiorno1Dialog(int id)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.8f);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;

        dialog.setContentView(R.layout.schermata_selezione);

        dialog.getWindow().setAttributes(layoutParams);

        final ListView listaScelte = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closing goes through ripristinaSelezione on this opening's adapter before
                // cancel.
                adapterDialogSceltaGiorno1.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // Wraps the weekday list, whose final mark decides at save time whether the first-day
        // change flag is raised.
        adapterDialogSceltaGiorno1= new AdapterDialogScelta(this,elenco_opzioni_giorno1);
        listaScelte.setAdapter(adapterDialogSceltaGiorno1);
        listaScelte.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
            {
                // Clearing all seven marks before marking the tapped row keeps a single marked
                // day; position 6 marks Sunday, coded "110".
                for(int i=0;i<elenco_opzioni_giorno1.size();i++)
                {
                    elenco_opzioni_giorno1.get(i).setSelezionato(0);
                }
                elenco_opzioni_giorno1.get(position).setSelezionato(1);
                adapterDialogSceltaGiorno1.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Copies the label of the marked day to tvGiorno1. The stored code changes only
                // when Salva runs.
                for(int i=0;i<elenco_opzioni_giorno1.size();i++)
                {
                    if(elenco_opzioni_giorno1.get(i).getSelezionato()==1)
                    {
                        tvGiorno1.setText(elenco_opzioni_giorno1.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern for the date order, over elenco_opzioni_ordinedata, writing the result
     * to tvOrdineData.
     */
    public void showChangeOrdineDataDialog(int id)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.8f);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;

        dialog.setContentView(R.layout.schermata_selezione);

        dialog.getWindow().setAttributes(layoutParams);

        final ListView listaScelte = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closing goes through the adapter's ripristinaSelezione, then dismisses without
                // touching tvOrdineData.
                adapterDialogSceltaOrdineData.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // A new adapter over the three date-order rows is built each time the dialog opens.
        adapterDialogSceltaOrdineData= new AdapterDialogScelta(this,elenco_opzioni_ordinedata);
        listaScelte.setAdapter(adapterDialogSceltaOrdineData);
        listaScelte.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
            {
                // Unmarks all three rows and marks the tapped one, so Salva finds exactly one code
                // to store.
                for(int i=0;i<elenco_opzioni_ordinedata.size();i++)
                {
                    elenco_opzioni_ordinedata.get(i).setSelezionato(0);
                }
                elenco_opzioni_ordinedata.get(position).setSelezionato(1);
                adapterDialogSceltaOrdineData.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shows the marked date-order label; the code itself is written only by Salva.
                for(int i=0;i<elenco_opzioni_ordinedata.size();i++)
                {
                    if(elenco_opzioni_ordinedata.get(i).getSelezionato()==1)
                    {
                        tvOrdineData.setText(elenco_opzioni_ordinedata.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern for the language, over elenco_opzioni_lingua, writing the confirmed
     * label to tvLingua.
     */
    public void showChangeLinguaDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dialogWindowWidth = (int) (width * 0.8f);
        int dialogWindowHeight = (int) (height * 0.8f);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;

        dialog.setContentView(R.layout.schermata_selezione);

        dialog.getWindow().setAttributes(layoutParams);

        final ListView listaScelte = (ListView) dialog.findViewById(R.id.lvScelta);
        TextView tvConferma = (TextView) dialog.findViewById(R.id.tvConferma);
        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        ImageView ivChiudi = (ImageView) dialog.findViewById(R.id.ivchiudi);

        tvTitolo.setText(R.string.scelta_opzioni);

        ivChiudi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closing goes through ripristinaSelezione on this opening's adapter before the
                // dialog is dismissed.
                adapterDialogSceltaLingua.ripristinaSelezione();
                dialog.cancel();
            }
        });
        // Wraps the language list whose marks were set from the stored language in onCreate.
        adapterDialogSceltaLingua= new AdapterDialogScelta(this,elenco_opzioni_lingua);
        listaScelte.setAdapter(adapterDialogSceltaLingua);
        listaScelte.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
            {
                // Clears all five language marks, then marks only the tapped row.
                for(int i=0;i<elenco_opzioni_lingua.size();i++)
                {
                    elenco_opzioni_lingua.get(i).setSelezionato(0);
                }
                elenco_opzioni_lingua.get(position).setSelezionato(1);
                adapterDialogSceltaLingua.notifyDataSetChanged();
            }
        });

        tvConferma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Copies the marked language label to tvLingua and leaves it unchanged when no row
                // is marked.
                for(int i=0;i<elenco_opzioni_lingua.size();i++)
                {
                    if(elenco_opzioni_lingua.get(i).getSelezionato()==1)
                    {
                        tvLingua.setText(elenco_opzioni_lingua.get(i).getDescrizione());
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
