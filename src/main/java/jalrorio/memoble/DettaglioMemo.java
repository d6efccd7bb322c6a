/*
 * Shows the detail screen for one memo device, received as a serialized ModelMemo under the "MEMO"
 * intent extra, and routes the user to the screens that edit, inspect or synchronise it. onCreate
 * fills the views from that object, picks the icon, label and visible menu rows from the channel
 * count, the device-type flags and whether the address contains a colon, wires each menu row to
 * another activity, and reads the stored program messages from the MessaggiMemo table. When an
 * activity started with request code 111, 222 or 333 returns, CaricaMemo rebuilds the memo from
 * the ElencoMemo and MessaggiMemo tables and replaces the memo field, which is the object the back
 * arrow and the system back key hand to the caller. The field dati_da_salvare carries the flag
 * CaricaMemo raises for unsynchronised rows to the warning shown in tvAlert.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/**
 * Returns Activity.RESULT_OK (-1) in three ways: with the current memo under "MEMO" on back arrow
 * or system back, and with no data after the user confirms deletion.
 */
public class DettaglioMemo extends AppCompatActivity {
    ImageView ivIconaMemo;
    TextView tvNome;
    TextView tvPosizione;
    TextView tvDataOraAttuali;
    /**
     * Starts as the object from the launching intent and is replaced wholesale by CaricaMemo.
     * Every click listener reads this field when it is clicked, not when it is created, so after a
     * reload each launched screen receives the rebuilt instance.
     */
    ModelMemo memo;
    ImageView ivBack;
    LinearLayout llProgrammi;
    LinearLayout llImpostazioni;
    LinearLayout llUsciteRele;
    LinearLayout llSincronizza;
    LinearLayout llseparatore;
    TextView tvAlert;
    TextView tvTipologia;
    TextView tvDataUltimoAggiornamento;
    /**
     * Built from Calendar.getInstance(), so any field not set in onCreate, such as milliseconds,
     * keeps the value of the moment the screen opened; the format used here does not print them.
     */
    Calendar calendarDataIniziale;
    TextView tvCancella;
    LinearLayout llParametriOrologio;
    /**
     * Day-month-four-digit-year with a 24-hour clock, used for both the last-modified date and the
     * device's current date and time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Stays 0 until CaricaMemo meets a row with saved data whose Sincronizzato column is 0;
     * nothing in this class sets it back to 0, so once raised the warning condition holds for the
     * rest of this activity's life.
     */
    int dati_da_salvare = 0;
    /**
     * Filled by the program loop in onCreate; CaricaMemo assigns a fresh list to this field for
     * each ElencoMemo row and hands that same list to the rebuilt memo.
     */
    ArrayList<ModelProgramma> elenco_programmi = new ArrayList<ModelProgramma>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dettaglio_memo);
        // The back arrow returns the memo field with RESULT_OK (-1), so a caller sees the reloaded
        // memo if CaricaMemo ran in the meantime.
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO",memo);
                setResult(-1,returnIntent);
                finish();
            }
        });
        calendarDataIniziale = Calendar.getInstance();
        Intent intent = getIntent();
        // The memo must be present: every later step dereferences it without a null check.
        memo = (ModelMemo) intent.getSerializableExtra("MEMO");

        tvDataUltimoAggiornamento = (TextView) findViewById(R.id.tvDataUltimoAggiornamento);
        ivIconaMemo = (ImageView) findViewById(R.id.ivIconaMemo);
        tvNome = (TextView) findViewById(R.id.tvNomeDispositivo);
        tvPosizione = (TextView) findViewById(R.id.tvPosizione);
        tvTipologia = (TextView) findViewById(R.id.tvTipologiaMemo);
        tvDataOraAttuali = (TextView) findViewById(R.id.tvDataOraDispositivo);
        llProgrammi = (LinearLayout) findViewById(R.id.llProgrammi);
        llImpostazioni = (LinearLayout) findViewById(R.id.llImpostazioni);
        llUsciteRele = (LinearLayout) findViewById(R.id.llRele);
        llSincronizza = (LinearLayout) findViewById(R.id.llSincronizza);
        llseparatore = (LinearLayout) findViewById(R.id.llseparatore);
        tvCancella = (TextView) findViewById(R.id.tvCancella);
        llParametriOrologio = (LinearLayout) findViewById(R.id.llParametriOrologio);

        // The name, type and current time views are hidden here, yet their text is still set
        // below, so making them visible again needs no further wiring.
        tvNome.setVisibility(View.GONE);
        tvDataUltimoAggiornamento.setText(sdf.format(memo.getDataModifica()));


        tvTipologia.setVisibility(View.GONE);
        tvDataOraAttuali.setVisibility(View.GONE);



        // Converts the device's own date fields into a Calendar: mese runs from 1 to 12 while
        // Calendar.MONTH is zero-based, so mese 3 becomes 2, and anno holds an offset from 2000,
        // so anno 7 becomes year 2007.
        calendarDataIniziale.set(Calendar.DAY_OF_MONTH,memo.getDataOraCorrente().getGiorno());
        calendarDataIniziale.set(Calendar.MONTH,memo.getDataOraCorrente().getMese()-1);
        calendarDataIniziale.set(Calendar.YEAR,memo.getDataOraCorrente().getAnno()+2000);
        calendarDataIniziale.set(Calendar.HOUR_OF_DAY,memo.getDataOraCorrente().getOre());
        calendarDataIniziale.set(Calendar.MINUTE,memo.getDataOraCorrente().getMinuti());
        calendarDataIniziale.set(Calendar.SECOND,memo.getDataOraCorrente().getSecondi());

        tvDataOraAttuali.setText(sdf.format(calendarDataIniziale.getTime()));

        // The branch is picked by channel count first (only 1 and 2 are handled; any other count
        // keeps the layout's defaults), then by whether the address contains a colon, then by the
        // type flags. Colon addresses get the coloured icon and "type - name" label; colon-free
        // ones get the grey icon and the type label alone.
        if (memo.getTipoDispositivo().getNumCanali()==1)
            {
                // A colon in the address selects the coloured variants; the same test decides, in
                // the listeners below, between the screens started for result and the other
                // screens started with startActivity.
                if (memo.getAddressMemo().contains(":"))
                    {
                        if (memo.getTipoDispositivo().isBLE())
                            {
                                // The BLE branch is the only one that keeps the settings row
                                // visible, and with a colon address it also keeps the relay row.
                                ivIconaMemo.setImageResource(R.drawable.icona_memo_bt1);
                                tvNome.setText(getString(R.string.bt1)+" - "+memo.getNomeMemo());
                            }else
                            if (memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY())
                                {
                                    // Checked only when isBLE is false; because it requires isDW
                                    // without isY, a device flagged both isY and isDW falls
                                    // through to the last branch of this chain.
                                    ivIconaMemo.setImageResource(R.drawable.icona_dw);
                                    tvNome.setText(getString(R.string.dw)+" - "+memo.getNomeMemo());
                                    llImpostazioni.setVisibility(View.GONE);
                                    llUsciteRele.setVisibility(View.GONE);

                                }else
                                if (memo.getTipoDispositivo().isAST())
                                    {
                                        ivIconaMemo.setImageResource(R.drawable.icona_ast1);
                                        tvNome.setText(getString(R.string.ast) + " - " +memo.getNomeMemo());
                                        llImpostazioni.setVisibility(View.GONE);
                                        llUsciteRele.setVisibility(View.GONE);
                                    }else
                                if (memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW())
                                    {
                                        ivIconaMemo.setImageResource(R.drawable.icona_y);
                                        tvNome.setText(getString(R.string.y)+" - "+memo.getNomeMemo());
                                        llImpostazioni.setVisibility(View.GONE);
                                        llUsciteRele.setVisibility(View.GONE);
                                    }
                    }else
                    {
                        // Colon-free BLE devices keep the settings row but lose the relay row.
                        if (memo.getTipoDispositivo().isBLE())
                            {
                                ivIconaMemo.setImageResource(R.drawable.icona_memo_bt1_grigia);
                                tvNome.setText(getString(R.string.bt1));
                                llUsciteRele.setVisibility(View.GONE);
                            }else
                        if (memo.getTipoDispositivo().isDW())
                        {
                            // Unlike its colon-address counterpart above, this test does not
                            // exclude isY, so a device flagged both isDW and isY stops here with
                            // the DW grey icon and the isY branch below is reached only when isDW
                            // is false.
                            ivIconaMemo.setImageResource(R.drawable.icona_dw_grigia);
                            tvNome.setText(getString(R.string.dw));
                            llImpostazioni.setVisibility(View.GONE);
                            llUsciteRele.setVisibility(View.GONE);
                            // The clock-parameters row is hidden only on colon-free DW and Y
                            // devices; every other branch leaves it visible.
                            llParametriOrologio.setVisibility(View.GONE);
                        }else
                        if (memo.getTipoDispositivo().isAST())
                            {
                                ivIconaMemo.setImageResource(R.drawable.icona_ast1_grigia);
                                tvNome.setText(getString(R.string.ast));
                                llImpostazioni.setVisibility(View.GONE);
                                llUsciteRele.setVisibility(View.GONE);
                            }else
                        if (memo.getTipoDispositivo().isY())
                        {
                            ivIconaMemo.setImageResource(R.drawable.icona_y_grigia);
                            tvNome.setText(getString(R.string.y));
                            llImpostazioni.setVisibility(View.GONE);
                            llUsciteRele.setVisibility(View.GONE);
                            llParametriOrologio.setVisibility(View.GONE);
                        }
                    }
            }else if (memo.getTipoDispositivo().getNumCanali()==2)
                {
                    // Mirrors the one-channel tree with the two-channel resources, but here both
                    // the coloured and the grey DW branches exclude isY, so isY together with isDW
                    // always reaches the Y branch.
                    if (memo.getAddressMemo().contains(":"))
                        {
                            if (memo.getTipoDispositivo().isBLE())
                                {
                                    ivIconaMemo.setImageResource(R.drawable.icona_memo_bt2);
                                    tvNome.setText(getString(R.string.bt2)+" - "+memo.getNomeMemo());
                                }else
                                if (memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY())
                                    {
                                        ivIconaMemo.setImageResource(R.drawable.icona_dw2);
                                        tvNome.setText(getString(R.string.dw2)+" - "+memo.getNomeMemo());
                                        llImpostazioni.setVisibility(View.GONE);
                                        llUsciteRele.setVisibility(View.GONE);
                                    }else
                                    if (memo.getTipoDispositivo().isAST())
                                        {
                                            ivIconaMemo.setImageResource(R.drawable.icona_ast2);
                                            tvNome.setText(getString(R.string.ast2)+" - "+memo.getNomeMemo());
                                            llImpostazioni.setVisibility(View.GONE);
                                            llUsciteRele.setVisibility(View.GONE);
                                        }else
                                        if (memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW())
                                            {
                                                ivIconaMemo.setImageResource(R.drawable.icona_y2);
                                                tvNome.setText(getString(R.string.y2)+" - "+memo.getNomeMemo());
                                                llImpostazioni.setVisibility(View.GONE);
                                                llUsciteRele.setVisibility(View.GONE);
                                            }
                        }else
                        {
                            if (memo.getTipoDispositivo().isBLE())
                                {
                                    ivIconaMemo.setImageResource(R.drawable.icona_memo_bt2_grigia);
                                    tvNome.setText(getString(R.string.bt2));
                                    llUsciteRele.setVisibility(View.GONE);
                                }else
                                if (memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY())
                                    {
                                        ivIconaMemo.setImageResource(R.drawable.icona_dw2_grigia);
                                        tvNome.setText(getString(R.string.dw2));
                                        llImpostazioni.setVisibility(View.GONE);
                                        llUsciteRele.setVisibility(View.GONE);
                                        llParametriOrologio.setVisibility(View.GONE);
                                    }else
                                    if (memo.getTipoDispositivo().isAST())
                                        {
                                            ivIconaMemo.setImageResource(R.drawable.icona_ast2_grigia);
                                            tvNome.setText(getString(R.string.ast2));
                                            llImpostazioni.setVisibility(View.GONE);
                                            llUsciteRele.setVisibility(View.GONE);
                                        }else
                                        if (memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW())
                                            {
                                                ivIconaMemo.setImageResource(R.drawable.icona_y2_grigia);
                                                tvNome.setText(getString(R.string.y2));
                                                llImpostazioni.setVisibility(View.GONE);
                                                llUsciteRele.setVisibility(View.GONE);
                                                llParametriOrologio.setVisibility(View.GONE);
                                            }
                        }

                }

        // Whatever icon the branches above chose, this call runs afterwards for every device and
        // sets the one that is displayed.
        ivIconaMemo.setImageResource(R.drawable.icona_timeron);
        // The alias is shown here and shown again at the end of CaricaMemo after each reload.
        tvPosizione.setText(memo.getAliasMemo());
        llProgrammi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DettaglioMemo.this, ElencoProgrammi.class);
                intent.putExtra("MEMO", memo);
                // Request code 111 is shared with the clock-parameters and relay screens, so
                // onActivityResult handles the return from all three the same way.
                intent.putExtra("CONTROLLONUM",1);
                startActivityForResult(intent,111);
            }
        });

        llParametriOrologio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DettaglioMemo.this, ImpostazioniParametriOrologio.class);
                intent.putExtra("MEMO", memo);
                startActivityForResult(intent,111);
            }
        });

        llUsciteRele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a colon address the relay screen is started for result and triggers a
                // reload on return; otherwise the listing screen gets CALLING 0 and is started
                // with startActivity, so returning from it does not reload the memo.
                if (memo.getAddressMemo().contains(":"))
                {
                    Intent intent = new Intent(DettaglioMemo.this, UsciteRele.class);
                    intent.putExtra("MEMO", memo);
                    startActivityForResult(intent,111);
                }else
                {
                    Intent intent = new Intent(DettaglioMemo.this, ElencoMemoBluetoothVirtuali.class);
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("CALLING",0);
                    startActivity(intent);
                }


            }
        });

        llImpostazioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DettaglioMemo.this, Impostazioni.class);
                intent.putExtra("MEMO", memo);
                // Request code 222 leads to the same reload and warning check as 111 and 333.
                startActivityForResult(intent,222);
            }
        });

        // On first display the warning depends on the memo's own getDatiDaSalvare value; the field
        // dati_da_salvare is still 0 at this point and is consulted only after a reload.
        if (memo.getDatiDaSalvare()==1 && memo.getAddressMemo().contains(":"))
            tvAlert.setText(R.string.warning_salvataggio);

        llSincronizza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A colon address always opens Sincronizza for result with code 333, whatever the
                // BLE flag. Without a colon, BLE devices go to the listing screen with CALLING 1
                // and VIRTUALE 1, and others to ComunicazioneMemoNFC with CALLING 1, AZIONE 2 and
                // VIRTUALE 1; neither of those two is started for result, so neither triggers a
                // reload.
                if (memo.getTipoDispositivo().isBLE())
                    {
                        if (memo.getAddressMemo().contains(":"))
                            {
                                Intent intent = new Intent(DettaglioMemo.this, Sincronizza.class);
                                intent.putExtra("MEMO", memo);
                                startActivityForResult(intent,333);

                            }else
                            {
                                Intent intent = new Intent(DettaglioMemo.this, ElencoMemoBluetoothVirtuali.class);
                                intent.putExtra("MEMO", memo);
                                intent.putExtra("CALLING",1);
                                intent.putExtra("VIRTUALE",1);
                                startActivity(intent);
                            }

                    }else
                    {
                        if (memo.getAddressMemo().contains(":"))
                            {
                                Intent intent = new Intent(DettaglioMemo.this, Sincronizza.class);
                                intent.putExtra("MEMO", memo);
                                startActivityForResult(intent,333);

                            }else
                            {
                                Intent intent = new Intent(DettaglioMemo.this, ComunicazioneMemoNFC.class);
                                intent.putExtra("MEMO", memo);
                                intent.putExtra("CALLING", 1);
                                intent.putExtra("AZIONE", 2);
                                intent.putExtra("VIRTUALE",1);
                                startActivity(intent);
                            }

                    }


            }
        });

        // Starts the list afresh, so the rows read below are the only programs it holds after
        // onCreate.
        elenco_programmi=new ArrayList<ModelProgramma>();
        // Any exception in this block ends the loading silently: programs added before the failure
        // stay in the list and the rest are skipped, including when getAddressVirtuale returns
        // null and isEmpty throws.
        try
        {

            // A non-empty virtual address takes precedence over the memo address for this query;
            // CaricaMemo and the delete action always use the memo address.
            String Indirizzo = memo.getAddressMemo();
            if (!memo.getAddressVirtuale().isEmpty())
                Indirizzo = memo.getAddressVirtuale();

            DataBaseHelper database = DataBaseHelper.getInstance(this);
            // sqlEscapeString wraps the address in single quotes and doubles any quote inside it.
            // TipoMessaggio >= 100 keeps only program rows, the same threshold CaricaMemo uses to
            // route messages to the program list.
            Cursor cursor = database.queryDb("select * from MessaggiMemo where MemoAddress ="+DatabaseUtils.sqlEscapeString(Indirizzo)+" and TipoMessaggio>=100");

            // On an empty result isAfterLast is already true, so the loop body never runs and the
            // list stays empty.
            cursor.moveToFirst();
            while (!(cursor.isAfterLast()))
                {
                    int ind_mem = cursor.getColumnIndex("MemoAddress");
                    String ind_memo = cursor.getString(ind_mem);
                    int ind_mes = cursor.getColumnIndex("Messaggio");
                    String Messaggio = cursor.getString(ind_mes);

                    int ind_sta = cursor.getColumnIndex("Stato");
                    int id_stato = cursor.getInt(ind_sta);

                        // Picks the text to parse from the Stato and DatiSalvati columns.
                        // Non-empty DatiSalvati replaces the stored message, and Stato 1 then
                        // replaces it with the fixed frame; null DatiSalvati with Stato 1 also
                        // gives the fixed frame. Non-null but empty DatiSalvati goes through
                        // neither path, so the Messaggio column is used even when Stato is 1.
                        if (cursor.getString(cursor.getColumnIndex("DatiSalvati"))!=null)
                        {
                            if (!cursor.getString(cursor.getColumnIndex("DatiSalvati")).isEmpty())
                            {
                                // The saved data is wrapped in three leading and two trailing "00"
                                // tokens before being parsed, the same wrapping CaricaMemo
                                // applies.
                                Messaggio="00 00 00 "+cursor.getString(cursor.getColumnIndex("DatiSalvati"))+" 00 00";
                                if (id_stato==1)
                                    Messaggio="01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86";
                            }
                        }else if (id_stato==1)
                        {
                            Messaggio="01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86";
                        }


                    // The parser receives either the stored message, the wrapped saved data or the
                    // fixed frame chosen above.
                    ModelProgramma programma = Util.InterpretaMessaggioProgrammi(Messaggio,DettaglioMemo.this);

                    // Matches the fixed frame whether it came from the Stato substitution or was
                    // stored verbatim in the Messaggio column, and only then marks the program as
                    // empty.
                    if (Messaggio.equals("01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"))
                        {
                            programma.setProgrammaVuoto(true);
                        }

                    // Programs are kept in cursor order, one per row, with no check for
                    // duplicates.
                    elenco_programmi.add(programma);
                    cursor.moveToNext();
                }


        }catch (Exception ignored)
        {

        }

        tvCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion removes rows from both tables by the memo address, never the virtual
                // one, then returns RESULT_OK with no intent data, so a caller does not get a
                // "MEMO" extra in this case.
                AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioMemo.this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.warning_delete);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHelper database = DataBaseHelper.getInstance(DettaglioMemo.this);
                        database.updateDb("delete from MessaggiMemo where MemoAddress="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo()));
                        database.updateDb("delete from ElencoMemo where MemoAddress="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo()));
                        // cancel() closes the dialog before the activity finishes.
                        dialog.cancel();
                        setResult(-1);
                        finish();

                    }
                });
                // The negative button only closes the dialog and leaves both tables untouched.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three request codes get identical handling: resultCode and data are ignored, the
        // memo is reloaded from the database, and the warning is set when a reloaded row was
        // unsynchronised and the address has a colon. A returning screen that failed or was
        // cancelled still triggers the reload.
        if (requestCode==111)
        {
            CaricaMemo(0);
            if (dati_da_salvare==1 && memo.getAddressMemo().contains(":"))
                tvAlert.setText(R.string.warning_salvataggio);

        }else if (requestCode==222)
        {
            CaricaMemo(0);
            if (dati_da_salvare==1 && memo.getAddressMemo().contains(":"))
                tvAlert.setText(R.string.warning_salvataggio);

        }else if (requestCode==333)
        {
            CaricaMemo(0);
            if (dati_da_salvare==1 && memo.getAddressMemo().contains(":"))
                tvAlert.setText(R.string.warning_salvataggio);

        }

    }

    /**
     * Rebuilds the memo from the database instead of reading anything the returning screen sent
     * back. The Modalita argument is not read; callers here pass 0.
     */
    public void CaricaMemo(int Modalita)
    {
        DataBaseHelper database = DataBaseHelper.getInstance(DettaglioMemo.this);



        // Looks up the memo by its own address. Each matching row builds a new ModelMemo and
        // overwrites the memo field, so with several rows the last one wins, and with none the
        // memo and the program list stay as they were.
        Cursor cursor = database.queryDb("select * from ElencoMemo where MemoAddress="+DatabaseUtils.sqlEscapeString(memo.getAddressMemo()));

            cursor.moveToFirst();
            while (!(cursor.isAfterLast())) {
                ModelMemo memo1 = new ModelMemo();


                memo1.setNomeMemo(cursor.getString(cursor.getColumnIndex("NomeMemo")));


                memo1.setAddressMemo(cursor.getString(cursor.getColumnIndex("MemoAddress")));

                // Both dates are stored as epoch milliseconds and turned straight into Date
                // objects.
                long datamodifica = cursor.getLong(cursor.getColumnIndex("DataModifica"));
                long datainserimento = cursor.getLong(cursor.getColumnIndex("DataInserimento"));

                Date d = new Date(datamodifica);
                Date di = new Date(datainserimento);

                memo1.setDataInserimento(di);
                memo1.setDataModifica(d);

                memo1.setAliasMemo(cursor.getString(cursor.getColumnIndex("Alias")));


                // Unlike the query in onCreate, this reads every message type for the address and
                // routes each by TipoMessaggio.
                Cursor cursor0 = database.queryDb("Select * from MessaggiMemo where MemoAddress="+DatabaseUtils.sqlEscapeString(memo1.getAddressMemo()));

                cursor0.moveToFirst();

                // Collects the clock-parameter messages of types 20 to 24 in cursor order for the
                // check after the loop.
                ArrayList<String> elenco_parametri_orosimetro = new ArrayList<String>();
                elenco_programmi = new ArrayList<ModelProgramma>();

                while (!(cursor0.isAfterLast())) {
                    int ind_mem = cursor0.getColumnIndex("MemoAddress");
                    String ind_memo = cursor0.getString(ind_mem);
                    int ind_mes = cursor0.getColumnIndex("Messaggio");
                    String messaggio = cursor0.getString(ind_mes);
                    int ind_tipo = cursor0.getColumnIndex("TipoMessaggio");
                    int tipo_messaggio = cursor0.getInt(ind_tipo);
                    int ind_sinc = cursor0.getColumnIndex("Sincronizzato");
                    int ora_campo_sincronizzato = cursor0.getInt(ind_sinc);

                    //i messaggi della batteria, posizione, ora, data e versione del firmware partono senza il byte iniziale fisso in quanto
                    //e' giá salvato in posizioni diverse

                    if (cursor0.getString(cursor0.getColumnIndex("DatiSalvati"))!=null && tipo_messaggio!=70 && !cursor0.getString(cursor0.getColumnIndex("DatiSalvati")).isEmpty())
                        {
                            // Reached only for non-empty DatiSalvati on a type other than 70, so
                            // type 70 is always parsed from the Messaggio column even when saved
                            // data exists.
                            messaggio="00 00 00 "+cursor0.getString(cursor0.getColumnIndex("DatiSalvati"))+" 00 00";
                            // A row with saved data and Sincronizzato 0 marks both the rebuilt
                            // memo and the activity field as having data to save; types 20 and 21
                            // also raise the separate position-and-date flag.
                            if (ora_campo_sincronizzato==0)
                                {
                                    memo1.setDatiDaSalvare(1);
                                    dati_da_salvare=1;
                                    if (tipo_messaggio==20 || tipo_messaggio==21)
                                        memo1.setDatiDaSalvarePosizioneEDate(1);

                                }
                        }

                    // Routes each message by type: 10 firmware, 90 battery, 30 device type, 40
                    // current date and time, 50 and 60 the two values parsed by
                    // InterpretaMessaggioLetturaOraAlbaOTramonto, 70 channel state configuration,
                    // 80 relay hours, 20 to 24 clock parameters, 100 and above programs. Any other
                    // type is skipped.
                    if (tipo_messaggio == 10)
                    {

                            // A firmware message that fails to parse leaves the firmware unset and
                            // the loop goes on with the next row.
                            try
                                {
                                    memo1.setFirmware(Util.InterpretaMessaggioFirmware(messaggio,DettaglioMemo.this));

                                }catch (Exception ignored)
                                {
                                }

                    } else if (tipo_messaggio == 90) {
                        memo1.setBatteria(Util.InterpretaMessaggioBatteria(messaggio,DettaglioMemo.this));

                    } else if (tipo_messaggio == 30) {
                        memo1.setTipoDispositivo(Util.InterpretaMessaggioTipoDispositivo(messaggio,DettaglioMemo.this));

                    } else if (tipo_messaggio == 40) {
                        memo1.setDataOraCorrente(Util.InterpretaMessaggioLetturaOraDataCorrente(messaggio,DettaglioMemo.this));

                    } else if (tipo_messaggio == 50 || tipo_messaggio == 60) {
                        if (tipo_messaggio == 50)
                        {
                            memo1.setOrarioAlba(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(messaggio,DettaglioMemo.this));
                        }
                        else{
                            memo1.setOrarioTramonto(Util.InterpretaMessaggioLetturaOraAlbaOTramonto(messaggio,DettaglioMemo.this));
                        }

                    } else if (tipo_messaggio == 70) {
                        memo1.setConfigurazioneStatoCanale(Util.InterpretaMessaggioLetturaConfigurazioneStatoCanale(messaggio,DettaglioMemo.this));

                    } else if (tipo_messaggio == 80) {
                        memo1.setOreFunzionamentoRele(Util.InterpretaMessaggioLetturaOreFunzionamentoRele(messaggio,DettaglioMemo.this));

                    }else if (tipo_messaggio == 20 || tipo_messaggio == 21 || tipo_messaggio == 22 || tipo_messaggio == 23 || tipo_messaggio == 24)
                        {
                            // Saved rows arrive here already wrapped, so the parametrization
                            // parser receives the same form as for other types.
                            elenco_parametri_orosimetro.add(messaggio);
                        }else if (tipo_messaggio >= 100)
                        {

                            // Unlike the program loop in onCreate, Stato is not consulted here and
                            // no program is marked empty.
                            ModelProgramma programma = Util.InterpretaMessaggioProgrammi(messaggio,DettaglioMemo.this);
                            elenco_programmi.add(programma);
                        }


                    cursor0.moveToNext();
                }
                // Closed once all its rows have been routed, before the parametrization and type
                // steps.
                cursor0.close();

                // Parametrization is set only when at least four clock-parameter messages exist,
                // and then from the first four in cursor order with an empty fifth argument. For
                // example five rows of types 20 to 24 use the first four, and three rows leave the
                // parametrization unset.
                if (elenco_parametri_orosimetro.size()>=4) {
                    memo1.setParametrizzazioneOrologio(Util.InterpretaMessaggioParametrizzazioneOrologio(elenco_parametri_orosimetro.get(0),elenco_parametri_orosimetro.get(1),elenco_parametri_orosimetro.get(2),elenco_parametri_orosimetro.get(3),"",DettaglioMemo.this));
                }

                // The list set here is the activity field, which this method starts afresh for
                // each record it rebuilds, so every reload holds each program once.
                memo1.setElenco_programmi(elenco_programmi);


                    // Sets the memo type from substrings of the device name, testing in the order
                    // 2, 1, 18, 20, 28 and stopping at the first match; a name matching none keeps
                    // ModelMemo's default. A null NomeMemo makes contains throw a
                    // NullPointerException, which nothing in this method catches.
                    String nome_memo=memo1.getNomeMemo();


                    //viene impostato il tipo di memo
                    if (nome_memo.contains("GWD6789") || nome_memo.contains("VE767700"))
                        memo1.setTipoMemo(2);
                     else
                        {
                            if (nome_memo.contains("GWD6788") || nome_memo.contains("VE767600"))
                                memo1.setTipoMemo(1);
                            else
                                {
                                    if (nome_memo.contains("GWD6782") || nome_memo.contains("VE339800"))
                                        {
                                            memo1.setTipoMemo(18);
                                        }
                                    else
                                        {
                                            if (nome_memo.contains("GWD6783") || nome_memo.contains("VE341400"))
                                                {
                                                    memo1.setTipoMemo(20);
                                                }
                                            else
                                                {
                                                    if (nome_memo.contains("GWD6786") || nome_memo.contains("VE343000"))
                                                    {
                                                        memo1.setTipoMemo(28);
                                                    }
                                                }
                                        }
                                }
                        }



                // Replaces the memo the listeners, the warning checks and the back handlers read
                // from now on.
                this.memo = memo1;
                cursor.moveToNext();
            }
            // Closed after every ElencoMemo row has been processed.
            cursor.close();
            // Refreshes the alias from the rebuilt memo; the icon, label and row visibility chosen
            // in onCreate are not recomputed.
            tvPosizione.setText(memo.getAliasMemo());
    }

    /**
     * Matches the back arrow: the current memo, reloaded or not, is returned with RESULT_OK (-1)
     * before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO",memo);
        setResult(-1,returnIntent);
        super.onBackPressed();
    }
}
