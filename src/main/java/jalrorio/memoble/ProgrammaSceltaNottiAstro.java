/*
 * Lets the user tick nights of the week, Monday to Sunday, for a program, then turns the choice
 * into two seven-character day strings and forwards everything to ProgrammiSceltaTipoNotte. The
 * memo, the program, the edit flag, the previous program and eight per-channel program lists all
 * arrive as intent extras in onCreate. Of these, only the program's two day strings are changed
 * before everything is sent on. Each day row's listener keeps a boolean flag, a checkbox and a
 * moon icon in step, and the save handler reads only the flags. In edit mode, when the previous
 * program's type is 0 or 2, onCreate pre-ticks the days decoded from the stored program. Back,
 * from either the app-bar arrow or the system key, returns the memo to the caller with RESULT_OK.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

/**
 * The seven *_scelto flags are the state the save handler reads, while the checkboxes and icons
 * only mirror them. Any code that ticks a day must therefore set all three, as the edit-mode block
 * at the end of onCreate does.
 */
public class ProgrammaSceltaNottiAstro extends AppCompatActivity {

    DataBaseHelper db;
    ModelMemo memo;
    ModelProgramma programma;
    /**
     * Holds the last program on the same channel whose sunset day string shares a '1' with the new
     * one, as found by the loop in the save handler. It stays null until such an overlap is found.
     */
    ModelProgramma programmaDaCancellare;
    /**
     * The program as it was before editing. In edit mode its getProgramma value decides whether
     * days are pre-ticked, and it is forwarded as received to the next screen.
     */
    private ModelProgramma programmaPrecedente;
    ArrayList<CheckBox> elenco_check_inizio;
    ArrayList<CheckBox> elenco_check_fine;
    CheckBox checkBoxLunedi, checkBoxMartedi, checkBoxMercoledi, checkBoxGiovedi, checkBoxVenerdi, checkBoxSabato, checkBoxDomenica;
    LinearLayout lllunedi, llmartedi, llmercoledi, llgiovedi, llvenerdi, llsabato, lldomenica;
    ImageView ivluna1, ivluna2, ivluna3, ivluna4, ivluna5, ivluna6, ivluna7;
    /**
     * Each flag starts false, so every day starts unticked unless the edit-mode block sets it.
     */
    boolean lunedi_scelto, martedi_scelto, mercoledi_scelto, giovedi_scelto, venerdi_scelto, sabato_scelto, domenica_scelto;
    /**
     * Both take the time when onCreate runs. cal2 supplies the hour and minute for each calendar
     * built on save.
     */
    Calendar cal1, cal2;
    SimpleDateFormat sdf_ora = new SimpleDateFormat("HH:mm");
    TextView tvAppBar;
    View appBarLayout;
    TextView tvSalva;
    private ImageView ivBack;
    boolean isAnnuale;

    /**
     * A value of 1 turns on edit mode and day pre-ticking. A missing "MODIFICA" extra reads as 0.
     */
    private int modifica;

    /**
     * One list per channel, read and forwarded under the keys PROGRAMMISUCANALI1_COMPLETI to
     * PROGRAMMISUCANALI8_COMPLETI. getSerializableExtra returns null for a key that is missing.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1, elenco_programmi_canale2, elenco_programmi_canale3, elenco_programmi_canale4, elenco_programmi_canale5, elenco_programmi_canale6, elenco_programmi_canale7, elenco_programmi_canale8;
    /**
     * Indexed by channel: position 0 holds the list for key 1, and so on, because onCreate adds
     * the lists in that order. The overlap check reads it with programma.getCanale() as the index.
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.programma_astro_scegli_notte);

        /*INIZIALIZZO L'APP BAR*/
        appBarLayout = findViewById(R.id.appBar_layout);

        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.seleziona_notte);

        ivBack = appBarLayout.findViewById(R.id.ivBack);

        // Hands the memo back to the caller with RESULT_OK, the same result onBackPressed gives,
        // and then closes the screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK, i);

                finish();
            }
        });

        ImageView iv_logo_actionBar = appBarLayout.findViewById(R.id.ivlogo);
        iv_logo_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DettaglioMemo with the memo. FLAG_ACTIVITY_CLEAR_TOP brings an instance
                // already in the task to the front and closes the activities above it, this one
                // included.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        /*TERMINA L'APPBAR*/

        /*INIZIALIZZO I VARI VIEW E LE ARRAY LIST*/
        tvSalva = findViewById(R.id.tvSalva);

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

        // Views pair up by day: checkBoxLunedi, lllunedi and ivluna1 are Monday, and so on through
        // checkBoxDomenica, lldomenica and ivluna7 for Sunday.
        checkBoxLunedi = findViewById(R.id.checkBoxLunedi);
        checkBoxMartedi = findViewById(R.id.checkBoxMartedi);
        checkBoxMercoledi = findViewById(R.id.checkBoxMercoledi);
        checkBoxGiovedi = findViewById(R.id.checkBoxGiovedi);
        checkBoxVenerdi = findViewById(R.id.checkBoxVenerdi);
        checkBoxSabato = findViewById(R.id.checkBoxSabato);
        checkBoxDomenica = findViewById(R.id.checkBoxDomenica);

        lllunedi = findViewById(R.id.llLunedi);
        llmartedi = findViewById(R.id.llMartedi);
        llmercoledi = findViewById(R.id.llMercoledi);
        llgiovedi = findViewById(R.id.llGiovedi);
        llvenerdi = findViewById(R.id.llVenerdi);
        llsabato = findViewById(R.id.llSabato);
        lldomenica = findViewById(R.id.llDomenica);

        ivluna1 = findViewById(R.id.ivLuna1);
        ivluna2 = findViewById(R.id.ivLuna2);
        ivluna3 = findViewById(R.id.ivLuna3);
        ivluna4 = findViewById(R.id.ivLuna4);
        ivluna5 = findViewById(R.id.ivLuna5);
        ivluna6 = findViewById(R.id.ivLuna6);
        ivluna7 = findViewById(R.id.ivLuna7);

        /* carico i dati inviati a questa Activity */
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        // The save handler writes this program's day strings and reads its channel, so this extra
        // must be present before saving.
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        isAnnuale = getIntent().getBooleanExtra("ISANNUALE", false);

        cal1 = Calendar.getInstance();
        cal2 = Calendar.getInstance();

        /* è stato selezionato il lunedì */
        lllunedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the day: the flag, checkbox and icon change together, with the
                // plain moon meaning unticked and the coloured moon ticked. The six rows that
                // follow use the same pattern with their own flag, checkbox and icon.
                if (lunedi_scelto) {
                    lunedi_scelto = false;
                    checkBoxLunedi.setChecked(false);
                    ivluna1.setImageResource(R.drawable.icona_luna);
                } else {
                    lunedi_scelto = true;
                    checkBoxLunedi.setChecked(true);
                    ivluna1.setImageResource(R.drawable.icona_memo_app_luna_colorata);

                }
            }
        });

        /* è stato selezionato il martedì */
        llmartedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (martedi_scelto) {
                    martedi_scelto = false;
                    checkBoxMartedi.setChecked(false);
                    ivluna2.setImageResource(R.drawable.icona_luna);
                } else {
                    martedi_scelto = true;
                    checkBoxMartedi.setChecked(true);
                    ivluna2.setImageResource(R.drawable.icona_memo_app_luna_colorata);

                }
            }
        });

        /* è stato selezionato il mercoledì */
        llmercoledi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mercoledi_scelto) {
                    mercoledi_scelto = false;
                    checkBoxMercoledi.setChecked(false);
                    ivluna3.setImageResource(R.drawable.icona_luna);
                } else {
                    mercoledi_scelto = true;
                    checkBoxMercoledi.setChecked(true);
                    ivluna3.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                }
            }
        });

        /* è stato selezionato il giovedì */
        llgiovedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giovedi_scelto) {
                    giovedi_scelto = false;
                    checkBoxGiovedi.setChecked(false);
                    ivluna4.setImageResource(R.drawable.icona_luna);
                } else {
                    giovedi_scelto = true;
                    checkBoxGiovedi.setChecked(true);
                    ivluna4.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                }
            }
        });

        /* è stato selezionato il venerdì */
        llvenerdi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (venerdi_scelto) {
                    venerdi_scelto = false;
                    checkBoxVenerdi.setChecked(false);
                    ivluna5.setImageResource(R.drawable.icona_luna);
                } else {
                    venerdi_scelto = true;
                    checkBoxVenerdi.setChecked(true);
                    ivluna5.setImageResource(R.drawable.icona_memo_app_luna_colorata);

                }
            }
        });

        /* è stato selezionato il sabato */
        llsabato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sabato_scelto) {
                    sabato_scelto = false;
                    checkBoxSabato.setChecked(false);
                    ivluna6.setImageResource(R.drawable.icona_luna);
                } else {
                    sabato_scelto = true;
                    checkBoxSabato.setChecked(true);
                    ivluna6.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                }
            }
        });

        /* è stato selezionato la domenica */
        lldomenica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (domenica_scelto) {
                    domenica_scelto = false;
                    checkBoxDomenica.setChecked(false);
                    ivluna7.setImageResource(R.drawable.icona_luna);
                } else {
                    domenica_scelto = true;
                    checkBoxDomenica.setChecked(true);
                    ivluna7.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                }
            }
        });

        /* premendo sul tvSalva */
        tvSalva.setOnClickListener(new View.OnClickListener() {
            // Builds the day strings from the flags and stops with a warning if no day is ticked.
            // Otherwise it encodes the strings into the program, checks for overlap with the
            // channel's programs and opens ProgrammiSceltaTipoNotte.
            @Override
            public void onClick(View v) {

                // un carattere per giorno, da lunedì a domenica: "1" scelto, "0" non scelto
                String codice2;
                String codice8;
                String codice9;
                String codice10;

                Calendar cal;

                // One calendar is added per ticked day. After the seven checks, only the size of
                // this list is read, to detect that no day was chosen.
                ArrayList<Calendar> date = new ArrayList<Calendar>();

                if (lunedi_scelto) {
                    // Calendar.MONTH is zero-based, so 1 is February. The hour and minute come
                    // from cal2, the time the screen was created, while seconds and milliseconds
                    // keep the values from this getInstance call.
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 5);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = "1";
                } else {
                    codice2 = "0";
                }

                if (martedi_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 6);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    // Appending keeps the Monday-first order. With Monday and Friday ticked,
                    // codice2 ends up as "1000100".
                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                if (mercoledi_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 7);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                if (giovedi_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 8);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                if (venerdi_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 9);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                if (sabato_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 10);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                if (domenica_scelto) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 2018);
                    cal.set(Calendar.DAY_OF_MONTH, 11);
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    date.add(cal);

                    codice2 = codice2 + "1";
                } else {
                    codice2 = codice2 + "0";
                }

                // Reversing gives a Sunday-first string, with index 0 for Sunday and index 6 for
                // Monday, the order the edit-mode block reads back: "1000100" becomes "0010001".
                String codice1 = new StringBuffer(codice2).reverse().toString();
                // lastCharacter takes index 0, the Sunday digit, and the next line moves it to the
                // end.
                String lastCharacter = codice1.substring(0, 1);
                String strWithoutLastCharacter = codice1.substring(1);
                // Moving index 0 to the end shifts every digit one index lower, which in
                // Sunday-first order is the following day. So "0010001" (Friday, Monday) becomes
                // "0100010" (Saturday, Tuesday), and a ticked Sunday becomes Monday.
                codice8 = strWithoutLastCharacter + lastCharacter; // codice per l'alba

                // With no day ticked, only the info dialog appears: the program is left untouched
                // and the screen stays open.
                if (date.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgrammaSceltaNottiAstro.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_date_settimanale_impulsivo);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // The dialog's only button just cancels it, so the user can tick a day and
                    // press save again.
                    alert.show();
                } else {
                    Boolean areIntervalNotAvailable = false;
                    // Both strings are encoded with the clock's first day from the memo: the
                    // sunset string from codice1 and the sunrise string from the shifted codice8.
                    // Before encoding, the two differ by one day.
                    codice9 = programma.encodeWeekForChosenDayOne(codice1, memo.getParametrizzazioneOrologio().getGiorno1());
                    programma.setGiornoSettimanaTramonto(codice9);
                    codice10 = programma.encodeWeekForChosenDayOne(codice8, memo.getParametrizzazioneOrologio().getGiorno1());
                    programma.setGiornoSettimanaAlba(codice10);


                    //We have to check whether there are differents astro program in the same days of the week
                    //Verifichiamo che non ci siano differenti programmi astro nello stesso giorno della settimana

                    for (ModelProgramma programmaTemp : elenco_programmi_tutti_canali.get(programma.getCanale())) {

                        // Compares the encoded sunset string of the new program with that of each
                        // program on its channel, position by position over the new string's
                        // length. An existing string shorter than that makes charAt throw.
                        String giorniNuovo = programma.getGiornoSettimanaTramonto();
                        String giorniEsistente = programmaTemp.getGiornoSettimanaTramonto();

                        for (int i = 0; i < giorniNuovo.length(); i++) {

                            char charFromStringA = getCharFromString(giorniNuovo, i);
                            char charFromStringB = getCharFromString(giorniEsistente, i);

                            // A position counts as a clash only when both strings hold '1' there.
                            // The flag stays true once set, and because later matches overwrite
                            // programmaDaCancellare, it ends up holding the last clashing program.
                            if (Character.compare(charFromStringA, '1') == 0 && Character.compare(charFromStringB, '1') == 0) {

                                areIntervalNotAvailable = true;
                                programmaDaCancellare = programmaTemp;

                            }//End if

                        }//End for(int i = 0 ...)


                    }//End for (ModelProgramma programmaTemp...)



                    // Both branches set the same codes and send the same extras to
                    // ProgrammiSceltaTipoNotte, so isAnnuale does not change the result here. A
                    // missing "ISANNUALE" reads as false.
                    if (!isAnnuale) {

                        // These repeat the values set before the overlap check, so the program
                        // sent on carries codice9 and codice10 whatever the check found.
                        programma.setGiornoSettimanaTramonto(codice9);
                        programma.setGiornoSettimanaAlba(codice10);

                        // Forwards all state under the same keys this screen read, so the next
                        // screen receives the channel lists as they arrived. This screen is not
                        // finished and stays in the back stack.
                        Intent intent = new Intent(ProgrammaSceltaNottiAstro.this, ProgrammiSceltaTipoNotte.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);

                    } else {

                        programma.setGiornoSettimanaTramonto(codice9);
                        programma.setGiornoSettimanaAlba(codice10);

                        Intent intent = new Intent(ProgrammaSceltaNottiAstro.this, ProgrammiSceltaTipoNotte.class);
                        intent.putExtra("MEMO", memo);
                        intent.putExtra("PROGRAMMA", programma);
                        intent.putExtra("PROGRAMMAPRECEDENTE", programmaPrecedente);
                        intent.putExtra("MODIFICA", modifica);
                        intent.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale1);
                        intent.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale2);
                        intent.putExtra("PROGRAMMISUCANALI3_COMPLETI", elenco_programmi_canale3);
                        intent.putExtra("PROGRAMMISUCANALI4_COMPLETI", elenco_programmi_canale4);
                        intent.putExtra("PROGRAMMISUCANALI5_COMPLETI", elenco_programmi_canale5);
                        intent.putExtra("PROGRAMMISUCANALI6_COMPLETI", elenco_programmi_canale6);
                        intent.putExtra("PROGRAMMISUCANALI7_COMPLETI", elenco_programmi_canale7);
                        intent.putExtra("PROGRAMMISUCANALI8_COMPLETI", elenco_programmi_canale8);
                        startActivity(intent);

                    }



                }
            }

        });

        // In edit mode the rows start pre-ticked from the stored program. Setting the flags,
        // checkboxes and icons directly here does not run the row click listeners attached above.
        if (modifica == 1) // modifica
        {
            // Only previous program types 2 and 0 trigger pre-ticking; for any other type, every
            // day starts unticked.
            if ((programmaPrecedente.getProgramma() == 2) || (programmaPrecedente.getProgramma() == 0)) // era un programma settimanale, o impulsivo
            {
                // This string is read decoded with the clock's first day, in the Sunday-first
                // order built at save time, with index 0 being Sunday and index 6 Monday. It must
                // have at least 7 characters, or the indexing below throws.
                String giorno1 = memo.getParametrizzazioneOrologio().getGiorno1();
                // This decoded sunset string is the final source for any current program type
                // other than 2. For type 2 it may be replaced below.
                String codice2 = programma.getGiornoSettimanaTramontoDecoded(giorno1);
                char[] giorni = codice2.toCharArray();
                Log.i("Elenco giorni", String.valueOf(giorni));

                if (programma.getProgramma() == 2) // settimanale
                {
                    try
                    {
                        // For weekly programs, the days come from the start or end on/off string,
                        // depending on getTipoProgramma. A time before 12:00 is stored on the
                        // morning after its night, so that mask goes back one day. If either
                        // getter throws, for example on null, the sunrise code is used instead;
                        // that code is shifted by one day compared with the sunset code.
                        int ore;
                        // Type 1 selects the start fields; any other value selects the end fields.
                        if (programma.getTipoProgramma() == 1) //era un inizio
                        {
                            codice2 = programma.getOnOffINIZIOGiornoDecoded(giorno1);
                            ore = programma.getOnOffINIZIOOre();
                        } else
                        {
                            codice2 = programma.getOnOffFINEGiornoDecoded(giorno1);
                            ore = programma.getOnOffFINEOre();
                        }
                        // Moving the last character to the front shifts each digit one index
                        // higher, which in Sunday-first order is the previous day. So "0100010"
                        // (Saturday, Tuesday) becomes "0010001" (Friday, Monday). An hour of 11
                        // shifts the string, and 12 does not.
                        if (ore < 12) codice2 = codice2.substring(6) + codice2.substring(0, 6);
                        giorni = codice2.toCharArray();
                    }
                    catch (Exception ee)
                    {
                        giorni = programma.getGiornoSettimanaAlbaDecoded(giorno1).toCharArray();
                    }

                }

                // Only a '1' ticks a day; any other character leaves the day unticked. The flag is
                // set along with the checkbox and icon, so saving without changes reproduces these
                // days.
                if (giorni[0] == '1') {
                    checkBoxDomenica.setChecked(true);
                    ivluna7.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    domenica_scelto = true;
                }
                if (giorni[1] == '1') {
                    checkBoxSabato.setChecked(true);
                    ivluna6.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    sabato_scelto = true;
                }
                if (giorni[2] == '1') {
                    checkBoxVenerdi.setChecked(true);
                    ivluna5.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    venerdi_scelto = true;
                }
                if (giorni[3] == '1') {
                    checkBoxGiovedi.setChecked(true);
                    ivluna4.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    giovedi_scelto = true;
                }
                if (giorni[4] == '1') {
                    checkBoxMercoledi.setChecked(true);
                    ivluna3.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    mercoledi_scelto = true;
                }
                if (giorni[5] == '1') {
                    checkBoxMartedi.setChecked(true);
                    ivluna2.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    martedi_scelto = true;
                }
                if (giorni[6] == '1') {
                    checkBoxLunedi.setChecked(true);
                    ivluna1.setImageResource(R.drawable.icona_memo_app_luna_colorata);
                    lunedi_scelto = true;
                }
            }
        }

    }//onCreate

    @Override
    public void onBackPressed() {

        // The result must be set before super.onBackPressed finishes the activity, so that the
        // caller receives the memo.
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK, i);

        super.onBackPressed();
    }

    /**
     * Returns the character at index i. charAt throws StringIndexOutOfBoundsException when i is
     * negative or not less than the length, and a null string gives a NullPointerException.
     */
    public static char getCharFromString(String param1, int i) {
        return param1.charAt(i);
    }

}//Class
