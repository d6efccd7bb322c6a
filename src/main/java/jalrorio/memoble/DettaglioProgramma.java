/*
 * Shows one stored program of a device channel, taken from the launching Intent, and offers back,
 * edit, open-memo and delete actions on it. onCreate binds the views and reads the PROGRAMMA and
 * MEMO extras plus two complete program lists. It then fills the channel label, a composed program
 * name and the row texts inside one long branch on getProgramma() and then getTipoProgramma(),
 * hiding the rows that do not apply. Day masks become joined day names through
 * OttieniDescrizioneGiorniSettimana. Edit forwards the program, the memo and both lists to one of
 * two periodicity screens chosen by the channel type, while a confirmed delete rewrites the
 * program's MessaggiMemo row with a fixed message and returns RESULT_OK.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/**
 * Activity with no state beyond the view fields bound in onCreate and the objects read from its
 * Intent; the screen is filled once in onCreate and never refreshed afterwards.
 */
public class DettaglioProgramma extends AppCompatActivity
{

    private ImageView ivBack;
    /**
     * Delete icon, opened through a confirmation dialog; hidden together with ivEdit when the
     * Intent carries ISFROMELIMINATO set to true.
     */
    ImageView ivcancella;
    private ImageView ivLogo;
    /**
     * Edit icon; its listener chooses between the astronomical and the plain periodicity screen
     * from the type of the program's channel.
     */
    private ImageView ivEdit;
    /**
     * Heading that ends up with the name composed from the channel type and the program code, for
     * example an astronomica plus vacanza text when the channel type is not 0 and getProgramma()
     * is 4.
     */
    TextView tvNomeProgramma;
    TextView tvTipoProgramma;
    /**
     * Time text for the on row; depending on the branch it may get the INIZIO time, the
     * OnPrimaAlba time or the OffDopoTramonto time.
     */
    TextView tvOrarioOn;
    /**
     * Time text for the off row; depending on the branch it gets the FINE time, the OnPrimaAlba
     * time or the OffDopoTramonto time.
     */
    TextView tvOrarioOff;
    TextView tvRitardoOn;
    TextView tvRitardoOff;

    /**
     * Row holding the sunrise day names; hidden at the start of onCreate and made visible again
     * only when getProgramma() is 0.
     */
    LinearLayout llgiorniAlba;
    /**
     * Complete program lists for channels 1 and 2, read from the Intent and handed unchanged to
     * the edit screens; this activity never reads their entries, and a missing extra is simply
     * forwarded as null.
     */
    ArrayList<ModelProgramma>elenco_programmi_canale_1;
    ArrayList<ModelProgramma>elenco_programmi_canale_2;
    /**
     * Row containers toggled by the program branches: on and off times, on and off delays, date
     * blocks 1 and 2, and on and off pulse durations.
     */
    LinearLayout llorarioOn,llorarioOff,llritardoOn,llritardoOff,lldata1,lldata2,llimpulsoon,llimpulsooff;
    TextView tvCanale;
    TextView tvtitoloOrarioOn;
    TextView tvtitoloOrarioOff;
    TextView tvAnno1;
    TextView tvMese1;
    TextView tvGiorno1;
    TextView tvtipodata1;
    TextView tvOrario1;
    TextView tvAnno2;
    TextView tvMese2;
    TextView tvGiorno2;
    TextView tvtipodata2;
    TextView tvOrario2;
    /**
     * Pulse durations, shown as the raw integer from the program turned into text through string
     * concatenation.
     */
    TextView tvdurataimpulsoon;
    TextView tvdurataimpulsooff;
    TextView tvGiorniAlba;
    TextView tvGiorniTramonto;
    /**
     * Per-date time rows, hidden at the start of onCreate; tvOrario1 is filled only from the
     * INIZIO time and tvOrario2 only from the FINE time.
     */
    LinearLayout llOrario1,llOrario2;
    /**
     * Year, month and date-type sub-rows of the two date blocks; the Orario program hides all six,
     * so only the day and time parts remain visible there.
     */
    LinearLayout llAnnoData1;
    LinearLayout llMeseData1;
    LinearLayout llMeseData2;
    LinearLayout llAnnoData2;
    LinearLayout llTipoData1;
    LinearLayout llTipoData2;
    LinearLayout llgiorniTramonto;
    /**
     * Deserialized objects from the MEMO and PROGRAMMA extras; onCreate calls methods on both
     * without a null check, so both extras must be present or the screen stops with a
     * NullPointerException.
     */
    ModelMemo memo;
    ModelProgramma programma;



    /**
     * Binds every view first, then reads the extras, then fills the texts and visibility, and
     * finally attaches the listeners; the listeners read programma, memo and the two lists, so
     * those fields must be assigned before any click can happen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setContentView has to come before every findViewById call, otherwise each lookup returns
        // null and the later setVisibility or setText calls fail.
        setContentView(R.layout.programma);
        ivBack=findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes without calling setResult, so a caller that started this screen for a
                // result receives RESULT_CANCELED, unlike a confirmed delete.
                finish();
            }
        });
        ivcancella=findViewById(R.id.ivCestino);

        ivEdit=findViewById(R.id.ivEdit);
        tvCanale=(TextView)findViewById(R.id.tvCanale);
        tvNomeProgramma=(TextView)findViewById(R.id.tvnomeprogramma);
        tvTipoProgramma=(TextView)findViewById(R.id.tvtipoprogramma);

        llorarioOn=(LinearLayout)findViewById(R.id.llonorario);
        llorarioOff=(LinearLayout)findViewById(R.id.llofforario);
        tvOrarioOn=(TextView)findViewById(R.id.tvOnOrario);
        tvOrarioOff=(TextView)findViewById(R.id.tvOffOrario);
        tvtitoloOrarioOn=(TextView)findViewById(R.id.tvtitoloorarioon);
        tvtitoloOrarioOff=(TextView)findViewById(R.id.tvofforariotitolo);


        llritardoOn=(LinearLayout)findViewById(R.id.llonritardo);
        llritardoOff=(LinearLayout)findViewById(R.id.lloffritardo);
        tvRitardoOn=(TextView)findViewById(R.id.tvOnRitardo);
        tvRitardoOff=(TextView)findViewById(R.id.tvOffRitardo);

        lldata1=(LinearLayout)findViewById(R.id.lldata1);
        tvtipodata1=(TextView)findViewById(R.id.tvtipodata1);
        tvAnno1=(TextView)findViewById(R.id.tvannodata1);
        tvMese1=(TextView)findViewById(R.id.tvmesedata1);
        tvGiorno1=(TextView)findViewById(R.id.tvgiornodata1);
        llTipoData1=(LinearLayout)findViewById(R.id.lltipodata1);
        llMeseData1=(LinearLayout)findViewById(R.id.llmesedata1);
        llAnnoData1=(LinearLayout)findViewById(R.id.llannodata1);
        llOrario1=(LinearLayout)findViewById(R.id.llorario1);
        tvOrario1=(TextView)findViewById(R.id.tvorario1);

        lldata2=(LinearLayout)findViewById(R.id.lldata2);
        tvtipodata2=(TextView)findViewById(R.id.tvtipodata2);
        tvAnno2=(TextView)findViewById(R.id.tvannodata2);
        tvMese2=(TextView)findViewById(R.id.tvmesedata2);
        tvGiorno2=(TextView)findViewById(R.id.tvgiornodata2);
        llTipoData2=(LinearLayout)findViewById(R.id.lltipodata2);
        llMeseData2=(LinearLayout)findViewById(R.id.llmesedata2);
        llAnnoData2=(LinearLayout)findViewById(R.id.llannodata2);
        llOrario2=(LinearLayout)findViewById(R.id.llorario2);
        tvOrario2=(TextView)findViewById(R.id.tvorario2);

        llimpulsoon=(LinearLayout)findViewById(R.id.lldurataimpulsoon);
        tvdurataimpulsoon=(TextView)findViewById(R.id.tvdurataimpulsoon);

        llimpulsooff=(LinearLayout)findViewById(R.id.lldurataimpulsoff);
        tvdurataimpulsooff=(TextView)findViewById(R.id.tvdurataimpulsooff);



        llgiorniAlba=(LinearLayout)findViewById(R.id.llgiornialba);
        llgiorniTramonto=(LinearLayout)findViewById(R.id.llgiornitramonto);
        // Both day rows are hidden here and reopened only inside the getProgramma() == 0 branch,
        // so every other program code shows no sunrise or sunset day list.
        llgiorniAlba.setVisibility(View.GONE);
        llgiorniTramonto.setVisibility(View.GONE);

        tvGiorniAlba=(TextView)findViewById(R.id.tvGiorniAlba);
        tvGiorniTramonto=(TextView)findViewById(R.id.tvGiorniTramonto);




        // Both objects arrive serialized in the Intent, so this screen works on its own copies;
        // edits made here, such as setOrarioAstro in the edit listener, reach other screens only
        // through the extras passed on.
        programma=(ModelProgramma)getIntent().getSerializableExtra("PROGRAMMA");
        memo=(ModelMemo) getIntent().getSerializableExtra("MEMO");
        // A missing flag defaults to false, which keeps edit and delete available; only an
        // explicit true hides both icons.
        if (getIntent().getBooleanExtra("ISFROMELIMINATO", false))
        {
            ivEdit.setVisibility(View.GONE);
            ivcancella.setVisibility(View.GONE);
        }


        ivLogo=(ImageView)findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the memo detail with the memo held here; the CLEAR_TOP flag lets an
                // existing DettaglioMemo in the task come to the front instead of a new one being
                // stacked.
                Intent intent=new Intent(getBaseContext(),DettaglioMemo.class);
                intent.putExtra("MEMO",memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Togli le activity sopra quella che vuoi visualizzare
                startActivity(intent);
            }
        });

        // The stored channel index is zero-based and is shown one-based, so getCanale() == 0
        // yields the canale string followed by " 1", and 1 yields " 2".
        tvCanale.setText(getResources().getString(R.string.canale)+" "+(programma.getCanale()+1));
        // The two per-date time rows start hidden; only the vacanza branch, the Orario type 0
        // branch and the astronomico branches make them visible again.
        llOrario1.setVisibility(View.GONE);
        llOrario2.setVisibility(View.GONE);

        // Unchecked casts of the serialized lists; getSerializableExtra returns null when a key is
        // absent, and that null is later put back into the edit Intent as is.
        elenco_programmi_canale_1=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale_2=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");



        // Channel 0 reads getTipoCanale1() from the clock settings, while any other channel value,
        // not just 1, reads getTipoCanale2().
        if (programma.getCanale()==0)
        {
            if (memo.getParametrizzazioneOrologio().getTipoCanale1()==0)
            {
                tvNomeProgramma.setText(R.string.orario);
            }
            else
            {
                tvNomeProgramma.setText(R.string.astro);
            }

            // The name built below replaces the text set just above, so the final heading is
            // always this composed string.
            String nomeproportionale="";

            // Channel type 0 joins the oraria string with the lowercased program description; any
            // other type checks program code 2 (avanzata), then 4 (vacanza), then whether the
            // sunset mask is exactly "1111111" (semplificata), falling back to avanzata. For
            // example, code 1 with mask "1111111" gives astronomica plus semplificata.
            if (memo.getParametrizzazioneOrologio().getTipoCanale1()==0)
            {
                nomeproportionale=getString(R.string.oraria)+" "+programma.getDescrizioneProgramma().toLowerCase();
            }
            else
            {
                if (programma.getProgramma() ==2)
                {
                    nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.avanzata).toLowerCase();
                }
                else
                {
                    if (programma.getProgramma()==4)
                    {
                        nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.vacanza).toLowerCase();
                    }
                    else
                    {
                        // equals is called on the returned mask, so a null sunset mask stops here
                        // with a NullPointerException; any mask other than all seven ones,
                        // including a shorter string, is named avanzata.
                        if (programma.getGiornoSettimanaTramonto().equals("1111111") )
                        {
                            nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.semplificata).toLowerCase();
                        }
                        else
                        {
                            nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.avanzata).toLowerCase();
                        }
                    }
                }

            }

            tvNomeProgramma.setText(nomeproportionale);
        }
        else
        {
            // Same composition as for channel 0, but driven by getTipoCanale2(); both blocks have
            // to change together to keep the headings of the two channels consistent.
            if (memo.getParametrizzazioneOrologio().getTipoCanale2()==0)
            {
                tvNomeProgramma.setText(R.string.orario);
            }
            else
            {
                tvNomeProgramma.setText(R.string.astro);
            }

            String nomeproportionale="";

            if (memo.getParametrizzazioneOrologio().getTipoCanale2()==0)
            {
                // Uses the lowercased description returned by the program, so a null description
                // would throw here.
                nomeproportionale=getString(R.string.oraria)+" "+programma.getDescrizioneProgramma().toLowerCase();
            }
            else
            {
                if (programma.getProgramma() ==2)
                {
                    nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.avanzata).toLowerCase();
                }
                else
                {
                    if (programma.getProgramma()==4)
                    {
                        nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.vacanza).toLowerCase();
                    }
                    else
                    {
                        if (programma.getGiornoSettimanaTramonto().equals("1111111") )
                        {
                            nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.semplificata).toLowerCase();
                        }
                        else
                        {
                            nomeproportionale=getString(R.string.astronomica)+" "+getString(R.string.avanzata).toLowerCase();
                        }
                    }
                }

            }

            tvNomeProgramma.setText(nomeproportionale);
        }
        // The second heading shows the type description exactly as the program returns it, with no
        // change in case.
        tvTipoProgramma.setText(programma.getDescrizioneTipoProgramma());

        // The edit target depends only on the channel type read from the memo's clock settings,
        // not on the program code.
        ivEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For program code 0 the order is to set OrarioAstro to 1 on this activity's own
                // object before it is serialized into the Intent, so the edit screen receives the
                // changed value and this screen keeps it too.
                if (programma.getProgramma()==0)
                {
                    programma.setOrarioAstro(1);
                }

                int tipocanaleselezionato=0;

                if (programma.getCanale()==0)
                {
                    tipocanaleselezionato=memo.getParametrizzazioneOrologio().getTipoCanale1();
                }
                else
                {
                    tipocanaleselezionato=memo.getParametrizzazioneOrologio().getTipoCanale2();
                }


                // Channel type 1 opens the astronomical periodicity screen; every other value,
                // including 0 and any unexpected one, opens the plain periodicity screen.
                if (tipocanaleselezionato==1)
                {
                    Intent intent=new Intent(DettaglioProgramma.this,ProgrammiSceltaPeriodicitaAstro.class);
                    intent.putExtra("MEMO",memo);
                    intent.putExtra("PROGRAMMA",programma);
                    // MODIFICA set to 1 tells the periodicity screen it receives an existing
                    // program; both lists go along so that screen has the full program set of both
                    // channels.
                    intent.putExtra("MODIFICA",1);

                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale_1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale_2);
                    // startActivity is called without finish, so this screen stays underneath and
                    // still shows the values filled in onCreate when the user comes back.
                    startActivity(intent);
                }
                else
                {
                    Intent intent=new Intent(DettaglioProgramma.this,ProgrammiSceltaPeriodicita.class);
                    intent.putExtra("MEMO",memo);
                    intent.putExtra("PROGRAMMA",programma);
                    intent.putExtra("MODIFICA",1);

                    intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale_1);
                    intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale_2);
                    startActivity(intent);
                }
            }
        });

        // Program code 0 shows both day lists and then chooses its rows by type 0 to 10; other
        // type values leave every row in its laid-out state.
        if (programma.getProgramma()==0)
        {




            llgiorniTramonto.setVisibility(View.VISIBLE);
            llgiorniAlba.setVisibility(View.VISIBLE);

            // The sunrise mask is decoded with the clock's getGiorno1() value, then turned into
            // day names; an all-zero mask gives an empty list and an empty row text.
            final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getGiornoSettimanaAlbaDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
            String giorni="";

            // Joins the names with " - " between them and nothing after the last, for example
            // three names A, B, C become "A - B - C" and a single name stays as is.
            for (int i=0;i<elenco_giorni_nuovo.size();i++)
            {
                if  (i==elenco_giorni_nuovo.size()-1)
                {
                    giorni=giorni+elenco_giorni_nuovo.get(i);
                }
                else
                {
                    giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                }
            }
            tvGiorniAlba.setText(giorni);

            // The sunset list is built exactly like the sunrise list, but from the decoded sunset
            // mask.
            final ArrayList<String> elenco_giorni_nuovotramonto=OttieniDescrizioneGiorniSettimana(programma.getGiornoSettimanaTramontoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
            String giornitramonto="";

            for (int i=0;i<elenco_giorni_nuovotramonto.size();i++)
            {
                if  (i==elenco_giorni_nuovotramonto.size()-1)
                {
                    giornitramonto=giornitramonto+elenco_giorni_nuovotramonto.get(i);
                }
                else
                {
                    giornitramonto=giornitramonto+elenco_giorni_nuovotramonto.get(i)+" - ";
                }
            }
            tvGiorniTramonto.setText(giornitramonto);

            // Types 0 and 1 hide every date, time, pulse and delay row, leaving only the headings,
            // the channel and the two day lists.
            if (programma.getTipoProgramma()==0) // in base alla luce
            {
                lldata1.setVisibility(View.GONE);
                lldata2.setVisibility(View.GONE);
                llorarioOn.setVisibility(View.GONE);
                llorarioOff.setVisibility(View.GONE);
                llimpulsoon.setVisibility(View.GONE);
                llimpulsooff.setVisibility(View.GONE);
                llritardoOn.setVisibility(View.GONE);
                llritardoOff.setVisibility(View.GONE);
            }
            else
            {
                if (programma.getTipoProgramma()==1) // crepuscolare in base alla luce
                {
                    lldata1.setVisibility(View.GONE);
                    lldata2.setVisibility(View.GONE);
                    llorarioOn.setVisibility(View.GONE);
                    llorarioOff.setVisibility(View.GONE);
                    llimpulsoon.setVisibility(View.GONE);
                    llimpulsooff.setVisibility(View.GONE);
                    llritardoOn.setVisibility(View.GONE);
                    llritardoOff.setVisibility(View.GONE);
                }
                else
                {
                    // Types 2 and 3 keep only the two time rows: the on row shows the
                    // OffDopoTramonto time under the spegnimento title, and the off row shows the
                    // OnPrimaAlba time under the accensione title.
                    if (programma.getTipoProgramma()==2) // orario per prima Alba/Dopo tramonto
                    {
                        lldata1.setVisibility(View.GONE);
                        lldata2.setVisibility(View.GONE);
                        llimpulsoon.setVisibility(View.GONE);
                        llimpulsooff.setVisibility(View.GONE);
                        llritardoOn.setVisibility(View.GONE);
                        llritardoOff.setVisibility(View.GONE);
                        tvtitoloOrarioOff.setText(getString(R.string.orario_accensione));
                        tvtitoloOrarioOn.setText(getString(R.string.orario_spegnimento));
                        tvOrarioOn.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2)+":"+Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2));
                        tvOrarioOff.setText((Util.intToStringWithZeroes((programma.getOnPrimaAlbaOre()),2))+":"+(Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2)));
                    }
                    else
                    {
                        if (programma.getTipoProgramma()==3) // orario per prima Alba/Dopo tramonto non crepuscolare
                        {
                            lldata1.setVisibility(View.GONE);
                            lldata2.setVisibility(View.GONE);
                            llimpulsoon.setVisibility(View.GONE);
                            llimpulsooff.setVisibility(View.GONE);
                            llritardoOn.setVisibility(View.GONE);
                            llritardoOff.setVisibility(View.GONE);
                            tvtitoloOrarioOff.setText(getString(R.string.orario_accensione));
                            tvtitoloOrarioOn.setText(getString(R.string.orario_spegnimento));
                            tvOrarioOn.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2)));
                            tvOrarioOff.setText((Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2))+":"+(Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2)));
                        }
                        else
                        {
                            // Type 4 keeps only the two pulse rows; the off pulse shows the sunset
                            // seconds and the on pulse the sunrise seconds, each as a plain number
                            // such as "5".
                            if (programma.getTipoProgramma()==4) // impulsi per tramonto e alba
                            {
                                lldata1.setVisibility(View.GONE);
                                lldata2.setVisibility(View.GONE);
                                llorarioOff.setVisibility(View.GONE);
                                llorarioOn.setVisibility(View.GONE);
                                llritardoOn.setVisibility(View.GONE);
                                llritardoOff.setVisibility(View.GONE);
                                tvtitoloOrarioOff.setText(getString(R.string.orario_accensione));
                                tvtitoloOrarioOn.setText(getString(R.string.orario_spegnimento));
                                tvdurataimpulsooff.setText(""+programma.getOnImpulsoTramontoSecondi());
                                tvdurataimpulsoon.setText(""+programma.getOnImpulsoAlbaSecondi());
                            }
                            else
                            {
                                // Types 5 and 6 keep only the off time row, filled from the
                                // OffDopoTramonto hours and minutes; the on time row is hidden, so
                                // its title text is not seen.
                                if (programma.getTipoProgramma()==5) // in base alla luce su canale comandato
                                {
                                    lldata1.setVisibility(View.GONE);
                                    lldata2.setVisibility(View.GONE);
                                    llimpulsoon.setVisibility(View.GONE);
                                    llimpulsooff.setVisibility(View.GONE);
                                    llritardoOn.setVisibility(View.GONE);
                                    llritardoOff.setVisibility(View.GONE);
                                    llorarioOn.setVisibility(View.GONE);
                                    tvtitoloOrarioOn.setText(getString(R.string.orario_accensione));
                                    tvtitoloOrarioOff.setText(getString(R.string.orario_spegnimento));
                                    tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2)));
                                }
                                else
                                {
                                    if (programma.getTipoProgramma()==6) // in base alla luce su canale comandato lento
                                    {
                                        lldata1.setVisibility(View.GONE);
                                        lldata2.setVisibility(View.GONE);
                                        llimpulsoon.setVisibility(View.GONE);
                                        llimpulsooff.setVisibility(View.GONE);
                                        llritardoOn.setVisibility(View.GONE);
                                        llritardoOff.setVisibility(View.GONE);
                                        llorarioOn.setVisibility(View.GONE);
                                        tvtitoloOrarioOn.setText(getString(R.string.orario_accensione));
                                        tvtitoloOrarioOff.setText(getString(R.string.orario_spegnimento));
                                        tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOffDopoTramontoOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOffDopoTramontoMinuti(),2)));
                                    }
                                    else
                                    {
                                        // Type 7 keeps only the off pulse row with the sunset
                                        // seconds; the titles set here belong to rows already
                                        // hidden.
                                        if (programma.getTipoProgramma()==7) // impulsi per tramonto e alba comandato
                                        {
                                            lldata1.setVisibility(View.GONE);
                                            lldata2.setVisibility(View.GONE);
                                            llorarioOff.setVisibility(View.GONE);
                                            llorarioOn.setVisibility(View.GONE);
                                            llritardoOn.setVisibility(View.GONE);
                                            llritardoOff.setVisibility(View.GONE);
                                            llimpulsoon.setVisibility(View.GONE);
                                            tvtitoloOrarioOff.setText(getString(R.string.orario_accensione));
                                            tvtitoloOrarioOn.setText(getString(R.string.orario_spegnimento));
                                            tvdurataimpulsooff.setText(""+programma.getOnImpulsoTramontoSecondi());
                                        }
                                        else
                                        {
                                            // Types 8 and 9 keep only the on time row, filled from
                                            // the OnPrimaAlba hours and minutes, with the
                                            // accensione title.
                                            if (programma.getTipoProgramma()==8) // tarda % prima alba
                                            {
                                                lldata1.setVisibility(View.GONE);
                                                lldata2.setVisibility(View.GONE);
                                                llimpulsoon.setVisibility(View.GONE);
                                                llimpulsooff.setVisibility(View.GONE);
                                                llritardoOn.setVisibility(View.GONE);
                                                llritardoOff.setVisibility(View.GONE);
                                                llorarioOff.setVisibility(View.GONE);
                                                tvtitoloOrarioOn.setText(getString(R.string.orario_accensione));
                                                tvtitoloOrarioOff.setText(getString(R.string.orario_spegnimento));
                                                tvOrarioOn.setText((Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2))+":"+(Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2)));
                                            }
                                            else
                                            {
                                                if (programma.getTipoProgramma()==9) // tarda % prima alba comandato
                                                {
                                                    lldata1.setVisibility(View.GONE);
                                                    lldata2.setVisibility(View.GONE);
                                                    llimpulsoon.setVisibility(View.GONE);
                                                    llimpulsooff.setVisibility(View.GONE);
                                                    llritardoOn.setVisibility(View.GONE);
                                                    llritardoOff.setVisibility(View.GONE);
                                                    llorarioOff.setVisibility(View.GONE);
                                                    tvtitoloOrarioOn.setText(getString(R.string.orario_accensione));
                                                    tvtitoloOrarioOff.setText(getString(R.string.orario_spegnimento));
                                                    tvOrarioOn.setText((Util.intToStringWithZeroes(programma.getOnPrimaAlbaOre(),2))+":"+(Util.intToStringWithZeroes(programma.getOnPrimaAlbaMinuti(),2)));
                                                }
                                                else
                                                {
                                                    // Type 10 keeps only the on pulse row with the
                                                    // sunrise seconds; llimpulsooff is hidden after the
                                                    // titles are set, which changes nothing visible.
                                                    if (programma.getTipoProgramma()==10) // impulsi alba comandato
                                                    {
                                                        lldata1.setVisibility(View.GONE);
                                                        lldata2.setVisibility(View.GONE);
                                                        llorarioOff.setVisibility(View.GONE);
                                                        llorarioOn.setVisibility(View.GONE);
                                                        llritardoOn.setVisibility(View.GONE);
                                                        llritardoOff.setVisibility(View.GONE);
                                                        tvtitoloOrarioOff.setText(getString(R.string.orario_accensione));
                                                        tvtitoloOrarioOn.setText(getString(R.string.orario_spegnimento));
                                                        llimpulsooff.setVisibility(View.GONE);
                                                        tvdurataimpulsoon.setText(""+programma.getOnImpulsoAlbaSecondi());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
            else
            {
                // Vacanza shows both date blocks with their time rows and hides the separate on
                // and off time rows; date block 1 is filled from the FINE fields and date block 2
                // from the INIZIO fields.
                if (programma.getProgramma()==4) // vacanza
                {

                    llimpulsoon.setVisibility(View.GONE);
                    llimpulsooff.setVisibility(View.GONE);
                    llritardoOn.setVisibility(View.GONE);
                    llritardoOff.setVisibility(View.GONE);
                    llOrario1.setVisibility(View.VISIBLE);
                    llOrario2.setVisibility(View.VISIBLE);

                    llorarioOn.setVisibility(View.GONE);
                    llorarioOff.setVisibility(View.GONE);

                    tvtipodata1.setText(programma.getDescrizioneTipoDataFine());
                    tvMese1.setText(programma.getDescrizoneOnOffFineMese());

                    // Year values of 17 or less show the literal text "Tutti", not a string
                    // resource; larger values are shown as the number, so 24 shows "24".
                    if (programma.getOnOffFINEAnno()<=17)
                    {
                        tvAnno1.setText("Tutti");
                    }
                    else
                    {
                        tvAnno1.setText(""+programma.getOnOffFINEAnno());
                    }


                    // Date types up to 4 hold a weekday mask, turned into joined day names; higher
                    // types hold a day number.
                    if (programma.getTipoDataFINE()<=4) // giorni settimana
                    {
                        final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                        String giorni="";

                        for (int i=0;i<elenco_giorni_nuovo.size();i++)
                        {
                            if  (i==elenco_giorni_nuovo.size()-1)
                            {
                                giorni=giorni+elenco_giorni_nuovo.get(i);
                            }
                            else
                            {
                                giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                            }
                        }
                        tvGiorno1.setText(giorni);
                    }
                    else
                    {
                        // The decoded day string is read as base 2 and shown in decimal, so
                        // "10101" gives "21"; a string with characters other than 0 and 1 throws
                        // NumberFormatException.
                        tvGiorno1.setText(""+(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)));
                    }

                    // The FINE time goes both to tvOrarioOff and to tvOrario2, but only the row of
                    // tvOrario2 is visible here because both separate time rows were hidden above.
                    tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));
                    tvOrario2.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));


                    // Date block 2 repeats the date block 1 logic on the INIZIO fields:
                    // description, month text, the year threshold of 17, then either the weekday
                    // names or the base 2 day number.
                    tvtipodata2.setText(programma.getDescrizioneTipoDataInizio());
                    tvMese2.setText(programma.getDescrizoneOnOffINIZIOMese());

                    if (programma.getOnOffINIZIOAnno()<=17)
                    {
                        tvAnno2.setText("Tutti");
                    }
                    else
                    {
                        tvAnno2.setText(""+programma.getOnOffINIZIOAnno());
                    }

                    if (programma.getTipoDataINIZIO()<=4) // giorni settimana
                    {
                        final ArrayList<String> elenco_giorni_nuovogiorni=OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                        String giornigiorni="";

                        for (int i=0;i<elenco_giorni_nuovogiorni.size();i++)
                        {
                            if  (i==elenco_giorni_nuovogiorni.size()-1)
                            {
                                giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i);
                            }
                            else
                            {
                                giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i)+" - ";
                            }
                        }
                        tvGiorno2.setText(giornigiorni);
                    }
                    else
                    {
                        tvGiorno2.setText(""+(Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)));
                    }

                    // The INIZIO time fills both tvOrarioOn and tvOrario1, mirroring the FINE pair
                    // above.
                    tvOrarioOn.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                    tvOrario1.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));

                }
                else
                {
                    // Solare hides both date blocks for every listed type; type 0 shows both time
                    // rows with no pulses, type 1 the on time with its pulse, and type 2 the off
                    // time with its pulse.
                    if (programma.getProgramma()==1) // solare
                    {
                        if (programma.getTipoProgramma()==0) // on al tramonto e off all'alba
                        {

                            lldata1.setVisibility(View.GONE);
                            lldata2.setVisibility(View.GONE);
                            llritardoOn.setVisibility(View.GONE);
                            llritardoOff.setVisibility(View.GONE);
                            llimpulsoon.setVisibility(View.GONE);
                            llimpulsooff.setVisibility(View.GONE);
                            tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));
                            tvOrarioOn.setText( Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));

                        }
                        else
                        {
                            if (programma.getTipoProgramma()==1) // on al tramonto
                            {
                                lldata1.setVisibility(View.GONE);
                                lldata2.setVisibility(View.GONE);
                                llritardoOn.setVisibility(View.GONE);
                                llritardoOff.setVisibility(View.GONE);
                                llorarioOff.setVisibility(View.GONE);
                                llimpulsooff.setVisibility(View.GONE);
                                // getSecondiImpulsoOn is used here, not the sunrise pulse getter
                                // of program code 0.
                                tvdurataimpulsoon.setText(""+programma.getSecondiImpulsoOn());
                                tvOrarioOn.setText( Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                            }
                            else
                            {
                                if (programma.getTipoProgramma()==2) // off all'alba
                                {
                                    lldata1.setVisibility(View.GONE);
                                    lldata2.setVisibility(View.GONE);
                                    llritardoOn.setVisibility(View.GONE);
                                    llritardoOff.setVisibility(View.GONE);
                                    llorarioOn.setVisibility(View.GONE);
                                    llimpulsoon.setVisibility(View.GONE);
                                    tvdurataimpulsooff.setText(""+programma.getSecondiImpulsoOff());
                                    tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));

                                }
                            }
                        }
                    }
                    else
                    {
                        // Orario takes its day lists from the FINE and INIZIO day masks but always
                        // labels them as weekly with every month and year, because it never reads
                        // the program's date type, month or year.
                        if (programma.getProgramma()==2) // Orario
                        {
                            if (programma.getTipoProgramma()==0)
                            {
                                llimpulsoon.setVisibility(View.GONE);
                                llimpulsooff.setVisibility(View.GONE);
                                llritardoOn.setVisibility(View.GONE);
                                llritardoOff.setVisibility(View.GONE);
                                llorarioOn.setVisibility(View.GONE);
                                llorarioOff.setVisibility(View.GONE);
                                llOrario1.setVisibility(View.VISIBLE);
                                llOrario2.setVisibility(View.VISIBLE);
                                // These fixed labels fill sub-rows that are hidden after the type
                                // branch, so they are set but not shown.
                                tvtipodata1.setText(R.string.settimanale);
                                tvMese1.setText(R.string.tutti);
                                tvAnno1.setText(R.string.tutti);
                                // Date block 1 lists the decoded FINE days; for type 0 both date
                                // blocks show their day list and their per-date time row.
                                final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                String giorni="";

                                for (int i=0;i<elenco_giorni_nuovo.size();i++)
                                {
                                    if  (i==elenco_giorni_nuovo.size()-1)
                                    {
                                        giorni=giorni+elenco_giorni_nuovo.get(i);
                                    }
                                    else
                                    {
                                        giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                                    }
                                }
                                tvGiorno1.setText(giorni);
                                tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));
                                tvOrario2.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));

                                tvtipodata2.setText(R.string.settimanale);
                                tvMese2.setText(R.string.tutti);
                                tvAnno2.setText(R.string.tutti);
                                final ArrayList<String> elenco_giorni_nuovogiorni=OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                String giornigiorni="";

                                for (int i=0;i<elenco_giorni_nuovogiorni.size();i++)
                                {
                                    if  (i==elenco_giorni_nuovogiorni.size()-1)
                                    {
                                        giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i);
                                    }
                                    else
                                    {
                                        giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i)+" - ";
                                    }
                                }
                                tvGiorno2.setText(giornigiorni);

                                tvOrario1.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                                tvOrarioOn.setText( Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                            }
                            else
                            {
                                // Type 1 hides date block 1 and the off row, keeping date block 2
                                // with the INIZIO days, the on time and the on pulse seconds.
                                if (programma.getTipoProgramma()==1) // on all'orario stabilito
                                {
                                    lldata1.setVisibility(View.GONE);
                                    llritardoOn.setVisibility(View.GONE);
                                    llritardoOff.setVisibility(View.GONE);
                                    llorarioOff.setVisibility(View.GONE);
                                    llimpulsooff.setVisibility(View.GONE);
                                    tvtipodata2.setText(R.string.settimanale);
                                    tvMese2.setText(R.string.tutti);
                                    tvAnno2.setText(R.string.tutti);
                                    final ArrayList<String> elenco_giorni_nuovogiorni=OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                    String giornigiorni="";

                                    for (int i=0;i<elenco_giorni_nuovogiorni.size();i++)
                                    {
                                        if  (i==elenco_giorni_nuovogiorni.size()-1)
                                        {
                                            giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i);
                                        }
                                        else
                                        {
                                            giornigiorni=giornigiorni+elenco_giorni_nuovogiorni.get(i)+" - ";
                                        }
                                    }
                                    tvGiorno2.setText(giornigiorni);
                                    tvdurataimpulsoon.setText(""+programma.getSecondiImpulsoOn());
                                    tvOrarioOn.setText( Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                                }
                                else
                                {
                                    // Type 2 is the mirror case: date block 2 and the on row are
                                    // hidden, and date block 1 shows the FINE days with the off
                                    // time and the off pulse seconds.
                                    if (programma.getTipoProgramma()==2) // off all'orario stabilito
                                    {
                                        lldata2.setVisibility(View.GONE);
                                        llritardoOn.setVisibility(View.GONE);
                                        llritardoOff.setVisibility(View.GONE);
                                        llorarioOn.setVisibility(View.GONE);
                                        llimpulsoon.setVisibility(View.GONE);
                                        tvtipodata1.setText(R.string.settimanale);
                                        tvMese1.setText(R.string.tutti);
                                        tvAnno1.setText(R.string.tutti);
                                        final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                        String giorni="";

                                        for (int i=0;i<elenco_giorni_nuovo.size();i++)
                                        {
                                            if  (i==elenco_giorni_nuovo.size()-1)
                                            {
                                                giorni=giorni+elenco_giorni_nuovo.get(i);
                                            }
                                            else
                                            {
                                                giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                                            }
                                        }
                                        tvGiorno1.setText(giorni);
                                        tvdurataimpulsooff.setText(""+programma.getSecondiImpulsoOff());
                                        tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));
                                    }
                                }
                            }

                            // Runs after any program 2 type, including unlisted ones, leaving only
                            // the day and time parts of each date block that is still visible.
                            llAnnoData1.setVisibility(View.GONE);
                            llAnnoData2.setVisibility(View.GONE);
                            llMeseData1.setVisibility(View.GONE);
                            llMeseData2.setVisibility(View.GONE);
                            llTipoData1.setVisibility(View.GONE);
                            llTipoData2.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Astronomico always fills date block 1 from the FINE fields and the
                            // off time; only type 0 also fills date block 2 from INIZIO, while
                            // every other type hides the on time row.
                            if (programma.getProgramma()==3) // Astronomico
                            {
                                tvtipodata1.setText(programma.getDescrizioneTipoDataFine());
                                tvMese1.setText(programma.getDescrizoneOnOffFineMese());

                                // Same year rule as vacanza: 17 or less shows the literal "Tutti",
                                // anything larger shows the number.
                                if (programma.getOnOffFINEAnno()<=17)
                                {
                                    tvAnno1.setText("Tutti");
                                }
                                else
                                {
                                    tvAnno1.setText(""+programma.getOnOffFINEAnno());
                                }

                                if (programma.getTipoDataFINE()<=4) // giorni settimana
                                {
                                    final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                    String giorni="";

                                    for (int i=0;i<elenco_giorni_nuovo.size();i++)
                                    {
                                        if  (i==elenco_giorni_nuovo.size()-1)
                                        {
                                            giorni=giorni+elenco_giorni_nuovo.get(i);
                                        }
                                        else
                                        {
                                            giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                                        }
                                    }
                                    tvGiorno1.setText(giorni);
                                }
                                else
                                {
                                    // Non-weekday date types show the FINE day as a base 2 value
                                    // in decimal, for example "111" gives "7".
                                    tvGiorno1.setText(""+(Integer.parseInt(programma.getOnOffFINEGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)));
                                }

                                tvOrarioOff.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));



                                tvOrario2.setText(Util.intToStringWithZeroes(programma.getOnOffFINEOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffFINEMinuti(),2)));

                                // Only type 0 has a start date here; the date block 2 texts stay
                                // unfilled for other types, and the visibility step below hides
                                // that block for types 1 and 2.
                                if (programma.getTipoProgramma()==0)
                                {
                                    tvtipodata2.setText(programma.getDescrizioneTipoDataInizio());
                                    tvMese2.setText(programma.getDescrizoneOnOffINIZIOMese());

                                    if (programma.getOnOffINIZIOAnno()<=17)
                                    {
                                        tvAnno2.setText("Tutti");
                                    }
                                    else
                                    {
                                        tvAnno2.setText(""+programma.getOnOffINIZIOAnno());
                                    }

                                    if (programma.getTipoDataINIZIO()<=4) // giorni settimana
                                    {
                                        final ArrayList<String> elenco_giorni_nuovo=OttieniDescrizioneGiorniSettimana(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()));
                                        String giorni="";

                                        for (int i=0;i<elenco_giorni_nuovo.size();i++)
                                        {
                                            if  (i==elenco_giorni_nuovo.size()-1)
                                            {
                                                giorni=giorni+elenco_giorni_nuovo.get(i);
                                            }
                                            else
                                            {
                                                giorni=giorni+elenco_giorni_nuovo.get(i)+" - ";
                                            }
                                        }
                                        tvGiorno2.setText(giorni);
                                    }
                                    else
                                    {
                                        // Same base 2 conversion as for date block 1, applied to
                                        // the decoded INIZIO day.
                                        tvGiorno2.setText(""+(Integer.parseInt(programma.getOnOffINIZIOGiornoDecoded(memo.getParametrizzazioneOrologio().getGiorno1()),2)));
                                    }

                                    tvOrarioOn.setText( Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                                    tvOrario1.setText(Util.intToStringWithZeroes(programma.getOnOffINIZIOOre(),2)+":"+(Util.intToStringWithZeroes(programma.getOnOffINIZIOMinuti(),2)));
                                }
                                else
                                {
                                    // For types other than 0 the on time row is hidden right away,
                                    // since its text was never filled.
                                    llorarioOn.setVisibility(View.GONE);
                                }


                                // The delay rows are not used by any astronomico type and are
                                // hidden before the per-type visibility step.
                                llritardoOn.setVisibility(View.GONE);
                                llritardoOff.setVisibility(View.GONE);

                                // Row visibility is settled after the texts are filled. Types 1
                                // and 2 keep only date 1 (the FINE fields) with its time (llorario2),
                                // and the on or off pulse.
                                if (programma.getTipoProgramma()==0)
                                {
                                    llimpulsoon.setVisibility(View.GONE);
                                    llimpulsooff.setVisibility(View.GONE);
                                    llorarioOn.setVisibility(View.GONE);
                                    llorarioOff.setVisibility(View.GONE);
                                    llOrario1.setVisibility(View.VISIBLE);
                                    llOrario2.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    if (programma.getTipoProgramma()==1) // on all'orario stabilito
                                    {
                                        llorarioOn.setVisibility(View.GONE);
                                        llorarioOff.setVisibility(View.GONE);
                                        llOrario1.setVisibility(View.GONE);
                                        llOrario2.setVisibility(View.VISIBLE);
                                        // For type 1 the pulse text is set here, because the
                                        // earlier text filling of this branch did not touch the
                                        // pulse rows.
                                        llimpulsoon.setVisibility(View.VISIBLE);
                                        llimpulsooff.setVisibility(View.GONE);
                                        tvdurataimpulsoon.setText(""+programma.getSecondiImpulsoOn());
                                        lldata2.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        if (programma.getTipoProgramma()==2) // off all'orario stabilito
                                        {
                                            llorarioOn.setVisibility(View.GONE);
                                            llorarioOff.setVisibility(View.GONE);
                                            llOrario1.setVisibility(View.GONE);
                                            llOrario2.setVisibility(View.VISIBLE);
                                            llimpulsoon.setVisibility(View.GONE);
                                            llimpulsooff.setVisibility(View.VISIBLE);
                                            // Type 2 sets the off pulse seconds here for the same
                                            // reason, then hides date block 2 so only the FINE
                                            // date with its time remains.
                                            tvdurataimpulsooff.setText(""+programma.getSecondiImpulsoOff());
                                            lldata2.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }


        // Delete asks for confirmation first; nothing is written to the database unless the
        // positive button is pressed.
        ivcancella.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                android.app.AlertDialog.Builder builder =
                        new android.app.AlertDialog.Builder(DettaglioProgramma.this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.warning_delete);

                // Each of the four branches writes the same fixed message text into the program's
                // MessaggiMemo row, selected by IdMessaggio; they differ only in the other columns
                // they set.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // getSincronizzato() == 0 with getCreatodaapp() == 1 clears DatiSalvati
                        // and sets Stato 0 and Sincronizzato 1; every other combination only sets
                        // Stato 1.
                        if (programma.getSincronizzato()==0)
                        {
                            // Within the unsynchronized case, any getCreatodaapp() value other
                            // than 1 counts as a program read from the device and gets Stato 1.
                            if (programma.getCreatodaapp()==1)
                            {
                                // PROGRAMMA CREATO DA APPLICAZIONE

                                DataBaseHelper.getInstance(DettaglioProgramma.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio="+programma.getIdMessaggio());
                            }
                            else
                            {
                                // PROGRAMMA PRESO DALLA MEMORIA ESTERNA MEMO


                                DataBaseHelper.getInstance(DettaglioProgramma.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma.getIdMessaggio());

                            }
                        }
                        else
                        {
                            // For synchronized programs both creation sources run the same update;
                            // the split only keeps the two cases apart in the code.
                            if (programma.getCreatodaapp()==1)
                            {
                                // ==================================================================
                                // PRIMA CREATO DA APPLICAZIONE E POI SINCRONIZZATO CON MODULO MEMO
                                // ==================================================================


                                DataBaseHelper.getInstance(DettaglioProgramma.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma.getIdMessaggio());
                            }
                            else
                            {
                                // ===============================================================================
                                // PRIMA CREATO PRESO LE INFO AVENDO COLLEGATO IL MODULO MEMO E POI LE HO SINCRONIZZATE
                                // ===============================================================================

                                DataBaseHelper.getInstance(DettaglioProgramma.this).updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio="+programma.getIdMessaggio());

                            }
                        }

                        // RESULT_OK is set before finish so a caller that started this screen for
                        // a result can tell a deletion from a back press, which returns
                        // RESULT_CANCELED.
                        setResult(RESULT_OK);

                        finish();
                        // The dialog is cancelled after finish has been requested; the activity is
                        // only closed once this click handler returns.
                        dialog.cancel();
                    }
                });


                // The negative button only closes the dialog and leaves the database and the
                // screen untouched.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


                // The dialog is built and shown on every click of the delete icon; two quick
                // clicks can open two dialogs.
                AlertDialog dialog2 = builder.create();
                dialog2.show();
            }
        });
    }

    /**
     * Turns a weekday mask into localized day names, each '1' adding one name; the result comes
     * back in lunedi to domenica order, ready for the " - " join used by onCreate. The input must
     * have at least seven characters, otherwise reading index 6 throws
     * ArrayIndexOutOfBoundsException, and characters past the seventh are ignored.
     */
    public ArrayList<String> OttieniDescrizioneGiorniSettimana(String giornosettimana)
    {
        String s = giornosettimana;
        // split("") breaks the mask into one-character pieces that are read by index; only the
        // exact text "1" counts, so any other character leaves that day out.
        String[] splits = s.split("");
        ArrayList<String> descrizione = new ArrayList<String>();



        // un carattere per giorno, da domenica (posizione 0) a lunedi (posizione 6)
        if (splits[0].equals("1"))
        {
            descrizione.add(getString(R.string.domenica));
        }

        if (splits[1].equals("1"))
        {
            descrizione.add(getString(R.string.sabato));
        }

        if (splits[2].equals("1"))
        {
            descrizione.add(getString(R.string.venerdi));
        }

        if (splits[3].equals("1"))
        {
            descrizione.add(getString(R.string.giovedi));
        }

        if (splits[4].equals("1"))
        {
            descrizione.add(getString(R.string.mercoledi));
        }

        if (splits[5].equals("1"))
        {
            descrizione.add(getString(R.string.martedi));
        }

        if (splits[6].equals("1"))
        {
            descrizione.add(getString(R.string.lunedi));
        }



        // The checks add names from domenica down to lunedi, so reversing gives ascending week
        // order; for example "1000001" adds domenica then lunedi, and after the reverse the list
        // is lunedi, domenica.
        Collections.reverse(descrizione);
        return descrizione;
    }

}
